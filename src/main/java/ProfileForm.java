/*
 * Displays a read-only profile screen for one UserProfile: heading, photo, username, full name,
 * age, location and friend count. Bit 1 of commandFlags adds Send message and bit 2 adds Add to
 * contacts. View friends appears only when the friend count is above zero. Each command packs the
 * user's name into a RequestParams and dispatches a numbered event, with this form passed as
 * parent for events 914 and 306. onImage replaces the placeholder photo when an image arrives.
 */
import java.util.Calendar;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

public class ProfileForm extends BaseForm implements CommandListener, ResponseListener {
    /**
     * Starts empty. The constructor may set a placeholder, and onImage later swaps in the real
     * photo.
     */
    public ImageField photo = new ImageField("", null, Item.LAYOUT_LEFT, "");
    /**
     * Screen to return to on Back. When it is null, Back dispatches event 212 instead.
     */
    public Displayable previous = null;
    public UserProfile user = null;

    public ProfileForm(Displayable previous, UserProfile userProfile, int commandFlags) {
        super("MobiK", Resources.formStyle);
        this.previous = previous;
        this.user = userProfile;
        addText("User profile", Resources.headingStyle);
        // Gender 2 and 1 pick different placeholder photos. Any other value shows no placeholder.
        if (userProfile.getGender() == 2) {
            this.photo.setImage(Icons.emptyMailIcon);
        } else if (userProfile.getGender() == 1) {
            this.photo.setImage(Icons.emptyIcon);
        }
        addItem(this.photo, Resources.imageStyle);
        addText("Username: ", Resources.textStyle);
        addText(userProfile.getName(), Resources.textStyle);
        addText("Name: ", Resources.textStyle);
        addText(new StringBuffer().append(userProfile.getFirstName()).append(" ").append(userProfile.getLastName()).toString(), Resources.textStyle);
        // This subtracts the stored year from the current one. Ages
        // outside 0–99, such as when the year is 0, are not shown.
        int age = Calendar.getInstance().get(Calendar.YEAR) - userProfile.getBirthYear();
        if (age >= 0 && age < 100) {
            addText("Age: ", Resources.textStyle);
            addText(new StringBuffer().append("").append(age).toString(), Resources.textStyle);
        }
        addText("Location: ", Resources.textStyle);
        addText(new StringBuffer().append(userProfile.getCountryName()).append(", ").append(userProfile.getCityName()).toString(), Resources.textStyle);
        addText("Friends: ", Resources.textStyle);
        addText(new StringBuffer().append("").append(userProfile.getFriendCount()).toString(), Resources.textStyle);
        // Example: flags 3 add both Send message and Add to contacts, and 0 adds neither.
        if ((commandFlags & 1) != 0) {
            addCommand(Commands.sendMessageCommand);
        }
        if ((commandFlags & 2) != 0) {
            addCommand(Commands.addToContactsCommand);
        }
        if (userProfile.getFriendCount() > 0) {
            addCommand(Commands.viewFriendsCommand);
        }
        addCommand(Commands.backCommand);
        setCommandListener(this);
    }

    @Override // javax.microedition.lcdui.CommandListener
    public void commandAction(Command command, Displayable displayable) {
        if (command == Commands.backCommand) {
            if (this.previous != null) {
                AppController.getInstance().showScreen(this.previous);
            } else {
                AppController.getInstance().dispatchEvent(null, 212);
            }
        }
        // Add to contacts sends only the username and this form as parent, as event 914.
        if (command == Commands.addToContactsCommand) {
            RequestParams requestParams = new RequestParams();
            requestParams.put("user", this.user.getName());
            requestParams.put("parent", this);
            AppController.getInstance().dispatchEvent(requestParams, 914);
        }
        if (command == Commands.sendMessageCommand) {
            RequestParams messageParams = new RequestParams();
            messageParams.put("to", this.user.getName());
            messageParams.put("parent", this);
            AppController.getInstance().dispatchEvent(messageParams, 306);
        }
        if (command == Commands.viewFriendsCommand) {
            RequestParams friendsParams = new RequestParams();
            // The friends request asks for small mobile-format images with the app's image
            // extension. It uses event 928, the same event PagedResultsList uses for friend
            // paging.
            Hashtable query = new Hashtable();
            query.put("username", this.user.getName());
            query.put("IMAGEFORMAT", "mobile");
            query.put("IMAGESIZE", "small");
            query.put("IMAGEEXTENSION", AppController.imageExtension);
            friendsParams.put("data", query);
            AppController.getInstance().dispatchEvent(friendsParams, 928);
        }
    }

    /**
     * Raw data callbacks are ignored; only images update the form.
     */
    @Override
    public void onData(byte[] data) {
    }

    @Override
    public void onImage(Image image, String source, int id) {
        this.photo.setImage(image);
    }
}
