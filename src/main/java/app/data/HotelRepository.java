/*
 * Keeps one shared instance that holds the stay's check-in and check-out dates and passes hotel
 * booking records to HotelDetailDao for lookup and storage. parse splits a cookie string into
 * name=value pairs. It turns each value that looks like JSON into a HotelBookingParams built from
 * its "url" field, then inserts the collected list in a single DAO call. The first getInstance
 * call decides the context for the life of the instance, because later calls return the stored
 * object. If the no-argument overload runs first, DAO calls receive a null context.
 */
package app.data;

import android.content.Context;

import app.booking.model.HotelBookingParams;
import app.util.CalendarDate;

import com.torsarix.android.apps.database.HotelDetailDao;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.Logger2;

public class HotelRepository {
    private Context context;

    private static volatile HotelRepository instance;

    private CalendarDate checkIn = null;
    private CalendarDate checkOut = null;


    // private constructor : singleton access
    private HotelRepository() {
        checkIn = new CalendarDate();
        // Check-out is built from the freshly created check-in date with an offset argument of 1.
        checkOut = new CalendarDate(checkIn, 1);
    }

    private HotelRepository(Context context) {
        this.context = context;
        checkIn = new CalendarDate();
        checkOut = new CalendarDate(checkIn, 1);
    }

    public static HotelRepository getInstance() {
        if (instance == null) {
            synchronized (HotelRepository.class) {
                instance = new HotelRepository();
            }
        }
        return instance;
    }

    public static HotelRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (HotelRepository.class) {
                instance = new HotelRepository(context);
            }
        }
        return instance;
    }

    public HotelBookingParams get(String hotelId) {
        return HotelDetailDao.get(context, hotelId);
    }

    /**
     * The int argument is ignored; it only separates this overload from others. The stored field
     * reference is returned, not a new CalendarDate.
     */
    public CalendarDate getCheckIn(int dummy) {
        return checkIn;
    }

    public String getCheckIn(int dummy, String format) {
        return checkIn.toString(format);
    }

    public CalendarDate getCheckOut(int dummy) {
        return checkOut;
    }

    public String getCheckOut(int dummy, String format) {
        return checkOut.toString(format);
    }

    public void parse(final String cookie) {
        try {
            Logger2.debug("cookies:" + cookie);
            // Each part is expected as name=value; when a part has no '=', indexOf gives -1 and
            // substring(0) keeps the whole part as the value.
            String[] parts = cookie.split("[;]");
            if (parts != null && parts.length > 0) {
                ArrayList<HotelBookingParams> hotels = new ArrayList<>();
                for (int i = 0; i < parts.length; i++) {
                    int pos = parts[i].indexOf("=");
                    String val = parts[i].substring(pos + 1);

                    // Only values that start with '{' after trimming are treated as JSON; every
                    // other cookie is skipped.
                    if (val.trim().startsWith("{")) {
                        val = URLDecoder.decode(val.trim(), "utf-8");
                        Logger2.error("decode:" + val);
                        // 큰 따옴표 핸들링
                        val = val.replaceAll("\\\\r\\\\n", "");
                        val = val.replace("\"{", "{");
                        val = val.replace("}\",", "},");
                        val = val.replace("}\"", "}");
                        val = val.replace("\\", "");

                        // A value that fails to parse, or lacks "hotelName" or "url" (getString
                        // throws), is skipped and the loop continues with the next cookie.
                        try {
                            final JSONObject json = new JSONObject(val);
                            Logger2.error("hotelName:" + json.getString("hotelName"));
                            // hotel
                            String url = json.getString("url");
                            HotelBookingParams hotel = new HotelBookingParams(url);
                            hotels.add(hotel);
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                    }
                }
                // Runs even when no value parsed, so the DAO may receive an empty list.
                HotelDetailDao.insert(context, hotels);
            } else {
                throw new Exception("data null");
            }
        } catch (final Throwable th) {
            // Any failure, such as a null cookie or a decoding error, reaches the caller as
            // thrown, with no wrapping.
            throw rethrow(th);
        }
    }

    public void put(HotelBookingParams hotel) {
        HotelDetailDao.insert(context, hotel);
    }

    public void put(ArrayList<HotelBookingParams> hotels) {
        HotelDetailDao.insert(context, hotels);
    }

    /**
     * Stores new CalendarDate objects constructed from the arguments' getDate() values, not the
     * argument objects themselves.
     */
    public void setCheckInOut(CalendarDate checkIn, CalendarDate checkOut) {
        this.checkIn = new CalendarDate(checkIn.getDate());
        this.checkOut = new CalendarDate(checkOut.getDate());
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
