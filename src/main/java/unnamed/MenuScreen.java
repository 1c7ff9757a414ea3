/*
 * Builds, lays out, scrolls and draws menu pages whose contents come from a packed resource, and
 * turns key presses into item actions and commands. loadMenuData reads every page definition once
 * into static menuData. enterPage then copies a page's records into items, lets preparePage adjust
 * them, and calls layout to fix margins, the clip rectangle, item heights, wrapped text and the
 * first selection. handleKey moves the selection through scrollToItem, which sets scrollTarget,
 * and paintMain eases scrollPos toward that target each frame before drawing the visible rows. The
 * animation and drawing state is static and shared by all instances; tick advances it, and paint,
 * paintMain and paintOverlay draw the background, the items and the arrows in that order.
 */
package unnamed;

import hg.HG;

import java.io.DataInputStream;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Each item is an int record. Slot [0] is the type: 101 to 109 are display-only and above 200 are
 * focusable. Slot [1] is the pixel height written by layout, bit 0 of slot [2] disables the item,
 * and slots from [3] on depend on the type.
 */
public final class MenuScreen {
   /**
    * Set to -1 when the menu has no page definition; relayout then lays out the added items again
    * instead of reloading a page.
    */
   public int pageId = -1;
   /**
    * Comes from the page header. layout uses modes 3, 4 and 5 for their own margins, and tick
    * slides the side artwork in only in mode 2.
    */
   public int layoutMode = -1;
   private int pageArg = -1;
   /**
    * Pushed with each history entry and put back by back; nothing else here writes it.
    */
   private Object savedState = null;
   public boolean fullScreen = true;
   /**
    * Sum of all item heights, kept up to date by recalcHeights.
    */
   private int contentHeight;
   /**
    * Margins from the screen edges, chosen per layoutMode in layout.
    */
   public int topOffset;
   public int leftOffset;
   public int rightOffset;
   public int bottomOffset;
   /**
    * Clip rectangle that items are drawn into: 4 px below topOffset and 3 px inside each side
    * margin.
    */
   private int clipTop;
   private int clipLeft;
   private int clipRight;
   private int clipBottom;
   private int clipWidth;
   /**
    * Height of the clip rectangle; scroll positions are measured against half of it.
    */
   public int viewHeight;
   /**
    * True while scrollPos has not yet reached scrollTarget; drawText then draws plainly instead of
    * using the ticker.
    */
   private boolean scrollChanged;
   private boolean canScrollDown;
   private boolean canScrollUp;
   /**
    * Soft key state: the command id goes to HG.runCommand along with the Sub value, and the Arg
    * value is the frame of image 150 drawn as the label. A value of -1 means no command.
    */
   public int leftCommandArg;
   public int leftCommand;
   public int leftCommandSub;
   public int rightCommandArg;
   public int rightCommand;
   public int rightCommandSub;
   public int fireCommand;
   public int fireCommandSub;
   /**
    * Anchor points for the soft key labels; saveBounds puts them at the bottom screen corners.
    */
   public int leftArrowY;
   public int rightArrowX;
   public int rightArrowY;
   public int selectedIndex;
   /**
    * Content offset that should sit at the vertical centre of the view. scrollPos is the offset
    * drawn this frame.
    */
   private int scrollTarget;
   private int scrollPos;
   public int itemCount;
   /**
    * Backing array that grows by 4 slots at a time; only the first itemCount entries are live.
    */
   private int[][] items;
   /**
    * Start offset of each item within the content, plus the total height at index itemCount.
    */
   private int[] itemOffsets;
   /**
    * Cached text entry for each item, or null for items without text.
    */
   private Object[] itemCache;
   /**
    * Makes layout a no-op until reset clears it.
    */
   private boolean laidOut;
   /**
    * Entries are Object[]{pageId, pageArg, selectedIndex, savedState}, with the most recent on
    * top.
    */
   private Stack history = null;
   /**
    * Drawing rectangle for the item being painted. paintMain sets it before each paintItem, and
    * paintItem, drawText and drawLines may shift it.
    */
   private static int drawX = 0;
   private static int drawY = 0;
   private static int drawCenterY = 0;
   private static int drawWidth;
   private static int drawHeight;
   /**
    * Indexed by page id. Entry [0] holds {layoutMode} and the entries after it are the raw item
    * records.
    */
   private static int[][][] menuData = null;
   /**
    * Ticker prepared for the selected label. It is built once and rebuilt after tickerReady is
    * cleared by a selection change, a scroll or a reset.
    */
   private static int[] tickerCache = null;
   private static boolean tickerReady = false;
   /**
    * Frame cycling for image 8: the current frame, ticks until the next step, and steps left in
    * the current burst.
    */
   private static int frame = 0;
   private static int frameDelay = 0;
   private static int frameCount = 0;
   /**
    * Overlay flashing for image 7: it is shown while flashCount is odd, and each step waits
    * flashTimer ticks.
    */
   private static boolean flashOn = false;
   private static int flashTimer = 0;
   private static int flashCount = 0;
   private static boolean blinkOn = false;
   private static int blinkTimer = 0;
   /**
    * Bobbing frame offset for image 5. Waits alternate between short and long, and blinkOn changes
    * how far each step moves.
    */
   private static boolean bobDown = true;
   private static int bobOffset = 0;
   private static int bobTimer = 0;
   /**
    * Horizontal positions of images 10 and 11, recomputed from HG.time each tick.
    */
   private static int iconX = 0;
   private static int iconX2 = 0;
   private static int offsetX = 0;
   private static int offsetY = 0;
   /**
    * How far the side artwork is pulled off the left edge; sideScrollY always equals it.
    */
   private static int sideScroll = 0;
   private static int sideScrollY = 0;

   /**
    * Types above 200 can take the selection, act as snap points and get the automatic left soft
    * key.
    */
   private static boolean isFocusable(int type) {
      return type > 200;
   }

   /**
    * Layout of the stream: one byte for the page count, then per page a header byte and an
    * item-count byte. Each item is a length byte l, a type byte and then l-3 ints placed at
    * indices 3 to l-1; slots 1 and 2 stay zero. For example l=6 stores ints in [3], [4] and [5].
    * Loading runs only while menuData is null, so pages read before an error stay and are never
    * reread.
    */
   public static void loadMenuData() {
      if (menuData == null) {
         DataInputStream is = null;

         try {
            is = new DataInputStream(Util.openResource("/mt"));
            byte br = is.readByte();
            menuData = new int[br][][];

            for(int p = 0; p < br; ++p) {
               byte id = is.readByte();
               byte sz = is.readByte();
               // One extra row is kept for the header at index 0.
               menuData[p] = new int[sz + 1][];
               menuData[p][0] = new int[]{id};

               for(int i = 1; i <= sz; ++i) {
                  byte l = is.readByte();
                  int[] items = new int[l];
                  menuData[p][i] = items;
                  // Masked to 0..255 because type codes such as 201 do not fit in a signed byte.
                  items[0] = is.readByte() & 255;

                  for(int j = 3; j < l; ++j) {
                     items[j] = is.readInt();
                  }
               }
            }
         } catch (Throwable e) {
            // Read errors are only printed; if opening the resource fails, the close in the
            // finally block throws too and that is ignored.
            e.printStackTrace();
         } finally {
            try {
               is.close();
            } catch (Throwable e) {
            }
         }

      }
   }

   /**
    * Empty menu with no page; items can be added with addItem and then placed with layout.
    */
   public MenuScreen() {
      this.reset();
   }

   /**
    * Loads the page straight away without writing history.
    */
   public MenuScreen(int pageId) {
      this.enterPage(pageId, -1, false);
   }

   /**
    * Returns per-page state to its defaults so a new page starts clean. pageId, history,
    * savedState and fullScreen are kept. Clearing laidOut lets the next layout call run again, and
    * the new items array holds 8 records.
    */
   private void reset() {
      this.topOffset = 0;
      this.leftOffset = 0;
      this.rightOffset = 0;
      this.bottomOffset = 0;
      this.clipWidth = 0;
      this.viewHeight = 0;
      this.canScrollDown = false;
      this.canScrollUp = false;
      this.leftCommandArg = 0;
      this.leftCommand = -1;
      this.rightCommandArg = 0;
      this.rightCommand = -1;
      this.fireCommand = -1;
      this.leftCommandSub = -1;
      this.rightCommandSub = -1;
      this.fireCommandSub = -1;
      saveBounds(this);
      this.selectedIndex = -1;
      this.scrollTarget = 0;
      this.scrollPos = 0;
      this.layoutMode = 1;
      this.laidOut = false;
      this.itemCount = 0;
      this.items = new int[8][];
      tickerReady = false;
   }

   /**
    * Runs once per reset. It sizes the caches from the current itemCount, so items added later
    * need another layout through relayout. It picks margins per layoutMode, fills in item heights
    * and text, offers a back command when history exists, computes offsets, chooses the first
    * selection and jumps straight to it.
    */
   public final void layout(boolean force) {
      if (!this.laidOut) {
         this.itemCache = new Object[this.itemCount];
         this.itemOffsets = new int[this.itemCount + 1];
         this.contentHeight = 0;
         saveBounds(this);
         switch(this.layoutMode) {
         case 3:
            // Dialog mode. For a 320 px screen, top and bottom are 80 px each, leaving a 156 px
            // view after the 4 px inset.
            this.leftOffset = this.rightOffset = sideMargin();
            this.topOffset = this.bottomOffset = Util.screenHeight / 4;
            this.fullScreen = false;
            break;
         case 4:
            this.leftOffset = this.rightOffset = Util.imageWidth(113);
            this.topOffset = Util.screenHeight / 4;
            this.bottomOffset = Util.screenHeight / 4;
            this.fullScreen = true;
            break;
         case 5:
            // The clipTop set here is overwritten further down; left and right stay 0 from reset.
            this.clipTop = this.bottomOffset = this.topOffset = Util.screenHeight / 10;
            this.bottomOffset = Util.screenHeight / 10;
            break;
         default:
            // Centres a panel as wide as image 13. For example a 240 px screen and a 200 px image
            // give 20 px on each side.
            this.leftOffset = this.rightOffset = (Util.screenWidth - Util.imageWidth(13) >> 1);
            this.topOffset = Util.imageHeight(12) + Util.imageHeight(13);
            // The bottom margin is the corner artwork's height when either corner image is loaded,
            // otherwise the soft key strip's height.
            if (Util.isImageLoaded(1) || Util.isImageLoaded(3)) {
               this.bottomOffset = Util.imageHeight(1);
               this.fullScreen = true;
               break;
            }

            this.bottomOffset = Util.imageHeight(150);
            this.fullScreen = true;
            break;
         }

         // Example: topOffset 50, bottomOffset 30 and screenHeight 320 give clipTop 54, clipBottom
         // 290 and viewHeight 236.
         this.clipTop = this.topOffset + 4;
         this.clipLeft = this.leftOffset + 3;
         this.clipRight = Util.screenWidth - this.rightOffset - 3;
         this.clipBottom = Util.screenHeight - this.bottomOffset;
         this.clipWidth = this.clipRight - this.clipLeft;
         this.viewHeight = this.clipBottom - this.clipTop;

         for(int i = 0; i < this.itemCount; ++i) {
            int[] item = this.items[i];
            int type = item[0];
            Object cached = null;
            // Types 101 and 102 wrap the string with id item[3]. Type 103 wraps
            // HG.formatText(item[5], item[3]). The height is line count times the font 1 height,
            // so 3 lines at 14 px give 42.
            switch(type) {
            case 101:
            case 102:
            case 103:
               if (type == 101) {
                  cached = this.buildText(i, Util.getText(item[3]));
               } else if (type == 102) {
                  cached = this.buildText(i, Util.getText(item[3]));
               } else {
                  cached = this.buildText(i, HG.formatText(item[5], item[3]));
               }

               item[1] = extractStrings(cached).length * Util.fontHeight(1);
               break;
            case 104:
               // Image item[3] sits above the wrapped text of string item[5], so both heights are
               // added together.
               cached = this.formatText(i, Util.getText(item[5]), 1, this.clipWidth);
               item[1] = extractStrings(cached).length * Util.fontHeight(1) + Util.imageHeight(item[3]);
               break;
            case 109:
               // Spacer whose height is stored in the record, e.g. {109,0,0,20} is 20 px tall.
               item[1] = item[3];
               break;
            default:
               switch(type) {
               case 105:
                  item[1] = Util.imageHeight(item[3]);
                  break;
               // Up to three images in slots 3, 5 and 7; the row is as tall as the tallest one
               // present.
               case 106:
                  item[1] = Util.imageHeight(item[3]);
                  if (item[5] > 0) {
                     item[1] = Math.max(item[1], Util.imageHeight(item[5]));
                  }

                  if (item[7] > 0) {
                     item[1] = Math.max(item[1], Util.imageHeight(item[7]));
                  }
                  break;
               case 107:
                  // A fixed height matching the 24 px slots that paintItem draws.
                  item[1] = 24;
                  break;
               case 108:
                  int img = item[3];
                  int frm = item[4];
                  int txt = item[5];
                  // Images 43 and 41 are sized to match the special drawing in paintItem, which
                  // stacks image 43 two frames high.
                  if (img == 43) {
                     item[1] = (Util.frameHeight(img, frm) << 1) + Math.abs(Util.frameInfo(frm, 5)) + Math.abs(Util.imageInfo(img, 6));
                  } else if (img == 41) {
                     item[1] = Util.imageHeight(25);
                  } else {
                     item[1] = Util.frameHeight(img, frm) + (txt > 0 ? Util.frameHeight(img, txt) : 0) + Math.abs(Util.frameInfo(frm, 5)) + Math.abs(Util.imageInfo(img, 6));
                  }
                  break;
               case 201:
               case 203:
                  // Tall enough for the label and for the image 165 arrows drawn beside a selected
                  // button.
                  item[1] = Math.max(Util.fontHeight(2), Util.imageHeight(165));
                  break;
               case 202:
                  item[1] = Math.max(Util.fontHeight(2), Util.imageHeight(165));
                  // Unlock state 0 sets item[6] to 1 and gives the item command 2, run with
                  // item[5] as its argument. Any other state sets the command to -1.
                  if (GameScreen.getUnlockState(item[5]) == 0) {
                     item[6] = 1;
                     item[4] = 2;
                  } else {
                     item[4] = -1;
                  }
                  break;
               case 205:
                  item[1] = Util.fontHeight(2);
                  // Toggles take their on/off state from setting item[5] unless that id is -1.
                  if (item[5] != -1) {
                     item[6] = HG.getSetting(item[5]);
                  }
                  break;
               case 206:
                  item[1] = Util.fontHeight(2);
                  // A radio item is marked when its value item[7] equals setting item[5]. It is
                  // never cleared here, so the other items keep whatever item[6] they had.
                  if (item[7] == HG.getSetting(item[5])) {
                     item[6] = 1;
                  }
                  break;
               // Slider: one font row for the percentage and one for the bar. item[3] and item[4]
               // are min and max, item[5] the value read from setting item[6], item[8] the step
               // and item[9] the segment count. Whichever of step and segment count is zero is
               // worked out from the other, e.g. range 100 with step 10 gives 10 segments, so they
               // must not both be zero.
               case 207:
                  item[1] = Util.fontHeight(2);
                  item[1] += Util.fontHeight(2);
                  item[5] = HG.getSetting(item[6]);
                  if (item[9] == 0) {
                     item[9] = (item[4] - item[3]) / item[8];
                  } else {
                     item[8] = (item[4] - item[3]) / item[9];
                  }
                  break;
               case 208:
                  item[1] = Util.imageHeight(104);
                  break;
               default:
                  break;
               }

               // Keeps heights of types from the inner switch non-negative; text and spacer
               // heights skip this clamp.
               item[1] = Math.max(item[1], 0);
            }

            this.itemCache[i] = cached;
         }

         // With history to return to and no right command from the page, the right soft key
         // becomes command 4101 with label frame 16514.
         if (this.rightCommand == -1 && this.history != null && this.history.size() > 0) {
            this.rightCommand = 4101;
            this.rightCommandArg = 16514;
         }

         this.recalcHeights();
         if (this.contentHeight > this.viewHeight) {
            this.canScrollDown = true;
            this.canScrollUp = false;
         }

         // reset leaves -1, so a freshly entered page starts on its first snap point.
         if (this.selectedIndex == -1) {
            this.selectedIndex = this.findSnapIndex();
         }

         // Key -1 avoids the key-2 adjustment, and copying the target into scrollPos shows the
         // page already in place with no easing.
         this.scrollToItem(this.selectedIndex, -1);
         this.scrollPos = this.scrollTarget;
         this.laidOut = true;
      }
   }

   private static int sideMargin() {
      return 2 * Util.imageWidth(113);
   }

   /**
    * Rebuilds the menu but keeps the selection and the drawn scroll position. Paged menus reload
    * through enterPage, which reruns preparePage and leaves history alone. Because scrollPos is
    * restored after scrollToItem, the view eases from where it was instead of jumping.
    */
   public final void relayout(boolean force) {
      int savedIndex = this.selectedIndex;
      int savedScroll = this.scrollPos;
      if (this.pageId == -1) {
         this.laidOut = false;
         this.layout(false);
      } else {
         this.enterPage(this.pageId, -1, false);
      }

      this.scrollToItem(savedIndex, -1);
      this.scrollPos = savedScroll;
   }

   public final void showScreen() {
      this.enterPage(39, -1, false);
   }

   /**
    * Same as enterPage but saves the current page so back can return to it.
    */
   public final void navigateTo(int pageId, int pageArg) {
      this.enterPage(pageId, pageArg, true);
   }

   /**
    * Saves a history snapshot only when asked and when a page is showing, then resets and reads
    * the page's records. Records of type 100 and above go into items as the same arrays held in
    * menuData, so anything layout or activateItem writes into them is still there on a later
    * visit. Types 1 and 2 set the left or right soft key from item[3] and the label frame from
    * item[4]. Any exception is swallowed and leaves whatever was set up by then.
    */
   public final void enterPage(int pageId, int pageArg, boolean saveHistory) {
      try {
         int oldPageId = this.pageId;
         if (saveHistory && oldPageId != -1) {
            if (this.history == null) {
               this.history = new Stack();
            }
            this.history.push(new Object[]{new Integer(this.pageId), new Integer(this.pageArg), new Integer(this.selectedIndex), this.savedState});
         }

         this.reset();
         this.pageId = pageId;
         this.pageArg = pageArg;
         if (pageId != -1) {
            // Needs loadMenuData to have run; otherwise this lookup throws and the page stays
            // empty.
            int[][] spread = menuData[pageId];
            if (spread != null) {
               this.layoutMode = spread[0][0];

               for(int i = 1; i < spread.length; ++i) {
                  int[] item = spread[i];
                  if (item[0] >= 100) {
                     this.addItem(item);
                  } else {
                     switch(item[0]) {
                     case 1:
                        this.leftCommand = item[3];
                        this.leftCommandArg = item[4];
                        break;
                     case 2:
                        this.rightCommand = item[3];
                        this.rightCommandArg = item[4];
                        break;
                     default:
                        break;
                     }
                  }
               }
            }
         }

         preparePage(this, pageId);
         this.layout(false);
      } catch (Exception e) {
      }
   }

   /**
    * Goes back to the popped page without pushing history. It restores the selection, clamped by
    * scrollToItem to the snap range, and snaps scrollPos to the target. With nothing to pop it
    * closes the menu.
    */
   public final void back() {
      if (this.history != null && this.history.size() > 0) {
         Object[] data = (Object[])this.history.pop();
         this.enterPage(((Integer)data[0]).intValue(), ((Integer)data[1]).intValue(), false);
         this.scrollToItem(((Integer)data[2]).intValue(), -1);
         this.savedState = data[3];
         this.scrollPos = this.scrollTarget;
      } else {
         HG.closeMenu();
      }

   }

   /**
    * Writes are checked against the array capacity and the record length; anything out of range is
    * ignored. The record may be shared with menuData, so the change persists.
    */
   private void setItemField(int itemIndex, int fieldIndex, int value) {
      if (itemIndex >= 0 && itemIndex < this.items.length && fieldIndex >= 0 && fieldIndex < this.items[itemIndex].length) {
         this.items[itemIndex][fieldIndex] = value;
      }

   }

   /**
    * Grows the array by 4 when full, e.g. from 8 to 12 slots on the ninth item.
    */
   public final void addItem(int[] item) {
      if (this.itemCount >= this.items.length) {
         int[][] grown = new int[this.items.length + 4][];
         System.arraycopy(this.items, 0, grown, 0, this.items.length);
         this.items = grown;
      }

      this.items[this.itemCount++] = item;
   }

   /**
    * Moves records from index onward one place up; index should be between 0 and itemCount.
    */
   public final void insertItem(int[] item, int index) {
      if (this.itemCount >= this.items.length) {
         int[][] grown = new int[this.items.length + 4][];
         System.arraycopy(this.items, 0, grown, 0, this.items.length);
         this.items = grown;
      }

      for(int i = this.itemCount++; i > index; --i) {
         this.items[i] = this.items[i - 1];
      }

      this.items[index] = item;
   }

   /**
    * Moves later records down one place. The array does not shrink, and the slot just past the new
    * itemCount still holds the old last record.
    */
   private void removeItem(int index) {
      --this.itemCount;

      for(int i = index; i < this.itemCount; ++i) {
         this.items[i] = this.items[i + 1];
      }

   }

   /**
    * Returns the live record, not a copy, and does no range check.
    */
   public final int[] getItem(int index) {
      return this.items[index];
   }

   private Object buildText(int index, String text) {
      return this.formatText(index, text, 1, this.clipWidth);
   }

   // Cache entry: [0] source text, [1] wrapped lines
   private Object formatText(int index, String text, int fontId, int indent) {
      // An existing cache entry is reused. When it already holds source text, that text is wrapped
      // again and the text argument is ignored. Null text with nothing cached gives an empty line
      // array, so the item's height comes out as 0. Wrapping always uses font 1, with indent as
      // the width.
      Object[] arr = this.itemCache[index] != null ? (Object[])this.itemCache[index] : new Object[2];
      if (text == null && arr[0] == null) {
         arr[0] = null;
         arr[1] = new String[0];
         return arr;
      } else {
         if (arr[0] != null) {
            arr[1] = Util.wrapText((String)arr[0], Util.getFont(1), indent);
         } else {
            arr[0] = text;
            arr[1] = Util.wrapText(text, Util.getFont(1), indent);
         }

         return arr;
      }
   }

   private String[] getItemStrings(int index) {
      // Returns null for items that have no text entry.
      return this.itemCache[index] == null ? null : (String[])((Object[])this.itemCache[index])[1];
   }

   private static String[] extractStrings(Object o) {
      return o == null ? null : (String[])((Object[])o)[1];
   }

   /**
    * Focusable items are snap points, and so is any item taller than a third of the view when the
    * content overflows. With viewHeight 240 the limit is 80 px, so tall text blocks become stops
    * that can be scrolled onto.
    */
   private boolean isSnapPoint(int index) {
      return isFocusable(this.items[index][0]) || this.items[index][1] > this.viewHeight / 3 && this.contentHeight > this.viewHeight;
   }

   /**
    * Finds the first snap point, or the first index where the running height passes a third of an
    * overflowing view. Example: heights 30, 30, 30, view 240, content 300 gives sums 30, 60, 90,
    * so index 2 is chosen. Returns 0 when nothing qualifies.
    */
   private int findSnapIndex() {
      int acc = 0;

      for(int i = 0; i < this.itemCount; ++i) {
         acc += this.items[i][1];
         if (this.isSnapPoint(i) || acc > this.viewHeight / 3 && this.contentHeight > this.viewHeight) {
            return i;
         }
      }

      return 0;
   }

   /**
    * Does nothing on an empty list or when index >= itemCount. Otherwise it clamps index between
    * the first and last snap points, with negative values going to the first. It then moves focus,
    * runs the enter hooks and sets scrollTarget. selectedIndex must already be a valid index,
    * because the old record is read from it.
    */
   private void scrollToItem(int index, int key) {
      if (this.itemCount > 0 && index < this.itemCount) {
         int first = this.findSnapIndex();
         // last snap point, searched from the end of the list
         int acc = 0;
         int last = this.itemCount - 1;

         for(int j = this.itemCount - 1; j >= 0; --j) {
            acc += this.items[j][1];
            if (this.isSnapPoint(j) || acc > this.viewHeight / 3 && this.contentHeight > this.viewHeight) {
               last = j;
               break;
            }
         }

         if (index < first) {
            index = first;
         }

         if (index >= last) {
            index = last;
         }

         int[] oldItem = this.items[this.selectedIndex];
         int[] newItem = this.items[index];
         int oldType = oldItem[0];
         int newType = newItem[0];
         int oldIndex = this.selectedIndex;
         this.selectedIndex = index;
         // A focusable selection gets the automatic left soft key 4102 with label 16513. Moving to
         // a non-focusable item takes it away, but only if it was the automatic one.
         if (this.leftCommand == -1 && isFocusable(newType)) {
            this.leftCommand = 4102;
            this.leftCommandArg = 16513;
         } else if (this.leftCommand == 4102 && !isFocusable(newType)) {
            this.leftCommand = -1;
         }

         onItemEnter(oldType, oldItem, false);
         onItemEnter(newType, newItem, true);
         this.recalcHeights();
         // A focusable item is centred in the view. Leaving a focusable item for a non-focusable
         // one puts the new item's top at the centre; moving up with key 2 from the item just
         // below puts its bottom there instead. Between two non-focusable items the target does
         // not change.
         if (isFocusable(newType)) {
            this.scrollTarget = this.itemOffsets[index] + newItem[1] / 2;
         } else if (isFocusable(oldType)) {
            this.scrollTarget = this.itemOffsets[index];
            if (oldIndex == index + 1 && key == 2) {
               this.scrollTarget += newItem[1];
            }
         }

         // The upper clamp runs first and the lower one second, so short content ends at
         // viewHeight/2. Example: view 200, content 150 gives 50, then 100, which puts the content
         // top at clipTop.
         if (this.scrollTarget > this.contentHeight - this.viewHeight / 2) {
            this.scrollTarget = this.contentHeight - this.viewHeight / 2;
         }

         if (this.scrollTarget < this.viewHeight / 2) {
            this.scrollTarget = this.viewHeight / 2;
         }

         tickerReady = false;
      }
   }

   /**
    * Returns true when the press was used. A disabled item takes the press and does nothing.
    * Buttons run command item[4] with argument item[5]. Types other than 201, 202, 203, 205 and
    * 206 go to onItemAction, which returns false.
    */
   private boolean activateItem(int index) {
      int[] item = this.items[index];
      if ((item[2] & 1) != 0) {
         return true;
      }

      switch(item[0]) {
      case 201:
      case 202:
      case 203:
         HG.runCommand(item[4], item[5]);
         break;
      // A radio item that is not yet set clears the other 206 items in group item[4], sets itself
      // and selects language item[7]. It then carries on into the 205 block; there, with a nonzero
      // group and item[6] already 1, nothing more happens.
      case 206: {
         int group = item[4];
         if (item[6] == 0) {
            for(int i = 0; i < this.itemCount; ++i) {
               int[] other = this.items[i];
               if (i != index && other[0] == 206 && other[4] == group) {
                  other[6] = 0;
               }
            }

            item[6] = 1;
            Util.selectLanguage(item[7]);
         }
      }
      case 205: {
         int group = item[4];
         // In group 0 the toggle flips and is stored at once. In another group, setting an item
         // clears and stores every other 205 item in that group first, and an item that is already
         // set does nothing.
         if (group == 0) {
            item[6] = 1 - item[6];
            onItemAction(item[0], item);
         } else if (item[6] == 0) {
            for(int i = 0; i < this.itemCount; ++i) {
               int[] other = this.items[i];
               if (i != index && other[0] == 205 && other[4] == group) {
                  other[6] = 0;
                  onItemAction(item[0], other);
               }
            }

            item[6] = 1;
            onItemAction(item[0], item);
         }
         break;
      }
      default:
         return onItemAction(item[0], item);
      }

      return true;
   }

   /**
    * Prefix sums of heights: 20, 30, 40 give offsets 0, 20, 50 and a total of 90. itemOffsets must
    * already have itemCount+1 slots from layout.
    */
   private void recalcHeights() {
      this.contentHeight = 0;

      for(int i = 0; i < this.itemCount; ++i) {
         int[] item = this.items[i];
         if (item != null) {
            this.itemOffsets[i] = this.contentHeight;
            this.contentHeight += item[1];
         }
      }

      this.itemOffsets[this.itemCount] = this.contentHeight;
   }

   /**
    * Key 2 moves toward earlier items and key 5 toward later ones. Key 6 fires, and keys 7 and 8
    * are the left and right soft keys. viewOnly stops selection changes and activation while still
    * allowing plain scrolling. Returns whether the key was used.
    */
   public final boolean handleKey(int key, boolean held, boolean viewOnly) {
      int type = this.itemCount == 0 ? 0 : this.items[this.selectedIndex][0];
      int[] item = this.items[this.selectedIndex];
      boolean handled = false;
      // On a 208 slider, key 3 lowers item[5] to no less than 0 and key 4 raises it to no more
      // than item[4].
      if (type == 208) {
         if (key == 3) {
            if (--item[5] < 0) {
               item[5] = 0;
            }

            handled = true;
         } else if (key == 4) {
            if (++item[5] > item[4]) {
               item[5] = item[4];
            }

            handled = true;
         }
      }

      if (!handled) {
         switch(key) {
         case 2:
            tickerReady = false;
            if (this.itemCount != 0) {
               if (isFocusable(this.items[this.selectedIndex][0])) {
                  if (!viewOnly) {
                     // From a focusable item it jumps to the nearest earlier snap point, searching
                     // down to index 1; if none is found it just takes the item before. Going past
                     // the first snap point wraps to the last item, which scrollToItem then pulls
                     // back to the last snap point.
                     int prev = this.selectedIndex - 1;
                     if (prev >= 0) {
                        int j = prev;
                        while(j > 0 && !this.isSnapPoint(j)) {
                           --j;
                        }

                        if (j > 0) {
                           prev = j;
                        }
                     }

                     if (prev < 0 || prev < this.findSnapIndex()) {
                        prev = this.itemCount - 1;
                     }

                     this.scrollToItem(prev, key);
                  }
                  break;
               }

               // Inside a non-focusable item, each press scrolls 16 px. Once the target goes above
               // the item's top or the top limit, it steps to the previous item, or stops at the
               // top when no earlier snap exists.
               this.scrollTarget -= 16;
               if (this.viewHeight > this.contentHeight) {
                  this.scrollTarget = this.viewHeight / 2;
                  return true;
               }

               if (this.scrollTarget >= this.itemOffsets[this.selectedIndex] && this.scrollTarget >= this.viewHeight / 2) {
                  break;
               }

               if (this.selectedIndex > 0 && this.selectedIndex > this.findSnapIndex()) {
                  this.scrollToItem(this.selectedIndex - 1, key);
                  break;
               }

               this.scrollTarget = this.viewHeight / 2;
            }
            break;
         case 5:
            tickerReady = false;
            if (this.itemCount != 0) {
               if (isFocusable(this.items[this.selectedIndex][0])) {
                  if (!viewOnly) {
                     // Moves forward to the next snap point, or just to the next item when none
                     // remains. Past the end it wraps to 0, which scrollToItem lifts to the first
                     // snap point. For example with 5 items and index 4 selected, next becomes 5,
                     // then 0.
                     int next = this.selectedIndex + 1;
                     if (next < this.itemCount) {
                        int j = next;
                        while(j < this.itemCount && !this.isSnapPoint(j)) {
                           ++j;
                        }

                        if (j < this.itemCount) {
                           next = j;
                        }
                     }

                     if (next >= this.itemCount) {
                        next = 0;
                     }

                     this.scrollToItem(next, key);
                     return true;
                  }
                  break;
               }

               // Scrolls down 16 px per press until the target reaches the next item's start or
               // the bottom limit, then steps to the next item or pins at the bottom.
               this.scrollTarget += 16;
               if (this.viewHeight > this.contentHeight) {
                  this.scrollTarget = this.viewHeight / 2;
                  return true;
               }

               if (this.scrollTarget < this.itemOffsets[this.selectedIndex + 1] && this.scrollTarget <= this.contentHeight - this.viewHeight / 2) {
                  break;
               }

               if (this.selectedIndex < this.itemCount - 1) {
                  this.scrollToItem(this.selectedIndex + 1, key);
                  break;
               }

               this.scrollTarget = this.contentHeight - this.viewHeight / 2;
            }
            break;
         case 6:
            // A fire command set on the menu takes priority over activating the selected item.
            if (this.fireCommand != -1 && !viewOnly) {
               HG.runCommand(this.fireCommand, this.fireCommandSub);
               handled = true;
               break;
            }

            if (this.itemCount != 0 && !viewOnly) {
               handled = this.activateItem(this.selectedIndex);
            }
            break;
         case 7:
            // The automatic 4102 key activates the selection. Any other command runs directly, and
            // the key counts as used even when no command is set.
            if (this.leftCommand == 4102) {
               if (!viewOnly) {
                  this.activateItem(this.selectedIndex);
               }
            } else if (this.leftCommand != -1) {
               HG.runCommand(this.leftCommand, this.leftCommandSub);
            }

            handled = true;
            break;
         case 8:
            // Runs rightCommand whatever its value, including -1.
            HG.runCommand(this.rightCommand, this.rightCommandSub);
            handled = true;
            break;
         default:
            break;
         }
      }

      return handled;
   }

   /**
    * The selected label on the active menu is drawn as a ticker once scrolling has settled. The
    * ticker is prepared once from the current draw rectangle until tickerReady is cleared.
    * Otherwise the text is drawn clipped to the row: centred when it fits and anchor bit 1 is set.
    * Text that is too wide has bits 1, 4 and 8 cleared and bit 4 set, so anchor 3 becomes 6 and
    * the text starts at the left edge and is cut off by the clip.
    */
   private void drawText(Graphics g, String text, int anchor, int color, int outlineColor, boolean selected) {
      if (selected && !this.scrollChanged && HG.getMenu() == this) {
         if (!tickerReady) {
            tickerReady = true;
            tickerCache = Util.prepareTicker(tickerCache, text, drawX, drawCenterY, drawWidth, drawHeight, anchor, color, outlineColor);
         }

         Util.drawTicker(g, tickerCache, text, 2);
         Util.resetClip(g);
      } else {
         g.setClip(drawX, this.clipTop, drawWidth, this.viewHeight);
         if (Util.textWidth(text, Util.getFont(2)) < drawWidth) {
            Util.drawString(g, drawX + ((anchor & 1) != 0 ? drawWidth / 2 : 0), drawCenterY, text, 2, anchor, 1, color, outlineColor);
         } else {
            Util.drawString(g, drawX, drawCenterY, text, 2, anchor & -14 | 4, 1, color, outlineColor);
         }
      }

   }

   /**
    * Draws the single line in font 2 with anchor 17, centred between the clip edges at y; the
    * font, anchor and style arguments do not change this.
    */
   private void drawTitle(Graphics g, String text, int font, int anchor, int style, int color, int bgColor, int y) {
      String[] lines = new String[]{text};
      int font_sz = Util.fontHeight(2);
      int x = (this.clipLeft + this.clipRight) / 2;

      for(int i = 0; i < lines.length; ++i) {
         Util.drawString(g, x, y + i * font_sz, lines[i], 2, 17, 1, color, bgColor);
      }

   }

   /**
    * Draws font 1 lines from drawX and drawY. Alignment bit 1 centres between the clip edges and
    * bit 8 aligns to the right edge. Lines lying wholly above clipTop are skipped, and drawing
    * stops once a line passes clipBottom.
    */
   private void drawLines(Graphics g, String[] strs, int font, int align, int style, int color, int alpha) {
      int font_sz = Util.fontHeight(1);
      int x = drawX;
      int y = drawY;
      if ((align & 1) != 0) {
         x = (this.clipLeft + this.clipRight) / 2;
      } else if ((align & 8) != 0) {
         x = this.clipRight;
      }

      g.setClip(g.getClipX(), this.clipTop, g.getClipWidth(), this.viewHeight);

      for(int i = 0; i < strs.length; ++i) {
         if (y + font_sz > this.clipTop) {
            Util.drawString(g, x, y, strs[i], 1, align, 0, color, 0);
         }

         y += font_sz;
         if (y > this.clipBottom) {
            break;
         }
      }

   }

   /**
    * Advances the shared animations once per frame. Modes 3 and 4 return without animating. Mode 2
    * slides the side artwork 2 px per tick until sideScroll reaches image 8's width minus
    * leftOffset, and every other mode slides it back by 2. The remaining steps run only while
    * image 6 is loaded.
    */
   public static void tick(MenuScreen menuScreen) {
      if (menuScreen != null) {
         switch(menuScreen.layoutMode) {
         case 2:
            if (Util.isImageLoaded(6)) {
               int maxMoveExcl = Util.imageWidth(8) - menuScreen.leftOffset;
               if (sideScroll < maxMoveExcl) {
                  sideScrollY = sideScroll += 2;
               }
            }
            break;
         case 3:
            return;
         case 4:
            return;
         default:
            break;
         }

         if (Util.isImageLoaded(6)) {
            if (menuScreen.layoutMode != 2) {
               int maxMove = Util.imageWidth(8) - menuScreen.leftOffset;
               if (sideScroll > 0 && maxMove > 0) {
                  sideScrollY = sideScroll -= 2;
               }
            }

            offsetX = Util.screenWidth + Util.imageWidth(10);
            offsetY = Util.screenWidth + Util.imageWidth(11);
            // Worked out from HG.time modulo 6500 and 6000, so the two images repeat with those
            // periods.
            iconX = Util.screenWidth - Util.interpolate(0, 0, offsetX, HG.time % 6500, 6500);
            iconX2 = Util.screenWidth - Util.interpolate(0, 0, offsetY, HG.time % 6000, 6000);
            int rainbow_len = Util.imageInfo(8, 2);
            // Bursts of frame steps, each delay drawn from Util.random(3, 5). When a burst is used
            // up, a new count is drawn and the delay is set to -1, so the next tick steps at once.
            // Frames wrap at image 8's frame count.
            if (frameCount >= 0) {
               --frameDelay;
               if (frameDelay <= 0) {
                  --frameCount;
                  frameDelay = Util.random(3, 5);
                  ++frame;
                  if (frame >= rainbow_len) {
                     frame = 0;
                  }
               }
            } else {
               frameCount = Util.random(5, 10);
               frameDelay = -1;
            }

            // The flash overlay is on while flashCount is odd and turns off for good once the
            // count reaches 0.
            flashOn = false;
            if (flashCount > 0) {
               --flashTimer;
               if (flashTimer <= 0) {
                  flashTimer = Util.random(5, 15);
                  --flashCount;
               }

               if (flashCount % 2 != 0) {
                  flashOn = true;
               } else {
                  flashOn = false;
               }
            }

            --blinkTimer;
            if (blinkTimer <= 0) {
               blinkTimer = Util.random(30, 60);
               blinkOn = !blinkOn;
            }

            // Waits alternate between Util.random(7, 15) and Util.random(120, 180) ticks. Each
            // switch moves bobOffset by 1, or by 3 while blinkOn is false, wrapping at image 5's
            // frame count.
            --bobTimer;
            if (bobTimer <= 0) {
               if (bobDown) {
                  bobTimer = Util.random(7, 15);
               } else {
                  bobTimer = Util.random(120, 180);
               }

               bobDown = !bobDown;
               if (!blinkOn) {
                  bobOffset += 2;
               }

               ++bobOffset;
               if (bobOffset >= Util.imageInfo(5, 2)) {
                  bobOffset -= Util.imageInfo(5, 2);
               }
            }
         }

      }
   }

   /**
    * Per-page changes applied after the records load and before layout. Field writes land in the
    * shared menuData records; removals only change this menu's list.
    */
   private static void preparePage(MenuScreen menuScreen, int pageId) {
      Vector lines;
      switch(pageId) {
      case 39:
         // In restricted mode, item 1 gets text 50 and command 16433.
         if (ExtraScreens.restricted) {
            menuScreen.setItemField(1, 3, 50);
            menuScreen.setItemField(1, 4, 16433);
         }

         Util.selectMode(0);
         return;
      case 40:
         // Item 0's command depends on whether record 1 or 2 exists; when neither does, progress
         // is reset. Item 1's command depends on record 3. Item 1 is removed before item 0, so
         // index 0 still points at the same record.
         menuScreen.removeItem(2);
         if (Util.recordExists(1) || Util.recordExists(2)) {
            menuScreen.setItemField(0, 4, 16428);
         } else {
            menuScreen.setItemField(0, 4, 7);
            Progress.reset();
         }

         if (Util.recordExists(3)) {
            menuScreen.setItemField(1, 4, 16427);
         } else {
            menuScreen.setItemField(1, 4, 16431);
         }

         if (ExtraScreens.restricted && ExtraScreens.secondEntryCount <= 0) {
            menuScreen.removeItem(1);
         }

         if (ExtraScreens.restricted && ExtraScreens.firstEntryCount <= 0) {
            menuScreen.removeItem(0);
            return;
         }
         break;
      case 48:
         // Adds one button per language, running command 15 with the language's index.
         lines = Util.getLanguages();
         if (lines != null && !lines.isEmpty()) {
            for(int i = 0; i < lines.size(); ++i) {
               menuScreen.addItem(new int[]{201, 0, 0, Util.addText((String)lines.elementAt(i), false), 15, i});
            }
            break;
         }

         return;
      case 49:
         ExtraScreens.fillPage(menuScreen, 49);
         return;
      case 50:
         ExtraScreens.fillPage(menuScreen, 50);
         return;
      case 51:
         // Item 2's command depends on restricted mode and HG.getVariant. Item 1 is kept only
         // while a saved level index exists that is neither -1 nor 0.
         if (ExtraScreens.restricted) {
            menuScreen.setItemField(2, 4, 20530);
         } else if (HG.getVariant() == 2) {
            menuScreen.setItemField(2, 4, 20537);
         } else {
            menuScreen.setItemField(2, 4, 20536);
         }

         if (GameSession.saveData != null && GameSession.saveData.levelIndex != -1 && GameSession.saveData.levelIndex != 0) {
            break;
         }

         menuScreen.removeItem(1);
         return;
      case 54: {
         HG.refresh();
         // With more than one language, radio items for group 76 and setting 8 are inserted at the
         // end. Inserting in reverse order at the same index leaves them in ascending order, and
         // the 20 px spacer inserted last ends up in front of them.
         int insertAt = menuScreen.itemCount;
         lines = Util.getLanguages();
         if (lines.size() > 1) {
            int k = lines.size();

            while(k-- > 0) {
               menuScreen.insertItem(new int[]{206, 0, 0, Util.addText((String)lines.elementAt(k), false), 76, 8, 0, k}, insertAt);
            }

            menuScreen.insertItem(new int[]{109, 0, 0, 20}, insertAt);
         }

         return;
      }
      case 55: {
         // Adds a notice line at index 0. It then adds a version line at index 3, which already
         // counts that shift, and a 10 px spacer below it. The version comes from the standard
         // MIDlet-Version property.
         String str_c = new StringBuffer().append("(c) ").append("04-05-2010 13:18:48".substring(6, 10)).toString();
         menuScreen.insertItem(new int[]{101, 0, 0, Util.registerText(str_c), 20}, 0);
         String str_ver = HG.midlet.getAppProperty("MIDlet-Version");
         str_c = new StringBuffer().append(Util.getText(263)).append(" ").append(str_ver).toString();
         menuScreen.insertItem(new int[]{101, 0, 0, Util.registerText(str_c), 20}, 3);
         menuScreen.insertItem(new int[]{109, 0, 0, 10}, 4);
         return;
      }
      default:
         break;
      }

   }

   /**
    * Puts the soft key label anchors at the bottom left and bottom right screen corners.
    */
   private static void saveBounds(MenuScreen menuScreen) {
      menuScreen.leftArrowY = Util.screenHeight;
      menuScreen.rightArrowX = Util.screenWidth;
      menuScreen.rightArrowY = Util.screenHeight;
   }

   /**
    * Runs menu events by code; menuScreen is read only by events 14 and 16. Event 10 deletes
    * records 1 and 2 and resets progress before opening the map. Event 11 deletes record 3 and
    * restarts the level. Event 12 loads slot 3 and event 13 loads slot 2 if it exists, otherwise
    * opens the map. Event 14 starts a new game from the slider settings.
    */
   public static void handleEvent(MenuScreen menuScreen, int event, int arg) {
      switch(event) {
      case 8:
         GameScreen.startSpin(true);
         return;
      case 10:
         Util.deleteRecord(1);
         Util.deleteRecord(2);
         Progress.reset();
         HG.setState(HG.MAP, 0, 12290);
         return;
      case 11:
         Util.deleteRecord(3);
         HG.restartLevel();
         // Sets the right soft key on whichever menu HG reports after the restart.
         HG.getMenu().rightCommand = 16423;
         HG.getMenu().rightCommandArg = 16514;
         return;
      case 12:
         GameSession.startNewGame();
         GameSession.loadGame(3);
         HG.runCommand(2, -2);
         return;
      case 13:
         Progress.load();
         if (Util.recordExists(2)) {
            GameSession.startNewGame();
            GameSession.loadGame(2);
            HG.runCommand(2, -2);
            return;
         }

         HG.setState(HG.MAP, 0, 12290);
         return;
      case 14: {
         int count = menuScreen.itemCount;

         // copy the new-game slider values into the session settings
         for(int idx = 0; idx < count; ++idx) {
            int[] item = menuScreen.items[idx];
            if (item[0] == 208) {
               // item[3] selects which session setting the slider value item[5] goes into.
               switch(item[3]) {
               case 0:
                  GameSession.mapSizeSetting = item[5];
                  break;
               case 1:
                  GameSession.forestSetting = item[5];
                  break;
               case 2:
                  GameSession.enemySetting = item[5];
                  break;
               default:
                  break;
               }
            }
         }

         GameSession.startNewGame();
         // A fresh Board(-1) is set as the save data before the city state opens.
         GameSession.saveData = new Board(-1);
         HG.setState(HG.CITY, 0, 12289);
         break;
      }
      case 16:
         menuScreen.enterPage(40, -1, false);
         return;
      case 17:
         HG.setState(HG.MENU, 0, 12288);
         return;
      case 18:
         HG.runCommand(24577, arg);
         return;
      default:
         break;
      }

   }

   /**
    * Entering a button sets flashCount to its label's length. For a 4-letter label the count goes
    * 3, 2, 1, 0, so the overlay shows at 3 and 1. Leaving an item does nothing.
    */
   private static void onItemEnter(int type, int[] item, boolean enter) {
      switch(type) {
      case 201:
      case 202:
      case 203:
         if (enter) {
            flashCount = Util.getText(item[3]).length();
            flashTimer = 0;
         }
         break;
      case 207:
         return;
      default:
         break;
      }

   }

   /**
    * Type 206 writes its setting and then carries on into the 205 branch, which writes it again
    * and applies the settings. Always returns false, so activateItem reports other types as
    * unused.
    */
   private static boolean onItemAction(int type, int[] item) {
      switch(type) {
      case 206:
         HG.setSetting(item[5], item[6]);
      case 205:
         HG.setSetting(item[5], item[6]);
         Util.applySettings();
         break;
      default:
         break;
      }

      return false;
   }

   /**
    * Draws the background layer: mode 4 hands off to ExtraScreens and mode 5 clears to white.
    * Otherwise it draws a centred panel with edge lines and the header images, plus decorations
    * for whichever artwork is loaded, placed by the state from tick.
    */
   public static void paint(Graphics g, MenuScreen menuScreen) {
      switch(menuScreen.layoutMode) {
      case 4:
         ExtraScreens.paintBackground(g);
         return;
      case 5:
         Util.fillScreen(g, 16777215);
         return;
      default:
         Util.fillScreen(g, Util.getColor(9));
         int panelTop = Util.imageHeight(12);
         // The panel covers the clip width plus the 3 px insets, and is at least image 13's width
         // plus 6.
         int panelWidth = menuScreen.clipWidth + 3 + 3;
         if (panelWidth < Util.imageWidth(13)) {
            panelWidth = Util.imageWidth(13) + 3 + 3;
         }

         g.setColor(Util.getColor(10));
         g.fillRect((Util.screenWidth - panelWidth) / 2, panelTop, panelWidth, Util.screenHeight - panelTop);
         g.setColor(Util.getColor(11));
         g.drawLine((Util.screenWidth - panelWidth) / 2, panelTop, (Util.screenWidth - panelWidth) / 2, Util.screenHeight);
         g.drawLine(Util.screenWidth - (Util.screenWidth - panelWidth) / 2 - 1, panelTop, Util.screenWidth - (Util.screenWidth - panelWidth) / 2 - 1, Util.screenHeight);
         if (Util.isImageLoaded(1)) {
            Util.drawImage(g, Util.screenWidth >> 1, Util.screenHeight, 9);
         }

         if (Util.isImageLoaded(10)) {
            Util.drawImage(g, iconX, Util.screenHeight / 3, 10);
            Util.drawImage(g, iconX2, Util.screenHeight / 5 + Util.screenHeight / 2, 11);
         }

         if (Util.isImageLoaded(1)) {
            Util.drawImage(g, 0, Util.screenHeight, 1);
            Util.drawImage(g, Util.screenWidth, Util.screenHeight, 3);
         }

         Util.drawImage(g, Util.screenWidth >> 1, 0, 12);
         Util.drawImage(g, Util.screenWidth >> 1, panelTop, 13);
         if (panelWidth > Util.imageWidth(13)) {
            // tile the top border out to the widened panel edges
            int side = panelWidth - Util.imageWidth(13) >> 1;
            int step = Util.frameWidth(13, 16385);
            int startX = (Util.screenWidth - panelWidth) / 2;

            for(int x = startX; x < startX + side + step; x += step) {
               Util.drawFrameAnchored(g, x, panelTop, 13, 16385, 6);
               Util.drawFrameAnchored(g, Util.screenWidth - x - 3 + 3, panelTop, 13, 16385, 10);
            }

            Util.drawFrameAnchored(g, startX, panelTop, 13, 16384, 6);
            Util.drawFrameAnchored(g, startX + panelWidth, panelTop, 13, 16386, 10);
         }

         if (Util.isImageLoaded(6)) {
            Util.drawImage(g, Util.screenWidth, Util.screenHeight, 4);
            Util.drawFrame(g, Util.screenWidth, Util.screenHeight, 5, bobOffset);
            Util.drawImage(g, 0 - sideScroll, Util.screenHeight + sideScrollY, 6);
            if (flashOn) {
               Util.drawImage(g, 0 - sideScroll, Util.screenHeight + sideScrollY, 7);
            }

            Util.drawFrame(g, 0 - sideScroll, Util.screenHeight + sideScrollY, 8, frame);
         }

      }
   }

   /**
    * Mode 3 dims the screen and draws a box bordered with image 113 around the clip. Then it eases
    * scrollPos, updates the arrow flags and draws each visible row, placing the row at scrollPos
    * at the view's centre.
    */
   public static void paintMain(Graphics g, MenuScreen menuScreen) {
      switch(menuScreen.layoutMode) {
      case 3:
         g.setColor(8421504);
         Util.fillArea(g, 0, 0, Util.screenWidth, Util.screenHeight);
         Util.drawBox(g, menuScreen.clipLeft - Util.imageWidth(113), menuScreen.clipTop - Util.imageHeight(113), menuScreen.clipWidth + 2 * Util.imageWidth(113), menuScreen.viewHeight + 2 * Util.imageHeight(113), 113);
         break;
      case 4:
         ExtraScreens.paintPage(g, menuScreen);
         break;
      default:
         break;
      }

      // ease the scroll position halfway towards the target
      int target = menuScreen.scrollTarget;
      // Halving cannot close a gap of 1 because 1/2 is 0, so that last pixel is stepped directly.
      // From 10 toward 0 the position goes 5, 3, 2, 1, 0.
      if (menuScreen.scrollPos - target == 1) {
         --menuScreen.scrollPos;
      }

      if (menuScreen.scrollPos - target == -1) {
         ++menuScreen.scrollPos;
      }

      menuScreen.scrollPos += (target - menuScreen.scrollPos) / 2;
      // Any movement still pending marks the ticker stale so it is rebuilt once scrolling stops.
      menuScreen.scrollChanged = menuScreen.scrollPos != menuScreen.scrollTarget;
      if (menuScreen.scrollChanged) {
         tickerReady = false;
      }

      menuScreen.canScrollUp = true;
      menuScreen.canScrollDown = true;
      if (menuScreen.scrollPos <= menuScreen.viewHeight / 2) {
         menuScreen.canScrollUp = false;
      }

      if (menuScreen.scrollPos >= menuScreen.contentHeight - menuScreen.viewHeight / 2 || menuScreen.viewHeight > menuScreen.contentHeight) {
         menuScreen.canScrollDown = false;
      }

      // Row y for the first item; for example clipTop 54, viewHeight 236 and scrollPos 118 put
      // item 0 at 54.
      int y = menuScreen.clipTop + menuScreen.viewHeight / 2 - menuScreen.scrollPos;

      for(int i = 0; i < menuScreen.itemCount; ++i) {
         int[] item = menuScreen.items[i];
         int h = item[1];
         // Rows ending above topOffset are skipped, and the loop stops after the first row that
         // reaches past clipBottom.
         if (y + h > menuScreen.topOffset) {
            drawX = menuScreen.clipLeft;
            drawY = y;
            drawCenterY = y + h / 2;
            drawWidth = menuScreen.clipWidth;
            drawHeight = h;
            // Clips each row to its own height, starting no higher than clipTop.
            g.setClip(drawX, y < menuScreen.clipTop ? menuScreen.clipTop : y, drawWidth, drawHeight);
            paintItem(g, menuScreen, y, i, item[0], (item[2] & 1) == 0, menuScreen.selectedIndex == i, item);
         }

         y += h;
         if (y > menuScreen.clipBottom) {
            break;
         }
      }

      g.setClip(0, 0, Util.screenWidth, Util.screenHeight);
   }

   /**
    * Draws the scroll arrows in mode-specific or default form, then the soft key labels as frames
    * of image 150 chosen by the Arg fields.
    */
   public static void paintOverlay(Graphics g, MenuScreen menuScreen) {
      Util.resetClip(g);
      switch(menuScreen.layoutMode) {
      case 4:
         ExtraScreens.paintOverlay(g, menuScreen);
         return;
      default:
         if (menuScreen.canScrollDown) {
            Util.drawFrameAnchored(g, Util.screenWidth / 2 + 2, Util.screenHeight, 165, 2, 36);
         }

         if (menuScreen.canScrollUp) {
            Util.drawFrameAnchored(g, Util.screenWidth / 2 - 2, Util.screenHeight, 165, 0, 40);
         }

         if (menuScreen.leftCommand != -1) {
            Util.drawFrame(g, 0, menuScreen.leftArrowY, 150, menuScreen.leftCommandArg);
         }

         if (menuScreen.rightCommand != -1) {
            Util.drawFrame(g, menuScreen.rightArrowX, menuScreen.rightArrowY, 150, menuScreen.rightCommandArg);
         }
      }

   }

   /**
    * Draws one item using the static draw rectangle. Types 104, 207 and the button types move
    * drawX, drawY or drawWidth for their text, and paintMain sets them again for each row.
    */
   private static void paintItem(Graphics g, MenuScreen menuScreen, int cur_y, int itemIndex, int itemType, boolean enabled, boolean selected, int[] item) {
      // Limits drawing to the view vertically while keeping the row's horizontal clip.
      g.setClip(g.getClipX(), menuScreen.clipTop, g.getClipWidth(), menuScreen.viewHeight);
      switch(itemType) {
      case 101:
      case 103:
         menuScreen.drawLines(g, menuScreen.getItemStrings(itemIndex), 1, item[4], 0, Util.getColor(15), 0);
         return;
      case 102:
         menuScreen.drawLines(g, menuScreen.getItemStrings(itemIndex), 1, item[4], 0, 0, 0);
         return;
      case 104: {
         int img_id = item[3];
         int frame_ = item[4];
         drawX += menuScreen.clipWidth - menuScreen.clipLeft >> 1;
         Util.drawFrameAnchored(g, (menuScreen.clipLeft + menuScreen.clipRight) / 2, cur_y, img_id, frame_, 17);
         // The text starts below the image because drawY moves down by the image height.
         drawY += Util.imageHeight(img_id);
         menuScreen.drawLines(g, menuScreen.getItemStrings(itemIndex), 1, 17, 0, Util.getColor(15), 0);
         break;
      }
      case 105: {
         int img_id = item[3];
         int frame_ = item[4];
         Util.drawFrame(g, menuScreen.clipLeft, cur_y, img_id, frame_);
         return;
      }
      // Draws up to three image and frame pairs from slots (3,4), (5,6) and (7,8), from the last
      // to the first. With item[9] >= 1 they sit side by side with 2 px gaps and are centred.
      // Example: three 16 px images give a total of 54 and x values cx+9, cx-9 and cx-27.
      // Otherwise each one is anchored at cx.
      case 106: {
         int cx = menuScreen.clipLeft + (menuScreen.clipWidth >> 1);
         int total = 0;
         if (item[9] >= 1) {
            int k = 3;
            while(--k >= 0) {
               if (item[3 + (k << 1)] > 0) {
                  total += Util.imageWidth(item[3 + (k << 1)]) + 2;
               }
            }
         }

         int x = cx + (total >> 1);
         int k = 3;
         while(--k >= 0) {
            if (item[3 + (k << 1)] > 0) {
               if (item[9] >= 1) {
                  x -= Util.imageWidth(item[3 + (k << 1)]) + 2;
               }

               Util.drawFrameAnchored(g, x, cur_y, item[3 + (k << 1)], item[4 + (k << 1)], 20);
            }
         }

         return;
      }
      // Up to three 24 px slots placed from right to left. Codes 1048576 and 983040 go to
      // drawMarkedSlot, and a frame of 16487 moves that slot 24 px left and adds a value bar.
      // Other codes go to drawIconSlot with bit 0 set.
      case 107: {
         int cx = menuScreen.clipLeft + (menuScreen.clipWidth >> 1);
         int total = 0;
         int k = 3;
         while(--k >= 0) {
            if (item[3 + (k << 1)] > 0) {
               total += 24;
            }
         }

         int x = cx + (total >> 1);
         k = 3;
         while(--k >= 0) {
            if (item[3 + (k << 1)] > 0) {
               x -= 24;
               if (item[3 + (k << 1)] != 1048576 && item[3 + (k << 1)] != 983040) {
                  SlotPainter.drawIconSlot(g, x, cur_y, item[3 + (k << 1)] | 1, false);
                  continue;
               }

               SlotPainter.drawMarkedSlot(g, x + (item[4 + (k << 1)] == 16487 ? -24 : 0), cur_y, item[3 + (k << 1)], false, item[4 + (k << 1)], item[4 + (k << 1)] == 16487);
               if (item[4 + (k << 1)] == 16487) {
                  SlotPainter.drawValueBar(g, x + 12, cur_y, 1048577, 2, enabled, 24);
               }
            }
         }

         return;
      }
      case 108: {
         int img_id = item[3];
         int framea = item[4];
         int frameb = item[5];
         int cx = menuScreen.clipLeft + (menuScreen.clipWidth >> 1);
         // Anchored at the item's bottom. With a second frame the anchor moves up and sideways,
         // and the second frame is drawn 44 px to the side, 22 px lower.
         int cy = cur_y + item[1];
         if (frameb > 0) {
            cy -= 22;
            if (img_id == 47) {
               cx += 22;
            } else {
               cy -= 16;
               cx -= 22;
            }
         }

         // Image 43 is drawn four times in a diamond, with a matching frame of image 44 over each
         // copy.
         if (img_id == 43) {
            Util.drawFrame(g, cx + (Util.imageWidth(43) >> 1), cy - (Util.imageHeight(43) >> 1), img_id, framea);
            Util.drawFrame(g, cx - (Util.imageWidth(43) >> 1), cy - (Util.imageHeight(43) >> 1), img_id, framea);
            Util.drawFrame(g, cx, cy - Util.imageHeight(43), img_id, framea);
            Util.drawFrame(g, cx, cy, img_id, framea);
            Util.drawFrame(g, cx + (Util.imageWidth(43) >> 1), cy - (Util.imageHeight(43) >> 1), 44, 16441);
            Util.drawFrame(g, cx - (Util.imageWidth(43) >> 1), cy - (Util.imageHeight(43) >> 1), 44, 16440);
            Util.drawFrame(g, cx, cy - Util.imageHeight(43), 44, 16439);
            Util.drawFrame(g, cx, cy, 44, 16442);
            return;
         }

         if (img_id == 41) {
            Util.drawImage(g, cx, cy, 25);
            Util.drawFrame(g, cx, cy, img_id, framea);
            return;
         }

         Util.drawFrame(g, cx, cy, img_id, framea);
         if (item[5] > 0) {
            cy += 22;
            Util.drawFrame(g, cx + (img_id == 47 ? -44 : 44), cy, img_id, frameb);
            return;
         }
         break;
      }
      case 201:
      case 203:
      case 205:
      case 206: {
         // Selected buttons give up image 165's width on both sides for the arrows. Toggles and
         // radios draw an image 0 frame (frame 1 when off, 0 when on) and shift their text right
         // by image 150's width plus 5.
         if (itemType != 205 && itemType != 206) {
            if (selected) {
               int arrowW = Util.imageWidth(165);
               drawX += arrowW;
               drawWidth -= arrowW << 1;
            }
         } else {
            int boxW = Util.imageWidth(150);
            Util.drawFrameAnchored(g, drawX, drawCenterY, 0, item[6] == 0 ? 1 : 0, 6);
            drawX += boxW + 5;
            drawWidth -= boxW + 5;
         }

         int clr1;
         int clr2;
         // Disabled items always use the normal colours 12 and 13. Type 203 uses its own pairs,
         // 5/6 normally and 7/8 when selected.
         if (enabled) {
            if (selected) {
               clr1 = itemType == 203 ? Util.getColor(7) : Util.getColor(16);
               clr2 = itemType == 203 ? Util.getColor(8) : Util.getColor(17);
            } else {
               clr1 = itemType == 203 ? Util.getColor(5) : Util.getColor(12);
               clr2 = itemType == 203 ? Util.getColor(6) : Util.getColor(13);
            }
         } else {
            clr1 = Util.getColor(12);
            clr2 = Util.getColor(13);
         }

         menuScreen.drawText(g, Util.getText(item[3]), itemType != 205 && itemType != 206 ? 3 : 6, clr1, clr2, selected);
         if (selected) {
            int textW = Util.textWidth(Util.getText(item[3]), Util.getFont(2));
            // The arrows sit just outside half the text width, limited to the row width, and move
            // by 0 to 4 px as HG.time advances every 90 units.
            int arrow_left_x = textW / 2;
            if (arrow_left_x > drawWidth / 2) {
               arrow_left_x = drawWidth / 2 - 2;
            }

            int wobble = HG.time / 90 % 5;
            int dy = item[1] - Util.frameHeight(165, 3) >> 1;
            if (itemType != 205 && itemType != 206) {
               Util.drawFrameAnchored(g, drawX + drawWidth / 2 - arrow_left_x - 5 + wobble, cur_y + dy, 165, 1, 24);
               Util.drawFrameAnchored(g, drawX + drawWidth / 2 + arrow_left_x + 5 - wobble, cur_y + dy, 165, 3, 20);
            }

            return;
         }
         break;
      }
      case 202: {
         // Colour 37 when item[6] is set and 35 otherwise. Colour 34 is used when item[6] is set
         // and Progress.completed[item[5]] is true. Selected items use 16 and 17.
         int clr1 = item[6] > 0 ? Util.getColor(37) : Util.getColor(35);
         int clr2 = item[6] > 0 && Progress.completed[item[5]] ? Util.getColor(34) : clr1;
         menuScreen.drawText(g, Util.getText(item[3]), 6, selected ? Util.getColor(16) : clr2, selected ? Util.getColor(17) : 16777215, selected);
         return;
      }
      case 207: {
         drawCenterY = cur_y;
         // Percent of the maximum, e.g. 30 of 60 gives 50. The bar receives percent / item[9],
         // which is 5 when 10 segments are used.
         int percent = item[5] * 100 / item[4];
         menuScreen.drawTitle(g, new StringBuffer().append(String.valueOf(percent)).append("%").toString(), 2, 17, 1, Util.getColor(selected ? 16 : 12), Util.getColor(selected ? 17 : 13), drawCenterY);
         drawY += Util.fontHeight(2);
         int arrowW = Util.imageWidth(165);
         SlotPainter.drawLevelBar(g, menuScreen.clipLeft + arrowW, drawY, 0 | percent / item[9], item[9], selected, menuScreen.clipWidth - (arrowW << 1));
         // The left arrow shows only while the value is above min item[3], and the right arrow
         // only while it is below max item[4].
         if (selected) {
            if (item[5] > item[3]) {
               Util.drawFrameAnchored(g, menuScreen.clipLeft, drawY, 165, 16532, 20);
            }

            if (item[5] < item[4]) {
               Util.drawFrameAnchored(g, menuScreen.clipLeft + menuScreen.clipWidth, drawY, 165, 16533, 24);
               return;
            }
         }
         break;
      }
      case 208: {
         // Icons item[8] and item[6] are drawn at the left edge and frames item[9] and item[7] at
         // the right. The bar in between gets a base chosen by item[3], combined with value
         // item[5] and max item[4].
         int iconW = Util.imageWidth(item[8]);
         Util.drawImage(g, menuScreen.clipLeft, drawY, item[8]);
         Util.drawImage(g, menuScreen.clipLeft, drawY, item[6]);
         Util.drawFrameAnchored(g, menuScreen.clipRight, drawY, item[9], 0, 24);
         Util.drawFrameAnchored(g, menuScreen.clipRight, drawY, item[7], 0, 24);
         int barBase = 0;
         switch(item[3]) {
         case 0:
            barBase = 0;
            break;
         case 1:
            barBase = 524288;
            break;
         case 2:
            barBase = 1245184;
            break;
         default:
            break;
         }

         SlotPainter.drawLevelBar(g, menuScreen.clipLeft + iconW + 2, drawY, barBase | item[5], item[4], selected, menuScreen.clipWidth - (iconW << 1) - 4);
         return;
      }
      default:
         break;
      }

   }

   /**
    * Returns a new nine-byte array on every call.
    */
   public static byte[] defaultSettings() {
      return new byte[]{0, 1, 0, 0, 0, 0, 1, 0, -1};
   }

   /**
    * True only after loadPlugin has made the handler and setPluginReady has been called.
    */
   public static boolean isPluginLoaded() {
      return pluginHandler != null ? pluginReady : false;
   }

   /**
    * Created by reflection in loadPlugin; stays null if that fails.
    */
   private static n pluginHandler = null;
   private static boolean pluginReady = false;

   public static void setPluginReady() {
      pluginReady = true;
   }

   /**
    * Any failure to load or create the class is ignored and leaves pluginHandler null.
    */
   public static void loadPlugin() {
      try {
         pluginHandler = (n)Class.forName("n").newInstance();
      } catch (Throwable e) {
      }

   }

   /**
    * Uses event 8 once: it returns true and clears pluginReady, so it returns false until
    * setPluginReady is called again. Other values and a missing handler return false.
    */
   public static boolean handlePluginKey(int data) {
      if (pluginHandler == null) {
         return false;
      }

      boolean handled = false;
      if (pluginHandler != null && data == 8 && pluginReady) {
         pluginReady = false;
         handled = true;
      }

      return handled;
   }
}
