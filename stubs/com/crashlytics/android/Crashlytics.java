// Stands in for Crashlytics: the crash reporting kit, which reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
