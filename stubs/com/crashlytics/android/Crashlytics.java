// Stand-in for Crashlytics, written for this project: crash reporting is not available here, so
// this kit does nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
