/*
 * Edits three account settings through popup choices: search visibility, sound, and automatic
 * logout delay. The constructor fills in the options and preselects them from the UserAccount and
 * UserProfile, and commandAction reads the selections back. Save dispatches event 4 with sound,
 * logout index and a back value of 216, plus a full profile table when visibility differs from the
 * profile. Back dispatches event 2 with the same back value.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class SettingsForm extends BaseForm implements CommandListener {
    private Command saveCommand = new Command("Save", Command.SCREEN, 0);
    private Command backCommand = new Command("Back", Command.BACK, 10);
    private ChoiceField soundToggle = new ChoiceField("", Choice.POPUP);
    private ChoiceField logoutTimeout = new ChoiceField("", Choice.POPUP);
    private ChoiceField visibilityToggle = new ChoiceField("", Choice.POPUP);
    /**
     * The logout choice is loaded from and saved as a position in this array, so reordering these
     * labels changes what a stored index shows.
     */
    private String[] logoutOptions = {"off", "1 min", "5 min", "10 min", "30 min", "1 hour"};
    /**
     * In both toggles, index 0 means on or visible and index 1 means off or hidden.
     */
    private String[] toggleOptions = {"on", "off"};
    private UserProfile user;

    public SettingsForm(UserAccount userAccount, UserProfile userProfile) {
        super("MobiK", Resources.formStyle);
        this.user = userProfile;
        for (int i = 0; i < this.toggleOptions.length; i++) {
            this.soundToggle.appendItem(this.toggleOptions[i], null, Resources.optionStyle);
            this.visibilityToggle.appendItem(this.toggleOptions[i], null, Resources.optionStyle);
        }
        for (int i = 0; i < this.logoutOptions.length; i++) {
            this.logoutTimeout.appendItem(this.logoutOptions[i], null, Resources.optionStyle);
        }
        this.soundToggle.setSelectedIndex(userAccount.isSoundEnabled() ? 0 : 1, true);
        // Assumes the stored index is one of the six option positions 0 to 5.
        this.logoutTimeout.setSelectedIndex(userAccount.getLogoutTimeIndex(), true);
        if (userProfile.isVisible()) {
            this.visibilityToggle.setSelectedIndex(0, true);
        } else {
            this.visibilityToggle.setSelectedIndex(1, true);
        }
        addText("Search visibility:", Resources.textStyle);
        addItem(this.visibilityToggle, Resources.fieldStyle);
        addText("Sound: ", Resources.textStyle);
        addItem(this.soundToggle, Resources.fieldStyle);
        addText("Automatic logout: ", Resources.textStyle);
        addItem(this.logoutTimeout, Resources.fieldStyle);
        addCommand(this.saveCommand);
        addCommand(this.backCommand);
        setCommandListener(this);
    }

    @Override // javax.microedition.lcdui.CommandListener
    public void commandAction(Command command, Displayable displayable) {
        // Commands other than Save and Back are ignored.
        if (command != this.backCommand) {
            if (command != this.saveCommand) {
                return;
            }
            boolean visible = false;
            if (this.visibilityToggle.getSelectedIndex() == 0) {
                visible = true;
            }
            RequestParams requestParams = new RequestParams();
            // Sound is sent as true when "on", index 0, is selected. The logout choice is sent as
            // its raw index.
            requestParams.put("sound", new Boolean(this.soundToggle.getSelectedIndex() == 0));
            requestParams.put("logouttime", new Integer(this.logoutTimeout.getSelectedIndex()));
            requestParams.put("back", new Integer(216));
            // the profile is only sent when the visibility changed
            if (visible != this.user.isVisible()) {
                // The table is rebuilt from the stored profile with an empty password, and
                // P_VISIBLE is overwritten below with the new choice.
                Hashtable userData = new Hashtable();
                userData.put("P_USERNAME", this.user.getName());
                userData.put("P_PASSWORD", "");
                userData.put("P_EMAIL", this.user.getEmail());
                userData.put("P_VISIBLE", this.user.isVisible() ? "1" : "0");
                userData.put("P_MSISDN", this.user.getPhoneNumber());
                // Numeric profile fields are turned into decimal strings.
                userData.put("P_DOB_DAY", new StringBuffer().append("").append(this.user.getBirthDay()).toString());
                userData.put("P_DOB_MONTH", new StringBuffer().append("").append(this.user.getBirthMonth()).toString());
                userData.put("P_DOB_YEAR", new StringBuffer().append("").append(this.user.getBirthYear()).toString());
                userData.put("P_GENDER", new StringBuffer().append("").append(this.user.getGender()).toString());
                userData.put("P_FIRST_NAME", this.user.getFirstName());
                userData.put("P_LAST_NAME", this.user.getLastName());
                userData.put("P_COUNTRY_ID", new StringBuffer().append("").append(this.user.getCountryId()).toString());
                userData.put("P_METRO_ID", new StringBuffer().append("").append(this.user.getMetroId()).toString());
                userData.put("P_ZIP", new StringBuffer().append("").append(this.user.getZipCode()).toString());
                userData.put("P_CARRIER_ID", new StringBuffer().append("").append(this.user.getCarrierId()).toString());
                // This replaces the stored value written above, so the table carries the newly
                // selected visibility.
                if (this.visibilityToggle.getSelectedIndex() == 0) {
                    userData.put("P_VISIBLE", "1");
                } else {
                    userData.put("P_VISIBLE", "0");
                }
                requestParams.put("data", userData);
            }
            AppController.getInstance().dispatchEvent(requestParams, 4);
            return;
        }
        // Back leaves the settings unchanged and dispatches event 2.
        RequestParams backParams = new RequestParams();
        backParams.put("back", new Integer(216));
        AppController.getInstance().dispatchEvent(backParams, 2);
    }
}
