/*
 * The sign-in form with username, password and a Remember me checkbox, plus two secondary forms: a
 * password reset form with an e-mail field, and a connection status form. All of them use this
 * object as command listener. Commands other than Exit, OK, Back and Test connection run only once
 * the controller's connection state reports loaded; otherwise the status form asks the user to run
 * the test. Input errors are shown by rebuilding a form with invalidFieldStyle on the offending
 * field, driven by three flags. Login and registration data go to AppController as RequestParams
 * through dispatchEvent.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public class LoginScreen extends BaseForm implements CommandListener, MessageCallback
{
    /**
     * Secondary forms are built once here and refilled by showResetScreen, showTestScreen and
     * showConnectionStatus.
     */
    public BaseForm resetScreen;
    public BaseForm testScreen;
    private InputField usernameField;
    private InputField passwordField;
    private StatusLabel statusField;
    private InputField emailField;
    /**
     * These flags pick fieldStyle or invalidFieldStyle whenever a form is rebuilt. They start
     * true, so the first build shows normal fields.
     */
    private boolean emailValid;
    private boolean usernameFilled;
    private boolean passwordFilled;
    private ChoiceField rememberMeBox;
    
    public LoginScreen() {
        super("Zentra", Resources.mainFormStyle);
        this.resetScreen = new BaseForm("Zentra", Resources.subFormStyle);
        this.testScreen = new BaseForm("Zentra", Resources.subFormStyle);
        this.statusField = new StatusLabel("", "");
        this.emailField = new InputField("E-mail: ", "", 30, TextField.EMAILADDR);
        this.emailValid = true;
        this.usernameFilled = true;
        this.passwordFilled = true;
        this.rememberMeBox = new ChoiceField("", Choice.MULTIPLE);
        this.usernameField = new InputField("", "", 30, TextField.ANY);
        this.passwordField = new InputField("", "", 30, TextField.PASSWORD);
        // The checkbox has a single item, index 0, which setCredentials and onMessage address.
        this.rememberMeBox.appendItem(" Remember me", null, Resources.choiceStyle);
        this.buildForm();
        this.addCommand(Commands.loginCommand);
        this.addCommand(Commands.registerCommand);
        this.addCommand(Commands.resetPasswordCommand);
        this.addCommand(Commands.testConnectionCommand);
        this.addCommand(Commands.exitCommand);
        this.setCommandListener(this);
        // Registers onMessage, so messages from the username or password field untick Remember me.
        this.setMessageCallback(this);
        this.resetScreen.setCommandListener(this);
        this.resetScreen.addCommand(Commands.backCommand);
        this.testScreen.addCommand(Commands.okCommand);
        this.testScreen.setCommandListener(this);
        this.resetScreen.addCommand(Commands.resetCommand);
        DisplayManager.setFocus(this, this.usernameField);
    }
    
    /**
     * Clears the form and re-adds every item, choosing each field's style from the current flags;
     * the two empty labelStyle texts add vertical space.
     */
    private void buildForm() {
        this.clear();
        this.addText("Login using your existing Zentra details or select OPTIONS to register.", Resources.bodyStyle);
        this.addText("", Resources.labelStyle);
        this.addText("", Resources.labelStyle);
        this.addText("Username: ", Resources.labelStyle);
        if (this.usernameFilled) {
            this.addItem(this.usernameField, Resources.fieldStyle);
        }
        else {
            this.addItem(this.usernameField, Resources.invalidFieldStyle);
        }
        this.addText("Password: ", Resources.labelStyle);
        if (this.passwordFilled) {
            this.addItem(this.passwordField, Resources.fieldStyle);
        }
        else {
            this.addItem(this.passwordField, Resources.invalidFieldStyle);
        }
        this.addText("", Resources.spacerStyle);
        this.addItem(this.rememberMeBox, Resources.checkboxStyle);
    }
    
    public void commandAction(final Command command, final Displayable displayable) {
        // Exit, OK, Back and Test connection are handled before the loaded check, so they work in
        // any connection state. OK leaves the status form and Back leaves the reset form, and both
        // return here.
        if (command == Commands.exitCommand) {
            epay.shutdown();
        }
        else if (command == Commands.okCommand) {
            AppController.getInstance().showScreen(this);
        }
        else if (command == Commands.backCommand) {
            AppController.getInstance().showScreen(this);
        }
        else if (command == Commands.testConnectionCommand) {
            AppController.getInstance().dispatchEvent(null, 923);
        }
        else if (AppController.getInstance().getConnectionState().isLoaded()) {
            if (command == Commands.loginCommand) {
                final String username = this.usernameField.getText();
                final String password = this.passwordField.getText();
                // Both flags are recomputed on every login attempt. If either field is empty, no
                // request is sent and the form is rebuilt to mark it.
                this.usernameFilled = (this.usernameField.getText().length() > 0);
                this.passwordFilled = (this.passwordField.getText().length() > 0);
                if (this.usernameFilled && this.passwordFilled) {
                    this.setStatus("");
                    final RequestParams requestParams = new RequestParams();
                    requestParams.put("username", username);
                    requestParams.put("password", password);
                    // One-slot array passed to readSelection for the single checkbox item; it
                    // stays false unless written.
                    final boolean[] rememberMe = { false };
                    this.rememberMeBox.readSelection(rememberMe);
                    System.out.println(new StringBuffer().append("rememberme ").append(rememberMe[0]).toString());
                    // In this branch the rme entry is always present, as Boolean true or false.
                    if (rememberMe[0]) {
                        requestParams.put("rme", new Boolean(true));
                    }
                    else {
                        requestParams.put("rme", new Boolean(false));
                    }
                    // The login request goes out as event 100 carrying username, password and rme.
                    AppController.getInstance().dispatchEvent(requestParams, 100);
                }
                else {
                    this.buildForm();
                }
            }
            // Registration sends the fields as typed, without the empty check, as event 900.
            if (command == Commands.registerCommand) {
                final String username = this.usernameField.getText();
                final String password = this.passwordField.getText();
                final RequestParams requestParams = new RequestParams();
                requestParams.put("username", username);
                requestParams.put("password", password);
                AppController.getInstance().dispatchEvent(requestParams, 900);
            }
            // The reset form is rebuilt before it is shown, so its field style reflects
            // emailValid.
            if (command == Commands.resetPasswordCommand) {
                this.showResetScreen();
                AppController.getInstance().showScreen(this.resetScreen);
            }
            if (command == Commands.resetCommand) {
                final String email = this.emailField.getText();
                // An address must be non-empty and pass AppUtils.isValidEmail. A valid one returns
                // to the login form. An invalid one refocuses item 0 on the reset form and
                // rebuilds it with the invalid style.
                if (email.length() > 0 && AppUtils.isValidEmail(email)) {
                    this.emailValid = true;
                    AppController.getInstance().showScreen(this);
                }
                else {
                    this.emailValid = false;
                    DisplayManager.setFocus(this.resetScreen, 0);
                    this.showResetScreen();
                }
            }
        }
        else {
            // Any command not handled above, while the connection state is not loaded, ends here.
            this.showTestScreen();
            AppController.getInstance().showScreen(this.testScreen);
        }
    }
    
    private void showResetScreen() {
        this.resetScreen.clear();
        this.resetScreen.addText("Reset your Zentra password.", Resources.titleStyle);
        this.resetScreen.addText("", Resources.titleSpacerStyle);
        if (this.emailValid) {
            this.resetScreen.addItem(this.emailField, Resources.fieldStyle);
        }
        else {
            this.resetScreen.addItem(this.emailField, Resources.invalidFieldStyle);
        }
    }
    
    private void showTestScreen() {
        this.testScreen.clear();
        this.testScreen.addText("Please run the Test Connection from the Options menu to verify the features that Zentra is able to support on your phone." +
                                "", Resources.titleStyle);
    }
    
    /**
     * The app counts as fully functional when HTTP and TCP both work and, for a signed app, upload
     * works too; upload is not checked for an unsigned app.
     */
    public void showConnectionStatus() {
        this.testScreen.clear();
        boolean fullyFunctional = true;
        if (AppController.getInstance().getConnectionState().isHttpOk() && AppController.getInstance().getConnectionState().isTcpOk()) {
            if (AppController.getInstance().signedApp) {
                if (!AppController.getInstance().getConnectionState().isUploadOk()) {
                    fullyFunctional = false;
                }
            }
            else {
                fullyFunctional = true;
            }
        }
        else {
            fullyFunctional = false;
        }
        // Messages are picked in the order HTTP, TCP, upload. These three cases cover every way
        // fullyFunctional can be false, so exactly one message is shown.
        if (!fullyFunctional) {
            if (!AppController.getInstance().getConnectionState().isHttpOk()) {
                this.testScreen.addText("Connection error!", Resources.titleStyle);
                this.testScreen.addText("", Resources.titleSpacerStyle);
                this.testScreen.addText("Connection to Zentra server failed. This might be caused by incorrect network settings on your phone. Please visit http://www.zentra.example, adjust your setting and try again.", Resources.bodyStyle);
            }
            else if (!AppController.getInstance().getConnectionState().isTcpOk()) {
                this.testScreen.addText("Problem detected!", Resources.titleStyle);
                this.testScreen.addText("", Resources.titleSpacerStyle);
                this.testScreen.addText("Unable to obtain complete communication with the Zentra server. Some of the application functions will not be available. ", Resources.bodyStyle);
            }
            else if (AppController.getInstance().signedApp && !AppController.getInstance().getConnectionState().isUploadOk()) {
                this.testScreen.addText("Problem detected!", Resources.titleStyle);
                this.testScreen.addText("", Resources.titleSpacerStyle);
                this.testScreen.addText("Unable to obtain complete communication with the Zentra server. Some of the application functions will not be available. Unable to upload photo. ", Resources.bodyStyle);
            }
        }
        else {
            this.testScreen.addText("Application fully functional. ", Resources.titleStyle);
            this.testScreen.addText("", Resources.titleSpacerStyle);
            this.testScreen.addText("All features enabled. ", Resources.bodyStyle);
        }
    }
    
    public void setStatus(final String text) {
        this.statusField.setText(text);
    }
    
    /**
     * Fills both fields and ticks Remember me.
     */
    public void setCredentials(final String username, final String password) {
        this.usernameField.setText(username);
        this.passwordField.setText(password);
        this.rememberMeBox.setSelectedIndex(0, true);
    }
    
    /**
     * Either credential field reporting a message unticks Remember me; messages from other items
     * are ignored.
     */
    @Override
    public void onMessage(final FormItem formItem) {
        if (formItem == this.usernameField || formItem == this.passwordField) {
            this.rememberMeBox.setSelectedIndex(0, false);
        }
    }
}
