/*
 * Runs the game on a full-screen canvas driven by a frame loop on its own thread. Each pass of run
 * calls step, then repaints and sleeps out the rest of a 30 ms frame. A state change is requested
 * with setState and only carried out by applyState at fixed points inside step. Carrying it out
 * rebuilds the main menu, opens the map or enters the city board. Device keys are turned into game
 * key numbers on the event thread and queued. handleKeys then delivers them inside step to the
 * open menu or to the current state's screen. Any menu or dialog sits on top of the state through
 * the shared menu field, and settings bytes live in record 5.
 */
package hg;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.Ambience;
import unnamed.Animation;
import unnamed.Board;
import unnamed.ExtraScreens;
import unnamed.GameController;
import unnamed.GameScreen;
import unnamed.GameSession;
import unnamed.GameUtil;
import unnamed.LevelScripts;
import unnamed.MatchState;
import unnamed.MenuScreen;
import unnamed.PathFinder;
import unnamed.WorkerThread;

/**
 * The framework: the full-screen canvas, the frame loop, keys, states, menus, commands and settings.
 */
public final class HG extends Canvas implements Runnable {
    /**
     * Set once by the start MIDlet; refresh and getVariant go through it.
     */
    public static HG instance;
    public static MIDlet midlet;

    // Milliseconds of play, advanced one frame at a time
    public static int time;
    /**
     * Mirrors time after each step.
     */
    public static int ticks;

    // Set by the loader once the game may leave the loading screen
    public static boolean ready;

    /**
     * Frame length in milliseconds: step adds it to time, and run sleeps whatever of it the frame
     * did not use.
     */
    public static final int FRAME = 30;

    // States
    public static final int MENU = 0;
    public static final int LOADING = 1;
    public static final int CITY = 3;
    public static final int MAP = 4;

    private static int state = LOADING;
    /**
     * -1 means no change is pending. setState fills nextState, nextArg and nextMode, and
     * applyState consumes them.
     */
    private static int nextState = -1;
    private static int nextArg;
    // The low bits of a state's third argument: 0 menu, 1 city, 2 map
    private static int mode;
    private static int nextMode;

    /**
     * The open menu or dialog, or null while a board or map plays. While it is set, presses go
     * only to it, releases are dropped, and the CITY and MAP updates are skipped.
     */
    private static MenuScreen menu;
    private static WorkerThread loader;
    private static boolean paused;
    private static boolean alive = true;

    /**
     * Loaded lazily by getSetting, so init need not run before the first read.
     */
    private static byte[] settings;

    /**
     * Frames each game key has been held, indexed by the key numbers from toKey (at most 20); 0
     * means not held.
     */
    private static int[] holdFrames = new int[21];
    /**
     * Filled by the key callbacks and drained by handleKeys, so game code sees keys only inside
     * step.
     */
    private static Vector keyEvents = new Vector();

    public HG() {
        setFullScreenMode(true);
    }

    /**
     * Clearing ready and menu keeps step on the loading screen until the worker thread ends;
     * status -1 then holds the error screen.
     */
    private static void startLoader(int action) {
        ready = false;
        state = LOADING;
        menu = null;
        loader = new WorkerThread(action, 0, 0);
        loader.start();
    }

    ////////////////////////////////////////////////////////////////
    // FRAME LOOP
    ////////////////////////////////////////////////////////////////

    public void run() {
        // The size is read when run starts; sizeChanged keeps it current afterwards.
        GameUtil.screenWidth = getWidth();
        GameUtil.screenHeight = getHeight();
        startLoader(2);
        while (alive) {
            long start = System.currentTimeMillis();
            if (!paused) {
                step();
                repaint();
                serviceRepaints();
            }
            // Sleeps the rest of the frame but at least 5 ms: a frame that took 12 ms sleeps 18,
            // one that took 40 ms sleeps 5. While paused the loop keeps sleeping without stepping.
            pause(Math.max(5, FRAME - (System.currentTimeMillis() - start)));
        }
    }

    // One frame of the game
    public static void step() {
        // Game time grows a fixed 30 per frame whatever the wall clock did, so slow frames slow
        // the game rather than skip it.
        time += FRAME;
        ticks = time;
        // The first call takes requests made between frames, the second lets a key's change take
        // effect before the state updates, and the last takes changes made by the updates.
        applyState();
        handleKeys();
        applyState();
        switch (state) {
            case LOADING:
                if (!loader.isAlive() && loader.status != -1) {
                    // If the loader did not set ready, page 48 opens instead of the main page;
                    // 12288 & 0xF gives mode 0.
                    setState(MENU, ready ? 0 : 48, 12288);
                }
                break;
            case MENU:
                break;
            case MAP:
                if (menu == null) {
                    GameScreen.update();
                }
                break;
            case CITY:
                if (GameSession.saveData == null) {
                    // The level ended behind a dialog: show that page over the main menu
                    if (nextState == -1) {
                        // The dialog's page is kept so it shows over the main menu; the check
                        // avoids overwriting a change already requested this frame.
                        setState(MENU, menu != null ? menu.pageId : 0, 12288);
                    }
                    break;
                }
                if (menu == null) {
                    // Runs gameSpeed board updates per frame and stops early if an update ends the
                    // level by clearing saveData.
                    for (int i = 0; i < GameSession.gameSpeed && GameSession.saveData != null; i++) {
                        GameSession.saveData.update();
                        MatchState.update();
                    }
                    // After the level ended or a change was requested, the controller is not
                    // touched with a board that is leaving.
                    if (GameSession.saveData == null || nextState != -1) {
                        break;
                    }
                    GameController.moveCursor();
                    GameController.update();
                    GameController.updateVisibleTiles();
                    GameController.updateHover();
                    Ambience.checkPending();
                    Ambience.playClock();
                    // time is a multiple of 30, so exactly one frame in every 5000 ms window has
                    // time % 5000 below 30; at time 5010 the remainder is 10 and the eviction
                    // runs.
                    if (time % 5000 < FRAME) {
                        PathFinder.evictStale();
                    }
                }
                break;
            default:
                break;
        }
        // Animations and the open menu tick every frame, even while a dialog halts the board.
        Animation.tickAll();
        if (menu != null) {
            MenuScreen.tick(menu);
        }
        applyState();
    }

    // Carries out a requested state change
    private static void applyState() {
        if (nextState == -1) {
            return;
        }
        int arg = nextArg;
        state = nextState;
        mode = nextMode;
        nextState = -1;
        // A new state drops any dialog, and clearKeys stops keys held in the old state from
        // repeating or releasing into the new one.
        menu = null;
        clearKeys();
        switch (state) {
            case MENU:
                menu = new MenuScreen();
                menu.showScreen();
                // A positive arg opens that page; 0 leaves the menu on its first screen.
                if (arg > 0) {
                    menu.navigateTo(arg, -1);
                }
                break;
            case MAP:
                GameScreen.init();
                break;
            case CITY:
                // arg -2 re-enters the board already in GameSession.saveData without setting its
                // level up again.
                enterCity(arg != -2);
                break;
            default:
                break;
        }
    }

    // Sets up the view of the board in GameSession.saveData; a new board also gets its level set up
    private static void enterCity(boolean fresh) {
        if (fresh) {
            ExtraScreens.countPlay(GameSession.saveData.levelIndex);
            LevelScripts.placeArmies();
            LevelScripts.setupLevel();
        }
        GameController.initMap();
        GameController.inventoryItems = LevelScripts.getItemTypes();
        // levelIndex -1 trades from the endless item list; other levels trade what they stock.
        GameController.tradeItems = GameSession.saveData.levelIndex == -1 ? LevelScripts.getEndlessItemTypes() : LevelScripts.getItemTypes();
        GameSession.saveData.running = true;
        Ambience.muted = false;
        Ambience.resetAll();
        Ambience.schedule(time, Integer.MIN_VALUE);
    }

    /**
     * Only the low four bits of code are kept as the mode, e.g. 12289 gives 1. A later call in the
     * same frame replaces an earlier one.
     */
    public static void setState(int newState, int arg, int code) {
        nextState = newState;
        nextArg = arg;
        nextMode = code & 0xF;
    }

    public static int getMode() {
        return mode;
    }

    ////////////////////////////////////////////////////////////////
    // DRAWING
    ////////////////////////////////////////////////////////////////

    protected void paint(Graphics g) {
        // The loading screen returns early, so no menu is drawn over it.
        switch (state) {
            case LOADING:
                paintLoading(g);
                return;
            case MAP:
                GameScreen.paint(g);
                break;
            case CITY:
                GameUtil.fillScreen(g, 0);
                if (GameSession.saveData == null) {
                    break;
                }
                Ambience.drawEffects(g);
                GameSession.saveData.draw(g);
                GameController.paint(g);
                break;
            default:
                break;
        }
        // A full-screen page draws its own background before the main layer and the overlay.
        if (menu != null) {
            if (menu.fullScreen) {
                MenuScreen.paint(g, menu);
            }
            MenuScreen.paintMain(g, menu);
            MenuScreen.paintOverlay(g, menu);
        }
    }

    private static void paintLoading(Graphics g) {
        int w = GameUtil.screenWidth;
        int h = GameUtil.screenHeight;
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        if (loader == null) {
            return;
        }
        g.setColor(0xFFFFFF);
        if (loader.status == -1) {
            g.drawString("Error", w / 2, h / 2, Graphics.HCENTER | Graphics.BASELINE);
            return;
        }
        g.drawRect(w / 4, h / 2, w / 2, 8);
        // The fill is w/2 scaled by the larger of the loader's progress and a value cycling 0..99
        // every 100 frames. With w 240, progress 40 and the cycle at 75, it is 120 * 75 / 100 = 90
        // pixels wide, so the bar moves even while progress stalls.
        g.fillRect(w / 4, h / 2, (w / 2) * Math.max(loader.progress, time / FRAME % 100) / 100, 8);
    }

    protected void sizeChanged(int w, int h) {
        GameUtil.screenWidth = w;
        GameUtil.screenHeight = h;
        if (menu != null) {
            menu.relayout(false);
        }
    }

    ////////////////////////////////////////////////////////////////
    // KEYS
    ////////////////////////////////////////////////////////////////

    protected void keyPressed(int keyCode) {
        queueKey(keyCode, true);
    }

    protected void keyReleased(int keyCode) {
        queueKey(keyCode, false);
    }

    private void queueKey(int keyCode, boolean down) {
        // Key code 0 from toKey means unmapped, and such events are never queued.
        int key = toKey(keyCode);
        if (key != 0) {
            keyEvents.addElement(new int[] { key, down ? 1 : 0 });
        }
    }

    // Maps a device key code to the game's key numbers
    private int toKey(int keyCode) {
        // Fixed codes are matched before getGameAction, since that call throws for codes it does
        // not know. The results are 7, 8, 19 and 20 for these and 2 to 6 for the four directions
        // and fire.
        switch (keyCode) {
            case -6:
            case -21:
            case 21:
                return 7;
            case -7:
            case -22:
            case 22:
                return 8;
            case KEY_STAR:
                return 19;
            case KEY_POUND:
                return 20;
            default:
                break;
        }
        int action;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
        switch (action) {
            case UP:
                return 2;
            case LEFT:
                return 3;
            case RIGHT:
                return 4;
            case DOWN:
                return 5;
            case FIRE:
                return 6;
            default:
                return 0;
        }
    }

    // Repeats the arrows held since an earlier frame, then delivers the queued presses and releases
    private static void handleKeys() {
        // Only the direction keys 2..5 repeat; holdFrames grows once per frame while held. Once a
        // change is pending the loop stops, and the events still queued are discarded by
        // applyState's clearKeys.
        for (int key = 2; key <= 5 && nextState == -1; key++) {
            if (holdFrames[key] > 0) {
                press(key, true);
                holdFrames[key]++;
            }
        }
        while (!keyEvents.isEmpty() && nextState == -1) {
            int[] event = (int[]) keyEvents.firstElement();
            keyEvents.removeElementAt(0);
            if (event[1] == 1) {
                // Zeroing before press makes a fresh press read as a first press; setting 1
                // afterwards marks the key held for repeats.
                holdFrames[event[0]] = 0;
                press(event[0], false);
                holdFrames[event[0]] = 1;
            } else if (holdFrames[event[0]] > 0) {
                holdFrames[event[0]] = 0;
                release(event[0]);
            }
        }
    }

    private static void clearKeys() {
        for (int key = 0; key < holdFrames.length; key++) {
            holdFrames[key] = 0;
        }
        keyEvents.removeAllElements();
    }

    public static int keyHoldTime(int key) {
        // Frames times 30; press is called before handleKeys increments the count, so the first
        // repeat check sees 1 frame, 30 ms.
        return holdFrames[key] * FRAME;
    }

    private static void press(int key, boolean repeat) {
        // A held arrow repeats only once it is held past a tap
        if ((repeat && keyHoldTime(key) < 300) || MenuScreen.handlePluginKey(key)) {
            return;
        }
        if (menu != null) {
            // Menus take presses, and repeats every third frame
            if (!repeat || keyHoldTime(key) % 90 == 0) {
                menu.handleKey(key, repeat, false);
            }
            return;
        }
        switch (state) {
            case MAP:
                if (!repeat) {
                    GameScreen.handleKey(key);
                }
                break;
            case CITY:
                if (GameSession.saveData == null) {
                    break;
                }
                // Key 8 that the controller does not take opens dialog 51, only on a first press
                // and only in controller mode 0 or 1.
                if (!GameController.keyPressed(key, repeat) && key == 8 && !repeat
                        && (GameController.mode == 0 || GameController.mode == 1)) {
                    showDialog(51);
                }
                break;
            default:
                break;
        }
    }

    private static void release(int key) {
        if (menu != null) {
            return;
        }
        switch (state) {
            case MAP:
                GameScreen.handleRelease();
                break;
            case CITY:
                if (GameSession.saveData != null) {
                    GameController.keyReleased(key);
                }
                break;
            default:
                break;
        }
    }

    ////////////////////////////////////////////////////////////////
    // MENUS AND COMMANDS
    ////////////////////////////////////////////////////////////////

    public static void show(MenuScreen newMenu) {
        // The page is laid out before it becomes visible, so paint never sees it unlaid.
        newMenu.layout(false);
        menu = newMenu;
    }

    public static void showDialog(int page) {
        show(new MenuScreen(page));
    }

    public static MenuScreen getMenu() {
        return menu;
    }

    public static void closeMenu() {
        // In the MENU state the menu is the screen itself and stays open.
        if (state != MENU) {
            menu = null;
        }
    }

    public static boolean isDialogShown() {
        return state != MENU && menu != null;
    }

    public static void runCommand(int command, int arg) {
        switch (command) {
            case 2:
                // arg -2 resumes the board in GameSession.saveData; any other arg starts a new
                // session on a new board for that level. Code 12289 selects mode 1.
                if (arg != -2) {
                    GameSession.startNewGame();
                    GameSession.saveData = new Board(arg);
                }
                if (GameSession.saveData != null) {
                    setState(CITY, arg, 12289);
                }
                return;
            case 7:
                setState(MAP, 0, 12290);
                return;
            case 8:
                MenuScreen.handleEvent(menu, command, arg);
                closeMenu();
                return;
            case 15:
                // A language change reloads through the loader with action 1 and returns to the
                // loading screen.
                GameUtil.selectLanguage(arg);
                startLoader(1);
                return;
            case 4101:
                menu.back();
                return;
            case 4102:
                menu.handleKey(6, false, false);
                return;
            case 24577:
                try {
                    midlet.platformRequest(GameUtil.getText(arg));
                } catch (Exception e) {
                    e.getMessage();
                }
                return;
            case 24578:
                exit();
                midlet.notifyDestroyed();
                return;
            case 24579:
                GameSession.resumeGame(false);
                return;
            case 24580:
                GameSession.saveGame(true);
                return;
            default:
                break;
        }
        // A high nibble of 4 or 5 means navigate to page command & 0xFFF, e.g. 0x402F opens page
        // 47; 4101 is 0x1005 and never reaches here.
        if ((command & 0xF000) == 0x4000 || (command & 0xF000) == 0x5000) {
            menu.navigateTo(command & 0xFFF, arg);
        } else if (command >= 8 && command <= 18) {
            MenuScreen.handleEvent(menu, command, arg);
        }
    }

    // Opens the free-play setup afresh, with no way back to the discarded game
    public static void restartLevel() {
        menu.enterPage(47, -1, false);
    }

    public static void refresh() {
        instance.repaint();
    }

    public static String formatText(int arg, int textId) {
        // Fills the "count" placeholder of the text with arg.
        java.util.Hashtable values = new java.util.Hashtable(1);
        values.put("count", String.valueOf(arg));
        return GameUtil.format(GameUtil.getText(textId), values);
    }

    // 2 on touch screens, 1 on keypads
    public static int getVariant() {
        return instance.hasPointerEvents() ? 2 : 1;
    }

    ////////////////////////////////////////////////////////////////
    // SETTINGS
    ////////////////////////////////////////////////////////////////

    // Loads the settings kept in record 5, or the defaults
    public static void init() {
        // Defaults come first so a missing record leaves them; after a failed read, which may have
        // filled part of the array, they are reset.
        settings = MenuScreen.defaultSettings();
        try {
            if (GameUtil.recordExists(5)) {
                GameUtil.openInput(5).readFully(settings);
            }
        } catch (Exception e) {
            settings = MenuScreen.defaultSettings();
        }
    }

    public static int getSetting(int index) {
        if (settings == null) {
            init();
        }
        return settings[index];
    }

    public static void setSetting(int index, int value) {
        // Makes sure the array is loaded before it is written. The value is stored as a byte and
        // the whole array is rewritten; a failed write keeps the change in memory only.
        getSetting(index);
        settings[index] = (byte) value;
        try {
            GameUtil.selectSlot(5);
            GameUtil.openOutput(5).write(settings);
            GameUtil.closeStream();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    ////////////////////////////////////////////////////////////////
    // LIFE CYCLE
    ////////////////////////////////////////////////////////////////

    // Ends the frame loop
    public static void exit() {
        // The loop ends after the current frame and run returns.
        alive = false;
    }

    public static boolean isPaused() {
        return paused;
    }

    public static void setPaused(boolean pause) {
        paused = pause;
    }

    protected void hideNotify() {
        paused = true;
    }

    protected void showNotify() {
        paused = false;
    }

    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.getMessage();
        }
    }
}
