// Stand-in for the Facebook SDK's com.facebook.CallbackManager (not served by any registry).
// The SDK routes the results of its login and share screens through it. The stand-ins start no
// such screen, so no activity result belongs to it and onActivityResult reports it unhandled.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
