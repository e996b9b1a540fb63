/*
 * Carries one user's account and profile data in private fields behind getters and setters that
 * store values without checking them. ContactPickerForm builds one holding only a name and passes
 * it as the account parameter, with that name as the username. reset returns an instance to a
 * blank state so it can be reused.
 */
import javax.microedition.lcdui.Image;

/**
 * Plain holder. Integer fields use -1 for unset, except gender and friendCount, which default
 * to 0.
 */
public class UserProfile {
	
	/**
	 * Getters return these references as stored, including null before the first set.
	 */
	private String name; 
	private String password;
	private String firstName;
	private String lastName;
	private String email;
	private String phoneNumber;
	private String passwordHash;
	private String userId;
	/**
	 * Check for -1 before treating the birth fields as a date; the setters accept any int, such as
	 * a month of 13.
	 */
	private int birthMonth = -1;
	private int birthDay = -1;
	private int birthYear = -1;
	private int countryId = -1;
	private int metroId = -1;
	private int carrierId = -1;
	private int gender = 0;
	/**
	 * Defaults to 0 rather than -1, so an unset count reads as zero friends.
	 */
	private int friendCount = 0;			
	private String zipCode;
	private String countryName;
	private String cityName;
	private String carrierName;
	/**
	 * Holds the Image reference passed to setPhoto; getPhoto returns that same reference.
	 */
	private Image photo = null;
	private boolean rememberMe = false;
	/**
	 * Starts false and reset clears it again, so a reset profile reports no data loaded.
	 */
	private boolean dataLoaded = false;
	/**
	 * Has no initializer, so a new profile is not visible, the same state reset restores.
	 */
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
		// Text fields become empty strings here, not null, so a reset profile differs from a new
		// one in what the getters return.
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
	
	public String getEmail() { return email; }
	public void setEmail(String _email) { email = _email; }
	public String getFirstName() { return firstName; }
	public void setFirstName(String _firstName) { firstName = _firstName; }
	public String getLastName() { return lastName; }
	public void setLastName(String _lastName) { lastName = _lastName; }
	public String getPhoneNumber() { return phoneNumber; }
	public void setPhoneNumber(String _phoneNumber) { phoneNumber = _phoneNumber; }
	public String getName() { return name; }
	public void setName(String _name) { name = _name; }
	public String getPassword() { return password; }
	public void setPassword(String _password) { password = _password; }
	public Image getPhoto() { return photo; }
	public void setPhoto(Image _photo) { photo = _photo; }
	public boolean isRememberMe() { return rememberMe; }
	public void setRememberMe(boolean _rememberMe) { rememberMe = _rememberMe; }	
	
	public int getBirthDay() { return birthDay; }
	public void setBirthDay(int _birthDay) { birthDay = _birthDay; }
	public int getBirthMonth() { return birthMonth; }
	public void setBirthMonth(int _birthMonth) { birthMonth = _birthMonth; }
	/**
	 * Prints the flag on each read, so polling it writes a console line every time.
	 */
	public boolean isDataLoaded() { 
		System.out.println("init:"+dataLoaded); 
		return dataLoaded; 
	}
	public void setDataLoaded(boolean _dataLoaded) { 
		System.out.println("init:"+_dataLoaded);
		dataLoaded = _dataLoaded; 
	}
	public int getCarrierId() { return carrierId; }
	public void setCarrierId(int _carrierId) { carrierId = _carrierId; }
	public int getMetroId() { return metroId; }
	public void setMetroId(int _metroId) { metroId = _metroId; }
	public int getCountryId() { return countryId; }
	public void setCountryId(int _countryId) { countryId = _countryId; }
	public String getZipCode() { return zipCode; }
	public void setZipCode(String _zipCode) { zipCode = _zipCode; }
	public int getGender() { return gender; }
	/**
	 * Any int is stored; 0 is both the default and the value reset restores.
	 */
	public void setGender(int gender) { this.gender = gender; }
	public String getCityName() { return cityName; }
	public void setCarrierName(String carrierName) { this.carrierName = carrierName; }
	public int getFriendCount() { return friendCount; }
	public void setFriendCount(int _friendCount) { friendCount = _friendCount; }
	public String getCountryName() { return countryName; }
	public void setCityName(String cityName) { this.cityName = cityName; }
	public String getPasswordHash() { return passwordHash; }
	public void setCountryName(String _countryName) { countryName = _countryName; }
	public String getUserId() { return userId; }
	public void setPasswordHash(String passwordHash) { this.passwordHash = passwordHash; }
	public boolean isVisible() { return visible; }
	public void setVisible(boolean _visible) { visible = _visible; }
	public int getBirthYear() { return birthYear; }
	public void setBirthYear(int _birthYear) { birthYear = _birthYear; }
	public void setUserId(String _userId) { userId = _userId; }
}
