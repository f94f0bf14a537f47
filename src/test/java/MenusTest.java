/*
 * Walks DCHead's menu screens with the phone's keys on one launch shared by the class: open sets a
 * list screen, choose moves the highlight and fires, at checks the menu state and screen index,
 * and key returns the text painted after each press. The class setup clears hasItemThree and
 * rebuilds the screens that depend on it before showing the main menu. Tests rely on and reset
 * shared fields such as stage, hintsOn and exiting.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The menu jobs (TextWrapper screens driven by DCHead), walked with the phone's keys. One launch
 * for the class; each test starts from a menu screen it sets. The build runs as without setting 3
 * (no online scores), so the daily menu has its local best-days page (24).
 */
public class MenusTest {
    private static final int UP = Canvas.KEY_NUM2;
    private static final int DOWN = Canvas.KEY_NUM8;
    private static final int FIRE = Canvas.KEY_NUM5;
    /**
     * The soft keys: RIGHT (-7) works as back on every screen here, LEFT (-6) as the other action.
     */
    private static final int LEFT = -6;
    private static final int RIGHT = -7;
    private static DCHead head;

    @BeforeClass
    public static void launch() throws Exception {
        head = Emulator.launchToMenu();
        // As without setting 3: the screens that depend on it are built again.
        Emulator.set(head, "hasItemThree", Boolean.FALSE);
        head.buildScreen(0);
        head.buildScreen(2);
        head.buildScreen(24);
        head.changeScreen(4);
        at(0);
    }


    /** Presses a key and returns what the next frame draws. */
    private static String key(int code) throws Exception {
        Emulator.press(head, code);
        return Emulator.paint(head);
    }

    /**
     * Checks both the menu-screens state 4 and which list it serves.
     */
    private static void at(int screen) throws Exception {
        assertEquals("menu state", 4, Emulator.screenId(head));
        assertEquals("screen", screen, DCHead.screenIndex);
    }

    /**
     * Resets the highlight to the top so choose counts down from entry 0.
     */
    private static void open(int screen) throws Exception {
        DCHead.screenIndex = screen;
        head.changeScreen(4);
        DCHead.screens[screen].selectedIndex = 0;
    }

    /** Moves the highlight down to item, then presses fire. */
    private static String choose(int item) throws Exception {
        // Outside the menu state the main-menu list is used. At most 12 DOWN presses move the
        // highlight to item; the assertion fails when the item cannot be reached, such as a
        // skipped entry.
        TextWrapper list = Emulator.screenId(head) == 4 ? DCHead.screens[DCHead.screenIndex] : head.mainMenu;
        for (int n = 0; n < 12 && list.selectedIndex != item; ++n) {
            key(DOWN);
        }
        assertEquals("highlight", item, list.selectedIndex);
        return key(FIRE);
    }

    private static int slotState(int slot) throws Exception {
        return ((int[]) Emulator.get(head, "slotState"))[slot];
    }

    @Test
    public void mainMenuMovesWrapsSkipsAbsentEntriesAndKeepsTheHighlightOnReturn() throws Exception {
        // Stage 3 keeps main-menu entry 0 leading to screen 1; in the first-day test stage 0 sends
        // FIRE to the tutorial screen 18 instead.
        head.stage = 3;
        open(0);
        key(UP);
        assertEquals("up from the top wraps to About", 6, DCHead.screens[0].selectedIndex);
        // Down from 6 wraps to 0, and the next Down passes over entry 1 to land on 2.
        key(DOWN);
        key(DOWN);
        assertEquals("the absent high-score entry is skipped", 2, DCHead.screens[0].selectedIndex);
        // LEFT on entry 2 opens options, screen 8, and RIGHT returns with the highlight still on
        // 2.
        key(LEFT);
        at(8);
        key(RIGHT);
        at(0);
        assertEquals("highlight kept", 2, DCHead.screens[0].selectedIndex);
        choose(6);
        at(10);
        key(RIGHT);
        at(0);
        choose(0);
        at(1);
        key(RIGHT);
        at(0);
        // RIGHT on the main menu itself sets exiting; it is cleared for the shared instance.
        key(RIGHT);
        assertTrue("exit", head.exiting);
        head.exiting = false;
    }

    @Test
    public void playSubmenusOpenTheirScreensAndBackReturnsToEachBackTarget() throws Exception {
        open(1);
        choose(0);
        at(2);
        // Daily menu entries 0 to 4 open these screens, and back from each returns to 2.
        int[] targets = {3, 7, 24, 6, 21};
        for (int item = 0; item < targets.length; ++item) {
            choose(item);
            at(targets[item]);
            key(RIGHT);
            at(2);
        }
        key(RIGHT);
        at(0);

        open(1);
        choose(1);
        at(19);
        choose(1);
        at(12);
        key(RIGHT);
        at(19);
        choose(0);
        at(4);
        // UP from the top wraps to entry 11, the twelfth game, and the drawn list is scrolled so
        // "12) name" shows but no "1) " line.
        String list = key(UP);
        assertEquals("up wraps to the last game", 11, DCHead.screens[4].selectedIndex);
        assertTrue("the list scrolls to the highlight", list.contains("12) " + GameScreen2.readString(232)));
        assertFalse(list.contains("\n1) "));
        // Entry 3 starts nothing and leaves the list showing, while entry 1 starts a free game,
        // state 7, with selectedSlot 1 and selectMode 0.
        choose(3);
        at(4);
        choose(1);
        assertEquals("a free game starts", 7, Emulator.screenId(head));
        assertEquals(1, DCHead.selectedSlot);
        assertEquals(0, DCHead.selectMode);
        key(RIGHT);
        at(0);
        open(4);
        key(RIGHT);
        at(19);
        key(RIGHT);
        at(0);

        open(1);
        choose(2);
        at(14);
        key(RIGHT);
        at(1);
        choose(2);
        // Entry 1 of screen 14 sets three players, one more than entry 0 in GamesTest.
        choose(1);
        at(17);
        assertEquals("players", 3, head.listSize);
        choose(1);
        at(16);
        key(RIGHT);
        at(17);
        choose(0);
        at(13);
        key(RIGHT);
        at(17);
        // Back from the tally, screen 17, asks first on screen 23: RIGHT returns to 17, LEFT
        // leaves to the main menu.
        key(RIGHT);
        at(23);
        key(RIGHT);
        at(17);
        key(RIGHT);
        key(LEFT);
        at(0);
    }

    @Test
    public void helpIndexLeadsToPagesSubPagesAndGameDescriptionsAndBackClimbs() throws Exception {
        open(0);
        choose(5);
        at(9);
        choose(0);
        // helpPage tracks the page inside screen 9: 0 index, 1 how-to, 2 modes submenu, 5
        // multi-player, 6 game list, and each back climbs one level.
        assertEquals("how-to page", 1, Emulator.get(head, "helpPage"));
        key(RIGHT);
        assertEquals("index", 0, Emulator.get(head, "helpPage"));
        choose(1);
        choose(2);
        assertEquals("multi-player page", 5, Emulator.get(head, "helpPage"));
        key(RIGHT);
        assertEquals("modes submenu", 2, Emulator.get(head, "helpPage"));
        key(RIGHT);
        choose(2);
        assertEquals("game list", 6, Emulator.get(head, "helpPage"));
        String page = choose(2);
        assertEquals("third game's description", 9, Emulator.get(head, "helpPage"));
        // The description opens with the name of the game at list position 2, found through
        // slotOrder and nameKeys.
        assertTrue(page.startsWith(GameScreen2.readString(DCHead.nameKeys[DCHead.slotOrder[2]]) + "\n"));
        key(RIGHT);
        assertEquals(6, Emulator.get(head, "helpPage"));
        key(RIGHT);
        assertEquals(0, Emulator.get(head, "helpPage"));
        at(9);
        key(RIGHT);
        at(0);
    }

    @Test
    public void optionsToggleSoundVibrationAndHintsRebuildingTheirTextAndSavingHints() throws Exception {
        open(8);
        // Entry 0 toggles sound, its label switching between strings 125 and 126 and the music
        // volume between 3 and 0; the highlight stays on the toggled entry.
        assertTrue("sound on", choose(0).contains(GameScreen2.readString(125)));
        assertEquals(3, GameScreen2.getMusicVolume());
        assertTrue("sound off", choose(0).contains(GameScreen2.readString(126)));
        assertEquals(0, GameScreen2.getMusicVolume());
        assertEquals("highlight stays", 0, DCHead.screens[8].selectedIndex);

        assertTrue("vibration off", choose(1).contains(GameScreen2.readString(128)));
        assertFalse(GameScreen2.isVibrationEnabled());
        assertFalse(head.vibrationEnabled);
        assertEquals(1, DCHead.screens[8].selectedIndex);
        // Pressed again to put vibration back on.
        choose(1);

        assertTrue("hints off", choose(2).contains(GameScreen2.readString(130)));
        assertFalse(head.hintsOn);
        assertEquals(2, DCHead.screens[8].selectedIndex);
        // hintsOn is forced true before loadState, so reading false back proves the off setting
        // was saved; choose(2) then turns hints on again.
        head.hintsOn = true;
        assertTrue(head.loadState());
        assertFalse("hints off was saved", head.hintsOn);
        choose(2);
        assertTrue(head.hintsOn);
        at(8);
        key(RIGHT);
        at(0);
    }

    @Test
    public void changeSetFromOptionsGoesThroughPickerToConfirmationThenMenuOrExit() throws Exception {
        open(8);
        // Entry 3 opens the set picker, state 0, and RIGHT there returns to options.
        choose(3);
        assertEquals("set picker", 0, Emulator.screenId(head));
        key(RIGHT);
        at(8);
        choose(3);
        // FIRE picks a set and shows the confirmation, state 8, where LEFT goes to the main menu.
        key(FIRE);
        assertEquals("confirmation", 8, Emulator.screenId(head));
        key(LEFT);
        at(0);

        open(8);
        choose(3);
        // LEFT in the picker also reaches the confirmation, where RIGHT exits.
        key(LEFT);
        assertEquals("confirmation", 8, Emulator.screenId(head));
        key(RIGHT);
        assertTrue("exit", head.exiting);
        head.exiting = false;
    }

    /** Leaves the game's description, answers the first round right if asked, plays to the end. */
    private static void play(boolean answer) throws Exception {
        // One frame, then FIRE leaves the description; up to 2000 frames run until the game leaves
        // state 7, typing the expected answer once when input opens, each digit char passing as
        // its KEY_NUM code. The game must end on the results screen 6.
        assertEquals("a game runs", 7, Emulator.screenId(head));
        Emulator.frames(head, 1);
        key(FIRE);
        for (int n = 0; n < 2000 && Emulator.screenId(head) == 7; ++n) {
            if (answer && head.currentState.state == 11) {
                for (char c : head.currentState.expectedAnswer.toCharArray()) {
                    Emulator.press(head, c);
                }
                answer = false;
            }
            Emulator.frames(head, 1);
        }
        Emulator.paint(head);
        at(6);
    }

    @Test
    public void firstDayRunsThroughTutorialPagesResultsChartsAndBestDaysAndResetWipesIt() throws Exception {
        // Stage 0 makes FIRE on main-menu entry 0 open tutorial page 1, screen 18; LEFT there
        // starts the game with selectMode 1.
        head.stage = 0;
        open(0);
        key(FIRE);
        at(18);
        assertEquals("tutorial page 1", 1, head.stage);
        key(LEFT);
        assertEquals(1, DCHead.selectMode);
        play(true);
        // After the game each LEFT moves on: tutorial page 2, the chart screen 7, page 3, screen
        // 21 and then the daily menu 2.
        key(LEFT);
        at(18);
        assertEquals("tutorial page 2", 2, head.stage);
        key(LEFT);
        at(7);
        key(LEFT);
        at(18);
        assertEquals("tutorial page 3", 3, head.stage);
        key(LEFT);
        at(21);
        key(LEFT);
        at(2);

        choose(0);
        at(3);
        // Entry 0 of screen 3 leaves screen 3 showing without starting a game, while entry 1
        // starts one.
        choose(0);
        at(3);
        choose(1);
        play(false);
        key(LEFT);
        at(2);
        choose(0);
        choose(2);
        play(false);
        // GamesTest zeroes unlockTimer before this press; here 80 frames, 3.2 s of game time, run
        // first.
        Emulator.frames(head, 80);
        key(LEFT);
        at(7);
        key(LEFT);
        at(2);
        int best = ((int[][]) Emulator.get(head, "chartData"))[14][1];
        assertTrue("the answer scored", best > 0);
        // The best-days page, entry 2, must list today's score at place 1 in formatCents form.
        String bestDay = "\n1: " + DCHead.formatCents(best) + "\n";
        assertTrue("best day listed", choose(2).contains(bestDay));
        key(RIGHT);

        // Entry 5 asks on screen 11: RIGHT cancels and keeps slot 0 at 2, LEFT resets it to 3.
        choose(5);
        at(11);
        key(RIGHT);
        at(2);
        assertEquals("cancel keeps progress", 2, slotState(0));
        choose(5);
        key(LEFT);
        at(2);
        assertEquals("reset", 3, slotState(0));
        // After the reset the first game starts again; RIGHT quits it to the main menu, and
        // best-days place 1 then shows zero.
        choose(0);
        choose(0);
        assertEquals("the game is offered again", 7, Emulator.screenId(head));
        key(RIGHT);
        at(0);
        open(2);
        assertTrue("best days are wiped", choose(2).contains("\n1: " + DCHead.formatCents(0) + "\n"));
    }
}
