import java.awt.Graphics2D;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts DCHead in MicroEmulator without a window (as org.microemu.app.Headless does), on an
 * in-memory record store, and stops its frame loop once the first screen is up, so a test drives
 * it frame by frame with keys. Each test class runs in its own JVM (surefire reuseForks=false).
 */
public final class Emulator {
    /** The last link the MIDlet asked the host to open. */
    public static String requestedUrl;
    /** When set, the host fails to open links (platformRequest throws). */
    public static boolean failRequests;
    private static Common common;

    private Emulator() {
    }

    /**
     * Launches the MIDlet. With separateLoader each launch loads the game's classes afresh (fresh
     * statics, like a new start of the phone's app) and the test reaches them by reflection;
     * otherwise the test's own classes are used. The record store lives as long as the JVM.
     */
    public static MIDlet launch(boolean separateLoader) throws Exception {
        if (common == null) {
            common = new Common(new EmulatorContext() {
                private final DisplayComponent displayComponent = new NoUiDisplayComponent();
                private final InputMethod inputMethod = new J2SEInputMethod();
                private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
                private final FontManager fontManager = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() {
                    return displayComponent;
                }

                public InputMethod getDeviceInputMethod() {
                    return inputMethod;
                }

                public DeviceDisplay getDeviceDisplay() {
                    return deviceDisplay;
                }

                public FontManager getDeviceFontManager() {
                    return fontManager;
                }

                public java.io.InputStream getResourceAsStream(String name) {
                    return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
                }

                public boolean platformRequest(String url) {
                    if (failRequests) {
                        throw new IllegalStateException("no browser");
                    }
                    requestedUrl = url;
                    return false;
                }
            });
            List<String> args = new ArrayList<String>(Arrays.asList("--rms", "memory", "--impl", "SmsCentre", "--appclassloader",
                    separateLoader ? "relaxed" : "system", "DCHead"));
            common.initParams(args, new DeviceEntry("Default device", null,
                    "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        } else {
            MIDletBridge.getMIDletAccess().destroyApp(true);
            MIDletBridge.destroyMIDletContext(MIDletBridge.getMIDletContext());
        }
        common.initMIDlet(true);
        MIDlet midlet = null;
        for (int i = 0; i < 200; ++i) {
            midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != null && screenId(midlet) != -1) {
                break;
            }
            Thread.sleep(50);
        }
        // From here the test calls tick itself.
        stopLoop(midlet);
        return midlet;
    }

    /** Starts the MIDlet's own frame loop again, as the phone runs it. */
    public static void startLoop(MIDlet midlet) throws Exception {
        set(midlet, "paused", Boolean.FALSE);
        Display.getDisplay(midlet).callSerially((Runnable) midlet);
    }

    /** Ends the MIDlet's frame loop, as a pause does. */
    public static void stopLoop(MIDlet midlet) throws Exception {
        set(midlet, "paused", Boolean.TRUE);
        // Waits for the frame that may still be running or queued, by queueing a mark behind it.
        final boolean[] done = new boolean[1];
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                done[0] = true;
            }
        });
        for (int i = 0; i < 200 && !done[0]; ++i) {
            Thread.sleep(10);
        }
    }

    public static DCHead launch() throws Exception {
        return (DCHead) launch(false);
    }

    /** Launches and goes through the first launch (set, no sound, splash, loading) to the main menu. */
    public static DCHead launchToMenu() throws Exception {
        DCHead head = launch();
        press(head, Canvas.KEY_NUM5);
        press(head, -7);
        press(head, Canvas.KEY_NUM5);
        press(head, Canvas.KEY_NUM5);
        frames(head, 41);
        return head;
    }

    /** DCHead's currentScreenId: what tick, dispatchEvent and paintFrame serve. */
    public static int screenId(MIDlet midlet) throws Exception {
        return ((Integer) get(midlet, "currentScreenId")).intValue();
    }

    public static Canvas canvas(MIDlet midlet) {
        return (Canvas) Display.getDisplay(midlet).getCurrent();
    }

    /** A key press as the phone delivers it (soft keys -6 and -7), then one frame. */
    public static void press(MIDlet midlet, int keyCode) throws Exception {
        Object canvas = Display.getDisplay(midlet).getCurrent();
        canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, Integer.valueOf(keyCode));
        frames(midlet, 1);
    }

    /** Runs count frames of 40 ms. */
    public static void frames(MIDlet midlet, int count) throws Exception {
        for (int i = 0; i < count; ++i) {
            midlet.getClass().getMethod("tick", int.class).invoke(midlet, Integer.valueOf(40));
        }
    }

    /**
     * Paints a frame into an off-screen image, so drawing code runs too, and returns the strings
     * it drew, one a line.
     */
    public static String paint(MIDlet midlet) throws Exception {
        J2SEMutableImage image = new J2SEMutableImage(176, 220);
        Graphics2D g = (Graphics2D) image.getImage().getGraphics();
        g.setClip(0, 0, 176, 220);
        final StringBuilder text = new StringBuilder();
        midlet.getClass().getMethod("paintFrame", javax.microedition.lcdui.Graphics.class)
                .invoke(midlet, new J2SEDisplayGraphics(g, image) {
                    public void drawString(String s, int x, int y, int anchor) {
                        text.append(s).append('\n');
                        super.drawString(s, x, y, anchor);
                    }
                });
        return text.toString();
    }

    public static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target);
    }

    public static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target, value);
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
