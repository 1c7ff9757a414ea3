/*
 * Keeps static spawn settings and a weighted pool of army types, and uses them to add enemy armies
 * and kind-4 units and to steer production queues. configure sets the settings and empties the
 * pool, setWeight fills the pool, and update runs fillQueues and spawnOne once per interval of
 * game days. adjustSpawns balances one queue's production against its unit count, and release
 * gives a unit a home in the enemy army furthest below its strength. save and load write and read
 * the settings in one fixed order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SpawnController {
    /**
     * Days between spawn rounds; nextTick is the day after which the next round runs, and -1 turns
     * rounds off.
     */
    private static int interval;
    private static int nextTick;
    /**
     * Percentage of a queue's unit count that adjustSpawns aims for; minSpawn is the least it aims
     * for and also the number of productions that spawnOne starts.
     */
    private static int spawnRate;
    private static int minSpawn;
    /**
     * Cap on a queue's activeCount when adjustSpawns starts production; chance is the percentage
     * used by tryAct.
     */
    private static int limit;
    private static int chance;
    /**
     * Most units fillQueues creates in one call.
     */
    private static int maxAttempts;

    /**
     * Strength total that enemy armies and kind-4 unit counts are aimed at.
     */
    private static int target;

    /**
     * Army types repeated by weight, so a uniform pick from it favours types that were added more
     * times.
     */
    private static IntList pool;

    public static void configure(int nextTick, int interval, int spawnRate, int minSpawn, int limit, int chance, int maxAttempts, int target) {
        pool.clear();

        SpawnController.nextTick = nextTick;
        SpawnController.interval = interval;
        SpawnController.spawnRate = spawnRate;
        SpawnController.chance = chance;
        SpawnController.minSpawn = minSpawn;
        SpawnController.limit = limit;
        SpawnController.maxAttempts = maxAttempts;
        SpawnController.target = target;
    }

    /**
     * Each added entry is one pick slot; for example, giving type 3 a count of 2 and type 5 a
     * count of 1 puts three entries in the pool.
     */
    public static void setWeight(int type, int count) {
        for (int i = 0; i < count; i++) {
            pool.add(type);
        }
    }

    public static void update() {
        if (SpawnController.nextTick == -1) {
            return;
        }

        // The test is strictly greater, so a round runs on the first day after nextTick, and the
        // next one only after interval more days.
        if (GameSession.day > SpawnController.nextTick) {
            SpawnController.nextTick = GameSession.day + SpawnController.interval;

            fillQueues();
            spawnOne();
        }
    }

    public static void fillQueues() {
        int totalEnemies = 0;

        for (int i = 0; i < Army.enemyArmies.size(); i++) {
            Army enemy = (Army) Army.enemyArmies.elementAt(i);

            totalEnemies += LabelText.strength(enemy.type, enemy.level);
        }

        int attempts = 0;

        // Creates kind-4 units until their count reaches the smaller of target and the summed
        // enemy strength, with at most maxAttempts creations per call; the attempt counter
        // advances only while units are still short.
        for (int need = Math.min(target, totalEnemies); Unit.kind4Units.size() < need && attempts++ < maxAttempts; ) {
            Unit unit = Unit.create(4);

            if (unit.home != null) {
                unit.setPosition(unit.home.gridX, unit.home.gridY);
            }
        }
    }

    private static void spawnOne() {
        Army target = null;

        if (SpawnController.pool.size > 0) {
            int poolIndex = Sprites.random(SpawnController.pool.size);
            int type = SpawnController.pool.get(poolIndex);
            target = Board.findArmy(type, 0);
        }

        // Falls back to findArmy(-1, 0) when the pool is empty or the picked type yields no army.
        if (target == null) {
            target = Board.findArmy(-1, 0);
        }

        if (target != null && Unit.kind4Registry.size() > 0) {
            if (target.queue == null) {
                target.queue = new ProductionQueue(target);
            }

            // Runs only when an army was found and Unit.kind4Registry has entries.
            for (int i = 0; i < SpawnController.minSpawn; i++) {
                target.queue.startProduction();
            }

            LevelScripts.queueTileEvent(target);
        }
    }

    public static void adjustSpawns(ProductionQueue queue) {
        if (GameSession.saveData.spawningDisabled) {
            return;
        }

        int desired;

        // Queues with units or ships, and every queue of a town not owned by owner 1, aim for
        // unitCount times spawnRate percent, raised to minSpawn and capped at 5. Owner 1 towns may
        // then go above 5, up to their strength. Example: 12 units at rate 25 gives 3, which stays
        // 3 with minSpawn 2.
        if (queue.getUnitCount() + queue.getShipCount() > 0 || queue.town.owner != 1) {
            desired = Math.min(Math.max(queue.getUnitCount() * SpawnController.spawnRate / 100, SpawnController.minSpawn), 5);

            if (queue.town.owner == 1) {
                desired = Math.max(LabelText.strength(queue.town.type, queue.town.level), desired);
            }
        } else {
            desired = 0;
        }

        // Example: desired 3, fleet 1, limit 4 and activeCount 3 give delta 2 but only 1 new
        // production; when limit minus activeCount is 0 or less, none start. A surplus stops one
        // production per extra fleet.
        int delta = desired - queue.getFleetCount();

        if (delta > 0) {
            int count = Math.min(SpawnController.limit - queue.activeCount, delta);

            for (int i = 0; i < count; i++) {
                queue.startProduction();
            }
        } else if (delta < 0) {
            for (int i = 0; i < Math.abs(delta); i++) {
                queue.stopProduction();
            }
        }
    }

    public static void tryAct(Army town) {
        if (Sprites.random(100) < SpawnController.chance) {
            town.act();
        }
    }

    public static void start() {
        addTarget(null, 0);
    }

    /**
     * Adds type 14 armies near source until enemy strength reaches the larger of the stored target
     * and a per-call target. Then it creates the per-call number of kind-4 units and moves every
     * kind-4 unit with a home onto that army's tile.
     */
    public static void addTarget(Locatable source, int attribute) {
        int target;

        // The per-call target comes from the preset progress value when one is set, and otherwise
        // from Sprites.random starting at the stored target.
        if (GameSession.saveData.spawnPreset != -1) {
            target = Progress.getValue(GameSession.saveData.spawnPreset, false);
        } else {
            target = Sprites.random(SpawnController.target, SpawnController.target + 3);
        }

        int current = 0;

        for (int i = 0; i < Army.enemyArmies.size(); i++) {
            Army party = (Army) Army.enemyArmies.elementAt(i);

            current += LabelText.strength(party.type, party.level);
        }

        int effectiveTarget = target;
        int difference = Math.max(SpawnController.target, target) - current;

        // Fill the shortfall with the largest armies first
        if (difference > 0) {
            // Level 2 armies are added only while at least twice their strength is still short,
            // leaving room for smaller ones; level 1 then fills while its strength fits, and level
            // 0 covers the rest, so the total may end above the goal.
            for (; difference >= LabelText.strength(14, 2) << 1; difference -= LabelText.strength(14, 2)) {
                GameSession.saveData.addArmyNear(Army.make(14, 2, 1), attribute, source);
            }

            for (; difference >= LabelText.strength(14, 1); difference -= LabelText.strength(14, 1)) {
                GameSession.saveData.addArmyNear(Army.make(14, 1, 1), attribute, source);
            }

            for (; difference > 0; difference -= LabelText.strength(14, 0)) {
                GameSession.saveData.addArmyNear(Army.make(14, 0, 1), attribute, source);
            }
        }

        Unit.createMany(4, effectiveTarget);

        for (int i = 0; i < Unit.kind4Units.size(); i++) {
            Unit unit = (Unit) Unit.kind4Units.elementAt(i);

            if (unit.home != null) {
                unit.setPosition(unit.home.gridX, unit.home.gridY);
            }
        }
    }

    /**
     * Picks the army with the lowest occupants minus strength, the one furthest below its
     * strength, with ties going to the earliest; with no enemy armies the unit is removed instead.
     */
    public static void release(Unit unit) {
        if (Army.enemyArmies.size() == 0) {
            unit.remove();

            return;
        }

        Army ideal = null;
        int bestRating = 2147483647;

        for (int i = 0; i < Army.enemyArmies.size(); i++) {
            Army potential = (Army) Army.enemyArmies.elementAt(i);
            int difference;

            if ((difference = potential.occupants - LabelText.strength(potential.type, potential.level)) < bestRating) {
                ideal = potential;
                bestRating = difference;
            }
        }

        unit.setHome(ideal);
    }

    /**
     * The field order here must match load; only the number of kind-4 units is written, not their
     * data.
     */
    public static void save(DataOutputStream stream) throws IOException {
        stream.writeInt(SpawnController.interval);
        stream.writeInt(SpawnController.nextTick);
        stream.writeInt(SpawnController.spawnRate);
        stream.writeInt(SpawnController.minSpawn);
        stream.writeInt(SpawnController.limit);
        stream.writeInt(SpawnController.chance);
        stream.writeInt(SpawnController.maxAttempts);
        stream.writeInt(SpawnController.target);
        stream.writeInt(SpawnController.pool.size);

        for (int i = 0; i < SpawnController.pool.size; i++) {
            stream.writeInt(SpawnController.pool.get(i));
        }

        stream.writeInt(Unit.kind4Units.size());
    }

    public static void load(DataInputStream stream) throws IOException {
        SpawnController.interval = stream.readInt();
        SpawnController.nextTick = stream.readInt();
        SpawnController.spawnRate = stream.readInt();
        SpawnController.minSpawn = stream.readInt();
        SpawnController.limit = stream.readInt();
        SpawnController.chance = stream.readInt();
        SpawnController.maxAttempts = stream.readInt();
        SpawnController.target = stream.readInt();

        int poolCount = stream.readInt();

        for (int i = 0; i < poolCount; i++) {
            pool.add(stream.readInt());
        }

        // Each saved kind-4 unit is recreated fresh through Unit.create(4).
        int ownedCount = stream.readInt();

        for (int i = 0; i < ownedCount; i++) {
            Unit.create(4);
        }
    }

    private SpawnController() {}

    static {
        SpawnController.pool = new IntList(10, 20);
    }
}
