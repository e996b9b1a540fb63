/*
 * A full-screen list of ChoiceItem entries backed by one ChoiceField, which becomes the screen's
 * scrollable content. For IMPLICIT lists the first item puts the select command on the screen; for
 * EXCLUSIVE and MULTIPLE lists it adds the field as a form item instead. clearItems undoes
 * whichever was done. The select command can be replaced or dropped, and any other list type is
 * rejected with IllegalArgumentException.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public class ChoiceList extends ScreenBase {
    /**
     * Shared default select command of ITEM type, a separate object from Commands.selectCommand.
     */
    public static final Command selectCommand = new Command("Select", Command.ITEM, 3);
    private Command defaultCommand = ChoiceList.selectCommand;
    private int listType;
    private ChoiceField model;
    
    public ChoiceList(final String title, final int listType, final AttributeSet style) {
        this(title, listType, new String[0], new Image[0], style);
    }
    
    public ChoiceList(final String title, final int listType, final String[] texts, final Image[] images, final AttributeSet style) {
        this(title, listType, ChoiceField.createItems(texts, images, listType, style), style);
    }
    
    public ChoiceList(final String title, final int listType, final ChoiceItem[] items, final AttributeSet style) {
        super(title, style, false);
        if (listType != Choice.EXCLUSIVE && listType != Choice.MULTIPLE && listType != Choice.IMPLICIT) {
            throw new IllegalArgumentException();
        }
        this.listType = listType;
        (this.model = new ChoiceField(null, this.listType, items, style, true)).exclusive = true;
        this.model.owner = this;
        this.model.scrollable = true;
        super.content = this.model;
        // Items given here are attached as appendItem attaches its first one.
        if (this.model.size() > 0) {
            if (this.listType == Choice.IMPLICIT && this.defaultCommand != null) {
                this.addCommand(this.defaultCommand);
            }
            else {
                super.addItem(this.model);
            }
        }
    }
    
    public int appendItem(final String text, final Image image, final AttributeSet style) {
        return this.appendItem(new ChoiceItem(text, image, this.listType, style));
    }
    
    public int appendItem(final ChoiceItem choiceItem) {
        final int index = this.model.append(choiceItem);
        // Index 0 means the list was empty until now, so the attach happens once per fill.
        if (index == 0) {
            if (this.listType == Choice.IMPLICIT && this.defaultCommand != null) {
                this.addCommand(this.defaultCommand);
            }
            else {
                super.addItem(this.model);
            }
        }
        return index;
    }
    
    public void clearItems() {
        this.model.clear();
        // Detaches the same way appendItem attached; the next append re-attaches at index 0.
        if (this.listType == Choice.IMPLICIT && this.defaultCommand != null) {
            super.removeCommand(this.defaultCommand);
        }
        else {
            super.removeItem(this.model);
        }
    }
    
    public int getSelectedIndex() {
        return this.model.getSelectedIndex();
    }

    public int size() {
        return this.model.size();
    }
    
    /**
     * Removing the default command also forgets it, so later first appends no longer re-add it and
     * the implicit branches skip it.
     */
    @Override
    public void removeCommand(final Command command) {
        if (command == this.defaultCommand) {
            this.defaultCommand = null;
        }
        super.removeCommand(command);
    }
    
    /**
     * Only IMPLICIT lists use a select command. The old one is taken off the screen, and the new
     * one is shown only if items already exist; otherwise the first append adds it.
     */
    public void setSelectCommand(final Command command) {
        if (this.listType == Choice.IMPLICIT) {
            if (this.defaultCommand != null) {
                super.removeCommand(this.defaultCommand);
            }
            this.defaultCommand = command;
            if (this.model.size() > 0) {
                this.addCommand(command);
            }
            this.model.setCommand(command);
        }
    }
    
    public String getTypeName() {
        return "list";
    }
}
