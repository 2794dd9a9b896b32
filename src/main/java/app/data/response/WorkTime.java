/*
 * Holds the server time and the work start and stop times as plain strings.
 */
package app.data.response;

public class WorkTime {
	public String server_time = "";
	public String work_start = "";
	public String work_stop = "";
}
