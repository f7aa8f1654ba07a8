/*
 * AuthExpiredException declared by TokenObtainer.obtainToken; its code defaults to 0 when none is
 * given.
 */
package oauth;

public class AuthServerException extends AuthExpiredException {
    public AuthServerException(int code, String message) {
        super(code, message);
    }

    public AuthServerException(String message) {
        super(message);
    }
}
