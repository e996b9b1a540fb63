import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * List screen built on a single ChoiceField. For type 3 a select command is shown once the list
 * has items; for other types the field itself is added to the screen.
 */
public class ChoiceList extends ScreenBase {
    /**
     * Command type 8 is Command.ITEM, with priority 3.
     */
    public static final Command selectCommand = new Command("Select", 8, 3);
    private Command defaultCommand = ChoiceList.selectCommand;
    private int listType;
    private ChoiceField model;
    
    public ChoiceList(final String s, final int n, final AttributeSet set) {
        this(s, n, new String[0], new Image[0], set);
    }
    
    public ChoiceList(final String s, final int n, final String[] array, final Image[] array2, final AttributeSet set) {
        this(s, n, ChoiceField.createItems(array, array2, n, set), set);
    }
    
    /**
     * Only list types 1, 2 and 3 are accepted; any other value throws IllegalArgumentException
     * before anything is built.
     */
    public ChoiceList(final String s, final int listType, final ChoiceItem[] array, final AttributeSet set) {
        super(s, set, false);
        if (listType != 1 && listType != 2 && listType != 3) {
            throw new IllegalArgumentException();
        }
        this.listType = listType;
        (this.model = new ChoiceField(null, this.listType, array, set, true)).exclusive = true;
        this.model.owner = this;
        this.model.scrollable = true;
        super.content = this.model;
        // Items given here are attached as appendItem attaches its first one.
        if (this.model.size() > 0) {
            if (this.listType == 3 && this.defaultCommand != null) {
                this.addCommand(this.defaultCommand);
            }
            else {
                super.addItem(this.model);
            }
        }
    }
    
    public int appendItem(final String s, final Image image, final AttributeSet set) {
        return this.appendItem(new ChoiceItem(s, image, this.listType, set));
    }
    
    public int appendItem(final ChoiceItem choiceItem) {
        // An index of 0 is treated as the first item. The command or the field is attached then,
        // and clearItems detaches it again.
        final int append = this.model.append(choiceItem);
        if (append == 0) {
            if (this.listType == 3 && this.defaultCommand != null) {
                this.addCommand(this.defaultCommand);
            }
            else {
                super.addItem(this.model);
            }
        }
        return append;
    }
    
    public void clearItems() {
        this.model.clear();
        // Mirrors appendItem: it detaches whatever the first append attached.
        if (this.listType == 3 && this.defaultCommand != null) {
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
    
    @Override
    public void removeCommand(final Command defaultCommand) {
        // Clearing the field here stops appendItem and clearItems from re-adding a command the
        // caller removed.
        if (defaultCommand == this.defaultCommand) {
            this.defaultCommand = null;
        }
        super.removeCommand(defaultCommand);
    }
    
    /**
     * Has an effect on type 3 lists only. The new command is shown at once only if items exist;
     * otherwise the first append adds it.
     */
    public void setSelectCommand(final Command defaultCommand) {
        if (this.listType == 3) {
            if (this.defaultCommand != null) {
                super.removeCommand(this.defaultCommand);
            }
            this.defaultCommand = defaultCommand;
            if (this.model.size() > 0) {
                this.addCommand(defaultCommand);
            }
            this.model.setCommand(defaultCommand);
        }
    }
    
    public String getTypeName() {
        return "list";
    }
}
