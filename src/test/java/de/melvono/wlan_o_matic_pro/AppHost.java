package de.melvono.wlan_o_matic_pro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Looper;
import java.time.Duration;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: does the host's part that a device gives and Robolectric does not by itself, and
 * starts the app as the launcher does.
 */
final class AppHost {

	private AppHost() {
	}

	/** The sticky battery broadcast a device always has. */
	static void sendBattery(int level, int status, int plugged) {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, 250).putExtra(BatteryManager.EXTRA_VOLTAGE, 4100)
				.putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
	}

	/** Starts the launcher activity, with a charging battery at 80% unless a test sent its own. */
	static ActivityController<WLAN_o_MaticProActivity> startApp() {
		if (RuntimeEnvironment.getApplication().registerReceiver(null,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED)) == null)
			sendBattery(80, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), WLAN_o_MaticProActivity.class.getName());
		ActivityController<WLAN_o_MaticProActivity> controller = Robolectric
				.buildActivity(WLAN_o_MaticProActivity.class, launch).setup();
		idle(2000);
		return controller;
	}

	/** Stores a rule in the app's rules database, as the app does. */
	static void storeRule(Rules rule) {
		new RulesDatabaseHandler(RuntimeEnvironment.getApplication(), null, null, 1).addRules(rule);
	}

	/** The rules the app's database holds now. */
	static List<Rules> storedRules() {
		return new RulesDatabaseHandler(RuntimeEnvironment.getApplication(), null, null, 1).getAllEntries();
	}

	/** Lets the main looper run timers and posted work for the given time. */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
