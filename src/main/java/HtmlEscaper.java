/**
 * Escapes text for HTML. <, > and & always become entities, a double quote becomes &quot; only
 * when flag bit 1 is set, and characters above 127 become numeric references only when
 * ENCODE_NON_ASCII, bit 2, is set.
 */
public class HtmlEscaper {
    public static int ENCODE_NON_ASCII = 2;

    public static String escape(String text, int flags) {
        int length = text.length();
        // Sized to the input length as a starting capacity; the buffer grows as entities are
        // added.
        StringBuffer stringBuffer = new StringBuffer(text.length());
        for (int index = 0; index < length; index++) {
            char ch = text.charAt(index);
            if (ch == '\"') {
                if ((flags & 1) != 0) {
                    stringBuffer.append("&quot;");
                } else {
                    stringBuffer.append('\"');
                }
            } else if (ch == '<') {
                stringBuffer.append("&lt;");
            } else if (ch != '>') {
                if (ch != '&') {
                    // Plain ASCII below 128 is copied as is whatever the flags.
                    if (ch < 128 || (flags & ENCODE_NON_ASCII) == 0) {
                        stringBuffer.append(ch);
                    } else {
                        // For example, 'é' (233) becomes "&#233;". Each UTF-16 char unit is
                        // written separately.
                        stringBuffer.append(new StringBuffer().append("&#").append((int) ch).append(";").toString());
                    }
                } else {
                    stringBuffer.append("&amp;");
                }
            } else {
                stringBuffer.append("&gt;");
            }
        }
        return stringBuffer.toString();
    }
}
