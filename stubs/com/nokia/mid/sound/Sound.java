// Stand-in for the phone's Nokia UI API (no registry serves it):
// the phone's tone player, which the emulator does not have; it plays nothing.
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;

    public Sound(byte[] data, int type) {
    }

    public void play(int loop) {
    }

    public void stop() {
    }

    public void release() {
    }
}
