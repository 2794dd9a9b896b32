// The host's part of starting the app (a phone stands in by Robolectric): starts the stand-in server,
// sets the app's own admin setting to the dev host, launches IntroActivity as the launcher would, runs
// the main looper while the app's network thread works, follows every activity the app starts, and
// prints each screen it reaches with the text it shows. Run it with the README's start command.
// -Dstart.first=true starts as a first launch (the guide); the default is a later launch.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsarix.android.apps.database.AdminDao;
import com.torsarix.android.apps.database.AdminValues;
import com.torsarix.android.views.intro.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import app.base.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The phones the app runs on keep Korean time.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        StandInServer server = StandInServer.start();
        try {
            AdminValues admin = AdminDao.getValues(RuntimeEnvironment.getApplication());
            admin.isRealServer = false;
            AdminDao.update(RuntimeEnvironment.getApplication(), admin);
            PreferenceStore.getInstance().putBoolean("APPS_FIRST_LOAD", Boolean.getBoolean("start.first"));

            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity screen = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
            System.out.println("screen: " + screen.getClass().getSimpleName());
            long end = System.currentTimeMillis() + Long.getLong("start.seconds", 20) * 1000;
            String shown = "";
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(screen).getNextStartedActivity();
                if (next == null) {
                    next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
                if (next != null && next.getComponent() != null) {
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    screen = Robolectric.buildActivity(type, next).setup().get();
                    System.out.println("screen: " + type.getSimpleName() + " " + next.getExtras());
                    shown = "";
                }
                String now = String.join("\n  ", texts(screen.getWindow().getDecorView(), new ArrayList<>()));
                if (!now.equals(shown)) {
                    shown = now;
                    System.out.println("  " + now);
                }
                Thread.sleep(200);
            }
            System.out.println("server calls: " + server.calls());
        } finally {
            server.stop();
        }
    }

    private static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
