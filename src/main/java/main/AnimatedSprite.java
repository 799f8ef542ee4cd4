/*
 * Animates a two-image sprite on one grid cell in its own thread. The constructor picks an image
 * pair from the sprite type. run() flips between the two about every 600 ms and asks the canvas to
 * repaint just that cell, while draw() paints whichever frame is current. The animation thread and
 * callers of pause() and resume() share the object's monitor and the paused flag. run() is
 * synchronized, so its wait calls release the monitor and let those notify() calls wake it.
 * Position is held in cell units and turned into pixels with the GameCanvas cell sizes.
 */
package main;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite implements Runnable
    {
    private Image frameOne;
    private Image frameTwo;
    /**
     * Whichever of frameOne or frameTwo is drawn next; run() toggles it by reference comparison
     * against frameOne.
     */
    private Image currentFrame;
    /**
     * Loop condition for run(); while it is false the animation keeps cycling.
     */
    boolean stopped;
    private GameCanvas canvas;
    /**
     * Column and row in grid cells, not pixels; multiplied by GameCanvas.cellWidth and cellHeight
     * wherever pixels are needed.
     */
    private int x;
    private int y;
    /**
     * Read by run() on each pass; when true the thread blocks in wait() until pause() or resume()
     * calls notify().
     */
    boolean paused;

    public AnimatedSprite(int spriteType, GameCanvas gameCanvas)
        {
        canvas = gameCanvas;

        // Types 3 to 14 each load their own pair of resource images; any other type leaves both
        // frames null.
        switch(spriteType)
            {
            case 3:
                {
                // An IOException is swallowed, so a resource that fails to load leaves that frame,
                // and the one after it in the pair, null; the same holds in every case below.
                try
                    {
                    frameOne = Image.createImage("/sberry1.PNG");
                    frameTwo = Image.createImage("/sberry2.PNG");
                    }
                catch (IOException ex)
                    {
                    }
                }
                break;

            case 4:
                {
                try
                    {
                    frameOne = Image.createImage("/hummer1.PNG");
                    frameTwo = Image.createImage("/hummer2.PNG");
                    }
                catch (IOException ex)
                    {
                    }
                }
                break;

            case 5:
                {
                try
                    {
                    frameOne = Image.createImage("/banan1.PNG");
                    frameTwo = Image.createImage("/banan2.PNG");
                    }
                catch (IOException ex)
                    {
                    }
                }
                break;

            case 6:
                {
                try
                    {
                    frameOne = Image.createImage("/clock1.PNG");
                    frameTwo = Image.createImage("/clock2.PNG");
                    }
                catch (IOException ex)
                    {
                    }
                }
                break;

            case 7:
                {
                try
                    {
                    frameOne = Image.createImage("/teleprt1.PNG");
                    frameTwo = Image.createImage("/teleprt2.PNG");
                    }
                catch (IOException ex)
                    {
                    }
                }
                break;

            case 8:
                {
                try
                    {
                    frameOne = Image.createImage("/berry1.PNG");
                    frameTwo = Image.createImage("/berry2.PNG");
                    }
                catch (IOException ex)
                    {
                    }
                }
                break;

            case 9:
                {
                try
                    {
                    frameOne = Image.createImage("/apple1.PNG");
                    frameTwo = Image.createImage("/apple2.PNG");
                    }
                catch (IOException ex)
                    {
                    }
                }
                break;

            case 10:
                {
                try
                    {
                    frameOne = Image.createImage("/house1.PNG");
                    frameTwo = Image.createImage("/house2.PNG");
                    }
                catch (IOException ex)
                    {
                    }
                }
                break;

            case 11:
                {
                try
                    {
                    frameOne = Image.createImage("/repa1.PNG");
                    frameTwo = Image.createImage("/repa2.PNG");
                    }
                catch (IOException ex)
                    {
                    }
                }
                break;

            case 12:
                {
                try
                    {
                    frameOne = Image.createImage("/vishna1.PNG");
                    frameTwo = Image.createImage("/vishna2.PNG");
                    }
                catch (IOException ex)
                    {
                    }
                }
                break;

            case 13:
                {
                try
                    {
                    frameOne = Image.createImage("/voda1.PNG");
                    frameTwo = Image.createImage("/voda2.PNG");
                    }
                catch (IOException ex)
                    {
                    }
                }
                break;

            case 14:
                {
                try
                    {
                    frameOne = Image.createImage("/grusha1.PNG");
                    frameTwo = Image.createImage("/grusha2.PNG");
                    }
                catch (IOException ex)
                    {
                    }
                }
                break;

            default:
                break;
            }

        // Animation starts on the first image of the pair.
        currentFrame = frameOne;
        paused = false;
        }

    public void pause()
        {
        paused = true;
        // notify() needs the monitor; it wakes run() out of its timed 600 ms wait so the new
        // paused value is seen at once rather than after the delay.
        synchronized(this)
            {
            notify();
            }
        }

    public void resume()
        {
        paused = false;
        // Wakes run() from its untimed wait() so frames start flipping again straight away.
        synchronized(this)
            {
            notify();
            }
        }

    public void setPosition(int x, int y)
        {
        this.x = x;
        this.y = y;
        }

    public int getX()
        {
        return x;
        }

    public int getY()
        {
        return y;
        }

    public void draw(Graphics g)
        {
        // Example: with the sprite at cell (3, 2) and cells 16 by 16 pixels, the image's top-left
        // corner goes to pixel (48, 32).
        g.drawImage(currentFrame, x * GameCanvas.cellWidth, y * GameCanvas.cellHeight, Graphics.TOP | Graphics.LEFT);
        }

    /**
     * Holds the monitor for the whole loop; each wait() releases it so pause() and resume() can
     * enter their synchronized blocks and notify.
     */
    public synchronized void run()
        {
        while(!stopped)
            {
            // Blocks until a notify arrives, then falls through to the frame toggle below.
            if(paused)
                {
                try
                    {
                    wait();
                    }
                catch (InterruptedException ex)
                    {
                    }
                }

            // alternate between the two animation frames
            if(currentFrame == frameOne)
                {
                currentFrame = frameTwo;
                }
            else
                {
                currentFrame = frameOne;
                }

            // Repaints only the sprite's own cell rectangle; cell (3, 2) with 16-pixel cells gives
            // x 48, y 32, width 16, height 16.
            canvas.repaint(x * GameCanvas.cellWidth, y * GameCanvas.cellHeight,
                    GameCanvas.cellWidth, GameCanvas.cellHeight);

            try
                {
                // Sets the flip rate to about 600 ms per frame; a notify from pause() or resume()
                // ends the wait early.
                this.wait(600);
                }
            catch (InterruptedException ex)
                {
                }
            }
        }
    }
