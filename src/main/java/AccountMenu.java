/*
 * Presents a three-row implicit list and turns its commands into numbered events for the shared
 * AppController. Choosing a row dispatches 203, 913 or 210 by position, and the back command
 * dispatches 212. The list is its own command listener, so the row order appended in the
 * constructor must stay in step with the switch cases below.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class AccountMenu extends ChoiceList implements CommandListener {

    private Command selectCommand;

    public AccountMenu() {
        super("Zentro", Choice.IMPLICIT, Resources.SCREEN_STYLE);

        selectCommand = new Command("Select", Command.SCREEN, 0);
        
        appendItem("  Account", Icons.folderIcon, Resources.MENU_STYLE);
        appendItem("  Personal information", Icons.folderIcon, Resources.MENU_STYLE);
        appendItem("  Preferences", Icons.folderIcon, Resources.MENU_STYLE);

        setSelectCommand(selectCommand);
        addCommand(selectCommand);

        addCommand(Commands.backCommand);
        setCommandListener(this);
    }


    public void commandAction(Command command, Displayable displayable) {

        if (command == selectCommand) {
            // The position picks the event, so reordering the appended rows changes which event
            // each label sends; an index outside 0–2 matches no case and nothing is dispatched.
            switch (getSelectedIndex()) {
                case 0:
                    AppController.getInstance().dispatchEvent(null, 203);
                    break;
                case 1:
                    AppController.getInstance().dispatchEvent(null, 913);
                    break;
                case 2:
                    AppController.getInstance().dispatchEvent(null, 210);
                    break;
            }                        
        }

        if (command == Commands.backCommand) {
            AppController.getInstance().dispatchEvent(null, 212);
        }
    }
}
