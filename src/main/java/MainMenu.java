/*
 * Builds the main menu as an implicit list of five entries and turns each choice into an
 * AppController event with no parameters. The event number depends only on the selected index, so
 * the order of the appendItem calls must match the switch cases below. Logout sends its own event
 * whatever item is selected.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class MainMenu extends ChoiceList implements CommandListener  {
public MainMenu() {
		super("MobiK", Choice.IMPLICIT, Resources.MENU_STYLE);
		addCommand(Commands.selectCommand);
		addCommand(Commands.logoutCommand);
		// Making selectCommand the implicit select command means picking an item delivers
		// selectCommand to commandAction.
		setSelectCommand(Commands.selectCommand);		
		setCommandListener(this);
		
		appendItem("Invite a friend",Icons.inviteIcon,Resources.ITEM_STYLE); 
		appendItem("Free SMS",Icons.composeIcon, Resources.ITEM_STYLE);
		appendItem("Contacts ",Icons.contactsIcon, Resources.ITEM_STYLE);
		appendItem("Search",Icons.searchIcon, Resources.ITEM_STYLE);
		appendItem("Settings",Icons.settingsIcon, Resources.ITEM_STYLE);
	
		
	}

	public void commandAction(Command c, Displayable d) {
		if(c == Commands.selectCommand) {
			
		
			// An index with no case, such as -1 when nothing is selected, dispatches nothing.
			switch(this.getSelectedIndex()) {
			
				//invite friend
				case 0:	
					AppController.getInstance().dispatchEvent(null,  401);
					break;
					
				// free sms
				case 1:
					AppController.getInstance().dispatchEvent(null, 904);
					break;
					
				//contacts
				case 2:
					AppController.getInstance().dispatchEvent(null, 204 );
					break;
				// search
				case 3:
					AppController.getInstance().dispatchEvent(null,   403);
					break;
					
				// settings
				case 4: 
					AppController.getInstance().dispatchEvent(null,  216);
					break;
			}
		}
		
		if(c == Commands.logoutCommand) {
			AppController.getInstance().dispatchEvent(null, 101);
		}
	}
}
