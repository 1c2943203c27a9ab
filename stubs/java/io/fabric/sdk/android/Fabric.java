// Stand-in for the Fabric SDK: records that the app set up its kits; the kits need no setting up.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private static boolean initialized;

    private Fabric() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void with(Context context, Object... kits) {
        initialized = true;
    }
}
