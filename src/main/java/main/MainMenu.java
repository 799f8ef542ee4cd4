/*
 * Builds and handles one List screen that serves as both the main menu (mode 0) and the in-game
 * menu (any other mode), forwarding each choice to the Lair object. buildMenu() rebuilds the
 * entries and soft-key commands for the given mode and makes the list current. commandAction()
 * later uses the stored mode to map the selected row back to an action, so the two methods must
 * agree on entry order.
 */
package main;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MainMenu extends List implements CommandListener
    {
    Lair lair;

    /**
     * Selects the layout: 0 gives the seven-entry main menu with exitCommand, anything else the
     * six-entry in-game menu with continueCommand; commandAction() relies on it to read indexes.
     */
    public int mode;

    private Command selectCommand = new Command("VYBOR", Command.OK, 1);
    private Command exitCommand = new Command("VYHOD", Command.EXIT,
            1);
    /**
     * Attached only in the in-game menu, where it resumes the game instead of quitting.
     */
    private Command continueCommand = new Command("PRODOLJIT", Command.EXIT, 1);

    public MainMenu(Lair lair)
        {
        // IMPLICIT makes choosing a row fire the list's select command into commandAction().
        super("menu", Choice.IMPLICIT);

        this.lair = lair;
        }

    public void buildMenu(int mode)
        {
        this.mode = mode;

        this.setTitle(mode == 0 ? "Glavnoe menu" : "Menu igry");

        // Size is captured once because it shrinks as items are removed; deleting index 0 that
        // many times empties the list.
        int size = this.size();

        for(int count = 0;
            count < size;
            ++count)
            {
            this.delete(0);
            }

        if(this.mode == 0)
            {
            this.append("Nachat igru", null);
            }

        this.append("Zagruzit uroven", null);
        this.append("Nastroyki", null);
        this.append("Ochki", null);
        this.append("Pravila", null);
        this.append("O nas", null);

        if(this.mode == 0)
            {
            this.append("Vyhod iz igry", null);
            }
        else
            {
            this.append("Vyhod v menu", null);
            }

        // Both mode-specific commands are removed first so rebuilding in the other mode never
        // leaves the wrong one attached; adding selectCommand again has no effect if it is already
        // present.
        this.removeCommand(exitCommand);
        this.removeCommand(continueCommand);
        this.addCommand(selectCommand);

        if(this.mode == 0)
            {
            this.addCommand(exitCommand);
            }
        else
            {
            this.addCommand(continueCommand);
            }

        this.setCommandListener(this);

        // Makes this list the visible screen each time it is rebuilt.
        Display.getDisplay(lair).setCurrent(this);
        }

    public void commandAction(Command command, Displayable displayable)
        {
        if(command == exitCommand)
            {
            lair.quit();
            }
        else if(command == continueCommand)
            {
            lair.game.resumeGame();
            }
        else
            {
            // Reached by selectCommand and by the implicit select the list fires when a row is
            // chosen.
            int which = ((List)displayable).getSelectedIndex();

            // the in-game menu has no first entry, so shift the index
            if(mode != 0)
                {
                which ++;
                }

            // Example: in the in-game menu, row 5 ("Vyhod v menu") becomes 6 and reaches case 6;
            // in the main menu, row 6 ("Vyhod iz igry") is already 6.
            switch(which)
                {
                case 0:
                    lair.restartGame();
                    break;

                case 1:
                    lair.showLevelSelect();
                    break;

                case 2:
                    lair.showSettings();
                    break;

                case 3:
                    lair.showHighScores();
                    break;

                case 4:
                    lair.showInstructions();
                    break;

                case 5:
                    lair.showAbout();
                    break;

                case 6:
                    if(mode == 0)
                        {
                        lair.quit();
                        }
                    else
                        {
                        // Ends the current game, then reuses this same list as the main menu.
                        lair.game.stopGame();
                        buildMenu(0);
                        }

                    break;

                default:
                    break;
                }
            }
        }
    }
