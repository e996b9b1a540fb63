/*
 * Keeps a Vector of ChoiceItem rows with a selected and a highlighted index, and draws them either
 * as a stacked list or, for popup, as one boxed line. The ScreenBase calls layoutContent before
 * paint, and uses traverse, focusTop and focusHeight to move and show the focus. fire acts on the
 * highlighted row according to the type; a popup hands control to a native List whose
 * commandAction restores the form. Selection changes go through setSelectedIndex, which keeps the
 * ChoiceItem flags in step with selected and asks for a new layout.
 */
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * A choice group of ChoiceItems. Types: 1 exclusive, 2 multiple, 3 implicit, 4 popup. UP and
 * DOWN move inside the list; FIRE selects (exclusive), toggles (multiple), fires the select
 * command to the screen's listener (implicit) or opens a native List to pick from (popup). Each
 * change tells the form's MessageCallback.
 */
public class ChoiceField extends FormItem implements CommandListener {
    /**
     * Only the popup's native List gets this command; choosing it shows the form again and leaves
     * the selection unchanged.
     */
    private static final Command BACK = new Command("Back", Command.BACK, 1);

    public boolean exclusive;
    public ScreenBase owner;
    public boolean scrollable;

    private int type;
    private Vector choices = new Vector();
    /**
     * -1 means no selection; for non-multiple types append sets it to 0 as soon as the first row
     * arrives, while multiple fields keep -1.
     */
    private int selected = -1;
    /**
     * The row under the focus, which in exclusive and multiple fields can differ from selected
     * until FIRE is pressed.
     */
    private int highlighted;
    private int width;

    public ChoiceField(String label, int type) {
        this.label = label;
        this.type = type;
    }

    public ChoiceField(String label, int type, ChoiceItem[] items, AttributeSet attributeSet, boolean owned) {
        this(label, type);
        if (attributeSet != null) {
            applyAttributes(attributeSet);
        }
        for (int i = 0; i < items.length; i++) {
            append(items[i]);
        }
    }

    public static ChoiceItem[] createItems(String[] texts, Image[] images, int type, AttributeSet attributeSet) {
        ChoiceItem[] items = new ChoiceItem[texts.length];
        for (int i = 0; i < texts.length; i++) {
            items[i] = new ChoiceItem(texts[i], i < images.length ? images[i] : null, type, attributeSet);
        }
        return items;
    }

    public int append(ChoiceItem item) {
        choices.addElement(item);
        // A non-multiple field gets a selection with its first row, even after clear: that row
        // becomes selected and highlighted.
        if (selected < 0 && type != Choice.MULTIPLE) {
            setSelectedIndex(0, true);
        }
        requestLayout();
        return choices.size() - 1;
    }

    public int appendItem(String text, Image image) {
        return appendItem(text, image, null);
    }

    public int appendItem(String text, Image image, AttributeSet attributeSet) {
        return append(new ChoiceItem(text, image, type, attributeSet));
    }

    public void clear() {
        choices.removeAllElements();
        selected = -1;
        highlighted = 0;
        requestLayout();
    }

    public int size() {
        return choices.size();
    }

    public int getSelectedIndex() {
        // Multiple fields have no single selection, so callers must use readSelection for them.
        return type == Choice.MULTIPLE ? -1 : selected;
    }

    public void setSelectedIndex(int index, boolean select) {
        // Out-of-range indexes, including -1 from a List with nothing chosen, are ignored.
        if (index < 0 || index >= choices.size()) {
            return;
        }
        if (type == Choice.MULTIPLE) {
            item(index).setSelected(select);
        } else if (select) {
            if (selected >= 0 && selected < choices.size()) {
                item(selected).setSelected(false);
            }
            selected = index;
            highlighted = index;
            item(index).setSelected(true);
        }
        requestLayout();
    }

    /**
     * Fills flags[i] with whether entry i is selected and returns how many are.
     */
    public int readSelection(boolean[] flags) {
        int count = 0;
        // Stops at the shorter of flags and the rows, so a short array counts only the first
        // entries and extra array slots are left untouched.
        for (int i = 0; i < flags.length && i < choices.size(); i++) {
            flags[i] = item(i).selected;
            if (flags[i]) {
                count++;
            }
        }
        return count;
    }

    private ChoiceItem item(int index) {
        return (ChoiceItem) choices.elementAt(index);
    }

    public void layoutContent(int width, int height) {
        this.width = width;
        contentWidth = width;
        contentHeight = 0;
        if (type == Choice.POPUP) {
            // A popup shows only the selected text on one line, so its height is the font height
            // plus 2 pixels of padding above and below.
            contentHeight = font.getHeight() + 4;
        } else {
            for (int i = 0; i < choices.size(); i++) {
                ChoiceItem choice = item(i);
                // Rows are laid out 4 pixels narrower to leave the 2-pixel inset that paint uses
                // on each side.
                choice.layoutContent(width - 4, height);
                contentHeight += rowHeight(choice);
            }
        }
        itemWidth = contentWidth;
        itemHeight = contentHeight;
    }

    private int rowHeight(ChoiceItem choice) {
        // The tallest of the row's two sizes and one font line, plus 2; with a 12-pixel font and
        // smaller row sizes the row is 14 pixels.
        return Math.max(Math.max(choice.itemHeight, choice.contentHeight), font.getHeight()) + 2;
    }

    public void paint(int x, int y, int left, int right, Graphics g) {
        if (type == Choice.POPUP) {
            g.setColor(0xFFFFFF);
            g.fillRect(x, y, right - x, contentHeight);
            g.setColor(0x808080);
            g.drawRect(x, y, right - x - 1, contentHeight - 1);
            g.setColor(0x000000);
            g.setFont(font);
            String shown = selected >= 0 && selected < choices.size() ? item(selected).text : "";
            g.drawString(shown, x + 2, y + 2, Graphics.TOP | Graphics.LEFT);
            g.drawString("v", right - 4, y + 2, Graphics.TOP | Graphics.RIGHT);
            return;
        }
        boolean focused = screen != null && screen.focus == this;
        for (int i = 0; i < choices.size(); i++) {
            ChoiceItem choice = item(i);
            int h = rowHeight(choice);
            // Implicit lists always mark the highlighted row, the other types only while the field
            // has the focus.
            if (i == highlighted && (type == Choice.IMPLICIT || focused)) {
                g.setColor(0xC8D8F0);
                g.fillRect(x, y, right - x, h);
            }
            choice.paint(x + 2, y + 1, left + 2, right - 2, g);
            y += h;
        }
    }

    boolean isFocusable() {
        return choices.size() > 0;
    }

    boolean traverse(boolean down) {
        if (type == Choice.POPUP) {
            return false;
        }
        // Returning false at either end lets the screen move the focus on to the neighbouring
        // item.
        int next = highlighted + (down ? 1 : -1);
        if (next < 0 || next >= choices.size()) {
            return false;
        }
        highlighted = next;
        // In an implicit list the selection follows the highlight directly, so getSelectedIndex
        // reports the row under the focus.
        if (type == Choice.IMPLICIT) {
            selected = next;
        }
        return true;
    }

    int focusTop() {
        int top = 0;
        // Sums the heights of the rows above the highlighted one so the screen can scroll that row
        // into view; a popup is one line, so its top stays 0.
        for (int i = 0; i < highlighted && i < choices.size() && type != Choice.POPUP; i++) {
            top += rowHeight(item(i));
        }
        return top;
    }

    int focusHeight() {
        if (type == Choice.POPUP || highlighted >= choices.size()) {
            return contentHeight;
        }
        return rowHeight(item(highlighted));
    }

    void fire() {
        if (highlighted >= choices.size()) {
            return;
        }
        if (type == Choice.EXCLUSIVE) {
            setSelectedIndex(highlighted, true);
            changed();
        } else if (type == Choice.MULTIPLE) {
            item(highlighted).toggle();
            changed();
        } else if (type == Choice.IMPLICIT) {
            // The screen the field was added to comes first; owner is used when screen is null.
            ScreenBase target = screen != null ? screen : owner;
            if (command != null && target != null) {
                target.fire(command);
            }
        } else {
            String[] texts = new String[choices.size()];
            for (int i = 0; i < texts.length; i++) {
                texts[i] = item(i).text;
            }
            // The row texts go to a native List with the current selection preselected; this field
            // is its listener, so commandAction receives the pick.
            List picker = new List(label == null ? "" : label, List.IMPLICIT, texts, null);
            if (selected >= 0) {
                picker.setSelectedIndex(selected, true);
            }
            picker.addCommand(BACK);
            picker.setCommandListener(this);
            ScreenManager.show(Resources.display, picker);
        }
    }

    /**
     * The popup's native List: a pick selects that entry, shows the form and tells it.
     */
    public void commandAction(Command command, Displayable displayable) {
        // The form is shown again first, for Back as well as for a pick.
        showScreen();
        if (command == List.SELECT_COMMAND) {
            setSelectedIndex(((List) displayable).getSelectedIndex(), true);
            changed();
        }
    }
}
