/*
 * Builds an implicit menu of five message actions and turns the picked row into an event id sent
 * to the AppController; Back sends event 212 instead.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * The message menu: compose, inbox, sent, find a message and view a thread; Back goes home.
 */
public class AboutScreen extends ChoiceList implements CommandListener {
    /**
     * Indexed by the selected row, so its order must match the appendItem calls below; a row added
     * without an id here would throw ArrayIndexOutOfBoundsException when picked.
     */
    private static final int[] EVENTS = { 215, 200, 202, 905, 906 };

    public AboutScreen() {
        super("Free SMS", Choice.IMPLICIT, Resources.MENU_STYLE);
        addCommand(Commands.selectCommand);
        addCommand(Commands.backCommand);
        setSelectCommand(Commands.selectCommand);
        setCommandListener(this);

        appendItem("Compose", Icons.composeIcon, Resources.ITEM_STYLE);
        appendItem("Inbox", Icons.inboxIcon, Resources.ITEM_STYLE);
        appendItem("Sent messages", Icons.sentIcon, Resources.ITEM_STYLE);
        appendItem("Find a message", Icons.findIcon, Resources.ITEM_STYLE);
        appendItem("View thread", Icons.threadIcon, Resources.ITEM_STYLE);
    }

    public void commandAction(Command c, Displayable d) {
        // A negative index means no row is selected, so nothing is dispatched.
        if (c == Commands.selectCommand && getSelectedIndex() >= 0) {
            AppController.getInstance().dispatchEvent(null, EVENTS[getSelectedIndex()]);
        }
        if (c == Commands.backCommand) {
            AppController.getInstance().dispatchEvent(null, 212);
        }
    }
}
