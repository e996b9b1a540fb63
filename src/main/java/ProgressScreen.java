/*
 * Drives a wait screen in two phases. First, start lays out the message and an animated bar, and
 * while waiting, each tick advances the bar by one frame of Icons.progressBars. Second, showError
 * or showInfo ends the wait by replacing the items with a text and swapping Cancel for OK. setTask
 * attaches cancellable work. Whichever command is pressed leads to the next screen, if one is set.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;

/**
 * Shows what is in progress with a moving bar. Cancel stops the task and shows the next screen;
 * after an error or an info message, OK shows the next screen.
 */
public class ProgressScreen extends BaseForm implements CommandListener {
    /**
     * Set by start and cleared by dispose.
     */
    public boolean shown = false;

    private Displayable next;
    private Action task;
    /**
     * Starts true, so a setTask before any start only adds Cancel; after finish or dispose it is
     * false, and setTask restarts the screen.
     */
    private boolean waiting = true;
    private String error = "";
    private int frame;
    private StatusLabel messageLabel = new StatusLabel(null, "", Resources.bodyStyle);
    private ImageField bar = new ImageField("", null, Item.LAYOUT_CENTER, "");

    public ProgressScreen(Displayable next) {
        super("Please wait", Resources.screenStyle);
        this.next = next;
        setCommandListener(this);
    }

    public void setMessage(String message) {
        messageLabel.setText(message);
    }

    public void setNextScreen(Displayable next) {
        this.next = next;
    }

    /** Shows the message and starts the bar. */
    public void start() {
        shown = true;
        waiting = true;
        // Items are cleared first so that a repeated start doesn't stack a second message and bar.
        clear();
        addItem(messageLabel);
        addItem(bar);
        removeCommand(Commands.okCommand);
        if (task != null) {
            addCommand(Commands.cancelCommand);
        }
    }

    public boolean tick() {
        if (!waiting || Icons.progressBars == null) {
            return false;
        }
        // Cycles through the frames: with 4 frames, frame goes 1, 2, 3, 0.
        frame = (frame + 1) % Icons.progressBars.length;
        bar.setImage(Icons.progressBars[frame]);
        return true;
    }

    public void dispose() {
        shown = false;
        waiting = false;
        task = null;
    }

    /** The work under way; Cancel calls its cancel. */
    public void setTask(Action task) {
        this.task = task;
        if (!waiting) {
            start();
        } else {
            addCommand(Commands.cancelCommand);
        }
    }

    public void setError(String error) {
        this.error = error == null ? "" : error;
    }

    public void showError() {
        finish(error);
    }

    public void showInfo() {
        finish(messageLabel.text);
    }

    private void finish(String text) {
        waiting = false;
        task = null;
        clear();
        addText(text, Resources.bodyStyle);
        removeCommand(Commands.cancelCommand);
        addCommand(Commands.okCommand);
    }

    public boolean isWaiting() {
        return waiting;
    }

    public void commandAction(Command command, Displayable displayable) {
        // Cancel only cancels while a task is still set; after finish or dispose the task is null,
        // so the same press just moves on.
        if (command == Commands.cancelCommand && task != null) {
            task.cancel();
        }
        if (next != null) {
            AppController.getInstance().showScreen(next);
        }
    }
}
