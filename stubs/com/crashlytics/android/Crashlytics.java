/*
 * Stand-in for the Crashlytics crash-reporting service, which no registry serves here: it keeps
 * the app's call and reports nothing.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

	public static void start(Context context) {
		Log.i("Crashlytics", "Crash reporting stand-in started for " + context.getPackageName());
	}
}
