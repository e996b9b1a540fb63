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
    private static final char[] hexDigits;
    
    /**
     * Field order must match writeUser exactly: six UTF strings, a boolean, then a long. Truncated
     * or malformed data returns null.
     */
    public static SmsMessage readUser(final byte[] array) {
        try {
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(array);
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            return new SmsMessage(dataInputStream.readUTF(), dataInputStream.readUTF(), dataInputStream.readUTF(), dataInputStream.readUTF(), dataInputStream.readUTF(), dataInputStream.readUTF(), dataInputStream.readBoolean(), dataInputStream.readLong());
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Only IOException is caught here; any other exception propagates to the caller.
     */
    public static byte[] writeUser(final SmsMessage smsMessage) {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeUTF(smsMessage.getMessageId());
            dataOutputStream.writeUTF(smsMessage.getSender());
            dataOutputStream.writeUTF(smsMessage.getRecipient());
            dataOutputStream.writeUTF(smsMessage.getBody());
            dataOutputStream.writeUTF(smsMessage.getFolder());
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
     * Reads the layout written by writeMessage: UTF, boolean, long, int, int, boolean, UTF. Any
     * failure returns null.
     */
    public static UserAccount readMessage(final byte[] array) {
        try {
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(array);
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            return new UserAccount(dataInputStream.readUTF(), dataInputStream.readBoolean(), dataInputStream.readLong(), dataInputStream.readInt(), dataInputStream.readInt(), dataInputStream.readBoolean(), dataInputStream.readUTF());
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    public static byte[] writeMessage(final UserAccount userAccount) {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeUTF(userAccount.getUsername());
            dataOutputStream.writeBoolean(userAccount.isVisible());
            dataOutputStream.writeLong(userAccount.getTimestamp());
            dataOutputStream.writeInt(userAccount.getFriendCount());
            dataOutputStream.writeInt(userAccount.getRetryCount());
            dataOutputStream.writeBoolean(userAccount.isOnline());
            dataOutputStream.writeUTF(userAccount.getImageUrl());
            return byteArrayOutputStream.toByteArray();
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Empty pieces between separators are kept, but a trailing separator adds none. For example,
     * "a,,b," gives "a", "", "b", and "" gives an empty array.
     */
    public static String[] split(final String s, final String s2) {
        final Vector vector = new Vector();
        int int1;
        for (int i = 0; i < s.length(); i = int1 + s2.length()) {
            int1 = s.indexOf(s2, i);
            if (int1 < 0) {
                int1 = s.length();
            }
            final String substring = s.substring(i, int1);
            System.out.println(new StringBuffer().append("param: ").append(substring).toString());
            vector.addElement(substring);
        }
        final String[] array = new String[vector.size()];
        for (int j = 0; j < vector.size(); ++j) {
            array[j] = (String) vector.elementAt(j);
        }
        return array;
    }
    
    public static char[] toHex(final byte[] array) {
        final int length = array.length;
        final char[] array2 = new char[length * 2];
        for (int i = 0; i < length; ++i) {
            // Maps a signed byte to 0..255; -1 becomes 255, which prints as "ff".
            final int n = (array[i] + 256) % 256;
            final int n2 = n >> 4;
            final int n3 = n & 0xF;
            array2[i * 2 + 0] = AppUtils.hexDigits[n2];
            array2[i * 2 + 1] = AppUtils.hexDigits[n3];
        }
        return array2;
    }
    
    public static boolean isValidEmail(final String s) {
        final String s2 = "@";
        final String s3 = ".";
        s.indexOf("@");
        final int length = s.length();
        s.indexOf(".");
        return s.indexOf(s2) != -1 && s.indexOf(s2) != 0 && s.indexOf(s2) != length - 1 && s.indexOf(s3) != -1 && s.indexOf(s3) != 0 && s.indexOf(s3) != length - 1 && s.indexOf(s2, s.indexOf(s2) + 1) == -1 && !s.substring(s.indexOf(s2) - 1, s.indexOf(s2)).equals(s3) && !s.substring(s.indexOf(s2) + 1, s.indexOf(s2) + 2).equals(s3) && s.indexOf(s3, s.indexOf(s2) + 2) != -1 && s.indexOf(" ") == -1;
    }
    
    /**
     * Returns at most 25 characters. Longer text keeps its first 22 characters, cut at the first
     * newline if there is one, plus "...". Shorter text is only cut at a newline. null gives "".
     */
    public static String abbreviate(final String s) {
        final int n = 25;
        if (s != null) {
            if (s.length() > n) {
                final String substring = s.substring(0, n - 3);
                final int index = substring.indexOf("\n");
                if (index > 0) {
                    return new StringBuffer().append(substring.substring(0, index)).append("...").toString();
                }
                return new StringBuffer().append(substring).append("...").toString();
            }
            else {
                final int index2 = s.indexOf("\n");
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
     * Pads 0..9 with a leading zero: 7 becomes "07".
     */
    public static String twoDigits(final int n) {
        if (n < 10) {
            return new StringBuffer().append("0").append(n).toString();
        }
        return new StringBuffer().append("").append(n).toString();
    }
    
    public static String timestamp() {
        final Calendar instance = Calendar.getInstance();
        instance.setTime(new Date());
        // Calendar fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND, giving for example
        // "09:05:03" after the date.
        final int n = instance.get(11);
        final int n2 = instance.get(12);
        final int n3 = instance.get(13);
        final String time = new StringBuffer().append("").append(twoDigits(n)).append(":").append(twoDigits(n2)).append(":").append(twoDigits(n3)).toString();
        return new StringBuffer().append(DateUtils.formatDate(new Date())).append(" ").append(time).toString();
    }
    
    static {
        hexDigits = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    }
}
