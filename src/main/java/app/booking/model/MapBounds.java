/*
 * Keeps a separate korea bound plus an ordered list of named map regions. Each region has a center
 * and a zoom, and can be looked up by position or by cuid text. Bound turns its stored doubles
 * into the LatLng and float zoom that the Google Maps types take.
 */
package app.booking.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class MapBounds
{
    public Bound korea = null;
    public ArrayList<Bound> bound_list = null;

    public MapBounds()
    {
        bound_list = new ArrayList<Bound>();
    }

    public void add_bound_list(Bound bound)
    {
        bound_list.add(bound);
    }

    public Bound get(int index)
    {
        return bound_list.get(index);
    }

    /**
     * Returns the first Bound in list order whose cuid contains the given text, or null if none
     * does. For example, a Bound with cuid "10,20" matches a query of "20".
     */
    public Bound get(String cuid)
    {
        for(Bound bound : bound_list)
        {
            if(bound.cuid.contains(cuid) == true)
            {
                return bound;
            }
        }
        return null;
    }

    public int size()
    {
        return bound_list.size();
    }

    public static class Bound
    {
        public String name = "";
        public String cuid = "";
        public double zoom = 0;
        public double latitude = 0;
        public double longitude = 0;

        public LatLng getLatLan()
        {
            return new LatLng(latitude, longitude);
        }

        public float getZoom()
        {
            return (float) zoom;
        }
    }

}
