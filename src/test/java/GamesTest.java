/*
 * Launches the game once to its main menu and drives DCHead's list screens and GameScreen rounds
 * with key codes and 40 ms frames through Emulator. play starts a game from the single-play list,
 * waits for the input phase (state 11), answers one round right and one wrong, runs the game to
 * its end and checks the final score and the slot's best scores. All tests share one DCHead and
 * its static fields such as screenIndex and debugMode, so each test sets the flags and screen it
 * relies on and puts back hintsOn and newBestTimer when it changes them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The twelve games on the round engine, started from the menus as a player starts them, and how
 * DCHead records what they score.
 */
public class GamesTest {
    /**
     * Shared by every test; its fields and saved data carry over from one test to the next, in
     * whatever order JUnit runs them.
     */
    private static DCHead head;

    @BeforeClass
    public static void launch() throws Exception {
        head = Emulator.launchToMenu();
    }

    private static void press(int keyCode) throws Exception {
        Emulator.press(head, keyCode);
    }

    /**
     * Scans DCHead.slotOrder for the list position of game kind; if slotOrder were {3, 0, ...},
     * slotOf(0) would return 1. A kind absent from the array runs the index off its end.
     */
    private static int slotOf(int kind) {
        int slot = 0;
        while (DCHead.slotOrder[slot] != kind) {
            ++slot;
        }
        return slot;
    }

    /** Opens list screen and chooses the slot's entry with the keys. */
    private static void choose(int screen, int slot) throws Exception {
        // screenIndex has to be set before changeScreen(4), the menu-screens state, so that state
        // serves this list; buildScreen fills its entries first.
        DCHead.screenIndex = screen;
        head.buildScreen(screen);
        head.changeScreen(4);
        // Each KEY_NUM8 moves the highlight one entry down, and KEY_NUM5 then picks the
        // highlighted entry.
        for (int i = 0; i < slot; ++i) {
            press(Canvas.KEY_NUM8);
        }
        press(Canvas.KEY_NUM5);
    }

    /** Starts a game from the single-play list, past its description. */
    private static GameScreen start(int kind) throws Exception {
        // debugMode is set on every start because dailyRunCompletesTheDayAndUnlocksTheNextGame
        // clears it on the shared instance.
        DCHead.debugMode = true;
        choose(4, slotOf(kind));
        // Kept before the frames run: currentState becomes null when the game ends, while this
        // reference still reads the finished game's fields.
        GameScreen game = head.currentState;
        Emulator.frames(head, 1);
        // With hints on, a game opens on its description page, state 1; painting it runs that
        // page's drawing code before KEY_NUM5 leaves it.
        assertEquals("description first", 1, game.state);
        Emulator.paint(head);
        press(Canvas.KEY_NUM5);
        return game;
    }

    private static void untilInput(GameScreen game) throws Exception {
        // At most 1000 frames, 40 s of game time; every 25th frame, the first included, is painted
        // so the drawing code of the waiting phases runs too.
        for (int i = 0; i < 1000 && game.state != 11; ++i) {
            Emulator.frames(head, 1);
            if (i % 25 == 0) {
                Emulator.paint(head);
            }
        }
        assertEquals("input phase", 11, game.state);
        Emulator.paint(head);
    }

    /** Types keys until the answer is judged; first, if given, goes in place of the first key. */
    private static void answer(GameScreen game, char first) throws Exception {
        // For each position still to type it presses the wanted key, then the fallbacks
        // 2,4,6,8,0,1,3,5,7,9,0, stopping as soon as the input grows or the round is judged; a
        // char passes as its key code, so '5' is KEY_NUM5. Past the expected length '0' is wanted,
        // and the outer bound of 4 * length + 10 keeps a stuck round from looping forever.
        String keys = game.expectedAnswer;
        for (int i = 0; game.state == 11 && i < 4 * keys.length() + 10; ++i) {
            int typed = game.input.length();
            char wanted = typed < keys.length() ? keys.charAt(typed) : '0';
            if (typed == 0 && first != 0) {
                wanted = first;
            }
            String tries = wanted + "24680135790";
            for (int t = 0; t < tries.length() && game.state == 11 && game.input.length() == typed; ++t) {
                // With first given, the right first character is never pressed at position 0: for
                // expected "42" and first '2', the tries "224680135790" skip each '4', so the
                // answer starts wrong.
                if (typed > 0 || first == 0 || tries.charAt(t) != keys.charAt(0)) {
                    press(tries.charAt(t));
                }
            }
        }
        Emulator.paint(head);
    }

    private static void play(int kind) throws Exception {
        GameScreen game = start(kind);
        untilInput(game);
        // Read before answering: a right answer must add exactly roundScore to rawScore.
        int points = game.rawScore;
        int roundPoints = game.roundScore;
        answer(game, (char) 0);
        assertEquals("a right answer scores", points + roundPoints, game.rawScore);
        assertTrue(roundPoints > 0);
        untilInput(game);
        points = game.rawScore;
        String right = game.expectedAnswer;
        // The wrong first key is '4' when the answer starts with '2', otherwise '2', so it always
        // differs from the right one.
        answer(game, right.charAt(0) == '2' ? '4' : '2');
        assertEquals("a wrong answer does not score", points, game.rawScore);
        // points is read before each frame, so after the loop it holds rawScore as of the frame
        // that ended the game; the final score is that times 20 through scaleScore, capped at
        // 12000.
        for (int i = 0; i < 2000 && head.currentState != null; ++i) {
            points = game.rawScore;
            Emulator.frames(head, 1);
        }
        assertNull("the game ends", head.currentState);
        // An ended single-play game rests in state 4 with screen 5 showing the slot's best scores,
        // whose first entry must be at least the game's score.
        assertEquals(4, game.state);
        assertEquals(Math.min(12000, DCHead.scaleScore(points * 20)), game.score);
        assertEquals("single play shows the slot's best scores", 5, DCHead.screenIndex);
        int[][] best = (int[][]) Emulator.get(head, "slotScores");
        assertTrue(best[slotOf(kind)][0] >= game.score);
        Emulator.paint(head);
    }

    @Test
    public void numberRow() throws Exception {
        play(0);
    }

    @Test
    public void equationPuzzle() throws Exception {
        play(1);
    }

    @Test
    public void equation() throws Exception {
        play(2);
    }

    @Test
    public void scoreCounter() throws Exception {
        play(3);
    }

    @Test
    public void scrollingDigits() throws Exception {
        play(4);
    }

    @Test
    public void pathBoard() throws Exception {
        play(5);
    }

    @Test
    public void slotMachine() throws Exception {
        play(6);
    }

    @Test
    public void choiceHistory() throws Exception {
        play(7);
    }

    @Test
    public void puzzleBoardCount() throws Exception {
        play(8);
    }

    @Test
    public void puzzleBoardSort() throws Exception {
        play(9);
    }

    @Test
    public void puzzleBoardTrail() throws Exception {
        play(10);
    }

    @Test
    public void puzzleBoardSum() throws Exception {
        play(11);
    }

    @Test
    public void quitPauseAndHints() throws Exception {
        // Game kind 3 serves the pause, quit and hint checks.
        GameScreen game = start(3);
        // paused was left true by Emulator.stopLoop and is cleared first, so the app looks running
        // when hideNotify is called.
        Emulator.set(head, "paused", Boolean.FALSE);
        ((GameScreen2) Emulator.canvas(head)).hideNotify();
        assertTrue("hiding the app pauses the game", game.busy);
        int time = game.time;
        // Fifty frames, 2 s of game time, must leave game.time unchanged; KEY_NUM5 resumes, and
        // five more frames must advance it.
        Emulator.frames(head, 50);
        assertEquals("no time passes in a pause", time, game.time);
        Emulator.paint(head);
        press(Canvas.KEY_NUM5);
        Emulator.frames(head, 5);
        assertTrue(game.time > time);
        // The -7 soft key quits: the game ends in state 7 and the main menu, screen 0, returns.
        press(-7);
        assertNull("the soft key quits", head.currentState);
        assertEquals(7, game.state);
        assertEquals("back to the main menu", 0, DCHead.screenIndex);

        // With hints off the game skips its description and is in state 10 after one frame;
        // hintsOn is put back because the instance is shared.
        head.hintsOn = false;
        choose(4, slotOf(3));
        Emulator.frames(head, 1);
        assertEquals("no description with hints off", 10, head.currentState.state);
        press(-7);
        head.hintsOn = true;
    }

    /** Plays a started game to its end, answering the first round right or wrong. */
    private static void playThrough(GameScreen game, boolean right) throws Exception {
        // Leaves the description only when it shows (state 1), so it also works where none is
        // shown. The loop ends as soon as the game stops being current, whether it ended or
        // another screen took over.
        Emulator.frames(head, 1);
        if (game.state == 1) {
            press(Canvas.KEY_NUM5);
        }
        untilInput(game);
        answer(game, right ? (char) 0 : game.expectedAnswer.charAt(0) == '2' ? '4' : '2');
        for (int i = 0; i < 2000 && head.currentState == game; ++i) {
            Emulator.frames(head, 1);
        }
    }

    @Test
    public void dailyRunCompletesTheDayAndUnlocksTheNextGame() throws Exception {
        DCHead.debugMode = false;
        // Slot states as used here: 3 marks a game open today and 2 one already played; slot 4
        // does not start.
        int[] slots = (int[]) Emulator.get(head, "slotState");
        choose(3, 4);
        assertNull("a locked game does not start", head.currentState);
        // Each pass plays the first slot still at 3, answering right, and the day's results screen
        // 6 must follow with that slot now at 2.
        for (int played = 0; played < 3; ++played) {
            int slot = 0;
            while (slots[slot] != 3) {
                ++slot;
            }
            choose(3, slot);
            playThrough(head.currentState, true);
            assertEquals("today's results", 6, DCHead.screenIndex);
            assertEquals(2, slots[slot]);
            Emulator.paint(head);
        }
        // After three games the streak is 1, lastSlot moves to 3 and slot 3 turns to 1.
        assertEquals("the streak grows", 1, ((Integer) Emulator.get(head, "streakCount")).intValue());
        assertEquals("the next game unlocks", 3, ((Integer) Emulator.get(head, "lastSlot")).intValue());
        assertEquals(1, slots[3]);
        int[][] chart = (int[][]) Emulator.get(head, "chartData");
        int[] best = (int[]) Emulator.get(head, "topScores");
        // chartData[14] is today's chart entry and [1] its score; it must head topScores.
        assertTrue(chart[14][1] > 0);
        assertEquals("the day's score heads the best days", chart[14][1], best[0]);
        String sent = "";
        // Each queued entry is an int array; joined with Arrays.toString, a pair [0, score] must
        // appear.
        for (Object entry : (java.util.Vector) Emulator.get(head.onlineScoresView, "queue")) {
            sent += java.util.Arrays.toString((int[]) entry);
        }
        assertTrue("and goes to the online best days: " + sent, sent.contains("[0, " + best[0] + "]"));
        // With unlockTimer at 0, the -6 soft key goes on to the bar chart, screen 7.
        Emulator.set(head, "unlockTimer", Integer.valueOf(0));
        press(-6);
        assertEquals("then the bar chart", 7, DCHead.screenIndex);
        Emulator.paint(head);
    }

    @Test
    public void singlePlayKeepsTheTopThree() throws Exception {
        // insertScore writes into slotScores[selectedSlot]; the row is zeroed first since earlier
        // tests may have scored in it. Trace: 500 gives [500, 0, 0], 300 gives [500, 300, 0], 400
        // gives [500, 400, 300], and 100 falls off.
        DCHead.selectedSlot = 1;
        int[] best = ((int[][]) Emulator.get(head, "slotScores"))[1];
        best[0] = best[1] = best[2] = 0;
        head.insertScore(500);
        head.insertScore(300);
        head.insertScore(400);
        head.insertScore(100);
        assertEquals("[500, 400, 300]", java.util.Arrays.toString(best));
        assertEquals("no record message without a record", 0, head.newBestTimer);
        head.insertScore(600);
        assertEquals("[600, 500, 400]", java.util.Arrays.toString(best));
        // Beating 500 with 600 sets newBestTimer to 3000; it is cleared after for the shared
        // instance.
        assertEquals("a new record shows its message", 3000, head.newBestTimer);
        head.newBestTimer = 0;
    }

    @Test
    public void multiPlayerRoundNamesTheLeader() throws Exception {
        // Entry 0 of screen 14 sets two players and leads to the round menu, 17; choose(13, ...)
        // then starts game kind 7 for the first player.
        DCHead.debugMode = true;
        choose(14, 0);
        assertEquals("two players, then the round menu", 17, DCHead.screenIndex);
        choose(13, slotOf(7));
        // The first player answers right and the second wrong, so the first leads and the tally in
        // listValues[i][1] counts one round won for player 0 and none for player 1.
        playThrough(head.currentState, true);
        assertEquals("round results", 15, DCHead.screenIndex);
        Emulator.paint(head);
        press(-6);
        playThrough(head.currentState, false);
        assertEquals(2, head.listCount);
        assertEquals("the first player leads", 0, head.bestIndex);
        press(-6);
        assertEquals("the tally", 17, DCHead.screenIndex);
        assertEquals(1, head.listValues[0][1]);
        assertEquals(0, head.listValues[1][1]);
    }
}
