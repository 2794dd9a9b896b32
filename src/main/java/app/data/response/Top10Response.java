/*
 * Holds the top-ten destination reply; the constructor creates the list empty, and add_top10
 * appends in call order with no cap at ten.
 */
package app.data.response;

import app.booking.model.Destination;

import java.util.ArrayList;

public class Top10Response {
	public String result = "";
	public String code = "";
	public String msg = "";

	public ArrayList<Destination> top10 = null;

	public Top10Response() {
		top10 = new ArrayList<Destination>();
	}

	public void add_top10(Destination info) {
		top10.add(info);
	}
}
