/*
 * Drives a stage-based game from static script tables. For each value of
 * GameSession.saveData.levelIndex it sets weather, turn and unit limits, item supply and demand,
 * label visibility, goals, armies and spawning, and it queues InfoPanel screens through
 * GameController.enqueueScreen. setupLevel, setupBoard and placeArmies prepare a stage, while
 * advanceStage, failStage, updateLevel and checkPhase react during play, and handleEvent acts on
 * the action code a panel carries. MatchState.turn links setupBoard to advanceStage, placeArmies
 * sets mainArmy for setupLevel and handleEvent to read, and triggerEvent queues each numbered
 * script at most once while its flag stays set. An index of -1 selects open-ended play.
 */
package unnamed;

/**
 * Has only static members and a private constructor, so it is never instantiated and every method
 * works on shared static state of this and other classes.
 */
public final class LevelScripts {

/* Constructors */
	private LevelScripts() {}
	
	
/* Static Fields */
	private static Army mainArmy;
	/**
	 * mainArmy and secondaryArmy are private and only placeArmies assigns them. That method leaves
	 * both untouched for stages 8, 9 and 14, and leaves mainArmy untouched for 11 and 13, so those
	 * stages keep whatever an earlier call stored. triggeredEvents below has twelve slots, one for
	 * each case of triggerEvent, and nothing in this class clears them.
	 */
	private static Army secondaryArmy;
	
	// Storage for flags that indicate if an event has taken place
	public static boolean[] triggeredEvents = new boolean[12];

/* Methods - Storage */
	// Runs the intro event
	public static void restartFirstEvent() {
		// Goes through triggerEvent, so the intro panels are queued only if triggeredEvents[0] is
		// still false and events are neither locked nor disabled. Once index 0 has fired, later
		// calls return without queuing anything.
		triggerEvent(0);
	}

/* Methods - Events */
	// Queues the opening panels
	public static void loadStartEvents() {
		// Queues one or two panels in call order. The first points at the army Board.findArmy(12,
		// 0) returns and passes colour 25 for both colour arguments. It is the only panel in this
		// class that calls addHighlights.
		InfoPanel next = new InfoPanel();
		next.setTo(Board.findArmy(12, 0));
		next.addText(Sprites.text(262160), 1, 0, 1, Sprites.color(25), Sprites.color(25));
		next.alignment = 2;
		next.addHighlights();
		GameController.enqueueScreen(next);
		// The extra panel needs stage equal to stageCount and below the label count. With 12
		// labels, stage 4 and stageCount 4 queue it, stage 12 and stageCount 12 do not, and stage
		// 3 with stageCount 4 does not. Right after setupBoard's open-ended block sets stage to 0
		// and stageCount to the label count, the equality fails unless there are no labels, and in
		// that case the second test fails.
		if (Progress.stage == Progress.stageCount 
		    && Progress.stage < LabelText.labels.length) {
			next = new InfoPanel();
			next.addText(Sprites.text(65690), 1, 0, 1, Sprites.color(25), Sprites.color(25));
			next.alignment = 2;
			GameController.enqueueScreen(next);
		}
	}
	
	// Prepares the game for the current stage
	public static void setupLevel() {
		// Every case first sets the weather and turn limit and disables every label, then queues
		// its panels in a fixed order, so a goal-marker panel comes before the panel stating the
		// goal. Stages 1 to 14 leave gameSpeed at 0 here, and setupBoard sets it back to 1 for
		// each of them. Stage 0 restores gameSpeed to 1 at the end of its own case.
		InfoPanel next;
		switch (GameSession.saveData.levelIndex) {
		// Stage 0 has no turn limit (-1), keeps every label disabled and queues ten panels in a
		// row, the tenth carrying action 1. MatchState.showSummary runs between that action-1
		// panel and an eleventh, final panel, which points at mainArmy.
		case 0:
			GameSession.setWeather(0);
			GameSession.saveData.turnLimit = -1;
			// configure with -1 and four zeros is the setting shared by stages 0, 2 and 3. Stage 4
			// calls no configure here at all and gets one from advanceStage at turn 13.
			ItemData.configure(-1, 0, 0, 0, 0);
			LabelText.setAllEnabled(false);
			GameSession.gameSpeed = 0;
			next = new InfoPanel();
			next.setTo(Army.headquarters);
			next.addText(Sprites.text(65583), 1, 0, 1, 0, 0);
			next.alignment = 2;
			GameController.enqueueScreen(next);
			next = new InfoPanel();
			next.addText(Sprites.text(65584), 1, 0, 1, 0, 0);
			next.alignment = 1;
			GameController.enqueueScreen(next);
			next = new InfoPanel();
			next.addText(Sprites.text(65585), 1, 0, 1, 0, 0);
			next.alignment = 2;
			GameController.enqueueScreen(next);
			next = new InfoPanel();
			next.addText(Sprites.text(65586), 1, 0, 1, 0, 0);
			next.alignment = 2;
			GameController.enqueueScreen(next);
			next = new InfoPanel();
			next.addText(Sprites.text(65587), 1, 0, 1, 0, 0);
			next.alignment = 1;
			GameController.enqueueScreen(next);
			next = new InfoPanel();
			next.addText(Sprites.text(65588), 1, 0, 1, 0, 0);
			next.alignment = 2;
			GameController.enqueueScreen(next);
			next = new InfoPanel();
			next.addText(Sprites.text(65589), 1, 0, 1, 0, 0);
			next.alignment = 1;
			GameController.enqueueScreen(next);
			next = new InfoPanel();
			next.addText(Sprites.text(65590), 1, 0, 1, 0, 0);
			next.alignment = 2;
			GameController.enqueueScreen(next);
			next = new InfoPanel();
			next.addText(Sprites.text(65594), 1, 0, 1, 0, 0);
			next.alignment = 2;
			GameController.enqueueScreen(next);
			next = new InfoPanel();
			// Action 1 makes handleEvent call setMask(0) on mainArmy and then set mode 0. mainArmy
			// must therefore already hold stage 0's army when this panel is handled; before any
			// placeArmies call it is still null, and otherwise it may hold an earlier stage's
			// army.
			next.action = 1;
			// addLocalizedText takes two seven-entry arrays and Sprites.textTable(). The arrays
			// differ only in their last two entries, 0 in the first and Sprites.color(30) in the
			// second. The same pair is passed by every addLocalizedText call in this class.
			next.addLocalizedText(Sprites.text(65574),
			                      new int[] { 1, -1, -1, 1, 0, 0, 0 },
			                      new int[] { 1, -1, -1, 1, 0, Sprites.color(30), Sprites.color(30) },
			                      Sprites.textTable());
			next.alignment = 0;
			GameController.enqueueScreen(next);
			MatchState.showSummary();
			next = new InfoPanel();
			next.addText(Sprites.text(65564), 1, 0, 1, 0, 0);
			// This setTo reads mainArmy, so the panel follows whatever army placeArmies last
			// stored there.
			next.setTo(mainArmy);
			next.alignment = 0;
			GameController.enqueueScreen(next);
			GameSession.gameSpeed = 1;
			break;
		// Stages 1 to 14 share one pattern: re-enable only label 0, mark the goal with a timed
		// panel on Board.findArmy(3, 2), state it with an action-50 panel, and in most stages set
		// item demand and supply. Action 50 makes handleEvent switch to mode 3 and return, without
		// the mode-0 reset that other actions get. Stage 1 alone gives the marker a duration of
		// 1500, while the other timed markers use 2000.
		case 1:
			GameSession.setWeather(0);
			GameSession.saveData.turnLimit = 15;
			GameSession.saveData.unitLimit = 5;
			LabelText.setAllEnabled(false);
			LabelText.setEnabled(0, true);
			// Mark the goal
			next = new InfoPanel();
			next.setTo(Board.findArmy(3, 2));
			next.duration = 1500;
			GameController.enqueueScreen(next);
			// State the current goal
			next = new InfoPanel();
			next.addText(Sprites.text(262161), 1, 0, 1, 0, 0);
			next.alignment = 2;
			next.action = 50;
			GameController.enqueueScreen(next);
			GameSession.gameSpeed = 0;
			// configure gets five values, and setDemand and setSupply each get an eleven-entry
			// array, as every such call in this class does. In each array the first entry is much
			// smaller than the ten that follow.
			ItemData.configure(2, 2, 3, 1, 1);
			ItemData.setDemand(new int[] { 5, 65546, 655370, 131074, 262154, 458762, 393226, 196618, 720896, 524298, 589834 });
			ItemData.setSupply(new int[] { 4, 65538, 655362, 131082, 262146, 458754, 393218, 196610, 720906, 524290, 589826 });
			break;
		case 2:
			GameSession.setWeather(0);
			GameSession.saveData.turnLimit = 20;
			GameSession.saveData.unitLimit = 10;
			ItemData.configure(-1, 0, 0, 0, 0);
			LabelText.setAllEnabled(false);
			LabelText.setEnabled(0, true);
			// Mark the goal
			next = new InfoPanel();
			next.setTo(Board.findArmy(3, 2));
			next.duration = 2000;
			GameController.enqueueScreen(next);
			// State the current goal
			next = new InfoPanel();
			next.addText(Sprites.text(262161), 1, 0, 1, 0, 0);
			next.alignment = 2;
			next.action = 50;
			GameController.enqueueScreen(next);
			GameSession.gameSpeed = 0;
			break;
		case 3:
			// Weather 1 is used only by stages 3, 5 and 13. Every other stage and open-ended play
			// use weather 0.
			GameSession.setWeather(1);
			GameSession.saveData.turnLimit = 20;
			GameSession.saveData.unitLimit = 5;
			ItemData.configure(-1, 0, 0, 0, 0);
			LabelText.setAllEnabled(false);
			LabelText.setEnabled(0, true);
			// Mark the goal
			next = new InfoPanel();
			next.setTo(Board.findArmy(3, 2));
			next.duration = 2000;
			GameController.enqueueScreen(next);
			// State the current goal
			next = new InfoPanel();
			next.addText(Sprites.text(262161), 1, 0, 1, 0, 0);
			next.alignment = 2;
			next.action = 50;
			GameController.enqueueScreen(next);
			GameSession.gameSpeed = 0;
			break;
		// Stage 4 leaves ItemData unconfigured here. advanceStage configures it at turn 13, using
		// the current day.
		case 4:
			GameSession.setWeather(0);
			GameSession.saveData.turnLimit = 30;
			GameSession.saveData.unitLimit = 10;
			LabelText.setAllEnabled(false);
			LabelText.setEnabled(0, true);
			// Mark the goal
			next = new InfoPanel();
			next.setTo(Board.findArmy(3, 2));
			next.duration = 2000;
			GameController.enqueueScreen(next);
			// State the current goal
			next = new InfoPanel();
			next.addText(Sprites.text(262161), 1, 0, 1, 0, 0);
			next.alignment = 2;
			next.action = 50;
			GameController.enqueueScreen(next);
			GameSession.gameSpeed = 0;
			break;
		case 5:
			GameSession.setWeather(1);
			GameSession.saveData.turnLimit = 30;
			GameSession.saveData.unitLimit = 20;
			LabelText.setAllEnabled(false);
			LabelText.setEnabled(0, true);
			// Mark the goal
			next = new InfoPanel();
			next.setTo(Board.findArmy(3, 2));
			next.duration = 2000;
			GameController.enqueueScreen(next);
			// State the current goal
			next = new InfoPanel();
			next.addText(Sprites.text(262161), 1, 0, 1, 0, 0);
			next.alignment = 2;
			next.action = 50;
			GameController.enqueueScreen(next);
			ItemData.configure(3, 4, 6, 1, 1);
			ItemData.setDemand(new int[] { 5, 65541, 655370, 131082, 262154, 458762, 393226, 196618, 720906, 524298, 589834 });
			ItemData.setSupply(new int[] { 8, 65546, 655362, 131080, 262148, 458756, 393220, 196612, 720898, 524292, 589827 });
			GameSession.gameSpeed = 0;
			break;
		case 6:
			GameSession.setWeather(0);
			GameSession.saveData.turnLimit = 30;
			GameSession.saveData.unitLimit = 10;
			LabelText.setAllEnabled(false);
			LabelText.setEnabled(0, true);
			// Mark the goal
			next = new InfoPanel();
			next.setTo(Board.findArmy(3, 2));
			next.duration = 2000;
			GameController.enqueueScreen(next);
			// State the current goal
			next = new InfoPanel();
			next.addText(Sprites.text(262161), 1, 0, 1, 0, 0);
			next.alignment = 2;
			next.action = 50;
			GameController.enqueueScreen(next);
			ItemData.configure(4, 4, 6, 1, 1);
			ItemData.setDemand(new int[] { 8, 65544, 655365, 131082, 262154, 458762, 393226, 196618, 720906, 524293, 589829 });
			ItemData.setSupply(new int[] { 10, 65556, 655370, 131080, 262152, 458760, 393224, 196616, 720901, 524298, 589829 });
			GameSession.gameSpeed = 0;
			break;
		case 7:
			GameSession.setWeather(0);
			GameSession.saveData.turnLimit = 15;
			GameSession.saveData.unitLimit = 10;
			LabelText.setAllEnabled(false);
			LabelText.setEnabled(0, true);
			// Mark the goal
			next = new InfoPanel();
			next.setTo(Board.findArmy(3, 2));
			next.duration = 2000;
			GameController.enqueueScreen(next);
			// State the current goal
			next = new InfoPanel();
			next.addText(Sprites.text(262161), 1, 0, 1, 0, 0);
			next.alignment = 2;
			next.action = 50;
			GameController.enqueueScreen(next);
			GameSession.gameSpeed = 0;
			ItemData.configure(3, 3, 5, 1, 1);
			ItemData.setDemand(new int[] { 8, 65544, 655365, 131082, 262154, 458762, 393226, 196618, 720906, 524293, 589829 });
			ItemData.setSupply(new int[] { 8, 65544, 655365, 131080, 262152, 458760, 393224, 196616, 720900, 524293, 589828 });
			break;
		// Stages 8, 9, 13 and 14 queue no marker panel and only state the goal.
		case 8:
			GameSession.setWeather(0);
			GameSession.saveData.turnLimit = 15;
			GameSession.saveData.unitLimit = 2;
			LabelText.setAllEnabled(false);
			LabelText.setEnabled(0, true);
			// State the current goal
			next = new InfoPanel();
			next.addText(Sprites.text(262161), 1, 0, 1, 0, 0);
			next.alignment = 2;
			next.action = 50;
			GameController.enqueueScreen(next);
			ItemData.configure(3, 3, 5, 1, 1);
			ItemData.setDemand(new int[] { 10, 65546, 655368, 131082, 262154, 458762, 393226, 196618, 720906, 524298, 589829 });
			ItemData.setSupply(new int[] { 10, 65546, 655366, 131082, 262154, 458762, 393226, 196618, 720904, 524296, 589826 });
			GameSession.gameSpeed = 0;
			break;
		case 9:
			GameSession.setWeather(0);
			GameSession.saveData.turnLimit = 15;
			GameSession.saveData.unitLimit = 2;
			LabelText.setAllEnabled(false);
			LabelText.setEnabled(0, true);
			// State the current goal
			next = new InfoPanel();
			next.addText(Sprites.text(262161), 1, 0, 1, 0, 0);
			next.alignment = 2;
			next.action = 50;
			GameController.enqueueScreen(next);
			GameSession.gameSpeed = 0;
			ItemData.configure(5, 4, 6, 1, 1);
			ItemData.setDemand(new int[] { 20, 65576, 655370, 131092, 262164, 458792, 393246, 196628, 720936, 524308, 589834 });
			ItemData.setSupply(new int[] { 10, 65544, 655365, 131092, 262164, 458762, 393226, 196628, 720901, 524296, 589826 });
			break;
		case 10:
			GameSession.setWeather(0);
			// Stage 10 has the tightest limits in this table: 9 turns and a unit limit of 1.
			GameSession.saveData.turnLimit = 9;
			GameSession.saveData.unitLimit = 1;
			LabelText.setAllEnabled(false);
			LabelText.setEnabled(0, true);
			// Mark the goal
			next = new InfoPanel();
			next.setTo(Board.findArmy(3, 2));
			next.duration = 2000;
			GameController.enqueueScreen(next);
			// State the current goal
			next = new InfoPanel();
			next.addText(Sprites.text(262161), 1, 0, 1, 0, 0);
			next.alignment = 2;
			next.action = 50;
			GameController.enqueueScreen(next);
			ItemData.configure(5, 3, 5, 1, 1);
			ItemData.setDemand(new int[] { 20, 65576, 655370, 131092, 262164, 458792, 393246, 196628, 720936, 524308, 589834 });
			ItemData.setSupply(new int[] { 10, 65541, 655365, 131092, 262164, 458762, 393226, 196628, 720901, 524293, 589826 });
			GameSession.gameSpeed = 0;
			break;
		case 11:
			GameSession.setWeather(0);
			GameSession.saveData.turnLimit = 12;
			GameSession.saveData.unitLimit = 3;
			LabelText.setAllEnabled(false);
			LabelText.setEnabled(0, true);
			// Mark and state the goal
			next = new InfoPanel();
			// Stages 11 and 12 mark and state the goal in a single panel and set no duration, so
			// that panel keeps whatever duration InfoPanel starts with.
			next.setTo(Board.findArmy(3, 2));
			next.addText(Sprites.text(262161), 1, 0, 1, 0, 0);
			next.alignment = 2;
			next.action = 50;
			GameController.enqueueScreen(next);
			ItemData.configure(5, 3, 5, 1, 1);
			ItemData.setDemand(new int[] { 20, 65576, 655370, 131092, 262164, 458792, 393246, 196628, 720936, 524308, 589834 });
			ItemData.setSupply(new int[] { 10, 65541, 655365, 131092, 262164, 458762, 393226, 196628, 720901, 524293, 589826 });
			GameSession.gameSpeed = 0;
			break;
		case 12:
			GameSession.setWeather(0);
			GameSession.saveData.turnLimit = 15;
			GameSession.saveData.unitLimit = 5;
			LabelText.setAllEnabled(false);
			LabelText.setEnabled(0, true);
			// Mark and state the goal
			next = new InfoPanel();
			next.setTo(Board.findArmy(3, 2));
			next.addText(Sprites.text(262161), 1, 0, 1, 0, 0);
			next.alignment = 2;
			next.action = 50;
			GameController.enqueueScreen(next);
			ItemData.configure(5, 3, 5, 1, 1);
			ItemData.setDemand(new int[] { 20, 65576, 655370, 131092, 262164, 458792, 393246, 196628, 720936, 524308, 589834 });
			ItemData.setSupply(new int[] { 10, 65546, 655365, 131092, 262164, 458762, 393226, 196628, 720901, 524298, 589829 });
			GameSession.gameSpeed = 0;
			break;
		case 13:
			GameSession.setWeather(1);
			GameSession.saveData.turnLimit = 20;
			GameSession.saveData.unitLimit = 5;
			LabelText.setAllEnabled(false);
			LabelText.setEnabled(0, true);
			// State the current goal
			next = new InfoPanel();
			next.addText(Sprites.text(262161), 1, 0, 1, 0, 0);
			next.alignment = 2;
			next.action = 50;
			GameController.enqueueScreen(next);
			ItemData.configure(5, 3, 5, 1, 1);
			ItemData.setDemand(new int[] { 20, 65576, 655370, 131092, 262164, 458792, 393246, 196628, 720936, 524308, 589834 });
			ItemData.setSupply(new int[] { 10, 65541, 655365, 131092, 262164, 458762, 393226, 196628, 720901, 524293, 589826 });
			GameSession.gameSpeed = 0;
			break;
		case 14:
			GameSession.setWeather(0);
			GameSession.saveData.turnLimit = 20;
			GameSession.saveData.unitLimit = 5;
			LabelText.setAllEnabled(false);
			LabelText.setEnabled(0, true);
			// State the current goal
			next = new InfoPanel();
			next.addText(Sprites.text(262161), 1, 0, 1, 0, 0);
			next.alignment = 2;
			next.action = 50;
			GameController.enqueueScreen(next);
			ItemData.configure(5, 3, 5, 1, 1);
			ItemData.setDemand(new int[] { 20, 65566, 655380, 131092, 262164, 458782, 393241, 196628, 720936, 524308, 589824 });
			ItemData.setSupply(new int[] { 10, 65546, 655365, 131092, 262164, 458762, 393226, 196628, 720901, 524293, 589826 });
			GameSession.gameSpeed = 0;
			break;
		// An index without a case, including -1, changes nothing in this switch. The block that
		// follows configures -1, and any other unmatched value is left as it was.
		default:
			break;
		}
		
		// Open-ended play
		if (GameSession.saveData.levelIndex == -1) {
			// Open-ended play sets weather, limits, one goal panel and item data, and it is the
			// only path here that calls setPrices. It touches no label and not gameSpeed, so both
			// keep their earlier values. The prices array is identical to the one
			// getEndlessItemTypes sets.
			GameSession.setWeather(0);
			GameSession.saveData.turnLimit = 15;
			GameSession.saveData.unitLimit = 5;
			next = new InfoPanel();
			next.addText(Sprites.text(262161), 1, 0, 1, 0, 0);
			next.alignment = 2;
			next.action = 50;
			GameController.enqueueScreen(next);
			ItemData.configure(2, 3, 5, 1, 1);
			ItemData.setPrices(new int[] { 1, 65539, 655368, 131073, 262146, 458760, 393220, 196610, 720906, 524292, 589834 });
			ItemData.setDemand(new int[] { 20, 65556, 655370, 131092, 262164, 458762, 393226, 196628, 720901, 524298, 589834 });
			ItemData.setSupply(new int[] { 10, 65546, 655365, 131082, 262154, 458757, 393226, 196618, 720906, 524293, 589829 });
		}
	}
	
	// Moves the current stage on to its next goal
	public static void advanceStage() {
		// Each call runs at most one step. Within a stage, MatchState.turn picks the step;
		// setupBoard seeds it (1 for stage 0, 11 for stage 1, 9 for stage 2, 13 for stage 4), and
		// each step that moves on raises it by one and returns at once. A turn with no matching
		// step, or an index with no case, queues nothing. Panels with action Integer.MAX_VALUE end
		// the stage, because handleEvent then passes true to GameSession.resumeGame.
		LevelGoal nextGoal;
		InfoPanel next;
		switch (GameSession.saveData.levelIndex) {
		case 0:
			// Stage 0 walks turns 1 to 8. For example, turn 1 clears MatchState.alerts, adds
			// LevelGoal(16384, 20, 3, null), sets turn to 2, selected to 65576 and enables label
			// 3. The next call then takes the turn-2 branch; the early return keeps both branches
			// from running in one call. Steps 1 to 7 raise selected by one each time, from 65576
			// to 65582.
			if (MatchState.turn == 1) {
				MatchState.alerts.removeAllElements();
				next = new InfoPanel();
				next.addText(Sprites.text(65595), 1, 0, 1, 0, 0);
				next.alignment = 2;
				next.setTo(Army.headquarters);
				GameController.enqueueScreen(next);
				nextGoal = new LevelGoal(16384, 20, 3, null);
				MatchState.turn = 2;
				MatchState.alerts.addElement(nextGoal);
				MatchState.selected = 65576;
				MatchState.showSummary();
				next = new InfoPanel();
				next.addLocalizedText(Sprites.text(65565),
				                      new int[] { 1, -1, -1, 1, 0, 0, 0 },
				                      new int[] { 1, -1, -1, 1, 0, Sprites.color(30), Sprites.color(30) },
				                      Sprites.textTable());
				next.alignment = 0;
				GameController.enqueueScreen(next);
				next = new InfoPanel();
				next.addText(Sprites.text(65566), 1, 0, 1, 0, 0);
				next.alignment = 0;
				GameController.enqueueScreen(next);
				LabelText.setEnabled(3, true);
				return;
			}
			if (MatchState.turn == 2) {
				MatchState.alerts.removeAllElements();
				next = new InfoPanel();
				next.setTo(Board.findArmy(3, 0));
				next.addText(Sprites.text(65596), 1, 0, 1, 0, 0);
				next.alignment = 2;
				GameController.enqueueScreen(next);
				nextGoal = new LevelGoal(16384, 25, 10, null);
				MatchState.turn = 3;
				MatchState.alerts.addElement(nextGoal);
				MatchState.selected = 65577;
				MatchState.showSummary();
				next = new InfoPanel();
				next.addText(Sprites.text(65573), 1, 0, 1, 0, 0);
				next.alignment = 0;
				GameController.enqueueScreen(next);
				LabelText.setEnabled(10, true);
				LabelText.setEnabled(3, false);
				return;
			}
			if (MatchState.turn == 3) {
				MatchState.alerts.removeAllElements();
				next = new InfoPanel();
				next.setTo(Board.findArmy(10, 0));
				next.addText(Sprites.text(65567), 1, 0, 1, 0, 0);
				next.alignment = 0;
				GameController.enqueueScreen(next);
				nextGoal = new LevelGoal(16384, 35, 2, null);
				MatchState.turn = 4;
				MatchState.alerts.addElement(nextGoal);
				MatchState.selected = 65578;
				MatchState.showSummary();
				LabelText.setEnabled(2, true);
				LabelText.setEnabled(10, false);
				return;
			}
			// Unlike the neighbouring steps, the turn-4 step queues its two text panels before
			// calling showSummary.
			if (MatchState.turn == 4) {
				MatchState.alerts.removeAllElements();
				next = new InfoPanel();
				next.setTo(Board.findArmy(2, 0));
				next.addText(Sprites.text(65597), 1, 0, 1, 0, 0);
				next.alignment = 2;
				GameController.enqueueScreen(next);
				nextGoal = new LevelGoal(16384, 14, 8, null);
				MatchState.turn = 5;
				MatchState.alerts.addElement(nextGoal);
				MatchState.selected = 65579;
				next = new InfoPanel();
				next.addText(Sprites.text(65568), 1, 0, 1, 0, 0);
				next.alignment = 0;
				GameController.enqueueScreen(next);
				next = new InfoPanel();
				next.addText(Sprites.text(65569), 1, 0, 1, 0, 0);
				next.alignment = 0;
				GameController.enqueueScreen(next);
				MatchState.showSummary();
				LabelText.setEnabled(8, true);
				LabelText.setEnabled(2, false);
				return;
			}
			if (MatchState.turn == 5) {
				MatchState.alerts.removeAllElements();
				next = new InfoPanel();
				next.setTo(Board.findArmy(8, 0));
				next.addText(Sprites.text(65598), 1, 0, 1, 0, 0);
				next.alignment = 2;
				GameController.enqueueScreen(next);
				nextGoal = new LevelGoal(4096, 250, 4, null);
				MatchState.turn = 6;
				MatchState.alerts.addElement(nextGoal);
				MatchState.selected = 65580;
				MatchState.showSummary();
				next = new InfoPanel();
				next.addText(Sprites.text(65570), 1, 0, 1, 0, 0);
				next.alignment = 0;
				GameController.enqueueScreen(next);
				LabelText.setEnabled(3, true);
				LabelText.setEnabled(8, false);
				return;
			}
			if (MatchState.turn == 6) {
				MatchState.alerts.removeAllElements();
				next = new InfoPanel();
				next.setTo(Board.findArmy(3, 0));
				next.addText(Sprites.text(65599), 1, 0, 1, 0, 0);
				next.alignment = 2;
				GameController.enqueueScreen(next);
				nextGoal = new LevelGoal(16384, 10, 5, null);
				MatchState.turn = 7;
				MatchState.alerts.addElement(nextGoal);
				MatchState.selected = 65581;
				MatchState.showSummary();
				next = new InfoPanel();
				next.addText(Sprites.text(65571), 1, 0, 1, 0, 0);
				next.alignment = 0;
				GameController.enqueueScreen(next);
				LabelText.setEnabled(3, false);
				LabelText.setEnabled(5, true);
				return;
			}
			if (MatchState.turn == 7) {
				MatchState.alerts.removeAllElements();
				next = new InfoPanel();
				next.setTo(Board.findArmy(5, 0));
				next.addText(Sprites.text(65600), 1, 0, 1, 0, 0);
				next.alignment = 2;
				GameController.enqueueScreen(next);
				nextGoal = new LevelGoal(0, 243, 262146, null);
				MatchState.turn = 8;
				MatchState.alerts.addElement(nextGoal);
				MatchState.selected = 65582;
				MatchState.showSummary();
				next = new InfoPanel();
				next.addText(Sprites.text(262146), 1, 0, 1, 0, 0);
				next.alignment = 0;
				GameController.enqueueScreen(next);
				next = new InfoPanel();
				next.addText(Sprites.text(65572), 1, 0, 1, 0, 0);
				next.alignment = 0;
				GameController.enqueueScreen(next);
				// Step 7 re-enables labels 2, 10, 8 and 3, each of which an earlier step enabled
				// and later disabled. It leaves label 5, turned on in step 6, enabled.
				LabelText.setEnabled(2, true);
				LabelText.setEnabled(10, true);
				LabelText.setEnabled(8, true);
				LabelText.setEnabled(3, true);
				return;
			}
			// Turn 8 neither clears the goals nor moves the turn on, so each further call at turn
			// 8 queues the same three closing panels again. Only the last of them carries
			// Integer.MAX_VALUE.
			if (MatchState.turn == 8) {
				next = new InfoPanel();
				next.addText(Sprites.text(65601), 1, 0, 1, 0, 0);
				next.alignment = 2;
				GameController.enqueueScreen(next);
				next = new InfoPanel();
				next.addText(Sprites.text(65602), 1, 0, 1, 0, 0);
				next.alignment = 1;
				GameController.enqueueScreen(next);
				next = new InfoPanel();
				next.addText(Sprites.text(65603), 1, 0, 1, 0, 0);
				next.alignment = 2;
				next.action = Integer.MAX_VALUE;
				GameController.enqueueScreen(next);
				return;
			}
			break;
		case 1:
			// Stage 1 has a single step: at turn 11, the value setupBoard sets, it queues the
			// ending panel. Any other turn does nothing.
			if (MatchState.turn == 11) {
				next = new InfoPanel();
				next.setTo(Board.findArmy(12, 0));
				next.addText(Sprites.text(65608), 1, 0, 1, 0, 0);
				next.alignment = 2;
				next.action = Integer.MAX_VALUE;
				GameController.enqueueScreen(next);
			}
			break;
		case 2:
			// At turn 9, stage 2 replaces the goals with three new ones, enables labels 4 and 6
			// and moves to turn 10, without calling showSummary. The turn-10 step only queues the
			// ending panel.
			if (MatchState.turn == 9) {
				MatchState.alerts.removeAllElements();
				next = new InfoPanel();
				next.setTo(Board.findArmy(1, 0));
				next.addText(Sprites.text(65614), 1, 0, 1, 0, 0);
				next.alignment = 2;
				GameController.enqueueScreen(next);
				next = new InfoPanel();
				next.addText(Sprites.text(65610), 1, 0, 1, 0, 0);
				next.alignment = 0;
				GameController.enqueueScreen(next);
				LabelText.setEnabled(4, true);
				LabelText.setEnabled(6, true);
				nextGoal = new LevelGoal(16384, 38, 4, null);
				MatchState.alerts.addElement(nextGoal);
				nextGoal = new LevelGoal(16384, 1, 6, null);
				MatchState.alerts.addElement(nextGoal);
				nextGoal = new LevelGoal(0, 236, 458756, null);
				MatchState.alerts.addElement(nextGoal);
				MatchState.turn = 10;
				MatchState.selected = 65612;
				return;
			}
			if (MatchState.turn == 10) {
				next = new InfoPanel();
				next.addText(Sprites.text(65615), 1, 0, 1, 0, 0);
				next.alignment = 2;
				next.action = Integer.MAX_VALUE;
				GameController.enqueueScreen(next);
				return;
			}
			break;
		case 3:
			// Stage 3 and stages 5 to 14 do not look at the turn, so any call queues their ending
			// panel at once.
			next = new InfoPanel();
			next.addText(Sprites.text(65619), 1, 0, 1, 0, 0);
			next.alignment = 2;
			next.action = Integer.MAX_VALUE;
			GameController.enqueueScreen(next);
			break;
		case 4:
			if (MatchState.turn == 13) {
				next = new InfoPanel();
				next.setTo(Board.findArmy(14, 0));
				next.addText(Sprites.text(65625), 1, 0, 1, 0, 0);
				next.alignment = 2;
				GameController.enqueueScreen(next);
				next = new InfoPanel();
				next.addText(Sprites.text(65626), 1, 0, 1, 0, 0);
				next.alignment = 2;
				GameController.enqueueScreen(next);
				next = new InfoPanel();
				next.addText(Sprites.text(65621), 1, 0, 1, 0, 0);
				next.alignment = 0;
				GameController.enqueueScreen(next);
				MatchState.alerts.removeAllElements();
				nextGoal = new LevelGoal(16384, 17, 7, null);
				MatchState.alerts.addElement(nextGoal);
				nextGoal = new LevelGoal(16384, 38, 4, null);
				MatchState.alerts.addElement(nextGoal);
				nextGoal = new LevelGoal(16384, 1, 6, null);
				MatchState.alerts.addElement(nextGoal);
				nextGoal = new LevelGoal(0, 245, 851969, null);
				MatchState.alerts.addElement(nextGoal);
				nextGoal = new LevelGoal(0, 244, 786434, null);
				MatchState.alerts.addElement(nextGoal);
				MatchState.turn = 14;
				LabelText.setEnabled(4, true);
				LabelText.setEnabled(6, true);
				LabelText.setEnabled(7, true);
				LabelText.setEnabled(11, true);
				// The first configure argument follows the current day. For example, day 6 gives
				// configure(7, 3, 5, 1, 1), followed by new demand and supply arrays. All three
				// panels of this step are queued before the goals change.
				ItemData.configure(GameSession.day + 1, 3, 5, 1, 1);
				ItemData.setDemand(new int[] { 6, 65540, 655370, 131082, 262154, 458762, 393226, 196618, 720906, 524298, 589834 });
				ItemData.setSupply(new int[] { 8, 65546, 655363, 131076, 262148, 458756, 393220, 196612, 720898, 524288, 589826 });
				return;
			}
			if (MatchState.turn == 14) {
				next = new InfoPanel();
				next.setTo(Board.findArmy(0, 0));
				next.addText(Sprites.text(65627), 1, 0, 1, 0, 0);
				next.alignment = 2;
				next.action = Integer.MAX_VALUE;
				GameController.enqueueScreen(next);
				return;
			}
			break;
		case 5:
			next = new InfoPanel();
			next.addText(Sprites.text(65630), 1, 0, 1, 0, 0);
			// Stages 5 and 12 give their ending panel a duration of 200, the same as failStage's
			// panels. The other ending panels set none.
			next.duration = 200;
			next.alignment = 2;
			next.action = Integer.MAX_VALUE;
			GameController.enqueueScreen(next);
			break;
		case 6:
			next = new InfoPanel();
			next.setTo(Board.findArmy(0, 0));
			next.addText(Sprites.text(65634), 1, 0, 1, 0, 0);
			next.alignment = 2;
			next.action = Integer.MAX_VALUE;
			GameController.enqueueScreen(next);
			break;
		case 7:
			next = new InfoPanel();
			next.setTo(Board.findArmy(0, 0));
			next.addText(Sprites.text(65638), 1, 0, 1, 0, 0);
			next.alignment = 2;
			next.action = Integer.MAX_VALUE;
			GameController.enqueueScreen(next);
			break;
		case 8:
			next = new InfoPanel();
			next.setTo(Board.findArmy(0, 0));
			next.addText(Sprites.text(65641), 1, 0, 1, 0, 0);
			next.alignment = 2;
			next.action = Integer.MAX_VALUE;
			GameController.enqueueScreen(next);
			break;
		case 9:
			next = new InfoPanel();
			next.setTo(Board.findArmy(0, 0));
			next.addText(Sprites.text(65644), 1, 0, 1, 0, 0);
			next.alignment = 2;
			next.action = Integer.MAX_VALUE;
			GameController.enqueueScreen(next);
			break;
		case 10:
			next = new InfoPanel();
			next.setTo(Board.findArmy(0, 0));
			next.addText(Sprites.text(65647), 1, 0, 1, 0, 0);
			next.alignment = 2;
			next.action = Integer.MAX_VALUE;
			GameController.enqueueScreen(next);
			break;
		case 11:
			next = new InfoPanel();
			next.setTo(Board.findArmy(0, 0));
			next.addText(Sprites.text(65651), 1, 0, 1, 0, 0);
			next.alignment = 2;
			next.action = Integer.MAX_VALUE;
			GameController.enqueueScreen(next);
			break;
		case 12:
			next = new InfoPanel();
			next.setTo(Army.headquarters);
			next.addText(Sprites.text(65661), 1, 0, 1, 0, 0);
			next.duration = 200;
			next.alignment = 2;
			next.action = Integer.MAX_VALUE;
			GameController.enqueueScreen(next);
			break;
		case 13:
			next = new InfoPanel();
			next.setTo(Board.findArmy(0, 0));
			next.addText(Sprites.text(65665), 1, 0, 1, 0, 0);
			next.alignment = 2;
			next.action = Integer.MAX_VALUE;
			GameController.enqueueScreen(next);
			break;
		case 14:
			// Stage 14 ends with three panels, and only the third carries the action. resumeGame
			// is therefore reached only through the panel queued after the other two.
			next = new InfoPanel();
			next.setTo(Board.findArmy(0, 0));
			next.addText(Sprites.text(65668), 1, 0, 1, 0, 0);
			next.alignment = 2;
			GameController.enqueueScreen(next);
			next = new InfoPanel();
			next.addText(Sprites.text(65669), 1, 0, 1, 0, 0);
			next.alignment = 1;
			GameController.enqueueScreen(next);
			next = new InfoPanel();
			next.addText(Sprites.text(65670), 1, 0, 1, 0, 0);
			next.alignment = 2;
			next.action = Integer.MAX_VALUE;
			GameController.enqueueScreen(next);
			break;
		default:
			break;
		}
		// Open-ended play has no case above, so it queues no panel and resumes at once with true.
		// failStage passes false for the same index.
		if (GameSession.saveData.levelIndex == -1) {
			GameSession.resumeGame(true);
		}
	}
	
	// Shows the losing message for the current stage
	public static void failStage() {
		// Only stages 5, 10, 12 and 14 have a losing panel, and these are exactly the stages whose
		// setupBoard puts a goal into MatchState.messages. Each panel lasts 200 and carries
		// Integer.MIN_VALUE, which makes handleEvent pass false to GameSession.resumeGame. Stage 6
		// gets its losing panel from checkPhase, and every other index returns from here with no
		// effect.
		InfoPanel next;
		switch (GameSession.saveData.levelIndex) {
		case 5:
			next = new InfoPanel();
			next.addText(Sprites.text(65631), 1, 0, 1, 0, 0);
			next.duration = 200;
			next.alignment = 2;
			next.action = Integer.MIN_VALUE;
			GameController.enqueueScreen(next);
			break;
		case 10:
			next = new InfoPanel();
			next.setTo(Army.headquarters);
			next.addText(Sprites.text(65648), 1, 0, 1, 0, 0);
			next.alignment = 2;
			next.duration = 200;
			next.action = Integer.MIN_VALUE;
			GameController.enqueueScreen(next);
			break;
		case 12:
			next = new InfoPanel();
			next.setTo(Army.headquarters);
			next.addText(Sprites.text(65662), 1, 0, 1, 0, 0);
			next.alignment = 2;
			next.duration = 200;
			next.action = Integer.MIN_VALUE;
			GameController.enqueueScreen(next);
			break;
		case 14:
			next = new InfoPanel();
			next.setTo(Army.headquarters);
			next.addText(Sprites.text(65671), 1, 0, 1, 0, 0);
			next.duration = 200;
			next.alignment = 2;
			next.action = Integer.MIN_VALUE;
			GameController.enqueueScreen(next);
			break;
		default:
			break;
		}
		// Open-ended play skips the panel and resumes with false straight away.
		if (GameSession.saveData.levelIndex == -1) {
			GameSession.resumeGame(false);
		}
	}
	
	// Changes various game parameters at set intervals
	public static void updateLevel() {
		// Runs the global checks before the stage-specific ones and relies on triggerEvent's
		// once-only flags. Repeated calls show the weather and mood panels only the first time
		// their condition holds. Weather 1 fires event 10, weather 2 fires event 11, and any other
		// weather value fires neither.
		InfoPanel next;
		if (GameSession.weather == 1) {
			triggerEvent(10);
		}
		if (GameSession.weather == 2) {
			triggerEvent(11);
		}
		// Warn about a low mood
		if (ItemData.percent < 30) {
			// The mood checks are exclusive: percent 25 fires event 5, 95 fires event 6, and
			// anything from 30 to 90 fires nothing. They run before stage 0 raises percent to 50
			// below, so in stage 0 a reading of 20 still fires event 5 once.
			triggerEvent(5);
		}
		// Report a high mood
		else if (ItemData.percent > 90) {
			triggerEvent(6);
		}
		switch (GameSession.saveData.levelIndex) {
		case 0:
			// Keep the first level from being lost
			if (ItemData.percent < 50) {
				// In stage 0 every call lifts percent to at least 50. For example, 42 becomes 50,
				// while 50 and above are left alone.
				ItemData.percent = 50;
			}
			// Each day check uses ==, so the panel for day 1, 2 or 3 is queued on every call made
			// during that day, not only the first.
			if (GameSession.day == 1) {
				next = new InfoPanel();
				next.addLocalizedText(Sprites.text(262144), 
				                      new int[] { 1, -1, -1, 1, 0, 0, 0 },
				                      new int[] { 1, -1, -1, 1, 0, Sprites.color(30), Sprites.color(30) },
				                      Sprites.textTable());
				next.alignment = 0;
				GameController.enqueueScreen(next);
			}
			if (GameSession.day == 2) {
				next = new InfoPanel();
				next.addText(Sprites.text(262147), 1, 0, 1, 0, 0);
				next.alignment = 0;
				GameController.enqueueScreen(next);
			}
			if (GameSession.day == 3) {
				next = new InfoPanel();
				next.addText(Sprites.text(262145), 1, 0, 1, 0, 0);
				next.alignment = 0;
				GameController.enqueueScreen(next);
				return;
			}
			break;
		case 1:
			// Stage 1 fires event 7 once both counts pass their thresholds. For example, counts of
			// 1 and 5 fire it, while 1 and 4 do not. Event 7 queues a panel with action 11, which
			// makes handleEvent clear the mask of Board.findArmy(12, 0).
			if (ItemData.countAt(720896) > 0 && ItemData.countAt(1114112) > 4) {
				triggerEvent(7);
				return;
			}
			break;
		case 7:
			// Stage 7 refills the spawn queues on every call made on a day that is a multiple of
			// five: days 5, 10 and 15, and day 0 if this runs then.
			if (GameSession.day % 5 == 0) {
				SpawnController.fillQueues();
				return;
			}
			break;
		case 12: // Increase the difficulty
			// Stage 12 raises the difficulty on days 20, 30 and 40. Each time it reconfigures
			// SpawnController and raises the first demand entry from setupLevel's 20 to 25, then
			// 30, then 40. The checks are equalities, so a missed day is not caught up later; a
			// call on day 25 after skipping day 20 changes nothing.
			if (GameSession.day == 20) {
				SpawnController.configure(10, 5, 100, 1, 5, 80, 4, 15);
				ItemData.setDemand(new int[] { 25, 65576, 655370, 131097, 262169, 458792, 393246, 196633, 720936, 524308, 589834 });
			}
			if (GameSession.day == 30) {
				SpawnController.configure(10, 4, 125, 2, 6, 90, 5, 15);
				ItemData.setDemand(new int[] { 30, 65576, 655370, 131102, 262174, 458792, 393246, 196638, 720936, 524308, 589834 });
			}
			if (GameSession.day == 40) {
				SpawnController.configure(10, 3, 150, 3, 7, 100, 6, 15);
				ItemData.setDemand(new int[] { 40, 65576, 655370, 131112, 262184, 458792, 393246, 196648, 720936, 524308, 589834 });
			}
			break;
		default:
			break;
		}
	}
	
	// Reacts to a change of the given unit
	public static void checkPhase(Unit unit) {
		// Only stage 6 reads the unit, so unit must be non-null there, while other stages never
		// touch it. A unit of kind 2 queues the losing panel with Integer.MIN_VALUE and duration
		// 200. No flag guards it, so each such call queues another panel.
		InfoPanel next;
		switch (GameSession.saveData.levelIndex) {
		case 6:
			if (unit.kind == 2) {
				next = new InfoPanel();
				next.addText(Sprites.text(65635), 1, 0, 1, 0, 0);
				next.alignment = 2;
				next.duration = 200;
				next.action = Integer.MIN_VALUE;
				GameController.enqueueScreen(next);
			}
			break;
		default:
			break;
		}
	}
	
/* Methods - Events - Tiles */
	// Shows a message about the given army
	public static void queueTileEvent(Army source) {
		// Queues one panel pointed at source with text 59 and alignment 0, setting neither an
		// action nor a duration.
		InfoPanel next = new InfoPanel();
		next.setTo(source);
		next.addText(Sprites.text(59), 1, 0, 1, 0, 0);
		next.alignment = 0;
		GameController.enqueueScreen(next);
	}
	
	// Shows one of two messages about the given army
	public static void queueTileMessage(Army source, boolean friendly) {
		InfoPanel next;
		// The flag only picks the text: 62 when true, 65 when false. Both panels point at source
		// with alignment 0 and no action.
		if (friendly) {
			next = new InfoPanel();
			next.setTo(source);
			next.addText(Sprites.text(62), 1, 0, 1, 0, 0);
			next.alignment = 0;
			GameController.enqueueScreen(next);
			return;
		}
		next = new InfoPanel();
		next.setTo(source);
		next.addText(Sprites.text(65), 1, 0, 1, 0, 0);
		next.alignment = 0;
		GameController.enqueueScreen(next);
	}
	
	// Shows one of two messages about the given army
	public static void queueTileOff(Army source, boolean upgrade) {
		InfoPanel next;
		// upgrade only picks the text: 58 when true, 64 otherwise. The panels are otherwise
		// identical.
		if (upgrade) {
			next = new InfoPanel();
			next.setTo(source);
			next.addText(Sprites.text(58), 1, 0, 1, 0, 0);
			next.alignment = 0;
			GameController.enqueueScreen(next);
			return;
		}
		next = new InfoPanel();
		next.setTo(source);
		next.addText(Sprites.text(64), 1, 0, 1, 0, 0);
		next.alignment = 0;
		GameController.enqueueScreen(next);
	}
	
/* Methods - Events - Control */
	// Handles the given interactive event
	public static void handleEvent(InfoPanel next) {
		// Integer.MIN_VALUE, 50, 100 and Integer.MAX_VALUE return right after their own call.
		// Every other value, listed below or not, ends with GameController.setMode(0). The two
		// extreme values come from losing panels (failStage, checkPhase) and ending panels
		// (advanceStage), 50 from setupLevel's goal panels, and 100 from event 0.
		switch (next.action) {
		case Integer.MIN_VALUE:
			GameSession.resumeGame(false);
			return;
		// Action 1 comes only from setupLevel's stage 0. It dereferences mainArmy, so placeArmies
		// must have set that field first.
		case 1:
			mainArmy.setMask(0);
			break;
		// Action 11 is set by setupBoard's stage 1 panel and by event 7, whose panel points at
		// this same Board.findArmy(12, 0).
		case 11:
			Board.findArmy(12, 0).setMask(0);
			break;
		// Action 12 is set by setupBoard's stage 6 panel. Its first arguments 3, 10, 5 and 6 match
		// secondaryArmy and its three followers, which placeArmies builds for stage 6 with third
		// argument 1.
		case 12:
			Board.findArmy(3, 1).setMask(16);
			Board.findArmy(10, 1).setMask(16);
			Board.findArmy(5, 1).setMask(16);
			Board.findArmy(6, 1).setMask(16);
			break;
		// Action 13 is set only by setupBoard's stage 4 panel.
		case 13:
			Board.findArmy(10, 0).setMask(0);
			break;
		// Action 15 is set by setupBoard's stage 7 panel. Its six first arguments match the six
		// armies placeArmies builds with third argument 1 in stage 7: secondaryArmy and its five
		// followers.
		case 15:
			Board.findArmy(3, 1).setMask(16);
			Board.findArmy(2, 1).setMask(16);
			Board.findArmy(5, 1).setMask(16);
			Board.findArmy(7, 1).setMask(16);
			Board.findArmy(8, 1).setMask(16);
			Board.findArmy(14, 1).setMask(16);
			break;
		case 50:
			GameController.setMode(3);
			return;
		// Action 100 is set only by the last panel of event 0.
		case 100:
			GameController.setMode(25);
			return;
		case Integer.MAX_VALUE:
			GameSession.resumeGame(true);
			return;
		default:
			break;
		}
		GameController.setMode(0);
	}
	
/* Methods - Level Setup */
	// Loads the items, goals and messages of the current stage
	public static void setupBoard() {
		// Each stage case caps items at 10, seeds items, creates units with Unit.createMany(0, 3)
		// and sets percent, then enables labels, queues panels and appends LevelGoals. Goals are
		// appended without clearing MatchState.alerts or messages first. Stages 1 to 14 also flush
		// their progress slot and set gameSpeed to 1. Stages 0, 1, 2 and 4 seed MatchState.turn
		// for advanceStage, and the other cases leave it untouched.
		LevelGoal nextGoal;
		InfoPanel next;
		switch (GameSession.saveData.levelIndex) {
		case 0:
			ItemData.maxItems = 10;
			ItemData.setItems(new int[] { 131078, 1114114 });
			Unit.createMany(0, 3);
			// Stage 0 starts with percent 75, and updateLevel keeps stage 0 at 50 or above from
			// then on.
			ItemData.percent = 75;
			nextGoal = new LevelGoal(0, 254, 2, null);
			MatchState.alerts.addElement(nextGoal);
			// Seeds turn 1 for advanceStage's stage-0 chain, and sets selected to 65575, one below
			// the value that chain's first step sets.
			MatchState.turn = 1;
			MatchState.selected = 65575;
			break;
		case 1:
			ItemData.maxItems = 10;
			ItemData.setItems(new int[] { 131076, 65539, 2, 1114114 });
			Unit.createMany(0, 3);
			ItemData.percent = 75;
			// flushSlot receives the stage's own index. Stage 0 is the only stage case that skips
			// it.
			Progress.flushSlot(GameSession.saveData.levelIndex);
			LabelText.setEnabled(5, true);
			LabelText.setEnabled(2, true);
			LabelText.setEnabled(8, true);
			LabelText.setEnabled(3, true);
			LabelText.setEnabled(9, true);
			LabelText.setEnabled(10, true);
			next = new InfoPanel();
			next.setTo(Board.findArmy(12, 2));
			next.addText(Sprites.text(65607), 1, 0, 1, 0, 0);
			next.alignment = 2;
			GameController.enqueueScreen(next);
			next = new InfoPanel();
			next.addText(Sprites.text(65604), 1, 0, 1, 0, 0);
			next.alignment = 0;
			next.action = 11;
			GameController.enqueueScreen(next);
			nextGoal = new LevelGoal(8192, 180, 1, null);
			MatchState.alerts.addElement(nextGoal);
			// Turn 11 is the value advanceStage's stage-1 step waits for.
			MatchState.turn = 11;
			MatchState.selected = 65606;
			MatchState.showSummary();
			GameSession.gameSpeed = 1;
			break;
		case 2:
			ItemData.maxItems = 10;
			ItemData.setItems(new int[] { 262148, 65538, 1114116 });
			Unit.createMany(0, 3);
			ItemData.percent = 75;
			Progress.flushSlot(GameSession.saveData.levelIndex);
			LabelText.setEnabled(5, true);
			LabelText.setEnabled(2, true);
			LabelText.setEnabled(8, true);
			LabelText.setEnabled(3, true);
			LabelText.setEnabled(9, true);
			LabelText.setEnabled(10, true);
			LabelText.setEnabled(1, true);
			next = new InfoPanel();
			next.setTo(Board.findArmy(10, 2));
			next.addText(Sprites.text(65613), 1, 0, 1, 0, 0);
			next.alignment = 2;
			GameController.enqueueScreen(next);
			next = new InfoPanel();
			next.addText(Sprites.text(65609), 1, 0, 1, 0, 0);
			next.alignment = 0;
			GameController.enqueueScreen(next);
			// Stages 2 and 5 start with this same goal carrying Integer 2. Stage 8's kind goals
			// carry Integer 1, and all other goals pass null.
			nextGoal = new LevelGoal(24576, 32, 1, new Integer(2));
			MatchState.alerts.addElement(nextGoal);
			nextGoal = new LevelGoal(0, 247, 65554, null);
			MatchState.alerts.addElement(nextGoal);
			MatchState.selected = 65611;
			// Turn 9 starts stage 2's two-step chain in advanceStage.
			MatchState.turn = 9;
			MatchState.showSummary();
			GameSession.gameSpeed = 1;
			break;
		case 3:
			ItemData.maxItems = 10;
			ItemData.setItems(new int[] { 262148, 65538, 2, 1114114 });
			Unit.createMany(0, 3);
			ItemData.percent = 60;
			Progress.flushSlot(GameSession.saveData.levelIndex);
			LabelText.setEnabled(5, true);
			LabelText.setEnabled(2, true);
			LabelText.setEnabled(8, true);
			LabelText.setEnabled(3, true);
			LabelText.setEnabled(9, true);
			LabelText.setEnabled(10, true);
			LabelText.setEnabled(1, true);
			next = new InfoPanel();
			next.setTo(Board.findArmy(3, 2));
			next.addText(Sprites.text(65618), 1, 0, 1, 0, 0);
			next.alignment = 2;
			GameController.enqueueScreen(next);
			// Stage 3 adds six goals to alerts, more than any other case except stage 8.
			nextGoal = new LevelGoal(12288, 65560, 85, null);
			MatchState.alerts.addElement(nextGoal);
			nextGoal = new LevelGoal(16384, 32, 1, null);
			MatchState.alerts.addElement(nextGoal);
			nextGoal = new LevelGoal(0, 243, 262156, null);
			MatchState.alerts.addElement(nextGoal);
			nextGoal = new LevelGoal(0, 242, 196620, null);
			MatchState.alerts.addElement(nextGoal);
			nextGoal = new LevelGoal(0, 247, 65548, null);
			MatchState.alerts.addElement(nextGoal);
			nextGoal = new LevelGoal(0, 254, 12, null);
			MatchState.alerts.addElement(nextGoal);
			MatchState.selected = 65617;
			MatchState.showSummary();
			next = new InfoPanel();
			next.addText(Sprites.text(65616), 1, 0, 1, 0, 0);
			next.alignment = 0;
			GameController.enqueueScreen(next);
			GameSession.gameSpeed = 1;
			break;
		case 4:
			ItemData.maxItems = 10;
			ItemData.setItems(new int[] { 131076, 65538, 1114116 });
			Unit.createMany(0, 3);
			ItemData.percent = 75;
			Progress.flushSlot(GameSession.saveData.levelIndex);
			// Enabling every label and then disabling some leaves all on except 4, 6, 7, 11 and
			// 12. advanceStage turns 4, 6, 7 and 11 back on at turn 13.
			LabelText.setAllEnabled(true);
			LabelText.setEnabled(12, false);
			LabelText.setEnabled(4, false);
			LabelText.setEnabled(6, false);
			LabelText.setEnabled(7, false);
			LabelText.setEnabled(11, false);
			next = new InfoPanel();
			next.setTo(Army.headquarters);
			next.addText(Sprites.text(65624), 1, 0, 1, 0, 0);
			next.alignment = 2;
			GameController.enqueueScreen(next);
			nextGoal = new LevelGoal(16384, 4, 14, null);
			MatchState.alerts.addElement(nextGoal);
			nextGoal = new LevelGoal(16384, 7, 13, null);
			MatchState.alerts.addElement(nextGoal);
			// Turn 13 starts stage 4's two-step chain in advanceStage.
			MatchState.turn = 13;
			MatchState.selected = 65622;
			MatchState.showSummary();
			next = new InfoPanel();
			next.setTo(Board.findArmy(10, 2));
			next.addText(Sprites.text(65620), 1, 0, 1, 0, 0);
			next.alignment = 0;
			next.action = 13;
			GameController.enqueueScreen(next);
			GameSession.gameSpeed = 1;
			break;
		case 5:
			ItemData.maxItems = 10;
			ItemData.setItems(new int[] { 131076, 65538, 393216, 196608, 655360, 458752, 1114116 });
			Unit.createMany(0, 3);
			ItemData.percent = 50;
			Progress.flushSlot(GameSession.saveData.levelIndex);
			LabelText.setEnabled(5, true);
			LabelText.setEnabled(2, true);
			LabelText.setEnabled(8, true);
			LabelText.setEnabled(3, true);
			LabelText.setEnabled(9, true);
			LabelText.setEnabled(10, true);
			LabelText.setEnabled(1, true);
			next = new InfoPanel();
			next.setTo(Army.headquarters);
			next.addText(Sprites.text(65629), 1, 0, 1, 0, 0);
			next.alignment = 2;
			GameController.enqueueScreen(next);
			nextGoal = new LevelGoal(24576, 32, 1, new Integer(2));
			MatchState.alerts.addElement(nextGoal);
			nextGoal = new LevelGoal(0, 243, 262164, null);
			MatchState.alerts.addElement(nextGoal);
			nextGoal = new LevelGoal(12288, 65560, 80, null);
			MatchState.alerts.addElement(nextGoal);
			// This goal goes into MatchState.messages rather than alerts. Stages 10, 12 and 14 do
			// the same, and those four are the stages failStage has a losing panel for.
			nextGoal = new LevelGoal(53248, 65563, 20, null);
			MatchState.messages.addElement(nextGoal);
			MatchState.selected = 65628;
			MatchState.showSummary();
			GameSession.gameSpeed = 1;
			break;
		case 6:
			ItemData.maxItems = 10;
			ItemData.setItems(new int[] { 131076, 65538, 393216, 196608, 655360, 458752, 1114116 });
			Unit.createMany(0, 3);
			ItemData.percent = 70;
			Progress.flushSlot(GameSession.saveData.levelIndex);
			LabelText.setAllEnabled(true);
			LabelText.setEnabled(14, false);
			next = new InfoPanel();
			next.setTo(Board.findArmy(3, 1));
			next.addText(Sprites.text(65633), 1, 0, 1, 0, 0);
			next.alignment = 2;
			next.action = 12;
			GameController.enqueueScreen(next);
			nextGoal = new LevelGoal(36864, 65556, 4, null);
			MatchState.alerts.addElement(nextGoal);
			MatchState.selected = 65632;
			MatchState.showSummary();
			GameSession.gameSpeed = 1;
			break;
		case 7:
			ItemData.maxItems = 10;
			ItemData.setItems(new int[] { 131076, 65538, 393216, 196608, 655360, 458752, 1114116 });
			Unit.createMany(0, 3);
			ItemData.percent = 70;
			Progress.flushSlot(GameSession.saveData.levelIndex);
			LabelText.setAllEnabled(true);
			next = new InfoPanel();
			next.setTo(Board.findArmy(14, 1));
			next.addText(Sprites.text(65637), 1, 0, 1, 0, 0);
			next.alignment = 2;
			next.action = 15;
			GameController.enqueueScreen(next);
			nextGoal = new LevelGoal(36864, 65556, 6, null);
			MatchState.alerts.addElement(nextGoal);
			MatchState.selected = 65636;
			MatchState.showSummary();
			GameSession.gameSpeed = 1;
			break;
		case 8:
			ItemData.maxItems = 10;
			ItemData.setItems(new int[] { 131076, 65538, 1114116 });
			Unit.createMany(0, 3);
			ItemData.percent = 75;
			Progress.flushSlot(GameSession.saveData.levelIndex);
			LabelText.setAllEnabled(true);
			next = new InfoPanel();
			next.addText(Sprites.text(65640), 1, 0, 1, 0, 0);
			next.alignment = 2;
			GameController.enqueueScreen(next);
			// The first goal takes Progress.stageCount as its third argument, so it depends on
			// progress at setup time. The eleven goals after it all carry Integer 1.
			nextGoal = new LevelGoal(8192, 180, Progress.stageCount, null);
			MatchState.alerts.addElement(nextGoal);
			nextGoal = new LevelGoal(16384, 15, 8, new Integer(1));
			MatchState.alerts.addElement(nextGoal);
			nextGoal = new LevelGoal(16384, 40, 9, new Integer(1));
			MatchState.alerts.addElement(nextGoal);
			nextGoal = new LevelGoal(16384, 11, 5, new Integer(1));
			MatchState.alerts.addElement(nextGoal);
			nextGoal = new LevelGoal(16384, 26, 10, new Integer(1));
			MatchState.alerts.addElement(nextGoal);
			nextGoal = new LevelGoal(16384, 36, 2, new Integer(1));
			MatchState.alerts.addElement(nextGoal);
			nextGoal = new LevelGoal(16384, 21, 3, new Integer(1));
			MatchState.alerts.addElement(nextGoal);
			nextGoal = new LevelGoal(16384, 2, 6, new Integer(1));
			MatchState.alerts.addElement(nextGoal);
			nextGoal = new LevelGoal(16384, 18, 7, new Integer(1));
			MatchState.alerts.addElement(nextGoal);
			nextGoal = new LevelGoal(16384, 33, 1, new Integer(1));
			MatchState.alerts.addElement(nextGoal);
			nextGoal = new LevelGoal(16384, 5, 14, new Integer(1));
			MatchState.alerts.addElement(nextGoal);
			nextGoal = new LevelGoal(16384, 8, 13, new Integer(1));
			MatchState.alerts.addElement(nextGoal);
			MatchState.selected = 65639;
			MatchState.showSummary();
			GameSession.gameSpeed = 1;
			break;
		case 9:
			ItemData.maxItems = 10;
			ItemData.setItems(new int[] { 131076, 1114116 });
			Unit.createMany(0, 3);
			ItemData.percent = 70;
			Progress.flushSlot(GameSession.saveData.levelIndex);
			LabelText.setAllEnabled(true);
			next = new InfoPanel();
			next.setTo(Army.headquarters);
			next.addText(Sprites.text(65643), 1, 0, 1, 0, 0);
			next.alignment = 2;
			GameController.enqueueScreen(next);
			nextGoal = new LevelGoal(0, 247, 65566, null);
			MatchState.alerts.addElement(nextGoal);
			nextGoal = new LevelGoal(0, 246, 524318, null);
			MatchState.alerts.addElement(nextGoal);
			MatchState.selected = 65642;
			GameSession.gameSpeed = 1;
			MatchState.showSummary();
			break;
		case 10:
			ItemData.maxItems = 10;
			ItemData.setItems(new int[] { 131076, 65538, 2, 196608, 655360, 458752, 1114116 });
			Unit.createMany(0, 3);
			ItemData.percent = 90;
			Progress.flushSlot(GameSession.saveData.levelIndex);
			LabelText.setAllEnabled(true);
			next = new InfoPanel();
			next.setTo(Board.findArmy(8, 2));
			next.addText(Sprites.text(65646), 1, 0, 1, 0, 0);
			next.alignment = 2;
			GameController.enqueueScreen(next);
			nextGoal = new LevelGoal(0, 239, 131112, null);
			MatchState.alerts.addElement(nextGoal);
			nextGoal = new LevelGoal(53248, 65563, 25, null);
			MatchState.messages.addElement(nextGoal);
			MatchState.selected = 65645;
			GameSession.gameSpeed = 1;
			MatchState.showSummary();
			break;
		case 11:
			ItemData.maxItems = 10;
			ItemData.setItems(new int[] { 131078, 65542, 4, 262146, 655362, 458754, 1114116 });
			Unit.createMany(0, 3);
			ItemData.percent = 60;
			Progress.flushSlot(GameSession.saveData.levelIndex);
			LabelText.setAllEnabled(true);
			LabelText.setEnabled(5, false);
			next = new InfoPanel();
			next.setTo(Board.findArmy(14, 1));
			next.addText(Sprites.text(65650), 1, 0, 1, 0, 0);
			next.alignment = 2;
			GameController.enqueueScreen(next);
			nextGoal = new LevelGoal(45056, 65558, 0, null);
			MatchState.alerts.addElement(nextGoal);
			MatchState.selected = 65649;
			MatchState.showSummary();
			// A last panel with only a target and no text is queued after the summary.
			next = new InfoPanel();
			next.setTo(Army.headquarters);
			GameController.enqueueScreen(next);
			GameSession.gameSpeed = 1;
			break;
		case 12:
			ItemData.maxItems = 10;
			ItemData.setItems(new int[] { 131076, 65538, 393216, 196608, 655360, 458752, 1114116 });
			Unit.createMany(0, 3);
			ItemData.percent = 70;
			Progress.flushSlot(GameSession.saveData.levelIndex);
			LabelText.setAllEnabled(true);
			LabelText.setEnabled(10, false);
			next = new InfoPanel();
			next.setTo(Board.findArmy(14, 1));
			next.addText(Sprites.text(65653), 1, 0, 1, 0, 0);
			// Stage 12 queues nine panels that switch between Board.findArmy(14, 1) and the
			// headquarters. The three on findArmy(14, 1) use alignment 3 and duration 0, and the
			// only setFrom calls in this class are in this case.
			next.alignment = 3;
			next.duration = 0;
			GameController.enqueueScreen(next);
			next = new InfoPanel();
			next.setFrom(Army.headquarters);
			next.setTo(Army.headquarters);
			next.addText(Sprites.text(65654), 1, 0, 1, 0, 0);
			next.alignment = 2;
			GameController.enqueueScreen(next);
			next = new InfoPanel();
			next.addText(Sprites.text(65655), 1, 0, 1, 0, 0);
			next.alignment = 1;
			GameController.enqueueScreen(next);
			next = new InfoPanel();
			next.setFrom(Board.findArmy(14, 1));
			next.setTo(Board.findArmy(14, 1));
			next.addText(Sprites.text(65656), 1, 0, 1, 0, 0);
			next.alignment = 3;
			next.duration = 0;
			GameController.enqueueScreen(next);
			next = new InfoPanel();
			next.setFrom(Army.headquarters);
			next.setTo(Army.headquarters);
			next.addText(Sprites.text(65657), 1, 0, 1, 0, 0);
			next.alignment = 2;
			GameController.enqueueScreen(next);
			next = new InfoPanel();
			next.addText(Sprites.text(65658), 1, 0, 1, 0, 0);
			next.alignment = 1;
			GameController.enqueueScreen(next);
			next = new InfoPanel();
			next.addText(Sprites.text(65659), 1, 0, 1, 0, 0);
			next.alignment = 2;
			GameController.enqueueScreen(next);
			next = new InfoPanel();
			next.setFrom(Board.findArmy(14, 1));
			next.setTo(Board.findArmy(14, 1));
			next.addText(Sprites.text(65660), 1, 0, 1, 0, 0);
			next.alignment = 3;
			next.duration = 0;
			GameController.enqueueScreen(next);
			next = new InfoPanel();
			next.setTo(Army.headquarters);
			next.duration = 0;
			GameController.enqueueScreen(next);
			// Stage 12 puts one goal into messages and one into alerts.
			nextGoal = new LevelGoal(40960, 65557, 5, null);
			MatchState.messages.addElement(nextGoal);
			nextGoal = new LevelGoal(49152, 65563, 50, null);
			MatchState.alerts.addElement(nextGoal);
			MatchState.selected = 65652;
			MatchState.showSummary();
			GameSession.gameSpeed = 1;
			break;
		case 13:
			ItemData.maxItems = 10;
			ItemData.setItems(new int[] { 131076, 65538, 393216, 196608, 655360, 458752, 1114132 });
			Unit.createMany(0, 3);
			ItemData.percent = 65;
			Progress.flushSlot(GameSession.saveData.levelIndex);
			LabelText.setAllEnabled(true);
			next = new InfoPanel();
			next.setTo(Board.findArmy(3, 1));
			next.addText(Sprites.text(65664), 1, 0, 1, 0, 0);
			next.alignment = 2;
			GameController.enqueueScreen(next);
			nextGoal = new LevelGoal(45056, 65558, 0, null);
			MatchState.alerts.addElement(nextGoal);
			nextGoal = new LevelGoal(12288, 65560, 90, null);
			MatchState.alerts.addElement(nextGoal);
			MatchState.selected = 65663;
			MatchState.showSummary();
			GameSession.gameSpeed = 1;
			break;
		case 14:
			ItemData.maxItems = 10;
			ItemData.setItems(new int[] { 131076, 65538, 393216, 196608, 655360, 458752, 1114122 });
			Unit.createMany(0, 3);
			ItemData.percent = 75;
			Progress.flushSlot(GameSession.saveData.levelIndex);
			LabelText.setAllEnabled(true);
			next = new InfoPanel();
			next.setTo(Army.headquarters);
			next.addText(Sprites.text(65667), 1, 0, 1, 0, 0);
			next.alignment = 2;
			GameController.enqueueScreen(next);
			nextGoal = new LevelGoal(0, 241, 1114312, null);
			MatchState.alerts.addElement(nextGoal);
			nextGoal = new LevelGoal(0, 246, 524318, null);
			MatchState.alerts.addElement(nextGoal);
			nextGoal = new LevelGoal(0, 248, 655385, null);
			MatchState.alerts.addElement(nextGoal);
			nextGoal = new LevelGoal(53248, 65563, 30, null);
			MatchState.messages.addElement(nextGoal);
			MatchState.selected = 65666;
			MatchState.showSummary();
			GameSession.gameSpeed = 1;
			break;
		default:
			break;
		}
		// Open-ended play
		if (GameSession.saveData.levelIndex == -1) {
			// Resets Progress.stage to 0 and stageCount to the label count, seeds items before
			// calling ItemData.reset, and sets percent to 80. It adds no goals and queues no
			// panels.
			ItemData.maxItems = 10;
			Progress.stage = 0;
			Progress.stageCount = LabelText.labels.length;
			ItemData.setItems(new int[] { 5, 65540, 262148, 131077, 524291, 655362, 1114117 });
			ItemData.reset();
			ItemData.percent = 80;
			Unit.createMany(0, 3);
		}
		// Runs for every index, including -1 and indexes without a case. It calls
		// Unit.createMany(2, n) with n taken from Progress.getValue(levelIndex, true).
		Unit.createMany(2, Progress.getValue(GameSession.saveData.levelIndex, true));
	}
	
	// Places the armies of the current stage on the board
	public static void placeArmies() {
		// board and GameSession.saveData are the same Board object, so the width and height read
		// through saveData below are the board's own.
		Board board = GameSession.saveData;
		switch (board.levelIndex) {
		case 0:
			// Stages 0 to 3 centre mainArmy at the integer halves of the board size; for example,
			// a 31 by 20 board gives (15, 10). Stage 6 uses (width, height / 2), stage 11 places
			// secondaryArmy at (width, height), and the remaining stages use addArmy with no
			// coordinates.
			mainArmy = Army.make(9, 0, 0);
			board.placeArmy(mainArmy, 50, GameSession.saveData.width / 2, GameSession.saveData.height / 2);
			board.addArmyNear(Army.make(0, 0, 0), 8, mainArmy);
			break;
		case 1:
			mainArmy = Army.make(8, 0, 2);
			board.placeArmy(mainArmy, 50, GameSession.saveData.width / 2, GameSession.saveData.height / 2);
			board.addArmyNear(Army.make(12, 0, 2), 10, mainArmy);
			board.addArmyNear(Army.make(3, 0, 2), 30, mainArmy);
			board.addArmyNear(Army.make(9, 0, 2), 30, mainArmy);
			board.addArmyNear(Army.make(2, 0, 2), 30, mainArmy);
			break;
		case 2:
			mainArmy = Army.make(10, 0, 2);
			board.placeArmy(mainArmy, 50, GameSession.saveData.width / 2, GameSession.saveData.height / 2);
			board.addArmyNear(Army.make(8, 0, 2), 40, mainArmy);
			board.addArmyNear(Army.make(3, 0, 2), 30, mainArmy);
			board.addArmyNear(Army.make(9, 0, 2), 40, mainArmy);
			board.addArmyNear(Army.make(2, 0, 2), 40, mainArmy);
			break;
		case 3:
			mainArmy = Army.make(3, 0, 2);
			board.placeArmy(mainArmy, 50, GameSession.saveData.width / 2, GameSession.saveData.height / 2);
			board.addArmyNear(Army.make(9, 0, 2), 50, mainArmy);
			board.addArmyNear(Army.make(2, 0, 2), 50, mainArmy);
			break;
		case 4:
			// From stage 4 on, mainArmy is added without coordinates, and every follower is then
			// added near it with addArmyNear.
			mainArmy = Army.make(10, 1, 2);
			board.addArmy(mainArmy);
			board.addArmyNear(Army.make(8, 0, 2), 50, mainArmy);
			board.addArmyNear(Army.make(3, 0, 2), 40, mainArmy);
			board.addArmyNear(Army.make(2, 0, 2), 50, mainArmy);
			board.addArmyNear(Army.make(3, 0, 2), 50, mainArmy);
			board.addArmyNear(Army.make(9, 0, 2), 40, mainArmy);
			break;
		case 5:
			mainArmy = Army.make(10, 0, 2);
			board.addArmy(mainArmy);
			board.addArmyNear(Army.make(9, 0, 2), 50, mainArmy);
			board.addArmyNear(Army.make(3, 0, 2), 30, mainArmy);
			board.addArmyNear(Army.make(3, 0, 2), 30, mainArmy);
			break;
		case 6:
			mainArmy = Army.make(9, 0, 2);
			board.placeArmy(mainArmy, 50, GameSession.saveData.width, GameSession.saveData.height / 2);
			board.addArmyNear(Army.make(3, 0, 2), 40, mainArmy);
			board.addArmyNear(Army.make(3, 0, 2), 40, mainArmy);
			board.addArmyNear(Army.make(2, 0, 2), 40, mainArmy);
			// secondaryArmy is anchored to mainArmy with a negative value: -40 here, -70 in stage
			// 7 and -40 in stage 12. It is added before its own followers, which are then placed
			// near it.
			secondaryArmy = Army.make(10, 0, 1);
			board.addArmyNear(secondaryArmy, -40, mainArmy);
			board.addArmyNear(Army.make(3, 0, 1), 30, secondaryArmy);
			board.addArmyNear(Army.make(5, 0, 1), 30, secondaryArmy);
			board.addArmyNear(Army.make(6, 0, 1), 30, secondaryArmy);
			break;
		case 7:
			mainArmy = Army.make(10, 0, 2);
			board.addArmy(mainArmy);
			board.addArmyNear(Army.make(8, 1, 2), 50, mainArmy);
			board.addArmyNear(Army.make(3, 1, 2), 50, mainArmy);
			board.addArmyNear(Army.make(3, 0, 2), 50, mainArmy);
			board.addArmyNear(Army.make(2, 1, 2), 50, mainArmy);
			board.addArmyNear(Army.make(9, 0, 2), 50, mainArmy);
			secondaryArmy = Army.make(3, 0, 1);
			board.addArmyNear(secondaryArmy, -70, mainArmy);
			board.addArmyNear(Army.make(7, 0, 1), 50, secondaryArmy);
			board.addArmyNear(Army.make(5, 0, 1), 50, secondaryArmy);
			board.addArmyNear(Army.make(2, 0, 1), 50, secondaryArmy);
			board.addArmyNear(Army.make(8, 0, 1), 50, secondaryArmy);
			board.addArmyNear(Army.make(14, 2, 1), 50, secondaryArmy);
			// Stages 7 and 10 to 13 configure spawning and add a target without calling
			// SpawnController.start here. Stages 8, 9 and 14, and open-ended AI levels 1 to 3, do
			// call start.
			SpawnController.configure(-1, 10, 50, 1, 5, 0, 1, 0);
			SpawnController.addTarget(secondaryArmy, 40);
			break;
		case 8:
			// Stages 8, 9 and 14 place no armies and leave mainArmy and secondaryArmy as they
			// were.
			SpawnController.configure(10, 6, 70, 1, 5, 20, 1, 0);
			SpawnController.start();
			break;
		case 9:
			SpawnController.configure(14, 5, 80, 1, 5, 40, 1, 0);
			SpawnController.start();
			break;
		case 10:
			mainArmy = Army.make(8, 0, 2);
			board.addArmy(mainArmy);
			board.addArmyNear(Army.make(3, 1, 2), 40, mainArmy);
			board.addArmyNear(Army.make(2, 1, 2), 40, mainArmy);
			board.addArmyNear(Army.make(3, 0, 2), 40, mainArmy);
			board.addArmyNear(Army.make(8, 0, 2), 40, mainArmy);
			SpawnController.configure(10, 5, 60, 1, 5, 30, 1, 1);
			SpawnController.addTarget(mainArmy, -40);
			break;
		case 11:
			secondaryArmy = Army.make(10, 0, 1);
			board.placeArmy(secondaryArmy, 50, GameSession.saveData.width, GameSession.saveData.height);
			board.addArmyNear(Army.make(8, 1, 1), 40, secondaryArmy);
			board.addArmyNear(Army.make(5, 1, 1), 40, secondaryArmy);
			board.addArmyNear(Army.make(2, 1, 1), 40, secondaryArmy);
			board.addArmyNear(Army.make(9, 1, 1), 40, secondaryArmy);
			board.addArmyNear(Army.make(3, 1, 1), 40, secondaryArmy);
			board.addArmyNear(Army.make(6, 1, 1), 40, secondaryArmy);
			board.addArmyNear(Army.make(4, 0, 1), 40, secondaryArmy);
			board.addArmyNear(Army.make(7, 1, 1), 40, secondaryArmy);
			SpawnController.configure(12, 6, 100, 2, 4, 80, 2, 12);
			SpawnController.addTarget(secondaryArmy, 40);
			// Stage 11 is the only stage that adjusts individual spawn weights after configuring.
			SpawnController.setWeight(3, 20);
			SpawnController.setWeight(9, 10);
			SpawnController.setWeight(10, 10);
			break;
		case 12:
			// Stage 12 builds five armies with Army.ofKind and the rest with Army.make.
			mainArmy = Army.ofKind(8);
			board.addArmy(mainArmy);
			board.addArmyNear(Army.ofKind(9), 50, mainArmy);
			board.addArmyNear(Army.ofKind(3), 50, mainArmy);
			board.addArmyNear(Army.ofKind(2), 50, mainArmy);
			board.addArmyNear(Army.ofKind(14), 50, mainArmy);
			board.addArmyNear(Army.make(5, 0, 2), 50, mainArmy);
			board.addArmyNear(Army.make(3, 0, 2), 50, mainArmy);
			secondaryArmy = Army.make(14, 2, 1);
			board.addArmyNear(secondaryArmy, -40, mainArmy);
			SpawnController.configure(10, 5, 100, 1, 4, 70, 3, 15);
			SpawnController.addTarget(secondaryArmy, 40);
			break;
		case 13:
			secondaryArmy = Army.make(10, 2, 1);
			board.addArmy(secondaryArmy);
			board.addArmyNear(Army.make(3, 2, 1), 10, secondaryArmy);
			board.addArmyNear(Army.make(2, 2, 1), 10, secondaryArmy);
			board.addArmyNear(Army.make(8, 2, 1), 10, secondaryArmy);
			board.addArmyNear(Army.make(9, 2, 1), 10, secondaryArmy);
			board.addArmyNear(Army.make(5, 2, 1), 10, secondaryArmy);
			SpawnController.configure(13, 5, 200, 1, 6, 70, 3, 15);
			SpawnController.addTarget(secondaryArmy, 40);
			break;
		case 14:
			SpawnController.configure(15, 5, 100, 1, 5, 70, 1, 3);
			SpawnController.start();
			break;
		default:
			break;
		}
		// Open-ended play uses the chosen AI level
		if (GameSession.saveData.levelIndex == -1) {
			// Open-ended play chooses its spawning from Board.openEndAI. 0 returns without
			// configuring or starting SpawnController, while 1 to 3 each configure different
			// settings and start it. Any other value throws IllegalArgumentException, and by then
			// nothing has been placed for index -1.
			switch (Board.openEndAI) {
			case 0:
				return;
			case 1:
				SpawnController.configure(-1, 0, 40, 1, 4, 0, 1, 4);
				SpawnController.start();
				return;
			case 2:
				SpawnController.configure(15, 5, 100, 2, 5, 50, 2, 8);
				SpawnController.start();
				return;
			case 3:
				SpawnController.configure(15, 3, 200, 3, 7, 75, 5, 15);
				SpawnController.start();
				return;
			default:
				throw new IllegalArgumentException("Level.openEndAI is invalid.");
			}
		}
	}
	
	// Lists the item types available in the current stage
	public static IntList getItemTypes() {
		// Builds a new list on each call. Stages 0 and 3 get the same five types, stage 1 adds one
		// more and stage 2 adds two more. Every other index, open-ended -1 included, gets the full
		// eleven, in the same values and order as getEndlessItemTypes.
		IntList list = new IntList(21);
		switch (GameSession.saveData.levelIndex) {
		case 0:
			list.add(131072);
			list.add(262144);
			list.add(0);
			list.add(65536);
			list.add(196608);
			return list;
		case 1:
			list.add(131072);
			list.add(262144);
			list.add(0);
			list.add(65536);
			list.add(196608);
			list.add(720896);
			return list;
		case 2:
			list.add(131072);
			list.add(262144);
			list.add(0);
			list.add(65536);
			list.add(196608);
			list.add(393216);
			list.add(458752);
			return list;
		case 3:
			list.add(131072);
			list.add(262144);
			list.add(0);
			list.add(65536);
			list.add(196608);
			return list;
		default:
			list.add(131072);
			list.add(262144);
			list.add(0);
			list.add(65536);
			list.add(524288);
			list.add(196608);
			list.add(393216);
			list.add(458752);
			list.add(655360);
			list.add(589824);
			list.add(720896);
			return list;
		}
	}
	
	// Lists all item types and sets the free-play prices
	public static IntList getEndlessItemTypes() {
		// Unlike getItemTypes, this also sets prices on every call, using the same array as
		// setupLevel's open-ended block.
		IntList list = new IntList(21);
		ItemData.setPrices(new int[] { 1, 65539, 655368, 131073, 262146, 458760, 393220, 196610, 720906, 524292, 589834 });
		list.add(131072);
		list.add(262144);
		list.add(0);
		list.add(65536);
		list.add(524288);
		list.add(196608);
		list.add(393216);
		list.add(458752);
		list.add(655360);
		list.add(589824);
		list.add(720896);
		return list;
	}
	
/* Methods - Triggered Scripts */
	// Runs the given event script once
	public static void triggerEvent(int index) {
		// Locked events or disabled scripts make it return before the flag is touched, so the
		// event can still fire later. Otherwise the flag is set before the switch, so each index
		// queues its panels at most once. Once these checks pass, index must lie from 0 to 11, the
		// bounds of triggeredEvents, or the flag read throws ArrayIndexOutOfBoundsException.
		if (GameSession.saveData.lockedEvents 
		    || !GameSession.saveData.scriptsEnabled) {
			return;
		}
		if (triggeredEvents[index]) {
			return;
		}
		triggeredEvents[index] = true;
		InfoPanel next;
		// Each case queues its panels and returns. Events 1 to 4, 7, 8 and 9 point their panel at
		// an army, and the mood events 5 and 6 use duration 200.
		switch (index) {
		case 0:
			next = new InfoPanel();
			next.addText(Sprites.text(262162), 1, 0, 1, 0, 0);
			next.alignment = 2;
			GameController.enqueueScreen(next);
			next = new InfoPanel();
			next.addText(Sprites.text(262152), 1, 0, 1, 0, 0);
			next.alignment = 0;
			GameController.enqueueScreen(next);
			next = new InfoPanel();
			next.addText(Sprites.text(262159), 1, 0, 1, 0, 0);
			next.alignment = 0;
			// Event 0 queues three panels, and only the last carries action 100, which makes
			// handleEvent switch to mode 25.
			next.action = 100;
			GameController.enqueueScreen(next);
			return;
		case 1:
			next = new InfoPanel();
			next.setTo(Board.findArmy(1, 0));
			next.addText(Sprites.text(262153), 1, 0, 1, 0, 0);
			next.alignment = 0;
			GameController.enqueueScreen(next);
			return;
		case 2:
			next = new InfoPanel();
			next.setTo(Board.findArmy(11, 0));
			next.addText(Sprites.text(262154), 1, 0, 1, 0, 0);
			next.alignment = 0;
			GameController.enqueueScreen(next);
			return;
		case 3:
			next = new InfoPanel();
			next.setTo(Army.headquarters);
			next.addText(Sprites.text(262155), 1, 0, 1, 0, 0);
			next.alignment = 0;
			GameController.enqueueScreen(next);
			return;
		case 4:
			next = new InfoPanel();
			next.setTo(Board.findArmy(2, 1));
			next.addText(Sprites.text(262156), 1, 0, 1, 0, 0);
			next.alignment = 0;
			GameController.enqueueScreen(next);
			return;
		case 5: // Low mood
			next = new InfoPanel();
			next.addText(Sprites.text(262149), 1, 0, 1, 0, 0);
			next.alignment = 2;
			next.duration = 200;
			GameController.enqueueScreen(next);
			return;
		case 6: // High mood
			next = new InfoPanel();
			next.addText(Sprites.text(262148), 1, 0, 1, 0, 0);
			next.alignment = 2;
			next.duration = 200;
			GameController.enqueueScreen(next);
			return;
		case 7:
			next = new InfoPanel();
			next.setTo(Board.findArmy(12, 0));
			next.addText(Sprites.text(65605), 1, 0, 1, 0, 0);
			next.alignment = 0;
			// Event 7 comes from updateLevel in stage 1. Its action 11 clears the mask of the same
			// army the panel points at.
			next.action = 11;
			GameController.enqueueScreen(next);
			return;
		case 8:
			next = new InfoPanel();
			next.setTo(Board.findArmy(14, 0));
			next.addText(Sprites.text(262150), 1, 0, 1, 0, 0);
			next.alignment = 0;
			GameController.enqueueScreen(next);
			return;
		case 9:
			next = new InfoPanel();
			next.setTo(Board.findArmy(13, 0));
			next.addText(Sprites.text(262151), 1, 0, 1, 0, 0);
			next.alignment = 0;
			GameController.enqueueScreen(next);
			return;
		case 10:
			next = new InfoPanel();
			next.addText(Sprites.text(262157), 1, 0, 1, 0, 0);
			next.alignment = 0;
			GameController.enqueueScreen(next);
			return;
		case 11:
			next = new InfoPanel();
			next.addText(Sprites.text(262158), 1, 0, 1, 0, 0);
			next.alignment = 0;
			GameController.enqueueScreen(next);
			break;
		default:
			break;
		}
	}

/* Methods - Spawns */
	// Adds the enemy waves of every kind to the board
	public static void spawnWaves(boolean shift) {
		// For each kind from the start index up to 14, adds LevelText.counts[kind][2] new armies
		// to the board. Each gets value getValue(kind), or Sprites.random(0, getValue(kind)) when
		// shift is true. LabelText.counts must have at least 15 rows, each with three or more
		// entries.
		int i, j;
		Army nextArmy;
		// With a headquarters present the loop starts at kind 1, so kind 0 gets no waves. For
		// example, with counts[0][2] = 2 and no headquarters, two kind-0 armies are added first.
		if (Army.headquarters == null) {
			i = 0;
		} else {
			i = 1;
		}
		for (; i < 15; i++) {
			// A count of 0 or below adds nothing for that kind.
			for (j = 0; j < LabelText.counts[i][2]; j++) {
				int value;
				// shift is checked once per army, so with shift each army draws its own random
				// value.
				if (shift) {
					value = Sprites.random(0, LabelText.getValue(i));
				} else {
					value = LabelText.getValue(i);
				}
				// Kind 5 alone is created with third argument 1, and it is set to stance 0 if it
				// reports ready once it has been added to the board. Other kinds use 0 and keep
				// their stance.
				if (i == 5) {
					nextArmy = Army.create(i, value, 1, false);
					GameSession.saveData.addArmy(nextArmy);
					if (nextArmy.isReady()) {
						nextArmy.setStance(0);
					}
				} else {
					GameSession.saveData.addArmy(Army.create(i, value, 0, false));
				}
			}
		}
	}
}
