/*
 * Makes each test see a new install, or a restart of the app, inside Robolectric's shared process.
 * app() clears the app's preference file first and then calls restart(). restart() nulls each
 * listed singleton field by reflection and runs the Application's onCreate again, so the
 * singletons are rebuilt from what is stored. The order matters: clearing after restart would
 * leave singletons built from the old preferences.
 */
package testsupport;

import android.content.Context;

import com.torsarix.android.apps.common.TorsaRixApp;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Robolectric makes a new Application for each test but keeps static fields, so the app's
 * singletons would still point at an earlier test's files. This drops them, empties the app's
 * preferences and runs the Application's start again.
 */
public final class Fresh {
    /**
     * Pairs of class name and static field name. Each field is set to null so its class builds a
     * new instance on next use.
     */
    private static final String[][] SINGLETONS = {
            {"app.base.PreferenceStore", "instance"},
            {"com.torsarix.android.apps.database.TorsaRixDbHelper", "instance"},
            {"app.data.UserSession", "sInstance"},
            {"app.data.HotelRepository", "instance"},
            {"app.data.LocationController", "instance"},
            {"app.data.MapManager", "instance"},
            {"com.kakao.kakaolink.v2.KakaoLinkService", "instance"},
            {"com.torsarix.android.views.widget.favorate.FavorateStore", "instance"},
    };

    /** A new install: empty preferences, then the app's start. */
    public static TorsaRixApp app() {
        TorsaRixApp app = (TorsaRixApp) RuntimeEnvironment.getApplication();
        // The platform keeps SharedPreferences in a process-wide cache that outlives a test.
        app.getSharedPreferences("TORSARIX_PREFS", Context.MODE_PRIVATE).edit().clear().commit();
        return restart();
    }

    /** The app started again: what it stored stays, its singletons start anew. */
    public static TorsaRixApp restart() {
        for (String[] singleton : SINGLETONS) {
            try {
                // getDeclaredField finds the field even when it is private; setAccessible below
                // allows writing it.
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                // A renamed class or field stops the run here, with the class name as the message,
                // instead of leaving an old singleton in place.
                throw new IllegalStateException(singleton[0], e);
            }
        }
        TorsaRixApp app = (TorsaRixApp) RuntimeEnvironment.getApplication();
        // onCreate runs again on the same Application object. Preferences are not cleared here, so
        // a stored login survives a restart.
        app.onCreate();
        return app;
    }
}
