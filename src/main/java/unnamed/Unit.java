/*
 * Simulates individual units of five kinds that run looping scripts of packed commands, walk grid
 * paths between buildings, and carry goods between stores and workplaces. Each tick updateAll
 * calls update on every registered unit. update counts down waitTicks and then dispatches on
 * state. Idle states fetch the next route entry and pass it to executeCommand, which either runs
 * it at once or starts a walk or a timed action. When that walk or action ends, update completes
 * the pending command and nextCommand advances the script. setState picks the sprite and animation
 * and decides whether the unit is linked into the shared per-cell list in
 * GameSession.saveData.unitGrid. The static Vectors hold the unit kinds and their housing and job
 * sublists, and save and load rebuild them.
 */
package unnamed;

import hg.HG;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The constructor is private, so units come only from create, which also files them into the
 * static Vectors for their kind.
 */
public final class Unit {
	/**
	 * Building the unit walks back to when it has no route; setHome points kinds 0, 2 and 3 at
	 * Army.headquarters when given null.
	 */
	public Army home;
	/**
	 * Set only through assignWorkplace; most commands dereference it, along with its storage and
	 * partner, so a route that uses them needs a workplace first.
	 */
	public Army workplace;
	/**
	 * Tile picked by PathFinder.findBestTile for workplace type 9; it is reused while its timer is
	 * above 0 and cleared by setRoute or by an empty harvest at type 9.
	 */
	public Block targetBlock;
	/**
	 * Sprite id passed to GameUtil.drawFrame; hide sets it to -1.
	 */
	private int sprite;
	/**
	 * Added to the animation frame when drawing; updateFrame sets it to 0, 16, 32 or 48 from the
	 * direction of the current step.
	 */
	private int direction;
	private Animation animation = new Animation();
	/**
	 * Anchor cell for drawing and grid registration; during a step it is always one end of the
	 * step, never a midpoint.
	 */
	private int gridX;
	private int gridY;
	/**
	 * Far end of the step in progress; advanceStep compares it with the current path node to know
	 * when a node is reached.
	 */
	private int nextX;
	private int nextY;
	/**
	 * Pixel offsets from the anchor cell; advanceStep eases them toward targetOffsetX and
	 * targetOffsetY.
	 */
	private int offsetX;
	private int offsetY;
	private int targetOffsetX;
	private int targetOffsetY;
	/**
	 * Extra vertical draw offset, moved by one pixel per tick toward targetLift, which is 0 or
	 * -22.
	 */
	private int lift;
	private int targetLift;
	/**
	 * Script of packed commands; commandIndex walks it and wraps to 0 at the end, so a route loops
	 * forever.
	 */
	private int[] route;
	/**
	 * Scratch register for the arithmetic and conditional-jump commands, also reused for amounts
	 * taken, harvested, produced or traded.
	 */
	private int counter;
	private int commandIndex;
	/**
	 * Command being carried out; update reads its fields again once the walk or timed action it
	 * started has finished.
	 */
	private int command;
	public int variant;
	/**
	 * 0, 9 and 10 fetch route entries; 1 is hidden at home; 2 walks; 3 to 6 are timed actions
	 * ended by waitTicks; 7 walks then joins a queue; 8 is ignored by update.
	 */
	private int state;
	/**
	 * Countdown; while it is above zero, update does nothing else.
	 */
	public int waitTicks;
	private PathFinder path;
	/**
	 * +1 or -1, depending on which end of path.nodesX the walk starts from.
	 */
	private int pathStep;
	private int pathIndex;
	/**
	 * Selects the Vectors, sprites, population amounts and housing rules; create handles 0 to 4.
	 */
	public int kind;
	/**
	 * Goods carried, packed like a command's low bits as resource | amount; 0 means empty-handed.
	 */
	int cargo;
	/**
	 * Links of a doubly linked list of all units anchored in the same unitGrid cell; the cell
	 * array holds the head.
	 */
	private Unit prevInCell;
	Unit nextInCell;
	/**
	 * Integer.MIN_VALUE in cellX marks a unit that is not linked into any cell.
	 */
	private int cellX = Integer.MIN_VALUE;
	private int cellY = Integer.MIN_VALUE;

	/**
	 * Vectors of 32 elements that grow by 16; a unit of kind 2, 3 or 4 sits both in its kindNUnits
	 * list and in its matching registry.
	 */
	public static Vector kind1Units = new Vector(32, 16);
	/**
	 * Subset of workers with no workplace; save relies on it holding exactly those workers.
	 */
	public static Vector jobless = new Vector(32, 16);
	public static Vector workers = new Vector(32, 16);
	/**
	 * Workers whose home is the headquarters fallback; applyMoodPenalty charges 6 mood per entry.
	 */
	public static Vector homeless = new Vector(32, 16);
	public static Vector kind2Units = new Vector(32, 16);
	public static Vector homelessKind2 = new Vector(32, 16);
	public static Vector kind2Registry = new Vector(32, 16);
	public static Vector kind3Units = new Vector(32, 16);
	public static Vector homelessKind3 = new Vector(32, 16);
	public static Vector kind3Registry = new Vector(32, 16);
	public static Vector kind4Units = new Vector(32, 16);
	public static Vector kind4Registry = new Vector(32, 16);

	/**
	 * Same array again is a no-op, so the index and target tile survive re-assignment.
	 */
	public final void setRoute(int[] newRoute) {
		if (this.route == newRoute) {
			return;
		}
		// Finish off what the previous route left in progress before switching
		if (ItemData.commandOf(command) != 587202560) {
			if (cargo != 0) {
				// 0x23000000 equals 587202560, so when this walk ends update stores the load
				// through ItemData.store with no full-storage check.
				command = 0x23000000 | cargo;
				if (workplace != null) {
					if (workplace.storage == null) {
						workplace.findStorage();
					}
					waitTicks = 0;
					moveTo(workplace.storage);
					// this.route is still the old route here, since it is replaced only after this
					// block.
					if (route != null && ItemData.kind(route[0]) == 983040) {
						workplace.acceptCargo(cargo);
					}
				} else {
					waitTicks = 0;
					moveTo(Army.headquarters.storage);
				}
			} else {
				// Nothing carried, so the pending command is dropped and the unit goes back to
				// fetching.
				command = 0;
				setState(0);
			}
		}
		this.route = newRoute;
		// The new script starts from its first entry, and any tile chosen by the old one is
		// forgotten.
		commandIndex = 0;
		targetBlock = null;
	}

	private void update() {
		// Example: waitTicks 3 skips two calls and acts on the third, because the decrement to 0
		// falls through in the same call.
		if (waitTicks != 0) {
			if (--waitTicks > 0) {
				return;
			}
			waitTicks = 0;
		}
		switch (state) {
			case 0:
			case 9:
			case 10:
				// With no route, the unit walks home and, once on the home cell, hides in state 1.
				if (route != null) {
					command = route[commandIndex];
					executeCommand();
					return;
				}
				if (gridX == home.gridX && gridY == home.gridY) {
					setState(1);
					return;
				}
				moveTo(home);
				return;
			// Stays hidden until setRoute gives it a script.
			case 1:
				if (route != null) {
					setState(0);
					command = route[commandIndex];
					executeCommand();
					return;
				}
				return;
			case 2:
				// A finished walk falls through to complete the command that started it.
				if (advanceStep()) {
					break;
				}
				return;
			// Timed actions end here once waitTicks has run out.
			case 3:
			case 4:
			case 5:
			case 6:
				break;
			case 7:
				if (advanceStep()) {
					// After the walk, the unit joins the workplace queue and parks in state 8,
					// which update leaves alone.
					if (this.workplace != null && this.workplace.queue != null) {
						this.workplace.queue.enqueue(this);
						setState(8);
						return;
					}
					setState(0);
					return;
				}
				return;
			default:
				return;
		}
		// The current action is over: complete the pending command
		if (command != 0) {
			int op = ItemData.commandOf(command);
			int resource = ItemData.kind(command);
			int amount = ItemData.amount(command);
			// Storage and partner are looked up lazily, on first need.
			if (workplace != null) {
				if (workplace.storage == null) {
					workplace.findStorage();
				}
				if (workplace.partner == null) {
					workplace.findPartner();
				}
			}
			switch (op) {
				case 16777216:
					// A walk meant for storage that ended elsewhere is planned again rather than
					// completed.
					if (workplace.storage.gridX == gridX && workplace.storage.gridY == gridY) {
						break;
					}
					moveTo(workplace.storage);
					return;
				case 83886080:
					// With no partner the script is reset to 0; nextCommand below then moves it on
					// to entry 1.
					if (workplace.partner == null) {
						commandIndex = 0;
						break;
					}
					if (workplace.partner.gridX == gridX && workplace.partner.gridY == gridY) {
						break;
					}
					moveTo(workplace.partner);
					return;
				case 268435456:
				case 285212672:
				case 301989888:
				case 805306368:
				case 822083584:
					// These commands deliver at the workplace, so arriving there is enough to drop
					// the cargo.
					cargo = 0;
					break;
				case 536870912:
					{
						int stored;
						// A zero return means nothing fitted: state 10 re-reads the same route
						// entry after the wait, so the whole command is reissued.
						if ((stored = ItemData.store(resource, amount)) == 0) {
							setState(10);
							waitTicks = GameUtil.random(2, 15);
							workplace.storage.showIcon(ItemData.resourceIcons[resource >> 16], 16484);
							return;
						}
						cargo = 0;
						// Partly stored goods show a different icon, but the rest of the load is
						// still dropped.
						if (stored < amount) {
							workplace.storage.showIcon(ItemData.resourceIcons[resource >> 16], 16483);
						}
						break;
					}
				case 553648128:
				case 570425344:
					{
						// The register is floored at zero; example: counter 5 with 8 carried gives
						// 0.
						counter -= ItemData.amount(cargo);
						counter = Math.max(counter, 0);
						int stored;
						// On failure the unit keeps state 2, so after the wait advanceStep reports
						// the finished walk again and only the store is retried.
						if ((stored = ItemData.store(resource, ItemData.amount(cargo))) == 0) {
							waitTicks = GameUtil.random(2, 15);
							workplace.storage.showIcon(ItemData.resourceIcons[resource >> 16], 16484);
							return;
						}
						cargo = 0;
						if (stored < amount) {
							workplace.storage.showIcon(ItemData.resourceIcons[resource >> 16], 16483);
						}
						break;
					}
				case 587202560:
					{
						// Return value ignored: the cargo is cleared whether or not it fitted.
						ItemData.store(resource, amount);
						cargo = 0;
						break;
					}
				case 1073741824:
					// Snaps to the workplace cell with a fixed (-2, -1) pixel nudge if the unit
					// was elsewhere.
					if (gridX != workplace.gridX || gridY != workplace.gridY) {
						gridX = workplace.gridX;
						gridY = workplace.gridY;
						offsetX = -2;
						offsetY = -1;
					}
					workplace.active = false;
					break;
				case 1107296256:
					// Hands the accumulated counter to the workplace before emptying the cargo.
					workplace.addProgress(counter);
					cargo = 0;
					break;
				default:
					break;
			}
		}
		nextCommand();
	}

	// A command packs the opcode in the top byte, the resource in the next byte and the amount below
	private void executeCommand() {
		// Cases that break fall through to nextCommand at the end; cases that return leave
		// commandIndex alone, so a later fetch or update completion finishes the command.
		int op = ItemData.commandOf(command);
		int resource = ItemData.kind(command);
		int amount = ItemData.amount(command);
		if (this.workplace != null) {
			if (this.workplace.storage == null) {
				this.workplace.findStorage();
			}
			if (this.workplace.partner == null) {
				this.workplace.findPartner();
			}
		}
		switch (op) {
			// Register operations: set, add, subtract floored at 0, multiply, divide, each by the
			// amount field.
			case -1610612736:
				counter = amount;
				break;
			case -1593835520:
				counter += amount;
				break;
			case -1577058304:
				counter = Math.max(counter - amount, 0);
				break;
			case -1560281088:
				counter *= amount;
				break;
			case -1543503872:
				counter /= amount;
				break;
			case -1526726656:
				// Jumps write commandIndex and return, so the next tick in a fetching state runs
				// that entry; example: counter 3 with amount 5 makes the next entry route[5].
				commandIndex = amount;
				return;
			case -1509949440:
				if (counter != 0) {
					commandIndex = amount;
					return;
				}
				nextCommand();
				return;
			case -1493172224:
				if (counter == 0) {
					commandIndex = amount;
					return;
				}
				nextCommand();
				return;
			case -268435456:
				// Falls through to nextCommand, whose kind-0 branch may zero this wait or replace
				// it through state 9.
				setState(0);
				waitTicks = GameUtil.random(2, 15);
				break;
			case -251658240:
				// nextCommand runs first so that its state choice is overridden by the hidden
				// state 1.
				nextCommand();
				setState(1);
				waitTicks = GameUtil.random(100, 140);
				if (this.kind == 1) {
					int distance = 0;
					if (this.workplace.partner != null) {
						distance = PathFinder.distance(this.workplace, this.workplace.partner);
					}
					if (this.workplace.storage != null) {
						distance += PathFinder.distance(this.workplace, this.workplace.storage);
					}
					// Kind 1 waits longer near its buildings; example: a total distance of 3 adds
					// 40 ticks, and a distance of 7 takes 40 away.
					waitTicks += (10 - (distance << 1)) * 10;
					return;
				}
				return;
			case -234881024:
				cargo = resource | amount;
				break;
			case 16777216:
				moveTo(this.workplace.storage);
				return;
			case 33554432:
				moveTo(home);
				return;
			case 50331648:
				moveTo(this.workplace);
				return;
			case 67108864:
				// The current tile is kept while its timer is above 0; otherwise type 9 picks a
				// new one and the command is retried after the wait.
				if (targetBlock != null && targetBlock.timer > 0) {
					moveTo(targetBlock);
					return;
				}
				switch (this.workplace.type) {
					case 9:
						targetBlock = PathFinder.findBestTile(this.workplace);
						break;
					default:
						break;
				}
				waitTicks = GameUtil.random(2, 15);
				return;
			case 83886080:
				// Without a partner, kind 1 gives up with a mood loss and a complaint, while other
				// kinds retry after 40 or more ticks.
				if (this.workplace.partner == null) {
					if (this.kind == 1) {
						ItemData.changeMood(-2);
						counter = 0;
						nextCommand();
						waitTicks = GameUtil.random(2, 15) + 7;
						setState(10);
						offsetY = 0;
						offsetX = 0;
						return;
					}
					waitTicks = GameUtil.random(2, 15) + 40;
					return;
				}
				if (this.kind == 1) {
					counter = 1;
				}
				moveTo(this.workplace.partner);
				return;
			case 100663296:
				if (Army.headquarters == null) {
					waitTicks = GameUtil.random(2, 15);
					return;
				}
				moveTo(Army.headquarters);
				return;
			case 268435456:
				{
					int taken;
					// Success carries the taken amount to the workplace; failure complains on the
					// storage and on either the workplace or the headquarters.
					if ((taken = ItemData.take(resource, amount)) > 0) {
						cargo = resource | taken;
						moveTo(this.workplace);
						return;
					}
					setState(10);
					this.workplace.storage.showIcon(ItemData.resourceIcons[resource >> 16], 16486);
					if (ItemData.kind(resource) != 1114112) {
						this.workplace.showIcon(ItemData.resourceIcons[resource >> 16], 16486);
						return;
					}
					Army.headquarters.showIcon(ItemData.resourceIcons[17], 16486);
					return;
				}
			case 285212672:
				counter = ItemData.withdraw(resource, amount);
				if (counter > 0) {
					cargo = resource | counter;
					moveTo(this.workplace);
					// Only the low four bits of amount are compared; example: amount 0x13 counts
					// as 3.
					if (counter < (amount & 0xf)) {
						this.workplace.storage.showIcon(ItemData.resourceIcons[resource >> 16], 16485);
						this.workplace.showIcon(ItemData.resourceIcons[resource >> 16], 16485);
						return;
					}
					return;
				}
				this.workplace.storage.showIcon(ItemData.resourceIcons[resource >> 16], 16486);
				this.workplace.showIcon(ItemData.resourceIcons[resource >> 16], 16486);
				setState(10);
				return;
			case 301989888:
				// An empty harvest at a type 9 workplace drops the tile and restarts the script.
				counter = ItemData.harvest(amount, targetBlock);
				if (counter > 0) {
					cargo = resource | counter;
					moveTo(this.workplace);
					return;
				}
				switch (this.workplace.type) {
					case 9:
						targetBlock = null;
						commandIndex = 0;
						break;
					default:
						break;
				}
				waitTicks = GameUtil.random(2, 15);
				return;
			case 318767104:
				// A positive order becomes the cargo and its amount is copied into the register;
				// otherwise the unit complains and refetches.
				cargo = this.workplace.takeOrder();
				if (cargo > 0) {
					counter = ItemData.amount(cargo);
					moveTo(this.workplace);
					return;
				}
				setState(10);
				return;
			case 536870912:
				cargo = resource | amount;
				// The walk to storage starts only while that resource count is below
				// ItemData.maxAmount; otherwise the same command is retried after a complaint.
				if (ItemData.countAt(resource) < ItemData.maxAmount) {
					moveTo(this.workplace.storage);
					return;
				}
				setState(10);
				waitTicks = GameUtil.random(2, 15) + 7;
				this.workplace.storage.showIcon(ItemData.resourceIcons[resource >> 16], 16484);
				return;
			case 553648128:
				if (amount == 0) {
					// Amount 0 means carry the whole register; example: counter 6 carries 6 with
					// amount 0 and 4 with amount 4.
					amount = counter;
				}
				cargo = resource | Math.min(counter, amount);
				if (ItemData.countAt(resource) < ItemData.maxAmount) {
					moveTo(this.workplace.storage);
					return;
				}
				setState(10);
				waitTicks = GameUtil.random(2, 15) + 7;
				this.workplace.storage.showIcon(ItemData.resourceIcons[resource >> 16], 16484);
				return;
			case 570425344:
				counter = ItemData.harvest(amount, targetBlock);
				if (amount == 0) {
					amount = counter;
				}
				cargo = resource | Math.min(counter, amount);
				if (ItemData.countAt(resource) < ItemData.maxAmount) {
					moveTo(this.workplace.storage);
					return;
				}
				setState(10);
				waitTicks = GameUtil.random(2, 15) + 7;
				this.workplace.storage.showIcon(ItemData.resourceIcons[resource >> 16], 16484);
				return;
			case 805306368:
				// Failure costs 3 mood, shows three icons on the workplace and adds 80 ticks to
				// the wait.
				counter = ItemData.produce(amount, this.workplace.level);
				if (counter > 0) {
					cargo = counter;
					moveTo(this.workplace);
					return;
				}
				ItemData.changeMood(-3);
				this.workplace.showIcon(ItemData.resourceIcons[2], 16486);
				this.workplace.showIcon(ItemData.resourceIcons[4], 16486);
				this.workplace.showIcon(ItemData.resourceIcons[7], 16486);
				setState(10);
				waitTicks = GameUtil.random(2, 15) + 80;
				return;
			case 822083584:
				counter = ItemData.trade(amount, this.workplace.partner, this.kind);
				// The traded count is carried with resource field 0x50000 whatever the command's
				// own resource is.
				cargo = 0x50000 | counter;
				moveTo(this.workplace);
				return;
			case 1073741824:
				// Timed actions: the amount field is the duration, and update completes the
				// command when it runs out.
				waitTicks = amount;
				setState(3);
				return;
			case 1090519040:
				waitTicks = amount;
				setState(4);
				return;
			case 1107296256:
				setState(5);
				waitTicks = amount;
				return;
			case 1124073472:
				if (this.workplace.partner != null) {
					// The duration comes from a table indexed by the partner's level; with no
					// partner the script restarts and the unit returns to the workplace.
					waitTicks = LabelText.tradeDurations[this.workplace.partner.level];
					setState(6);
					return;
				}
				commandIndex = 0;
				moveTo(this.workplace);
				return;
			case 1342177280:
				// Retries until the workplace is below its occupant limit.
				if (this.workplace.occupants >= LabelText.maxOccupants(this.workplace.type, this.workplace.level)) {
					waitTicks = GameUtil.random(2, 15);
					return;
				}
				nextCommand();
				return;
			case 1358954496:
				{
					// Spawns a unit of another kind housed at this workplace; its starting
					// position is the headquarters, set by create.
					Unit unit = create(2);
					unit.setHome(this.workplace);
					unit.setState(0);
					break;
				}
			case 1375731712:
				{
					Unit unit = create(3);
					unit.setHome(this.workplace);
					unit.setState(0);
					break;
				}
			case 1610612736:
				// Blocks until Progress.stage is below Progress.stageCount.
				if (Progress.stage >= Progress.stageCount) {
					waitTicks = GameUtil.random(2, 15);
					return;
				}
				break;
			case 1627389952:
				// Example: with levelLimits[stage] = 3, the third run raises the stage, resets
				// progress and loads that stage's start events.
				if (Progress.stage < Progress.stageCount && ++Progress.stageProgress >= LabelText.levelLimits[Progress.stage]) {
					Progress.stage++;
					Progress.stageProgress = 0;
					LevelScripts.loadStartEvents();
				}
				nextCommand();
				waitTicks = amount;
				return;
			default:
				break;
		}
		nextCommand();
	}

	private void nextCommand() {
		int nextOp;
		if (route == null) {
			commandIndex = 0;
			command = 0;
			nextOp = 0;
		} else {
			// This reads the opcode of the entry being left, before the index moves.
			nextOp = ItemData.commandOf(route[commandIndex]);
			// Example: with a route of length 4, index 3 wraps to 0.
			if (++commandIndex >= route.length) {
				commandIndex = 0;
			}
		}
		switch (kind) {
			case 0:
				// A higher percent makes resting less likely; the resting wait is set by
				// setState(9).
				if (ItemData.percent > GameUtil.randomInt(50)) {
					setState(0);
					waitTicks = 0;
					return;
				}
				setState(9);
				return;
			case 1:
				// Kind 1 hides after leaving an entry with opcode 1073741824 instead of fetching
				// at once.
				if (nextOp == 1073741824) {
					setState(1);
					return;
				}
				break;
			default:
				break;
		}
		setState(0);
	}

	private void planRoute(int targetX, int targetY) {
		// A null path still enters state 2; advanceStep then reports the walk finished on the next
		// tick.
		path = PathFinder.findPath(gridX, gridY, targetX, targetY);
		if (path != null) {
			// Walk the path from whichever end starts at the current cell
			if (path.nodesX.get(0) == gridX && path.nodesY.get(0) == gridY) {
				pathIndex = 0;
				pathStep = 1;
			} else {
				// Otherwise the walk starts at the last node and steps backward.
				pathIndex = path.nodesX.size - 1;
				pathStep = -1;
			}
		}
		targetOffsetX = 0;
		targetOffsetY = 0;
		targetLift = 0;
		// nextX and nextY start on the current cell, so the first advanceStep sees the start node
		// reached and heads for the next one.
		this.nextX = gridX;
		nextY = gridY;
		setState(2);
	}

	private void moveTo(Locatable target) {
		planRoute(target.getGridX(), target.getGridY());
	}

	public final void sendTo(Locatable target) {
		// The walk starts only after a random delay, and state 7 replaces the state 2 set by
		// planRoute.
		waitTicks = GameUtil.random(2, 15);
		planRoute(target.getGridX(), target.getGridY());
		setState(7);
	}

	private final void hide() {
		// Unlinks the unit so it is not drawn; the cargo is also lost.
		unregisterFromGrid();
		sprite = -1;
		direction = 0;
		cargo = 0;
		animation.play(null);
	}

	private void updateFrame() {
		// Only diagonal offset changes pick a direction; if either axis already matches its
		// target, the direction is left as it was.
		if (offsetX > targetOffsetX) {
			if (offsetY > targetOffsetY) {
				direction = 16;
				return;
			}
			if (offsetY < targetOffsetY) {
				direction = 0;
				return;
			}
		} else if (offsetX < targetOffsetX) {
			if (offsetY > targetOffsetY) {
				direction = 32;
				return;
			}
			if (offsetY < targetOffsetY) {
				direction = 48;
			}
		}
	}

	public final void setState(int newState) {
		// Also decides grid membership; some branches call hide, so callers cannot assume the unit
		// is visible after a state change.
		this.state = newState;
		switch (newState) {
			case 0:
				// Only kinds 0 and 1 are shown while fetching commands; other kinds stay hidden.
				if (kind == 0) {
					registerInGrid();
					sprite = 191;
					animation.play(Animation.IDLE);
					direction = 0;
					return;
				}
				if (kind == 1) {
					registerInGrid();
					sprite = 201;
					animation.play(Animation.IDLE);
					direction = 0;
					return;
				}
				hide();
				return;
			case 1:
				hide();
				return;
			case 2:
			case 7:
				registerInGrid();
				animation.play(Animation.WALK);
				updateFrame();
				switch (kind) {
					case 0:
						// Kinds 0 and 1 get a loaded sprite while carrying goods.
						sprite = cargo == 0 ? 192 : 193;
						return;
					case 1:
						sprite = cargo == 0 ? 202 : 203;
						return;
					case 2:
						sprite = 206;
						return;
					case 3:
						sprite = 207;
						return;
					case 4:
						sprite = 208;
						break;
					default:
						break;
				}
				return;
			case 3:
				registerInGrid();
				animation.play(Animation.WORK);
				direction = 0;
				// Kind 0's look depends on the workplace type; other kinds mark the workplace
				// active and vanish into it.
				if (kind == 0) {
					switch (workplace.type) {
						case 4:
							hide();
							workplace.slots[0].left.play(Animation.SLOT_ACTIVE);
							return;
						case 6:
							workplace.active = true;
							sprite = 196;
							offsetX = 14;
							offsetY = -13;
							return;
						case 7:
							workplace.active = true;
							animation.play(Animation.HAMMER);
							sprite = 198;
							offsetX = 12;
							offsetY = -10;
							GameUtil.playSound(12);
							return;
						case 8:
							// Unlinks before gridX and gridY change, so the old cell's list is not
							// left holding the unit.
							unregisterFromGrid();
							animation.play(Animation.PLANT);
							sprite = 197;
							PathFinder.chooseExit(workplace);
							gridX = workplace.slots[0].x;
							gridY = workplace.slots[0].y;
							// -1 in either slot coordinate means no plot was found.
							if (gridX != -1 && gridY != -1) {
								offsetX = GameUtil.random(-14, 14);
								offsetY = -11;
								registerInGrid();
								return;
							}
							// No free plot: he works at the farm
							gridX = workplace.gridX;
							gridY = workplace.gridY;
							return;
						case 9:
							sprite = 195;
							GameUtil.playSound(13);
							// Only when the workplace holds more than one stock item is the unit
							// spread out.
							if (workplace.stockCount() > 1) {
								randomizeOffset();
								return;
							}
							return;
						case 10:
							animation.play(Animation.HAMMER);
							sprite = 198;
							GameUtil.playSound(19);
							randomizeOffset();
							return;
						case 12:
							workplace.active = true;
							animation.play(Animation.INSIDE);
							hide();
							return;
						case 13:
							workplace.active = true;
							sprite = 194;
							return;
						default:
							sprite = 194;
							return;
					}
				}
				workplace.active = true;
				hide();
				return;
			case 4:
				registerInGrid();
				animation.play(Animation.WORK);
				direction = 0;
				// State 4 needs targetBlock to be set.
				switch (targetBlock.type) {
					case 16:
						animation.play(Animation.HAMMER);
						sprite = 198;
						GameUtil.playSound(24);
						randomizeOffset();
						return;
					default:
						sprite = 194;
						return;
				}
			case 5:
				registerInGrid();
				// Cargo kind 0 picks the work animation; anything else hammers.
				if (ItemData.kind(cargo) == 0) {
					animation.play(Animation.WORK);
					sprite = 195;
					GameUtil.playSound(13);
				} else {
					animation.play(Animation.HAMMER);
					sprite = 198;
					GameUtil.playSound(12);
				}
				randomizeOffset();
				direction = 0;
				return;
			case 6:
				registerInGrid();
				if (kind == 1) {
					sprite = 204;
				} else {
					sprite = 194;
				}
				animation.play(Animation.WORK);
				direction = 0;
				return;
			case 9:
				registerInGrid();
				// Example: percent 40 gives (100 - 40) * 30 / 100 = 18 ticks of rest.
				waitTicks = (100 - ItemData.percent) * 30 / 100;
				if (kind == 0) {
					sprite = 199;
					animation.play(Animation.REST);
					direction = 0;
					return;
				}
				hide();
				return;
			case 10:
				registerInGrid();
				// Callers that want another complaint wait set waitTicks after calling
				// setState(10); otherwise it stays 7.
				waitTicks = 7;
				animation.play(Animation.COMPLAIN);
				direction = 0;
				randomizeOffset();
				if (kind == 0) {
					sprite = 200;
					return;
				}
				sprite = 205;
				break;
			default:
				break;
		}
	}

	// Moves one tick along the path; returns true once the path is finished
	private boolean advanceStep() {
		// Unlinks first because the anchor cell may change during this step; it is re-linked at
		// the end.
		unregisterFromGrid();
		// A new step is planned only once the current one has been fully drawn.
		if (offsetX == targetOffsetX && offsetY == targetOffsetY) {
			if (path == null) {
				return true;
			}
			int pathX = path.nodesX.get(pathIndex);
			int pathY = path.nodesY.get(pathIndex);
			if (nextX == pathX && nextY == pathY) {
				pathIndex += pathStep;
				// Past either end of path.steps the walk ends, snapping onto the last node with
				// zero offsets.
				if (pathIndex < 0 || pathIndex >= path.steps) {
					targetOffsetX = 0;
					offsetX = 0;
					targetOffsetY = 0;
					offsetY = 0;
					gridX = nextX;
					gridY = nextY;
					path = null;
					return true;
				}
				pathX = path.nodesX.get(pathIndex);
				pathY = path.nodesY.get(pathIndex);
			}
			gridX = nextX;
			gridY = nextY;
			int dx = pathX - gridX;
			int dy = pathY - gridY;
			// Positive moves keep the origin as anchor and slide the offset out toward (±44, -22);
			// negative moves re-anchor on the destination and slide back from there to 0.
			if (dx > 0) {
				nextX = pathX;
				nextY = pathY;
				offsetX = 0;
				offsetY = 0;
				targetOffsetX = 44;
				targetOffsetY = -22;
			} else if (dx < 0) {
				gridX = pathX;
				gridY = pathY;
				nextX = pathX;
				nextY = pathY;
				offsetX = 44;
				offsetY = -22;
				targetOffsetX = 0;
				targetOffsetY = 0;
			} else if (dy > 0) {
				gridX = pathX;
				gridY = pathY;
				nextX = pathX;
				nextY = pathY;
				offsetX = -44;
				offsetY = -22;
				targetOffsetX = 0;
				targetOffsetY = 0;
			} else if (dy < 0) {
				nextX = pathX;
				nextY = pathY;
				offsetX = 0;
				offsetY = 0;
				targetOffsetX = -44;
				targetOffsetY = -22;
			}
			updateFrame();
			// Lifts by 22 pixels only when neither end of the step is an open tile.
			targetLift = !PathFinder.isOpenTile(gridX, gridY) && !PathFinder.isOpenTile(nextX, nextY) ? -22 : 0;
		}
		// X moves 2 pixels and Y moves 1 pixel per tick, so a 44 by 22 step ends on both axes
		// after 22 ticks.
		if (offsetX < targetOffsetX) {
			offsetX += 2;
		} else if (offsetX > targetOffsetX) {
			offsetX -= 2;
		}
		if (offsetY < targetOffsetY) {
			offsetY++;
		} else if (offsetY > targetOffsetY) {
			offsetY--;
		}
		if (lift > targetLift) {
			lift--;
		} else if (lift < targetLift) {
			lift++;
		}
		registerInGrid();
		return false;
	}

	private void registerInGrid() {
		// Unlinking first keeps a unit in at most one cell list.
		unregisterFromGrid();
		cellX = gridX;
		cellY = gridY;
		// Pushes the unit onto the front of the cell's list.
		nextInCell = GameSession.saveData.unitGrid[cellX][cellY];
		prevInCell = null;
		if (nextInCell != null) {
			nextInCell.prevInCell = this;
		}
		GameSession.saveData.unitGrid[cellX][cellY] = this;
	}

	public final void unregisterFromGrid() {
		// Already unlinked, so there is nothing to do.
		if (cellX == Integer.MIN_VALUE) {
			return;
		}
		if (GameSession.saveData.unitGrid[cellX][cellY] != null) {
			if (prevInCell != null) {
				// A unit with no predecessor is the head, so the cell array itself is updated.
				prevInCell.nextInCell = nextInCell;
			} else {
				GameSession.saveData.unitGrid[cellX][cellY] = nextInCell;
			}
			if (nextInCell != null) {
				nextInCell.prevInCell = prevInCell;
			}
		}
		prevInCell = null;
		nextInCell = null;
		// Only cellX is reset; it alone is the sentinel that is checked.
		cellX = Integer.MIN_VALUE;
	}

	// Reorders a cell's unit list by vertical offset and returns its new head
	public static Unit sortByDepth(Unit unit) {
		// The head may change after swaps, so the new head is found at the end by walking
		// prevInCell back from this unit.
		Unit first = unit;
		if (unit == null) {
			return null;
		}
		while (unit != null) {
			// Swaps adjacent units when the later one has a smaller offsetY, leaving the list in
			// ascending offsetY.
			if (unit.nextInCell != null && unit.nextInCell.offsetY < unit.offsetY) {
				if (unit.prevInCell != null) {
					unit.prevInCell.nextInCell = unit.nextInCell;
				}
				unit.nextInCell.prevInCell = unit.prevInCell;
				unit.prevInCell = unit.nextInCell;
				Unit after = unit.nextInCell.nextInCell;
				unit.nextInCell.nextInCell = unit;
				unit.nextInCell = after;
				if (after != null) {
					after.prevInCell = unit;
				}
				// Steps back to the unit before the swapped pair to recheck it; example: offsets
				// [5, 3] become [3, 5], and with nothing before 3 the scan stays on 5 and moves
				// on.
				if (unit.prevInCell.prevInCell != null) {
					unit = unit.prevInCell.prevInCell;
				}
				continue;
			}
			unit = unit.nextInCell;
		}
		for (; first.prevInCell != null; first = first.prevInCell) {}
		return first;
	}

	public final void paint(Graphics graphics, int x, int y) {
		// Offsets and lift shift the frame from the cell's screen point; direction picks the frame
		// row.
		GameUtil.drawFrame(graphics, x + offsetX, y + offsetY + lift, sprite, direction + animation.frame);
		// Carried goods are drawn above the unit
		if (cargo != 0) {
			int icon = ItemData.resourceIcons[ItemData.kind(cargo) >> 16];
			int count = ItemData.amount(cargo);
			if (ItemData.kind(cargo) == 1114112) {
				// Items of kind 1114112 are drawn at most four deep.
				count = Math.min(4, count);
			}
			for (int i = 0; i < count; i++) {
				// Icons sit 2 pixels apart around the middle; example: count 3 gives x shifts -1,
				// 1 and 3, drawn one sprite height above the unit.
				GameUtil.drawFrame(graphics, x + offsetX - count / 2 + (i << 1), y + offsetY + lift - GameUtil.spriteHeight(sprite), 110, icon);
			}
		}
	}

	public static void updateAll() {
		// Kind 0 units update first, then kinds 1 to 4, in Vector order.
		for (int i = 0; i < workers.size(); i++) {
			((Unit) workers.elementAt(i)).update();
		}
		for (int i = 0; i < kind1Units.size(); i++) {
			((Unit) kind1Units.elementAt(i)).update();
		}
		for (int i = 0; i < kind2Units.size(); i++) {
			((Unit) kind2Units.elementAt(i)).update();
		}
		for (int i = 0; i < kind3Units.size(); i++) {
			((Unit) kind3Units.elementAt(i)).update();
		}
		for (int i = 0; i < kind4Units.size(); i++) {
			((Unit) kind4Units.elementAt(i)).update();
		}
	}

	public static void applyMoodPenalty() {
		// Example: 3 homeless workers in weather 1 change mood by -18 and then -5.
		ItemData.changeMood(homeless.size() * -6);
		switch (GameSession.weather) {
			case 0:
				ItemData.changeMood(2);
				return;
			case 1:
				ItemData.changeMood(-5);
				return;
			case 2:
				ItemData.changeMood(-10);
				break;
			default:
				break;
		}
	}

	public static Unit create(int kind) {
		// Kind 0 needs Army.headquarters to exist, because its position is read from it.
		Unit unit = new Unit();
		unit.kind = kind;
		switch (kind) {
			case 0:
				workers.addElement(unit);
				jobless.addElement(unit);
				// Puts the new worker in the homeless list with the headquarters as home.
				unit.setHome(null);
				unit.setPosition(Army.headquarters.gridX, Army.headquarters.gridY);
				ItemData.addPopulation(1179648);
				break;
			case 1:
				kind1Units.addElement(unit);
				ItemData.addPopulation(1310720);
				break;
			case 2:
				kind2Units.addElement(unit);
				kind2Registry.addElement(unit);
				unit.setHome(null);
				unit.setPosition(Army.headquarters.gridX, Army.headquarters.gridY);
				LevelScripts.triggerEvent(8);
				ItemData.addPopulation(851968);
				break;
			case 3:
				kind3Units.addElement(unit);
				kind3Registry.addElement(unit);
				unit.setHome(null);
				unit.setPosition(Army.headquarters.gridX, Army.headquarters.gridY);
				LevelScripts.triggerEvent(9);
				ItemData.addPopulation(786432);
				break;
			case 4:
				// Without enemy armies a kind 4 unit is returned but never added to any list.
				if (Army.enemyArmies.size() > 0) {
					kind4Units.addElement(unit);
					kind4Registry.addElement(unit);
					unit.setHome(null);
					if (GameSession.saveData.running && unit.home != null) {
						unit.setPosition(unit.home.gridX, unit.home.gridY);
					}
					ItemData.addPopulation(1245184);
				}
				break;
			default:
				break;
		}
		return unit;
	}

	public static void createMany(int kind, int count) {
		for (int i = 0; i < count; i++) {
			create(kind);
		}
	}

	public final void setPosition(int x, int y) {
		// Only fields change; the unit stays in its old cell's list until registerInGrid runs.
		this.gridX = x;
		gridY = y;
		offsetX = 0;
		offsetY = 0;
	}

	private void randomizeOffset() {
		// Runs only while offsetX is 0, so repeated calls keep the first spot chosen.
		if (offsetX == 0) {
			offsetY = -GameUtil.random(1, 11);
			// This is twice offsetY; example: offsetY -5 gives -10.
			offsetX = (offsetY << 1) / 2 << 1;
			// A locked tile keeps the sign as it is; a ready tile forces offsetX positive.
			if (!GameSession.saveData.tiles[gridX][gridY].isLocked() && GameUtil.randomBoolean()) {
				offsetX = -offsetX;
			}
			if (GameSession.saveData.tiles[gridX][gridY].isReady() && offsetX < 0) {
				offsetX = -offsetX;
			}
		}
	}

	public final void setHome(Army newHome) {
		// A hidden unit is shown again first, so the housing change applies to a visible unit.
		if (state == 1) {
			setState(0);
		}
		switch (kind) {
			case 0:
				if (newHome != null) {
					this.home = newHome;
					homeless.removeElement(this);
					return;
				}
				// The contains check stops a unit from being listed twice.
				if (!homeless.contains(this)) {
					homeless.addElement(this);
				}
				this.home = Army.headquarters;
				return;
			case 2:
				if (newHome != null) {
					this.home = newHome;
					// Kinds 2 and 3 keep the home's occupants count in step with the units housed
					// there.
					newHome.occupants++;
					homelessKind2.removeElement(this);
					return;
				}
				if (this.home != null) {
					this.home.occupants--;
				}
				if (!homelessKind2.contains(this)) {
					homelessKind2.addElement(this);
				}
				this.home = Army.headquarters;
				return;
			case 3:
				if (newHome != null) {
					this.home = newHome;
					newHome.occupants++;
					homelessKind3.removeElement(this);
					return;
				}
				if (this.home != null) {
					this.home.occupants--;
				}
				if (!homelessKind3.contains(this)) {
					homelessKind3.addElement(this);
				}
				this.home = Army.headquarters;
				return;
			case 4:
				if (this.home != null) {
					this.home.occupants--;
				}
				this.home = newHome;
				// Kind 4 with no home is handed to SpawnController.release.
				if (newHome == null) {
					SpawnController.release(this);
					return;
				}
				newHome.occupants++;
				break;
			default:
				break;
		}
	}

	public final void assignWorkplace(Army newWorkplace) {
		switch (kind) {
			case 0:
				if (this.workplace != null) {
					if (newWorkplace == null) {
						// A worker in state 3 may be drawn elsewhere, so it is put back on its old
						// workplace cell first.
						switch (state) {
							case 3:
								gridX = this.workplace.gridX;
								gridY = this.workplace.gridY;
								offsetX = 0;
								offsetY = 0;
								break;
							default:
								break;
						}
						jobless.addElement(this);
						// Runs before the field changes, so any cargo is taken to the old
						// workplace's storage.
						setRoute(null);
					}
					break;
				}
				if (this.workplace == null && newWorkplace != null) {
					jobless.removeElement(this);
				}
				break;
			case 1:
				if (newWorkplace == null) {
					// Kind 1 exists only for its workplace and is removed when it loses it.
					remove();
				}
				break;
			case 4:
				// Reads home, so kind 4 needs a home set here.
				if (newWorkplace == null && (home.queue != null || home.owner != 1)) {
					SpawnController.release(this);
				}
				break;
			default:
				break;
		}
		this.workplace = newWorkplace;
	}

	public static void clearAll() {
		// Empties the lists only; links in unitGrid are left as they are.
		kind1Units.removeAllElements();
		jobless.removeAllElements();
		workers.removeAllElements();
		homeless.removeAllElements();
		kind2Units.removeAllElements();
		homelessKind2.removeAllElements();
		kind2Registry.removeAllElements();
		kind3Units.removeAllElements();
		homelessKind3.removeAllElements();
		kind3Registry.removeAllElements();
		kind4Units.removeAllElements();
		kind4Registry.removeAllElements();
	}

	private Unit() {}

	public final void remove() {
		// Kind 0 only gives back its population here; its list entries are left as they are.
		switch (kind) {
			case 0:
				ItemData.removePopulation(1179648);
				break;
			case 1:
				{
					kind1Units.removeElement(this);
					ItemData.removePopulation(1310720);
					break;
				}
			case 2:
				{
					kind2Units.removeElement(this);
					homelessKind2.removeElement(this);
					kind2Registry.removeElement(this);
					GameUtil.vibrate(250);
					ItemData.removePopulation(851968);
					// Only homes with owner 0 get a slot freed and refilled from the homeless list
					// at once.
					if (home != null && home.owner == 0) {
						home.occupants--;
						staffType14Buildings();
					}
					break;
				}
			case 3:
				{
					kind3Units.removeElement(this);
					homelessKind3.removeElement(this);
					kind3Registry.removeElement(this);
					GameUtil.vibrate(250);
					ItemData.removePopulation(786432);
					if (home != null && home.owner == 0) {
						home.occupants--;
						staffType13Buildings();
					}
					break;
				}
			case 4:
				{
					if (home != null && home.owner == 1) {
						home.occupants--;
					}
					kind4Units.removeElement(this);
					kind4Registry.removeElement(this);
					if (workplace != null && workplace.queue != null) {
						workplace.queue.waiting.removeElement(this);
						workplace.queue.served.removeElement(this);
					}
					ItemData.removePopulation(1245184);
					break;
				}
			default:
				break;
		}
		// Always unlinks from the grid, whatever the kind.
		animation.stop();
		unregisterFromGrid();
	}

	public final int upkeep() {
		switch (kind) {
			case 2:
				// Example: a kind 2 unit in a level-1 home with stock pays kind2Upkeep[1], with
				// empty stock it pays 75, and at the headquarters it pays 50.
				if (home != null && home != Army.headquarters) {
					if (home.stockCount() == 0) {
						return 75;
					}
					return LabelText.kind2Upkeep[home.level];
				}
				return 50;
			case 3:
				return 5;
			case 4:
				if (home != null) {
					return LabelText.kind4Upkeep[home.level];
				}
				return 0;
			default:
				return 0;
		}
	}

	public static void save(DataOutputStream stream) throws IOException {
		// The employed count assumes jobless holds exactly the workers without a workplace.
		stream.writeShort(workers.size() - jobless.size());
		for (int i = 0; i < workers.size(); i++) {
			Unit unit;
			if ((unit = (Unit) workers.elementAt(i)).workplace != null) {
				stream.writeShort(Army.all.indexOf(unit.workplace));
				stream.writeByte(unit.variant);
			}
			// Each worker's cargo goes to ItemData.restoreCargo; cargo is never written to the
			// stream.
			ItemData.restoreCargo(unit.cargo);
		}
		// Counts follow in the order load reads them: jobless, then kind 3, then kind 2.
		stream.writeShort(jobless.size());
		stream.writeShort(kind3Units.size());
		stream.writeShort(kind2Units.size());
	}

	public static void load(DataInputStream stream) throws IOException {
		// Army.all must already be loaded, since workplaces are stored as indices into it.
		short employedCount = stream.readShort();
		for (int i = 0; i < employedCount; i++) {
			Unit unit = create(0);
			Army building = (Army) Army.all.elementAt(stream.readShort());
			unit.variant = stream.readByte();
			unit.setPosition(building.gridX, building.gridY);
			building.addWorker(unit);
			// Staggers start times; example: the fourth worker (i = 3) waits 6 ticks.
			unit.waitTicks = i << 1;
		}
		// Jobless workers are recreated at the headquarters as homeless.
		createMany(0, stream.readShort());
		// Move the homeless workers back into built houses
		for (int i = 0; i < Army.all.size(); i++) {
			Army building;
			if ((building = (Army) Army.all.elementAt(i)).owner == 0) {
				if (building.type == 3 && building.isComplete()) {
					// Each complete type 3 house takes up to workerLimits[level] workers, and only
					// those without a workplace move there; other owner-0 buildings are refreshed.
					for (int j = 0; j < LabelText.workerLimits[building.level] && homeless.size() > 0; j++) {
						Unit unit = (Unit) homeless.firstElement();
						homeless.removeElementAt(0);
						unit.setHome(building);
						if (unit.workplace == null) {
							unit.setPosition(building.gridX, building.gridY);
						}
					}
				} else {
					building.refresh();
				}
			}
		}
		// Kind 3 is read before kind 2, matching save, and both are then housed by the staffing
		// passes.
		createMany(3, stream.readShort());
		createMany(2, stream.readShort());
		staffType13Buildings();
		staffType14Buildings();
	}

	public static void staffType13Buildings() {
		// Each qualifying building gets at most one unit per call, and the loop stops when the
		// homeless list is empty.
		for (int i = 0; i < Army.all.size() && homelessKind3.size() > 0; i++) {
			Army building;
			if ((building = (Army) Army.all.elementAt(i)).type == 13 && building.owner == 0 && building.isComplete() && building.occupants < LabelText.maxOccupants(building.type, building.level)) {
				Unit unit = (Unit) homelessKind3.firstElement();
				homelessKind3.removeElementAt(0);
				unit.setHome(building);
				// Units are moved to the building only while the session is running.
				if (GameSession.saveData.running) {
					unit.setPosition(building.gridX, building.gridY);
				}
			}
		}
	}

	public static void staffType14Buildings() {
		// Same pass as staffType13Buildings, but for type 14 buildings and homeless kind 2 units.
		for (int i = 0; i < Army.all.size() && homelessKind2.size() > 0; i++) {
			Army building;
			if ((building = (Army) Army.all.elementAt(i)).type == 14 && building.owner == 0 && building.isComplete() && building.occupants < LabelText.maxOccupants(building.type, building.level)) {
				Unit unit = (Unit) homelessKind2.firstElement();
				homelessKind2.removeElementAt(0);
				unit.setHome(building);
				if (GameSession.saveData.running) {
					unit.setPosition(building.gridX, building.gridY);
				}
			}
		}
	}
}
