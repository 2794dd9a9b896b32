/*
 * Keeps one date choice per category as a JSON string in the preference store, under
 * CALENDAR_CATE_ID_ plus the category code, and reports it through a callback. listen reads that
 * JSON and, depending on the type string, reports either a future date or a check-in/check-out
 * range. It writes today's values back when the stored value is missing or already past. Each set
 * overload replaces the whole entry, so saving a future date drops a stored range and saving a
 * range drops a future date. get hands back the raw JSON.
 */
package app.data;

import android.text.TextUtils;

import app.base.PreferenceStore;
import app.log.Logger2;
import app.util.CalendarDate;

import org.json.JSONException;
import org.json.JSONObject;

public final class CalendarDateCache {

    /**
     * Sent to DateCallback.onDate as its type argument. TYPE_UNKNOWN is reported only when the
     * stored JSON cannot be read.
     */
    public final static int TYPE_ALL = 0;
    public final static int TYPE_CHECK_IN_OUT = 1;
    public final static int TYPE_FUTURE_DATE = 2;
    public final static int TYPE_UNKNOWN = -1;

    /**
     * Receives the outcome of listen. Date arguments that do not apply to the reported type arrive
     * as empty strings.
     */
    public static abstract interface DateCallback {
        public abstract void onDate(
                int type, String categoryCode, String checkIn, String checkOut, String futureDate);
    }

    /**
     * type is compared as a string: "1" selects a range and "2" a future date. When nothing is
     * stored, every type gets today, tomorrow and today with TYPE_ALL. When an entry exists and
     * type is neither "1" nor "2", the callback is never called.
     */
    public static void listen(String type, String categoryCode, DateCallback callback) {
        PreferenceStore store = PreferenceStore.getInstance();
        String data = store.getString("CALENDAR_CATE_ID_"+categoryCode, "");
        boolean isEmpty = TextUtils.isEmpty(data);
        int dateType = TYPE_ALL;
        String futureDate = "";
        try {
            if (isEmpty) {
                JSONObject json = new JSONObject();
                // 없으면 현재 날짜 삽입
                CalendarDate today = new CalendarDate();
                CalendarDate tomorrow = new CalendarDate(today, +1);
                // 기본 날짜 지정. 초기에만 적용.
                json.put("cate_code", categoryCode);
                json.put("check_in", today.toString());
                json.put("check_out", tomorrow.toString());
                json.put("future_date", today.toString());
                // Nothing is written to the store on this path, so each call while the entry is
                // empty reports the current day again.
                callback.onDate(TYPE_ALL, categoryCode, today.toString(), tomorrow.toString(), today.toString());
            } else {
                // Malformed stored JSON throws here and is reported as TYPE_UNKNOWN by the catch
                // below.
                JSONObject json = new JSONObject(data);
                // 오늘 날짜 비교
                CalendarDate today = new CalendarDate();

                if ("2".equals(type)) {
                    /// future_date 걸려있으면 그때 안에서 없으면 현재 날짜 삽입
                    if (json.has("future_date")) {
                        // 이전 비교
                        futureDate = json.getString("future_date");
                        // When today.after(futureDate) holds, the stored date has passed and is
                        // replaced by today and saved. Otherwise the stored date is passed back unchanged.
                        if (today.after(futureDate)) {
                            // 이후면 현재 날짜 삽입
                            futureDate = today.toString();
                            set(categoryCode, futureDate);
                            dateType = TYPE_FUTURE_DATE;
                            callback.onDate(dateType, categoryCode, "", "", futureDate);
                        } else {
                            // 같거나 전이면 이전 날짜 삽입
                            dateType = TYPE_FUTURE_DATE;
                            callback.onDate(dateType, categoryCode, "", "", futureDate);
                        }
                    } else {
                        // 없으면 현재 날짜 삽입
                        futureDate = today.toString();
                        set(categoryCode, futureDate);
                        dateType = TYPE_FUTURE_DATE;
                        callback.onDate(dateType, categoryCode, "", "", futureDate);
                    }
                }else if("1".equals(type)){
                    // A stored range is passed back as it is; without one, today and tomorrow are stored.
                    dateType = TYPE_CHECK_IN_OUT;
                    if (json.has("check_in")) {
                        // check_out is read without a has() check, so an entry with check_in but
                        // no check_out throws and is reported as TYPE_UNKNOWN.
                        callback.onDate(dateType, categoryCode, json.getString("check_in"), json.getString("check_out"), "");
                    } else {
                        String tomorrow = new CalendarDate(today, +1).toString();
                        set(categoryCode, today.toString(), tomorrow);
                        callback.onDate(dateType, categoryCode, today.toString(), tomorrow, "");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON failure reports TYPE_UNKNOWN with all three dates empty, so the caller still
            // gets exactly one callback on this path.
            dateType = TYPE_UNKNOWN;
            callback.onDate(dateType, categoryCode, "", "", "");
        }
    }

    /**
     * Writes only cate_id and future_date. Any check_in and check_out saved for this category are
     * discarded.
     */
    public static void set(String categoryCode, String futureDate) {
        JSONObject json = new JSONObject();
        try {
            json.put("cate_id", categoryCode);
            json.put("future_date", futureDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger2.error("====>"+json.toString());
        PreferenceStore store = PreferenceStore.getInstance();
        store.putString("CALENDAR_CATE_ID_"+categoryCode, json.toString());
    }

    /**
     * Writes the range as a new entry and drops any stored future_date. The dates are stored
     * exactly as given, without checks.
     */
    public static void set(String categoryCode, String checkIn, String checkOut) {
        JSONObject json = new JSONObject();
        try {
            json.put("cate_id", categoryCode);
            json.put("check_in", checkIn);
            json.put("check_out", checkOut);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger2.error("====>"+json.toString());
        PreferenceStore store = PreferenceStore.getInstance();
        store.putString("CALENDAR_CATE_ID_"+categoryCode,
                json.toString());
    }

    /**
     * Returns the raw stored JSON string, or "{}" when no entry exists.
     */
    public static String get(String categoryCode){
        PreferenceStore store = PreferenceStore.getInstance();
        return store.getString("CALENDAR_CATE_ID_"+categoryCode, "{}");
    }

}
