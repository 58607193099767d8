/*
 * Keeps the one Application object in a static field once Android creates it. It also collects
 * every activity passed to addActivity, in call order.
 */
package cn.ralrotra.client857462;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;

/** The app, set in mApp when it starts; it keeps the list of the activities that are opened. */
public class MyApplication extends Application {
	public static MyApplication mApp;
	ArrayList<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// mApp stays null until this runs.
		mApp = this;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}
}
