/*
 * Handles the repeating alarm broadcast. It goes on only when background notification is enabled,
 * the intent carries this app's AppID extra, the current hour lies in the configured window and
 * the network check passes; it then starts a worker thread that calls Content.NewCheck with the
 * stored "lastID". The thread writes the returned ID back to "lastID" and, when the new count is
 * nonzero, posts one notification that opens AlarmAlert with the result as extras.
 * CheckIsNetworkConnect reads the _context field set at the start of onReceive, so it can only run
 * after that assignment.
 */
package cn.ralrotra.client857462;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import cn.ralrotra.client857462.api.Content;
import cn.ralrotra.client857462.api.LogPrint;
import cn.ralrotra.client857462.api.Model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CheckAlarmReceiver extends BroadcastReceiver {
	NotificationManager mNotificationManager;
	static final int NOTIFY_ID = 1;
	/**
	 * Static running total of new items, kept across broadcasts in the same process and increased
	 * on each nonzero result.
	 */
	public static int ShowCount = 0;
	/**
	 * Set on every broadcast so that CheckIsNetworkConnect can reach system services.
	 */
	Context _context;

	@Override
	public void onReceive(final Context context, Intent intent) {
		_context = context;
		LogPrint.d("CheckNewService", "CheckAlarmReceiver:onReceive");
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		SharedPreferences prefs = context.getSharedPreferences(
				"cn.ralrotra.client857462_preferences", Context.MODE_PRIVATE);
		// The default comes from a string resource, so the feature is on by default only when that
		// resource is "1".
		boolean bgno = prefs.getBoolean("bgnotification",
				context.getString(R.string.BackgroundNotification).equals("1"));
		if (bgno) {
			// --判断是否是当前追新组件广播
			try {
				// With no extras the bundle is null, and the getString call throws into the catch
				// below, which drops the broadcast silently.
				Bundle bundle = intent.getExtras();
				// 应用标识
				String appid = bundle.getString("AppID");
				if (appid == null) {
					LogPrint.d("CheckNewService",
							"CheckAlarmReceiver:Extras:AppID:null");
					return;
				} else {
					// Only broadcasts stamped with this package's AppID, as CheckNewService sets
					// it, go on; any other is logged and ignored.
					if (!appid.equals("cn.ralrotra.client857462")) {
						LogPrint.d("CheckNewService",
								"CheckAlarmReceiver:Extras:AppID:" + appid);
						return;
					}
				}

			} catch (Exception e) {

				return;
			}
			String starttime = prefs.getString("starttime", "7");
			String endtime = prefs.getString("endtime", "20");
			// Hours are stored as strings, and a non-numeric value throws here, outside the try,
			// so onReceive ends.
			int StartTime = Integer.parseInt(starttime);
			int EndTime = Integer.parseInt(endtime);
			LogPrint.d("CheckNewService", "starttime:" + StartTime
					+ ",endtime" + EndTime);
			SimpleDateFormat sdf = new SimpleDateFormat("HH");
			// Hour of day, 0 to 23, in the device's default time zone.
			int hour = Integer.parseInt(sdf.format(new Date()));
			// 当前网络是否已连接
			if (!CheckIsNetworkConnect()) {
				LogPrint.d("CheckNewService", "Network not connect");
				return;
			}

			// The window includes both ends: with the defaults 7 and 20, checks run from 07:00
			// through 20:59. A start later than the end, such as 22 to 6, never matches.
			if (hour >= StartTime && hour <= EndTime) {
				// onReceive runs on the main thread, so the network check runs on its own thread.
				new Thread() {

					public void run() {

						try {

							LogPrint.d("CheckNewService", "Checking new content...");
							SharedPreferences prefs = context
									.getSharedPreferences(
											"cn.ralrotra.client857462_preferences",
											Context.MODE_PRIVATE);
							boolean vibrate = prefs.getBoolean("vibrate", false);						
							String lastid = prefs.getString("lastID", "0");
							Model.NewCheck newcheck = Content.NewCheck(
									context, lastid);
							Model.Tuisong st = new Model.Tuisong();

							st.NewContent = newcheck.NewContent;
							// An empty ID becomes 0; any other non-numeric ID throws into the
							// catch at the end, so no notification is shown.
							st.NewLastID = Long.parseLong(newcheck.NewLastID.equals("") ? "0" : newcheck.NewLastID);
							st.ZhuiType =newcheck.ZhuiType;
							st.ZhuiID=newcheck.ZhuiID;
							LogPrint.d("CheckNewService", "OK,LastID:" + newcheck.NewLastID + ",newCount:" + newcheck.NewCount);
							
							if (newcheck.Status.Status) {
				
								// An ID of "0" or "" leaves the stored lastID as it is, so the
								// next check asks from the same point.
								if (newcheck.NewLastID.equals("0")
										|| newcheck.NewLastID.equals("")) {

								} else {								
									lastid = newcheck.NewLastID;
									SharedPreferences.Editor et = prefs.edit();
									et.putString("lastID", lastid);
									// commit writes synchronously, which is acceptable on this
									// worker thread.
									et.commit();
								}
								int newcount = newcheck.NewCount;
								 LogPrint.d("CheckNewService", "OK,LastID:" + lastid + ",newCount:" + newcount);
								if (newcount != 0) {
									ShowCount += newcount;
									CharSequence tickerText = context.getString(R.string.app_name);
									long when = System.currentTimeMillis();
									// 下拉显示
									String shorttitle = context.getString(R.string.new_)
											+ context.getString(R.string.app_name)
											+ context.getString(R.string.message);
									CharSequence contentText = newcheck.NewContent;
									// 定义Intent
									Intent mBackupIntent = new Intent(context,
											AlarmAlert.class);
									Bundle mIntentarg = new Bundle();
									mIntentarg.putInt("SCID", st.SCID);
									mIntentarg.putInt("SoftID", st.SoftID);
									mIntentarg.putLong("NewLastID", st.NewLastID);
									mIntentarg.putString("NewContent",
											st.NewContent);
									mIntentarg.putInt("ZhuiType", st.ZhuiType);
									mIntentarg.putInt("ZhuiID", st.ZhuiID);
									mBackupIntent.putExtras(mIntentarg);
									// FLAG_UPDATE_CURRENT puts this batch's extras into a PendingIntent
									// that still exists for request code 0.
									PendingIntent contentIntent = PendingIntent
											.getActivity(context, 0,
													mBackupIntent, PendingIntent.FLAG_UPDATE_CURRENT);
									Notification pt = new Notification(
											R.drawable.icon32x32, tickerText,
											when);
									// --使用默认声音
									pt.defaults |= Notification.DEFAULT_SOUND;
									if (vibrate) {
										// 如设置振动则添加
										pt.defaults |= Notification.DEFAULT_VIBRATE;
									}
									// The notification removes itself when tapped.
									pt.flags |= Notification.FLAG_AUTO_CANCEL;
									pt.setLatestEventInfo(context, shorttitle,
											contentText, contentIntent);
									LogPrint.d("CheckNewService", "Ready notify:" + newcount);
									// The fixed NOTIFY_ID means each new notification replaces the
									// previous one instead of stacking.
									mNotificationManager.notify(NOTIFY_ID, pt);
								}
							}

						} catch (Exception e) {
							LogPrint.d("CheckNewService", "error2:"+e.getMessage());
						}

					}
				}.start();

			}else{
				LogPrint.d("CheckNewService", "Time error");
			}
		}
	}
	
	//是否网络连接
	public boolean CheckIsNetworkConnect() {
		// Returns true only when background data is allowed and the active network is either
		// connected Wi-Fi or connected mobile with a nonzero subtype while not roaming; no active
		// network, or any other type, gives false.
		boolean netstate = false;
		// --获得连接管理器
		ConnectivityManager cm = (ConnectivityManager) _context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		/* 检查网络连接，如果无网络可用，就不需要进行连网操作等 */
		TelephonyManager telephonyManager = (TelephonyManager) this._context
				.getSystemService(Context.TELEPHONY_SERVICE);
		/* 获取NetworkInfo对象 */
		NetworkInfo info = cm.getActiveNetworkInfo();
		/* 判断NetworkInfo对象是否为空 */
		if (info != null && cm.getBackgroundDataSetting()) {
			int nType = info.getType();
			int nSubType = info.getSubtype();
			if (nType == ConnectivityManager.TYPE_WIFI) {
				netstate = info.isConnected();
			} else if (nType == ConnectivityManager.TYPE_MOBILE
					&& nSubType > 0 && !telephonyManager.isNetworkRoaming()) {
				netstate = info.isConnected();
			}
		}
		return netstate;
	}
}
