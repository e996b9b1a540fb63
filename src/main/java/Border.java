/*
 * Base for borders painted into a given rectangle with a stroke width.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Border {
    public int strokeWidth = 1;

    public abstract void paint(int x, int y, int width, int height, Graphics graphics);
}
