/*
 * Drives a personal-details form with two modes: mode 0 is the second step of sign-up, taking
 * name, username, password and email from the AccountForm passed in, and mode 1 edits an existing
 * UserProfile, prefilling fields and ids from it. Country options arrive through setCountries,
 * which must run before either submit path proceeds because optionsLoaded gates them; picking a
 * country dispatches event 902, and setCitiesAndCarriers then fills the dependent lists. On submit
 * the validate methods set per-field flags, buildForm redraws each field in a valid or invalid
 * style from those flags, and a valid form is packed into a Hashtable and dispatched as event 903
 * or 911. Images arrive through onImage or onData and only the mode 1 submit path attaches one.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

public class BasicInfoForm extends BaseForm implements CommandListener, MessageCallback, ItemListener, CommandHandler, ResponseListener
{
  private String imagePath = "";
  private int imageSize = 0;
  /**
   * Raw bytes from onData; when non-null, the submit path sends them as an array instead of a file
   * read from imagePath.
   */
  private byte imageData[] = null;
  /**
   * Set only by setCountries; until then register and submit return at once and country changes in
   * onMessage are ignored.
   */
  private boolean optionsLoaded = false;
  
  /* Step 2 components */
  private ChoiceField genderField = new ChoiceField("", Choice.EXCLUSIVE);
  /**
   * Each POPUP list gets a placeholder at index 0, so list entry i matches element i-1 of the
   * Vector that filled it.
   */
  private ChoiceField countryField = new ChoiceField("", Choice.POPUP);
  private ChoiceField cityField = new ChoiceField("", Choice.POPUP);
  private ChoiceField carrierField = new ChoiceField("", Choice.POPUP);
  /**
   * Index 0 is the "(month)" placeholder, so the selected index equals the month number 1–12 that
   * is sent as P_DOB_MONTH.
   */
  private ChoiceField monthField = new ChoiceField("", Choice.POPUP);
  
  /**
   * Numeric and capped at 2 characters; validateDay still checks the 1–31 range.
   */
  private InputField dayField = new InputField("DD ", "", 2, TextField.NUMERIC);
  private InputField yearField = new InputField("YYYY ", "", 4, TextField.NUMERIC);
  private InputField postcodeField = new InputField("", "", 15, TextField.NUMERIC);
  private InputField mobileField = new InputField("", "", 30, TextField.PHONENUMBER);
  public ImageField imageView = new ImageField("", null, Item.LAYOUT_LEFT, "");
  
  private AccountForm registration; // 1st step
  
  /**
   * Country index that last triggered a city and carrier request; onMessage skips a repeat of the
   * same index, and -1 after the placeholder makes the next real pick reload.
   */
  private int lastCountryIndex = 0;
  private int mode = 0; /* 0 - registration | 1 - personal */
  /**
   * Entry 0 means include the image; onImage and onData switch it to entry 0 when an image
   * arrives.
   */
  private ChoiceField imageIncludedField =  new ChoiceField("", Choice.EXCLUSIVE);
  private StatusLabel imageFileLabel = new StatusLabel("", "", Item.BUTTON);
  public StatusLabel termsLink = new StatusLabel(null, "www.zentro.example/terms.htm", Resources.LINK_STYLE);
  public StatusLabel privacyLink = new StatusLabel(null, "www.zentro.example/privacy.htm", Resources.LINK_STYLE);
  /**
   * Set only by the second constructor, so it stays null in mode 0.
   */
  public UserProfile account = null;
  public boolean withImage = false;
  
  
  /* Lists */
  private Vector countries = null;
  private Vector cities = null;
  private Vector carriers = null;
  
  /**
   * Ids to select when the matching list arrives; -1 means none, and each is reset to -1 after its
   * first match so later reloads do not force it again.
   */
  public int preselectCountryId = -1;
  public int preselectCityId = -1;
  public int preselectCarrierId = -1;
  
  /* Validation */
  public boolean mobileFilled =true;
  /**
   * Every flag starts true so the first buildForm draws all fields in their valid style.
   */
  private boolean genderValid = true;
  private boolean monthValid = true;
  private boolean dayValid = true;
  private boolean yearValid = true;
  private boolean countryValid = true;
  private boolean cityValid = true;
  private boolean postcodeValid = true;
  private boolean carrierValid = true;
  private boolean mobileValid = true;
  /**
   * True only when an image was picked or captured in this session; a photo already on the profile
   * leaves it false.
   */
  public boolean imageSelected = false;
  
  /**
   * Creates a new <code>BasicInfoForm</code> object
   */
  public BasicInfoForm(AccountForm registration, boolean withImage)
  {
    super("Zentro", Resources.FORM_STYLE);
    // Mode 0: the registration fields come from the first-step form, and no account or preselected
    // ids exist.
    mode = 0;
    this.registration = registration;
    this.withImage = withImage;
    
    // The placeholder keeps month numbering 1-based; validateMonth rejects index 0.
    monthField.appendItem("(month)", null, Resources.ITEM_STYLE);
    monthField.appendItem("January", null, Resources.ITEM_STYLE);
    monthField.appendItem("February", null, Resources.ITEM_STYLE);
    monthField.appendItem("March", null, Resources.ITEM_STYLE);
    monthField.appendItem("April", null, Resources.ITEM_STYLE);
    monthField.appendItem("May", null, Resources.ITEM_STYLE);
    monthField.appendItem("June", null, Resources.ITEM_STYLE);
    monthField.appendItem("July", null, Resources.ITEM_STYLE);
    monthField.appendItem("August", null, Resources.ITEM_STYLE);
    monthField.appendItem("September", null, Resources.ITEM_STYLE);
    monthField.appendItem("October", null, Resources.ITEM_STYLE);
    monthField.appendItem("November", null, Resources.ITEM_STYLE);
    monthField.appendItem("December", null, Resources.ITEM_STYLE);
    
    genderField.appendItem("  Male", null, Resources.CHOICE_STYLE);
    genderField.appendItem("  Female", null, Resources.CHOICE_STYLE);
    // Male is preselected, so validateGender passes unless the selection is cleared.
    genderField.setSelectedIndex(0, true);
    
    imageIncludedField.appendItem("  Yes", null, Resources.CHOICE_STYLE);
    imageIncludedField.appendItem("  No", null, Resources.CHOICE_STYLE);
    // Starts on "No" until an image is picked or captured.
    imageIncludedField.setSelectedIndex(1, true);
    
    imageFileLabel.setText("(no image)");
    
    // Only when images are supported does the label get the browse command with this form as
    // listener, so onCommand can open the file browser; focus then starts there.
    if(withImage) {
      imageFileLabel.setCommand(Commands.browseImagesCommand);
      imageFileLabel.setListener(this);
      DisplayManager.setFocus(this, imageFileLabel);
    } else {
      DisplayManager.setFocus(this, genderField);
    }
    
    // Nothing has been appended to the country list yet at this point; setCountries fills it later
    // and city and carrier lists come after that.
    buildForm();
    
    addCommand(Commands.registerCommand);
    addCommand(Commands.termsCommand);
    addCommand(Commands.backCommand);
    this.setCommandListener(this);
    setMessageCallback(this);
    
    // Both links are shown only on the terms screen, where their go-to command reaches onCommand.
    termsLink.setCommand(Commands.goToCommand);
    termsLink.setListener(this);
    privacyLink.setCommand(Commands.goToCommand);
    privacyLink.setListener(this);    


   
  }
  
  /**
   * Creates a new <code>BasicInfoForm</code> object
   */
  public BasicInfoForm(UserProfile account, boolean withImage)
  {
    super("Zentro", Resources.FORM_STYLE);
    this.account = account;
    
    // These ids are matched as strings against list "ID" values when setCountries and
    // setCitiesAndCarriers run.
    preselectCountryId = account.getCountryId();
    preselectCityId = account.getMetroId();
    preselectCarrierId = account.getCarrierId();
    
    mode = 1;
    this.withImage = withImage;
    
    monthField.appendItem("(month)", null, Resources.ITEM_STYLE);
    monthField.appendItem("January", null, Resources.ITEM_STYLE);
    monthField.appendItem("February", null, Resources.ITEM_STYLE);
    monthField.appendItem("March", null, Resources.ITEM_STYLE);
    monthField.appendItem("April", null, Resources.ITEM_STYLE);
    monthField.appendItem("May", null, Resources.ITEM_STYLE);
    monthField.appendItem("June", null, Resources.ITEM_STYLE);
    monthField.appendItem("July", null, Resources.ITEM_STYLE);
    monthField.appendItem("August", null, Resources.ITEM_STYLE);
    monthField.appendItem("September", null, Resources.ITEM_STYLE);
    monthField.appendItem("October", null, Resources.ITEM_STYLE);
    monthField.appendItem("November", null, Resources.ITEM_STYLE);
    monthField.appendItem("December", null, Resources.ITEM_STYLE);
    
    genderField.appendItem("  Male", null, Resources.CHOICE_STYLE);
    genderField.appendItem("  Female", null, Resources.CHOICE_STYLE);
    genderField.setSelectedIndex(0, true);
    

    imageIncludedField.appendItem("Yes", null, Resources.CHOICE_STYLE);
    imageIncludedField.appendItem("No", null, Resources.CHOICE_STYLE);
    imageIncludedField.setSelectedIndex(1, true);
    
    // A stored photo is previewed, named after the username, and "Yes" is preselected; it is not
    // uploaded again unless a new image is picked, since imageSelected stays false.
    if(account.getPhoto() != null)
    {
      imageFileLabel.setText(account.getName() + ".jpg");
      imageView.setImage(account.getPhoto());
      imageIncludedField.setSelectedIndex(0, true);
    }
    else 
    {
      imageFileLabel.setText("(no image)");
    }
    
    if(withImage) {
      imageFileLabel.setCommand(Commands.browseImagesCommand);
      imageFileLabel.setListener(this);
      DisplayManager.setFocus(this, imageFileLabel);
    } else {
      DisplayManager.setFocus(this, genderField);
    }
    
    buildForm();
    
    addCommand(Commands.submitCommand);
    addCommand(Commands.backCommand);
    this.setCommandListener(this);
    setMessageCallback(this);
    
    // Focus goes back to gender, overriding the image-label focus set just above.
    DisplayManager.setFocus(this, genderField);
    
    // the profile's gender: 2 is male (entry 0), 1 female (entry 1), as Submit sends them
    genderField.setSelectedIndex(account.getGender() == 1 ? 1 : 0, true);
    // Day and year are shown as plain numbers and go through the same validation as typed input.
    dayField.setText("" + account.getBirthDay());
    yearField.setText("" + account.getBirthYear());
    int month = account.getBirthMonth();
    // The stored month is used directly as the list index, matching the 1–12 index sent on submit;
    // 0 leaves the placeholder selected.
    monthField.setSelectedIndex(month, true);
    postcodeField.setText(account.getZipCode());
    
  }
  
  /** 
   * Build form for current mode
   */
  private void buildForm()
  {
    // Clears and re-adds every item so that style changes from the validity flags take effect; it
    // runs after each failed validation and after each list or image update.
    this.clear();
    
    switch(mode)
    {
      // Registration has no image rows; the remaining rows mirror mode 1.
      case 0: // Quick registration
        this.addText("Step 2 of 2: Personal Information", Resources.HEADING_STYLE);

        this.addText("Please complete your personal information.", Resources.TEXT_STYLE);
        
        this.addText("Gender: ", Resources.LABEL_STYLE);
        if(genderValid) this.addItem(genderField, Resources.VALID_CHOICE_STYLE);
        else this.addItem(genderField, Resources.INVALID_CHOICE_STYLE);
        
        
        this.addText("Date of Birth: ", Resources.LABEL_STYLE);
        if(monthValid) this.addItem(monthField, Resources.VALID_FIELD_STYLE);
        else this.addItem(monthField, Resources.INVALID_FIELD_STYLE);        
        this.addText("", Resources.LABEL_STYLE);
        if(dayValid) this.addItem(dayField, Resources.VALID_INPUT_STYLE);
        else this.addItem(dayField, Resources.INVALID_INPUT_STYLE);
        this.addText("", Resources.LABEL_STYLE);
        if(yearValid) this.addItem(yearField, Resources.VALID_INPUT_STYLE);
        else this.addItem(yearField, Resources.INVALID_INPUT_STYLE);

        
        this.addText("Country: ", Resources.LABEL_STYLE);
        if(countryValid) this.addItem(countryField, Resources.VALID_FIELD_STYLE);
        else this.addItem(countryField, Resources.INVALID_FIELD_STYLE);
        this.addText("Nearest City: ", Resources.LABEL_STYLE);
        if(cityValid) this.addItem(cityField, Resources.VALID_FIELD_STYLE);
        else this.addItem(cityField, Resources.INVALID_FIELD_STYLE);
        this.addText("Postcode: ", Resources.LABEL_STYLE);
        if(postcodeValid) this.addItem(postcodeField, Resources.VALID_INPUT_STYLE);
        else this.addItem(postcodeField, Resources.INVALID_INPUT_STYLE);
        this.addText("Carrier: ", Resources.LABEL_STYLE);
        if(carrierValid) this.addItem(carrierField, Resources.VALID_FIELD_STYLE);
        else this.addItem(carrierField, Resources.INVALID_FIELD_STYLE);
        
        this.addText("Mobile No: ", Resources.LABEL_STYLE);
        if(mobileValid) this.addItem(mobileField, Resources.VALID_INPUT_STYLE);
        else this.addItem(mobileField, Resources.INVALID_INPUT_STYLE);
        break;
        
       // User personal info
        
      case 1: 
        this.addText("Personal information.", Resources.HEADING_STYLE);
        
        // The preview row appears only once an image exists, whether from the profile or from
        // onImage or onData.
        if(imageView.getImage() != null)
        {
          this.addItem(imageView, Resources.TEXT_STYLE);
        }
        // Image rows appear only when the form was built with image support.
        if(withImage){
          this.addText("Incl. image: ", Resources.LABEL_STYLE);
          this.addItem(imageIncludedField, Resources.VALID_CHOICE_STYLE);
          this.addText("Image: ", Resources.LABEL_STYLE);
          this.addItem(imageFileLabel, Resources.IMAGE_STYLE);
        }

        this.addText("Gender: ", Resources.LABEL_STYLE);
        if(genderValid) this.addItem(genderField, Resources.VALID_CHOICE_STYLE);
        else this.addItem(genderField, Resources.INVALID_CHOICE_STYLE);
        
        this.addText("Date of Birth: ", Resources.LABEL_STYLE);
        if(monthValid) this.addItem(monthField, Resources.VALID_FIELD_STYLE);
        else this.addItem(monthField, Resources.INVALID_FIELD_STYLE);        
        this.addText("", Resources.LABEL_STYLE);
        if(dayValid) this.addItem(dayField, Resources.VALID_INPUT_STYLE);
        else this.addItem(dayField, Resources.INVALID_INPUT_STYLE);
        this.addText("", Resources.LABEL_STYLE);
        if(yearValid) this.addItem(yearField, Resources.VALID_INPUT_STYLE);
        else this.addItem(yearField, Resources.INVALID_INPUT_STYLE);

        
        this.addText("Country: ", Resources.LABEL_STYLE);
        if(countryValid) this.addItem(countryField, Resources.VALID_FIELD_STYLE);
        else this.addItem(countryField, Resources.INVALID_FIELD_STYLE);
        this.addText("Nearest City: ", Resources.LABEL_STYLE);
        if(cityValid) this.addItem(cityField, Resources.VALID_FIELD_STYLE);
        else this.addItem(cityField, Resources.INVALID_FIELD_STYLE);
        this.addText("Postcode: ", Resources.LABEL_STYLE);
        if(postcodeValid) this.addItem(postcodeField, Resources.VALID_INPUT_STYLE);
        else this.addItem(postcodeField, Resources.INVALID_INPUT_STYLE);
        this.addText("Carrier: ", Resources.LABEL_STYLE);
        if(carrierValid) this.addItem(carrierField, Resources.VALID_FIELD_STYLE);
        else this.addItem(carrierField, Resources.INVALID_FIELD_STYLE);
        
        this.addText("Mobile No: ", Resources.LABEL_STYLE);
        if(mobileValid) this.addItem(mobileField, Resources.VALID_INPUT_STYLE);
        else this.addItem(mobileField, Resources.INVALID_INPUT_STYLE);
      break;
     }
  }
  
  public void commandAction(Command command, Displayable displayable)
  {
      if(command == Commands.registerCommand)
      {
        boolean valid = false;
        // The index-to-Vector lookups below need country data, so the command is ignored until
        // setCountries has run.
        if(!optionsLoaded) return;
        
        // Every validator runs rather than stopping at the first failure, so all bad fields are
        // flagged in one redraw.
        validateGender();
        validateMonth();
        validateDay();
        validateYear();
        validateCountry();
        validateCity();
        validatePostcode();
        validateMobile();
        validateCarrier();

        valid = genderValid && mobileValid && dayValid && yearValid &&
                countryValid && cityValid && postcodeValid && monthValid &&
                carrierValid; 
        
        if(valid)
        {
          RequestParams request = new RequestParams();
          Hashtable data = new Hashtable();
          data.put("P_FIRST_NAME", registration.firstName.getText());
          data.put("P_LAST_NAME", registration.lastName.getText());
          data.put("P_USERNAME", registration.userName.getText());
          
          // The password goes into the data table only as the digest from Md5Digest, turned to
          // text by AppUtils.toHex; the typed text travels separately under "password" in the
          // request.
          String password = registration.password.getText();
          Md5Digest md5 = new Md5Digest();
          md5.update(password.getBytes(), 0, password.length());
          byte digest[] = new byte[md5.getDigestLength()];
          md5.doFinal(digest, 0);
          data.put("P_PASSWORD", new String(AppUtils.toHex(digest)));
          data.put("P_EMAIL", registration.email.getText());
          // Gender code: entry 0 (Male) sends 2, entry 1 (Female) sends 1, the same mapping the
          // second constructor reads back.
          data.put("P_GENDER", "" + (genderField.getSelectedIndex() == 0 ? 2 : 1));
          // The index doubles as the month number, e.g. March is index 3 and sends "3".
          data.put("P_DOB_MONTH", "" + monthField.getSelectedIndex());
          data.put("P_DOB_DAY", dayField.getText());
          data.put("P_DOB_YEAR", yearField.getText());
          data.put("P_PARENTNAME", "");
          
          // Index 0 is the placeholder, so a selected index of 3 reads element 2 of countries;
          // validateCountry has already ruled out index 0.
          int selected = countryField.getSelectedIndex();
          data.put("P_COUNTRY_ID", ((Hashtable) countries.elementAt(selected - 1)).get("ID"));
          
          selected = cityField.getSelectedIndex();
          data.put("P_METRO_ID", ((Hashtable) cities.elementAt(selected - 1)).get("ID"));
          
          selected = carrierField.getSelectedIndex();
          data.put("P_CARRIER_ID", ((Hashtable) carriers.elementAt(selected - 1)).get("ID"));
          
          data.put("P_ZIP", postcodeField.getText());
          data.put("P_MSISDN", mobileField.getText());
          
          request.put("data", data);
          request.put("password", password);
          
          // Event 903 carries the whole registration; if any check failed, buildForm redraws the
          // form with invalid styles instead.
          AppController.getInstance().dispatchEvent(request, 903);
        }
        else
        {
          buildForm();
        }
        
      }
      // Profile update path: same checks and fields as registration, but name, username and email
      // come from the account and the password is sent empty.
      if(command == Commands.submitCommand)
      {
        boolean valid = false;
        if(!optionsLoaded) return;
        
        validateGender();
        validateMonth();
        validateDay();
        validateYear();
        validateCountry();
        validateCity();
        validatePostcode();
        validateMobile();
        validateCarrier();

        valid = genderValid && mobileValid && dayValid && yearValid &&
                countryValid && cityValid && postcodeValid && monthValid &&
                carrierValid; 
        
        if(valid)
        {
          RequestParams request = new RequestParams();
          Hashtable data = new Hashtable();
          data.put("P_FIRST_NAME", account.getFirstName());
          data.put("P_LAST_NAME", account.getLastName());
          data.put("P_USERNAME", account.getName());
          
          data.put("P_PASSWORD", "");
          data.put("P_EMAIL", account.getEmail());
          data.put("P_GENDER", "" + (genderField.getSelectedIndex() == 0 ? 2 : 1));
          data.put("P_DOB_MONTH", "" + monthField.getSelectedIndex());
          data.put("P_DOB_DAY", dayField.getText());
          data.put("P_DOB_YEAR", yearField.getText());
          data.put("P_PARENTNAME", "");
          
          int selected = countryField.getSelectedIndex();
          data.put("P_COUNTRY_ID", ((Hashtable) countries.elementAt(selected - 1)).get("ID"));
          
          selected = cityField.getSelectedIndex();
          data.put("P_METRO_ID", ((Hashtable) cities.elementAt(selected - 1)).get("ID"));
          
          selected = carrierField.getSelectedIndex();
          data.put("P_CARRIER_ID", ((Hashtable) carriers.elementAt(selected - 1)).get("ID"));
          
          data.put("P_ZIP", postcodeField.getText());
          data.put("P_MSISDN", mobileField.getText());
          // Visibility is carried over from the profile unchanged, as "1" or "0".
          data.put("P_VISIBLE", account.isVisible() ? "1" : "0");
          
          request.put("data", data);
          
          // readSelection fills one flag per entry, so flags[0] is true when "Yes" is chosen.
          boolean flags[] = new boolean[2];
          
          imageIncludedField.readSelection(flags);
          System.out.println("0 "+flags[0]);
          System.out.println("1 "+flags[1]);
          
          if(flags[0]){
            // An image is attached only if one was picked in this session; captured bytes from
            // onData take precedence over the file path set by onImage.
            if(imageSelected && imagePath != null && imagePath.length() > 0) {        
              request.put("image", imageView.getImage());
              request.put("account", account);
              if(imageData != null) {
                request.put("image_type", "array");
                request.put("array", imageData);
              } else {
                request.put("image_type", "file");
                request.put("file", new FileItem(imagePath));
              }
            } else {
              // Every submission carries an image_type of "array", "file" or "none".
              request.put("image_type", "none");          
            }
          } else {
            request.put("image_type", "none");
          }          
          AppController.getInstance().dispatchEvent(request, 911);
        }
        else
        {
          buildForm();
        }
        
      }      
      // A new terms screen is built each time; it shares this listener, so its back and register
      // commands arrive here with displayable set to that screen.
      if(command == Commands.termsCommand)
      {
        BaseForm terms = new BaseForm("Zentro", Resources.SCREEN_STYLE);
        terms.addText("Terms of Use", Resources.HEADING_STYLE);
        terms.addText("By registering, you agree that Zentro.example is a site operated in Australia, that your data will reside in Australia and be subject to Australian law, and agree to the Zentro Terms of Use and Privacy Policy.", Resources.TEXT_STYLE);
        terms.addText("Details found at: ", Resources.TEXT_STYLE);
        terms.addItem(termsLink);
        terms.addItem(privacyLink);
              
        terms.setCommandListener(this);
        terms.addCommand(Commands.backCommand);
        terms.addCommand(Commands.registerCommand);
        AppController.getInstance().showScreen(terms);
        
      }
      if(command == Commands.backCommand)
      {
        // In mode 0, back from the terms screen returns to this form, and back from this form
        // returns to the first-step form.
        if(mode == 0){
          if(displayable != this)
          {
            AppController.getInstance().showScreen(this);
          }
          else 
          {
            goBack();
          }
        } 
        if(mode == 1){
           // Mode 1 leaves through event 216.
           AppController.getInstance().dispatchEvent(null, 216); 
        }
      }

  }
  
  /**
   * Go back to account registration form
   */
  public void goBack()
  {
    // Reached only from back in mode 0, where registration was set by the first constructor.
    AppController.getInstance().showScreen(registration);
  }

  /**
   * Set mobile number for current user
   * @param msisdn mobile dialing number
   */
  public void setMobileNumber(String msisdn)
  {
    System.out.println("MMMMMMMMMMMMMMMMMMMMM " + msisdn);
    mobileField.setText(msisdn);
  }
  
  public void onMessage(FormItem item)
  {
    // Only changes to the country list are handled; any other item is ignored.
    if(item == countryField)
    {
      int index = countryField.getSelectedIndex();
      
      // A real country that differs from the last loads its cities and carriers, e.g. moving from
      // index 2 to 5 reads countries element 4 and requests its id, while picking 5 again does
      // nothing.
      if(index > 0 && optionsLoaded && index != lastCountryIndex )
      {
        lastCountryIndex = index;
        Hashtable data = (Hashtable)countries.elementAt(index - 1);
        String countryId = (String)data.get("ID");
        String prefix = (String)data.get("PREFIX");
        // The country's dialing prefix replaces the mobile text only when fewer than six
        // characters are present, so a number already typed survives a country change.
        if(mobileField.getText().length() < 6)
        {
          mobileField.setText(prefix);
        }
        
        RequestParams request = new RequestParams();
        request.put("id", countryId);
        request.put("form", this);
        // Event 902 carries the country id together with this form.
        AppController.getInstance().dispatchEvent(request, 902);
      }
      else if(index == 0){
        // Choosing the placeholder resets state: -1 lets any real country reload, the mobile text
        // is wiped and both dependent lists are emptied.
        lastCountryIndex = -1;
        mobileField.setText("");
        cityField.clear();
        cityField.appendItem("", null);
        cityField.clear();
        
        carrierField.clear();
        carrierField.appendItem("", null);
        carrierField.clear();
      }
    }
  }
  
  /**
   * Initialize country list dropdown
   * @param countries country data
   */
  public void setCountries(Vector countries)
  {
    // The list is filled on the first call only; later calls skip the rebuild but still search
    // their argument for the preselected id.
    if(!optionsLoaded)
    {
      this.countries = countries;
      countryField.clear();
      // The placeholder at index 0 moves each country to list index i+1.
      countryField.appendItem("(please select)", null, Resources.ITEM_STYLE);
      Enumeration e = countries.elements();
      while(e.hasMoreElements())
      {
        Hashtable data = (Hashtable)e.nextElement();
        countryField.appendItem((String)data.get("NAME"), null, Resources.ITEM_STYLE);
      }
      optionsLoaded = true;
    }
    
    if(preselectCountryId >= 0)
    {
      for(int i = 0; i < countries.size(); i++)
      {
        Hashtable data = (Hashtable)countries.elementAt(i);
        String id = (String)data.get("ID");
        
        System.out.println(preselectCountryId + ":" + id);
        // Ids are compared as strings, e.g. a preselected id of 61 matches an "ID" of "61".
        if((""+preselectCountryId).equals(id))
        {
          // Select i+1 to skip the placeholder, clear the id so it applies once, then call
          // onMessage so the country's cities and carriers are requested as if the user had picked
          // it.
          countryField.setSelectedIndex(i + 1, true);
          preselectCountryId = -1;
          onMessage(countryField);
          break;
        }
      }
    }
  }
  
  /**
   * Set available city and carrier list
   * @param cities city data
   * @param carriers carrier data
   */
  public void setCitiesAndCarriers(Vector cities, Vector carriers)
  {
    // Both lists are rebuilt from scratch; a null Vector leaves only the placeholder, which
    // validateCity or validateCarrier then rejects.
    cityField.clear();
    carrierField.clear();
    this.cities = cities;
    this.carriers = carriers;
    
    cityField.appendItem("(please select)", null, Resources.ITEM_STYLE);
    if(this.cities != null) {
      Enumeration e = this.cities.elements();
      while(e.hasMoreElements())
      {
        Hashtable data = (Hashtable)e.nextElement();
        cityField.appendItem((String)data.get("NAME"), null, Resources.ITEM_STYLE);
      }
    }
    
    carrierField.appendItem("(please select)", null, Resources.ITEM_STYLE);
    if(this.carriers != null) {
      Enumeration e = this.carriers.elements();
      while(e.hasMoreElements())
      {
        Hashtable data = (Hashtable)e.nextElement();
        carrierField.appendItem((String)data.get("NAME"), null, Resources.ITEM_STYLE);
      }
    }
    
    // The same one-shot string match as for countries, offset by one for the placeholder.
    if(preselectCityId >= 0 && cities != null)
    {
      for(int i = 0; i < cities.size(); i++)
      {
        Hashtable data = (Hashtable)cities.elementAt(i);
        if((""+preselectCityId).equals((String)data.get("ID")))
        {
          cityField.setSelectedIndex(i + 1, true);
          preselectCityId = -1;
          break;
        }
      }
    }
    
    if(preselectCarrierId >= 0 && carriers != null)
    {
      for(int i = 0; i < carriers.size(); i++)
      {
        Hashtable data = (Hashtable)carriers.elementAt(i);
        if((""+preselectCarrierId).equals((String)data.get("ID")))
        {
          carrierField.setSelectedIndex(i + 1, true);
          preselectCarrierId = -1;
          break;
        }
      }
    }
    
    // In mode 1 the profile's number is copied in on the first call only, replacing any prefix
    // onMessage put in the field before requesting this data.
    if(account != null && mobileFilled) {
      mobileFilled = false;
      mobileField.setText(account.getPhoneNumber());
    }
    
    // Focus moves to the freshly filled city list before the form is redrawn.
    DisplayManager.setFocus(this, cityField);
    buildForm();
  }
  
  private void validateGender()
  {
    // Any selection counts; only an index of -1, meaning nothing selected, fails.
    if(genderField.getSelectedIndex() >= 0)
    {
      genderValid = true;
    }
    else 
    {
      genderValid = false;
    }
  }
  
  private void validateMonth()
  {
    // Index 0 is the placeholder, so only the twelve month entries pass.
    if(monthField.getSelectedIndex() > 0)
    {
      monthValid = true;
    }
    else 
    {
      monthValid = false;
    }
  }
  
  private void validateDay()
  {
    String val = dayField.getText();
    int day = 0;
    // Empty text fails at once without trying to parse.
    if(val.length() <= 0)
    {
      dayValid = false;
      return;
    }
    try { 
      day = Integer.parseInt(val); 
      
      // Only the range 1–31 is checked, on its own, without regard to the month chosen.
      if(day >= 1 && day <= 31)
      {
        dayValid = true;
      }
      else 
      {
        dayValid = false;
      }
    } 
    catch (Exception e) 
    {
      // Any parse failure marks the field invalid instead of propagating.
      dayValid = false;
    }
  }
  
  private void validateYear()
  {
    String val = yearField.getText();
    int year = 0;
    
    if(val.length() <= 0)
    {
      yearValid = false;
      return;
    }
    
    try 
    { 
      year = Integer.parseInt(val); 
      
      // Years above 1920 pass with no upper bound; 1920 itself fails.
      if(year > 1920)
      {
        yearValid = true;
      }
      else 
      {
        yearValid = false;
      }
    } 
    catch (Exception e) 
    {
      yearValid = false;
    }
  }
  
  private void validateCountry()
  {
    if(countryField.getSelectedIndex() > 0)
    {
      countryValid = true;
    }
    else 
    {
      countryValid = false;
    }
  }
  
  private void validateCity()
  {
    if(cityField.getSelectedIndex() > 0)
    {
      cityValid = true;
    }
    else 
    {
      cityValid = false;
    }
  }
  
  private void validatePostcode()
  {
    // Any non-empty text passes.
    if(postcodeField.getText().length() > 0)
    {
      postcodeValid = true;
    }
    else 
    {
      postcodeValid = false;
    }
  }
  
  private void validateCarrier()
  {
    if(carrierField.getSelectedIndex() > 0)
    {
      carrierValid = true;
    }
    else 
    {
      carrierValid = false;
    }
  }
  
  private void validateMobile()
  {
    String phoneNum = mobileField.getText();
    // Accepts 9 to 13 characters that do not begin with 0, e.g. "612345678" (9 characters) passes,
    // while "012345678" fails on its leading zero and "61234567" is one short.
    if(phoneNum.length() >= 9 && phoneNum.length() <= 13)
    {
      if(phoneNum.startsWith("0"))
      {
        mobileValid = false;
      }
      else 
      {
        mobileValid = true;
      }
    }
    else 
    {
      mobileValid = false;
    }
  }
  
  public void onImage(Image image, String path, int size){
    try{
      // Flags and stored bytes are reset first, so a failure later in this block leaves no image
      // marked as selected.
      imageSelected = false;
      imagePath = path;
      // Clearing imageData makes submit send the file at imagePath rather than bytes from an
      // earlier capture.
      imageData = null;
      imageView.setImage(image);
      if(imageFileLabel != null) {
        imageSelected = true;
        String filename = path;
        // Only the part after the last '/' is shown, e.g. "/photos/me.jpg" shows "me.jpg"; a path
        // without '/' is shown whole.
        int idx = filename.lastIndexOf('/');
        System.out.println("idx="+idx);
        if(idx >= 0) {
          try {
            filename = path.substring(idx + 1, path.length());
          } catch(RuntimeException e)  { e.printStackTrace(); }
        }
        imageFileLabel.setText(filename);      
        imageIncludedField.setSelectedIndex(0, true);
      } else {
        imageFileLabel.setText("(no image)");      
        imageIncludedField.setSelectedIndex(1, true);
      }
      imageSize = size;
    } catch (Exception e) { e.printStackTrace(); }
    // The redraw runs even if image handling threw, so the preview row reflects whatever was set.
    buildForm();
  }
  
  public void onData(byte data[])
  {
    // Bytes are decoded for preview and kept for upload under the name "capture.jpg";
    // imageSelected becomes true only if decoding succeeded, since an exception skips the
    // remaining steps.
    try{
      imageSelected = false;
      imageView.setImage(Image.createImage(data, 0, data.length));
      imageSize = data.length;
      imageData = data;
      imagePath = "capture.jpg";
      imageIncludedField.setSelectedIndex(0, true);
      imageSelected = true;
    } catch (Exception e) {}
    
    buildForm();
  }  
  
  public void onCommand(Command command, FormItem item)
  {
    if(item == imageFileLabel)
    {
      // Browse on the image label dispatches event 14, asking for a filesystem source with this
      // form as consumer.
      if(command == Commands.browseImagesCommand)
      {
        // Show file browser
        RequestParams request = new RequestParams();
        request.put("type", "filesystem");
        request.put("consumer", this);
        AppController.getInstance().dispatchEvent(request, 14);
      }
    }
    
     // Each link item opens a fixed address through platformRequest on epay.instance; the boolean
     // result is not acted on and errors are only printed.
     if(command == Commands.goToCommand) {
      if (item == termsLink) {
        String url = "http://203.0.113.3/legals/terms.php";
        try { 
          if(epay.instance.platformRequest(url)){}
        } catch(Exception e) { e.printStackTrace(); }          
      }  

      if (item == privacyLink) {
        String url = "http://203.0.113.3/legals/privacy.php";
        try { 
          if(epay.instance.platformRequest(url)){}
        } catch(Exception e) { e.printStackTrace(); }          
      }

     }  
    
  }
 
}
