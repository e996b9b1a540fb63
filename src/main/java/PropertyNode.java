/**
 * A chain of key/value nodes linked to their parents and searched from the current node outward,
 * so a nearer node shadows any ancestor with the same key. lookup returns null when no node in the
 * chain holds the key.
 */
public class PropertyNode {
    public static final PropertyNode EMPTY = new PropertyNode(null, "", "");
    public String key;
    public String value;
    public PropertyNode parent;

    public PropertyNode(PropertyNode parent, String key, String value) {
        this.parent = parent;
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public String getKey() {
        return this.key;
    }

    public PropertyNode getParent() {
        return this.parent;
    }

    public String lookup(String key) {
        PropertyNode node = this;
        while (true) {
            if (key.equals(node.key)) {
                return node.value;
            }
            node = node.parent;
            if (node == null) {
                return null;
            }
        }
    }

    /**
     * Returns a key holding this value only if lookup from this node resolves that key back to the
     * same value, so a shadowed ancestor entry is skipped.
     */
    public String reverseLookup(String value) {
        PropertyNode node = this;
        while (true) {
            if (value.equals(node.value) && value.equals(lookup(node.key))) {
                return node.key;
            }
            node = node.parent;
            if (node == null) {
                return null;
            }
        }
    }
}
