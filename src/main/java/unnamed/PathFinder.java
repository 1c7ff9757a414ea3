/*
 * Finds and caches four-way routes between grid tiles of GameSession.saveData with a weighted
 * best-first search, and also picks nearby blocks, creatures, targets and exit tiles by Manhattan
 * distance. findPath orders the two endpoints so that a pair maps to one cache key in either
 * order, then returns a cached route or runs search. search fills the shared static grids open,
 * dir, gCost and fCost, then walks the stored directions back into a new instance. Because those
 * grids and the current-tile fields are static, only one search can use them at a time. clearAll
 * drops the grids and the cache, and evictStale drops routes left unused for 120000 HG.time units.
 */
package unnamed;

import hg.HG;

import java.util.Enumeration;
import java.util.Hashtable;

public final class PathFinder {
    /**
     * Route tiles in order from the search's end tile back to its start tile, with first indexes
     * in nodesX and second indexes in nodesY.
     */
    IntList nodesX;
    IntList nodesY;

    /**
     * Number of moves in the route, one per direction step traced, not the weighted search cost.
     */
    private int cost;
    /**
     * Count of tiles in the route including both endpoints, so it is one more than cost.
     */
    int steps;

    /**
     * HG.time when the route was built or last returned from the cache; evictStale compares
     * against it.
     */
    private int lastUsed;

    /**
     * Tile being expanded by search, moved to the cheapest open tile after each expansion.
     */
    private static int curI;
    private static int curJ;

    /**
     * Per-tile search state: open marks frontier tiles, and dir holds the code of the move that
     * reached a tile, negated once the tile is closed and -128 at the start; gCost is the cost so
     * far and fCost adds the Manhattan estimate.
     */
    private static boolean[][] open;
    private static byte[][] dir;
    private static int[][] gCost;
    private static int[][] fCost;

    /**
     * Routes keyed by packed endpoint pair; only successful searches are stored, so an unreachable
     * pair is searched again on every request.
     */
    private static Hashtable cache;

    public static void evictStale() {
        Enumeration keys = PathFinder.cache.keys();

        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            PathFinder route = (PathFinder) PathFinder.cache.get(key);

            if (HG.time - route.lastUsed > 120000) {
                PathFinder.cache.remove(key);
            }
        }
    }

    public static void clearCache() {
        PathFinder.cache.clear();
    }

    /**
     * Returns the growing block nearest the building among those whose timer exceeds 15, or null
     * when none qualifies; on ties the earliest in growingBlocks wins, because isCloser needs a
     * strictly smaller distance.
     */
    public static Block findBestTile(Army building) {
        Block best = null;

        for (int i = 0; i < Block.growingBlocks.size(); i++) {
            Block candidate = (Block) Block.growingBlocks.elementAt(i);

            if (isCloser(building, candidate, best) && candidate.timer > 15) {
                best = candidate;
            }
        }

        return best;
    }

    /**
     * Returns the creature nearest the building by Manhattan distance, or null when Army.creatures
     * is empty.
     */
    public static Army findNearestCreature(Army building) {
        Army best = null;

        for (int i = 0; i < Army.creatures.size(); i++) {
            Army candidate = (Army) Army.creatures.elementAt(i);

            if (isCloser(building, candidate, best)) {
                best = candidate;
            }
        }

        return best;
    }

    public static Army findNearestTarget(Army building) {
        // With no targets left the headquarters is returned instead of null.
        if (Army.targets.size() == 0) {
            return Army.headquarters;
        }

        Army best = null;

        for (int i = 0; i < Army.targets.size(); i++) {
            Army candidate = (Army) Army.targets.elementAt(i);

            if (isCloser(building, candidate, best)) {
                best = candidate;
            }
        }

        return best;
    }

    /**
     * Returns null for identical endpoints and for unreachable pairs; otherwise returns a route
     * that may be shared with earlier callers through the cache.
     */
    public static PathFinder findPath(int startI, int startJ, int endI, int endJ) {
        if (startI == endI && startJ == endJ) {
            return null;
        }

        // The swap makes the start the endpoint with the smaller first index, then the smaller
        // second index, so A to B and B to A share one entry; the nodes run from the larger
        // endpoint back to the smaller one, whatever order the caller used.
        if (startI > endI || (startI == endI && startJ > endJ)) {
            int swap = startI;
            startI = endI;
            endI = swap;

            swap = startJ;
            startJ = endJ;
            endJ = swap;
        }

        // Both endpoints packed into one key, one byte per coordinate
        Integer key = new Integer((startI << 24) | (startJ << 16) | (endI << 8) | endJ);
        PathFinder route = (PathFinder) PathFinder.cache.get(key);

        if (route == null) {
            route = search(startI, startJ, endI, endJ);

            if (route != null) {
                PathFinder.cache.put(key, route);
            }
        } else {
            route.lastUsed = HG.time;
        }

        return route;
    }

    /**
     * Scans a 5 by 5 window around the building for the nearest tile that is solid and holds no
     * block and no unit, and stores it in slot 0; if no tile qualifies the slot gets -1, -1.
     */
    public static void chooseExit(Army building) {
        int bestI = -1;
        int bestJ = -1;
        int bestDistance = Integer.MAX_VALUE;

        // Clamping at 0 shifts the window instead of shrinking it: for gridX 1 the rows scanned
        // are 0 to 4.
        int startI = Math.max(0, building.gridX - 2);
        int startJ = Math.max(0, building.gridY - 2);

        // The end bound is exclusive and limited to the map size, so near the far edge fewer than
        // 5 rows or columns are scanned.
        int endI = Math.min(GameSession.saveData.width, startI + 5);
        int endJ = Math.min(GameSession.saveData.height, startJ + 5);

        for (int i = startI; i < endI; i++) {
            for (int j = startJ; j < endJ; j++) {
                if (GameSession.saveData.tiles[i][j].isSolid() && GameSession.saveData.blocks[i][j] == null && GameSession.saveData.unitGrid[i][j] == null) {
                    int distance;

                    // The strict comparison keeps the first tile found in scan order when
                    // distances tie.
                    if ((distance = manhattan(building.gridX, building.gridY, i, j)) < bestDistance) {
                        bestDistance = distance;
                        bestI = i;
                        bestJ = j;
                    }
                }
            }
        }

        building.slots[0].x = bestI;
        building.slots[0].y = bestJ;
    }

    /**
     * True only when candidate is strictly closer to origin than currentBest; a null candidate
     * never wins and any candidate beats a null best, which seeds the nearest-search loops.
     */
    private static boolean isCloser(Locatable origin, Locatable candidate, Locatable currentBest) {
        if (candidate == null) {
            return false;
        }

        if (currentBest == null) {
            return true;
        }

        if (manhattan(candidate.getGridX(), candidate.getGridY(), origin.getGridX(), origin.getGridY()) < manhattan(currentBest.getGridX(), currentBest.getGridY(), origin.getGridX(), origin.getGridY())) {
            return true;
        }

        return false;
    }

    /**
     * Route length in moves through the cache; identical tiles and unreachable pairs both give 0.
     */
    public static final int distance(Locatable start, Locatable end) {
        int startX = start.getGridX();
        int startY = start.getGridY();
        int endX = end.getGridX();
        int endY = end.getGridY();

        PathFinder route = findPath(startX, startY, endX, endY);
        return route == null ? 0 : route.cost;
    }

    private static int manhattan(int startX, int startY, int endX, int endY) {
        return Math.abs(startX - endX) + Math.abs(startY - endY);
    }

    /**
     * The next search allocates grids sized to the current saveData width and height, so this must
     * run before searching a map of a different size.
     */
    public static void clearAll() {
        PathFinder.cache.clear();

        PathFinder.open = null;
        PathFinder.dir = null;
        PathFinder.gCost = null;
        PathFinder.fCost = null;
    }

    private PathFinder() {
        this.nodesX = new IntList();
        this.nodesY = new IntList();

        this.lastUsed = HG.time;
    }

    /**
     * A locked block on the smaller-row tile blocks the move between rows. Otherwise a type 48
     * block on the source tile, then on the destination tile, decides alone and passes only when
     * it is unlocked. Failing those checks, only a solid destination tile blocks the move.
     */
    private static boolean canCrossRow(int fromI, int toI, int j) {
        int topI = Math.min(fromI, toI);

        Block block = GameSession.saveData.blocks[topI][j];

        if (block != null && block.isLocked()) {
            return false;
        }

        block = GameSession.saveData.blocks[fromI][j];
        if (block != null && block.type == 48) {
            if (!block.isLocked()) {
                return true;
            }
            return false;
        }

        block = GameSession.saveData.blocks[toI][j];
        if (block != null && block.type == 48) {
            if (!block.isLocked()) {
                return true;
            }
            return false;
        }

        if (GameSession.saveData.tiles[toI][j].isSolid()) {
            return false;
        }

        return true;
    }

    /**
     * Mirrors canCrossRow for moves between columns in row i, checking the larger column first and
     * using isReady in place of isLocked.
     */
    private static boolean canCrossColumn(int fromJ, int toJ, int i) {
        int rightJ = Math.max(fromJ, toJ);

        Block block = GameSession.saveData.blocks[i][rightJ];

        if (block != null && block.isReady()) {
            return false;
        }

        block = GameSession.saveData.blocks[i][fromJ];
        if (block != null && block.type == 48) {
            if (!block.isReady()) {
                return true;
            }
            return false;
        }

        block = GameSession.saveData.blocks[i][toJ];
        if (block != null && block.type == 48) {
            if (!block.isReady()) {
                return true;
            }
            return false;
        }

        if (GameSession.saveData.tiles[i][toJ].isSolid()) {
            return false;
        }

        return true;
    }

    /**
     * A tile without a block is open unless its terrain is dead; a tile with a block is open only
     * while that block is not visible.
     */
    public static boolean isOpenTile(int i, int j) {
        Block block;

        if ((block = GameSession.saveData.blocks[i][j]) == null) {
            if (!GameSession.saveData.tiles[i][j].isDead()) {
                return true;
            }

            return false;
        }

        if (block.isVisible()) {
            return false;
        }

        return true;
    }

    /**
     * Each move costs 1, plus 2 when it changes direction from the move that reached the current
     * tile, plus 3 when it enters a dead tile. Each round finds the cheapest open tile by scanning
     * the whole grid. Returns null when no open tile is left before the end is reached.
     */
    private static PathFinder search(int startI, int startJ, int endI, int endJ) {
        // Grids are allocated once at the current map size and reused by later searches until
        // clearAll.
        if (PathFinder.open == null) {
            int arrayI = GameSession.saveData.width;
            int arrayJ = GameSession.saveData.height;

            PathFinder.open = new boolean[arrayI][arrayJ];
            PathFinder.dir = new byte[arrayI][arrayJ];
            PathFinder.gCost = new int[arrayI][arrayJ];
            PathFinder.fCost = new int[arrayI][arrayJ];
        }

        // gCost is not reset, because it is read only for tiles that relax wrote during this
        // search.
        for (int i = 0; i < PathFinder.open.length; i++) {
            for (int j = 0; j < PathFinder.open[i].length; j++) {
                PathFinder.open[i][j] = false;
                PathFinder.dir[i][j] = 0;
                PathFinder.fCost[i][j] = Integer.MAX_VALUE;
            }
        }

        PathFinder.gCost[startI][startJ] = 0;
        PathFinder.fCost[startI][startJ] = PathFinder.gCost[startI][startJ];

        // -128 marks the start tile; closed tiles hold negative directions
        PathFinder.dir[startI][startJ] = -128;

        // The start tile is expanded first; abs(-128) matches no direction code, so every first
        // move pays the turn penalty.
        PathFinder.curI = startI;
        PathFinder.curJ = startJ;

        boolean searching = false;

        do {
            searching = false;

            int i = PathFinder.curI;
            int j = PathFinder.curJ;

            if (i == endI && j == endJ) {
                int fromJ = j;
                int fromI = i;

                // True only when the end is the start tile itself, which findPath already
                // excludes.
                if (PathFinder.dir[fromI][fromJ] == -128) {
                    return null;
                }

                PathFinder instance = new PathFinder();

                // Walk back along the stored directions to the start tile
                do {
                    instance.nodesX.add(fromI);
                    instance.nodesY.add(fromJ);

                    // Codes name the move that entered the tile: 4 is plus first index, 3 minus
                    // first index, 2 minus second index and 1 plus second index, so each case
                    // steps back the opposite way and adds one move to cost.
                    switch (Math.abs(PathFinder.dir[fromI][fromJ])) {
                    case 4:
                        instance.cost++;

                        fromI--;

                        break;

                    case 3:
                        instance.cost++;

                        fromI++;

                        break;

                    case 2:
                        instance.cost++;

                        fromJ++;

                        break;

                    case 1:
                        instance.cost++;

                        fromJ--;
                    }
                } while (PathFinder.dir[fromI][fromJ] != -128);

                // The loop stops before recording the start tile, so it is added here.
                instance.nodesX.add(fromI);
                instance.nodesY.add(fromJ);

                // For example, a straight route of three moves gives cost 3 and steps 4.
                instance.steps = instance.nodesX.size;

                return instance;
            }

            // Example: from the start with gCost 0, a non-dead neighbour costs 0 + 1 + 2 = 3; a
            // further step in the same direction then costs 3 + 1 = 4, and entering a dead tile
            // adds 3 more.
            if (i + 1 < PathFinder.open.length && !isClosedTile(i + 1, j) && canCrossRow(i, i + 1, j)) {
                int cost = PathFinder.gCost[i][j] + 1;

                if (Math.abs(PathFinder.dir[i][j]) != 4) {
                    cost = cost + 2;
                }

                if (GameSession.saveData.tiles[i + 1][j].isDead()) {
                    cost = cost + 3;
                }

                relax(i + 1, j, (byte) 4, cost + manhattan(i + 1, j, endI, endJ), cost);
            }

            if (j - 1 >= 0 && !isClosedTile(i, j - 1) && canCrossColumn(j, j - 1, i)) {
                int cost = PathFinder.gCost[i][j] + 1;

                if (Math.abs(PathFinder.dir[i][j]) != 2) {
                    cost = cost + 2;
                }

                if (GameSession.saveData.tiles[i][j - 1].isDead()) {
                    cost = cost + 3;
                }

                relax(i, j - 1, (byte) 2, cost + manhattan(i, j - 1, endI, endJ), cost);
            }

            if (i - 1 >= 0 && !isClosedTile(i - 1, j) && canCrossRow(i, i - 1, j)) {
                int cost = PathFinder.gCost[i][j] + 1;

                if (Math.abs(PathFinder.dir[i][j]) != 3) {
                    cost = cost + 2;
                }

                if (GameSession.saveData.tiles[i - 1][j].isDead()) {
                    cost = cost + 3;
                }

                relax(i - 1, j, (byte) 3, cost + manhattan(i - 1, j, endI, endJ), cost);
            }

            if (j + 1 < PathFinder.open[0].length && !isClosedTile(i, j + 1) && canCrossColumn(j, j + 1, i)) {
                int cost = PathFinder.gCost[i][j] + 1;

                if (Math.abs(PathFinder.dir[i][j]) != 1) {
                    cost = cost + 2;
                }

                if (GameSession.saveData.tiles[i][j + 1].isDead()) {
                    cost = cost + 3;
                }

                relax(i, j + 1, (byte) 1, cost + manhattan(i, j + 1, endI, endJ), cost);
            }

            // The strict less-than keeps the first minimum in scan order, so ties go to the lowest
            // first index, then the lowest second index.
            int minCost = Integer.MAX_VALUE;

            for (int m = 0; m < PathFinder.open.length; m++) {
                for (int n = 0; n < PathFinder.open[0].length; n++) {
                    if (PathFinder.open[m][n] && PathFinder.fCost[m][n] < minCost) {
                        PathFinder.curI = m;
                        PathFinder.curJ = n;

                        minCost = PathFinder.fCost[m][n];
                    }
                }
            }

            if (minCost < Integer.MAX_VALUE) {
                // Closing removes the tile from the open set and negates its direction;
                // isClosedTile tests the sign, and Math.abs recovers the code during expansion and
                // the path walk.
                PathFinder.open[PathFinder.curI][PathFinder.curJ] = false;

                PathFinder.dir[PathFinder.curI][PathFinder.curJ] = (byte) (-Math.abs(PathFinder.dir[PathFinder.curI][PathFinder.curJ]));

                searching = true;
            }
        } while (searching);

        return null;
    }

    /**
     * A tile that is not open is always taken, and an open tile is taken when the new fCost is no
     * larger than its current one; callers test isClosedTile first, so closed tiles are never
     * reopened.
     */
    private static void relax(int i, int j, byte dir, int f, int g) {
        if (!PathFinder.open[i][j] || PathFinder.fCost[i][j] >= f) {
            PathFinder.open[i][j] = true;
            PathFinder.dir[i][j] = dir;
            PathFinder.fCost[i][j] = f;
            PathFinder.gCost[i][j] = g;
        }
    }

    private static boolean isClosedTile(int i, int j) {
        return PathFinder.dir[i][j] < 0;
    }

    static {
        PathFinder.cache = new Hashtable(100);
    }
}
