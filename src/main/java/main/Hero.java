/*
 * Holds the player's position, facing and images, and applies moves to the maze grid owned by the
 * shared GameCanvas. move checks the target with canMove, then acts on the target cell's code: it
 * adds score, collects items through removeSprite, grants hammers or extra delay, teleports, or
 * completes the level, and then writes 0 to the old cell and 2 to the new one. breakWall uses the
 * facing vector that the last facing move left behind, and spends one hammer to clear the wall
 * cell in front. The sound and vibration helpers do nothing when the canvas flags turn them off.
 */
package main;

import com.nokia.mid.ui.DeviceControl;

import java.io.IOException;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class encapsulates maze hero's view, logic and state.
 */
public class Hero {

    /**
     * The image drawn at the hero's cell; move and setFacing swap it among the four directional
     * images below.
     */
    Image currentImage;
    Image imageUp, imageDown, imageRight, imageLeft;

    public int column, row;
    /**
     * Defaults to (0, -1), matching the up image; only move with setFacing true changes it, so
     * setFacing(int) alone leaves the wall-breaking direction as it was.
     */
    public int dirX, dirY; // facing direction, used for breaking walls

    /**
     * Shared game canvas whose grid, score, hammers and flags this class reads and changes
     * directly.
     */
    GameCanvas world;

    /** Constructor. */
    public Hero(int maxColumn, int maxRow, GameCanvas scene) {
        world = scene;
        // Starts in the middle column and six rows above the bottom, e.g. 11 columns and 16 rows
        // give column 5, row 10.
        column = (maxColumn - 1) / 2;
        row = maxRow - 1 - 5;

        try {
            imageUp = Image.createImage("/hero_u.PNG");
            imageDown = Image.createImage("/hero_d.PNG");
            imageRight = Image.createImage("/hero_r.PNG");
            imageLeft = Image.createImage("/hero_l.PNG");

            // These assignments sit inside the try, so if any image fails to load the facing stays
            // (0, 0) and no image is set.
            currentImage = imageUp;
            dirX = 0;
            dirY = -1;
        } catch (IOException ex) {}
    }

    public void playPickupSound() {
        if (world.soundOn == false) return;
        AlertType.INFO.playSound(Display.getDisplay(world.lair));
    }

    public void playConfirmSound() {
        if (world.soundOn == false) return;
        AlertType.CONFIRMATION.playSound(Display.getDisplay(world.lair));
    }

    public void playErrorSound() {
        if (world.soundOn == false) return;
        AlertType.ERROR.playSound(Display.getDisplay(world.lair));
    }

    /**
     * Plays three tones 300 ms apart, so the calling thread is blocked for about 600 ms.
     */
    public void playStepSounds() {
        if (world.soundOn == false) return;
        AlertType.INFO.playSound(Display.getDisplay(world.lair));
        try {
            Thread.sleep(300);
        } catch (InterruptedException ex) {}
        AlertType.INFO.playSound(Display.getDisplay(world.lair));
        try {
            Thread.sleep(300);
        } catch (InterruptedException ex) {}
        AlertType.INFO.playSound(Display.getDisplay(world.lair));
    }

    public void vibrate() {
        if (world.vibrationOn == false) return;
        // Vibrates at level 40 for 500 ms through the Nokia device API.
        DeviceControl.startVibra(40, 500);
    }

    /** Returns true if hero can move by vector (dx, dy) */
    public boolean canMove(int dx, int dy) {

        // Rejects any target outside 0..cols-1 and 0..rows-1 before the grid is read.
        if (column + dx > world.cols - 1 || column + dx < 0 || row + dy > world.rows - 1 || row + dy < 0) return false;

        // Only cell code 1 blocks; every other code, items included, counts as passable.
        return !(world.getCell(column + dx, row + dy) == 1);
    }

    /** Returns true if there is wall infront but it was broken */
    public boolean breakWall() {

        // Returns false without changes when there are no hammers, the cell in front is off the
        // grid, or that cell is not a wall.
        if (world.hammers == 0) return false;

        if (column + dirX > world.cols - 1 || column + dirX < 0 || row + dirY > world.rows - 1 || row + dirY < 0) return false;

        if (world.getCell(column + dirX, row + dirY) != 1) return false;

        world.hammers--;
        world.setCell(column + dirX, row + dirY, (byte) 0);

        // Repaints just the cleared cell, in pixels: column times cellWidth, row times cellHeight.
        world.repaint((column + dirX) * GameCanvas.cellWidth, (row + dirY) * GameCanvas.cellHeight,
                GameCanvas.cellWidth, GameCanvas.cellHeight);

        // Breaking a wall costs 15 points.
        world.addScore(-15);

        playErrorSound();
        vibrate();

        return true;
    }

    public void teleport() {
        int i, j;

        // Up to 11 random cells are drawn; each wall hit bumps times, so times ends at 11 only
        // when all 11 draws hit walls, and at most 10 when a non-wall was found.
        int times = 0;
        do {
            i = Math.abs(world.random.nextInt() % world.cols);
            j = Math.abs(world.random.nextInt() % world.rows);

        } while (world.getCell(i, j) == 1 && ++times < 11);

        if (times > 10) {
            // Fallback scan: from column 0 of the last drawn row it walks forward row by row,
            // stops changing i and j at the first non-wall cell, and leaves them on a wall if none
            // exists.
            for (int k = j; k < world.rows; k++)
                for (int l = 0; l < world.cols && world.getCell(i, j) == 1; l++) { i = l; j = k; }

        }

        // If the scan found no free cell the hero stays where it is.
        if (world.getCell(i, j) == 1) return;

        // Moves by the offset to the chosen cell without changing facing, so whatever item lies
        // there is collected or triggered by move, another teleporter included.
        move(i - column, j - row, false);
        playConfirmSound();
    }

    /** Paints the hero */
    public void draw(Graphics g) {
        g.drawImage(currentImage, column * GameCanvas.cellWidth, row * GameCanvas.cellHeight, Graphics.LEFT
                | Graphics.TOP);
    }

    /**
     * 0 up, 1 right, 2 down, 3 left; any other value keeps the current image but still repaints
     * the cell.
     */
    public void setFacing(int dir) {
        switch (dir) {
        case 0:
            currentImage = imageUp;
            break;
        case 1:
            currentImage = imageRight;
            break;
        case 2:
            currentImage = imageDown;
            break;
        case 3:
            currentImage = imageLeft;
            break;
        }

        world.repaint(column * GameCanvas.cellWidth, row * GameCanvas.cellHeight, GameCanvas.cellWidth,
                GameCanvas.cellHeight);
    }

    /**
     * Moves the hero by (dx, dy).
     * Returns true if the hero has moved.
     */
    public boolean move(int dx, int dy, boolean setFacing) {

        // don't allow any input if there are updates being applied
        if (world.updating) return false;

        // Facing is updated even when the move is then refused, so bumping into a wall still turns
        // the hero toward it.
        if (setFacing == true) {

            dirX = dx;
            dirY = dy;

            if (dx > 0) currentImage = imageRight;
            else if (dx < 0) currentImage = imageLeft;
            // When both dx and dy are nonzero the vertical image wins, since it is chosen after
            // the horizontal one.
            if (dy > 0) currentImage = imageDown;
            else if (dy < 0) currentImage = imageUp;
        }

        if (!canMove(dx, dy)) {
            // Repaints only the hero's cell so that a changed facing shows even though the
            // position stays.
            world.repaint(column * GameCanvas.cellWidth, row * GameCanvas.cellHeight, GameCanvas.cellWidth,
                    GameCanvas.cellHeight);
            return false;
        }

        // Kept so the old cell can be cleared to 0 after column and row have moved.
        int oldColumn = column;
        int oldRow = row;

        // 0 is empty floor; the listed item codes add 5, 10, 15 or 20 points and are removed from
        // the map through removeSprite.
        switch (world.getCell(column + dx, row + dy)) {

        case 0:
            column += dx;
            row += dy;
            break;

        case 3:
        case 9:
        case 12:
        case 13:
            world.addScore(5);
            column += dx;
            row += dy;
            world.removeSprite(column, row); // apply changes to the map
            playPickupSound();
            break;

        case 5:
        case 8:
        case 11:
        case 14:
            world.addScore(10);
            column += dx;
            row += dy;
            world.removeSprite(column, row); // apply changes to the map
            playPickupSound();
            break;

        case 6:
            world.addScore(15);
            column += dx;
            row += dy;
            world.removeSprite(column, row); // apply changes to the map
            // Adds 5000 to the canvas's extraDelay on top of the 15 points.
            world.extraDelay += 5000;
            playPickupSound();
            break;

        case 4:
            world.addScore(20);
            column += dx;
            row += dy;
            world.removeSprite(column, row); // apply changes to the map
            world.hammers++;
            playPickupSound();
            break;

        case 7:
            world.addScore(20);
            column += dx;
            row += dy;
            world.removeSprite(column, row); // apply changes to the map
            // The nested move relocates the hero, so the writes below clear the original cell and
            // mark the teleport destination with 2.
            teleport();
            break;

        case 1:
            return false;

        case 10:
            column += dx;
            row += dy;
            world.removeSprite(column, row); // apply changes to the map

            // The grid is updated and repainted before completeLevel runs, so the finished layout
            // shows the hero on this cell.
            world.setCell(oldColumn, oldRow, (byte) 0);
            world.setCell(column, row, (byte) 2);

            world.repaint(0, 0, world.width, world.gameAreaHeight);
            world.completeLevel();

            return true;
        }

        // Marks the hero's cell with code 2 on the grid and redraws the whole game area.
        world.setCell(oldColumn, oldRow, (byte) 0);
        world.setCell(column, row, (byte) 2);

        world.repaint(0, 0, world.width, world.gameAreaHeight);
        return true;

    }

}

// eof Hero
