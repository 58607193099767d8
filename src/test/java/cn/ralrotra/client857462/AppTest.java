/*
 * Robolectric tests drive the app's pieces end to end: the service's alarm, the receiver's check
 * and notification, the alert page, the tab group and the full launch. Checks go either to the
 * configured ContentServer or, through receiveAnswer, to a short-lived local HTTP server whose
 * reply the test picks. runAndWait lets the background threads the app starts finish and deliver
 * their results before the asserts. setUp leaves a check allowed at any hour.
 */
package cn.ralrotra.client857462;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralrotra.client857462.api.Model;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Set;

/** Needs the content server stand-in on port 8857 with stubs/server/content.txt (see README). */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	Application app;
	SharedPreferences prefs;
	AlarmManager am;
	NotificationManager nm;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The name is the package name plus "_preferences", the file that
		// PreferenceManager.getDefaultSharedPreferences uses.
		prefs = app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE);
		// Device state and user settings: background data on, checks allowed the whole day.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setBackgroundDataSetting(true);
		// commit writes synchronously, so these values are in place before the code under test
		// reads them.
		prefs.edit().putString("starttime", "0").putString("endtime", "23").commit();
		am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Runs work and the main looper, then waits for the threads that they started. */
	static void runAndWait(Runnable work) throws InterruptedException {
		// Takes a snapshot of live threads, so only threads started by work or by the first idle
		// get joined.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		work.run();
		// The first idle runs what work posted to the main thread, and that work may itself start
		// threads.
		shadowOf(Looper.getMainLooper()).idle();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t)) {
				// Each new thread gets up to five seconds; one still running after that is left
				// behind.
				t.join(5000);
			}
		}
		// The second idle runs what the finished threads posted back, such as a bitmap set through
		// View.post.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void receive(Intent intent) throws InterruptedException {
		// Calls onReceive directly with the application context, just as a delivered broadcast
		// would.
		runAndWait(() -> new CheckAlarmReceiver().onReceive(app, intent));
	}

	/** Runs the check against a server on this machine that gives answer, as the real one may. */
	void receiveAnswer(String answer) throws Exception {
		// Port 0 makes the system pick a free loopback port, which is read back below to build the
		// URL.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/newcheck", exchange -> {
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/newcheck";
		// This Resources answers only ContentServer with the local URL and passes every other id
		// to the normal lookup.
		Resources res = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
				app.getResources().getConfiguration()) {
			@Override
			public String getString(int id) {
				return id == R.string.ContentServer ? url : super.getString(id);
			}
		};
		try {
			// Context.getString goes through getResources, so a ContentServer lookup on this
			// wrapper reaches the local server.
			runAndWait(() -> new CheckAlarmReceiver().onReceive(new ContextWrapper(app) {
				@Override
				public Resources getResources() {
					return res;
				}
			}, alarm()));
		} finally {
			// Stopped in finally with no delay, so a failing check never leaves the port bound.
			server.stop(0);
		}
	}

	Intent alarm() {
		// The gate test shows that the receiver checks nothing without this AppID or with another
		// package's.
		return new Intent(app, CheckAlarmReceiver.class).putExtra("AppID", app.getPackageName());
	}

	static String text(Activity activity) {
		// Assumes the content view is a single TextView, as ActionActivity and AlarmAlert set it.
		return ((TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0))
				.getText().toString();
	}

	@Test
	public void serviceSchedulesAlarmAndCancelsItOnDestroy() {
		// The interval is stored as a string of milliseconds; 60000 should give a one-minute
		// repeat.
		prefs.edit().putString("interval", "60000").commit();
		ServiceController<CheckNewService> service = Robolectric.buildService(CheckNewService.class).create();
		// Creating the service alone, with no start command, must schedule the alarm.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		assertEquals(60000, alarm.getIntervalMs());
		// The alarm's PendingIntent must broadcast to CheckAlarmReceiver, carrying the AppID that
		// the receiver's gate compares.
		Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(CheckAlarmReceiver.class.getName(), broadcast.getComponent().getClassName());
		assertEquals(app.getPackageName(), broadcast.getStringExtra("AppID"));
		assertTrue(service.get().onBind(null) instanceof CheckNewService.LocalBinder);
		// Destroying the service must cancel the alarm.
		service.destroy();
		assertNull(shadowOf(am).peekNextScheduledAlarm());
	}

	@Test
	public void receiverPostsNotificationThatOpensAlarmAlert() throws Exception {
		// This first check goes to the configured ContentServer with no lastID stored, so the
		// values below are the server's newest item.
		receive(alarm());
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("New Ralrotra message", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("A new episode is out", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Notification.DEFAULT_SOUND, n.defaults);
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// NewLastID is stored as a string, so the next check asks only for later items.
		assertEquals("3", prefs.getString("lastID", ""));
		// Sending the content intent acts as a tap on the notification.
		n.contentIntent.send();
		Intent alert = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmAlert.class.getName(), alert.getComponent().getClassName());
		// NewLastID arrives here as a long extra, whereas prefs hold it as a string.
		assertEquals(3, alert.getLongExtra("NewLastID", 0));
		assertEquals("A new episode is out", alert.getStringExtra("NewContent"));
		assertEquals(2, alert.getIntExtra("ZhuiType", 0));
		assertEquals(205, alert.getIntExtra("ZhuiID", 0));

		// A second batch: tapping the new notification opens the new content.
		receiveAnswer("{\"Status\":true,\"NewCount\":1,\"NewLastID\":\"4\",\"NewContent\":\"Next\"}");
		// Still id 1: the new notification replaced the old one, and its intent now carries the
		// new content.
		shadowOf(nm).getNotification(1).contentIntent.send();
		assertEquals("Next", shadowOf(app).getNextStartedActivity().getStringExtra("NewContent"));
		// An empty NewLastID still shows the content and keeps lastID.
		receiveAnswer("{\"Status\":true,\"NewCount\":1,\"NewLastID\":\"\",\"NewContent\":\"No id\"}");
		assertEquals("No id", shadowOf(nm).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("4", prefs.getString("lastID", ""));
	}

	@Test
	public void alarmAlertShowsContent() {
		Intent intent = new Intent(app, AlarmAlert.class).putExtra("NewContent", "Two new chapters");
		assertEquals("Two new chapters", text(Robolectric.buildActivity(AlarmAlert.class, intent).setup().get()));
	}

	@Test
	public void nothingIsPostedWhenAGateStopsTheCheck() throws Exception {
		// No AppID extra at all.
		receive(new Intent(app, CheckAlarmReceiver.class));
		// AppID present but null.
		receive(alarm().putExtra("AppID", (String) null));
		receive(alarm().putExtra("AppID", "other.app"));
		// Takes the next hour, wrapping 23 to 0; at 14:xx it sets both bounds to "15", so the
		// current hour lies outside the window.
		String hour = String.valueOf((Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) % 24);
		prefs.edit().putString("starttime", hour).putString("endtime", hour).commit();
		receive(alarm());
		// None of the four gated checks may post a notification or store a lastID.
		assertEquals(0, shadowOf(nm).size());
		assertEquals("0", prefs.getString("lastID", "0"));

		// Nothing newer than lastID: no notification, lastID kept.
		prefs.edit().putString("starttime", "0").putString("endtime", "23").putString("lastID", "3").commit();
		// With lastID 3, the newest id the first test expects from the server, nothing is newer.
		receive(alarm());
		assertEquals(0, shadowOf(nm).size());
		assertEquals("3", prefs.getString("lastID", ""));
	}

	@Test
	public void backgroundNotificationOffSchedulesAndChecksNothing() throws Exception {
		// With bgnotification false, the service must not schedule and the receiver must not
		// check.
		prefs.edit().putBoolean("bgnotification", false).commit();
		Robolectric.buildService(CheckNewService.class).create();
		assertNull(shadowOf(am).peekNextScheduledAlarm());
		receive(alarm());
		assertEquals(0, shadowOf(nm).size());
	}

	static void item(Model.ZIDInfo zid, int id, String name, boolean isDefault, String img) {
		Model.ActionItem item = new Model.ActionItem();
		item.ActionID = id;
		item.ActionName = name;
		item.DefaultAction = isDefault;
		item.IMG = img;
		zid.ActionItems.add(item);
	}

	@Test
	public void tabsEmbedTheDefaultPageAndSwitchOnTap() throws Exception {
		Model.ZIDInfo zid = new Model.ZIDInfo();
		zid.ZName = "Sport";
		// java.net.URL can open a file: URI, so this icon loads from disk without a network.
		String png = new File("src/main/res/drawable/icon32x32.png").toURI().toString();
		item(zid, 7, "Scores", false, png);
		// Teams is the default item, so it starts selected even though it is listed second.
		item(zid, 8, "Teams", true, "");
		Intent intent = new Intent(app, ContentActivityGroup.class).putExtra("zidinfo", zid);
		// A one-element array lets the lambda hand back the activity, since captured locals must
		// be effectively final.
		ContentActivityGroup[] group = new ContentActivityGroup[1];
		// runAndWait lets the icon's loading thread finish and post its bitmap before the asserts
		// below.
		runAndWait(() -> group[0] = Robolectric.buildActivity(ContentActivityGroup.class, intent).setup().get());
		GridView bar = group[0].findViewById(R.id.TopBar);
		assertEquals(2, bar.getChildCount());
		assertEquals("Scores", ((TextView) bar.getChildAt(0).findViewById(R.id.tabtext)).getText());
		assertEquals("Teams", ((TextView) bar.getChildAt(1).findViewById(R.id.tabtext)).getText());
		// Scores shows the image at its IMG; Teams has no icon of its own and shows toolbar_0.
		assertEquals(-1, shadowOf(((ImageView) bar.getChildAt(0).findViewById(R.id.tabicon)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.toolbar_0, shadowOf(((ImageView) bar.getChildAt(1).findViewById(R.id.tabicon)).getDrawable()).getCreatedFromResId());
		assertSelected(group[0], 1, "Sport: Teams");

		// The click should swap the embedded page, and idle runs the resulting main-thread work.
		bar.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertSelected(group[0], 0, "Sport: Scores");
	}

	/**
	 * Only the first two tabs are checked: the one at index must have the pressed color and the
	 * other the unpressed color.
	 */
	void assertSelected(ContentActivityGroup group, int index, String page) {
		GridView bar = group.findViewById(R.id.TopBar);
		for (int i = 0; i < 2; i++) {
			int color = app.getColor(i == index ? R.color.navitempressColor : R.color.navitemunpressColor);
			assertEquals(color, ((ColorDrawable) bar.getChildAt(i).getBackground()).getColor());
		}
		// Exactly one child, so switching must replace the old page rather than stack a new one on
		// it.
		assertEquals(1, group.container.getChildCount());
		assertEquals(page, text(group.getLocalActivityManager().getCurrentActivity()));
	}

	/** The start, as the README runs it: prints what the app shows at each step. */
	@Test
	@SuppressWarnings("unchecked")
	public void theStart() throws Exception {
		StringBuilder out = new StringBuilder();
		// Resolves the entry activity from the package manager instead of naming it.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Robolectric only records the services and activities this launch starts, so the lines
		// below create them by hand.
		Robolectric.buildActivity((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup();
		// Android creates the service and opens the activity that the launcher asked for.
		Intent service = shadowOf(app).getNextStartedService();
		// Creating the service schedules the alarm that is fired below.
		Robolectric.buildService((Class<CheckNewService>) Class.forName(service.getComponent().getClassName()), service).create();
		Intent tabs = shadowOf(app).getNextStartedActivity();
		ContentActivityGroup[] group = new ContentActivityGroup[1];
		runAndWait(() -> group[0] = Robolectric.buildActivity(ContentActivityGroup.class, tabs).setup().get());
		GridView bar = group[0].findViewById(R.id.TopBar);
		out.append("tabs:");
		for (int i = 0; i < bar.getChildCount(); i++) {
			View tab = bar.getChildAt(i);
			// A tab counts as selected when its background has the pressed color, and it is
			// printed in brackets.
			boolean selected = ((ColorDrawable) tab.getBackground()).getColor() == app.getColor(R.color.navitempressColor);
			out.append(selected ? " [" : " ").append(((TextView) tab.findViewById(R.id.tabtext)).getText()).append(selected ? "]" : "");
		}
		out.append("\npage: ").append(text(group[0].getLocalActivityManager().getCurrentActivity()));

		// Firing the scheduled alarm broadcasts to the receiver, which checks the configured
		// ContentServer.
		runAndWait(() -> shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm()));
		Notification n = shadowOf(nm).getNotification(1);
		out.append("\nnotification: ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE))
				.append(" / ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT));
		n.contentIntent.send();
		Intent alert = shadowOf(app).getNextStartedActivity();
		out.append("\nalert: ").append(text(Robolectric.buildActivity(AlarmAlert.class, alert).setup().get()));
		System.out.println(out);
		// These expectations pin home.json to the section "Home" with three items, Photos being
		// the default.
		assertEquals("tabs: News [Photos] Videos\npage: Home: Photos\n"
				+ "notification: New Ralrotra message / A new episode is out\n"
				+ "alert: A new episode is out", out.toString());
	}
}
