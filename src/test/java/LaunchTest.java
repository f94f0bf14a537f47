import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class LaunchTest {

    private static int screenId(MIDlet midlet) throws Exception {
        return ((Integer) Emulator.get(midlet, "currentScreenId")).intValue();
    }

    @Test
    public void firstLaunchReachesTheMenuAndALaterLaunchSkipsThePicker() throws Exception {
        MIDlet midlet = Emulator.launch(true);
        assertEquals("set picker", 0, screenId(midlet));
        Emulator.paint(midlet);
        Emulator.press(midlet, Canvas.KEY_NUM5);
        assertEquals("sound question", 1, screenId(midlet));
        Emulator.paint(midlet);
        Emulator.press(midlet, -6);
        assertEquals("splash", 2, screenId(midlet));
        Emulator.paint(midlet);
        Emulator.press(midlet, Canvas.KEY_NUM5);
        Emulator.press(midlet, Canvas.KEY_NUM5);
        Emulator.frames(midlet, 1);
        assertEquals("loading", 6, screenId(midlet));
        Emulator.paint(midlet);
        Emulator.frames(midlet, 40);
        assertEquals("menu screens", 4, screenId(midlet));
        assertEquals("main menu", 0, ((Integer) Emulator.get(midlet, "screenIndex")).intValue());
        Emulator.paint(midlet);

        MIDlet again = Emulator.launch(true);
        assertEquals("the saved set skips the picker", 1, screenId(again));

        // The phone's own frame loop keeps game time to the wall clock.
        Emulator.press(again, -6);
        Emulator.set(again, "paused", Boolean.FALSE);
        javax.microedition.lcdui.Display.getDisplay(again).callSerially((Runnable) again);
        Thread.sleep(1000);
        Emulator.set(again, "paused", Boolean.TRUE);
        int splashTime = ((Integer) Emulator.get(again, "idleTimer")).intValue();
        assertTrue("splash time " + splashTime, splashTime > 300 && splashTime < 2500);
    }
}
