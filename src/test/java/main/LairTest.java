/*
 * Drives the Lair MIDlet end to end inside a headless MicroEmulator that is started once, so each
 * test begins from whatever screen the one before it left. Keys and commands go in through the
 * host's DisplayAccess, and each key is followed by a flush of the display's serial queue, so the
 * assertions after it see the result. A game is stepped one frame at a time: holdFrames sets an
 * endless frame delay so the game thread waits on game.lock, and frame() and step() notify that
 * lock to release one frame, which dropCount counts. Boards are built by writing cells, sprites
 * and the hero's fields while the game thread is held.
 */
package main;

import static org.junit.Assert.*;

import java.util.Enumeration;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

/**
 * Lair as MicroEmulator runs it: one MIDlet, started headless, shared by the tests in name order
 * (t01..t17: the jobs of JOBS.md by number, but job 16, the exit, which runs last as t99; t20..: the rules
 * the jobs rest on).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LairTest {

    /**
     * Set once by startHost and shared by every test, because one MIDlet instance serves the whole
     * class.
     */
    static Lair lair;
    static GameCanvas game;
    static DisplayAccess host;

    @BeforeClass
    public static void startHost() throws Exception {
        // The emulator's main method does not return while the emulator runs, so it gets its own
        // thread. Record stores are kept in memory, so scores and saves start empty on each run.
        new Thread(() -> org.microemu.app.Headless.main(
                new String[] {"--usesystemclassloader", "--rms", "memory", "--quiet", "main.Lair"})).start();
        await("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof Lair);
        lair = (Lair) MIDletBridge.getCurrentMIDlet();
        // A non-null mainMenu is the sign that startApp has finished building the menus.
        await("startApp", () -> lair.mainMenu != null);
        game = lair.game;
        // Keys and commands injected through this object reach the MIDlet the way the emulator
        // would deliver them.
        host = MIDletBridge.getMIDletAccess(lair).getDisplayAccess();
    }

    /**
     * Polls every 20 ms for up to 20 s. fail throws an AssertionError, which ends the test and
     * also breaks the loop.
     */
    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            sleep(20);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrows the interrupt unchecked, so the helpers that sleep need no throws clause.
            throw new RuntimeException(e);
        }
    }

    static Displayable current() {
        return Display.getDisplay(lair).getCurrent();
    }

    static String title() {
        // Canvas screens have no title here and give null, so awaitScreen can only match a List,
        // Form, TextBox or Alert.
        return current() instanceof Screen ? ((Screen) current()).getTitle() : null;
    }

    /** Waits until the host's event queue has handled what was put in it before. */
    static void flush() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after the events already queued, so the count reaching zero means the
        // key events sent before it have been handled.
        Display.getDisplay(lair).callSerially(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    static void key(int code) throws InterruptedException {
        host.keyPressed(code);
        host.keyReleased(code);
        flush();
    }

    static Command command(String label) {
        // Searches only the commands on the current UI. The AssertionError lets a bare call serve
        // as a check that a command is present.
        for (Enumeration<?> e = host.getCurrentUI().getCommandsUI().elements(); e.hasMoreElements();) {
            Command c = ((CommandUI) e.nextElement()).getCommand();
            if (c.getLabel().equals(label)) return c;
        }
        throw new AssertionError("no command " + label + " on " + title());
    }

    static void fire(String label) {
        // Does not wait for the result, so callers follow it with an await.
        host.commandAction(command(label), current());
    }

    static void choose(String entry) {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++)
            if (list.getString(i).equals(entry)) {
                // Selecting the entry and then sending SELECT_COMMAND is what an implicit List
                // receives when the user picks an entry.
                list.setSelectedIndex(i, true);
                host.commandAction(List.SELECT_COMMAND, list);
                return;
            }
        fail("no entry " + entry + " in " + list.getTitle());
    }

    static void awaitScreen(String title) {
        await(title, () -> title.equals(title()));
    }

    static String[] entries() {
        List list = (List) current();
        String[] all = new String[list.size()];
        for (int i = 0; i < all.length; i++) all[i] = list.getString(i);
        return all;
    }

    static void toMainMenu() {
        // Stops any game before the menu is shown, so no game thread runs on behind the menu.
        game.stopGame();
        lair.showMainMenu(0);
        awaitScreen("Glavnoe menu");
    }

    static void awaitMenuCanvas(int state) {
        // MainCanvas states as these tests use them: 2 is a level intro, 3 game over, 4 pause, 5
        // level done, 6 the last level done and 11 the score table.
        await("MainCanvas in state " + state, () -> current() == lair.menu && lair.menu.state == state);
    }

    /** A key on a MainCanvas screen that takes keys only after 1 s. */
    static void keyAfterOneSecond() throws InterruptedException {
        // Sleeps until 1100 ms after the state began, 100 ms past the guard. If the state began
        // 400 ms ago, it sleeps 700 ms; if more than 1100 ms have passed, Math.max makes the sleep
        // zero.
        sleep(Math.max(0, lair.menu.stateStartTime + 1100 - System.currentTimeMillis()));
        key(Canvas.KEY_NUM5);
    }

    static boolean introOf(int level) {
        return current() == lair.menu && lair.menu.state == 2 && game.level == level;
    }

    /** After an intro has begun: lets its game take no frame but the one that frame() asks for. */
    static void holdFrames() {
        // The game thread finishes the wait it is in, then waits on game.lock with no end, so only
        // frame() moves it on.
        game.frameDelay = Integer.MAX_VALUE;
        // A first frame must have run so that the thread is parked in its wait before the board is
        // cleared under it.
        await("the game after the intro", () -> current() == game && game.threadRunning && game.dropCount > 0);
        // Holding the lock keeps a frame from running halfway through the reset.
        synchronized (game.lock) {
            game.clearGrid();
            game.clearSprites();
            // Every held game starts with the hero alone, in the middle of the bottom row.
            hero(game.cols / 2, game.rows - 1);
        }
    }

    /** A game that runs, its frames held; a new one from the main menu when none runs. */
    static void play() {
        // Reuses a game that is already held so each test does not sit through another intro; the
        // board is still reset.
        if (current() == game && game.active && !game.paused && game.frameDelay == Integer.MAX_VALUE) {
            holdFrames();
            return;
        }
        toMainMenu();
        choose("Nachat igru");
        await("the intro", () -> introOf(1));
        holdFrames();
    }

    /** Wakes the game's own thread for one frame. */
    static void frame() {
        synchronized (game.lock) {
            game.lock.notify();
        }
    }

    static void step() {
        // Notes the count before waking the thread, so the wait ends after exactly one more frame.
        int rows = game.dropCount;
        frame();
        await("a frame", () -> game.dropCount == rows + 1);
        // The empty block can only enter once the game thread has let go of the lock, so the rest
        // of that frame's work is done before the caller looks at the board.
        synchronized (game.lock) {
        }
    }

    static void hero(int col, int row) {
        // Clears the hero's old cell first. move(0, 0, false) then places the hero at the new
        // cell, and the tests check that cell for tile 2.
        game.setCell(game.player.column, game.player.row, (byte) 0);
        game.player.column = col;
        game.player.row = row;
        game.player.move(0, 0, false);
    }

    static void put(int tile, int col, int row) {
        // Tiles above 2 also need a sprite. spawnSprite creates it on the top row of the column,
        // so the sprite is moved to the target row and that top cell is emptied again.
        if (tile > 2) {
            assertTrue(game.spawnSprite(tile, col));
            game.findSprite(col, 0).setPosition(col, row);
            game.setCell(col, 0, (byte) 0);
        }
        game.setCell(col, row, (byte) tile);
    }

    static boolean spriteAt(int col, int row) {
        // Null entries are empty sprite slots and are skipped.
        for (AnimatedSprite sprite : game.sprites)
            if (sprite != null && sprite.getX() == col && sprite.getY() == row) return true;
        return false;
    }

    static String[] savedScores() {
        // A fresh SaveStore reads what was written to storage, not what lair.store holds in
        // memory. An unused slot shows as "null 0", as t20 confirms.
        SaveStore store = new SaveStore();
        store.allocate(GameCanvas.maxScores);
        store.loadHighScores();
        String[] table = new String[GameCanvas.maxScores];
        for (int i = 0; i < table.length; i++) table[i] = store.names[i] + " " + store.scores[i];
        return table;
    }

    @Test
    public void t01StartShowsSplashThenMainMenu() throws Exception {
        assertTrue(current() instanceof SplashCanvas);
        assertNotNull("the melody plays", SplashCanvas.music);
        SplashCanvas splash = (SplashCanvas) current();
        // The splash takes a key only after 2 s, so the sleep waits until 2100 ms after it
        // started.
        sleep(Math.max(0, splash.startTime + 2100 - System.currentTimeMillis()));
        key(Canvas.KEY_NUM5);
        awaitScreen("Glavnoe menu");
        assertArrayEquals(new String[] {"Nachat igru", "Zagruzit uroven", "Nastroyki", "Ochki", "Pravila", "O nas",
                "Vyhod iz igry"}, entries());
        // These calls only check that both commands are present; command throws when one is
        // missing.
        command("VYBOR");
        command("VYHOD");
    }

    @Test
    public void t02NewGameScrollsTheMazeAndMovesTheHero() throws Exception {
        choose("Nachat igru");
        await("the intro", () -> introOf(1));
        assertEquals(3, game.lives);
        // Frames run every 200 ms until three rows have dropped.
        game.frameDelay = 200;
        await("frames", () -> current() == game && game.dropCount >= 3);
        game.frameDelay = Integer.MAX_VALUE;
        int rows = game.dropCount;
        // The thread may still be in a 200 ms wait when the delay changes, so one more frame comes
        // before it parks.
        await("the last frame", () -> game.dropCount > rows);
        holdFrames();

        int c = game.cols / 2, bottom = game.rows - 1;
        // The wall starts two rows above the hero on the bottom row. One step brings it down to
        // the row just above the hero, and the hero stays on the bottom row.
        put(1, c, bottom - 2);
        step();
        assertEquals("the wall comes down a row", 1, game.getCell(c, bottom - 1));
        assertEquals("the hero is pushed up at the bottom row", bottom, game.player.row);
        assertEquals(2, game.getCell(c, bottom));

        // LEFT is sent as its game action's key code, then 2 moves up, so the hero ends at (c - 1,
        // bottom - 1).
        key(game.getKeyCode(Canvas.LEFT));
        key(Canvas.KEY_NUM2);
        assertEquals(c - 1, game.player.column);
        assertEquals(bottom - 1, game.player.row);
        assertEquals(2, game.getCell(c - 1, bottom - 1));
    }

    @Test
    public void t03PickUps() throws Exception {
        play();
        int c = game.cols / 2;
        // Each pair gives a tile and the points it earns when the hero picks it up.
        int[][] kinds = {{3, 5}, {5, 10}, {6, 15}, {4, 20}, {7, 20}};
        // A seeded Random makes the landing cell of the tile 7 teleport the same on every run.
        game.random = new Random(3);
        for (int[] kind : kinds) {
            hero(c, 5);
            put(kind[0], c, 4);
            long score = game.score;
            int hammers = game.hammers;
            key(Canvas.KEY_NUM2);
            assertEquals("points for item " + kind[0], score + kind[1], game.score);
            assertFalse("picked up", spriteAt(c, 4));
            if (kind[0] == 6) assertEquals("a longer pause", 5000, game.extraDelay);
            assertEquals("a hammer more", kind[0] == 4 ? hammers + 1 : hammers, game.hammers);
            if (kind[0] == 7) {
                assertFalse("teleported", game.player.column == c && game.player.row == 4);
                assertEquals(2, game.getCell(game.player.column, game.player.row));
            }
            game.clearGrid();
        }
        // Clears the 5000 ms pause left by tile 6, which would otherwise slow the tests that come
        // after.
        game.extraDelay = 0;
    }

    @Test
    public void t04BreakTheWallAhead() throws Exception {
        play();
        int c = game.cols / 2;
        hero(c, 5);
        // Moving up leaves the hero at row 4 facing up, so the wall placed at row 3 is the one
        // ahead.
        key(Canvas.KEY_NUM2);
        game.score = 100;
        game.hammers = 2;
        key(Canvas.KEY_NUM5);
        assertEquals("no wall ahead: nothing", 2, game.hammers);
        assertEquals(100, game.score);

        put(1, c, 3);
        game.hammers = 0;
        key(Canvas.KEY_NUM5);
        assertEquals("no hammer: the wall stays", 1, game.getCell(c, 3));

        game.hammers = 2;
        key(Canvas.KEY_NUM5);
        assertEquals(0, game.getCell(c, 3));
        assertEquals(1, game.hammers);
        // Breaking a wall costs one hammer and 15 points: 100 becomes 85.
        assertEquals(85, game.score);
    }

    @Test
    public void t05LoseLives() throws Exception {
        play();
        int c = game.cols / 2, bottom = game.rows - 1;
        // The wall sits just above the hero on the bottom row, so the next frame pins the hero and
        // costs a life.
        put(1, c, bottom - 1);
        frame();
        await("the level's new intro", () -> introOf(1));
        game.frameDelay = Integer.MAX_VALUE;
        assertEquals("a pinned hero costs a life", 2, game.lives);
        await("the restarted level", () -> current() == game && game.active);
        assertEquals("a new maze", 0, game.getCell(c, bottom - 1));

        game.lives = 1;
        // With one life left, the next frame ends the game: MainCanvas goes to state 3 and lives
        // reach 0.
        put(10, 3, bottom);
        frame();
        awaitMenuCanvas(3);
        assertTrue("KONEC IGRY", game.gameOver);
        assertEquals(0, game.lives);
    }

    @Test
    public void t06ReachTheHouse() throws Exception {
        play();
        int c = game.cols / 2;
        hero(c, 5);
        put(10, c, 4);
        key(Canvas.KEY_NUM2);
        awaitMenuCanvas(5);
        assertEquals(1, game.level);
        // Zeroing the field first shows that the 2 comes from the saved game and not from memory.
        game.unlockedLevel = 0;
        assertTrue(lair.store.loadGame(game));
        assertEquals("level 2 is saved as unlocked", 2, game.unlockedLevel);
        keyAfterOneSecond();
        await("the intro of level 2", () -> introOf(2));
        holdFrames();
    }

    @Test
    public void t07FinishLevel10() throws Exception {
        play();
        game.level = GameCanvas.maxLevel;
        game.score = 40;
        int c = game.cols / 2;
        hero(c, 5);
        put(10, c, 4);
        // Keeping the old player object lets the test see that the end of the last level starts a
        // new melody.
        Object melody = SplashCanvas.music;
        key(Canvas.KEY_NUM2);
        awaitMenuCanvas(6);
        assertNotSame("the melody plays", melody, SplashCanvas.music);
        keyAfterOneSecond();
        awaitScreen("Vashe imja");
        fire("NAZAD");
        awaitScreen("Glavnoe menu");
    }

    @Test
    public void t08HighScore() throws Exception {
        play();
        game.score = 30;
        game.lives = 1;
        // The wall is pinned against the hero on the last life, so a 30-point game ends and asks
        // for a name.
        put(1, game.cols / 2, game.rows - 2);
        frame();
        awaitMenuCanvas(3);
        keyAfterOneSecond();
        awaitScreen("Vashe imja");
        fire("OK");
        // The title is read at once, with no await, so an empty name must leave the name box on
        // screen.
        assertEquals("an empty name is refused", "Vashe imja", title());
        ((TextBox) current()).setString("AB");
        fire("OK");
        awaitMenuCanvas(11);
        assertEquals("AB 30", savedScores()[0]);
        keyAfterOneSecond();
        awaitScreen("Glavnoe menu");
    }

    @Test
    public void t09LevelSelect() throws Exception {
        toMainMenu();
        choose("Zagruzit uroven");
        awaitScreen("Zagruzit uroven");
        // Levels are listed from the highest down, without level 1.
        assertArrayEquals(new String[] {"Uroven 10", "Uroven 9", "Uroven 8", "Uroven 7", "Uroven 6", "Uroven 5",
                "Uroven 4", "Uroven 3", "Uroven 2"}, entries());
        fire("NAZAD");
        awaitScreen("Glavnoe menu");
        choose("Zagruzit uroven");
        awaitScreen("Zagruzit uroven");
        choose("Uroven 7");
        await("the intro of level 7", () -> introOf(7));
        holdFrames();
    }

    @Test
    public void t10Settings() throws Exception {
        toMainMenu();
        choose("Nastroyki");
        awaitScreen("Nastroyki");
        // Each entry shows the current setting, and choosing it flips the setting and its label.
        choose("Zvuk ON");
        choose("Vibratsia ON");
        assertFalse(game.soundOn);
        assertFalse(game.vibrationOn);
        assertArrayEquals(new String[] {"Zvuk OFF", "Vibratsia OFF"}, entries());
        choose("Zvuk OFF");
        choose("Vibratsia OFF");
        assertTrue(game.soundOn && game.vibrationOn);
        fire("NAZAD");
        awaitScreen("Glavnoe menu");
    }

    @Test
    public void t11Scores() throws Exception {
        toMainMenu();
        SaveStore saved = new SaveStore();
        saved.allocate(GameCanvas.maxScores);
        // Writes a table through a separate store, so opening the score screen must reload it into
        // lair.store.
        saved.names[0] = "ZZ";
        saved.scores[0] = 99;
        saved.saveHighScores();
        choose("Ochki");
        awaitMenuCanvas(11);
        assertEquals("ZZ", lair.store.names[0]);
        assertEquals(99, lair.store.scores[0]);
        keyAfterOneSecond();
        awaitScreen("Glavnoe menu");
    }

    @Test
    public void t12Rules() throws Exception {
        toMainMenu();
        choose("Pravila");
        awaitScreen("Instructions");
        assertTrue(current() instanceof Form);
        fire("OK");
        awaitScreen("Glavnoe menu");
    }

    @Test
    public void t13About() throws Exception {
        toMainMenu();
        choose("O nas");
        awaitScreen("O nas");
        fire("OK");
        awaitScreen("Glavnoe menu");
    }

    @Test
    public void t14Pause() throws Exception {
        play();
        // Key code -7 pauses the game, as state 4 and the paused flag show.
        key(-7);
        awaitMenuCanvas(4);
        assertTrue(game.paused);
        // Each digit is sent as its char code, which equals the MIDP KEY_NUM code for that digit;
        // the sequence brings up an alert.
        for (char digit : "182461174".toCharArray()) key(digit);
        await("the author's alert", () -> current() instanceof Alert);
        assertTrue(((Alert) current()).getString().contains("Hovavko Dmitry"));
        fire("OK");
        awaitMenuCanvas(4);
        key(-6);
        await("the game again", () -> current() == game && !game.paused);
    }

    @Test
    public void t15InGameMenu() throws Exception {
        play();
        // Key code -6 opens the in-game menu here and leaves the pause in t14.
        key(-6);
        awaitScreen("Menu igry");
        assertTrue(game.paused);
        fire("PRODOLJIT");
        await("the game again", () -> current() == game && !game.paused);
        key(-6);
        awaitScreen("Menu igry");
        assertArrayEquals(new String[] {"Zagruzit uroven", "Nastroyki", "Ochki", "Pravila", "O nas", "Vyhod v menu"},
                entries());
        choose("Zagruzit uroven");
        awaitScreen("Zagruzit uroven");
        fire("NAZAD");
        awaitScreen("Menu igry");
        choose("Vyhod v menu");
        awaitScreen("Glavnoe menu");
        assertFalse(game.paused);
        assertNull("the game has stopped", game.gameThread);
    }

    @Test
    public void t17HostPause() throws Exception {
        play();
        // Four pauses in a row from the host check that each one can be left again.
        for (int i = 0; i < 4; i++) {
            MIDletBridge.getMIDletAccess(lair).pauseApp();
            awaitMenuCanvas(4);
            assertTrue(game.paused);
            key(-6);
            await("the game again", () -> current() == game && !game.paused);
        }
    }

    @Test
    public void t20SaveStore() throws Exception {
        toMainMenu();
        // Deletes both stores so the test starts empty. The not-found case is ignored because
        // earlier tests may not have created a store.
        for (String name : new String[] {"highscores", "gamestate"})
            try {
                RecordStore.deleteRecordStore(name);
            } catch (RecordStoreNotFoundException e) {
            }
        SaveStore store = new SaveStore();
        store.allocate(GameCanvas.maxScores);
        // Loading from a store that is missing returns -1.
        assertEquals("the empty store", -1, store.loadHighScores());
        assertFalse(store.loadGame(game));
        store.names[0] = "A";
        store.scores[0] = 9;
        store.names[1] = "B";
        store.scores[1] = 4;
        store.saveHighScores();
        assertEquals("a table with empty slots loads", GameCanvas.maxScores, store.loadHighScores());
        assertArrayEquals(new String[] {"A 9", "B 4", "null 0", "null 0", "null 0", "null 0", "null 0"}, savedScores());
    }

    @Test
    public void t21RecordScore() throws Exception {
        RecordStore.deleteRecordStore("highscores");
        game.score = 0;
        assertFalse("no points, no entry", game.isHighScore());
        // Seven rising scores fill a table of maxScores slots, which is kept in descending order.
        for (int score = 10; score <= 70; score += 10) {
            game.score = score;
            assertTrue(game.isHighScore());
            game.recordScore("P" + score);
        }
        assertArrayEquals(new String[] {"P70 70", "P60 60", "P50 50", "P40 40", "P30 30", "P20 20", "P10 10"},
                savedScores());
        game.score = 5;
        assertFalse("a full table of higher scores", game.isHighScore());
        // 35 goes in below 40, the lower entries move down one slot, and P10 drops off the end.
        game.score = 35;
        game.recordScore("N");
        assertArrayEquals(new String[] {"P70 70", "P60 60", "P50 50", "P40 40", "N 35", "P30 30", "P20 20"},
                savedScores());
    }

    @Test
    public void t22HeroMoves() throws Exception {
        play();
        hero(0, 5);
        put(1, 0, 4);
        key(Canvas.KEY_NUM2);
        assertEquals("a wall blocks", 5, game.player.row);
        // A blocked move still turns the hero toward the wall.
        assertEquals("but the hero turns to it", -1, game.player.dirY);
        key(Canvas.KEY_NUM4);
        assertEquals("the edge blocks", 0, game.player.column);
        // While updating is set, move keys are ignored.
        game.updating = true;
        key(Canvas.KEY_NUM6);
        game.updating = false;
        assertEquals("no move while the maze shifts", 0, game.player.column);
        key(Canvas.KEY_NUM8);
        assertEquals(6, game.player.row);
    }

    @Test
    public void t23Frames() throws Exception {
        play();
        int bottom = game.rows - 1;
        hero(5, 10);
        put(3, 2, bottom);
        // One frame short of dropLimit, so the next step reaches it and sets forceSpawn.
        game.dropCount = game.dropLimit - 1;
        step();
        // The hero at row 10 moves down with the maze to row 11.
        assertEquals("the hero comes down with the maze", 11, game.player.row);
        assertFalse("an item at the bottom row drops out", spriteAt(2, bottom));
        assertTrue("the house is due", game.forceSpawn);
        // The frame after forceSpawn puts exactly one house on the top row and clears the flag.
        step();
        int houses = 0;
        for (int c = 0; c < game.cols; c++) {
            assertTrue(game.getCell(c, 0) == 0 || game.getCell(c, 0) == 10);
            if (game.getCell(c, 0) == 10) houses++;
        }
        assertEquals(1, houses);
        assertFalse(game.forceSpawn);
    }

    @Test
    public void t24PushedIntoTheHouse() throws Exception {
        play();
        int level = game.level;
        put(3, 2, 5);
        // A house above the hero on the bottom row comes down onto the hero at the next frame,
        // which finishes the level.
        put(10, game.cols / 2, game.rows - 2);
        frame();
        awaitMenuCanvas(5);
        keyAfterOneSecond();
        await("the next level", () -> introOf(level + 1));
        game.frameDelay = Integer.MAX_VALUE;
        await("its first frame", () -> current() == game && game.dropCount > 0);
        // The new level starts with the hero in the middle of the bottom row.
        assertEquals("the hero stands in the new maze", 2, game.getCell(game.cols / 2, game.rows - 1));
    }

    /**
     * Named to sort last, because leaving the MIDlet ends the host that all other tests share.
     */
    @Test
    public void t99Exit() throws Exception {
        toMainMenu();
        choose("Vyhod iz igry");
        await("the host's launcher", () -> MIDletBridge.getCurrentMIDlet() != lair);
    }
}
