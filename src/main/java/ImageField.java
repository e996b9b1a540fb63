/*
 * Shows one image as a form item sized exactly to that image, with no label drawn. setImage swaps
 * the image and requests a new layout, so the next paint uses the new size.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

/**
 * An image item; layout Item.LAYOUT_CENTER centres it, otherwise it sits at the left.
 */
public class ImageField extends FormItem {
    private Image image;
    private int layout;

    public ImageField(String label, Image image, int layout, String altText) {
        this.label = label;
        this.image = image;
        this.layout = layout;
    }

    public void setImage(Image image) {
        this.image = image;
        requestLayout();
    }

    public Image getImage() {
        return image;
    }

    /**
     * The offered width and height are ignored: a 40x20 image reports 40x20, and a null image 0x0.
     */
    public void layoutContent(int width, int height) {
        contentWidth = image == null ? 0 : image.getWidth();
        contentHeight = image == null ? 0 : image.getHeight();
        itemWidth = contentWidth;
        itemHeight = contentHeight;
    }

    public void paint(int x, int y, int left, int right, Graphics g) {
        if (image == null) {
            return;
        }
        // Centring uses left and right rather than x: with left 2 and right 238, the image's
        // centre lands at 2 + 236 / 2 = 120.
        if ((layout & Item.LAYOUT_CENTER) == Item.LAYOUT_CENTER) {
            g.drawImage(image, left + (right - left) / 2, y, Graphics.TOP | Graphics.HCENTER);
        } else {
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
