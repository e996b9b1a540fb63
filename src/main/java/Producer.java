import javax.microedition.lcdui.Displayable;

/**
 * A source of data with its own screen, such as the file browser.
 */
public interface Producer {
    Displayable getDisplayable();

    void onShow();

    void onPause();
}
