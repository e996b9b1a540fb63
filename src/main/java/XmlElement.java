import java.util.Vector;

/**
 * Start tag event (type 64). Like EndTag, getName is the tag name and getValue the namespace;
 * namespaces are not resolved, so getValue is always "".
 */
public class XmlElement extends ParseEvent {
    public String name;
    /** XmlAttribute objects, in document order. */
    public Vector attributes;

    public XmlElement(String name, Vector attributes) {
        super(64, null);
        this.name = name;
        this.attributes = attributes;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return "";
    }

    public String toString() {
        return "XmlElement <" + name + ">";
    }
}
