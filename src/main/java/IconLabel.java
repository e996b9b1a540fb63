/*
 * Extends StatusLabel, created in hyperlink mode, with an optional image placed left, right,
 * above, below or centred on the text. layoutContent reserves room for the image and passes what
 * is left to the parent's layout; paint draws the image and then shifts the area handed to the
 * parent's paint to match. Style attribute 7 chooses the placement, and setImage and setLayout
 * mark the layout stale.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

public class IconLabel extends StatusLabel {
    public Image image;

    /**
     * One of Graphics.LEFT, RIGHT, TOP, BOTTOM or HCENTER|VCENTER; in paint any other value falls
     * through to the centred drawing, and layoutContent stacks every value other than LEFT and
     * RIGHT.
     */
    private int layout = Graphics.LEFT;
    private int imageHeight;
    private int imageWidth;
    /**
     * How far the text moves down to line up with a taller side image.
     */
    private int alignOffset;
    
    public IconLabel(String text, Image image, AttributeSet attributeSet) {
        this(null,text,image,attributeSet);
    }

    public IconLabel( String label, String text, Image image, AttributeSet attributeSet) {
        super(label,text,Item.HYPERLINK,attributeSet);
        if ( image != null ) {
            setImage(image);
        } 
    }

    public String getType() {
        return "icon";
    }

    public void layoutContent(int width, int height) {
        if ( image == null ) {
            super.layoutContent(width,height);
            return;
        }
        // imageWidth or imageHeight then has the gap added below, so paint uses them as the whole
        // space the image takes.
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();

        if ( layout == Graphics.LEFT || layout == Graphics.RIGHT ) {
            imageWidth += horizontalGap;
            // A side image takes its width plus the gap from the text's width: a 100-pixel row
            // with a 16-pixel image and a 2-pixel gap leaves 82 pixels for text.
            super.layoutContent(width-imageWidth,height);

            if ( imageHeight > contentHeight ) {
                // vertical alignment bits of the layout flags
                int vAlign = alignment & 0x30;

                // Centring is the default when no vertical bit is set: a 20-pixel image beside 12
                // pixels of text moves the text down 4 pixels.
                if ( vAlign == Item.LAYOUT_VCENTER || vAlign == 0 ) {
                    alignOffset = ( imageHeight - contentHeight ) / 2;
                } else {
                    if ( vAlign == Item.LAYOUT_BOTTOM ) {
                        alignOffset = imageHeight - contentHeight;
                    } else {
                        alignOffset = 0;
                    }
                }
                contentHeight = imageHeight;
            } else {
                alignOffset = 0;
            }
            // With fillWidth a right image is pushed to the row's far edge by widening the text
            // area to everything except the image.
            if ( fillWidth && layout == Graphics.RIGHT ) {
                contentWidth = width - imageWidth;
            }
            contentWidth += imageWidth;
        } else {
                imageHeight += verticalGap;
                // Stacked and centred layouts keep the full width for the text and add the image
                // height plus the gap to the content height.
                super.layoutContent(width,height);
                contentHeight += imageHeight;

                if ( imageWidth > contentWidth )
                    contentWidth = imageWidth;
        }
    }

    public void paint(int x0, int y0, int left, int right, Graphics g) {
        if ( image != null ) {
            if ( layout == Graphics.LEFT ) {
                g.drawImage(image,x0,y0,Graphics.LEFT|Graphics.TOP);
                x0 += imageWidth;
                left += imageWidth;
                y0 += alignOffset;
            } else {
                if ( layout == Graphics.RIGHT ) {
                    // The right image is anchored at the content's right edge and only right
                    // shrinks, so the text keeps its start.
                    g.drawImage(image,x0 + contentWidth,y0,Graphics.RIGHT|Graphics.TOP);
                    right -= imageWidth;
                    y0 += alignOffset;
                } else {
                    if ( layout == Graphics.TOP ) {
                        int centerX = left + ((right - left) / 2);
                        g.drawImage(image, centerX,y0,Graphics.HCENTER|Graphics.TOP);
                        // Only the top layout moves the text down; a bottom image fills the space
                        // added below the text, and a centred one is drawn over the middle of the
                        // content.
                        y0 += imageHeight;
                    } else {
                        if ( layout == Graphics.BOTTOM ) {
                            int centerX = left + ((right - left) /2 );
                            int bottomY = y0 + contentHeight;
                            g.drawImage(image, centerX, bottomY, Graphics.HCENTER|Graphics.BOTTOM);
                        } else {
                            int centerX = left + ((right - left) / 2 );
                            int centerY = y0 + (contentHeight / 2 );
                            g.drawImage(image, centerX, centerY, Graphics.HCENTER|Graphics.VCENTER);
                        }
                    }
                }
            }
        }
        super.paint(x0, y0, left, right, g);
    }

    public void applyAttributes(AttributeSet attributeSet) {
        super.applyAttributes(attributeSet);
        // Attribute 7 gives the placement as 0 to 4; any other value, or none, keeps the current
        // layout.
        Integer position = attributeSet.getInteger(7);
        if ( position != null ) {
            switch(position) {
                case 0:
                    layout = Graphics.LEFT;
                    break;
                case 1:
                    layout = Graphics.RIGHT;
                    break;
                case 2:
                    layout = Graphics.TOP;
                    break;
                case 3:
                    layout = Graphics.BOTTOM;
                    break;
                case 4:
                    layout = Graphics.HCENTER|Graphics.VCENTER;
                    break;
                default:
                    break;
            }
        }
    }

    public void loadImage(String filename) {
        try {
            // If the load throws an IOException or returns null, the current image stays.
            Image image = Resources.loadImage( filename, this,false);
            if ( image != null )
                setImage(image);
        } catch ( IOException e ) {
        }
    }

    public void setImage(Image image) {
        setImage(image,null);
    }

    public void setImage(Image image, AttributeSet attributeSet) {
        if ( attributeSet != null )
            applyAttributes(attributeSet);
        this.image = image;
        // Only a label already laid out needs a new layout; otherwise its first layout picks up
        // the image.
        if ( layoutValid ) {
             layoutValid = false;
             requestLayout();
        }
    }

    public void setLayout(int value) {
        this.layout = value;
        // Unlike setImage this asks the screen for no refresh, so the new placement shows at the
        // next layout.
        layoutValid = false;
    }
}
