/*
 * Shows a label followed by a boxed, word-wrapped value. The value is masked with stars under
 * PASSWORD, and the box is greyed when the field is UNEDITABLE. layoutContent wraps the shown text
 * into lines that paint then draws, so every text change goes through setText, which requests a
 * new layout. Editing leaves the form for a native TextBox; this field listens to that box's
 * commands and writes the result back.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * A text field drawn in a box. FIRE edits it in a native TextBox with the same constraints; OK
 * writes the text back and tells the form, and both OK and Cancel show the form again. An item
 * command, when set, takes FIRE instead.
 */
public class InputField extends FormItem implements CommandListener {
    /**
     * Shared by every field's TextBox; commandAction tells the two apart by identity.
     */
    private static final Command OK = new Command("OK", Command.OK, 0);
    private static final Command CANCEL = new Command("Cancel", Command.CANCEL, 1);

    private String text;
    private int maxSize;
    private int constraints;
    /**
     * Wrapped lines of the shown text, rebuilt by layoutContent; paint relies on these lines and
     * on labelWidth being current.
     */
    private Vector lines = new Vector();
    private int labelWidth;

    public InputField(String label, String text, int maxSize, int constraints) {
        this.label = label == null ? "" : label;
        this.maxSize = maxSize;
        this.constraints = constraints;
        setText(text);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // A null text becomes empty, so the length checks in layoutContent and fire need no null
        // test.
        this.text = text == null ? "" : text;
        requestLayout();
    }

    private boolean editable() {
        return (constraints & TextField.UNEDITABLE) == 0;
    }

    public void layoutContent(int width, int height) {
        String shown = text;
        // Under PASSWORD only the character count shows: a five-character text wraps as five
        // stars.
        if ((constraints & TextField.PASSWORD) != 0) {
            StringBuffer stars = new StringBuffer();
            for (int i = 0; i < text.length(); i++) {
                stars.append('*');
            }
            shown = stars.toString();
        }
        labelWidth = font.stringWidth(label);
        // The wrap width leaves room for the label and 2 pixels of padding on each side of the
        // box; for example, width 200 with a 60-pixel label wraps at 136.
        lines = StatusLabel.wrap(shown, font, width - labelWidth - 4);
        contentWidth = width;
        contentHeight = lines.size() * font.getHeight() + 4;
        itemWidth = contentWidth;
        itemHeight = contentHeight;
    }

    public void paint(int x, int y, int left, int right, Graphics g) {
        g.setFont(font);
        g.setColor(0x000000);
        g.drawString(label, x, y + 2, Graphics.TOP | Graphics.LEFT);
        int boxX = x + labelWidth;
        g.setColor(editable() ? 0xFFFFFF : 0xE0E0E0);
        g.fillRect(boxX, y, right - boxX, contentHeight);
        g.setColor(0x808080);
        g.drawRect(boxX, y, right - boxX - 1, contentHeight - 1);
        g.setColor(0x000000);
        for (int i = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), boxX + 2, y + 2 + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }

    boolean isFocusable() {
        return true;
    }

    void fire() {
        if (command != null) {
            super.fire();
            return;
        }
        if (!editable()) {
            return;
        }
        TextBox box;
        try {
            // The initial text is cut to maxSize because TextBox rejects longer content; if the
            // text still breaks the constraints, the box opens empty instead.
            box = new TextBox(label.trim(), text.length() > maxSize ? text.substring(0, maxSize) : text, maxSize, constraints);
        } catch (IllegalArgumentException e) {
            box = new TextBox(label.trim(), "", maxSize, constraints);
        }
        box.addCommand(OK);
        box.addCommand(CANCEL);
        box.setCommandListener(this);
        ScreenManager.show(Resources.display, box);
    }

    public void commandAction(Command command, Displayable displayable) {
        // The form is shown again for both OK and Cancel before any write-back; only OK replaces
        // the text and reports the change.
        showScreen();
        if (command == OK) {
            setText(((TextBox) displayable).getString());
            changed();
        }
    }
}
