// Stand-in for Fabric (on no public registry): initialising starts no kit and keeps nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
