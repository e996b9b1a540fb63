/*
 * Draws a rectangle outline in one colour, made thicker inward by strokeWidth minus one nested
 * rectangles.
 */
import javax.microedition.lcdui.Graphics;

public class RectBorder extends Border {
    private int color;

    public RectBorder(int color, int strokeWidth) {
        this.color = color;
        this.strokeWidth = strokeWidth;
    }

    @Override
    public void paint(int x, int y, int width, int height, Graphics graphics) {
        graphics.setColor(this.color);
        graphics.drawRect(x, y, width, height);
        int stroke = this.strokeWidth;
        if (stroke > 1) {
            // thicker borders are drawn as nested rectangles
            for (int inset = stroke - 1; inset > 0; inset--) {
                graphics.drawRect(x + inset, y + inset, width - (inset * 2), height - (inset * 2));
            }
        }
    }

    public RectBorder() {
    }
}
