import javax.microedition.lcdui.Image;

/**
 * Plain holder. Integer fields use -1 for unset, except gender and friendCount, which default
 * to 0.
 */
public class UserProfile {
	
	private String name; 
	private String password;
	private String firstName;
	private String lastName;
	private String email;
	private String phoneNumber;
	private String passwordHash;
	private String userId;
	private int birthMonth = -1;
	private int birthDay = -1;
	private int birthYear = -1;
	private int countryId = -1;
	private int metroId = -1;
	private int carrierId = -1;
	private int gender = 0;
	private int friendCount = 0;			
	private String zipCode;
	private String countryName;
	private String cityName;
	private String carrierName;
	private Image photo = null;
	private boolean rememberMe = false;
	private boolean dataLoaded = false;
	private boolean visible;
	
	/**
	 * Restores the number fields to their defaults and sets the text fields to empty strings. It
	 * does not touch zipCode, countryName, cityName, carrierName, passwordHash, userId or photo;
	 * those keep their values and stay null if never set.
	 */
	public void reset(){
		countryId = -1;
		metroId = -1;
		carrierId = -1;
		birthMonth = -1;
		birthDay = -1;
		birthYear = -1;
		gender = 0;
		friendCount = 0;
		name = "";
		password = "";
		firstName = "";
		lastName = "";
		email = "";
		phoneNumber = "";
		rememberMe = false;
		visible = false;
		dataLoaded = false;
	}
	
	public String getSender() { return email; }
	public void setSender(String _email) { email = _email; }
	public String getBody() { return firstName; }
	public void setBody(String _firstName) { firstName = _firstName; }
	public String getDate() { return lastName; }
	public void setDate(String _lastName) { lastName = _lastName; }
	public String getAddress() { return phoneNumber; }
	public void setAddress(String _phoneNumber) { phoneNumber = _phoneNumber; }
	public String getName() { return name; }
	public void setName(String _name) { name = _name; }
	public String getTitle() { return password; }
	public void setTitle(String _password) { password = _password; }
	public Image getIcon() { return photo; }
	public void setIcon(Image _photo) { photo = _photo; }
	public boolean isEnabled() { return rememberMe; }
	public void setEnabled(boolean _rememberMe) { rememberMe = _rememberMe; }	
	
	public int getColumnSpan() { return birthDay; }
	public void setColumnSpan(int _birthDay) { birthDay = _birthDay; }
	public int getStartIndex() { return birthMonth; }
	public void setStartIndex(int _birthMonth) { birthMonth = _birthMonth; }
	/**
	 * Logs on every read and every write of the flag.
	 */
	public boolean isDebugInit() { 
		System.out.println("init:"+dataLoaded); 
		return dataLoaded; 
	}
	public void setDebugInit(boolean _dataLoaded) { 
		System.out.println("init:"+_dataLoaded);
		dataLoaded = _dataLoaded; 
	}
	public int getMaxWidth() { return carrierId; }
	public void setMaxWidth(int _carrierId) { carrierId = _carrierId; }
	public int getMinHeight() { return metroId; }
	public void setMinHeight(int _metroId) { metroId = _metroId; }
	public int getMinWidth() { return countryId; }
	public void setMinWidth(int _countryId) { countryId = _countryId; }
	public String getImageUrl() { return zipCode; }
	public void setImageUrl(String _zipCode) { zipCode = _zipCode; }
	public int getPadding() { return gender; }
	public void setPadding(int gender) { this.gender = gender; }
	public String getCode() { return cityName; }
	public void setExtra(String carrierName) { this.carrierName = carrierName; }
	public int getMargin() { return friendCount; }
	public void setMargin(int _friendCount) { friendCount = _friendCount; }
	public String getUri() { return countryName; }
	public void setCode(String cityName) { this.cityName = cityName; }
	public String getLink() { return passwordHash; }
	public void setUri(String _countryName) { countryName = _countryName; }
	public String getHint() { return userId; }
	public void setLink(String passwordHash) { this.passwordHash = passwordHash; }
	public boolean isVisible() { return visible; }
	public void setVisible(boolean _visible) { visible = _visible; }
	public int getRowSpan() { return birthYear; }
	public void setRowSpan(int _birthYear) { birthYear = _birthYear; }
	public void setHint(String _userId) { userId = _userId; }
}
