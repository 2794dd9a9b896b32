/*
 * Checks that a string saved through the secure setter is not kept as plain text under its key,
 * and that a fresh instance after a restart decrypts it back, including non-ASCII characters.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Fresh;

/** The preference store's secure strings. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    @Test
    public void aSecureStringIsStoredEncryptedAndReadBackAfterARestart() {
        Fresh.app();
        PreferenceStore.getInstance().putSecureString("LOGIN_PASSWORD", "비밀 pass-1234");

        // The plain getter reads the raw stored form under the same key, so the assertion shows
        // the secret text is not there verbatim.
        String stored = PreferenceStore.getInstance().getString("LOGIN_PASSWORD", "");
        assertFalse(stored, stored.contains("pass-1234"));
        Fresh.restart();
        assertEquals("비밀 pass-1234", PreferenceStore.getInstance().getSecureString("LOGIN_PASSWORD", ""));
        // A key that was never written returns the caller's default.
        assertEquals("none", PreferenceStore.getInstance().getSecureString("LOGIN_TOKEN", "none"));
    }
}
