/*
 * Holds an API reply's status, code, message and coordinates as strings.
 */
package app.booking.model;

public class ApiResult
{
    public String result = "";
    public String code = "";
    public String msg = "";
    public String latitude = "";
    public String longitude = "";

}
