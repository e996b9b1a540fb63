/*
 * Fills a rectangle with a colour taken from a ColorSource on the first paint; later paints reuse
 * the cached value.
 */
import javax.microedition.lcdui.Graphics;

public class FillBox extends CanvasElement {
    private int color;
    private ColorSource source;
    private boolean resolved;

    public FillBox(ColorSource colorSource) {
        this.source = colorSource;
        this.resolved = false;
    }

    @Override
    public void paint(int x, int y, int width, int height, Graphics graphics) {
        // the colour is read once, then the source is released
        if (!this.resolved) {
            this.color = this.source.getColor();
            this.resolved = true;
            this.source = null;
        }
        graphics.setColor(this.color);
        // Widening by one pixel makes the fill also cover the right edge column, x + width.
        graphics.fillRect(x, y, width + 1, height);
    }

    public FillBox() {
    }
}
