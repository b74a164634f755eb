package de.melvono.wlan_o_matic_pro;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.osmdroid.util.GeoPoint;

/**
 * The service is its own LocationListener: getLocation registers it for GPS updates,
 * onLocationChanged stores each new location, and stopUsingGPS or the non-position branch of
 * onStartCommand removes it again. onBind returns null, so the service is only started, never
 * bound.
 */
public class WLAN_o_Matic_Services extends Service implements
		LocationListener {

	/**
	 * Name of the private preference file that holds both the user settings and the per-net
	 * off-time statistics; every read and write in this class opens it with MODE_PRIVATE, so
	 * changing the name would lose all stored values.
	 */
	public static String PREF_FILE_NAME = "preffile";

	// ######Grundeinstellungen########
	static boolean AUTOLEARN = true;
	/**
	 * Both notification flags are reloaded from the preference file on every start and on every
	 * checkAllRules run, so a changed setting takes effect at the next check without restarting
	 * the service.
	 */
	static boolean SHOW_NOTIFICATION = true;
	static boolean SHOW_NOTIFICATION_ICON = true;
	/**
	 * Seconds between two rule checks while a position or time rule is active; onStartCommand
	 * multiplies it by mySekunden, so the default 25 gives a 25 000 ms countdown.
	 */
	static int INTERVAL_SECONDS = 25;
	/**
	 * Radius in meters around a position rule's point; checkAllRules casts an on vote only when
	 * the truncated distance is strictly below it, so with 100 a distance of 99 m votes on and 100
	 * m votes off.
	 */
	static int POSITION_DISTANCE = 100;
	/**
	 * Minimum movement in meters that getLocation passes to requestLocationUpdates; reloaded from
	 * the preference key of the same name on each start.
	 */
	private static long MIN_DISTANCE_CHANGE_FOR_UPDATES = 100; // 100m
	/**
	 * Read from the preference file at start; when it is true, all off flags and vote counters are
	 * reset and the battery baseline is stored, after which the key is written back as false, so
	 * only the first start after it was set takes that path.
	 */
	static boolean MAIN_START = false;
	/**
	 * The initializer is in milliseconds, but onStartCommand overwrites it with a stored minute
	 * value and converts that to milliseconds before getLocation passes it on as the minimum time
	 * between GPS updates.
	 */
	private static long MIN_TIME_BW_UPDATES = 1000 * 60 * 10; // 10Minuten

	/**
	 * Reloaded on each start; when false no cell listener is registered, so myCellID keeps its
	 * initial -1 and neither cell-ID rules nor auto-learning act.
	 */
	static boolean HAVE_TELEPHONY = true;

	/**
	 * Start time of the service as a string that setMyNotification parses with LocalDateTime to
	 * show the uptime; initNotification reads it from the preference key of the same name.
	 */
	static String SERVICE_START_ZEIT = null;
	/**
	 * Counted up and stored on every onStartCommand call, including the calls after the system
	 * recreates the sticky service.
	 */
	static int SERVICE_RESTARTS = 0;

	/**
	 * When true, playWlanBeep plays a sound each time this class switches Wi-Fi.
	 */
	static boolean WLAN_SOUND = false;
	static boolean TIME_RULE_WAS_ACTIVE = false;
	static boolean TIME_RULE_OFF_ACTIVE = false;

	/**
	 * Wi-Fi statistics: WLAN_OFF_ZEIT is the millisecond of the day at which the current off
	 * period began, WLAN_COMPLETE_OFF_ZEIT the summed off time in milliseconds, the percent value
	 * that total measured against the days it spans, and the string its readable form; each is
	 * mirrored in the preference key of the same name.
	 */
	static String WLAN_COMPLETE_OFF_ZEIT_STRING = "-";
	static long WLAN_COMPLETE_OFF_TIME_IN_PERCENT = 0;
	static long WLAN_COMPLETE_OFF_ZEIT = 0;
	static long WLAN_OFF_ZEIT = 0;
	static long WLAN_ON_ZEIT = 0;
	/**
	 * WLAN_OFF_ACTIVE and WLAN_ALREADY_OFF are set together when an off period starts and cleared
	 * together when Wi-Fi is switched on again; checkAllRules adds elapsed off time only while
	 * both stored values are true, and WLAN_ALREADY_OFF keeps an already-off Wi-Fi from restarting
	 * its off period on each check.
	 */
	static boolean WLAN_OFF_ACTIVE = false;
	static boolean WLAN_ALREADY_OFF = false;

	/**
	 * Mobile data statistics, kept with the same keys pattern, units and rules as the Wi-Fi fields
	 * above.
	 */
	static String MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING = "-";
	static long MOBILE_DATA_COMPLETE_OFF_ZEIT = 0;
	static long MOBILE_DATA_OFF_ZEIT = 0;
	static long MOBILE_DATA_ON_ZEIT = 0;
	static long MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT = 0;
	static boolean MOBILE_DATA_OFF_ACTIVE = false;
	static boolean MOBILE_DATA_ALREADY_OFF = false;

	/**
	 * Bluetooth statistics, kept the same way as the Wi-Fi fields.
	 */
	static String BLUETOOTH_COMPLETE_OFF_ZEIT_STRING = "-";
	static long BLUETOOTH_COMPLETE_OFF_ZEIT = 0;
	static long BLUETOOTH_OFF_ZEIT = 0;
	static long BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT = 0;
	static boolean BLUETOOTH_OFF_ACTIVE = false;
	static boolean BLUETOOTH_ALREADY_OFF = false;

	/**
	 * Master sync statistics, kept the same way as the Wi-Fi fields.
	 */
	static String DATA_SYNC_COMPLETE_OFF_ZEIT_STRING = "-";
	static long DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT = 0;
	static long DATA_SYNC_COMPLETE_OFF_ZEIT = 0;
	static long DATA_SYNC_OFF_ZEIT = 0;
	static long DATA_SYNC_ON_ZEIT = 0;
	static boolean DATA_SYNC_OFF_ACTIVE = false;
	static boolean DATA_SYNC_ALREADY_OFF = false;

	/**
	 * True during the online phase of an offline break; MyGoOnlineCounter flips it at each finish,
	 * and setMyNotification then shows the break text and icon instead of the uptime.
	 */
	static boolean ONLINE_IS_ACTIVE = false;

	// for the rules_type im rules_datenbank
	static String RULE_CELLID = "1";
	/**
	 * These codes are compared with a rule's type string; onStartCommand tests the screen and
	 * offline-break types with contains and the others with equals, while checkAllRules uses
	 * equals for all of them.
	 */
	static String RULE_TIME = "2";
	static String RULE_POSITION = "3";
	static String RULE_SCREEN_ON_OFF = "4";
	static String RULE_OFFLINE_BREAK = "5";

	/**
	 * A rule takes part in any evaluation only when its activated value equals this string; rules
	 * learned in checkAllRules are stored with it.
	 */
	public static String ACTIVATED = "1";

	/**
	 * Each flag is set when the offline break switched its net on and cleared when the break ends;
	 * while set, the matching toggle method returns at once, so the regular rules cannot switch
	 * that net off during the online phase.
	 */
	static boolean go_online_rule_wlan = false;
	static boolean go_online_rule_mobile_data = false;
	static boolean go_online_rule_bluetooth = false;
	static boolean go_online_rule_data_sync = false;

	/**
	 * These day numbers are compared with LocalDate.getDayOfWeek() (Monday 1 to Sunday 7) in time
	 * rules. Each one is paired with the weekday flag at the same index in the end-time field.
	 */
	public static final int MONDAY = 1;
	public static final int TUESDAY = 2;
	public static final int WEDNESDAY = 3;
	public static final int THURSDAY = 4;
	public static final int FRIDAY = 5;
	public static final int SATURDAY = 6;
	public static final int SUNDAY = 7;

	/**
	 * Same value as NotificationCompat.PRIORITY_MIN; setMyNotification applies it when
	 * SHOW_NOTIFICATION_ICON is false.
	 */
	public static int PRIORITY_MIN = -2;

	// broadcast to check that the screen receiver is still alive
	public static String IS_ALIVE = "de.melvono.wlan_o_matic_pro.IS_ALIVE";

	/**
	 * App-defined actions that checkAllRules broadcasts to ScreenOnReceiver; the screen-off one
	 * carries boolean extras such as WLAN_OFF for each net a time rule forces off.
	 */
	public static String MY_ACTION_SCREEN_ON = "de.melvono.wlan_o_matic_pro.MY_ACTION_SCREEN_ON";
	public static String MY_ACTION_SCREEN_OFF = "de.melvono.wlan_o_matic_pro.MY_ACTION_SCREEN_OFF";

	/**
	 * Static so that the static playWlanBeep and the timer, listener and handler callbacks can
	 * reach the service; set in both onCreate and onStartCommand.
	 */
	public static Context context = null;

	/**
	 * Last coordinates seen by getLocation, getLatitude or getLongitude; they keep their value, 0
	 * at first, when no new location is available.
	 */
	private double latitude; // latitude
	private double longitude; // longitude
	/**
	 * Written by getLocation; checkAllRules evaluates a position rule only while it is true.
	 */
	private boolean isGPSEnabled = false;

	/**
	 * Votes per net for the current checkAllRules run: toogleOnOffSummary raises them,
	 * checkAllRules resets them to zero at its start and reads them at its end.
	 */
	int count_wlan_on = 0;
	int count_wlan_off = 0;

	int count_bluetooth_on = 0;
	int count_bluetooth_off = 0;

	int count_mobiledata_on = 0;
	int count_mobiledata_off = 0;

	int count_data_sync_on = 0;
	int count_data_sync_off = 0;

	// echte Toggels
	int real_count_wlan_on = 0;
	/**
	 * Counts of switches this class actually made, kept only in memory for the life of this
	 * service instance.
	 */
	int real_count_wlan_off = 0;

	int real_count_bluetooth_on = 0;
	int real_count_bluetooth_off = 0;

	int real_count_mobile_data_on = 0;
	int real_count_mobile_data_off = 0;

	int real_count_data_sync_on = 0;
	int real_count_data_sync_off = 0;

	// Screen ON / OFF
	boolean screen_rule_wlan = false;
	/**
	 * Set during checkAllRules when an active screen rule names the net; while such a flag is set
	 * and a screen receiver is registered, the toggle method for that net does nothing and the net
	 * is left to ScreenOnReceiver.
	 */
	boolean screen_rule_mobile_data = false;
	boolean screen_rule_bluetooth = false;
	boolean screen_rule_data_sync = false;

	/**
	 * Replaced by a new handler in onStartCommand, in checkAllRules and in checkCellIDDatabase
	 * before use.
	 */
	public RulesDatabaseHandler rules_database = null;

	/**
	 * Milliseconds per second, the factor that turns INTERVAL_SECONDS into the timer length.
	 */
	public int mySekunden = 1000;
	/**
	 * Current cell ID from MyPhoneStateListener; -1 means unknown, and while it is -1 no cell-ID
	 * rule votes and no cell is learned.
	 */
	public int myCellID = -1;

	// Counter
	public MyCountdownCounter counter = new MyCountdownCounter(mySekunden * 25,
			5000);

	/**
	 * Minutes of the offline phase and of the online phase of an offline break; onStartCommand and
	 * MyGoOnlineCounter replace them with the start and end time of the active offline-break rule.
	 */
	public int myGoOnlineMinutes = 2 * 60;
	public int myGoOnlineDurationMinutes = 10;
	/**
	 * Built for the default 120 minutes but only started by onStartCommand when an active
	 * offline-break rule exists.
	 */
	public MyGoOnlineCounter goOnline_counter = new MyGoOnlineCounter(
			myGoOnlineMinutes * 60 * 1000, 60 * 1000);

	/**
	 * One ID for every notify and for the cancel in onDestroy, so each update replaces the single
	 * status notification.
	 */
	public int myNotificationID = 1964;
	/**
	 * Receiver and listener references are kept so that a later onStartCommand or onDestroy can
	 * unregister exactly the instance that was registered; registering a new one without that
	 * would leave the old one receiving too.
	 */
	public BroadcastReceiver myBatteryReceiver = null;
	public BroadcastReceiver myScreenOnReceiver = null;
	public MyPhoneStateListener phoneStateListener = null;
	public TelephonyManager telephonyManager = null;

	/**
	 * Last CellLocation delivered by the listener, passed on to getCellID.
	 */
	public CellLocation mCellLocation = null;
	public GeoPoint myPosition = null;

	/**
	 * Last location, written by onLocationChanged and by checkAllRules from getLocation;
	 * getLatitude and getLongitude read it.
	 */
	public Location myLocation = null;
	private NotificationManager mNotificationManager = null;
	private Intent resultIntent = null;
	private PendingIntent resultPendingIntent = null;
	private TaskStackBuilder stackBuilder = null;

	/**
	 * Scratch values for the uptime computed in setMyNotification.
	 */
	private Duration myDuration = null;
	private LocalDateTime startTime = null;
	private LocalDateTime mcurrentTime = null;

	/**
	 * Counts how often the liveness check in checkAllRules had to register a new ScreenOnReceiver.
	 */
	public int neustart_des_receivers = 0;

	/**
	 * Filled by onStartCommand from the active rules to decide which receiver, GPS request and
	 * timer length are needed.
	 */
	boolean screen_rule = false;
	boolean location_rule = false;
	boolean time_rule = false;

	public SharedPreferences preferences = null;
	public SharedPreferences.Editor editor = null;

	/**
	 * Battery baseline written on a MAIN_START start: the millisecond of the day and the level
	 * from the starting intent's BatteryManager.EXTRA_LEVEL extra, 0 when that extra is missing.
	 */
	long LAST_CHARGE_TIME_IN_MILLIES = 0;
	int LAST_CHARGE_BATTERY_PERCENT = 0;
	int CURRENTLY_CHARGE_STATE = 0;

	public boolean restart_screen_on_receiver = false;

	/**
	 * Non-null only while GPS updates are requested; stopUsingGPS clears it, which makes a second
	 * stop harmless.
	 */
	protected LocationManager locationManager = null;

	/**
	 * Publishes the service as the static context before any onStartCommand call.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		context = this;

	}

	/**
	 * Runs on every start, including the calls after the system recreates the sticky service, and
	 * rebuilds the setup from stored settings and rules; receivers, the cell listener and the
	 * check timer of an earlier start are removed or cancelled before new ones are made, so
	 * repeated starts keep one of each.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// we need Context in the Thread
		context = this;

		preferences = this.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		MAIN_START = preferences.getBoolean("MAIN_START", MAIN_START);

		// A MAIN_START start begins with clean off flags and zero votes; otherwise the off flags
		// are restored from the preference file, so an off period that began before a restart
		// keeps its start time.
		if (MAIN_START) {
			WLAN_ALREADY_OFF = false;
			MOBILE_DATA_ALREADY_OFF = false;
			BLUETOOTH_ALREADY_OFF = false;
			DATA_SYNC_ALREADY_OFF = false;

			WLAN_OFF_ACTIVE = false;
			BLUETOOTH_OFF_ACTIVE = false;
			MOBILE_DATA_OFF_ACTIVE = false;
			DATA_SYNC_OFF_ACTIVE = false;

			count_wlan_on = 0;
			count_wlan_off = 0;

			count_bluetooth_on = 0;
			count_bluetooth_off = 0;

			count_mobiledata_on = 0;
			count_mobiledata_off = 0;

			count_data_sync_on = 0;
			count_data_sync_off = 0;

			// getMillisOfDay counts milliseconds since local midnight, so 08:30 gives 30 600 000.
			LocalTime mcurrentTime = new LocalTime(LocalTime.now());
			LAST_CHARGE_TIME_IN_MILLIES = mcurrentTime.getMillisOfDay();
			LAST_CHARGE_BATTERY_PERCENT = intent.getIntExtra(
					BatteryManager.EXTRA_LEVEL, 0);

			preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
			editor = preferences.edit();

			// commit writes synchronously, so the battery baseline is stored before the rest of
			// the start runs.
			editor.putInt("CURRENTLY_CHARGE_STATE", CURRENTLY_CHARGE_STATE);
			editor.putLong("LAST_CHARGE_TIME_IN_MILLIES",
					LAST_CHARGE_TIME_IN_MILLIES);
			editor.putInt("LAST_CHARGE_BATTERY_PERCENT",
					LAST_CHARGE_BATTERY_PERCENT);
			editor.commit();
		} else {
			WLAN_ALREADY_OFF = preferences.getBoolean("WLAN_ALREADY_OFF",
					WLAN_ALREADY_OFF);
			MOBILE_DATA_ALREADY_OFF = preferences.getBoolean(
					"MOBILE_DATA_ALREADY_OFF", MOBILE_DATA_ALREADY_OFF);
			BLUETOOTH_ALREADY_OFF = preferences.getBoolean(
					"BLUETOOTH_ALREADY_OFF", BLUETOOTH_ALREADY_OFF);
			DATA_SYNC_ALREADY_OFF = preferences.getBoolean(
					"DATA_SYNC_ALREADY_OFF", DATA_SYNC_ALREADY_OFF);

			WLAN_OFF_ACTIVE = preferences.getBoolean("WLAN_OFF_ACTIVE",
					WLAN_OFF_ACTIVE);
			BLUETOOTH_OFF_ACTIVE = preferences.getBoolean("BLUETOOTH_OFF_ACTIVE",
					BLUETOOTH_OFF_ACTIVE);
			MOBILE_DATA_OFF_ACTIVE = preferences.getBoolean(
					"MOBILE_DATA_OFF_ACTIVE", MOBILE_DATA_OFF_ACTIVE);
			DATA_SYNC_OFF_ACTIVE = preferences.getBoolean("DATA_SYNC_OFF_ACTIVE",
					DATA_SYNC_OFF_ACTIVE);
		}

		// AUTOLEARN and the notification flags are reloaded again in every checkAllRules run; the
		// other values read here only change at the next start.
		AUTOLEARN = preferences.getBoolean("AUTOLEARN", AUTOLEARN);
		WLAN_SOUND = preferences.getBoolean("WLAN_SOUND", WLAN_SOUND);

		HAVE_TELEPHONY = preferences.getBoolean("HAVE_TELEPHONY",
				HAVE_TELEPHONY);

		// Service works?
		SHOW_NOTIFICATION = preferences.getBoolean("SHOW_NOTIFICATION",
				SHOW_NOTIFICATION);

		// Show Icon in Notification Center?
		SHOW_NOTIFICATION_ICON = preferences.getBoolean(
				"SHOW_NOTIFICATION_ICON", SHOW_NOTIFICATION_ICON);

		SERVICE_RESTARTS = preferences.getInt("SERVICE_RESTARTS",
				SERVICE_RESTARTS);
		INTERVAL_SECONDS = preferences.getInt("INTERVAL_SECONDS",
				INTERVAL_SECONDS);
		POSITION_DISTANCE = preferences.getInt("POSITION_DISTANCE",
				POSITION_DISTANCE);

		MIN_DISTANCE_CHANGE_FOR_UPDATES = preferences.getLong(
				"MIN_DISTANCE_CHANGE_FOR_UPDATES",
				MIN_DISTANCE_CHANGE_FOR_UPDATES);

		// Stored in minutes; without a stored value the activity's default of 10 minutes.
		MIN_TIME_BW_UPDATES = preferences.getLong("MIN_TIME_BW_UPDATES", 10);

		CURRENTLY_CHARGE_STATE = preferences
				.getInt("CURRENTLY_CHARGE_STATE", 0);

		// Converts the stored minutes to milliseconds: the default 10 becomes 1000 * 60 * 10 = 600
		// 000.
		MIN_TIME_BW_UPDATES = 1000 * 60 * MIN_TIME_BW_UPDATES;

		// Rebuilt with the stored interval: 25 seconds gives a 25 000 ms countdown with 5 s ticks.
		// The timer of an earlier start is cancelled first, so only one check cycle runs.
		counter.cancel();
		counter = new MyCountdownCounter(mySekunden * INTERVAL_SECONDS, 5000);

		// The count is raised and MAIN_START cleared on every start, so a later restart takes the
		// restore branch above.
		SERVICE_RESTARTS++;

		editor = preferences.edit();
		editor.putInt("SERVICE_RESTARTS", SERVICE_RESTARTS);

		editor.putBoolean("MAIN_START", false);

		editor.commit();

		// The cell listener exists only with telephony. onDestroy unregisters it under the same
		// flag, so HAVE_TELEPHONY must not change between the two. The listener of an earlier
		// start is removed first.
		if (phoneStateListener != null)
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		if (HAVE_TELEPHONY) {
			phoneStateListener = new MyPhoneStateListener();
			telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(phoneStateListener,
					PhoneStateListener.LISTEN_CELL_LOCATION);
		}

		// location_rule and time_rule are cleared before the scan so a rule deactivated since the
		// last start no longer counts.
		location_rule = false;
		time_rule = false;

		rules_database = new RulesDatabaseHandler(context, null, null, 1);

		List<Rules> rules = rules_database.getAllEntries();
		// Only activated rules decide which receivers, GPS request and timers are set up.
		for (Rules myRules : rules) {
			if (myRules.getActivated().equals(ACTIVATED)) {

				if (myRules.getRuleType().contains(RULE_SCREEN_ON_OFF)) {
					screen_rule = true;
				}

				if (myRules.getRuleType().equals(RULE_POSITION)) {
					location_rule = true;
				}

				if (myRules.getRuleType().equals(RULE_TIME)) {
					time_rule = true;
				}

				// An offline-break rule stores minutes as text: the start time is the offline
				// phase and the end time the online phase; Integer.valueOf throws
				// NumberFormatException on other text. With a start of "60" the timer runs 60 *
				// 60000 = 3 600 000 ms, and with several such rules the last one scanned restarts
				// the timer.
				if (myRules.getRuleType().contains(RULE_OFFLINE_BREAK)) {
					myGoOnlineMinutes = Integer.valueOf(myRules.getStartTime());
					myGoOnlineDurationMinutes = Integer.valueOf(myRules
							.getEndTime());

					// Cancelling before replacing stops an earlier cycle, so only one break timer
					// runs.
					goOnline_counter.cancel();
					goOnline_counter = new MyGoOnlineCounter(
							myGoOnlineMinutes * 60000, 60000);

					goOnline_counter.start();
				}

			}
		}

		// The receiver listens to the system screen events plus the app's own IS_ALIVE and screen
		// actions; an existing receiver is unregistered first so only one instance receives them.
		if (screen_rule) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(IS_ALIVE);

			filter.addAction(MY_ACTION_SCREEN_ON);
			filter.addAction(MY_ACTION_SCREEN_OFF);

			if (myScreenOnReceiver != null)
				this.unregisterReceiver(myScreenOnReceiver);
			myScreenOnReceiver = new ScreenOnReceiver();
			this.registerReceiver(myScreenOnReceiver, filter);
		} else {
			// Stoppe Screen ON / OFF receiver
			if (myScreenOnReceiver != null) {

				this.unregisterReceiver(myScreenOnReceiver);
				myScreenOnReceiver = null;

			}
		}

		// A position rule needs GPS, so getLocation requests updates now; otherwise any earlier
		// request by this service is removed.
		if (location_rule) {
			getLocation();
		} else {
			// Reduciere Location Manager
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			locationManager.removeUpdates(this);
			locationManager = null;

			// without position and time rules the rules are checked less often
			if (!time_rule) {
				// Without position and time rules the check runs every 600 s (600 000 ms, 10 s
				// ticks) instead of every INTERVAL_SECONDS; cell-ID rules are still checked at
				// once on each usable cell change.
				counter = new MyCountdownCounter(mySekunden * 600, 10000);
			}

		}

		// initNotification must run first, since setMyNotification uses the notification manager
		// and pending intent it creates.
		initNotification();

		setMyNotification(context, getString(R.string.str_service_starts));

		// cancel then start restarts the chosen timer from its full length, so the first timed
		// check after a start comes one interval later.
		counter.cancel();
		counter.start();

		// registriere den Battery Receiver

		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Battery level changes and power connect and disconnect events all go to
		// NewBatteryReceiver.
		filter.addAction(Intent.ACTION_POWER_CONNECTED);
		filter.addAction(Intent.ACTION_POWER_DISCONNECTED);

		// Unregistering the receiver of an earlier start keeps only one registered.
		if (myBatteryReceiver != null)
			this.unregisterReceiver(myBatteryReceiver);
		myBatteryReceiver = new NewBatteryReceiver();

		this.registerReceiver(myBatteryReceiver, filter);

		// START_STICKY asks the system to recreate the service after it is killed, which calls
		// onStartCommand again with the stored MAIN_START already cleared by this call.
		return START_STICKY;
	}

	/**
	 * Releases what onStartCommand set up: both receivers, GPS updates, the cell listener, the
	 * notification and both timers, and stores a charge state of 0.
	 */
	@Override
	public void onDestroy() {

		if (myBatteryReceiver != null) {

			this.unregisterReceiver(myBatteryReceiver);
			myBatteryReceiver = null;

		}

		preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		editor = preferences.edit();

		editor.putInt("CURRENTLY_CHARGE_STATE", 0);
		editor.commit();

		if (myScreenOnReceiver != null) {

			this.unregisterReceiver(myScreenOnReceiver);
			myScreenOnReceiver = null;

		}

		stopUsingGPS();

		if (HAVE_TELEPHONY) {
			telephonyManager.listen(phoneStateListener,
					PhoneStateListener.LISTEN_NONE);
		}

		if (true) {
			mNotificationManager.cancel(myNotificationID);
		}

		// Cancelling both timers keeps their onFinish from running checkAllRules or switching nets
		// after the service is gone.
		counter.cancel();
		goOnline_counter.cancel();

		this.stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// ########## MyPhoneStateListener Klasse ##############
	private class MyPhoneStateListener extends PhoneStateListener {

		/**
		 * Each new cell location refreshes myCellID; a full checkAllRules runs at once only for a
		 * usable ID, so cell-ID rules react to a cell change without waiting for the timer.
		 */
		@Override
		public void onCellLocationChanged(CellLocation cellLocation) {
			super.onCellLocationChanged(cellLocation);

			mCellLocation = cellLocation;

			myCellID = getCellID(mCellLocation);

			// Nur wenn da eine gültige CellID war !
			if (myCellID != -1) {

				checkAllRules();

			}

		}

	}

	/*
	 * return die CellID und bei Signal Fehlern -1
	 */

	private int getCellID(CellLocation mCellLocation) {

		// Returns the cell ID of a GSM location, the base-station ID of a CDMA location, and -1
		// for null input or unusable data; a GSM value of Integer.MAX_VALUE is also mapped to -1.
		int myCellID = -1;

		if (mCellLocation != null) {

			// für normale CellID
			if (mCellLocation instanceof GsmCellLocation) {
				GsmCellLocation cellLocation = (GsmCellLocation) mCellLocation;

				myCellID = cellLocation.getCid();
				if (myCellID == Integer.MAX_VALUE) {
					myCellID = -1;
				}

			}
			// für CDMA
			else if (mCellLocation instanceof CdmaCellLocation) {
				CdmaCellLocation cellLocation = (CdmaCellLocation) mCellLocation;
				myCellID = cellLocation.getBaseStationId();
			} else {

				// For other location types the current cell location is read again and its text
				// parsed: brackets are removed, the text is split at commas and the second field
				// taken, so "[12,3456,78]" yields 3456, while a second field that is not a number
				// yields -1.
				int parsedCellID = -1;

				CellLocation location_temp = telephonyManager
						.getCellLocation();

				if (location_temp != null) {
					String cellLocationText = location_temp.toString();

					cellLocationText = cellLocationText.replace("[", "");
					cellLocationText = cellLocationText.replace("]", "");

					String delimiter = ",";

					String[] ss = cellLocationText.split(delimiter);

					try {
						parsedCellID = Integer.parseInt(ss[1]);
					} catch (NumberFormatException ex) {
						parsedCellID = -1;
					}

					myCellID = parsedCellID;
				}

			}

		}

		return myCellID;
	}

	/*
	 * return true wenn nichts gespeichert werden muss, false wenn ein Eintrag
	 * hinzugefügt werden muss
	 */
	boolean checkCellIDDatabase(int myCell_id, String connectedSSID) {

		// Returns true when nothing must be stored and false when the caller should add a new
		// cell-ID rule. Unknown cell with a rule for the connected SSID: the cell is appended to
		// that rule's space-separated list and true returned, so a rule with cells "101" seen at
		// cell 202 becomes "101 202". Known cell: true when its rule has the connected SSID or
		// some rule has it, false when none has it. Unknown cell and unknown SSID: false.
		boolean result = true;

		Rules rules_cell_id = rules_database.containsCellID(String
				.valueOf(myCell_id));

		// Es gibt diese CellID nicht -> also nochmals die SSID testen
		if (rules_cell_id == null) {

			Rules rules_ssid = rules_database.findSSID(String
					.valueOf(connectedSSID));

			if (rules_ssid != null) {

				int position = rules_ssid.getID();

				rules_database = new RulesDatabaseHandler(context, null, null, 1);

				Rules myRule = rules_database.getRules(position);
				String cellIDs = myRule.getCellid();
				cellIDs = cellIDs + " " + myCell_id;

				myRule.setCellid(cellIDs);

				rules_database.updateRules(myRule);
			} else {
				result = false;
			}
		} else {
			// Wenn die SSID der Verbindung abweicht, dann muss ich die
			// Datenbank weiter durchsuchen

			String databaseSSID = rules_cell_id.getSSID();

			if (!databaseSSID.equals(connectedSSID)) {

				// Wenn diese SSID nicht existiert , dann hinzufügen
				if (rules_database.findSSID(String.valueOf(connectedSSID)) == null) {

					result = false;

				}
			}
		}

		return result;
	}

	/*
	 * return true wenn nichts gespeichert werden muss, false wenn ein Eintrag
	 * hinzugefügt werden muss
	 */
	boolean checkCellIDDatabase2(int myCell_id, String connectedSSID) {

		// Same decisions and results as checkCellIDDatabase, but the rule is read through the
		// current rules_database without creating a new handler first.
		boolean result = true;

		Rules myRules = new Rules();
		Rules rules_cell_id = new Rules();

		rules_cell_id = rules_database.containsCellID(String.valueOf(myCell_id));

		// Es gibt diese CellID nicht -> also nochmals die SSID testen
		if (rules_cell_id == null) {

			Rules rules_ssid = rules_database.findSSID(String
					.valueOf(connectedSSID));

			if (rules_ssid != null) {
				// Füge die CellID zur SSID hinzu

				int position = rules_ssid.getID();

				myRules = rules_database.getRules(position);

				String cellIDs = myRules.getCellid();
				cellIDs = cellIDs + " " + myCell_id;

				myRules.setCellid(cellIDs);

				rules_database.updateRules(myRules);
			} else {
				result = false;
			}
		} else {
			// Wenn die SSID der Verbindung abweicht, dann muss ich die
			// Datenbank weiter durchsuchen

			String databaseSSID = rules_cell_id.getSSID();

			if (!databaseSSID.equals(connectedSSID)) {

				// Wenn diese SSID nicht existiert , dann hinzufügen
				if (rules_database.findSSID(String.valueOf(connectedSSID)) == null) {

					result = false;

				}
			}
		}

		return result;
	}

	/**
	 * Returns the SSID without quotes when the active network is a connected Wi-Fi network,
	 * otherwise null; a reported "\"Home\"" becomes "Home".
	 */
	public String checkWifiIsConnected(Context context) {

		String my_SSID = null;

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();

		if (ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI) {
			if (ni.isConnected()) {

				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);

				WifiInfo winfo = wifiManager.getConnectionInfo();
				my_SSID = winfo.getSSID();

				if (my_SSID.contains("\"")) {
					my_SSID = my_SSID.replaceAll("\"", "");
				}

				// "<unknown ssid>" counts as not connected
				if (my_SSID.contains("unknown")) {
					// contains matches anywhere in the name, so a network whose SSID includes the
					// word unknown also yields null.
					my_SSID = null;
				}

			}
		}

		return my_SSID;
	}

	/**
	 * Looks for a scan result whose SSID equals a saved network's SSID, with quotes removed on
	 * both sides. Each match calls disconnect_Wlan, then enableNetwork with disableOthers set and
	 * reconnect, in scan-result order; nothing happens when either list is null.
	 */
	private void connectToKnownWlan(final WifiManager my_wifiManager) {

		List<ScanResult> netList = my_wifiManager.getScanResults();
		List<WifiConfiguration> configuredNetworks = my_wifiManager
				.getConfiguredNetworks();

		String temp_SSID = null;
		String SSID_known = null;

		int wlan_size_in_range;

		if (netList != null & configuredNetworks != null) {
			wlan_size_in_range = netList.size();

			for (int index = 0; index < wlan_size_in_range; index++) {

				ScanResult scanResult = netList.get(index);

				temp_SSID = scanResult.SSID;
				if (temp_SSID != null) {
					if (temp_SSID.contains("\"")) {
						temp_SSID = temp_SSID.replaceAll("\"", "");
					}
				}

				// durchsuche die bekannte Liste von Wlans
				for (WifiConfiguration config : configuredNetworks) {

					SSID_known = config.SSID;

					if (SSID_known != null) {
						if (SSID_known.contains("\"")) {
							SSID_known = SSID_known.replaceAll("\"", "");
						}
					}

					// Wenn es ein bekanntes Wlan in meiner Umgebung gibt,
					// dann mit diesem connecten
					if (SSID_known != null && SSID_known.equals(temp_SSID)) {

						// disconnect
						disconnect_Wlan();

						my_wifiManager.enableNetwork(config.networkId, true);
						my_wifiManager.reconnect();

					}
				}

			}
		}

	}

	/**
	 * Disconnects only when checkWifiIsConnected finds no connected Wi-Fi SSID and the connection
	 * info is non-null; returns true exactly when disconnect was called.
	 */
	boolean disconnect_Wlan() {

		boolean result = false;

		String ergebnis = checkWifiIsConnected(context);

		if (ergebnis == null) {

			WifiManager my_wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

			WifiInfo curWifi = my_wifiManager.getConnectionInfo();

			if (curWifi != null) {
				my_wifiManager.disconnect();
				result = true;
			}
		}

		return result;
	}

	// ############### GPS ##########################//

	public Location getLocation() {

		// Requests GPS updates for this service with MIN_TIME_BW_UPDATES and
		// MIN_DISTANCE_CHANGE_FOR_UPDATES, then returns the last known GPS location and caches its
		// coordinates. Returns null when GPS is off, no location is known yet or any exception is
		// thrown. Only the GPS provider is used, and the local variable here shadows the field,
		// which only the caller sets.
		Location myLocation = null;

		try {

			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);

			if (locationManager != null) {

				// getting GPS status
				isGPSEnabled = locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER);

				if (isGPSEnabled) {

					locationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES,
							MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

					myLocation = locationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);

					if (myLocation != null) {
						latitude = myLocation.getLatitude();
						longitude = myLocation.getLongitude();
					} else {
						myLocation = null;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			myLocation = null;
		}

		return myLocation;
	}

	/**
	 * Stop using GPS listener Calling this function will stop using GPS in your
	 * app
	 * */
	public void stopUsingGPS() {
		// Does nothing when no updates are requested, since locationManager is then null.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager = null;
		}
	}

	/**
	 * Function to get latitude
	 * */
	public double getLatitude() {
		// Prefers the location from onLocationChanged or checkAllRules over the cached value, and
		// returns 0 when no location was ever seen.
		if (myLocation != null) {
			latitude = myLocation.getLatitude();
		}

		// return latitude
		return latitude;
	}

	/**
	 * Function to get longitude
	 * */
	public double getLongitude() {

		if (myLocation != null) {
			longitude = myLocation.getLongitude();
		}

		return longitude;
	}

	@Override
	public void onLocationChanged(Location location) {

		// Only stores the location; rules use it at the next checkAllRules run.
		myLocation = location;
	}

	/**
	 * Provider state changes are not handled here; getLocation checks the GPS provider again on
	 * each call.
	 */
	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Builds two Location objects only to use distanceTo, which returns meters as a float; the
	 * cast truncates, so 99.8 m becomes 99.
	 */
	public int getDistanceInMeter(final double lat1, final double lng1,
			final double lat2, final double lng2) {

		int distanceInM = 0;

		Location locationA = new Location("point A");

		locationA.setLatitude(lat1);
		locationA.setLongitude(lng1);

		Location locationB = new Location("point B");

		locationB.setLatitude(lat2);
		locationB.setLongitude(lng2);

		distanceInM = (int) locationA.distanceTo(locationB);

		return distanceInM;
	}

	// compares the current time against two separate times,
	// and then it returns whether the current time is between them.
	public boolean isWithinTimeInterval(LocalTime start, LocalTime end,
			LocalTime time) {
		// The start is inclusive and the end exclusive. When the start lies after the end the
		// interval crosses midnight: for 22:00 to 06:00, both 23:30 and 05:59 are inside and 06:00
		// is not. Equal start and end give an empty interval.
		if (start.isAfter(end)) {
			return time.compareTo(start) >= 0 || time.compareTo(end) < 0;
		} else {
			return start.compareTo(time) <= 0 && time.compareTo(end) < 0;
		}
	}

	/**
	 * Adds one vote per net code found in whichNets: "1" Wi-Fi, "2" Bluetooth, "3" mobile data,
	 * "4" sync. contains is used, so "13" with onOff true raises both count_wlan_on and
	 * count_mobiledata_on; null adds nothing.
	 */
	public void toogleOnOffSummary(boolean onOff, String whichNets) {

		if (whichNets != null) {
			if (onOff) {
				if (whichNets.contains("1")) {
					count_wlan_on = count_wlan_on + 1;
				}

				if (whichNets.contains("2")) {
					count_bluetooth_on = count_bluetooth_on + 1;
				}

				if (whichNets.contains("3")) {
					count_mobiledata_on = count_mobiledata_on + 1;
				}

				if (whichNets.contains("4")) {
					count_data_sync_on = count_data_sync_on + 1;
				}
			} else {
				if (whichNets.contains("1")) {
					count_wlan_off = count_wlan_off + 1;
				}

				if (whichNets.contains("2")) {
					count_bluetooth_off = count_bluetooth_off + 1;
				}

				if (whichNets.contains("3")) {
					count_mobiledata_off = count_mobiledata_off + 1;
				}

				if (whichNets.contains("4")) {
					count_data_sync_off = count_data_sync_off + 1;
				}
			}
		}

	}

	public boolean checkWifiIsOn() {

		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		return wifi.isWifiEnabled();

	}

	/**
	 * Switches Wi-Fi and keeps its statistics. Switching on closes the current off period and adds
	 * it to the total; switching off, or finding Wi-Fi already off, opens a new off period once.
	 * Nothing happens during an offline break that switched Wi-Fi on, or while a screen rule
	 * controls Wi-Fi and the screen receiver is registered.
	 */
	public void toggleWifiOnOff(final boolean on_off) {

		if (go_online_rule_wlan) {
			return;
		}

		try {
			// Nur wenn keine aktive Screen-Regel das Wlan steuert
			if (!(myScreenOnReceiver != null & screen_rule_wlan)) {

				final WifiManager my_wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);

				// WLAN AN MACHEN
				if (!my_wifiManager.isWifiEnabled() & on_off) {

					real_count_wlan_on = real_count_wlan_on + 1;
					my_wifiManager.setWifiEnabled(on_off);

					playWlanBeep(on_off);

					preferences = context.getSharedPreferences(PREF_FILE_NAME,
							Context.MODE_PRIVATE);

					WLAN_OFF_ZEIT = preferences.getLong("WLAN_OFF_ZEIT", 0);

					WLAN_COMPLETE_OFF_ZEIT = preferences.getLong(
							"WLAN_COMPLETE_OFF_ZEIT", WLAN_COMPLETE_OFF_ZEIT);

					LocalTime mcurrentTime = new LocalTime(LocalTime.now());

					long currenttime = mcurrentTime.getMillisOfDay();

					// The off period is measured on the clock face, so an off time after the on
					// time means midnight passed: off at 23:00 (82 800 000) and on at 01:00 (3 600
					// 000) gives 86 400 000 + 3 600 000 - 82 800 000 = 7 200 000, two hours.
					// Periods longer than a day count only modulo 24 h.
					long timeDifference = currenttime - WLAN_OFF_ZEIT;

					if (timeDifference < 0) {

						timeDifference = 24 * 60 * 60 * 1000 + currenttime
								- WLAN_OFF_ZEIT;
					}

					WLAN_COMPLETE_OFF_ZEIT = WLAN_COMPLETE_OFF_ZEIT
							+ timeDifference;

					WLAN_COMPLETE_OFF_ZEIT_STRING = getTimeString(context,
							WLAN_COMPLETE_OFF_ZEIT);

					// The percentage relates the total to the whole days it spans plus one: 6 h
					// (21 600 000 ms) gives 0 days and 25 %, 36 h (129 600 000 ms) gives 1 day, a
					// divisor of 172 800 000 and 75 %. Integer division drops fractions.
					long days_WlanOFF = getDays(WLAN_COMPLETE_OFF_ZEIT);
					long hours_24_in_millies = 24 * 60 * 60 * 1000;

					if (days_WlanOFF == 0) {
						WLAN_COMPLETE_OFF_TIME_IN_PERCENT = (WLAN_COMPLETE_OFF_ZEIT * 100)
								/ hours_24_in_millies;
					} else {
						hours_24_in_millies = hours_24_in_millies
								* (1 + days_WlanOFF);
						WLAN_COMPLETE_OFF_TIME_IN_PERCENT = (WLAN_COMPLETE_OFF_ZEIT * 100)
								/ hours_24_in_millies;
					}

					// The stored string reads like "06:00:00 h, 25%" followed by a line break and
					// the localized text.
					WLAN_COMPLETE_OFF_ZEIT_STRING = WLAN_COMPLETE_OFF_ZEIT_STRING
							+ ", "
							+ WLAN_COMPLETE_OFF_TIME_IN_PERCENT
							+ "%"
							+ "\n"
							+ context
									.getString(R.string.str_wlan_was_off);

					editor = preferences.edit();

					editor.putLong("WLAN_COMPLETE_OFF_TIME_IN_PERCENT", WLAN_COMPLETE_OFF_TIME_IN_PERCENT);
					editor.putLong("WLAN_COMPLETE_OFF_ZEIT", WLAN_COMPLETE_OFF_ZEIT);
					editor.putString("WLAN_COMPLETE_OFF_ZEIT_STRING", WLAN_COMPLETE_OFF_ZEIT_STRING);

					// Clearing both flags closes the off period, so checkAllRules stops adding
					// time and the next switch-off starts a new one.
					editor.putBoolean("WLAN_OFF_ACTIVE", false);

					editor.putBoolean("WLAN_ALREADY_OFF", false);

					editor.commit();

					// When Wi-Fi is up but not connected yet, a known network in range is tried
					// after 5000 ms; the Handler posts to the looper of the thread running this
					// method.
					final ConnectivityManager connManager = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					final NetworkInfo mWifi = connManager
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

					// Verbinde mich mit einem der bekannten WLAN´s
					if (!mWifi.isConnected()) {
						final Handler handler = new Handler();

						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (!mWifi.isConnected()) {
									connectToKnownWlan(my_wifiManager);
								}

							}
						}, 5000);
					}

				}
				// WLAN AUS MACHEN
				else if (!on_off & my_wifiManager.isWifiEnabled()) {

					// The off time of day is stored so that toggleWifiOnOff(true) and
					// checkAllRules can measure the off period from it.
					my_wifiManager.setWifiEnabled(false);
					playWlanBeep(false);
					real_count_wlan_off = real_count_wlan_off + 1;

					LocalTime mcurrentTime = new LocalTime(LocalTime.now());
					// gibt uns die OFF-Zeit des Wlans
					WLAN_OFF_ZEIT = mcurrentTime.getMillisOfDay();

					preferences = context.getSharedPreferences(PREF_FILE_NAME,
							Context.MODE_PRIVATE);
					editor = preferences.edit();

					editor.putLong("WLAN_OFF_ZEIT", WLAN_OFF_ZEIT);

					editor.putBoolean("WLAN_OFF_ACTIVE", true);
					editor.putBoolean("WLAN_ALREADY_OFF", true);
					WLAN_ALREADY_OFF = true;

					editor.commit();

					// - Wlan schon aus - nur die OFF-Zeit merken
				} else if (!on_off & !WLAN_ALREADY_OFF) {
					// Wi-Fi was off already, so nothing is switched, but an off period starts
					// here; setting WLAN_ALREADY_OFF first keeps later checks from moving its
					// start.
					WLAN_ALREADY_OFF = true;
					real_count_wlan_off = real_count_wlan_off + 1;

					LocalTime mcurrentTime = new LocalTime(LocalTime.now());
					// gibt uns die OFF-Zeit des Wlans
					WLAN_OFF_ZEIT = mcurrentTime.getMillisOfDay();

					preferences = context.getSharedPreferences(
							PREF_FILE_NAME, Context.MODE_PRIVATE);
					editor = preferences.edit();

					editor.putLong("WLAN_OFF_ZEIT", WLAN_OFF_ZEIT);

					editor.putBoolean("WLAN_OFF_ACTIVE", true);
					editor.putBoolean("WLAN_ALREADY_OFF", true);

					editor.commit();

				}

			}
		} catch (Exception e) {
			// Any exception while switching ends in this toast and does not stop the service.
			Toast.makeText(context, "Cannot aktivate WiFi", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Same scheme as toggleWifiOnOff for mobile data, using enableMobileData and
	 * mobileDataActivated and the MOBILE_DATA keys. The screen guard also holds when the device
	 * has no telephony, as long as a screen rule names mobile data.
	 */
	public void toggleMobileDataOnOff(final Context context, boolean on_off) {

		if (go_online_rule_mobile_data)
			return;
		else {

			// Nur wenn keine aktive Screen-Regel die mobilen Daten steuert
			if ((myScreenOnReceiver != null | !HAVE_TELEPHONY)
					& screen_rule_mobile_data) {
				// nichts machen
			} else {

				real_count_wlan_on = real_count_wlan_on + 1;

				// Switching on closes the off period as for Wi-Fi: the time since
				// MOBILE_DATA_OFF_ZEIT, wrapped at midnight, is added to the total and the
				// percentage recomputed over the days it spans plus one.
				if (!mobileDataActivated() & on_off) {

					enableMobileData(true);

					real_count_mobile_data_on = real_count_mobile_data_on + 1;

					preferences = context
							.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);

					MOBILE_DATA_OFF_ZEIT = preferences.getLong(
							"MOBILE_DATA_OFF_ZEIT", 0);

					MOBILE_DATA_COMPLETE_OFF_ZEIT = preferences.getLong(
							"MOBILE_DATA_COMPLETE_OFF_ZEIT",
							MOBILE_DATA_COMPLETE_OFF_ZEIT);

					LocalTime mcurrentTime = new LocalTime(LocalTime.now());
					long currenttime = mcurrentTime.getMillisOfDay();

					long timeDifference = currenttime - MOBILE_DATA_OFF_ZEIT;

					if (timeDifference < 0) {

						timeDifference = 24 * 60 * 60 * 1000 + currenttime
								- MOBILE_DATA_OFF_ZEIT;
					}

					MOBILE_DATA_COMPLETE_OFF_ZEIT = MOBILE_DATA_COMPLETE_OFF_ZEIT
							+ timeDifference;

					MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING = getTimeString(
							context,
							MOBILE_DATA_COMPLETE_OFF_ZEIT);

					long days_MOBILE_DATA_OFF = getDays(MOBILE_DATA_COMPLETE_OFF_ZEIT);
					long hours_24_in_millies = 24 * 60 * 60 * 1000;

					if (days_MOBILE_DATA_OFF == 0) {
						MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT = (MOBILE_DATA_COMPLETE_OFF_ZEIT * 100)
								/ hours_24_in_millies;
					} else {
						hours_24_in_millies = hours_24_in_millies
								* (1 + days_MOBILE_DATA_OFF);
						MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT = (MOBILE_DATA_COMPLETE_OFF_ZEIT * 100)
								/ hours_24_in_millies;
					}

					MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING = MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING
							+ ", "
							+ MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT
							+ "%"
							+ "\n"
							+ context
									.getString(
											R.string.str_mobile_data_was_off);

					editor = preferences.edit();

					editor.putLong("MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT",
							MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT);
					editor.putLong("MOBILE_DATA_COMPLETE_OFF_ZEIT",
							MOBILE_DATA_COMPLETE_OFF_ZEIT);
					editor.putString("MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING",
							MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING);

					editor.putBoolean("MOBILE_DATA_OFF_ACTIVE", false);

					editor.putBoolean("MOBILE_DATA_ALREADY_OFF", false);

					editor.commit();

				} else if (!on_off & mobileDataActivated()) {

					// Opens an off period at the current millisecond of the day and marks it in
					// the preference file.
					enableMobileData(false);

					real_count_mobile_data_off = real_count_mobile_data_off + 1;

					LocalTime mcurrentTime = new LocalTime(LocalTime.now());
					// gibt uns die OFF-Zeit der mobilen Daten
					MOBILE_DATA_OFF_ZEIT = mcurrentTime.getMillisOfDay();

					preferences = context
							.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
					editor = preferences.edit();

					editor.putLong("MOBILE_DATA_OFF_ZEIT", MOBILE_DATA_OFF_ZEIT);

					editor.putBoolean("MOBILE_DATA_OFF_ACTIVE", true);
					editor.putBoolean("MOBILE_DATA_ALREADY_OFF", true);

					MOBILE_DATA_ALREADY_OFF = true;

					editor.commit();

				} else if (!on_off & !MOBILE_DATA_ALREADY_OFF) {
					// Mobile data was off already; as for Wi-Fi, the off period starts here once
					// and later checks leave its start alone.
					MOBILE_DATA_ALREADY_OFF = true;
					real_count_mobile_data_off = real_count_mobile_data_off + 1;

					LocalTime mcurrentTime = new LocalTime(LocalTime.now());
					// gibt uns die OFF-Zeit der mobilen Daten
					MOBILE_DATA_OFF_ZEIT = mcurrentTime.getMillisOfDay();

					preferences = context
							.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
					editor = preferences.edit();

					editor.putLong("MOBILE_DATA_OFF_ZEIT", MOBILE_DATA_OFF_ZEIT);

					editor.putBoolean("MOBILE_DATA_OFF_ACTIVE", true);
					editor.putBoolean("MOBILE_DATA_ALREADY_OFF", true);

					editor.commit();
				}
			}
		}
	}

	/**
	 * Switches mobile data through hidden platform members found by reflection: the private
	 * mService field of ConnectivityManager is read and its setMobileDataEnabled(boolean) invoked.
	 * A missing field returns early; other failures are printed and ignored, so callers get no
	 * sign of success.
	 */
	public void enableMobileData(boolean on_or_off) {

		ConnectivityManager conman = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		Class<?> conmanClass = null;
		try {
			conmanClass = Class.forName(conman.getClass().getName());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		Field connectivityManagerField = null;
		try {
			connectivityManagerField = conmanClass
					.getDeclaredField("mService");
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			return;
		}
		connectivityManagerField.setAccessible(true);
		Object service = null;
		try {
			service = connectivityManagerField.get(conman);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		Class<?> connectivityManagerClass = null;
		try {
			connectivityManagerClass = Class.forName(service.getClass().getName());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		Method setMobileDataEnabledMethod = null;
		try {
			setMobileDataEnabledMethod = connectivityManagerClass
					.getDeclaredMethod("setMobileDataEnabled",
							Boolean.TYPE);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		if (setMobileDataEnabledMethod != null)
			setMobileDataEnabledMethod.setAccessible(true);

		try {
			setMobileDataEnabledMethod.invoke(service,
					on_or_off);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Calls the hidden getMobileDataEnabled method of ConnectivityManager by reflection; any
	 * failure yields false, so toggleMobileDataOnOff then treats mobile data as off.
	 */
	public boolean mobileDataActivated() {
		ConnectivityManager cm = (ConnectivityManager)
		context.getSystemService(Context.CONNECTIVITY_SERVICE);
		Method method = null;
		boolean mobileDataEnabled = false;
		try {

			Class<?> cmClass = Class.forName(cm.getClass().getName());
			method = cmClass.getDeclaredMethod("getMobileDataEnabled");
			method.setAccessible(true); // Make the method callable
			// get the setting for "mobile data"

			mobileDataEnabled = (Boolean) method.invoke(cm);
		} catch (Exception e){}

		return mobileDataEnabled;

	}

	// BLUETOOTH ON/OFF
	public void toggleBluetoothOnOff(boolean on_off) {

		// Bluetooth follows the Wi-Fi scheme with the BLUETOOTH keys; enable and disable on
		// BluetoothAdapter only start the change, so isEnabled may still report the old state
		// right after.
		if (go_online_rule_bluetooth)
			return;

		else {
			// Nur wenn keine aktive Screen-Regel Bluetooth steuert
			if (!(myScreenOnReceiver != null & screen_rule_bluetooth)) {

				// Initializes Bluetooth adapter.
				BluetoothAdapter bluetoothAdapter = BluetoothAdapter
						.getDefaultAdapter();

				// A null default adapter means the device has no Bluetooth, and nothing happens.
				if (bluetoothAdapter != null) {

					boolean isEnabled = bluetoothAdapter.isEnabled();

					// BLUETOOTH AN MACHEN
					if (on_off && !isEnabled) {

						real_count_bluetooth_on = real_count_bluetooth_on + 1;
						bluetoothAdapter.enable();

						preferences = context.getSharedPreferences(
								PREF_FILE_NAME, Context.MODE_PRIVATE);

						BLUETOOTH_OFF_ZEIT = preferences.getLong(
								"BLUETOOTH_OFF_ZEIT", 0);

						BLUETOOTH_COMPLETE_OFF_ZEIT = preferences.getLong(
								"BLUETOOTH_COMPLETE_OFF_ZEIT",
								BLUETOOTH_COMPLETE_OFF_ZEIT);

						LocalTime mcurrentTime = new LocalTime(LocalTime.now());
						int currenttime = mcurrentTime.getMillisOfDay();

						// Same midnight wrap as for Wi-Fi, so an off period that spans midnight
						// still yields a positive span.
						long timeDifference = currenttime - BLUETOOTH_OFF_ZEIT;

						if (timeDifference < 0) {

							timeDifference = 24 * 60 * 60 * 1000 + currenttime
									- BLUETOOTH_OFF_ZEIT;
						}

						BLUETOOTH_COMPLETE_OFF_ZEIT = BLUETOOTH_COMPLETE_OFF_ZEIT
								+ timeDifference;

						BLUETOOTH_COMPLETE_OFF_ZEIT_STRING = getTimeString(
								context,
								BLUETOOTH_COMPLETE_OFF_ZEIT);

						long days_BluetoothOFF = getDays(BLUETOOTH_COMPLETE_OFF_ZEIT);
						long hours_24_in_millies = 24 * 60 * 60 * 1000;

						if (days_BluetoothOFF == 0) {
							BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT = (BLUETOOTH_COMPLETE_OFF_ZEIT * 100)
									/ hours_24_in_millies;
						} else {
							hours_24_in_millies = hours_24_in_millies
									* (1 + days_BluetoothOFF);
							BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT = (BLUETOOTH_COMPLETE_OFF_ZEIT * 100)
									/ hours_24_in_millies;
						}

						BLUETOOTH_COMPLETE_OFF_ZEIT_STRING = BLUETOOTH_COMPLETE_OFF_ZEIT_STRING
								+ ", "
								+ BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT
								+ "%"
								+ "\n"
								+ context
										.getString(
												R.string.str_bluetooth_was_off);

						editor = preferences.edit();

						editor.putLong("BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT",
								BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT);
						editor.putLong("BLUETOOTH_COMPLETE_OFF_ZEIT",
								BLUETOOTH_COMPLETE_OFF_ZEIT);
						editor.putString("BLUETOOTH_COMPLETE_OFF_ZEIT_STRING",
								BLUETOOTH_COMPLETE_OFF_ZEIT_STRING);

						editor.putBoolean("BLUETOOTH_OFF_ACTIVE", false);

						editor.putBoolean("BLUETOOTH_ALREADY_OFF", false);

						editor.commit();

						// BLUETOOTH AUS MACHEN
					} else if (!on_off & isEnabled) {

						real_count_bluetooth_off = real_count_bluetooth_off + 1;
						bluetoothAdapter.disable();

						LocalTime mcurrentTime = new LocalTime(LocalTime.now());
						// gibt uns die OFF-Zeit von Bluetooth
						BLUETOOTH_OFF_ZEIT = mcurrentTime.getMillisOfDay();

						preferences = context.getSharedPreferences(
								PREF_FILE_NAME, Context.MODE_PRIVATE);
						editor = preferences.edit();

						editor.putLong("BLUETOOTH_OFF_ZEIT", BLUETOOTH_OFF_ZEIT);

						editor.putBoolean("BLUETOOTH_OFF_ACTIVE", true);
						editor.putBoolean("BLUETOOTH_ALREADY_OFF", true);

						editor.commit();

						BLUETOOTH_ALREADY_OFF = true;

						// - Bluetooth schon aus - nur die OFF-Zeit merken
					} else if (!on_off & !BLUETOOTH_ALREADY_OFF) {

						// Bluetooth was off already; as for Wi-Fi, the off period starts here once
						// and later checks leave its start alone.
						BLUETOOTH_ALREADY_OFF = true;
						real_count_bluetooth_off = real_count_bluetooth_off + 1;

						LocalTime mcurrentTime = new LocalTime(
								LocalTime.now());
						// gibt uns die OFF-Zeit von Bluetooth
						BLUETOOTH_OFF_ZEIT = mcurrentTime
								.getMillisOfDay();

						preferences = context.getSharedPreferences(
								PREF_FILE_NAME, Context.MODE_PRIVATE);
						editor = preferences.edit();

						editor.putLong("BLUETOOTH_OFF_ZEIT",
								BLUETOOTH_OFF_ZEIT);

						editor.putBoolean("BLUETOOTH_OFF_ACTIVE", true);
						editor.putBoolean("BLUETOOTH_ALREADY_OFF", true);

						editor.commit();

					}

				}

			}
		}

	}

	/**
	 * Sync follows the Wi-Fi scheme with the DATA_SYNC keys; getMasterSyncAutomatically and
	 * setMasterSyncAutomatically act on the global auto-sync switch for all accounts.
	 */
	public void toggleDataSyncOnOff(boolean on_off) {

		if (go_online_rule_data_sync)
			return;

		else {

			// Nur wenn keine aktive Screen-Regel Data Sync steuert
			if (!(myScreenOnReceiver != null & screen_rule_data_sync)) {

				boolean isEnabled = ContentResolver
						.getMasterSyncAutomatically();

				// DATA SYNC AN MACHEN
				if (on_off && !isEnabled) {

					real_count_data_sync_on = real_count_data_sync_on + 1;
					ContentResolver.setMasterSyncAutomatically(true); // Data
																		// Sync
																		// ON

					preferences = context.getSharedPreferences(PREF_FILE_NAME,
							Context.MODE_PRIVATE);

					DATA_SYNC_OFF_ZEIT = preferences.getLong(
							"DATA_SYNC_OFF_ZEIT", 0);

					DATA_SYNC_COMPLETE_OFF_ZEIT = preferences.getLong(
							"DATA_SYNC_COMPLETE_OFF_ZEIT",
							DATA_SYNC_COMPLETE_OFF_ZEIT);

					LocalTime mcurrentTime = new LocalTime(LocalTime.now());
					int currenttime = mcurrentTime.getMillisOfDay();

					long timeDifference = currenttime - DATA_SYNC_OFF_ZEIT;

					if (timeDifference < 0) {

						timeDifference = 24 * 60 * 60 * 1000 + currenttime
								- DATA_SYNC_OFF_ZEIT;
					}

					DATA_SYNC_COMPLETE_OFF_ZEIT = DATA_SYNC_COMPLETE_OFF_ZEIT
							+ timeDifference;

					DATA_SYNC_COMPLETE_OFF_ZEIT_STRING = getTimeString(
							context,
							DATA_SYNC_COMPLETE_OFF_ZEIT);

					long days_DataSyncOFF = getDays(DATA_SYNC_COMPLETE_OFF_ZEIT);
					long hours_24_in_millies = 24 * 60 * 60 * 1000;

					if (days_DataSyncOFF == 0) {
						DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT = (DATA_SYNC_COMPLETE_OFF_ZEIT * 100)
								/ hours_24_in_millies;
					} else {
						hours_24_in_millies = hours_24_in_millies
								* (1 + days_DataSyncOFF);
						DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT = (DATA_SYNC_COMPLETE_OFF_ZEIT * 100)
								/ hours_24_in_millies;
					}

					DATA_SYNC_COMPLETE_OFF_ZEIT_STRING = DATA_SYNC_COMPLETE_OFF_ZEIT_STRING
							+ ", "
							+ DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT
							+ "%"
							+ "\n"
							+ context
									.getString(R.string.str_data_sync_was_off);

					editor = preferences.edit();

					editor.putLong("DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT",
							DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT);
					editor.putLong("DATA_SYNC_COMPLETE_OFF_ZEIT",
							DATA_SYNC_COMPLETE_OFF_ZEIT);
					editor.putString("DATA_SYNC_COMPLETE_OFF_ZEIT_STRING",
							DATA_SYNC_COMPLETE_OFF_ZEIT_STRING);

					editor.putBoolean("DATA_SYNC_OFF_ACTIVE", false);

					editor.putBoolean("DATA_SYNC_ALREADY_OFF", false);

					editor.commit();

					// DATA SYNC AUS MACHEN
				} else if (!on_off && isEnabled) {

					real_count_data_sync_off = real_count_data_sync_off + 1;

					ContentResolver.setMasterSyncAutomatically(false); // Data
																		// Sync
																		// OFF

					LocalTime mcurrentTime = new LocalTime(LocalTime.now());
					// gibt uns die OFF-Zeit von Data Sync
					DATA_SYNC_OFF_ZEIT = mcurrentTime.getMillisOfDay();

					preferences = context.getSharedPreferences(PREF_FILE_NAME,
							Context.MODE_PRIVATE);
					editor = preferences.edit();

					editor.putLong("DATA_SYNC_OFF_ZEIT", DATA_SYNC_OFF_ZEIT);

					editor.putBoolean("DATA_SYNC_OFF_ACTIVE", true);
					editor.putBoolean("DATA_SYNC_ALREADY_OFF", true);

					editor.commit();

					DATA_SYNC_ALREADY_OFF = true;

					// - Data Sync schon aus - nur die OFF-Zeit merken
				} else if (!on_off & !DATA_SYNC_ALREADY_OFF) {

					// Sync was off already; as for Wi-Fi, the off period starts here once.
					DATA_SYNC_ALREADY_OFF = true;
					real_count_data_sync_off = real_count_data_sync_off + 1;

					LocalTime mcurrentTime = new LocalTime(LocalTime.now());
					// gibt uns die OFF-Zeit von Data Sync
					DATA_SYNC_OFF_ZEIT = mcurrentTime.getMillisOfDay();

					preferences = context.getSharedPreferences(
							PREF_FILE_NAME, Context.MODE_PRIVATE);
					editor = preferences.edit();

					editor.putLong("DATA_SYNC_OFF_ZEIT", DATA_SYNC_OFF_ZEIT);

					editor.putBoolean("DATA_SYNC_OFF_ACTIVE", true);
					editor.putBoolean("DATA_SYNC_ALREADY_OFF", true);

					editor.commit();

				}

			}
		}

	}

	/**
	 * Get a Duration between two datetimes
	 * 
	 * @param start
	 *            A LocalDateTime representing the start of the Duration
	 * @param end
	 *            A LocalDateTime representing the end of the Duration
	 * @return A Duration representing the elapsed time between start and end
	 */
	public static Duration getLocalDuration(final LocalDateTime start,
			LocalDateTime end) {
		// Converting both local times with UTC puts them on a zone without daylight-saving shifts,
		// so the duration is the plain difference of the clock values.
		return new Duration(start.toDateTime(DateTimeZone.UTC),
				end.toDateTime(DateTimeZone.UTC));
	}

	/**
	 * Prepares what setMyNotification needs: the stored start time string, a pending intent that
	 * opens WLAN_o_MaticProActivity on top of its parent stack, and the notification manager.
	 */
	private void initNotification() {

		preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);

		SERVICE_START_ZEIT = preferences.getString("SERVICE_START_ZEIT",
				SERVICE_START_ZEIT);

		// Creates an Intent for the Activity
		resultIntent = new Intent(context, WLAN_o_MaticProActivity.class);
		// The stack builder object will contain an artificial back stack for
		// the started Activity.
		// This ensures that navigating backward from the Activity leads out of
		// your app to the Home screen.
		stackBuilder = TaskStackBuilder.create(this);
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(WLAN_o_MaticProActivity.class);
		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		// FLAG_UPDATE_CURRENT keeps one pending intent for request code 0 and updates its extras
		// instead of creating another.
		resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

	}

	/**
	 * Posts or updates the single status notification when SHOW_NOTIFICATION is true: the icon
	 * shows whether Wi-Fi is connected and the text the service uptime, or the break text and icon
	 * while ONLINE_IS_ACTIVE.
	 */
	public void setMyNotification(final Context context, String ticker_text) {

		Bitmap bigIcon = null;
		int myIcon = 0;

		// Change Notification according to Settings !
		if (SHOW_NOTIFICATION) {

			String connectedSSID = checkWifiIsConnected(context);

			if (connectedSSID != null) {
				myIcon = R.drawable.icon_wlan_on_24x24;
				bigIcon = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.icon_wlan_on_48x48);
			} else {
				myIcon = R.drawable.icon_wlan_off_24x24;
				bigIcon = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.icon_wlan_off_48x48);

			}

			startTime = new LocalDateTime(SERVICE_START_ZEIT);
			mcurrentTime = new LocalDateTime(LocalDateTime.now());

			myDuration = getLocalDuration(startTime, mcurrentTime);

			// Joda day is always 24 hours, so remove days
			long myHours;
			long myMinute;
			long myDays;

			String duration;

			// Under one day, 95 minutes give "01:35 (hh:mm)". From one day on, whole days are
			// taken out of the hours: 26 h 5 min gives 1 day and 1565 minutes, so 26 - 24 = 2
			// hours and "01 <days>, 02:05 (hh:mm)".
			if (myDuration.getStandardDays() == 0) {
				myHours = myDuration.getStandardMinutes() / 60;
				myMinute = myDuration.getStandardMinutes() % 60;

				duration = String.format("%02d:%02d (hh:mm)", myHours, myMinute);

			} else {
				myDays = myDuration.getStandardDays();

				myHours = myDuration.getStandardMinutes() / 60;

				myHours = myHours - 24 * myDays;

				myMinute = myDuration.getStandardMinutes() % 60;

				duration = String.format("%02d "
						+ getString(R.string.str_days)
						+ ", %02d:%02d (hh:mm)", myDays, myHours, myMinute);

			}

			if (ONLINE_IS_ACTIVE) {

				duration = getString(R.string.str_go_online_is_active);

				myIcon = R.drawable.offline_break_activ;

				bigIcon = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.offline_break_activ);

			}

			NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(
					this)
					.setLargeIcon(bigIcon)
					.setContentTitle(getString(R.string.str_wlan_o_matic_runs))
					.setTicker(getString(R.string.str_service_starts))
					.setWhen(System.currentTimeMillis())
					.setContentText(duration).setSmallIcon(myIcon)
					.setContentIntent(resultPendingIntent);

			// falls !SHOW_NOTIFICATION_ICON setze den priority auf MIN
			if (!SHOW_NOTIFICATION_ICON) {
				nBuilder.setPriority(PRIORITY_MIN);
			}

			// Re-posting with myNotificationID replaces the earlier notification.
			mNotificationManager.notify(myNotificationID, nBuilder.build());

		}

	}

	/**
	 * Splits a non-negative millisecond count into days, hours, minutes and seconds; negative
	 * input returns null. 90 061 000 ms gives "1 <days>, 01:01:01 h", and under a day the days
	 * part is left out, so 21 600 000 gives "06:00:00 h".
	 */
	public static String getTimeString(Context context, final long millis) {

		if (millis < 0) {
			return null;
		}

		long days = TimeUnit.MILLISECONDS.toDays(millis);

		long millisTemp = millis;
		millisTemp -= TimeUnit.DAYS.toMillis(days);

		long hours = TimeUnit.MILLISECONDS.toHours(millisTemp);
		millisTemp -= TimeUnit.HOURS.toMillis(hours);

		long minutes = TimeUnit.MILLISECONDS.toMinutes(millisTemp);
		millisTemp -= TimeUnit.MINUTES.toMillis(minutes);

		long seconds = TimeUnit.MILLISECONDS.toSeconds(millisTemp);

		StringBuilder sb = new StringBuilder(64);

		// days
		if (days > 0) {
			sb.append(days);
			sb.append(" " + context.getString(R.string.str_days) + ", ");
		}

		// regular 24 hour time
		// hours
		if (hours < 10) {
			sb.append("0");
		}
		sb.append(hours);
		sb.append(":");
		// minutes
		if (minutes < 10) {
			sb.append("0");
		}
		sb.append(minutes);
		sb.append(":");
		// seconds
		if (seconds < 10) {
			sb.append("0");
		}
		sb.append(seconds);
		sb.append(" h");

		return (sb.toString());
	}

	/**
	 * Whole days in millis, rounded down, and 0 for negative input; 129 600 000 gives 1.
	 */
	public static long getDays(long millis) {

		long days = 0;

		if (millis >= 0) {

			days = TimeUnit.MILLISECONDS.toDays(millis);

		}

		return days;
	}

	/**
	 * Used as a repeating timer: ticks are ignored and onFinish runs checkAllRules and starts the
	 * timer held in counter again, so checks repeat every millisInFuture milliseconds until cancel
	 * is called.
	 */
	public class MyCountdownCounter extends CountDownTimer {

		public MyCountdownCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

			// Check all rules and then start the counter again
			checkAllRules();

			// Restarts the timer currently held in counter; onStartCommand cancels a timer before
			// it replaces it.
			counter.start();

		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

	}

	/**
	 * Drives offline breaks in two alternating phases: after myGoOnlineMinutes the nets of the
	 * break rule are switched on for myGoOnlineDurationMinutes, then off again, and
	 * ONLINE_IS_ACTIVE tells which phase has just ended.
	 */
	public class MyGoOnlineCounter extends CountDownTimer {

		public MyGoOnlineCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

			// Rules are read again at each finish, so edited minutes and nets take effect; the
			// first active offline-break rule is used, and when none is left no new timer starts
			// and the cycle ends.
			List<Rules> rules = rules_database.getAllEntries();
			for (Rules myRules : rules) {

				if (myRules.getActivated().equals(ACTIVATED)) {

					if (myRules.getRuleType().contains(RULE_OFFLINE_BREAK)) {

						myGoOnlineMinutes = Integer.valueOf(myRules
								.getStartTime());
						myGoOnlineDurationMinutes = Integer.valueOf(myRules
								.getEndTime());

						// End of the online phase. A net is switched off only when this break
						// switched it on, as recorded by its go_online_rule_* flag, so nets that
						// were already on before the break stay on. The flag is cleared even
						// when the net was switched off meanwhile.
						if (ONLINE_IS_ACTIVE) {

							// end of the online break: switch the nets off again
							ONLINE_IS_ACTIVE = false;

							String myNets = myRules.getNets();

							if (myNets.contains("1")
									& go_online_rule_wlan == true) {

								go_online_rule_wlan = false;
								WifiManager my_wifiManager = (WifiManager) context
										.getSystemService(Context.WIFI_SERVICE);

								if (my_wifiManager.isWifiEnabled()) {

									my_wifiManager.setWifiEnabled(false);

									playWlanBeep(false);

								}

							}

							if (myNets.contains("2")
									& go_online_rule_bluetooth == true) {

								go_online_rule_bluetooth = false;
								// Initializes Bluetooth adapter.
								BluetoothAdapter bluetoothAdapter = BluetoothAdapter
										.getDefaultAdapter();

								if (bluetoothAdapter != null) {

									boolean isEnabled = bluetoothAdapter
											.isEnabled();

									if (isEnabled) {
										bluetoothAdapter.disable();
									}
								}

							}

							if (myNets.contains("3")
									& go_online_rule_mobile_data == true) {

								go_online_rule_mobile_data = false;
								if (mobileDataActivated()) {
									enableMobileData(false);

								}

							}

							if (myNets.contains("4")
									& go_online_rule_data_sync == true) {

								go_online_rule_data_sync = false;
								if (ContentResolver
										.getMasterSyncAutomatically()) {

									ContentResolver
											.setMasterSyncAutomatically(false); // Data
																				// Sync
																				// OFF

								}

							}

							// Starts the next offline phase: with 120 minutes the timer runs 120 *
							// 60 * 1000 = 7 200 000 ms.
							goOnline_counter = new MyGoOnlineCounter(
									myGoOnlineMinutes * 60 * 1000, 60 * 1000);
							goOnline_counter.cancel();
							goOnline_counter.start();

							setMyNotification(context,
									getString(R.string.str_service_runs));

							// The check timer was cancelled when the online phase began and is
							// restarted here from its full length.
							counter.cancel();
							counter.start();

							// 5500 ms later the regular rules run once more; the go_online flags
							// are cleared by then, so the toggle methods act again and bring the
							// nets to the state the rules want.
							Handler handler = new Handler();

							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									checkAllRules();

								}
							}, 1 * 5500);

						} else {

							// start of the online break: switch the nets on
							ONLINE_IS_ACTIVE = true;

							// Each listed net is switched on only when it is off, and only then is
							// its go_online flag set, so the end of the break turns off only what
							// the break turned on.
							String myNets = myRules.getNets();

							if (myNets.contains("1")) {

								WifiManager my_wifiManager = (WifiManager) context
										.getSystemService(Context.WIFI_SERVICE);

								if (!my_wifiManager.isWifiEnabled()) {

									go_online_rule_wlan = true;
									my_wifiManager.setWifiEnabled(true);

									playWlanBeep(true);

								}

							}

							if (myNets.contains("2")) {

								// Initializes Bluetooth adapter.
								BluetoothAdapter bluetoothAdapter = BluetoothAdapter
										.getDefaultAdapter();

								if (bluetoothAdapter != null) {

									boolean isEnabled = bluetoothAdapter
											.isEnabled();

									if (!isEnabled) {
										go_online_rule_bluetooth = true;
										bluetoothAdapter.enable();
									}
								}

							}

							if (myNets.contains("3")) {

								if (!mobileDataActivated()) {
									go_online_rule_mobile_data = true;
									enableMobileData(true);

								}

							}

							if (myNets.contains("4")) {

								if (!ContentResolver
										.getMasterSyncAutomatically()) {

									go_online_rule_data_sync = true;
									ContentResolver
											.setMasterSyncAutomatically(true); // Data
																				// Sync
																				// ON

								}

							}

							setMyNotification(context,
									getString(R.string.str_go_online_is_active));

							// Starts the online phase: with 10 minutes the timer runs 600 000 ms.
							goOnline_counter = new MyGoOnlineCounter(
									myGoOnlineDurationMinutes * 60 * 1000,
									60 * 1000);
							goOnline_counter.cancel();
							goOnline_counter.start();

							// The check timer stops during the online phase; a cell change can
							// still run checkAllRules, but the toggle methods return early for
							// nets whose go_online flag is set.
							counter.cancel();

						}

						// Only the first matching rule is handled per finish.
						break;
					}
				}

			}

		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

	}

	/**
	 * Evaluates all active rules except offline breaks and switches the four nets from the result.
	 * Time rules whose interval holds the current time force a net off; otherwise cell, position
	 * and screen rules cast on and off votes through toogleOnOffSummary. Per net the order is:
	 * forced off, then any on vote, then any off vote, and with no vote a stored START_*_WAS_ON of
	 * true switches the net on. A net named by a screen rule is left to ScreenOnReceiver and only
	 * its statistics are reloaded.
	 */
	private void checkAllRules() {

		// Becomes true at the first position rule; when it stays false, GPS updates are stopped
		// after the loop.
		boolean mindestenseinePositionRegelAktiv = false;
		// The static flag is only reset here; later code in this method reads the local flag of
		// the same name declared below.
		TIME_RULE_OFF_ACTIVE = false;

		// Votes and screen flags start from zero on each run, so only rules active now count.
		count_wlan_on = 0;
		count_wlan_off = 0;
		count_bluetooth_on = 0;
		count_bluetooth_off = 0;
		count_mobiledata_on = 0;
		count_mobiledata_off = 0;
		count_data_sync_on = 0;
		count_data_sync_off = 0;

		// Setzte die Dinge zurück !!!
		screen_rule_wlan = false;
		screen_rule_mobile_data = false;
		screen_rule_bluetooth = false;
		screen_rule_data_sync = false;

		preferences = this.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);

		AUTOLEARN = preferences.getBoolean("AUTOLEARN", AUTOLEARN);

		// Service works?
		SHOW_NOTIFICATION = preferences.getBoolean("SHOW_NOTIFICATION",
				SHOW_NOTIFICATION);

		// Show Icon in Notification Center?
		SHOW_NOTIFICATION_ICON = preferences.getBoolean(
				"SHOW_NOTIFICATION_ICON", SHOW_NOTIFICATION_ICON);

		// The strings and off times are read back so the fields match what the toggle methods last
		// stored.
		WLAN_COMPLETE_OFF_ZEIT_STRING = preferences.getString(
				"WLAN_COMPLETE_OFF_ZEIT_STRING",
				WLAN_COMPLETE_OFF_ZEIT_STRING);

		MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING = preferences.getString(
				"MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING",
				MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING);

		BLUETOOTH_COMPLETE_OFF_ZEIT_STRING = preferences.getString(
				"BLUETOOTH_COMPLETE_OFF_ZEIT_STRING",
				BLUETOOTH_COMPLETE_OFF_ZEIT_STRING);

		DATA_SYNC_COMPLETE_OFF_ZEIT_STRING = preferences.getString(
				"DATA_SYNC_COMPLETE_OFF_ZEIT_STRING",
				DATA_SYNC_COMPLETE_OFF_ZEIT_STRING);

		WLAN_OFF_ZEIT = preferences.getLong("WLAN_OFF_ZEIT",
				WLAN_OFF_ZEIT);
		BLUETOOTH_OFF_ZEIT = preferences.getLong(
				"BLUETOOTH_OFF_ZEIT", BLUETOOTH_OFF_ZEIT);
		MOBILE_DATA_OFF_ZEIT = preferences.getLong("MOBILE_DATA_OFF_ZEIT",
				MOBILE_DATA_OFF_ZEIT);
		DATA_SYNC_OFF_ZEIT = preferences.getLong("DATA_SYNC_OFF_ZEIT",
				DATA_SYNC_OFF_ZEIT);

		// Zugriff auf die DATENBANK
		rules_database = new RulesDatabaseHandler(context, null, null, 1);

		// learn the current cell id for the connected wlan
		if (AUTOLEARN && myCellID != -1) {

			// Auto-learning: while connected to Wi-Fi with a known cell, checkCellIDDatabase
			// either extends an existing rule or returns false, and then a new cell-ID rule named
			// from SSID and cell, such as "Home - 4711", is added.
			String connectedSSID = checkWifiIsConnected(context);

			if (connectedSSID != null) {
				if (!connectedSSID.contains("unknown")) {

					if (!checkCellIDDatabase(myCellID, connectedSSID)) {

						String rule_name = connectedSSID + " - " + myCellID;

						String temp_cell_id = String.valueOf(myCellID);

						rules_database.addRules(new Rules(rule_name,
								temp_cell_id, connectedSSID, RULE_CELLID, "-1",
								"-1", "-1", "-1", ACTIVATED, "1"));

					}
				}
			}

		}

		// Per net, 1000 means a time rule forces the net off now and 0 that none does; once set,
		// later time rules skip that net.
		int TIME_RULE_WLAN_OFF_ACTIVE = 0;
		int TIME_RULE_MOBILE_DATA_OFF_ACTIVE = 0;
		int TIME_RULE_BLUETOOTH_OFF_ACTIVE = 0;
		int TIME_RULE_DATA_SYNC_OFF_ACTIVE = 0;

		// Flags
		boolean TIME_RULE_OFF_ACTIVE = false;

		boolean MY_ACTION_SCREEN_ON_alreday_send = false;
		boolean rule_screen_on_activated = false;

		List<Rules> rules = rules_database.getAllEntries();

		for (Rules myRules : rules) {
			if (myRules.getActivated().equals(ACTIVATED)) {

				if (!myRules.getRuleType().equals(RULE_OFFLINE_BREAK)) {

					// The start time is a millisecond value; the end time holds a millisecond
					// value followed by "*"-separated fields, with weekday flags at indexes 1 to 7
					// and the every-day marker at index 8. split takes a regular expression, hence
					// the escaped "\\*".
					if (myRules.getRuleType().equals(RULE_TIME)) {

						String start_time = myRules.getStartTime();
						String end_time = myRules.getEndTime();

						long startTime = Long.valueOf(start_time);

						String[] endtimeArray = end_time.split("\\*");

						long endTime = Long.valueOf(endtimeArray[0]);

						LocalTime currentTime = new LocalTime(LocalTime.now());

						// The millisecond values become clock times with seconds dropped: 79 200
						// 000 / 60 000 % 60 = 0 and 79 200 000 / 3 600 000 % 24 = 22 give 22:00.
						int minute = (int) (startTime / 60000 % 60);
						int hour = (int) (startTime / 3600000 % 24);
						LocalTime myStarttime = new LocalTime(hour, minute);

						minute = (int) (endTime / 60000 % 60);
						hour = (int) (endTime / 3600000 % 24);
						LocalTime myEndtime = new LocalTime(hour, minute);

						boolean isInInterval = isWithinTimeInterval(
								myStarttime, myEndtime, currentTime);

						// Any time rule whose interval holds the current time sets this flag, even
						// when its nets or weekday flags do not apply; it only chooses which
						// screen broadcast is sent below.
						if (isInInterval) {
							TIME_RULE_OFF_ACTIVE = true;
						}

						// The weekday test uses today's date, so within an interval past midnight
						// the next day's flag counts: a rule from 22:00 to 06:00 checked at 01:00
						// on Saturday needs the Saturday flag at index 6.
						if (TIME_RULE_WLAN_OFF_ACTIVE == 0 & isInInterval) {

							String myNets = myRules.getNets();

							if (myNets.contains("1")) {

								// An index 8 value of "7" applies the rule on every day.
								// Otherwise, today's day number picks its flag at the same index,
								// and a flag of "1" activates the rule.
								if (endtimeArray[8].equals("7")) {

									TIME_RULE_WLAN_OFF_ACTIVE = 1000;
								} else {

									LocalDate newDate = new LocalDate();

									if (newDate.getDayOfWeek() == MONDAY
											&& endtimeArray[1].equals("1")) {

										TIME_RULE_WLAN_OFF_ACTIVE = 1000;

									}

									if (newDate.getDayOfWeek() == TUESDAY
											&& endtimeArray[2].equals("1")) {

										TIME_RULE_WLAN_OFF_ACTIVE = 1000;

									}

									if (newDate.getDayOfWeek() == WEDNESDAY
											&& endtimeArray[3].equals("1")) {

										TIME_RULE_WLAN_OFF_ACTIVE = 1000;

									}

									if (newDate.getDayOfWeek() == THURSDAY
											&& endtimeArray[4].equals("1")) {

										TIME_RULE_WLAN_OFF_ACTIVE = 1000;

									}

									if (newDate.getDayOfWeek() == FRIDAY
											&& endtimeArray[5].equals("1")) {

										TIME_RULE_WLAN_OFF_ACTIVE = 1000;

									}

									if (newDate.getDayOfWeek() == SATURDAY
											&& endtimeArray[6].equals("1")) {

										TIME_RULE_WLAN_OFF_ACTIVE = 1000;

									}

									if (newDate.getDayOfWeek() == SUNDAY
											&& endtimeArray[7].equals("1")) {

										TIME_RULE_WLAN_OFF_ACTIVE = 1000;

									}
								}

							}

						}

						// Bluetooth, mobile data and sync below use the same interval and weekday
						// test with their own net codes "2", "3" and "4".
						if (TIME_RULE_BLUETOOTH_OFF_ACTIVE == 0 & isInInterval) {

							String myNets = myRules.getNets();

							if (myNets.contains("2")) {

								if (endtimeArray[8].equals("7")) {
									TIME_RULE_BLUETOOTH_OFF_ACTIVE = 1000;
								} else {

									LocalDate newDate = new LocalDate();

									if (newDate.getDayOfWeek() == MONDAY
											&& endtimeArray[1].equals("1")) {

										TIME_RULE_BLUETOOTH_OFF_ACTIVE = 1000;

									}

									if (newDate.getDayOfWeek() == TUESDAY
											&& endtimeArray[2].equals("1")) {

										TIME_RULE_BLUETOOTH_OFF_ACTIVE = 1000;

									}

									if (newDate.getDayOfWeek() == WEDNESDAY
											&& endtimeArray[3].equals("1")) {

										TIME_RULE_BLUETOOTH_OFF_ACTIVE = 1000;

									}

									if (newDate.getDayOfWeek() == THURSDAY
											&& endtimeArray[4].equals("1")) {

										TIME_RULE_BLUETOOTH_OFF_ACTIVE = 1000;

									}

									if (newDate.getDayOfWeek() == FRIDAY
											&& endtimeArray[5].equals("1")) {

										TIME_RULE_BLUETOOTH_OFF_ACTIVE = 1000;

									}

									if (newDate.getDayOfWeek() == SATURDAY
											&& endtimeArray[6].equals("1")) {

										TIME_RULE_BLUETOOTH_OFF_ACTIVE = 1000;

									}

									if (newDate.getDayOfWeek() == SUNDAY
											&& endtimeArray[7].equals("1")) {

										TIME_RULE_BLUETOOTH_OFF_ACTIVE = 1000;

									}
								}

							}

						}

						if (TIME_RULE_MOBILE_DATA_OFF_ACTIVE == 0 & isInInterval) {

							String myNets = myRules.getNets();

							if (myNets.contains("3")) {

								if (endtimeArray[8].equals("7")) {
									TIME_RULE_MOBILE_DATA_OFF_ACTIVE = 1000;
								} else {

									LocalDate newDate = new LocalDate();

									if (newDate.getDayOfWeek() == MONDAY
											&& endtimeArray[1].equals("1")) {

										TIME_RULE_MOBILE_DATA_OFF_ACTIVE = 1000;

									}

									if (newDate.getDayOfWeek() == TUESDAY
											&& endtimeArray[2].equals("1")) {

										TIME_RULE_MOBILE_DATA_OFF_ACTIVE = 1000;

									}

									if (newDate.getDayOfWeek() == WEDNESDAY
											&& endtimeArray[3].equals("1")) {

										TIME_RULE_MOBILE_DATA_OFF_ACTIVE = 1000;

									}

									if (newDate.getDayOfWeek() == THURSDAY
											&& endtimeArray[4].equals("1")) {

										TIME_RULE_MOBILE_DATA_OFF_ACTIVE = 1000;

									}

									if (newDate.getDayOfWeek() == FRIDAY
											&& endtimeArray[5].equals("1")) {

										TIME_RULE_MOBILE_DATA_OFF_ACTIVE = 1000;

									}

									if (newDate.getDayOfWeek() == SATURDAY
											&& endtimeArray[6].equals("1")) {

										TIME_RULE_MOBILE_DATA_OFF_ACTIVE = 1000;

									}

									if (newDate.getDayOfWeek() == SUNDAY
											&& endtimeArray[7].equals("1")) {

										TIME_RULE_MOBILE_DATA_OFF_ACTIVE = 1000;

									}
								}

							}

						}

						if (TIME_RULE_DATA_SYNC_OFF_ACTIVE == 0 & isInInterval) {

							String myNets = myRules.getNets();

							if (myNets.contains("4")) {

								if (endtimeArray[8].equals("7")) {
									TIME_RULE_DATA_SYNC_OFF_ACTIVE = 1000;
								} else {

									LocalDate newDate = new LocalDate();

									if (newDate.getDayOfWeek() == MONDAY
											&& endtimeArray[1].equals("1")) {

										TIME_RULE_DATA_SYNC_OFF_ACTIVE = 1000;

									}

									if (newDate.getDayOfWeek() == TUESDAY
											&& endtimeArray[2].equals("1")) {

										TIME_RULE_DATA_SYNC_OFF_ACTIVE = 1000;

									}

									if (newDate.getDayOfWeek() == WEDNESDAY
											&& endtimeArray[3].equals("1")) {

										TIME_RULE_DATA_SYNC_OFF_ACTIVE = 1000;

									}

									if (newDate.getDayOfWeek() == THURSDAY
											&& endtimeArray[4].equals("1")) {

										TIME_RULE_DATA_SYNC_OFF_ACTIVE = 1000;

									}

									if (newDate.getDayOfWeek() == FRIDAY
											&& endtimeArray[5].equals("1")) {

										TIME_RULE_DATA_SYNC_OFF_ACTIVE = 1000;

									}

									if (newDate.getDayOfWeek() == SATURDAY
											&& endtimeArray[6].equals("1")) {

										TIME_RULE_DATA_SYNC_OFF_ACTIVE = 1000;

									}

									if (newDate.getDayOfWeek() == SUNDAY
											&& endtimeArray[7].equals("1")) {

										TIME_RULE_DATA_SYNC_OFF_ACTIVE = 1000;

									}
								}

							}

						}

					} else if (myRules.getRuleType().equals(RULE_POSITION)) {
						// Aktiviere den Location Manager !!!

						mindestenseinePositionRegelAktiv = true;

						// Each position rule calls getLocation, which requests updates again and
						// returns the last known GPS location.
						myLocation = getLocation();

						if (myLocation != null & isGPSEnabled) {

							double myPositionLat = getLatitude();

							// A latitude of exactly 0 is taken as no position, and the rule casts
							// no vote.
							if (myPositionLat != 0) {

								String myNets = myRules.getNets();

								int distance = 0;

								double myPositionLng = getLongitude();

								// Rule coordinates are stored as text; Double.parseDouble throws
								// NumberFormatException for text that is not a number.
								double myRuleLat = Double.parseDouble(myRules
										.getLatitude());

								double myRuleLong = Double.parseDouble(myRules
										.getLongitude());

								distance = getDistanceInMeter(myPositionLat,
										myPositionLng, myRuleLat,
										myRuleLong);

								// Inside the radius the rule's nets get an on vote, outside it an
								// off vote.
								if (distance < POSITION_DISTANCE) {
									toogleOnOffSummary(true, myNets);
								} else {
									toogleOnOffSummary(false, myNets);
								}

							}

						} else {

							// Reduciere Location Manager
							if (!mindestenseinePositionRegelAktiv) {
								stopUsingGPS();
							}
						}
					} else if (myRules.getRuleType().equals(
							RULE_SCREEN_ON_OFF)) {

						// diese Regel existiert, also muss der Receiver
						// aktiviert werden!
						rule_screen_on_activated = true;

						// A screen rule votes on while the screen is on and off while it is off,
						// and marks its nets as screen controlled for the toggle guards and the
						// branches below.
						String myNets = myRules.getNets();

						PowerManager mPowerManager = (PowerManager) context
								.getSystemService(Context.POWER_SERVICE);

						boolean isScreenOn = mPowerManager.isScreenOn();

						toogleOnOffSummary(isScreenOn, myNets);

						if (myNets.contains("1")) {
							screen_rule_wlan = true;
						}

						// BLUETOOTH
						if (myNets.contains("2")) {
							screen_rule_bluetooth = true;
						}

						if (myNets.contains("3")) {
							screen_rule_mobile_data = true;
						}

						if (myNets.contains("4")) {

							screen_rule_data_sync = true;

						}

					} else if (myRules.getRuleType().equals(RULE_CELLID)) {
						if (myRules.getActivated().equals(ACTIVATED)) {
							// Whatever the Wi-Fi state, the vote is on when the current cell ID is
							// one of the rule's space-separated cell IDs, and off otherwise. No vote
							// is cast while the cell is unknown (-1).
							if (myCellID != -1) {

								// bei Start einfach mal testen wie mein Wlan ist
								String connectedSSID = checkWifiIsConnected(context);

								if (connectedSSID == null) {

									if (!checkWifiIsOn()) {

										String databaseCellID = myRules
												.getCellid();
										String cellID = String.valueOf(myCellID);

										// The stored cell IDs are split at single spaces and
										// compared whole, so "101 202" matches cell 202 but not
										// cell 20.
										if (Arrays.asList(databaseCellID.split(" ")).contains(cellID)) {

											String myNets = myRules.getNets();

											toogleOnOffSummary(true, myNets);

										} else {

											String myNets = myRules.getNets();

											toogleOnOffSummary(false, myNets);
										}

									} else {

										String databaseCellID = myRules
												.getCellid();
										String cellID = String.valueOf(myCellID);

										if (Arrays.asList(databaseCellID.split(" ")).contains(cellID)) {

											String myNets = myRules.getNets();

											toogleOnOffSummary(true, myNets);

										} else {

											String myNets = myRules.getNets();

											toogleOnOffSummary(false, myNets);
										}

									}

								} else {

									String databaseCellID = myRules.getCellid();
									String cellID = String.valueOf(myCellID);

									if (Arrays.asList(databaseCellID.split(" ")).contains(cellID)) {

										String myNets = myRules.getNets();

										toogleOnOffSummary(true, myNets);

									} else {

										String myNets = myRules.getNets();

										toogleOnOffSummary(false, myNets);
									}

								}

							}
						}
					}
				}

			}

		}

		// With a screen rule the receiver's liveness is checked: IS_ALIVE is broadcast with the
		// current time in seconds, and 250 ms later ScreenOnReceiver.receiver_is_alive must hold
		// that value; otherwise the receiver is unregistered and a new one registered with the
		// same actions.
		if (rule_screen_on_activated) {

			final long tsLong = System.currentTimeMillis() / 1000;
			final Intent intent = new Intent(IS_ALIVE);
			intent.putExtra("IS_ALIVE", tsLong);
			context.sendBroadcast(intent);

			Handler handler = new Handler();

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					// restart the screen receiver if it did not answer
					if (tsLong != ScreenOnReceiver.receiver_is_alive) {

						if (myScreenOnReceiver != null) {

							unregisterReceiver(myScreenOnReceiver);
							myScreenOnReceiver = null;

						}

						neustart_des_receivers = neustart_des_receivers + 1;

						IntentFilter filter = new IntentFilter(
								Intent.ACTION_SCREEN_ON);
						filter.addAction(Intent.ACTION_SCREEN_OFF);

						filter.addAction(MY_ACTION_SCREEN_ON);
						filter.addAction(MY_ACTION_SCREEN_OFF);

						filter.addAction(IS_ALIVE);

						myScreenOnReceiver = new ScreenOnReceiver();

						registerReceiver(myScreenOnReceiver, filter);

					}

				}
			}, 1 * 250);

			// While some time rule is in its interval, the nets it forces off are passed to
			// ScreenOnReceiver as extras, and their flags here and their screen flags are cleared,
			// so the forced-off branches below are skipped for them and the vote branches no
			// longer defer them to the screen rule.
			if (TIME_RULE_OFF_ACTIVE) {

				Intent screenOffIntent = new Intent(MY_ACTION_SCREEN_OFF);

				if (TIME_RULE_WLAN_OFF_ACTIVE == 1000) {
					TIME_RULE_WLAN_OFF_ACTIVE = 0;
					screen_rule_wlan = false;
					screenOffIntent.putExtra("WLAN_OFF", true);

				}

				if (TIME_RULE_MOBILE_DATA_OFF_ACTIVE == 1000) {
					TIME_RULE_MOBILE_DATA_OFF_ACTIVE = 0;
					screen_rule_mobile_data = false;
					screenOffIntent.putExtra("MOBILE_DATA_OFF", true);

				}

				if (TIME_RULE_BLUETOOTH_OFF_ACTIVE == 1000) {
					TIME_RULE_BLUETOOTH_OFF_ACTIVE = 0;
					screen_rule_bluetooth = false;
					screenOffIntent.putExtra("BLUETOOTH_OFF", true);

				}

				if (TIME_RULE_DATA_SYNC_OFF_ACTIVE == 1000) {

					TIME_RULE_DATA_SYNC_OFF_ACTIVE = 0;
					screen_rule_data_sync = false;
					screenOffIntent.putExtra("DATA_SYNC_OFF", true);
				}

				context.sendBroadcast(screenOffIntent);
			}

			else {

				// Otherwise, with the screen on, the receiver gets MY_ACTION_SCREEN_ON.
				PowerManager powerManager = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);

				if (powerManager.isScreenOn()) {
					if (!MY_ACTION_SCREEN_ON_alreday_send) {
						Intent screenOnIntent = new Intent(MY_ACTION_SCREEN_ON);
						context.sendBroadcast(screenOnIntent);
					}
				}
			}

		} else {

			// Reduciere Screen ON / OFF receiver
			if (myScreenOnReceiver != null) {

				// Without an active screen rule no screen receiver stays registered.
				unregisterReceiver(myScreenOnReceiver);
				myScreenOnReceiver = null;

			}
		}

		// Reduciere Location Manager
		if (!mindestenseinePositionRegelAktiv) {
			stopUsingGPS();
		}

		// overrule is always true, so the screen-rule tests below depend only on
		// rule_screen_on_activated and the net's screen flag.
		boolean overrule = true;

		// WLAN ++++++++++++++++++++

		if (TIME_RULE_WLAN_OFF_ACTIVE == 1000) {

			// After the forced switch-off the stored flags are read back; while Wi-Fi is in an off
			// period, the time since WLAN_OFF_ZEIT is added to the total and the current time
			// becomes the new WLAN_OFF_ZEIT, so each check adds only the span since the previous
			// one. Off at 10:00 and checked at 10:25, the total grows by 1 500 000 ms and 10:25 is
			// stored.
			toggleWifiOnOff(false);

			// das macht die Funktion
			WLAN_OFF_ACTIVE = preferences.getBoolean("WLAN_OFF_ACTIVE",
					WLAN_OFF_ACTIVE);

			WLAN_COMPLETE_OFF_ZEIT_STRING = preferences.getString(
					"WLAN_COMPLETE_OFF_ZEIT_STRING",
					WLAN_COMPLETE_OFF_ZEIT_STRING);

			WLAN_COMPLETE_OFF_TIME_IN_PERCENT = preferences.getLong(
					"WLAN_COMPLETE_OFF_TIME_IN_PERCENT",
					WLAN_COMPLETE_OFF_TIME_IN_PERCENT);

			WLAN_ALREADY_OFF = preferences.getBoolean("WLAN_ALREADY_OFF",
					WLAN_ALREADY_OFF);

			if (WLAN_OFF_ACTIVE & WLAN_ALREADY_OFF) {

				WLAN_OFF_ZEIT = preferences.getLong("WLAN_OFF_ZEIT", 0);

				WLAN_COMPLETE_OFF_ZEIT = preferences.getLong(
						"WLAN_COMPLETE_OFF_ZEIT", WLAN_COMPLETE_OFF_ZEIT);

				LocalTime mcurrentTime = new LocalTime(LocalTime.now());
				long currenttime = mcurrentTime.getMillisOfDay();

				long timeDifference = currenttime - WLAN_OFF_ZEIT;

				if (timeDifference < 0) {

					timeDifference = 24 * 60 * 60 * 1000 + currenttime
							- WLAN_OFF_ZEIT;
				}

				WLAN_COMPLETE_OFF_ZEIT = WLAN_COMPLETE_OFF_ZEIT
						+ timeDifference;

				WLAN_COMPLETE_OFF_ZEIT_STRING = getTimeString(context,
						WLAN_COMPLETE_OFF_ZEIT);

				long days_WlanOFF = getDays(WLAN_COMPLETE_OFF_ZEIT);
				long hours_24_in_millies = 24 * 60 * 60 * 1000;

				if (days_WlanOFF == 0) {
					WLAN_COMPLETE_OFF_TIME_IN_PERCENT = (WLAN_COMPLETE_OFF_ZEIT * 100)
							/ hours_24_in_millies;
				} else {
					hours_24_in_millies = hours_24_in_millies
							* (1 + days_WlanOFF);
					WLAN_COMPLETE_OFF_TIME_IN_PERCENT = (WLAN_COMPLETE_OFF_ZEIT * 100)
							/ hours_24_in_millies;
				}

				WLAN_COMPLETE_OFF_ZEIT_STRING = WLAN_COMPLETE_OFF_ZEIT_STRING
						+ ", " + WLAN_COMPLETE_OFF_TIME_IN_PERCENT + "%"
						+ "\n" + context.getString(R.string.str_wlan_was_off);

				editor = preferences.edit();
				editor.putLong("WLAN_OFF_ZEIT", currenttime);
				editor.putLong("WLAN_COMPLETE_OFF_ZEIT",
						WLAN_COMPLETE_OFF_ZEIT);
				editor.commit();

			}

		} else if (count_wlan_on > 0) {

			// Any on vote wins over off votes for the same net: one cell rule voting on and
			// another voting off leave Wi-Fi on.
			if (rule_screen_on_activated & overrule & screen_rule_wlan) {

				WLAN_COMPLETE_OFF_ZEIT_STRING = preferences.getString(
						"WLAN_COMPLETE_OFF_ZEIT_STRING",
						WLAN_COMPLETE_OFF_ZEIT_STRING);

				WLAN_COMPLETE_OFF_TIME_IN_PERCENT = preferences.getLong(
						"WLAN_COMPLETE_OFF_TIME_IN_PERCENT",
						WLAN_COMPLETE_OFF_TIME_IN_PERCENT);
			} else {
				toggleWifiOnOff(true);
			}

		} else if (count_wlan_off > 0) {

			if (rule_screen_on_activated & overrule & screen_rule_wlan) {

				WLAN_COMPLETE_OFF_ZEIT_STRING = preferences.getString(
						"WLAN_COMPLETE_OFF_ZEIT_STRING",
						WLAN_COMPLETE_OFF_ZEIT_STRING);

				WLAN_COMPLETE_OFF_TIME_IN_PERCENT = preferences.getLong(
						"WLAN_COMPLETE_OFF_TIME_IN_PERCENT",
						WLAN_COMPLETE_OFF_TIME_IN_PERCENT);

			} else {
				// Same off handling and time accounting as the forced-off branch above.
				toggleWifiOnOff(false);

				WLAN_OFF_ACTIVE = preferences.getBoolean("WLAN_OFF_ACTIVE",
						WLAN_OFF_ACTIVE);

				WLAN_COMPLETE_OFF_ZEIT_STRING = preferences.getString(
						"WLAN_COMPLETE_OFF_ZEIT_STRING",
						WLAN_COMPLETE_OFF_ZEIT_STRING);

				WLAN_COMPLETE_OFF_TIME_IN_PERCENT = preferences.getLong(
						"WLAN_COMPLETE_OFF_TIME_IN_PERCENT",
						WLAN_COMPLETE_OFF_TIME_IN_PERCENT);

				WLAN_ALREADY_OFF = preferences.getBoolean("WLAN_ALREADY_OFF",
						WLAN_ALREADY_OFF);

				if (WLAN_OFF_ACTIVE & WLAN_ALREADY_OFF) {

					WLAN_OFF_ZEIT = preferences.getLong("WLAN_OFF_ZEIT", 0);

					WLAN_COMPLETE_OFF_ZEIT = preferences.getLong(
							"WLAN_COMPLETE_OFF_ZEIT", WLAN_COMPLETE_OFF_ZEIT);

					LocalTime mcurrentTime = new LocalTime(LocalTime.now());
					long currenttime = mcurrentTime.getMillisOfDay();

					long timeDifference = currenttime - WLAN_OFF_ZEIT;

					if (timeDifference < 0) {

						timeDifference = 24 * 60 * 60 * 1000 + currenttime
								- WLAN_OFF_ZEIT;
					}

					WLAN_COMPLETE_OFF_ZEIT = WLAN_COMPLETE_OFF_ZEIT
							+ timeDifference;

					WLAN_COMPLETE_OFF_ZEIT_STRING = getTimeString(context,
							WLAN_COMPLETE_OFF_ZEIT);

					long days_WlanOFF = getDays(WLAN_COMPLETE_OFF_ZEIT);
					long hours_24_in_millies = 24 * 60 * 60 * 1000;

					if (days_WlanOFF == 0) {
						WLAN_COMPLETE_OFF_TIME_IN_PERCENT = (WLAN_COMPLETE_OFF_ZEIT * 100)
								/ hours_24_in_millies;
					} else {
						hours_24_in_millies = hours_24_in_millies
								* (1 + days_WlanOFF);
						WLAN_COMPLETE_OFF_TIME_IN_PERCENT = (WLAN_COMPLETE_OFF_ZEIT * 100)
								/ hours_24_in_millies;
					}

					WLAN_COMPLETE_OFF_ZEIT_STRING = WLAN_COMPLETE_OFF_ZEIT_STRING
							+ ", "
							+ WLAN_COMPLETE_OFF_TIME_IN_PERCENT
							+ "%"
							+ "\n"
							+ context
									.getString(R.string.str_wlan_was_off);

					editor = preferences.edit();
					editor.putLong("WLAN_OFF_ZEIT", currenttime);
					editor.putLong("WLAN_COMPLETE_OFF_ZEIT",
							WLAN_COMPLETE_OFF_ZEIT);
					editor.commit();

				}

			}

		} else {

			// No time rule and no vote for Wi-Fi: a stored START_WLAN_WAS_ON of true switches it
			// on.
			boolean START_WLAN_WAS_ON = false;
			START_WLAN_WAS_ON = preferences.getBoolean(
					"START_WLAN_WAS_ON", START_WLAN_WAS_ON);

			if (START_WLAN_WAS_ON) {

				toggleWifiOnOff(true);

			}

		}

		// MOBILE DATA +++

		if (TIME_RULE_MOBILE_DATA_OFF_ACTIVE == 1000) {

			// Mobile data follows the same order as Wi-Fi: forced off, on votes, off votes, stored
			// start state.
			toggleMobileDataOnOff(context, false);

			// das macht die Funktion
			MOBILE_DATA_OFF_ACTIVE = preferences.getBoolean(
					"MOBILE_DATA_OFF_ACTIVE", MOBILE_DATA_OFF_ACTIVE);

			MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING = preferences.getString(
					"MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING",
					MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING);

			MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT = preferences.getLong(
					"MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT",
					MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT);

			MOBILE_DATA_ALREADY_OFF = preferences.getBoolean(
					"MOBILE_DATA_ALREADY_OFF", MOBILE_DATA_ALREADY_OFF);

			if (MOBILE_DATA_OFF_ACTIVE & MOBILE_DATA_ALREADY_OFF) {

				MOBILE_DATA_OFF_ZEIT = preferences.getLong(
						"MOBILE_DATA_OFF_ZEIT", 0);

				MOBILE_DATA_COMPLETE_OFF_ZEIT = preferences.getLong(
						"MOBILE_DATA_COMPLETE_OFF_ZEIT",
						MOBILE_DATA_COMPLETE_OFF_ZEIT);

				LocalTime mcurrentTime = new LocalTime(LocalTime.now());
				long currenttime = mcurrentTime.getMillisOfDay();

				long timeDifference = currenttime - MOBILE_DATA_OFF_ZEIT;

				if (timeDifference < 0) {

					timeDifference = 24 * 60 * 60 * 1000 + currenttime
							- MOBILE_DATA_OFF_ZEIT;
				}

				MOBILE_DATA_COMPLETE_OFF_ZEIT = MOBILE_DATA_COMPLETE_OFF_ZEIT
						+ timeDifference;

				MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING = getTimeString(context,
						MOBILE_DATA_COMPLETE_OFF_ZEIT);

				long days_MobileDataOFF = getDays(MOBILE_DATA_COMPLETE_OFF_ZEIT);
				long hours_24_in_millies = 24 * 60 * 60 * 1000;

				if (days_MobileDataOFF == 0) {
					MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT = (MOBILE_DATA_COMPLETE_OFF_ZEIT * 100)
							/ hours_24_in_millies;
				} else {
					hours_24_in_millies = hours_24_in_millies
							* (1 + days_MobileDataOFF);
					MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT = (MOBILE_DATA_COMPLETE_OFF_ZEIT * 100)
							/ hours_24_in_millies;
				}

				MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING = MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING
						+ ", "
						+ MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT
						+ "%"
						+ "\n"
						+ context.getString(R.string.str_mobile_data_was_off);

				editor = preferences.edit();
				editor.putLong("MOBILE_DATA_OFF_ZEIT", currenttime);
				editor.putLong("MOBILE_DATA_COMPLETE_OFF_ZEIT",
						MOBILE_DATA_COMPLETE_OFF_ZEIT);
				editor.commit();

			}

		} else if (count_mobiledata_on > 0) {

			if (rule_screen_on_activated & overrule & screen_rule_mobile_data) {

				MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING = preferences
						.getString("MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING",
								MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING);

				MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT = preferences
						.getLong("MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT",
								MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT);

			} else {

				toggleMobileDataOnOff(context, true);

			}

		} else if (count_mobiledata_on > 0) {

			if (rule_screen_on_activated & overrule & screen_rule_mobile_data) {

				MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING = preferences
						.getString("MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING",
								MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING);

				MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT = preferences
						.getLong("MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT",
								MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT);

			} else {

				toggleMobileDataOnOff(context, true);

			}

		} else if (count_mobiledata_off > 0) {

			if (rule_screen_on_activated & overrule & screen_rule_mobile_data) {

				MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING = preferences
						.getString("MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING",
								MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING);

				MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT = preferences
						.getLong("MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT",
								MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT);

			} else {

				// Same off handling and time accounting as in the forced-off branch for mobile
				// data above.
				toggleMobileDataOnOff(context, false);

				MOBILE_DATA_OFF_ACTIVE = preferences.getBoolean(
						"MOBILE_DATA_OFF_ACTIVE", MOBILE_DATA_OFF_ACTIVE);

				MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING = preferences.getString(
						"MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING",
						MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING);

				MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT = preferences
						.getLong("MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT",
								MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT);

				MOBILE_DATA_ALREADY_OFF = preferences.getBoolean(
						"MOBILE_DATA_ALREADY_OFF", MOBILE_DATA_ALREADY_OFF);

				if (MOBILE_DATA_OFF_ACTIVE & MOBILE_DATA_ALREADY_OFF) {

					MOBILE_DATA_OFF_ZEIT = preferences.getLong(
							"MOBILE_DATA_OFF_ZEIT", 0);

					MOBILE_DATA_COMPLETE_OFF_ZEIT = preferences.getLong(
							"MOBILE_DATA_COMPLETE_OFF_ZEIT",
							MOBILE_DATA_COMPLETE_OFF_ZEIT);

					LocalTime mcurrentTime = new LocalTime(LocalTime.now());
					long currenttime = mcurrentTime.getMillisOfDay();

					long timeDifference = currenttime - MOBILE_DATA_OFF_ZEIT;

					if (timeDifference < 0) {

						timeDifference = 24 * 60 * 60 * 1000 + currenttime
								- MOBILE_DATA_OFF_ZEIT;
					}

					MOBILE_DATA_COMPLETE_OFF_ZEIT = MOBILE_DATA_COMPLETE_OFF_ZEIT
							+ timeDifference;

					MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING = getTimeString(
							context,
							MOBILE_DATA_COMPLETE_OFF_ZEIT);

					long days_MobileDataOFF = getDays(MOBILE_DATA_COMPLETE_OFF_ZEIT);
					long hours_24_in_millies = 24 * 60 * 60 * 1000;

					if (days_MobileDataOFF == 0) {
						MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT = (MOBILE_DATA_COMPLETE_OFF_ZEIT * 100)
								/ hours_24_in_millies;
					} else {
						hours_24_in_millies = hours_24_in_millies
								* (1 + days_MobileDataOFF);
						MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT = (MOBILE_DATA_COMPLETE_OFF_ZEIT * 100)
								/ hours_24_in_millies;
					}

					MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING = MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING
							+ ", "
							+ MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT
							+ "%"
							+ "\n"
							+ context
									.getString(
											R.string.str_mobile_data_was_off);

				}

			}

		} else {

			boolean START_MOBILE_DATA_WAS_ON = false;
			START_MOBILE_DATA_WAS_ON = preferences.getBoolean(
					"START_MOBILE_DATA_WAS_ON", START_MOBILE_DATA_WAS_ON);

			if (START_MOBILE_DATA_WAS_ON) {
				toggleMobileDataOnOff(context, true);
			}

		}

		// BLUETOOTH +++

		if (TIME_RULE_BLUETOOTH_OFF_ACTIVE == 1000) {

			// Bluetooth follows the same order as Wi-Fi: forced off, on votes, off votes, stored
			// start state.
			toggleBluetoothOnOff(false);

			// das macht die Funktion
			BLUETOOTH_COMPLETE_OFF_ZEIT_STRING = preferences.getString(
					"BLUETOOTH_COMPLETE_OFF_ZEIT_STRING",
					BLUETOOTH_COMPLETE_OFF_ZEIT_STRING);

			BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT = preferences.getLong(
					"BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT",
					BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT);

			BLUETOOTH_OFF_ACTIVE = preferences.getBoolean("BLUETOOTH_OFF_ACTIVE",
					BLUETOOTH_OFF_ACTIVE);

			BLUETOOTH_ALREADY_OFF = preferences.getBoolean("BLUETOOTH_ALREADY_OFF",
					BLUETOOTH_ALREADY_OFF);

			if (BLUETOOTH_OFF_ACTIVE & BLUETOOTH_ALREADY_OFF) {

				BLUETOOTH_OFF_ZEIT = preferences
						.getLong("BLUETOOTH_OFF_ZEIT", 0);

				BLUETOOTH_COMPLETE_OFF_ZEIT = preferences.getLong(
						"BLUETOOTH_COMPLETE_OFF_ZEIT",
						BLUETOOTH_COMPLETE_OFF_ZEIT);

				LocalTime mcurrentTime = new LocalTime(LocalTime.now());
				long currenttime = mcurrentTime.getMillisOfDay();

				long timeDifference = currenttime - BLUETOOTH_OFF_ZEIT;

				if (timeDifference < 0) {

					timeDifference = 24 * 60 * 60 * 1000 + currenttime
							- BLUETOOTH_OFF_ZEIT;
				}

				BLUETOOTH_COMPLETE_OFF_ZEIT = BLUETOOTH_COMPLETE_OFF_ZEIT
						+ timeDifference;

				BLUETOOTH_COMPLETE_OFF_ZEIT_STRING = getTimeString(context,
						BLUETOOTH_COMPLETE_OFF_ZEIT);

				long days_BluetoothOFF = getDays(BLUETOOTH_COMPLETE_OFF_ZEIT);
				long hours_24_in_millies = 24 * 60 * 60 * 1000;

				if (days_BluetoothOFF == 0) {
					BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT = (BLUETOOTH_COMPLETE_OFF_ZEIT * 100)
							/ hours_24_in_millies;
				} else {
					hours_24_in_millies = hours_24_in_millies
							* (1 + days_BluetoothOFF);
					BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT = (BLUETOOTH_COMPLETE_OFF_ZEIT * 100)
							/ hours_24_in_millies;
				}

				BLUETOOTH_COMPLETE_OFF_ZEIT_STRING = BLUETOOTH_COMPLETE_OFF_ZEIT_STRING
						+ ", "
						+ BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT
						+ "%"
						+ "\n"
						+ context.getString(R.string.str_bluetooth_was_off);

				editor = preferences.edit();
				editor.putLong("BLUETOOTH_OFF_ZEIT", currenttime);
				editor.putLong("BLUETOOTH_COMPLETE_OFF_ZEIT",
						BLUETOOTH_COMPLETE_OFF_ZEIT);
				editor.commit();

			}

		} else if (count_bluetooth_on > 0) {

			if (rule_screen_on_activated & overrule & screen_rule_bluetooth) {
				BLUETOOTH_COMPLETE_OFF_ZEIT_STRING = preferences.getString(
						"BLUETOOTH_COMPLETE_OFF_ZEIT_STRING",
						BLUETOOTH_COMPLETE_OFF_ZEIT_STRING);

				BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT = preferences.getLong(
						"BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT",
						BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT);
			} else {
				toggleBluetoothOnOff(true);
			}

		} else if (count_bluetooth_off > 0) {

			if (rule_screen_on_activated & overrule & screen_rule_bluetooth) {
				BLUETOOTH_COMPLETE_OFF_ZEIT_STRING = preferences.getString(
						"BLUETOOTH_COMPLETE_OFF_ZEIT_STRING",
						BLUETOOTH_COMPLETE_OFF_ZEIT_STRING);

				BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT = preferences.getLong(
						"BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT",
						BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT);
			} else {

				toggleBluetoothOnOff(false);

				BLUETOOTH_COMPLETE_OFF_ZEIT_STRING = preferences.getString(
						"BLUETOOTH_COMPLETE_OFF_ZEIT_STRING",
						BLUETOOTH_COMPLETE_OFF_ZEIT_STRING);

				BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT = preferences.getLong(
						"BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT",
						BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT);

				BLUETOOTH_OFF_ACTIVE = preferences.getBoolean("BLUETOOTH_OFF_ACTIVE",
						BLUETOOTH_OFF_ACTIVE);

				BLUETOOTH_ALREADY_OFF = preferences.getBoolean(
						"BLUETOOTH_ALREADY_OFF", BLUETOOTH_ALREADY_OFF);

				if (BLUETOOTH_OFF_ACTIVE & BLUETOOTH_ALREADY_OFF) {

					BLUETOOTH_OFF_ZEIT = preferences.getLong(
							"BLUETOOTH_OFF_ZEIT", 0);

					BLUETOOTH_COMPLETE_OFF_ZEIT = preferences.getLong(
							"BLUETOOTH_COMPLETE_OFF_ZEIT",
							BLUETOOTH_COMPLETE_OFF_ZEIT);

					LocalTime mcurrentTime = new LocalTime(LocalTime.now());
					long currenttime = mcurrentTime.getMillisOfDay();

					long timeDifference = currenttime - BLUETOOTH_OFF_ZEIT;

					if (timeDifference < 0) {

						timeDifference = 24 * 60 * 60 * 1000 + currenttime
								- BLUETOOTH_OFF_ZEIT;
					}

					BLUETOOTH_COMPLETE_OFF_ZEIT = BLUETOOTH_COMPLETE_OFF_ZEIT
							+ timeDifference;

					BLUETOOTH_COMPLETE_OFF_ZEIT_STRING = getTimeString(
							context,
							BLUETOOTH_COMPLETE_OFF_ZEIT);

					long days_BluetoothOFF = getDays(BLUETOOTH_COMPLETE_OFF_ZEIT);
					long hours_24_in_millies = 24 * 60 * 60 * 1000;

					if (days_BluetoothOFF == 0) {
						BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT = (BLUETOOTH_COMPLETE_OFF_ZEIT * 100)
								/ hours_24_in_millies;
					} else {
						hours_24_in_millies = hours_24_in_millies
								* (1 + days_BluetoothOFF);
						BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT = (BLUETOOTH_COMPLETE_OFF_ZEIT * 100)
								/ hours_24_in_millies;
					}

					BLUETOOTH_COMPLETE_OFF_ZEIT_STRING = BLUETOOTH_COMPLETE_OFF_ZEIT_STRING
							+ ", "
							+ BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT
							+ "%"
							+ "\n"
							+ context
									.getString(R.string.str_bluetooth_was_off);

				}

			}

		} else {

			boolean START_BLUETOOTH_WAS_ON = false;

			START_BLUETOOTH_WAS_ON = preferences.getBoolean(
					"START_BLUETOOTH_WAS_ON", START_BLUETOOTH_WAS_ON);

			if (START_BLUETOOTH_WAS_ON) {
				toggleBluetoothOnOff(true);
			}

		}

		// DATA SYNC +++

		if (TIME_RULE_DATA_SYNC_OFF_ACTIVE == 1000) {

			// Sync follows the same order as Wi-Fi: forced off, on votes, off votes, stored start
			// state.
			toggleDataSyncOnOff(false);

			// das macht die Funktion
			DATA_SYNC_OFF_ACTIVE = preferences.getBoolean("DATA_SYNC_OFF_ACTIVE",
					DATA_SYNC_OFF_ACTIVE);

			DATA_SYNC_COMPLETE_OFF_ZEIT_STRING = preferences.getString(
					"DATA_SYNC_COMPLETE_OFF_ZEIT_STRING",
					DATA_SYNC_COMPLETE_OFF_ZEIT_STRING);

			DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT = preferences.getLong(
					"DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT",
					DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT);

			DATA_SYNC_ALREADY_OFF = preferences.getBoolean("DATA_SYNC_ALREADY_OFF",
					DATA_SYNC_ALREADY_OFF);

			if (DATA_SYNC_OFF_ACTIVE & DATA_SYNC_ALREADY_OFF) {

				DATA_SYNC_OFF_ZEIT = preferences.getLong("DATA_SYNC_OFF_ZEIT",
						0);

				DATA_SYNC_COMPLETE_OFF_ZEIT = preferences.getLong(
						"DATA_SYNC_COMPLETE_OFF_ZEIT",
						DATA_SYNC_COMPLETE_OFF_ZEIT);

				LocalTime mcurrentTime = new LocalTime(LocalTime.now());
				long currenttime = mcurrentTime.getMillisOfDay();

				long timeDifference = currenttime - DATA_SYNC_OFF_ZEIT;

				if (timeDifference < 0) {

					timeDifference = 24 * 60 * 60 * 1000 + currenttime
							- DATA_SYNC_OFF_ZEIT;
				}

				DATA_SYNC_COMPLETE_OFF_ZEIT = DATA_SYNC_COMPLETE_OFF_ZEIT
						+ timeDifference;

				DATA_SYNC_COMPLETE_OFF_ZEIT_STRING = getTimeString(context,
						DATA_SYNC_COMPLETE_OFF_ZEIT);

				long days_DataSyncOFF = getDays(DATA_SYNC_COMPLETE_OFF_ZEIT);
				long hours_24_in_millies = 24 * 60 * 60 * 1000;

				if (days_DataSyncOFF == 0) {
					DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT = (DATA_SYNC_COMPLETE_OFF_ZEIT * 100)
							/ hours_24_in_millies;
				} else {
					hours_24_in_millies = hours_24_in_millies
							* (1 + days_DataSyncOFF);
					DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT = (DATA_SYNC_COMPLETE_OFF_ZEIT * 100)
							/ hours_24_in_millies;
				}

				DATA_SYNC_COMPLETE_OFF_ZEIT_STRING = DATA_SYNC_COMPLETE_OFF_ZEIT_STRING
						+ ", "
						+ DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT
						+ "%"
						+ "\n"
						+ context.getString(R.string.str_data_sync_was_off);

				editor = preferences.edit();
				editor.putLong("DATA_SYNC_OFF_ZEIT", currenttime);
				editor.putLong("DATA_SYNC_COMPLETE_OFF_ZEIT",
						DATA_SYNC_COMPLETE_OFF_ZEIT);
				editor.commit();

			}

		} else if (count_data_sync_on > 0) {

			if (rule_screen_on_activated & overrule & screen_rule_data_sync) {
				DATA_SYNC_COMPLETE_OFF_ZEIT_STRING = preferences.getString(
						"DATA_SYNC_COMPLETE_OFF_ZEIT_STRING",
						DATA_SYNC_COMPLETE_OFF_ZEIT_STRING);

				DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT = preferences.getLong(
						"DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT",
						DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT);
			} else {
				toggleDataSyncOnOff(true);
			}

		} else if (count_data_sync_off > 0) {

			if (rule_screen_on_activated & overrule & screen_rule_data_sync) {
				DATA_SYNC_COMPLETE_OFF_ZEIT_STRING = preferences.getString(
						"DATA_SYNC_COMPLETE_OFF_ZEIT_STRING",
						DATA_SYNC_COMPLETE_OFF_ZEIT_STRING);

				DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT = preferences.getLong(
						"DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT",
						DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT);
			} else {

				toggleDataSyncOnOff(false);

				DATA_SYNC_COMPLETE_OFF_ZEIT_STRING = preferences.getString(
						"DATA_SYNC_COMPLETE_OFF_ZEIT_STRING",
						DATA_SYNC_COMPLETE_OFF_ZEIT_STRING);

				DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT = preferences.getLong(
						"DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT",
						DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT);

				DATA_SYNC_OFF_ACTIVE = preferences.getBoolean("DATA_SYNC_OFF_ACTIVE",
						DATA_SYNC_OFF_ACTIVE);

				DATA_SYNC_ALREADY_OFF = preferences.getBoolean(
						"DATA_SYNC_ALREADY_OFF", DATA_SYNC_ALREADY_OFF);

				if (DATA_SYNC_OFF_ACTIVE & DATA_SYNC_ALREADY_OFF) {
					DATA_SYNC_OFF_ZEIT = preferences.getLong(
							"DATA_SYNC_OFF_ZEIT", 0);

					DATA_SYNC_COMPLETE_OFF_ZEIT = preferences.getLong(
							"DATA_SYNC_COMPLETE_OFF_ZEIT",
							DATA_SYNC_COMPLETE_OFF_ZEIT);

					LocalTime mcurrentTime = new LocalTime(LocalTime.now());
					long currenttime = mcurrentTime.getMillisOfDay();

					long timeDifference = currenttime - DATA_SYNC_OFF_ZEIT;

					if (timeDifference < 0) {

						timeDifference = 24 * 60 * 60 * 1000 + currenttime
								- DATA_SYNC_OFF_ZEIT;
					}

					DATA_SYNC_COMPLETE_OFF_ZEIT = DATA_SYNC_COMPLETE_OFF_ZEIT
							+ timeDifference;

					DATA_SYNC_COMPLETE_OFF_ZEIT_STRING = getTimeString(
							context,
							DATA_SYNC_COMPLETE_OFF_ZEIT);

					long days_DataSyncOFF = getDays(DATA_SYNC_COMPLETE_OFF_ZEIT);
					long hours_24_in_millies = 24 * 60 * 60 * 1000;

					if (days_DataSyncOFF == 0) {
						DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT = (DATA_SYNC_COMPLETE_OFF_ZEIT * 100)
								/ hours_24_in_millies;
					} else {
						hours_24_in_millies = hours_24_in_millies
								* (1 + days_DataSyncOFF);
						DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT = (DATA_SYNC_COMPLETE_OFF_ZEIT * 100)
								/ hours_24_in_millies;
					}

					DATA_SYNC_COMPLETE_OFF_ZEIT_STRING = DATA_SYNC_COMPLETE_OFF_ZEIT_STRING
							+ ", "
							+ DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT
							+ "%"
							+ "\n"
							+ context
									.getString(R.string.str_data_sync_was_off);

				}

			}

		} else {

			boolean START_DATA_SYNC_WAS_ON = false;
			START_DATA_SYNC_WAS_ON = preferences.getBoolean(
					"START_DATA_SYNC_WAS_ON", START_DATA_SYNC_WAS_ON);

			if (START_DATA_SYNC_WAS_ON) {
				toggleDataSyncOnOff(true);
			}
		}

		// The notification is refreshed after every run, so its icon follows the current Wi-Fi
		// connection and its uptime text advances.
		setMyNotification(context, getString(R.string.str_service_runs));

	}

	/**
	 * Plays the on or off sound when WLAN_SOUND is true, using the static context.
	 * MediaPlayer.create returns null when it cannot build a player, which ends in the catch; each
	 * player is reset and released once playback completes.
	 */
	private static void playWlanBeep(final boolean OnOff) {

		if (WLAN_SOUND) {

			MediaPlayer mp_beep;

			if (OnOff) {

				try {

					mp_beep = MediaPlayer.create(context, R.raw.beephigh_wlan_on);
					mp_beep.start();

					mp_beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp_beep) {
							mp_beep.reset();
							mp_beep.release();
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {

				try {

					mp_beep = MediaPlayer.create(context,
							R.raw.beephigh_wlan_off);
					mp_beep.start();

					mp_beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp_beep) {
							mp_beep.reset();
							mp_beep.release();
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
	}

}
