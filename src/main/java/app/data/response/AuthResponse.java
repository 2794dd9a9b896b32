/*
 * Holds an auth reply: status fields, member IDs, and a grade that defaults to "Normal".
 */
package app.data.response;

public class AuthResponse {
	public String result = "";
	public String code = "";
	public String msg = "";

	public String auth_memberid = "";
	public String auth_memberid_sess = "";
	public String grade = "Normal";
}
