/*
 * Draws item slots, fill bars, a scroll track, framed panel rows, rows of item cells and a preview
 * panel onto a Graphics. Slot and bar methods unpack a state int through ItemData.amount and
 * ItemData.kind, and shift the kind right by 16 to get the index into baseIcons, colorIcons or
 * kindColors. Horizontal pieces are built as a left cap, a run of repeated tiles and a right cap,
 * with the last tile placed flush against the cap so any leftover width is covered by overlap.
 * drawPreview also stores its panel bounds in GameController's static fields, and HG.ticks drives
 * the pulsing offset of the highlight arrows.
 */
package unnamed;

import hg.HG;

import javax.microedition.lcdui.Graphics;

public final class SlotPainter {
   /**
    * Stacks a vertical column from the top: border 104 at y and again one 16481 frame-height
    * lower, then overlay frames 16480, 16481, 16481 and 16482, each placed below the last using
    * the previous frame's height. The amount goes over that column and the base icon is drawn
    * last, so it lies on top of everything else.
    */
   private static void drawNumberCell(Graphics g, int x, int y, int state, boolean selected) {
       int col = ItemData.amount(state);
       // The kind sits in the upper bits, so shifting right by 16 gives the row used in every
       // ItemData icon table; an index outside those arrays throws.
       int idx = ItemData.kind(state) >> 16;
       int baseSprite = ItemData.baseIcons[idx];
       // A positive amount picks the per-kind colour overlay; an amount of zero or below falls
       // back to sprite 106.
       int overlay = col > 0 ? ItemData.colorIcons[idx] : 106;

       int sx = x;
       int sy = y;
       GameUtil.drawSprite(g, x, y, 104);

       // The second border goes one 16481 frame-height below the first, and sy is then reset so
       // the overlay column starts again at y.
       sy += GameUtil.frameHeight(overlay, 16481);
       GameUtil.drawSprite(g, sx, sy, 104);
       sy = y;
       GameUtil.drawFrame(g, sx, sy, overlay, 16480);

       sy += GameUtil.frameHeight(overlay, 16480);
       GameUtil.drawFrame(g, sx, sy, overlay, 16481);

       sy += GameUtil.frameHeight(overlay, 16481);
       GameUtil.drawFrame(g, sx, sy, overlay, 16481);

       sy += GameUtil.frameHeight(overlay, 16481);
       GameUtil.drawFrame(g, sx, sy, overlay, 16482);

       // Moves the number to half the width of frame 16481 and one pixel below the top of the last
       // frame.
       sx += GameUtil.frameWidth(overlay, 16481) / 2;
       sy += 1;
       GameUtil.drawNumber(g, sx, sy, col, 33, 114);
       GameUtil.drawSprite(g, x, y, baseSprite);
   }

   /**
    * Draws border, overlay and base icon at the same point; the order sets the stacking, so the
    * base icon ends up on top.
    */
   public static void drawIconSlot(Graphics g, int x, int y, int state, boolean selected) {
       int col = ItemData.amount(state);
       int idx = ItemData.kind(state) >> 16;
       int baseSprite = ItemData.baseIcons[idx];
       int overlay = col > 0 ? ItemData.colorIcons[idx] : 106;
       // Sprite 105 marks the selected slot and 104 the normal one.
       int border = selected ? 105 : 104;

       int sx = x;
       int sy = y;
       GameUtil.drawSprite(g, sx, sy, border);
       GameUtil.drawSprite(g, sx, sy, overlay);
       GameUtil.drawSprite(g, sx, sy, baseSprite);
   }

   /**
    * Unlike drawIconSlot, the overlay here depends on bigMarker and not on the amount, and a frame
    * of sprite 111 is added as a marker over the icon's right side.
    */
   public static void drawMarkedSlot(Graphics g, int x, int y, int state, boolean selected, int markerFrame, boolean bigMarker) {
       int idx = ItemData.kind(state) >> 16;
       int baseSprite = ItemData.baseIcons[idx];
       int overlay = bigMarker ? ItemData.colorIcons[idx] : 106;

       int sx = x;
       int sy = y;
       GameUtil.drawSprite(g, sx, sy, 104);
       GameUtil.drawSprite(g, sx, sy, overlay);
       GameUtil.drawSprite(g, sx, sy, baseSprite);

       // Centres the marker on the base icon's right edge, and lower line puts it two thirds of
       // the icon width down plus one: with icon width 24 and marker width 10, sx = x+19 and sy =
       // y+17 (48/3 + 1).
       sx += GameUtil.spriteWidth(baseSprite) - GameUtil.spriteWidth(111) / 2;
       sy += (GameUtil.spriteWidth(baseSprite) << 1) / 3 + 1;
       GameUtil.drawFrame(g, sx, sy, 111, markerFrame);
   }

   /**
    * Draws a widened slot. Borders repeat steps+1 times at the tile width, then come the left cap
    * 16477, steps+1 tiles of 16478 and the right cap 16479, the base icon at the left, and the
    * amount to the right of it.
    */
   public static void drawSlot(Graphics g, int x, int y, int state, boolean selected, int steps) {
       int col = ItemData.amount(state);
       int idx = ItemData.kind(state) >> 16;
       int baseSprite = ItemData.baseIcons[idx];
       int overlay = col > 0 ? ItemData.colorIcons[idx] : 106;
       int border = selected ? 105 : 104;

       int sx = x;
       int sy = y;
       // The step width comes from the tile frame of the chosen overlay, so border sprites and
       // tiles share one spacing.
       int stepW = GameUtil.frameWidth(overlay, 16478);
       // Runs steps+1 times, so steps of 0 still gives one border and one tile.
       for (int i = 0; i < steps + 1; i++) {
           GameUtil.drawSprite(g, x + i * stepW, y, border);
       }

       GameUtil.drawFrame(g, sx, sy, overlay, 16477);

       // Tiles start after the left cap; after this loop sx is where the right cap goes.
       sx += GameUtil.frameWidth(overlay, 16477);
       for (int i = 0; i < steps + 1; i++) {
           GameUtil.drawFrame(g, sx, sy, overlay, 16478);
           sx += stepW;
       }

       GameUtil.drawFrame(g, sx, sy, overlay, 16479);
       GameUtil.drawSprite(g, x, y, baseSprite);

       // The number's x is evaluated as (steps*stepW)/2 + stepW + left-cap width. With stepW 14,
       // cap 10 and steps 1 this is x + 7 + 14 + 10 = x+31.
       sx = x + steps * stepW / 2 + stepW + GameUtil.frameWidth(overlay, 16477);
       // Vertically the number sits half a tile height below the top.
       sy += GameUtil.frameHeight(overlay, 16478) / 2;
       GameUtil.drawNumber(g, sx, sy, col, 3, 114);
   }

   /**
    * Draws the same widened frame as drawSlot, using overlay 106 and no icon or number; x itself
    * is advanced to place the tiles and right cap.
    */
   public static void drawEmptySlot(Graphics g, int x, int y, boolean selected, int steps) {
       int border = 104;
       int stepW = GameUtil.frameWidth(106, 16478);
       for (int i = 0; i < steps + 1; i++) {
           GameUtil.drawSprite(g, x + i * stepW, y, border);
       }

       GameUtil.drawFrame(g, x, y, 106, 16477);

       x += GameUtil.frameWidth(106, 16477);
       for (int i = 0; i < steps + 1; i++) {
           GameUtil.drawFrame(g, x, y, 106, 16478);
           x += stepW;
       }

       GameUtil.drawFrame(g, x, y, 106, 16479);
   }

   /**
    * Draws the widened frame only, in the colour overlay of the key's kind whatever its amount,
    * with no icon or number.
    */
   public static void drawIndexedBar(Graphics g, int x, int y, boolean selected, int steps, int key) {
       int idx = ItemData.kind(key) >> 16;
       int overlay = ItemData.colorIcons[idx];
       int border = 104;

       int sx = x;
       int sy = y;
       int stepW = GameUtil.frameWidth(overlay, 16478);
       for (int i = 0; i < steps + 1; i++) {
           GameUtil.drawSprite(g, x + i * stepW, sy, border);
       }

       GameUtil.drawFrame(g, sx, sy, overlay, 16477);

       sx += GameUtil.frameWidth(overlay, 16477);
       for (int i = 0; i < steps + 1; i++) {
           GameUtil.drawFrame(g, sx, sy, overlay, 16478);
           sx += stepW;
       }

       GameUtil.drawFrame(g, sx, sy, overlay, 16479);
   }

   /**
    * Draws the widened frame with overlay 106, then the base icon, an optional marker and the
    * amount. A markerFrame of -1 skips the marker, which otherwise sits exactly where
    * drawMarkedSlot places it.
    */
   public static void drawLimitedSlot(Graphics g, int x, int y, int state, boolean selected, int steps, int markerFrame, boolean bigMarker) {
       int col = ItemData.amount(state);
       int idx = ItemData.kind(state) >> 16;
       int baseSprite = ItemData.baseIcons[idx];
       int overlay = 106;
       int border = 104;

       int sx = x;
       int sy = y;
       int stepW = GameUtil.frameWidth(overlay, 16478);
       for (int i = 0; i < steps + 1; i++) {
           GameUtil.drawSprite(g, x + i * stepW, sy, border);
       }

       GameUtil.drawFrame(g, sx, sy, overlay, 16477);

       sx += GameUtil.frameWidth(overlay, 16477);
       for (int i = 0; i < steps + 1; i++) {
           GameUtil.drawFrame(g, sx, sy, overlay, 16478);
           sx += stepW;
       }

       GameUtil.drawFrame(g, sx, sy, overlay, 16479);

       GameUtil.drawSprite(g, x, y, baseSprite);
       if (markerFrame != -1) {
           sx = x + GameUtil.spriteWidth(baseSprite) - GameUtil.spriteWidth(111) / 2;
           sy = y + (GameUtil.spriteWidth(baseSprite) << 1) / 3 + 1;
           GameUtil.drawFrame(g, sx, sy, 111, markerFrame);
       }

       // The number is drawn after the marker, so it lies over it where they meet; its position
       // follows the drawSlot formula.
       sx = x + steps * stepW / 2 + stepW + GameUtil.frameWidth(overlay, 16477);
       sy = y + GameUtil.frameHeight(overlay, 16478) / 2;
       GameUtil.drawNumber(g, sx, sy, col, 3, 114);
   }

   /**
    * Draws a frame with exactly three tiles, whatever steps holds, with the amount near the left
    * and the base icon at the right end.
    */
   public static void drawThreeCells(Graphics g, int x, int y, int state, boolean selected, int steps) {
       int col = ItemData.amount(state);
       int idx = ItemData.kind(state) >> 16;
       int baseSprite = ItemData.baseIcons[idx];
       int overlay = col > 0 ? ItemData.colorIcons[idx] : 106;
       int border = 104;
       int count = 3;

       int sx = x;
       int sy = y;
       int stepW = GameUtil.frameWidth(overlay, 16478);
       for (int i = 0; i < count; i++) {
           GameUtil.drawSprite(g, x + i * stepW, y, border);
       }

       GameUtil.drawFrame(g, sx, sy, overlay, 16477);

       sx += GameUtil.frameWidth(overlay, 16477);
       for (int i = 0; i < count; i++) {
           GameUtil.drawFrame(g, sx, sy, overlay, 16478);
           sx += stepW;
       }

       GameUtil.drawFrame(g, sx, sy, overlay, 16479);

       // (stepW << 1) / 2 is just stepW, so the number sits one tile plus the left cap from x.
       sx = x + (stepW << 1) / 2 + GameUtil.frameWidth(overlay, 16477);
       sy += GameUtil.frameHeight(overlay, 16478) / 2;
       GameUtil.drawNumber(g, sx, sy, col, 3, 114);

       // The base icon goes two tile widths in, e.g. x+28 when a tile is 14 wide.
       GameUtil.drawSprite(g, x + (stepW << 1), y, baseSprite);
   }

   /**
    * Matches drawThreeCells except that the base icon is baseIcons[17] for every state; the
    * overlay still follows the state's kind and amount.
    */
   public static void drawThreeCellsAlt(Graphics g, int x, int y, int state, boolean selected, int steps) {
       int col = ItemData.amount(state);
       int idx = ItemData.kind(state) >> 16;
       int baseSprite = ItemData.baseIcons[17];
       int overlay = col > 0 ? ItemData.colorIcons[idx] : 106;
       int border = 104;
       int count = 3;

       int sx = x;
       int sy = y;
       int stepW = GameUtil.frameWidth(overlay, 16478);
       for (int i = 0; i < count; i++) {
           GameUtil.drawSprite(g, x + i * stepW, y, border);
       }

       GameUtil.drawFrame(g, sx, sy, overlay, 16477);

       sx += GameUtil.frameWidth(overlay, 16477);
       for (int i = 0; i < count; i++) {
           GameUtil.drawFrame(g, sx, sy, overlay, 16478);
           sx += stepW;
       }

       GameUtil.drawFrame(g, sx, sy, overlay, 16479);

       sx = x + (stepW << 1) / 2 + GameUtil.frameWidth(overlay, 16477);
       sy += GameUtil.frameHeight(overlay, 16478) / 2;
       GameUtil.drawNumber(g, sx, sy, col, 3, 114);

       GameUtil.drawSprite(g, x + (stepW << 1), y, baseSprite);
   }

   /**
    * Draws a horizontal fill bar: a track, a filled stripe in the kind's colour proportional to
    * amount/total, a 2-pixel gap, then an empty stripe in icon 96.
    */
   public static void drawValueBar(Graphics g, int x, int y, int state, int total, boolean selected, int width) {
       // A total of 0 returns before the division below.
       if (total == 0) {
           return;
       }

       y += 3;

       // Clamping to total keeps the filled span within the inner width.
       int col = Math.min(ItemData.amount(state), total);
       int idx = ItemData.kind(state) >> 16;
       int iconId = ItemData.kindColors[idx];

       int track = selected ? 95 : 94;
       GameUtil.drawTrack(g, x, y, width, track);

       // The inner width leaves 4 pixels of the track uncovered by stripes.
       int inner = width - 4;
       // With width 54 (inner 50), amount 3 and total 10: span is 15, the filled stripe is 15
       // wide, and the empty stripe starts at x+17 and is 33 wide.
       int span = col * inner / total;
       if (span == inner) {
           drawStripe(g, x, y, inner, iconId);
       } else {
           if (span > 0) {
               drawStripe(g, x, y, span, iconId);
               // No empty stripe is drawn when the gap leaves no room, e.g. span 49 of 50.
               if ((inner - span - 2) > 0) {
                   drawStripe(g, x + span + 2, y, inner - span - 2, 96);
               }
           } else {
               // A zero or negative span shows only the empty stripe.
               drawStripe(g, x, y, inner, 96);
           }
       }
   }

   /**
    * Draws a segmented fill bar: like drawValueBar, but with divider frames 16476 between units in
    * both the filled and the empty part.
    */
   public static void drawLevelBar(Graphics g, int x, int y, int state, int total, boolean selected, int width) {
       y += 3;

       // With total 0 and amount 0 or more, col equals total and neither divider loop runs; with a
       // negative amount the loops run zero times too, so a total of 0 never reaches a division.
       int col = Math.min(ItemData.amount(state), total);
       int idx = ItemData.kind(state) >> 16;
       int iconId = ItemData.kindColors[idx];

       int track = selected ? 95 : 94;
       GameUtil.drawTrack(g, x, y, width, track);

       int inner = width - 4;
       // Full bar: dividers split the whole inner width into col equal parts at inner/col spacing.
       if (col == total) {
           drawStripe(g, x, y, inner, iconId);
           for (int i = 1; i < col; i++) {
               GameUtil.drawFrame(g, x + i * (inner / col), y, iconId, 16476);
           }
       } else {
           if (col > 0) {
               // Span is rounded down to a multiple of col so dividers fall evenly. With inner 50,
               // col 3 and total 7: 150/7 = 21, 21/3*3 = 21, giving dividers at x+7 and x+14.
               int span = col * inner / total;
               span = (span / col) * col;
               drawStripe(g, x, y, span, iconId);
               for (int i = 1; i < col; i++) {
                   GameUtil.drawFrame(g, x + i * (span / col), y, iconId, 16476);
               }
               if ((inner - span - 2) > 0) {
                   drawStripe(g, x + span + 2, y, inner - span - 2, 96);
               }
               // Empty-part dividers start at the filled edge and step inner/total; in the same
               // example (step 7) they land at x+28, x+35 and x+42, one fewer than the empty
               // units.
               for (int i = 1; i < (total - col); i++) {
                   GameUtil.drawFrame(g, x + span + i * (inner / total), y, 96, 16476);
               }
           } else {
               drawStripe(g, x, y, inner, 96);
               for (int i = 1; i < total; i++) {
                   GameUtil.drawFrame(g, x + i * (inner / total), y, 96, 16476);
               }
           }
       }
   }

   /**
    * Draws a fill bar like drawValueBar, plus range markers at minVal and maxVal scaled into the
    * inner width.
    */
   public static void drawRangeBar(Graphics g, int x, int y, int state, int minVal, int maxVal, int total, boolean selected, int width) {
       y += 3;

       int col = Math.min(ItemData.amount(state), total);
       int idx = ItemData.kind(state) >> 16;
       int iconId = ItemData.kindColors[idx];

       int track = selected ? 95 : 94;
       GameUtil.drawTrack(g, x, y, width, track);

       int inner = width - 4;
       int span = col * inner / total;

       // Clamps minVal to at least 0 and maxVal to at most total before scaling.
       minVal = Math.max(0, minVal);
       maxVal = Math.min(total, maxVal);

       // With inner 50, total 10, amount 6, min 2 and max 8: span is 30, rangeMin 10 and rangeMax
       // 40.
       int rangeMin = minVal * inner / total;
       int rangeMax = maxVal * inner / total;

       if (span == inner) {
           drawStripe(g, x, y, inner, iconId);
           // The minimum marker is drawn in fill colour only inside the filled part and not at the
           // very start.
           if (rangeMin < span && rangeMin != 0) {
               GameUtil.drawFrame(g, x + rangeMin, y, iconId, 16476);
           }
       } else {
           if (span > 0) {
               drawStripe(g, x, y, span, iconId);
               if ((inner - span - 2) > 0) {
                   drawStripe(g, x + span + 2, y, inner - span - 2, 96);
               }
               if (rangeMin < span && rangeMin != 0) {
                   GameUtil.drawFrame(g, x + rangeMin, y, iconId, 16476);
               }
               // The maximum marker is drawn in empty colour (96) only beyond the fill and not at
               // the very end.
               if (rangeMax > span && rangeMax != inner) {
                   GameUtil.drawFrame(g, x + rangeMax, y, 96, 16476);
               }
           } else {
               drawStripe(g, x, y, inner, 96);
               if (rangeMax > span && rangeMax != inner) {
                   GameUtil.drawFrame(g, x + rangeMax, y, 96, 16476);
               }
           }
       }
   }

   /**
    * Draws a vertical scrollbar from sprite 163: top cap frame 0, middle frames 16 tiled down,
    * bottom cap frame 32, and thumb frame 48 placed by value/max.
    */
   public static void drawScrollTrack(Graphics g, int x, int y, int height, int value, int max) {
       // A max of 0 returns before the thumb division.
       if (max == 0) {
           return;
       }

       int topH = GameUtil.frameHeight(163, 0);
       int midH = GameUtil.frameHeight(163, 16);
       int botH = GameUtil.frameHeight(163, 32);
       int thumbH = GameUtil.frameHeight(163, 48);

       // midEnd is where the last middle piece must start to sit flush on the bottom cap.
       int midEnd = y + height - midH - botH;
       GameUtil.drawFrame(g, x, y, 163, 0);

       int cy = y + topH;
       // do-while draws at least one middle piece even for a very short height; the extra piece at
       // midEnd then covers any gap left by the loop.
       do {
           GameUtil.drawFrame(g, x, cy, 163, 16);
           cy += midH;
       } while (cy < midEnd);

       GameUtil.drawFrame(g, x, midEnd, 163, 16);
       GameUtil.drawFrame(g, x, y + height - botH, 163, 32);

       // The thumb travels height - thumbH pixels: with height 100, thumb 10, value 3 and max 9 it
       // sits at y+30, and value == max puts its bottom at y+height.
       int track = (height - thumbH) * value / max;
       GameUtil.drawFrame(g, x, y + track, 163, 48);
   }

   /**
    * Draws two arrows, 16534 to the left of x and 16535 at x+span; offset steps through 0 to 4,
    * one step per 90 ticks, pushing them apart then snapping back.
    */
   public static void drawHighlight(Graphics g, int x, int y, int span) {
       int offset = (HG.ticks / 90) % 5;
       GameUtil.drawFrame(g, x - offset, y, 165, 16534);
       GameUtil.drawFrame(g, x + offset + span, y, 165, 16535);
   }

   /**
    * Stacks frame 16501 directly under frame 16500, using the first one's height.
    */
   public static void drawDoubleMark(Graphics g, int x, int y) {
       GameUtil.drawFrame(g, x, y, 115, 16500);
       GameUtil.drawFrame(g, x, y + GameUtil.frameHeight(115, 16500), 115, 16501);
   }

   /**
    * Draws count2+1 empty marks (frame 0) 11 pixels apart, the last one at centerX, and overlays a
    * filled mark (frame 1) on every index up to count. With count2 3 and count 1, marks sit at
    * centerX-33, -22, -11 and 0, and the first two are filled.
    */
   public static void drawTickMarks(Graphics g, int centerX, int topY, int count, int count2) {
       for (int i = 0; i <= count2; i++) {
           GameUtil.drawFrame(g, centerX - 11 * count2 + i * 11, topY - 1, 164, 0);
           if (count >= i) {
               GameUtil.drawFrame(g, centerX - 11 * count2 + i * 11, topY - 1, 164, 1);
           }
       }
   }

   /**
    * Frames 157 and 158 are drawn as whole sprites centred on the width; any other value is drawn
    * as a frame of sprite 160 over background sprite 159.
    */
   public static void drawTitle(Graphics g, int x, int y, int width, int frame) {
       if (frame == 157 || frame == 158) {
           GameUtil.drawSprite(g, x + width / 2, y, frame);
       } else {
           GameUtil.drawSprite(g, x + width / 2, y, 159);
           GameUtil.drawFrame(g, x + width / 2, y, 160, frame);
       }
   }

   /**
    * A null Graphics skips drawing but still returns the row height, so layout can be measured
    * without painting; row and separatorRow follow the same pattern.
    */
   public static int headerRow(Graphics g, int x, int y, int width) {
       if (g != null) {
           drawFramedBar(g, x, y, width, 115, 16488, 16489, 16490);
       }
       return GameUtil.frameHeight(115, 16489);
   }

   public static int row(Graphics g, int x, int y, int width) {
       if (g != null) {
           drawFramedBar(g, x, y, width, 115, 16491, 16492, 16493);
       }
       return GameUtil.frameHeight(115, 16492);
   }

   /**
    * Draws two stacked bars from frames 16502 to 16504 and returns their combined height.
    */
   public static int tallRow(Graphics g, int x, int y, int width) {
       int step = GameUtil.frameHeight(115, 16503);
       drawFramedBar(g, x, y, width, 115, 16502, 16503, 16504);
       drawFramedBar(g, x, y + step, width, 115, 16502, 16503, 16504);
       return step << 1;
   }

   /**
    * Draws the bottom bar of a panel and returns its height; drawPreview uses it to close the
    * panel.
    */
   public static int footerRow(Graphics g, int x, int y, int width) {
       drawFramedBar(g, x, y, width, 115, 16494, 16495, 16496);
       return GameUtil.frameHeight(115, 16495);
   }

   public static int separatorRow(Graphics g, int x, int y, int width) {
       if (g != null) {
           drawFramedBar(g, x, y, width, 115, 16497, 16498, 16499);
       }
       return GameUtil.frameHeight(115, 16498);
   }

   /**
    * Centres a drawSlot horizontally on the assumption that it is 24 + 14*slots wide, with its top
    * 24 pixels above centerY.
    */
   public static void drawBadge(Graphics g, int centerX, int centerY, int itemData, int slots) {
       int align = centerX - (24 + slots * 14) / 2;
       int padding = centerY - 24;
       drawSlot(g, align, padding, itemData, false, slots);
   }

   /**
    * Centres a 24-wide icon slot on centerX with its top 24 above centerY.
    */
   public static void drawMarker(Graphics g, int centerX, int centerY, int itemData) {
       int align = centerX - 12;
       int padding = centerY - 24;
       drawIconSlot(g, align, padding, itemData, false);
   }

   /**
    * Lays out a wide slot (steps 1) on top and two icon slots 24 pixels apart on the row below;
    * the lower row starts 5 pixels further left than the top slot.
    */
   public static void drawThreeItems(Graphics g, int left, int top, int topItem, int bottomLeft, int bottomRight) {
       int xOffset = left - 19;
       int yOffset = top - 48;
       drawSlot(g, xOffset, yOffset, topItem, false, 1);

       xOffset -= 5;
       yOffset += 24;
       drawIconSlot(g, xOffset, yOffset, bottomLeft, false);

       xOffset += 24;
       drawIconSlot(g, xOffset, yOffset, bottomRight, false);
   }

   /**
    * Like drawThreeItems, but with a single icon slot under the wide slot, shifted 7 pixels right
    * of it.
    */
   public static void drawKindBadge(Graphics g, int centerX, int centerY, int itemTop, int itemBottom) {
       int xOffset = centerX - 19;
       int yOffset = centerY - 48;
       drawSlot(g, xOffset, yOffset, itemTop, false, 1);

       xOffset += 7;
       yOffset += 24;
       drawIconSlot(g, xOffset, yOffset, itemBottom, false);
   }

   /**
    * Draws items left to right as number cells 24 apart with a separator from sprite 152 between
    * them, and stops at the first item whose commandOf is nonzero.
    */
   public static void drawLabel(Graphics g, int centerX, int y, int[] items) {
       if (items == null) {
           return;
       }

       boolean showIcons = true;
       // A negative centerX switches to compact mode: no 2-pixel padding around separators, and
       // the start shifts right by 9.
       if (centerX < 0) {
           showIcons = false;
           centerX += 9;
       }

       for (int i = 0; i < items.length; i++) {
           if (ItemData.commandOf(items[i]) != 0) {
               return;
           }

           if (i > 0) {
               if (showIcons) {
                   centerX += 2;
               }
               // The separator before the second item uses frame 16520; later ones use 16521.
               GameUtil.drawFrame(g, centerX, y, 152, (i == 1 ? 16520 : 16521));
               centerX += GameUtil.spriteWidth(152);
               if (showIcons) {
                   centerX += 2;
               }
           }

           drawNumberCell(g, centerX, y, items[i], false);
           centerX += 24;
       }
   }

   /**
    * Works like drawLabel but skips -1 entries without drawing a separator for them, never stops
    * on commands, uses frame 16521 for every separator, and treats a centerX of 0 as compact too.
    */
   public static void drawText(Graphics g, int centerX, int y, int[] items) {
       if (items == null) {
           return;
       }

       int drawn = 0;
       boolean showIcons = true;
       if (centerX <= 0) {
           showIcons = false;
           centerX += 9;
       }

       for (int i = 0; i < items.length; i++) {
           if (items[i] == -1) {
               continue;
           }

           if (drawn > 0) {
               if (showIcons) {
                   centerX += 2;
               }
               GameUtil.drawFrame(g, centerX, y, 152, 16521);
               centerX += GameUtil.spriteWidth(152);
               if (showIcons) {
                   centerX += 2;
               }
           }

           drawNumberCell(g, centerX, y, items[i], false);
           centerX += 24;
           drawn++;
       }
   }

   /**
    * Measures a row using the padded spacing of drawText and drawLabel: 24 per item plus 4 and the
    * separator width between items. Three items with an 8-wide separator give 72 + 2*12 = 96.
    */
   public static int textWidth(int[] items) {
       int width = 0;
       int drawn = 0;

       for (int i = 0; i < items.length; i++) {
           // Like drawLabel, it stops at the first entry that is not -1 and has a nonzero command,
           // returning the width counted so far.
           if (items[i] != -1 && ItemData.commandOf(items[i]) != 0) {
               return width;
           }

           if (items[i] == -1) {
               continue;
           }

           if (drawn > 0) {
               width += 4 + GameUtil.spriteWidth(152);
           }
           width += 24;
           drawn++;
       }

       return width;
   }

   /**
    * Draws a framed preview panel (header, a number of section rows, footer), the kind's artwork
    * with value added to the frame id, and tick marks for kinds 0 to 14. It then stores the panel
    * bounds in GameController.
    */
   public static void drawPreview(Graphics g, int centerX, int centerY, int kind, int value, boolean markLeft, boolean markTop) {
       int panelW = 104;
       int sections = 2;

       // Kinds 0 and 1 need a wider, taller panel for their two offset pieces.
       if (kind == 0 || kind == 1) {
           panelW += 44;
           sections += 1;
       }

       // The large layout for kind 11 needs screenHeight*10/88 above 25, i.e. a height of 229 or
       // more; 240 gives 27 and qualifies, 228 gives 25 and does not.
       if (kind == 11 && GameUtil.screenHeight * 10 / 88 > 25) {
           panelW += 88;
           sections += 2;
       }

       int panelX = centerX - panelW / 2;
       // Each section is 22 high and 14 more is reserved above them; for kind 0 (3 sections) the
       // header top is at centerY-80.
       int panelY = centerY - sections * 22 - 14;
       int topH = headerRow(g, panelX, panelY, panelW);
       panelY += topH;

       for (int i = 0; i < sections; i++) {
           drawFramedBar(g, panelX, panelY, panelW, 115, 16508, 16509, 16510);
           panelY += GameUtil.frameHeight(115, 16509);
       }

       footerRow(g, panelX, panelY, panelW);

       switch (kind) {
           case 0:
               GameUtil.drawFrame(g, centerX - 22, centerY - 22, 16, 0);
               GameUtil.drawFrame(g, centerX - 22 + 44, centerY, 16, 0);
               // Values 0 and 1 pick frames of sprite 45; anything from 2 up uses the fixed frames
               // of sprite 46.
               if (value < 2) {
                   GameUtil.drawFrame(g, centerX - 22, centerY - 22, 45, value + 16443);
                   GameUtil.drawFrame(g, centerX - 22 + 44, centerY, 45, value + 16445);
               } else {
                   GameUtil.drawFrame(g, centerX - 22, centerY - 22, 46, 16447);
                   GameUtil.drawFrame(g, centerX - 22 + 44, centerY, 46, 16448);
               }
               // Tick marks end 6 pixels inside the panel's right edge on the header's top line,
               // with LabelText.maxLevel(kind) giving the number of steps.
               drawTickMarks(g, centerX + panelW / 2 - 6, centerY - sections * 22 - 14, value, LabelText.maxLevel(kind));
               break;
           case 1:
               GameUtil.drawFrame(g, centerX + 22, centerY - 22, 16, 0);
               GameUtil.drawFrame(g, centerX + 22 - 44, centerY, 16, 0);
               GameUtil.drawFrame(g, centerX + 22, centerY - 22, 47, value + 16449);
               GameUtil.drawFrame(g, centerX + 22 - 44, centerY, 47, value + 16452);
               drawTickMarks(g, centerX + panelW / 2 - 6, centerY - sections * 22 - 14, value, LabelText.maxLevel(kind));
               break;
           case 2:
               GameUtil.drawFrame(g, centerX, centerY, 16, 0);
               GameUtil.drawFrame(g, centerX, centerY, 48, value + 16455);
               drawTickMarks(g, centerX + panelW / 2 - 6, centerY - sections * 22 - 14, value, LabelText.maxLevel(kind));
               break;
           case 3:
               GameUtil.drawFrame(g, centerX, centerY, 16, 0);
               GameUtil.drawFrame(g, centerX, centerY, 40, value + 16430);
               drawTickMarks(g, centerX + panelW / 2 - 6, centerY - sections * 22 - 14, value, LabelText.maxLevel(kind));
               break;
           case 4:
               GameUtil.drawFrame(g, centerX, centerY, 16, 0);
               GameUtil.drawFrame(g, centerX, centerY, 30, 0);
               drawTickMarks(g, centerX + panelW / 2 - 6, centerY - sections * 22 - 14, value, LabelText.maxLevel(kind));
               break;
           case 5:
               GameUtil.drawFrame(g, centerX, centerY, 16, 0);
               GameUtil.drawFrame(g, centerX, centerY, 31, value + 16406);
               drawTickMarks(g, centerX + panelW / 2 - 6, centerY - sections * 22 - 14, value, LabelText.maxLevel(kind));
               break;
           case 6:
               GameUtil.drawFrame(g, centerX, centerY, 16, 0);
               GameUtil.drawFrame(g, centerX, centerY, 35, value + 16415);
               drawTickMarks(g, centerX + panelW / 2 - 6, centerY - sections * 22 - 14, value, LabelText.maxLevel(kind));
               break;
           case 7:
               GameUtil.drawFrame(g, centerX, centerY, 16, 0);
               GameUtil.drawFrame(g, centerX, centerY, 42, value + 16436);
               drawTickMarks(g, centerX + panelW / 2 - 6, centerY - sections * 22 - 14, value, LabelText.maxLevel(kind));
               break;
           case 8:
               GameUtil.drawFrame(g, centerX, centerY, 16, 0);
               GameUtil.drawFrame(g, centerX, centerY, 36, value + 16418);
               drawTickMarks(g, centerX + panelW / 2 - 6, centerY - sections * 22 - 14, value, LabelText.maxLevel(kind));
               break;
           case 9:
               GameUtil.drawFrame(g, centerX, centerY, 16, 0);
               GameUtil.drawFrame(g, centerX, centerY, 37, value + 16421);
               drawTickMarks(g, centerX + panelW / 2 - 6, centerY - sections * 22 - 14, value, LabelText.maxLevel(kind));
               break;
           case 10:
               GameUtil.drawSprite(g, centerX, centerY, 25);
               GameUtil.drawFrame(g, centerX, centerY, 41, value + 16433);
               drawTickMarks(g, centerX + panelW / 2 - 6, centerY - sections * 22 - 14, value, LabelText.maxLevel(kind));
               break;
           case 11:
               if (GameUtil.screenHeight * 10 / 88 > 25) {
                   GameUtil.drawFrame(g, centerX, centerY - 44, 43, 0);
                   GameUtil.drawFrame(g, centerX - 44, centerY - 22, 43, 0);
                   GameUtil.drawFrame(g, centerX + 44, centerY - 22, 43, 0);
                   GameUtil.drawFrame(g, centerX, centerY, 43, 0);
                   GameUtil.drawFrame(g, centerX, centerY - 44, 44, 16439);
                   GameUtil.drawFrame(g, centerX - 44, centerY - 22, 44, 16440);
                   GameUtil.drawFrame(g, centerX + 44, centerY - 22, 44, 16441);
                   GameUtil.drawFrame(g, centerX, centerY, 44, 16442);
               } else {
                   GameUtil.drawFrame(g, centerX, centerY, 43, 0);
               }
               drawTickMarks(g, centerX + panelW / 2 - 6, centerY - sections * 22 - 14, value, LabelText.maxLevel(kind));
               break;
           case 12:
               GameUtil.drawFrame(g, centerX, centerY, 16, 0);
               GameUtil.drawFrame(g, centerX, centerY, 49, 16458);
               drawTickMarks(g, centerX + panelW / 2 - 6, centerY - sections * 22 - 14, value, LabelText.maxLevel(kind));
               break;
           case 13:
               GameUtil.drawFrame(g, centerX, centerY, 16, 0);
               GameUtil.drawFrame(g, centerX, centerY, 38, value + 16424);
               drawTickMarks(g, centerX + panelW / 2 - 6, centerY - sections * 22 - 14, value, LabelText.maxLevel(kind));
               break;
           case 14:
               GameUtil.drawFrame(g, centerX, centerY, 16, 0);
               GameUtil.drawFrame(g, centerX, centerY, 39, value + 16427);
               drawTickMarks(g, centerX + panelW / 2 - 6, centerY - sections * 22 - 14, value, LabelText.maxLevel(kind));
               break;
           // Kinds 112 and 96 draw artwork only, with no tick marks; kinds not listed draw just
           // the empty panel.
           case 112:
               GameUtil.drawFrame(g, centerX, centerY, 16, 0);
               GameUtil.drawFrame(g, centerX, centerY, 32, 16412);
               break;
           case 96:
               GameUtil.drawFrame(g, centerX, centerY, 16, 0);
               GameUtil.drawFrame(g, centerX, centerY, 34, 0);
               break;
       }

       // These arrows pulse apart on the ticks cycle, like drawHighlight, at the panel's sides
       // halfway down the sections.
       if (markLeft) {
           int offset = (HG.ticks / 90) % 5;
           GameUtil.drawFrame(g, centerX - panelW / 2 - offset, centerY - sections * 22 / 2, 165, 16538);
           GameUtil.drawFrame(g, centerX + panelW / 2 + offset, centerY - sections * 22 / 2, 165, 16539);
       }

       // These arrows pulse at the top of the sections and at centerY.
       if (markTop) {
           int offset = (HG.ticks / 90) % 5;
           GameUtil.drawFrame(g, centerX, centerY - sections * 22 - offset, 165, 16523);
           GameUtil.drawFrame(g, centerX, centerY + offset, 165, 16525);
       }

       GameController.panelX = centerX - panelW / 2;
       // The stored top is 14 below the drawn header top and the height counts only the sections,
       // e.g. for kind 0 panelY = centerY-66 and panelHeight = 66.
       GameController.panelY = centerY - sections * 22;
       GameController.panelWidth = panelW;
       GameController.panelHeight = sections * 22;
   }

   /**
    * Draws a start cap at x and the end cap flush with x+width, with tiles between them. The
    * do-while draws at least one tile, and one more tile at tileEnd closes the gap before the end
    * cap. With width 100, caps 8 and tile 20: tiles at x+8, 28, 48 and 68, an extra one at x+72,
    * and the end cap at x+92.
    */
   private static void drawFramedBar(Graphics g, int x, int y, int width, int icon, int startFrame, int tileFrame, int endFrame) {
       int startW = GameUtil.frameWidth(icon, startFrame);
       int tileW = GameUtil.frameWidth(icon, tileFrame);
       int endW = GameUtil.frameWidth(icon, endFrame);

       int tileEnd = x + width - tileW - endW;
       int cx = x + startW;
       GameUtil.drawFrame(g, x, y, icon, startFrame);

       do {
           GameUtil.drawFrame(g, cx, y, icon, tileFrame);
           cx += tileW;
       } while (cx < tileEnd);

       GameUtil.drawFrame(g, tileEnd, y, icon, tileFrame);
       GameUtil.drawFrame(g, x + width - endW, y, icon, endFrame);
   }

   /**
    * Fills a stripe of the given width from one of three tile frames of the icon, chosen by how
    * wide a piece still fits; each tiling run ends with one piece flush against the right edge.
    */
   static void drawStripe(Graphics g, int x, int y, int width, int icon) {
       int mid = 16472;
       int endFrame = 16473;
       int startFrame = 16471;
       int endMark = 16475;

       int midW = GameUtil.frameWidth(icon, mid);
       int endW = GameUtil.frameWidth(icon, endFrame);
       // The end mark's x is computed from the width of frame 16473, although frame 16475 is drawn
       // there.
       int endX = x + width - endW;

       // tile with the widest piece that still fits; only the wider tiles get end caps
       if (width >= midW) {
           int tileEnd = x + width - midW;
           int cx = x;
           do {
               GameUtil.drawFrame(g, cx, y, icon, mid);
               cx += midW;
           } while (cx < tileEnd);
           GameUtil.drawFrame(g, tileEnd, y, icon, mid);
       } else if (width >= endW) {
           int tileEnd = x + width - endW;
           int cx = x;
           do {
               GameUtil.drawFrame(g, cx, y, icon, endFrame);
               cx += endW;
           } while (cx < tileEnd);
           GameUtil.drawFrame(g, tileEnd, y, icon, endFrame);
       } else {
           int midX = GameUtil.frameWidth(icon, 16474);
           int tileEnd = x + width - midX;
           int cx = x;
           do {
               GameUtil.drawFrame(g, cx, y, icon, 16474);
               cx += midX;
           } while (cx < tileEnd);
           GameUtil.drawFrame(g, tileEnd, y, icon, 16474);
           return;
       }

       // Caps go on after the tiles, so they cover the tiles' ends.
       GameUtil.drawFrame(g, x, y, icon, startFrame);
       GameUtil.drawFrame(g, endX, y, icon, endMark);
   }

   /**
    * Only static methods are provided; the private constructor blocks instances.
    */
   private SlotPainter() {}
}
