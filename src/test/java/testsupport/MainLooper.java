/*
 * Waits for a state the app reaches on other threads by running the main looper in short slices,
 * and hands out a screen's map once its async callback has run.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper (its clock too, so timers, frames and delayed posts come due) while the app's
 * network and timer threads work, until the screen reaches the state a test waits for.
 */
public final class MainLooper {

    public static void until(String what, BooleanSupplier done) throws InterruptedException {
        // Real time, not looper time. With 20 ms of sleep per pass, the wait gives up after about
        // 1000 passes.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Advancing the looper's clock by 20 ms lets delayed posts and timers come due, not
            // only work that is already pending.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The condition is checked before the timeout, so a state reached on the last pass
            // still counts.
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for: " + what);
            }
            // The sleep gives network and timer threads real time to post their results.
            Thread.sleep(20);
        }
    }

    /** The map that the screen's map fragment hands out. */
    public static GoogleMap map(FragmentActivity activity, int fragmentId) {
        // A one-element array lets the lambda store the map.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(fragmentId)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null if the fragment has not delivered the map by the end of this idle.
        return map[0];
    }
}
