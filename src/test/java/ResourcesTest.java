import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ResourcesTest {

    /** Inclusive ranges of the string ids the code reads, besides DCHead.nameKeys and descKeys. */
    private static final int[][] STRINGS = {{0, 31}, {33, 33}, {37, 37}, {66, 66}, {70, 92}, {95, 159},
        {166, 183}, {218, 220}, {228, 229}, {231, 240}};
    /** Format strings by id and how many values formatString puts into them. */
    private static final int[][] FORMATS = {{26, 1}, {29, 4}, {31, 2}, {90, 1}, {91, 2}, {92, 1}, {102, 1},
        {138, 1}, {142, 1}, {153, 1}, {218, 1}, {219, 1}, {235, 1}, {236, 1}, {239, 1}};
    /** Inclusive ranges of the image entries of bank r1 the code loads (id - 65536). */
    private static final int[][] IMAGES = {{7, 7}, {9, 23}, {29, 46}, {48, 58}, {61, 82}, {84, 89}, {96, 99}};
    /** Sheets cut into cells: id, columns, rows. */
    private static final int[][] SHEETS = {{65554, 5, 2}, {65555, 5, 2}, {65553, 3, 2}, {65557, 3, 2},
        {65559, 2, 4}, {65558, 2, 4}, {65577, 5, 2}, {65578, 3, 1}};
    private static final int[] SOUNDS = {65536, 65537, 65538, 65541};

    private static void checkString(int id) {
        String s = GameScreen2.readString(id);
        assertTrue("set " + GameScreen2.getCurrentSet() + " string " + id + " missing", s != null && s.length() > 0);
    }

    @Test
    public void everyStringImageSoundAndSettingTheGameUsesIsInTheBuiltBanks() throws Throwable {
        // The checks run on the event thread between frames, as GameScreen2 keeps one bank loaded.
        FutureTask<Void> checks = new FutureTask<Void>(() -> {
            check();
            return null;
        });
        Display.getDisplay(Emulator.launch()).callSerially(checks);
        try {
            checks.get(20, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw e.getCause();
        }
    }

    private static void check() throws Exception {
        int set = GameScreen2.getCurrentSet();
        for (int s = 0; s < GameScreen2.getSets().length; s++) {
            GameScreen2.setCurrentSet(s);
            for (int[] r : STRINGS) {
                for (int id = r[0]; id <= r[1]; id++) {
                    checkString(id);
                }
            }
            for (int i = 0; i < DCHead.nameKeys.length; i++) {
                checkString(DCHead.nameKeys[i]);
                checkString(DCHead.descKeys[i]);
            }
            for (int[] f : FORMATS) {
                String text = GameScreen2.readString(f[0]);
                for (int i = 0; i < f[1]; i++) {
                    String mark = f[1] == 1 ? "%U" : "%" + i + "U";
                    assertTrue("set " + s + " string " + f[0] + " lacks " + mark + ": " + text, text.indexOf(mark) >= 0);
                }
            }
        }
        GameScreen2.setCurrentSet(set);

        for (int[] r : IMAGES) {
            for (int id = 65536 + r[0]; id <= 65536 + r[1]; id++) {
                Image image = null;
                try {
                    image = GameScreen2.loadImage(id);
                } catch (RuntimeException e) {
                    fail("image " + id + " does not decode: " + e);
                }
                assertTrue("image " + id + " is empty", image != null && image.getWidth() > 0 && image.getHeight() > 0);
            }
        }
        for (int[] sheet : SHEETS) {
            Image image = GameScreen2.loadImage(sheet[0]);
            assertEquals("image " + sheet[0] + " width splits in " + sheet[1], 0, image.getWidth() % sheet[1]);
            assertEquals("image " + sheet[0] + " height splits in " + sheet[2], 0, image.getHeight() % sheet[2]);
        }
        // PathBoardScreen cuts its control sheet into square icons a quarter of its height high.
        Image pad = GameScreen2.loadImage(65558);
        assertEquals("image 65558 icons are square", pad.getHeight() / 2, pad.getWidth());

        Method bytes = GameScreen2.class.getDeclaredMethod("getResourceBytes", int.class);
        bytes.setAccessible(true);
        for (int id : SOUNDS) {
            byte[] b = (byte[]) bytes.invoke(null, Integer.valueOf(id));
            assertTrue("sound " + id + " is not MIDI", b != null && b.length > 14 && new String(b, 0, 4, "ISO-8859-1").equals("MThd"));
        }

        for (int n : new int[] {2, 3, 5, 6}) {
            assertNotNull("setting " + n + " missing", GameScreen2.getString(n));
            assertTrue("setting " + n + " empty", GameScreen2.getString(n).length() > 0);
        }
        assertNull("setting 7 would preset the set", GameScreen2.getString(7));
    }
}
