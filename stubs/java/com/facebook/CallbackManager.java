// Stand-in for the Facebook SDK: the stand-in opens no Facebook screen, so no activity result is ever its own.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // This stub always returns false. The SDK's manager returns true for results
                    // of its own login or share requests.
                    return false;
                }
            };
        }
    }
}
