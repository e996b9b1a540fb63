import javax.microedition.lcdui.Command;

/**
 * Callback for a command fired together with the FormItem it concerns.
 */
public interface CommandHandler
{
    void onCommand(final Command p0, final FormItem p1);
}
