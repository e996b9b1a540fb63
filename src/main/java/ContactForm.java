import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * A simple form for adding or editing a contact.
 */
public class ContactForm extends BaseForm implements CommandListener  {

	public InputField firstNameField = new InputField("", "", 50, TextField.ANY);
	public InputField lastNameField = new InputField("", "", 50, TextField.ANY);
	public InputField userNameField = new InputField("", "", 30, TextField.ANY);
	private InputField notesField = new InputField("", "", 4000, TextField.ANY);
	public InputField mobileField = new InputField("", "", 30, TextField.PHONENUMBER);
	/**
	 * mobile number field is filled in
	 */
	public boolean mobileFilled = true;

	/**
	 * first name field is filled in
	 */
	public boolean firstNameFilled = true;

	/**
	 * contact details
	 */
	public ContactEntry contact = null;
	
	/**
	 * parent of this screen
	 */
	public ContactPickerForm parentScreen;

	/**
	 * Creates the form for creating a new contact
	 * @param parentScreen
	 */
	public ContactForm(ContactPickerForm parentScreen) {
		super("Mobik", Resources.FORM_STYLE);	
		
		this.parentScreen = parentScreen;
		
		// contact is null here, so the form is built with the "Add a Contact" header and has no
		// delete command.
		buildForm();

		addCommand(Commands.saveCommand);
		addCommand(Commands.cancelCommand);
		setCommandListener(this);
	}

	/**
	 * Creates the form for editing a contact
	 * @param parentScreen
	 * 
	 * @param contact
	 */
	public ContactForm(ContactPickerForm parentScreen, ContactEntry contact) {
		super("Mobik", Resources.FORM_STYLE);
		
		this.parentScreen = parentScreen;
		// contact must be set before buildForm, because the header depends on it.
		this.contact = contact;

		if (contact != null) {
			
			firstNameField.setText(contact.givenName);
			lastNameField.setText(contact.familyName);
			userNameField.setText(contact.displayName);
			mobileField.setText(contact.phoneNumber);
			// The notes field shows the contact's email and is sent back under "notes".
			notesField.setText(contact.email);
		}

		buildForm();

		addCommand(Commands.saveCommand);
		addCommand(Commands.deleteCommand);
		addCommand(Commands.cancelCommand);
		setCommandListener(this);
	}

	/**
	 * rebuilds form
	 */
	private void buildForm() {
		// The form is cleared and rebuilt, so this can run again after a failed save to redraw the
		// highlighting.
		clear();

		// header
		if (contact == null) {
			addText("Add a Contact", Resources.HEADER_STYLE);
		} else {
			addText("Edit Contact", Resources.HEADER_STYLE);
		}

	

		// first name
		addText("First Name:", Resources.LABEL_STYLE);
		if (firstNameFilled) {
			addItem(firstNameField, Resources.FIELD_STYLE);
		} else {
			// highlight field if empty
			addItem(firstNameField, Resources.FIELD_STYLE_ALT);
		}
		
		
		//last name
		addText("Last Name:", Resources.LABEL_STYLE);
		addItem(lastNameField, Resources.FIELD_STYLE );

		

		// mobile
		addText("Mobile Number:", Resources.LABEL_STYLE);
		if (mobileFilled) {
			addItem(mobileField, Resources.FIELD_STYLE );
		} else {
			// highlight field if empty
			addItem(mobileField, Resources.FIELD_STYLE_ALT);
		}
		
		
		//user name
		addText("User Name:", Resources.LABEL_STYLE);
		addItem(userNameField, Resources.FIELD_STYLE );

		//notes
		addText("Notes:", Resources.LABEL_STYLE);
		addText("", Resources.LABEL_STYLE);
		addItem(notesField, Resources.NOTES_STYLE);
	}

	
	public void commandAction(Command c, Displayable d) {
		
		// save button is pressed
		if (c == Commands.saveCommand) {
			// do some validation
			mobileFilled = mobileField.getText().length() > 0;
			// Only first name and mobile are required, and any character, including a space,
			// counts as filled.
			firstNameFilled  = firstNameField.getText().length() > 0;		
			
			// When either is empty, nothing is dispatched and the form is redrawn with the empty
			// fields highlighted.
			if(!firstNameFilled  ||   !mobileFilled ) {
				// rebuild form to indicate any missing fields
				buildForm();
			} 
			else {
				
				
				// add new one
				if (contact == null) {

					// add contact to list
					RequestParams params = new RequestParams();
					params.put("fn", firstNameField.getText() );
					params.put("ln", lastNameField.getText() );
					params.put("mn", mobileField.getText() );
					params.put("notes", notesField.getText() );
					params.put("username",userNameField.getText());					
					// The parent screen goes with the request so the handler can return to it.
					params.put("parent", parentScreen);
					
					AppController.getInstance().dispatchEvent(params,  925);

				}

				// update old one
				else {

					RequestParams params = new RequestParams();
					params.put("user", contact);
					params.put("fn", firstNameField.getText() );
					params.put("ln", lastNameField.getText() );
					params.put("mn", mobileField.getText() );
					params.put("notes", notesField.getText() );
					params.put("username",userNameField.getText());
					params.put("id", contact.id);
					params.put("parent", parentScreen);
					
					AppController.getInstance().dispatchEvent(params,  926);

				}
			}
		}
		
		// delete is pressed
		if (c == Commands.deleteCommand) {

			RequestParams params = new RequestParams();
			Vector contacts = new Vector();
			// Delete sends a one-element Vector under "users".
			contacts.addElement(contact);
			params.put("users", contacts);
			params.put("parent", parentScreen);
			AppController.getInstance().dispatchEvent(params,  915);
		}
		
		// cancel button is pressed
		if (c == Commands.cancelCommand) {
			// Cancel drops any edits and sends no event.
			AppController.getInstance().showScreen(parentScreen);
		}
	
	}

	
}
