/*
 * Extends the base auth fields with a login outcome: a success flag, a token pair with its expiry
 * and type, error details, email and id.
 */
package app.booking.model;

public class AuthResult extends AuthBase
{
    public boolean success = false;
    public String accessToken = "";
    public String refreshToken = "";
    public long expiresAt = 0;
    public String tokenType = "";

    public String errorCode = "";
    public String errorDesc = "";
    public String email = "";
    public String id = "";

    public String req_api = "";

    public AuthResult()
    {
    }
}
