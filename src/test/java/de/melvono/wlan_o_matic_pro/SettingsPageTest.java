/*
 * Robolectric tests of the settings tab: each test starts the app through AppHost.startApp, opens
 * the tab with its button, then flips switches or imitates drags on the seek bars. They check the
 * values stored in the preffile preferences, the service stop and start intents the application
 * recorded, the widget update broadcasts, and what the bars show in a newly started activity.
 * freshProcessDefaults puts the activity's statics back to fixed defaults before each test, and
 * slidersShowTheStoredValuesAfterARestart also calls it itself, so the second activity can only
 * get its values from the preferences.
 */
package de.melvono.wlan_o_matic_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.SeekBar;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** The settings page (ThirdFragment, layout main_settings). */
@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest {

	/**
	 * Class name an intent must carry to count as the service.
	 */
	private static final String SERVICE = WLAN_o_Matic_Services.class.getName();

	@Before
	public void freshProcessDefaults() {
		// Statics outlive a test in Robolectric as they would not outlive a process.
		WLAN_o_MaticProActivity.SHOW_WELCOME = true;
		WLAN_o_MaticProActivity.new_rule_is_activ = false;
		WLAN_o_MaticProActivity.MAIN_START = false;
		WLAN_o_MaticProActivity.AUTOBOOT = false;
		WLAN_o_MaticProActivity.AUTOLEARN = true;
		WLAN_o_MaticProActivity.SHOW_NOTIFICATION = true;
		WLAN_o_MaticProActivity.SHOW_NOTIFICATION_ICON = true;
		WLAN_o_MaticProActivity.SHOW_SERVICE_ICON = true;
		WLAN_o_MaticProActivity.RESTORE_ORIGINAL_SETTINGS = true;
		WLAN_o_MaticProActivity.WLAN_SOUND = false;
		WLAN_o_MaticProActivity.INTERVAL_SECONDS = 25;
		WLAN_o_MaticProActivity.POSITION_DISTANCE = 100;
		// Alpha 0xff (255); a new activity shows it as transparency 0 on the bar.
		WLAN_o_MaticProActivity.WIDGET_TRANSPARENCY = 0xff;
		WLAN_o_MaticProActivity.MIN_DISTANCE_CHANGE_FOR_UPDATES = 100;
		WLAN_o_MaticProActivity.MIN_TIME_BW_UPDATES = 10;
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("preffile", Context.MODE_PRIVATE);
	}

	private static ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	/** Opens the settings tab as the user does. */
	private static WLAN_o_MaticProActivity startOnSettingsPage() {
		WLAN_o_MaticProActivity activity = AppHost.startApp().get();
		// The settings page is reached through the tab button, with a 1 s idle before its views
		// are used.
		activity.findViewById(R.id.button_tab_settings).performClick();
		AppHost.idle(1000);
		return activity;
	}

	/** A drag of the bar to the given value: touch, move, release. */
	private static void drag(WLAN_o_MaticProActivity activity, int bar, int progress) {
		SeekBar seekBar = (SeekBar) activity.findViewById(bar);
		// The bar's own listener is called directly in the order of a real drag; setProgress
		// between the two calls also reports the change, with fromUser false.
		SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(seekBar);
		seekBar.setProgress(progress);
		listener.onStopTrackingTouch(seekBar);
	}

	/** The system's view of a running WLAN_o_Matic_Services (empty in Robolectric unless set). */
	private static void serviceRuns(Context context) {
		// Without this the service is not seen as running; the first test, which skips it, sees no
		// start.
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(context, SERVICE);
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(info));
	}

	/** True when the running service was stopped and started again since the last call. */
	private static boolean restarted() {
		// Takes the oldest stopped and started intents from the recorded queues, so each call
		// consumes them; a second queued start fails the assertion, so a double start is caught.
		Intent stopped = app().getNextStoppedService();
		Intent started = app().getNextStartedService();
		assertNull(app().getNextStartedService());
		return stopped != null && SERVICE.equals(stopped.getComponent().getClassName()) && started != null
				&& SERVICE.equals(started.getComponent().getClassName());
	}

	@Test
	public void switchesSlidersAndExpertToggleStoreTheirSettings() {
		WLAN_o_MaticProActivity activity = startOnSettingsPage();
		View expert = activity.findViewById(R.id.linearlayout_expert);
		// The expert block starts hidden; the toggle shows it after an idle.
		assertEquals(View.GONE, expert.getVisibility());
		activity.findViewById(R.id.togglebutton_expert).performClick();
		AppHost.idle(1000);
		assertEquals(View.VISIBLE, expert.getVisibility());

		// Each switch flips the default set in freshProcessDefaults, so the stored value is its
		// opposite.
		activity.findViewById(R.id.switch_service_start_at_boot).performClick();
		activity.findViewById(R.id.switch_automatic_learning).performClick();
		activity.findViewById(R.id.switch_show_notification).performClick();
		activity.findViewById(R.id.switch_show_notification_icon).performClick();
		activity.findViewById(R.id.switch_show_service_symbol).performClick();
		activity.findViewById(R.id.switch_play_wlan_sound).performClick();
		assertTrue(prefs().getBoolean("AUTOBOOT", false));
		assertFalse(prefs().getBoolean("AUTOLEARN", true));
		assertFalse(prefs().getBoolean("SHOW_NOTIFICATION", true));
		assertFalse(prefs().getBoolean("SHOW_NOTIFICATION_ICON", true));
		assertFalse(prefs().getBoolean("SHOW_SERVICE_ICON", true));
		assertTrue(prefs().getBoolean("WLAN_SOUND", false));

		// Values above the floors are stored unchanged: 60, 250, 30 and 500.
		drag(activity, R.id.seekbar_timeloop, 60);
		drag(activity, R.id.seekbar_distance, 250);
		drag(activity, R.id.seekbar_min_time, 30);
		drag(activity, R.id.seekbar_min_distance, 500);
		// The service reads these with getInt / getLong.
		assertEquals(60, prefs().getInt("INTERVAL_SECONDS", -1));
		assertEquals(250, prefs().getInt("POSITION_DISTANCE", -1));
		assertEquals(30, prefs().getLong("MIN_TIME_BW_UPDATES", -1));
		assertEquals(500, prefs().getLong("MIN_DISTANCE_CHANGE_FOR_UPDATES", -1));
		// The service was not seen as running, so no drag starts it.
		assertNull(app().getNextStartedService());

		drag(activity, R.id.seekbar_transparency, 50);
		assertEquals(128, prefs().getInt("WIDGET_TRANSPARENCY", -1)); // alpha of 50% transparency
		// The transparency change is sent as an app-widget update to each of the four widget
		// providers.
		Set<String> updated = new HashSet<>();
		for (Intent sent : app().getBroadcastIntents())
			if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(sent.getAction()))
				updated.add(sent.getComponent().getClassName());
		assertEquals(new HashSet<>(Arrays.asList(MyWidgetProviderWlan11.class.getName(),
				MyWidgetProviderBluetooth11.class.getName(), MyWidgetProviderMobileData11.class.getName(),
				MyWidgetProviderDataSync11.class.getName())), updated);

		// Turning the original-settings switch off is stored as false.
		activity.findViewById(R.id.switch_original_settings).performClick();
		assertFalse(prefs().getBoolean("RESTORE_ORIGINAL_SETTINGS", true));
		activity.findViewById(R.id.togglebutton_expert).performClick();
		AppHost.idle(1000);
		assertEquals(View.GONE, expert.getVisibility());
	}

	@Test
	public void serviceSettingsRestartTheRunningServiceOthersLeaveIt() {
		WLAN_o_MaticProActivity activity = startOnSettingsPage();
		// The service now counts as running, so each setting that concerns it must stop and start
		// it once.
		serviceRuns(activity);

		int[] restarting = { R.id.switch_show_notification, R.id.switch_show_notification_icon };
		for (int id : restarting) {
			activity.findViewById(id).performClick();
			assertTrue(restarted());
		}
		int[] barsRestarting = { R.id.seekbar_timeloop, R.id.seekbar_distance, R.id.seekbar_min_time,
				R.id.seekbar_min_distance };
		for (int id : barsRestarting) {
			drag(activity, id, 100);
			assertTrue(restarted());
		}
		// These settings are stored without touching the service: no stop or start is queued.
		int[] storingOnly = { R.id.switch_service_start_at_boot, R.id.switch_show_service_symbol,
				R.id.switch_play_wlan_sound, R.id.switch_original_settings };
		for (int id : storingOnly)
			activity.findViewById(id).performClick();
		drag(activity, R.id.seekbar_transparency, 30);
		assertNull(app().getNextStoppedService());
		assertNull(app().getNextStartedService());

		// Learning off and no active rule (the seeded rules are inactive): the service only stops.
		activity.findViewById(R.id.switch_automatic_learning).performClick();
		assertEquals(activity.getString(R.string.str_no_active_rule), ShadowToast.getTextOfLatestToast());
		assertEquals(SERVICE, app().getNextStoppedService().getComponent().getClassName());
		assertNull(app().getNextStartedService());
	}

	@Test
	public void slidersKeepTheirFloors() {
		WLAN_o_MaticProActivity activity = startOnSettingsPage();
		// Values under each floor are raised to it: 0 to 5, 9 to 10, 0 to 1 and 9 to 10.
		drag(activity, R.id.seekbar_timeloop, 0);
		drag(activity, R.id.seekbar_distance, 9);
		drag(activity, R.id.seekbar_min_time, 0);
		drag(activity, R.id.seekbar_min_distance, 9);
		assertEquals(5, prefs().getInt("INTERVAL_SECONDS", -1));
		assertEquals(10, prefs().getInt("POSITION_DISTANCE", -1));
		assertEquals(1, prefs().getLong("MIN_TIME_BW_UPDATES", -1));
		assertEquals(10, prefs().getLong("MIN_DISTANCE_CHANGE_FOR_UPDATES", -1));
	}

	@Test
	public void transparencyTapWithoutMoveKeepsTheStoredAlpha() {
		WLAN_o_MaticProActivity activity = startOnSettingsPage();
		// The drag stores alpha 128 for 50.
		drag(activity, R.id.seekbar_transparency, 50);
		// A tap on the thumb: touch and release, the progress does not change.
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar_transparency);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		// After the tap, 128 is still stored.
		assertEquals(128, prefs().getInt("WIDGET_TRANSPARENCY", -1));
	}

	@Test
	public void transparencyShowsTheSameWhenTheAppIsOpenedAgain() {
		// A first run with the default alpha 0xff, then a new activity: the bar must show 0.
		startOnSettingsPage().finish();
		WLAN_o_MaticProActivity activity = startOnSettingsPage();
		assertEquals(0, ((SeekBar) activity.findViewById(R.id.seekbar_transparency)).getProgress());
	}

	@Test
	public void slidersShowTheStoredValuesAfterARestart() {
		WLAN_o_MaticProActivity activity = startOnSettingsPage();
		drag(activity, R.id.seekbar_timeloop, 60);
		drag(activity, R.id.seekbar_distance, 250);
		drag(activity, R.id.seekbar_min_time, 30);
		drag(activity, R.id.seekbar_min_distance, 500);
		drag(activity, R.id.seekbar_transparency, 50);
		// Statics back to their defaults, so the new activity can only take the dragged values
		// from the preferences.
		freshProcessDefaults();

		activity = startOnSettingsPage();
		assertEquals(60, ((SeekBar) activity.findViewById(R.id.seekbar_timeloop)).getProgress());
		assertEquals(250, ((SeekBar) activity.findViewById(R.id.seekbar_distance)).getProgress());
		assertEquals(30, ((SeekBar) activity.findViewById(R.id.seekbar_min_time)).getProgress());
		assertEquals(500, ((SeekBar) activity.findViewById(R.id.seekbar_min_distance)).getProgress());
		// The transparency bar shows 50 again, though alpha 128 is what is stored.
		assertEquals(50, ((SeekBar) activity.findViewById(R.id.seekbar_transparency)).getProgress());
	}
}
