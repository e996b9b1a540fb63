/*
 * Base parse event holding a type code, text and a position that starts at -1; name and value
 * return null.
 */
import java.util.Vector;

public class ParseEvent {
	public int position = -1;
	
	
	public int type;
	
	
	public String text;
	
	
	public ParseEvent(int type, String text) {
		this.type = type;
		this.text = text;
	}
	
	public int getPosition() {
		return position;
	}

	public int getType() {
		return type;
	}

	public int getChildCount() {
		Vector children = getChildren();
		return children == null ? 0 : children.size();
	}

	/**
	 * Always throws here, so getChildCount throws too unless a subclass overrides this.
	 */
	public Vector getChildren() {
		throw new RuntimeException("Method not supported for the given event type!");
	}
	
	public String getName() {
		return null;
	}
	
	public String getValue() {
		return null;
	}
	
	
	public String getText() {
		return text;
	}

	public String toString() {
		return "ParseEvent type=" + type + " text='" + text + "'";
	}
	
	
}
