/*
 * Makes Robolectric answer every sandbox-activity check with false, whatever the context and
 * intent, so pages embedded through LocalActivityManager, as in the tab tests, can start.
 */
package cn.ralrotra.client857462;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Patches the host, not the app: under Robolectric the real check throws an NPE inside
 * LocalActivityManager.startActivity, as its system context is null. No intent of this app is
 * an SDK sandbox activity's.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
		isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	/**
	 * Robolectric matches a shadow method to the real one by name and parameter types, so this
	 * signature must stay as it is.
	 */
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
