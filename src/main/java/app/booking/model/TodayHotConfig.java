/*
 * Holds per-platform todayhot open and menu flags; the Android ones default to Y.
 */
package app.booking.model;

public class TodayHotConfig {
	public String android_todayhot_open = "Y";
	public String android_todayhot_menu = "Y";
	public String iphone_todayhot_open = "";
	public String iphone_todayhot_menu = "";
}
