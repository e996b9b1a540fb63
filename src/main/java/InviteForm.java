/*
 * Builds an invitation screen where the user picks SMS or email, enters recipients as a comma
 * separated list and, for SMS, a greeting, then dispatches the request through AppController. The
 * form handles its own commands, item changes through onMessage and field commands through
 * onCommand. It also listens to two TextBoxes that add one recipient at a time to the active
 * field. Changing the type choice rebuilds the item list. Sending parses the active field into the
 * shared recipients Vector, and the resulting valid flag decides between dispatching and
 * rebuilding with error styles.
 */
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class InviteForm extends BaseForm implements CommandListener, MessageCallback, CommandHandler {
    
    /**
     * Holds the last validly parsed recipients of either type; the same Vector serves SMS and
     * email and is only replaced when a parse succeeds.
     */
    public Vector recipients = new Vector();

    private ChoiceField typeChoice = new ChoiceField("", Choice.EXCLUSIVE);
    private InputField mobileField = new InputField("", "", 1000, TextField.PHONENUMBER);
    private InputField emailField = new InputField("", "", 1000, TextField.EMAILADDR);
    
    private Command backCommand = new Command("Back", Command.BACK, 10);
    private Command sendCommand = new Command("Send invite", Command.SCREEN, 0);
    
    /**
     * Static, so every InviteForm shares it; the greeting field's capacity is taken from it when
     * that field initializer runs.
     */
    private static int charLimit = 69;
    private InputField greetingField = new InputField("", "", charLimit, TextField.ANY);
    private StatusLabel charsLeftLabel = new StatusLabel("", "left: " + charLimit);
    
    public boolean smsMode = false;

    public TextBox mobileBox = new TextBox("Mobile no: ", "", 30, TextField.PHONENUMBER);
    public TextBox emailBox = new TextBox("Email: ", "", 30, TextField.EMAILADDR);

    /**
     * Both start true so the first build shows normal styles; parseMobiles and parseEmails set
     * them, and buildForm picks the error style from them.
     */
    private boolean mobileValid = true;
    private boolean emailValid = true;

    public InviteForm(boolean smsMode) {
        super("MobiK", Resources.FORM_STYLE);
        this.smsMode = smsMode;
        addCommand(sendCommand);
        addCommand(backCommand);
        setCommandListener(this);
        setMessageCallback(this);
 
        // The form listens to both boxes as well as to itself, so commandAction tells the sources
        // apart by the Displayable argument.
        mobileBox.addCommand(Commands.okCommand);
        mobileBox.addCommand(Commands.cancelCommand);
        mobileBox.setCommandListener(this);

        emailBox.addCommand(Commands.okCommand);
        emailBox.addCommand(Commands.cancelCommand);
        emailBox.setCommandListener(this);
        
        typeChoice.appendItem(" SMS", null, Resources.OPTION_ITEM_STYLE);
        typeChoice.appendItem(" Email", null, Resources.OPTION_ITEM_STYLE);
        // Index 0 is SMS and index 1 is Email; isSmsType depends on this order.
        typeChoice.setSelectedIndex(smsMode ? 0 : 1, true);
        
        // Each field carries its own command, and onCommand opens the matching TextBox when it
        // fires.
        mobileField.setCommand(Commands.addMobileCommand);
        mobileField.setListener(this);        
        
        emailField.setCommand(Commands.addEmailCommand);
        emailField.setListener(this);        
        
        buildForm();
        DisplayManager.setFocus(this, mobileField);
    }

    public void buildForm() {
        clear();
    	addText("Send an invitation to a friend", Resources.TITLE_STYLE);
        addText("Type: ", Resources.LABEL_STYLE);
        addItem(typeChoice, Resources.CHOICE_STYLE);
        
        // The type choice is read on every build, so onMessage only has to call buildForm after
        // the selection changes.
        if(isSmsType()) {
            
            addText("Mobile no: ", Resources.LABEL_STYLE);
        	if(mobileValid) {
	            addItem(mobileField, Resources.INPUT_STYLE);        		
        	} else {
	            addItem(mobileField, Resources.INPUT_ERROR_STYLE);             		
        	}
        
        	addText("Greeting:", Resources.LABEL_STYLE);
            addText("", Resources.LABEL_STYLE);
        	addItem(greetingField, Resources.TEXT_AREA_STYLE);
        	addText("", Resources.LABEL_STYLE);
            addItem(charsLeftLabel, Resources.COUNTER_STYLE);
        } else {
            addText("Email: ", Resources.LABEL_STYLE);			
            addText("", Resources.LABEL_STYLE);			
        	if(emailValid) {
	            addItem(emailField, Resources.TEXT_AREA_STYLE);         		
        	} else {
	            addItem(emailField, Resources.INPUT_ERROR_STYLE);         		
        	}
        	addText("Separate with comma", Resources.HINT_STYLE);
        }
    }

    public void commandAction(Command command, Displayable disp) {

        if (command == sendCommand) {
            boolean ok = false;
            if(isSmsType()) {
                // Parsing must run before the check below because it is what updates mobileValid
                // or emailValid.
                parseMobiles();
            } else {
                parseEmails();
            }

            ok = isSmsType() ? mobileValid : emailValid;
            if (ok) {
                RequestParams params = new RequestParams();
                // The unused channel still gets an empty Vector and email invites carry an empty
                // message, so both branches send all three keys.
                if (!isSmsType()) {
                    params.put("msisdn", new Vector());
                    params.put("email", recipients);				
                    params.put("msg", "");
                } else {
                    params.put("msisdn", recipients);
                    params.put("email", new Vector());					
                    params.put("msg", greetingField.getText());
                }
                // Send the invitation
                AppController.getInstance().dispatchEvent(params, 402);                	
            } else {
                // Rebuilding swaps the active field to its error style while keeping the typed
                // text.
                buildForm();				
            }
        }

        if (command == backCommand) {
            // Back to the contacts screen
            AppController.getInstance().dispatchEvent(null, 212);                	
        }

        if (disp == mobileBox) {
            if (command == Commands.okCommand) {
                // The entry is added only when StringUtils.indexOf returns a negative value for it
                // against the current text.
                if (StringUtils.indexOf(mobileField.getText(), mobileBox.getString()) < 0) {
                    // With at least two non blank characters the entry is joined: "123" plus "456"
                    // gives "123, 456", while "123," gets only a space and also gives "123, 456".
                    // Shorter text is replaced outright.
                    if (mobileField.getText().trim().length() >= 2) {
                        if (!mobileField.getText().trim().endsWith(",")) {
                            mobileField.setText(mobileField.getText() + ", " + mobileBox.getString());
                        } else {
                            mobileField.setText(mobileField.getText() + " " + mobileBox.getString());
                        }
                    } else {
                        mobileField.setText(mobileBox.getString());
                    }
                }
                // OK and Cancel both return to this form; Cancel leaves the field untouched.
                AppController.getInstance().showScreen(this);
            }

            if (command == Commands.cancelCommand) {
                AppController.getInstance().showScreen(this);
            }

        }
        // The email box follows the same append rules as the mobile box, applied to the email
        // field.
        if (disp == emailBox) {
            if (command == Commands.okCommand) {
                if (StringUtils.indexOf(emailField.getText(), emailBox.getString()) < 0) {
                    if (emailField.getText().trim().length() >= 2) {
                        if (!emailField.getText().trim().endsWith(",")) {
                            emailField.setText(emailField.getText() + ", " + emailBox.getString());
                        } else {
                            emailField.setText(emailField.getText() + " " + emailBox.getString());
                        }
                    } else {
                        emailField.setText(emailBox.getString());
                    }
                }
                AppController.getInstance().showScreen(this);
            }

            if (command == Commands.cancelCommand) {
                AppController.getInstance().showScreen(this);
            }

        }

    }

    /**
     * Keeps the counter at charLimit minus the greeting length, e.g. 69 - 20 shows "left: 49".
     */
    public void onMessage(FormItem item) {
        if (item.equals(greetingField)) {
        	int len = greetingField.getText().length();
        	charsLeftLabel.setText("left: " + (charLimit-len));
        }
        if(item.equals(typeChoice)) {
            buildForm();
        }
    }

    /**
     * Splits the trimmed text on commas and marks it invalid if any segment is blank, as in
     * "123,,456"; recipients is cleared and refilled with the trimmed numbers only when every
     * segment has content.
     */
    private void parseMobiles() {
        String[] mobiles = StringUtils.split(mobileField.getText().trim(), ',');
        mobileValid = true;
        for (int i = 0; i < mobiles.length; i++) {
            if (mobiles[i].trim().length() == 0) {
                mobileValid = false;
            }
        }
        if (mobileValid) {
            recipients.removeAllElements();
            for (int i = 0; i < mobiles.length; i++) {
                recipients.addElement(mobiles[i].trim());
            }
        }
    }

    /**
     * A blank segment marks the list invalid and keeps the old recipients. Otherwise recipients is
     * replaced by the trimmed addresses.
     */
    private void parseEmails() {
        String[] emails = StringUtils.split(emailField.getText().trim(), ',');
        emailValid = true;
        for (int i = 0; i < emails.length; i++) {
            if (emails[i].trim().length() == 0) {
                emailValid = false;
            }
        }
        if (emailValid) {
            recipients.removeAllElements();
            for (int i = 0; i < emails.length; i++) {
                recipients.addElement(emails[i].trim());
            }
        }
    }

    /**
     * Empties the matching TextBox before showing it, so each added recipient starts blank; the
     * result comes back through commandAction.
     */
    public void onCommand(Command c, FormItem item) {

        if (item == mobileField) {
            mobileBox.setString("");
            AppController.getInstance().showScreen(mobileBox);
        }
        if (item == emailField) {
            emailBox.setString("");
            AppController.getInstance().showScreen(emailBox);
        }

    }

    /**
     * Reads both selection flags and returns only the first one, so any state without SMS selected
     * counts as email.
     */
    private boolean isSmsType() {
        boolean[] selectedFlags = new boolean[2];
        typeChoice.readSelection(selectedFlags);
        return selectedFlags[0];
    }

    /**
     * In SMS mode resets charLimit to 69 and fills the greeting with a default text naming the
     * current user; in either mode the counter is then recomputed from the greeting length.
     */
    public void updateCharCount() {
        if(isSmsType()) {
        	charLimit = 69;
        	String greeting = "Download MobiK and join " + AppController.getInstance().currentUser.getName() + "'s network of friends";
        	greetingField.setText(greeting);
        }
    	int len = greetingField.getText().length();
    	charsLeftLabel.setText("left: " + (charLimit-len));
    }

}
