/*
 * Runs a scrollable map of sixteen building sprites (56 to 71) where the player moves a cursor,
 * picks a building and then upgrades it, changes its skin or launches its level, and where a
 * bouncing wheel hands out gold or a bonus. All state is held in static fields shared by init,
 * update, paint and handleKey, and GameController.mode selects the sub-state: 30 roams the map, 31
 * picks a skin, 32 edits upgrades, 33 and 34 show and animate the wheel, 35 shows the action
 * arrows around the cursor, and 36 shows queued InfoPanels. init must run first; it sets scroll
 * limits and camera, then queues panels or starts a spin. After that, update advances animation
 * and hover picking each frame, paint draws the map, the mode overlay and the HUD, and handleKey
 * moves between modes.
 */
package unnamed;

import hg.HG;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameScreen
{
  /**
   * Building index 0 to 15 (sprite number minus 56), or -1 when nothing is picked; showIntro,
   * startSpin and pickBuilding clear it.
   */
  private static int selectedIndex = -1;
  private static String selectedName = "";
  /**
   * Previous pick, so liftDelay restarts only when the cursor moves onto a different building.
   */
  private static int lastSelectedIndex = -1;
  /**
   * Set to 10 on a new pick and halved each roaming update, so the lift height 10 - liftDelay
   * grows 0, 5, 8, 9, 10 as the delay drops 10, 5, 2, 1, 0.
   */
  private static int liftDelay = 0;

  /**
   * Set to the building whose launch menu was opened; handleKey in mode 36 starts a spin when this
   * is 5 and the panel queue empties.
   */
  public static int selectedLevel = 0;
  /**
   * Chooses the panel set showIntro queues (0, 1 or 5); any negative value makes showIntro do
   * nothing, and case 1 sets it to -1.
   */
  public static int introMode = 0;
  /**
   * Becomes true once the wheel result is shown or acknowledged; init then goes straight to
   * roaming mode.
   */
  public static boolean spinDone = false;

  /**
   * -1 until startSpin rolls; then 1 (10 gold) for a roll of 70 or less and 0 (a random bonus)
   * otherwise.
   */
  private static int spinOutcome = -1;

  /**
   * Base y of the wheel sprite; wheelOffset is added to it, and negative offsets lift the wheel
   * above the base.
   */
  private static int wheelY = 0;
  private static int wheelOffset = 0;

  private static boolean spinning = false;

  /**
   * wheelFrame picks one of ten wheel frames (0 to 9) and advances by wheelStep each update;
   * wheelStep drops by one on every bounce.
   */
  private static int wheelFrame = 0;
  private static int wheelStep = 0;

  /**
   * launchSpeed is the first upward velocity, gravity is subtracted from velocity every update;
   * startSpin resets all three.
   */
  private static int launchSpeed = 40;
  private static int gravity = 2;
  private static int velocity = 0;

  /**
   * rewardIndex is the building whose bonus icon blinks after a reward; rewardTimer counts its 50
   * blink frames down.
   */
  private static int rewardIndex = -1;
  private static int rewardTimer = 0;

  /**
   * True after the mode-1 explanation panels were queued, so showIntro only starts the spin
   * afterwards.
   */
  private static boolean introShown = false;

  /**
   * Snapshot taken by saveUpgrades before the upgrade editor opens; cancel restores it and the
   * editor uses it as the lower limit and to size the level bar.
   */
  private static byte[] savedUpgrades = null;
  private static byte savedUpgradePoints = 0;
  private static byte savedTurns = 0;
  /**
   * Skin the selected building had when the skin picker opened, used to undo on back and to decide
   * whether a change costs a turn.
   */
  private static byte savedSkin = 0;

  /**
   * Camera limits set by init and applied by clampScroll after every update.
   */
  private static int minScrollX = 0;
  private static int maxScrollX = 0;

  private static int minScrollY = 0;
  private static int maxScrollY = 0;

  /**
   * Highlighted slot in the skin picker, wrapping between 0 and the last skin of the selected
   * building.
   */
  private static int skinCursor = 0;
  private static TextScroller message = null;
  private static InfoPanel panel = null;
  /**
   * Built by Resources.createStyles in init and passed to addLocalizedText, so init must run
   * before showIntro.
   */
  private static Hashtable panelStyles = null;

  /**
   * Returns true when it queued panels and switched to mode 36, false when nothing was queued;
   * init and handleKey use this to decide whether to start the spin themselves.
   */
  private static boolean showIntro()
  {
    if (introMode >= 0)
    {
      selectedIndex = -1;
      // With introMode 1, no roll yet and an empty queue, a single lead-in panel is queued; this
      // runs before the introShown check, so it can happen again on a later call.
      if ((spinOutcome == -1) && (introMode == 1) && (GameController.pendingPanels.size() == 0))
      {
        panel = new InfoPanel();
        panel.alignment = 0;
        panel.addText(Resources.getString(65591), 1, 0, 17, Resources.getColor(25), Resources.getColor(25));
        panel.duration = 0;
        GameController.enqueueScreen(panel);
        GameController.setMode(36);
        return true;
      }
      if (introShown) return false;
      // When exactly one panel is still queued in this state, the spin is started instead (mode
      // 33) and false is returned with the queue left as it is.
      if ((spinOutcome == -1) && (introMode == 1) && (GameController.pendingPanels.size() == 1))
      {
        startSpin(false);
        return false;
      }

      switch (introMode) {
      case 0:
        panel = new InfoPanel();
        panel.addText(Resources.getString(65544), 1, 0, 17, Resources.getColor(25), Resources.getColor(25));
        panel.duration = 0;
        GameController.enqueueScreen(panel);
        GameController.setMode(36);
        return true;
      case 1:
        panel = new InfoPanel();
        panel.alignment = 0;
        // Each text gets two style arrays, one with colour 25 and one with colour 30, plus the
        // shared panelStyles table.
        panel.addLocalizedText(Resources.getString(65592), new int[] { 17, -1, -1, 1, 0, Resources.getColor(25), Resources.getColor(25) }, new int[] { 17, -1, -1, 1, 0, Resources.getColor(30), Resources.getColor(30) }, panelStyles);
        panel.duration = 0;
        GameController.enqueueScreen(panel);
        panel = new InfoPanel();
        panel.alignment = 0;
        panel.addLocalizedText(Resources.getString(65593), new int[] { 17, -1, -1, 1, 0, Resources.getColor(25), Resources.getColor(25) }, new int[] { 17, -1, -1, 1, 0, Resources.getColor(30), Resources.getColor(30) }, panelStyles);
        panel.duration = 0;
        GameController.enqueueScreen(panel);
        GameController.setMode(36);
        // Both panels are queued before this flag is set, so the next call returns early at the
        // introShown check.
        introShown = true;
        introMode = -1; // explained once: not again after a later spin
        return true;
      case 5:
        panel = new InfoPanel();
        panel.alignment = 2;
        panel.addText(Resources.getString(65623), 1, 0, 17, Resources.getColor(25), Resources.getColor(25));
        panel.duration = 0;
        GameController.enqueueScreen(panel);
        GameController.setMode(36);
        return true;
      default:
        break;
      }
    }

    return false;
  }

  public static void init()
  {
    // Clearing the roll and the intro flag makes each visit behave like a fresh start until a spin
    // happens.
    spinOutcome = -1;
    introShown = false;
    Resources.setMode(0);
    GameController.setMode(30);

    // Lets the camera go an eighth of the screen past the top-left edge; the right and bottom
    // limits come from the position of sprites 70 and 59 plus a margin, minus the screen size.
    // Example: a 240 pixel wide screen gives minScrollX -30.
    minScrollX = -(Resources.screenWidth / 8);
    minScrollY = -(Resources.screenHeight / 8);
    maxScrollX = (Resources.getAttribute(70, 5) + Resources.getWidth(70) * 3 / 2 - Resources.screenWidth);
    maxScrollY = (Resources.getAttribute(59, 6) + (Resources.getWidth(70) << 1) - Resources.screenHeight);
    GameController.cursorX = (Resources.screenWidth >> 1);
    GameController.cursorY = (Resources.screenHeight >> 1);

    // Cursor speeds scale with the smaller screen side. Example: 240 by 320 gives maxSpeed
    // 7200/750 = 9, acceleration 270/250 = 1 and friction 270/100 = 2; Math.max keeps each at
    // least 1 on tiny screens.
    GameController.maxSpeed = Math.max(1, Math.min(Resources.screenWidth, Resources.screenHeight) * 30 / 750);
    GameController.acceleration = Math.max(1, GameController.maxSpeed * 30 / 250);
    GameController.friction = Math.max(1, GameController.maxSpeed * 30 / 100);
    GameController.scrollStep = 7;
    GameController.speedFactor = 1;
    GameController.cameraX = (Resources.getWidth(66) >> 1);
    GameController.cameraY = 0;
    // The camera was just placed at half of sprite 66's width, so it is clamped at once to stay
    // inside the limits.
    clampScroll();
    panelStyles = Resources.createStyles();
    // Empties the shared panel queue so panels from an earlier visit cannot appear again.
    GameController.pendingPanels.removeAllElements();

    // every level is done: show the closing panels
    if (Levels.isAllCompleted())
    {
      selectedIndex = -1;
      Resources.setMode(1);
      // Seven closing panels are queued in order, each with its own alignment; handleKey in mode
      // 36 removes them one by one and, once the queue is empty with all levels done, switches HG
      // to its menu state.
      panel = new InfoPanel();
      panel.addText(Resources.getString(65691), 1, 0, 1, 0, 0);
      panel.alignment = 2;
      GameController.enqueueScreen(panel);
      panel = new InfoPanel();
      panel.addText(Resources.getString(65692), 1, 0, 1, 0, 0);
      panel.alignment = 3;
      GameController.enqueueScreen(panel);
      panel = new InfoPanel();
      panel.addText(Resources.getString(65693), 1, 0, 1, 0, 0);
      panel.alignment = 1;
      GameController.enqueueScreen(panel);
      panel = new InfoPanel();
      panel.addText(Resources.getString(65694), 1, 0, 1, 0, 0);
      panel.alignment = 2;
      GameController.enqueueScreen(panel);
      panel = new InfoPanel();
      panel.addText(Resources.getString(65695), 1, 0, 1, 0, 0);
      panel.alignment = 1;
      GameController.enqueueScreen(panel);
      panel = new InfoPanel();
      panel.addText(Resources.getString(65696), 1, 0, 1, 0, 0);
      panel.alignment = 2;
      GameController.enqueueScreen(panel);
      panel = new InfoPanel();
      panel.addText(Resources.getString(65697), 1, 0, 1, 0, 0);
      panel.alignment = 1;
      GameController.enqueueScreen(panel);
      GameController.setMode(36);
      return;
    }

    // Only a session without an acknowledged spin shows intro panels or rolls the wheel.
    if (!spinDone)
    {
      if (showIntro())
      {
        if (GameController.pendingPanels.size() != 0)
        {
          InfoPanel firstPanel = (InfoPanel)GameController.pendingPanels.elementAt(0);
          // The first panel's text view is capped at a quarter screen when the content is more
          // than 32 pixels taller than that. Example: screen 320, content 120 gives 120 - 80 = 40
          // > 32, so view 80; content 100 gives 20, so view 100.
          firstPanel.textBox.setViewHeight((firstPanel.textBox.contentHeight - Resources.screenHeight / 4 > 32) ? Resources.screenHeight / 4 : firstPanel.textBox.contentHeight);
          GameController.pendingPanels.setElementAt(firstPanel, 0);
        }
        return;
      }

      // No intro panels were needed, so the wheel opens directly.
      startSpin(false);
      return;
    }

    GameController.setMode(30);
  }

  public static void startSpin(boolean retry)
  {
    // A retry uses up one turn and clears spinDone, so a fresh outcome is rolled below.
    if (retry)
    {
      spinDone = false;
      Progress.turns -= 1;
    }
    lastSelectedIndex = -1;
    selectedIndex = -1;
    showMessage(Resources.getString(65537));

    // Places the wheel above the screen bottom by one wheel frame height plus three rows of box
    // sprite 113.
    wheelY = Resources.screenHeight - Resources.getFrameHeight(72, 16470) - Resources.getHeight(113) * 3;
    wheelOffset = 0;

    // Overrides the field's initial 40, so every spin starts at 30 and takes the same bounce path.
    launchSpeed = 30;
    gravity = 2;

    velocity = launchSpeed;
    spinning = true;

    wheelFrame = 0;
    wheelStep = 4;

    if (!spinDone)
    {
      // The roll decides the result before any animation; update only plays frames until the wheel
      // lands on the matching frame.
      spinOutcome = Resources.randomBetween(0, 100);

      spinOutcome = spinOutcome <= 70 ? 1 : 0;
      GameController.setMode(33);
    }
    else
    {
      // Reached only when spinDone is still true, that is, without retry after a finished spin;
      // nothing is rolled and the map stays in roaming mode.
      GameController.setMode(30);
    }
  }

  private static void saveUpgrades() {
    // The array is allocated once, on first use, at the length of Progress.upgrades, then reused.
    if (savedUpgrades == null) savedUpgrades = new byte[Progress.upgrades.length];
    savedTurns = Progress.turns;
    savedUpgradePoints = Progress.upgradePoints;

    System.arraycopy(Progress.upgrades, 0, savedUpgrades, 0, Progress.upgrades.length);
  }

  /**
   * true rolls turns, points and upgrades back to the snapshot, false commits the current values
   * by taking a new snapshot; with no snapshot yet it does nothing.
   */
  private static void restoreUpgrades(boolean restore) {
    if (savedUpgrades == null) return;

    if (restore)
    {
      Progress.turns = savedTurns;
      Progress.upgradePoints = savedUpgradePoints;

      System.arraycopy(savedUpgrades, 0, Progress.upgrades, 0, Progress.upgrades.length);
    }
    else
    {
      saveUpgrades();
    }
  }

  /**
   * Fire and left soft key share fireCommand and its sub-command; the map is set back to roaming
   * before the menu is shown, so it is in mode 30 when the menu closes.
   */
  private static void openMenu(Vector items, int fireCommand, int fireCommandSub, int leftCommandArg, int rightCommand, int rightCommandSub, int rightCommandArg)
  {
    MenuScreen menu = new MenuScreen();
    menu.layoutMode = 3;

    for (int index = 0; index < items.size(); index++)
    {
      menu.addItem((int[])items.elementAt(index));
    }

    menu.fireCommand = fireCommand;
    menu.leftCommand = fireCommand;
    menu.fireCommandSub = fireCommandSub;
    menu.leftCommandSub = fireCommandSub;
    menu.leftCommandArg = 16513;
    menu.rightCommand = rightCommand;

    // A fireCommand of -1 makes the fire key run the right command with no sub-command.
    if (menu.fireCommand == -1)
    {
      menu.fireCommand = rightCommand;
      menu.fireCommandSub = -1;
    }
    menu.rightCommandSub = -1;
    menu.rightCommandArg = rightCommandArg;

    GameController.setMode(30);
    HG.show(menu);
  }

  private static void showMessage(String text)
  {
    // Default text colour is 34, the same colour used for playable buildings in update.
    showMessage(text, Resources.getColor(34));
  }

  private static void showMessage(String text, int color) {
    // The scroller is 40 pixels narrower than the box drawMessage draws, which spans the screen
    // minus two soft-key icons (sprite 150) and 16 pixels.
    message = new TextScroller(Resources.screenWidth - 40 - 2 * Resources.getWidth(150) - 16, Resources.getFontHeight(1), 5);

    Hashtable values = new Hashtable(1);
    // The GOLD placeholder is filled with 10, the same amount giveReward adds for outcome 1.
    values.put("GOLD", String.valueOf(10));

    String formatted = Resources.format(text, values);

    message.addText(formatted, new int[] { 17, -1, -1, 1, 0, color, color });

    message.setStep(2, 0);
    message.resetPause();
  }

  // finds the building under the cursor and makes it the selection
  private static boolean pickBuilding()
  {
    // Clearing selection and message first means a miss leaves nothing picked and no text; on a
    // hit update sets a new message right after.
    selectedIndex = -1;
    message = null;

    for (int sprite = 56; sprite <= 71; sprite++)
    {
      // Sprite bounds on screen: attributes 5 and 6 hold the map x and y, and the camera is
      // subtracted. The cheap box test runs before Resources.hitTest, and the loop returns on the
      // first hit, so the lowest sprite number wins where buildings overlap.
      int top = 0 - GameController.cameraY + Resources.getAttribute(sprite, 6);
      int bottom = 0 - GameController.cameraY + Resources.getHeight(sprite) + Resources.getAttribute(sprite, 6);
      int left = 0 - GameController.cameraX + Resources.getAttribute(sprite, 5);
      int right = 0 - GameController.cameraX + Resources.getWidth(sprite) + Resources.getAttribute(sprite, 5);

      if ((GameController.cursorX >= left) && (GameController.cursorX <= right) && (GameController.cursorY >= top) && (GameController.cursorY <= bottom)
          && Resources.hitTest(sprite, 0, 0 - (GameController.cameraX + GameController.cursorX), 0 - (GameController.cameraY + GameController.cursorY)))
      {
        selectedIndex = sprite - 56;
        // liftDelay restarts only when the pick changes, so resting on the same building keeps its
        // full lift.
        if (lastSelectedIndex != selectedIndex)
        {
          lastSelectedIndex = selectedIndex;
          liftDelay = 10;
        }

        // The building name is kept for the hover message and for the level placeholder in the
        // launch menu.
        selectedName = Resources.getString(Levels.nameIds[selectedIndex]);

        return true;
      }
    }

    // A miss forgets the previous pick, so coming back to the same building lifts it again.
    lastSelectedIndex = -1;
    return false;
  }

  // 0 = playable, -1 = nothing selected, -2 = already completed, -3 = too few levels done, -4 = no completed neighbour
  public static int getUnlockState(int level)
  {
    // Checked first because -1 would be an invalid array index below.
    if (level == -1) return -1;

    if (Progress.completed[level])
    {
      return -2;
    }

    // Only completed levels whose skin list has more than one entry count towards the requirement;
    // the HUD counter uses the same rule.
    int completedCount = 0;
    for (int index = 0; index < Progress.completed.length; index++)
    {
      if (Progress.completed[index] && Levels.skinIcons[index].length > 1) completedCount++;
    }

    if (completedCount < Levels.requiredCount[level])
    {
      return -3;
    }

    // Asks whether any completed level index has links[index][level] set. Example: links[3][7]
    // true and level 3 completed makes level 7 return 0.
    for (int index = 0; index < Levels.links[level].length; index++)
    {
      if (Levels.links[index][level] && Progress.completed[index]) return 0;
    }

    // Level 0 needs no completed neighbour, only the count above.
    if (level == 0) return 0;

    return -4;
  }

  private static void giveReward(int outcome)
  {
    // Outcome 0 collects every building whose bonus count is not negative and adds one bonus to a
    // random one; with no candidates nothing is given.
    Vector candidates = new Vector();
    if (outcome == 0)
    {
      for (int index = 0; index < Progress.bonuses.length; index++)
      {
        if (Progress.bonuses[index] >= 0)
        {
          candidates.addElement(new Integer(index));
        }
      }

      if (candidates.isEmpty()) return;

      int chosen = Resources.random(candidates.size());

      chosen = ((Integer)candidates.elementAt(chosen)).intValue();
      Progress.bonuses[chosen] += 1;

      // The rewarded building's bonus icon blinks for 50 updates; paint reads these two fields.
      rewardIndex = chosen;
      rewardTimer = 50;
    }
    else
    {
      Progress.gold += 10;
    }
  }

  public static void update()
  {
    // The timer runs down every frame in every mode and stops at 0, when rewardIndex is set back
    // to 0.
    rewardTimer -= 1;
    if (rewardTimer <= 0)
    {
      rewardTimer = 0;
      rewardIndex = 0;
    }

    switch (GameController.mode)
    {
    // These modes change only through handleKey, so no per-frame work is done here.
    case 31:
    case 32:
    case 33:
    case 35:
    case 36:
      break;
    case 34:
      if (!spinning)
      {
        // The wheel landed on an earlier update, so the result counts as final even if no key was
        // pressed.
        spinDone = true;
        break;
      }

      // bouncing wheel animation
      wheelOffset -= velocity;
      // Velocity falls by gravity each update, so the wheel rises then falls. From 30 the offset
      // returns to 0 after 31 updates with velocity -32, which bounces back as 32*6/10 = 19 while
      // wheelStep drops from 4 to 3.
      velocity -= gravity;

      wheelFrame += wheelStep;
      // Keeps the frame within 0 to 9 for the ten wheel frames drawn in paint.
      if (wheelFrame >= 10)
      {
        wheelFrame -= 10;
      }

      if (wheelOffset >= 0)
      {
        velocity = Math.abs(velocity) * 6 / 10;
        wheelStep -= 1;
      }

      // After three bounces wheelStep is 1 and the wheel stops moving; the frame then steps by one
      // until it reaches 0 (outcome 0) or 5 (outcome 1), and only then is the reward given, so it
      // is given once.
      if (wheelStep <= 1)
      {
        wheelStep = 1;
        velocity = 0;

        if ((spinOutcome == 0) && (wheelFrame == 0))
        {
          showMessage(Resources.getString(65689));
          spinning = false;
          giveReward(spinOutcome);
          Resources.playSound(41);
        }
        else if ((spinOutcome == 1) && (wheelFrame == 5))
        {
          showMessage(Resources.getString(65688));
          spinning = false;
          giveReward(spinOutcome);
          Resources.playSound(40);
        }
      }

      break;
    default:
      if (selectedIndex > -1)
      {
        // Halving brings the lift from 10 to full height in four updates: 10, 5, 2, 1, 0.
        liftDelay /= 2;
      }

      GameController.moveCursor();
      // Picking happens once per stop, when the cursor has come to rest; handleKey clears
      // hoverShown on every key so the next stop picks again.
      if ((GameController.velocityX == 0) && (GameController.velocityY == 0) && (!GameController.hoverShown))
      {
        GameController.hoverShown = true;

        if (pickBuilding())
        {
          // Colour marks the state: 34 for playable or completed buildings with several skins, 36
          // for completed single-skin ones, 35 for locked ones.
          switch (getUnlockState(selectedIndex))
          {
          case -2:
          case 0:
            if (Levels.skinIcons[selectedIndex].length > 1)
            {
              showMessage(selectedName, Resources.getColor(34));
            }
            else
            {
              showMessage(selectedName, Resources.getColor(36));
            }
            break;
          default:
            showMessage(selectedName, Resources.getColor(35));
            break;
          }
        }
      }
      break;
    }

    // moveCursor may have moved the camera, so limits are enforced after every update.
    clampScroll();
  }

  public static void paint(Graphics graphics)
  {
    int stripeWidth = Resources.screenWidth / 3;
    // Three background stripes; the width is rounded up when the screen is not divisible by 3 so
    // no pixels stay unpainted, e.g. 241 gives 81.
    if (Resources.screenWidth % 3 != 0) stripeWidth++;
    // Every map sprite is drawn against this origin, the negated camera position.
    int originX = 0 - GameController.cameraX;
    int originY = 0 - GameController.cameraY;

    graphics.setColor(Resources.getColor(31));
    graphics.fillRect(0, 0, stripeWidth, Resources.screenHeight);
    graphics.setColor(Resources.getColor(32));
    graphics.fillRect(stripeWidth, 0, stripeWidth, Resources.screenHeight);
    graphics.setColor(Resources.getColor(33));
    graphics.fillRect(stripeWidth << 1, 0, stripeWidth, Resources.screenHeight);

    for (int sprite = 56; sprite <= 71; sprite++)
    {
      Resources.drawSprite(graphics, originX, originY, sprite);

      int index = sprite - 56;

      // The picked building is skipped here because it is drawn again, raised, after the loop;
      // sprite 71 never gets an icon.
      if ((index != selectedIndex) && (sprite != 71))
      {
        int x = originX + Resources.getAttribute(sprite, 5) + (Resources.getWidth(sprite) >> 1);
        int y = originY + Resources.getAttribute(sprite, 6) + (Resources.getHeight(sprite) >> 1);

        // Sprite 69's icon is moved 10 pixels left; the raised drawing does the same for index 13,
        // the same building.
        if (sprite == 69)
        {
          x -= 10;
        }

        // A completed building with a chosen skin shows that skin's icon; multi-skin ones also get
        // both frames of badge sprite 164.
        if (Progress.completed[index] && (Progress.skins[index] >= 0))
        {
          drawBuildingIcon(graphics, x, y, Levels.skinIcons[index][Progress.skins[index]], Levels.skinIcons[index].length <= 1);
          if (Levels.skinIcons[index].length > 1)
          {
            Resources.drawFrame(graphics, x + 14, y - 2 - 14, 164, 0);
            Resources.drawFrame(graphics, x + 14, y - 2 - 14, 164, 1);
          }
        }
        else if ((Progress.bonuses[index] > 0) && ((index != rewardIndex) || ((rewardTimer % 5 == 0) && (index == rewardIndex))))
        {
          drawBuildingIcon(graphics, x, y + 2, 153, false);
        }

        // Playable buildings get the first badge frame as a marker.
        if (getUnlockState(index) == 0)
        {
          Resources.drawFrame(graphics, x + 14, y - 2 - 14, 164, 0);
        }
      }
    }

    // the selected building is drawn lifted up
    if ((liftDelay < 10) && (selectedIndex >= 0) && (selectedIndex + 56 != 71))
    {
      // The sprite is drawn once per pixel of lift, from 1 up to 10 - liftDelay, so the gap
      // between the ground copy and the raised one is filled.
      for (int lift = 1; lift <= 10 - liftDelay; lift++)
      {
        Resources.drawSprite(graphics, originX, originY - lift, selectedIndex + 56);
      }

      int x = originX + Resources.getAttribute(selectedIndex + 56, 5) + (Resources.getWidth(selectedIndex + 56) >> 1);
      int baseY = originY + Resources.getAttribute(selectedIndex + 56, 6) + (Resources.getHeight(selectedIndex + 56) >> 1);

      if (selectedIndex == 13)
      {
        x -= 10;
      }

      // The icon rises with the building by the same 10 - liftDelay pixels.
      int y = baseY - (10 - liftDelay);

      if (Progress.completed[selectedIndex] && (Progress.skins[selectedIndex] >= 0))
      {
        drawBuildingIcon(graphics, x, y, Levels.skinIcons[selectedIndex][Progress.skins[selectedIndex]], Levels.skinIcons[selectedIndex].length <= 1);
        if (Levels.skinIcons[selectedIndex].length > 1)
        {
          Resources.drawFrame(graphics, x + 14, y - 2 - 14, 164, 0);
          Resources.drawFrame(graphics, x + 14, y - 2 - 14, 164, 1);
        }
      }
      else if ((Progress.bonuses[selectedIndex] > 0) && ((selectedIndex != rewardIndex) || ((rewardTimer % 5 == 0) && (selectedIndex == rewardIndex))))
      {
        drawBuildingIcon(graphics, x, y + 2, 153, false);
      }

      if (getUnlockState(selectedIndex) == 0)
      {
        Resources.drawFrame(graphics, x + 14, y - 2 - 14, 164, 0);
      }
    }

    switch (GameController.mode) {
    case 31:
      {
        // Skin picker box: one sprite-104 width per skin plus 16 padding, centred on the screen.
        int boxWidth = Resources.getWidth(104) * Levels.skinIcons[selectedIndex].length;
        boxWidth += 16;
        int left = (Resources.screenWidth >> 1) - (boxWidth >> 1);
        // Row heights come from calls with null graphics; then header, middle and footer are drawn
        // so the middle row sits at the screen's vertical centre.
        int topHeight = SlotPainter.headerRow(null, (Resources.screenWidth >> 1) - (boxWidth >> 1), Resources.screenHeight >> 1, boxWidth);
        int middleHeight = SlotPainter.row(null, (Resources.screenWidth >> 1) - (boxWidth >> 1), Resources.screenHeight >> 1, boxWidth);
        SlotPainter.headerRow(graphics, (Resources.screenWidth >> 1) - (boxWidth >> 1), (Resources.screenHeight >> 1) - topHeight - middleHeight / 2, boxWidth);
        SlotPainter.row(graphics, (Resources.screenWidth >> 1) - (boxWidth >> 1), (Resources.screenHeight >> 1) - middleHeight / 2, boxWidth);
        SlotPainter.footerRow(graphics, (Resources.screenWidth >> 1) - (boxWidth >> 1), (Resources.screenHeight >> 1) + middleHeight / 2, boxWidth);

        for (int skin = 0; skin < Levels.skinIcons[selectedIndex].length; skin++)
        {
          // Slot x advances by the height of sprite 104, and the slot equal to skinCursor is
          // highlighted.
          SlotPainter.drawIconSlot(graphics, left + 10 + skin * Resources.getHeight(104) - Resources.getAttribute(104, 5), (Resources.screenHeight >> 1) - middleHeight / 2 - Resources.getAttribute(104, 6), Levels.skinIcons[selectedIndex][skin], skinCursor == skin);
        }

        drawHud(graphics);
        return;
      }
    case 32:
      {
        // Upgrade editor box inset by a twelfth of the width, pushed up when four frame heights
        // would reach into the bottom message area, and capped at 240 wide. Example: a 360 pixel
        // screen gives 300, capped to 240 with left 60 and bar 220.
        int left = Resources.screenWidth / 12;
        int top = (Resources.screenHeight >> 1) - Resources.screenWidth / 12;

        int boxWidth = Resources.screenWidth - 2 * (Resources.screenWidth / 12);
        int rowTop = top;
        int textLeft = left + 10;

        int barWidth = Resources.screenWidth - (textLeft << 1);

        int bottomSpace = (Math.max(Resources.getFontHeight(1), Resources.getHeight(113)) << 1) + (Resources.getHeight(113) << 1);

        int overflow = top + (Resources.getFrameHeight(115, 16492) << 2) - (Resources.screenHeight - bottomSpace);

        if (overflow > 0)
        {
          top -= overflow;
          rowTop = top;
        }

        if (boxWidth > 240)
        {
          boxWidth = 240;
          left = Resources.screenWidth / 2 - 120;
          textLeft = left + 10;
          barWidth = 220;
        }

        int firstRow = rowTop + SlotPainter.headerRow(graphics, left, top, boxWidth);
        int secondRow = firstRow + SlotPainter.row(graphics, left, firstRow, boxWidth);
        SlotPainter.footerRow(graphics, left, secondRow + SlotPainter.row(graphics, left, secondRow, boxWidth), boxWidth);

        // First row shows the remaining upgrade points.
        SlotPainter.drawSlot(graphics, textLeft, firstRow, 0xD0000 | Progress.upgradePoints, false, 2);

        // Bar limit is the saved level plus the smaller of saved points and saved turns, at most
        // 5. Example: saved level 2, 4 points and 1 turn give min(3, 5) = 3.
        SlotPainter.drawLevelBar(graphics, textLeft, secondRow, Progress.upgrades[selectedIndex], Math.min(savedUpgrades[selectedIndex] + (savedUpgradePoints < savedTurns ? savedUpgradePoints : savedTurns), 5), true, barWidth);

        break;
      }
    case 33:
    case 34:
      // Wheel frame 16461 plus wheelFrame, drawn at the base y plus the bounce offset.
      Resources.drawFrameAnchored(graphics, Resources.screenWidth >> 1, wheelY + wheelOffset, 72, 16461 + wheelFrame, 3);
      drawHud(graphics);
      return;
    case 35:
      {
        // Action arrows around the cursor show under the same conditions handleKey checks for keys
        // 5 (down), 2 (up), 3 (left) and 4 (right), with turns left shown in the centre.
        SlotPainter.drawDoubleMark(graphics, GameController.cursorX, GameController.cursorY);
        Resources.drawNumber(graphics, GameController.cursorX, GameController.cursorY, Progress.turns, 3, 114);

        if (getUnlockState(selectedIndex) != -2)
        {
          Resources.drawFrame(graphics, GameController.cursorX, GameController.cursorY, 167, 16545);
          Resources.drawFrame(graphics, GameController.cursorX, GameController.cursorY + 5, 165, 16525);
        }

        if ((selectedIndex >= 0) && (Progress.upgradePoints > 0) && (Progress.turns > 0) && (!Progress.completed[selectedIndex]) && (Progress.upgrades[selectedIndex] < 5))
        {
          Resources.drawFrame(graphics, GameController.cursorX, GameController.cursorY, 167, 16546);
          Resources.drawFrame(graphics, GameController.cursorX, GameController.cursorY - 5, 165, 16524);
        }

        if (Progress.turns > 0)
        {
          Resources.drawFrame(graphics, GameController.cursorX, GameController.cursorY, 167, 16548);
          Resources.drawFrame(graphics, GameController.cursorX - 5, GameController.cursorY, 165, 16526);
        }

        if (Progress.completed[selectedIndex] && (Progress.turns > 0) && (Levels.skinIcons[selectedIndex].length > 1))
        {
          Resources.drawFrame(graphics, GameController.cursorX, GameController.cursorY, 167, 16547);
          Resources.drawFrame(graphics, GameController.cursorX + 5, GameController.cursorY, 165, 16527);
        }

        drawHud(graphics);
        drawMessage(graphics, 1);
        return;
      }
    case 36:
      // Only the front panel of the queue is drawn; handleKey removes it to reveal the next.
      if (GameController.pendingPanels.size() != 0)
      {
        ((InfoPanel)GameController.pendingPanels.elementAt(0)).draw(graphics);
      }
      drawHud(graphics);
      return;
    default:
      break;
    }

    // Roaming and any other mode draw the plain cursor sprite.
    Resources.drawFrame(graphics, GameController.cursorX, GameController.cursorY, 168, 16549);
    drawHud(graphics);
  }

  private static void drawBuildingIcon(Graphics graphics, int x, int y, int icon, boolean single)
  {
    // Every icon except 153 is a packed value: bits 16 to 23 pick an entry in ItemData.baseIcons
    // used for centring, and the slot gets that byte with 1 in the low bits when the building has
    // a single skin. Icon 153 is drawn as frame 16522 centred on its own size.
    if (icon != 153)
    {
      SlotPainter.drawIconSlot(graphics, x - (Resources.getWidth(ItemData.baseIcons[(icon >> 16 & 0xFF)]) >> 1), y - (Resources.getHeight(ItemData.baseIcons[(icon >> 16 & 0xFF)]) >> 1), icon & 0xFF0000 | (single ? 1 : 0), false);
    }
    else Resources.drawFrame(graphics, x - (Resources.getWidth(icon) >> 1), y - (Resources.getHeight(icon) >> 1), icon, 16522);
  }

  private static void drawMessage(Graphics graphics, int lines)
  {
    if (message != null)
    {
      // Box height is one row of sprite 113 plus lines times the larger of text height and row
      // height; the box sits on the screen bottom between the soft-key icons.
      int boxHeight = Resources.getHeight(113) + Math.max(message.height, Resources.getHeight(113)) * lines;
      int boxTop = Resources.screenHeight - boxHeight;

      Resources.drawBox(graphics, Resources.getWidth(150) + 8, boxTop, Resources.screenWidth - 2 * Resources.getWidth(150) - 16, boxHeight, 113);

      // The anchor values 3 and 17 match Graphics HCENTER|VCENTER and HCENTER|TOP; with two lines
      // the text starts at the box middle so the upper half is free for the required count drawn
      // by drawHud.
      if (lines == 1)
      {
        message.draw(graphics, Resources.screenWidth / 2, boxTop + boxHeight / 2, 3);
      }
      else
      {
        message.draw(graphics, Resources.screenWidth / 2, boxTop + boxHeight / 2, 17);
      }
    }
  }

  private static void drawHud(Graphics graphics)
  {
    // Calls with null graphics or while a dialog is shown draw nothing.
    if (graphics == null) return;

    if (HG.isDialogShown()) {
      return;
    }

    // The top bar with points, gold and the completed count is hidden while the wheel is on
    // screen.
    if ((GameController.mode != 34) && (GameController.mode != 33))
    {
      int width = Resources.screenWidth;

      SlotPainter.drawIndexedBar(graphics, 0, 0, false, 2, 65536);
      Resources.drawFrameAnchored(graphics, 0, Resources.getFrameHeight(106, 16478) / 2, 85, 0, 6);
      Resources.drawNumber(graphics, Resources.getWidth(85) + 2, Resources.getFrameHeight(106, 16478) / 2, Progress.upgradePoints, 6, 114);

      // Counts the decimal digits of gold, at least 2, to size the gold bar. Example: 5 gives 2,
      // 123 gives 3; on a 240 screen with 3 digits the bar starts at 240 - 24 - 42 + 2 = 176.
      int digits = 1;
      int goldLeft = Progress.gold;
      do
      {
        digits++;
      } while ((goldLeft /= 10) >= 10);
      SlotPainter.drawIndexedBar(graphics, width - 24 - digits * 14 + 2, 0, false, digits, 65536);

      Resources.drawFrameAnchored(graphics, width, Resources.getFrameHeight(106, 16478) / 2, 79, 0, 10);
      Resources.drawNumber(graphics, width - 2 - Resources.getWidth(79), Resources.getFrameHeight(106, 16478) / 2, Progress.gold, 10, 114);

      // Same counting rule as getUnlockState, so the HUD shows the number the unlock check
      // compares against.
      int completedCount = 0;
      for (int index = 0; index < Progress.completed.length; index++)
      {
        if (Progress.completed[index] && (Levels.skinIcons[index].length > 1)) completedCount++;
      }

      SlotPainter.drawIndexedBar(graphics, (width >> 1) - 26, 0, false, 2, 65536);

      Resources.drawNumber(graphics, width >> 1, Resources.getFrameHeight(106, 16478) / 2, completedCount, 10, 114);

      Resources.drawFrameAnchored(graphics, width >> 1, Resources.getFrameHeight(106, 16478) / 2, 164, 0, 6);
      Resources.drawFrameAnchored(graphics, width >> 1, Resources.getFrameHeight(106, 16478) / 2, 164, 1, 6);
    }

    switch (GameController.mode)
    {
    case 30:
    case 32:
      {
        // An uncompleted pick gets a two-line message box with its required count and badge drawn
        // in the upper half.
        boolean showRequired = (selectedIndex >= 0) && (selectedIndex + 56 != 71) && (!Progress.completed[selectedIndex]);

        drawMessage(graphics, showRequired ? 2 : 1);

        if (showRequired)
        {
          int offset = Resources.getHeight(113) + Math.max(message.height, Resources.getHeight(113));
          Resources.drawNumber(graphics, (Resources.screenWidth >> 1) - 2, Resources.screenHeight - offset, Levels.requiredCount[selectedIndex], 10, 114);

          Resources.drawFrameAnchored(graphics, Resources.screenWidth >> 1, Resources.screenHeight - offset, 164, 0, 6);
          Resources.drawFrameAnchored(graphics, Resources.screenWidth >> 1, Resources.screenHeight - offset, 164, 1, 6);
        }

        break;
      }
    case 31:
      drawMessage(graphics, 1);
      break;
    case 33:
    case 34:
      drawMessage(graphics, 1);
      break;
    default:
      break;
    }

    // Side counters show the picked building's upgrades (left) and bonuses (right), with negative
    // values shown as 0; they stay hidden in the action menu and while panels are shown.
    if ((selectedIndex > -1) && (selectedIndex + 56 != 71) && ((GameController.mode == 32) || (Progress.bonuses[selectedIndex] > 0) || (Progress.upgrades[selectedIndex] > 0)) && (GameController.mode != 35) && (GameController.mode != 36))
    {
      int offset = Resources.getHeight(113) + (Math.max(message.height, Resources.getHeight(113)) << 1);

      Resources.drawFrameAnchored(graphics, Resources.getWidth(148) + Resources.getWidth(113), Resources.screenHeight - offset, 147, 1, 36);
      Resources.drawFrameAnchored(graphics, Resources.screenWidth - Resources.getWidth(148) - Resources.getWidth(113), Resources.screenHeight - offset, 147, 3, 40);

      Resources.drawFrameAnchored(graphics, Resources.getWidth(148) + Resources.getWidth(113), Resources.screenHeight - offset, 73, 0, 40);
      Resources.drawFrameAnchored(graphics, Resources.screenWidth - Resources.getWidth(148) - Resources.getWidth(113), Resources.screenHeight - offset, 73, 0, 36);

      Resources.drawNumber(graphics, Resources.getWidth(148) + Resources.getWidth(113) - Resources.getWidth(73) / 2, Resources.screenHeight - offset - Resources.getHeight(73) / 2, Progress.upgrades[selectedIndex] > 0 ? (int) Progress.upgrades[selectedIndex] : 0, 3, 114);

      Resources.drawNumber(graphics, Resources.screenWidth - Resources.getWidth(148) - Resources.getWidth(113) + Resources.getWidth(73) / 2, Resources.screenHeight - offset - Resources.getHeight(73) / 2, Progress.bonuses[selectedIndex] > 0 ? (int) Progress.bonuses[selectedIndex] : 0, 3, 114);
    }

    // Right soft key is hidden during the wheel, left one in the action menu; roaming and panel
    // modes use right-key frame 16516 instead of 16514.
    boolean showLeftKey = true;
    boolean showRightKey = true;
    int rightKeyFrame = 16514;

    if ((GameController.mode == 33) || (GameController.mode == 34))
    {
      showRightKey = false;
    }

    if (GameController.mode == 35)
    {
      showLeftKey = false;
    }

    if ((GameController.mode == 30) || (GameController.mode == 36))
    {
      rightKeyFrame = 16516;
    }

    if (showRightKey)
    {
      Resources.drawFrame(graphics, Resources.screenWidth, Resources.screenHeight, 148, 16511);
      Resources.drawFrame(graphics, Resources.screenWidth, Resources.screenHeight, 150, rightKeyFrame);
    }

    if (showLeftKey)
    {
      Resources.drawFrameAnchored(graphics, 0, Resources.screenHeight, 148, 0, 36);
      Resources.drawFrameAnchored(graphics, 0, Resources.screenHeight, 150, 16513, 36);
    }
  }

  private static void clampScroll()
  {
    int minY = minScrollY;
    int maxY = maxScrollY;
    int minX = minScrollX;
    int maxX = maxScrollX;

    // X is clamped to the minimum first and the maximum last, so the maximum wins if the range is
    // empty; y is clamped the other way round, so there the minimum wins.
    if (GameController.cameraX < minX) GameController.cameraX = minX;
    if (GameController.cameraX > maxX) GameController.cameraX = maxX;
    if (GameController.cameraY > maxY) GameController.cameraY = maxY;
    if (GameController.cameraY < minY) GameController.cameraY = minY;
  }

  public static boolean handleRelease()
  {
    // Releasing a key stops cursor movement in every mode.
    GameController.directionX = 0;
    GameController.directionY = 0;

    switch (GameController.mode)
    {
    case 36:
      if (GameController.pendingPanels.isEmpty()) return false;

      // In panel mode the release goes to the front panel, and its result is returned.
      return ((InfoPanel)GameController.pendingPanels.elementAt(0)).resetScroll();
    default:
      return false;
    }
  }

  public static boolean handleKey(int key)
  {
    // Any key re-arms hover picking for the next time the cursor comes to rest.
    GameController.hoverShown = false;

    switch (key)
    {
    // Key 8 is handled before the per-mode keys: it undoes the skin or upgrade edit, is ignored
    // during the wheel, leaves the action menu, and otherwise opens dialog 51.
    case 8:
      switch (GameController.mode) {
      case 31:
        Progress.skins[selectedIndex] = savedSkin;
        GameController.setMode(30);
        return true;
      case 32:
        restoreUpgrades(true);
        GameController.setMode(30);
        return true;
      case 33:
      case 34:
        return true;
      case 35:
        GameController.setMode(30);
        return true;
      default:
        HG.showDialog(51);
        return true;
      }
    default:
      break;
    }

    switch (GameController.mode)
    {
    case 31:
      switch (key)
      {
      // Left and right wrap the skin cursor, e.g. left from 0 with three skins goes to 2.
      case 3:
        skinCursor -= 1;

        if (skinCursor < 0)
        {
          skinCursor = (Levels.skinIcons[selectedIndex].length - 1);
        }

        return true;
      case 4:
        skinCursor += 1;

        if (skinCursor > Levels.skinIcons[selectedIndex].length - 1)
        {
          skinCursor = 0;
        }

        return true;
      case 6:
      case 7:
        Progress.skins[selectedIndex] = (byte) skinCursor;

        // Confirming costs a turn only when the skin differs from the one held at opening.
        if (savedSkin != Progress.skins[selectedIndex])
        {
          Progress.turns -= 1;
        }

        GameController.setMode(30);
        return true;
      default:
        break;
      }

      break;
    case 32:
      switch (key)
      {
      case 3:
        // Lowering stops at the snapshot level. Example: saved 2, current 3: first press goes to 2
        // and refunds a point and a turn; a second press drops to 1, is reset to 2 and refunds
        // nothing.
        Progress.upgrades[selectedIndex] -= 1;

        if (Progress.upgrades[selectedIndex] < savedUpgrades[selectedIndex])
        {
          Progress.upgrades[selectedIndex] = savedUpgrades[selectedIndex];
        }
        else
        {
          Progress.upgradePoints += 1;
          Progress.turns += 1;
        }

        return true;
      case 4:
        // The point and turn are spent first and given back when either goes negative or the level
        // would pass 5. Example: 1 point, 1 turn, level 4 reaches level 5; one more press refunds.
        Progress.upgradePoints -= 1;
        Progress.turns -= 1;

        if ((Progress.upgradePoints >= 0) && (Progress.turns >= 0) && (5 >= Progress.upgrades[selectedIndex] + 1))
        {
          Progress.upgrades[selectedIndex] += 1;
        }
        else
        {
          Progress.upgradePoints += 1;
          Progress.turns += 1;
        }

        return true;
      case 6:
      case 7:
        // Confirm keeps the edits by taking a new snapshot instead of rolling back.
        restoreUpgrades(false);
        GameController.setMode(30);
        return true;
      default:
        break;
      }

      break;
    case 33:
      switch (key)
      {
      case 6:
      case 7:
        // Fire starts the animation; the message is cleared so the result text shown on landing
        // replaces it.
        message = null;

        Resources.playSound(39);

        GameController.setMode(34);
        return true;
      default:
        break;
      }

      break;
    case 34:
      switch (key)
      {
      case 6:
      case 7:
        // Fire during the animation lands at once: the frame is set one short of the target, so
        // the next update steps it to 0 or 5, the offset of 0 counts as a bounce, and the reward
        // is given there.
        if (spinning)
        {
          // skip the animation and land on the result
          wheelOffset = 0;

          wheelStep = 1;
          velocity = 0;

          if (spinOutcome == 0)
          {
            wheelFrame = 9;
          }
          else
          {
            wheelFrame = 4;
          }
        }
        else
        {
          // After landing, fire saves progress unless the build is a demo, then shows the mode-1
          // explanation if it was not shown yet, otherwise returns to roaming.
          if (!Access.isDemo())
          {
            Progress.save();
          }

          if ((introMode == 1) && (!introShown))
          {
            showIntro();
          }
          else
          {
            GameController.setMode(30);
          }

          spinDone = true;
        }

        return true;
      default:
        break;
      }

      break;
    case 35:
      switch (key)
      {
      case 2:
        // Same conditions as the up arrow in paint; the snapshot must be taken before the editor
        // opens because cancel and the lower limit rely on it.
        if ((selectedIndex >= 0) && (Progress.upgradePoints > 0) && (Progress.turns > 0) && (!Progress.completed[selectedIndex]) && (Progress.upgrades[selectedIndex] < 5))
        {
          saveUpgrades();
          showMessage(Resources.getString(65543));
          GameController.setMode(32);
        }

        return true;
      case 3:
        if (Progress.turns > 0)
        {
          Vector items = new Vector(1);
          // One-item menu whose fire and left key run command 8 and whose right key runs 4101.
          items.addElement(new int[] { 101, 0, 0, 65538, 17 });
          openMenu(items, 8, -1, 16513, 4101, -1, 16514);
        }
        return true;
      case 4:
        if (Progress.completed[selectedIndex] && (Progress.turns > 0) && (Levels.skinIcons[selectedIndex].length > 1))
        {
          GameController.setMode(31);
          // The current skin is saved for the back key and for the turn cost on confirm.
          savedSkin = Progress.skins[selectedIndex];

          skinCursor = Progress.skins[selectedIndex];
          showMessage(Resources.getString(65542));
        }

        return true;
      case 5:
        {
          Vector items = new Vector(1);

          // Playable levels get a confirm menu firing command 2 with the building index; -4 shows
          // a text about neighbours, any other negative state except -2 shows the required count,
          // and completed levels open nothing.
          int unlockState = getUnlockState(selectedIndex);
          if (unlockState >= 0)
          {
            selectedLevel = selectedIndex;

            String template = Resources.getString(65539);
            Hashtable values = new Hashtable(1);
            values.put("level", selectedName);

            String text = Resources.format(template, values);

            items.addElement(new int[] { 101, 0, 0, Resources.addString(text), 17 });

            // Starts at -1, so the value passed is the completed count minus one, e.g. 3 completed
            // levels pass 2.
            int completedCount = -1;
            for (int index = 0; index < Progress.completed.length; index++)
            {
              if (Progress.completed[index]) completedCount++;
            }

            // When the level is not allowed, dialog 50 replaces the menu.
            if (!Access.isLevelAllowed(completedCount))
            {
              HG.showDialog(50);
              return true;
            }

            openMenu(items, 2, selectedIndex, 16513, 4101, -1, 16514);
          }
          else if (unlockState != -2)
          {
            if (unlockState == -4)
            {
              items.addElement(new int[] { 101, 0, 0, 65541, 17 });
              openMenu(items, 4101, -1, 16513, -1, -1, -1);
            }
            else
            {
              String template = Resources.getString(65540);
              Hashtable values = new Hashtable(1);
              values.put("count", String.valueOf(Levels.requiredCount[selectedIndex]));

              String text = Resources.format(template, values);

              items.addElement(new int[] { 101, 0, 0, Resources.addString(text), 17 });

              openMenu(items, 4101, -1, 16513, -1, -1, -1);
            }
          }

          return true;
        }
      default:
        break;
      }

      break;
    case 36:
      switch (key)
      {
      case 6:
      case 7:
        if (GameController.pendingPanels.size() >= 1)
        {
          // Fire drops the front panel and caps the next one's view height the same way init does.
          GameController.pendingPanels.removeElementAt(0);

          if (GameController.pendingPanels.size() != 0)
          {
            InfoPanel nextPanel = (InfoPanel)GameController.pendingPanels.elementAt(0);
            nextPanel.textBox.setViewHeight((nextPanel.textBox.contentHeight - Resources.screenHeight / 4 > 32) ? Resources.screenHeight / 4 : nextPanel.textBox.contentHeight);
            GameController.pendingPanels.setElementAt(nextPanel, 0);
          }

          // An empty queue then starts the spin when none was rolled and either introMode is 1 or
          // the chosen level is 5.
          if ((spinOutcome == -1) && (introMode == 1) && (GameController.pendingPanels.size() == 0))
          {
            startSpin(false);
            GameController.setMode(33);
          }
          else if ((spinOutcome == -1) && (selectedLevel == 5) && (GameController.pendingPanels.size() == 0))
          {
            startSpin(false);
            GameController.setMode(33);
          }
          else if (GameController.pendingPanels.size() == 0)
          {
            // Otherwise, with all levels done it switches HG to its menu state, with introMode 0
            // it runs command 2 with 0, and else it returns to roaming.
            if (Levels.isAllCompleted())
            {
              HG.setState(HG.MENU, 0, 12288);
            }
            else if (introMode == 0)
            {
              HG.runCommand(2, 0);
            }
            else
            {
              GameController.setMode(30);
            }
          }
        }

        return true;
      default:
        // Other keys go to the front panel, which decides whether the key was used.
        if (GameController.pendingPanels.isEmpty()) return false;

        return ((InfoPanel)GameController.pendingPanels.elementAt(0)).handleKey(key);
      }
    default:
      switch (key)
      {
      case 2:
        // Arrow keys only set the cursor direction and return false; handleRelease clears it.
        GameController.directionY = -1;
        return false;
      case 3:
        GameController.directionX = -1;
        return false;
      case 4:
        GameController.directionX = 1;
        return false;
      case 5:
        GameController.directionY = 1;
        return false;
      case 6:
      case 7:
        // Fire opens the action menu only when the cursor is on a building other than sprite 71.
        if (pickBuilding() && (selectedIndex >= 0) && (selectedIndex + 56 != 71))
        {
          showMessage(Resources.getString(53));
          GameController.setMode(35);
          return true;
        }
        break;
      default:
        break;
      }
      break;
    }

    return false;
  }
}
