/*
 * Runs the map screen as a static state machine keyed by the integer mode. keyPressed and
 * keyReleased change the mode through setMode, which lays out the dialog and its action rows, and
 * paint draws the status icons and then the view that the current mode selects. On each frame
 * moveCursor turns held directions into cursor velocity and scrolls the camera at the screen
 * edges, update keeps the camera inside a four-cornered area, and updateHover inspects whatever
 * lies under a resting cursor. All state is in static fields shared by these methods: the camera
 * bounds, edge lengths, cursor speeds and list height stay at zero until initMap sets them. Info
 * panels queued by enqueueScreen are shown one at a time in mode -2, and the building held in
 * inspected supplies the data for the building dialogs.
 */
package unnamed;

import hg.HG;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Handles the map cursor, the info panels and the building dialogs.
 */
public final class GameController {

    /**
     * Current interaction mode.
     */
    public static int mode;

    /**
     * Mode that was active before the current one.
     */
    private static int previousMode;

    /**
     * Camera x position.
     */
    public static int cameraX;

    /**
     * Camera y position.
     */
    public static int cameraY;

    /**
     * Info panels waiting to be shown.
     */
    public static Vector pendingPanels = new Vector();

    /**
     * Info panel being shown.
     */
    private static InfoPanel currentPanel;

    /**
     * Cursor screen x position.
     */
    public static int cursorX;

    /**
     * Cursor screen y position.
     */
    public static int cursorY;

    /**
     * Cursor horizontal speed.
     */
    public static int velocityX;

    /**
     * Cursor vertical speed.
     */
    public static int velocityY;

    /**
     * Cursor x move direction.
     */
    public static int directionX;

    /**
     * Cursor y move direction.
     */
    public static int directionY;

    /**
     * Cursor tile x position.
     */
    private static int tileX;

    /**
     * Cursor tile y position.
     */
    private static int tileY;

    /**
     * Building types and highest levels offered by the build menu.
     */
    private static IntList buildTypes = new IntList();
    /**
     * Runs parallel to buildTypes, so both lists always have the same size. Entry i holds the
     * highest level that collectBuildOptions found buildable for buildTypes entry i, and the level
     * keys in mode 3 wrap within 0 to that value.
     */
    private static IntList buildLevels = new IntList();

    /**
     * Corners of the area the camera may move in.
     */
    private static int boundX1;
    /**
     * Each boundX/boundY pair with the same digit is one corner. update walks the edges in the
     * order 1→2, 2→3, 3→4 and 4→1, and the sign tests there only mean "inside" while initMap keeps
     * the corners in that order.
     */
    private static int boundY1;
    private static int boundX2;
    private static int boundY2;
    private static int boundX3;
    private static int boundY3;
    private static int boundX4;
    private static int boundY4;

    /**
     * Lengths of the edges between the camera corners.
     */
    private static double edgeLength1;
    /**
     * initMap sets these. edgeLength1 spans corners 1 and 2, edgeLength2 corners 2 and 3,
     * edgeLength3 corners 3 and 4, and edgeLength4 corners 4 and 1. update divides a cross product
     * by the matching length, which turns it into a distance from that edge line.
     */
    private static double edgeLength2;
    private static double edgeLength4;
    private static double edgeLength3;
    /**
     * buildIndex indexes buildTypes and buildLevels for the type shown in mode 3. Keys 3 and 4
     * wrap it around the list. buildLevel runs from 0 up to buildLevels.get(buildIndex), and any
     * change of type resets it to 0.
     */
    private static int buildIndex;
    private static int buildLevel;

    /**
     * Selected entry of the build menu.
     */
    private static int menuChoice;

    /**
     * Slot and block under the cursor.
     */
    private static Slot hoveredSlot = null;
    /**
     * pickAtCursor and tryHitTile set hoveredBlock. updateHover clears it as soon as the cursor
     * moves, and drawHoverInfo reads it to pick the tooltip for buildings of type 5 and for
     * unowned blocks.
     */
    private static Block hoveredBlock = null;

    /**
     * Currently inspected building.
     */
    public static Army inspected = null;
    /**
     * message is the hint shown in the bottom bar, and null hides the bar. setMessage builds a new
     * scroller for each text, so replacing the hint restarts its scrolling.
     */
    private static TextScroller message;
    /**
     * updateHover sets hoverShown once it has handled a resting cursor, so it picks only once per
     * rest. Moving the cursor, setMode(0), setMode(1) and setMode(-2) clear it.
     */
    public static boolean hoverShown = false;
    /**
     * placement is the object shown in modes 4 and 6 and placed with keys 6 and 7. It comes from
     * Army.create in the build menu or from upgrading.createUpgrade in mode 5. Mode changes to 0,
     * 1 or -2 drop it.
     */
    private static Locatable placement = null;
    /**
     * upgrading is the building whose follow-up choices mode 5 offers. Key 8 in modes 4, 5 and 6
     * calls its cancel method, and mode 6 calls its place method once the placement reports false.
     */
    private static Army upgrading = null;
    /**
     * upgradeTypes comes from upgradeOptions on the building being upgraded, and upgradeIndex
     * wraps within its length in mode 5.
     */
    private static int[] upgradeTypes = null;
    private static int upgradeIndex = 0;
    /**
     * setMode sets this panel rectangle and centres it on the screen. The draw methods stack their
     * rows downward from panelY, so panelHeight only positions the panel and does not clip it.
     */
    public static int panelX;
    public static int panelY;
    public static int panelWidth;
    public static int panelHeight;
    /**
     * visibleLines is min(maxLines, item count) for the inventory and trade lists.
     */
    private static int visibleLines;
    /**
     * scrollOffset is measured in pixels over list items that are each 26 pixels tall. It stays
     * within 0 to maxScroll.
     */
    private static int scrollOffset;
    /**
     * maxScroll is the list height minus the visible height. A full list adds 13 to it, because
     * its frame is drawn half a row shorter.
     */
    private static int maxScroll;

    /**
     * Item lists.
     */
    public static IntList inventoryItems;
    /**
     * tradeItems holds the entries of the mode 25 list. Each entry goes through ItemData.encode
     * before it is drawn, and ItemData.decrease and ItemData.increase receive the raw entry.
     */
    public static IntList tradeItems;
    /**
     * rowIcons and rowActions are parallel lists that describe the action buttons under a dialog.
     * Icon 161 marks an enabled row, and any other icon makes selectedAction return -1. The
     * actions are codes: 0 leads to the upgrade confirmation, 1 to cancel, 2 to demolish, 4 closes
     * and 5 switches views.
     */
    private static IntList rowIcons = new IntList();
    private static IntList rowActions = new IntList();
    /**
     * focusArea is 1 while the up and down keys move between the dialog's own lines, and 3 while
     * the keys act on the row of action buttons. Only in area 3 does drawRows draw the selection
     * frame.
     */
    private static int focusArea;
    private static int selectedRow;
    /**
     * focusedLine is the focused dialog line, from 0 to lastLine. The trade list sets it to -1
     * while the action row has focus, which stops drawTradeList from scrolling toward a line.
     */
    private static int focusedLine;
    private static int lastLine;

    /**
     * Visible tile range.
     */
    public static int visibleX1;
    /**
     * updateVisibleTiles sets this tile range for each frame. Every bound is clamped into the map
     * size.
     */
    public static int visibleY1;
    public static int visibleX2;
    public static int visibleY2;
    /**
     * initMap sets maxLines from the screen height and clamps it between 3 and 6. It caps how many
     * list rows a scrolling panel shows.
     */
    private static int maxLines;
    /**
     * initMap sets these cursor speeds in pixels per call, each with a minimum of 1. moveCursor is
     * their only reader in this class.
     */
    public static int maxSpeed;
    public static int acceleration;
    public static int friction;

    /**
     * Inventory scroll step.
     */
    public static int scrollStep;
    /**
     * update sets speedFactor to 1 inside the camera area, 3 past edge 4 or 1, or 4 past edge 2 or
     * 3. moveCursor multiplies vertical acceleration and the vertical speed cap by it.
     */
    public static int speedFactor = 1;

    /**
     * Only the static members are used, so nothing creates an instance.
     */
    private GameController() {
    }

    /**
     * Updates the panels and keeps the camera inside the map area.
     */
    public static void update() {
        // Mode -1 leaves the whole method at once, so the camera is not clamped in that mode.
        // Modes 0 and 1 start the next queued panel, and showNextPanel then switches to mode -2.
        switch (mode) {
        case -2:
            currentPanel.updateTimer();
            break;
        case -1:
            return;
        case 0:
        case 1:
            if (!pendingPanels.isEmpty()) {
                showNextPanel();
            }
            break;
        default:
            break;
        }

        // Each side value is the 2D cross product of an edge vector with the vector from that
        // edge's start to the camera. A value of 0 or less means the camera is on the inner side.
        // For an edge from (0,0) to (10,0) and a camera at (5,3), the value is 3*10 - 5*0 = 30,
        // which is outside.
        int side1 = (cameraY - boundY1) * (boundX2 - boundX1) - (cameraX - boundX1) * (boundY2 - boundY1);
        int side2 = (cameraY - boundY2) * (boundX3 - boundX2) - (cameraX - boundX2) * (boundY3 - boundY2);
        int side3 = (cameraY - boundY3) * (boundX4 - boundX3) - (cameraX - boundX3) * (boundY4 - boundY3);
        int side4 = (cameraY - boundY4) * (boundX1 - boundX4) - (cameraX - boundX4) * (boundY1 - boundY4);
        // The tests here read the raw side values before they are rescaled below. Only their signs
        // matter at this point.
        if (side4 <= 0 && side1 <= 0) {
            if (side3 <= 0 && side2 <= 0) {
                speedFactor = 1;
            } else {
                speedFactor = 4;
            }
        } else {
            speedFactor = 3;
        }

        // When the camera is past two edges that meet, both cross products are divided by their
        // edge lengths to get comparable distances, and the smaller one is zeroed so that only the
        // farther edge gets clamped. For example, side1 of 100 over length 10 gives 10 and side2
        // of 60 over length 20 gives 3, so side2 is dropped. Equal distances snap the camera onto
        // the shared corner.
        boolean clamp = false;
        if (side1 > 0 && side2 > 0) {
            side2 = (int) (side2 / edgeLength2);
            if ((side1 = (int) (side1 / edgeLength1)) > side2) {
                side2 = 0;
            } else if (side2 > side1) {
                side1 = 0;
            } else {
                cameraX = boundX2;
                cameraY = boundY2;
                clamp = true;
            }
        } else if (side2 > 0 && side3 > 0) {
            side2 = (int) (side2 / edgeLength2);
            side3 = (int) (side3 / edgeLength3);
            if (side2 > side3) {
                side3 = 0;
            } else if (side3 > side2) {
                side2 = 0;
            } else {
                cameraX = boundX3;
                cameraY = boundY3;
                clamp = true;
            }
        } else if (side3 > 0 && side4 > 0) {
            side4 = (int) (side4 / edgeLength4);
            if ((side3 = (int) (side3 / edgeLength3)) > side4) {
                side4 = 0;
            } else if (side4 > side3) {
                side3 = 0;
            } else {
                cameraX = boundX4;
                cameraY = boundY4;
                clamp = true;
            }
        } else if (side4 > 0 && side1 > 0) {
            side4 = (int) (side4 / edgeLength4);
            side1 = (int) (side1 / edgeLength1);
            if (side4 > side1) {
                side1 = 0;
            } else if (side1 > side4) {
                side4 = 0;
            } else {
                cameraX = boundX1;
                cameraY = boundY1;
                clamp = true;
            }
        }

        // At most one edge is clamped per call, the first positive side in the order 1, 2, 3, 4. A
        // camera that is still past another edge gets corrected on a later frame.
        if (!clamp) {
            if (side1 > 0) {
                clampToEdge(boundX1, boundY1, boundX2, boundY2);
                return;
            }
            if (side2 > 0) {
                clampToEdge(boundX2, boundY2, boundX3, boundY3);
                cameraY--;
                return;
            }
            if (side3 > 0) {
                clampToEdge(boundX3, boundY3, boundX4, boundY4);
                return;
            }
            if (side4 > 0) {
                clampToEdge(boundX4, boundY4, boundX1, boundY1);
            }
        }
    }

    /**
     * Moves the camera to the nearest point of the given edge.
     */
    private static void clampToEdge(int x1, int y1, int x2, int y2) {
        // t is the projection of the camera onto the edge: dot(camera - p1, p2 - p1) / |p2 - p1|².
        // Clamping t to 0..1 picks the nearest point on the segment rather than on the whole line.
        // With p1 (0,0), p2 (10,0) and the camera at (4,7), t is 0.4 and the camera becomes (4,0).
        // A camera at (15,3) gives 1.5, clamped to 1, which is (10,0).
        double dx = x2 - x1;
        double dy = y2 - y1;
        double t;
        if ((t = (((double) cameraX - x1) * (x2 - x1) + ((double) cameraY - y1) * (y2 - y1))
                / (dx * dx + dy * dy)) < 0.0) {
            t = 0.0;
        }
        if (t > 1.0) {
            t = 1.0;
        }
        // The int casts truncate toward zero, so the result can land up to one pixel short of the
        // exact point on the edge.
        cameraX = (int) (x1 + t * (x2 - x1));
        cameraY = (int) (y1 + t * (y2 - y1));
    }

    /**
     * Updates the hint for whatever lies under a resting cursor.
     */
    public static void updateHover() {
        // Only modes 0, 1, 4 and 6 go on to tile tracking. The placement modes restore their title
        // hint whenever it has been cleared, which happens each time the cursor moves.
        switch (mode) {
        case 0:
        case 1:
            break;
        case 4:
            if (message == null) {
                setMessage(Army.title(buildTypes.get(buildIndex), buildLevel));
            }
            break;
        case 6:
            if (message == null) {
                setMessage(Army.title(upgradeTypes[upgradeIndex], 0));
            }
            break;
        default:
            return;
        }
        // The tile is recomputed on every call, even while the cursor moves, because paint uses
        // tileX and tileY to position the placement in modes 4 and 6.
        computeTileFromScreen(cursorX, cursorY);
        // A cursor counts as resting only when both velocities are zero. Friction in moveCursor
        // brings them back to exactly 0.
        if (velocityX == 0 && velocityY == 0) {
            if (!hoverShown) {
                hoverShown = true;
                // The status icon areas are tested first, in order, and the first match supplies a
                // hint in place of the map pick. The boxes here mirror where paint draws each
                // icon.
                setMessage(null);
                boolean changed = false;
                if (mode == 0 || mode == 1) {
                    // This is the top-left box of image 107. Key 6 in the map modes opens dialog
                    // 51 for this same box.
                    if (cursorX < Sprites.width(107) && cursorY < Sprites.height(107)) {
                        setMessage(Sprites.text(63));
                        changed = true;
                    } else if (cursorX > Sprites.screenWidth - Sprites.width(108)
                            && cursorY < Sprites.height(108)) {
                        setMessage(Sprites.text(89));
                        changed = true;
                    } else if (cursorX > Sprites.width(107)
                            && cursorX < Sprites.width(107) + Sprites.width(112)
                            && cursorY < Sprites.height(112)) {
                        // A weather value outside 0 to 2 leaves changed false, so the map pick
                        // below still runs.
                        switch (GameSession.weather) {
                        case 0:
                            setMessage(Sprites.text(72));
                            changed = true;
                            break;
                        case 1:
                            setMessage(Sprites.text(69));
                            changed = true;
                            break;
                        case 2:
                            setMessage(Sprites.text(71));
                            changed = true;
                            break;
                        default:
                            break;
                        }
                    } else if (ItemData.warning && cursorX < Sprites.width(112)
                            && cursorY > Sprites.height(107)
                            && cursorY < Sprites.height(107) + Sprites.height(112)) {
                        setMessage(Sprites.text(68));
                        changed = true;
                    } else if (Unit.workers.size() > 0
                            && cursorX > Sprites.screenWidth - Sprites.width(108) - Sprites.width(112)
                            && cursorY < Sprites.height(112)) {
                        // A percent from 30 to 89 gives no hint. The cursor then falls through to
                        // the map pick, even though it is over the status bar.
                        if (ItemData.percent < 30) {
                            setMessage(Sprites.text(70));
                            changed = true;
                        } else if (ItemData.percent >= 90) {
                            setMessage(Sprites.text(66));
                            changed = true;
                        }
                    } else if (Army.headquarters != null) {
                        // The first slot below image 108 explains the homeless icon when that icon
                        // is shown, and otherwise the missing-construction icon. The second slot
                        // only has a hint when no construction exists, which matches paint moving
                        // that icon down one slot while the homeless icon is shown.
                        if (cursorX > Sprites.screenWidth - Sprites.width(112)
                                && cursorY > Sprites.height(108)
                                && cursorY < Sprites.height(108) + Sprites.height(112)) {
                            if (Unit.homeless.size() > 0) {
                                setMessage(Sprites.text(67));
                                changed = true;
                            } else if (Army.constructions.size() == 0) {
                                setMessage(Sprites.text(73));
                                changed = true;
                            }
                        } else if (cursorX > Sprites.screenWidth - Sprites.width(112)
                                && cursorY > Sprites.height(108) + Sprites.height(112)
                                && cursorY < Sprites.height(108) + (Sprites.height(112) << 1)
                                && Army.constructions.size() == 0) {
                            setMessage(Sprites.text(73));
                            changed = true;
                        }
                    }
                }
                // A status hint clears inspected, so drawHoverInfo draws no building tooltip over
                // it.
                if (changed) {
                    inspected = null;
                    return;
                }
                // setMode(1) clears hoverShown again, so the next call repeats the pick once in
                // mode 1 before the flag stays set.
                pickAtCursor();
                if (mode == 0) {
                    setMode(1);
                    return;
                }
            }
        } else {
            // In modes 4 and 6 this clears the build title, and the switch above sets it again on
            // the next call because message is null by then.
            hoverShown = false;
            hoveredBlock = null;
            inspected = null;
            setMessage(null);
            if (mode == 1) {
                setMode(0);
            }
        }
    }

    /**
     * Moves the cursor and scrolls the camera at the screen borders.
     */
    public static void moveCursor() {
        // While a direction is held, the speed grows by acceleration on each call up to ±maxSpeed.
        // Without one, friction pulls it toward zero and snaps it to 0 once |v| ≤ friction. With
        // maxSpeed 9, acceleration 1 and friction 2, holding right gives 1, 2 … 9, and releasing
        // it gives 7, 5, 3, 1, 0.
        if (directionX != 0) {
            if (Math.abs(velocityX += acceleration * directionX) > maxSpeed) {
                velocityX = directionX * maxSpeed;
            }
        } else if (Math.abs(velocityX) > friction) {
            velocityX -= friction * Sprites.sign(velocityX);
        } else {
            velocityX = 0;
        }
        // The vertical axis scales both the acceleration and the cap by speedFactor, but not the
        // friction. A factor of 3 with the numbers above lets the vertical speed reach 27, growing
        // by 3 on each call.
        if (directionY != 0) {
            if (Math.abs(velocityY += acceleration * speedFactor * directionY) > maxSpeed * speedFactor) {
                velocityY = directionY * maxSpeed * speedFactor;
            }
        } else if (Math.abs(velocityY) > friction) {
            velocityY -= friction * Sprites.sign(velocityY);
        } else {
            velocityY = 0;
        }
        cursorX += velocityX;
        cursorY += velocityY;
        // Modes 30 and up, such as 35, keep the cursor a tenth of the screen away from each edge
        // and turn any overshoot into camera movement. On a 240-pixel-wide screen the margin is
        // 24, so a cursor at 20 moves the camera 4 pixels left and returns to 24.
        if (mode >= 30) {
            if (cursorX < Sprites.screenWidth / 10) {
                cameraX -= Sprites.screenWidth / 10 - cursorX;
                cursorX = Sprites.screenWidth / 10;
            }
            if (cursorY < Sprites.screenHeight / 10) {
                cameraY -= Sprites.screenHeight / 10 - cursorY;
                cursorY = Sprites.screenHeight / 10;
            }
            if (cursorX > Sprites.screenWidth - 2 - Sprites.screenWidth / 10) {
                cameraX += cursorX - (Sprites.screenWidth - 2 - Sprites.screenWidth / 10);
                cursorX = Sprites.screenWidth - 2 - Sprites.screenWidth / 10;
            }
            if (cursorY > Sprites.screenHeight - 3 - Sprites.screenHeight / 10) {
                cameraY += cursorY - (Sprites.screenHeight - 3 - Sprites.screenHeight / 10);
                cursorY = Sprites.screenHeight - 3 - Sprites.screenHeight / 10;
            }
        } else {
            // Other modes let the cursor reach the screen border: right at screenWidth - 2, bottom
            // at screenHeight - 3. Any overshoot scrolls the camera by the same number of pixels,
            // so pushing against an edge moves the map.
            if (cursorX < 0) {
                cameraX += cursorX;
                cursorX = 0;
            }
            if (cursorY < 0) {
                cameraY += cursorY;
                cursorY = 0;
            }
            if (cursorX > Sprites.screenWidth - 2) {
                cameraX += cursorX - (Sprites.screenWidth - 2);
                cursorX = Sprites.screenWidth - 2;
            }
            if (cursorY > Sprites.screenHeight - 3) {
                cameraY += cursorY - (Sprites.screenHeight - 3);
                cursorY = Sprites.screenHeight - 3;
            }
        }
    }

    private static void clearRows() {
        rowIcons.clear();
        rowActions.clear();
    }

    /**
     * The new row becomes the selected row, so after building a list the last row added is
     * selected unless the caller resets selectedRow.
     */
    private static void addRow(int icon, int action) {
        rowIcons.add(icon);
        rowActions.add(action);
        selectedRow = rowIcons.size - 1;
    }

    /**
     * Buttons are spaced evenly from panelX + 20 to panelX + panelWidth - 20, and a single button
     * is placed at the right end. With panelWidth 136 and three rows, step is 96 / 2 = 48, so the
     * buttons sit at panelX + 20, + 68 and + 116.
     */
    private static void drawRows(Graphics g, int y) {
        if (rowIcons.size > 0) {
            int x = rowIcons.size != 1 ? panelX + 20 : panelX + panelWidth - 20;
            int step = (panelWidth - 40) / Math.max(rowIcons.size - 1, 1);
            for (int i = 0; i < rowIcons.size; i++) {
                Sprites.drawFrame(g, x + i * step, y, rowIcons.get(i), rowActions.get(i));
            }
            if (focusArea == 3) {
                Sprites.drawFrame(g, x + selectedRow * step, y, 168, 16549);
            }
        }
    }

    /**
     * previousRow and nextRow wrap around the ends, then refresh the hint for the new row and play
     * sound 30.
     */
    private static void previousRow() {
        if (selectedRow > 0) {
            selectedRow--;
        } else {
            selectedRow = rowIcons.size - 1;
        }
        setMessage(rowHint());
        Sprites.playSound(30);
    }

    private static void nextRow() {
        if (selectedRow < rowIcons.size - 1) {
            selectedRow++;
        } else {
            selectedRow = 0;
        }
        setMessage(rowHint());
        Sprites.playSound(30);
    }

    /**
     * Returns the action of the selected row, or -1 if the row is disabled.
     */
    private static int selectedAction() {
        // Only icon 161 counts as enabled. A disabled row yields -1, which every action switch in
        // keyPressed ignores or treats as its default.
        if (rowIcons.get(selectedRow) == 161) {
            return rowActions.get(selectedRow);
        }
        return -1;
    }

    /**
     * focusHint gives the hint for the focused dialog line in modes 10, 21 and 26. Any other mode
     * returns null, and setMessage hides the bar for null.
     */
    private static String focusHint() {
        switch (mode) {
        case 10:
            if (focusedLine == 0) {
                return Sprites.text(87);
            }
            return Sprites.text(83);
        case 21:
            if (focusedLine == 0) {
                return Sprites.text(60);
            }
            return Sprites.text(61);
        case 26:
            return Sprites.text(81);
        default:
            return null;
        }
    }

    /**
     * Action 4 shows the inspected building's title. Action 5 shows text 86 in the inventory,
     * overview and description views, and in other modes a text that depends on whether the
     * building is complete. Other cases, or a null inspected, return null.
     */
    private static String rowHint() {
        switch (rowActions.get(selectedRow)) {
        case 0:
            return Sprites.text(85);
        case 1:
            return Sprites.text(76);
        case 2:
            return Sprites.text(82);
        case 4:
            if (inspected != null) {
                return Army.title(inspected.type, inspected.level);
            }
            break;
        case 5:
            switch (mode) {
            case 23:
            case 22:
            case 29:
                return Sprites.text(86);
            default:
                break;
            }

            if (inspected != null) {
                if (inspected.isComplete()) {
                    return Sprites.text(84);
                } else {
                    return Sprites.text(75);
                }
            }
            break;
        default:
            break;
        }

        return null;
    }

    private static void drawMessage(Graphics g) {
        // While gameSpeed is below 1, which setMode gives to modes -2 and 25, or while there is no
        // headquarters, the hint bar is not drawn even if message is set.
        if (GameSession.gameSpeed < 1 || Army.headquarters == null) {
            return;
        } else if (message != null) {
            // The bar is at least two image-113 heights tall and grows with the text. It is
            // anchored to the bottom of the screen and leaves width(150) + 8 pixels free on both
            // sides, for the soft-key corners.
            int h = Sprites.height(113) + Math.max(message.height, Sprites.height(113));
            int top = Sprites.screenHeight - h;
            Sprites.drawPanel(g, Sprites.width(150) + 8, top,
                    Sprites.screenWidth - 2 * Sprites.width(150) - 16, h, 113);
            message.draw(g, Sprites.screenWidth / 2, top + h / 2, 3);
        }
    }

    private static void setMessage(String str) {
        if (str == null) {
            message = null;
        } else {
            // The scroller is 40 pixels narrower than the bar drawn by drawMessage, which leaves
            // padding on both sides.
            message = new TextScroller(Sprites.screenWidth - 40 - (Sprites.width(150) << 1) - 16,
                    Sprites.lineHeight(1), 5);
            message.addText(str, new int[] { 17, -1, -1, 1, 0, Sprites.color(25), Sprites.color(25) });
            message.setStep(2, 0);
            message.resetPause();
        }
    }

    /**
     * Draws the details of the building or block under the cursor.
     */
    private static void drawHoverInfo(Graphics g) {
        // Priority runs from the inspected building, to an unowned block, to a solid empty tile.
        // Buildings with a production queue show their three queue counts stacked 24 pixels apart
        // above the cursor.
        if (inspected != null) {
            if (inspected.queue != null) {
                // Each count is ORed into a constant tag, and SlotPainter reads the value back.
                // The same tags reappear in drawProductionPanel.
                int shipCount = 786432 | inspected.queue.getShipCount();
                int unitCount = 851968 | inspected.queue.getUnitCount();
                int fleetCount = 1245184 | inspected.queue.getFleetCount();
                SlotPainter.drawSlot(g, cursorX - 26, cursorY - 72, shipCount, false, 2);
                SlotPainter.drawSlot(g, cursorX - 26, cursorY - 72 + 24, unitCount, false, 2);
                SlotPainter.drawThreeCells(g, cursorX - 26, cursorY - 72 + (24 << 1), fleetCount, false, 2);
            } else if (inspected.state == 0) {
                if (inspected.isComplete()) {
                    switch (inspected.type) {
                    case 2:
                        SlotPainter.drawMarker(g, cursorX, cursorY, 327681);
                        break;
                    case 3:
                        SlotPainter.drawBadge(g, cursorX, cursorY, 1310720 | inspected.workers(), 1);
                        break;
                    case 4:
                    case 6:
                    case 8:
                    case 9:
                    case 12:
                        if (inspected.firstCount() > 0) {
                            SlotPainter.drawKindBadge(g, cursorX, cursorY, 1179648 | inspected.workers(),
                                    inspected.firstKind());
                        } else {
                            SlotPainter.drawBadge(g, cursorX, cursorY, 1179648, 1);
                        }
                        break;
                    case 5:
                        // One type-5 building owns blocks of several types, so the badge follows
                        // the hovered block. pickAtCursor sets inspected to the owner even when
                        // the block type is not 160.
                        switch (hoveredBlock.type) {
                        case 160:
                            if (inspected.firstCount() > 0 && inspected.secondCount() > 0) {
                                SlotPainter.drawThreeItems(g, cursorX, cursorY, 1179648 | inspected.workers(),
                                        inspected.firstKind(), inspected.secondKind());
                            } else if (inspected.firstCount() > 0) {
                                SlotPainter.drawKindBadge(g, cursorX, cursorY, 1179648 | inspected.workers(),
                                        inspected.firstKind());
                            } else if (inspected.secondCount() > 0) {
                                SlotPainter.drawKindBadge(g, cursorX, cursorY, 1179648 | inspected.workers(),
                                        inspected.secondKind());
                            } else {
                                SlotPainter.drawBadge(g, cursorX, cursorY, 1179648, 1);
                            }
                            break;
                        case 96:
                            SlotPainter.drawMarker(g, cursorX, cursorY, 262145);
                            break;
                        case 112:
                            // The timer is clamped at 0, so a negative timer shows as zero.
                            SlotPainter.drawBadge(g, cursorX, cursorY, 196608 | Math.max(0, hoveredBlock.timer), 2);
                            break;
                        default:
                            break;
                        }

                        break;
                    case 7:
                    case 10:
                        if (inspected.firstCount() > 0 && inspected.secondCount() > 0) {
                            SlotPainter.drawThreeItems(g, cursorX, cursorY, 1179648 | inspected.workers(),
                                    inspected.firstKind(), inspected.secondKind());
                        } else if (inspected.firstCount() > 0) {
                            SlotPainter.drawKindBadge(g, cursorX, cursorY, 1179648 | inspected.workers(),
                                    inspected.firstKind());
                        } else if (inspected.secondCount() > 0) {
                            SlotPainter.drawKindBadge(g, cursorX, cursorY, 1179648 | inspected.workers(),
                                    inspected.secondKind());
                        } else {
                            SlotPainter.drawBadge(g, cursorX, cursorY, 1179648, 1);
                        }
                        break;
                    case 13:
                        SlotPainter.drawBadge(g, cursorX, cursorY, 786432 | inspected.occupants, 1);
                        break;
                    case 14:
                        SlotPainter.drawBadge(g, cursorX, cursorY, 851968 | inspected.occupants, 1);
                        break;
                    default:
                        break;
                    }
                } else {
                    SlotPainter.drawSlot(g, cursorX - 19, cursorY - 51, 1179648 | inspected.workers(), false, 1);
                    SlotPainter.drawValueBar(g, cursorX - 19, cursorY - 51 + 24 - 3,
                            983040 | inspected.health - inspected.damage, inspected.health, false, 38);
                }
            } else if (inspected.state == 1) {
                SlotPainter.drawMarker(g, cursorX, cursorY, 1245185);
            } else {
                SlotPainter.drawMarker(g, cursorX, cursorY, 983040);
            }
        } else if (hoveredBlock != null) {
            // Without a building, only blocks of type 16 and 32 get a tooltip. Other block types
            // show only the title hint that pickAtCursor set.
            switch (hoveredBlock.type) {
            case 16:
                SlotPainter.drawBadge(g, cursorX, cursorY, hoveredBlock.timer, 2);
                break;
            case 32:
                SlotPainter.drawIconSlot(g, cursorX - 24, cursorY - 24, 65537, false);
                SlotPainter.drawIconSlot(g, cursorX, cursorY - 24, 524289, false);
                break;
            default:
                break;
            }
        } else if (hoveredSlot != null && hoveredSlot.isSolid()) {
            SlotPainter.drawMarker(g, cursorX, cursorY, 131073);
        }
    }

    /**
     * The frame is drawn first, row by row, and the y of each row is remembered in dy1 and the
     * following variables. The contents are then drawn on top at those positions, so the frame and
     * the contents stay aligned if a row's height changes.
     */
    private static void drawOverview(Graphics g) {
        int slotX = panelX + 10;
        int slotY = panelY;
        slotY += SlotPainter.headerRow(g, panelX, slotY, panelWidth);
        int dy1 = slotY;
        slotY += SlotPainter.row(g, panelX, slotY, panelWidth);
        int dy2 = slotY;
        slotY += SlotPainter.row(g, panelX, slotY, panelWidth);
        int dy3 = slotY;
        slotY += SlotPainter.row(g, panelX, slotY, panelWidth);
        // The unit section is drawn only when the centred panel starts more than three image-113
        // heights below the top, which happens only on tall enough screens.
        if (panelY > Sprites.height(113) * 3) {
            slotY += SlotPainter.separatorRow(g, panelX, slotY, panelWidth);
            int dy4 = slotY;
            slotY += SlotPainter.row(g, panelX, slotY, panelWidth);
            int dy5 = slotY;
            slotY += SlotPainter.row(g, panelX, slotY, panelWidth);
            slotY += SlotPainter.footerRow(g, panelX, slotY, panelWidth);
            SlotPainter.drawSlot(g, slotX, dy4, 786432 | Unit.kind3Units.size(), false, 2);
            SlotPainter.drawSlot(g, slotX, dy5, 851968 | Unit.kind2Units.size(), false, 2);
            // The wide cell is centred vertically between the two slot rows and starts past the
            // 24-pixel slot, the 28-pixel count and a 2-pixel gap.
            SlotPainter.drawThreeCells(g, slotX + 24 + 28 + 2, dy4 + (dy5 - dy4) / 2,
                    1245184 | Unit.kind4Units.size(), false, 2);
        } else {
            slotY += SlotPainter.footerRow(g, panelX, slotY, panelWidth);
        }

        SlotPainter.drawTitle(g, panelX, panelY, panelWidth, 48);
        // This reads Army.headquarters directly. Mode 23 is reached from the radial menu only
        // while a headquarters exists, or by inspecting a building of type 0.
        SlotPainter.drawTickMarks(g, panelX + panelWidth - 6, panelY, Army.headquarters.level, LabelText.maxLevel(0));
        SlotPainter.drawSlot(g, slotX, dy1, 1179648 | Unit.workers.size(), false, 2);
        SlotPainter.drawLimitedSlot(g, slotX, dy2, 1179648 | Unit.jobless.size(), false, 2, 16, false);
        SlotPainter.drawMarkedSlot(g, slotX, dy3, 1048576, false, 16487, true);

        slotX += 54;
        SlotPainter.drawSlot(g, slotX, dy1, 1310720 | Unit.kind1Units.size(), false, 2);
        SlotPainter.drawLimitedSlot(g, slotX, dy2, 983040 | Army.damaged.size(), false, 2, 16, false);
        // The bar starts after the 24-pixel icon and a 2-pixel gap, and ends 6 pixels before the
        // panel's right edge.
        slotX = panelX + 10 + 2 + 24;
        SlotPainter.drawValueBar(g, slotX, dy3, 1048576 | ItemData.percent, 100, false,
                panelWidth - (slotX - panelX) - 6);

        drawRows(g, slotY);
    }

    private static void drawInventory(Graphics g) {
        int slotX = panelX + 10;
        int slotY = panelY;
        int dy1 = slotY;
        slotY += SlotPainter.headerRow(g, panelX, slotY, panelWidth);
        int dy2 = slotY;
        slotY += SlotPainter.row(g, panelX, slotY, panelWidth);
        int listTop = slotY + SlotPainter.separatorRow(g, panelX, slotY, panelWidth);
        int listY = listTop;
        // A full list moves its second row up by 13 pixels, so the frame is half a row shorter and
        // a partly visible row hints that more follow. setMode adds those 13 pixels to maxScroll
        // so the last item can still scroll into view.
        if (visibleLines == maxLines) {
            listY += SlotPainter.row(g, panelX, listY, panelWidth);
            listY -= 13;
            for (int i = 1; i < visibleLines; i++) {
                listY += SlotPainter.row(g, panelX, listY, panelWidth);
            }
        } else {
            for (int i = 0; i < visibleLines; i++) {
                listY += SlotPainter.row(g, panelX, listY, panelWidth);
            }
        }
        int dy3 = listY;
        listY += SlotPainter.footerRow(g, panelX, listY, panelWidth);

        SlotPainter.drawTitle(g, panelX, dy1, panelWidth, 158);
        if (inspected != null) {
            SlotPainter.drawTickMarks(g, panelX + panelWidth - 6, dy1, inspected.level,
                    LabelText.maxLevel(inspected.type));
        }

        SlotPainter.drawSlot(g, slotX, dy2, ItemData.encode(1114112), false, 3);
        slotX += 68;
        SlotPainter.drawSlot(g, slotX, dy2, ItemData.encode(983040) | ItemData.maxAmount, false, 2);

        slotX = panelX + 10;
        // The clip covers only the list area. Saving and restoring it keeps the scroll track and
        // buttons drawn afterwards from being cut off.
        Sprites.saveClip(g);
        g.setClip(0, listTop - 1, Sprites.screenWidth, dy3 - listTop + 1);
        // Only the rows that can show are drawn, with one extra for a partly visible row. With 8
        // items, 6 visible and scrollOffset 65, first is 2 and end is min(9, 8) = 8, and item 2
        // starts at listTop - 13, partly clipped.
        int first = scrollOffset / 26;
        int end = Math.min(first + visibleLines + 1, inventoryItems.size);
        for (int i = first; i < end; i++) {
            int item = ItemData.encode(inventoryItems.get(i));
            SlotPainter.drawSlot(g, slotX, listTop - scrollOffset + i * 26, item, false, 2);
        }
        slotX += 54;
        for (int i = first; i < end; i++) {
            int item = ItemData.encode(inventoryItems.get(i));
            SlotPainter.drawValueBar(g, slotX, listTop - scrollOffset + i * 26, item, ItemData.maxAmount, false,
                    panelWidth - (slotX - panelX) - 6);
        }
        Sprites.restoreClip(g);
        SlotPainter.drawScrollTrack(g, panelX + panelWidth, listTop, dy3 - listTop, scrollOffset, maxScroll);

        drawRows(g, listY);
    }

    private static void drawTradeList(Graphics g) {
        if (focusedLine != -1) {
            // With a focused line, each paint moves scrollOffset halfway toward centring it, so
            // the list glides. For focusedLine 5, visibleLines 4 and offset 0, the target is 78
            // and the offset goes 39, 58, 68, 73, 75, 76, 77, then stays at 77 because the halved
            // remainder truncates to 0.
            scrollOffset += ((focusedLine - visibleLines / 2) * 26 - scrollOffset) / 2;
        }
        // The eased value is clamped here, so a line near either end of the list cannot scroll
        // past the content.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));

        int slotY = panelY;
        slotY += SlotPainter.headerRow(g, panelX, slotY, panelWidth);
        int dy1 = slotY;
        slotY += SlotPainter.row(g, panelX, slotY, panelWidth);
        int listTop = slotY + SlotPainter.separatorRow(g, panelX, slotY, panelWidth);
        int listY = listTop;
        if (visibleLines == maxLines) {
            listY += SlotPainter.row(g, panelX, listY, panelWidth);
            listY -= 13;
            for (int i = 1; i < visibleLines; i++) {
                listY += SlotPainter.row(g, panelX, listY, panelWidth);
            }
        } else {
            for (int i = 0; i < visibleLines; i++) {
                listY += SlotPainter.row(g, panelX, listY, panelWidth);
            }
        }
        int dy3 = listY;
        listY += SlotPainter.footerRow(g, panelX, listY, panelWidth);

        int slotX = panelX + 10;
        Sprites.saveClip(g);
        g.setClip(0, listTop - 1, Sprites.screenWidth, dy3 - listTop + 1);

        // i is both the start of the range and the counter of the second loop, which reads each
        // value again. The first loop uses its own counter so that i still holds the start.
        int i = scrollOffset / 26;
        int end = Math.min(i + visibleLines + 1, tradeItems.size);
        for (int k = i; k < end; k++) {
            int item = ItemData.encode(tradeItems.get(k));
            SlotPainter.drawSlot(g, slotX, listTop - scrollOffset + k * 26, item, focusedLine == k, 2);
        }
        slotX += 54;
        int rate = 0;
        int kind = 0;
        int amount = 0;
        for (; i < end; i++) {
            int item = ItemData.encode(tradeItems.get(i));
            // The bar spans from the amount minus outflow to the amount plus inflow, scaled to
            // ItemData.maxAmount.
            int low = ItemData.amount(item) - ItemData.outflow(item);
            int high = ItemData.amount(item) + ItemData.inflow(item);

            // The kind, amount and rate of the focused entry are kept for the header drawn after
            // the loop. If no entry is focused, rate stays 0 and the header shows empty slots.
            if (focusedLine == i) {
                kind = ItemData.kind(item);
                amount = ItemData.amount(item);
                rate = ItemData.rate(item);
                SlotPainter.drawRangeBar(g, slotX, listTop - scrollOffset + i * 26, item, low, high,
                        ItemData.maxAmount, true, panelWidth - (slotX - panelX) - 6);
                SlotPainter.drawHighlight(g, panelX, listTop - scrollOffset + i * 26, panelWidth);
            } else {
                SlotPainter.drawRangeBar(g, slotX, listTop - scrollOffset + i * 26, item, low, high,
                        ItemData.maxAmount, false, panelWidth - (slotX - panelX) - 6);
            }
        }
        Sprites.restoreClip(g);
        SlotPainter.drawScrollTrack(g, panelX + panelWidth, listTop, dy3 - listTop, scrollOffset, maxScroll);
        // setMode caps the width at min(180, screenWidth - 48), so a 240-pixel screen gives 180
        // and the wide header with icon, arrow and rate, while a 176-pixel screen gives 128 and
        // only the rate.
        if (panelWidth > 164) {
            SlotPainter.drawSlot(g, panelX + panelWidth - 66 - 6, dy1, ItemData.encode(1114112), false, 3);
            if (rate != 0) {
                slotX = panelX + 10;
                SlotPainter.drawIconSlot(g, slotX, dy1, kind | amount, false);
                slotX += 26;
                Sprites.drawFrame(g, slotX, dy1 + 12, 152, 0);
                SlotPainter.drawThreeCellsAlt(g, slotX + (Sprites.width(152) + 2), dy1, kind | rate, false, 2);
            } else {
                slotX = panelX + 10;
                SlotPainter.drawEmptySlot(g, slotX, dy1, false, 0);
                slotX += 26;
                Sprites.drawFrame(g, slotX, dy1 + 12, 152, 0);
                SlotPainter.drawEmptySlot(g, slotX + (Sprites.width(152) + 2), dy1, false, 2);
            }
        } else {
            SlotPainter.drawSlot(g, panelX + panelWidth - 52 - 6, dy1, ItemData.encode(1114112), false, 2);
            if (rate != 0) {
                SlotPainter.drawThreeCellsAlt(g, panelX + 10, dy1, kind | rate, false, 2);
            } else {
                SlotPainter.drawEmptySlot(g, panelX + 10, dy1, false, 2);
            }
        }

        SlotPainter.drawTitle(g, panelX, panelY, panelWidth, 157);
        if (inspected != null) {
            SlotPainter.drawTickMarks(g, panelX + panelWidth - 6, panelY, inspected.level,
                    LabelText.maxLevel(inspected.type));
        }

        drawRows(g, listY);
    }

    private static void drawBuildingPanel(Graphics g) {
        int slotX = panelX + 10;
        boolean workersSelected = focusArea == 1 && focusedLine == 0;
        boolean splitSelected = focusArea == 1 && focusedLine == 1;

        int dy1 = panelY;
        int dy2 = dy1 + SlotPainter.headerRow(g, panelX, dy1, panelWidth);
        int dy3 = dy2 + SlotPainter.row(g, panelX, dy2, panelWidth);
        int slotY = dy3;

        // The extra line appears only when both capacities are positive. setMode(10) sets lastLine
        // to 1 under the same test, so focus never reaches a missing line.
        if (inspected.firstCapacity() > 0 && inspected.secondCapacity() > 0) {
            slotY += SlotPainter.row(g, panelX, slotY, panelWidth);
        }

        if (LabelText.capacity(inspected.type, inspected.level) > 0) {
            // the storage row replaces the second row position
            dy3 = slotY + SlotPainter.separatorRow(g, panelX, slotY, panelWidth);
            slotY = dy3 + SlotPainter.row(g, panelX, dy3, panelWidth);
        }

        int dy4 = slotY + SlotPainter.footerRow(g, panelX, slotY, panelWidth);

        SlotPainter.drawTitle(g, panelX, dy1, panelWidth, titleIcon(inspected.type));

        if (inspected != null) {
            SlotPainter.drawTickMarks(g, panelX + panelWidth - 6, dy1, inspected.level,
                    LabelText.maxLevel(inspected.type));
        }

        SlotPainter.drawIconSlot(g, slotX, dy2, 1179648 | inspected.workers(), workersSelected);
        slotX += 26;
        SlotPainter.drawLevelBar(g, slotX, dy2, 1179648 | inspected.workers(), inspected.maxWorkers(),
                workersSelected, panelWidth - (slotX - panelX) - 6);

        // The split bar shows the workers divided between the two kinds. live is the first count
        // capped at the total, and the right 26 pixels stay free for the second kind's icon.
        if (inspected.firstCapacity() > 0 && inspected.secondCapacity() > 0) {
            int value1 = ItemData.kind(inspected.firstKind()) | inspected.firstCount();
            int value2 = ItemData.kind(inspected.secondKind()) | inspected.secondCount();
            slotX = panelX + 10;
            SlotPainter.drawIconSlot(g, slotX, dy3, value1 | 1, splitSelected);
            slotX += 26;
            int width = panelWidth - (slotX - panelX) - 6 - 24 - 2;
            int total = inspected.workers();
            int barY = dy3 + 3;
            // live = min(first count, workers), so a first count above the worker total still
            // fills the bar exactly.
            int live = Math.min(ItemData.amount(value1), total);
            int posKind = ItemData.kind(value1) >> 16;
            int negKind = ItemData.kind(value2) >> 16;
            int pos = live > 0 ? ItemData.kindColors[posKind] : 96;
            int neg = ItemData.kindColors[negKind];

            // Frame 95 instead of 94 marks the bar as focused. The 4 pixels removed next keep the
            // stripes inside the bar's border.
            Sprites.drawBar(g, slotX, barY, width, splitSelected ? 95 : 94);
            width -= 4;

            // With total 0, live is also 0, so this branch draws one plain stripe. pos then takes
            // colour 96, because live > 0 is false.
            if (live == total) {
                SlotPainter.drawStripe(g, slotX, barY, width, pos);
                for (int i = 1; i < live; i++) {
                    Sprites.drawFrame(g, slotX + i * (width / live), barY, pos, 16476);
                }
            } else if (live > 0) {
                // prefix is live/total of the width, rounded down to a multiple of live so the
                // dividers are evenly spaced. With width 64, total 4 and live 1, prefix is 16, the
                // second kind's stripe starts at 18 and is 46 wide, and its dividers fall at 32
                // and 48.
                int prefix = live * width / total / live * live;
                SlotPainter.drawStripe(g, slotX, barY, prefix, pos);
                for (int i = 1; i < live; i++) {
                    Sprites.drawFrame(g, slotX + i * (prefix / live), barY, pos, 16476);
                }
                if (width - prefix - 2 > 0) {
                    SlotPainter.drawStripe(g, slotX + prefix + 2, barY, width - prefix - 2, neg);
                }
                for (int i = 1; i < total - live; i++) {
                    Sprites.drawFrame(g, slotX + prefix + i * (width / total), barY, neg, 16476);
                }
            } else {
                SlotPainter.drawStripe(g, slotX, barY, width, neg);
                for (int i = 1; i < total; i++) {
                    Sprites.drawFrame(g, slotX + i * (width / total), barY, neg, 16476);
                }
            }

            SlotPainter.drawIconSlot(g, panelX + panelWidth - 24 - 6, dy3, value2 | 1, splitSelected);
        }

        if (LabelText.capacity(inspected.type, inspected.level) > 0) {
            slotX = panelX + 10;
            SlotPainter.drawIconSlot(g, slotX, dy3, inspected.stored(), false);
            slotX += 26;
            SlotPainter.drawLevelBar(g, slotX, dy3, inspected.stored(),
                    LabelText.capacity(inspected.type, inspected.level), false,
                    panelWidth - (slotX - panelX) - 6);
        }

        drawRows(g, dy4);

        if (focusArea == 1) {
            if (focusedLine == 0) {
                SlotPainter.drawHighlight(g, panelX, dy2, panelWidth);
                return;
            }
            SlotPainter.drawHighlight(g, panelX, dy3, panelWidth);
        }
    }

    private static void drawRepairPanel(Graphics g) {
        int slotX = panelX + 10;
        boolean workersSelected = focusArea == 1 && focusedLine == 0;

        int dy1 = panelY;
        int slotY = dy1;
        slotY += SlotPainter.headerRow(g, panelX, slotY, panelWidth);

        int dy2 = slotY;
        slotY += SlotPainter.row(g, panelX, slotY, panelWidth);

        slotY += SlotPainter.separatorRow(g, panelX, slotY, panelWidth);

        int dy3 = slotY;
        slotY += SlotPainter.row(g, panelX, slotY, panelWidth);

        slotY += SlotPainter.footerRow(g, panelX, slotY, panelWidth);

        SlotPainter.drawTitle(g, panelX, dy1, panelWidth, titleIcon(inspected.type));

        if (inspected != null) {
            SlotPainter.drawTickMarks(g, panelX + panelWidth - 6, dy1, inspected.level,
                    LabelText.maxLevel(inspected.type));
        }

        SlotPainter.drawIconSlot(g, slotX, dy2, 1179648 | inspected.workers(), workersSelected);
        slotX += 26;
        SlotPainter.drawLevelBar(g, slotX, dy2, 1179648 | inspected.workers(), inspected.maxWorkers(),
                workersSelected, panelWidth - (slotX - panelX) - 6);

        int hp = inspected.health - inspected.damage;
        slotX = panelX + 10;
        SlotPainter.drawIconSlot(g, slotX, dy3, 983040 | hp, false);
        slotX += 26;
        // repl becomes 2 once 10 or more units are jobless. It is passed to drawLimitedSlot and
        // takes 14 pixels per step from the health bar, so the slot and the bar always meet.
        int repl = Unit.jobless.size() >= 10 ? 2 : 1;
        SlotPainter.drawValueBar(g, slotX, dy3, 983040 | hp, inspected.health, false,
                panelWidth - (slotX - panelX) - 6 - 24 - repl * 14 - 2);
        SlotPainter.drawLimitedSlot(g, panelX + panelWidth - 6 - 24 - repl * 14, dy3,
                1179648 | Unit.jobless.size(), false, repl, 16, false);

        drawRows(g, slotY);

        if (focusArea == 1 && focusedLine == 0) {
            SlotPainter.drawHighlight(g, panelX, dy2, panelWidth);
        }
    }

    private static void drawProductionPanel(Graphics g) {
        int slotX = panelX + 10;
        boolean shipSelected = focusArea == 1 && focusedLine == 0;
        boolean unitSelected = focusArea == 1 && focusedLine == 1;

        int slotY = panelY;
        slotY += SlotPainter.headerRow(g, panelX, slotY, panelWidth);

        int dy2 = slotY;
        slotY += SlotPainter.row(g, panelX, slotY, panelWidth);

        int dy3 = slotY;
        slotY += SlotPainter.row(g, panelX, slotY, panelWidth);

        slotY += SlotPainter.separatorRow(g, panelX, slotY, panelWidth);

        int dy4 = slotY;
        slotY += SlotPainter.row(g, panelX, slotY, panelWidth);

        slotY += SlotPainter.footerRow(g, panelX, slotY, panelWidth);

        SlotPainter.drawTitle(g, panelX, panelY, panelWidth, 48);

        // Without a queue, every count shows as 0 with the same tags.
        int shipCount = 786432 | (inspected.queue != null ? inspected.queue.getShipCount() : 0);
        SlotPainter.drawIconSlot(g, slotX, dy2, shipCount, shipSelected);
        slotX += 26;
        int width = panelWidth - (slotX - panelX) - 6;
        SlotPainter.drawLevelBar(g, slotX, dy2, shipCount, 5, shipSelected, width);

        int unitCount = 851968 | (inspected.queue != null ? inspected.queue.getUnitCount() : 0);
        slotX = panelX + 10;
        SlotPainter.drawIconSlot(g, slotX, dy3, unitCount, unitSelected);
        slotX += 26;
        width = panelWidth - (slotX - panelX) - 6;
        SlotPainter.drawLevelBar(g, slotX, dy3, unitCount, 5, unitSelected, width);

        int fleetCount = 1245184 | (inspected.queue != null ? inspected.queue.getFleetCount() : 0);
        SlotPainter.drawIconSlot(g, panelX + panelWidth - 24 - 6, dy4, fleetCount, false);

        int x = panelX + 10;
        int y = dy4 + 3;
        int w = panelWidth - 42;
        int total = 5;
        int live = Math.min(ItemData.amount(fleetCount), 5);
        int pos = ItemData.kindColors[ItemData.kind(fleetCount) >> 16];

        // Unlike the split bar in drawBuildingPanel, this one fills from the right. With w = 90
        // after the border and 2 of 5 live, prefix is 36 at x + 54, a grey stripe 52 wide fills
        // the left, and grey dividers fall at 18 and 36.
        Sprites.drawBar(g, x, y, w, 94);
        w -= 4;

        if (live == 5) {
            SlotPainter.drawStripe(g, x, y, w, pos);
            for (int j = 1; j < live; j++) {
                Sprites.drawFrame(g, x + j * (w / live), y, pos, 16476);
            }
        } else if (live > 0) {
            // The divide-then-multiply by live rounds the filled width down to a multiple of live,
            // which keeps its dividers evenly spaced.
            int prefix = live * w / total / live * live;
            SlotPainter.drawStripe(g, x + (w - prefix), y, prefix, pos);
            for (int j = 1; j < live; j++) {
                Sprites.drawFrame(g, x + (w - prefix) + j * (prefix / live), y, pos, 16476);
            }
            if (w - prefix - 2 > 0) {
                SlotPainter.drawStripe(g, x, y, w - prefix - 2, 96);
            }
            for (int j = 1; j < total - live; j++) {
                Sprites.drawFrame(g, x + j * (w / total), y, 96, 16476);
            }
        } else {
            SlotPainter.drawStripe(g, x, y, w, 96);
            for (int j = 1; j < total; j++) {
                Sprites.drawFrame(g, x + j * (w / total), y, 96, 16476);
            }
        }

        drawRows(g, slotY);

        if (focusArea == 1) {
            if (focusedLine == 0) {
                SlotPainter.drawHighlight(g, panelX, dy2, panelWidth);
                return;
            }
            SlotPainter.drawHighlight(g, panelX, dy3, panelWidth);
        }
    }

    private static void drawResearchPanel(Graphics g) {
        int slotX = panelX + 10;
        boolean workersSelected = focusArea == 1 && focusedLine == 0;

        int dy1 = panelY;
        int slotY = dy1;
        slotY += SlotPainter.headerRow(g, panelX, slotY, panelWidth);

        int dy2 = slotY;
        slotY += SlotPainter.row(g, panelX, slotY, panelWidth);

        slotY += SlotPainter.separatorRow(g, panelX, slotY, panelWidth);

        int dy3 = slotY;
        slotY += SlotPainter.row(g, panelX, slotY, panelWidth);

        slotY += SlotPainter.footerRow(g, panelX, slotY, panelWidth);

        SlotPainter.drawTitle(g, panelX, dy1, panelWidth, titleIcon(inspected.type));

        if (inspected != null) {
            SlotPainter.drawTickMarks(g, panelX + panelWidth - 6, dy1, inspected.level,
                    LabelText.maxLevel(inspected.type));
        }

        SlotPainter.drawIconSlot(g, slotX, dy2, 1179648 | inspected.workers(), workersSelected);
        slotX += 26;
        SlotPainter.drawLevelBar(g, slotX, dy2, 1179648 | inspected.workers(), inspected.maxWorkers(),
                workersSelected, panelWidth - (slotX - panelX) - 6);

        slotX = panelX + 10;
        SlotPainter.drawIconSlot(g, slotX, dy3, 917504 | Progress.stageProgress, false);
        slotX += 26;
        int repl = Unit.jobless.size() >= 10 ? 2 : 1;
        int width = panelWidth - (slotX - panelX) - 6 - 24 - repl * 14 - 2;
        // A stage past the end of levelLimits reuses the last limit, so the index never goes out
        // of bounds. The stage count shown beside the bar is capped at the table length.
        int limitIndex = Math.min(LabelText.levelLimits.length - 1, Progress.stage);
        SlotPainter.drawValueBar(g, slotX, dy3, 917504 | Progress.stageProgress, LabelText.levelLimits[limitIndex],
                false, width);
        int shown = Math.min(LabelText.levelLimits.length, Progress.stage);
        SlotPainter.drawLimitedSlot(g, panelX + panelWidth - 6 - 24 - repl * 14, dy3, 917504 | shown, false,
                repl, -1, false);

        drawRows(g, slotY);

        if (focusArea == 1 && focusedLine == 0) {
            SlotPainter.drawHighlight(g, panelX, dy2, panelWidth);
        }
    }

    private static void drawStockPanel(Graphics g) {
        int slotX = panelX + 10;
        int slotY = panelY;
        int dy1 = slotY;

        slotY += SlotPainter.headerRow(g, panelX, slotY, panelWidth);

        int dy2 = slotY;
        slotY += SlotPainter.row(g, panelX, slotY, panelWidth);

        slotY += SlotPainter.footerRow(g, panelX, slotY, panelWidth);

        SlotPainter.drawTitle(g, panelX, dy1, panelWidth, titleIcon(inspected.type));

        if (inspected != null) {
            SlotPainter.drawTickMarks(g, panelX + panelWidth - 6, dy1, inspected.level,
                    LabelText.maxLevel(inspected.type));
        }

        // This indexes workerLimits by the building's level, so a level at or past the table
        // length would throw.
        SlotPainter.drawSlot(g, slotX, dy2, 1179648 | LabelText.workerLimits[inspected.level], false, 2);
        slotX += 54;
        SlotPainter.drawSlot(g, slotX, dy2, 1310720 | inspected.maxWorkers(), false, 2);

        drawRows(g, slotY);
    }

    /**
     * Choice 0 draws every entry that is available under the same tests keyPressed uses in mode 2.
     * A chosen entry blinks: while HG.ticks / 90 is even, frame 165 is drawn too, so ticks 0 to 89
     * show it and 90 to 179 hide it.
     */
    private static void drawRadialMenu(Graphics g) {
        switch (menuChoice) {
        case 1:
            Sprites.drawFrame(g, cursorX, cursorY, 166, 16540);
            if (HG.ticks / 90 % 2 == 0) {
                Sprites.drawFrame(g, cursorX, cursorY, 165, 16524);
                return;
            }
            break;
        case 2:
            Sprites.drawFrame(g, cursorX, cursorY, 166, ItemData.isAdvanced() ? 16543 : 16542);
            if (HG.ticks / 90 % 2 == 0) {
                Sprites.drawFrame(g, cursorX, cursorY, 165, 16527);
                return;
            }
            break;
        case 3:
            Sprites.drawFrame(g, cursorX, cursorY, 166, 16541);
            if (HG.ticks / 90 % 2 == 0) {
                Sprites.drawFrame(g, cursorX, cursorY, 165, 16526);
                return;
            }
            break;
        case 4:
            Sprites.drawFrame(g, cursorX, cursorY, 166, 16544);
            if (HG.ticks / 90 % 2 == 0) {
                Sprites.drawFrame(g, cursorX, cursorY, 165, 16525);
                return;
            }
            break;
        default:
            SlotPainter.drawDoubleMark(g, cursorX, cursorY);
            if (GameSession.gameStarted && buildTypes.size > 0) {
                Sprites.drawFrame(g, cursorX, cursorY, 166, 16540);
            }
            if (Army.headquarters != null) {
                Sprites.drawFrame(g, cursorX, cursorY, 166, 16544);
                Sprites.drawFrame(g, cursorX, cursorY, 166, ItemData.isAdvanced() ? 16543 : 16542);
                Sprites.drawFrame(g, cursorX, cursorY, 166, 16541);
            }
            if (GameSession.gameStarted && buildTypes.size > 0) {
                Sprites.drawFrame(g, cursorX, cursorY, 165, 16524);
            }
            if (Army.headquarters != null) {
                Sprites.drawFrame(g, cursorX, cursorY, 165, 16525);
                Sprites.drawFrame(g, cursorX, cursorY, 165, 16526);
                Sprites.drawFrame(g, cursorX, cursorY, 165, 16527);
            }
            Sprites.drawFrame(g, cursorX, cursorY, 168, 16549);
            break;
        }
    }

    /**
     * In the placement modes the cursor is a fixed frame. Elsewhere, a cursor within half of frame
     * 165's size from an edge is drawn as an edge arrow, checking left, right, top and bottom in
     * that order, and the normal cursor is skipped.
     */
    private static void drawCursor(Graphics g) {
        switch (mode) {
        case 4:
        case 6:
            Sprites.drawFrame(g, cursorX, cursorY, 168, 16550);
            return;
        default:
            break;
        }

        boolean border = false;

        if (cursorX < Sprites.width(165) / 2) {
            border = true;
            Sprites.drawFrame(g, cursorX, cursorY, 165, 16530);
        } else if (cursorX > Sprites.screenWidth - Sprites.width(165) / 2) {
            border = true;
            Sprites.drawFrame(g, cursorX, cursorY, 165, 16531);
        } else if (cursorY < Sprites.height(165) / 2) {
            border = true;
            Sprites.drawFrame(g, cursorX, cursorY, 165, 16528);
        } else if (cursorY > Sprites.screenHeight - Sprites.height(165) / 2) {
            border = true;
            Sprites.drawFrame(g, cursorX, cursorY, 165, 16529);
        }

        if (!border) {
            Sprites.drawFrame(g, cursorX, cursorY, 168, 16549);
        }
    }

    /**
     * Draws the status bar and the view of the current mode.
     */
    public static void paint(Graphics g) {
        // The day counter shows GameSession.day % 31 + 1, so it cycles from 1 to 31.
        Sprites.drawImage(g, 0, 0, 107);
        Sprites.drawNumber(g, 15, 15, GameSession.day % 31 + 1, 3, 114);

        Sprites.drawImage(g, Sprites.screenWidth, 0, 108);
        Sprites.drawNumber(g, Sprites.screenWidth - 15, 15, Unit.jobless.size(), 3, 114);

        // Each icon on the right is width(112) below the previous one. While the homeless icon
        // shows, the missing-construction icon moves down one slot, which updateHover's boxes
        // follow.
        if (Army.headquarters != null) {
            int y = Sprites.height(108);
            if (Unit.homeless.size() > 0) {
                Sprites.drawFrame(g, Sprites.screenWidth, y, 112, 80);
                y += Sprites.width(112);
            }
            if (Army.constructions.size() == 0) {
                Sprites.drawFrame(g, Sprites.screenWidth, y, 112, 112);
            }
        }

        // No icon is drawn for a percent from 30 to 89 or when there are no workers. updateHover
        // gives a hint here only in the two extreme cases.
        int x = Sprites.screenWidth - Sprites.width(108);
        if (Unit.workers.size() > 0 && ItemData.percent < 30) {
            Sprites.drawFrame(g, x, 0, 112, 64);
        } else if (Unit.workers.size() > 0 && ItemData.percent >= 90) {
            Sprites.drawFrame(g, x, 0, 112, 48);
        }
        x = Sprites.width(107) + Sprites.width(112);

        switch (GameSession.weather) {
        case 0:
            Sprites.drawFrame(g, x, 0, 112, 32);
            break;
        case 1:
            Sprites.drawFrame(g, x, 0, 112, 16);
            break;
        case 2:
            Sprites.drawFrame(g, x, 0, 112, 0);
            break;
        default:
            break;
        }

        x = Sprites.width(112);
        int y = Sprites.height(107);
        if (ItemData.warning) {
            Sprites.drawFrame(g, x, y, 112, 96);
        }

        x = 0;
        y = Sprites.screenHeight;
        int rightX = Sprites.screenWidth;
        int ly = Sprites.screenHeight;

        // Frame 148 draws both bottom corners. The first switch then picks frame-150 labels for
        // the mode group: panels and menus, placement and confirmation, or the map itself.
        Sprites.drawFrame(g, x, y, 148, 0);
        Sprites.drawFrame(g, rightX, ly, 148, 16511);

        switch (mode) {
        case -2:
            Sprites.drawFrame(g, x, y, 150, 16513);
            Sprites.drawFrame(g, rightX, ly, 150, 16514);
            break;
        case 2:
        case 10:
        case 20:
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
        case 27:
        case 28:
        case 29:
            Sprites.drawFrame(g, x, y, 150, 16517);
            Sprites.drawFrame(g, rightX, ly, 150, 16514);
            break;
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
            Sprites.drawFrame(g, x, y, 150, 16513);
            Sprites.drawFrame(g, rightX, ly, 150, 16512);
            break;
        default:
            // At normal speed the left label is always drawn. At gameSpeed 2 or more it blinks
            // with the same 90-tick parity as the radial menu.
            if (GameSession.gameSpeed < 2 || GameSession.gameSpeed > 1 && HG.ticks / 90 % 2 == 0) {
                Sprites.drawFrame(g, x, y, 150, 16518);
            }
            Sprites.drawFrame(g, rightX, ly, 150, 16516);
            break;
        }

        // The second switch draws the view for the mode. In mode -2 only the info panel is drawn,
        // and mode -1 adds nothing on top of the status icons.
        switch (mode) {
        case -2:
            currentPanel.draw(g);
            return;
        case -1:
            break;
        case 1:
            drawMessage(g);
            drawCursor(g);
            drawHoverInfo(g);
            return;
        case 2:
            drawRadialMenu(g);
            drawMessage(g);
            return;
        // The preview's flags ask for arrows when there is more than one type, and when the
        // selected type has levels above 0. The cost text is centred by its own width, 26 pixels
        // below the screen centre.
        case 3: {
            SlotPainter.drawPreview(g, Sprites.screenWidth / 2, Sprites.screenHeight / 2,
                    buildTypes.get(buildIndex), buildLevel, buildTypes.size > 1,
                    buildLevels.get(buildIndex) > 0);
            int[] items = LabelText.buildCost(buildTypes.get(buildIndex), buildLevel);
            SlotPainter.drawText(g, (Sprites.screenWidth - SlotPainter.textWidth(items)) / 2,
                    Sprites.screenHeight / 2 + 26, items);
            drawMessage(g);
            drawMessage(g);
            return;
        }
        // tileX and tileY come from the computeTileFromScreen call in updateHover, so the
        // highlight follows the cursor tile.
        case 4:
        case 6:
            placement.canBuildAt(tileX, tileY);
            placement.drawHighlight(g);
            drawCursor(g);
            drawMessage(g);
            return;
        case 5:
            SlotPainter.drawPreview(g, Sprites.screenWidth / 2, Sprites.screenHeight / 2,
                    upgradeTypes[upgradeIndex], 0, upgradeTypes.length > 1, false);
            drawMessage(g);
            return;
        // The upgrade confirmation previews the next level, level + 1, with its cost from
        // LabelText.upgradeCost.
        case 7: {
            SlotPainter.drawPreview(g, Sprites.screenWidth / 2, Sprites.screenHeight / 2, inspected.type,
                    inspected.level + 1, false, false);
            int[] items = LabelText.upgradeCost(inspected.type, inspected.level + 1);
            SlotPainter.drawText(g, (Sprites.screenWidth - SlotPainter.textWidth(items)) / 2,
                    Sprites.screenHeight / 2 + 26, items);
            drawMessage(g);
            drawMessage(g);
            return;
        }
        case 8:
            drawMessage(g);
            return;
        case 9:
            drawMessage(g);
            return;
        case 10:
            drawBuildingPanel(g);
            drawMessage(g);
            return;
        case 21:
            drawProductionPanel(g);
            drawMessage(g);
            return;
        case 22:
            drawInventory(g);
            drawMessage(g);
            return;
        case 23:
            drawOverview(g);
            drawMessage(g);
            return;
        case 24:
            drawStockPanel(g);
            return;
        case 25:
            drawTradeList(g);
            drawMessage(g);
            return;
        case 26:
            drawRepairPanel(g);
            drawMessage(g);
            return;
        case 27:
            drawResearchPanel(g);
            drawMessage(g);
            return;
        case 28: {
            int slotX = panelX + 10;
            int dy1 = panelY;
            int dy2 = dy1 + SlotPainter.headerRow(g, panelX, dy1, panelWidth);
            int slotY = dy2 + SlotPainter.row(g, panelX, dy2, panelWidth);
            slotY += SlotPainter.footerRow(g, panelX, slotY, panelWidth);
            SlotPainter.drawTitle(g, panelX, dy1, panelWidth, titleIcon(inspected.type));
            if (inspected != null) {
                SlotPainter.drawTickMarks(g, panelX + panelWidth - 6, dy1, inspected.level,
                        LabelText.maxLevel(inspected.type));
            }
            SlotPainter.drawMarkedSlot(g, slotX, dy2, 1048576, false, 16487, true);
            slotX += 26;
            SlotPainter.drawValueBar(g, slotX, dy2, 1048576 | ItemData.percent, 100, false,
                    panelWidth - (slotX - panelX) - 6);
            drawRows(g, slotY);
            if (focusArea == 1 && focusedLine == 0) {
                SlotPainter.drawHighlight(g, panelX, dy2, panelWidth);
            }
            drawMessage(g);
            return;
        }
        case 29:
            drawDescriptionPanel(g);
            drawMessage(g);
            return;
        default:
            drawMessage(g);
            drawCursor(g);
            break;
        }
    }

    private static void drawDescriptionPanel(Graphics g) {
        // With a second capacity of 0, the panel shows one text line, and an unfinished building
        // shows its nameText in place of the level description. With a second capacity, both
        // description lines are shown. setMode(29) sizes the panel with the same two cases.
        if (inspected.secondCapacity() == 0) {
            int slotX = panelX + 10;
            int width = panelWidth - 16;
            int slotY = panelY;
            slotY += SlotPainter.headerRow(g, panelX, slotY, panelWidth);
            int dy1 = slotY;
            slotY += SlotPainter.tallRow(g, panelX, slotY, panelWidth);
            slotY += SlotPainter.footerRow(g, panelX, slotY, panelWidth);

            SlotPainter.drawTitle(g, panelX, panelY, panelWidth, titleIcon(inspected.type));

            if (inspected != null) {
                SlotPainter.drawTickMarks(g, panelX + panelWidth - 6, panelY, inspected.level,
                        LabelText.maxLevel(inspected.type));
            }
            if (inspected.isComplete()) {
                SlotPainter.drawLabel(g,
                        slotX + (width - SlotPainter.textWidth(LabelText.description(inspected.type,
                                inspected.level, 0))) / 2,
                        dy1, LabelText.description(inspected.type, inspected.level, 0));
            } else {
                SlotPainter.drawText(g, slotX + (width - SlotPainter.textWidth(inspected.nameText)) / 2, dy1,
                        inspected.nameText);
            }
            drawRows(g, slotY);
        } else {
            int slotX = panelX + 10;
            int width = panelWidth - 16;
            int slotY = panelY;
            slotY += SlotPainter.headerRow(g, panelX, slotY, panelWidth);
            int dy1 = slotY;
            slotY += SlotPainter.tallRow(g, panelX, slotY, panelWidth);
            slotY += SlotPainter.separatorRow(g, panelX, slotY, panelWidth);
            int dy2 = slotY;
            slotY += SlotPainter.tallRow(g, panelX, slotY, panelWidth);
            slotY += SlotPainter.footerRow(g, panelX, slotY, panelWidth);

            SlotPainter.drawTitle(g, panelX, panelY, panelWidth, titleIcon(inspected.type));

            if (inspected != null) {
                SlotPainter.drawTickMarks(g, panelX + panelWidth - 6, panelY, inspected.level,
                        LabelText.maxLevel(inspected.type));
            }

            SlotPainter.drawLabel(g,
                    slotX + (width - SlotPainter.textWidth(LabelText.description(inspected.type,
                            inspected.level, 0))) / 2,
                    dy1, LabelText.description(inspected.type, inspected.level, 0));
            SlotPainter.drawLabel(g,
                    panelX + 10 + (width - SlotPainter.textWidth(LabelText.description(inspected.type,
                            inspected.level, 1))) / 2,
                    dy2, LabelText.description(inspected.type, inspected.level, 1));

            drawRows(g, slotY);
        }
    }

    /**
     * Collects the building types that can be built, with their highest level.
     */
    private static void collectBuildOptions() {
        buildTypes.clear();
        buildLevels.clear();
        // For each of the 15 types, the levels are tried from 2 down to 0 and the first buildable
        // one is kept, so each type appears at most once with its highest buildable level. A type
        // buildable at levels 0 and 1 is added with 1, and a type buildable at none is left out.
        for (int i = 0; i < 15; i++) {
            for (int j = 2; j >= 0; j--) {
                if (LabelText.isBuildable(i, j)) {
                    buildTypes.add(i);
                    buildLevels.add(j);
                    break;
                }
            }
        }
        buildIndex = 0;
        buildLevel = 0;
    }

    /**
     * Switches to a new mode and prepares its view.
     */
    public static void setMode(int state) {
        // previousMode lets key 8 in modes 7, 8 and 9 return to the dialog it came from. That
        // dialog is rebuilt from scratch, so its selection is reset.
        previousMode = mode;
        mode = state;

        // Any mode other than 0 and 1 runs the game at speed 1, and the map modes keep at least
        // speed 1. Modes -2 and 25 then override this with 0, which also hides the hint bar in
        // drawMessage.
        if (state != 0 && state != 1) {
            GameSession.gameSpeed = 1;
        } else {
            GameSession.gameSpeed = Math.max(1, GameSession.gameSpeed);
        }
        if (state == -2 || state == 25) {
            GameSession.gameSpeed = 0;
        }

        switch (state) {
        case -2:
            // Mode -2 keeps message and currentPanel, and returns before the sound and layout code
            // that the other cases run.
            hoverShown = false;
            inspected = null;
            hoveredBlock = null;
            hoveredSlot = null;
            placement = null;
            upgrading = null;
            return;
        // Mode 0 clears the hint. Mode 1 keeps it, because pickAtCursor has just set the title of
        // what lies under the cursor.
        case 0:
            hoverShown = false;
            currentPanel = null;
            placement = null;
            upgrading = null;
            setMessage(null);
            break;
        case 1:
            hoverShown = false;
            currentPanel = null;
            placement = null;
            upgrading = null;
            return;
        case 2:
            menuChoice = 0;
            // The cursor is clamped so the radial menu frame 115 fits on screen and stays above
            // the hint bar. Another image-113 height is reserved when that image is shorter than a
            // text line.
            cursorX = Math.max(Sprites.width(115), Math.min(cursorX, Sprites.screenWidth - Sprites.width(115)));
            cursorY = Math.max(Sprites.height(115),
                    Math.min(cursorY, Sprites.screenHeight - Sprites.height(115) - Sprites.height(113)
                            - (Sprites.height(113) < Sprites.lineHeight(1) ? Sprites.height(113) : 0)));
            setMessage(Sprites.text(53));
            collectBuildOptions();
            Sprites.playSound(35);
            return;
        case 3:
            // The build list is rebuilt on every entry, so the selection always starts at the
            // first type, level 0.
            Sprites.playSound(37);
            collectBuildOptions();
            setMessage(Army.title(buildTypes.get(buildIndex), buildLevel));
            if (buildTypes.size == 0) {
                setMode(0);
                return;
            }
            break;
        case 5:
            Sprites.playSound(37);
            setMessage(Army.title(upgradeTypes[upgradeIndex], 0));
            return;
        case 7:
            Sprites.playSound(37);
            setMessage(Army.title(inspected.type, inspected.level + 1));
            return;
        case 8:
            Sprites.playSound(34);
            setMessage(Sprites.text(inspected.isComplete() ? 78 : 77));
            return;
        case 9:
            Sprites.playSound(34);
            setMessage(Sprites.text(80));
            return;
        // Rows are built left to right: remove (enabled if canRemove), upgrade (only below the top
        // level, enabled if affordable), details (5) and close (4). Focus starts on the workers
        // line.
        case 10:
            Sprites.playSound(37);
            panelWidth = 136;
            panelHeight = 112;
            panelX = (Sprites.screenWidth - panelWidth) / 2;
            panelY = (Sprites.screenHeight - panelHeight) / 2;
            clearRows();

            addRow(inspected.canRemove() ? 161 : 162, 2);
            if (inspected.level < LabelText.maxLevel(inspected.type)) {
                addRow(LabelText.isAffordable(inspected.type, inspected.level + 1) ? 161 : 162, 0);
            }
            addRow(161, 5);
            addRow(161, 4);
            focusedLine = 0;
            // lastLine is 1 only when drawBuildingPanel shows the split line, under the same
            // two-capacity test.
            lastLine = inspected.firstCapacity() > 0 && inspected.secondCapacity() > 0 ? 1 : 0;
            focusArea = 1;

            setMessage(focusHint());
            return;
        case 21:
            Sprites.playSound(36);
            panelWidth = 136;
            panelHeight = 138;
            panelX = (Sprites.screenWidth - panelWidth) / 2;
            panelY = (Sprites.screenHeight - panelHeight) / 2;
            clearRows();

            addRow(161, 4);
            // Entering mode 21 from mode 21 keeps the focused line. Entering from elsewhere starts
            // at the ship line.
            if (previousMode != 21) {
                focusedLine = 0;
            }
            lastLine = 1;
            focusArea = 1;

            setMessage(focusHint());
            return;
        case 22:
            Sprites.playSound(37);
            // For 8 items with maxLines 6, this gives visibleLines 6, maxScroll 2 × 26 + 13 = 65
            // and panelHeight 60 + 156 = 216.
            visibleLines = Math.min(maxLines, inventoryItems.size);
            maxScroll = inventoryItems.size * 26 - visibleLines * 26;
            if (visibleLines == maxLines) {
                maxScroll += 13;
            }
            panelWidth = 136;
            panelHeight = 60 + 26 * visibleLines;
            panelX = (Sprites.screenWidth - panelWidth) / 2;
            panelY = (Sprites.screenHeight - panelHeight) / 2;
            scrollOffset = 0;
            clearRows();

            // With a building, the rows offer remove and upgrade. From the radial menu, inspected
            // is null, and row 5 switches to the overview through keyPressed.
            if (inspected != null) {
                addRow(inspected.canRemove() ? 161 : 162, 2);
                if (inspected.level < LabelText.maxLevel(inspected.type)) {
                    addRow(LabelText.isAffordable(inspected.type, inspected.level + 1) ? 161 : 162, 0);
                }
            } else {
                addRow(161, 5);
            }

            // This list has no focusable lines, so the action row has focus from the start. Adding
            // the close row afterwards selects it.
            focusArea = 3;

            addRow(161, 4);

            setMessage(rowHint());
            return;
        case 23:
            Sprites.playSound(37);
            panelWidth = 122;
            panelHeight = 138;
            panelX = (Sprites.screenWidth - panelWidth) / 2;
            panelY = (Sprites.screenHeight - panelHeight) / 2;
            clearRows();

            // Upgrade is offered only for an inspected building. keyPressed in mode 23 sets
            // inspected to the headquarters before it opens the confirmation.
            if (inspected != null) {
                if (inspected.level < LabelText.maxLevel(inspected.type)) {
                    addRow(LabelText.isAffordable(inspected.type, inspected.level + 1) ? 161 : 162, 0);
                }
            } else {
                addRow(161, 5);
            }
            addRow(161, 4);

            focusArea = 3;

            setMessage(rowHint());
            return;
        case 24:
            Sprites.playSound(37);
            panelWidth = 122;
            panelHeight = 60;
            panelX = (Sprites.screenWidth - panelWidth) / 2;
            panelY = (Sprites.screenHeight - panelHeight) / 2;
            clearRows();

            addRow(inspected.canRemove() ? 161 : 162, 2);
            if (inspected.level < LabelText.maxLevel(inspected.type)) {
                addRow(LabelText.isAffordable(inspected.type, inspected.level + 1) ? 161 : 162, 0);
            }
            addRow(161, 4);

            focusArea = 3;

            setMessage(rowHint());
            return;
        case 25:
            Sprites.playSound(37);
            visibleLines = Math.min(maxLines, tradeItems.size);
            maxScroll = tradeItems.size * 26 - visibleLines * 26;
            if (visibleLines == maxLines) {
                maxScroll += 13;
            }
            panelWidth = 180;
            if (panelWidth > Sprites.screenWidth - 48) {
                panelWidth = Sprites.screenWidth - 48;
            }
            panelHeight = 60 + 26 * visibleLines;
            panelX = (Sprites.screenWidth - panelWidth) / 2;
            panelY = (Sprites.screenHeight - panelHeight) / 2;
            scrollOffset = 0;
            clearRows();

            if (inspected != null) {
                addRow(inspected.canRemove() ? 161 : 162, 2);
                if (inspected.level < LabelText.maxLevel(inspected.type)) {
                    addRow(LabelText.isAffordable(inspected.type, inspected.level + 1) ? 161 : 162, 0);
                }
            }
            addRow(161, 4);

            focusArea = 1;
            // scrollOffset was just reset to 0, so this focuses min(size - 1, visibleLines / 2).
            // An empty list gives -1, which drawTradeList treats as nothing focused.
            focusedLine = Math.min(tradeItems.size - 1, scrollOffset / 26 + visibleLines / 2);

            setMessage(focusHint());
            return;
        case 26:
            Sprites.playSound(37);
            panelWidth = 136;
            panelHeight = 112;
            panelX = (Sprites.screenWidth - panelWidth) / 2;
            panelY = (Sprites.screenHeight - panelHeight) / 2;
            clearRows();

            // At the starting level, the first row leads through action 2 to mode 8 and
            // inspected.demolish. Otherwise it leads through action 1 to mode 9 and
            // inspected.cancel.
            if (inspected.level == inspected.startLevel) {
                addRow(inspected.canRemove() ? 161 : 162, 2);
            } else {
                addRow(inspected.canRemove() ? 161 : 162, 1);
            }
            addRow(161, 5);
            addRow(161, 4);
            focusedLine = 0;
            lastLine = 0;

            focusArea = 1;

            setMessage(focusHint());
            return;
        case 27:
            Sprites.playSound(37);
            panelWidth = 136;
            panelHeight = 112;
            panelX = (Sprites.screenWidth - panelWidth) / 2;
            panelY = (Sprites.screenHeight - panelHeight) / 2;
            clearRows();

            if (inspected.level == inspected.startLevel) {
                addRow(inspected.canRemove() ? 161 : 162, 2);
            } else {
                addRow(inspected.canRemove() ? 161 : 162, 1);
            }
            addRow(161, 5);
            addRow(161, 4);
            focusedLine = 0;
            lastLine = 0;

            focusArea = 1;

            setMessage(focusHint());
            return;
        case 28:
            Sprites.playSound(37);
            panelWidth = 122;
            panelHeight = 60;
            panelX = (Sprites.screenWidth - panelWidth) / 2;
            panelY = (Sprites.screenHeight - panelHeight) / 2;
            clearRows();

            addRow(inspected.canRemove() ? 161 : 162, 2);
            if (inspected.level < LabelText.maxLevel(inspected.type)) {
                addRow(LabelText.isAffordable(inspected.type, inspected.level + 1) ? 161 : 162, 0);
            }
            addRow(161, 4);

            focusArea = 3;

            setMessage(rowHint());
            return;
        case 29:
            Sprites.playSound(37);
            maxScroll = inventoryItems.size * 26 - visibleLines * 26;
            // The width is 16 plus the widest text line, but at least half the screen. The height
            // is 90 for one text line and 140 for two, matching drawDescriptionPanel.
            panelWidth = 16;
            if (inspected.secondCapacity() == 0) {
                panelHeight = 90;
                if (inspected.isComplete()) {
                    panelWidth += SlotPainter.textWidth(LabelText.description(inspected.type, inspected.level, 0));
                } else {
                    panelWidth += SlotPainter.textWidth(inspected.nameText);
                }
            } else {
                panelHeight = 140;
                panelWidth += Math.max(
                        SlotPainter.textWidth(LabelText.description(inspected.type, inspected.level, 0)),
                        SlotPainter.textWidth(LabelText.description(inspected.type, inspected.level, 1)));
            }
            panelWidth = Math.max(Sprites.screenWidth / 2, panelWidth);
            panelX = (Sprites.screenWidth - panelWidth) / 2;
            panelY = (Sprites.screenHeight - panelHeight) / 2;
            clearRows();

            if (inspected != null) {
                addRow(inspected.canRemove() ? 161 : 162, 2);
                if (inspected.level < LabelText.maxLevel(inspected.type) && inspected.isComplete()) {
                    addRow(LabelText.isAffordable(inspected.type, inspected.level + 1) ? 161 : 162, 0);
                }
            }
            addRow(161, 5);
            addRow(161, 4);

            focusArea = 3;
            // This selects the second-to-last row, the details button (action 5), so pressing fire
            // again returns to the building's own panel.
            selectedRow = rowIcons.size - 2;

            setMessage(rowHint());
            return;
        // Like mode 2, but two image-113 heights are reserved at the bottom.
        case 35:
            cursorX = Math.max(Sprites.width(115), Math.min(cursorX, Sprites.screenWidth - Sprites.width(115)));
            cursorY = Math.max(Sprites.height(115),
                    Math.min(cursorY, Sprites.screenHeight - Sprites.height(115) - (Sprites.height(113) << 1)
                            - (Sprites.height(113) < Sprites.lineHeight(1) ? Sprites.height(113) : 0)));
            return;
        case 36:
            if (pendingPanels.size() != 0) {
                InfoPanel panel = (InfoPanel) pendingPanels.elementAt(0);
                // The text box shows a quarter of the screen when its content is more than 32
                // pixels taller than that, and otherwise the whole content. On a 320-pixel screen
                // the quarter is 80, so a content of 100 shows all 100 and a content of 120 shows
                // 80. showNextPanel uses the same rule.
                panel.textBox.setViewHeight(panel.textBox.contentHeight - Sprites.screenHeight / 4 > 32
                        ? Sprites.screenHeight / 4
                        : panel.textBox.contentHeight);
                pendingPanels.setElementAt(panel, 0);
                return;
            }
            break;
        default:
            break;
        }
    }

    /**
     * Computes the tile indices under the given screen position.
     */
    private static void computeTileFromScreen(int x, int y) {
        // This inverts the isometric projection used by tryHitTile, where a tile's screen x is (gx
        // + gy) × 44 - cameraX and its y is (gy - gx) × 22 - cameraY. With the camera at 0 and the
        // screen point (132, 22), z1 is 176 and z2 is 44, so k = 44 and l = 132, giving tile (1,
        // 3). Integer division truncates toward zero, so a k from -43 to -1 still gives tile 0.
        int z1 = x + (cameraX + 44);
        int z2 = y + (cameraY + 22);
        int k = z1 / 2 - z2;
        int l = z1 / 2 + z2;
        tileX = k / 44;
        tileY = l / 44;
    }

    /**
     * Computes which tiles are visible.
     */
    public static void updateVisibleTiles() {
        // tileX is largest at the top-right corner and smallest at the bottom-left, while tileY is
        // smallest at the top-left and largest at the bottom-right. So visibleX1 is the upper x
        // bound and visibleX2 the lower one, and both lower and upper ranges are widened by one
        // tile.
        computeTileFromScreen(Sprites.screenWidth, 0);
        visibleX1 = Math.min(Math.max(tileX, 0), GameSession.saveData.width - 1);
        computeTileFromScreen(0, 0);
        visibleY1 = Math.min(Math.max(tileY, 0), GameSession.saveData.height - 1);
        computeTileFromScreen(0, Sprites.screenHeight);
        visibleX2 = Math.min(Math.max(tileX - 1, 0), GameSession.saveData.width - 1);
        computeTileFromScreen(Sprites.screenWidth, Sprites.screenHeight);
        visibleY2 = Math.min(Math.max(tileY + 1, 0), GameSession.saveData.height - 1);
    }

    /**
     * Finds the slot, block and building under the cursor.
     */
    private static void pickAtCursor() {
        // Tall sprites from tiles below and to the left can overlap the cursor tile. The
        // neighbours are therefore hit-tested first, in the order (x-1, y+1), (x, y+1), (x-1, y),
        // then the tile itself, and the first sprite hit wins.
        inspected = null;
        hoveredBlock = null;
        hoveredSlot = null;

        int x1 = tileX;
        int y1 = tileY;

        int x2 = tileX - 1;
        int y2 = tileY;

        int x3 = tileX;
        int y3 = tileY + 1;

        int x4 = tileX - 1;
        int y4 = tileY + 1;

        // tiles and blocks are indexed as [x][y]. Outside the map, hoveredSlot stays null, which
        // also skips the fallback below.
        if (tileX >= 0 && tileX < GameSession.saveData.width && tileY >= 0 && tileY < GameSession.saveData.height) {
            hoveredSlot = GameSession.saveData.tiles[tileX][tileY];
        }

        switch (mode) {
        case 4:
        case 6:
            break;
        default:
            // The placement modes skip sprite hits and only look at the block on the cursor tile.
            if (!tryHitTile(x4, y4) && !tryHitTile(x3, y3) && !tryHitTile(x2, y2) && !tryHitTile(x1, y1)) {
                break;
            }
            return;
        }

        // The fallback takes the block on the cursor tile even without a pixel hit, unless it is
        // broken. An unowned block shows its own title, and a type-5 owner with a block other than
        // 160 shows the block title, but inspected is still set to the owner.
        if (hoveredSlot != null && (hoveredBlock = GameSession.saveData.blocks[tileX][tileY]) != null
                && !hoveredBlock.isBroken()) {
            if (GameSession.saveData.blocks[tileX][tileY].owner == null) {
                setMessage(Army.title(hoveredBlock.type, 0));
                return;
            }
            if ((inspected = GameSession.saveData.blocks[tileX][tileY].owner).type == 5 && hoveredBlock.type != 160) {
                setMessage(Army.title(hoveredBlock.type, 0));
                return;
            }
            setMessage(Army.title(inspected.type, inspected.level));
        }
    }

    private static boolean tryHitTile(int x, int y) {
        if (x >= GameSession.saveData.width) {
            return false;
        }
        if (x < 0) {
            return false;
        }
        if (y >= GameSession.saveData.height) {
            return false;
        }
        if (y < 0) {
            return false;
        }

        // dx and dy give the tile's screen position relative to the cursor, using the same
        // projection as computeTileFromScreen. Sprites.hitTest checks them against the block's
        // icon frame.
        int dx = x * 44 + y * 44 - cameraX - cursorX;
        int dy = y * 22 - x * 22 - cameraY - cursorY;

        Block block = GameSession.saveData.blocks[x][y];
        if (block == null) {
            return false;
        }

        if (block.isBroken()) {
            return false;
        }
        if (Sprites.hitTest(block.icon, block.frame, dx, dy)) {
            hoveredBlock = GameSession.saveData.blocks[x][y];
            if (GameSession.saveData.blocks[x][y].owner == null) {
                setMessage(Army.title(hoveredBlock.type, 0));
                return true;
            }
            if ((inspected = GameSession.saveData.blocks[x][y].owner).type == 5 && hoveredBlock.type != 160) {
                setMessage(Army.title(hoveredBlock.type, 0));
                return true;
            }
            setMessage(Army.title(inspected.type, inspected.level));
            return true;
        }

        return false;
    }

    /**
     * Finishes the current info panel and shows the next one.
     */
    public static void showNextPanel() {
        // The finished panel goes to LevelScripts.handleEvent before the next one starts. With an
        // empty queue, only that call runs, and mode and currentPanel stay as they were.
        if (currentPanel != null) {
            LevelScripts.handleEvent(currentPanel);
        }
        if (!pendingPanels.isEmpty()) {
            currentPanel = (InfoPanel) pendingPanels.firstElement();
            pendingPanels.removeElementAt(0);
            if (currentPanel.textBox != null) {
                currentPanel.textBox.setViewHeight(currentPanel.textBox.contentHeight - Sprites.screenHeight / 4 > 32
                        ? Sprites.screenHeight / 4
                        : currentPanel.textBox.contentHeight);
            }
            currentPanel.startTimer();
            // setMode(-2) pauses the game and clears the hover and placement state while the panel
            // shows.
            setMode(-2);
        }
    }

    /**
     * Schedules an info panel.
     * @param panel Info panel
     */
    public static void enqueueScreen(InfoPanel panel) {
        // Panels are shown first in, first out, once update finds the controller in mode 0 or 1.
        pendingPanels.addElement(panel);
    }

    /**
     * Handles a key press.
     * @param key Constant key value
     * @param repeat Whether the press is an auto repeat
     * @return Whether the key was consumed
     */
    public static boolean keyPressed(int key, boolean repeat) {
        // Directions are cleared on every press and every release, so only the most recent key
        // steers the cursor.
        directionX = 0;
        directionY = 0;

        // An auto-repeat passes only when the hold time is a multiple of 90, so a hold time of 180
        // passes and 100 is dropped. Modes 0, 1, 4, 6 and 22 accept every repeat, for smooth
        // steering and scrolling.
        if (repeat && HG.keyHoldTime(key) % 90 != 0) {
            switch (mode) {
            case 0:
            case 1:
            case 4:
            case 6:
            case 22:
                break;
            default:
                return false;
            }
        }

        switch (mode) {
        case -2:
            return currentPanel.handleKey(key);
        case -1:
            return false;
        // In the radial menu, keys 2 to 5 only choose an entry, and only if it is available.
        // keyReleased then acts on the choice, so the entry shows highlighted while the key is
        // held.
        case 2:
            switch (key) {
            case 2:
                if (GameSession.gameStarted && buildTypes.size > 0) {
                    menuChoice = 1;
                }
                break;
            case 3:
                if (Army.headquarters != null) {
                    menuChoice = 3;
                }
                break;
            case 4:
                if (Army.headquarters != null) {
                    menuChoice = 2;
                }
                break;
            case 5:
                if (Army.headquarters != null) {
                    menuChoice = 4;
                }
                break;
            case 6:
            case 8:
                setMode(0);
                return true;
            case 7:
                showHelp(new MenuScreen(2));
                return true;
            default:
                break;
            }
            break;
        case 3:
            switch (key) {
            // Key 2 lowers the level and wraps it to the type's highest level. Key 5 raises it and
            // wraps to 0.
            case 2:
                if (--buildLevel < 0) {
                    buildLevel = buildLevels.get(buildIndex);
                }
                setMessage(Army.title(buildTypes.get(buildIndex), buildLevel));
                Sprites.playSound(30);
                return true;
            case 3:
                // With 3 types at index 0, key 3 gives -1 + 3 = 2. Key 4 wraps from 2 to 0 through
                // the modulo.
                if (--buildIndex < 0) {
                    buildIndex += buildTypes.size;
                }
                buildLevel = 0;
                setMessage(Army.title(buildTypes.get(buildIndex), buildLevel));
                Sprites.playSound(30);
                return true;
            case 4:
                buildIndex = ++buildIndex % buildTypes.size;
                buildLevel = 0;
                setMessage(Army.title(buildTypes.get(buildIndex), buildLevel));
                Sprites.playSound(30);
                return true;
            case 5:
                if (++buildLevel > buildLevels.get(buildIndex)) {
                    buildLevel = 0;
                }
                setMessage(Army.title(buildTypes.get(buildIndex), buildLevel));
                Sprites.playSound(30);
                return true;
            case 6:
            case 7:
                // The placement object is created here and placed later from mode 4. Key 8 there
                // drops it and returns to the map.
                placement = Army.create(buildTypes.get(buildIndex), buildLevel, 0, true);
                setMode(4);
                Sprites.playSound(35);
                return true;
            case 8:
                setMode(0);
                return true;
            default:
                break;
            }
            break;
        case 4:
        case 6:
            // The arrows return false, so the press counts as unconsumed and moveCursor keeps
            // steering the placement.
            switch (key) {
            case 2:
                directionY = -1;
                return false;
            case 3:
                directionX = -1;
                return false;
            case 4:
                directionX = 1;
                return false;
            case 5:
                directionY = 1;
                return false;
            case 6:
            case 7:
                // Placing needs canBuildAt at the placement's own grid position. When place
                // reports true, the follow-up choices for the new building open in mode 5. When it
                // reports false, mode 6 finishes the upgrade that was pending, and mode 4 returns
                // to the map.
                if (placement.canBuildAt(placement.getGridX(), placement.getGridY())) {
                    boolean result = placement.place();
                    Sprites.playSound(29);
                    if (!result) {
                        if (mode == 6) {
                            upgrading.place();
                            upgrading = null;
                        } else if (mode == 4) {
                            setMode(0);
                        }
                    } else {
                        if (placement instanceof Army) {
                            upgrading = (Army) placement;
                        }
                        upgradeTypes = upgrading.upgradeOptions();
                        setMode(5);
                    }
                }
                return true;
            case 8:
                if (upgrading != null) {
                    upgrading.cancel();
                }
                setMode(0);
                return true;
            default:
                break;
            }
            break;
        case 5:
            if (HG.keyHoldTime(key) % 90 != 0 && repeat) {
                return false;
            }
            // Keys 3 and 4 wrap upgradeIndex within upgradeTypes. Confirming creates the placement
            // for the chosen type and moves to mode 6.
            switch (key) {
            case 3:
                if (--upgradeIndex < 0) {
                    upgradeIndex += upgradeTypes.length;
                }
                setMessage(Army.title(upgradeTypes[upgradeIndex], 0));
                Sprites.playSound(30);
                return true;
            case 4:
                upgradeIndex = (upgradeIndex + 1) % upgradeTypes.length;
                setMessage(Army.title(upgradeTypes[upgradeIndex], 0));
                Sprites.playSound(30);
                return true;
            case 6:
            case 7:
                placement = upgrading.createUpgrade(upgradeTypes[upgradeIndex]);
                setMode(6);
                Sprites.playSound(35);
                return true;
            case 8:
                upgrading.cancel();
                setMode(0);
                return true;
            default:
                break;
            }
            break;
        case 7:
            switch (key) {
            case 7: {
                // When upgrade reports true, the same building becomes upgrading and its follow-up
                // choices open in mode 5. When it reports false, the map returns.
                boolean result = inspected.upgrade();
                Sprites.playSound(29);
                if (!result) {
                    if (mode == 6) {
                        upgrading.place();
                        upgrading = null;
                    }
                    setMode(0);
                } else {
                    if (mode != 6) {
                        upgradeIndex = 0;
                    }
                    upgradeTypes = (upgrading = inspected).upgradeOptions();
                    setMode(5);
                }
                return true;
            }
            case 8:
                setMode(previousMode);
                return true;
            default:
                break;
            }
            break;
        // Modes 8 and 9 are yes/no confirmations. Key 7 demolishes or cancels the building, and
        // key 8 returns to the dialog stored in previousMode.
        case 8:
            switch (key) {
            case 7:
                Sprites.playSound(31);
                inspected.demolish();
                setMode(0);
                return true;
            case 8:
                setMode(previousMode);
                return true;
            default:
                break;
            }
            break;
        case 9:
            switch (key) {
            case 7:
                Sprites.playSound(31);
                inspected.cancel();
                setMode(0);
                return true;
            case 8:
                setMode(previousMode);
                return true;
            default:
                break;
            }
            break;
        case 10:
        case 26:
        case 27:
            // Key 7 shows the type's help page and then falls through to the focus handling,
            // unlike key 8, which returns at once.
            switch (key) {
            case 7:
                showHelp(new MenuScreen(helpPage(inspected.type)));
                break;
            case 8:
                setMode(0);
                return true;
            default:
                break;
            }
            // With the action row focused, key 2 jumps to the last line and key 5 to the first.
            // Key 6 runs the selected action: 0 upgrade confirmation, 1 cancel confirmation, 2
            // demolish confirmation, 4 close, 5 description. A disabled row does nothing.
            if (focusArea == 3) {
                switch (key) {
                case 2:
                    focusedLine = lastLine;
                    focusArea = 1;
                    setMessage(focusHint());
                    return true;
                case 3:
                    previousRow();
                    return true;
                case 4:
                    nextRow();
                    return true;
                case 5:
                    focusedLine = 0;
                    focusArea = 1;
                    setMessage(focusHint());
                    return true;
                case 6:
                    switch (selectedAction()) {
                    case 0:
                        setMode(7);
                        break;
                    case 1:
                        setMode(9);
                        break;
                    case 2:
                        setMode(8);
                        break;
                    case 4:
                        setMode(0);
                        break;
                    case 5:
                        setMode(29);
                        break;
                    default:
                        break;
                    }
                    break;
                default:
                    break;
                }
                break;
            }
            // Leaving the lines past either end moves focus to the action row and selects its last
            // button, close.
            switch (key) {
            case 2:
                if (focusedLine > 0) {
                    focusedLine--;
                    setMessage(focusHint());
                } else {
                    focusArea = 3;
                    selectedRow = rowIcons.size - 1;
                    setMessage(rowHint());
                }
                return true;
            case 3:
                if (focusedLine == 0) {
                    inspected.removeWorker();
                    Sprites.playSound(30);
                } else if (inspected.firstCount() > 0 && inspected.secondCount() < inspected.secondCapacity()) {
                    inspected.setCounts(inspected.firstCount() - 1, inspected.secondCount() + 1);
                    Sprites.playSound(30);
                }
                return true;
            case 4:
                if (focusedLine == 0) {
                    inspected.addWorker();
                    inspected.refresh();
                    Sprites.playSound(30);
                } else if (inspected.secondCount() > 0 && inspected.firstCount() < inspected.firstCapacity()) {
                    inspected.setCounts(inspected.firstCount() + 1, inspected.secondCount() - 1);
                    Sprites.playSound(30);
                }
                return true;
            case 5:
                if (focusedLine < lastLine) {
                    focusedLine++;
                    setMessage(focusHint());
                } else {
                    focusArea = 3;
                    selectedRow = rowIcons.size - 1;
                    setMessage(rowHint());
                }
                return true;
            case 6:
                focusArea = 3;
                selectedRow = rowIcons.size - 1;
                setMessage(rowHint());
                return true;
            default:
                break;
            }
            break;
        case 21:
            switch (key) {
            case 7:
                showHelp(new MenuScreen(19));
                return true;
            case 8:
                setMode(0);
                return true;
            default:
                if (focusArea == 3) {
                    switch (key) {
                    case 2:
                        focusedLine = lastLine;
                        focusArea = 1;
                        setMessage(focusHint());
                        return true;
                    case 3:
                        previousRow();
                        return true;
                    case 4:
                        nextRow();
                        return true;
                    case 5:
                        focusedLine = 0;
                        focusArea = 1;
                        setMessage(focusHint());
                        return true;
                    case 6:
                        switch (selectedAction()) {
                        case 4:
                            setMode(0);
                            break;
                        default:
                            break;
                        }
                        break;
                    default:
                        break;
                    }
                    break;
                }
                switch (key) {
                case 2:
                    if (focusedLine > 0) {
                        focusedLine--;
                        setMessage(focusHint());
                    } else {
                        focusArea = 3;
                        selectedRow = rowIcons.size - 1;
                        setMessage(rowHint());
                    }
                    return true;
                // Key 3 releases one ship or unit from the queue, and does nothing while no queue
                // exists.
                case 3:
                    if (focusedLine == 0) {
                        if (inspected.queue != null) {
                            inspected.queue.releaseShip(false);
                            Sprites.playSound(30);
                        }
                    } else if (inspected.queue != null) {
                        inspected.queue.releaseUnit(false);
                        Sprites.playSound(30);
                    }
                    return true;
                case 4:
                    if (focusedLine == 0) {
                        if (Unit.kind3Registry.size() > 0) {
                            if (inspected.queue == null) {
                                inspected.queue = new ProductionQueue(inspected);
                            }
                            inspected.queue.fillShips();
                            Sprites.playSound(30);
                        }
                    } else if (Unit.kind2Registry.size() > 0) {
                        if (inspected.queue == null) {
                            inspected.queue = new ProductionQueue(inspected);
                            inspected.queue.fillUnits();
                            Sprites.playSound(30);
                            focusedLine = 1;
                            setMessage(focusHint());
                        } else {
                            inspected.queue.fillUnits();
                        }
                    }
                    return true;
                case 5:
                    if (focusedLine < lastLine) {
                        focusedLine++;
                        setMessage(focusHint());
                    } else {
                        focusArea = 3;
                        selectedRow = rowIcons.size - 1;
                        setMessage(rowHint());
                    }
                    return true;
                case 6:
                    focusArea = 3;
                    selectedRow = rowIcons.size - 1;
                    setMessage(rowHint());
                    return true;
                default:
                    break;
                }
            }
            break;
        // Keys 2 and 5 scroll by scrollStep within 0 to maxScroll, then fall through to return
        // false. With a step of 7 and a maximum of 65, an offset of 63 becomes 65.
        case 22:
            switch (key) {
            case 2:
                scrollOffset = Math.max(0, scrollOffset - scrollStep);
                break;
            case 3:
                previousRow();
                return true;
            case 4:
                nextRow();
                return true;
            case 5:
                scrollOffset = Math.min(maxScroll, scrollOffset + scrollStep);
                break;
            case 6:
                switch (selectedAction()) {
                case 0:
                    setMode(7);
                    break;
                case 2:
                    setMode(8);
                    break;
                // setMode(23) selects the close button. Setting selectedRow to 0 afterwards
                // selects the first button, and its hint is refreshed to match.
                case 5:
                    inspected = null;
                    setMode(23);
                    selectedRow = 0;
                    setMessage(rowHint());
                    break;
                default:
                    setMode(0);
                    break;
                }
                return true;
            case 7:
                showHelp(new MenuScreen(4));
                return true;
            case 8:
                setMode(0);
                return true;
            default:
                break;
            }
            break;
        case 23:
            switch (key) {
            case 3:
                previousRow();
                return true;
            case 4:
                nextRow();
                return true;
            case 6:
                if (focusArea == 3) {
                    switch (selectedAction()) {
                    case 0:
                        // The overview belongs to the headquarters, so upgrade takes its target
                        // from Army.headquarters before the confirmation opens.
                        inspected = Army.headquarters;
                        setMode(7);
                        break;
                    case 5:
                        inspected = null;
                        setMode(22);
                        selectedRow = 0;
                        setMessage(rowHint());
                        break;
                    default:
                        setMode(0);
                        break;
                    }
                }
                return true;
            case 7:
                showHelp(new MenuScreen(6));
                break;
            case 8:
                setMode(0);
                return true;
            default:
                break;
            }
            break;
        case 24:
        case 28:
            switch (key) {
            case 3:
                previousRow();
                return true;
            case 4:
                nextRow();
                return true;
            case 6:
                if (focusArea == 3) {
                    switch (selectedAction()) {
                    case 0:
                        setMode(7);
                        break;
                    case 2:
                        setMode(8);
                        break;
                    default:
                        setMode(0);
                        break;
                    }
                }
                return true;
            case 7:
                showHelp(new MenuScreen(helpPage(inspected.type)));
                break;
            case 8:
                setMode(0);
                return true;
            default:
                break;
            }
            break;
        case 25:
            if (focusArea == 3) {
                switch (key) {
                // Key 2 returns focus to the list at the middle visible line, the same rule
                // setMode(25) uses.
                case 2:
                    focusArea = 1;
                    focusedLine = Math.min(tradeItems.size - 1, scrollOffset / 26 + visibleLines / 2);
                    setMessage(focusHint());
                    break;
                case 3:
                    previousRow();
                    return true;
                case 4:
                    nextRow();
                    return true;
                case 6:
                    switch (selectedAction()) {
                    case 2:
                        setMode(8);
                        break;
                    default:
                        setMode(0);
                        break;
                    }
                    return true;
                case 7:
                    showHelp(new MenuScreen(10));
                    return true;
                case 8:
                    setMode(0);
                    return true;
                default:
                    break;
                }
                break;
            }
            // The list keys return false. Up and down wrap focusedLine within the list, and left
            // and right change the focused item through ItemData.
            switch (key) {
            case 2:
                if (--focusedLine < 0) {
                    focusedLine = tradeItems.size - 1;
                }
                return false;
            case 3:
                ItemData.decrease(tradeItems.get(focusedLine));
                return false;
            case 4:
                ItemData.increase(tradeItems.get(focusedLine));
                return false;
            case 5:
                if (++focusedLine > tradeItems.size - 1) {
                    focusedLine = 0;
                }
                return false;
            // Setting focusedLine to -1 stops drawTradeList from easing the scroll while the
            // action row has focus.
            case 6:
                focusedLine = -1;
                focusArea = 3;
                selectedRow = rowIcons.size - 1;
                setMessage(rowHint());
                return true;
            case 7:
                showHelp(new MenuScreen(10));
                return true;
            case 8:
                setMode(0);
                return true;
            default:
                break;
            }
            break;
        case 29:
            switch (key) {
            case 3:
                previousRow();
                return true;
            case 4:
                nextRow();
                return true;
            case 6:
                if (focusArea == 3) {
                    switch (selectedAction()) {
                    case 0:
                        setMode(7);
                        break;
                    case 2:
                        setMode(8);
                        break;
                    case 5:
                        // openInspectedPanel rebuilds the building's own dialog, and may give
                        // focus to its lines. Setting the row focus afterwards selects the details
                        // button again, so the two views can be toggled.
                        openInspectedPanel();
                        focusArea = 3;
                        selectedRow = rowIcons.size - 2;
                        setMessage(rowHint());
                        break;
                    default:
                        setMode(0);
                        break;
                    }
                }
                return true;
            case 7:
                showHelp(new MenuScreen(helpPage(inspected.type)));
                break;
            case 8:
                setMode(0);
                return true;
            default:
                break;
            }
            break;
        default:
            // The map modes fall through to here. The arrows steer the cursor and return false.
            switch (key) {
            case 2:
                directionY = -1;
                return false;
            case 3:
                directionX = -1;
                return false;
            case 4:
                directionX = 1;
                return false;
            case 5:
                directionY = 1;
                return false;
            case 6:
                // Key 6 in the top-left box opens dialog 51. Elsewhere it stops the cursor and
                // picks afresh, then opens the building's dialog when a block and its owner were
                // found, or otherwise the radial menu.
                if (cursorX < Sprites.width(107) && cursorY < Sprites.height(107)) {
                    HG.showDialog(51);
                    return true;
                }
                stopCursor();
                hoverShown = false;
                pickAtCursor();
                if (hoveredBlock != null && inspected != null) {
                    if (inspected != null) {
                        openInspectedPanel();
                    }
                } else {
                    setMode(2);
                }
                return true;
            case 7:
                // Key 7 switches speed 1 to 3, and any other speed, 0 included, back to 1.
                if (GameSession.gameSpeed != 0 && GameSession.gameSpeed == 1) {
                    GameSession.gameSpeed = 3;
                } else {
                    GameSession.gameSpeed = 1;
                }
                return true;
            case 19:
                HG.showDialog(51);
                return true;
            case 20:
                // Without a headquarters, the camera goes to the start corner. With one, the
                // projection is applied and centred: at grid (2, 3) on a 240×320 screen, cameraX
                // is 220 - 120 = 100 and cameraY is 22 - 160 = -138.
                if (Army.headquarters == null) {
                    cameraX = boundX1;
                    cameraY = boundY4;
                } else {
                    cameraX = Army.headquarters.gridX * 44 + Army.headquarters.gridY * 44 - Sprites.screenWidth / 2;
                    cameraY = Army.headquarters.gridY * 22 - Army.headquarters.gridX * 22 - Sprites.screenHeight / 2;
                }
                return true;
            default:
                break;
            }
            break;
        }

        return false;
    }

    /**
     * Handles a key release.
     * @param key Constant key value
     * @return Whether the key was consumed
     */
    public static boolean keyReleased(int key) {
        directionX = 0;
        directionY = 0;

        // Only modes -2 and 2 react to releases. Releasing any arrow in mode 2 runs the entry
        // chosen on press, and a choice of 0 consumes the release without doing anything.
        switch (mode) {
        case -2:
            return currentPanel.resetScroll();
        case 2:
            switch (key) {
            case 2:
            case 3:
            case 4:
            case 5:
                // Choice 2 opens the trade list when ItemData.isAdvanced, and otherwise the
                // inventory. Choice 4 returns to the map before the summary is shown.
                switch (menuChoice) {
                case 1:
                    setMode(3);
                    break;
                case 2:
                    setMode(ItemData.isAdvanced() ? 25 : 22);
                    break;
                case 3:
                    setMode(23);
                    break;
                case 4:
                    setMode(0);
                    MatchState.showSummary();
                    break;
                default:
                    break;
                }
                return true;
            default:
                return false;
            }
        default:
            break;
        }
        return false;
    }

    private static void showHelp(MenuScreen menu) {
        // Both soft-key values are set before the screen is handed to HG.show.
        menu.rightCommand = 4101;
        menu.rightCommandArg = 16514;
        HG.show(menu);
    }

    /**
     * Opens the dialog that fits the inspected building.
     */
    public static void openInspectedPanel() {
        // A building in state 0 without a queue opens the dialog for its type, or the repair
        // dialog (mode 26) while unfinished. A building with a queue or another state opens the
        // production dialog only while a headquarters exists, and otherwise nothing opens.
        if (inspected.state == 0 && inspected.queue == null) {
            if (!inspected.isComplete()) {
                setMode(26);
                return;
            }
            switch (inspected.type) {
            case 0:
                setMode(23);
                return;
            case 1:
                setMode(22);
                return;
            case 2:
                setMode(28);
                return;
            case 3:
                setMode(24);
                return;
            case 11:
                setMode(25);
                return;
            case 12:
                setMode(27);
                return;
            default:
                setMode(10);
                return;
            }
        }
        if (Army.headquarters != null) {
            setMode(21);
        }
    }

    private static int titleIcon(int type) {
        // Types without their own title icon, 0 to 2 and 11, fall back to icon 48.
        switch (type) {
        case 3:
            return 80;
        case 4:
            return 81;
        case 5:
            return 16;
        case 6:
            return 32;
        case 7:
            return 65;
        case 8:
            return 0;
        case 9:
            return 49;
        case 10:
            return 64;
        case 12:
            return 1;
        case 13:
            return 17;
        case 14:
            return 48;
        default:
            return 48;
        }
    }

    /**
     * Any type outside 0 to 14 gets the general help page 22.
     */
    private static int helpPage(int type) {
        switch (type) {
        case 0:
            return 28;
        case 1:
            return 27;
        case 2:
            return 26;
        case 3:
            return 32;
        case 4:
            return 24;
        case 5:
            return 35;
        case 6:
            return 37;
        case 7:
            return 33;
        case 8:
            return 34;
        case 9:
            return 25;
        case 10:
            return 29;
        case 11:
            return 30;
        case 12:
            return 23;
        case 13:
            return 36;
        case 14:
            return 38;
        default:
            return 22;
        }
    }

    /**
     * Sets the currently inspected building and opens its dialog.
     */
    public static void inspect(Army building) {
        // inspected must not be null here, because openInspectedPanel reads its state at once.
        inspected = building;
        openInspectedPanel();
    }

    /**
     * Checks whether the specified building is the one shown in an open dialog.
     */
    public static boolean isInspecting(Army building) {
        // A dialog counts as open only outside modes 0, 1 and -1. Mode -2 clears inspected, so
        // there it matches only a null building.
        if (mode != 0 && mode != 1 && mode != -1) {
            return inspected == building;
        }
        return false;
    }

    /**
     * Sets up the camera bounds and cursor speeds for the loaded map.
     */
    public static void initMap() {
        int columns = GameSession.saveData.width;
        int rows = GameSession.saveData.height;
        // These are the map diamond's corners on screen, using x = (gx + gy) × 44 and y = (gy -
        // gx) × 22. For a 10×10 map, corner 1 is (440, -220), corner 2 is the origin, corner 3 is
        // (440, 220) and corner 4 is (880, 0).
        boundX1 = columns * 88 / 2;
        boundY1 = columns * 44 / -2;
        boundX2 = 0;
        boundY2 = 0;
        boundX3 = rows * 88 / 2;
        boundY3 = rows * 44 / 2;
        boundX4 = boundX3 + boundX1;
        boundY4 = boundY3 + boundY1;
        // Fixed margins then pull each corner inward to the drawn edge of the tiles.
        boundX1 -= 44;
        boundY1 -= 44;
        boundX2 -= 64 - 6;
        boundX3 -= 44;
        boundY3 -= 11;
        boundX4 -= 41 - 12;
        boundY4 -= 22;
        // A map shorter than half the screen is widened: corners 1 and 3 are pushed apart by the
        // shortfall. On a 5×5 map with a 320-pixel screen, boundY3 is 99 against a need of 160, so
        // both corners move 61 pixels.
        if (boundY3 - Math.max(boundY1, boundY2) < Sprites.screenHeight / 2) {
            int d = Sprites.screenHeight / 2 - (boundY3 - Math.max(boundY1, boundY2));
            boundY1 -= d;
            boundY3 += d;
        }
        if (boundX4 - Math.max(boundX1, boundX3) < Sprites.screenWidth / 2) {
            int d = Sprites.screenWidth / 2 - (boundX4 - Math.max(boundX1, boundX3));
            boundX2 -= d;
            boundX4 += d;
        }
        // The corners were computed for the view centre. Shifting them by half or all of the
        // screen size makes them bounds for the camera, which is the top-left of the view.
        boundX1 -= Sprites.screenWidth / 2;
        boundY2 -= Sprites.screenHeight / 2;
        boundX3 -= Sprites.screenWidth / 2;
        boundY3 -= Sprites.screenHeight;
        boundX4 -= Sprites.screenWidth;
        boundY4 -= Sprites.screenHeight / 2;
        // Each length is the Euclidean distance between neighbouring corners. A zero length would
        // make update divide by zero.
        edgeLength1 = Math.sqrt((boundX1 - boundX2) * (boundX1 - boundX2) + (boundY1 - boundY2) * (boundY1 - boundY2));
        edgeLength2 = Math.sqrt((boundX3 - boundX2) * (boundX3 - boundX2) + (boundY3 - boundY2) * (boundY3 - boundY2));
        edgeLength3 = Math.sqrt((boundX3 - boundX4) * (boundX3 - boundX4) + (boundY3 - boundY4) * (boundY3 - boundY4));
        edgeLength4 = Math.sqrt((boundX1 - boundX4) * (boundX1 - boundX4) + (boundY1 - boundY4) * (boundY1 - boundY4));
        cursorX = Sprites.screenWidth / 4;
        cursorY = Sprites.screenHeight / 4;
        // The speeds scale with the shorter screen side. For 240×320, maxSpeed is 7200 / 750 = 9,
        // acceleration is 270 / 250 = 1 and friction is 270 / 100 = 2, each at least 1.
        maxSpeed = Math.max(1, Math.min(Sprites.screenWidth, Sprites.screenHeight) * 30 / 750);
        acceleration = Math.max(1, maxSpeed * 30 / 250);
        friction = Math.max(1, maxSpeed * 30 / 100);
        scrollStep = 7;
        // maxLines is the list rows that fit once 76 pixels and two image-107 heights are set
        // aside, clamped to 3 to 6. A 320-pixel screen with a 30-pixel image 107 gives (320 - 136)
        // / 26 = 7, capped at 6.
        maxLines = Math.min(maxLines = (Sprites.screenHeight - (24 + (Sprites.height(107) << 1) + 52)) / 26, 6);
        maxLines = Math.max(maxLines, 3);

        // The camera starts centred on the headquarters, or at the start corner without one, the
        // same rule key 20 uses.
        if (Army.headquarters == null) {
            cameraX = boundX1;
            cameraY = boundY4;
        } else {
            cameraX = Army.headquarters.gridX * 44 + Army.headquarters.gridY * 44 - Sprites.screenWidth / 2;
            cameraY = Army.headquarters.gridY * 22 - Army.headquarters.gridX * 22 - Sprites.screenHeight / 2;
        }
    }

    private static void stopCursor() {
        // With both velocities zeroed, updateHover treats the cursor as resting on its next call.
        directionX = 0;
        velocityX = 0;
        directionY = 0;
        velocityY = 0;
    }

    /**
     * Resets the controller state.
     */
    public static void reset() {
        // mode is set to 0 before setMode(0), so previousMode also ends up 0 and no earlier dialog
        // can be returned to.
        mode = 0;
        // The queue and the shown panel are dropped first, so update does not start an old panel
        // after the reset.
        pendingPanels.removeAllElements();
        currentPanel = null;
        setMode(0);
        hoveredBlock = null;
        hoverShown = false;
        hoveredSlot = null;

        setMessage(null);

        // inventoryItems is left null, so it must be assigned again before mode 22 or 29 reads its
        // size.
        inventoryItems = null;
    }
}
