import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageItem2 extends StatusLabel {
    public Image image;

    private int layout = Graphics.LEFT;
    private int imageHeight;
    private int imageWidth;
    private int alignOffset;
    
    public ImageItem2(String label, Image image, AttributeSet attributeSet) {
        this(null,label,image,attributeSet);
    }

    public ImageItem2( String id, String label, Image image, AttributeSet attributeSet) {
        super(id,label,1,attributeSet);
        if ( image != null ) {
            setImage(image);
        } 
    }

    public String getType() {
        return "icon";
    }

    public void layoutContent(int width, int height) {
        int w = width;
        int h = height;
        if ( image == null ) {
            super.layoutContent(w,h);
            return;
        }
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();

        if ( layout == Graphics.LEFT || layout == Graphics.RIGHT ) {
            imageWidth += horizontalGap;
            super.layoutContent(w-imageWidth,h);

            if ( imageHeight > contentHeight ) {
                // vertical alignment bits of the layout flags
                int vAlign = alignment & 0x30;

                if ( vAlign == 48 || vAlign == 0 ) {
                    alignOffset = ( imageHeight - contentHeight ) / 2;
                } else {
                    if ( vAlign == 32 ) {
                        alignOffset = imageHeight - contentHeight;
                    } else {
                        alignOffset = 0;
                    }
                }
                contentHeight = imageHeight;
            } else {
                alignOffset = 0;
            }
            if ( fillWidth && layout == Graphics.RIGHT ) {
                contentWidth = w - imageWidth;
            }
            contentWidth += imageWidth;
        } else {
                imageHeight += verticalGap;
                super.layoutContent(w,h);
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
                    g.drawImage(image,x0 + contentWidth,y0,Graphics.RIGHT|Graphics.TOP);
                    right -= imageWidth;
                    y0 += alignOffset;
                } else {
                    if ( layout == Graphics.TOP ) {
                        int xC = left + ((right - left) / 2);
                        g.drawImage(image, xC,y0,Graphics.HCENTER|Graphics.TOP);
                        y0 += imageHeight;
                    } else {
                        if ( layout == Graphics.BOTTOM ) {
                            int xC = left + ((right - left) /2 );
                            int yC = y0 + contentHeight;
                            g.drawImage(image, xC, yC, Graphics.HCENTER|Graphics.BOTTOM);
                        } else {
                            int xC = left + ((right - left) / 2 );
                            int yC = y0 + (contentHeight / 2 );
                            g.drawImage(image, xC, yC, Graphics.HCENTER|Graphics.VCENTER);
                        }
                    }
                }
            }
        }
        super.paint(x0, y0, left, right, g);
    }

    public void applyAttributes(AttributeSet attributeSet) {
        super.applyAttributes(attributeSet);
        Integer l = attributeSet.getInteger(7);
        if ( l != null ) {
            switch(l) {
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
        if ( layoutValid ) {
             layoutValid = false;
             requestLayout();
        }
    }

    public void setLayout(int value) {
        this.layout = value;
        layoutValid = false;
    }
}
