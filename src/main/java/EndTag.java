/**
 * Closing tag event. A null namespace is stored as "", so getValue never returns null.
 */
public class EndTag extends ParseEvent
{
    public XmlElement owner;
    public String namespace;
    public String name;
    
    public EndTag(final int n, final XmlElement owner, final String s, final String name) {
        super(n, null);
        this.owner = owner;
        this.namespace = ((s == null) ? "" : s);
        this.name = name;
    }
    
    public String getName() {
        return this.name;
    }
    
    public String getValue() {
        return this.namespace;
    }
    
    public XmlElement getOwner() {
        return this.owner;
    }
    
    public String toString() {
        return new StringBuffer().append("EndTag </").append(this.name).append(">").toString();
    }
}
