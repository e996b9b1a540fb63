// Stand-in for the messenger server (which cannot be had): the XML-RPC wire format - reads a methodCall, writes a methodResponse or a fault.
package server;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

/**
 * Decodes an XML-RPC methodCall from raw request bytes into a method name and a parameter list,
 * and encodes a result or a fault as a pure-ASCII methodResponse. On reading, this stub gives
 * typed values only for struct (a map), array (a list) and base64 (bytes); every other scalar, int
 * included, comes back as its text. On writing, it types only maps, lists, byte arrays and
 * Integers, and sends everything else as a string.
 */
final class XmlRpc {
    static final class Call {
        String method;
        final List<Object> params = new ArrayList<>();
    }

    /** Parses what arrived up to the last </methodCall>; bytes around it are ignored. */
    static Call parse(byte[] body) throws Exception {
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        int start = text.indexOf('<'), end = text.lastIndexOf("</methodCall>") + 13;
        if (start < 0 || end < start + 13) throw new IOException("no methodCall in the request");
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body, start, end - start));
        Call call = new Call();
        call.method = text(child(doc.getDocumentElement(), "methodName")).trim();
        for (Element p : children(child(doc.getDocumentElement(), "params"), "param")) call.params.add(value(child(p, "value")));
        return call;
    }

    private static Object value(Element v) {
        Element t = children(v, null).get(0);
        String s = text(t).trim();
        switch (t.getTagName()) {
            case "base64": return Base64.getMimeDecoder().decode(s); // skips the \r\n line breaks
            case "struct": {
                Map<String, Object> m = new LinkedHashMap<>();
                for (Element e : children(t, "member")) m.put(text(child(e, "name")).trim(), value(child(e, "value")));
                return m;
            }
            case "array": {
                List<Object> l = new ArrayList<>();
                for (Element e : children(child(t, "data"), "value")) l.add(value(e));
                return l;
            }
            default: return text(t); // string
        }
    }

    private static Element child(Element e, String tag) {
        List<Element> l = children(e, tag);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Child elements with the tag (any tag for null); none for a missing parent. */
    private static List<Element> children(Element e, String tag) {
        List<Element> l = new ArrayList<>();
        for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag))) l.add((Element) n);
        return l;
    }

    private static String text(Element e) { return e == null ? "" : e.getTextContent(); }

    /** A methodResponse with one value. Pure ASCII: other characters go out as character references. */
    static byte[] response(Object result) { return reply("<params><param>", result, "</param></params>"); }

    static byte[] fault(int code, String message) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("faultCode", code);
        f.put("faultString", message);
        return reply("<fault>", f, "</fault>");
    }

    private static byte[] reply(String open, Object value, String close) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\"?>\n<methodResponse>").append(open);
        write(b, value);
        return b.append(close).append("</methodResponse>\n").toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static void write(StringBuilder b, Object o) {
        b.append("<value>");
        if (o instanceof Map) {
            b.append("<struct>");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                escape(b.append("<member><name>"), String.valueOf(e.getKey())).append("</name>");
                write(b, e.getValue());
                b.append("</member>");
            }
            b.append("</struct>");
        } else if (o instanceof List) {
            b.append("<array><data>");
            for (Object e : (List<?>) o) write(b, e);
            b.append("</data></array>");
        } else if (o instanceof byte[]) b.append("<base64>").append(Base64.getEncoder().encodeToString((byte[]) o)).append("</base64>");
        else if (o instanceof Integer) b.append("<int>").append(o).append("</int>");
        else escape(b.append("<string>"), o == null ? "" : o.toString()).append("</string>");
        b.append("</value>");
    }

    private static StringBuilder escape(StringBuilder b, String s) {
        s.codePoints().forEach(c -> {
            if (c == '&') b.append("&amp;");
            else if (c == '<') b.append("&lt;");
            else if (c == '>') b.append("&gt;");
            else if (c > 126) b.append("&#").append(c).append(';');
            else if (c >= 32 || c == '\n' || c == '\r' || c == '\t') b.append((char) c); // other controls: not allowed in XML
        });
        return b;
    }
}
