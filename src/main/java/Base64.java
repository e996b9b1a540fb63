import java.io.ByteArrayOutputStream;

/**
 * Base64 encoding and decoding using the standard alphabet with '=' padding.
 */
public class Base64 {

    /**
     * Translates the specified byte array into Base64 string.
     * 
     * @param buf 
     *            the byte array (not null)
     * @return the translated Base64 string (not null)
     */
    public static String encode(byte[] buf) {
        return encodeTo(buf, 0, buf.length, null).toString();
    }

    /**
     * Appends the Base64 form of iLen bytes of the array, starting at iOff,
     * to the given buffer (a new one if null), with a line break after
     * every 15 groups.
     */
    public static StringBuffer encodeTo(byte[] in, int iOff, int iLen, StringBuffer buffer) {
        if (buffer == null) {
            // The capacity is estimated from the whole array length, not from iLen.
            buffer = new StringBuffer(in.length * 3 / 2);
        }
        // This is the last offset at which a full 3-byte group still fits. With iOff 0 and iLen 7,
        // end3 is 4, so groups start at 0 and 3 and one byte is left at 6.
        int end3 = iOff + iLen - 3;
        int i = iOff;
        int groupCount = 0;
        while (i <= end3) {
            int byte0 = (in[i] & 0xff);
            int byte1 = (in[i + 1] & 0xff);
            int byte2 = (in[i + 2] & 0xff);
            int group = (byte0 << 16 | byte1 << 8 | byte2);
            buffer.append(ALPHABET[(group >> 18) & 0x3f]);
            buffer.append(ALPHABET[(group >> 12) & 0x3f]);
            buffer.append(ALPHABET[(group >> 6) & 0x3f]);
            buffer.append(ALPHABET[group & 0x3f]);
            i += 3; // Increase our buffer pointer.
            // groupCount counts groups, so CRLF follows every 60 output characters.
            if (groupCount++ >= 14) // Line break after every fifteen groups.
            {
                groupCount = 0;
                buffer.append("\r\n");
            }
        }
        if (i == iOff + iLen - 2) {
            // Only one padding byte.
            int byte0 = (in[i] & 0xff);
            int byte1 = (in[i + 1] & 0xff);
            int group = (byte0 << 16 | byte1 << 8);
            buffer.append(ALPHABET[(group >> 18) & 0x3f]);
            buffer.append(ALPHABET[(group >> 12) & 0x3f]);
            buffer.append(ALPHABET[(group >> 6) & 0x3f]);
            buffer.append("=");
        } else if (i == iOff + iLen - 1) {
            // Two padding bytes.
            int byte0 = (in[i] & 0xff);
            int group = (byte0 << 16);
            buffer.append(ALPHABET[(group >> 18) & 0x3f]);
            buffer.append(ALPHABET[(group >> 12) & 0x3f]);
            buffer.append("==");
        }
        return buffer;
    }

    /**
     * Returns the decoded code of the Base64 character.
     * 
     * @param code
     *            the Base64 character
     * @return the decoded code; the padding character '=' gives 0
     * @throws RuntimeException
     *             if the character is not a Base64 character
     */
    public static int decodeChar(char code) {
        // For example, 'a' decodes to 26 and '0' to 52.
        if (code >= 'A' && code <= 'Z') {
            return code - 'A';
        } else if (code >= 'a' && code <= 'z') {
            return code - 'a' + 26;
        } else if (code >= '0' && code <= '9') {
            return code - '0' + 26 + 26;
        } else {
            switch (code) {
            case '+':
                return 62;
            case '/':
                return 63;
            case '=':
                return 0;
            default:
                throw new RuntimeException("unexpected code: " + code);
            }
        }
    }

    /**
     * Decodes the specified Base64 string into a byte array.
     * 
     * @param s
     *            the Base64 string (not null)
     * @return the byte array (not null)
     */
    public static byte[] decode(String s) {
        int i = 0;

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        int len = s.length();

        while (true) {
            // Characters at or below space are skipped only between groups of four. Each group
            // must be four consecutive alphabet or '=' characters; otherwise decodeChar throws or
            // charAt runs past the end.
            while (i < len && s.charAt(i) <= ' ')
                i++;

            if (i == len) break;

            int tri = (decodeChar(s.charAt(i)) << 18)
                      + (decodeChar(s.charAt(i + 1)) << 12)
                      + (decodeChar(s.charAt(i + 2)) << 6)
                      + (decodeChar(s.charAt(i + 3)));

            out.write((tri >> 16) & 255);
            // '=' in the third place yields one byte, and in the fourth place two bytes. Decoding
            // stops at the first padded group.
            if (s.charAt(i + 2) == '=') break;
            out.write((tri >> 8) & 255);
            if (s.charAt(i + 3) == '=') break;
            out.write(tri & 255);

            i += 4;
        }

        return out.toByteArray();
    }

    /** The Base64 alphabet. */
    public static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

}
