/*
 * Shows one SmsMessage as four lines of text and, according to bits in options, offers Accept and
 * Reject. Either answer sends the message id and a return event to the AppController, while Back
 * shows the screen passed in as parent.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * One message or friend request: from, to, state and text. ACCEPT_OPTION and REJECT_OPTION add
 * the commands that answer a request; Back shows the parent.
 */
public class FriendRequestScreen extends BaseForm implements CommandListener {
    /** The message itself (from, to, state and text) with Back. */
    public static final int BASE_OPTION = 7;
    /**
     * Separate bits, so ACCEPT_OPTION | REJECT_OPTION offers both; the constructor tests each bit
     * on its own and ignores the BASE_OPTION bits.
     */
    public static final int ACCEPT_OPTION = 8;
    public static final int REJECT_OPTION = 16;

    private static final Command acceptCommand = new Command("Accept", Command.SCREEN, 1);
    private static final Command rejectCommand = new Command("Reject", Command.SCREEN, 2);

    private SmsMessage message;
    private Displayable parent;

    public FriendRequestScreen(SmsMessage message, int options, Displayable parent) {
        super("Message", Resources.FORM_STYLE);
        this.message = message;
        this.parent = parent;
        addText("From: " + message.getSender(), Resources.LABEL_STYLE);
        addText("To: " + message.getRecipient(), Resources.LABEL_STYLE);
        addText(message.getSentTime() + " " + message.getState(), Resources.TEXT_STYLE);
        addText(message.getBody(), Resources.TEXT_STYLE);
        if ((options & ACCEPT_OPTION) != 0) {
            addCommand(acceptCommand);
        }
        if ((options & REJECT_OPTION) != 0) {
            addCommand(rejectCommand);
        }
        addCommand(Commands.backCommand);
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == Commands.backCommand) {
            AppController.getInstance().showScreen(parent);
        } else if (c == acceptCommand || c == rejectCommand) {
            RequestParams params = new RequestParams();
            // Accept dispatches event 800 and Reject 801, each with these same parameters: the
            // message id under "id" and an Integer 200 under "back".
            params.put("id", message.getMessageId());
            params.put("back", new Integer(200));
            AppController.getInstance().dispatchEvent(params, c == acceptCommand ? 800 : 801);
        }
    }
}
