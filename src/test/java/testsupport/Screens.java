/*
 * Lets a test wait on the app's own network thread while Robolectric's main looper runs in real
 * time. until idles the looper, then checks the condition, then sleeps 50 ms, and fails after 20
 * seconds. next uses until to wait for an activity start recorded on the screen or on the
 * application.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper while the app's network thread works, the way a device would.
 */
public final class Screens {

    /** Idles the main looper until the condition holds, for at most 20 seconds. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    /** The next activity the app starts (from this screen or through the application context). */
    public static Intent next(Activity from) throws InterruptedException {
        // A one-element array lets the lambda hand back the intent it found, since a lambda cannot
        // assign a local variable.
        Intent[] found = new Intent[1];
        until(() -> {
            found[0] = shadowOf(from).getNextStartedActivity();
            if (found[0] == null) {
                // Falls back to the application, because a start made through the application
                // context is recorded on its shadow, not the screen's.
                found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            return found[0] != null;
        });
        return found[0];
    }
}
