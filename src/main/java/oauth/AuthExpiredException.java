/*
 * Checked exception that carries a numeric code with its message; the message-only constructor
 * sets the code to 0.
 */
package oauth;

public class AuthExpiredException extends Exception {
    public int code ;
    public AuthExpiredException(int code, String message) {
        super(message);
        this.code=code ;
    }

    public AuthExpiredException(String message) {
        super(message);
        this.code=0 ;
    }
}
