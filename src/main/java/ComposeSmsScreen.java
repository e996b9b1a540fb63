/*
 * Builds an SMS composing form with a recipient field, a 120-character message field and a
 * remaining-character counter, and routes every menu command through commandAction. Send checks
 * both fields through updateFlags, then either dispatches event 802 with the recipient and message
 * or rebuilds the form so empty fields get error styles. Recipients can be typed into a
 * phone-number TextBox, whose OK and Cancel commands come back here, or merged in through
 * addRecipients. The second constructor can instead show a read-only recipient with an
 * add-to-contacts command in place of the compose commands.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class ComposeSmsScreen extends BaseForm implements CommandListener, MessageCallback {

    /**
     * Holds a comma-separated recipient list; the second constructor replaces it with an
     * uneditable field when composeMode is false.
     */
    private InputField recipientField = new InputField("To: ", "", 1000, TextField.PHONENUMBER);
    private InputField messageField = new InputField("", "", 120, TextField.ANY);
    /**
     * Starts at the full 120 and is recomputed by onMessage as the message changes.
     */
    private StatusLabel charCounter = new StatusLabel("", "left: 120");

    /**
     * Secondary screen for typing one phone number; its OK and Cancel are handled in commandAction
     * because this screen is its listener.
     */
    public TextBox contactsBox = new TextBox("Phone contacts: ", "", 40, TextField.PHONENUMBER);

    private boolean composeMode = true;
    /**
     * Where Back returns; when null, Back dispatches event 904 instead.
     */
    public Displayable parentScreen = null;

    /**
     * Both flags start true so the first build uses normal styles; only updateFlags sets them
     * false, and buildItems then shows the error styles.
     */
    private boolean hasRecipients = true;
    private boolean hasMessage = true;

    public ComposeSmsScreen() {
        super("MobiK", Resources.FORM_STYLE);
        buildItems();

        this.addCommand(Commands.appContactsCommand);
        this.addCommand(Commands.phoneContactsCommand);
        contactsBox.addCommand(Commands.okCommand);
        contactsBox.addCommand(Commands.cancelCommand);
        contactsBox.setCommandListener(this);
        this.addCommand(Commands.sendCommand);
        this.addCommand(Commands.resetCommand);
        this.addCommand(Commands.backCommand);

        this.setCommandListener(this);
        this.setMessageCallback(this);
    }

    /**
     * toAddress and message prefill the fields; with composeMode false the recipient cannot be
     * edited and only add-to-contacts and Back are offered.
     */
    public ComposeSmsScreen(String toAddress, boolean composeMode, Displayable parentScreen, String message) {
        super("MobiK", Resources.FORM_STYLE);
        this.composeMode = composeMode;
        this.parentScreen = parentScreen;

        this.messageField.setText(message);
        if (composeMode == false) {
            // Must happen before buildItems, which adds whichever object recipientField holds at
            // that moment.
            recipientField = new InputField("To: ", toAddress, 1000, TextField.UNEDITABLE | TextField.PHONENUMBER);
            this.addCommand(Commands.addToContactsCommand);
        } else {
            this.addCommand(Commands.appContactsCommand);
            this.addCommand(Commands.phoneContactsCommand);
            this.addCommand(Commands.resetCommand);
            this.addCommand(Commands.sendCommand);
            recipientField.setText(toAddress);
        }

        buildItems();

        contactsBox.addCommand(Commands.okCommand);
        contactsBox.addCommand(Commands.cancelCommand);
        contactsBox.setCommandListener(this);
        this.addCommand(Commands.backCommand);
        this.setCommandListener(this);
        this.setMessageCallback(this);

    }

    /**
     * Clears and re-adds every item so a changed title or error style takes effect; runs at
     * construction and after a failed send.
     */
    private void buildItems() {
        clear();


        if (composeMode == true) {
            addText("Compose free SMS", Resources.TITLE_STYLE);
        } else {
            addText("Add to contacts list", Resources.TITLE_STYLE);
        }

        if (hasRecipients == true) {
            addItem(recipientField, Resources.FIELD_STYLE);
        } else {
            addItem(recipientField, Resources.FIELD_ERROR_STYLE);
        }

        addText("", Resources.SPACER_STYLE);

        if (hasMessage == true) {
            addItem(messageField, Resources.TEXT_FIELD_STYLE);
        } else {
            addItem(messageField, Resources.TEXT_FIELD_ERROR_STYLE);
        }

        addItem(charCounter, Resources.COUNTER_STYLE);

    }

    public void commandAction(Command cmd, Displayable disp) {

        if (cmd == Commands.sendCommand) {
            // Refreshes the flags from the current text, so a message of only spaces counts as
            // present while a blank recipient does not.
            updateFlags();


            if (hasRecipients && hasMessage) {
                RequestParams params = new RequestParams();
                params.put("to_user", recipientField.getText());
                params.put("msg", messageField.getText());
                AppController.getInstance().dispatchEvent(params, 802);
            } else {
                buildItems();
            }

        }
        // Clears the text and counter but leaves the flags and styles as they were until the next
        // send.
        if (cmd == Commands.resetCommand) {
            recipientField.setText("");
            messageField.setText("");
            charCounter.setText("left: 120");
        }
        if (cmd == Commands.backCommand) {

            if (parentScreen == null) {
                AppController.getInstance().dispatchEvent(null, 904);
            } else {
                AppController.getInstance().showScreen(parentScreen);
            }

        }

        if (cmd == Commands.okCommand) {

            // An entry already found in the recipient text is not added again; the screen is just
            // shown.
            if (StringUtils.indexOf(recipientField.getText(), contactsBox.getString().trim()) >= 0) {
                AppController.getInstance().showScreen(this);
            } else {
                // Appends with a comma separator, or only a space if the text already ends in a
                // comma; e.g. "123" plus "456" gives "123, 456", while text shorter than two
                // characters after trimming is replaced outright.
                if (recipientField.getText().trim().length() >= 2) {
                    if (recipientField.getText().trim().endsWith(",")) {
                        recipientField.setText(recipientField.getText() + " " + contactsBox.getString());
                    } else {
                        recipientField.setText(recipientField.getText() + ", " + contactsBox.getString());
                    }
                } else {
                    recipientField.setText(contactsBox.getString());
                }

                AppController.getInstance().showScreen(this);
            }
        }
        if (cmd == Commands.cancelCommand) {
            AppController.getInstance().showScreen(this);
        }
        if (cmd == Commands.addToContactsCommand) {
            RequestParams params = new RequestParams();
            params.put("to_user", recipientField.getText());
            params.put("message_in", messageField.getText());
            // Passes the parent screen along with the field values.
            params.put("parent", parentScreen);
            AppController.getInstance().dispatchEvent(params, 308);
        }

        if (cmd == Commands.appContactsCommand) {
            RequestParams params = new RequestParams();
            // Passes this screen under the key form with event 912.
            params.put("form", this);
            AppController.getInstance().dispatchEvent(params, 912);
        }

        if (cmd == Commands.phoneContactsCommand) {
            // Empties the box so each visit starts blank.
            contactsBox.setString("");
            AppController.getInstance().showScreen(contactsBox);
        }

    }

    /**
     * Merges a comma-separated list into the recipient field, skipping new entries that match an
     * existing one after trimming, rewrites the field with ", " separators and shows this screen.
     * Example: current "111, 222" with addrList "222,333" marks only "333", lastValuePos becomes
     * 1, and the result is "111, 222, 333". Repeats within addrList itself are each kept, since
     * they are only compared with the current entries.
     */
    public void addRecipients(String addrList) {
        boolean addValue = true;

        String[] currentRecipients = StringUtils.split(recipientField.getText().trim(), ',');
        String[] newRecipients = StringUtils.split(addrList, ',');

        // mark the new addresses that are not yet in the recipient field
        boolean[] addValues = new boolean[newRecipients.length];
        // Index of the last new entry to append, or -1 when none; it decides where the final
        // separator is left off.
        int lastValuePos = -1;

        for (int addr = 0; addr < newRecipients.length; addr++) {
            addValue = true;
            for (int j = 0; j < currentRecipients.length; j++) {
                System.out.println(newRecipients[addr] + " " + currentRecipients[j]);
                if (newRecipients[addr].trim().equals(currentRecipients[j].trim())) {
                    addValue = false;
                }
            }
            if (addValue) {
                addValues[addr] = true;
                lastValuePos = addr;
            } else {
                addValues[addr] = false;
            }
        }

        String merged = "";
        for (int addr = 0; addr < currentRecipients.length; addr++) {
            merged += currentRecipients[addr].trim();
            if (addr < currentRecipients.length - 1) {
                merged += ", ";
            }
        }
        // Separates the existing list from the appended entries only when the list is non-empty
        // and something is appended.
        if (merged.length() > 0 && lastValuePos >= 0) {
            merged += ", ";
        }
        for (int addr = 0; addr < newRecipients.length; addr++) {
            if (addValues[addr] == true) {
                merged += newRecipients[addr].trim();
                // No separator after the last kept entry, so the list never ends with a comma.
                if (addr < lastValuePos) {
                    merged += ", ";
                }
            }
        }

        recipientField.setText(merged);
        AppController.getInstance().showScreen(this);



    }

    /**
     * Called for form item changes; only the message field updates the counter, e.g. 20 characters
     * gives "left: 100".
     */
    public void onMessage(FormItem item) {

        if (item.equals(messageField)) {
            int charCount = messageField.getText().length();
            charCounter.setText("left: " + (120 - charCount));
        }


    }

    private void updateFlags() {

        if (recipientField.getText().trim().length() > 0) {
            this.hasRecipients = true;
        } else {
            this.hasRecipients = false;
        }

        if (messageField.getText().length() > 0) {
            this.hasMessage = true;
        } else {
            this.hasMessage = false;
        }

    }
}
