/*
 * Static helpers: binary encoding of SMS messages and user accounts with DataOutputStream and
 * matching DataInputStream readers, string splitting, lowercase hex conversion, an e-mail shape
 * check, one-line text abbreviation and a date-time stamp. Each writer and reader pair depends
 * only on field position. A field added to one must be added at the same place in the other, or
 * written bytes are read into the wrong fields or fail to decode and yield null.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class AppUtils
{
    /**
     * Lowercase hex digit table indexed by a nibble value from 0 to 15, filled by the static
     * initializer.
     */
    private static final char[] hexDigits;
    
    /**
     * Field order must match writeSmsMessage exactly: six UTF strings, a boolean, then a long. Truncated
     * or malformed data returns null.
     */
    public static SmsMessage readSmsMessage(final byte[] data) {
        try {
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            // Java evaluates constructor arguments left to right, so the values reach SmsMessage
            // in the same order the stream holds them.
            return new SmsMessage(dataInputStream.readUTF(), dataInputStream.readUTF(), dataInputStream.readUTF(), dataInputStream.readUTF(), dataInputStream.readUTF(), dataInputStream.readUTF(), dataInputStream.readBoolean(), dataInputStream.readLong());
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Each string must be non-null, because writeUTF throws NullPointerException and this catch
     * does not handle it. A string whose modified UTF-8 form exceeds 65535 bytes raises
     * UTFDataFormatException, an IOException, so null is returned.
     */
    public static byte[] writeSmsMessage(final SmsMessage smsMessage) {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeUTF(smsMessage.getMessageId());
            dataOutputStream.writeUTF(smsMessage.getSender());
            dataOutputStream.writeUTF(smsMessage.getRecipient());
            dataOutputStream.writeUTF(smsMessage.getBody());
            dataOutputStream.writeUTF(smsMessage.getSentTime());
            dataOutputStream.writeUTF(smsMessage.getState());
            dataOutputStream.writeBoolean(smsMessage.isRead());
            dataOutputStream.writeLong(smsMessage.getTimestamp());
            return byteArrayOutputStream.toByteArray();
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Reads the layout written by writeUserAccount: UTF, boolean, long, int, int, boolean, UTF. Any
     * failure returns null.
     */
    public static UserAccount readUserAccount(final byte[] data) {
        try {
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            return new UserAccount(dataInputStream.readUTF(), dataInputStream.readBoolean(), dataInputStream.readLong(), dataInputStream.readInt(), dataInputStream.readInt(), dataInputStream.readBoolean(), dataInputStream.readUTF());
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Writes username, sound flag, timestamp, logout time index, unread count, remember-me flag
     * and password in that order. readUserAccount matches them by position only, with no tags or
     * version marker.
     */
    public static byte[] writeUserAccount(final UserAccount userAccount) {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeUTF(userAccount.getUsername());
            dataOutputStream.writeBoolean(userAccount.isSoundEnabled());
            dataOutputStream.writeLong(userAccount.getTimestamp());
            dataOutputStream.writeInt(userAccount.getLogoutTimeIndex());
            dataOutputStream.writeInt(userAccount.getUnreadCount());
            dataOutputStream.writeBoolean(userAccount.isRememberMe());
            dataOutputStream.writeUTF(userAccount.getPassword());
            return byteArrayOutputStream.toByteArray();
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Cuts text at each occurrence of separator and returns the pieces in order, printing each one
     * to standard output. Empty text gives an empty array. A leading or doubled separator gives an
     * empty piece, but a trailing one adds none. Example: ",a,,b," split on "," gives "", "a", "",
     * "b".
     */
    public static String[] split(final String text, final String separator) {
        final Vector vector = new Vector();
        int end;
        // The step moves i past the separator just found, or past the end of the text when none
        // was found, which ends the loop.
        for (int i = 0; i < text.length(); i = end + separator.length()) {
            end = text.indexOf(separator, i);
            if (end < 0) {
                end = text.length();
            }
            final String substring = text.substring(i, end);
            System.out.println(new StringBuffer().append("param: ").append(substring).toString());
            vector.addElement(substring);
        }
        final String[] parts = new String[vector.size()];
        for (int j = 0; j < vector.size(); ++j) {
            parts[j] = (String) vector.elementAt(j);
        }
        return parts;
    }
    
    /**
     * Returns two characters per byte, high nibble first; an empty array gives an empty result.
     */
    public static char[] toHex(final byte[] bytes) {
        final int length = bytes.length;
        final char[] hex = new char[length * 2];
        for (int i = 0; i < length; ++i) {
            // Maps the signed byte into 0..255: -1 becomes 255, which gives "ff", and 16 stays 16,
            // which gives "10".
            final int value = (bytes[i] + 256) % 256;
            final int highNibble = value >> 4;
            final int lowNibble = value & 0xF;
            hex[i * 2 + 0] = AppUtils.hexDigits[highNibble];
            hex[i * 2 + 1] = AppUtils.hexDigits[lowNibble];
        }
        return hex;
    }
    
    /**
     * Accepts an address only if it has exactly one '@', neither first nor last; has a '.' whose
     * first occurrence is neither first nor last; has no '.' directly before or after the '@'; has
     * a '.' at least two characters after the '@'; and contains no space.
     */
    public static boolean isValidEmail(final String email) {
        final String at = "@";
        final String dot = ".";
        email.indexOf("@");
        final int length = email.length();
        email.indexOf(".");
        return email.indexOf(at) != -1 && email.indexOf(at) != 0 && email.indexOf(at) != length - 1 && email.indexOf(dot) != -1 && email.indexOf(dot) != 0 && email.indexOf(dot) != length - 1 && email.indexOf(at, email.indexOf(at) + 1) == -1 && !email.substring(email.indexOf(at) - 1, email.indexOf(at)).equals(dot) && !email.substring(email.indexOf(at) + 1, email.indexOf(at) + 2).equals(dot) && email.indexOf(dot, email.indexOf(at) + 2) != -1 && email.indexOf(" ") == -1;
    }
    
    /**
     * Reduces text to one display line of at most 25 characters. Longer text keeps its first 22
     * characters plus "...", cut earlier at a newline found after the first character. Shorter
     * text is cut at its first newline with no "...". Null gives an empty string.
     */
    public static String abbreviate(final String s) {
        final int maxLength = 25;
        if (s != null) {
            if (s.length() > maxLength) {
                // Example: a 30-character line becomes 22 characters plus "...", 25 in all. If its
                // first newline is at index 5, it becomes 5 characters plus "...".
                final String substring = s.substring(0, maxLength - 3);
                final int index = substring.indexOf("\n");
                if (index > 0) {
                    return new StringBuffer().append(substring.substring(0, index)).append("...").toString();
                }
                return new StringBuffer().append(substring).append("...").toString();
            }
            else {
                final int index2 = s.indexOf("\n");
                // Unlike the long case, a newline at index 0 counts here and yields an empty
                // string.
                if (index2 >= 0) {
                    return s.substring(0, index2);
                }
                return s;
            }
        }
        else {
            return "";
        }
    }
    
    /**
     * Pads single-digit values with a leading zero: 7 gives "07" and 12 gives "12".
     */
    public static String twoDigits(final int number) {
        if (number < 10) {
            return new StringBuffer().append("0").append(number).toString();
        }
        return new StringBuffer().append("").append(number).toString();
    }
    
    /**
     * Joins the date text from DateUtils.formatDate, a space, and the local time as HH:mm:ss on
     * the 24-hour clock.
     */
    public static String timestamp() {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Gives for example "09:05:03" after the date.
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = calendar.get(Calendar.MINUTE);
        final int second = calendar.get(Calendar.SECOND);
        final String time = new StringBuffer().append("").append(twoDigits(hour)).append(":").append(twoDigits(minute)).append(":").append(twoDigits(second)).toString();
        return new StringBuffer().append(DateUtils.formatDate(new Date())).append(" ").append(time).toString();
    }
    
    static {
        hexDigits = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    }
}
