/**
 * An XML end-tag parse event carrying its owning element, a namespace normalised from null to
 * empty, and the tag name. getValue returns the namespace rather than any text.
 */
public class EndTag extends ParseEvent
{
    public XmlElement owner;
    public String namespace;
    public String name;
    
    public EndTag(final int type, final XmlElement owner, final String namespace, final String name) {
        super(type, null);
        this.owner = owner;
        this.namespace = ((namespace == null) ? "" : namespace);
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
