// Stand-in for the phone's Nokia UI API (no registry serves it):
// the phone's lights and vibration motor, which the emulator does not have.
package com.nokia.mid.ui;

public class DeviceControl {

    public static void setLights(int num, int level) {
    }

    public static void startVibra(int freq, long duration) {
    }
}
