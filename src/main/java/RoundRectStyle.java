import javax.microedition.lcdui.Graphics;

/**
 * Filled rounded rectangle. style is the border thickness in pixels.
 */
public class RoundRectStyle extends CanvasElement
{
    private int fillColor;
    private int arcWidth;
    private int arcHeight;
    private int borderColor;
    
    public RoundRectStyle(final int fillColor, final int arcWidth, final int arcHeight, final int borderColor, final int n) {
        this.fillColor = fillColor;
        this.arcWidth = arcWidth;
        this.arcHeight = arcHeight;
        this.borderColor = borderColor;
        this.style = n;
    }
    
    public RoundRectStyle() {
    }
    
    public void paint(final int n, final int n2, final int n3, final int n4, final Graphics graphics) {
        graphics.setColor(this.fillColor);
        graphics.fillRoundRect(n, n2, n3, n4, this.arcWidth, this.arcHeight);
        graphics.setColor(this.borderColor);
        graphics.drawRoundRect(n, n2, n3, n4, this.arcWidth, this.arcHeight);
        // Each extra outline is inset one pixel further; style 3 draws outlines at insets 0, 1 and
        // 2.
        if (this.style > 1) {
            for (int n5 = this.style - 1; n5 > 0; --n5) {
                graphics.drawRoundRect(n + n5, n2 + n5, n3 - 2 * n5, n4 - 2 * n5, this.arcWidth, this.arcHeight);
            }
        }
    }
}
