/*
 * Holds a version reply; version, info_update_msg and todayhot_info each stay null until assigned,
 * so readers must check them.
 */
package app.data.response;

import app.booking.model.TodayHotConfig;
import app.booking.model.UpdateMessage;
import app.booking.model.VersionInfo;

public class VersionResponse {
	public String result = "";
	public String code = "";
	public String msg = "";

	public VersionInfo version = null;
	public UpdateMessage info_update_msg = null;
	public TodayHotConfig todayhot_info = null;
}
