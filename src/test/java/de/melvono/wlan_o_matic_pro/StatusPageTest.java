/*
 * Checks the app's status page by starting the main activity under Robolectric through
 * AppHost.startApp and acting on it as a user would. Most tests first set up the state the page
 * reads: a battery broadcast, values in the "preffile" shared preferences, the radio states, or a
 * faked running-services list. Only then do they start the activity, so the page is built from
 * that state. They then click views and check the preferences, the service intents started and
 * stopped, toasts, background colours and texts. The activity's statics are reset before and after
 * every test by freshProcessDefaults, so no test sees another's leftovers.
 */
package de.melvono.wlan_o_matic_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import java.util.Collections;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The status page: battery, service start and stop, toggle bar, statistics and rules overview. */
@RunWith(RobolectricTestRunner.class)
public class StatusPageTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	/**
	 * Records the service intents the app starts and stops; the tests read them back one at a time
	 * with getNextStartedService and getNextStoppedService.
	 */
	private final ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());

	@Before
	public void freshProcessDefaults() {
		// Statics outlive a test in Robolectric as they would not outlive a process.
		WLAN_o_MaticProActivity.SHOW_WELCOME = false;
		// These are the values the tests take a fresh process to start with; AUTOLEARN and
		// RESTORE_ORIGINAL_SETTINGS start true, the other flags false.
		WLAN_o_MaticProActivity.new_rule_is_activ = false;
		WLAN_o_MaticProActivity.MAIN_START = false;
		WLAN_o_MaticProActivity.AUTOLEARN = true;
		WLAN_o_MaticProActivity.SHOW_STATISTIC = false;
		WLAN_o_MaticProActivity.TB_RULES_OVERVIEW = false;
		WLAN_o_MaticProActivity.RESTORE_ORIGINAL_SETTINGS = true;
		WLAN_o_MaticProActivity.myBatteryTime = null;
		WLAN_o_MaticProActivity.CURRENTLY_CHARGE_STATE = 0;
		WLAN_o_MaticProActivity.WLAN_OFF_ACTIVE = false;
		WLAN_o_MaticProActivity.WLAN_ALREADY_OFF = false;
	}

	/** Leaves the statics these tests change as a fresh process has them, for other test classes. */
	@After
	public void leaveProcessDefaults() {
		// Runs the same reset again, so test classes that run later in the same JVM see these
		// statics as a new process would.
		freshProcessDefaults();
	}

	/**
	 * This is the preference file the app reads; mode 0 is MODE_PRIVATE. The tests write with
	 * commit(), so the values are stored before startApp reads them.
	 */
	private SharedPreferences prefs() {
		return app.getSharedPreferences("preffile", 0);
	}

	/** The host's part: the service shows in getRunningServices as it would while it runs. */
	private void serviceRuns() {
		// Only the component name is filled in, and setServices replaces any earlier list; that
		// name is enough to mark the app's service as running.
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, WLAN_o_Matic_Services.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(info));
	}

	/**
	 * Expects a plain colour background; a view with any other drawable makes the cast throw.
	 */
	private static int colour(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	private static String text(WLAN_o_MaticProActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void batteryRingAndTextFollowTheBatteryBroadcast() {
		// Sent before the activity starts so the page has it from the beginning; the 25.0°C in the
		// expected text is not set in this test, so it comes from what sendBattery puts in the
		// broadcast.
		AppHost.sendBattery(57, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
		WLAN_o_MaticProActivity activity = AppHost.startApp().get();
		CircularProgressBar ring = (CircularProgressBar) activity.findViewById(R.id.circularprogressbar_battery_01);
		assertEquals(57, ring.getProgress());
		// The ring's title is read from its private field.
		assertEquals("57%", ReflectionHelpers.getField(ring, "mTitle"));
		assertEquals("Battery level: 57%\nTemperature: 25.0\u00b0C (77\u00b0F)\nStatus: "
				+ app.getString(R.string.str_ac_charging), text(activity, R.id.textview_mybattery));
	}

	@Test
	public void batteryLifeIsEstimatedWhileTheLevelIsStillTheLastChargeLevel() {
		AppHost.sendBattery(57, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		// Stores a last charge level equal to the current 57 %, taken one hour ago as measured by
		// millis of the day, with the charge state set to 2.
		prefs().edit().putInt("CURRENTLY_CHARGE_STATE", 2).putInt("LAST_CHARGE_BATTERY_PERCENT", 57)
				.putLong("LAST_CHARGE_TIME_IN_MILLIES", LocalTime.now().getMillisOfDay() - 3600000L).commit();
		// The check below ends at " 11:24:0" and leaves the last digit of the seconds open, so a
		// few seconds passing between writing the time and drawing the page don't matter.
		WLAN_o_MaticProActivity activity = AppHost.startApp().get();
		// One hour for an assumed 5 %: 57 % last 11 h 24 min.
		assertTrue(text(activity, R.id.textview_mybattery).contains(app.getString(R.string.str_battery_life) + " 11:24:0"));
	}

	@Test
	public void startFromIconAndStartRowNeedsAnActiveRule() {
		// The nonzero WLAN_COMPLETE_OFF_ZEIT is set so the test can see the start reset it to 0.
		prefs().edit().putBoolean("AUTOLEARN", false).putLong("WLAN_COMPLETE_OFF_ZEIT", 5000).commit();
		// WLAN on and Bluetooth off are the states the start should save, as START_WLAN_WAS_ON
		// true and START_BLUETOOTH_WAS_ON false.
		wifi.setWifiEnabled(true);
		BluetoothAdapter.getDefaultAdapter().disable();
		WLAN_o_MaticProActivity activity = AppHost.startApp().get();
		// Clears anything startApp itself started, so the assertNull below only sees what the
		// first click started.
		host.clearStartedServices();

		activity.findViewById(R.id.imagebutton_service_symbol).performClick();
		assertEquals(app.getString(R.string.str_no_active_rule), ShadowToast.getTextOfLatestToast());
		assertNull(host.getNextStartedService());

		// The database already holds rules; the third one is switched on, so the next start
		// attempt finds an active rule.
		RulesDatabaseHandler db = new RulesDatabaseHandler(app, null, null, 1);
		Rules night = db.getAllEntries().get(2);
		night.setActivated("1");
		db.updateRules(night);
		// The start row is the second way to start the service, and with an active rule it
		// succeeds.
		activity.findViewById(R.id.framelayout_startservice).performClick();
		assertEquals(WLAN_o_Matic_Services.class.getName(), host.getNextStartedService().getComponent().getClassName());
		assertTrue(prefs().getBoolean("START_WLAN_WAS_ON", false));
		assertFalse(prefs().getBoolean("START_BLUETOOTH_WAS_ON", true));
		assertEquals(0, prefs().getLong("WLAN_COMPLETE_OFF_ZEIT", -1));
		assertTrue(prefs().getBoolean("SERVICE_RUNS", false));
	}

	@Test
	public void stopFromIconAndStopRowRestoresTheOriginalRadiosWhenAsked() {
		// Because the service is listed as running, a tap on the same icon stops it instead of
		// starting it.
		serviceRuns();
		WLAN_o_MaticProActivity activity = AppHost.startApp().get();
		// These are written after the start, because the stop reads the saved radio states when it
		// runs, not when the page is built.
		prefs().edit().putBoolean("START_WLAN_WAS_ON", true).putBoolean("START_BLUETOOTH_WAS_ON", false)
				.putBoolean("START_DATA_SYNC_WAS_ON", true).commit();
		// Each radio is set opposite to its saved state, so the restore below can be seen on all
		// three.
		wifi.setWifiEnabled(false);
		BluetoothAdapter.getDefaultAdapter().enable();
		ContentResolver.setMasterSyncAutomatically(false);

		activity.findViewById(R.id.imagebutton_service_symbol).performClick();
		assertEquals(WLAN_o_Matic_Services.class.getName(), host.getNextStoppedService().getComponent().getClassName());
		assertFalse(prefs().getBoolean("SERVICE_RUNS", true));
		assertTrue(wifi.isWifiEnabled());
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertTrue(ContentResolver.getMasterSyncAutomatically());
		assertTrue(ShadowToast.getTextOfLatestToast().contains(app.getString(R.string.str_enable_wlan)));

		// With restoring switched off, stopping from the stop row leaves WLAN as it is (off).
		WLAN_o_MaticProActivity.RESTORE_ORIGINAL_SETTINGS = false;
		wifi.setWifiEnabled(false);
		activity.findViewById(R.id.framelayout_stopservice).performClick();
		assertEquals(WLAN_o_Matic_Services.class.getName(), host.getNextStoppedService().getComponent().getClassName());
		assertFalse(wifi.isWifiEnabled());
	}

	@Test
	public void toggleBarFlipsTheRadios() {
		wifi.setWifiEnabled(true);
		BluetoothAdapter.getDefaultAdapter().disable();
		ContentResolver.setMasterSyncAutomatically(true);
		WLAN_o_MaticProActivity activity = AppHost.startApp().get();
		int grey = app.getResources().getColor(R.color.light_grey);
		int blue = app.getResources().getColor(R.color.light_blue);

		View wlan = activity.findViewById(R.id.imageview_toggle_wlan);
		// Blue means a radio is on and grey means it is off. Each click below flips the radio and
		// recolours its icon to match.
		assertEquals(blue, colour(wlan));
		wlan.performClick();
		assertFalse(wifi.isWifiEnabled());
		assertEquals(grey, colour(wlan));

		View bluetooth = activity.findViewById(R.id.imageview_toggle_bluetooth);
		bluetooth.performClick();
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals(blue, colour(bluetooth));

		View sync = activity.findViewById(R.id.imageview_toggle_data_sync);
		sync.performClick();
		assertFalse(ContentResolver.getMasterSyncAutomatically());
		assertEquals(grey, colour(sync));

		// Host limit: SDK 35 has no setMobileDataEnabled; the code's own catch ends the attempt.
		View mobile = activity.findViewById(R.id.imageview_toggle_mobile_data);
		mobile.performClick();
		// Gives delayed work on the looper time to run; after the failed attempt the icon is still
		// blue.
		AppHost.idle(1500);
		assertEquals(blue, colour(mobile));
	}

	@Test
	public void statisticsShowTheWlanOffTimeWhileTheServiceRuns() {
		serviceRuns();
		// Adds 23 hours and wraps at 24, so the time stays within one day. For example, at 00:30
		// (1,800,000 ms) it gives 84,600,000 ms, which is 23:30 the day before.
		long anHourAgo = (new LocalTime().getMillisOfDay() + 23 * 3600000L) % (24 * 3600000L);
		// Marks WLAN as switched off since one hour ago, with no earlier off time added up.
		prefs().edit().putBoolean("WLAN_OFF_ACTIVE", true).putBoolean("WLAN_ALREADY_OFF", true)
				.putLong("WLAN_OFF_ZEIT", anHourAgo).putLong("WLAN_COMPLETE_OFF_ZEIT", 0).commit();
		WLAN_o_MaticProActivity activity = AppHost.startApp().get();
		assertEquals(app.getString(R.string.str_service_runs), text(activity, R.id.textview_mystatus));
		// The last digit of the seconds is left open for the time that passes while the page is
		// built.
		assertTrue(text(activity, R.id.textview_statistic_wlan).matches(
				"01:00:0\\d h, 4%\n" + app.getString(R.string.str_wlan_was_off)));
	}

	@Test
	public void statisticAndRulesOverviewFoldAndRememberIt() {
		WLAN_o_MaticProActivity activity = AppHost.startApp().get();
		View statistic = activity.findViewById(R.id.framelayout_statistic);
		View overview = activity.findViewById(R.id.linearlayout_rules_over2);
		// Both sections start folded because the reset sets SHOW_STATISTIC and TB_RULES_OVERVIEW
		// to false and the preferences have no saved value yet.
		assertEquals(View.GONE, statistic.getVisibility());
		assertEquals(View.GONE, overview.getVisibility());

		activity.findViewById(R.id.togglebutton_statistic_arrow).performClick();
		activity.findViewById(R.id.togglebutton_rulesoverview_arrow).performClick();
		assertEquals(View.VISIBLE, statistic.getVisibility());
		assertEquals(View.VISIBLE, overview.getVisibility());
		assertTrue(prefs().getBoolean("SHOW_STATISTIC", false));
		assertTrue(prefs().getBoolean("TB_RULES_OVERVIEW", false));

		// A second start reads the saved preferences, so both sections open at once; this shows
		// the fold is remembered.
		activity = AppHost.startApp().get();
		statistic = activity.findViewById(R.id.framelayout_statistic);
		overview = activity.findViewById(R.id.linearlayout_rules_over2);
		assertEquals(View.VISIBLE, statistic.getVisibility());
		assertEquals(View.VISIBLE, overview.getVisibility());
		activity.findViewById(R.id.togglebutton_statistic_arrow).performClick();
		activity.findViewById(R.id.togglebutton_rulesoverview_arrow).performClick();
		// The sections only show as GONE once the looper has run for a while after the clicks, so
		// the check waits.
		AppHost.idle(1000);
		assertEquals(View.GONE, statistic.getVisibility());
		assertEquals(View.GONE, overview.getVisibility());
		assertFalse(prefs().getBoolean("SHOW_STATISTIC", true));
		assertFalse(prefs().getBoolean("TB_RULES_OVERVIEW", true));
	}

	@Test
	public void swipeDownRebuildsTheRulesList() {
		WLAN_o_MaticProActivity activity = AppHost.startApp().get();
		// The rule is added after the page was built, so the list only shows it after the refresh.
		new RulesDatabaseHandler(app, null, null, 1)
				.addRules(new Rules("Office", "-1", "-1", "3", "-1", "-1", "13.4", "52.5", "1", "1"));

		SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_container);
		// The finger goes down at y=10 and moves down in 50-pixel steps to 650, far enough to
		// start a refresh when it is let go.
		long down = SystemClock.uptimeMillis();
		swipe.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 50; y <= 650; y += 50)
			swipe.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(down, down + 700, MotionEvent.ACTION_UP, 100, 650, 0));
		assertTrue(swipe.isRefreshing());
		// The layout calls its listener from View.onAnimationEnd of its spinner, which Robolectric's
		// view animations never call: the test does that last step.
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
		AppHost.idle(1000);

		assertFalse(swipe.isRefreshing());
		// Four rows: the rules that were there at the start plus "Office", counted again by the
		// refresh.
		assertEquals(4, WLAN_o_MaticProActivity.ll_rules_list.getChildCount());
		assertEquals(app.getString(R.string.str_rules2) + " 4", text(activity, R.id.textview_rules_03));
	}
}
