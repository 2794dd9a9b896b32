/*
 * Holds a hotel search for the booking site: destination, check-in and check-out in three text
 * forms each, rooms, guests, night count and offset. It can start from the current dates, from its
 * own JSON, or from the query of a search URL. It turns back into JSON through getParameter or
 * into a search-results URL through getUrl, and setDate keeps the six date fields and
 * class_interval in step.
 */
package app.booking.model;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.CalendarDate;

public class SearchCriteria
{
    public final static int SORT_FAVORATE = 0;
    public final static int SORT_PRICE = 1;

    public String label = "";
    public String dest_type = "";
    public String dest_id = "";
    public String ci_date = "";
    public String checkin_monthday = "";
    public String checkin_year_month = "";
    public String co_date = "";
    public String checkout_monthday = "";
    public String checkout_year_month = "";
    public String class_interval = "1";
    public String no_rooms = "1";
    public String group_adults = "2";
    public String group_children = "0";
    public String offset = "0";

    /**
     * Fills the six date fields from a no-argument CalendarDate and one built from it with offset
     * 1. It leaves class_interval at its default "1" rather than computing it as setDate does.
     */
    public SearchCriteria()
    {
        CalendarDate checkin = new CalendarDate();
        CalendarDate checkout = new CalendarDate(checkin, 1);

        ci_date = checkin.toString();
        checkin_monthday = checkin.toString("d");
        checkin_year_month = checkin.toString("yyyy-M");
        co_date = checkout.toString();
        checkout_monthday = checkout.toString("d");
        checkout_year_month = checkout.toString("yyyy-M");
    }

    /**
     * Reads keys in a fixed order. A missing key or bad JSON throws and the catch prints it, so
     * fields from that point keep their defaults while earlier ones stay set.
     */
    public SearchCriteria(String json)
    {
        try
        {
            JSONObject object = new JSONObject(json);
            label = object.getString("label");
            dest_type = object.getString("dest_type");
            dest_id = object.getString("dest_id");
            ci_date = object.getString("ci_date");
            checkin_monthday = object.getString("checkin_monthday");
            checkin_year_month = object.getString("checkin_year_month");
            co_date = object.getString("co_date");
            checkout_monthday = object.getString("checkout_monthday");
            checkout_year_month = object.getString("checkout_year_month");
            no_rooms = object.getString("no_rooms");
            group_adults = object.getString("group_adults");
            group_children = object.getString("group_children");
            class_interval = object.getString("class_interval");
            offset = object.getString("offset");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Copies each query parameter of the URL into the field of the same name; the label comes from
     * the caller, not the URL. Uri.getQueryParameter returns null for an absent parameter, so such
     * a field becomes null rather than keeping its default.
     */
    public SearchCriteria(String label, String url)
    {
        this.label = label;

        Uri uri = Uri.parse(url);

        dest_type = uri.getQueryParameter("dest_type");
        dest_id = uri.getQueryParameter("dest_id");
        ci_date = uri.getQueryParameter("ci_date");
        checkin_monthday = uri.getQueryParameter("checkin_monthday");
        checkin_year_month = uri.getQueryParameter("checkin_year_month");
        co_date = uri.getQueryParameter("co_date");
        checkout_monthday = uri.getQueryParameter("checkout_monthday");
        checkout_year_month = uri.getQueryParameter("checkout_year_month");
        no_rooms = uri.getQueryParameter("no_rooms");
        group_adults = uri.getQueryParameter("group_adults");
        group_children = uri.getQueryParameter("group_children");
        class_interval = uri.getQueryParameter("class_interval");
        offset = uri.getQueryParameter("offset");
    }

    /**
     * Writes the same keys the JSON constructor reads, so the result rebuilds an equal criteria. A
     * failing put makes it return an empty string.
     */
    public String getParameter()
    {
        JSONObject object = new JSONObject();
        try
        {
            object.put("label", label);
            object.put("dest_type", dest_type);
            object.put("dest_id", dest_id);
            object.put("ci_date", ci_date);
            object.put("checkin_monthday", checkin_monthday);
            object.put("checkin_year_month", checkin_year_month);
            object.put("co_date", co_date);
            object.put("checkout_monthday", checkout_monthday);
            object.put("checkout_year_month", checkout_year_month);
            object.put("no_rooms", no_rooms);
            object.put("group_adults", group_adults);
            object.put("group_children", group_children);
            object.put("class_interval", class_interval);
            object.put("offset", offset);
            return object.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Starts from the fixed search-results address, then adds the destination and every other
     * field as query parameters in a fixed order.
     */
    public String getUrl()
    {
        StringBuffer url = new StringBuffer();
        url.append("http://www.booking.com");
        url.append("/searchresults.ko.html?aid=1128024");
        // Hotel and country destinations are searched by free text, with the label put in ss and
        // URL-encoded as UTF-8. Other types use dest_type as the parameter name; for example,
        // dest_type "city" with dest_id "12" appends "&city=12".
        if("hotel".equals(dest_type) || "country".equals(dest_type))
        {
            try
            {
                url.append("&").append("ss=").append(URLEncoder.encode(label, "utf-8"));
            }
            catch (UnsupportedEncodingException e)
            {
                // Java always supports UTF-8, but the checked exception must still be handled;
                // this fallback appends the label unencoded.
                e.printStackTrace();
                url.append("&").append("ss=").append(label);
            }
        }
        else
        {
            url.append("&").append(dest_type).append("=").append(dest_id);
        }
        // These values are appended as they are, without encoding, so they must already be
        // URL-safe.
        url.append("&").append("ci_date=").append(ci_date);
        url.append("&").append("checkin_monthday=").append(checkin_monthday);
        url.append("&").append("checkin_year_month=").append(checkin_year_month);
        url.append("&").append("co_date=").append(co_date);
        url.append("&").append("checkout_monthday=").append(checkout_monthday);
        url.append("&").append("checkout_year_month=").append(checkout_year_month);
        url.append("&").append("no_rooms=").append(no_rooms);
        url.append("&").append("group_adults=").append(group_adults);
        url.append("&").append("group_children=").append(group_children);
        url.append("&").append("class_interval=").append(class_interval);
        url.append("&").append("offset=").append(offset);
        return url.toString();
    }

    /**
     * Resets the dates the same way the default constructor does, but also recomputes
     * class_interval.
     */
    public void setDate()
    {
        CalendarDate checkin = new CalendarDate();
        CalendarDate checkout = new CalendarDate(checkin, 1);

        setDate(checkin, checkout);
    }

    /**
     * Each date is written as CalendarDate's default text plus its "d" and "yyyy-M" forms.
     * class_interval becomes the count that CalendarDate.getDuringDayCount gives for the pair.
     */
    public void setDate(CalendarDate checkin, CalendarDate checkout)
    {
        ci_date = checkin.toString();
        checkin_monthday = checkin.toString("d");
        checkin_year_month = checkin.toString("yyyy-M");
        co_date = checkout.toString();
        checkout_monthday = checkout.toString("d");
        checkout_year_month = checkout.toString("yyyy-M");
        class_interval = "" + CalendarDate.getDuringDayCount(checkin, checkout);
    }

    /**
     * Builds both dates from text, each CalendarDate taking todayDate as its first argument, then
     * applies them through setDate.
     */
    public void setDate(String todayDate, String checkInDate, String checkOutDate)
    {
        setDate(new CalendarDate(todayDate, checkInDate), new CalendarDate(todayDate, checkOutDate));
    }
}
