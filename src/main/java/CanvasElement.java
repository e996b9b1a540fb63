/*
 * Base for items painted into a rectangle; defaults: not selectable, nothing to unload.
 */
import javax.microedition.lcdui.Graphics;

public abstract class CanvasElement {

    public int style = 0;

    public boolean isSelectable() {
        return false;
    }

    public void unload() {
    }

    public abstract void paint(int x, int y, int w, int h, Graphics g);
}
