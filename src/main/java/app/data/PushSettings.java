/*
 * Stores whether push is turned on as the boolean PUSH_USE preference, which reads as true until
 * setUse has stored a value.
 */
package app.data;

import app.base.PreferenceStore;

public final class PushSettings {

    public static void setUse(boolean use) {
        PreferenceStore store = PreferenceStore.getInstance();
        store.putBoolean("PUSH_USE", use);
    }

    public static boolean isUse() {
        PreferenceStore store = PreferenceStore.getInstance();
        return store.getBoolean("PUSH_USE",
                true);

    }
}
