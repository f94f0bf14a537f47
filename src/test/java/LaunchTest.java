/*
 * Launches the game twice with a separate class loader, so each launch has fresh statics and the
 * game is reached only by reflection, while the in-memory record store keeps the first launch's
 * save. The first launch is walked through set picker, sound question, splash and loading to the
 * main menu; state saved as of yesterday must make the second launch skip the picker and roll the
 * day over. The real frame loop is then checked against the wall clock and across a pause and
 * resume.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class LaunchTest {


    @Test
    public void firstLaunchReachesTheMenuAndALaterLaunchSkipsThePicker() throws Exception {
        MIDlet midlet = Emulator.launch(true);
        assertEquals("set picker", 0, Emulator.screenId(midlet));
        Emulator.paint(midlet);
        Emulator.press(midlet, Canvas.KEY_NUM5);
        assertEquals("sound question", 1, Emulator.screenId(midlet));
        Emulator.paint(midlet);
        // The -6 soft key answers the sound question, and the splash, state 2, follows.
        Emulator.press(midlet, -6);
        assertEquals("splash", 2, Emulator.screenId(midlet));
        Emulator.paint(midlet);
        Emulator.press(midlet, Canvas.KEY_NUM5);
        // Two KEY_NUM5 presses and a frame reach loading, state 6; 40 frames, 1.6 s of game time,
        // then reach the menu state 4 on screen 0.
        Emulator.press(midlet, Canvas.KEY_NUM5);
        Emulator.frames(midlet, 1);
        assertEquals("loading", 6, Emulator.screenId(midlet));
        Emulator.paint(midlet);
        Emulator.frames(midlet, 40);
        assertEquals("menu screens", 4, Emulator.screenId(midlet));
        assertEquals("main menu", 0, ((Integer) Emulator.get(midlet, "screenIndex")).intValue());
        Emulator.paint(midlet);

        // Saved as if played yesterday: a later launch starts a new day.
        int today = ((Integer) Emulator.get(midlet, "todayIndex")).intValue();
        // Moves the saved day back one: todayIndex, the date of today's chart entry 14, and slot 0
        // marked 2, then writes it all through saveState.
        Emulator.set(midlet, "todayIndex", Integer.valueOf(today - 1));
        ((int[][]) Emulator.get(midlet, "chartData"))[14][0] = today - 1;
        ((int[]) Emulator.get(midlet, "slotState"))[0] = 2;
        midlet.getClass().getMethod("saveState").invoke(midlet);

        // The second launch skips the picker, moves chart entry 14 to 13 for a new entry 14 dated
        // today, and resets slot 0 to 3.
        MIDlet again = Emulator.launch(true);
        assertEquals("the saved set skips the picker", 1, Emulator.screenId(again));
        assertEquals("a new day", today, ((Integer) Emulator.get(again, "todayIndex")).intValue());
        int[][] chart = (int[][]) Emulator.get(again, "chartData");
        assertEquals("the chart moves on", today - 1, chart[13][0]);
        assertEquals(today, chart[14][0]);
        assertEquals("new picks", 3, ((int[]) Emulator.get(again, "slotState"))[0]);

        // The phone's own frame loop keeps game time to the wall clock.
        Emulator.press(again, -6);
        // Runs the real loop for about 1000 ms; idleTimer must land between 300 and 2500, a wide
        // band around the time slept.
        Emulator.startLoop(again);
        Thread.sleep(1000);
        Emulator.stopLoop(again);
        int splashTime = ((Integer) Emulator.get(again, "idleTimer")).intValue();
        assertTrue("splash time " + splashTime, splashTime > 300 && splashTime < 2500);

        // A pause and a quick resume while the next frame is queued keep one frame loop: one frame
        // runs between two turns of a mark that queues itself again.
        final MIDlet app = again;
        // Stays -1 until the second mark runs; the poll below waits up to 2 s for it.
        final int[] frames = {-1};
        final Display display = Display.getDisplay(again);
        Emulator.startLoop(again);
        // In one turn of the display queue the mark pauses and resumes the app, reads frameIndex
        // and queues a second mark; a second loop started by startApp would add frames between the
        // marks. If frameIndex counts modulo 8, a step from 7 to 0 still gives (0 - 7) & 7 = 1.
        display.callSerially(new Runnable() {
            public void run() {
                try {
                    app.getClass().getMethod("pauseApp").invoke(app);
                    app.getClass().getMethod("startApp").invoke(app);
                    final int before = ((Integer) Emulator.get(app, "frameIndex")).intValue();
                    display.callSerially(new Runnable() {
                        public void run() {
                            try {
                                frames[0] = (((Integer) Emulator.get(app, "frameIndex")).intValue() - before) & 7;
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        for (int i = 0; i < 200 && frames[0] < 0; ++i) {
            Thread.sleep(10);
        }
        Emulator.stopLoop(again);
        assertEquals("frames between two marks", 1, frames[0]);
    }
}
