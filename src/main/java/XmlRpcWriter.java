/*
 * Serialises a call by recursion: writeCall emits the XML header, the methodName and one param per
 * Vector element, and writeValue picks an XML-RPC type from the value's Java class, descending
 * into Hashtable and Vector. All text goes through XmlWriter.text, while tags are written
 * unescaped.
 */
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes an XML-RPC methodCall. A FileItem is written as the placeholder
 * "<base64>_</base64>", which HttpPostTask replaces with the file's content.
 */
public class XmlRpcWriter {
    private XmlWriter out;

    public XmlRpcWriter(XmlWriter out) {
        this.out = out;
    }

    public void writeCall(String method, Vector params) throws IOException {
        out.write("<?xml version=\"1.0\"?>");
        out.startTag("methodCall");
        element("methodName", method);
        out.startTag("params");
        for (int i = 0; i < params.size(); i++) {
            out.startTag("param");
            writeValue(params.elementAt(i));
            out.endTag("param");
        }
        out.endTag("params");
        out.endTag("methodCall");
    }

    private void writeValue(Object value) throws IOException {
        out.startTag("value");
        // Anything that is not an Integer, byte[], FileItem, Hashtable or Vector, such as a
        // Boolean, falls through to the final branch and is written as its toString inside a
        // string element.
        if (value instanceof Integer) {
            element("i4", value.toString());
        } else if (value instanceof byte[]) {
            element("base64", Base64.encode((byte[]) value));
        } else if (value instanceof FileItem) {
            element("base64", "_");
        } else if (value instanceof Hashtable) {
            Hashtable table = (Hashtable) value;
            out.startTag("struct");
            // Members follow the Hashtable's enumeration order, not insertion order, and keys are
            // written with toString, so a non-String key is read back as a String name.
            for (Enumeration keys = table.keys(); keys.hasMoreElements();) {
                Object key = keys.nextElement();
                out.startTag("member");
                element("name", key.toString());
                writeValue(table.get(key));
                out.endTag("member");
            }
            out.endTag("struct");
        } else if (value instanceof Vector) {
            Vector items = (Vector) value;
            out.startTag("array");
            out.startTag("data");
            for (int i = 0; i < items.size(); i++) {
                writeValue(items.elementAt(i));
            }
            out.endTag("data");
            out.endTag("array");
        } else {
            element("string", value.toString());
        }
        out.endTag("value");
    }

    private void element(String name, String text) throws IOException {
        out.startTag(name);
        out.text(text);
        out.endTag(name);
    }
}
