/*
 * Forwards debug messages unchanged to Android's Log.d under the caller's tag.
 */
package cn.ralrotra.client857462.api;

import android.util.Log;

/** The app's debug log. */
public class LogPrint {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
