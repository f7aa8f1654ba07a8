/*
 * A single method obtains a token, returning a TokenObtainer or throwing AuthServerException.
 */
package oauth;

public interface TokenObtainer {
    TokenObtainer obtainToken()  throws AuthServerException;
}
