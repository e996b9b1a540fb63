/**
 * Holds one XML attribute's prefix, name and value; a null prefix becomes empty, and toString
 * writes {prefix}name="value", or name="value" when the prefix is empty.
 */
public class XmlAttribute {
	
	public String prefix;
    public String name;
    public String value;
    
	public XmlAttribute(String prefix, String name, String value) {
        this.prefix = prefix == null ? "" : prefix;
        this.name = name;
        this.value = value;
    }

	public String getValue() {
		return value;
	}

	public String getName() {
		return name;
	}
	
	public String toString() {
        return (prefix.equals ("") ? name : "{" + prefix + "}" + name) + "=\"" + value + "\"";
    }
}
