import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Job 11: the online high-score view (screen id 5) against the stand-in ScoreServer on this
 * machine, opened from the main menu.
 */
public class OnlineTest {
    private static DCHead midlet;
    private static HttpServer server;
    private static String liveUrl;

    @BeforeClass
    public static void startServerAndReachTheMenu() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 0), 0);
        server.createContext("/", new ScoreServer(null));
        server.start();
        liveUrl = "http://localhost:" + server.getAddress().getPort() + "/scores";
        midlet = Emulator.launchToMenu();
        pointAt(liveUrl);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** Setting 3, the server's address. */
    private static void pointAt(String url) throws Exception {
        Field strings = GameScreen2.class.getDeclaredField("strings");
        strings.setAccessible(true);
        ((String[]) strings.get(null))[2] = url;
    }


    /** From the main menu, moves to the high-score entry and chooses it. */
    private static void openView() throws Exception {
        atMenu();
        for (int i = 0; i < 7 && DCHead.screens[0].selectedIndex != 1; ++i) {
            Emulator.press(midlet, Canvas.KEY_NUM8);
        }
        Emulator.press(midlet, Canvas.KEY_NUM5);
        assertEquals("high-score view", 5, Emulator.screenId(midlet));
    }

    /** Runs frames until the view paints the text (lines joined by spaces). */
    private static void waitFor(String text) throws Exception {
        String shown = "";
        for (int i = 0; i < 100 && !shown.contains(text); ++i) {
            Thread.sleep(50);
            Emulator.frames(midlet, 1);
            shown = Emulator.paint(midlet).replace('\n', ' ');
        }
        assertTrue(shown, shown.contains(text));
    }

    private static void atMenu() throws Exception {
        assertEquals("back to the menus", 4, Emulator.screenId(midlet));
        assertEquals("main menu", 0, DCHead.screenIndex);
    }

    private static void leave() throws Exception {
        Emulator.press(midlet, -7);
        atMenu();
    }

    /** The server's board of a table, as the stand-in answers it. */
    private static String board(int table) throws Exception {
        InputStream in = new URL(liveUrl + "?table=" + table).openStream();
        try {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }

    @Test
    public void theViewSendsAQueuedScoreAndShowsItFromTheServer() throws Exception {
        midlet.onlineScoresView.addEntry(0, new int[]{4250}, null);
        openView();
        waitFor(DCHead.formatCents(4250));
        assertEquals("stored on the server", "0\n4250\n", board(0));
        leave();
    }

    @Test
    public void aFailedExchangeShowsTheFailureAndSendsTheScoreOnceNextTime() throws Exception {
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("localhost"));
        pointAt("http://localhost:" + closed.getLocalPort() + "/scores");
        closed.close();
        midlet.onlineScoresView.addEntry(-1, new int[]{375}, null);
        openView();
        waitFor(GameScreen2.readString(238));
        leave();

        pointAt(liveUrl);
        openView();
        leave();
        openView();
        for (int i = 0; i < 100 && ((Integer) Emulator.get(midlet.onlineScoresView, "state")).intValue() != 1; ++i) {
            Thread.sleep(50);
        }
        assertEquals("sent once", "0\n375\n", board(-1));
        leave();
    }
}
