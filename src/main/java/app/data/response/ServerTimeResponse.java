package app.data.response;

import app.booking.model.MemberProfile;

public class ServerTimeResponse {
	public String result = "";
	public String code = "";
	public String msg = "";

	public MemberProfile get_name = null;

	/**
	 * Created up front, so get_name is non-null unless replaced later.
	 */
	public ServerTimeResponse() {
		get_name = new MemberProfile();
	}
}
