/**
 * Moves the focus of a screen.
 */
public class DisplayManager {

    public static void setFocus(ScreenBase screen, FormItem item) {
        screen.focus = item;
        screen.revealFocus = true;
        ScreenManager.refresh(screen);
    }

    /** Focuses the item at index, or the first focusable one after it. */
    public static void setFocus(ScreenBase screen, int index) {
        for (int i = index; i < screen.items.size(); i++) {
            FormItem item = (FormItem) screen.items.elementAt(i);
            if (item.isFocusable()) {
                setFocus(screen, item);
                return;
            }
        }
    }
}
