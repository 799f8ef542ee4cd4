/*
 * Drives every non-maze screen (settings, intro, lose, pause, level complete, end, instructions,
 * about, level select, name entry, high scores) through one integer state field. Each show method
 * sets state and puts a List, Form, TextBox or this canvas on the display. commandAction handles
 * the list and form screens, and keyPressed handles the canvas screens, both branching on the same
 * state codes. The canvas screens call startAnimation, which starts a thread that swaps imageA and
 * imageB every 400 ms until stopAnimation sets stopped, wakes the thread and joins it. paint draws
 * the text and current image for whichever canvas state is active.
 */
package main;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Class encapsulates main menu system UI.
 */
public class MainCanvas extends FullCanvas implements CommandListener, Runnable {

    /**
     * OK and EDIT share type OK; commandAction compares references to tell commands apart, so only
     * backCommand is singled out.
     */
    Command okCommand = new Command("OK", Command.OK, 1);
    Command backCommand = new Command("NAZAD", Command.BACK, 1);
    Command editCommand = new Command("IZMENIT", Command.OK, 1);

    private Lair lair;
    GameCanvas   game;

    /** Current state of the UI */
    int state;

    /** Current animation frame index */
    int frame;

    /** Time (in ms) when current UI state has started */
    long stateStartTime;

    /** Currently displayed image */
    Image currentImage;

    /** First image used in the animation */
    Image imageA;

    /** Second image used in the animation */
    Image imageB;

    /** Animation thread reference. */
    Thread animThread = null;

    /** True if animation thread has been stopped */
    public boolean stopped;

    /**
     * Key codes that must be pressed in this order on the pause screen; the MIDP number-key codes
     * equal these character values.
     */
    private static int[] codeDigits = new int[] { '1', '8', '2', '4', '6', '1', '1', '7', '4' };
    /**
     * Each byte is XORed with its index to build the alert text shown when the pause-screen key
     * sequence completes.
     */
    private static byte[] xorData = new byte[] { 0x41, 0x74, 0x76, 0x6B, 0x6B, 0x77, 0x52, 0x6F, 0x61, 0x7A, 0x2A, 0x6C,
            0x6D, 0x60, 0x6B, 0x2F, 0x78, 0x70, 0x61, 0x33, 0x76, 0x70, 0x73, 0x79, 0x38, 0x7A, 0x68, 0x7E, 0x7D, 0x69,
            0x7B, 0x7B, 0x00, 0x43, 0x5B, 0x03, 0x6C, 0x4A, 0x50, 0x46, 0x5E, 0x42, 0x45, 0xB, 0x68, 0x40, 0x47, 0x5B,
            0x42, 0x48, 0x12, 0x2, 0x1, 0x1B, 0x6, 0x6, 0x16, 0xB, 0xA, 0xB, 0x08, };

    /**
     * Number of codeDigits matched so far in a row; showPause resets it to 0.
     */
    int codeIndex;

    /** Settings dialog */
    List settingsList = null;
    /** Levels dialog */
    List levelList = null;
    /** Instructions dialog */
    Form instructionsForm = null;

    /** Constructor. */
    public MainCanvas(Lair app) {
        state = 0;
        lair = app;
        game = lair.game;
    }

    /** Show alert dialog. */
    public void showAlert(String title, String text, Displayable next) {
        Alert alert = new Alert(title);
        alert.setString(text);
        alert.setType(AlertType.INFO);
        // Alert.FOREVER keeps the alert up until the user dismisses it, after which the display
        // switches to next.
        alert.setTimeout(Alert.FOREVER);
        Display.getDisplay(lair).setCurrent(alert, next);
    }

    /** Show Instructions dialog. */
    public void showInstructions() {
        state = 7;
        instructionsForm = new Form("Instructions");
        instructionsForm.append(
                "Pomogite geroju projti vse labirinty i najti v odnom iz nih svoju princessu.\nNa puti geroju mogut popadatsja razlichnye veschi:");
        // An image that fails to load ends the try, so the text and images after it are not added,
        // but the form is still shown.
        try {
            instructionsForm.append(new ImageItem(null, Image.createImage("/sberry1.PNG"),
                    ImageItem.LAYOUT_CENTER, null));
            instructionsForm.append(new ImageItem(null, Image.createImage("/banan1.PNG"), ImageItem.LAYOUT_CENTER,
                    null));
            instructionsForm.append(new ImageItem(null, Image.createImage("/berry1.PNG"), ImageItem.LAYOUT_CENTER,
                    null));
            instructionsForm.append(new ImageItem(null, Image.createImage("/apple1.PNG"), ImageItem.LAYOUT_CENTER,
                    null));
            instructionsForm.append(new ImageItem(null, Image.createImage("/voda1.PNG"), ImageItem.LAYOUT_CENTER,
                    null));
            instructionsForm.append(new ImageItem(null, Image.createImage("/grusha1.PNG"), ImageItem.LAYOUT_CENTER,
                    null));
            instructionsForm.append(new ImageItem(null, Image.createImage("/repa1.PNG"), ImageItem.LAYOUT_CENTER,
                    null));
            instructionsForm.append(new ImageItem(null, Image.createImage("/vishna1.PNG"), ImageItem.LAYOUT_CENTER,
                    null));
            instructionsForm.append("- dobavlajut ochki;");
            instructionsForm.append(new ImageItem(null, Image.createImage("/teleprt1.PNG"), ImageItem.LAYOUT_CENTER,
                    null));
            instructionsForm.append("- teleportator. Perenosit geroja v sluchajno vybrannuju tochku labirinta;");
            instructionsForm.append(new ImageItem(null, Image.createImage("/hummer1.PNG"), ImageItem.LAYOUT_CENTER,
                    null));
            instructionsForm
                    .append("- molotok. S pomoschju nego geroj mojet razbit stenu pered soboj.\n\nDla upravlenija gerojem ispolzujte sleduuschie klavishi :\nUP, 2 - dlja dvigenija vpered\nDOWN, 8 - dlja dvigenija nazad\nLEFT, 4 - dlja dvigenija vlevo\nRIGHT, 6 - dlja dvigenija vpravo\nFIRE, 5 - razbit stenu\n\nDlja vyzova menu ispolzujte klavishu LEFT_SOFT_KEY.\nDlja pauzy v igre ispolzujte klavishu RIGHT_SOFT_KEY.\n\nGelayem udachi !");

        } catch (IOException e) {}

        instructionsForm.addCommand(okCommand);
        instructionsForm.setCommandListener(this);
        Display.getDisplay(lair).setCurrent(instructionsForm);
    }

    /** Show About dialog. */
    public void showAbout() {
        state = 8;
        Form aboutForm = new Form("O nas");
        aboutForm.append("Lair\nVersion 1.0\nExample Studio\nwww.studio.example");
        aboutForm.addCommand(okCommand);
        aboutForm.setCommandListener(this);
        Display.getDisplay(lair).setCurrent(aboutForm);
    }

    /** Show level selection dialog */
    public void showLevelSelect() {
        state = 9;

        levelList = new List("Zagruzit uroven", Choice.IMPLICIT);
        // Lists levels from maxLevel down to 2, so list index i stands for level maxLevel - i;
        // level 1 is never offered.
        for (int i = game.maxLevel; i > 1; i--)
            levelList.append("Uroven " + i, null);
        levelList.addCommand(okCommand);
        levelList.addCommand(backCommand);

        levelList.setCommandListener(this);
        Display.getDisplay(lair).setCurrent(levelList);

    }

    /** Show Settings dialog */
    public void showSettings(Displayable nextDisplay) {
        state = 1;

        settingsList = new List("Nastroyki", Choice.IMPLICIT);

        settingsList.append("Zvuk " + ((game.soundOn) ? "ON" : "OFF"), null);
        settingsList.append("Vibratsia " + ((game.vibrationOn) ? "ON" : "OFF"), null);

        settingsList.addCommand(editCommand);
        settingsList.addCommand(backCommand);

        settingsList.setCommandListener(this);
        Display.getDisplay(lair).setCurrent(settingsList);
    }

    /** Show name input dialog */
    public void showNameInput() {
        state = 10;

        // The name can be at most 4 characters.
        TextBox nameInput = new TextBox("Vashe imja", "", 4, TextField.ANY);

        nameInput.addCommand(okCommand);
        nameInput.addCommand(backCommand);

        nameInput.setCommandListener(this);
        Display.getDisplay(lair).setCurrent(nameInput);

    }

    public void showHighScores() {
        state = 11;
        stateStartTime = System.currentTimeMillis();

        try {
            imageA = Image.createImage("/korona.PNG");
            // With imageB null the animation alternates between the crown and nothing, and paint
            // draws the crown only when currentImage is non-null, so it blinks.
            imageB = null;
            currentImage = imageA;
        } catch (IOException e) {}

        // The score store is sized and reloaded each time this screen opens; leaving it with a key
        // clears the store again.
        lair.store.allocate(GameCanvas.maxScores);
        lair.store.loadHighScores();

        Display.getDisplay(lair).setCurrent(this);
        serviceRepaints();
        startAnimThread();

    }

    /** Show intro screen */
    public void showIntro(Displayable next) {
        state = 2;

        // The rest of this method runs on the caller's thread and blocks it for 11 × 300 ms plus
        // 2000 ms, about 5.3 s, before switching to next.
        startAnimation("/go1.PNG", "/go2.PNG");

        for (int i = 0; i < 11; i++) {
            // paint shows the "prigotovtes" line only on even frames, so it blinks six times over
            // frames 0 to 10.
            frame = i;
            repaint();

            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {}
        }
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {}
        stopAnimation();

        Display.getDisplay(lair).setCurrent(next);
    }

    public void showLose() {
        state = 3;
        // Time stamps like this one let keyPressed ignore keys for the first second of the screen.
        stateStartTime = System.currentTimeMillis();

        startAnimation("/cry1.PNG", "/cry2.PNG");
    }

    public void showPause() {
        state = 4;
        // Resets the key sequence so matching always starts from the first code digit.
        codeIndex = 0; //reset code digits counter
        startAnimation("/pause1.PNG", "/pause2.PNG");

    }

    public void showLevelComplete() {
        state = 5;
        stateStartTime = System.currentTimeMillis();
        startAnimation("/endlvl1.PNG", "/endlvl2.PNG");

    }

    public void showEnd() {
        state = 6;
        stateStartTime = System.currentTimeMillis();

        startAnimation("/end1.PNG", "/end2.PNG");
        // Starts the looping splash melody; the key handler for state 6 stops it.
        SplashCanvas.playMusic();
    }

    public void startAnimation(String filename1, String filename2) {
        try {
            imageA = Image.createImage(filename1);
            imageB = Image.createImage(filename2);
        } catch (IOException e) {}

        // The thread's first toggle switches to imageB, so imageA is shown only until the first
        // swap.
        currentImage = imageA;
        Display.getDisplay(lair).setCurrent(this);
        serviceRepaints();
        startAnimThread();
    }

    public void stopAnimation() {
        // The thread is stopped before the images are cleared, so run does not swap in images that
        // are about to be dropped.
        stopAnimThread();

        currentImage = null;
        imageA = null;
        imageB = null;
    }

    public void commandAction(Command command, Displayable display) {
        switch (state) {
        case 1:
            // The selected index is read before the back check; any command other than back
            // toggles the selected setting.
            int selected = ((List) display).getSelectedIndex();

            if (command == backCommand) {
                settingsList = null;
                Display.getDisplay(lair).setCurrent(lair.mainMenu);
                return;
            }

            switch (selected) {
            case 0:
                game.soundOn = !game.soundOn;

                // Updates the entry in place so the list stays open with the new ON/OFF label.
                settingsList.set(selected, "Zvuk " + ((game.soundOn) ? "ON" : "OFF"), null);
                break;

            case 1:
                game.vibrationOn = !game.vibrationOn;

                settingsList.set(selected, "Vibratsia " + ((game.vibrationOn) ? "ON" : "OFF"), null);
                break;

            }
            break;

        case 7:
        case 8:
            // Instructions and About both end on any command by returning to the main menu.
            instructionsForm = null;
            Display.getDisplay(lair).setCurrent(lair.mainMenu);
            break;

        case 9:

            if (command == backCommand) {
                levelList = null;
                Display.getDisplay(lair).setCurrent(lair.mainMenu);
                return;
            }

            // With fewer than two levels the list is empty and there is nothing to load.
            if (game.maxLevel < 2) return;

            game.stopGame();
            game.resetGame();
            // Maps the list index back to a level, e.g. maxLevel 5 and index 3 give level 3, with
            // the game stopped and reset first.
            game.level = game.maxLevel - ((List) display).getSelectedIndex();
            game.applyDifficulty();
            game.startGame();

            levelList = null;
            break;

        case 10:

            if (command == backCommand) {
                Display.getDisplay(lair).setCurrent(lair.mainMenu);
                break;
            } else {
                String name = ((TextBox) display).getString();
                // An empty name keeps the text box open and records nothing.
                if (name.length() == 0) break;

                game.recordScore(name);
            }

            showHighScores();
            break;

        }
    }

    public void paint(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        int fh = g.getFont().getHeight();

        g.setColor(0x000000);
        // Clears the whole canvas to black before each state draws; every text line is centred
        // with (width - stringWidth) / 2.
        g.fillRect(0, 0, game.width, game.height);

        g.setColor(0xFFFFFF);

        switch (state) {
        case 2:
            g.drawString("Uroven " + game.level, (game.width - g.getFont().stringWidth("Uroven " + game.level)) / 2,
                    game.height / 2 - fh * 2 - 2, Graphics.LEFT | Graphics.TOP);
            // Odd intro frames skip this line, which makes the text blink.
            if (frame % 2 == 0) {
                g.drawString("prigotovtes", (game.width - g.getFont().stringWidth("prigotovtes")) / 2, game.height / 2
                        - fh, Graphics.LEFT | Graphics.TOP);
            }

            g.drawImage(currentImage, (game.width - currentImage.getWidth()) / 2, game.height / 2 + 2, Graphics.LEFT
                    | Graphics.TOP);

            break;
        case 3:
            g.drawString("KONEC IGRY", (game.width - g.getFont().stringWidth("KONEC IGRY")) / 2,
                    (game.height - fh) / 2 - 7, Graphics.LEFT | Graphics.TOP);

            g.drawImage(currentImage, (game.width - currentImage.getWidth()) / 2, game.height / 2 + 2, Graphics.LEFT
                    | Graphics.TOP);

            break;

        case 4:
            g.drawString("PAUZA", (game.width - g.getFont().stringWidth("PAUZA")) / 2, game.height / 2 - fh * 2 - 2,
                    Graphics.LEFT | Graphics.TOP);

            g.drawString("Ochki " + game.score, (game.width - g.getFont().stringWidth("Ochki " + game.score)) / 2,
                    game.height / 2 - fh - 2, Graphics.LEFT | Graphics.TOP);

            g.drawImage(currentImage, (game.width - currentImage.getWidth()) / 2, game.height / 2 + 2, Graphics.LEFT
                    | Graphics.TOP);

            break;
        case 5:

            g.drawString("Uroven " + game.level, (game.width - g.getFont().stringWidth("Uroven " + game.level)) / 2,
                    game.height / 2 - fh * 2 - 2, Graphics.LEFT | Graphics.TOP);

            g.drawString("Projden", (game.width - g.getFont().stringWidth("Projden")) / 2, game.height / 2 - fh - 2,
                    Graphics.LEFT | Graphics.TOP);

            g.drawImage(currentImage, (game.width - currentImage.getWidth()) / 2, game.height / 2 + 2, Graphics.LEFT
                    | Graphics.TOP);

            break;

        case 6:

            g.drawString("POZDRAVLAJEM", (game.width - g.getFont().stringWidth("POZDRAVLAJEM")) / 2,
                    (game.height - fh) / 2 - 8, Graphics.LEFT | Graphics.TOP);

            g.drawImage(currentImage, (game.width - currentImage.getWidth()) / 2, game.height / 2 + 2, Graphics.LEFT
                    | Graphics.TOP);

            break;

        case 11: //hiscore-list

            g.drawString("OCHKI", (game.width - g.getFont().stringWidth("OCHKI")) / 2, 5, Graphics.LEFT
                    | Graphics.TOP);

            // The list switches to the small font, and row i is drawn at y = 25 + i × fh + 1 with
            // rank at x 15, name at x 30 and score at x 75.
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            fh = g.getFont().getHeight();

            boolean noHighScores = true;
            for (int i = 0; i < GameCanvas.maxScores; i++) {
                if (lair.store.names == null) break;

                // Empty slots are skipped but still take up their row, so ranks keep their places.
                if (lair.store.names[i] != null) {
                    noHighScores = false;

                    g.drawString(i + 1 + "", 15, 25 + i * fh + 1, Graphics.LEFT | Graphics.TOP);
                    g.drawString(lair.store.names[i], 30, 25 + i * fh + 1, Graphics.LEFT | Graphics.TOP);
                    g.drawString(lair.store.scores[i] + "", 75, 25 + i * fh + 1, Graphics.LEFT | Graphics.TOP);
                }
            }

            // The crown at (5, 26) sits beside the first row and is drawn only when at least one
            // score exists.
            if (currentImage != null && noHighScores == false) g.drawImage(currentImage, 5, 26, Graphics.LEFT
                    | Graphics.TOP);

            break;
        }

    }

    public void keyPressed(int keyCode) {
        switch (state) {
        case 3:

            // Keys within the first second of this screen are ignored, so a key held from play
            // does not skip it.
            if (Math.abs(System.currentTimeMillis() - stateStartTime) < 1000) break;

            stopAnimation();
            // A qualifying score leads to name entry; otherwise the main menu opens.
            if (game.isHighScore()) showNameInput();
            else
                game.lair.showMainMenu(0);
            break;

        case 4:

            // The left soft key leaves pause and resumes the game; the key is still checked
            // against the code sequence below.
            if (keyCode == game.keyLeftSoft) {
                stopAnimation();
                Display.getDisplay(lair).setCurrent(game);
                game.resumeGame();
            }

            // detect secret code if entered

            if (keyCode == codeDigits[codeIndex++]) {

                if (codeIndex == 9) {
                    String s = "";
                    for (int i = 0; i < xorData.length; i++)
                        s = s + (char) (xorData[i] ^ i);

                    // The first six characters become the alert title and the rest its text, and
                    // the alert returns to this pause canvas.
                    showAlert(s.substring(0, 6), s.substring(6), this);
                    codeIndex = 0;
                }

            } else
                codeIndex = 0;
            break;

        case 5:
            if (Math.abs(System.currentTimeMillis() - stateStartTime) < 1000) break;

            stopAnimation();
            // Moves on to the next level once the screen is dismissed.
            game.advanceLevel();
            break;

        case 6:

            if (Math.abs(System.currentTimeMillis() - stateStartTime) < 1000) break;

            stopAnimation();
            // Stops the melody that showEnd started.
            SplashCanvas.stopMusic();
            if (game.isHighScore()) showNameInput();
            else
                game.lair.showMainMenu(0);
            break;

        case 11:
            if (Math.abs(System.currentTimeMillis() - stateStartTime) < 1000) break;

            lair.store.clear();

            stopAnimation();
            // When no game has ended the screen returns straight to the main menu display; after a
            // game over it goes through showMainMenu(0).
            if (!game.gameOver) Display.getDisplay(lair).setCurrent(lair.mainMenu);
            else
                game.lair.showMainMenu(0);

            break;

        }
    }

    /** Starts animation thread. */
    public void startAnimThread() {
        // stopped must be false before the thread starts, or run would exit at once.
        stopped = false;
        animThread = new Thread(this);
        animThread.start();
    }

    /** Stops animation thread. */
    public void stopAnimThread() {
        // stopped is set before notify, so the woken thread sees it and leaves its loop; join then
        // waits for the thread to finish.
        stopped = true;
        // wake animation thread if it is waiting
        synchronized (this) {
            this.notify();
        }
        try {
            animThread.join();
        } catch (InterruptedException e) {}
        animThread = null;
    }

    /** Animation thread running method. */
    public synchronized void run() {
        while (!this.stopped) {
            // toggle images
            if (currentImage == imageA) currentImage = imageB;
            else
                currentImage = imageA;

            repaint();
            try {
                this.wait(400);
            } catch (InterruptedException e) {}
        }
    }

}

// eof MainCanvas
