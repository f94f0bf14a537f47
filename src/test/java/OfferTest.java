import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 12 and 13 from the main menu: the ad offer (screen id 10) and the recommendation by SMS
 * (screen id 9) through the SMS stand-in's outbox.
 */
public class OfferTest {
    /** Main-menu slots of the entries: 3 the ad offer (code 104), 4 the SMS (code 105). */
    private static final int AD = 3;
    private static final int SMS = 4;
    private static DCHead midlet;
    private static File outbox;

    @BeforeClass
    public static void reachTheMenu() throws Exception {
        outbox = File.createTempFile("outbox", ".txt");
        System.setProperty("sms.outbox", outbox.getPath());
        midlet = Emulator.launchToMenu();
    }


    /** From the main menu, moves to the slot, chooses it and runs the frame that shows it. */
    private static void open(int slot, int id) throws Exception {
        atMenu();
        for (int i = 0; i < 7 && DCHead.screens[0].selectedIndex != slot; ++i) {
            Emulator.press(midlet, Canvas.KEY_NUM8);
        }
        Emulator.press(midlet, Canvas.KEY_NUM5);
        assertEquals(id, Emulator.screenId(midlet));
        Emulator.frames(midlet, 1);
    }

    /** Runs a frame and checks that it shows the string of the id. */
    private static void shows(int stringId) throws Exception {
        Emulator.frames(midlet, 1);
        String shown = Emulator.paint(midlet).replace('\n', ' ');
        assertTrue(shown, shown.contains(GameScreen2.readString(stringId)));
    }

    private static void atMenu() throws Exception {
        assertEquals("back to the menus", 4, Emulator.screenId(midlet));
        assertEquals("main menu", 0, DCHead.screenIndex);
    }

    private static Object flow(String name) throws Exception {
        Field f = SmsFlow.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Waits until the host shows a displayable of the type (it switches on its event thread). */
    private static Object current(Class<?> type) throws Exception {
        for (int i = 0; i < 100 && !type.isInstance(Display.getDisplay(midlet).getCurrent()); ++i) {
            Thread.sleep(20);
        }
        return type.cast(Display.getDisplay(midlet).getCurrent());
    }

    /** On the number form: types the number (null leaves it) and gives the command. */
    private static void form(String number, String command) throws Exception {
        Form form = (Form) current(Form.class);
        if (number != null) {
            ((TextField) form.get(0)).setString(number);
        }
        ((CommandListener) flow("instance")).commandAction((Command) flow(command), form);
        current(Canvas.class);
    }

    /** After send: the sending screen, the send one frame later, then the screen of the id. */
    private static void sendShows(int stringId) throws Exception {
        shows(180);
        Emulator.frames(midlet, 1);
        shows(stringId);
    }

    private static String outbox() throws Exception {
        return new String(Files.readAllBytes(outbox.toPath()), "UTF-8");
    }

    @Test
    public void acceptingTheAdHandsTheLinkToTheHostAndEndsTheGame() throws Exception {
        open(AD, 10);
        shows(176);
        Emulator.press(midlet, -6);
        assertTrue(Emulator.requestedUrl, Emulator.requestedUrl.startsWith(GameScreen2.getString(5) + "&"));
        assertTrue("the MIDlet ends", midlet.exiting);
        atMenu();
        // The next test goes on with the same MIDlet.
        midlet.exiting = false;
    }

    @Test
    public void theAdIsDismissedOrFallsBackWhenTheLinkCannotBeOpened() throws Exception {
        Emulator.requestedUrl = null;
        open(AD, 10);
        Emulator.press(midlet, -7);
        atMenu();

        Emulator.failRequests = true;
        open(AD, 10);
        Emulator.press(midlet, -6);
        Emulator.failRequests = false;
        shows(177);
        Emulator.press(midlet, -6);
        atMenu();
        assertNull("no link opened", Emulator.requestedUrl);
        assertFalse("the game goes on", midlet.exiting);
    }

    @Test
    public void aRecommendationReachesTheOutboxWithTheNumberTyped() throws Exception {
        String before = outbox();
        open(SMS, 9);
        shows(178);
        Emulator.press(midlet, -6);
        Emulator.frames(midlet, 1);
        form("5550123", "sendCommand");
        sendShows(181);
        assertEquals(before + "5550123\t" + GameScreen2.readString(220) + "\n", outbox());
        Emulator.press(midlet, -6);
        atMenu();
    }

    @Test
    public void nothingIsSentWithoutAGoodNumberOrWhenCancelled() throws Exception {
        String before = outbox();
        open(SMS, 9);
        Emulator.press(midlet, -7);
        atMenu();

        open(SMS, 9);
        Emulator.press(midlet, -6);
        Emulator.frames(midlet, 1);
        form(null, "sendCommand");
        sendShows(182);
        Emulator.press(midlet, -6);
        Emulator.frames(midlet, 1);
        form("+", "sendCommand");
        sendShows(183);
        Emulator.press(midlet, -6);
        atMenu();

        open(SMS, 9);
        Emulator.press(midlet, -6);
        Emulator.frames(midlet, 1);
        form("5550123", "cancelCommand");
        Emulator.frames(midlet, 1);
        atMenu();
        assertEquals("outbox unchanged", before, outbox());
    }

    @Test
    public void theOfferAfterADayOpensTheViewOfItsKind() throws Exception {
        // choiceKind 0 offers the high scores, 1 the ad, 2 the recommendation.
        int[] views = {5, 10, 9};
        for (int kind = 0; kind < 3; ++kind) {
            Emulator.set(midlet, "choiceKind", Integer.valueOf(kind));
            midlet.buildScreen(20);
            DCHead.screenIndex = 20;
            midlet.changeScreen(4);
            Emulator.paint(midlet);
            Emulator.press(midlet, -6);
            assertEquals(views[kind], Emulator.screenId(midlet));
            Emulator.frames(midlet, 2);
            Emulator.press(midlet, -7);
            Emulator.frames(midlet, 1);
            assertEquals("back to the menus", 4, Emulator.screenId(midlet));
            assertEquals("then the bar chart", 7, DCHead.screenIndex);
        }
        DCHead.screenIndex = 0;
        midlet.changeScreen(4);
    }
}
