/*
 * AuthExpiredException with code 0, thrown by AuthTokenStore when no token is stored.
 */
package oauth;

public class AuthNotImplementedException  extends AuthExpiredException {
    public AuthNotImplementedException(String message) {
        super(message);
    }
}
