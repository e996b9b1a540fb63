/*
 * Tests the app's XML-RPC layer without a network. XmlRpcWriter output for each parameter type is
 * compared as exact text, and XmlRpcParser is fed hand-written responses covering structs, arrays,
 * entities, untyped and empty values, faults and gzip-compressed replies. call serializes a vector
 * of params into a UTF-8 string, parse reads a stream through XmlStreamParser, and response wraps
 * one value in a methodResponse.
 */
import static org.junit.Assert.*;

import java.io.*;
import java.util.*;
import java.util.zip.*;
import org.junit.Test;

public class XmlRpcTest {

    private static String call(Vector params) throws IOException {
        // writer.flush must run before the buffer is read, or output still held by the writer
        // would be missing.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XmlWriter writer = new XmlWriter(new OutputStreamWriter(out, "UTF-8"));
        new XmlRpcWriter(writer).writeCall("m", params);
        writer.flush();
        return out.toString("UTF-8");
    }

    private static Object parse(InputStream in) throws Exception {
        return new XmlRpcParser(new XmlStreamParser(new InputStreamReader(in, "UTF-8"))).parse();
    }

    /**
     * The XML declaration, comment and line breaks around the value check that the parser skips
     * them.
     */
    private static String response(String value) {
        return "<?xml version=\"1.0\"?>\n<!-- note -->\n<methodResponse>\n <params><param>\n  <value>"
            + value + "</value>\n </param></params>\n</methodResponse>\n";
    }

    @Test
    public void writesCallWithEveryParamType() throws Exception {
        Hashtable struct = new Hashtable();
        struct.put("k", "v");
        Vector array = new Vector();
        array.addElement(new Integer(1));
        array.addElement("x");
        Vector params = new Vector();
        // The < and & characters must become entities, and é, code point 233, must become a
        // numeric reference.
        params.addElement("a<b & \u00e9");
        params.addElement(new Integer(-42));
        params.addElement(struct);
        params.addElement(array);
        // The bytes 1, 2, 3 encode to the base64 text AQID.
        params.addElement(new byte[] {1, 2, 3});
        assertEquals("<?xml version=\"1.0\"?><methodCall><methodName>m</methodName><params>"
            + "<param><value><string>a&lt;b &amp; &#233;</string></value></param>"
            + "<param><value><i4>-42</i4></value></param>"
            + "<param><value><struct><member><name>k</name><value><string>v</string></value>"
            + "</member></struct></value></param>"
            + "<param><value><array><data><value><i4>1</i4></value><value><string>x</string>"
            + "</value></data></array></value></param>"
            + "<param><value><base64>AQID</base64></value></param></params></methodCall>",
            call(params));

        params.removeAllElements();
        // A FileItem parameter is also written as a base64 value; only its enclosing tags and body
        // are checked here.
        params.addElement(new FileItem("file:///c/a.jpg"));
        assertTrue(call(params).indexOf("<value><base64>_</base64></value>") > 0);
    }

    @Test
    public void readsStructResponse() throws Exception {
        // Each member tests one parsing rule: named and numeric entities, an untyped value read as
        // a string, an empty value, whitespace around an int, an untyped array element, and base64
        // with a trailing CRLF that must be ignored.
        String xml = response("<struct>\n"
            + "<member><name>S</name><value><string>a &amp; &lt;b&gt; &#65;&#x42;</string></value></member>\n"
            + "<member><name>U</name><value>plain &quot;x&quot;</value></member>\n"
            + "<member><name>E</name><value/></member>\n"
            + "<member><name>N</name><value> <int>-7</int> </value></member>\n"
            + "<member><name>L</name><value><array><data>\n<value><i4>1</i4></value>"
            + "<value>x</value></data></array></value></member>\n"
            + "<member><name>D</name><value><base64>AQID\r\n</base64></value></member>\n"
            + "</struct>");
        Hashtable h = (Hashtable) parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        assertEquals(6, h.size());
        // &#65; and &#x42; are decimal and hex references to A and B.
        assertEquals("a & <b> AB", h.get("S"));
        assertEquals("plain \"x\"", h.get("U"));
        // An empty <value/> must yield an empty string, not null.
        assertEquals("", h.get("E"));
        assertEquals(new Integer(-7), h.get("N"));
        Vector l = (Vector) h.get("L");
        assertEquals(new Integer(1), l.elementAt(0));
        assertEquals("x", l.elementAt(1));
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) h.get("D"));
    }

    @Test
    public void faultBecomesCodedException() throws Exception {
        // The parser must throw a fault struct as a CodedException built from faultCode and
        // faultString instead of returning it.
        String xml = "<methodResponse><fault><value><struct><member><name>faultCode</name>"
            + "<value><int>1</int></value></member><member><name>faultString</name>"
            + "<value><string>bad session</string></value></member></struct></value></fault>"
            + "</methodResponse>";
        try {
            parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
            // fail() is reached only if parse returns normally.
            fail();
        } catch (CodedException e) {
            assertEquals(1, e.getErrorCode());
            assertEquals("bad session", e.getErrorMessage());
        }
    }

    /**
     * GzipInputStream is the app's own decompressor, so feeding it output from Java's
     * GZIPOutputStream checks that the two agree.
     */
    private static Object parseGzip(byte[] gz) throws Exception {
        return parse(new GzipInputStream(new ByteArrayInputStream(gz)));
    }

    @Test
    public void readsGzipResponsesWithEveryBlockType() throws Exception {
        // Dynamic Huffman blocks: a few KB of varied text.
        StringBuffer data = new StringBuffer("<array><data>");
        for (int i = 0; i < 400; i++) {
            // The changing numbers make the text large and varied enough for dynamic Huffman
            // coding.
            data.append("<value><string>item " + i + " = " + (i * 7919 % 1000) + "</string></value>");
        }
        byte[] xml = response(data.append("</data></array>").toString()).getBytes("UTF-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(xml);
        gzip.close();
        Vector v = (Vector) parseGzip(out.toByteArray());
        assertEquals(400, v.size());
        // For i = 399, 399 * 7919 % 1000 is 681, so the last element must read item 399 = 681.
        assertEquals("item 399 = " + (399 * 7919 % 1000), v.elementAt(399));

        // Fixed Huffman block: a tiny reply.
        out.reset();
        gzip = new GZIPOutputStream(out);
        // A reply this short makes the compressor use the fixed Huffman code instead.
        gzip.write(response("pong").getBytes("UTF-8"));
        gzip.close();
        assertEquals("pong", parseGzip(out.toByteArray()));

        // Stored blocks, behind a header with FNAME and FCOMMENT fields.
        out.reset();
        // The gzip header is written by hand: magic 31, 139, method 8 (deflate), flags 24 setting
        // FNAME and FCOMMENT, four zero time bytes, extra flags 0 and OS 3, then the
        // zero-terminated name a and comment c.
        out.write(new byte[] {31, (byte) 139, 8, 24, 0, 0, 0, 0, 0, 3, 'a', 0, 'c', 0});
        DeflaterOutputStream deflate =
            new DeflaterOutputStream(out, new Deflater(Deflater.NO_COMPRESSION, true));
        deflate.write(xml);
        deflate.close();
        assertEquals(400, ((Vector) parseGzip(out.toByteArray())).size());
    }
}
