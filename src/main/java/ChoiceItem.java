import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Choice row with an optional leading icon. Types 1 (radio) and 2 (checkbox) get an icon; type 3
 * and anything else get none.
 */
public class ChoiceItem extends ImageItem2
{
    /**
     * The drawn default icons are static and shared by every item. Each is drawn once, in the
     * iconColor of the item that first needs it.
     */
    private static Image radioSelectedImage;
    private static Image radioUnselectedImage;
    private static Image checkSelectedImage;
    private static Image checkUnselectedImage;
    private boolean isCheckbox;
    private Image selectedImage;
    private Image unselectedImage;
    public boolean selected;
    private Image currentImage;
    private int iconWidth;
    private int extraHeight;
    public boolean hasIcon;
    private int itemType;
    private int iconColor;
    private boolean noIcon;
    private int iconOffsetY;
    
    public ChoiceItem(final String s, final Image image, final int itemType, final AttributeSet set) {
        super(s, image, set);
        this.hasIcon = (itemType == 1 || itemType == 2);
        this.itemType = itemType;
        this.isCheckbox = (itemType == 2);
        super.appearanceMode = 3;
    }
    
    public String getType() {
        if (this.itemType == 1) {
            return "radiobox";
        }
        if (this.itemType == 2) {
            return "checkbox";
        }
        if (this.itemType == 3) {
            return "listitem";
        }
        return "popup";
    }
    
    /**
     * Reserves a column as wide as the wider icon plus spacing, then lays the text out in what
     * remains. Icons loaded through applyAttributes must already be set, because drawn defaults
     * fill only null slots.
     */
    public void layoutContent(final int n, final int n2) {
        if (!this.hasIcon) {
            super.layoutContent(n, n2);
            return;
        }
        if (this.selectedImage == null) {
            this.selectedImage = this.createSelectedIcon();
        }
        if (this.unselectedImage == null && !this.noIcon) {
            this.unselectedImage = this.createUnselectedIcon();
        }
        int width = this.selectedImage.getWidth();
        // With noIcon the unselected slot stays null, so only the selected icon sets the size.
        if (!this.noIcon && this.unselectedImage.getWidth() > width) {
            width = this.unselectedImage.getWidth();
        }
        final int n3 = width + super.spacing;
        this.iconWidth = n3;
        int height = this.selectedImage.getHeight();
        if (!this.noIcon && this.unselectedImage.getHeight() > height) {
            height = this.unselectedImage.getHeight();
        }
        super.layoutContent(n - n3, n2 - n3);
        final ImageItem2 imageItem2 = this;
        imageItem2.itemWidth += n3;
        // A taller icon grows the row and pins the icon to the top; extraHeight pushes the text
        // down instead.
        if (super.itemHeight < height) {
            this.extraHeight = height - super.itemHeight;
            super.itemHeight = height;
            this.iconOffsetY = 0;
        }
        else {
            // Item.LAYOUT_TOP (0x10) and LAYOUT_BOTTOM (0x20) set the icon's vertical place;
            // otherwise it is centred. For example, row 20 and icon 12 give an offset of 4.
            if ((super.alignment & 0x30) == 0x10) {
                this.iconOffsetY = 0;
            }
            else if ((super.alignment & 0x30) == 0x20) {
                this.iconOffsetY = super.itemHeight - height;
            }
            else {
                this.iconOffsetY = (super.itemHeight - height) / 2;
            }
            this.extraHeight = 0;
        }
        if (this.selected) {
            this.currentImage = this.selectedImage;
        }
        else {
            this.currentImage = this.unselectedImage;
        }
    }
    
    private Image createSelectedIcon() {
        if (this.isCheckbox) {
            if (ChoiceItem.checkSelectedImage == null) {
                // Checked box: a double outline with both diagonals drawn across it.
                final Graphics graphics = (ChoiceItem.checkSelectedImage = Image.createImage(12, 12)).getGraphics();
                graphics.setColor(this.iconColor);
                graphics.drawRect(0, 0, 11, 11);
                graphics.drawRect(1, 1, 9, 9);
                graphics.drawLine(0, 0, 11, 11);
                graphics.drawLine(11, 0, 0, 11);
            }
            return ChoiceItem.checkSelectedImage;
        }
        if (ChoiceItem.radioSelectedImage == null) {
            ChoiceItem.radioSelectedImage = Image.createImage(11, 11);
            final Graphics graphics2 = ChoiceItem.radioSelectedImage.getGraphics();
            graphics2.setColor(this.iconColor);
            graphics2.fillRect(0, 0, 12, 12);
            // 16777215 is 0xFFFFFF, white.
            graphics2.setColor(16777215);
            graphics2.fillArc(1, 1, 9, 9, 0, 360);
            graphics2.setColor(this.iconColor);
            graphics2.fillArc(3, 3, 5, 5, 0, 360);
        }
        return ChoiceItem.radioSelectedImage;
    }
    
    private Image createUnselectedIcon() {
        if (this.isCheckbox) {
            if (ChoiceItem.checkUnselectedImage == null) {
                final Graphics graphics = (ChoiceItem.checkUnselectedImage = Image.createImage(12, 12)).getGraphics();
                graphics.setColor(this.iconColor);
                graphics.drawRect(0, 0, 11, 11);
                graphics.drawRect(1, 1, 9, 9);
            }
            return ChoiceItem.checkUnselectedImage;
        }
        if (ChoiceItem.radioUnselectedImage == null) {
            ChoiceItem.radioUnselectedImage = Image.createImage(11, 11);
            final Graphics graphics2 = ChoiceItem.radioUnselectedImage.getGraphics();
            graphics2.setColor(this.iconColor);
            graphics2.fillRect(0, 0, 12, 12);
            graphics2.setColor(16777215);
            graphics2.fillArc(1, 1, 9, 9, 0, 360);
        }
        return ChoiceItem.radioUnselectedImage;
    }
    
    /**
     * The icon column stays reserved even when currentImage is null (the noIcon case while
     * unselected), so the text does not shift on toggle.
     */
    public void paint(int x, int y, int iconWidth, final int n, final Graphics graphics) {
        if (this.hasIcon) {
            if (this.currentImage != null) {
                // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                graphics.drawImage(this.currentImage, x, y + this.iconOffsetY, 20);
            }
            x += this.iconWidth;
            iconWidth += this.iconWidth;
            y += this.extraHeight;
        }
        super.paint(x, y, iconWidth, n, graphics);
    }
    
    /**
     * Radio items read their icons from keys 11 and 12, checkboxes from keys 9 and 10. The first
     * key is the selected icon, the second the unselected one, and "none" there means no
     * unselected icon.
     */
    public void applyAttributes(final AttributeSet set) {
        super.applyAttributes(set);
        if (this.hasIcon) {
            if (this.itemType == 1) {
                this.loadIcon(set.getString(11), false);
            }
            if (this.itemType == 1) {
                final String string = set.getString(12);
                if ("none".equals(string)) {
                    this.noIcon = true;
                }
                else {
                    this.loadIcon(string, true);
                }
            }
            if (this.itemType == 2) {
                this.loadIcon(set.getString(9), false);
            }
            if (this.itemType == 2) {
                final String string2 = set.getString(10);
                if ("none".equals(string2)) {
                    this.noIcon = true;
                }
                else {
                    this.loadIcon(string2, true);
                }
            }
        }
    }
    
    /**
     * A null path or a failed load leaves the slot as it was, so layout falls back to the drawn
     * default.
     */
    private void loadIcon(final String s, final boolean b) {
        if (s == null) {
            return;
        }
        try {
            if (b) {
                this.unselectedImage = Resources.loadImage(s, this, true);
            }
            else {
                this.selectedImage = Resources.loadImage(s, this, true);
            }
        }
        catch (IOException ex) {}
    }
    
    /**
     * Only the image changes; the width was sized for both states, so no relayout is needed.
     */
    public void setSelected(final boolean selected) {
        this.selected = selected;
        if (selected) {
            this.currentImage = this.selectedImage;
        }
        else {
            this.currentImage = this.unselectedImage;
        }
    }
    
    public void toggle() {
        this.setSelected(!this.selected);
    }
}
