import java.io.IOException;

/**
 * Malformed or unexpected XML. CLDC's IOException takes only a message, so the cause is dropped
 * and the line is added to the message when known.
 */
public class XmlParseException extends IOException {

    public XmlParseException(String message, Throwable cause, int line, int column) {
        super(line < 0 ? message : message + " (line " + line + ")");
    }
}
