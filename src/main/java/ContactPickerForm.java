/*
 * Shows a checkbox list of contacts and turns commands into controller events, or into a call back
 * to a compose screen. The constructor picks the commands: fixed mode offers OK and Add, otherwise
 * Add plus send, view, sort, call and delete when the list is non-empty, with Back in both.
 * populate appends one row per contact in vector order, so every selection index read in
 * commandAction maps straight to a contacts element.
 */
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class ContactPickerForm extends BaseForm implements CommandListener {
	
	/**
	 * Row i stands for contacts element i only while populate has been run since the vector last
	 * changed.
	 */
	private ChoiceField contactList = new ChoiceField("", Choice.MULTIPLE);
	private Vector contacts=null;
	/**
	 * Screen that receives the picked recipients or is returned to; when null, Back dispatches
	 * event 212 instead.
	 */
	private ComposeSmsScreen callback = null;
	
	
	public ContactPickerForm(Vector contacts, 
			ComposeSmsScreen callback, boolean fixed) {
		super("MobiK", Resources.titleStyle);
		this.contacts = contacts;
		this.callback = callback;
		if (fixed) {
			if (contacts.size()>0)
				addCommand(Commands.okCommand);
			addCommand(Commands.addContactCommand);
		} else 	{
			addCommand(Commands.addContactCommand);
			if (contacts.size()>0) {
				addCommand(Commands.sendMessageCommand);
				addCommand(Commands.viewCommand);
				addCommand(Commands.sortCommand);
				addCommand(Commands.callCommand);
				addCommand(Commands.deleteCommand);
			}
		}
		addCommand(Commands.backCommand);
		setCommandListener(this);
	}
	
	public void populate() {
		System.out.println("CONTACTS INIT");
		clear();
		addText("Select MobiK contact",Resources.labelStyle);
		contactList.clear();
		if (contacts.size()>0) {
			for (int i=0; i<contacts.size(); i++)  {
				ContactEntry entry = (ContactEntry)contacts.elementAt(i);
				// Registered entries show given and family name, unregistered ones their display
				// name, each indented by two spaces.
				if (entry.registered)
					contactList.appendItem("  "+ entry.givenName + " " + entry.familyName, 
							null, Resources.itemStyle);
				else
					contactList.appendItem("  "+ entry.displayName, 
							null, Resources.itemStyle);
			}
			addItem(contactList,Resources.fieldStyle);	
		} else {
			addText("no contacts",Resources.labelStyle);
		}
	}

	public void commandAction(Command c, Displayable d) {
		if (c == Commands.okCommand) {
			boolean selected[] = new boolean[contacts.size()];
			contactList.readSelection(selected);
			String recipients = "";
			int count = 0;
			for (int i = 0; i < contacts.size(); i++) {
				ContactEntry entry = (ContactEntry) contacts.elementAt(i);
				// Recipients are joined with a comma and space, registered ones by phone number,
				// others by display name; a registered entry with phone 100 followed by an
				// unregistered Ann gives "100, Ann".
				if (selected[i]) {
					if (count > 0)
						recipients = recipients + ", ";
					if (entry.registered)
						recipients += entry.phoneNumber;
					else
						recipients += entry.displayName;
					count++;
				}
			}
			if (count > 0)
				callback.addRecipients(recipients);
			else
				AppController.getInstance().showScreen(callback);
			
		}
		if (c == Commands.backCommand) {
			if (callback != null)
				AppController.getInstance().showScreen(callback);
			else
				AppController.getInstance().dispatchEvent(null, 212);	
		}
		// View and call act only on the first checked entry, as returned by selectedIndex; with
		// nothing checked they do nothing.
		if (c == Commands.viewCommand && selectedIndex() >= 0) {
			ContactEntry entry = (ContactEntry) contacts.elementAt(selectedIndex());
			// An unregistered entry is wrapped in a new UserProfile holding only its name and sent
			// with event 213; a registered one is sent as the entry itself with event 927.
			if (!entry.registered) {
				RequestParams params = new RequestParams();
				UserProfile profile = new UserProfile();
				profile.setName(entry.displayName);
				params.put("account", profile);
				params.put("username", profile.getName());
				params.put("parent", this);
				AppController.getInstance().dispatchEvent(params, 213);
			} else {
				RequestParams params = new RequestParams();
				params.put("user",entry);
				params.put("parent", this);
				AppController.getInstance().dispatchEvent(params, 927);
			}
		}
		if (c == Commands.callCommand && selectedIndex() >= 0) {
			ContactEntry entry = (ContactEntry) contacts.elementAt(selectedIndex());
			if (entry.registered) {
				// The tel: prefix makes platformRequest ask the device to dial; unregistered
				// entries are never dialled, and any failure is ignored.
				String phone = "tel:"+entry.phoneNumber;
				try {
					epay.instance.platformRequest(phone);
				} catch (Exception e) {}
			}
			
		}
		if (c == Commands.sendMessageCommand) {
			RequestParams params = new RequestParams();
			boolean selected[] = new boolean[contacts.size()];
			contactList.readSelection(selected);
			String recipients = "";
			int count = 0;
			for (int i=0; i<contacts.size(); i++) {
				ContactEntry entry = (ContactEntry)contacts.elementAt(i);
				if (selected[i]) {
					if (count>0) recipients = recipients + ", ";
					if (entry.registered) recipients += entry.phoneNumber;
					else recipients += entry.displayName;
					count++;
				}
			}
			// Unlike OK, this path dispatches event 306 even when nothing is checked, passing an
			// empty recipient string.
			params.put("to", recipients);
			params.put("parent", this);
			AppController.getInstance().dispatchEvent(params, 306);
		}
		if (c == Commands.deleteCommand) {
			RequestParams params = new RequestParams();
			int count = 0;
			boolean selected[] = new boolean[contacts.size()];
			contactList.readSelection(selected);
			Vector ids = new Vector();
			for (int i=0; i<contacts.size(); i++) {
				ContactEntry entry = (ContactEntry)contacts.elementAt(i);
				if (selected[i]) {
					// Unregistered entries are dropped from both the delete set and the count, so
					// event 915 fires only when at least one registered entry is checked.
					if (!entry.registered) {
						selected[i] = false;
						continue;
					}
					ids.addElement(entry);
				}
				if (selected[i]) count++;
			}
			if (count>0) {
				params.put("users", ids);
				params.put("parent", this);
				AppController.getInstance().dispatchEvent(params, 915);
			}
		}
		if (c == Commands.addContactCommand) {
			RequestParams params = new RequestParams();
			params.put("parent", this);
			AppController.getInstance().dispatchEvent(params, 924);
		}
		if (c == Commands.sortCommand) {
			// Flips the store's sort direction and resorts before rebuilding the rows, so each
			// press reverses the order.
			AppController.getInstance().contactStore.sortDescending = 
				!AppController.getInstance().contactStore.sortDescending;
			AppController.getInstance().contactStore.sort();	
			populate();
		}
	}
	
	/**
	 * Returns the index of the first checked row, or -1 when none is checked.
	 */
	private int selectedIndex() {
		boolean selected[] = new boolean[contacts.size()];
		contactList.readSelection(selected);
		for (int i=0; i<selected.length; i++) if (selected[i]) return i;
		return -1;
	}
}
