/*
 * Stand-in for the Nokia UI API's Sound, which no package registry serves. It plays its data
 * (MIDI) through MMAPI's Manager.
 */
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class Sound {

    private Player player;

    public Sound(byte[] data, int type) {
        try {
            player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi");
            player.realize();
        } catch (Exception e) {
            player = null;
        }
    }

    /** Gain runs from 0 to 255. */
    public void setGain(int gain) {
        if (player != null) {
            VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
            if (volume != null) {
                volume.setLevel(Math.min(100, gain * 100 / 255));
            }
        }
    }

    /** Plays the sound loop times; 0 loops for ever. */
    public void play(int loop) {
        if (player != null) {
            try {
                player.setLoopCount(loop == 0 ? -1 : loop);
                player.start();
            } catch (Exception e) {
            }
        }
    }

    public void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
            }
        }
    }

    public void resume() {
        if (player != null) {
            try {
                player.start();
            } catch (Exception e) {
            }
        }
    }

    public void release() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
