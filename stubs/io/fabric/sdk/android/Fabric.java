// Stand-in for Fabric, written for this project: with(...) starts nothing and returns a Fabric.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
