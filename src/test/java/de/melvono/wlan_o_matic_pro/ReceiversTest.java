/*
 * Robolectric tests of the background service and its screen, battery and boot receivers. Each
 * test resets the service and receiver statics and creates the external databases folder. It then
 * stores rules through AppHost and starts the service as the activity does. Finally it sends
 * system broadcasts or idles the main looper, and checks radio states, preferences or started
 * services. Tests that fix the Joda clock get it set back to the system clock afterwards.
 */
package de.melvono.wlan_o_matic_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.PowerManager;
import java.io.File;
import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screen, battery and boot receivers. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void freshProcessDefaults() {
		// Statics outlive a test in Robolectric as they would not outlive a process.
		WLAN_o_Matic_Services.MAIN_START = false;
		WLAN_o_Matic_Services.INTERVAL_SECONDS = 25;
		WLAN_o_Matic_Services.go_online_rule_wlan = false;
		WLAN_o_Matic_Services.go_online_rule_bluetooth = false;
		WLAN_o_Matic_Services.go_online_rule_data_sync = false;
		ScreenOnReceiver.WLAN_Screen_On_Off = 0;
		ScreenOnReceiver.BLUETOOTH_Screen_On_Off = 0;
		ScreenOnReceiver.DATA_SYNC_Screen_On_Off = 0;
		ScreenOnReceiver.receiver_is_alive = 0;
		// The activity's makeDir creates the folder before any rule is stored.
		new File(Environment.getExternalStorageDirectory(), "Wlanomaticpro/databases").mkdirs();
	}

	@After
	public void systemClock() {
		// Puts Joda back on the system clock so that a fixed time does not carry over into later
		// tests.
		DateTimeUtils.setCurrentMillisSystem();
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("preffile", 0);
	}

	/** Starts the service as the activity's startMyService does. */
	private static WLAN_o_Matic_Services startService() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WLAN_o_Matic_Services.class);
		// Creates the service and delivers one start command with flags 0 and start id 1, as a
		// first start would.
		return Robolectric.buildService(WLAN_o_Matic_Services.class, intent).create().startCommand(0, 1).get();
	}

	private WifiManager wifi() {
		return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * WLAN, Bluetooth and master sync are switched together, so a test can check a rule's effect
	 * on all three at once.
	 */
	private void radios(boolean on) {
		wifi().setWifiEnabled(on);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
		ContentResolver.setMasterSyncAutomatically(on);
	}

	private void assertRadios(boolean on) {
		assertEquals(on, wifi().isWifiEnabled());
		assertEquals(on, BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals(on, ContentResolver.getMasterSyncAutomatically());
	}

	@Test
	public void screenOffAndOnSwitchTheScreenRulesNets() {
		// A screen rule set to switch all three nets, with every radio on before the service
		// starts.
		AppHost.storeRule(new Rules("Screen", "-1", "-1", "4", "-1", "-1", "-1", "-1", "1", "124"));
		radios(true);
		startService();

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		AppHost.idle(100);
		// Screen off switches all three off and stores WLAN_OFF_ACTIVE.
		assertRadios(false);
		assertTrue(prefs().getBoolean("WLAN_OFF_ACTIVE", false));

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		AppHost.idle(100);
		// Screen on switches them back on and clears the flag.
		assertRadios(true);
		assertFalse(prefs().getBoolean("WLAN_OFF_ACTIVE", true));
	}

	@Test
	public void serviceHeartbeatAndScreenActionsReachTheReceiver() {
		// Screen rule on Bluetooth; a daily time rule 08:00-12:00 on WLAN.
		AppHost.storeRule(new Rules("Screen", "-1", "-1", "4", "-1", "-1", "-1", "-1", "1", "2"));
		AppHost.storeRule(new Rules("Morning", "-1", "-1", "2", "28800000", "43200000*1*1*1*1*1*1*1*7", "-1", "-1", "1", "1"));
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(true);
		wifi().setWifiEnabled(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		// The clock is fixed at 10:00, inside the time rule's window.
		DateTimeUtils.setCurrentMillisFixed(LocalDateTime.parse("2024-05-10T10:00").toDateTime().getMillis());
		WLAN_o_Matic_Services service = startService();

		// Idles for 26 s, one second past the 25 s interval, so exactly one heartbeat runs.
		AppHost.idle(26000);
		assertFalse(wifi().isWifiEnabled()); // MY_ACTION_SCREEN_OFF with WLAN_OFF
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertTrue(ScreenOnReceiver.receiver_is_alive != 0);
		assertEquals(0, service.neustart_des_receivers); // the receiver answered the heartbeat

		// 13:00 is after the window; 25 more seconds bring the next heartbeat, which sends the
		// screen-on action.
		DateTimeUtils.setCurrentMillisFixed(LocalDateTime.parse("2024-05-10T13:00").toDateTime().getMillis());
		AppHost.idle(25000);
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled()); // MY_ACTION_SCREEN_ON
		assertEquals(0, service.neustart_des_receivers);
	}

	@Test
	public void batteryReceiverStoresChargeStateAndLastCharge() {
		AppHost.storeRule(new Rules("Screen", "-1", "-1", "4", "-1", "-1", "-1", "-1", "1", "1"));
		DateTimeUtils.setCurrentMillisFixed(LocalDateTime.parse("2024-05-10T14:30").toDateTime().getMillis());
		startService();

		AppHost.sendBattery(80, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
		AppHost.idle(100);
		assertEquals(1, prefs().getInt("CURRENTLY_CHARGE_STATE", 0));
		assertEquals(80, prefs().getInt("LAST_CHARGE_BATTERY_PERCENT", 0));
		// 52200000 is 14:30 as milliseconds since midnight: 14 × 3600000 + 30 × 60000.
		assertEquals(52200000L, prefs().getLong("LAST_CHARGE_TIME_IN_MILLIES", 0));

		DateTimeUtils.setCurrentMillisFixed(LocalDateTime.parse("2024-05-10T15:00").toDateTime().getMillis());
		AppHost.sendBattery(78, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		AppHost.idle(100);
		// Discharging stores state 2.
		assertEquals(2, prefs().getInt("CURRENTLY_CHARGE_STATE", 0));
		assertEquals(80, prefs().getInt("LAST_CHARGE_BATTERY_PERCENT", 0)); // the last charge stays
		assertEquals(52200000L, prefs().getLong("LAST_CHARGE_TIME_IN_MILLIES", 0));
	}

	@Test
	public void bootStartsTheServiceOnlyWhenAutoboot() {
		// Without AUTOBOOT set, boot starts nothing.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppHost.idle(100);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		// commit writes the preference at once, so the receiver reads it when the next boot
		// broadcast arrives.
		prefs().edit().putBoolean("AUTOBOOT", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppHost.idle(100);
		assertEquals(WLAN_o_Matic_Services.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}
}
