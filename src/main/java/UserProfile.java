import javax.microedition.lcdui.Image;

/**
 * Plain holder. Integer layout fields use -1 for unset, except padding and margin, which default
 * to 0.
 */
public class UserProfile {
	
	private String name; 
	private String title;
	private String body;
	private String date;
	private String sender;
	private String address;
	private String link;
	private String hint;
	private int startIndex = -1;
	private int columnSpan = -1;
	private int rowSpan = -1;
	private int minWidth = -1;
	private int minHeight = -1;
	private int maxWidth = -1;
	private int padding = 0;
	private int margin = 0;			
	private String imageUrl;
	private String uri;
	private String code;
	private String extra;
	private Image icon = null;
	private boolean enabled = false;
	private boolean debugInit = false;
	private boolean visible;
	
	/**
	 * Restores layout values to their defaults and sets the text fields to empty strings. It does
	 * not touch imageUrl, uri, code, extra, link, hint or icon; those keep their values and stay
	 * null if never set.
	 */
	public void reset(){
		minWidth = -1;
		minHeight = -1;
		maxWidth = -1;
		startIndex = -1;
		columnSpan = -1;
		rowSpan = -1;
		padding = 0;
		margin = 0;
		name = "";
		title = "";
		body = "";
		date = "";
		sender = "";
		address = "";
		enabled = false;
		visible = false;
		debugInit = false;
	}
	
	public String getSender() { return sender; }
	public void setSender(String _address) { sender = _address; }
	public String getBody() { return body; }
	public void setBody(String _body) { body = _body; }
	public String getDate() { return date; }
	public void setDate(String _date) { date = _date; }
	public String getAddress() { return address; }
	public void setAddress(String _address) { address = _address; }
	public String getName() { return name; }
	public void setName(String _name) { name = _name; }
	public String getTitle() { return title; }
	public void setTitle(String _title) { title = _title; }
	public Image getIcon() { return icon; }
	public void setIcon(Image _icon) { icon = _icon; }
	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean _enabled) { enabled = _enabled; }	
	
	public int getColumnSpan() { return columnSpan; }
	public void setColumnSpan(int _columnSpan) { columnSpan = _columnSpan; }
	public int getStartIndex() { return startIndex; }
	public void setStartIndex(int _startIndex) { startIndex = _startIndex; }
	/**
	 * Logs on every read and every write of the flag.
	 */
	public boolean isDebugInit() { 
		System.out.println("init:"+debugInit); 
		return debugInit; 
	}
	public void setDebugInit(boolean _init) { 
		System.out.println("init:"+_init);
		debugInit = _init; 
	}
	public int getMaxWidth() { return maxWidth; }
	public void setMaxWidth(int _maxWidth) { maxWidth = _maxWidth; }
	public int getMinHeight() { return minHeight; }
	public void setMinHeight(int _minHeight) { minHeight = _minHeight; }
	public int getMinWidth() { return minWidth; }
	public void setMinWidth(int _minWidth) { minWidth = _minWidth; }
	public String getImageUrl() { return imageUrl; }
	public void setImageUrl(String _imageUrl) { imageUrl = _imageUrl; }
	public int getPadding() { return padding; }
	public void setPadding(int padding) { this.padding = padding; }
	public String getCode() { return code; }
	public void setExtra(String extra) { this.extra = extra; }
	public int getMargin() { return margin; }
	public void setMargin(int _margin) { margin = _margin; }
	public String getUri() { return uri; }
	public void setCode(String code) { this.code = code; }
	public String getLink() { return link; }
	public void setUri(String _uri) { uri = _uri; }
	public String getHint() { return hint; }
	public void setLink(String link) { this.link = link; }
	public boolean isVisible() { return visible; }
	public void setVisible(boolean _visible) { visible = _visible; }
	public int getRowSpan() { return rowSpan; }
	public void setRowSpan(int _rowSpan) { rowSpan = _rowSpan; }
	public void setHint(String _hint) { hint = _hint; }
}
