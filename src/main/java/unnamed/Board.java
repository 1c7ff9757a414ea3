/*
 * Builds, runs and draws one level's map as grids indexed [x][y]: shared terrain prototypes per
 * cell, one block per cell, and a linked list of units per cell. A new board is filled with random
 * terrain, patches, seedlings and stumps, while a loaded one is read back in the exact order save
 * writes it. Both constructors register the board in GameSession.saveData. update advances units
 * each tick, blocks every 30th tick, production, and enemy armies once per game day. draw paints
 * the visible isometric cells, then blocks and units back to front. The placement helpers settle
 * armies at random sites that fit, with a search as fallback.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The map of a level: terrain cells, blocks, the unit grid, and the armies placed on it.
 */
public final class Board {
    public static final int TERRAIN_IMAGE = 139;

    // Terrain prototypes shared by all cells: x = frame of TERRAIN_IMAGE, y = palette colour, flags = Slot bits
    private static final Slot[] TERRAIN = {
        terrain(0, 38, 0x02), terrain(1, 39, 0x02), terrain(2, 40, 0x02), // grass: buildable
        terrain(3, 41, 0x01), // rough ground: clearable by roads and walls
        terrain(4, 42, 0x20), // fields: solid, not walked on, where farms plant
    };
    /**
     * The random fill at construction picks only from these three grass prototypes, so rough
     * ground and fields appear only through patch.
     */
    public static Slot[] terrainTypes = { TERRAIN[0], TERRAIN[1], TERRAIN[2] };
    /**
     * Holds the enemy setting clamped to 0..3, written by the free-play constructor; being static,
     * it outlives the board.
     */
    public static int openEndAI;

    public int width;
    public int height;
    public int levelIndex;
    public Block[][] blocks;
    public Slot[][] tiles;
    public Unit[][] unitGrid;
    public Vector lamps = new Vector();
    public boolean running;
    public boolean spawningDisabled;
    public int spawnPreset = -1;
    public boolean lockedEvents;
    public boolean scriptsEnabled = true;
    public int turnLimit;
    public int unitLimit;

    private int ticks;
    private int day;

    private static Slot terrain(int frame, int colour, int flags) {
        Slot slot = new Slot();
        slot.x = frame;
        slot.y = colour;
        slot.flags = flags;
        return slot;
    }

    // A new map; -1 = free play, shaped by the three sliders of page 47 (each 0..3: size, forest, enemies)
    public Board(int levelIndex) {
        // The board registers itself before any block is placed.
        GameSession.saveData = this;
        this.levelIndex = levelIndex;
        int size = 64;
        int forest = 2;
        if (levelIndex == -1) {
            // Each setting is clamped to 0..3 first. A size setting of 2 gives 40 + 16 = 56, a
            // 56x56 map; 5 clamps to 64 and -1 to 40. Campaign levels always use 64 with forest 2.
            size = 40 + 8 * Math.min(Math.max(GameSession.mapSizeSetting, 0), 3);
            forest = Math.min(Math.max(GameSession.forestSetting, 0), 3);
            openEndAI = Math.min(Math.max(GameSession.enemySetting, 0), 3);
        }
        allocate(size, size);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                tiles[x][y] = terrainTypes[GameUtil.randomInt(terrainTypes.length)];
            }
        }
        // Patches of rough ground with trees, a few stumps, small fields
        int cells = width * height;
        // For a 64x64 map with forest 2 there are 4096 cells: 4096*3/400 = 30 rough patches of
        // radius 3 with 60% trees, 20 field patches, 122 seedlings and 27 stumps. Because plant
        // skips occupied and solid cells, fewer blocks may land.
        for (int i = cells * (1 + forest) / 400; i > 0; i--) {
            patch(3, 3, 60);
        }
        for (int i = cells / 200; i > 0; i--) {
            patch(4, 1, 0);
        }
        for (int i = cells * (1 + forest) / 100; i > 0; i--) {
            plant(GameUtil.randomInt(width), GameUtil.randomInt(height), Block.createSeedling());
        }
        for (int i = cells / 150; i > 0; i--) {
            plant(GameUtil.randomInt(width), GameUtil.randomInt(height), Block.createStump());
        }
    }

    public Board(DataInputStream in) throws IOException {
        GameSession.saveData = this;
        levelIndex = in.readInt();
        turnLimit = in.readInt();
        unitLimit = in.readInt();
        spawnPreset = in.readInt();
        spawningDisabled = in.readBoolean();
        lockedEvents = in.readBoolean();
        scriptsEnabled = in.readBoolean();
        int w = in.readShort();
        allocate(w, in.readShort());
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Terrain is stored as an index into TERRAIN, so loaded cells again share the
                // prototype objects that save compares by reference.
                tiles[x][y] = TERRAIN[in.readByte()];
            }
        }
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // A null result leaves the cell empty. A block's position is not in the stream and
                // is taken from the loop.
                Block block = Block.load(in);
                if (block != null) {
                    block.gridX = x;
                    block.gridY = y;
                    block.place();
                }
            }
        }
        // Only a loaded board starts with running set; the generating constructor leaves it false.
        running = true;
    }

    public final void save(DataOutputStream out) throws IOException {
        out.writeInt(levelIndex);
        out.writeInt(turnLimit);
        out.writeInt(unitLimit);
        out.writeInt(spawnPreset);
        out.writeBoolean(spawningDisabled);
        out.writeBoolean(lockedEvents);
        out.writeBoolean(scriptsEnabled);
        out.writeShort(width);
        out.writeShort(height);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int t = 0;
                // The index is found by object identity, which holds because tiles only ever hold
                // TERRAIN entries.
                while (TERRAIN[t] != tiles[x][y]) {
                    t++;
                }
                out.writeByte(t);
            }
        }
        // Blocks of buildings are written by Army
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Writing -1 for both empty and army-owned cells keeps exactly one entry per cell,
                // which the loader's full grid loop relies on.
                if (blocks[x][y] == null || blocks[x][y].owner != null) {
                    out.writeShort(-1);
                } else {
                    blocks[x][y].save(out);
                }
            }
        }
    }

    /**
     * All three grids are replaced together, dropping anything held before.
     */
    private void allocate(int w, int h) {
        width = w;
        height = h;
        tiles = new Slot[w][h];
        blocks = new Block[w][h];
        unitGrid = new Unit[w][h];
    }

    // Sets the terrain of a blob around a random cell, with trees on some of it
    private void patch(int terrain, int radius, int trees) {
        // The blob is a Manhattan diamond clipped to the map: radius 3 covers up to 25 cells and
        // radius 1 up to 5. Cells that already hold a block keep their terrain.
        int cx = GameUtil.randomInt(width);
        int cy = GameUtil.randomInt(height);
        for (int x = Math.max(0, cx - radius); x <= Math.min(width - 1, cx + radius); x++) {
            for (int y = Math.max(0, cy - radius); y <= Math.min(height - 1, cy + radius); y++) {
                if (Math.abs(x - cx) + Math.abs(y - cy) <= radius && blocks[x][y] == null) {
                    tiles[x][y] = TERRAIN[terrain];
                    if (GameUtil.randomInt(100) < trees) {
                        plant(x, y, Block.createSeedling());
                    }
                }
            }
        }
    }

    private void plant(int x, int y, Block block) {
        // On an occupied or solid cell nothing happens and the block passed in is dropped.
        if (blocks[x][y] == null && !tiles[x][y].isSolid()) {
            block.gridX = x;
            block.gridY = y;
            block.place();
        }
    }

    // The first army of that type and owner (type -1: a random one of that owner); for a type the player lacks,
    // the neutral army (owner 2) of that type that the level placed on his side
    public static Army findArmy(int type, int owner) {
        Army found = find(type, owner);
        // The fallback to owner 2 applies only to the player and a concrete type. With type -1, a
        // player without armies gets null.
        if (found == null && owner == 0 && type != -1) {
            found = find(type, 2);
        }
        return found;
    }

    private static Army find(int type, int owner) {
        Vector matches = new Vector();
        for (int i = 0; i < Army.all.size(); i++) {
            Army a = (Army) Army.all.elementAt(i);
            // A concrete type returns the first match in Army.all order, while type -1 collects
            // every army of that owner and picks one at random.
            if (a.owner == owner && (type == -1 || a.type == type)) {
                if (type != -1) {
                    return a;
                }
                matches.addElement(a);
            }
        }
        return matches.size() == 0 ? null : (Army) matches.elementAt(GameUtil.randomInt(matches.size()));
    }

    // A random legal site anywhere
    public final void addArmy(Army army) {
        addArmyNear(army, 0, null);
    }

    // distance > 0: within distance of near; distance < 0: at least -distance away; near null: anywhere
    public final void addArmyNear(Army army, int distance, Locatable near) {
        // With no anchor, the origin and distance 0 make the test d >= 0 always true, so any
        // fitting random cell wins.
        int nx = near == null ? 0 : near.getGridX();
        int ny = near == null ? 0 : near.getGridY();
        if (near == null) {
            distance = 0;
        }
        for (int i = 0; i < 300; i++) {
            int x = GameUtil.randomInt(width);
            int y = GameUtil.randomInt(height);
            if (distance > 0) {
                // Offsets are drawn from a square, so corners beyond the diamond fail d <=
                // distance and off-map cells fail fits. With distance 5, 61 of the 121 offsets lie
                // inside.
                x = nx + GameUtil.random(-distance, distance);
                y = ny + GameUtil.random(-distance, distance);
            }
            int d = Math.abs(x - nx) + Math.abs(y - ny);
            if ((distance > 0 ? d <= distance : d >= -distance) && fits(army, x, y)) {
                army.settle(x, y);
                return;
            }
        }
        // No luck at random: the nearest site, or for a minimum distance the farthest one
        if (distance >= 0) {
            placeArmy(army, width + height, nx, ny);
            return;
        }
        int best = -1;
        int bx = 0;
        int by = 0;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int d = Math.abs(x - nx) + Math.abs(y - ny);
                // The strict comparison keeps the first cell found at the largest distance,
                // scanning by x and then by y.
                if (d > best && fits(army, x, y)) {
                    best = d;
                    bx = x;
                    by = y;
                }
            }
        }
        if (best >= 0) {
            army.settle(bx, by);
        }
    }

    // The legal site nearest (x, y) within radius
    public final void placeArmy(Army army, int radius, int x, int y) {
        // The centre is clamped onto the map. Rings are visited at Manhattan distance r by dx from
        // -r to r, trying y + dy before y - dy, and the first fit wins. When dy is 0 both tries
        // test the same cell.
        x = Math.min(Math.max(x, 0), width - 1);
        y = Math.min(Math.max(y, 0), height - 1);
        for (int r = 0; r <= radius; r++) {
            for (int dx = -r; dx <= r; dx++) {
                int dy = r - Math.abs(dx);
                if (fits(army, x + dx, y + dy)) {
                    army.settle(x + dx, y + dy);
                    return;
                }
                if (fits(army, x + dx, y - dy)) {
                    army.settle(x + dx, y - dy);
                    return;
                }
            }
        }
    }

    // Set-up placements keep one cell from the border
    private boolean fits(Army army, int x, int y) {
        // Off-map and border coordinates are rejected before canBuildAt is asked, so callers may
        // pass any offset.
        return x >= 1 && y >= 1 && x < width - 1 && y < height - 1 && army.canBuildAt(x, y);
    }

    // One simulation tick of the map
    public final void update() {
        Unit.updateAll();
        if (++ticks % 30 == 0) {
            Block.tickAll();
        }
        ProductionQueue.updateAll();
        // The enemy camps take their chance once a day
        if (day != GameSession.day) {
            day = GameSession.day;
            // Iterating backwards and re-checking the index against the current size keeps the
            // loop in bounds if the list shrinks during tryAct.
            for (int i = Army.enemyArmies.size() - 1; i >= 0; i--) {
                if (i < Army.enemyArmies.size()) {
                    SpawnController.tryAct((Army) Army.enemyArmies.elementAt(i));
                }
            }
        }
    }

    // Terrain first, then blocks and units back to front
    public final void draw(Graphics g) {
        // The visible corners may arrive in either order; min and max normalise them.
        int minX = Math.min(GameController.visibleX1, GameController.visibleX2);
        int maxX = Math.max(GameController.visibleX1, GameController.visibleX2);
        int minY = Math.min(GameController.visibleY1, GameController.visibleY2);
        int maxY = Math.max(GameController.visibleY1, GameController.visibleY2);
        for (int gx = minX; gx <= maxX; gx++) {
            for (int gy = minY; gy <= maxY; gy++) {
                // Isometric projection: screen x grows 44 with each step of gx or gy, and y grows
                // 22 with gy and falls 22 with gx. For cell (2,1), x = 132 and y = -22, both
                // before the camera offset.
                int x = gx * 44 + gy * 44 - GameController.cameraX;
                int y = gy * 22 - gx * 22 - GameController.cameraY;
                if (x < -44 || x > GameUtil.screenWidth + 44 || y < 0 || y > GameUtil.screenHeight + 44) {
                    continue;
                }
                Slot tile = tiles[gx][gy];
                g.setColor(GameUtil.getColor(tile.y));
                // The two triangles make an 88x44 diamond whose bottom tip is at (x, y) and whose
                // widest row is at y - 22.
                g.fillTriangle(x - 44, y - 22, x, y - 44, x + 44, y - 22);
                g.fillTriangle(x - 44, y - 22, x, y, x + 44, y - 22);
                GameUtil.drawFrame(g, x, y, TERRAIN_IMAGE, tile.x);
            }
        }
        // Each diagonal d = gy - gx shares one screen row, so rising d goes from back to front,
        // and within a row gx runs from right to left.
        for (int d = minY - maxX; d <= maxY - minX; d++) {
            for (int gx = maxX; gx >= minX; gx--) {
                int gy = gx + d;
                if (gy < minY || gy > maxY) {
                    continue;
                }
                int x = gx * 44 + gy * 44 - GameController.cameraX;
                int y = gy * 22 - gx * 22 - GameController.cameraY;
                Block block = blocks[gx][gy];
                if (block != null) {
                    Army owner = block.owner;
                    if (owner == null) {
                        block.draw(g, x, y);
                    } else if (owner.mask == 0) {
                        // Only blocks whose owner's mask is 0 are drawn. The army itself is drawn
                        // once, at its own grid cell, over that cell's block.
                        owner.selected = GameController.isInspecting(owner);
                        block.draw(g, x, y);
                        if (owner.gridX == gx && owner.gridY == gy) {
                            owner.draw(g, x, y);
                        }
                    }
                }
                // The cell's unit list, linked through nextInCell, is re-sorted every frame and
                // the new head is stored back before painting.
                Unit unit = unitGrid[gx][gy] = Unit.sortByDepth(unitGrid[gx][gy]);
                for (; unit != null; unit = unit.nextInCell) {
                    unit.paint(g, x, y);
                }
            }
        }
    }
}
