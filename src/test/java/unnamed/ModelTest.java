/*
 * Tests of the board model on a small free-play city: placement rules for buildings, walls and
 * gates, construction and refunds by builders, production, path finding around water, enemy raids,
 * and a full save and load round trip. Each test starts from a fresh board whose headquarters is
 * already placed near (20, 20), which gives the city its first workers. Time moves only through
 * run, which steps the board a fixed number of ticks. Tests read results from the shared statics
 * of Army, Unit and ItemData rather than from return values.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import hg.HG;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Before;
import org.junit.Test;

public class ModelTest {
    /**
     * Kinds in the high 16 bits, matching the packed goods that ItemData keeps.
     */
    private static final int WOOD = 0;
    private static final int STONE = 1 << 16;

    /**
     * Replaced by the loaded board in the save test.
     */
    private Board board;

    // A free-play board without enemies whose headquarters the player has placed
    @Before
    public void newCity() throws Exception {
        TestSupport.device();
        GameSession.startNewGame();
        Progress.stage = 0;
        GameSession.mapSizeSetting = 0;
        GameSession.forestSetting = 0;
        GameSession.enemySetting = 0;
        board = new Board(-1);
        LevelScripts.placeArmies();
        board.running = true;
        // Placing the headquarters starts the city; the assert fails the set-up if no site within
        // the search is free.
        assertTrue(put(Army.create(0, 0, 0, true), 20, 20) != null);
    }

    /**
     * Searches outward in diamond rings of growing Manhattan radius, up to 19, and places the army
     * at the first site that accepts it. For r = 1 it tries (x−1, y), (x, y+1), (x, y−1) and (x+1,
     * y), in that order.
     */
    private Army put(Army army, int x, int y) {
        for (int r = 0; r < 20; r++) {
            for (int i = -r; i <= r; i++) {
                // canBuildAt is relied on to fix the spot that place then uses, so the first true
                // check decides where the army goes.
                if (army.canBuildAt(x + i, y + r - Math.abs(i)) || army.canBuildAt(x + i, y - r + Math.abs(i))) {
                    army.place();
                    return army;
                }
            }
        }
        // No free site in 20 rings.
        return null;
    }

    /**
     * Each tick advances HG.time by 30 before updating the board, so run(300) covers 9000 of
     * HG.time.
     */
    private void run(int ticks) {
        for (int i = 0; i < ticks; i++) {
            HG.time += 30;
            board.update();
        }
    }

    private void grass(int x0, int y0, int x1, int y1) {
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                // Only blocks without an owner are removed; parts of armies stay.
                if (board.blocks[x][y] != null && board.blocks[x][y].owner == null) {
                    board.blocks[x][y].remove();
                }
                board.tiles[x][y] = Board.terrainTypes[0];
            }
        }
    }

    /**
     * A bare Slot carrying just the given flags; 0x20 serves as water and 0x01 as rough ground in
     * these tests.
     */
    private static Slot terrain(int flags) {
        Slot slot = new Slot();
        slot.flags = flags;
        return slot;
    }

    @Test
    public void theFirstHeadquartersStartsTheCityAndBuildingsKeepToTheirGround() {
        Army hq = Army.headquarters;
        assertNotNull(hq);
        // After set-up the headquarters is complete, has brought three workers, and is what
        // findArmy(0, 0) returns.
        assertTrue(hq.isComplete());
        assertEquals(3, Unit.workers.size());
        assertSame(hq, Board.findArmy(0, 0));

        int x = hq.gridX + 4;
        int y = hq.gridY + 4;
        // A 3×3 patch of plain ground around the site, so each check below changes only one thing.
        grass(x - 1, y - 1, x + 1, y + 1);
        Army house = Army.create(3, 0, 0, true);
        assertTrue(house.canBuildAt(x, y));
        board.tiles[x][y] = terrain(0x20); // water
        assertFalse(house.canBuildAt(x, y));
        board.tiles[x][y] = terrain(0x01); // rough ground: only walls
        assertFalse(house.canBuildAt(x, y));
        // A wall accepts the rough ground that a house refuses.
        assertTrue(Block.createWall(house).canBuildAt(x, y));
        board.tiles[x][y] = Board.terrainTypes[0];
        Block tree = Block.createSeedling();
        // Called for its side effect of fixing the spot that place then uses.
        tree.canBuildAt(x, y);
        tree.place();
        assertFalse(house.canBuildAt(x, y));
        tree.remove();
        assertFalse(house.canBuildAt(0, y)); // the border
        grass(hq.gridX + 1, hq.gridY, hq.gridX + 1, hq.gridY);
        assertFalse(house.canBuildAt(hq.gridX + 1, hq.gridY)); // beside the headquarters' blocking ground
        assertFalse(Block.createGate(house).canBuildAt(x, y)); // gates only on stumps

        // A yard takes attachments until one that does not report back ends it
        Army yard = put(Army.create(5, 0, 0, true), x, y);
        assertNotNull(yard);
        board.tiles[x + 1][y] = terrain(0x01);
        // createUpgrade hands back an attachment of the yard, which the cast shows to be a Block.
        Block wall = (Block) yard.createUpgrade(128);
        assertTrue(wall.canBuildAt(x + 1, y));
        // place returns false for the wall and then for the yard, yet the wall stays attached and
        // owned by the yard, so false ends the chain without undoing it.
        assertFalse(wall.place());
        assertFalse(yard.place());
        assertTrue(yard.parts.contains(wall));
        assertSame(yard, board.blocks[x + 1][y].owner);
        assertTrue(board.tiles[x + 1][y].isBuildable()); // the wall cleared the rough ground

        // A camp kept farther away than any site can be takes the farthest one
        Army camp = Army.make(14, 0, 1);
        // far is the largest Manhattan distance from the headquarters to any interior site where
        // the camp can stand.
        int far = 0;
        for (int i = 1; i < board.width - 1; i++) {
            for (int j = 1; j < board.height - 1; j++) {
                if (camp.canBuildAt(i, j)) {
                    far = Math.max(far, Math.abs(i - hq.gridX) + Math.abs(j - hq.gridY));
                }
            }
        }
        board.addArmyNear(camp, -2 * board.width, hq);
        // The camp lands at exactly that greatest distance.
        assertEquals(far, Math.abs(camp.gridX - hq.gridX) + Math.abs(camp.gridY - hq.gridY));
    }

    @Test
    public void buildersDeliverTheCostAndACancelledUpgradeIsRefunded() {
        // Ten of each, so the cost can be delivered.
        ItemData.store(WOOD, 10);
        ItemData.store(STONE, 10);
        Army store = put(Army.create(1, 0, 0, true), Army.headquarters.gridX + 3, Army.headquarters.gridY);
        assertFalse(store.isComplete());
        assertTrue(Army.constructions.contains(store));
        // Three builders are drawn from the jobless pool, which empties.
        assertEquals(3, store.workers());
        assertEquals(0, Unit.jobless.size());
        // Nothing is charged at placement: wood stays at 10 until builders deliver it.
        assertEquals(10, ItemData.countAt(WOOD));
        // Up to 20 × 300 ticks for the builders to finish.
        for (int i = 0; i < 20 && !store.isComplete(); i++) {
            run(300);
        }
        assertTrue(store.isComplete());
        assertEquals(7, ItemData.countAt(WOOD)); // 3 wood and 2 stone
        assertEquals(8, ItemData.countAt(STONE));
        // Indexed by the store's type 1 and level 0.
        assertEquals(1, Army.unitCounts[1][0]);
        assertEquals(3, Unit.jobless.size()); // a storehouse needs no workers

        assertFalse(store.upgrade()); // not researched yet
        Progress.stage = 1;
        // Even at stage 1 upgrade returns false, yet the level already reads 1.
        assertFalse(store.upgrade());
        assertEquals(1, store.level);
        // Two workers are taken off, then the loop waits until damage and health differ before the
        // cancel.
        store.removeWorker();
        store.removeWorker();
        while (store.damage == store.health) {
            run(10);
        }
        // Cancelling returns to level 0 with the building still complete; after 600 more ticks the
        // stock is still the 7 wood and 8 stone held before the upgrade.
        store.cancel();
        assertEquals(0, store.level);
        assertTrue(store.isComplete());
        run(600);
        assertEquals(7, ItemData.countAt(WOOD));
        assertEquals(8, ItemData.countAt(STONE));
        assertEquals(1, Army.unitCounts[1][0]);

        // Demolishing drops it from all armies, clears its block from the grid and lowers the
        // count.
        store.demolish();
        assertFalse(Army.all.contains(store));
        assertNull(board.blocks[store.gridX][store.gridY]);
        assertEquals(0, Army.unitCounts[1][0]);
    }

    @Test
    public void aWoodcutterCutsGrownTreesIntoWood() {
        Army cutter = put(Army.make(9, 0, 0), Army.headquarters.gridX - 3, Army.headquarters.gridY);
        cutter.addWorker();
        cutter.addWorker();
        assertEquals(2, cutter.workers());
        assertEquals(2, cutter.firstCount());
        // 3000 ticks at 30 each is 90000 of HG.time.
        run(3000);
        assertTrue(ItemData.countAt(WOOD) > 0);
    }

    @Test
    public void walkersGoAroundSolidGround() {
        // A plain field from 4 to 16, with water along x = 10 from y = 4 to 12, so the route from
        // (6, 8) to (14, 8) must go round the end of the column.
        grass(4, 4, 16, 16);
        for (int y = 4; y <= 12; y++) {
            board.tiles[10][y] = terrain(0x20);
        }
        PathFinder path = PathFinder.findPath(6, 8, 14, 8);
        assertNotNull(path);
        boolean throughGap = false;
        // Every step is checked for solid ground; throughGap confirms the path does cross x = 10,
        // which it can do only below y = 4 or above y = 12.
        for (int i = 0; i < path.steps; i++) {
            assertFalse(board.tiles[path.nodesX.get(i)][path.nodesY.get(i)].isSolid());
            throughGap |= path.nodesX.get(i) == 10;
        }
        assertTrue(throughGap);
        // The straight row from x 6 to 14 spans 9 cells, so more than 9 steps shows the detour.
        assertTrue(path.steps > 9);

        // Water all across: no route, so no distance
        for (int y = 0; y < board.height; y++) {
            board.tiles[10][y] = terrain(0x20);
        }
        Block from = Block.createSeedling();
        Block to = Block.createSeedling();
        // The seedlings are only positioned by canBuildAt, one on each side of the water.
        from.canBuildAt(6, 9);
        to.canBuildAt(14, 9);
        // distance gives 0 when no route exists.
        assertEquals(0, PathFinder.distance(from, to));
    }

    @Test
    public void enemyCampsSendRaidersThatHitUndefendedBuildings() {
        SpawnController.configure(-1, 5, 100, 2, 5, 0, 1, 6);
        SpawnController.start();
        // start creates the enemy camps and their raiders: the first is a type-14 camp in state 1,
        // and at least six kind-4 units have an enemy camp as home.
        assertTrue(Army.enemyArmies.size() > 0);
        Army camp = (Army) Army.enemyArmies.elementAt(0);
        assertEquals(14, camp.type);
        assertEquals(1, camp.state);
        assertTrue(Unit.kind4Units.size() >= 6);
        assertTrue(Army.enemyArmies.contains(((Unit) Unit.kind4Units.elementAt(0)).home));
        SpawnController.setWeight(0, 2); // the headquarters as a target of later raids, none sent now
        assertNull(Army.headquarters.queue);

        Army house = put(Army.make(3, 0, 0), Army.headquarters.gridX + 3, Army.headquarters.gridY);
        // Raiders free before the house is targeted.
        int free = Unit.kind4Registry.size();
        house.queue = new ProductionQueue(house);
        run(30);
        // Thirty ticks after the house gets a queue, two raiders are out, taken from the registry.
        assertEquals(2, house.queue.getFleetCount());
        assertEquals(free - 2, Unit.kind4Registry.size());
        // Up to 200 × 30 ticks for the raid to end, which clears the queue.
        for (int i = 0; i < 200 && house.queue != null; i++) {
            run(30);
        }
        assertNull(house.queue);
        // The house took 1 or 2 damage, is listed as damaged, and both raiders are back in the
        // registry.
        assertTrue(house.damage > 0 && house.damage <= 2);
        assertTrue(Army.damaged.contains(house));
        assertEquals(free, Unit.kind4Registry.size());
    }

    @Test
    public void aSavedBoardLoadsBackEqual() throws Exception {
        ItemData.store(WOOD, 10);
        ItemData.store(STONE, 10);
        // Stock, a working woodcutter and a storehouse still under construction give each saved
        // section something to carry.
        Army cutter = put(Army.make(9, 0, 0), Army.headquarters.gridX - 3, Army.headquarters.gridY);
        cutter.addWorker();
        Army store = put(Army.create(1, 0, 0, true), Army.headquarters.gridX + 3, Army.headquarters.gridY);
        run(100);
        // Hit and mended again many times: an order a hit
        Army hq = Army.headquarters;
        // Two hits, then 130 pairs of a hit and a unit of progress, so the headquarters has gone
        // through many changes before it is saved.
        hq.takeDamage(2);
        for (int i = 0; i < 130; i++) {
            hq.takeDamage(1);
            hq.addProgress(1);
        }
        int[] before = snapshot();

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Sections are written in a fixed order and read back in the same order; a reader that
        // took too few or too many bytes would shift every section after it.
        board.save(out);
        Army.save(out);
        Unit.save(out);
        ItemData.save(out);
        SpawnController.save(out);
        MatchState.save(out);
        ProductionQueue.saveQueues(out);
        // Each cell is packed as flags << 16 | x << 8 | block type, with 255 for no block; flags
        // 0x20, x 3 and no block give 0x2003FF. Index i is column i % width, row i / width.
        int[] tiles = new int[board.width * board.height];
        for (int i = 0; i < tiles.length; i++) {
            Slot t = board.tiles[i % board.width][i / board.width];
            Block b = board.blocks[i % board.width][i / board.width];
            tiles[i] = t.flags << 16 | t.x << 8 | (b == null ? 255 : b.type);
        }

        // The statics are wiped, so every value checked afterwards comes from the stream.
        GameSession.startNewGame();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        board = new Board(in);
        Army.load(in);
        Unit.load(in);
        ItemData.load(in);
        SpawnController.load(in);
        MatchState.load(in);
        ProductionQueue.loadQueues(in);
        // Every byte written has been read, so save and load agree in length.
        assertEquals(0, in.available());
        // Loading a board makes it the session's board.
        assertSame(board, GameSession.saveData);
        for (int i = 0; i < tiles.length; i++) {
            Slot t = board.tiles[i % board.width][i / board.width];
            Block b = board.blocks[i % board.width][i / board.width];
            assertEquals(tiles[i], t.flags << 16 | t.x << 8 | (b == null ? 255 : b.type));
        }
        int[] after = snapshot();
        for (int i = 0; i < before.length; i++) {
            assertEquals(before[i], after[i]);
        }
        // The last army in the list, the storehouse still building at save time, is complete after
        // the load.
        run(3000);
        assertTrue(((Army) Army.all.elementAt(Army.all.size() - 1)).isComplete());
    }

    /**
     * Four ints per army (type, level and owner; position; health and damage; workers), then the
     * headquarters' index and the worker and jobless counts. The packing keeps fields apart only
     * while level and owner fit in 8 bits and gridY and damage fit in 16.
     */
    private static int[] snapshot() {
        int[] values = new int[Army.all.size() * 4 + 3];
        for (int i = 0; i < Army.all.size(); i++) {
            Army a = (Army) Army.all.elementAt(i);
            values[i * 4] = a.type << 16 | a.level << 8 | a.owner;
            values[i * 4 + 1] = a.gridX << 16 | a.gridY;
            values[i * 4 + 2] = a.health << 16 | a.damage;
            values[i * 4 + 3] = a.workers();
        }
        values[values.length - 3] = Army.all.indexOf(Army.headquarters);
        values[values.length - 2] = Unit.workers.size();
        values[values.length - 1] = Unit.jobless.size();
        return values;
    }
}
