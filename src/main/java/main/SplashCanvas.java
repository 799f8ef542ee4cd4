/*
 * Shows a splash image and plays a tone melody as soon as it is built, then opens the main menu on
 * the first key press that comes at least two seconds after construction. The melody lives in a
 * static Sound, so MainCanvas can restart and stop it for the end screen through playMusic and
 * stopMusic. stopMusic releases the Sound, so each playMusic call builds a fresh one.
 */
package main;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends FullCanvas {

    Image splashImage;

    Lair lair;

    /**
     * Shared by playMusic and stopMusic across screens; stopMusic assumes playMusic has already
     * run.
     */
    static Sound music;

    long startTime;

    public SplashCanvas(Lair app) {
        lair = app;
        startTime = System.currentTimeMillis();

        try {
            splashImage = Image.createImage("/splash.PNG");
        } catch (IOException e) {}

        playMusic();
        Display.getDisplay(lair).setCurrent(this);
        repaint();
    }

    /**
     * Tone sequence data passed as-is to the Nokia Sound player in tone format.
     */
    public static byte[] melody = {2, 74, 58, 64, 4, 0, -89, 28, -126, -19, 33, 2, 20, 47, 66, 16, 46, -62, 12, 33, 67,
            76, 33, 66, 20, 53, 82, 20, 42, -62, 20, 33, 66, -84, 32, -125, 76, 33, 66, 20, 53, 66, 16, 53, 66, 16, 52,
            -62, 12, 52, -62, 20, 33, 66, -11, 33, 66, -20, 33, 66, 20, 46, -62, 8, 46, -46, 16, 33, 66, -11, 33, 66,
            -20, 33, 66, 20, 53, 66, 16, 46, -62, 20, 33, 66, -80, 42, -62, 20, 33, 66, -84, 33, 66, 20, 52, -62, 20,
            33, 67, 76, 32, -62, 20, 53, 66, 16, 53, 18, 12, 33, 66, 20, 52, -62, 20, 33, 66, -20, 33, 66, 20, 46, -62,
            20, 33, 66, -12, 33, 2, -20, 0};

    public static void playMusic() {
        music = new Sound(melody, Sound.FORMAT_TONE);
        // A loop count of 0 repeats the melody continuously until stopMusic is called.
        music.play(0);
    }

    public static void stopMusic() {
        music.stop();
        music.release();
    }

    protected void paint(Graphics g) {
        if (splashImage != null) g.drawImage(splashImage, 4, 0, Graphics.LEFT | Graphics.TOP);
    }

    protected void keyPressed(int keyCode) {
        // Keys in the first 2000 ms after construction are ignored.
        if (Math.abs(System.currentTimeMillis() - startTime) < 2000) return;

        stopMusic();
        // The splash image is dropped and garbage collection requested before the menu is shown.
        splashImage = null;
        System.gc();

        lair.showMainMenu(0);
    }

}

// eof SplashCanvas
