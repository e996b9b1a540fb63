/*
 * Base for pull-style XML readers: subclasses supply nextEvent and peekEvent, and the helpers
 * build on peeking to collect text, skip events or check for an expected event without consuming a
 * mismatch.
 */
import java.io.IOException;

public abstract class XmlPullReader {
    
    public boolean ready = true;
    
    public abstract ParseEvent nextEvent() throws IOException;

    public abstract ParseEvent peekEvent() throws IOException;
    
    /**
     * Gathers the text of type 128 and 256 events until a type 16 event is next, which is left for
     * the caller; types 2, 8 and 64 throw a RuntimeException, and all other types are consumed and
     * dropped.
     */
    public String readText() throws IOException {
        StringBuffer textbuf = new StringBuffer();
        for (;;) {
            ParseEvent ev = peekEvent();
            switch (ev.getType()) {
            case 2:
            case 8:
            case 64:
                throw new RuntimeException("Illegal event: " + ev);
            case 16:
                return textbuf.toString();
            case 128:
            case 256:
                nextEvent();
                textbuf.append(ev.getText());
                break;
            default:
                nextEvent();
                break;
            }
        }
    }

    /** Consume events of types 1, 2, 32 and 256 until another type is next. */
    public void skipWhitespace() throws IOException {
        for (;;) {
            int type = peekEvent().type;
            if (type != 1 && type != 2 && type != 32 && type != 256) {
                return;
            }
            nextEvent();
        }
    }

    /** Expect an event of a particular type, then return the event. */
    public ParseEvent expect(int type, String name, String ns)
        throws IOException
    {
        if (matches(type, name, ns)) {
            return nextEvent();
        }
        // On a mismatch the event stays unconsumed, and the exception carries its position.
        throw new XmlParseException("unexpected: " + peekEvent(), null,
                peekEvent().getPosition(), -1);
    }

    /** Return true if next event is of a particular type. */
    public boolean matches(int type, String name, String ns)
        throws IOException
    {
        ParseEvent ev = peekEvent();
        if (ev.getType() != type) return false;
        // A null name or ns matches any value; name is compared with getValue and ns with getName.
        if (name == null || name.equals(ev.getValue())) {
            if (ns == null || ns.equals(ev.getName())) {
                return true;
            }
        }
        return false;
    }
}
