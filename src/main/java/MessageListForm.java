/*
 * Lists messages in one of four layouts chosen by mode and maps list commands to controller
 * events. The constructor adds only Back; showMessages adds the message commands when there is at
 * least one message and records each message ID in messageIds, parallel to the rows. commandAction
 * looks up the selected row in that array.
 */
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class MessageListForm extends ChoiceList implements CommandListener {

	/**
	 * Values 0 to 3 pick the row layout; mode 0 also gets Reply, and the Back target after a
	 * delete depends on the mode.
	 */
	private int mode = -1;
	private String[] messageIds = null;

	public MessageListForm(String title, int mode) {
		super("MobiK", Choice.IMPLICIT, Resources.titleStyle);
		this.mode = mode;
		addCommand(Commands.backCommand);
		setCommandListener(this);
	}

	public void showMessages(Vector messages) {
		if (messages.size()>0) {
			addCommand(Commands.openCommand);
			addCommand(Commands.forwardCommand);
			setSelectCommand(Commands.openCommand);
			addCommand(Commands.deleteCommand);
			addCommand(Commands.deleteAllCommand);
			switch(mode) {
				case 0: addCommand(Commands.replyCommand); break;
				default:break;
			}
		} else {
			// With no messages, selecting the placeholder row acts as Back.
			setSelectCommand(Commands.backCommand);
		}

		if (messages.size()>0) {
			messageIds = new String[messages.size()];
			for (int i=0; i<messages.size(); i++) {
				SmsMessage msg = (SmsMessage)messages.elementAt(i);
				messageIds[i] = msg.getMessageId();
				// Mode 0 shows the sender, mode 1 the recipient and mode 2 both, each followed by
				// sent time and state; mode 3 shows only the sender and the abbreviated body.
				switch(mode) {
	    			case 0:
	    				appendItem(""
	    					+msg.getSender()+"\n"
	    					+msg.getSentTime()+" "
	    					+msg.getState()+"\n"
	    					+AppUtils.abbreviate(msg.getBody()),
	    					null,Resources.listItemStyle); break;
		    		case 1:	
		    			appendItem(""
		    				+msg.getRecipient()+"\n"
		    				+msg.getSentTime()+" "
		    				+msg.getState()+"\n"
		    				+AppUtils.abbreviate(msg.getBody()),
		    				null,Resources.listItemStyle); break;
		    		case 2:
		    			appendItem(""
		    				+msg.getSender()+" -> "+msg.getRecipient()+"\n"
		    				+msg.getSentTime()+" "
		    				+msg.getState()+"\n"
		    				+AppUtils.abbreviate(msg.getBody()),
		    				null,Resources.listItemStyle); break;
		    		case 3:
		    			appendItem(""
		    				+msg.getSender()+"\n"
		    				+AppUtils.abbreviate(msg.getBody()),
		    				null,Resources.listItemStyle); break;		    				
				}
			}
		} else {
			// The placeholder leaves messageIds null, which the open, forward and reply handlers
			// check for.
			appendItem("No messages\n ",null,Resources.listItemStyle);
		}
	}

	public void commandAction(Command c, Displayable d) {
		if (c == Commands.openCommand) {
			if (messageIds != null) {
				int selected = getSelectedIndex();
				RequestParams params = new RequestParams();
				System.out.println("selected:"+selected);
				params.put("id", messageIds[selected]);
				params.put("parent", this);
				// Open passes a fixed action value of 7 along with the message ID for event 300.
				params.put("action", new Integer(7));
				AppController.getInstance().dispatchEvent(
					params, 300);
			}
		}
		if (c == Commands.deleteCommand) {
			int selected = getSelectedIndex();
			RequestParams params = new RequestParams();
			System.out.println("selected:"+selected);
			params.put("id", messageIds[selected]);
			// After the delete the controller goes back to event 200 for mode 0, 202 for mode 1
			// and 904 otherwise; delete-all uses the same mapping.
			if (mode == 0)
				params.put("back", new Integer(200));
			else if (mode == 1)
				params.put("back", new Integer(202));
			else params.put("back", new Integer(904));
			AppController.getInstance().dispatchEvent(
				params, 301);
		}
		if (c == Commands.deleteAllCommand) {
			RequestParams params = new RequestParams();
			// Delete-all sends the whole ID array, not a selection.
			params.put("messages", messageIds);
			if (mode == 0)
				params.put("back", new Integer(200));
			else if (mode == 1)
				params.put("back", new Integer(202));
			else params.put("back", new Integer(904));
			AppController.getInstance().dispatchEvent(
				params, 922);

		}
		if (c == Commands.forwardCommand) {
			if (messageIds != null) {
				int selected = getSelectedIndex();
				// IDs starting with "r" are not forwarded or replied to; the command does nothing
				// for them.
				if (!messageIds[selected].startsWith("r")) {
					RequestParams params = new RequestParams();
					params.put("id", messageIds[selected]);
					params.put("parent", this);
					AppController.getInstance().dispatchEvent(
						params, 303);
				}
			}
		}
		if (c == Commands.replyCommand) {
			if (messageIds != null) {
				int selected = getSelectedIndex();
				if (!messageIds[selected].startsWith("r")) {
					RequestParams params = new RequestParams();
					params.put("id", messageIds[selected]);
					params.put("parent", this);
					AppController.getInstance().dispatchEvent(
						params, 302);
				}
			}
		}
		if (c == Commands.backCommand) {
			AppController.getInstance().dispatchEvent(null, 
				904);
		}
	}
}
