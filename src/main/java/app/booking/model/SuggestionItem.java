/*
 * One destination suggestion. The JSON constructor fills it from a suggestion object, and
 * getParameter writes it back under the same keys. The two label helpers split the comma-separated
 * label into a name and the rest, caching the rest in description.
 */
package app.booking.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionItem
{
    public double __score = 0;
    public String cc1 = "";
    public String dest_id = "";
    public String dest_type = "";
    public String genius_hotels = "";
    public String hotels = "";
    public String label = "";
    public String label_highlighted = "";
    public String label_multiline = "";
    public String nr_hotels = "0";
    public String nr_hotels_25 = "0";
    public String region_id = "0";
    public String type = "";
    public String description = "";

    public SuggestionItem()
    {
    }

    /**
     * Reads __score first with getDouble, so if that key is missing or not numeric, no other field
     * is set. Any later missing key likewise stops the fill there, leaving the fields after it at
     * their defaults. description is never read from the JSON.
     */
    public SuggestionItem(String suggestion)
    {
        try
        {
            JSONObject object = new JSONObject(suggestion);
            __score = object.getDouble("__score");
            cc1 = object.getString("cc1");
            dest_id = object.getString("dest_id");
            dest_type = object.getString("dest_type");
            label = object.getString("label");
            genius_hotels = object.getString("genius_hotels");
            hotels = object.getString("hotels");
            label_highlighted = object.getString("label_highlighted");
            label_multiline = object.getString("label_multiline");
            nr_hotels = object.getString("nr_hotels");
            nr_hotels_25 = object.getString("nr_hotels_25");
            region_id = object.getString("region_id");
            type = object.getString("type");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the text before the first comma; for example, "Seoul, Korea" gives "Seoul". A label
     * of only "," splits into an empty array and yields "".
     */
    public String getLabel()
    {
        if(TextUtils.isEmpty(label))
        {
            return "";
        }
        String[] parts = label.split("[,]");
        if(parts == null || parts.length <= 0)
        {
            return "";
        }
        return parts[0];
    }

    /**
     * Returns the text after the first comma with its leading space kept, so "Seoul, Korea" gives
     * " Korea", and stores it in description. Once description is non-empty it is returned as is,
     * even if label changes. A label with no comma gives "" and nothing is cached.
     */
    public String getLabelDescription()
    {
        if(!TextUtils.isEmpty(description))
        {
            return description;
        }
        if(TextUtils.isEmpty(label))
        {
            return "";
        }
        int index = label.indexOf(",");
        if(index == - 1)
        {
            return "";
        }
        description = label.substring(index + 1);
        return description;
    }

    /**
     * description is not written, so an item rebuilt from this JSON recomputes it from label.
     */
    public String getParameter()
    {
        JSONObject object = new JSONObject();
        try
        {
            object.put("__score", __score);
            object.put("cc1", cc1);
            object.put("dest_id", dest_id);
            object.put("dest_type", dest_type);
            object.put("genius_hotels", genius_hotels);
            object.put("hotels", hotels);
            object.put("label", label);
            object.put("label_highlighted", label_highlighted);
            object.put("label_multiline", label_multiline);
            object.put("nr_hotels", nr_hotels);
            object.put("nr_hotels_25", nr_hotels_25);
            object.put("region_id", region_id);
            object.put("type", type);
            return object.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return "";
        }
    }
}
