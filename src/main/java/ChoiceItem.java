/*
 * A list entry that draws a radio or checkbox icon to the left of its label, or a plain label for
 * other choice types. applyAttributes may load custom selected and unselected images.
 * layoutContent fills any empty slot with a drawn default, reserves a column as wide as the wider
 * icon, lays the label out in the remaining width and aligns icon and text vertically. paint then
 * draws the current icon and shifts the label by the stored offsets. setSelected and toggle swap
 * which image is current, and layoutContent also picks it from the selected flag.
 */
import java.io.IOException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

public class ChoiceItem extends IconLabel
{
    /**
     * Default icons are drawn on first use and shared by every ChoiceItem, so the icon colour of
     * the item that first draws one is kept for all later items.
     */
    private static Image radioSelectedImage;
    private static Image radioUnselectedImage;
    private static Image checkSelectedImage;
    private static Image checkUnselectedImage;
    private boolean isCheckbox;
    private Image selectedImage;
    private Image unselectedImage;
    /**
     * Public and read by layoutContent to choose the image. Assigning it directly, rather than
     * through setSelected, changes the icon only at the next layout.
     */
    public boolean selected;
    private Image currentImage;
    /**
     * Icon column width (the wider icon plus label spacing), added to the x position of the label
     * in paint.
     */
    private int iconWidth;
    /**
     * Pixels the label is moved down when the icon is taller than the label; 0 otherwise.
     */
    private int extraHeight;
    public boolean hasIcon;
    private int itemType;
    private int iconColor;
    /**
     * Set when the unselected path attribute is "none". No default unselected icon is drawn or
     * measured, and nothing is shown while unselected.
     */
    private boolean noUnselectedIcon;
    /**
     * Vertical offset of the icon within a row that is at least as tall as the icon.
     */
    private int iconOffsetY;
    
    public ChoiceItem(final String text, final Image image, final int itemType, final AttributeSet set) {
        super(text, image, set);
        // Only radio (EXCLUSIVE) and checkbox (MULTIPLE) items get an icon; IMPLICIT and POPUP
        // items lay out as plain labels.
        this.hasIcon = (itemType == Choice.EXCLUSIVE || itemType == Choice.MULTIPLE);
        this.itemType = itemType;
        this.isCheckbox = (itemType == Choice.MULTIPLE);
        super.appearanceMode = 3;
    }
    
    public String getType() {
        if (this.itemType == Choice.EXCLUSIVE) {
            return "radiobox";
        }
        if (this.itemType == Choice.MULTIPLE) {
            return "checkbox";
        }
        if (this.itemType == Choice.IMPLICIT) {
            return "listitem";
        }
        return "popup";
    }
    
    public void layoutContent(final int width, final int height) {
        if (!this.hasIcon) {
            super.layoutContent(width, height);
            return;
        }
        // Images already loaded by applyAttributes take precedence; the drawn defaults fill only
        // slots that are still empty.
        if (this.selectedImage == null) {
            this.selectedImage = this.createSelectedIcon();
        }
        if (this.unselectedImage == null && !this.noUnselectedIcon) {
            this.unselectedImage = this.createUnselectedIcon();
        }
        int maxIconWidth = this.selectedImage.getWidth();
        // With noUnselectedIcon the unselected slot stays null, so only the selected icon sets the
        // size.
        if (!this.noUnselectedIcon && this.unselectedImage.getWidth() > maxIconWidth) {
            maxIconWidth = this.unselectedImage.getWidth();
        }
        final int columnWidth = maxIconWidth + super.spacing;
        this.iconWidth = columnWidth;
        int maxIconHeight = this.selectedImage.getHeight();
        if (!this.noUnselectedIcon && this.unselectedImage.getHeight() > maxIconHeight) {
            maxIconHeight = this.unselectedImage.getHeight();
        }
        // The label is laid out in the space left beside the icon column, then the item width is
        // widened back by that column.
        super.layoutContent(width - columnWidth, height - columnWidth);
        this.itemWidth += columnWidth;
        // Example: a 12-pixel icon and an 8-pixel label make the row 12 high and extraHeight 4, so
        // paint draws the label 4 pixels lower, level with the icon's bottom.
        if (super.itemHeight < maxIconHeight) {
            this.extraHeight = maxIconHeight - super.itemHeight;
            super.itemHeight = maxIconHeight;
            this.iconOffsetY = 0;
        }
        else {
            // A label at least as tall as the icon keeps its height. The icon follows the vertical
            // layout bits: top, bottom, or centred otherwise. For example, row height 20 and icon
            // height 12 give offset 4 when centred.
            if ((super.alignment & (Item.LAYOUT_TOP | Item.LAYOUT_BOTTOM)) == Item.LAYOUT_TOP) {
                this.iconOffsetY = 0;
            }
            else if ((super.alignment & (Item.LAYOUT_TOP | Item.LAYOUT_BOTTOM)) == Item.LAYOUT_BOTTOM) {
                this.iconOffsetY = super.itemHeight - maxIconHeight;
            }
            else {
                this.iconOffsetY = (super.itemHeight - maxIconHeight) / 2;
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
    
    /**
     * Checkbox: a 12x12 double-line square crossed by both diagonals. Radio: an 11x11 square in
     * the icon colour holding a white (0xFFFFFF) disc with a filled centre dot.
     */
    private Image createSelectedIcon() {
        if (this.isCheckbox) {
            if (ChoiceItem.checkSelectedImage == null) {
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
            final Graphics graphics = ChoiceItem.radioSelectedImage.getGraphics();
            graphics.setColor(this.iconColor);
            graphics.fillRect(0, 0, 12, 12);
            graphics.setColor(16777215);
            graphics.fillArc(1, 1, 9, 9, 0, 360);
            graphics.setColor(this.iconColor);
            graphics.fillArc(3, 3, 5, 5, 0, 360);
        }
        return ChoiceItem.radioSelectedImage;
    }
    
    /**
     * Same shapes as the selected icons, without the cross or the centre dot.
     */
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
            final Graphics graphics = ChoiceItem.radioUnselectedImage.getGraphics();
            graphics.setColor(this.iconColor);
            graphics.fillRect(0, 0, 12, 12);
            graphics.setColor(16777215);
            graphics.fillArc(1, 1, 9, 9, 0, 360);
        }
        return ChoiceItem.radioUnselectedImage;
    }
    
    /**
     * The icon column stays reserved even when currentImage is null (the noUnselectedIcon case
     * while unselected), so the text does not shift on toggle.
     */
    public void paint(int x, int y, int left, final int right, final Graphics graphics) {
        if (this.hasIcon) {
            if (this.currentImage != null) {
                graphics.drawImage(this.currentImage, x, y + this.iconOffsetY, Graphics.TOP | Graphics.LEFT);
            }
            x += this.iconWidth;
            left += this.iconWidth;
            y += this.extraHeight;
        }
        super.paint(x, y, left, right, graphics);
    }
    
    /**
     * Attribute keys 11 and 12 give the selected and unselected icon paths for radio items, and 9
     * and 10 for checkboxes. An unselected path of "none" sets noUnselectedIcon instead of loading
     * anything.
     */
    public void applyAttributes(final AttributeSet set) {
        super.applyAttributes(set);
        if (this.hasIcon) {
            if (this.itemType == Choice.EXCLUSIVE) {
                this.loadIcon(set.getString(11), false);
            }
            if (this.itemType == Choice.EXCLUSIVE) {
                final String unselectedPath = set.getString(12);
                if ("none".equals(unselectedPath)) {
                    this.noUnselectedIcon = true;
                }
                else {
                    this.loadIcon(unselectedPath, true);
                }
            }
            if (this.itemType == Choice.MULTIPLE) {
                this.loadIcon(set.getString(9), false);
            }
            if (this.itemType == Choice.MULTIPLE) {
                final String unselectedPath = set.getString(10);
                if ("none".equals(unselectedPath)) {
                    this.noUnselectedIcon = true;
                }
                else {
                    this.loadIcon(unselectedPath, true);
                }
            }
        }
    }
    
    /**
     * A null path or a failed load leaves the slot unchanged, so an empty slot still gets the
     * drawn default in layoutContent.
     */
    private void loadIcon(final String path, final boolean unselected) {
        if (path == null) {
            return;
        }
        try {
            if (unselected) {
                this.unselectedImage = Resources.loadImage(path, this, true);
            }
            else {
                this.selectedImage = Resources.loadImage(path, this, true);
            }
        }
        catch (IOException ex) {}
    }
    
    /**
     * Takes effect at the next paint. With noUnselectedIcon, deselecting leaves currentImage null,
     * so no icon is drawn.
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
