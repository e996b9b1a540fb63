/*
 * Turns characters from the Reader into ParseEvents one at a time: peekEvent parses and caches the
 * next event, nextEvent returns it and clears the cache, and parseEvent dispatches on the first
 * character to the text, tag, comment, doctype or processing-instruction handling. A one-character
 * lookahead lets helpers inspect a character before consuming it, and readChar counts lines. A
 * stack of open elements pairs each end tag with its start tag, while a self-closing tag leaves
 * its end tag in pendingEnd for the following call.
 */
import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

/**
 * Pull parser over a Reader. Event types: 64 start tag (XmlElement), 16 end tag (EndTag),
 * 128 text, 256 whitespace-only text, 1 comment, 2 doctype, 32 processing instruction, 8 end of
 * document. Text is entity-decoded; an empty element gives a start and an end tag. Each event's
 * position is the line it starts on.
 */
public class XmlStreamParser extends XmlPullReader {
    private Reader reader;
    /**
     * -2 means no character is buffered, which keeps it apart from -1, the value Reader.read
     * returns at end of input.
     */
    private int ch = -2;
    private int line = 1;
    private ParseEvent next;
    private EndTag pendingEnd;
    private Vector openElements = new Vector();

    public XmlStreamParser(Reader reader) {
        this.reader = reader;
    }

    public ParseEvent peekEvent() throws IOException {
        if (next == null) {
            int start = line;
            next = parseEvent();
            next.position = start;
        }
        return next;
    }

    public ParseEvent nextEvent() throws IOException {
        ParseEvent event = peekEvent();
        next = null;
        return event;
    }

    private int peekChar() throws IOException {
        if (ch == -2) {
            ch = reader.read();
        }
        return ch;
    }

    private int readChar() throws IOException {
        int c = peekChar();
        // peekChar reports end of input as -1 without error, but readChar throws, so any helper
        // that must consume a character ends in XmlParseException on truncated input.
        if (c == -1) {
            throw new XmlParseException("unexpected end of document", null, line, -1);
        }
        if (c == '\n') {
            line++;
        }
        ch = -2;
        return c;
    }

    private ParseEvent parseEvent() throws IOException {
        if (pendingEnd != null) {
            ParseEvent event = pendingEnd;
            pendingEnd = null;
            return event;
        }
        if (peekChar() == -1) {
            return new ParseEvent(8, null);
        }
        if (peekChar() != '<') {
            return parseText();
        }
        readChar();
        int c = peekChar();
        if (c == '/') {
            readChar();
            String name = readUntil(">").trim();
            // The end tag is paired with the most recently opened element whatever name it
            // carries; names are not compared, and an end tag with nothing open gets a null owner.
            XmlElement owner = openElements.isEmpty() ? null : (XmlElement) openElements.lastElement();
            if (owner != null) {
                openElements.removeElementAt(openElements.size() - 1);
            }
            return new EndTag(16, owner, null, name);
        }
        if (c == '?') {
            readChar();
            return new ParseEvent(32, readUntil("?>"));
        }
        if (c == '!') {
            readChar();
            if (peekChar() == '-') {
                // substring(2) drops the two dashes that open the comment; for example <!-- hi -->
                // gives " hi ".
                return new ParseEvent(1, readUntil("-->").substring(2));
            }
            return new ParseEvent(2, readUntil(">"));
        }
        return parseStartTag();
    }

    private ParseEvent parseText() throws IOException {
        StringBuffer buf = new StringBuffer();
        boolean blank = true;
        while (peekChar() != -1 && peekChar() != '<') {
            int c = readChar();
            if (c == '&') {
                buf.append(decodeEntity(readUntil(";")));
                blank = false;
            } else {
                buf.append((char) c);
                // Text counts as blank only if every character is at or below a space and no
                // entity appeared, so a lone "&#32;" still gives type 128.
                blank = blank && c <= ' ';
            }
        }
        return new ParseEvent(blank ? 256 : 128, buf.toString());
    }

    private ParseEvent parseStartTag() throws IOException {
        String name = readName();
        Vector attributes = new Vector();
        XmlElement element = new XmlElement(name, attributes);
        for (;;) {
            skipSpace();
            int c = peekChar();
            if (c == '>') {
                readChar();
                // Only elements with content go on the stack; self-closing ones are paired
                // directly through pendingEnd.
                openElements.addElement(element);
                return element;
            }
            if (c == '/') {
                readChar();
                // The second readChar consumes the character after '/', which closes the tag.
                readChar();
                pendingEnd = new EndTag(16, element, null, name);
                return element;
            }
            String attrName = readName();
            skipSpace();
            // Consumes the character after the attribute name, normally '=', and then takes the
            // next non-space character as the quote, so either ' or " can delimit the value.
            readChar();
            skipSpace();
            String quote = String.valueOf((char) readChar());
            attributes.addElement(new XmlAttribute(null, attrName, decode(readUntil(quote))));
        }
    }

    private String readName() throws IOException {
        StringBuffer buf = new StringBuffer();
        int c = peekChar();
        while (c > ' ' && c != '>' && c != '/' && c != '=') {
            buf.append((char) readChar());
            c = peekChar();
        }
        return buf.toString();
    }

    private void skipSpace() throws IOException {
        while (peekChar() != -1 && peekChar() <= ' ') {
            readChar();
        }
    }

    /** Reads up to and including end, and returns what came before it. */
    private String readUntil(String end) throws IOException {
        StringBuffer buf = new StringBuffer();
        int endLength = end.length();
        for (;;) {
            buf.append((char) readChar());
            int len = buf.length();
            int matched = 0;
            // After each read, only the last endLength characters of the buffer are compared with
            // end; for "?>" the loop returns once the buffer ends in those two characters, which
            // are then cut off.
            while (matched < endLength && len >= endLength && buf.charAt(len - endLength + matched) == end.charAt(matched)) {
                matched++;
            }
            if (matched == endLength) {
                buf.setLength(len - endLength);
                return buf.toString();
            }
        }
    }

    private static String decode(String text) {
        StringBuffer buf = new StringBuffer();
        int i = 0;
        int amp;
        while ((amp = text.indexOf('&', i)) >= 0) {
            int semi = text.indexOf(';', amp);
            buf.append(text.substring(i, amp));
            buf.append(decodeEntity(text.substring(amp + 1, semi)));
            i = semi + 1;
        }
        buf.append(text.substring(i));
        return buf.toString();
    }

    private static String decodeEntity(String name) {
        if (name.startsWith("#x")) {
            // Hex and decimal references both become a single char; for example "#x41" and "#65"
            // both give "A", and a malformed number makes parseInt throw NumberFormatException.
            return String.valueOf((char) Integer.parseInt(name.substring(2), 16));
        } else if (name.startsWith("#")) {
            return String.valueOf((char) Integer.parseInt(name.substring(1)));
        } else if (name.equals("lt")) {
            return "<";
        } else if (name.equals("gt")) {
            return ">";
        } else if (name.equals("amp")) {
            return "&";
        } else if (name.equals("quot")) {
            return "\"";
        } else if (name.equals("apos")) {
            return "'";
        }
        // Unknown names are returned with their & and ; restored, so "&nbsp;" stays as literal
        // text.
        return "&" + name + ";";
    }
}
