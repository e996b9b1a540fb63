/*
 * Shows the label and text as one wrapped block: layoutContent joins them, splits them with wrap
 * and records the widest line and the total height, and paint draws the stored lines, adding a
 * rounded frame in button mode. lines changes only in layoutContent, so setText depends on
 * requestLayout before the new text appears.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;

/**
 * A text item, wrapped to the width with the style's font. Appearance mode 2 draws it as a
 * button.
 */
public class StatusLabel extends FormItem {
    String text;
    private Vector lines = new Vector();

    public StatusLabel(String label, String text) {
        this(label, text, Item.PLAIN, null);
    }

    public StatusLabel(String label, String text, int appearanceMode) {
        this(label, text, appearanceMode, null);
    }

    public StatusLabel(String label, String text, AttributeSet attributeSet) {
        this(label, text, Item.PLAIN, attributeSet);
    }

    public StatusLabel(String label, String text, int appearanceMode, AttributeSet attributeSet) {
        this.label = label;
        this.text = text == null ? "" : text;
        this.appearanceMode = appearanceMode;
        if (attributeSet != null) {
            applyAttributes(attributeSet);
        }
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        requestLayout();
    }

    public void layoutContent(int width, int height) {
        int pad = appearanceMode == Item.BUTTON ? 4 : 0;
        String shown = (label == null ? "" : label) + text;
        lines = wrap(shown, font, width - pad);
        contentWidth = 0;
        for (int i = 0; i < lines.size(); i++) {
            contentWidth = Math.max(contentWidth, font.stringWidth((String) lines.elementAt(i)));
        }
        contentWidth += pad;
        // Empty text gives zero height even though wrap still returns one empty line; otherwise,
        // for example, three lines of a 12-pixel font in button mode give 3*12+4 = 40.
        contentHeight = shown.length() == 0 ? 0 : lines.size() * font.getHeight() + pad;
        itemWidth = contentWidth;
        itemHeight = contentHeight;
    }

    public void paint(int x, int y, int left, int right, Graphics g) {
        g.setFont(font);
        g.setColor(0x000000);
        int pad = 0;
        if (appearanceMode == Item.BUTTON) {
            // drawRoundRect covers one pixel more than its width and height arguments, so
            // contentWidth - 1 and lines*fontHeight + 3 make the frame fill exactly the box that
            // layoutContent measured.
            g.drawRoundRect(x, y, contentWidth - 1, lines.size() * font.getHeight() + 3, 6, 6);
            pad = 2;
        }
        for (int i = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), x + pad, y + pad + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Breaks text into lines no wider than width: at newlines, else at the last space that fits,
     * else inside a word.
     */
    static Vector wrap(String text, Font font, int width) {
        Vector result = new Vector();
        int start = 0;
        // Using <= means a trailing newline or an empty string still yields a final empty line;
        // for example "a\n" gives "a" and "".
        while (start <= text.length()) {
            int newline = text.indexOf('\n', start);
            int end = newline < 0 ? text.length() : newline;
            String line = text.substring(start, end);
            // The length check stops at one character, so a single glyph wider than width stays on
            // its own line instead of looping forever.
            while (font.stringWidth(line) > width && line.length() > 1) {
                int cut = line.length();
                while (cut > 1 && font.substringWidth(line, 0, cut) > width) {
                    cut--;
                }
                // A space at index 0 is ignored; otherwise the break goes just after the space, so
                // the space ends the first piece and the next piece starts with the following
                // word.
                int space = line.lastIndexOf(' ', cut);
                if (space > 0) {
                    cut = space + 1;
                }
                result.addElement(line.substring(0, cut));
                line = line.substring(cut);
            }
            result.addElement(line);
            start = end + 1;
        }
        return result;
    }
}
