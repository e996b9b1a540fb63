/**
 * A screen of items laid out top to bottom.
 */
public class BaseForm extends ScreenBase {

    public BaseForm(String title, AttributeSet style) {
        super(title, style, true);
    }

    public void addItem(FormItem item, AttributeSet style) {
        if (style != null) {
            item.applyAttributes(style);
        }
        addItem(item);
    }

    /** Adds a line of text. */
    public void addText(String text, AttributeSet style) {
        addItem(new StatusLabel(null, text, style));
    }

    /** Removes all items. */
    public void clear() {
        items.removeAllElements();
        ScreenManager.refresh(this);
    }

    /** The callback told when an item's value changes. */
    public void setMessageCallback(MessageCallback callback) {
        this.callback = callback;
    }
}
