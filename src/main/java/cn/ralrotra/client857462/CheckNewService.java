/*
 * Schedules the repeating broadcast that drives CheckAlarmReceiver. On creation, if background
 * notification is enabled, it sets a wakeup alarm that fires at once and then every interval
 * milliseconds, and onDestroy cancels it.
 */
package cn.ralrotra.client857462;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import cn.ralrotra.client857462.api.LogPrint;

public class CheckNewService extends Service {
	public class LocalBinder extends Binder {
		CheckNewService getService() {
			return CheckNewService.this;
		}
	}

	AlarmManager am = null;
	PendingIntent pii = null;

	@Override
	public IBinder onBind(Intent arg0) {
		LogPrint.d("CheckNewService", "service onBind");
		return mBinder;
	}

	private final IBinder mBinder = new LocalBinder();
	/**
	 * Default of 6 hours, 21,600,000 ms. Because it is static, the value read in onCreate becomes
	 * the fallback for the next read in the same process.
	 */
	static long interval = 1000 * 60 * 60 * 6;

	@Override
	public void onCreate() {
		LogPrint.d("CheckNewService", "service create");
		
		SharedPreferences prefs = CheckNewService.this.getSharedPreferences(
				"cn.ralrotra.client857462_preferences", Context.MODE_PRIVATE);
		boolean bgno = prefs.getBoolean("bgnotification",
				this.getString(R.string.BackgroundNotification).equals("1"));
		if (bgno) {
			LogPrint.d("CheckNewService", "startING");
			// The "interval" preference is a string of milliseconds; a non-numeric value throws
			// here.
			interval = Long.parseLong(prefs.getString("interval", String
					.valueOf(interval)));
			LogPrint.d("CheckNewService", "interval:"+interval);
			Intent intenttemp = new Intent(this, CheckAlarmReceiver.class);
			//--设置当前追新组件广播标识
			intenttemp.putExtra("AppID", "cn.ralrotra.client857462");
			am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each
			// creation, so setRepeating replaces the earlier alarm instead of adding another.
			pii = PendingIntent.getBroadcast(CheckNewService.this, 0,
					intenttemp, PendingIntent.FLAG_UPDATE_CURRENT);
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime(), interval, pii);
		}else{
			LogPrint.d("CheckNewService", "service:bgnotification false");
		}
	}

	@Override
	public void onDestroy() {
		LogPrint.d("CheckNewService", "onDestroy");
		// Both are null when the feature was off at creation, so there is nothing to cancel.
		if (am != null && pii != null) {
			am.cancel(pii);
		}
		super.onDestroy();
	}
}
