import java.io.IOException;
import java.io.Writer;

/**
 * Writes XML markup and escaped text to a Writer. Text has <, > and & escaped, and chars of 128
 * and above become numeric references, so the output is plain ASCII.
 */
public class XmlWriter {
    private Writer out;

    public XmlWriter(Writer out) {
        this.out = out;
    }

    /** Writes markup as it is, without escaping. */
    public void write(String markup) throws IOException {
        out.write(markup);
    }

    public void startTag(String name) throws IOException {
        out.write("<" + name + ">");
    }

    public void endTag(String name) throws IOException {
        out.write("</" + name + ">");
    }

    public void text(String text) throws IOException {
        out.write(HtmlEscaper.escape(text, HtmlEscaper.ENCODE_NON_ASCII));
    }

    public void flush() throws IOException {
        out.flush();
    }
}
