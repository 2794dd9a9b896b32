/*
 * Holds a server reply as three public strings that start empty, plus a MemberProfile, so no field
 * starts out null.
 */
package app.data.response;

import app.booking.model.MemberProfile;

public class NameResponse {
	public String result = "";
	public String code = "";
	public String msg = "";

	public MemberProfile get_name = null;

	/**
	 * Created up front, so get_name is non-null unless replaced later.
	 */
	public NameResponse() {
		get_name = new MemberProfile();
	}
}
