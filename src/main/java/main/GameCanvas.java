/*
 * Runs a falling-grid game on a full-screen canvas. A byte grid of cells scrolls down one row per
 * tick, the bottom row is checked against the player, and a fresh top row of walls and sprites is
 * generated. A background thread loops through tick, repaint and a timed wait on lock, while key
 * handlers move the player under the canvas monitor that paint and the row shift also take.
 * Sprites sit in a fixed slot array, each on its own thread, and are looked up by grid cell.
 * Lifecycle calls (resetGame, applyDifficulty, startGame, then pause, resume, restartLevel,
 * loseLife, completeLevel, endGame) drive the thread and hand screens to the midlet's menu and
 * store.
 */
package main;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
    /**
     * Pixel size of one grid cell; the constructor and paint convert between pixels and cells with
     * it, and a repaint clip exactly cellWidth wide is treated as a single-cell redraw.
     */
    public static int    cellWidth       = 7;     
    public static int    cellHeight      = 7;
    /**
     * Capacity of the sprites array; when every slot is taken, spawnSprite makes no new sprite.
     */
    public static int    maxSprites      = 8;
    /**
     * Number of entries in the high-score table.
     */
    public static int    maxScores       = 7;
    /**
     * Level at which completeLevel calls winGame instead of offering the next level; no level past
     * it is unlocked.
     */
    public static int    maxLevel        = 10;
  

    public static int    backgroundColor = 0x00FF00;  // цвет фона
    /**
     * Raw key codes of the left and right soft keys, compared directly in handleKey before game
     * actions are resolved.
     */
    public static int    keyLeftSoft     = -6; 
    public static int    keyRightSoft    = -7;

    /**
     * Ticks since the level or game started; when it reaches dropLimit exactly, tick sets
     * forceSpawn.
     */
    public int   dropCount;       
    /**
     * Modulus for the random wall roll in spawnRow and spawnSprite; a larger value makes walls
     * rarer.
     */
    public int   spawnChance;     
    public int   spawnStep;       
    public int   spawnBase;       
    public int   spawnBonus;      
    public int   hammers;         
    /**
     * One-off extra wait in milliseconds added after the next frame wait, then reset to 0 by run.
     */
    public int   extraDelay;      
    /**
     * Milliseconds between ticks, recomputed by applyLevel.
     */
    public int   frameDelay;      
    public int   frameStep;       
    public long  score;           
    public long topScore;          
    public int   startLevel;      
    public int   difficulty;      
    public int   dropLimit;       
    public int   lives;           
    public int   level;           
    public int   unlockedLevel;   
 
   
    /**
     * Set by tick when dropCount hits dropLimit; the next tick clears the top row and tries to
     * drop a type 10 sprite, and the flag stays set until that spawn succeeds.
     */
    public boolean forceSpawn; // false
    public boolean active;     // false
    public boolean paused;     // false
    public boolean gameOver;   // false
    public boolean soundOn;    //false
    public boolean vibrationOn; // false

    public int     fontHeight;     // Высота текущего шрифта
    public int     gameAreaHeight; 
 
    public Lair   lair;
 
    public Image   wallImage;
    public Image   hammerImage;
    public Image   scoreImage;
    public Image   levelImage;
    /**
     * Indexed [row][col]: 0 empty, 1 wall, 2 player, and any larger value is a sprite type whose
     * object sits in sprites at the same cell.
     */
    public byte[][]    grid;
    /**
     * Polled by run between its steps; set by stopThread and endGame to end the loop.
     */
    private boolean stopRequested;

    /**
     * True while tick rewrites the grid; tick clears it before handing control to player.move or
     * loseLife.
     */
    public boolean     updating;
    /**
     * Set by run once the game thread is going; resumeGame spins on it, and volatile makes the
     * other thread see the change.
     */
    public volatile boolean threadRunning;
    int     width;   
    int     height;  
    int     cols;    
    int     rows;    
    Random  random;


    Thread          gameThread = null;
    Hero player;
    AnimatedSprite[]    sprites;
    /**
     * Monitor for the frame wait in run; stopThread notifies it to cut a wait short.
     */
    Object              lock = new Object();

    public GameCanvas ( Lair     entryPoint ) {
        // Сохранить ссылку на мидлет

        lair    = entryPoint;
        width        = this.getWidth();
        height       = this.getHeight();

        // Определить оптимальную высоту для нижней строки с рекорд, жизни и т.д.

        fontHeight  = Font.getFont (Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL).getHeight();

        // Вычислить размер игрового поля в клетках

        cols = width  / cellWidth;
        // One row of cells is given up at the bottom for the status line; a 128x128 screen gives
        // cols 18, rows 17 and a 119-pixel game area, leaving 9 pixels.
        rows = (height / cellHeight)-1;

        gameAreaHeight = cellHeight * rows;

        // Создать объект генератор случайных чисел

        random = new Random();

        // Выделить память для игрового поля и объектов

        grid = new byte[rows][cols];
        sprites = new AnimatedSprite[maxSprites];

        // Загрузить изображения стены, молотка, очков и уровня

        try {
            // A failed load is swallowed, leaving the images null.
            wallImage       = Image.createImage("/wall7x7.PNG");
            hammerImage     = Image.createImage("/hummer1.PNG");
            scoreImage      = Image.createImage("/score.PNG");
            levelImage      = Image.createImage("/level.PNG");
        }
        catch ( IOException ex ) {}

        // Создать объект Hero

        player  = new Hero(cols,rows,this);

        startLevel = 1;
        difficulty = 1;
        soundOn = true;
        vibrationOn = true;

        // loadGame fills unlockedLevel from the saved record; with no saved state only the first
        // level is open.
        if (!lair.store.loadGame(this)) {
            unlockedLevel = 1;
        }
    }

    protected void keyPressed ( int keyCode ) { 
        this.handleKey(keyCode);
    }

    /**
     * Held keys go through the same handler, so holding a direction keeps moving the player.
     */
    protected void keyRepeated ( int keyCode ) { 

            this.handleKey(keyCode);
    }

    public void handleKey ( int keyCode ) {
        int   action = this.getGameAction(keyCode);


        // The left soft key leaves to the main menu: mode 1 after pausing a running game, mode 0
        // once the game is over.
        if (keyCode == keyLeftSoft) {
            if (!gameOver) {
                this.pauseGame();
                lair.showMainMenu(1);
            }
            else
                lair.showMainMenu(0);
        }
        else
        if (keyCode == keyRightSoft) {
            // The right soft key toggles pause, but pauses only a game that is active.
            if (!paused && active) this.pauseGame();
            else
            if (paused) this.resumeGame();
        }
        else {
            // Movement keys are ignored while the player is disabled, as during the life-loss
            // blink or the level end.
            if (!active)
            return;

            // Holds the canvas monitor so a move cannot interleave with paint or tick's row shift;
            // each direction accepts either the game action or the matching number key.
            synchronized ( this ) {
                // Посмотреть, какое действие собирался сделать игрок

                if (action == UP || keyCode == Canvas.KEY_NUM2) player.move(0,-1,true);
                else
                if (action == DOWN || keyCode == Canvas.KEY_NUM8) player.move(0,1,true);
                else
                if (action == LEFT || keyCode == Canvas.KEY_NUM4) player.move(-1,0,true);
                else
                if (action == RIGHT || keyCode == Canvas.KEY_NUM6) player.move(1,0,true);
                else
                if (action == FIRE || keyCode == Canvas.KEY_NUM5) player.breakWall();
            }
        }
    }

    public void pauseGame() {
        // stopThread joins the game thread before sprites are paused, so no tick runs after the
        // pause screen appears.
        this.stopThread();
        this.pauseSprites();
        paused = true;
        lair.menu.showPause();
    }

    public void resumeGame() {
      
        // Cleared before the new thread starts, so the wait below only ends on that thread's
        // signal; startGame starts a new thread because pauseGame left gameThread null.
        threadRunning = false;
        this.startGame();
        this.resumeSprites();

        // Spins until run sets threadRunning; paused is cleared only afterwards, so run still sees
        // it true and skips the intro screen.
        while (!threadRunning)
        ;

        paused = false;
    }

    /**
     * Сброс игры и подготовка игровой сцены для игры Сброс.
     */
    public void resetGame () {
        // Выключить все анимированные объекты на экране

        this.stopThread();

        // Очистить различные переменные состояния игры

        score        = 0;
        // Starting values for a new game: 3 lives, level 1 and 3 hammers.
        lives        = 3;
        level        = 1;
      
        dropCount    = 0;
        hammers      = 3;
        extraDelay   = 0;
       
        stopRequested   = false;

        // Очистить игровое поле и вернуть игрока на исходную позицию

        this.clearGrid();
        this.clearSprites();

        // The player starts on the bottom row in the middle column; with 18 columns that is column
        // 9.
        player.column  = cols / 2;
        player.row     = rows - 1;

        player.move(0,0,false);     // Очистить все
    }

    /**
     * Очистка игрового поля
     */
    public void clearGrid () {
        for ( int r = 0; r < rows; r++ )
            for ( int c = 0; c < cols; c++ )
                grid[r][c] = 0;
    }

    /**
     * The frameDelay, spawnBase and spawnChance set here are recomputed by applyLevel, which
     * startGame and restartLevel call; what lasts is frameStep, spawnStep, spawnBonus and
     * dropLimit, which feed those formulas. A difficulty outside 0..3 changes no field.
     */
    public void applyDifficulty () {
        switch ( difficulty ) {
            case 0:
                frameDelay =  2500;
                spawnBase  = 0;
                spawnChance  = 400;
                frameStep  = -10;
                spawnBonus = 100;
                spawnStep  = -10;
                dropLimit  = 200;
                break;

            case 1:
                frameDelay =  1800;
                spawnBase  = 300;
                spawnChance  = 300;
                frameStep  = 110;
                spawnBonus = 200;
                spawnStep  = 14;
                dropLimit  = 100;
                break;

            case 2:
                frameDelay =  1800;
                spawnBase  = 300;
                spawnChance  = 250;
                frameStep  = -30;
                spawnBonus = 300;
                spawnStep  = -20;
                dropLimit  = 100;
                break;

            case 3:
                frameDelay =  1500;
                spawnBase  = 400;
                spawnChance  = 210;
                frameStep  = -40;
                spawnBonus = 500;
                spawnStep  = -10;
                dropLimit  = 100;
                break;
        }
    }

    public void applyLevel () {
        // Each level shifts the values linearly from level 1: difficulty 1 at level 3 gives
        // spawnBase 200*2 = 400, frameDelay 2000-110*2 = 1780 ms and spawnChance 300-14*2 = 272.
        // Negative steps, as in difficulty 0, give frameDelay 2020 and spawnChance 320 at level 3.
        spawnBase  = spawnBonus * (level - 1);
        frameDelay = 2000 - (frameStep * (level - 1));
        spawnChance  = 300 - (spawnStep  * (level - 1));
     
    }

    /**
     * Запуск новой игры.
     */
    public void startGame () {
        // Применить новые значения уровня и задержки

        this.applyLevel();

        // Заставить мидлет отобразить игровую сцену и запустить игровой поток

        Display.getDisplay(lair).setCurrent(this);

        // A new game thread starts only when none is running; otherwise the running thread carries
        // on.
        if (gameThread == null) {
            stopRequested = false;
            gameThread = new Thread(this);
            gameThread.start();
        }

        // Сбросить анимацию героя и активировать игровой процесс

        gameOver = false;

        player.setFacing(0);
        active     = true;
    }

    public void stopGame () {
        this.stopThread();
        paused = false;
    }

    /**
     * Qualifies when any loaded slot scores below the current score; unused slots hold 0, so a
     * table with a free slot accepts any positive score. Scores 900, 500, 0 with a score of 300
     * stop the loop at i = 2 and return true.
     */
    public boolean isHighScore () {
        int   i;

        // A zero score never enters the table.
        if (score == 0)
        return false;

        // Fresh arrays are allocated before loading, so entries past the stored ones stay null and
        // 0.
        lair.store.allocate(maxScores);
        lair.store.loadHighScores();

        // Найти запись с меньшим количеством очков

        for ( i = 0; i < maxScores; i++ )
            if (lair.store.scores[i] < score)
            break;

        if (i == maxScores)
        return false;
        else
        return true;
    }

    /**
     * Добавление нового имени рекорда и очков в таблицу рекордов.
     */
    public void recordScore ( String   name ) {
        // Puts the entry in the first empty slot, or over the last slot when the table is full,
        // then sorts descending and saves; since this method saves the table only after sorting
        // it, the last slot holds its lowest score.
        int   i, j;
        // Swap temporary that shadows the field; the player's score is read through this.score.
        long  score;
        String  n;

        lair.store.allocate(maxScores);
        lair.store.loadHighScores();

        // Посмотреть, есть ли пустая запись в таблице рекордов

        for ( i = 0; i < maxScores; i++ )
            if (lair.store.names[i] == null)
            break;

        // Если в списке рекордов не осталось свободных мест, то для нового рекорда присвоить индекс последней записи
        if ( i == maxScores) {
            lair.store.names[i - 1]  = name;
            lair.store.scores[i - 1] = this.score;
        }
        else {
            lair.store.names[i]  = name;
            lair.store.scores[i] = this.score;
        }

        // Сортировать таблицу рекордов

        for ( i = 0; i < maxScores; i++ ) {
            // Exchange sort: each position i ends up with the highest score of i..end by swapping
            // whenever a later entry scores more, so empty slots with 0 sink to the end.
            for ( j = i; j < maxScores; j++ ) {
                if (lair.store.scores[j] > lair.store.scores[i]) {
                    score  = lair.store.scores[i];
                    n = lair.store.names[i];

                    lair.store.scores[i]  = lair.store.scores[j];
                    lair.store.names[i]   = lair.store.names[j];
                    lair.store.scores[j]  = score;
                    lair.store.names[j]   = n;
                }
            }
        }

        // Сохранить таблицу рекордов и очистить память от имен рекордов и значений очков

        lair.store.saveHighScores();
        // Drops the arrays after saving; isHighScore and recordScore allocate again before use.
        lair.store.clear();
    }

    /**
     * Перезапуск текущего уровня
     */
    public void restartLevel () {
        // Применить новые значения уровня и задержки

        this.applyLevel();

        // Запустить игровой поток, если он ещё не запущен

        if (gameThread == null) {
            // The game thread shows the intro itself when it starts; when the thread already
            // exists, as when loseLife runs on it, the intro is shown here.
            stopRequested = false;
            gameThread = new Thread(this);
            gameThread.start();
        }
        else
            lair.menu.showIntro(this);

        // Clears the board and sprites and puts the player back at the bottom centre, keeping
        // score, lives and hammers.
        extraDelay    = 0;
      
        this.clearGrid();
        this.clearSprites();

        // Restarting the count delays the next forced drop by a full dropLimit ticks.
        dropCount    = 0;
        player.column  = cols / 2;
        player.row     = rows - 1;
        player.move(0,0,false);     // Убедиться, что все очищено

        player.setFacing(0);

        active     = true;
    }

    public void loseLife () {
        int   i;


        // Отключить управление игроком
        active  = false;

        // Мигнуть игроком несколько раз, чтобы указать, что он потерял жизнь

        for ( i = 0; i < 12; i++ ) {
            // Cycles facing 0..3 twelve times at 150 ms, a 1.8-second blink; when called from tick
            // this runs on the game thread, so no tick runs meanwhile.
            player.setFacing(i % 4);

            try {
                Thread.sleep(150);
            }
            catch ( InterruptedException ex ) {}
        }

        // Уменьшить счетчик жизней. Если жизней не осталось, игра закончилась.
        // В противном случае начать новый жизнь.

        if (--lives <= 0) {
            // Ends the game on the last life; otherwise the level restarts with the same score.
            this.endGame();
        }
        else
        this.restartLevel();
    }

    public void endGame ()  {

        gameOver      = true;
        // Makes run leave its loop; with gameOver set, run then clears sprites and shows the lose
        // screen.
        stopRequested = true;
        // Saves only when the level reached is above the unlocked one, such as level 3 with
        // unlockedLevel 2.
        if (unlockedLevel < level)
            lair.store.saveGame(this);

    }

    public void winGame () {
        
        gameOver      = true;
        lair.menu.showEnd();

    }

    public void completeLevel () {
        // Отключить управление игроком

        active  = false;

        // Unlocks the next level once: finishing level 4 with unlockedLevel 4 saves 5; nothing is
        // unlocked past maxLevel.
        if (level != maxLevel && unlockedLevel < (level + 1)) {
            unlockedLevel = level + 1;
            lair.store.saveGame(this);
        }

        // Остановить игровой поток

        this.stopThread();

        // Немедленно перерисовать экран

        this.serviceRepaints();
        // Pending repaints are flushed first so the final board stays visible during the 2-second
        // pause.
        player.playStepSounds();

        try {
            Thread.sleep(2000);
        }
        catch ( InterruptedException ex ) {}

        // Удалить все спрайты с экрана

        this.clearSprites();

        // Finishing the last level ends the game with the win screen instead of the level-complete
        // menu.
        if ( level == maxLevel )
            this.winGame();
        else
            lair.menu.showLevelComplete();
    }

    public void advanceLevel () {
    
        // The level rises before restartLevel so applyLevel uses the new number.
        level++;
        this.restartLevel();
    }

    /**
     * Добавляет очки в текущий рекорд игрока
     *
     * @param points  количество очков, добавляемое в рекорд.
     */
    public void addScore ( int   points ) {
        score += points;

        // The score never goes negative: 5 points minus 20 gives 0.
        if (score < 0)
        score = 0;

        if (score > topScore)
            topScore = score;
 
        // Repaints only the bottom strip; its clip reaches below gameAreaHeight, so paint draws
        // the status line.
        this.repaint(0,height - 12,width,height);
    }

    public void removeSprite ( int   col,  int   row ) {
        int   i;


        // Looks up the sprite by its grid cell; the stopped flag is set before the slot is freed
        // for spawnSprite to reuse.
        for ( i = 0; i < maxSprites; i++ )
            if (sprites[i] != null && sprites[i].getY() == row && sprites[i].getX() == col)
            break;

        sprites[i].stopped = true;
        sprites[i]         = null;
    }

    public AnimatedSprite findSprite ( int   col,  int   row ) {
        int   i;

        // Linear scan by cell; with no sprite at the cell, i ends at maxSprites and the array
        // access throws ArrayIndexOutOfBoundsException, which paint catches.
        for ( i = 0; i < maxSprites; i++ ) {
            if (sprites[i] != null && sprites[i].getY() == row && sprites[i].getX() == col)
            break;
        }

        return sprites[i];
    }

    public boolean spawnSprite ( int   type, int   col ) {
        int   i = 0;
        // Finds the first free slot.
        while ( sprites[i] != null ) {
            i++;
            if (i >= maxSprites) {
                break;
            }
        }
        // With every slot taken, no sprite is made and the cell becomes a wall only when the roll
        // hits exactly 1, so it is usually left empty.
        if (i >= maxSprites) {
            grid[0][col] = (byte) ((Math.abs(random.nextInt() % spawnChance) == 1) ? 1 : 0);
            return false;
        }

        // The grid stores the type so tick and paint know a sprite sits in the cell.
        grid[0][col] = (byte)type;

        sprites[i] = new AnimatedSprite(type, this);
        sprites[i].setPosition(col, 0);
        // Each sprite runs on its own thread; removeSprite and clearSprites set its stopped flag.
        new Thread(sprites[i]).start();

        return true;
    }

    public void clearSprites () {
        int   i;

        for ( i = 0; i < maxSprites; i++ ) {
            if (sprites[i] != null) {
                sprites[i].stopped = true;
                sprites[i]         = null;
            }
        }
    }

    public void pauseSprites () {
        int   i;

        for ( i = 0; i < maxSprites; i++ )
            if (sprites[i] != null)
                sprites[i].pause();
    }

    public void resumeSprites () {
        int   i;

        for ( i = 0; i < maxSprites; i++ )
            if (sprites[i] != null)
                sprites[i].resume();
    }

    public void tick () {
        int i, c;
        byte    tile;

        updating = true;

        // Bottom row first: anything there is about to be pushed off by the shift.
        i = rows - 1;

        for ( c = 0; c < cols; c++ ) {
            tile = grid[i][c];

            if (tile >= 2) {
                if (tile == 2) {
                    // The player is on the bottom row; if it can move vertically it is pushed up
                    // one row, otherwise it loses a life.
                    if (player.canMove(0,1) || player.canMove(0,-1)) {
                        updating = false;
                        player.move(0,-1,false);
                        if (!active) return;   // pushed into the house: the level is complete
                        updating = true;
                    }
                    else {
                        updating = false;
                        this.loseLife();
                        return;
                    }
                }
                else {
                    // A type 10 sprite reaching the bottom costs a life; any other sprite is just
                    // removed, and walls there are overwritten by the shift.
                    if (tile == 10) {
                        this.removeSprite(c,i);
                        updating = false;
                        this.loseLife();
                        return;
                    }

                    this.removeSprite(c,i);
                }
            }
        }

        // Holds the canvas monitor so paint and key moves never see a half-shifted grid.
        synchronized ( this ) {
            // Copies each row one down, working upward so no row is overwritten before it is
            // copied; sprite objects move with their cells, and the player's cell moves too,
            // matched by player.row++ below.
            for ( i = rows - 2; i >= 0; i-- ) {
                for ( c = 0; c < cols; c++ ) {
                    tile = grid[i][c];
                    
                    if (tile > 2) {
                        this.findSprite(c,i).setPosition(c, i + 1);
                    }

                    grid[i + 1][c] = tile;
                }
            }


            // Forced drop: clears the top row and places a type 10 sprite in a random column; if
            // no sprite slot is free, the normal row is generated and forceSpawn stays set for the
            // next tick.
            if (forceSpawn) {
                for ( c = 0; c < cols; c++ )
                    grid[0][c] = 0;

                if (this.spawnSprite(10, Math.abs(random.nextInt() % cols)))
                    forceSpawn = false;
                else
                    this.spawnRow();
            }
            else
            this.spawnRow();

            player.row++;
        }

        updating = false;

        // forceSpawn is set only when dropCount reaches dropLimit exactly, as on the 100th tick
        // with dropLimit 100, and otherwise keeps its value until a forced spawn clears it.
        forceSpawn = ++dropCount == dropLimit || forceSpawn;
    }

    /**
     * Порождает случайную строку спрайтов
     */
    public void spawnRow () {
        int   i;
        int   v;

        for ( i = 0; i < cols; i++ ) {
            // Rolls v in 0..699+spawnBase for each column; only v from 38 to 62 gives a sprite,
            // which with spawnBase 0 is 25 of 700 values, and a higher spawnBase makes sprites
            // rarer.
            v = Math.abs(random.nextInt() % (700 + spawnBase));

            // Bands are tested narrowest first, so each later band gets only its outer values:
            // 49-50 type 4, 47-53 types 6 or 13, 46 and 54 types 7 or 14, 44-45 and 55-56 types 5,
            // 8 or 11, and 38-43 and 57-62 types 3, 9 or 12.
            if (v > 48 && v < 51) {
                this.spawnSprite(4,i);
            }else if (v > 46 && v < 54) {
                if (random.nextInt() % 2 == 0) this.spawnSprite(6,i);
                else this.spawnSprite(13,i);
            }
            else if (v > 45 && v < 55) {
                if (random.nextInt() % 2 == 0) this.spawnSprite(7,i);
                else this.spawnSprite(14,i);
            }
            else if (v > 43 && v < 57) {
            
                // nextInt() % 2 is 0 for about half of all values, so the first choice takes about
                // half and the other two about a quarter each.
                if (random.nextInt() % 2 == 0) this.spawnSprite(5,i);
                else if (random.nextInt() % 2 == 0) this.spawnSprite(8,i);
                else this.spawnSprite(11,i);
            }
            else if (v > 37 && v < 63) {
                if (random.nextInt() % 2 == 0) this.spawnSprite(3,i);
                else if (random.nextInt() % 2 == 0)  this.spawnSprite(9,i);
                else this.spawnSprite(12,i);

            }
            else {
                // No sprite: the cell is a wall when a second roll lands in 6..79, about 74 of 300
                // values when spawnChance is 300.
                v = Math.abs(random.nextInt() % spawnChance);
                grid[0][i] = (byte) ((v > 5 && v < 80) ? 1 : 0);
            }
        }
    }

    /**
     * Argument order is column then row, the reverse of grid's [row][col] indexing.
     */
    public byte getCell ( int   col,  int   row ) {
            return grid[row][col];
    }

    public void setCell ( int   col, int   row,  byte    tile ) {
        grid[row][col] = tile;
    }

    public synchronized void paint ( Graphics     gc ) {
   
        int     i;
        int     j;
        int     y;
        int     left;
        int     top;

        // Converts the clip origin to cell coordinates, used by the single-cell branch.
        left   = gc.getClipX() / cellWidth;
        top    = gc.getClipY() / cellHeight;

        // A clip exactly one cell wide is a single-cell repaint; any other clip redraws every
        // cell, though drawing is limited to the clip.
        if (gc.getClipWidth() != cellWidth) {
            gc.setColor(backgroundColor);
            gc.fillRect(gc.getClipX(),gc.getClipY(),gc.getClipWidth(),gc.getClipHeight());

            for ( i = 0; i < rows; i++ ) {
                for ( j = 0; j < cols; j++ ) {
                    switch ( grid[i][j] ) {
                        case 0:
                            break;

                        case 1:
                            gc.drawImage(wallImage,j * cellWidth,i * cellHeight,Graphics.TOP | Graphics.LEFT);
                            break;

                        case 2:
                            player.draw(gc);
                            break;

                        default:
                            // When no sprite matches the cell, findSprite throws
                            // ArrayIndexOutOfBoundsException; catching it leaves the cell as
                            // background.
                            try {
                                this.findSprite(j,i).draw(gc);
                            } catch (ArrayIndexOutOfBoundsException e) {

                            }
                            break;
                    }
                }
            }

            // The status line is drawn only when the clip reaches below the game area, as with the
            // strip that addScore repaints.
            if (gc.getClipY() + gc.getClipHeight() > gameAreaHeight) {

                // One font height up from the screen bottom; icons sit at fixed x positions for
                // lives, hammers, score and level, each value drawn 8 pixels right of its icon.
                y = height - fontHeight + 1;

                gc.setColor(0xFFFFFF);
                gc.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

                gc.drawImage(levelImage,103,y + 1,Graphics.TOP | Graphics.LEFT);
                gc.drawString("" + level,111,y,Graphics.TOP | Graphics.LEFT);              
                gc.drawImage(scoreImage,53,y + 1,Graphics.TOP | Graphics.LEFT);
                gc.drawString("" + score,61,y,Graphics.TOP | Graphics.LEFT);

                gc.drawImage(player.imageUp,2,y + 1,Graphics.TOP | Graphics.LEFT);
                gc.drawString("" + lives,10,y,Graphics.TOP | Graphics.LEFT);

                gc.drawImage(hammerImage,27,y + 1,Graphics.TOP | Graphics.LEFT);
                gc.drawString("" + hammers,35,y,Graphics.TOP | Graphics.LEFT);

            }
        }
        else {
            // Redraws only the cell at (left, top); empty cells are filled here because this
            // branch has no full background fill.
            switch ( grid[top][left] ) {
                case 0:
                    gc.setColor(backgroundColor);
                    gc.fillRect(left * cellWidth,top * cellHeight,cellWidth,cellHeight);
                    break;

                case 1:
                    gc.drawImage(wallImage,left * cellWidth,top * cellHeight,Graphics.TOP | Graphics.LEFT);
                    break;

                case 2:
                    player.draw(gc);
                    break;

                default:
                    try {
                        this.findSprite(left,top).draw(gc);
                    }
                    catch ( ArrayIndexOutOfBoundsException ex ) {}
            }
        }
    }


    /**
     * Остановка потока игры, если он запущен.
     */
    public void stopThread () {
        if (gameThread == null)
            return;

        // Дать потоку сигнал остановиться и подождать, пока он остановится

        stopRequested = true;

        // Wakes run from its frame wait so it sees stopRequested without waiting out frameDelay.
        synchronized ( lock ) {
            lock.notify();
        }

        try {
            // A thread joining itself would never return, so the join is skipped when stopThread
            // is called from code running in tick.
            if (gameThread != Thread.currentThread()) gameThread.join();
        }
        catch ( InterruptedException exception ) {}

        gameThread = null;
    }


    public void run () {
        // Если игра не на паузе, показать сцену вступления

        if (!paused)
            lair.menu.showIntro(this);

        threadRunning = true;

        while ( !stopRequested ) {
            // tick runs under lock and then takes the canvas monitor, so within this loop lock is
            // acquired first.
            synchronized ( lock ) {
              
                if (stopRequested)
                    break;

                this.tick();

                // Перерисовать игровое поле

                this.repaint(0,0, width ,gameAreaHeight);

                // stopRequested is checked again after each step that can run long or block, so a
                // stop from stopThread or from tick itself ends the loop before another frame.
                if (stopRequested)
                    break;

                // Пауза

                try {
                    // Waits frameDelay ms; a notify from stopThread ends it early.
                    lock.wait(frameDelay);
                }
                catch ( InterruptedException ex ) {}

                if (stopRequested)
                    break;

                if (extraDelay > 0) {
                    try {
                        lock.wait(extraDelay);
                    }
                    catch ( InterruptedException ex ) {}

                    // extraDelay applies to one frame only.
                    extraDelay = 0;
                }                
            }
        }

        // A stop for pause or level end returns here; only a finished game clears sprites and
        // shows the lose screen.
        if ( !gameOver )
            return;

        this.clearSprites();
        lair.menu.showLose();

        // Уничтожить поток игры

        gameThread = null;
    }
}
