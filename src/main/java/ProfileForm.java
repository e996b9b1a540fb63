import java.util.Calendar;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Read-only profile view. The commands shown depend on commandFlags and the friend count.
 */
public class ProfileForm extends BaseForm implements CommandListener, ResponseListener {
    public ImageField photo = new ImageField("", null, 1, "");
    public Displayable previous = null;
    public UserProfile user = null;

    public ProfileForm(Displayable displayable, UserProfile userProfile, int commandFlags) {
        super("MobiK", Resources.formStyle);
        this.previous = displayable;
        this.user = userProfile;
        addText("User profile", Resources.headingStyle);
        // Padding 2 and 1 pick different placeholder photos. Any other value shows no placeholder.
        if (userProfile.getPadding() == 2) {
            this.photo.setImage(Icons.emptyMailIcon);
        } else if (userProfile.getPadding() == 1) {
            this.photo.setImage(Icons.emptyIcon);
        }
        addItem(this.photo, Resources.imageStyle);
        addText("Username: ", Resources.textStyle);
        addText(userProfile.getName(), Resources.textStyle);
        addText("Name: ", Resources.textStyle);
        addText(new StringBuffer().append(userProfile.getBody()).append(" ").append(userProfile.getDate()).toString(), Resources.textStyle);
        // Field 1 is Calendar.YEAR, so this subtracts the stored year from the current one. Ages
        // outside 0–99, such as when the year is 0, are not shown.
        int age = Calendar.getInstance().get(1) - userProfile.getRowSpan();
        if (age >= 0 && age < 100) {
            addText("Age: ", Resources.textStyle);
            addText(new StringBuffer().append("").append(age).toString(), Resources.textStyle);
        }
        addText("Location: ", Resources.textStyle);
        addText(new StringBuffer().append(userProfile.getUri()).append(", ").append(userProfile.getCode()).toString(), Resources.textStyle);
        addText("Friends: ", Resources.textStyle);
        addText(new StringBuffer().append("").append(userProfile.getMargin()).toString(), Resources.textStyle);
        // Bit 1 enables sending a message; bit 2 enables adding to contacts.
        if ((commandFlags & 1) != 0) {
            addCommand(Commands.sendMessageCommand);
        }
        if ((commandFlags & 2) != 0) {
            addCommand(Commands.addToContactsCommand);
        }
        // Viewing friends is offered only when the user has at least one.
        if (userProfile.getMargin() > 0) {
            addCommand(Commands.viewFriendsCommand);
        }
        addCommand(Commands.backCommand);
        setCommandListener(this);
    }

    @Override // javax.microedition.lcdui.CommandListener
    public void commandAction(Command command, Displayable displayable) {
        if (command == Commands.backCommand) {
            // Goes back to the screen that opened this form, or to the screen for event 212 when
            // none was given.
            if (this.previous != null) {
                AppController.getInstance().showScreen(this.previous);
            } else {
                AppController.getInstance().dispatchEvent(null, 212);
            }
        }
        if (command == Commands.addToContactsCommand) {
            RequestParams requestParams = new RequestParams();
            requestParams.put("user", this.user.getName());
            // Passing this form as parent lets replies reach it as a ResponseListener.
            requestParams.put("parent", this);
            AppController.getInstance().dispatchEvent(requestParams, 914);
        }
        if (command == Commands.sendMessageCommand) {
            RequestParams requestParams2 = new RequestParams();
            requestParams2.put("to", this.user.getName());
            requestParams2.put("parent", this);
            AppController.getInstance().dispatchEvent(requestParams2, 306);
        }
        if (command == Commands.viewFriendsCommand) {
            RequestParams requestParams3 = new RequestParams();
            Hashtable hashtable = new Hashtable();
            hashtable.put("username", this.user.getName());
            hashtable.put("IMAGEFORMAT", "mobile");
            hashtable.put("IMAGESIZE", "small");
            hashtable.put("IMAGEEXTENSION", AppController.imageExtension);
            requestParams3.put("data", hashtable);
            AppController.getInstance().dispatchEvent(requestParams3, 928);
        }
    }

    @Override
    public void onData(byte[] data) {
    }

    @Override
    public void onImage(Image image, String source, int id) {
        this.photo.setImage(image);
    }
}
