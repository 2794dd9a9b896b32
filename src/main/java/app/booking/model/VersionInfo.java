/*
 * Holds current and old version strings per platform plus update flags; android_update defaults to
 * N.
 */
package app.booking.model;

public class VersionInfo {
	public String android_ver_now = "";
	public String android_ver_old = "";
	public String android_update = "N";
	public String iphone_ver_now = "";
	public String iphone_ver_old = "";
	public String iphone_update = "";
}
