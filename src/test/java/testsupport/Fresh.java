package testsupport;

import com.torsarix.android.apps.common.TorsaRixApp;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Robolectric makes a new Application for each test but keeps static fields, so the app's
 * singletons would still point at an earlier test's files. This drops them and runs the
 * Application's start again.
 */
public final class Fresh {
    private static final String[][] SINGLETONS = {
            {"app.base.PreferenceStore", "instance"},
            {"com.torsarix.android.apps.database.TorsaRixDbHelper", "instance"},
            {"app.data.UserSession", "sInstance"},
            {"app.data.HotelRepository", "instance"},
            {"app.data.LocationController", "instance"},
            {"app.data.MapManager", "instance"},
            {"com.torsarix.android.views.widget.favorate.FavorateStore", "instance"},
    };

    public static TorsaRixApp app() {
        for (String[] singleton : SINGLETONS) {
            try {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(singleton[0], e);
            }
        }
        TorsaRixApp app = (TorsaRixApp) RuntimeEnvironment.getApplication();
        app.onCreate();
        return app;
    }
}
