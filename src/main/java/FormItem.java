import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base of the items a ScreenBase lays out and draws. layoutContent sets the content and item
 * sizes for a width; paint draws the content at x, y within left and right.
 */
public abstract class FormItem {
    /** The item's layout flags (Item.LAYOUT_* bits), from the style's flags. */
    public int alignment;
    public int spacing = 2;
    public int horizontalGap = 2;
    public int verticalGap = 2;
    public int contentWidth;
    public int contentHeight;
    public int itemWidth;
    public int itemHeight;
    public boolean fillWidth;
    public boolean layoutValid;
    /** 0 plain, 1 hyperlink, 2 button, as Item's appearance modes. */
    public int appearanceMode;

    public String label;
    public Font font = Font.getDefaultFont();
    public AttributeSet style;
    /** The screen the item was added to. */
    public ScreenBase screen;
    public Command command;
    public CommandHandler handler;

    public void requestLayout() {
        layoutValid = false;
        if (screen != null) {
            ScreenManager.refresh(screen);
        }
    }

    public void layoutContent(int width, int height) {
        contentWidth = 0;
        contentHeight = 0;
        itemWidth = 0;
        itemHeight = 0;
    }

    public abstract void paint(int x, int y, int left, int right, Graphics g);

    public void applyAttributes(AttributeSet attributes) {
        style = attributes;
        if (attributes.font != null) {
            font = attributes.font;
        }
        alignment = attributes.flags;
        spacing = attributes.spacing;
        layoutValid = false;
    }

    /** True while the item animates and needs a repaint. */
    public boolean poll() {
        return false;
    }

    /** The item's command, fired with FIRE through its handler. */
    public void setCommand(Command command) {
        this.command = command;
    }

    public void setListener(CommandHandler handler) {
        this.handler = handler;
    }

    boolean isFocusable() {
        return command != null;
    }

    /** Moves inside the item; false when the move leaves it. */
    boolean traverse(boolean down) {
        return false;
    }

    void fire() {
        if (command != null && handler != null) {
            handler.onCommand(command, this);
        }
    }

    /** The part of the item that the focus marks, from the item's top. */
    int focusTop() {
        return 0;
    }

    int focusHeight() {
        return Math.max(itemHeight, contentHeight);
    }

    /** Tells the form's MessageCallback that the value changed. */
    void changed() {
        if (screen != null && screen.callback != null) {
            screen.callback.onMessage(this);
        }
    }

    /** Shows the item's screen again after a native editor. */
    void showScreen() {
        if (screen != null) {
            ScreenManager.show(Resources.display, (Canvas) screen);
        }
    }
}
