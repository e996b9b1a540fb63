import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Displays an Alert which automatically goes back to the previous form after a timeout.
 *
 */
public class AutoDismissAlert extends ScreenBase implements CommandListener {
    
    /** Implicit dismiss command. */
    public static final Command dismissCommand = Resources.DISMISS_COMMAND;
    
    /**
     * -2 disables the timeout. Otherwise tick compares this value with the milliseconds elapsed
     * since showNotify.
     */
    private int timeoutMillis;
    private long shownAt;
    
    private IconLabel activityImage;
    private DataTask activityTask;
    
    /** Screen to return to upon dismissal.  Will default to current screen before alert is shown. */
    public Displayable returnTo;
    
    private boolean backAllowed;
    private int commandCount;
    
    /** Adds a Command to the Alert in place of the implicit "dismiss" command.  Once more than one Command
     * has been added the timeout is disabled. */
    public void addCommand(Command command)
    {
        // The first explicit command replaces the implicit dismiss command.
        super.removeCommand(dismissCommand);
        super.addCommand(command);
        commandCount++;
        
        if (commandCount > 1)
            timeoutMillis = -2;
    }
    
    /** Removes a Command from the Alert.  If the Command removed is the last command, and if the back key has been enabled,
     * or if the timeout is disabled, then this restores the implicit "dismiss" command. */
    public void removeCommand(Command command)
    {
        super.removeCommand(command);
        commandCount--;
        
        // The dismiss command comes back only when the last command is removed and the alert could
        // not otherwise be left by the back key or the timeout.
        if (commandCount == 0 && (backAllowed || timeoutMillis == -2))
            super.addCommand(dismissCommand);
    }

    public void setCommandListener(CommandListener listener)
    {
        // With a null listener, the alert handles its own commands.
        if (listener == null)
            super.setCommandListener(this);
        else
            super.setCommandListener(listener);
    }
    
    public String getFormType()
    {
        return "alert";
    }
    
    public boolean tick()
    {
        boolean updated = super.tick();
        
        if (activityImage != null)
            updated |= activityImage.poll();
        
        if (activityTask != null)
            updated |= activityTask.poll();
        
        // After the timeout, the alert dismisses itself and reports no update.
        if (timeoutMillis != -2 && System.currentTimeMillis() - shownAt > timeoutMillis)
        {
            commandAction(dismissCommand, this);
            return false;
        }
        
        return updated;
    }

    public void commandAction(Command command, Displayable displayable)
    {
        if (returnTo == null)
            return;
        
        // returnTo is cleared before showing the screen, so a second dismiss, from the timeout or
        // a key, does nothing.
        Displayable toShow = returnTo;
        returnTo = null;
        ScreenManager.show(Resources.display, toShow);
    }
    
    public void showNotify()
    {
        shownAt = System.currentTimeMillis();
        
        // A returnTo set by the caller is kept. The alert never records itself.
        if (returnTo == null)
        {
            Displayable current = ScreenManager.getCurrentDisplayable(Resources.display);
            
            if (current != this && current != null)
                returnTo = current;
        }
        
        super.showNotify();
    }
    
    public void applyAttributes(AttributeSet attrs)
    {
        super.applyAttributes(attrs);
        
        // Back key attribute
        Boolean allowBack = attrs.getBoolean(112);
        if (allowBack != null)
        {
            backAllowed = allowBack;
            
            // While a timeout is active and back is disallowed, only the timeout or added commands
            // can leave the alert.
            if (!backAllowed && timeoutMillis != -2)
                super.removeCommand(dismissCommand);
        }
    }

}
