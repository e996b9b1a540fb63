/*
 * Collects community search criteria (gender, age range, country, city and names) and dispatches
 * them as a data Hashtable through AppController. Country and city entries arrive from outside
 * through setCountries and setCitiesAndCarriers. Choosing a new country cuts the city popup back
 * to its placeholder, and a later message from that popup while it holds only the placeholder
 * requests the cities of the stored country. Each popup keeps a "(please select)" entry at index
 * 0, so selected indexes are shifted by one when mapped back to the country and city Vectors. A
 * search only proceeds once a country is chosen; otherwise the form is rebuilt with the country
 * popup in its error style.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public class SearchForm extends BaseForm implements CommandListener, MessageCallback, ItemListener {

	/**
	 * Set by setCountries; it guards the index lookups into countries, which stays null until
	 * then.
	 */
	private boolean countriesLoaded = false;

	private ChoiceField genderChoice = new ChoiceField("", Choice.EXCLUSIVE);
	private ChoiceField countryChoice = new ChoiceField("", Choice.POPUP);
	private ChoiceField cityChoice = new ChoiceField("", Choice.POPUP);
	private ChoiceField minAgeChoice = new ChoiceField("", Choice.POPUP);
	private ChoiceField maxAgeChoice = new ChoiceField("", Choice.POPUP);

	public InputField firstNameField = new InputField("", "", 30, TextField.ANY);
	public InputField lastNameField = new InputField("", "", 30, TextField.ANY);
	public InputField userNameField = new InputField("", "", 30, TextField.ANY);
	public InputField notesField = new InputField("", "", 100, TextField.ANY);

	/**
	 * Index of the country whose cities were last reset for; -1 after the placeholder is chosen,
	 * which blocks city requests.
	 */
	private int lastCountryIndex = 0;

	// Style switches for the name fields
	public boolean firstNameValid = true;
	public boolean lastNameValid = true;
	public boolean userNameValid = true;
	public boolean notesValid = true;

	/**
	 * The age choices run from minAge to maxAge inclusive, giving 71 entries after the
	 * placeholder, so index i stands for age i + 14.
	 */
	private final int minAge = 15;
	private final int maxAge = 85;

	private Vector countries = null;
	private Vector cities = null;

	private boolean genderSelected = true;
	private boolean showAgeRange = true;

	private boolean countrySelected = true;
	private boolean citySelected = true;

	public SearchForm() {
		super("MobiK", Resources.FORM_STYLE);

		// Push in ages
		minAgeChoice.appendItem("(please select)", null, Resources.LIST_ITEM_STYLE);
		cityChoice.appendItem("(please select)", null, Resources.LIST_ITEM_STYLE);
		maxAgeChoice.appendItem("(please select)", null, Resources.LIST_ITEM_STYLE);
		for (int i = minAge; i <= maxAge; i++) {
			minAgeChoice.appendItem("" + i, null, Resources.LIST_ITEM_STYLE);
			maxAgeChoice.appendItem("" + i, null, Resources.LIST_ITEM_STYLE);
		}

		genderChoice.appendItem("  All", null, Resources.OPTION_ITEM_STYLE);
		genderChoice.appendItem("  Male", null, Resources.OPTION_ITEM_STYLE);
		genderChoice.appendItem("  Female", null, Resources.OPTION_ITEM_STYLE);
		// Index 0 ("All") makes the search send an empty gender value.
		genderChoice.setSelectedIndex(0, true);

		buildForm();

		addCommand(Commands.searchCommand);
		addCommand(Commands.resetCommand);
		addCommand(Commands.backCommand);
		setCommandListener(this);
		setMessageCallback(this);

		DisplayManager.setFocus(this, genderChoice);
	}

	/**
	 * (Re)-builds main form
	 */
	private void buildForm() {
		clear();

		addText("Search the MobiK Community Network", Resources.TITLE_STYLE);

		addText("Gender: ", Resources.LABEL_STYLE);
		if (genderSelected) {
			addItem(genderChoice, Resources.CHOICE_STYLE);
		} else {
			addItem(genderChoice, Resources.CHOICE_ERROR_STYLE);
		}

		addText("Age range : ", Resources.LABEL_STYLE);
		addItem(minAgeChoice, Resources.POPUP_STYLE);

		addText("", Resources.LABEL_STYLE);
		addItem(maxAgeChoice, Resources.POPUP_STYLE);

		addText("Country: ", Resources.LABEL_STYLE);
		if (countrySelected) {
			addItem(countryChoice, Resources.POPUP_STYLE);
		} else {
			addItem(countryChoice, Resources.POPUP_ERROR_STYLE);
		}

		addText("Nearest City: ", Resources.LABEL_STYLE);
		if (citySelected) {
			addItem(cityChoice, Resources.POPUP_STYLE);
		} else {
			addItem(cityChoice, Resources.POPUP_ERROR_STYLE);
		}

		addText("First Name: ", Resources.LABEL_STYLE);
		if (firstNameValid) {
			addItem(firstNameField, Resources.INPUT_STYLE);
		} else {
			addItem(firstNameField, Resources.INPUT_ERROR_STYLE);
		}

		addText("Last Name: ", Resources.LABEL_STYLE);
		if (lastNameValid) {
			addItem(lastNameField, Resources.INPUT_STYLE);
		} else {
			addItem(lastNameField, Resources.INPUT_ERROR_STYLE);
		}

		addText("User Name: ", Resources.LABEL_STYLE);
		if (userNameValid) {
			addItem(userNameField, Resources.INPUT_STYLE);
		} else {
			addItem(userNameField, Resources.INPUT_ERROR_STYLE);
		}
	}

	public void commandAction(Command command, Displayable disp) {

		if (command == Commands.searchCommand) {
			updateCountrySelected();

			if (countrySelected) {
				RequestParams params = new RequestParams();
				Hashtable data = new Hashtable();
				data.put("username", AppController.getInstance().currentUser.getName());
				data.put("search_FIRST_NAME", firstNameField.getText());
				data.put("search_LAST_NAME", lastNameField.getText());
				data.put("search_USER_NAME", userNameField.getText());

				String id = "";
				int currentIndex = countryChoice.getSelectedIndex();
				// Index 0 is the placeholder, so index n maps to countries element n - 1; before
				// the countries are loaded an empty ID is sent.
				if (currentIndex > 0 && countriesLoaded) {
					Hashtable h = (Hashtable) countries.elementAt(currentIndex - 1);
					id = (String) h.get("ID");
				}
				data.put("search_P_COUNTRY_ID", id);

				id = "";
				currentIndex = cityChoice.getSelectedIndex();
				if (currentIndex > 0 && countriesLoaded && cities != null) {

					Hashtable h = (Hashtable) cities.elementAt(currentIndex - 1);
					id = (String) h.get("ID");
				}
				data.put("search_P_METRO_ID", id);

				// Male (index 1) is sent as "2" and Female (index 2) as "1"; "All" sends an empty
				// string.
				boolean[] selectedFlags = new boolean[3];
				genderChoice.readSelection(selectedFlags);
				if (selectedFlags[1]) {
					data.put("search_GENDER", "2");
				} else if (selectedFlags[2]) {
					data.put("search_GENDER", "1");
				} else {
					data.put("search_GENDER", "");
				}

				int ageIndex = minAgeChoice.getSelectedIndex();
				if (ageIndex > 0) {
					// Index 1 gives 1 + 15 - 1 = 15 and index 71 gives 85; the placeholder sends
					// an empty value.
					data.put("search_YEAR_MIN", "" + (minAgeChoice.getSelectedIndex() + minAge - 1));
				} else {
					data.put("search_YEAR_MIN", "");
				}

				ageIndex = maxAgeChoice.getSelectedIndex();
				if (ageIndex > 0) {
					data.put("search_YEAR_MAX", "" + (maxAgeChoice.getSelectedIndex() + minAge - 1));
				} else {
					data.put("search_YEAR_MAX", "");
				}

				data.put("IMAGEFORMAT", "mobile");
				data.put("IMAGESIZE", "small");
				data.put("IMAGEEXTENSION", AppController.imageExtension);
				params.put("data", data);

				// Search request
				AppController.getInstance().dispatchEvent(params, 909);
			} else {
				buildForm();
			}
		}

		if (command == Commands.backCommand) {
			// Back from any other displayable returns to this form; only Back from the form itself
			// leaves it.
			if (disp != this) {
				AppController.getInstance().showScreen(this);
			} else {
				// Back to the contacts screen
				AppController.getInstance().dispatchEvent(null, 212);
			}
		}

	}

	public void onMessage(FormItem item) {
		if (item == countryChoice) {
			int currentIndex = countryChoice.getSelectedIndex();

			// A newly chosen country empties the city popup down to its placeholder, which sets up
			// the city request below; choosing the same country again keeps the loaded cities.
			if (currentIndex > 0 && countriesLoaded && currentIndex != lastCountryIndex) {
				lastCountryIndex = currentIndex;
				cityChoice.clear();
				cityChoice.appendItem("(please select)", null, Resources.LIST_ITEM_STYLE);
			} else if (currentIndex == 0) {
				lastCountryIndex = -1;
				cityChoice.clear();
			}
		}

		if (item == cityChoice) {
			// Size 1 means only the placeholder is present, so the cities of the stored country
			// are requested, with this form passed along in the params.
			if (cityChoice.size() == 1 && lastCountryIndex > 0) {
				Hashtable h = (Hashtable) countries.elementAt(lastCountryIndex - 1);
				String countryId = (String) h.get("ID");
				RequestParams params = new RequestParams();
				params.put("id", countryId);
				params.put("form", this);
				// Request the cities of the selected country
				AppController.getInstance().dispatchEvent(params, 902);
			}
		}
	}

	public void setCountries(Vector countries) {
		// Once loaded, later calls are ignored, even with a different Vector.
		if (!countriesLoaded) { // Only build if needed
			this.countries = countries;
			countryChoice.clear();
			countryChoice.appendItem("(please select)", null, Resources.LIST_ITEM_STYLE);
			for (Enumeration entries = countries.elements(); entries.hasMoreElements();) {
				Hashtable h = (Hashtable) entries.nextElement();
				countryChoice.appendItem((String) h.get("NAME"), null, Resources.LIST_ITEM_STYLE);
			}
			countriesLoaded = true;
		}
	}

	/**
	 * Replaces the city entries with each Hashtable's NAME after a fresh placeholder; a null
	 * Vector leaves only the placeholder.
	 */
	public void setCitiesAndCarriers(Vector cities, Vector carriers) {
		cityChoice.clear();
		this.cities = cities;
		cityChoice.appendItem("(please select)", null, Resources.LIST_ITEM_STYLE);
		if (this.cities != null) {
			for (Enumeration entries = this.cities.elements(); entries.hasMoreElements();) {
				Hashtable h = (Hashtable) entries.nextElement();
				cityChoice.appendItem((String) h.get("NAME"), null, Resources.LIST_ITEM_STYLE);
			}
		}
		// When any city arrived the first one is selected, and the size above 1 keeps onMessage
		// from requesting the cities again.
		if (cityChoice.size() > 1) {
			cityChoice.setSelectedIndex(1, true);
		}
	}

	/**
	 * Only the country is checked; gender, ages, city and names may all stay empty.
	 */
	private void updateCountrySelected() {
		int selectedIndex = countryChoice.getSelectedIndex();
		if (selectedIndex > 0) {
			countrySelected = true;
		} else {
			countrySelected = false;
		}
	}

}
