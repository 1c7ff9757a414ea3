/*
 * Runs fights at armies: each queue joins a static list when created, and updateAll drives its
 * rounds until clear removes it. Units move from a free pool by kind into served through join or
 * startProduction. They enter waiting when enqueue reports their arrival, and they leave through
 * dismiss (back to the pool) or kill. Only waiting units fight.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The fight at one army: the player's units (kind 2, and kind 3 "ships") and the raiders (kind 4, "fleets")
 * sent there. served holds every unit sent, waiting those that have arrived.
 */
public final class ProductionQueue {
    private static Vector queues = new Vector();

    public Army town;
    public Vector waiting = new Vector();
    public Vector served = new Vector();
    /**
     * Raiders sent and not yet dismissed or killed; it goes up only in startProduction.
     */
    public int activeCount;

    /**
     * Counts update calls; it is not saved, so a loaded fight starts its rounds afresh.
     */
    private int ticks;

    public ProductionQueue(Army town) {
        this.town = town;
        queues.addElement(this);
    }

    // A unit sent here has arrived
    public final void enqueue(Unit unit) {
        if (!waiting.contains(unit)) {
            waiting.addElement(unit);
        }
    }

    public final void fillShips() {
        join(Unit.kind3Registry);
    }

    public final void fillUnits() {
        join(Unit.kind2Registry);
    }

    private void join(Vector pool) {
        // An empty pool makes the call do nothing, so loading may restore fewer units than were
        // saved.
        if (pool.size() > 0) {
            Unit unit = (Unit) pool.firstElement();
            pool.removeElementAt(0);
            served.addElement(unit);
            unit.assignWorkplace(town);
            unit.sendTo(town);
        }
    }

    public final void releaseShip(boolean all) {
        leave(3, all);
    }

    public final void releaseUnit(boolean all) {
        leave(2, all);
    }

    private void leave(int kind, boolean all) {
        // Works from the end, so the most recently sent unit of the kind leaves first.
        for (int i = served.size() - 1; i >= 0; i--) {
            Unit unit = (Unit) served.elementAt(i);
            if (unit.kind == kind) {
                dismiss(unit);
                if (!all) {
                    return;
                }
            }
        }
    }

    // Back to the free pool and home
    private void dismiss(Unit unit) {
        served.removeElement(unit);
        waiting.removeElement(unit);
        // Any kind other than 2 or 3 goes to the kind-4 pool; the contains check keeps a unit from
        // being listed twice.
        Vector pool = unit.kind == 2 ? Unit.kind2Registry : unit.kind == 3 ? Unit.kind3Registry : Unit.kind4Registry;
        if (unit.kind == 4) {
            activeCount--;
        }
        if (!pool.contains(unit)) {
            pool.addElement(unit);
        }
        unit.assignWorkplace(null);
        if (unit.home != null) {
            unit.sendTo(unit.home);
        }
    }

    private int count(int kind) {
        int n = 0;
        for (int i = 0; i < served.size(); i++) {
            if (((Unit) served.elementAt(i)).kind == kind) {
                n++;
            }
        }
        return n;
    }

    public final int getShipCount() {
        return count(3);
    }

    public final int getUnitCount() {
        return count(2);
    }

    public final int getFleetCount() {
        return count(4);
    }

    // Sends a free raider here
    public final void startProduction() {
        if (Unit.kind4Registry.size() > 0) {
            Unit unit = (Unit) Unit.kind4Registry.firstElement();
            Unit.kind4Registry.removeElementAt(0);
            served.addElement(unit);
            activeCount++;
            unit.assignWorkplace(town);
            unit.sendTo(town);
        }
    }

    // Calls one raider back
    public final void stopProduction() {
        for (int i = served.size() - 1; i >= 0; i--) {
            if (((Unit) served.elementAt(i)).kind == 4) {
                dismiss((Unit) served.elementAt(i));
                return;
            }
        }
    }

    // The fight is over: everybody goes home
    final void clear() {
        // Detaches the army's queue only when it is this one, which leaves a newer queue in place.
        if (town.queue == this) {
            town.queue = null;
        }
        queues.removeElement(this);
        while (served.size() > 0) {
            dismiss((Unit) served.lastElement());
        }
    }

    private Unit arrived(int kind, int other) {
        for (int i = 0; i < waiting.size(); i++) {
            Unit unit = (Unit) waiting.elementAt(i);
            if (unit.kind == kind || unit.kind == other) {
                return unit;
            }
        }
        return null;
    }

    private void kill(Unit unit) {
        served.removeElement(unit);
        waiting.removeElement(unit);
        if (unit.kind == 4) {
            activeCount--;
        }
        unit.remove();
    }

    // One round, about once a second: turrets fire, one duel, or the side left alone hits the army
    private void update() {
        if (++ticks % 30 != 0) {
            return;
        }
        SpawnController.adjustSpawns(this);
        // After the spawn adjustment, the round goes on only while the army still points at this
        // queue.
        if (town.queue != this) {
            return;
        }
        if (town.owner != 1) {
            // Each part of type 112 with a timer above 0 kills one arrived raider and spends its
            // timer.
            for (int i = 0; i < town.parts.size(); i++) {
                Block turret = (Block) town.parts.elementAt(i);
                Unit raider = arrived(4, 4);
                if (turret.type == 112 && turret.timer > 0 && raider != null) {
                    turret.timer = 0;
                    kill(raider);
                }
            }
        }
        Unit raider = arrived(4, 4);
        Unit soldier = arrived(2, 3);
        if (raider != null && soldier != null) {
            // A ship wins 70 of 100 rolls and a kind-2 unit wins 55; the loser is killed.
            kill(GameUtil.randomInt(100) < (soldier.kind == 3 ? 70 : 55) ? raider : soldier);
        } else if (town.owner != 1 && raider != null) {
            // Raiders alone at an army not owned by 1 deal one hit each, counted before clear
            // sends them home.
            int hits = 0;
            for (int i = 0; i < waiting.size(); i++) {
                if (((Unit) waiting.elementAt(i)).kind == 4) {
                    hits++;
                }
            }
            clear();
            town.takeDamage(hits);
            return;
        } else if (town.owner == 1 && soldier != null) {
            // Every waiting unit adds a hit; the check after it stops the round if the army no
            // longer points at this queue.
            town.takeDamage(waiting.size());
            if (town.queue != this) {
                return;
            }
        }
        // The fight ends when the attacking side has no units left in served: raiders at an army
        // not owned by 1, kind-2 and kind-3 units otherwise.
        if (town.owner != 1 ? getFleetCount() == 0 : getUnitCount() + getShipCount() == 0) {
            clear();
        }
    }

    public static void updateAll() {
        // Goes backwards with a size check because update can clear a queue and remove it from
        // this list.
        for (int i = queues.size() - 1; i >= 0; i--) {
            if (i < queues.size()) {
                ((ProductionQueue) queues.elementAt(i)).update();
            }
        }
    }

    public static void clearAll() {
        queues.removeAllElements();
    }

    public static void saveQueues(DataOutputStream out) throws IOException {
        out.writeShort(queues.size());
        for (int i = 0; i < queues.size(); i++) {
            ProductionQueue queue = (ProductionQueue) queues.elementAt(i);
            // For each fight, writes the army's index in Army.all as a short, then the ship, unit
            // and raider counts as bytes.
            out.writeShort(Army.all.indexOf(queue.town));
            out.writeByte(queue.getShipCount());
            out.writeByte(queue.getUnitCount());
            out.writeByte(queue.getFleetCount());
        }
    }

    // Units and raiders exist again by now: send them back to their fights
    public static void loadQueues(DataInputStream in) throws IOException {
        queues.removeAllElements();
        // Reads in the same order as saveQueues writes; each new queue starts with an empty
        // waiting list until its units report arrival again.
        for (int i = in.readShort(); i > 0; i--) {
            Army town = (Army) Army.all.elementAt(in.readShort());
            ProductionQueue queue = town.queue = new ProductionQueue(town);
            for (int j = in.readByte(); j > 0; j--) {
                queue.fillShips();
            }
            for (int j = in.readByte(); j > 0; j--) {
                queue.fillUnits();
            }
            for (int j = in.readByte(); j > 0; j--) {
                queue.startProduction();
            }
        }
    }
}
