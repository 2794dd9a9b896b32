package app.booking.model;

/**
 * type holds one of the TYPE_ constants and defaults to TYPE_TORSARIX.
 */
public class AuthBase
{
    public static final int TYPE_TORSARIX = 0;
    public static final int TYPE_NAVER = 1;
    public static final int TYPE_FACEBOOK = 2;

    public int type = TYPE_TORSARIX;
    public String auth_memberid = "";
    public String auth_memberid_sess = "";
    public String grade = "Normal";

    public AuthBase()
    {
    }
}
