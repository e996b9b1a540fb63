import java.util.Vector;

/**
 * String helpers CLDC lacks.
 */
public class StringUtils {

    /**
     * Splits at every separator and keeps empty pieces: "a,,b" gives "a", "", "b"; "" gives one
     * empty piece.
     */
    public static String[] split(String text, char separator) {
        Vector pieces = new Vector();
        int start = 0;
        int index;
        while ((index = text.indexOf(separator, start)) >= 0) {
            pieces.addElement(text.substring(start, index));
            start = index + 1;
        }
        pieces.addElement(text.substring(start));
        String[] result = new String[pieces.size()];
        pieces.copyInto(result);
        return result;
    }

    public static int indexOf(String text, String part) {
        return text.indexOf(part);
    }
}
