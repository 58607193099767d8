// Stand-in for the MobileProbe analytics service, which can't be had here: it only logs each call.
package com.cnzz.mobile.android.sdk;

import android.content.Context;
import android.util.Log;

public class MobileProbe {
	public static void onCreate(Context context) {
		Log.d("MobileProbe", "onCreate " + context);
	}

	public static void onResume(Context context) {
		Log.d("MobileProbe", "onResume " + context);
	}

	public static void onPause(Context context) {
		Log.d("MobileProbe", "onPause " + context);
	}
}
