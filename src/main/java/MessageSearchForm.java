/*
 * Collects a mobile number, a username and, in mode 0, message text, then either searches messages
 * or opens a message thread by dispatching through AppController. The mode given to the
 * constructor picks the title, whether the text field appears and which action command is added.
 * Each action first records which fields are non empty, then either dispatches the request or
 * rebuilds the form so the empty fields show their error style.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public class MessageSearchForm extends BaseForm implements CommandListener {
    
    private InputField mobileField = new InputField("+", "", 30, TextField.PHONENUMBER);
    private InputField usernameField = new InputField("", "", 1000, TextField.ANY);
    private InputField textField = new InputField("", "", 120, TextField.ANY);

    /**
     * All three start true so the first build uses normal styles; updateFilled overwrites them
     * before each check.
     */
    private boolean mobileFilled = true;
    private boolean usernameFilled = true;
    private boolean textFilled = true;
    
    // 0: search by text, 1: view message thread
    private int mode = -1;
    
    public MessageSearchForm(int mode) {
        super("MobiK", Resources.MESSAGE_FORM_STYLE);
        this.mode = mode;
        buildForm();
        
        addCommand(Commands.backCommand);
        addCommand(Commands.resetCommand);
        
        // Only modes 0 and 1 get an action command; any other value leaves just Back and Reset.
        switch (mode) {
        	case 0:
        		addCommand(Commands.findCommand);
        		break;
        	case 1:
        		addCommand(Commands.viewThreadCommand);
        		break;
        }
        
        setCommandListener(this);
    }
    
    /**
     * (Re)-builds main form
     */
    private void buildForm() {
        clear();
        
        switch (mode) {
        	case 0:
        		addText("Find a message", Resources.TITLE_STYLE);
        		break;
        	case 1:
        		addText("View message thread", Resources.TITLE_STYLE);
        		break;
        }
            
        addText("Mobile number:", Resources.FIELD_LABEL_STYLE);
        if(mobileFilled) {
            addItem(mobileField, Resources.INPUT_STYLE);
        } else {
            addItem(mobileField, Resources.INPUT_ERROR_STYLE);            
        }

        addText("Username:", Resources.FIELD_LABEL_STYLE);
        if(usernameFilled) {
            addItem(usernameField, Resources.INPUT_STYLE);
        } else {
            addItem(usernameField, Resources.INPUT_ERROR_STYLE);            
        }

        if(mode == 0) {
            addText("Containing text:", Resources.FIELD_LABEL_STYLE);
            if(textFilled) {
                addItem(textField, Resources.INPUT_STYLE);
            } else {
                addItem(textField, Resources.INPUT_ERROR_STYLE);            
            }            
        }

    }

    public void commandAction(Command command, Displayable disp) {
        
        if(command == Commands.backCommand) {
            // Back to the message stream
            AppController.getInstance().dispatchEvent(null, 904);
        }
		if (command == Commands.findCommand) {
			boolean ok = false;
			updateFilled();
			// One non empty field is enough; when all three are empty the rebuild marks each of
			// them with the error style.
			ok = mobileFilled || usernameFilled || textFilled;
			if (ok) {
		        RequestParams params = new RequestParams();
		        params.put("msisdn", mobileField.getText());
		        params.put("username", usernameField.getText());
		        params.put("text", textField.getText());
		        // Search messages by text
		        AppController.getInstance().dispatchEvent(params, 907);	    	
			} else {
				buildForm();
			}
		}        
		if(command == Commands.viewThreadCommand) {
			boolean ok = false;
	        updateFilled();
	        // The text field is ignored in this mode, so only the mobile number or username can
	        // satisfy the check.
	        ok = mobileFilled || usernameFilled;
	        if(ok) {
	        	RequestParams params = new RequestParams();
	        	params.put("msisdn", mobileField.getText());
	        	params.put("username", usernameField.getText());
	        	// Show the message thread
	        	AppController.getInstance().dispatchEvent(params, 908);	    	
	        } else {
	        	buildForm();
	        }
		}
        
        // Reset clears the text but not the filled flags, so any error styles stay until the next
        // action rebuilds the form.
        if(command == Commands.resetCommand) {
        	mobileField.setText("");
        	usernameField.setText("");
        	textField.setText("");
        }
        
    }

    /**
     * A field counts as filled with any character at all, including spaces, because the text is
     * not trimmed.
     */
    private void updateFilled() {
        if(mobileField.getText().length()>0) {
            mobileFilled = true;
        } else {
            mobileFilled = false;
        }
        if(usernameField.getText().length()>0) {
            usernameFilled = true;
        } else {
            usernameFilled = false;
        }
        if(textField.getText().length()>0) {
            textFilled = true;
        } else {
            textFilled = false;
        }
    }
    
}
