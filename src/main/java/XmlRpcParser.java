/*
 * Walks an XML-RPC response through an XmlPullReader in a fixed order. parse checks the
 * methodResponse wrapper, then either turns a fault struct into a CodedException or steps into
 * params and param. readValue reads one value and recurses through readStruct and readArray for
 * nested ones. Each reader consumes its own closing tag, so the caller continues at the next
 * sibling.
 */
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads an XML-RPC methodResponse and returns its value: String (string or untyped), Integer
 * (i4, int), byte[] (base64), Hashtable (struct) or Vector (array). Other types,
 * such as dateTime.iso8601, are returned as their text. A fault throws CodedException.
 */
public class XmlRpcParser {
    private XmlPullReader in;

    public XmlRpcParser(XmlPullReader in) {
        this.in = in;
    }

    public Object parse() throws IOException, CodedException {
        in.skipWhitespace();
        in.expect(64, null, "methodResponse");
        in.skipWhitespace();
        if (in.matches(64, null, "fault")) {
            in.nextEvent();
            in.skipWhitespace();
            Hashtable fault = (Hashtable) readValue();
            // faultCode must arrive as i4 or int, because only those become the Integer cast here;
            // faultString is read as the String that string or untyped values produce.
            throw new CodedException(((Integer) fault.get("faultCode")).intValue(),
                    (String) fault.get("faultString"));
        }
        in.expect(64, null, "params");
        in.skipWhitespace();
        in.expect(64, null, "param");
        in.skipWhitespace();
        return readValue();
    }

    private Object readValue() throws IOException {
        in.expect(64, null, "value");
        Object result = "";
        int type = in.peekEvent().getType();
        // Text right after <value> is kept as an untyped string; if a typed child follows, that
        // text (often just indentation) is replaced by the child's value.
        if (type == 128 || type == 256) {
            result = in.nextEvent().getText();
        }
        if (in.matches(64, null, null)) {
            String tag = in.nextEvent().getName();
            if (tag.equals("struct")) {
                result = readStruct();
            } else if (tag.equals("array")) {
                result = readArray();
            } else {
                result = convert(tag, in.readText());
            }
            in.expect(16, null, tag);
            in.skipWhitespace();
        }
        in.expect(16, null, "value");
        return result;
    }

    private Hashtable readStruct() throws IOException {
        Hashtable struct = new Hashtable();
        in.skipWhitespace();
        // The loop ends at the first event that is not a <member> start tag, normally </struct>,
        // which readValue then expects; a repeated member name keeps the later value.
        while (in.matches(64, null, "member")) {
            in.nextEvent();
            in.skipWhitespace();
            in.expect(64, null, "name");
            String name = in.readText();
            in.expect(16, null, "name");
            in.skipWhitespace();
            struct.put(name, readValue());
            in.skipWhitespace();
            in.expect(16, null, "member");
            in.skipWhitespace();
        }
        return struct;
    }

    private Vector readArray() throws IOException {
        Vector array = new Vector();
        in.skipWhitespace();
        in.expect(64, null, "data");
        in.skipWhitespace();
        while (in.matches(64, null, "value")) {
            array.addElement(readValue());
            in.skipWhitespace();
        }
        in.expect(16, null, "data");
        in.skipWhitespace();
        return array;
    }

    /**
     * Only the int types and base64 are converted; for example <i4> 42 </i4> gives Integer 42
     * after trimming, while boolean or double text stays a String.
     */
    private static Object convert(String tag, String text) {
        if (tag.equals("i4") || tag.equals("int")) {
            return new Integer(Integer.parseInt(text.trim()));
        } else if (tag.equals("base64")) {
            return Base64.decode(text);
        }
        return text;
    }
}
