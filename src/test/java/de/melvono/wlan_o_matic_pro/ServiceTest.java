/*
 * Robolectric tests that start WLAN_o_Matic_Services the way the activity does, with rules put
 * into storage through AppHost.storeRule and options in the preffile preferences. They then drive
 * the shadowed phone, location, Wi-Fi, connectivity, Bluetooth and sync services and the Joda-Time
 * clock, and check which nets the service switches on or off. Tests move time forward with
 * AppHost.idle and assert a periodic check only after idling past its interval. Each test starts
 * from the defaults set in freshProcessDefaults, and systemClock gives Joda-Time back the system
 * clock so a time fixed with at does not reach the next test.
 */
package de.melvono.wlan_o_matic_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.gsm.GsmCellLocation;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** The background service checks the rules and switches the nets. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void freshProcessDefaults() {
		// Statics outlive a test in Robolectric as they would not outlive a process.
		WLAN_o_Matic_Services.MAIN_START = false;
		WLAN_o_Matic_Services.AUTOLEARN = true;
		WLAN_o_Matic_Services.WLAN_SOUND = false;
		WLAN_o_Matic_Services.HAVE_TELEPHONY = true;
		WLAN_o_Matic_Services.SHOW_NOTIFICATION = true;
		// 25 s: the time and position tests idle 26000 ms, one interval plus a second, before
		// asserting.
		WLAN_o_Matic_Services.INTERVAL_SECONDS = 25;
		WLAN_o_Matic_Services.POSITION_DISTANCE = 100;
		WLAN_o_Matic_Services.ONLINE_IS_ACTIVE = false;
		WLAN_o_Matic_Services.go_online_rule_wlan = false;
		WLAN_o_Matic_Services.go_online_rule_data_sync = false;
		WLAN_o_Matic_Services.WLAN_ALREADY_OFF = false;
		WLAN_o_Matic_Services.DATA_SYNC_ALREADY_OFF = false;
		WLAN_o_Matic_Services.BLUETOOTH_ALREADY_OFF = false;
		// The activity's makeDir creates the folder before any rule is stored.
		new File(Environment.getExternalStorageDirectory(), "Wlanomaticpro/databases").mkdirs();
	}

	@After
	public void systemClock() {
		DateTimeUtils.setCurrentMillisSystem();
	}

	/** Starts the service as the activity's startMyService does. */
	private static ServiceController<WLAN_o_Matic_Services> startService() {
		// Flags 0 and start ID 1, as for a first start; a test may call startCommand again with a
		// new ID.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WLAN_o_Matic_Services.class);
		return Robolectric.buildService(WLAN_o_Matic_Services.class, intent).create().startCommand(0, 1);
	}

	/** Fixes the time Joda-Time gives the app, e.g. "2024-05-10T10:00" (a Friday). */
	private static void at(String localDateTime) {
		// The local time is read in the default time zone; only code asking Joda-Time for the time
		// sees it, and the looper clock that idle advances is not affected.
		DateTimeUtils.setCurrentMillisFixed(LocalDateTime.parse(localDateTime).toDateTime().getMillis());
	}

	private WifiManager wifi() {
		return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	}

	private static void enterCell(WLAN_o_Matic_Services service, int cid) {
		// LAC 1 and the given cell ID; setting it on the shadow telephony manager informs the
		// registered cell listener, and the short idle lets the reaction run.
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(1, cid);
		shadowOf(service.telephonyManager).setCellLocation(cell);
		AppHost.idle(100);
	}

	private void connectTo(String ssid) {
		// Makes the active network a connected Wi-Fi and gives the connection the SSID in double
		// quotes, the form Android reports for a named network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("\"" + ssid + "\"");
		shadowOf(wifi()).setConnectionInfo(info);
	}

	private static List<Class<?>> registeredReceivers() {
		// Classes of the receivers registered on the application, so a test can check registration
		// by type.
		List<Class<?>> receivers = new ArrayList<>();
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			receivers.add(wrapper.broadcastReceiver.getClass());
		return receivers;
	}

	@Test
	public void startRegistersListenersAndNotificationAndDestroyUndoesThem() {
		// A screen rule (type 4) and a position rule (type 3), both active, so a screen receiver
		// and GPS updates are expected.
		AppHost.storeRule(new Rules("Screen", "-1", "-1", "4", "-1", "-1", "-1", "-1", "1", "2"));
		AppHost.storeRule(new Rules("Office", "-1", "-1", "3", "-1", "-1", "13.405", "52.52", "1", "4"));
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ServiceController<WLAN_o_Matic_Services> controller = startService();
		WLAN_o_Matic_Services service = controller.get();

		assertTrue(registeredReceivers().contains(ScreenOnReceiver.class));
		assertTrue(registeredReceivers().contains(NewBatteryReceiver.class));
		assertNotNull(shadowOf(service.telephonyManager).getListener());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notifications).getNotification(1964));
		LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		assertTrue(shadowOf(location).getRequestLocationUpdateListeners().contains(service));
		// GPS updates every 10 minutes (the activity's default), not every ~416 days.
		assertEquals(10 * 60 * 1000,
				shadowOf(location).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());

		// Destroying the service must unregister both receivers, cancel notification 1964 and drop
		// its location listener.
		controller.destroy();
		assertFalse(registeredReceivers().contains(ScreenOnReceiver.class));
		assertFalse(registeredReceivers().contains(NewBatteryReceiver.class));
		assertNull(shadowOf(notifications).getNotification(1964));
		assertTrue(shadowOf(location).getRequestLocationUpdateListeners().isEmpty());

		// Restarted as after each rule change: still every 10 minutes.
		startService();
		assertEquals(10 * 60 * 1000,
				shadowOf(location).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
		// service still refers to the destroyed instance, whose cell ID must stay at its initial
		// −1.
		enterCell(service, 4711);
		assertEquals(-1, service.myCellID); // the destroyed service's cell listener no longer hears
	}

	@Test
	public void cellRuleSwitchesItsNetsOnInItsCellAndOffElsewhereWithTheWlanSound() {
		// WLAN, Bluetooth and mobile data; mobile data ends in the code's own catch on SDK 35.
		AppHost.storeRule(new Rules("Home", "11 4711", "HomeNet", "1", "-1", "-1", "-1", "-1", "1", "123"));
		// The sound is turned on in the preferences the service reads; the static stays false.
		app.getSharedPreferences("preffile", 0).edit().putBoolean("WLAN_SOUND", true).commit();
		List<ShadowMediaPlayer> beeps = new ArrayList<>();
		// Every media source gets a 60 s length so the shadow player can load it; each created
		// player is recorded as one sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> beeps.add(shadow));
		// WLAN starts off so switching it on can be seen.
		wifi().setWifiEnabled(false);
		WLAN_o_Matic_Services service = startService().get();

		// Cell 4711, listed in the rule's 11 4711, turns WLAN and Bluetooth on and plays one
		// sound.
		enterCell(service, 4711);
		assertTrue(wifi().isWifiEnabled());
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals(1, beeps.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, beeps.get(0).getState());

		// Cell 999 is not in the rule, so its nets go off and a second player is created for the
		// sound.
		enterCell(service, 999);
		assertFalse(wifi().isWifiEnabled());
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals(2, beeps.size());
	}

	@Test
	public void timeRuleForcesItsNetsOffInsideItsWindowOnItsWeekdaysOnly() {
		// 08:00-12:00, Monday to Friday, WLAN and data sync.
		AppHost.storeRule(new Rules("Work", "-1", "-1", "2", "28800000", "43200000*1*1*1*1*1*0*0*5", "-1", "-1", "1", "14"));
		// Both nets start on so the rule switching them off can be seen.
		wifi().setWifiEnabled(true);
		ContentResolver.setMasterSyncAutomatically(true);
		at("2024-05-10T10:00"); // Friday
		startService();
		// One 25 s check inside the window: Friday 10:00 lies between 28800000 and 43200000 ms
		// (08:00 to 12:00) on a day flagged 1.
		AppHost.idle(26000);
		assertFalse(wifi().isWifiEnabled());
		assertFalse(ContentResolver.getMasterSyncAutomatically());

		wifi().setWifiEnabled(true);
		ContentResolver.setMasterSyncAutomatically(true);
		at("2024-05-12T10:00"); // Sunday
		// Sunday's flag is 0, so the nets turned back on stay on.
		AppHost.idle(26000);
		assertTrue(wifi().isWifiEnabled());
		assertTrue(ContentResolver.getMasterSyncAutomatically());

		at("2024-05-10T13:00"); // Friday, after the window
		// Outside the window WLAN is left as it is; this checks only that it is not forced off.
		AppHost.idle(26000);
		assertTrue(wifi().isWifiEnabled());
	}

	@Test
	public void positionRuleSwitchesItsNetsOnWithinPositionDistance() {
		// Position rule at latitude 52.52, longitude 13.405 with WLAN as its net, checked against
		// POSITION_DISTANCE of 100.
		AppHost.storeRule(new Rules("Office", "-1", "-1", "3", "-1", "-1", "13.405", "52.52", "1", "1"));
		LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(location).simulateLocation(fix(52.5203, 13.405)); // about 33 m away
		wifi().setWifiEnabled(false);
		// Saved nets: one without an SSID, then HomeNet, which is in range.
		wifi().addNetwork(new WifiConfiguration());
		WifiConfiguration home = new WifiConfiguration();
		home.SSID = "\"HomeNet\"";
		int homeId = wifi().addNetwork(home);
		ScanResult inRange = new ScanResult();
		inRange.SSID = "HomeNet";
		shadowOf(wifi()).setScanResults(Collections.singletonList(inRange));
		startService();
		AppHost.idle(26000);
		assertTrue(wifi().isWifiEnabled());
		AppHost.idle(5000); // the service then joins the saved net in range
		// first holds the network ID that was passed to enableNetwork.
		assertEquals(homeId, (int) shadowOf(wifi()).getLastEnabledNetwork().first);

		shadowOf(location).simulateLocation(fix(52.53, 13.405)); // about 1.1 km away
		AppHost.idle(26000);
		assertFalse(wifi().isWifiEnabled());
	}

	private static Location fix(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		// Stamped with the wall-clock time, not the Joda-Time clock.
		fix.setTime(System.currentTimeMillis());
		return fix;
	}

	@Test
	public void automaticLearningStoresTheCurrentCellForTheConnectedSsid() {
		// Telephony is off in the preferences while the static says on; the outcome shows the
		// service going by the preferences.
		app.getSharedPreferences("preffile", 0).edit().putBoolean("AUTOLEARN", true)
				.putBoolean("HAVE_TELEPHONY", false).commit();
		wifi().setWifiEnabled(true);
		connectTo("HomeNet");
		ServiceController<WLAN_o_Matic_Services> withoutPhone = startService();
		// Without telephony no cell is ever known, so nothing is learned.
		AppHost.idle(601000);
		assertTrue(AppHost.storedRules().isEmpty());
		// Destroyed so only the next service listens.
		withoutPhone.destroy();

		app.getSharedPreferences("preffile", 0).edit().putBoolean("HAVE_TELEPHONY", true).commit();
		WLAN_o_Matic_Services service = startService().get();
		// A new cell while connected to HomeNet creates one active type 1 rule named after the
		// SSID and cell ID.
		enterCell(service, 4711);
		List<Rules> rules = AppHost.storedRules();
		assertEquals(1, rules.size());
		assertEquals("HomeNet - 4711", rules.get(0).getRuleName());
		assertEquals("4711", rules.get(0).getCellid());
		assertEquals("HomeNet", rules.get(0).getSSID());
		assertEquals("1", rules.get(0).getRuleType());
		assertEquals("1", rules.get(0).getActivated());

		// A further cell is appended, space separated, to the same rule instead of making a second
		// rule.
		enterCell(service, 4712);
		assertEquals("4711 4712", AppHost.storedRules().get(0).getCellid());
	}

	@Test
	public void goOnlineCycleTurnsTheNetsOnForTheDurationAfterTheInterval() {
		// Interval 30 minutes in the start time, duration 2 minutes in the end time, nets WLAN and
		// data sync.
		AppHost.storeRule(new Rules("Go online", "-1", "-1", "5", "30", "2", "-1", "-1", "1", "14"));
		wifi().setWifiEnabled(false);
		ContentResolver.setMasterSyncAutomatically(false);
		startService().startCommand(0, 2); // a second start leaves one cycle running
		// At 29 minutes the interval has not run out.
		AppHost.idle(29 * 60000);
		assertFalse(wifi().isWifiEnabled());

		// 29 min + 61 s passes the 30 minute mark: the nets are on and ONLINE_IS_ACTIVE is set.
		AppHost.idle(61000);
		assertTrue(wifi().isWifiEnabled());
		assertTrue(ContentResolver.getMasterSyncAutomatically());
		assertTrue(WLAN_o_Matic_Services.ONLINE_IS_ACTIVE);

		// Two more minutes end the 2 minute duration: nets off, flag cleared.
		AppHost.idle(2 * 60000);
		assertFalse(wifi().isWifiEnabled());
		assertFalse(ContentResolver.getMasterSyncAutomatically());
		assertFalse(WLAN_o_Matic_Services.ONLINE_IS_ACTIVE);
	}
}
