// Stand-in for the NdAnalytics service, which can't be had here: it only logs each call.
package com.nd.analytics;

import android.content.Context;
import android.util.Log;

public class NdAnalytics {
	public static void onStartSession(Context context) {
		Log.d("NdAnalytics", "onStartSession " + context);
	}

	public static void onStopSession(Context context) {
		Log.d("NdAnalytics", "onStopSession " + context);
	}
}
