/*
 * Models the buildings on the board and keeps all placed ones in static lists and per-type
 * counters. An army is made by make or create, positioned with canBuildAt and put on the board by
 * place or settle. It then either completes at once or starts work in beginWork: staff carry
 * orders from the store and addProgress lowers damage until complete. The same damage field counts
 * both unfinished work and raid damage. takeDamage adds repair orders and removes the army, with
 * its blocks, staff and residents, once damage reaches health. save and load write and rebuild the
 * whole list, re-entering each army with its attached blocks.
 */
package unnamed;

import hg.HG;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A building (types 0..14, levels 0..2) of the player (owner 0), the enemy (1) or neutral (2), standing on one
 * cell of the board as a road block it owns, with attached blocks, workers, residents and a construction state.
 */
public final class Army implements Locatable {
    public static final int BUILDING_IMAGE = 137; // cell type * 3 + level
    public static final int SCAFFOLD_IMAGE = 138;
    public static final int ATTACHMENT_IMAGE = 140; // cells: road, wall, fence

    // Construction and repair (kind 15 marks it): to the storage, take the next order, bring it and work it in
    private static final int[] BUILD_ROUTE = { 0x010F0000, 0x13000000, 0x42000000 | 40 };
    /**
     * Staff limit while the army is incomplete; maxWorkers returns it in place of the building's
     * own capacity.
     */
    private static final int BUILDERS = 3;
    /**
     * Block types a fence offers; createUpgrade maps each, and 176 falls to the default trap.
     */
    private static final int[] ATTACHMENTS = { 80, 128, 144, 160, 112, 96, 176 };

    /**
     * Every placed army in placement order; save writes the headquarters as an index into this
     * list.
     */
    public static Vector all = new Vector();
    public static Vector enemyArmies = new Vector();
    public static Army headquarters;
    public static Vector creatures = new Vector();
    public static Vector targets = new Vector();
    /**
     * Placed armies under construction or upgrade; hireBuilders staffs them in this order. damaged
     * holds the player's finished armies carrying damage.
     */
    public static Vector constructions = new Vector();
    public static Vector damaged = new Vector();
    /**
     * Player armies per type and built level; unitMaxes keeps the highest count reached and is
     * saved.
     */
    public static int[][] unitCounts = new int[15][3];
    public static int[][] unitMaxes = new int[15][3];

    public int type;
    public int level;
    public int owner;
    public int gridX;
    public int gridY;
    public int occupants;
    public boolean active;
    public Army partner;
    public Army storage;
    public ProductionQueue queue;
    public boolean selected;
    public boolean wasDrawn;
    public Slot[] slots;
    public int state;
    /**
     * While building, health is the total cost and damage the work still owed; complete sets
     * damage to 0 and health to at least 4.
     */
    public int health;
    public int damage;
    public int startLevel;
    public int[] nameText;
    public int mask;

    Vector staff = new Vector();
    Vector parts = new Vector();
    /**
     * The army's own block on the board: a fence for type 5, a road for the others.
     */
    private Block footprint;
    /**
     * Block from createUpgrade that place or load has not yet committed to parts.
     */
    private Block pending;
    /**
     * orders are goods still to fetch, each kind | amount; costs is the full cost of the current
     * work, used by refund.
     */
    private int[] orders = new int[0];
    private int[] costs = new int[0];
    private boolean building;
    private boolean construct;
    private boolean placed;
    private boolean attaching;
    /**
     * The level counted in unitCounts; -1 keeps an unbuilt construct out of the counts.
     */
    private int builtLevel;
    private int statusIcon;
    private int statusFrame;
    private int statusUntil;

    private Army(int type, int level, int owner) {
        this.type = type;
        this.level = level;
        this.owner = owner;
        startLevel = level;
        builtLevel = level;
        // Only the enemy starts in state 1; setStance and load overwrite it.
        state = owner == 1 ? 1 : 0;
        slots = new Slot[] { new Slot() };
        slots[0].left = new Animation();
        footprint = type == 5 ? Block.createFence(this) : Block.createRoad(this);
        footprint.setIcons(BUILDING_IMAGE, type * 3 + level);
        footprint.timer = SCAFFOLD_IMAGE;
        if (type == 4) {
            footprint.effect = slots[0].left;
        }
        nameText = LabelText.buildCost(type, level);
        // Health is at least 4 even when the cost rows add up to less, e.g. a total of 3 gives 4.
        health = Math.max(4, total(items(nameText)));
    }

    // A finished army, placed by the level
    public static Army make(int type, int level, int owner) {
        return new Army(type, level, owner);
    }

    // An army for placement; with construct it is built by workers once placed
    public static Army create(int type, int level, int owner, boolean construct) {
        Army army = new Army(type, level, owner);
        army.construct = construct;
        if (construct) {
            // With builtLevel -1, enter counts nothing; complete counts the army once it is
            // finished.
            army.builtLevel = -1;
        }
        return army;
    }

    public static Army ofKind(int type) {
        return make(type, 0, 2);
    }

    public static String title(int type, int level) {
        // Text group 5 in the high 16 bits; a type below 16 picks type * 3 + level, a higher one
        // 45 + type / 16, e.g. type 96 gives 51.
        return GameUtil.getText((5 << 16) | (type < 16 ? type * 3 + level : 45 + type / 16));
    }

    // Ambient sound of a working building, -1 = none
    public static int eventFor(int type) {
        switch (type) {
            case 7:
                return 12;
            case 9:
                return 13;
            case 10:
                return 19;
            default:
                return -1;
        }
    }

    public static void resetAll() {
        all.removeAllElements();
        enemyArmies.removeAllElements();
        headquarters = null;
        creatures.removeAllElements();
        targets.removeAllElements();
        constructions.removeAllElements();
        damaged.removeAllElements();
        unitCounts = new int[15][3];
        unitMaxes = new int[15][3];
        LabelText.setAllEnabled(true); // free play offers every type; a level's setup narrows the choice
    }

    private static int total(int[] items) {
        int sum = 0;
        for (int i = 0; i < items.length; i++) {
            sum += ItemData.amount(items[i]);
        }
        return sum;
    }

    // The goods of an item row (LabelText pads its cost rows with -1)
    private static int[] items(int[] row) {
        // Builds a new array per good; the -1 padding is dropped, and a null row gives an empty
        // array.
        int[] goods = new int[0];
        for (int i = 0; row != null && i < row.length; i++) {
            if (row[i] != -1) {
                goods = append(goods, row[i]);
            }
        }
        return goods;
    }

    private static int[] append(int[] items, int item) {
        int[] longer = new int[items.length + 1];
        System.arraycopy(items, 0, longer, 0, items.length);
        longer[items.length] = item;
        return longer;
    }

    ////////////////////////////////////////////////////////////////
    // PLACEMENT
    ////////////////////////////////////////////////////////////////

    public final int getGridX() {
        return gridX;
    }

    public final int getGridY() {
        return gridY;
    }

    public final boolean canBuildAt(int x, int y) {
        // The cell is stored even when the check fails, so place uses whatever cell was checked
        // last.
        gridX = x;
        gridY = y;
        return footprint.canBuildAt(x, y);
    }

    public final void drawHighlight(Graphics g) {
        // Isometric projection: screen x is (gridX + gridY) * 44 and screen y is (gridY - gridX) *
        // 22, less the camera; cell (2, 3) lands at 220, 22.
        GameUtil.drawFrame(g, gridX * 44 + gridY * 44 - GameController.cameraX,
                gridY * 22 - gridX * 22 - GameController.cameraY, footprint.icon, footprint.frame);
        footprint.drawHighlight(g);
    }

    // Places the army where canBuildAt put it; true = attachments follow. Called again once an attachment
    // that does not ask accept() is down, it takes that one and ends the attaching
    public final boolean place() {
        if (placed) {
            if (pending != null && pending.isPlaced() && !parts.contains(pending)) {
                parts.addElement(pending);
            }
            pending = null;
            attaching = false;
            GameController.setMode(0);
            return false;
        }
        // settle leaves a construct unfinished, so the army is already in the lists when beginWork
        // adds it to constructions.
        settle(gridX, gridY);
        if (construct) {
            beginWork(LabelText.buildCost(type, level));
        }
        // Only fences have upgrade options, so only type 5 goes on to attaching.
        attaching = upgradeOptions().length > 0;
        return attaching;
    }

    // Puts the army on the board at (x, y); the player's first headquarters starts the level
    final void settle(int x, int y) {
        // Sets the cell fields again; the check's result is not used.
        canBuildAt(x, y);
        enter();
        // Only the first player headquarters placed triggers the board setup.
        if (type == 0 && owner == 0 && headquarters == null) {
            headquarters = this;
            LevelScripts.setupBoard();
        }
        if (!construct) {
            complete();
        }
    }

    private void enter() {
        placed = true;
        // The footprint takes the army's cell before it is placed.
        footprint.gridX = gridX;
        footprint.gridY = gridY;
        footprint.place();
        all.addElement(this);
        if (owner == 1) {
            enemyArmies.addElement(this);
        }
        if (type == 0) {
            storage = this;
        }
        // building is true here only for an army loaded mid-work; a new one joins constructions
        // later in beginWork.
        if (building) {
            constructions.addElement(this);
        } else if (damage > 0 && owner == 0) {
            damaged.addElement(this);
        }
        count(1);
    }

    private void count(int delta) {
        // Only the player's built armies count. Finishing type 6 at level 0 adds one to
        // unitCounts[6][0] and raises unitMaxes[6][0] if that count is a new high.
        if (owner == 0 && builtLevel >= 0) {
            unitCounts[type][builtLevel] += delta;
            unitMaxes[type][builtLevel] = Math.max(unitMaxes[type][builtLevel], unitCounts[type][builtLevel]);
        }
    }

    public final int[] upgradeOptions() {
        return type == 5 ? ATTACHMENTS : new int[0];
    }

    public final Locatable createUpgrade(int blockType) {
        Block block;
        switch (blockType) {
            case 80:
                block = Block.createRoad(this);
                block.setIcons(ATTACHMENT_IMAGE, 0);
                break;
            case 96:
                block = Block.createSpawner(this);
                break;
            case 112:
                block = Block.createTurret(this);
                break;
            case 128:
                block = Block.createWall(this);
                block.setIcons(ATTACHMENT_IMAGE, 1);
                break;
            case 144:
                block = Block.createGate(this);
                block.setIcons(25, 0);
                break;
            case 160:
                block = Block.createFence(this);
                block.setIcons(ATTACHMENT_IMAGE, 2);
                break;
            default:
                block = Block.createTrap(this);
                block.setIcons(43, 0);
                break;
        }
        // Spawners and turrets get no scaffold frame.
        if (blockType != 96 && blockType != 112) {
            block.timer = SCAFFOLD_IMAGE;
        }
        pending = block;
        return block;
    }

    // Spawners and turrets report here when placed; the attaching goes on
    public final boolean accept(Block block) {
        if (!parts.contains(block)) {
            parts.addElement(block);
        }
        return true;
    }

    // Ends the attaching; otherwise cancels an upgrade in progress, refunding what was delivered
    public final void cancel() {
        if (attaching) {
            attaching = false;
            pending = null;
            return;
        }
        // Only an upgrade in progress, a level above startLevel, is undone; the goods come back
        // and the army completes at its old level.
        if (building && level > startLevel) {
            refund();
            level--;
            complete();
        }
    }

    public final boolean upgrade() {
        // No upgrade while work is under way, at the maximum level, or when the next level is
        // unaffordable. The level rises before its cost is set, and beginWork completes at once if
        // that cost is zero.
        if (building || level >= LabelText.maxLevel(type) || !LabelText.isAffordable(type, level + 1)) {
            return false;
        }
        level++;
        beginWork(LabelText.upgradeCost(type, level));
        attaching = upgradeOptions().length > 0;
        return attaching;
    }

    public final boolean canRemove() {
        // The headquarters, type 0, can never be removed.
        return owner == 0 && type != 0;
    }

    public final void demolish() {
        if (building) {
            refund();
        }
        remove();
    }

    // Gives back what was worked in; goods still to take stay in the store, goods on the way are carried back
    private void refund() {
        // Goods still on the way are added to orders and so count as undelivered. Example: a cost
        // of 10 wood with 4 still ordered and 2 carried leaves 10 - 4 - 2 = 4 worked in, and those
        // 4 go back to the store.
        for (int i = 0; i < staff.size(); i++) {
            orders = append(orders, ((Unit) staff.elementAt(i)).cargo);
        }
        for (int i = 0; i < costs.length; i++) {
            int kind = ItemData.kind(costs[i]);
            int delivered = ItemData.amount(costs[i]);
            for (int j = 0; j < orders.length; j++) {
                if (ItemData.kind(orders[j]) == kind) {
                    int left = Math.min(delivered, ItemData.amount(orders[j]));
                    delivered -= left;
                    orders[j] -= left;
                }
            }
            if (delivered > 0) {
                ItemData.store(kind, delivered);
            }
        }
        orders = new int[0];
    }

    // Takes the army off the board with everything that belongs to it
    private void remove() {
        // Staff leave while the army is still listed. removeWorker then re-hires only when this
        // army is not a construction, so freed workers go to the other sites.
        if (queue != null) {
            queue.clear();
        }
        while (staff.size() > 0) {
            removeWorker();
        }
        all.removeElement(this);
        enemyArmies.removeElement(this);
        constructions.removeElement(this);
        damaged.removeElement(this);
        count(-1);
        placed = false;
        // Residents become homeless; raiders of a fallen camp go to another one
        evict(Unit.workers);
        evict(Unit.kind2Units);
        evict(Unit.kind3Units);
        evict(Unit.kind4Units);
        footprint.remove();
        for (int i = 0; i < parts.size(); i++) {
            ((Block) parts.elementAt(i)).remove();
        }
        // References to the removed army are cleared so others look for a new storage or partner.
        for (int i = 0; i < all.size(); i++) {
            Army other = (Army) all.elementAt(i);
            if (other.storage == this) {
                other.storage = null;
            }
            if (other.partner == this) {
                other.partner = null;
            }
        }
        if (headquarters == this) {
            headquarters = null;
        }
        Unit.staffType13Buildings();
        Unit.staffType14Buildings();
    }

    private void evict(Vector units) {
        // Walks backward and rechecks the index, so units leaving the vector during setHome
        // neither get skipped nor overrun it.
        for (int i = units.size() - 1; i >= 0; i--) {
            if (i < units.size() && ((Unit) units.elementAt(i)).home == this) {
                ((Unit) units.elementAt(i)).setHome(null);
            }
        }
    }

    ////////////////////////////////////////////////////////////////
    // CONSTRUCTION
    ////////////////////////////////////////////////////////////////

    // Construction or upgrade: the cost is delivered by the workers, one order at a time
    private void beginWork(int[] cost) {
        // The cost row becomes the label; with 6 wood and 4 stone, health and damage start at 10
        // and each delivered unit of work lowers damage.
        nameText = cost;
        costs = items(cost);
        orders = items(cost);
        building = true;
        health = total(costs);
        damage = health;
        if (damage == 0) {
            complete();
            return;
        }
        if (!constructions.contains(this)) {
            constructions.addElement(this);
        }
        refresh();
        hireBuilders();
    }

    // Jobless citizens go to the building sites
    private static void hireBuilders() {
        for (int i = 0; i < constructions.size(); i++) {
            Army site = (Army) constructions.elementAt(i);
            // Only the player's sites hire, up to 3 builders each, taking the first jobless unit
            // each time.
            while (site.owner == 0 && site.staff.size() < BUILDERS && Unit.jobless.size() > 0) {
                site.addWorker();
            }
        }
    }

    private void complete() {
        damage = 0;
        orders = new int[0];
        health = Math.max(health, 4);
        // Moves the count from the old built level to the new one: an upgrade from 0 to 1 lowers
        // [type][0] and raises [type][1]. For a first build, builtLevel -1 makes the decrement a
        // no-op.
        if (building) {
            count(-1);
            builtLevel = level;
            count(1);
        }
        building = false;
        startLevel = level;
        constructions.removeElement(this);
        damaged.removeElement(this);
        footprint.setIcons(BUILDING_IMAGE, type * 3 + level);
        // Let the others look for a nearer storage or partner
        for (int i = 0; i < all.size(); i++) {
            Army other = (Army) all.elementAt(i);
            if (type == 1) {
                other.storage = null;
            }
            if (type == 2) {
                other.partner = null;
            }
        }
        if (type == 0) {
            storage = this;
        }
        // A finished player house fills up to workerLimits[level] residents, taking the homeless
        // first and otherwise creating units while a headquarters stands.
        if (type == 3 && owner == 0) {
            int residents = 0;
            for (int i = 0; i < Unit.workers.size(); i++) {
                if (((Unit) Unit.workers.elementAt(i)).home == this) {
                    residents++;
                }
            }
            for (; residents < LabelText.workerLimits[level] && (Unit.homeless.size() > 0 || headquarters != null); residents++) {
                (Unit.homeless.size() > 0 ? (Unit) Unit.homeless.firstElement() : Unit.create(0)).setHome(this);
            }
        }
        refresh();
        hireBuilders();
        if (type == 13) {
            Unit.staffType13Buildings();
        }
        if (type == 14) {
            Unit.staffType14Buildings();
        }
    }

    public final boolean isComplete() {
        return damage == 0;
    }

    public final boolean isActive() {
        return isComplete();
    }

    public final boolean isReady() {
        return isComplete();
    }

    public final void setStance(int stance) {
        state = stance;
    }

    // Construction work done with a delivered order
    public final void addProgress(int amount) {
        if (!isComplete()) {
            damage -= amount;
            if (damage <= 0) {
                complete();
            }
        }
    }

    // The next material a construction worker takes from the store, 0 = nothing to take now
    public final int takeOrder() {
        // Takes at most 2 per trip. Example: stone 5 ordered with 1 in store takes 1, leaves stone
        // 4 and returns stone | 1. A kind with nothing in store shows its resource icon and the
        // next order is tried.
        int left = 0;
        for (int i = 0; i < orders.length; i++) {
            int amount = ItemData.amount(orders[i]);
            left += amount;
            if (amount > 0) {
                int kind = ItemData.kind(orders[i]);
                int taken = ItemData.withdraw(kind, Math.min(amount, 2));
                if (taken > 0) {
                    orders[i] = kind | (amount - taken);
                    return kind | taken;
                }
                showIcon(ItemData.resourceIcons[kind >> 16], 16486);
            }
        }
        // Work not covered by orders or by goods on the way (after loading a game): order the rest again
        if (left == 0 && damage > 0) {
            int carried = 0;
            for (int i = 0; i < staff.size(); i++) {
                carried += ItemData.amount(((Unit) staff.elementAt(i)).cargo);
            }
            // With damage 5 and staff carrying 3, a repair order for 2 is added.
            if (damage > carried) {
                orders = append(orders, repairKind() | (damage - carried));
            }
        }
        return 0;
    }

    // Goods a construction worker carried back when his route changed
    public final void acceptCargo(int cargo) {
        if (!isComplete()) {
            orders = append(orders, cargo);
        }
    }

    private int repairKind() {
        // The first good of the level-0 cost, or 0 when that cost is empty.
        int[] cost = items(LabelText.buildCost(type, 0));
        return cost.length > 0 ? ItemData.kind(cost[0]) : 0;
    }

    // Raiders hit the army; the headquarters stands, others fall when the damage reaches their health
    final void takeDamage(int amount) {
        if (type == 0) {
            // The headquarters is capped just below falling: at health 20 and damage 17 a hit of 5
            // becomes 2, reaching 19, and later hits become 0 and return.
            amount = Math.min(amount, health - 1 - damage);
        }
        if (amount <= 0) {
            return;
        }
        damage += amount;
        if (damage >= health) {
            // Buildings won and lost count for the goals of levels 6, 7 and 12
            if (owner == 1) {
                Progress.bestScore++;
            } else if (owner == 0) {
                Progress.bestTime++;
            }
            remove();
            return;
        }
        // The damage becomes a repair order in the first building good, so workers bring material
        // back in.
        orders = append(orders, repairKind() | amount);
        if (!building && owner == 0 && !damaged.contains(this)) {
            damaged.addElement(this);
        }
        refresh();
    }

    // Enemy step: a damaged army mends, otherwise one with fighting strength sends a raider against the player
    public final void act() {
        // An enemy army mends one point per call before it may attack again.
        if (damage > 0) {
            damage--;
            return;
        }
        Army target = Board.findArmy(-1, 0);
        // The target returned by Board.findArmy gets a production queue once, on the first attack;
        // each qualifying call then starts production on it.
        if (target != null && Unit.kind4Registry.size() > 0 && LabelText.strength(type, level) > 0) {
            if (target.queue == null) {
                target.queue = new ProductionQueue(target);
                LevelScripts.queueTileEvent(target);
            }
            target.queue.startProduction();
        }
    }

    ////////////////////////////////////////////////////////////////
    // WORKERS
    ////////////////////////////////////////////////////////////////

    public final int workers() {
        return staff.size();
    }

    public final int maxWorkers() {
        // A finished army takes its type and level's occupant limit; an unfinished one takes
        // BUILDERS.
        return isComplete() ? LabelText.maxOccupants(type, level) : BUILDERS;
    }

    public final int getCount() {
        return staff.size() + occupants;
    }

    // A jobless citizen joins, on the line with fewer workers
    public final void addWorker() {
        if (Unit.jobless.size() > 0 && staff.size() < maxWorkers()) {
            Unit unit = (Unit) Unit.jobless.firstElement();
            // A newcomer joins the second line only when it exists and the first line has more
            // workers, e.g. 2 against 1.
            unit.variant = secondCapacity() > 0 && firstCount() > secondCount() ? 1 : 0;
            addWorker(unit);
        }
    }

    public final void addWorker(Unit unit) {
        unit.assignWorkplace(this);
        staff.addElement(unit);
        unit.setRoute(routeFor(unit));
    }

    public final void removeWorker() {
        if (staff.size() > 0) {
            Unit unit = (Unit) staff.lastElement();
            staff.removeElement(unit);
            unit.assignWorkplace(null);
            if (!constructions.contains(this)) {
                hireBuilders();
            }
        }
    }

    private int[] routeFor(Unit unit) {
        // Finished armies give each worker its line's route by variant; construction sites share
        // BUILD_ROUTE.
        return isComplete() ? LabelText.description(type, level, unit.variant) : BUILD_ROUTE;
    }

    // Fits the staff to the state: builders while incomplete, a finished house has its own kind-1 walkers
    public final void refresh() {
        // Finished houses keep kind-1 units and all other armies kind-0 units. Staff of the wrong
        // kind, or beyond capacity once finished, are dropped, walking backward so removals do not
        // shift later indices.
        int kind = type == 3 && isComplete() ? 1 : 0;
        for (int i = staff.size() - 1; i >= 0; i--) {
            Unit unit = (Unit) staff.elementAt(i);
            if (unit.kind != kind || (isComplete() && i >= maxWorkers())) {
                staff.removeElementAt(i);
                unit.assignWorkplace(null);
            }
        }
        // Only the player's finished houses create walkers, starting at the house's cell.
        while (kind == 1 && owner == 0 && staff.size() < maxWorkers()) {
            Unit unit = Unit.create(1);
            unit.home = this;
            unit.setPosition(gridX, gridY);
            addWorker(unit);
        }
        for (int i = 0; i < staff.size(); i++) {
            Unit unit = (Unit) staff.elementAt(i);
            unit.setRoute(routeFor(unit));
        }
    }

    private int[] line(int index) {
        int[] items = isComplete() ? LabelText.description(type, level, index) : null;
        // An empty or missing row counts as no line, so both capacities and kinds read 0.
        return items != null && items.length > 0 ? items : null;
    }

    public final int firstCapacity() {
        return line(0) != null ? maxWorkers() : 0;
    }

    public final int secondCapacity() {
        return line(1) != null ? maxWorkers() : 0;
    }

    public final int firstKind() {
        return line(0) != null ? ItemData.kind(line(0)[0]) : 0;
    }

    public final int secondKind() {
        return line(1) != null ? ItemData.kind(line(1)[0]) : 0;
    }

    private int countVariant(int variant) {
        int n = 0;
        for (int i = 0; i < staff.size(); i++) {
            if (((Unit) staff.elementAt(i)).variant == variant) {
                n++;
            }
        }
        return n;
    }

    public final int firstCount() {
        return countVariant(0);
    }

    public final int secondCount() {
        return countVariant(1);
    }

    // The first workers make the first product, the others the second
    public final void setCounts(int first, int second) {
        // With 4 staff and first 2, staff 0 and 1 get variant 0 and staff 2 and 3 variant 1; only
        // units that change are rerouted.
        for (int i = 0; i < staff.size(); i++) {
            Unit unit = (Unit) staff.elementAt(i);
            int variant = i < first ? 0 : 1;
            if (unit.variant != variant) {
                unit.variant = variant;
                unit.setRoute(routeFor(unit));
            }
        }
    }

    ////////////////////////////////////////////////////////////////
    // STOCK AND PARTNERS
    ////////////////////////////////////////////////////////////////

    public final int stockCount() {
        return ItemData.amount(stored());
    }

    // The goods the building works with, as kind | amount in the store: the first input of its first line,
    // else its product
    public final int stored() {
        int[] row = LabelText.description(type, level, 0);
        // Picks row[1] when the row has a second entry whose command is 0, else row[0].
        int kind = row == null || row.length == 0 ? 0
                : ItemData.kind(row[row.length > 1 && ItemData.commandOf(row[1]) == 0 ? 1 : 0]);
        return kind | ItemData.countAt(kind);
    }

    // The nearest finished store or headquarters of the player
    public final void findStorage() {
        // With typeB 0 only the player's stores or headquarters qualify; without one it falls back
        // to the headquarters, then to itself.
        storage = nearest(1, 0);
        if (storage == null) {
            storage = headquarters != null ? headquarters : this;
        }
    }

    // A house sends its walkers to the nearest mood building
    public final void findPartner() {
        // typeB -1 also lets neutral mood buildings qualify.
        partner = type == 3 ? nearest(2, -1) : null;
    }

    private Army nearest(int typeA, int typeB) {
        Army best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < all.size(); i++) {
            Army a = (Army) all.elementAt(i);
            // Manhattan distance with ties kept by the earlier army. An army is its own candidate
            // only for types 0 and 1, so a store or headquarters can store for itself.
            int distance = Math.abs(a.gridX - gridX) + Math.abs(a.gridY - gridY);
            if ((a.type == typeA || a.type == typeB) && a.owner != 1 && (a.owner == 0 || typeB == -1)
                    && a.isComplete() && (a != this || type <= 1) && distance < bestDistance) {
                best = a;
                bestDistance = distance;
            }
        }
        return best;
    }

    public final void showIcon(int icon, int frame) {
        statusIcon = icon;
        statusFrame = frame;
        // Shown for 1500 ms of game time.
        statusUntil = HG.time + 1500;
    }

    public final void setMask(int mask) {
        this.mask = mask;
    }

    // The selection mark and the floating status icon
    public final void draw(Graphics g, int x, int y) {
        if (selected) {
            GameUtil.drawFrame(g, x, y, 26, 0);
        }
        if (HG.time < statusUntil) {
            GameUtil.drawFrame(g, x, y - 60, 110, statusIcon);
            GameUtil.drawFrame(g, x + 8, y - 52, 111, statusFrame);
        }
    }

    ////////////////////////////////////////////////////////////////
    // SAVE / LOAD
    ////////////////////////////////////////////////////////////////

    private static void writeItems(DataOutputStream out, int[] items) throws IOException {
        // A short count, then each item as an int; readItems reads the same layout.
        out.writeShort(items.length);
        for (int i = 0; i < items.length; i++) {
            out.writeInt(items[i]);
        }
    }

    private static int[] readItems(DataInputStream in) throws IOException {
        int[] items = new int[in.readShort()];
        for (int i = 0; i < items.length; i++) {
            items[i] = in.readInt();
        }
        return items;
    }

    public static void save(DataOutputStream out) throws IOException {
        // Field order here must match load exactly.
        out.writeShort(all.size());
        for (int i = 0; i < all.size(); i++) {
            Army a = (Army) all.elementAt(i);
            out.writeByte(a.type);
            out.writeByte(a.level);
            out.writeByte(a.owner);
            out.writeByte(a.state);
            out.writeByte(a.startLevel);
            out.writeByte(a.builtLevel);
            out.writeShort(a.gridX);
            out.writeShort(a.gridY);
            out.writeShort(a.health);
            out.writeShort(a.damage);
            out.writeByte(a.mask);
            out.writeBoolean(a.building);
            writeItems(out, a.orders);
            writeItems(out, a.costs);
            out.writeByte(a.parts.size());
            for (int j = 0; j < a.parts.size(); j++) {
                Block part = (Block) a.parts.elementAt(j);
                out.writeShort(part.type);
                out.writeShort(part.gridX);
                out.writeShort(part.gridY);
            }
        }
        // indexOf gives -1 without a headquarters, which load turns back into null.
        out.writeShort(all.indexOf(headquarters));
        for (int t = 0; t < 15; t++) {
            for (int l = 0; l < 3; l++) {
                out.writeShort(unitMaxes[t][l]);
            }
        }
    }

    public static void load(DataInputStream in) throws IOException {
        resetAll();
        for (int i = in.readShort(); i > 0; i--) {
            // The constructor builds footprint and slots; the saved fields then overwrite its
            // defaults, and a working army shows its cost row as label.
            Army a = new Army(in.readByte(), in.readByte(), in.readByte());
            a.state = in.readByte();
            a.startLevel = in.readByte();
            a.builtLevel = in.readByte();
            a.gridX = in.readShort();
            a.gridY = in.readShort();
            a.health = in.readShort();
            a.damage = in.readShort();
            a.mask = in.readByte();
            a.building = in.readBoolean();
            a.orders = readItems(in);
            a.costs = readItems(in);
            if (a.building) {
                a.nameText = a.costs;
            }
            a.footprint.setIcons(BUILDING_IMAGE, a.type * 3 + a.level);
            // enter uses the loaded building and damage to join constructions or damaged, and
            // counts the army by its loaded builtLevel.
            a.enter();
            for (int j = in.readByte(); j > 0; j--) {
                // Each block is rebuilt through createUpgrade, placed at its saved cell and kept
                // in parts; pending is cleared afterwards.
                Block part = (Block) a.createUpgrade(in.readShort());
                part.gridX = in.readShort();
                part.gridY = in.readShort();
                part.place();
                a.accept(part);
            }
            a.pending = null;
        }
        int index = in.readShort();
        headquarters = index < 0 ? null : (Army) all.elementAt(index);
        for (int t = 0; t < 15; t++) {
            for (int l = 0; l < 3; l++) {
                // Saved maxima replace the ones recomputed by enter; the current counts come from
                // enter.
                unitMaxes[t][l] = in.readShort();
            }
        }
        // Finished houses get their walkers back; the rest of the staff comes with Unit.load
        for (int i = 0; i < all.size(); i++) {
            Army a = (Army) all.elementAt(i);
            if (a.type == 3 && a.owner == 0 && a.isComplete()) {
                a.refresh();
            }
        }
    }
}
