/*
 * Paints a rounded rectangle with a fill colour and a border whose thickness comes from the
 * inherited style field.
 */
import javax.microedition.lcdui.Graphics;

public class RoundRectStyle extends CanvasElement
{
    private int fillColor;
    private int arcWidth;
    private int arcHeight;
    private int borderColor;
    
    public RoundRectStyle(final int fillColor, final int arcWidth, final int arcHeight, final int borderColor, final int borderWidth) {
        this.fillColor = fillColor;
        this.arcWidth = arcWidth;
        this.arcHeight = arcHeight;
        this.borderColor = borderColor;
        // The border width is kept in the inherited style field, which paint reads.
        this.style = borderWidth;
    }
    
    public RoundRectStyle() {
    }
    
    public void paint(final int x, final int y, final int width, final int height, final Graphics graphics) {
        graphics.setColor(this.fillColor);
        graphics.fillRoundRect(x, y, width, height, this.arcWidth, this.arcHeight);
        graphics.setColor(this.borderColor);
        graphics.drawRoundRect(x, y, width, height, this.arcWidth, this.arcHeight);
        if (this.style > 1) {
            // Each extra border pixel is another outline inset by one more pixel on every side;
            // width 3 draws outlines at insets 0, 1 and 2.
            for (int inset = this.style - 1; inset > 0; --inset) {
                graphics.drawRoundRect(x + inset, y + inset, width - 2 * inset, height - 2 * inset, this.arcWidth, this.arcHeight);
            }
        }
    }
}
