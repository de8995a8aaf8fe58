// Stand-in for Crashlytics' Fabric kit (on no public registry): reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
