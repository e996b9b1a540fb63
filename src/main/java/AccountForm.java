/*
 * Builds a form for either registering a new account or editing an existing profile, chosen by
 * which constructor runs: the no-argument one sets mode 0 with Next and Cancel, the profile one
 * sets mode 1 with Back and Submit, prefilled fields and a read-only user name. buildForm redraws
 * the whole form from the input fields and the per-field validity flags. Each failed validation
 * pass is followed by a rebuild that restyles the invalid fields and focuses the first one.
 * commandAction validates the fields for the pressed command and hands the result to
 * AppController.dispatchEvent with a numeric event id. The change-password button sets
 * changingPassword, which switches both the layout and what Submit sends.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

public class AccountForm extends BaseForm implements CommandListener, CommandHandler {

    public InputField firstName = new InputField("", "", 30, TextField.ANY);
    public InputField lastName = new InputField("", "", 30, TextField.ANY);
    public InputField userName = new InputField("", "", 30, TextField.ANY);
    public InputField password = new InputField("", "", 30, TextField.PASSWORD);
    public InputField confirmPassword = new InputField("", "", 30, TextField.PASSWORD);
    public InputField email = new InputField("", "", 30, TextField.EMAILADDR);
    /**
     * Shown only in mode 1 while changingPassword is false; pressing it reaches onCommand, which
     * replaces it with the two password fields.
     */
    public StatusLabel changePasswordButton = new StatusLabel("", "Change password", Item.BUTTON);

    /**
     * The flags start true so the first build shows every field in the normal style; the validate
     * methods overwrite them and buildForm reads them to pick the style and the focus.
     */
    public boolean firstNameValid = true;
    public boolean lastNameValid = true;
    public boolean userNameValid = true;
    public boolean passwordValid = true;
    public boolean emailValid = true;

    /**
     * Created once with this form and passed unchanged under the "form" key when Next succeeds.
     */
    private BasicInfoForm formData = new BasicInfoForm(this,AppController.getInstance().signedApp);

    /**
     * 0 for registration and 1 for editing an existing profile; the constructors set it before
     * calling buildForm, which switches on it.
     */
    public int mode = 0;
    /**
     * Nothing in this class sets it back to false. While true, Submit sends only the new password
     * and validatePassword also requires the confirmation to match.
     */
    public boolean changingPassword = false;
    /**
     * Null in registration mode; Submit, the only command that reads it, is added only by the
     * profile constructor.
     */
    private UserProfile accountInfo = null;

    public AccountForm() {
        super("MobiK", Resources.screenStyle);
        mode = 0;
        buildForm();
        addCommand(Commands.nextCommand);
        addCommand(Commands.cancelCommand);
        setCommandListener(this);
    }

    public AccountForm(UserProfile accountInfo) {
        super("MobiK", Resources.screenStyle);
        mode = 1;
        this.accountInfo = accountInfo;
        // The stored values are copied into the fields before buildForm, so the first build
        // already shows them.
        firstName.setText(accountInfo.getFirstName());
        lastName.setText(accountInfo.getLastName());
        // the user name cannot be edited on an existing account
        userName = new InputField("", "", 30, TextField.UNEDITABLE);
        userName.setText(accountInfo.getName());
        email.setText(accountInfo.getEmail());
        buildForm();
        addCommand(Commands.backCommand);
        addCommand(Commands.submitCommand);
        setCommandListener(this);
        // The button's command and listener are wired only in this mode, so onCommand can be
        // reached from it only while editing a profile.
        changePasswordButton.setCommand(Commands.changePasswordCommand);
        changePasswordButton.setListener(this);
    }

    /**
     * clear() removes all previous items first, so calling this again after a failed validation or
     * a password-mode switch rebuilds the layout instead of appending to it.
     */
    private void buildForm() {
        clear();
        switch (this.mode) {
            case 0:
                addText("Step 1 of 2: Account Information", Resources.headingStyle);
                addText("As a registered user, you can send an SMS using the same MobiK account on either your PC or mobile phone.", Resources.textStyle);
                addText("First Name: ", Resources.labelStyle);
                // A false flag adds the field in the invalid style, which is the only error
                // indication; no message text is added.
                if (this.firstNameValid) {
                    addItem( firstName, Resources.fieldStyle);
                } else {
                    addItem( firstName, Resources.invalidFieldStyle);
                }
                addText("Last Name: ", Resources.labelStyle);
                if (this.lastNameValid) {
                    addItem( lastName, Resources.fieldStyle);
                } else {
                    addItem( lastName, Resources.invalidFieldStyle);
                }
                addText("User Name: ", Resources.labelStyle);
                if (this.userNameValid) {
                    addItem( userName, Resources.fieldStyle);
                } else {
                    addItem( userName, Resources.invalidFieldStyle);
                }
                addText("Password: ", Resources.labelStyle);
                if (this.passwordValid) {
                    addItem( password, Resources.fieldStyle);
                } else {
                    addItem( password, Resources.invalidFieldStyle);
                }
                addText("Email: ", Resources.labelStyle);
                if (this.emailValid) {
                    addItem( email, Resources.fieldStyle);
                } else {
                    addItem( email, Resources.invalidFieldStyle);
                }
                // focus the first invalid field
                if (!this.firstNameValid) {
                    DisplayManager.setFocus(this,firstName);
                } else if (!this.lastNameValid) {
                    DisplayManager.setFocus(this,lastName);
                } else if (!this.userNameValid) {
                    DisplayManager.setFocus(this,userName);
                } else if (!this.passwordValid) {
                    DisplayManager.setFocus(this,password);
                } else if (!this.emailValid) {
                    DisplayManager.setFocus(this,email);
                } else {
                    DisplayManager.setFocus(this,firstName);
                }
                break;

            case 1:
                addText("Account Information", Resources.headingStyle);
                addText("First Name: ", Resources.labelStyle);
                if (this.firstNameValid) {
                    addItem( firstName, Resources.fieldStyle);
                } else {
                    addItem( firstName, Resources.invalidFieldStyle);
                }
                addText("Last Name: ", Resources.labelStyle);
                if (this.lastNameValid) {
                    addItem( lastName, Resources.fieldStyle);
                } else {
                    addItem( lastName, Resources.invalidFieldStyle);
                }
                addText("User Name: ", Resources.labelStyle);
                if (this.userNameValid) {
                    addItem( userName, Resources.fieldStyle);
                } else {
                    addItem( userName, Resources.invalidFieldStyle);
                }
                // Both password fields share passwordValid, so a length failure or a mismatch
                // marks both of them.
                if (changingPassword) {
                    addText("New password: ", Resources.labelStyle);
                    if (this.passwordValid) {
                        addItem( password, Resources.fieldStyle);
                    } else {
                        addItem( password, Resources.invalidFieldStyle);
                    }
                    addText("Confirm password: ", Resources.labelStyle);
                    if (this.passwordValid) {
                        addItem( confirmPassword, Resources.fieldStyle);
                    } else {
                        addItem( confirmPassword, Resources.invalidFieldStyle);
                    }
                } else {
                    addText("New password: ", Resources.labelStyle);
                    addItem( changePasswordButton, Resources.buttonStyle);

                }
                addText("Email: ", Resources.labelStyle);
                if (this.emailValid) {
                    addItem( email, Resources.fieldStyle);
                } else {
                    addItem( email, Resources.invalidFieldStyle);
                }
                // focus the first invalid field
                if (!this.firstNameValid) {
                    DisplayManager.setFocus(this,firstName);
                } else if (!this.lastNameValid) {
                    DisplayManager.setFocus(this,lastName);
                } else if (!this.passwordValid) {
                    DisplayManager.setFocus(this,password);
                } else if (!this.emailValid) {
                    DisplayManager.setFocus(this,email);
                } else {
                    DisplayManager.setFocus(this,firstName);
                }
                break;

        }
    }

    /**
     * Each if compares the command by reference against the shared Commands objects. When
     * validation fails, the form is rebuilt instead of dispatching, so the updated flags become
     * visible.
     */
    public void commandAction(Command command, Displayable displayable) {

        if (command == Commands.cancelCommand) {
            // Cancel sends whatever user name and password are currently typed, without validating
            // them, as event 5.
            RequestParams params = new RequestParams();
            params.put("username",userName.getText());
            params.put("password",password.getText());
            AppController.getInstance().dispatchEvent(params,5);
        }

        if (command == Commands.nextCommand) {
            // Next runs all five validators before dispatching event 910 with the form data and
            // the user name.
            if (isRegistrationValid()) {
                RequestParams params = new RequestParams();
                params.put("form",formData);
                params.put("username",userName.getText());
                AppController.getInstance().dispatchEvent(params,910);
            } else {
                buildForm();
            }
        }

        if (command == Commands.submitCommand) {
            if (!changingPassword ) {
                if (isAccountValid()) {
                    // Values that this form does not edit are copied from the stored profile.
                    // Numbers are turned into strings by concatenating them with "", and
                    // visibility becomes "1" or "0".
                    Hashtable formHash = new Hashtable();
                    formHash.put("P_USERNAME", accountInfo.getName());
                    formHash.put("P_PASSWORD", "");
                    formHash.put("P_EMAIL", email.getText());
                    formHash.put("P_VISIBLE", (accountInfo.isVisible() ? "1" : "0"));
                    formHash.put("P_MSISDN", accountInfo.getPhoneNumber());
                    formHash.put("P_DOB_DAY", "" + accountInfo.getBirthDay());
                    formHash.put("P_DOB_MONTH", "" + accountInfo.getBirthMonth());
                    formHash.put("P_DOB_YEAR", "" + accountInfo.getBirthYear());
                    formHash.put("P_GENDER", "" + accountInfo.getGender());
                    formHash.put("P_FIRST_NAME", firstName.getText());
                    formHash.put("P_LAST_NAME", lastName.getText());
                    formHash.put("P_COUNTRY_ID", "" + accountInfo.getCountryId());
                    formHash.put("P_METRO_ID", "" + accountInfo.getMetroId());
                    formHash.put("P_ZIP", "" + accountInfo.getZipCode());
                    formHash.put("P_CARRIER_ID", accountInfo.getCarrierId() + "");

                    RequestParams params = new RequestParams();
                    params.put("data",formHash);
                    AppController.getInstance().dispatchEvent(params,911);
                } else {
                    buildForm();
                }
            } else {

                if (isPasswordChangeValid()) {
                    // The trimmed password is hashed and only the hex form of the digest is sent,
                    // as event 209. The digest buffer is sized from getDigestLength before doFinal
                    // fills it.
                    String newPassword =password.getText().trim();
                    RequestParams params = new RequestParams();
                    Md5Digest md = new Md5Digest();
                    md.update(newPassword.getBytes(),0,newPassword.length());
                    byte digest[] = new byte[md.getDigestLength()];
                    md.doFinal(digest,0);
                    params.put("password",new String(AppUtils.toHex(digest)));
                    AppController.getInstance().dispatchEvent(params,209);
                } else {
                    buildForm();
                }
            }

        }

        if (command == Commands.backCommand) {
            // Back dispatches event 216 with no parameters.
            AppController.getInstance().dispatchEvent(null,216);
        }
    }
    /**
     * Fills the user name and password fields without revalidating or rebuilding the form.
     */
    public void setCredentials(String username, String password) {
        userName.setText(username);
        this.password.setText(password);
    }

    /**
     * Every validator runs even after an earlier one fails, so all flags are current for the
     * rebuild that marks each bad field.
     */
    private boolean isRegistrationValid() {
        validateFirstName();
        validateLastName();
        validateUserName();
        validatePassword();
        validateEmail();
        return (firstNameValid && lastNameValid
                && userNameValid && passwordValid && emailValid);
    }

    /**
     * Same checks as registration minus the password, which in profile mode is changed on its own
     * path.
     */
    private boolean isAccountValid() {
        validateFirstName();
        validateLastName();
        validateUserName();
        validateEmail();
        return (firstNameValid && lastNameValid
                && userNameValid &&  emailValid);
    }

    private boolean isPasswordChangeValid() {
        validatePassword();
        return passwordValid;
    }

    /**
     * Only non-empty is required, so text made only of spaces counts as valid; the name checks
     * below follow the same rule.
     */
    private void validateUserName() {
        if (userName.getText().length() > 0) {
            this.userNameValid = true;
        } else {
            this.userNameValid = false;
        }

    }

    private void validateFirstName() {
        if (firstName.getText().length() > 0) {
            this.firstNameValid = true;
        } else {
            this.firstNameValid = false;
        }
    }

    private void validateLastName() {
        if (lastName.getText().length() > 0) {
            this.lastNameValid = true;
        } else {
            this.lastNameValid = false;
        }
    }

    /**
     * Requires at least 6 characters, and while changing the password the confirmation must also
     * match exactly. For example "abc12" fails on length, and "abc123" with confirmation "abc124"
     * fails on the mismatch. In registration mode the confirmation field is ignored.
     */
    private void validatePassword() {
        if (password.getText().length() >= 6) {
            if (changingPassword) {
                if (password.getText().equals(confirmPassword.getText())) {
                    this.passwordValid = true;
                } else {
                    this.passwordValid = false;
                }
            } else {
                this.passwordValid = true;
            }
        } else {
            this.passwordValid = false;
        }
    }

    private void validateEmail() {
        if (AppUtils.isValidEmail(email.getText())) {
            this.emailValid = true;
        } else {
            this.emailValid = false;
        }
    }

    /**
     * Reacts only to the change-password command from the change-password button; any other source
     * or command is ignored. The rebuild swaps the button for the two password fields.
     */
    public void onCommand(Command command, FormItem source) {
        if (source == changePasswordButton) {
            if (command == Commands.changePasswordCommand) {
                changingPassword = true;
                buildForm();
            }
        }
    }


}
