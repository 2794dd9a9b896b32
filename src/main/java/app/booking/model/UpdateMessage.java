/*
 * Holds Android and iPhone update message strings, both empty by default.
 */
package app.booking.model;

public class UpdateMessage {
	public String android_update_msg = "";
	public String iphone_update_msg = "";
}
