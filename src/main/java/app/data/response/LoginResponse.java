/*
 * Holds a login reply; login_etc stays null unless it is assigned.
 */
package app.data.response;

import app.booking.model.AccountLinks;

public class LoginResponse {
	public String result = "";
	public String code = "";
	public String msg = "";

	public AccountLinks login_etc = null;
}
