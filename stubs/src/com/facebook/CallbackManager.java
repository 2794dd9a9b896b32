// Stand-in for the Facebook SDK's CallbackManager. The stand-in's sign-in answers without starting
// an activity, so no activity result is ever one of its own: onActivityResult handles none.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    private CallbackManager() {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
