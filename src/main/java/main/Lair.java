/*
 * Serves as the MIDlet entry point: the constructor sets the backlight and shows a splash screen,
 * and startApp builds the save store, game canvas and menu screens. The remaining methods pass
 * menu choices on to the game canvas or the menu screens, and pauseApp pauses the game.
 */
package main;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Lair extends MIDlet {
    Display display;
    MainMenu mainMenu          = null;
    GameCanvas   game     = null;
    SaveStore store            = null;
    MainCanvas     menu   = null;
    public Lair ()
    {

        DeviceControl.setLights(0,100);
        display = Display.getDisplay (this);
        new SplashCanvas(this);
       
    }

    public void destroyApp ( boolean unconditional ) throws MIDletStateChangeException {
    }

    public void startApp () {
        // startApp runs again on each resume after a pause; the guard keeps the existing game and
        // screens.
        if (game != null)
        return;
        store      = new SaveStore();
        game       = new GameCanvas(this);
        menu       = new MainCanvas(this);
        mainMenu   = new MainMenu(this);
        
    }

    public void pauseApp () {
        // Stops the game thread and shows the pause screen when the platform suspends the MIDlet.
        game.pauseGame();
    }


    public void quit () {
        try {
            // notifyDestroyed does not call destroyApp, so it is called first.
            this.destroyApp(false);
            this.notifyDestroyed();
        }
        catch ( MIDletStateChangeException ex ) { }
    }

    public void showMainMenu(int mode) {
        mainMenu.buildMenu(mode);

    }

    /**
     * Order matters: resetGame stops the thread and resets counters, applyDifficulty sets the
     * level steps, and startGame applies them for level 1 and starts the thread.
     */
    public void restartGame () {
        game.resetGame();
        game.applyDifficulty();
        game.startGame();
    }

    public void showLevelSelect () {
        menu.showLevelSelect();
    }

    public void showSettings (  ) {
        menu.showSettings(mainMenu);
    }

    public void showHighScores () {
        menu.showHighScores();
    }

    public void showInstructions () {
        menu.showInstructions();
    }

    public void showAbout () {
        menu.showAbout();
    }
}
