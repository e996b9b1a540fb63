/**
 * Holds one contact in one of two forms: a registered entry built from id, names, email and phone,
 * or an unregistered one carrying only a display name and a selection flag.
 */
public class ContactEntry {
	
	public String id;
	public String displayName;
	public String givenName;
	public String familyName;
	public String email;
	public String phoneNumber;
	public boolean registered;
	public boolean selected = false;
	
	public ContactEntry(String id, String name, String first, String last, String mail, String phone) {
		displayName = name;
		this.id = id;
		this.givenName = first;
		this.familyName = last;
		this.email = mail;
		this.phoneNumber = phone;
		registered = true;
	}
	
	public ContactEntry(String name, boolean selected) {
		displayName = name;
		this.selected = selected;
		registered = false;
	}

}
