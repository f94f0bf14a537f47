/*
 * Stand-in for the Nokia UI API's DeviceControl, which no package registry serves. Vibration and
 * backlight are handed on to MIDP's own Display of the running MIDlet.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

public final class DeviceControl {

    private DeviceControl() {
    }

    private static Display display() {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        return midlet == null ? null : Display.getDisplay(midlet);
    }

    /** Lights are switched on at the given level (0 to 100); level 0 switches them off. */
    public static void setLights(int num, int level) {
        Display display = display();
        if (display != null) {
            display.flashBacklight(level > 0 ? Integer.MAX_VALUE : 0);
        }
    }

    public static void startVibra(int frequency, long duration) {
        Display display = display();
        if (display != null) {
            display.vibrate((int) Math.min(duration, Integer.MAX_VALUE));
        }
    }

    public static void stopVibra() {
        Display display = display();
        if (display != null) {
            display.vibrate(0);
        }
    }
}
