/*
 * Paints an optional background fill and an image anchored within the given rectangle, loading the
 * image on the first paint. unload drops the image so that the next paint loads it again.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageItem extends CanvasElement {

    /**
     * A value of -1 means no background is filled.
     */
    private int color;
    private String imagePath;
    private int alignment;
    private int offsetX;
    private int offsetY;
    private boolean centered;
    private boolean loaded;
    private transient Image image;

    public ImageItem(int color, String imagePath, int alignment, int offsetX, int offsetY) {
        this.color = color;
        this.imagePath = imagePath;
        this.alignment = alignment;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.centered = (alignment == (Graphics.HCENTER | Graphics.VCENTER));
    }

    public void paint(int x, int y, int w, int h, Graphics g) {
        // loaded is set even when loading throws, so a failed image is not retried until unload.
        if (!loaded) {
            try {
                image = Resources.loadImage(imagePath, this, false);
            } catch (IOException ioe) {}
            loaded = true;
        }
        if (color != -1) {
            g.setColor(color);
            g.fillRect(x, y, w + 1, h + 1);
        }
        int ix = x + offsetX;
        int iy = y + offsetY;
        if (image != null) {
            // A centered image is drawn at the rectangle's midpoint plus the offsets; other
            // alignments move the anchor to the matching edge, so RIGHT|BOTTOM with w 100 and h 40
            // anchors at x+100+offsetX, y+40+offsetY.
            if (centered) {
                ix += w / 2;
                iy += h / 2;
                g.drawImage(image, ix, iy, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                if ((alignment & Graphics.HCENTER) == Graphics.HCENTER) {
                    ix += w / 2;
                } else if ((alignment & Graphics.RIGHT) == Graphics.RIGHT) {
                    ix += w;
                }
                if ((alignment & Graphics.VCENTER) == Graphics.VCENTER) {
                    iy += h / 2;
                } else if ((alignment & Graphics.BOTTOM) == Graphics.BOTTOM) {
                    iy += h;
                }
                g.drawImage(image, ix, iy, alignment);
            }
        }
    }

    public void unload() {
        // An item without a path keeps its image.
        if (imagePath != null) {
            loaded = false;
            image = null;
        }
    }

    public ImageItem() {
    }
}
