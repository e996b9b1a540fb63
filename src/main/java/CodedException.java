/**
 * Checked exception that carries a numeric error code alongside its message. Constructing one
 * prints both the code and the message to standard output.
 */
public class CodedException extends Exception {
    public final int errorCode;
    private String errorMessage = null;

    public CodedException(int code, String message) {
        super(message);
        // getErrorMessage returns the same text that was passed to the superclass.
        this.errorMessage = message;
        System.out.println(new StringBuffer().append("error code:").append(code).toString());
        System.out.println(new StringBuffer().append("error mess:").append(message).toString());
        this.errorCode = code;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }
}
