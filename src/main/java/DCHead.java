/*
 * Runs a daily puzzle game: it tracks which puzzle slots are unlocked and picked for today,
 * records scores into a 15-day chart, a five-entry best list and per-slot top three, and persists
 * all of it as one record. Control enters through tick, which drains the single queued input from
 * update into dispatchEvent and handleEvent, runs first-launch setup once, then advances whatever
 * currentScreenId selects. Menu screens live in the shared static screens array, are built by
 * buildScreen and buildOverlay, and are shown by number through screenIndex while currentScreenId
 * is 4. paintFrame draws only after a tick has set dirty, or draws just a progress bar after
 * beginTransition. Most state is static, so any instance reads and writes the same progress.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * currentScreenId picks what tick, dispatchEvent and paintFrame do: 0 set picker, 1 sound
 * question, 2 splash, 4 menu screens, 5, 9 and 10 optional views, 6 loading, 7 a running game, 8
 * set confirmation.
 */
public class DCHead extends GameMidlet {
	/**
	 * Set by setState for codes 0 and 1; while true playAudio plays nothing. tick clears it after
	 * dispatching a queued key press or soft key 0, 1 or 5, and the sound-question screen clears
	 * it when sound is switched on.
	 */
	public boolean soundMuted;
	/**
	 * When true, saveState writes nothing, every slot is listed as playable in screens 4, 12, 13
	 * and the help game list, and no entries go to onlineScoresView.
	 */
	public static boolean debugMode = false;
	/**
	 * These three flags come from whether GameScreen2.getString returns non-null for 3, 6 and 5 in
	 * initSession; they gate extra menu items, the prompt on screen 20 and the views for screen
	 * ids 5, 9 and 10.
	 */
	private static boolean hasItemThree = false;
	private static boolean hasItemSix = false;
	private static boolean hasItemFive = false;
	/**
	 * True until initSession finishes; tick calls initSession while it holds, and drawTransition
	 * uses the plain loading bar style.
	 */
	private static boolean firstRun = true;
	/**
	 * Set at the end of every tick and cleared after paintFrame draws, so frames are only painted
	 * after state has advanced.
	 */
	private boolean dirty;
	/**
	 * Length of the last advanced step, the sum of buffered raw ticks capped at 200.
	 */
	public static int frameDelta = 0;
	/**
	 * Raw ticks of this call, at least 1 and raised to frameDelta when a step is taken; screens
	 * and timers use it for countdowns.
	 */
	public static int elapsedTicks = 0;
	/**
	 * Carries totals below 10 from one tick to the next.
	 */
	public static int tickAccumulator = 0;
	/**
	 * Milliseconds on the splash screen: at 3000 the second image shows, past 6000 loading starts;
	 * a key press jumps it to 3001 or 6001.
	 */
	private int idleTimer;
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * How many image ids the running game loads, set by its setupState.
	 */
	public static int imageCount;
	/**
	 * Loading and progress counters: on screen 6 frameCounter steps through image loads and screen
	 * builds until it passes maxFrames; beginTransition sets frameCounter to a percentage of
	 * maxFrames.
	 */
	public static int maxFrames = 100;
	public static int frameCounter = 0;
	/**
	 * State per slot position: 0 for positions beyond lastSlot, 1 reachable, 3 picked for today, 2
	 * once today's score for it is recorded. buildScreen uses the value to choose the icon.
	 */
	private static int[] slotState = new int[12];
	/**
	 * Best three scores per slot position, highest first, kept by insertScore; column 0 is the
	 * best.
	 */
	private static int[][] slotScores = new int[12][3];
	/**
	 * Fifteen rows of [day number, today's weighted average score, count]; row 14 is the current
	 * day. Column 2 counts scores recorded that day and doubles as the chartImages index drawn
	 * under the day, with 4 meaning no games.
	 */
	private static int[][] chartData = new int[15][3];
	/**
	 * Absolute day number when progress was reset; todayIndex is counted relative to it, so the
	 * reset day is day 1.
	 */
	private static int startDay = 0;
	private static int todayIndex = 0;
	/**
	 * Highest unlocked slot position; slotState and the menus treat every position up to it as
	 * reachable.
	 */
	private static int lastSlot = 2;
	/**
	 * Days on which all three picked slots were completed; compared with slotRewards to unlock the
	 * next position.
	 */
	private static int streakCount = 0;
	/**
	 * Five best daily averages in descending order, filled in tick when a day is completed.
	 */
	private static int[] topScores = new int[]{
		0, 0, 0, 0, 0
	};
	/**
	 * One running weight per column of slot positions (position % 3); recordScore blends scores
	 * in, initSlots decays them daily, drawPieChart shows their shares.
	 */
	private static int[] weights = new int[]{
		10000, 10000, 10000
	};
	/**
	 * Position chosen for each column today; initSlots avoids choosing the same one again during
	 * its first 50 tries.
	 */
	private static int[] assignedSlots = new int[]{
		-1, -1, -1
	};
	/**
	 * Position forced into a column for the next pick, set when a new position unlocks and cleared
	 * once that position has been played; -1 means none.
	 */
	private static int[] pinnedSlots = new int[]{
		-1, -1, -1
	};
	/**
	 * How a finished game is scored: 1 for today's run from screen 3, 0 for single play from
	 * screen 4, 2 for a multi-player round from screen 13.
	 */
	public static int selectMode = 0;
	/**
	 * Slot position being played; indexes slotState and slotScores directly and, through
	 * slotOrder, chooses the game class and its name.
	 */
	public static int selectedSlot = 0;
	/**
	 * -1 until the first changeScreen; update ignores all input while it holds.
	 */
	private static int currentScreenId = -1;
	/**
	 * Game for currentScreenId 7; tick treats its state 4 as finished and 7 as abandoned, then
	 * drops it.
	 */
	public GameScreen currentState;
	public int stage;
	public boolean bonusEnabled;
	public boolean hintsOn;
	/**
	 * Per-position flags that are only cleared, saved and loaded here.
	 */
	public boolean[] slotLocked;
	/**
	 * Millisecond countdowns for the flashing messages over screens 5 and 6; while either is
	 * positive, update drops input.
	 */
	public int newBestTimer;
	public int unlockTimer;
	/**
	 * Multi-player round: listSize players (2 to 4), listCount results taken so far,
	 * listValues[i][0] this round's score and [i][1] rounds won, bestIndex the current leader.
	 */
	public int listSize;
	public int listCount;
	public int[][] listValues;
	public int bestIndex;
	public boolean vibrationEnabled;
	/**
	 * Index into GameScreen2.getSets chosen by the player, -1 until chosen; persisted so later
	 * launches skip the picker.
	 */
	public int chosenSet;
	/**
	 * Holds the set picker list for screen 0 and the confirmation panel for screen 8.
	 */
	public TextWrapper mainMenu;
	public String[] titles;
	public String[] subTitles;
	private int[] barColors;
	public Screen onlineScoresView;
	private int[] barShadows;
	/**
	 * Single-entry input queue filled by update and drained by tick; -999 in pendingArg means
	 * empty, and a newer input overwrites an unread one.
	 */
	public int pendingEvent;
	public int pendingArg;
	/**
	 * String keys picked by countInUse() - 1 in the daily summary.
	 */
	private static final int[] rankKeys = new int[]{
		72, 71, 70
	};
	/**
	 * Page of the help menu that buildHelpMenu builds into screens[9]; set from the chosen item's
	 * code or the page's back target.
	 */
	private static int helpPage = 0;
	/**
	 * Which prompt screen 20 shows: 0, 1 and 2 match hasItemThree, hasItemFive and hasItemSix.
	 */
	private int choiceKind;
	/**
	 * Maps a slot position to a game kind; changeScreen(7) picks the game class from it, and
	 * nameKeys and descKeys are indexed by kind.
	 */
	public static final int[] slotOrder = new int[]{
		8, 5, 0, 9, 6, 1, 4, 10, 11, 7, 3, 2
	};
	/**
	 * Indexed by game kind; every loop that skips disabled kinds currently sees all twelve as
	 * enabled.
	 */
	public static final boolean[] slotEnabled = new boolean[]{
		true, true, true, true, true, true, true, true, true, true, true, true
	};
	public static final int[] nameKeys = new int[]{
		41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52
	};
	public static final int[] descKeys = new int[]{
		53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64
	};
	/**
	 * Screens by number, created on first use by buildScreen and its overlay cases; handleEvent
	 * moves between them by changing screenIndex.
	 */
	public static TextWrapper[] screens;
	/**
	 * Which screens entry is updated, painted and given keys while currentScreenId is 4.
	 */
	public static int screenIndex = 0;
	public int fontFaceSmall;
	public int fontFaceMedium;
	public int fontFaceLarge;
	public Font smallFont;
	public Font mediumFont;
	public Font largeFont;
	private Image[] splashImages;
	/**
	 * Loading step i loads imageIds[i] into chartImages[i]; the -1 entry leaves chartImages[6]
	 * null.
	 */
	private static final int[] imageIds = new int[]{
		65548, 65550, 65551, 65552, 65549, 65632, -1, 65633, 65634
	};
	/**
	 * Entries 0 to 4 are the day markers under the bar chart (0 for future days, 1 to 3 by games
	 * played, 4 for none), 3 also sets the column width, and 5 heads the main menu.
	 */
	public static Image[] chartImages;
	public static Image barImage;
	private int animTimer;
	/**
	 * Month lengths summed by calcDayIndex for the months before the current one.
	 */
	private static final int[] monthDays = new int[]{
		31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
	};
	/**
	 * State of nextRandom, seeded from the clock by resetRandomSeed.
	 */
	private int randomSeed;
	/**
	 * By slot position, the streakCount at which that position unlocks; the first three are zero
	 * because they start open. With lastSlot 2, one completed day unlocks position 3.
	 */
	public int[] slotRewards;
	/**
	 * Legend cache for the pie chart; updateLabels rebuilds it only when the percentages change.
	 */
	private int labelX;
	private int[] lastValues;
	private String[][] labelLines;
	/**
	 * Set by beginTransition so the next paintFrame draws only the progress bar and then clears
	 * it.
	 */
	public boolean progressOnly;

	public DCHead() {
		this.soundMuted = false;
		this.dirty = false;
		this.idleTimer = 0;
		this.fontFaceSmall = 0;
		this.fontFaceMedium = 0;
		this.fontFaceLarge = 0;
		// MIDP font constants: size 8 is small, 0 medium, 16 large, and style 1 bold.
		this.smallFont = Font.getFont(this.fontFaceSmall, 0, 8);
		this.mediumFont = Font.getFont(this.fontFaceMedium, 0, 0);
		this.largeFont = Font.getFont(this.fontFaceLarge, 1, 16);
		this.animTimer = 0;
		this.randomSeed = 0;
		this.progressOnly = false;
		this.stage = 0;
		this.bonusEnabled = false;
		this.hintsOn = true;
		this.slotLocked = new boolean[12];
		this.newBestTimer = 0;
		this.unlockTimer = 0;
		this.listSize = 0;
		this.listCount = 0;
		this.bestIndex = 0;
		this.vibrationEnabled = true;
		this.chosenSet = -1;
		this.barColors = new int[]{
			16742144, 6042623, 16776960
		};
		this.barShadows = new int[]{
			8925952, 2431112, 8947712
		};
		// -999 marks the input queue as empty; tick tests pendingArg for it.
		this.pendingEvent = -999;
		this.pendingArg = -999;
		this.choiceKind = 0;
		this.slotRewards = new int[]{
			0, 0, 0, 1, 2, 3, 5, 8, 11, 14, 17, 20
		};
		this.labelX = 0;
		this.lastValues = new int[3];
		this.labelLines = new String[3][];
	}

	/**
	 * Starts a new day: marks positions up to lastSlot reachable, picks one position per column,
	 * shifts the chart window to todayIndex, decays the weights and saves. todayIndex must already
	 * hold the new day.
	 */
	public final void initSlots() {
		for (int i = 0; i <= DCHead.lastSlot; ++i) {
			DCHead.slotState[i] = 1;
		}
		for (int i = DCHead.lastSlot + 1; i < 12; ++i) {
			DCHead.slotState[i] = 0;
		}
		// pick one playable slot per column for today
		for (int i = 0; i < 3; ++i) {
			int slot = -1;
			int tries = 0;
			// Retries until the candidate is reachable, enabled and not already picked. Candidates
			// are i, i+3, i+6 or i+9, all in column i. For the first 50 tries a pinned position
			// wins and yesterday's pick is rejected; after 100 tries any position up to lastSlot
			// is accepted. With lastSlot 2 only position i qualifies, so yesterday's pick is taken
			// again once tries reach 50.
			while (slot == -1 || DCHead.slotState[slot] == 0 || !DCHead.slotEnabled[DCHead.slotOrder[slot]] || DCHead.slotState[slot] == 3) {
				slot = this.nextRandom(4) * 3 + i;
				if (tries < 50 && DCHead.pinnedSlots[i] != -1) {
					slot = DCHead.pinnedSlots[i];
				} else if (tries < 50 && DCHead.assignedSlots[i] == slot) {
					slot = -1;
				}
				if (tries > 100) {
					slot = this.nextRandom(DCHead.lastSlot + 1);
				}
				++tries;
			}
			DCHead.slotState[slot] = 3;
			DCHead.assignedSlots[i] = slot;
		}
		// Days passed since row 14's day, capped at 15. Rows move up by that many and the new rows
		// get consecutive days ending at today. With row 14 on day 10 and todayIndex 12, rows 2 to
		// 14 move to 0 to 12, and rows 13 and 14 become days 11 and 12 with score 0.
		int min = Math.min(DCHead.todayIndex - DCHead.chartData[14][0], 15);
		for (int slot = 0; slot < 15 - min; ++slot) {
			DCHead.chartData[slot][0] = DCHead.chartData[slot + min][0];
			DCHead.chartData[slot][1] = DCHead.chartData[slot + min][1];
			DCHead.chartData[slot][2] = DCHead.chartData[slot + min][2];
		}
		for (int slot = 15 - min; slot < 15; ++slot) {
			DCHead.chartData[slot][0] = DCHead.todayIndex - (15 - slot - 1);
			DCHead.chartData[slot][1] = 0;
			DCHead.chartData[slot][2] = 4;
		}
		// Row 14's count starts at 0 because recordScore uses it as the number of scores averaged
		// today.
		DCHead.chartData[14][2] = 0;
		final int[] weights = DCHead.weights;
		final int n = 0;
		// Each column weight loses a tenth per new day, by integer division: 10000 becomes 9000.
		weights[n] -= DCHead.weights[n] / 10;
		final int[] weights2 = DCHead.weights;
		final int n2 = 1;
		weights2[n2] -= DCHead.weights[n2] / 10;
		final int[] weights3 = DCHead.weights;
		final int n3 = 2;
		weights3[n3] -= DCHead.weights[n3] / 10;
		this.saveState();
	}

	public final void resetGame() {
		// lastSlot ends on the position of the third enabled kind in slotOrder, which is 2 while
		// every kind is enabled.
		DCHead.lastSlot = -1;
		int count = 0;
		while (count < 3) {
			++DCHead.lastSlot;
			if (DCHead.slotEnabled[DCHead.slotOrder[DCHead.lastSlot]]) {
				++count;
			}
		}
		// startDay is stored first because calcDayIndex(false) subtracts it; todayIndex therefore
		// comes out as 1.
		DCHead.startDay = calcDayIndex(true);
		DCHead.todayIndex = calcDayIndex(false);
		DCHead.streakCount = 0;
		DCHead.topScores = new int[]{
			0, 0, 0, 0, 0
		};
		for (int slot = 0; slot < 12; ++slot) {
			if (slot <= DCHead.lastSlot) {
				// These positions are reset to 1 by initSlots before today's three are chosen.
				DCHead.slotState[slot] = 3;
			} else {
				DCHead.slotState[slot] = 0;
			}
			DCHead.slotScores[slot][0] = 0;
			DCHead.slotScores[slot][1] = 0;
			DCHead.slotScores[slot][2] = 0;
		}
		for (int slot = 0; slot < 15; ++slot) {
			DCHead.chartData[slot][0] = 0;
			DCHead.chartData[slot][1] = 0;
			DCHead.chartData[slot][2] = 4;
		}
		this.slotLocked = new boolean[12];
		DCHead.weights = new int[]{
			10000, 10000, 10000
		};
		DCHead.assignedSlots = new int[]{
			-1, -1, -1
		};
		DCHead.pinnedSlots = new int[]{
			-1, -1, -1
		};
		// Runs on the zeroed chart, so row 14's day 0 against todayIndex 1 shifts the window by
		// one row.
		this.initSlots();
		// Before loading has created the screens, the loading steps build these list screens
		// instead.
		if (DCHead.screens != null) {
			this.buildScreen(3);
			this.buildScreen(4);
			this.buildScreen(13);
			this.buildScreen(6);
			this.buildScreen(12);
			this.buildScreen(24);
		}
	}

	/**
	 * Writes every persisted field in a fixed order that loadState reads back field for field, so
	 * a new field must be added at the same point in both. Debug mode writes nothing, and an
	 * IOException is dropped silently.
	 */
	public final void saveState() {
		if (DCHead.debugMode) {
			return;
		}
		try {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(DCHead.startDay);
			dos.writeInt(DCHead.todayIndex);
			dos.writeInt(DCHead.lastSlot);
			dos.writeInt(DCHead.streakCount);
			for (int i = 0; i < 12; ++i) {
				dos.writeInt(DCHead.slotState[i]);
				dos.writeInt(DCHead.slotScores[i][0]);
				dos.writeInt(DCHead.slotScores[i][1]);
				dos.writeInt(DCHead.slotScores[i][2]);
			}
			for (int i = 0; i < 15; ++i) {
				dos.writeInt(DCHead.chartData[i][0]);
				dos.writeInt(DCHead.chartData[i][1]);
				dos.writeInt(DCHead.chartData[i][2]);
			}
			for (int i = 0; i < 12; ++i) {
				dos.writeBoolean(this.slotLocked[i]);
			}
			dos.writeBoolean(this.hintsOn);
			dos.writeBoolean(this.bonusEnabled);
			dos.writeInt(this.stage);
			dos.writeBoolean(this.vibrationEnabled);
			dos.writeInt(this.chosenSet);
			for (int i = 0; i < 5; ++i) {
				dos.writeInt(DCHead.topScores[i]);
			}
			for (int i = 0; i < 3; ++i) {
				dos.writeInt(DCHead.weights[i]);
				dos.writeInt(DCHead.assignedSlots[i]);
				dos.writeInt(DCHead.pinnedSlots[i]);
			}
			final byte[] data = baos.toByteArray();
			dos.close();
			baos.close();
			// The whole state replaces one named record on each save.
			GameScreen2.writeRecord("SumeaHeadFull", data);
		} catch (IOException ex) {
		}
	}

	/**
	 * Returns true only when a stored record is read to the end; with no record nothing changes. A
	 * short record throws from readInt and returns false after some fields may already have been
	 * overwritten.
	 */
	public final boolean loadState() {
		boolean success = false;
		try {
			final byte[] data;
			if ((data = GameScreen2.readRecord("SumeaHeadFull")) != null) {
				final ByteArrayInputStream bais = new ByteArrayInputStream(data);
				final DataInputStream dis = new DataInputStream(bais);
				DCHead.startDay = dis.readInt();
				DCHead.todayIndex = dis.readInt();
				DCHead.lastSlot = dis.readInt();
				DCHead.streakCount = dis.readInt();
				for (int i = 0; i < 12; ++i) {
					DCHead.slotState[i] = dis.readInt();
					DCHead.slotScores[i][0] = dis.readInt();
					DCHead.slotScores[i][1] = dis.readInt();
					DCHead.slotScores[i][2] = dis.readInt();
				}
				for (int i = 0; i < 15; ++i) {
					DCHead.chartData[i][0] = dis.readInt();
					DCHead.chartData[i][1] = dis.readInt();
					DCHead.chartData[i][2] = dis.readInt();
				}
				for (int i = 0; i < 12; ++i) {
					this.slotLocked[i] = dis.readBoolean();
				}
				this.hintsOn = dis.readBoolean();
				this.bonusEnabled = dis.readBoolean();
				this.stage = dis.readInt();
				this.vibrationEnabled = dis.readBoolean();
				this.chosenSet = dis.readInt();
				for (int i = 0; i < 5; ++i) {
					DCHead.topScores[i] = dis.readInt();
				}
				for (int i = 0; i < 3; ++i) {
					DCHead.weights[i] = dis.readInt();
					DCHead.assignedSlots[i] = dis.readInt();
					DCHead.pinnedSlots[i] = dis.readInt();
				}
				// Reselects the set the player chose on an earlier launch.
				if (this.chosenSet != -1) {
					GameScreen2.setCurrentSet(this.chosenSet);
				}
				dis.close();
				bais.close();
				success = true;
			}
		} catch (IOException ex) {
		}
		return success;
	}

	public final void buildScreen(int screenNo) {
		// Indexed by slotState in the today list, so each state gets its own icon.
		int[] iconIds = new int[]{
			65600, 65602, 65603, 65601
		};
		if (DCHead.screens == null) {
			DCHead.screens = new TextWrapper[25];
		}
		// The last argument of addItem comes back to handleEvent as the item's code: numbers below
		// 101 are screen numbers to move to, 101 does nothing, 103 to 107 and 114 to 115 trigger
		// actions, 111 to 113 set the player count and 150 upward start the slot at position code
		// - 150.
		switch (screenNo) {
			case 0: {
				(DCHead.screens[0] = new TextWrapper()).setup(0, 7, DCHead.screenWidth, DCHead.screenHeight, 0, 102);
				DCHead.screens[0].setTitle(null, DCHead.chartImages[5], 1);
				DCHead.screens[0].addItem(0, 0, GameScreen2.readString(17), 65617, 1);
				// Optional entries appear only when the matching feature flag was set in
				// initSession.
				if (DCHead.hasItemThree) {
					DCHead.screens[0].addItem(1, 0, GameScreen2.readString(13), 65620, 103);
				}
				DCHead.screens[0].addItem(2, 0, GameScreen2.readString(19), 65616, 8);
				if (DCHead.hasItemFive) {
					DCHead.screens[0].addItem(3, 0, GameScreen2.readString(15), 65622, 104);
				}
				if (DCHead.hasItemSix) {
					DCHead.screens[0].addItem(4, 0, GameScreen2.readString(14), 65621, 105);
				}
				DCHead.screens[0].addItem(5, 0, GameScreen2.readString(18), 65615, 9);
				DCHead.screens[0].addItem(6, 0, GameScreen2.readString(134), 65597, 10);
				DCHead.screens[0].setFocus(6, 1);
				break;
			}
			case 1: {
				(DCHead.screens[1] = new TextWrapper()).setup(0, 3, DCHead.screenWidth, DCHead.screenHeight, 0, 0);
				DCHead.screens[1].setTitle(GameScreen2.readString(20), (Image) null, 0);
				DCHead.screens[1].addItem(0, 0, GameScreen2.readString(21), 65604, 2);
				DCHead.screens[1].addItem(1, 0, GameScreen2.readString(22), 65605, 19);
				DCHead.screens[1].addItem(2, 0, GameScreen2.readString(99), 65606, 14);
				break;
			}
			case 2: {
				(DCHead.screens[2] = new TextWrapper()).setup(0, 6, DCHead.screenWidth, DCHead.screenHeight, 0, 1);
				DCHead.screens[2].setTitle(GameScreen2.readString(148), (Image) null, 0);
				DCHead.screens[2].addItem(0, 0, GameScreen2.readString(144), 65617, 3);
				DCHead.screens[2].addItem(1, 0, GameScreen2.readString(23), 65598, 7);
				if (!DCHead.hasItemThree) {
					DCHead.screens[2].addItem(2, 0, GameScreen2.readString(228), 65625, 24);
				}
				DCHead.screens[2].addItem(3, 0, GameScreen2.readString(149), 65623, 6);
				DCHead.screens[2].addItem(4, 0, GameScreen2.readString(173), 65599, 21);
				DCHead.screens[2].addItem(5, 0, GameScreen2.readString(88), 65618, 11);
				DCHead.screens[2].setFocus(13, 1);
				break;
			}
			case 3: {
				(DCHead.screens[3] = new TextWrapper()).setup(0, 12, DCHead.screenWidth, DCHead.screenHeight, 0, 2);
				// The title shows the day number relative to startDay.
				DCHead.screens[3].setTitle(GameScreen2.formatString(GameScreen2.readString(26), new String[]{
					DCHead.todayIndex + ""
				}), (Image) null, 0);
				int count = 0;
				for (int i = 0; i < 12; ++i) {
					if (DCHead.slotEnabled[DCHead.slotOrder[i]]) {
						// Numbering counts only enabled kinds; positions beyond lastSlot get a
						// generic label instead of the game name.
						String label = ++count + ") " + GameScreen2.readString(232);
						if (i <= DCHead.lastSlot) {
							label = count + ") " + GameScreen2.readString(DCHead.nameKeys[DCHead.slotOrder[i]]);
						}
						DCHead.screens[3].addItem(i, 0, label, iconIds[DCHead.slotState[i]], 150 + i);
						// Every entry except today's picks is flagged, so handleEvent starts only
						// slots still in state 3.
						if (DCHead.slotState[i] != 3) {
							DCHead.screens[3].setItemFlag(i, 1);
						}
					}
				}
				break;
			}
			case 4: {
				(DCHead.screens[4] = new TextWrapper()).setup(0, 12, DCHead.screenWidth, DCHead.screenHeight, 0, 19);
				DCHead.screens[4].setTitle(GameScreen2.readString(27), (Image) null, 0);
				int count = 0;
				for (int i = 0; i < 12; ++i) {
					if (DCHead.slotEnabled[DCHead.slotOrder[i]]) {
						++count;
						// Single play accepts any reachable position, so it is never restricted to
						// today's picks.
						if (i <= DCHead.lastSlot || DCHead.debugMode) {
							final String label = count + ") " + GameScreen2.readString(DCHead.nameKeys[DCHead.slotOrder[i]]);
							DCHead.screens[4].addItem(i, 0, label, iconIds[3], 150 + i);
						} else {
							final String label = count + ") " + GameScreen2.readString(232);
							DCHead.screens[4].addItem(i, 0, label, iconIds[0], 150 + i);
							DCHead.screens[4].setItemFlag(i, 1);
						}
					}
				}
				break;
			}
			case 8: {
				// Screen 8 is created once; later calls only add the four entries again with texts
				// matching the current settings.
				if (DCHead.screens[8] == null) {
					(DCHead.screens[8] = new TextWrapper()).setup(0, 4, DCHead.screenWidth, DCHead.screenHeight, 0, 0);
					DCHead.screens[8].setTitle(GameScreen2.readString(19), (Image) null, 0);
				}
				if (GameScreen2.getMusicVolume() != 0) {
					DCHead.screens[8].addItem(0, 0, GameScreen2.readString(125), 65609, 106);
				} else if (GameScreen2.getMusicVolume() == 0) {
					DCHead.screens[8].addItem(0, 0, GameScreen2.readString(126), 65610, 106);
				}
				if (GameScreen2.isVibrationEnabled()) {
					DCHead.screens[8].addItem(1, 0, GameScreen2.readString(127), 65611, 107);
				} else if (!GameScreen2.isVibrationEnabled()) {
					DCHead.screens[8].addItem(1, 0, GameScreen2.readString(128), 65612, 107);
				}
				if (this.hintsOn) {
					DCHead.screens[8].addItem(2, 0, GameScreen2.readString(129), 65607, 114);
				} else if (!this.hintsOn) {
					DCHead.screens[8].addItem(2, 0, GameScreen2.readString(130), 65608, 114);
				}
				DCHead.screens[8].addItem(3, 0, GameScreen2.readString(131), 65614, 115);
				break;
			}
			case 9: {
				buildHelpMenu();
				break;
			}
			case 11: {
				(DCHead.screens[11] = new TextWrapper()).setup(2, 1, DCHead.screenWidth, DCHead.screenHeight, 1, 1);
				DCHead.screens[11].addItem(0, 1, GameScreen2.readString(89), -1, 101);
				DCHead.screens[11].setFocus(2, 0);
				DCHead.screens[11].setFocus(7, 1);
				break;
			}
			case 12: {
				(DCHead.screens[12] = new TextWrapper()).setup(1, 1, DCHead.screenWidth, DCHead.screenHeight, 0, 19);
				DCHead.screens[12].setTitle(GameScreen2.readString(152), (Image) null, 1);
				String scoreText = "";
				for (int i = 0; i < 12; ++i) {
					// Lists the best score of each reachable slot, one per line, with formatCents.
					if (DCHead.slotEnabled[DCHead.slotOrder[i]] && DCHead.lastSlot >= i || DCHead.debugMode) {
						if (!scoreText.equals("")) {
							scoreText = scoreText + "\\n";
						}
						scoreText = scoreText + GameScreen2.readString(DCHead.nameKeys[DCHead.slotOrder[i]]) + " = " + formatCents(DCHead.slotScores[i][0]);
					}
				}
				DCHead.screens[12].addItem(0, 1, scoreText, -1, 101);
				break;
			}
			case 13: {
				(DCHead.screens[13] = new TextWrapper()).setup(0, 12, DCHead.screenWidth, DCHead.screenHeight, 0, 17);
				DCHead.screens[13].setTitle(GameScreen2.readString(100), (Image) null, 0);
				int count = 0;
				for (int i = 0; i < 12; ++i) {
					if (DCHead.slotEnabled[DCHead.slotOrder[i]]) {
						++count;
						if (i <= DCHead.lastSlot || DCHead.debugMode) {
							final String label = count + ") " + GameScreen2.readString(DCHead.nameKeys[DCHead.slotOrder[i]]);
							DCHead.screens[13].addItem(i, 0, label, iconIds[3], 150 + i);
						} else {
							final String label = count + ") " + GameScreen2.readString(232);
							DCHead.screens[13].addItem(i, 0, label, iconIds[0], 150 + i);
							DCHead.screens[13].setItemFlag(i, 1);
						}
					}
				}
				break;
			}
			case 14: {
				(DCHead.screens[14] = new TextWrapper()).setup(0, 3, DCHead.screenWidth, DCHead.screenHeight, 0, 1);
				DCHead.screens[14].setTitle(GameScreen2.readString(103), (Image) null, 0);
				for (int i = 0; i < 3; ++i) {
					// Offers 2, 3 and 4 players as codes 111 to 113, which handleEvent turns back
					// into listSize by subtracting 109.
					DCHead.screens[14].addItem(i, 0, (i + 2) + "", 65606, 109 + i + 2);
				}
				break;
			}
			case 15: {
				(DCHead.screens[15] = new TextWrapper()).setup(1, 2, DCHead.screenWidth, DCHead.screenHeight, 0, 1);
				DCHead.screens[15].setTitle(GameScreen2.readString(101), (Image) null, 0);
				// When every player has a result, the heading names the leader; otherwise it
				// prompts the next player.
				if (this.listCount == this.listSize) {
					DCHead.screens[15].addItem(0, 1, GameScreen2.formatString(GameScreen2.readString(102), new String[]{
						this.titles[this.bestIndex]
					}), -1, 101);
				} else {
					DCHead.screens[15].addItem(0, 1, GameScreen2.readString(104), -1, 101);
				}
				String gridText = "";
				for (int i = 0; i < this.listCount; ++i) {
					if (i != 0) {
						gridText = gridText + "\\n";
					}
					gridText = gridText + this.titles[i] + ": " + formatCents(this.listValues[i][0]);
				}
				DCHead.screens[15].addItem(1, 1, gridText, -1, 101);
				DCHead.screens[15].setFocus(-1, 1);
				DCHead.screens[15].setFocus(1, 0);
				break;
			}
			case 16: {
				(DCHead.screens[16] = new TextWrapper()).setup(1, 2, DCHead.screenWidth, DCHead.screenHeight, 0, 17);
				DCHead.screens[16].setTitle(GameScreen2.readString(141), (Image) null, 0);
				// listValues is null until a player count has been chosen.
				if (this.listValues != null) {
					int total = 0;
					for (int i = 0; i < this.listValues.length; ++i) {
						total += this.listValues[i][1];
					}
					DCHead.screens[16].addItem(0, 1, GameScreen2.formatString(GameScreen2.readString(142), new String[]{
						total + ""
					}), -1, 101);
					String summaryText = "";
					for (int i = 0; i < this.listValues.length; ++i) {
						if (i != 0) {
							summaryText = summaryText + "\\n";
						}
						summaryText = summaryText + this.titles[i] + ": " + this.listValues[i][1];
					}
					DCHead.screens[16].addItem(1, 1, summaryText, -1, 101);
				}
				break;
			}
			case 17: {
				(DCHead.screens[17] = new TextWrapper()).setup(0, 2, DCHead.screenWidth, DCHead.screenHeight, 0, 1);
				DCHead.screens[17].setTitle(GameScreen2.readString(143), (Image) null, 0);
				DCHead.screens[17].addItem(0, 0, GameScreen2.readString(144), 65617, 13);
				DCHead.screens[17].addItem(1, 0, GameScreen2.readString(145), 65624, 16);
				DCHead.screens[17].setFocus(13, 1);
				break;
			}
			case 19: {
				(DCHead.screens[19] = new TextWrapper()).setup(0, 2, DCHead.screenWidth, DCHead.screenHeight, 0, 1);
				DCHead.screens[19].setTitle(GameScreen2.readString(146), (Image) null, 0);
				DCHead.screens[19].addItem(0, 0, GameScreen2.readString(144), 65617, 4);
				DCHead.screens[19].addItem(1, 0, GameScreen2.readString(147), 65625, 12);
				DCHead.screens[19].setFocus(13, 1);
				break;
			}
			case 24: {
				// The local five-best list is built only when hasItemThree is off.
				if (!DCHead.hasItemThree) {
					(DCHead.screens[24] = new TextWrapper()).setup(1, 1, DCHead.screenWidth, DCHead.screenHeight, 0, 2);
					DCHead.screens[24].setTitle(GameScreen2.readString(228), (Image) null, 1);
					String listText = "";
					for (int i = 0; i < 5; ++i) {
						listText = listText + "\\n" + (i + 1) + ": " + formatCents(DCHead.topScores[i]);
					}
					DCHead.screens[24].addItem(0, 1, listText, -1, 101);
					break;
				}
				break;
			}
		}
		// The numbers not handled above are built by buildOverlay, so one call covers every screen
		// number.
		this.buildOverlay(screenNo);
		GameScreen2.clearSoftKeys();
	}

	public final void buildOverlay(int screenNo) {
		// Indexed by countInUse(), so only 1 to 3 completed slots get an image.
		int[] labelKeys = new int[]{
			-1, 65580, 65581, 65582
		};
		switch (screenNo) {
			case 5: {
				(DCHead.screens[5] = new TextWrapper()).setup(2, 1, DCHead.screenWidth, DCHead.screenHeight, 1, 1);
				DCHead.screens[5].setTitle(GameScreen2.readString(28), (Image) null, 1);
				// Shows the played slot's name and its three best scores after single play.
				final String scoreLabel = GameScreen2.formatString(GameScreen2.readString(29), new String[]{
					GameScreen2.readString(DCHead.nameKeys[DCHead.slotOrder[DCHead.selectedSlot]]), formatCents(DCHead.slotScores[DCHead.selectedSlot][0]) + "", formatCents(DCHead.slotScores[DCHead.selectedSlot][1]) + "", formatCents(DCHead.slotScores[DCHead.selectedSlot][2]) + ""
				});
				DCHead.screens[5].addItem(0, 1, scoreLabel, -1, 101);
				break;
			}
			case 6: {
				(DCHead.screens[6] = new TextWrapper()).setup(1, 4, DCHead.screenWidth, DCHead.screenHeight, 0, 2);
				// Heading and lines depend on how many of today's three picks are done: all three,
				// some, or none.
				if (countInUse() == 3) {
					DCHead.screens[6].setTitle(GameScreen2.readString(24), (Image) null, 1);
					DCHead.screens[6].addItem(0, 1, GameScreen2.readString(25), -1, 101);
					DCHead.screens[6].addItem(1, 1, GameScreen2.formatString(GameScreen2.readString(31), new String[]{
						formatCents(DCHead.chartData[14][1]), GameScreen2.readString(DCHead.rankKeys[countInUse() - 1])
					}), labelKeys[countInUse()], 101);
				} else if (countInUse() > 0) {
					DCHead.screens[6].setTitle(GameScreen2.readString(30), (Image) null, 1);
					DCHead.screens[6].addItem(0, 1, GameScreen2.formatString(GameScreen2.readString(31), new String[]{
						formatCents(DCHead.chartData[14][1]), GameScreen2.readString(DCHead.rankKeys[countInUse() - 1])
					}), labelKeys[countInUse()], 101);
					DCHead.screens[6].addItem(1, 1, GameScreen2.readString(151), -1, 101);
				} else if (countInUse() == 0) {
					DCHead.screens[6].setTitle(GameScreen2.readString(150), (Image) null, 1);
					DCHead.screens[6].addItem(1, 1, GameScreen2.readString(151), -1, 101);
				}
				// If a later position can still unlock, the closing line shows the streak and the
				// streak it needs; otherwise a different text is used depending on whether more
				// than three kinds exist.
				if (nextBonusSlot() != -1) {
					final String actionText = GameScreen2.formatString(GameScreen2.readString(91), new String[]{
						DCHead.streakCount + "", this.slotRewards[nextBonusSlot()] + ""
					});
					DCHead.screens[6].addItem(3, 1, "\\n" + actionText, -1, 101);
					break;
				}
				if (countEnabledSlots() > 3) {
					final String actionText = GameScreen2.formatString(GameScreen2.readString(90), new String[]{
						DCHead.streakCount + ""
					});
					DCHead.screens[6].addItem(3, 1, "\\n" + actionText, -1, 101);
					break;
				}
				final String actionText = GameScreen2.formatString(GameScreen2.readString(92), new String[]{
					DCHead.streakCount + ""
				});
				DCHead.screens[6].addItem(3, 1, "\\n" + actionText, -1, 101);
				break;
			}
			case 7: {
				(DCHead.screens[7] = new TextWrapper()).setup(1, 1, DCHead.screenWidth, DCHead.screenHeight, 0, 2);
				DCHead.screens[7].addItem(0, 1, null, -1, 101);
				break;
			}
			case 10: {
				(DCHead.screens[10] = new TextWrapper()).setup(1, 4, DCHead.screenWidth, DCHead.screenHeight, 0, 0);
				DCHead.screens[10].setTitle(GameScreen2.readString(134), (Image) null, 0);
				DCHead.screens[10].addItem(0, 1, GameScreen2.readString(135) + "\\n", -1, 101);
				DCHead.screens[10].addItem(1, 1, null, 65584, 101);
				DCHead.screens[10].addItem(2, 1, "\\n" + GameScreen2.readString(136) + "\\n", -1, 101);
				DCHead.screens[10].addItem(3, 1, GameScreen2.readString(137), -1, 101);
				break;
			}
			case 18: {
				(DCHead.screens[18] = new TextWrapper()).setup(2, 1, DCHead.screenWidth, DCHead.screenHeight, 0, 1);
				// Tutorial text for stages 0 to 2; other stages leave the screen empty.
				if (this.stage == 0) {
					DCHead.screens[18].addItem(0, 1, GameScreen2.readString(105), -1, 101);
					break;
				}
				if (this.stage == 1) {
					DCHead.screens[18].addItem(0, 1, GameScreen2.readString(106), -1, 101);
					break;
				}
				if (this.stage == 2) {
					DCHead.screens[18].addItem(0, 1, GameScreen2.readString(107), -1, 101);
					break;
				}
				break;
			}
			case 20: {
				if (DCHead.hasItemThree || DCHead.hasItemSix || DCHead.hasItemFive) {
					(DCHead.screens[20] = new TextWrapper()).setup(2, 1, DCHead.screenWidth, DCHead.screenHeight, 0, 1);
					// The text matches choiceKind and its feature flag; with none matching, the
					// screen has no entries.
					if (DCHead.hasItemThree && this.choiceKind == 0) {
						DCHead.screens[20].addItem(0, 1, GameScreen2.formatString(GameScreen2.readString(153), new String[]{
							formatCents(DCHead.topScores[0])
						}), -1, 101);
					} else if (this.choiceKind == 1 && DCHead.hasItemFive) {
						int count = 0;
						for (int i = 0; i < DCHead.lastSlot; ++i) {
							if (DCHead.slotEnabled[DCHead.lastSlot]) {
								++count;
							}
						}
						DCHead.screens[20].addItem(0, 1, GameScreen2.formatString(GameScreen2.readString(218), new String[]{
							(count - 2) + ""
						}), -1, 101);
					} else if (this.choiceKind == 2 && DCHead.hasItemSix) {
						DCHead.screens[20].addItem(0, 1, GameScreen2.formatString(GameScreen2.readString(219), new String[]{
							DCHead.streakCount + ""
						}), -1, 101);
					}
					DCHead.screens[20].setFocus(2, 0);
					DCHead.screens[20].setFocus(7, 1);
					break;
				}
				break;
			}
			case 21: {
				(DCHead.screens[21] = new TextWrapper()).setup(1, 1, DCHead.screenWidth, DCHead.screenHeight, 0, 2);
				DCHead.screens[21].addItem(0, 1, null, -1, 101);
				break;
			}
			case 23: {
				(DCHead.screens[23] = new TextWrapper()).setup(2, 1, DCHead.screenWidth, DCHead.screenHeight, 1, 1);
				DCHead.screens[23].addItem(0, 1, GameScreen2.readString(231), -1, 101);
				DCHead.screens[23].setFocus(2, 0);
				DCHead.screens[23].setFocus(7, 1);
				break;
			}
		}
	}

	/**
	 * Fills screens[9] with the help page for helpPage: 0 is the index, 2 a submenu with codes 3
	 * to 5, 6 the game list, 7 to 18 the description of position helpPage - 7, and the remaining
	 * numbers single text pages.
	 */
	public static void buildHelpMenu() {
		DCHead.screens[9] = new TextWrapper();
		if (DCHead.helpPage == 0) {
			DCHead.screens[9].setup(0, 4, DCHead.screenWidth, DCHead.screenHeight, 0, 0);
			DCHead.screens[9].setTitle(GameScreen2.readString(108), (Image) null, 0);
			DCHead.screens[9].addItem(0, 0, GameScreen2.readString(109), 65615, 1);
			DCHead.screens[9].addItem(1, 0, GameScreen2.readString(110), 65604, 2);
			DCHead.screens[9].addItem(2, 0, GameScreen2.readString(111), 65617, 6);
			DCHead.screens[9].addItem(3, 0, GameScreen2.readString(112), 65613, 19);
			return;
		}
		if (DCHead.helpPage == 1) {
			DCHead.screens[9].setup(1, 1, DCHead.screenWidth, DCHead.screenHeight, 0, 0);
			DCHead.screens[9].setTitle(GameScreen2.readString(113), (Image) null, 0);
			DCHead.screens[9].addItem(0, 1, GameScreen2.readString(114), -1, 101);
			return;
		}
		if (DCHead.helpPage == 19) {
			DCHead.screens[9].setup(1, 1, DCHead.screenWidth, DCHead.screenHeight, 0, 0);
			DCHead.screens[9].setTitle(GameScreen2.readString(115), (Image) null, 0);
			DCHead.screens[9].addItem(0, 1, GameScreen2.readString(116), -1, 101);
			return;
		}
		if (DCHead.helpPage == 3) {
			DCHead.screens[9].setup(1, 1, DCHead.screenWidth, DCHead.screenHeight, 0, 2);
			DCHead.screens[9].setTitle(GameScreen2.readString(117), (Image) null, 0);
			DCHead.screens[9].addItem(0, 1, GameScreen2.readString(118), -1, 101);
			return;
		}
		if (DCHead.helpPage == 4) {
			DCHead.screens[9].setup(1, 1, DCHead.screenWidth, DCHead.screenHeight, 0, 2);
			DCHead.screens[9].setTitle(GameScreen2.readString(119), (Image) null, 0);
			DCHead.screens[9].addItem(0, 1, GameScreen2.readString(120), -1, 101);
			return;
		}
		if (DCHead.helpPage == 5) {
			DCHead.screens[9].setup(1, 1, DCHead.screenWidth, DCHead.screenHeight, 0, 2);
			DCHead.screens[9].setTitle(GameScreen2.readString(121), (Image) null, 0);
			DCHead.screens[9].addItem(0, 1, GameScreen2.readString(122), -1, 101);
			return;
		}
		if (DCHead.helpPage == 2) {
			DCHead.screens[9].setup(0, 3, DCHead.screenWidth, DCHead.screenHeight, 0, 0);
			DCHead.screens[9].setTitle(GameScreen2.readString(123), (Image) null, 0);
			DCHead.screens[9].addItem(0, 0, GameScreen2.readString(21), 65604, 3);
			DCHead.screens[9].addItem(1, 0, GameScreen2.readString(22), 65605, 4);
			DCHead.screens[9].addItem(2, 0, GameScreen2.readString(99), 65606, 5);
			return;
		}
		if (DCHead.helpPage == 6) {
			DCHead.screens[9].setup(0, 12, DCHead.screenWidth, DCHead.screenHeight, 0, 0);
			DCHead.screens[9].setTitle(GameScreen2.readString(124), (Image) null, 0);
			for (int i = 0; i < 12; ++i) {
				if (DCHead.slotEnabled[DCHead.slotOrder[i]] && (i <= DCHead.lastSlot || DCHead.debugMode)) {
					// Choosing the item for position i sets helpPage to 7 + i, which opens that
					// position's description page.
					DCHead.screens[9].addItem(i, 0, GameScreen2.readString(DCHead.nameKeys[DCHead.slotOrder[i]]), 65601, 7 + i);
				}
			}
		} else {
			if (DCHead.helpPage < 7 || DCHead.helpPage > 18) {
				return;
			}
			final int slot = DCHead.helpPage - 7;
			DCHead.screens[9].setup(1, 1, DCHead.screenWidth, DCHead.screenHeight, 0, 6);
			DCHead.screens[9].setTitle(GameScreen2.readString(DCHead.nameKeys[DCHead.slotOrder[slot]]), (Image) null, 0);
			DCHead.screens[9].addItem(0, 1, GameScreen2.readString(DCHead.descKeys[DCHead.slotOrder[slot]]), -1, 101);
		}
	}

	/**
	 * First-launch setup run once from tick: reads the feature flags, restores or resets progress,
	 * advances the day if needed, loads splash images and opens either the set picker or the sound
	 * question.
	 */
	public final void initSession() {
		DCHead.hasItemThree = (GameScreen2.getString(3) != null);
		DCHead.hasItemSix = (GameScreen2.getString(6) != null);
		DCHead.hasItemFive = (GameScreen2.getString(5) != null);
		DCHead.barImage = GameScreen2.loadImage(65635);
		if (DCHead.hasItemThree) {
			this.onlineScoresView = GameScreen2.createScreen();
		}
		this.resetRandomSeed();
		this.chosenSet = -1;
		// With no stored record a new game begins; otherwise stored todayIndex is compared with
		// the clock's day.
		if (!this.loadState()) {
			this.resetGame();
		} else if (DCHead.todayIndex - 1 != calcDayIndex(false)) {
			if (DCHead.todayIndex - 1 > calcDayIndex(false)) {
				this.resetGame();
			} else if (DCHead.todayIndex != calcDayIndex(false)) {
				DCHead.todayIndex = calcDayIndex(false);
				this.initSlots();
			}
		}
		this.splashImages = new Image[3];
		this.splashImages[0] = GameScreen2.loadImage(65545);
		this.splashImages[1] = GameScreen2.loadImage(65546);
		this.splashImages[2] = GameScreen2.loadImage(65547);
		GameScreen2.setVibration(this.vibrationEnabled);
		// When getString(7) is non-null and no set was chosen, the current set is taken and saved
		// without showing the picker.
		if (GameScreen2.getString(7) != null && this.chosenSet == -1) {
			this.chosenSet = GameScreen2.getCurrentSet();
			GameScreen2.setCurrentSet(this.chosenSet);
			this.saveState();
		}
		if (this.chosenSet == -1) {
			this.changeScreen(0);
		} else {
			registerItems();
			this.changeScreen(1);
		}
		// Cleared last so tick stops calling this method and drawTransition switches to its
		// in-game style.
		DCHead.firstRun = false;
	}

	// Days counted from 2006; relative to the stored start day unless absolute is true.
	public static int calcDayIndex(final boolean absolute) {
		final Calendar now = Calendar.getInstance();
		final int startYear = 2006;
		final int curYear = now.get(Calendar.YEAR);
		// Whole years since the start year as 365-day blocks, plus a leap-day count term.
		int days = (curYear - startYear) * 365 + (curYear - 2005) / 4;
		final int curMonth = now.get(Calendar.MONTH);
		for (int i = 0; i < curMonth; ++i) {
			days += DCHead.monthDays[i];
		}
		if (curMonth > 1 && curYear % 4 == 0) {
			++days;
		}
		int dayIndex = days + now.get(Calendar.DAY_OF_MONTH);
		if (!absolute) {
			// Subtracting startDay - 1 makes the reset day 1: with startDay 100, an absolute day
			// 102 gives 3.
			dayIndex -= DCHead.startDay - 1;
		}
		return dayIndex;
	}

	/**
	 * Sets up the given screen id, then records it and empties the input queue so input aimed at
	 * the old screen is not replayed.
	 */
	public final void changeScreen(final int screenId) {
		switch (screenId) {
			case 0: {
				GameScreen2.storeItem(0, 3, null, 0);
				GameScreen2.storeItem(5, 7, null, 2);
				this.mainMenu = new TextWrapper();
				final String[][] sets = GameScreen2.getSets();
				// One list entry per available set, labelled with the set's first string.
				this.mainMenu.setup(0, sets.length, DCHead.screenWidth, DCHead.screenHeight, 3, 8);
				for (int i = 0; i < sets.length; ++i) {
					this.mainMenu.addItem(i, 0, sets[i][0], -1, 101);
				}
				this.mainMenu.setFocus(0, 0);
				// Before loading the picker has no title; when reopened from options, screens
				// exist and a titled list is shown.
				if (DCHead.screens == null) {
					this.mainMenu.setFocus(-1, 1);
				} else {
					this.mainMenu.setTitle(GameScreen2.readString(131), (Image) null, 1);
					this.mainMenu.setFocus(5, 1);
				}
				this.mainMenu.reset();
				break;
			}
			case 1: {
				GameScreen2.clearSoftKeys();
				// Soft keys 2 and 7 are the two answers dispatchEvent handles: 2 turns sound on, 7
				// turns it off.
				GameScreen2.setSoftKey(2, 0);
				GameScreen2.setSoftKey(7, 0);
				break;
			}
			case 2: {
				GameScreen2.clearSoftKeys();
				this.idleTimer = 0;
				break;
			}
			case 4: {
				DCHead.screens[DCHead.screenIndex].reset();
				DCHead.screens[DCHead.screenIndex].activate();
				break;
			}
			case 5: {
				if (DCHead.hasItemThree) {
					GameScreen2.clearSoftKeys();
					// Progress is drawn at 30 and 70 percent while the view is prepared; mode 0
					// when opened from the main menu, 1 otherwise.
					this.beginTransition(30);
					if (DCHead.screenIndex == 0) {
						this.onlineScoresView.setMode(0);
					} else {
						this.onlineScoresView.setMode(1);
					}
					this.beginTransition(70);
					this.onlineScoresView.advance(1);
					break;
				}
				break;
			}
			case 6: {
				// The check reads the id before it is updated below, so only leaving the splash
				// resets to screen 0 and frees the splash images.
				if (DCHead.currentScreenId == 2) {
					DCHead.screenIndex = 0;
					this.splashImages = null;
				}
				DCHead.frameCounter = 0;
				DCHead.maxFrames = 9;
				GameScreen2.clearSoftKeys();
				this.titles = new String[]{
					GameScreen2.readString(95), GameScreen2.readString(96), GameScreen2.readString(97), GameScreen2.readString(98)
				};
				this.subTitles = new String[]{
					GameScreen2.readString(158), GameScreen2.readString(159), GameScreen2.readString(157)
				};
				// The first load runs nine image steps; if images already exist, counting starts
				// at 9 and only screen builds remain.
				if (DCHead.chartImages == null) {
					DCHead.chartImages = new Image[9];
				} else {
					DCHead.frameCounter = 9;
				}
				if (DCHead.screens == null) {
					// Without screens, 25 more steps run, each building screen frameCounter - 9.
					DCHead.maxFrames += 25;
				}
				break;
			}
			case 7: {
				GameScreen2.clearMusic();
				GameScreen2.clearSoftKeys();
				// The game class follows the kind in slotOrder; kinds 8 to 11 share PuzzleBoard,
				// whose static mode must be set before construction.
				if (DCHead.slotOrder[DCHead.selectedSlot] == 0) {
					this.currentState = new NumberRowScreen(this);
					break;
				}
				if (DCHead.slotOrder[DCHead.selectedSlot] == 2) {
					this.currentState = new EquationScreen(this);
					break;
				}
				if (DCHead.slotOrder[DCHead.selectedSlot] == 1) {
					this.currentState = new EquationPuzzleScreen(this);
					break;
				}
				if (DCHead.slotOrder[DCHead.selectedSlot] == 3) {
					this.currentState = new ScoreCounter(this);
					break;
				}
				if (DCHead.slotOrder[DCHead.selectedSlot] == 4) {
					this.currentState = new ScrollingDigitScreen(this);
					break;
				}
				if (DCHead.slotOrder[DCHead.selectedSlot] == 5) {
					this.currentState = new PathBoardScreen(this);
					break;
				}
				if (DCHead.slotOrder[DCHead.selectedSlot] == 6) {
					this.currentState = new SlotMachine(this);
					break;
				}
				if (DCHead.slotOrder[DCHead.selectedSlot] == 7) {
					this.currentState = new ChoiceHistoryScreen(this);
					break;
				}
				if (DCHead.slotOrder[DCHead.selectedSlot] == 11) {
					PuzzleBoard.mode = 0;
					this.currentState = new PuzzleBoard(this);
					break;
				}
				if (DCHead.slotOrder[DCHead.selectedSlot] == 10) {
					PuzzleBoard.mode = 3;
					this.currentState = new PuzzleBoard(this);
					break;
				}
				if (DCHead.slotOrder[DCHead.selectedSlot] == 9) {
					PuzzleBoard.mode = 2;
					this.currentState = new PuzzleBoard(this);
					break;
				}
				if (DCHead.slotOrder[DCHead.selectedSlot] == 8) {
					PuzzleBoard.mode = 1;
					this.currentState = new PuzzleBoard(this);
					break;
				}
				break;
			}
			case 8: {
				GameScreen2.clearSoftKeys();
				this.mainMenu = new TextWrapper();
				final String[][] sets = GameScreen2.getSets();
				this.mainMenu.setup(1, 1, DCHead.screenWidth, DCHead.screenHeight, 0, 8);
				this.mainMenu.setTitle(GameScreen2.readString(131), (Image) null, 1);
				// Confirmation names the chosen set, so chosenSet must already be valid.
				this.mainMenu.addItem(0, 1, GameScreen2.formatString(GameScreen2.readString(138), new String[]{
					sets[this.chosenSet][0]
				}), -1, 101);
				this.mainMenu.setFocus(6, 1);
				this.mainMenu.setFocus(13, 0);
				this.mainMenu.reset();
				break;
			}
			case 9: {
				if (DCHead.hasItemSix) {
					SmsFlow.setMessage(GameScreen2.readString(220));
					GameScreen2.clearSoftKeys();
					break;
				}
				break;
			}
			case 10: {
				if (DCHead.hasItemFive) {
					GameScreen2.clearSoftKeys();
					break;
				}
				break;
			}
		}
		DCHead.currentScreenId = screenId;
		this.pendingEvent = -999;
		this.pendingArg = -999;
	}

	/**
	 * Positions completed today (state 2); 3 means the day's run is finished.
	 */
	public static int countInUse() {
		int count = 0;
		for (int i = 0; i < 12; ++i) {
			if (DCHead.slotState[i] == 2) {
				++count;
			}
		}
		return count;
	}

	/**
	 * Counts positions whose kind is enabled, 12 with the current table.
	 */
	public static int countEnabledSlots() {
		int count = 0;
		for (int i = 0; i < 12; ++i) {
			if (DCHead.slotEnabled[DCHead.slotOrder[i]]) {
				++count;
			}
		}
		return count;
	}

	/**
	 * Codes 0 and 1 mute playAudio and mark a running game busy.
	 */
	public final void setState(final int code) {
		if (code == 0 || code == 1) {
			this.soundMuted = true;
			if (DCHead.currentScreenId == 7) {
				this.currentState.busy = true;
			}
		}
	}

	/**
	 * Registers fixed entries with GameScreen2 before screen 1 is opened, both at launch and after
	 * a set is picked.
	 */
	public static void registerItems() {
		GameScreen2.storeItem(0, 3, null, 0);
		GameScreen2.storeItem(1, 2, null, 0);
		GameScreen2.storeItem(2, 4, null, 0);
		GameScreen2.storeItem(3, 5, null, 1);
		GameScreen2.storeItem(4, 6, null, 1);
		GameScreen2.storeItem(5, 7, null, 2);
		GameScreen2.storeItem(6, 8, null, 3);
		GameScreen2.storeItem(7, 9, null, 2);
		GameScreen2.storeItem(8, 10, null, 4);
		GameScreen2.storeItem(11, 174, null, 2);
		GameScreen2.storeItem(9, 11, GameScreen2.loadImage(65543), 2);
		GameScreen2.storeItem(104, 156, GameScreen2.loadImage(65579), 0);
		GameScreen2.storeItem(12, 156, null, 0);
		GameScreen2.storeItem(10, 12, null, 2);
		GameScreen2.storeItem(13, 37, null, 2);
		GameScreen2.storeItem(103, 155, null, 2);
	}

	// Linear congruential generator; returns a value in [0, range).
	public final int nextRandom(final int range) {
		// Multiplies and adds the same constant, wrapping in 32 bits.
		this.randomSeed = -1644122275 * this.randomSeed - 1644122275;
		// Scales the low 16 bits into [0, range): with range 4 and low bits 49152, 4 * 49152 >>>
		// 16 gives 3.
		return range * (this.randomSeed & 65535) >>> 16;
	}

	public final void resetRandomSeed() {
		// Keeps only the low 32 bits of the clock.
		this.randomSeed = (int) System.currentTimeMillis();
	}

	/**
	 * Advances the game once enough time has built up: drains queued input first, then updates the
	 * active screen id and marks the frame dirty.
	 */
	public final void tick(final int raw) {
		DCHead.elapsedTicks = Math.max(1, raw);
		final int accumulated = DCHead.elapsedTicks + DCHead.tickAccumulator;
		// only advance once at least 10 ms have built up
		if (accumulated < 10) {
			// Three ticks of 4 carry 4, then 8, and the third advances with frameDelta 12.
			DCHead.tickAccumulator = accumulated;
			return;
		}
		DCHead.tickAccumulator = 0;
		// Caps a long pause at 200 so timers and animations do not jump.
		DCHead.frameDelta = Math.min(200, accumulated);
		DCHead.elapsedTicks = Math.max(DCHead.elapsedTicks, DCHead.frameDelta);
		if (this.pendingArg != -999) {
			final int evt = this.pendingEvent;
			final int arg = this.pendingArg;
			// The queue is emptied before dispatch, so the handler always starts from an empty
			// queue.
			this.pendingEvent = -999;
			this.pendingArg = -999;
			this.dispatchEvent(evt, arg);
			if (this.soundMuted && (arg == 0 || ((evt == 0 || evt == 1 || evt == 5) && arg == 3))) {
				this.soundMuted = false;
			}
		}
		// Screen size is read every tick, so layouts follow any change.
		DCHead.screenWidth = GameScreen2.screenWidth();
		DCHead.screenHeight = GameScreen2.screenHeight();
		if (DCHead.firstRun) {
			this.initSession();
		} else if (DCHead.hasItemThree && DCHead.currentScreenId == 5) {
			// When the view reports 1 it is done and the menu screens return.
			if (this.onlineScoresView.advance(DCHead.elapsedTicks) == 1) {
				this.changeScreen(4);
			}
		} else if (DCHead.hasItemFive && DCHead.currentScreenId == 10) {
			if (AdManager.pollAd(DCHead.elapsedTicks) != 0) {
				this.changeScreen(4);
			}
		} else if (DCHead.hasItemSix && DCHead.currentScreenId == 9) {
			if (SmsFlow.step(DCHead.elapsedTicks) != 0) {
				this.changeScreen(4);
			}
		} else if (DCHead.currentScreenId == 0 || DCHead.currentScreenId == 8) {
			this.mainMenu.update(DCHead.elapsedTicks);
		} else if (DCHead.currentScreenId == 2) {
			this.idleTimer += DCHead.frameDelta;
			if (this.idleTimer > 6000) {
				this.changeScreen(6);
			}
		} else if (DCHead.currentScreenId == 6) {
			// Loading steps: below 9 load one chart image, from 9 on build screen frameCounter -
			// 9, and pass maxFrames to show the menus.
			if (DCHead.frameCounter < 9 && DCHead.imageIds[DCHead.frameCounter] != -1) {
				DCHead.chartImages[DCHead.frameCounter] = GameScreen2.loadImage(DCHead.imageIds[DCHead.frameCounter]);
			} else if (DCHead.frameCounter >= 9) {
				this.buildScreen(DCHead.frameCounter - 9);
			}
			++DCHead.frameCounter;
			if (DCHead.frameCounter > DCHead.maxFrames) {
				this.changeScreen(4);
			}
		} else if (DCHead.currentScreenId == 4) {
			this.animTimer += DCHead.elapsedTicks;
			// Message timers only count down while their screen is shown.
			if (DCHead.screenIndex == 5 && this.newBestTimer > 0) {
				this.newBestTimer -= DCHead.elapsedTicks;
			}
			if (DCHead.screenIndex == 6 && this.unlockTimer > 0) {
				this.unlockTimer -= DCHead.elapsedTicks;
			}
			final int[] action;
			// A screen returns an event array when an item or soft key was chosen.
			if ((action = DCHead.screens[DCHead.screenIndex].update(DCHead.elapsedTicks)) != null) {
				this.handleEvent(action);
			}
		} else if (DCHead.currentScreenId == 7) {
			this.currentState.advance(DCHead.frameDelta, DCHead.elapsedTicks);
			if (this.currentState.state == 4) {
				if (DCHead.selectMode == 1) {
					// Once a pinned position has been played, the pin is cleared so later picks
					// are random again.
					if (DCHead.pinnedSlots[DCHead.selectedSlot % 3] == DCHead.selectedSlot) {
						DCHead.pinnedSlots[DCHead.selectedSlot % 3] = -1;
					}
					final int bonus = this.recordScore(this.currentState.score);
					DCHead.screens[6].setFocus(1, 0);
					DCHead.screens[6].setFocus(-1, 1);
					int i;
					// When the day is complete, today's average is inserted into the descending
					// best list and lower entries shift down; i stays 4 when it does not place.
					// With {500, 300, 0, 0, 0} and 400 the list becomes {500, 400, 300, 0, 0}.
					for (i = 4; countInUse() == 3 && i >= 0 && DCHead.chartData[14][1] > DCHead.topScores[i]; --i) {
						if (i < 4) {
							DCHead.topScores[i + 1] = DCHead.topScores[i];
						}
						DCHead.topScores[i] = DCHead.chartData[14][1];
					}
					// The best list screen is rebuilt, and the result submitted, only when the
					// average placed.
					if (i != 4) {
						this.buildScreen(24);
						if (DCHead.hasItemThree && !DCHead.debugMode) {
							this.onlineScoresView.addEntry(0, new int[]{
								DCHead.chartData[14][1]
							}, null);
						}
					}
					DCHead.screenIndex = 6;
					this.saveState();
					// Plays one sound when a new position unlocked and another when the day was
					// completed.
					if (bonus == 1) {
						this.playAudio(65541, 1, 2);
					} else if (bonus == 2) {
						this.playAudio(65538, 1, 2);
					}
				} else if (DCHead.selectMode == 0) {
					this.insertScore(this.currentState.score);
					this.buildScreen(5);
					DCHead.screenIndex = 5;
				} else if (DCHead.selectMode == 2) {
					this.listValues[this.listCount][0] = this.currentState.score;
					// Strictly greater, so on a tie the earlier player stays the leader.
					if (this.listValues[this.listCount][0] > this.listValues[this.bestIndex][0]) {
						this.bestIndex = this.listCount;
					}
					++this.listCount;
					this.buildScreen(15);
					DCHead.screenIndex = 15;
				}
				if (DCHead.hasItemThree && !DCHead.debugMode) {
					// Submits a compressed score: below 6000 it is score / 20 + 50, so 4000 sends
					// 250; above, (score - 6000) / 40 + 350, so 8000 sends 400.
					if (this.currentState.score < 6000) {
						this.onlineScoresView.addEntry(-1, new int[]{
							this.currentState.score / 20 + 50
						}, null);
					} else {
						this.onlineScoresView.addEntry(-1, new int[]{
							(this.currentState.score - 6000) / 40 + 350
						}, null);
					}
				}
				// The game is dropped before returning to the menu state, which shows the screen
				// chosen above.
				this.currentState = null;
				this.changeScreen(4);
				DCHead.screens[DCHead.screenIndex].reset();
			} else if (this.currentState.state == 7) {
				DCHead.screenIndex = 0;
				this.playAudio(65536, -1, 1);
				this.changeScreen(4);
				DCHead.screens[DCHead.screenIndex].reset();
				this.currentState = null;
			}
		}
		this.dirty = true;
	}

	/**
	 * event[0] of 1 means a list item was chosen and event[1] is its code; otherwise event[1] is a
	 * soft key action. After any change of screenIndex in the menu state, the new screen is reset
	 * and activated.
	 */
	public final void handleEvent(final int[] event) {
		final int oldScreen = DCHead.screenIndex;
		if (event[0] == 1) {
			if (event[1] == 102) {
				exiting = true;
			} else if (event[1] == 115) {
				this.changeScreen(0);
			} else if (DCHead.hasItemThree && event[1] == 103) {
				this.changeScreen(5);
			} else if (DCHead.hasItemSix && event[1] == 105) {
				this.changeScreen(9);
			} else if (DCHead.hasItemFive && event[1] == 104) {
				this.changeScreen(10);
			} else if (event[1] >= 150 && event[1] < 162) {
				DCHead.selectedSlot = event[1] - 150;
				boolean found = false;
				// The list decides the mode: the today list accepts only picks still in state 3,
				// single play and round lists accept any reachable position.
				if (DCHead.screenIndex == 3) {
					if (DCHead.slotState[DCHead.selectedSlot] == 3) {
						DCHead.selectMode = 1;
						found = true;
					}
				} else if (DCHead.screenIndex == 4) {
					if (DCHead.slotState[DCHead.selectedSlot] > 0 || DCHead.debugMode) {
						DCHead.selectMode = 0;
						found = true;
					}
				} else if (DCHead.screenIndex == 13) {
					// Round results are cleared as soon as a slot is chosen from the round list.
					this.listCount = 0;
					this.bestIndex = 0;
					for (int i = 0; i < this.listSize; ++i) {
						this.listValues[i][0] = 0;
					}
					if (DCHead.slotState[DCHead.selectedSlot] > 0 || DCHead.debugMode) {
						DCHead.selectMode = 2;
						found = true;
					}
				}
				if (found) {
					this.changeScreen(7);
				}
			} else if (event[1] > 109 && event[1] < 114) {
				DCHead.screenIndex = 17;
				this.listSize = event[1] - 109;
				this.listValues = new int[this.listSize][2];
				this.buildScreen(16);
			} else if (DCHead.screenIndex == 0 && event[1] == 1 && this.stage == 0) {
				this.buildScreen(18);
				this.stage = 1;
				DCHead.screenIndex = 18;
			} else if (DCHead.screenIndex == 9) {
				// On the help screen the chosen code becomes the page to build.
				DCHead.helpPage = event[1];
				this.buildScreen(9);
				DCHead.screens[DCHead.screenIndex].reset();
				DCHead.screens[DCHead.screenIndex].activate();
			} else if (event[1] == 106) {
				GameScreen2.clearMusic();
				// Switches sound to the opposite of the current music volume; the argument to
				// activate keeps focus on the toggled entry.
				setSound(GameScreen2.getMusicVolume() == 0);
				if (GameScreen2.getMusicVolume() != 0) {
					this.playAudio(65536, -1, 1);
				}
				this.buildScreen(8);
				DCHead.screens[DCHead.screenIndex].reset();
				DCHead.screens[DCHead.screenIndex].activate(0);
			} else if (event[1] == 107) {
				GameScreen2.setVibration(!GameScreen2.isVibrationEnabled());
				this.vibrationEnabled = GameScreen2.isVibrationEnabled();
				this.buildScreen(8);
				DCHead.screens[DCHead.screenIndex].reset();
				DCHead.screens[DCHead.screenIndex].activate(1);
			} else if (event[1] == 114) {
				this.hintsOn = !this.hintsOn;
				this.buildScreen(8);
				// Only the hint toggle is saved here; the vibration choice is saved with the next
				// state save.
				this.saveState();
				DCHead.screens[DCHead.screenIndex].reset();
				DCHead.screens[DCHead.screenIndex].activate(2);
			} else if (event[1] == 6) {
				DCHead.screens[6].nextScreen = 2;
				DCHead.screenIndex = event[1];
			} else if (event[1] == 3 && countInUse() == 3) {
				DCHead.screens[6].nextScreen = 2;
				DCHead.screenIndex = 6;
			} else if (event[1] != 101) {
				DCHead.screenIndex = event[1];
			}
		} else {
			switch (event[1]) {
				case 1: {
					// Soft key 1 after single play leads on to screen 19 and restarts the music.
					if (DCHead.screenIndex == 5) {
						this.newBestTimer = 0;
						DCHead.screenIndex = 19;
						this.playAudio(65536, -1, 1);
						break;
					}
					// Leaving the bar chart returns to screen 2; in tutorial stage 2 the tutorial
					// moves on to stage 3 instead.
					if (DCHead.screenIndex == 7) {
						DCHead.screenIndex = 2;
						if (this.stage == 2) {
							this.buildScreen(18);
							DCHead.screenIndex = 18;
							this.stage = 3;
							this.saveState();
						}
						DCHead.screens[7].setFocus(-1, 0);
						DCHead.screens[7].setFocus(5, 1);
						break;
					}
					if (DCHead.screenIndex == 21) {
						DCHead.screenIndex = 2;
						DCHead.screens[21].setFocus(-1, 0);
						DCHead.screens[21].setFocus(5, 1);
						break;
					}
					if (DCHead.screenIndex == 6) {
						// The tutorial step wins; otherwise an optional prompt may appear, then
						// the bar chart for a finished day, else back to screen 2.
						if (this.stage == 1) {
							this.buildScreen(18);
							DCHead.screenIndex = 18;
							this.stage = 2;
							this.saveState();
						} else if (DCHead.hasItemThree && countInUse() == 3 && !DCHead.debugMode && DCHead.chartData[14][1] == DCHead.topScores[0] && DCHead.topScores[1] != 0) {
							this.choiceKind = 0;
							this.buildScreen(20);
							DCHead.screenIndex = 20;
						} else if (DCHead.hasItemFive && countInUse() == 3 && (DCHead.lastSlot + 1) % 3 == 0 && DCHead.lastSlot + 1 > 3 && this.slotRewards[DCHead.lastSlot] == DCHead.streakCount) {
							this.choiceKind = 1;
							this.buildScreen(20);
							DCHead.screenIndex = 20;
						} else if (DCHead.hasItemSix && countInUse() == 3 && DCHead.streakCount % 7 == 0) {
							this.choiceKind = 2;
							this.buildScreen(20);
							DCHead.screenIndex = 20;
						} else if (countInUse() == 3) {
							DCHead.screenIndex = 7;
							DCHead.screens[7].setFocus(-1, 1);
							DCHead.screens[7].setFocus(1, 0);
						} else {
							DCHead.screenIndex = 2;
							this.playAudio(65536, -1, 1);
						}
						DCHead.screens[6].setFocus(-1, 0);
						DCHead.screens[6].setFocus(5, 1);
						break;
					}
					if (DCHead.screenIndex == 15) {
						// While players remain, the next game starts; otherwise the leader gets a
						// round win and the tally shows.
						if (this.listCount < this.listSize) {
							this.changeScreen(7);
						} else {
							++this.listValues[this.bestIndex][1];
							this.buildScreen(16);
							DCHead.screenIndex = 17;
						}
						break;
					}
					if (DCHead.screenIndex == 18) {
						if (this.stage == 1) {
							// Sets selectedSlot to 0 and selectMode to 1, then moves to the first
							// enabled kind.
							DCHead.selectMode = (DCHead.selectedSlot = 0) + 1;
							while (!DCHead.slotEnabled[DCHead.slotOrder[DCHead.selectedSlot]]) {
								++DCHead.selectedSlot;
							}
							this.changeScreen(7);
						} else if (this.stage == 2) {
							DCHead.screenIndex = 7;
							DCHead.screens[7].setFocus(-1, 1);
							DCHead.screens[7].setFocus(1, 0);
						} else if (this.stage == 3) {
							DCHead.screenIndex = 21;
							DCHead.screens[21].setFocus(-1, 1);
							DCHead.screens[21].setFocus(1, 0);
						}
						break;
					}
					break;
				}
				case 2: {
					// Confirming on screen 11 wipes all progress through resetGame.
					if (DCHead.screenIndex == 11) {
						GameScreen2.clearSoftKeys();
						this.resetGame();
						DCHead.screenIndex = 2;
						break;
					}
					if (DCHead.screenIndex == 22) {
						exiting = true;
						break;
					}
					if (DCHead.screenIndex == 23) {
						DCHead.screenIndex = 0;
						break;
					}
					if (DCHead.screenIndex == 20) {
						DCHead.screenIndex = 7;
						DCHead.screens[7].setFocus(-1, 1);
						DCHead.screens[7].setFocus(1, 0);
						// Accepting the prompt opens the view for choiceKind.
						if (DCHead.hasItemThree && this.choiceKind == 0) {
							this.changeScreen(5);
						} else if (DCHead.hasItemSix && this.choiceKind == 2) {
							this.changeScreen(9);
						} else if (DCHead.hasItemFive && this.choiceKind == 1) {
							this.changeScreen(10);
						}
						break;
					}
					break;
				}
				case 5: {
					// Back on a help page returns through the page's back target, staying on
					// screen 9.
					if (DCHead.screenIndex == 9 && DCHead.helpPage != 0) {
						DCHead.helpPage = DCHead.screens[DCHead.screenIndex].nextScreen;
						this.buildScreen(9);
						DCHead.screens[DCHead.screenIndex].reset();
						break;
					}
					DCHead.screenIndex = DCHead.screens[DCHead.screenIndex].nextScreen;
					break;
				}
				case 6: {
					exiting = true;
					break;
				}
				case 7: {
					if (DCHead.screenIndex == 11) {
						DCHead.screenIndex = 2;
						break;
					}
					if (DCHead.screenIndex == 22) {
						DCHead.screenIndex = 0;
						break;
					}
					if (DCHead.screenIndex == 23) {
						DCHead.screenIndex = 17;
						break;
					}
					if (DCHead.screenIndex == 20) {
						DCHead.screenIndex = 7;
						DCHead.screens[7].setFocus(-1, 1);
						DCHead.screens[7].setFocus(1, 0);
						break;
					}
					break;
				}
				case 13: {
					if (DCHead.screenIndex == 17) {
						DCHead.screenIndex = 23;
					} else {
						DCHead.screenIndex = 0;
					}
					break;
				}
			}
		}
		if (DCHead.currentScreenId == 4 && DCHead.screenIndex != oldScreen) {
			DCHead.screens[DCHead.screenIndex].reset();
			DCHead.screens[DCHead.screenIndex].activate();
			this.animTimer = 0;
		}
	}

	public static int scaleScore(final int score) {
		int result = 0;
		// Piecewise linear: 0 to 1000 maps to 0 to 3000, 1000 to 7000 to 3000 to 9000, above 7000
		// rises by a quarter. 4000 gives 6000 and 11000 gives 10000.
		if (score > 7000) {
			result = 9000 + (score - 7000) * 2000 / 8000;
		} else if (score > 1000) {
			result = 3000 + (score - 1000) * 6000 / 6000;
		} else {
			result = 0 + (score - 0) * 3000 / 1000;
		}
		return result;
	}

	/**
	 * Records a daily-run score: updates the column weight and today's average, marks the slot
	 * done, and on completing the day raises the streak and may unlock a position. Returns 2 on
	 * unlock, 1 on day completion, otherwise 0.
	 */
	public final int recordScore(final int score) {
		int result = 0;
		final int[] weights = DCHead.weights;
		final int n = DCHead.selectedSlot % 3;
		// The old weight keeps four fifths: 9000 with score 500 becomes 7700.
		weights[n] = 4 * DCHead.weights[n] / 5 + score;
		// running weighted average of today's scores
		final int total = DCHead.chartData[14][1] * DCHead.chartData[14][2];
		++DCHead.chartData[14][2];
		final int weighted = total + (DCHead.chartData[14][2] + 20) * score / 20;
		DCHead.chartData[14][1] = weighted / DCHead.chartData[14][2];
		DCHead.slotState[DCHead.selectedSlot] = 2;
		this.unlockTimer = 0;
		if (countInUse() == 3) {
			++DCHead.streakCount;
			if (nextBonusSlot() != -1 && DCHead.streakCount == this.slotRewards[nextBonusSlot()]) {
				// The unlocked position becomes lastSlot, is pinned to its column for the next
				// pick and becomes reachable; the message shows for 3000 ms.
				DCHead.pinnedSlots[(DCHead.lastSlot = nextBonusSlot()) % 3] = DCHead.lastSlot;
				DCHead.slotState[DCHead.lastSlot] = 1;
				this.unlockTimer = 3000;
				result = 2;
			} else {
				result = 1;
			}
		}
		// Progress is drawn at 10 to 90 percent between the five screen rebuilds.
		this.beginTransition(10);
		this.buildScreen(12);
		this.beginTransition(30);
		this.buildScreen(3);
		this.beginTransition(50);
		this.buildScreen(4);
		this.beginTransition(70);
		this.buildScreen(13);
		this.beginTransition(90);
		this.buildScreen(6);
		return result;
	}

	/**
	 * First enabled position after lastSlot, or -1 when none remains; with lastSlot 2 it is 3.
	 */
	public static int nextBonusSlot() {
		int bonus = DCHead.lastSlot;
		++bonus;
		while (bonus < 12 && !DCHead.slotEnabled[DCHead.slotOrder[bonus]]) {
			++bonus;
		}
		if (bonus >= 12 || !DCHead.slotEnabled[DCHead.slotOrder[bonus - 1]]) {
			bonus = -1;
		}
		return bonus;
	}

	/**
	 * Inserts into the slot's descending top three; position ends where the score landed, or 3 if
	 * it did not place. With {500, 300, 100} and 400 the list becomes {500, 400, 300}.
	 */
	public final void insertScore(final int score) {
		int position;
		for (position = 3; position > 0 && score > DCHead.slotScores[DCHead.selectedSlot][position - 1]; --position) {
			if (position < 3) {
				DCHead.slotScores[DCHead.selectedSlot][position] = DCHead.slotScores[DCHead.selectedSlot][position - 1];
			}
			DCHead.slotScores[DCHead.selectedSlot][position - 1] = score;
		}
		boolean newRecord = false;
		// A new best shows the message only if an earlier score exists.
		if (position == 0) {
			if (DCHead.slotScores[DCHead.selectedSlot][1] > 0) {
				this.newBestTimer = 3000;
				newRecord = true;
			}
			this.buildScreen(12);
		}
		// State is saved only when the score placed.
		if (position < 3) {
			this.saveState();
		} else {
			this.newBestTimer = 0;
		}
		if (newRecord) {
			this.playAudio(65537, 1, 2);
		}
	}

	/**
	 * Input is dropped before the first screen, during loading and while a message shows, and type
	 * 1 is ignored; anything else replaces the queued input for tick.
	 */
	public final void update(final int action, final int actionType) {
		if (DCHead.currentScreenId != -1 && DCHead.currentScreenId != 6 && this.newBestTimer <= 0 && this.unlockTimer <= 0) {
			if (actionType != 1) {
				this.pendingEvent = action;
				this.pendingArg = actionType;
			}
			return;
		}
	}

	public final void dispatchEvent(final int action, final int actionType) {
		int key = 0;
		if (actionType == 0) {
			// Only type 0 is mapped to a key code; other types use the action directly.
			key = GameScreen2.mapKey(action);
		}
		switch (DCHead.currentScreenId) {
			case 0: {
				if (actionType == 3 && action == 5) {
					this.changeScreen(4);
					break;
				}
				// Soft key 0 or mapped key 53 confirms a set: on first launch it goes to the sound
				// question, afterwards to the confirmation panel.
				if ((actionType == 3 && action == 0) || (actionType == 0 && key == 53)) {
					if (DCHead.screens == null) {
						this.chosenSet = this.mainMenu.selectedIndex;
						GameScreen2.setCurrentSet(this.chosenSet);
						this.saveState();
						registerItems();
						this.changeScreen(1);
						break;
					}
					this.chosenSet = this.mainMenu.selectedIndex;
					this.saveState();
					this.changeScreen(8);
					break;
				} else if (actionType == 0 && (key == 50 || key == 56)) {
					this.mainMenu.onKey(action, actionType);
					// On first launch moving through the list switches the current set
					// immediately.
					if (DCHead.screens == null) {
						GameScreen2.setCurrentSet(this.mainMenu.selectedIndex);
						GameScreen2.storeItem(0, 3, null, 0);
						this.mainMenu.setFocus(0, 0);
						this.mainMenu.setFocus(-1, 1);
						this.mainMenu.reset();
						break;
					}
					break;
				} else {
					break;
				}
			}
			case 1: {
				if (actionType == 3) {
					if (action == 2) {
						this.soundMuted = false;
						setSound(true);
						this.playAudio(65536, -1, 1);
					} else if (action == 7) {
						setSound(false);
					}
					this.changeScreen(2);
					break;
				}
				break;
			}
			case 2: {
				if (actionType == 0) {
					// A key on the first image skips to the second; a later key ends the splash.
					if (this.idleTimer < 3000) {
						this.idleTimer = 3001;
						break;
					}
					this.idleTimer = 6001;
					break;
				} else {
					break;
				}
			}
			case 4: {
				DCHead.screens[DCHead.screenIndex].onKey(action, actionType);
				break;
			}
			case 5: {
				if (DCHead.hasItemThree) {
					this.onlineScoresView.handleKey(action, actionType);
					break;
				}
				break;
			}
			case 7: {
				this.currentState.onKeyPress(action, actionType);
				break;
			}
			case 8: {
				if (actionType == 3 && action == 13) {
					DCHead.screenIndex = 0;
					this.changeScreen(4);
					break;
				}
				if (actionType == 3 && action == 6) {
					exiting = true;
					break;
				}
				if (actionType == 0 && (key == 50 || key == 56)) {
					this.mainMenu.onKey(action, actionType);
					break;
				}
				break;
			}
			case 9: {
				if (DCHead.hasItemSix) {
					SmsFlow.handleKey(action, actionType);
					break;
				}
				break;
			}
			case 10: {
				if (DCHead.hasItemFive) {
					AdManager.handleKey(action, actionType);
					break;
				}
				break;
			}
		}
	}

	public static void setSound(final boolean on) {
		// On sets music and sound volume to 3, off sets both to 0.
		final int vol = on ? 3 : 0;
		GameScreen2.setMusicVolume(vol);
		GameScreen2.setSoundVolume(vol);
	}

	public final String[][] getMenuItems() {
		return new String[][]{
			new String[]{
				GameScreen2.readString(228), GameScreen2.readString(229)
			}
		};
	}

	public final String getText(final int value) {
		return formatCents(value);
	}

	/**
	 * Draws only after a tick has advanced; the progress bar after beginTransition takes priority
	 * and is drawn alone.
	 */
	public final void paintFrame(final Graphics g) {
		if (this.progressOnly) {
			drawTransition(g);
			this.progressOnly = false;
			return;
		}
		if (!this.dirty) {
			return;
		}
		g.setColor(16777215);
		g.fillRect(0, 0, DCHead.screenWidth, DCHead.screenHeight);
		switch (DCHead.currentScreenId) {
			case 0: {
				this.mainMenu.paint(g, 0, 0);
				break;
			}
			case 1: {
				this.drawSoundQuestion(g);
				break;
			}
			case 2: {
				this.drawSplash(g);
				break;
			}
			case 4: {
				TextWrapper.drawPanel(g, 0, 0, DCHead.screenWidth, DCHead.screenHeight, 9025292, 11528463, 4);
				DCHead.screens[DCHead.screenIndex].paint(g, 0, 0);
				if (DCHead.screenIndex == 7) {
					this.drawBarChart(g);
				}
				if (DCHead.screenIndex == 21) {
					this.drawPieChart(g);
				}
				// The message flashes while its countdown runs.
				if (DCHead.screenIndex == 5 && this.newBestTimer > 0) {
					this.drawMessage(g, GameScreen2.readString(66), this.newBestTimer);
				}
				if (DCHead.screenIndex == 6 && this.unlockTimer > 0) {
					this.drawMessage(g, GameScreen2.readString(87), this.unlockTimer);
				}
				break;
			}
			case 5: {
				if (DCHead.hasItemThree) {
					TextWrapper.drawPanel(g, 0, 0, DCHead.screenWidth, DCHead.screenHeight, 9025292, 11528463, 4);
					this.onlineScoresView.paint(g);
					break;
				}
				break;
			}
			case 6: {
				drawTransition(g);
				break;
			}
			case 7: {
				g.setColor(16777138);
				g.fillRect(0, 0, DCHead.screenWidth, DCHead.screenHeight);
				this.currentState.draw(g);
				break;
			}
			case 8: {
				TextWrapper.drawPanel(g, 0, 0, DCHead.screenWidth, DCHead.screenHeight, 9025292, 11528463, 4);
				this.mainMenu.paint(g, 0, 0);
				break;
			}
			case 9: {
				if (DCHead.hasItemSix) {
					TextWrapper.drawPanel(g, 0, 0, DCHead.screenWidth, DCHead.screenHeight, 9025292, 11528463, 4);
					SmsFlow.paint(g);
					break;
				}
				break;
			}
			case 10: {
				if (DCHead.hasItemFive) {
					TextWrapper.drawPanel(g, 0, 0, DCHead.screenWidth, DCHead.screenHeight, 9025292, 11528463, 4);
					AdManager.paintAd(g);
					break;
				}
				break;
			}
		}
		if (DCHead.debugMode) {
			g.setColor(16711680);
			g.drawRect(0, 0, DCHead.screenWidth - 1, DCHead.screenHeight - 1);
		}
		this.dirty = false;
	}

	public final void drawMessage(final Graphics g, final String text, final int ticks) {
		// Wraps at screen width minus 8 and falls back from large to medium font if a line is
		// still too wide, rewrapping once; small font is chosen afterwards without rewrapping.
		Font font = this.largeFont;
		String[] lines = TextWrapper.wrap(text, font, DCHead.screenWidth - 8);
		boolean fits = true;
		// fall back to smaller fonts when a line is too wide
		for (int i = 0; i < lines.length; ++i) {
			if (font.stringWidth(lines[i]) > DCHead.screenWidth - 8) {
				font = this.mediumFont;
				fits = false;
			}
		}
		if (!fits) {
			lines = TextWrapper.wrap(text, font, DCHead.screenWidth - 8);
			for (int i = 0; i < lines.length; ++i) {
				if (font.stringWidth(lines[i]) > DCHead.screenWidth - 8) {
					font = this.smallFont;
				}
			}
		}
		final int top = (DCHead.screenHeight - lines.length * (font.getHeight() + 2)) / 2;
		g.setColor(16776960);
		g.setFont(font);
		g.fillRect(2, top - 4, DCHead.screenWidth - 4, lines.length * (font.getHeight() + 2) + 6);
		g.setColor(3244032);
		// Text alternates colour every 500 ms of the given countdown.
		if (ticks % 1000 > 500) {
			g.setColor(5164032);
		}
		for (int i = 0; i < lines.length; ++i) {
			g.drawString(lines[i], DCHead.screenWidth / 2, top + i * (font.getHeight() + 2), 17);
		}
	}

	/**
	 * Rebuilds the legend only when a percentage changed; since the three sum to 100, the first
	 * call always rebuilds.
	 */
	private void updateLabels(final int[] values, final int offset) {
		boolean unchanged = true;
		for (int i = 0; i < 3; ++i) {
			if (this.lastValues[i] != values[i]) {
				unchanged = false;
			}
			this.lastValues[i] = values[i];
		}
		if (unchanged) {
			return;
		}
		int maxWidth = 0;
		for (int i = 0; i < 3; ++i) {
			final String text = this.subTitles[i] + " " + values[i] + "%";
			maxWidth = Math.max(this.mediumFont.stringWidth(text), maxWidth);
			this.labelLines[i] = TextWrapper.wrap(text, this.mediumFont, DCHead.screenWidth - offset);
		}
		// Centres the widest label in the space right of the swatches, or starts at 4 when it does
		// not fit.
		if (maxWidth < DCHead.screenWidth - offset) {
			this.labelX = DCHead.screenWidth - offset - maxWidth >> 1;
		} else {
			this.labelX = 4;
		}
	}

	public final void drawPieChart(final Graphics g) {
		final Font font = this.smallFont;
		g.setFont(font);
		TextWrapper.drawPanel(g, 0, 0, DCHead.screenWidth, DCHead.screenHeight, 9025292, 11528463, 4);
		final int topY = 0;
		// Low 13 bits of the clock give a rotation of 0 to 359 degrees every 8192 ms.
		final int angle = ((int) System.currentTimeMillis() & 8191) * 360 >> 13;
		final int boxSize = Math.min(DCHead.screenHeight, DCHead.screenWidth) / 11;
		final int separation = Math.min(DCHead.screenHeight, DCHead.screenWidth) / 10 + 1;
		final int labelHeight = Math.max(separation, font.getHeight());
		final int legendHeight = labelHeight * 3;
		final int total = DCHead.weights[0] + DCHead.weights[1] + DCHead.weights[2];
		final int[] angles = new int[3];
		// Each slice gets at least 10 degrees and slice 0 takes the remainder; equal weights give
		// 120 each.
		angles[2] = DCHead.weights[2] * 360 / total;
		angles[2] = Math.max(10, angles[2]);
		angles[1] = DCHead.weights[1] * 360 / total;
		angles[1] = Math.max(10, angles[1]);
		angles[0] = 360 - angles[1] - angles[2];
		angles[0] = Math.max(10, angles[0]);
		final int[] percentages = new int[3];
		// Percentages use integer division with the remainder on slice 0: equal weights give 33,
		// 33, 34.
		percentages[2] = DCHead.weights[2] * 100 / total;
		percentages[1] = DCHead.weights[1] * 100 / total;
		percentages[0] = 100 - percentages[2] - percentages[1];
		this.updateLabels(percentages, labelHeight + 1);
		final int height = DCHead.screenHeight - topY - legendHeight - GameScreen2.getSoftKeyHeight();
		// The ellipse keeps a 20:9 width to height ratio and is at most two thirds of the screen
		// wide.
		final int xr = Math.min(height * 20 / 9 >> 1, DCHead.screenWidth / 3);
		final int yr = 9 * xr / 20;
		final int start = (DCHead.screenWidth >> 1) - xr;
		// shadow layer first, then the coloured slices slightly above it
		int startAngle = 0;
		for (int i = 0; i < 3; ++i) {
			g.setColor(this.barShadows[i]);
			g.fillArc(start, topY + (height >> 1) + 4 - yr, 2 * xr, 2 * yr, (startAngle + angle) % 360, angles[i]);
			startAngle += angles[i];
		}
		startAngle = 0;
		for (int i = 0; i < 3; ++i) {
			g.setColor(this.barColors[i]);
			g.fillArc(start, topY + (height >> 1) - yr, 2 * xr, 2 * yr, (startAngle + angle) % 360, angles[i]);
			startAngle += angles[i];
		}
		int top = topY + height;
		final int left = this.labelX;
		for (int i = 0; i < 3; ++i) {
			g.setColor(this.barShadows[i]);
			g.drawRect(left, top + 1, boxSize, boxSize);
			g.setColor(this.barColors[i]);
			g.fillRect(left + 1, top + 2, boxSize - 1, boxSize - 1);
			g.setColor(0);
			// Each legend entry cycles through its wrapped lines once every 4096 ms.
			final int idx = ((int) System.currentTimeMillis() & 4095) * this.labelLines[i].length >> 12;
			g.drawString(this.labelLines[i][idx], left + labelHeight + 2, top + boxSize, 68);
			top += labelHeight;
		}
	}

	public final void drawBarChart(final Graphics g) {
		TextWrapper.drawPanel(g, 0, 0, DCHead.screenWidth, DCHead.screenHeight, 9025292, 11528463, 4);
		g.setFont(this.smallFont);
		final int right = DCHead.screenWidth - 4;
		// Leaves room for the widest axis label, and each day column is one marker image wide plus
		// 2.
		final int width = right - this.smallFont.stringWidth("100");
		final int unit = DCHead.chartImages[3].getWidth() + 2;
		int items;
		if ((items = width / (DCHead.chartImages[3].getWidth() + 2)) < 8) {
			++items;
		}
		final int count = Math.min(items, 15);
		final int top = 3 * this.smallFont.getHeight() / 2;
		final int bottom = DCHead.screenHeight - GameScreen2.getSoftKeyHeight() - DCHead.chartImages[3].getHeight();
		final int xl = 2 + this.smallFont.stringWidth("100");
		g.setColor(16777215);
		g.fillRect(xl + unit / 2, top, 2, bottom - top);
		g.fillRect(xl + unit / 2, bottom - 2, xl + unit / 2 + (count - 1) * unit - (xl + unit / 2), 2);
		for (int i = 0; i < 7; ++i) {
			if (i == 1 || i == 3 || i == 5) {
				++i;
			}
			g.drawLine(xl + unit / 2 - 2, top + i * (bottom - top) / 6, xl + unit / 2 + 2, top + i * (bottom - top) / 6);
		}
		final String yv1 = "80";
		final String yv2 = "40";
		final String yv3 = "120";
		g.setColor(0);
		g.drawString(yv1, xl + unit / 2 - 2, top + 1 * (bottom - top) / 3, 24);
		g.drawString(yv2, xl + unit / 2 - 2, top + 2 * (bottom - top) / 3, 24);
		g.drawString(yv3, xl + unit / 2 - 2, top + 2, 24);
		g.drawString(GameScreen2.readString(154), xl + unit / 2, top - this.smallFont.getHeight(), 17);
		// firstDay places today three columns from the right when enough days exist.
		final int firstDay = Math.max(0, DCHead.chartData[14][0] - (count - 3));
		for (int i = 0; i < 15; ++i) {
			final int day;
			if ((day = DCHead.chartData[i][0] - firstDay) > 0 && day < count) {
				// A past day with no games gets marker 4; today keeps its count.
				if (DCHead.chartData[i][2] == 0 && i != 14) {
					DCHead.chartData[i][2] = 4;
				}
				g.drawImage(DCHead.chartImages[DCHead.chartData[i][2]], xl + day * unit, bottom, 17);
			}
			if (day > 0) {
				final int xc = xl + day * unit;
				// Bar height is the value against 12000 for full height, clamped to the top.
				int barTop = Math.max(top, bottom - 2 - DCHead.chartData[i][1] * (bottom - top - 4) / 12000);
				g.setColor(5085627);
				if (i == 14) {
					// today's bar grows in, then its caption cycles
					final int growTime = 3000 * DCHead.chartData[i][1] / 12000;
					g.setColor(16580608);
					if (this.animTimer > growTime + 500 && this.animTimer < 10000) {
						this.animTimer = 10001;
					}
					if (this.animTimer > 10000) {
						final String[] lines = TextWrapper.wrap(GameScreen2.readString(132) + ": " + DCHead.chartData[i][0] + "\\n" + GameScreen2.readString(133) + ": " + DCHead.chartData[i][1] / 100, this.smallFont, DCHead.screenWidth - (xc - unit / 3));
						final int idx = (this.animTimer - 10000) / 1000 % lines.length;
						int lx = xc - unit / 3;
						lx = Math.min(lx, DCHead.screenWidth - this.smallFont.stringWidth(lines[idx]));
						g.setColor(0);
						// Four offset copies in black form an outline behind the coloured caption.
						g.drawString(lines[idx], lx + 1, barTop - this.smallFont.getHeight(), 20);
						g.drawString(lines[idx], lx - 1, barTop - this.smallFont.getHeight(), 20);
						g.drawString(lines[idx], lx, barTop - this.smallFont.getHeight() + 1, 20);
						g.drawString(lines[idx], lx, barTop - this.smallFont.getHeight() - 1, 20);
						g.setColor(16580608);
						g.drawString(lines[idx], lx, barTop - this.smallFont.getHeight(), 20);
					} else if (this.animTimer < growTime) {
						final int fullBarHeight = DCHead.chartData[i][1] * (bottom - top - 4) / 12000;
						barTop = bottom - 2 - fullBarHeight * this.animTimer / growTime;
					}
				}
				g.fillRect(xc - unit / 3, barTop, 2 * unit / 3, bottom - 2 - barTop);
			}
		}
		// Columns after today are drawn as future days with marker 0.
		for (int i = DCHead.chartData[14][0] + 1 - firstDay; i < count; ++i) {
			if (i > 0 && i < count) {
				g.drawImage(DCHead.chartImages[0], xl + i * unit, bottom, 17);
			}
		}
	}

	/**
	 * Sets the progress to percent of maxFrames and forces an immediate paint, so paintFrame draws
	 * only the bar. With maxFrames 9 and 30 percent, frameCounter becomes 2.
	 */
	public final void beginTransition(final int percent) {
		this.progressOnly = true;
		if (DCHead.maxFrames == 0) {
			DCHead.maxFrames = 100;
		}
		DCHead.frameCounter = percent * DCHead.maxFrames / 100;
		GameScreen2.clearSoftKeys();
		GameScreen2.repaintNow();
	}

	public static void drawTransition(final Graphics g) {
		if (DCHead.firstRun || DCHead.currentScreenId == 6) {
			g.setColor(16777215);
			g.fillRect(0, 0, DCHead.screenWidth, DCHead.screenHeight);
		} else {
			TextWrapper.drawPanel(g, 0, 0, DCHead.screenWidth, DCHead.screenHeight, 9025292, 11528463, 4);
		}
		// Progress runs 0 to 100 over frameCounter 0 to maxFrames + 1.
		final int progress = 100 * DCHead.frameCounter / (DCHead.maxFrames + 1);
		if (DCHead.firstRun || DCHead.currentScreenId == 6) {
			final int fillWidth = 4 * DCHead.screenWidth / 5;
			final int width = progress * fillWidth / 100;
			g.setColor(0);
			g.fillRect((DCHead.screenWidth - fillWidth) / 2 - 1, 3 * DCHead.screenHeight / 4 + 2, fillWidth + 2, 8);
			g.setColor(16777215);
			g.fillRect((DCHead.screenWidth - fillWidth) / 2, 3 * DCHead.screenHeight / 4 + 3, width, 6);
		} else {
			// the bar image holds an empty and a filled cell side by side
			final int cellGap = 2;
			// Cells fit the width: screen width 176 with a 20-wide image gives 14 cells of 12;
			// progress 50 lights up to cell 8.
			final int cells = (DCHead.screenWidth - 2) / (DCHead.barImage.getWidth() / 2 + cellGap);
			final int highlight = progress * cells / 100 + 1;
			int lx = (DCHead.screenWidth - cells * (DCHead.barImage.getWidth() / 2 + cellGap)) / 2;
			for (int i = 0; i < cells; ++i) {
				// Clipping to one cell shows only one half of the image; cells up to highlight are
				// shifted left by half a width to show the other half.
				g.setClip(lx + 1 + i * (DCHead.barImage.getWidth() / 2 + cellGap), 0, DCHead.barImage.getWidth() / 2, DCHead.screenHeight);
				if (i > highlight) {
					g.drawImage(DCHead.barImage, 1 + lx + i * (DCHead.barImage.getWidth() / 2 + cellGap), 3 * DCHead.screenHeight / 4, 20);
				} else {
					g.drawImage(DCHead.barImage, 1 + lx + i * (DCHead.barImage.getWidth() / 2 + cellGap) - DCHead.barImage.getWidth() / 2, 3 * DCHead.screenHeight / 4, 20);
				}
			}
			g.setClip(0, 0, DCHead.screenWidth, DCHead.screenHeight);
		}
	}

	public final void drawSplash(final Graphics g) {
		// The first image shows for 3000 ms, then the second, or text if it is missing.
		if (this.idleTimer < 3000) {
			g.drawImage(this.splashImages[0], DCHead.screenWidth / 2, DCHead.screenHeight / 2, 3);
			return;
		}
		if (this.splashImages[1] != null) {
			g.drawImage(this.splashImages[1], DCHead.screenWidth / 2, DCHead.screenHeight / 2, 3);
			return;
		}
		final Font font = this.largeFont;
		g.setFont(font);
		g.setColor(0);
		final String[] lines = TextWrapper.wrap(GameScreen2.readString(16), font, DCHead.screenWidth - 2);
		final int lineHeight = font.getHeight() + 2;
		final int totalHeight = lines.length * lineHeight;
		for (int i = 0; i < lines.length; ++i) {
			g.drawString(lines[i], DCHead.screenWidth / 2, (DCHead.screenHeight - totalHeight) / 2 + i * lineHeight, 17);
		}
	}

	public final void drawSoundQuestion(final Graphics g) {
		final Font font = this.mediumFont;
		g.setFont(font);
		g.setColor(0);
		final String[] lines = TextWrapper.wrap(GameScreen2.readString(33), font, DCHead.screenWidth - 2);
		final int lineHeight = font.getHeight() + 2;
		// An optional image is stacked above the text and the whole block centred vertically.
		int totalHeight = lines.length * lineHeight;
		int imageHeight = 0;
		if (this.splashImages != null && this.splashImages[2] != null) {
			imageHeight = this.splashImages[2].getHeight() + 2;
		}
		totalHeight += imageHeight;
		if (this.splashImages != null && this.splashImages[2] != null) {
			g.drawImage(this.splashImages[2], DCHead.screenWidth / 2, (DCHead.screenHeight - totalHeight) / 2, 17);
		}
		for (int i = 0; i < lines.length; ++i) {
			g.drawString(lines[i], DCHead.screenWidth / 2, (DCHead.screenHeight - totalHeight) / 2 + imageHeight + i * lineHeight, 17);
		}
	}

	// Formats hundredths as "units.hh" followed by the unit label.
	public static String formatCents(final int amount) {
		final int cents = amount % 100;
		// Remainders below 10 get a leading zero: 1205 gives "12.05" followed by the label, 1234
		// gives "12.34".
		final String paddedCents = (amount % 100 < 10) ? ("0" + cents) : Integer.toString(cents);
		return amount / 100 + "." + paddedCents + " " + GameScreen2.readString(154);
	}

	public final void playAudio(final int code, final int action, final int type) {
		// Muted while soundMuted is set; type 2 plays a sound and any other type plays
		// music.
		if (this.soundMuted) {
			return;
		}
		if (type == 2) {
			GameScreen2.playSound(code, action);
		} else {
			GameScreen2.playMusic(code, action);
		}
	}
}
