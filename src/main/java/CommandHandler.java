/*
 * Callback receiving a command together with the form item it concerns.
 */
import javax.microedition.lcdui.Command;

public interface CommandHandler
{
    void onCommand(final Command command, final FormItem item);
}
