/*
 * Runs the main screen of a rule-driven switcher for WLAN, mobile data, Bluetooth and account
 * sync. The screen has three pager pages: a status page (FirstFragment), a new-rule form
 * (SecondFragment) and a settings page (ThirdFragment), plus a navigation drawer and a service
 * start/stop control. initAll loads preferences into static fields, seeds the rules database,
 * builds the pager and action bar, and records the switch states before a service runs so they can
 * be restored on stop or exit. Fragments, row listeners and helpers share state through those
 * static fields and views, and call the activity's static helpers such as startMyService,
 * setNormalActionBar and setToggleLeiste. Rules live in a RulesDatabaseHandler, and the service
 * counts as running when its class name appears among the running services.
 */
package de.melvono.wlan_o_matic_pro;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.api.IMapController;
import org.osmdroid.bonuspack.overlays.MapEventsOverlay;
import org.osmdroid.bonuspack.overlays.MapEventsReceiver;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

/**
 * Main activity of WLAN o  Matic. The main screen holds the status, rules and settings pages, the
 * drawer, and the service on/off controls.
 *
 * Most state lives in static fields, so the fragments, every rule row, their listeners and the
 * other classes of the package share it without holding an instance, and it outlives any one
 * instance of this Activity; the values below are only start defaults. Fields must be set before
 * a page uses them. The view fields stay null until their fragment has created its view, and each
 * new view from onCreateView overwrites them.
 */
public class WLAN_o_MaticProActivity extends FragmentActivity {

	/**
	 * Timer that resets the close flag once the back button
	 * was not pressed a second time in time.
	 */
	private class MyBackPressCount extends CountDownTimer {
		/**
		 * Hands both durations straight to CountDownTimer. The activity builds this timer with
		 * 2500 ms and 1000 ms, so a second back press must arrive within 2.5 seconds of the first
		 * to close the app.
		 */
		public MyBackPressCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Clearing the flag means the next back press shows the "press again" prompt instead
			// of closing. onKeyDown sets the flag to true at the moment it starts this timer, so
			// the two form a short window.
			WLAN_o_MaticProActivity.this.can_close = false;
		}

		/**
		 * Ticks carry no work; only the end of the countdown matters, because that is when the
		 * close window expires.
		 */
		@Override
		public void onTick(long millisUntilFinished) {}
	}

    /**
     * Set to the activity in onCreate, then overwritten by FirstFragment.onCreateView with its
     * container's context. Static helpers such as isMobileDataEnabled, playWlanBeep,
     * setToggleLeiste and the dialogs read it, so it must be set before any of them runs.
     */
    public static Context context;
	
	/**
	 * Holds resource names read from the ns_menu_items string array in _initMenu; each name is
	 * turned into a string id at run time with getIdentifier.
	 */
	private String[] menuItems;
	/**
	 * Icons matched by index to menuItems. The entry at index 3 is not shown, because _initMenu
	 * turns the fourth item into an empty header. The array must have at least as many entries as
	 * menuItems has names, since it is indexed by the same counter.
	 */
	private int[] menuIcons = { android.R.drawable.ic_menu_help, android.R.drawable.ic_menu_info_details,
			R.drawable.ic_menu_disclaimer, R.drawable.leer, android.R.drawable.ic_menu_close_clear_cancel };
	
	private DrawerLayout mDrawer; 
	private ListView mDrawerList;
	/**
	 * Keeps drawerOpen in step with the drawer and draws the drawer icon in the action bar; its
	 * state is synced in onPostCreate.
	 */
	private CustomActionBarDrawerToggle mDrawerToggle;
	
	/**
	 * Static so that static helpers such as setNormalActionBar can read the current page. Page
	 * indexes are 0 status, 1 rules form, 2 settings.
	 */
	public static ViewPager mViewPager;

	/** DPI value of high density screens */
	public static final int DENSITY_HIGH = 240;

	/**
	 * Custom action bar view holding the Done and Cancel buttons of the new-rule form.
	 * setNewRuleActionbar shows it and setNormalActionBar hides it; the click handlers are
	 * attached once in initAll.
	 */
	static View mainview;
	/**
	 * Saved in onCreateOptionsMenu. hideOption and showOption do nothing until it is set, so early
	 * calls to the action bar helpers only change the bar, not the items.
	 */
	private static Menu menu;


    /**
     * Map of the rules form, set by SecondFragment.initMapOSM. The Done handler removes the placed
     * marker from its overlays when a rule is saved.
     */
    static MapView myOpenMapView;
	public static String PREF_FILE_NAME_TB = "preffile_tb";
	/**
	 * Whether the rules overview block on the status page is expanded. Loaded in initAll and saved
	 * under the same key by the block's arrow toggle.
	 */
	static boolean TB_RULES_OVERVIEW = false;
	
	/**
	 * Reassigned in many places before a read or write; every reassignment opens the same
	 * PREF_FILE_NAME file. setStatusScreenRuleOri, setStatusScreenRule, setMyStatus and the
	 * settings page read it without reassigning, so initAll must have set it first.
	 */
	static SharedPreferences	preferences = null;
	/**
	 * Editor taken from preferences just before each group of writes; every write group ends with
	 * commit, which saves synchronously.
	 */
	static SharedPreferences.Editor editor = null;
    
    public static String PREF_FILE_NAME = "preffile";	//Preference Dateiname
	
	/**
	 * Settings flags. Each start value is only the default passed to getBoolean in initAll, and
	 * each switch on the settings page writes its flag back under a key with the same name.
	 */
	static boolean				AUTOBOOT = false;
	static boolean				AUTOLEARN = true;
	static boolean				SHOW_NOTIFICATION = true;
	static boolean				SHOW_NOTIFICATION_ICON = true;
	/**
	 * When false, the service image button is hidden at start, and its bounce and status-page
	 * fade-in are skipped.
	 */
	static boolean				SHOW_SERVICE_ICON = true;
	/**
	 * Whether the statistics panel on the status page is expanded; written by its arrow toggle.
	 */
	static boolean SHOW_STATISTIC = false;

    /**
     * When true, stopping the service from the status page, a double back press, or destroying the
     * activity puts WLAN, mobile data, Bluetooth and sync back to the states stored under the
     * START_*_WAS_ON keys.
     */
    static boolean RESTORE_ORIGINAL_SETTINGS = true;
	/**
	 * Polling interval in seconds. The settings slider keeps it at 5 or more and saves it under
	 * INTERVAL_SECONDS; a running service is restarted when it changes.
	 */
	static int					INTERVAL_SECONDS = 25;
	/**
	 * Location accuracy in meters from its settings slider, at least 10; saved under
	 * POSITION_DISTANCE.
	 */
	static int					POSITION_DISTANCE = 100;
	/**
	 * Stored in preferences as an alpha from 0 to 255, where 0xff is opaque. The settings page
	 * turns it into a 0 to 100 transparency percent for its slider and back again on release, so
	 * this field holds the alpha or the percent depending on which code ran last.
	 */
	static int					WIDGET_TRANSPARENCY = 0xff;
	static boolean SHOW_WELCOME = true;
	/**
	 * Set true by the user's start actions just before startMyService. startMyService then resets
	 * the statistics and the stored start states once and clears the flag, so restarts triggered
	 * by setting changes keep the running totals.
	 */
	static boolean MAIN_START = false;

    static boolean WLAN_SOUND = false;	 // WLAN-Sound gerne?
	/**
	 * Minimum movement in meters chosen on the settings page, at least 10, saved as a long.
	 */
	static long 		MIN_DISTANCE_CHANGE_FOR_UPDATES = 100;
	/**
	 * The settings slider keeps this at 1 minute or more before saving it as a long.
	 */
	static long 		MIN_TIME_BW_UPDATES = 10;  // 10 Minuten
	/**
	 * Switch states recorded before the service takes over. They are written to preferences when
	 * the app opens with no service running and when a user start goes through startMyService, and
	 * the restore paths read them back from there.
	 */
	static boolean START_WLAN_WAS_ON = false;
	static boolean START_MOBILE_DATA_WAS_ON = false;
	static boolean START_BLUETOOTH_WAS_ON = false;
	static boolean START_DATA_SYNC_WAS_ON = false;
    /**
     * False when the SIM is absent or its state is unknown. Then no cell listener is registered
     * and the mobile data statistic shows a no-phone text.
     */
    static boolean HAVE_TELEPHONY = true;
	static int SERVICE_RESTARTS = 0;
	/**
	 * Value stored in a rule's activated column for an active rule; inactive rules store "0".
	 * Checks use both equals and contains against it.
	 */
	static String ACTIVATED = "1";

	/*
	 * Data for Circular Progressbar
	 */
	static String SERVICE_START_ZEIT = null;
	static boolean SERVICE_RUNS = false;

	/**
	 * Per-switch statistics: *_COMPLETE_OFF_ZEIT totals the milliseconds a switch was off,
	 * *_OFF_ZEIT is the time of day in milliseconds it went off, and the percent and string are
	 * what the status page shows. The same group repeats below for mobile data, Bluetooth and
	 * sync.
	 */
	static String WLAN_COMPLETE_OFF_ZEIT_STRING = "-";
	static long WLAN_COMPLETE_OFF_ZEIT = 0L;
	static long WLAN_OFF_ZEIT = 0L;
	static long WLAN_ON_ZEIT = 0L;
	/**
	 * Share of the covered days that WLAN was off, as a whole number for the circular bar.
	 */
	static long WLAN_COMPLETE_OFF_TIME_IN_PERCENT = 0L;
	/**
	 * setMyStatus adds the time since WLAN_OFF_ZEIT to the shown total only when both this flag
	 * and WLAN_OFF_ACTIVE are true.
	 */
	static boolean WLAN_ALREADY_OFF = false;
	static boolean WLAN_OFF_ACTIVE = false;

    // Mobile data off times
    static String MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING = "-";
	/**
	 * Mobile data counterparts of the WLAN statistics above, read and shown the same way.
	 */
	static long MOBILE_DATA_COMPLETE_OFF_ZEIT = 0L;
	static long MOBILE_DATA_OFF_ZEIT = 0L;
	static long MOBILE_DATA_ON_ZEIT = 0L;
	static long MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT = 0L;
	static boolean MOBILE_DATA_ALREADY_OFF = false;
	static boolean MOBILE_DATA_OFF_ACTIVE = false;

    // Bluetooth off times
    static String BLUETOOTH_COMPLETE_OFF_ZEIT_STRING = "-";
	/**
	 * Bluetooth counterparts of the WLAN statistics above.
	 */
	static long BLUETOOTH_COMPLETE_OFF_ZEIT = 0L;
	static long BLUETOOTH_OFF_ZEIT = 0L;
	static long BLUETOOTH_ON_ZEIT = 0L;
	static long BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT = 0L;
	static boolean BLUETOOTH_ALREADY_OFF = false;
	static boolean BLUETOOTH_OFF_ACTIVE = false;

    // Data sync off times
    static String DATA_SYNC_COMPLETE_OFF_ZEIT_STRING = "-";
	/**
	 * Data sync counterparts of the WLAN statistics above.
	 */
	static long DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT = 0L;
	static long DATA_SYNC_COMPLETE_OFF_ZEIT = 0L;
	static long DATA_SYNC_OFF_ZEIT = 0L;
	static long DATA_SYNC_ON_ZEIT = 0L;
	static boolean DATA_SYNC_OFF_ACTIVE = false;
	static boolean DATA_SYNC_ALREADY_OFF = false;
	/**
	 * Set by the screen-rule scans when an active screen on/off rule covers that switch;
	 * setMyStatus then skips that switch's statistic and leaves it to setStatusScreenRuleOri.
	 */
	static boolean screen_rule_wlan = false;
	static boolean screen_rule_mobile_data = false;
	static boolean screen_rule_bluetooth = false;
	static boolean screen_rule_data_sync = false;
	/**
	 * Pull-to-refresh container of the status page; setMyRules turns its spinner off at the end.
	 */
	static SwipeRefreshLayout swipeLayout = null;
	/**
	 * Circular bars on the status page, assigned in FirstFragment.onCreateView. Static helpers
	 * animate them, so they must exist before setMyStatus or startMyService runs.
	 */
	static CircularProgressBar cp_wlan = null;
	static CircularProgressBar cp_mobile_data = null;
	static CircularProgressBar cp_bluetooth = null;
	static CircularProgressBar cp_data_sync = null;
	static CircularProgressBar cp_battery = null;
	/**
	 * Rule type codes stored in the rule type column. Many checks use contains(), which for these
	 * one-character codes matches only the equal value.
	 */
	static String RULE_CELLID = "1";
    static String RULE_TIME = "2";
	static String RULE_POSITION = "3";
	static String RULE_SCREEN_ON_OFF = "4";
	static String RULE_GO_ONLINE = "5";
	static String RULE_BATTERY_CAPACITY = "6";
	/**
	 * Container of the rule rows on the status page. setMyRules appends one row per rule and
	 * deleteRuleView removes the last count children.
	 */
	static LinearLayout ll_rules_list = null;
	/**
	 * Scroll view around the rule rows of the status page. SecondFragment has its own instance
	 * field of the same name for the form's scroll view.
	 */
	static ScrollView sv_rules = null;
	/**
	 * Start and stop panels below the status page. The code shows one and hides the other,
	 * depending on whether the service is running.
	 */
	private static FrameLayout fl_view_enable = null;
	private static FrameLayout fl_view_disable = null;
	/**
	 * Quick-toggle tiles. initAll looks them up in the activity layout, and
	 * FirstFragment.onCreateView replaces them with the ones in its own view, so after that
	 * setToggleLeiste recolors the status-page tiles.
	 */
	private static ImageView iv_toggle_wlan = null;
	private static ImageView iv_toggle_mobile_data = null;
	private static ImageView iv_toggle_bluetooth = null;
	private static ImageView iv_toggle_data_sync = null;

	// ToggleButton
	static ToggleButton tb_position = null;
	static ToggleButton tb_time = null;

	// Locationbutton
	public static ToggleButton tb_current_position = null;
	/**
	 * Marker option of the form's position pair; the _sd fields below are the matching pair inside
	 * the map drawer. Their listeners mirror each other so both pairs show the same choice.
	 */
	public static ToggleButton tb_marker_position = null;
	public static ToggleButton tb_current_position_sd = null;
	public static ToggleButton tb_marker_position_sd = null;
	/**
	 * Row shown once a rule name is typed; Done and Cancel hide it again.
	 */
	static LinearLayout ll_which_rule = null;
	/**
	 * Summary row shown once the chosen rule type has enough data, such as both times or a
	 * position.
	 */
	static LinearLayout ll_which_deactivated = null;
	static LinearLayout ll_time_control = null;
	static LinearLayout ll_location_control = null;
	static LinearLayout ll_time = null;
	static LinearLayout ll_location = null;

	// EditText
	public static EditText ed_newrulename = null;

	// Position texts of the side view
	public static TextView tv_current_position_sd = null;
	/**
	 * Marker position text inside the map drawer, kept equal to tv_new_position.
	 */
	public static TextView tv_new_position_sd = null;

	// Position of Current Location Button
	public static TextView tv_current_position = null;

	// Position of New Location Button
	public static TextView tv_new_position = null;
	/**
	 * Show "--:-- h" until a time is picked; the end-time handler checks the start text for "--"
	 * to know whether a start time was chosen.
	 */
	public static TextView tv_start_time = null;
	public static TextView tv_end_time = null;
	public static TextView tv_start_and_endtime = null;

    static TextView tv_battery = null;		//Battery-TextView
	/**
	 * Service start/stop button in the activity layout; its background shows the on or off state.
	 */
	public static ImageButton ib_symbol = null;
	static Switch sw_service_start_at_boot;	
	static Switch sw_wlan_sound = null;
	static Switch sw_auto_learning = null;
	static Switch sw_notification = null;
	static Switch sw_notification_icon = null;
	static Switch sw_show_service_symbol = null;
	/**
	 * Last rule row inflated by setMyRules; each loop step overwrites it.
	 */
	static View customView = null;
	/**
	 * Inflater from the application context, used to build rule rows.
	 */
	static LayoutInflater linflater = null;

	// Map
	public static SlidingDrawer sd_map = null;

	// Position of the marker
	public static GeoPoint myMarkerposition = null;


	// Current position of the device
    public static GeoPoint myPosition = null;
	/**
	 * Chosen start and end as milliseconds since midnight, -1 while not chosen;
	 * addRuleTimeToDatabase checks for -1. Example: 22:30 is 22.5 × 3600000 = 81000000.
	 */
	static long startTimeInMillies = -1;
	static long endTimeInMillies = -1L;
	
	/**
	 * False while the map drawer is open. The form's scroll view touch listener returns
	 * !scrollEnable, consuming touches so the map can be dragged.
	 */
	static boolean scrollEnable = true;
	/**
	 * True while a new rule is being edited, set by setNewRuleActionbar. Back, Exit and onDestroy
	 * then warn and jump to the rules page instead of closing.
	 */
	static boolean new_rule_is_activ = false;

	// My ActionBar
	static ActionBar my_bar = null;

	// Datenbank Handler
	static RulesDatabaseHandler rules_database = null;
	/**
	 * Minutes between online phases and the length of each, for the go-online rule. setMyRules
	 * loads them from the rule, and the +/- buttons clamp them to 30..720 and 1..60.
	 */
	static int onlineInterval = 120;
	static int onlineDuration = 10;

    // First fragment UI elements
    static TextView tv_status = null; // Switch status: Service active or not
    static TextView tv_rules = null; // list with rules
	static TextView tv_rules_headline = null;
    static ImageView iv_status = null; // Symbol for swicht status

	// Button
	static Button bu_starttime = null;
	static Button bu_endtime = null;

	// ImageView
	static ImageView iv_rule_position = null;
	/**
	 * Type icons of the form, colored blue for the chosen type and grey otherwise.
	 */
	static ImageView iv_rule_time = null;

	// ToggleButton - week_days
	static ToggleButton tb_monday = null;
	static ToggleButton tb_tuesday = null;
	static ToggleButton tb_wednesday = null;
	static ToggleButton tb_thursday = null;
	static ToggleButton tb_friday = null;
	static ToggleButton tb_saturday = null;
	static ToggleButton tb_sunday = null;
	/**
	 * Status page panels that the refresh actions fade out and back in.
	 */
	static FrameLayout fl_statistic = null;
	static FrameLayout fl_statistic_main = null;
	static FrameLayout fl_rule_main = null;
	static ToggleButton tb_statistic_arrow = null;
	static ToggleButton tb_rules_overview_arrow = null;

    // statistic text views
    static TextView tv_wlan_statistic = null;
	static TextView tv_mobile_data_statistic = null;
	static TextView tv_bluetooth_statistic = null;
	static TextView tv_data_sync_statistic = null;

	/**
	 * Picker state as minutes since midnight (hour × 60 + minute) and as hour and minute; hour -1
	 * means not chosen. SecondFragment has instance fields of the same names, which its code uses,
	 * while FirstFragment's row pickers use these statics.
	 */
	static int myPickerStartTime = 0;
	static int myPickerStartHour = -1;
	static int myPickerStartMinute = 0;
	static int myPickerEndTime = 0;
	static int myPickerEndHour = -1;
	static int myPickerEndMinute = 0;

	/**
	 * Number of rule rows currently in ll_rules_list. setMyRules resets and increments it,
	 * deleteRuleView uses it to remove them, and the scroll listener loops over it.
	 */
	static int count = 0;

	// OpenMap
	static Marker myMarker = null;

    static long LAST_CHARGE_TIME_IN_MILLIES = 0;	//Aktuelle Ladezeit in Millisekunden
    
    static int LAST_CHARGE_BATTERY_PERCENT = 0;		//Aktuelle Akkuladung in Prozent
    
    /**
     * ReadBatteryStatus estimates remaining battery time only when this stored value is 2.
     */
    static int CURRENTLY_CHARGE_STATE = 0;		//Aktueller Ladezustand
    
    static String myBatteryTime = null;		//Akkulaufzeit

    /**
     * Set true when the database file is missing at start; the first qualifying cell change then
     * stores a new cell rule and clears it.
     */
    boolean database_existiert = false;		//Wird Regeldatenbank gerade neu aufgebaut (Für CellID)
    
    public MyPhoneStateListener phoneStateListener = null;		//ChangeListener für CellID
    
    public TelephonyManager telephonyManager = null;		//Telefon-Zugriff
    
    public CellLocation mCellLocation = null;			//Aktuelle CellID
	/**
	 * Row that is faded out on the rules and settings pages and faded back in on the status page.
	 */
	private LinearLayout ll_cancel_start = null;
	private Button bu_tab_status = null;
	private Button bu_tab_rules = null;
	private Button bu_tab_settings = null;
	/**
	 * Reused on every touch to hold the rule-name field's screen bounds, so no rectangle is
	 * allocated per event.
	 */
	private Rect mRect = new Rect();
	String aktuellerSSID = "unknown";
	/**
	 * True during the 2.5 seconds after a first back press; a second press inside that window
	 * closes the activity.
	 */
	private boolean can_close = false;
	private MyBackPressCount counter_backbutton = new MyBackPressCount(2500L, 1000L);
	/**
	 * Tracked from the toggle callbacks, onPrepareOptionsMenu, and the home and back handlers.
	 */
	private boolean drawerOpen = false;
	
	/**
	 * Runs on creation of the Activitiy
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
    	// The theme is set before super.onCreate so the first views are built with it.
    	setTheme(R.style.Wlanomatic);	 
	    super.onCreate(savedInstanceState);
		// Stored before initAll because the static helpers it calls read context.
		context=this; // Activity context
		
		try {
			
			// Creates the app folders on external storage; an IOException is swallowed and
			// start-up continues.
			makeDir();
			
		} catch (IOException e) {
		}
		
		// Does the whole start-up: preferences, database, views, listeners and start-state
		// recording.
		initAll();
 		
 				
	}

	// Initalisieren
	private void initAll() {

		// Set orientation
		if (!isTabletDevice()) {
			// Phones are locked to portrait; devices whose diagonal is 5.7 inches or more, as
			// measured by isTabletDevice, may rotate.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Init preferences
		preferences = getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		// Each getter below falls back to the field's current value when the key is missing, so a
		// first run uses the start values declared above.
		SHOW_WELCOME = preferences.getBoolean("SHOW_WELCOME", SHOW_WELCOME);

		AUTOBOOT = preferences.getBoolean("AUTOBOOT", AUTOBOOT);
		AUTOLEARN = preferences.getBoolean("AUTOLEARN", AUTOLEARN);
		SHOW_NOTIFICATION = preferences.getBoolean("SHOW_NOTIFICATION",
				SHOW_NOTIFICATION);
		SHOW_NOTIFICATION_ICON = preferences.getBoolean(
				"SHOW_NOTIFICATION_ICON", SHOW_NOTIFICATION_ICON);
		SHOW_SERVICE_ICON = preferences.getBoolean("SHOW_SERVICE_ICON",
				SHOW_SERVICE_ICON);
		SHOW_STATISTIC = preferences.getBoolean("SHOW_STATISTIC",
				SHOW_STATISTIC);

		// Expanded state of the rules overview block, applied by FirstFragment when its view is
		// built.
		TB_RULES_OVERVIEW = preferences.getBoolean("TB_RULES_OVERVIEW",
				TB_RULES_OVERVIEW);

		// Restore and widget settings; WIDGET_TRANSPARENCY is loaded here as the 0..255 alpha.
		RESTORE_ORIGINAL_SETTINGS = preferences.getBoolean(
				"RESTORE_ORIGINAL_SETTINGS", RESTORE_ORIGINAL_SETTINGS);
		WIDGET_TRANSPARENCY = preferences.getInt("WIDGET_TRANSPARENCY",
				WIDGET_TRANSPARENCY);

		WLAN_SOUND = preferences.getBoolean("WLAN_SOUND", WLAN_SOUND);

		// Statistic texts and percents saved by the service or earlier runs; the status page shows
		// them before any refresh.
		WLAN_COMPLETE_OFF_ZEIT_STRING = preferences.getString(
				"WLAN_COMPLETE_OFF_ZEIT_STRING",
				WLAN_COMPLETE_OFF_ZEIT_STRING);
		WLAN_COMPLETE_OFF_TIME_IN_PERCENT = preferences.getLong(
				"WLAN_COMPLETE_OFF_TIME_IN_PERCENT",
				WLAN_COMPLETE_OFF_TIME_IN_PERCENT);

		MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING = preferences.getString(
				"MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING",
				MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING);
		MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT = preferences.getLong(
				"MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT",
				MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT);

		BLUETOOTH_COMPLETE_OFF_ZEIT_STRING = preferences.getString(
				"BLUETOOTH_COMPLETE_OFF_ZEIT_STRING",
				BLUETOOTH_COMPLETE_OFF_ZEIT_STRING);
		BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT = preferences.getLong(
				"BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT",
				BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT);
		
		DATA_SYNC_COMPLETE_OFF_ZEIT_STRING = preferences.getString(
				"DATA_SYNC_COMPLETE_OFF_ZEIT_STRING",
				DATA_SYNC_COMPLETE_OFF_ZEIT_STRING);
		DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT= preferences.getLong(
				"DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT",
				DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT);

		// Timing and distance settings used by the service; the settings page shows these values
		// on its sliders.
		INTERVAL_SECONDS = preferences.getInt("INTERVAL_SECONDS",
				INTERVAL_SECONDS);
		POSITION_DISTANCE = preferences.getInt("POSITION_DISTANCE",
				POSITION_DISTANCE);
		MIN_TIME_BW_UPDATES = preferences.getLong("MIN_TIME_BW_UPDATES",
				MIN_TIME_BW_UPDATES);
		MIN_DISTANCE_CHANGE_FOR_UPDATES = preferences.getLong(
				"MIN_DISTANCE_CHANGE_FOR_UPDATES", MIN_DISTANCE_CHANGE_FOR_UPDATES);

		// Prüfe Telephony
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// SIM state decides whether phone features such as cell learning and mobile data
		// statistics are used.
		int simInfo = telephonyManager.getSimState();
		// An absent SIM or an unknown SIM state counts as no telephony; any other state counts as
		// having it.
		if (simInfo == TelephonyManager.SIM_STATE_ABSENT
				| simInfo == TelephonyManager.SIM_STATE_UNKNOWN) {
			HAVE_TELEPHONY = false;
		} else {
			HAVE_TELEPHONY = true;
		}

		// Init DataBase
		rules_database = new RulesDatabaseHandler(this, null, null, 1);
		
		
		// The file check sits in the try because it can throw IOException; an exception shows the
		// database error toast and skips the seeding below.
		try {
			// A missing file means a fresh database, which is seeded with three rules: a screen
			// on/off rule, a go-online rule and a nightly time rule.
			if (!doesDatabaseExist(this)) {
				database_existiert = true;
				// Rules arguments are name, cell id, SSID, type, start, end, longitude, latitude,
				// activated, nets. This screen rule is stored inactive ("0"); its nets "81"
				// contain the digit 1 for WLAN and 8 for an expanded row.
				rules_database.addRules(new Rules(
						this.getString(R.string.str_rule_screen), "-1", "-1", RULE_SCREEN_ON_OFF, "-1", "-1", "-1", "-1", "0",
						"81"));
				// Go-online rule: start holds the interval (120) and end the duration (10), both
				// in minutes; nets "4321" covers all four switches. It is stored inactive.
				rules_database
						.addRules(new Rules(
								this.getString(R.string.str_rule_go_online), "-1", "-1",
								RULE_GO_ONLINE, "120", "10", "-1", "-1", "0",
								"4321"));
				// Night rule: start 84600000 ms is 23:30 and end 21600000 ms is 06:00. The end
				// string then carries seven day flags and their count, here all days and 7.
				rules_database
						.addRules(new Rules(
								this.getString(R.string.str_night_shutdown), "-1", "-1",
								RULE_TIME, "84600000",
								"21600000*1*1*1*1*1*1*1*7", "-1", "-1", "0",
								"4321"));
						

				// Cell learning starts only for a fresh database with telephony; the listener adds
				// a cell rule on the first qualifying cell change.
				if (HAVE_TELEPHONY) {
					phoneStateListener = new MyPhoneStateListener();
					// A fresh manager is fetched for the listener registration; it is the same
					// system service as above.
					telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					telephonyManager.listen(phoneStateListener,
							PhoneStateListener.LISTEN_CELL_LOCATION);
				}
			} else {
				// Existing database: Prüfe ob Online Regel schon existiert

				boolean rule_exists = false;

				// Existing database: re-adds the go-online rule when no stored rule has that type,
				// so older databases gain it.
				List<Rules> rules = rules_database.getAllEntries();
				for (Rules myRules : rules) {
					// contains matches the one-character type code exactly for the codes defined
					// here.
					if (myRules.getRuleType().contains(RULE_GO_ONLINE))
						rule_exists = true;
				}
				if (!rule_exists)
					rules_database
							.addRules(new Rules(this.getString(R.string.str_rule_go_online), "-1", "-1",
									RULE_GO_ONLINE, "120", "10", "-1", "-1",
									"0", "4321"));

			}
		} catch (IOException e) {
			// Any IOException from the check or the inserts ends here with a short error toast.
			Toast.makeText(context, context.getString(R.string.str_database_error),
					Toast.LENGTH_SHORT).show();
		}

		// Inflate MainMenu
		mainview = ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.actionbar_custom_view_done_cancel, null);

		// Sets the layout before any findViewById below; every lookup that follows depends on it.
		setContentView(R.layout.main_nav_drawer);

		// On KitKat and later the status bar becomes translucent, so the drawer layout is pushed
		// down by 74 dp and given the dark blue background. Example: at density 2.0 the top margin
		// is 148 pixels.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);

			View ll_main = findViewById(R.id.drawer_layout);

			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);

			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) ll_main
					.getLayoutParams();
			float scale = dm.density;
			// Converts 74 density-independent pixels to pixels; the cast drops any fraction.
			int marginInPx = (int) (scale * 74);

			mlp.topMargin = marginInPx;
			ll_main.setLayoutParams(mlp);

			ll_main.setBackgroundColor(getResources().getColor(R.color.dark_blue));

		}

		// The drawer starts closed.
		drawerOpen = false;

		// These tiles are replaced later by the ones in FirstFragment's view.
		iv_toggle_wlan = (ImageView) findViewById(R.id.imageview_toggle_wlan);
		iv_toggle_mobile_data = (ImageView) findViewById(R.id.imageview_toggle_mobile_data);
		iv_toggle_bluetooth = (ImageView) findViewById(R.id.imageview_toggle_bluetooth);
		iv_toggle_data_sync = (ImageView) findViewById(R.id.imageview_toggle_data_sync);

		// Drawer with a shadow on its start edge.
		mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawer.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		
		// Fills the drawer list and attaches its click handler; the home and back handling later
		// open and close this list.
		_initMenu();
		// The toggle keeps drawerOpen updated and is registered as the drawer listener next.
		mDrawerToggle = new CustomActionBarDrawerToggle(this, mDrawer);
		
        mDrawer.setDrawerListener(mDrawerToggle);
		
		
		mViewPager = (ViewPager) this.findViewById(R.id.viewPager);
		// Pages come from MyPagerAdapter: status, rules form and settings.
		mViewPager.setAdapter(new MyPagerAdapter(
				getSupportFragmentManager()));
		
		// With a limit of 4 all three pages stay created, so the static views each fragment
		// assigns in onCreateView stay valid while switching pages.
		mViewPager.setOffscreenPageLimit(4);

		// Inflater used by setMyRules to build rule rows.
		linflater = (LayoutInflater) getApplicationContext().getSystemService(
				LAYOUT_INFLATER_SERVICE);

		// Tablets get a 15 pixel margin around the pager on top, left and right.
		if (isTabletDevice()) {
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mViewPager
					.getLayoutParams();
			mlp.topMargin = 15;
			mlp.leftMargin = 15;
			mlp.rightMargin = 15;
			mViewPager.setLayoutParams(mlp);

		}

		// get Row Cancel START
		ll_cancel_start = (LinearLayout) findViewById(R.id.linearlayout_cancel_start);

		// Interface SERVICE

		fl_view_enable = ((FrameLayout) this
				.findViewById(R.id.framelayout_startservice));
		// Start and stop panels; their click handlers follow below.
		fl_view_disable = ((FrameLayout) this
				.findViewById(R.id.framelayout_stopservice));
		// Service button; hidden when the settings say the service icon should not show.
		ib_symbol = (ImageButton) this
				.findViewById(R.id.imagebutton_service_symbol);

		if (!SHOW_SERVICE_ICON)
			ib_symbol.setVisibility(View.GONE);

		// The custom Done/Cancel view is attached once here and then shown or hidden by the two
		// action bar helpers.
		my_bar = getActionBar();

		my_bar.setCustomView(mainview, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));

		// Uses mViewPager and my_bar set above. The menu is not created yet, so only the bar
		// itself is changed here.
		setNormalActionBar();

		// Show Welcome
		if (SHOW_WELCOME) {

			// Shows the welcome dialog until the user ticks its don't-show toggle.
			showWelcome();

		}

		// ActionBar_Custom "Done"

		mainview.findViewById(R.id.actionbar_done).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						// Done: saves the form as a time or position rule. A failed check returns
						// early and keeps the form; otherwise the form is cleared and the rule
						// list rebuilt. It works through the singleton instances of both
						// fragments.
						SecondFragment fragment = SecondFragment.getInstance();
						
						// Closes the map drawer first so the saved form is visible again.
						if (sd_map.isOpened())
							sd_map.animateClose();
						
						FirstFragment firstFragment = FirstFragment.getInstance();

						// RULE TIME
						if (tb_time.isChecked()) {

							// addRuleTimeToDatabase shows its own message and returns false on a
							// missing entry, leaving the form for correction.
							if (!fragment.addRuleTimeToDatabase())
								return;
							else {
								// Removes the existing rows so setMyRules at the end rebuilds the
								// list with the new rule.
								firstFragment.deleteRuleView();
							}

							// RULE Position
						} else if (tb_position.isChecked()) {
							// Position rule: the same pattern, validated by
							// addRulePositionToDatabase.
							if (!fragment.addRulePositionToDatabase())
								return;
							else {
								firstFragment.deleteRuleView();
							}
						} else {
							// Neither type chosen: a toast is shown and the code continues to the
							// clearing below.
							Toast.makeText(WLAN_o_MaticProActivity.this,
									WLAN_o_MaticProActivity.this
											.getString(R.string.str_error_no_rule),
									Toast.LENGTH_SHORT).show();

						}

						// Aufräumen
						tv_start_time.setText("--:-- h");
						// Resets the form to its empty state; the "--:-- h" text is what the
						// pickers test for an unset time.
						tv_end_time.setText("--:-- h");
						// -1 marks both times as unset for the next validation.
						startTimeInMillies = -1;
						endTimeInMillies = -1L;
						tb_position.setChecked(false);
						tb_time.setChecked(false);
						tb_current_position.setChecked(false);
						tb_marker_position.setChecked(false);
						tv_new_position.setText(context
								.getString(R.string.str_marker_position));
						tv_current_position.setText(context
								.getString(R.string.str_current_position));
						tv_start_and_endtime.setText(context
								.getString(R.string.str_no_start_and_endtime));
						tb_current_position_sd.setChecked(false);
						tb_marker_position_sd.setChecked(false);
						tv_new_position_sd.setText(context
								.getString(R.string.str_marker_position));
						tv_current_position_sd.setText(context
								.getString(R.string.str_current_position));
						// Hides the row that appeared when a name was typed.
						ll_which_rule.setVisibility(View.GONE);

						// Aufräumen_ENDE

						// Setze ActionBar auf START
						setNormalActionBar();

						// Removes the placed marker from the map and forgets its position, so the
						// next position rule needs a new marker.
						if (myMarker != null) {
							myMarker.hideInfoWindow();
							myOpenMapView.getOverlays().remove(myMarker);

						}
						myMarkerposition = null;

						// Cleared after the bar change, since setNormalActionBar does not touch
						// this flag.
						new_rule_is_activ = false;
						
						// Rebuilds the rows removed above and refreshes the status counters.
						firstFragment.setMyRules();

					}
				});

		// AbctionBar Abbruch
		mainview.findViewById(R.id.actionbar_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						// Aufräumen
						ed_newrulename.setText("");
						tv_start_time.setText("--:-- h");
						tv_end_time.setText("--:-- h");
						startTimeInMillies = -1;
						endTimeInMillies = -1L;
						tb_position.setChecked(false);
						tb_time.setChecked(false);
						tb_current_position.setChecked(false);
						tb_marker_position.setChecked(false);
						tv_new_position.setText(context
								.getString(R.string.str_marker_position));
						tv_current_position.setText(context
								.getString(R.string.str_current_position));
						tv_start_and_endtime.setText(context
								.getString(R.string.str_no_start_and_endtime));
						tb_current_position_sd.setChecked(false);
						tb_marker_position_sd.setChecked(false);
						tv_new_position_sd.setText(context
								.getString(R.string.str_marker_position));
						tv_current_position_sd.setText(context
								.getString(R.string.str_current_position));

						// Leaves the new-rule mode and restores the menu for the current page.
						setNormalActionBar();
						new_rule_is_activ = false;

						// Closes the map drawer if it was open.
						if (sd_map.isOpened()) {
							sd_map.animateClose();
						}

						ll_which_rule.setVisibility(View.GONE);

					}
				});

		// Dienst Start / Stop
		ib_symbol.setOnClickListener(new OnClickListener() {
			// Toggles the service: if it is running, stop it and restore the start states;
			// otherwise start it.
			public void onClick(View view) {

				// Running state is found by scanning running services for the service class name.
				if (isServiceExisted(
						WLAN_o_MaticProActivity.this,
						"de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services") != null) {

					// Shows the off image right away, before the service has actually stopped.
					ib_symbol.setBackgroundResource(R.drawable.button_service_off);

					if (SHOW_SERVICE_ICON)
						startAmimTranslateZoom(ib_symbol);

					// Shows the start panel again.
					fl_view_disable.setVisibility(View.VISIBLE);
					fl_view_enable.setVisibility(View.GONE);

					// Stops the service through stopService.
					closeMyService(context);

					preferences = context.getSharedPreferences(PREF_FILE_NAME,
							Context.MODE_PRIVATE);
					editor = preferences.edit();

					// Records in preferences that the service is no longer running.
					editor.putBoolean("SERVICE_RUNS", false);
					editor.commit();
					

					if (RESTORE_ORIGINAL_SETTINGS) {
						
						// original Status wiederherstellen
						WifiManager my_wifiManager = (WifiManager) context
								.getSystemService(Context.WIFI_SERVICE);
						
						// The current states serve only as defaults when the stored start states
						// are missing.
						START_WLAN_WAS_ON= my_wifiManager.isWifiEnabled();
						START_MOBILE_DATA_WAS_ON = isMobileDataEnabled();
						START_BLUETOOTH_WAS_ON = isBluetoothEnabled();
						START_DATA_SYNC_WAS_ON = isDataSyncEnabled();
						
						preferences = context.getSharedPreferences(PREF_FILE_NAME,
								Context.MODE_PRIVATE);

						// Stored start states, written when the app opened with no service or at
						// the last user start.
						START_WLAN_WAS_ON = preferences.getBoolean(
								"START_WLAN_WAS_ON", START_WLAN_WAS_ON);
						START_MOBILE_DATA_WAS_ON = preferences.getBoolean(
								"START_MOBILE_DATA_WAS_ON", START_MOBILE_DATA_WAS_ON);
						START_BLUETOOTH_WAS_ON = preferences.getBoolean(
								"START_BLUETOOTH_WAS_ON", START_BLUETOOTH_WAS_ON);
						START_DATA_SYNC_WAS_ON = preferences.getBoolean(
								"START_DATA_SYNC_WAS_ON", START_DATA_SYNC_WAS_ON);
						
						
						// Each switch that differs appends a line to this text; the toast below is
						// shown only when the text exceeds 35 characters.
						String toastMessage=context.getString(R.string.str_restore_original_settings);
						
						// Only switches that differ from the stored start state are changed, each
						// adding a toast line.
						if (START_WLAN_WAS_ON != my_wifiManager.isWifiEnabled()) {

							my_wifiManager.setWifiEnabled(START_WLAN_WAS_ON);
							// Beeps only when WLAN_SOUND is on.
							playWlanBeep(START_WLAN_WAS_ON);

							if (START_WLAN_WAS_ON)
								toastMessage+="\n"+context.getString(R.string.str_enable_wlan);
							else
								toastMessage+="\n"+context.getString(R.string.str_disable_wlan);

						}
						
						// Mobile data is switched through reflection in enableMobileData.
						if (START_MOBILE_DATA_WAS_ON != isMobileDataEnabled()) {
							enableMobileData(START_MOBILE_DATA_WAS_ON);
							
							
							if (START_MOBILE_DATA_WAS_ON)
								toastMessage+="\n"+context.getString(R.string.str_enable_mobile_data);
							else
								toastMessage+="\n"+context.getString(R.string.str_disable_mobile_data);

						}
						

						if ((START_BLUETOOTH_WAS_ON != isBluetoothEnabled())) {
							
							// Without a Bluetooth adapter nothing is changed or reported.
							BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
							if ( mBluetoothAdapter != null)
							{
							
							if (START_BLUETOOTH_WAS_ON) {
								mBluetoothAdapter.enable();  
								toastMessage+="\n"+context.getString(R.string.str_enable_bluetooth);
							}
							else
							{
								mBluetoothAdapter.disable();
								toastMessage+="\n"+context.getString(R.string.str_disable_bluetooth);
							}
							}

						}
						
						// Sets the global auto-sync setting for all accounts.
						if ((START_DATA_SYNC_WAS_ON != isDataSyncEnabled())) {
							ContentResolver.setMasterSyncAutomatically(START_DATA_SYNC_WAS_ON);
							
							if (START_DATA_SYNC_WAS_ON)
								toastMessage+="\n"+context.getString(R.string.str_enable_data_sync);
							else
								toastMessage+="\n"+context.getString(R.string.str_disable_data_sync);

						}
						
						// The headline alone stays short, so the toast appears only when a line
						// was appended.
						if(toastMessage.length()>35){
							Toast.makeText(context,toastMessage, Toast.LENGTH_LONG).show();
						}
						
						// After one second the status and the toggle tiles are redrawn, giving the
						// switches time to change state.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								FirstFragment firstFragment = FirstFragment.getInstance();
								firstFragment.setMyStatus();
								setToggleLeiste();
								
							}
						}, 1000);
					}

				} else {

					// Starting: the on image is shown before the service is up.
					ib_symbol.setBackgroundResource(R.drawable.button_service_on);

					if (SHOW_SERVICE_ICON)
						startAmimTranslateZoom(ib_symbol);

					fl_view_enable.setVisibility(View.VISIBLE);
					fl_view_disable.setVisibility(View.GONE);

					// Marks a user start, so startMyService resets the statistics and stores the
					// current switch states as the new start states.
					MAIN_START = true;

					startMyService(context);

					// 350 ms later the status page is redrawn, giving the new service time to show
					// up as running.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							FirstFragment firstFragment = FirstFragment.getInstance();
							firstFragment.setMyStatus();

						}
					}, 350);

				}
			}
		});

		// Start panel: the same start path as the service button, without the image change or
		// bounce.
		fl_view_enable.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				MAIN_START = true;

				startMyService(context);

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {

						FirstFragment firstFragment = FirstFragment.getInstance();
						firstFragment.setMyStatus();

					}
				}, 350);

			}
		});

		// Stop panel: the same stop and restore path as the service button; the status is redrawn
		// right away and again after one second.
		fl_view_disable.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// The service is stopped before the first status redraw, so that redraw can
				// already show it stopped.
				closeMyService(context);

				FirstFragment firstFragment = FirstFragment.getInstance();
				firstFragment.setMyStatus();

				preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
				editor = preferences.edit();

				editor.putBoolean("SERVICE_RUNS", false);
				editor.commit();

				if (RESTORE_ORIGINAL_SETTINGS) {

					// original Status wiederherstellen
					WifiManager my_wifiManager = (WifiManager) context
							.getSystemService(Context.WIFI_SERVICE);

					START_WLAN_WAS_ON = my_wifiManager.isWifiEnabled();
					START_MOBILE_DATA_WAS_ON = isMobileDataEnabled();
					START_BLUETOOTH_WAS_ON = isBluetoothEnabled();
					START_DATA_SYNC_WAS_ON = isDataSyncEnabled();

					preferences = context.getSharedPreferences(PREF_FILE_NAME,
							Context.MODE_PRIVATE);

					START_WLAN_WAS_ON = preferences.getBoolean(
							"START_WLAN_WAS_ON", START_WLAN_WAS_ON);
					START_MOBILE_DATA_WAS_ON = preferences.getBoolean(
							"START_MOBILE_DATA_WAS_ON", START_MOBILE_DATA_WAS_ON);
					START_BLUETOOTH_WAS_ON = preferences.getBoolean(
							"START_BLUETOOTH_WAS_ON", START_BLUETOOTH_WAS_ON);
					START_DATA_SYNC_WAS_ON = preferences.getBoolean(
							"START_DATA_SYNC_WAS_ON", START_DATA_SYNC_WAS_ON);
					
					
					String toastMessage=context.getString(R.string.str_restore_original_settings);
					
					if (START_WLAN_WAS_ON != my_wifiManager.isWifiEnabled()) {

						my_wifiManager.setWifiEnabled(START_WLAN_WAS_ON);
						playWlanBeep(START_WLAN_WAS_ON);

						if (START_WLAN_WAS_ON)
							toastMessage+="\n"+context.getString(R.string.str_enable_wlan);
						else
							toastMessage+="\n"+context.getString(R.string.str_disable_wlan);

					}
					
					if (START_MOBILE_DATA_WAS_ON != isMobileDataEnabled()) {
						enableMobileData(START_MOBILE_DATA_WAS_ON);
						
						
						if (START_MOBILE_DATA_WAS_ON)
							toastMessage+="\n"+context.getString(R.string.str_enable_mobile_data);
						else
							toastMessage+="\n"+context.getString(R.string.str_disable_mobile_data);

					}
					

					if ((START_BLUETOOTH_WAS_ON != isBluetoothEnabled())) {
						
						BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
						if ( mBluetoothAdapter != null)
						{
						
						if (START_BLUETOOTH_WAS_ON) {
							mBluetoothAdapter.enable();  
							toastMessage+="\n"+context.getString(R.string.str_enable_bluetooth);
						}
						else
						{
							mBluetoothAdapter.disable();
							toastMessage+="\n"+context.getString(R.string.str_disable_bluetooth);
						}
						}

					}
					
					if ((START_DATA_SYNC_WAS_ON != isDataSyncEnabled())) {
						
						ContentResolver.setMasterSyncAutomatically(START_DATA_SYNC_WAS_ON);

						if (START_DATA_SYNC_WAS_ON)
							toastMessage+="\n"+context.getString(R.string.str_enable_data_sync);
						else
							toastMessage+="\n"+context.getString(R.string.str_disable_data_sync);

					}
					
					if(toastMessage.length()>35){
						Toast.makeText(context,toastMessage, Toast.LENGTH_LONG).show();
					}
					
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							FirstFragment firstFragment = FirstFragment.getInstance();
							firstFragment.setMyStatus();
							setToggleLeiste();
							
						}
					}, 1000);
				}

			}
		});

		// Teste ob Dienst läuft

		if (isServiceExisted(WLAN_o_MaticProActivity.this,
				"de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services") != null) {
			// Service already running at start: show the stop panel and the on image.
			fl_view_disable.setVisibility(View.VISIBLE);
			fl_view_enable.setVisibility(View.GONE);

			ib_symbol.setBackgroundResource(R.drawable.button_service_on);
		} else {
			// Not running: show the start panel and the off image.
			fl_view_enable.setVisibility(View.VISIBLE);
			fl_view_disable.setVisibility(View.GONE);

			ib_symbol.setBackgroundResource(R.drawable.button_service_off);
		}

		
		// Tab buttons switch pages with a smooth scroll; page-change code then restyles them.
		bu_tab_status = (Button) findViewById(R.id.button_tab_status);
		bu_tab_status.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				mViewPager.setCurrentItem(0, true);
				
				
			}
			});

		
		bu_tab_rules = (Button) findViewById(R.id.button_tab_rules);
		bu_tab_rules.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				mViewPager.setCurrentItem(1, true);
				
				
			}
			});

		
		bu_tab_settings = (Button) findViewById(R.id.button_tab_settings);
		bu_tab_settings.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				mViewPager.setCurrentItem(2, true);
				
			}
			});
		
		
		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

					// Restyles the three tab buttons for the selected page and sets the action bar
					// and menu to match it.
					@Override
					public void onPageSelected(int position) {
						
						if (position==0){
							
							
							bu_tab_status.setBackgroundResource(R.drawable.tab_selector1);
							bu_tab_rules.setBackgroundResource(R.drawable.tab_selector2);
							bu_tab_settings.setBackgroundResource(R.drawable.tab_selector2);
							
							bu_tab_status.setTextColor(getResources().getColor(R.color.light_blue));
							bu_tab_status.setTypeface(null, Typeface.BOLD);
							
							bu_tab_rules.setTextColor(getResources().getColor(R.color.light_blue_50_alpha));
							bu_tab_rules.setTypeface(null, Typeface.NORMAL);

							bu_tab_settings.setTextColor(getResources().getColor(R.color.light_blue_50_alpha));
							bu_tab_settings.setTypeface(null, Typeface.NORMAL);
							
							// Status page: normal bar with the refresh item.
							setNormalActionBar();
							
							// Brings back the start/stop row and, if enabled, the service icon.
							startAmimFadeIn2(ll_cancel_start);
							if (SHOW_SERVICE_ICON)
								startAmimFadeIn2(ib_symbol);
							
							
						}else if (position==1){
							
							
							bu_tab_status.setBackgroundResource(R.drawable.tab_selector2);
							bu_tab_rules.setBackgroundResource(R.drawable.tab_selector1);
							bu_tab_settings.setBackgroundResource(R.drawable.tab_selector2);
							
							bu_tab_status.setTextColor(getResources().getColor(R.color.light_blue_50_alpha));
							bu_tab_status.setTypeface(null, Typeface.NORMAL);
							
							bu_tab_rules.setTextColor(getResources().getColor(R.color.light_blue));
							bu_tab_rules.setTypeface(null, Typeface.BOLD);

							bu_tab_settings.setTextColor(getResources().getColor(R.color.light_blue_50_alpha));
							bu_tab_settings.setTypeface(null, Typeface.NORMAL);
							
							// The map drawer is still open on the rules page: the bar is put back
							// in map mode with a back title, scrolling off and all menu items
							// hidden, the same as in the drawer's open listener.
							if (sd_map.isOpened()) {

								my_bar.setDisplayShowCustomEnabled(false);

								my_bar.getCustomView().setVisibility(View.GONE);

								my_bar.setDisplayShowTitleEnabled(true);
								my_bar.setDisplayShowHomeEnabled(true);
								
								my_bar.setTitle(WLAN_o_MaticProActivity.this
										.getString(R.string.str_back));
								my_bar.setIcon(R.drawable.icon_back);

								my_bar.setDisplayHomeAsUpEnabled(true);
								
								

								// Keeps the form from scrolling so the map receives drags.
								scrollEnable = false;

								my_bar.setDisplayHomeAsUpEnabled(false);

								hideOption(R.id.new_rule);
								hideOption(R.id.refresh);
								hideOption(R.id.exit);
								
								

							} else if (new_rule_is_activ)
								setNewRuleActionbar();
							else
								setNormalActionBar();
							
							// Hides the start/stop row and the service icon outside the status
							// page.
							startAmimFadeOut2(ll_cancel_start);
							startAmimFadeOut2(ib_symbol);
							
							SecondFragment fragment = SecondFragment.getInstance();
							
							// Re-checks the location providers when returning to a form with the
							// position type chosen.
							if(tb_position.isChecked()){
								
								fragment.checkPositionProvider();
								}
							
							
						}else if (position==2){
							
							
							bu_tab_status.setBackgroundResource(R.drawable.tab_selector2);
							bu_tab_rules.setBackgroundResource(R.drawable.tab_selector2);
							bu_tab_settings.setBackgroundResource(R.drawable.tab_selector1);
							
							bu_tab_status.setTextColor(getResources().getColor(R.color.light_blue_50_alpha));
							bu_tab_status.setTypeface(null, Typeface.NORMAL);
							
							bu_tab_rules.setTextColor(getResources().getColor(R.color.light_blue_50_alpha));
							bu_tab_rules.setTypeface(null, Typeface.NORMAL);

							bu_tab_settings.setTextColor(getResources().getColor(R.color.light_blue));
							bu_tab_settings.setTypeface(null, Typeface.BOLD);
							
							// Settings page: normal bar with only Exit shown.
							setNormalActionBar();
							
							startAmimFadeOut2(ll_cancel_start);
							startAmimFadeOut2(ib_symbol);
							
						}
					}

				});

		
		// DepthPageTransformer fades and shrinks pages as they leave; true draws the pages in
		// reverse order.
		mViewPager.setPageTransformer(true, new DepthPageTransformer());

		WifiManager my_wifiManager = (WifiManager) this
				.getSystemService(Context.WIFI_SERVICE);

		// With no service running, the current switch states are saved as the start states, so a
		// later restore returns to how the device was when the app opened.
		if (isServiceExisted(context,
				"de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services") == null) {
			START_WLAN_WAS_ON = my_wifiManager.isWifiEnabled();
			START_MOBILE_DATA_WAS_ON = isMobileDataEnabled();
			START_BLUETOOTH_WAS_ON = isBluetoothEnabled();
			START_DATA_SYNC_WAS_ON = isDataSyncEnabled();
			

			preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
			WLAN_o_MaticProActivity.editor = preferences.edit();

			WLAN_o_MaticProActivity.editor.putBoolean("START_WLAN_WAS_ON",
					START_WLAN_WAS_ON);
			
			WLAN_o_MaticProActivity.editor.putBoolean("START_MOBILE_DATA_WAS_ON",
					START_MOBILE_DATA_WAS_ON);
			
			WLAN_o_MaticProActivity.editor.putBoolean("START_BLUETOOTH_WAS_ON",
					START_BLUETOOTH_WAS_ON);
			
			WLAN_o_MaticProActivity.editor.putBoolean("START_DATA_SYNC_WAS_ON",
					START_DATA_SYNC_WAS_ON);
			
			
			// commit writes the four flags synchronously.
			WLAN_o_MaticProActivity.editor.commit();
		}
	}

	/**
	 * Pages moving to the left keep the default slide; a page on the right stays in place behind
	 * while it fades and shrinks to 85%.
	 */
	public class DepthPageTransformer implements ViewPager.PageTransformer {
		/**
		 * Smallest scale a page reaches when it is a full page width to the right.
		 */
		private static final float MIN_SCALE = 0.85f;

		public void transformPage(View view, float position) {
			// Page width is needed to cancel the default slide for the page on the right.
			int pageWidth = view.getWidth();

			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
				view.setAlpha(0);

			} else if (position <= 0) { // [-1,0]
				// Use the default slide transition when moving to the left page
				view.setAlpha(1);
				view.setTranslationX(0);
				view.setScaleX(1);
				view.setScaleY(1);
				// Keeps the left page above the one fading in behind it.
				view.bringToFront();


			} else if (position <= 1) { // (0,1]
				// Fade the page out.
				view.setAlpha(1 - position);

				// Counteract the default slide transition
				view.setTranslationX(pageWidth * -position);

				// Scale the page down (between MIN_SCALE and 1)
				float scaleFactor = MIN_SCALE + (1 - MIN_SCALE)
						* (1 - Math.abs(position));
				// Example: at position 0.5 the alpha is 0.5 and the scale 0.85 + 0.15 × 0.5 =
				// 0.925, while a translationX of minus half the width holds the page in place.
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);

			} else { // (+1,+Infinity]
				// This page is way off-screen to the right.
				view.setAlpha(0);


			}
		}
	}

    /**
     * True only if rulesdata.db exists under Wlanomaticpro/databases on external storage.
     */
    private static boolean doesDatabaseExist(Context context) throws IOException {
        File root = Environment.getExternalStorageDirectory();
        // The folder here is the one makeDir creates on external storage.
        File databaseDir = new File(root.getAbsolutePath() + "/Wlanomaticpro/databases/");
        String databasePath = databaseDir + "/rulesdata.db";
        File dbFile = context.getDatabasePath(databasePath);
        // The result decides in initAll whether the database is seeded.
        return dbFile.exists();
    }

    private static boolean isDataSyncEnabled() {
        // Reads the global auto-sync setting for all accounts.
        return ContentResolver.getMasterSyncAutomatically();
    }

    private static boolean isBluetoothEnabled() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // False on devices without a Bluetooth adapter.
        return mBluetoothAdapter != null ? mBluetoothAdapter.isEnabled() : false;
    }

    private static boolean isMobileDataEnabled() {
        // Stays false if the reflective call throws, so callers cannot tell a failure from mobile
        // data being off.
        boolean mobileDataEnabled = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // getMobileDataEnabled is hidden, so it is called via reflection
            Class cmClass = Class.forName(cm.getClass().getName());
            // Looks the method up on the manager's runtime class; setAccessible allows the call
            // even when it is not public.
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            mobileDataEnabled = (Boolean) method.invoke(cm);
        } catch (Exception e) {
        }
        return mobileDataEnabled;
    }

    // Colour the toggle bar according to the current WLAN, Mobile Data, Bluetooth and Data Sync status
    private static void setToggleLeiste() {
        // Blue means on, grey means off. Recolors the iv_toggle_* tiles current at call time,
        // which after FirstFragment's view exists are the status-page ones.
        WifiManager my_wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (!my_wifiManager.isWifiEnabled()) {
            iv_toggle_wlan.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
        } else {
            iv_toggle_wlan.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
        }
        if (!isMobileDataEnabled()) {
            iv_toggle_mobile_data.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
        } else {
            iv_toggle_mobile_data.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
        }
        if (!isBluetoothEnabled()) {
            iv_toggle_bluetooth.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
        } else {
            iv_toggle_bluetooth.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
        }
        if (!isDataSyncEnabled()) {
            iv_toggle_data_sync.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
        } else {
            iv_toggle_data_sync.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs for every touch in the activity before child views see it; ed_newrulename must
        // already be set by SecondFragment, as its bounds are measured on each event.
        int action = MotionEventCompat.getActionMasked(ev);
        int[] location = new int[2];
        // Screen position of the rule-name field, filled into the reused rectangle.
        ed_newrulename.getLocationOnScreen(location);
        mRect.left = location[0];
        mRect.top = location[1];
        mRect.right = location[0] + ed_newrulename.getWidth();
        mRect.bottom = location[1] + ed_newrulename.getHeight();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // Hide the soft keyboard when touching outside of the new rule name field
        if (action == MotionEvent.ACTION_DOWN && !mRect.contains(x, y)) {
            // Only a press that starts outside the name field hides the keyboard; the event is
            // then passed on as usual.
            InputMethodManager input = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            input.hideSoftInputFromWindow(ed_newrulename.getWindowToken(), 0);
        }
        // The touch still goes on to the normal dispatch.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Plays the exit animation and sets the view GONE when it ends; clearAnimation first stops any
     * animation already running on the view.
     */
    private static void startAmimFadeOut2(final View fl_01) {
        Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.popup_exit_material);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                fl_01.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        fl_01.clearAnimation();
        fl_01.startAnimation(fadeOut);
    }

    /**
     * Makes the view visible first so the grow-and-fade animation can be drawn.
     */
    private static void startAmimFadeIn2(View fl_02) {
        Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.grow_fade_in_center);
        fl_02.setVisibility(View.VISIBLE);
        fl_02.startAnimation(fadeIn);
    }

    private static void hideOption(int id) {
        // Null-guarded because the bar helpers can run before onCreateOptionsMenu stores the menu.
        if (menu != null) {
            menu.findItem(id).setVisible(false);
        }
    }

    private static void showOption(int id) {
        if (menu != null) {
            menu.findItem(id).setVisible(true);
        }
    }

    // Activity will be terminated on our request
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the back-press timer and the cell listener so neither fires after the activity is
        // gone.
        this.counter_backbutton.cancel();
        if (HAVE_TELEPHONY == true) {
            this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // With an unsaved rule a toast is shown and the pager jumps to the rules page; no restore
        // is done in that case.
        if (new_rule_is_activ == true) {
            Toast.makeText(this, getString(R.string.str_attention_new_rule_not_saved), Toast.LENGTH_LONG)
                    .show();
            mViewPager.setCurrentItem(1, false);
        } else {
            // We will terminate all activities

            // Is WLAN_o_Matic_Services not running?
            if (RESTORE_ORIGINAL_SETTINGS
                    && (isServiceExisted(context, "de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services") == null)) {
                // The following lines are used for the handling of the EXIT Button, so we will get a shutdown just
                // like we were before starting this App
                WifiManager my_wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);

                // Restoring happens only when no service runs; the current states here are
                // fallbacks for missing stored start states.
                START_WLAN_WAS_ON = my_wifiManager.isWifiEnabled();

                START_MOBILE_DATA_WAS_ON = isMobileDataEnabled();
                START_BLUETOOTH_WAS_ON = isBluetoothEnabled();
                START_DATA_SYNC_WAS_ON = isDataSyncEnabled();

                // We need the SharedPreferences so we can get the INITIAL values of WLAN, Mobile Data, Bluetooth
                // and Sync situation when we started to use this App.
                preferences = context.getSharedPreferences(PREF_FILE_NAME,
                        context.MODE_PRIVATE);

                START_WLAN_WAS_ON = preferences.getBoolean("START_WLAN_WAS_ON",
                        START_WLAN_WAS_ON);
                START_MOBILE_DATA_WAS_ON = preferences.getBoolean
                        ("START_MOBILE_DATA_WAS_ON", START_MOBILE_DATA_WAS_ON);
                START_BLUETOOTH_WAS_ON = preferences.getBoolean
                        ("START_BLUETOOTH_WAS_ON", START_BLUETOOTH_WAS_ON);
                START_DATA_SYNC_WAS_ON = preferences.getBoolean
                        ("START_DATA_SYNC_WAS_ON", START_DATA_SYNC_WAS_ON);

                // Only switches that differ from their start state are changed.
                if (START_WLAN_WAS_ON != my_wifiManager.isWifiEnabled()) {
                    my_wifiManager.setWifiEnabled(START_WLAN_WAS_ON);
                    playWlanBeep(START_WLAN_WAS_ON);
                }
                if (START_MOBILE_DATA_WAS_ON != isMobileDataEnabled()) {
                    enableMobileData(START_MOBILE_DATA_WAS_ON);
                }
                if (START_BLUETOOTH_WAS_ON != isBluetoothEnabled()) {
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (mBluetoothAdapter != null) {
                        if (START_BLUETOOTH_WAS_ON == true) {
                            mBluetoothAdapter.enable();
                        } else {
                            mBluetoothAdapter.disable();
                        }
                    }
                }
                if (START_DATA_SYNC_WAS_ON != isDataSyncEnabled()) {
                    ContentResolver.setMasterSyncAutomatically(START_DATA_SYNC_WAS_ON);
                }
            }
            // Ends the activity after the restore.
            finish();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops cell updates when the activity is no longer visible.
        this.counter_backbutton.cancel();
        if (HAVE_TELEPHONY == true) {
            this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cell updates stop whenever the activity leaves the foreground; onResume registers a new
        // listener.
        this.counter_backbutton.cancel();
        if (HAVE_TELEPHONY == true) {
            this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The SIM state is checked again on each resume, so HAVE_TELEPHONY follows a SIM inserted
        // or removed while paused.
        this.telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

        int simInfo = telephonyManager.getSimState();
        if ((simInfo == TelephonyManager.SIM_STATE_ABSENT) |
                (simInfo == TelephonyManager.SIM_STATE_UNKNOWN)) {
            // No own functions because we have no Telephony (maybe Tablet) or we have no SIM card inserted
            HAVE_TELEPHONY = false;
        } else {
            HAVE_TELEPHONY = true;
        }

        if (HAVE_TELEPHONY == true) {
            // Register the listener wih the telephony manager
            this.phoneStateListener = new MyPhoneStateListener();
            this.telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            // A new MyPhoneStateListener replaces the old one on each resume; onPause and onStop
            // unregister the current one.
            this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_CELL_LOCATION);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public static void enableMobileData(boolean on_or_off) {
        // Toggles mobile data through reflection: reads the manager's mService field and calls
        // setMobileDataEnabled(boolean) on the object in it. Each step prints its exception; a
        // missing field ends the method early.
        final ConnectivityManager conman = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Class conmanClass = null;
        try {
            // ConnectivityManager Klasse wird angesprochen!
            conmanClass = Class.forName(conman.getClass().getName());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Field connectivityManagerField = null;
        try {
            // The field holding the connectivity service object.
            connectivityManagerField = conmanClass.getDeclaredField("mService");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return;
        }
        connectivityManagerField.setAccessible(true);// Make the mService variable of the ConnectivityManager
        // class accessible
        Object connectivityManager = null;
        try {
            // Reads the service object from the manager instance.
            connectivityManager = connectivityManagerField.get(conman);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        Class connectivityManagerClass = null;
        try {
            // Klasse des mService (Interface to the object implementing the ConnectivityService)
            connectivityManagerClass = Class.forName(connectivityManager.getClass().getName());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Method setMobileDataEnabledMethod = null;
        try {
            // Looks up the boolean setter on the service object's class.
            setMobileDataEnabledMethod = connectivityManagerClass.getDeclaredMethod("setMobileDataEnabled",
                    boolean.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        if (setMobileDataEnabledMethod != null) {
            setMobileDataEnabledMethod.setAccessible(true); // Make setMobileDataEnabled method accessible
        }
        try {
            // Failures of the call, including a null method or target, are caught and printed, and
            // the setting is left as it was.
            setMobileDataEnabledMethod.invoke(connectivityManager, on_or_off);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a title-less dialog from the information layout; each image button starts an
     * ACTION_VIEW intent for a fixed address through the given context.
     */
    public static void ShowInfoWindow(final Context context) {

        // TODO tut nicht ganz mit dem Design.........
        // create a Dialog component
        Dialog dialoginfo = new Dialog(context);

        // tell the Dialog to use the information.xml as it's layout description
        dialoginfo.getWindow();
        // requestWindowFeature must come before setContentView.
        dialoginfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialoginfo.setContentView(R.layout.information);
        // Closes on an outside touch as well as on back.
        dialoginfo.setCanceledOnTouchOutside(true);

        ImageButton button_link1 = (ImageButton) dialoginfo.findViewById(R.id.button_link1);
        // The link buttons all follow this pattern; two pairs open the same address.
        button_link1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent_marketlink = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://market.android.com/details?id=de.melvono.telnet2"));
                context.startActivity(intent_marketlink);
            }
        });
        ImageButton button_link2 = (ImageButton) dialoginfo.findViewById(R.id.button_link2);
        button_link2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent_marketlink = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://market.android.com/details?id=de.melvono.wifioverviewpro"));
                context.startActivity(intent_marketlink);
            }
        });
        ImageButton button_link1a = (ImageButton) dialoginfo.findViewById(R.id.button_link1a);
        button_link1a.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent_marketlink = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "http://market.android.com/details?id=de.melvono.telnet2"));
                context.startActivity(intent_marketlink);
            }
        });
        ImageButton button_link2a = (ImageButton) dialoginfo.findViewById(R.id.button_link2a);
        button_link2a.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent_marketlink = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "http://market.android.com/details?id=de.melvono.wifioverviewpro"));
                context.startActivity(intent_marketlink);
            }
        });
        ImageButton button_link4 = (ImageButton) dialoginfo.findViewById(R.id.button_link4);
        button_link4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent_marketlink = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "http://market.android.com/details?id=de.melvono.pingandtracepro"));
                context.startActivity(intent_marketlink);
            }
        });
        ImageButton button_link5 = (ImageButton) dialoginfo.findViewById(R.id.button_link5);
        button_link5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent_marketlink = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://market.android.com/details?id=de.andoid.math"));
                context.startActivity(intent_marketlink);
            }
        });
        ImageButton button_link6 = (ImageButton) dialoginfo.findViewById(R.id.button_link6);
        button_link6.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent_marketlink = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://market.android.com/details?id=de.melvono.capitalslite"));
                context.startActivity(intent_marketlink);
            }
        });
        // Back also closes the dialog.
        dialoginfo.setCancelable(true);
        // show the Dialog
        dialoginfo.show();
    }

    /**
     * Same dialog setup as the info window with the help layout and no buttons; it uses the static
     * context.
     */
    public static void ShowHelpWindow() {

        // create a Dialog component
        Dialog dialoginfo = new Dialog(context);

        // tell the Dialog to use the help_support.xml as it's layout description
        dialoginfo.getWindow();
        dialoginfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialoginfo.setContentView(R.layout.help_support);
        dialoginfo.setCanceledOnTouchOutside(true);
        dialoginfo.setCancelable(true);
        // show the Dialog
        dialoginfo.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item handled unless it falls to the default case.
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home while a new rule is being edited: on the status or settings page it toggles
                // the drawer and restores the normal bar; on the rules page it closes the map and
                // keeps the new-rule bar.
                if (new_rule_is_activ == true) {
                    int whichPage = mViewPager.getCurrentItem();
                    // Toggle Button only at StatusPage (0) or
                    // at MyRulesPage (2)
                    if ((whichPage == 0) | (whichPage == 2)) {
                        // open the Slideout Menu
                        if (drawerOpen == true) {
                            mDrawer.closeDrawer(mDrawerList);
                            drawerOpen = false;
                        } else {
                            mDrawer.openDrawer(mDrawerList);
                            drawerOpen = true;
                        }
                        // Set back the old Actionbar
                        setNormalActionBar();

                    } else {
                        if (sd_map.isOpened()) { // the Map
                            sd_map.animateClose();
                        }
                        setNewRuleActionbar();
                    }
                } else {
                    // open the Slideout Menu
                    if (sd_map.isOpened()) { // the Map
                        // Otherwise home closes an open map first and only then toggles the
                        // drawer.
                        sd_map.animateClose();
                    } else if (drawerOpen == true) {
                        mDrawer.closeDrawer(mDrawerList);
                        drawerOpen = false;
                    } else {
                        mDrawer.openDrawer(mDrawerList);
                        drawerOpen = true;
                    }
                    // Set back the old Actionbar
                    setNormalActionBar();
                }
                break;
            case R.id.new_rule:
                // New rule switches the bar to Done/Cancel even before anything is typed.
                setNewRuleActionbar();
                break;
            case R.id.refresh:
                // Refresh rebuilds the rule rows when rules exist, fading the rule and statistic
                // panels out and back in; with no rules it only refreshes the status.
                int anzahlRules = rules_database.getRulesCount();
                FirstFragment firstFragment = FirstFragment
                        .getInstance();

                // Recolors the tiles from the current switch states.
                setToggleLeiste();

                if (anzahlRules > 0) {
                    firstFragment.deleteRuleView();
                    startAmimFadeOut2(fl_rule_main);
                    startAmimFadeIn2(fl_rule_main);
                    startAmimFadeOut2(fl_statistic_main);
                    startAmimFadeIn2(fl_statistic_main);
                    firstFragment.setMyRules();
                } else { // no rules left => show the status
                    startAmimFadeOut2(fl_rule_main);
                    startAmimFadeIn2(fl_rule_main);
                    startAmimFadeOut2(fl_statistic_main);
                    startAmimFadeIn2(fl_statistic_main);
                    firstFragment.setMyStatus();
                }
                break;
            case R.id.exit:
                // Exit with an unsaved rule warns and jumps to the form instead of closing.
                if (new_rule_is_activ == true) {
                    Toast.makeText(this, getString(R.string.str_attention_new_rule_not_saved), Toast.LENGTH_LONG)
                            .show();
                    mViewPager.setCurrentItem(1, false);

                } else {
                    finish();
                }
                break;
            default:
                // Other items go to the default handling, which also covers the drawer toggle.
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stored statically so page changes and drawer callbacks can show and hide items later.
        WLAN_o_MaticProActivity.menu = menu;

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        // The app starts on the status page, where New rule is hidden.
        hideOption(R.id.new_rule);
        return true;
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back closes, in order, the drawer, then the map, then warns about an unsaved rule;
			// only when none applies does it run the double-press exit.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (drawerOpen == true)
				{
					mDrawer.closeDrawer(mDrawerList);
					drawerOpen = false;
				}
				else
				{
					if (sd_map.isOpened() == true)
					{
						sd_map.animateClose();
					}
					else
					{
						if (new_rule_is_activ == true)
						{
							Toast.makeText(this, getString(R.string.str_attention_new_rule_not_saved), Toast.LENGTH_SHORT).show();
							mViewPager.setCurrentItem(1, false);
						}
						else
						{
							// Second press within 2.5 seconds: restore the start states if no
							// service runs, then finish.
							if (can_close)
							{
								// Restore original states
								if (WLAN_o_MaticProActivity.RESTORE_ORIGINAL_SETTINGS == true)
								{
									if (WLAN_o_MaticProActivity.isServiceExisted(context, "de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services") == null)
									{
										WifiManager my_wifiManager  = (WifiManager)getSystemService(Context.WIFI_SERVICE);
										// Remember from start
										START_WLAN_WAS_ON = my_wifiManager.isWifiEnabled();
										START_MOBILE_DATA_WAS_ON = isMobileDataEnabled();
										START_BLUETOOTH_WAS_ON = isBluetoothEnabled();
										START_DATA_SYNC_WAS_ON = isDataSyncEnabled();
										
										preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
										START_WLAN_WAS_ON            = preferences.getBoolean("START_WLAN_WAS_ON",START_WLAN_WAS_ON);
										START_MOBILE_DATA_WAS_ON     = preferences.getBoolean("START_MOBILE_DATA_WAS_ON",START_MOBILE_DATA_WAS_ON);
										START_BLUETOOTH_WAS_ON       = preferences.getBoolean("START_BLUETOOTH_WAS_ON",START_BLUETOOTH_WAS_ON);
										START_DATA_SYNC_WAS_ON       = preferences.getBoolean("START_DATA_SYNC_WAS_ON",START_DATA_SYNC_WAS_ON);
										
										if (START_WLAN_WAS_ON != my_wifiManager.isWifiEnabled())
										{ 
											my_wifiManager.setWifiEnabled(START_WLAN_WAS_ON);
											playWlanBeep(START_WLAN_WAS_ON);
										}
										if (START_MOBILE_DATA_WAS_ON != isMobileDataEnabled()) enableMobileData(START_MOBILE_DATA_WAS_ON);
										
										if (START_BLUETOOTH_WAS_ON != isBluetoothEnabled())
										{
											BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
											if (mBluetoothAdapter != null)
											{
												if (START_BLUETOOTH_WAS_ON == true) mBluetoothAdapter.enable(); else mBluetoothAdapter.disable();
											}
										} 
										if (START_DATA_SYNC_WAS_ON != isDataSyncEnabled()) ContentResolver.setMasterSyncAutomatically(START_DATA_SYNC_WAS_ON);
									} 
								}
								
								finish();
							}
							else 
							{
								// First press: starts the 2.5 second window and shows the prompt.
								counter_backbutton.start();
							    Toast.makeText(this, getString(R.string.str_press_back_again_to_close), Toast.LENGTH_SHORT).show();
								can_close  = true;
							}
							// Back is consumed here whether it closes or prompts.
							return true;
						}
					}
				}
				// Reports the key as not handled after closing the drawer or the map.
				return false;
			}
		// Other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}
	

	private void _initMenu() {
		// Builds the drawer: a version header, then one row per name in ns_menu_items with the
		// icon at the same index, except index 3 which becomes an empty header. With the header at
		// position 0, list positions sit one above array indexes, which DrawerItemClickListener
		// relies on.
		NsMenuAdapter mAdapter = new NsMenuAdapter(this);
		
		menuItems = context.getResources().getStringArray(R.array.ns_menu_items);
		mAdapter.addHeader(R.string.str_version);
		
		int i = 0;
		for (String item : menuItems) {
			// Array entries are resource names; getIdentifier returns 0 for an unknown name.
			int id_title = getResources().getIdentifier(item, "string", getPackageName());
			int id_icon = menuIcons[i];
			
			// The fourth entry is shown as an empty header
			if (i==3) mAdapter.addHeader(R.string.str_empty); else
			{
				NsMenuItemModel mItem = new NsMenuItemModel(id_title, id_icon);
			    mAdapter.addItem(mItem);
			}
			i++;
		}

		mDrawerList = (ListView) findViewById(R.id.drawer);
		if (mDrawerList != null)
			mDrawerList.setAdapter(mAdapter);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

	}
	
	@Override
	protected void onPostCreate(Bundle savedState) {
		super.onPostCreate(savedState);
		// Syncs the drawer icon after the activity has restored the drawer's state.
		mDrawerToggle.syncState();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Re-reads the real drawer state each time the menu is prepared.
		drawerOpen = mDrawer.isDrawerOpen(mDrawerList);
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Returns the component of the first running service whose class name contains className, or
	 * null. With contains, a name that is part of another name also matches.
	 */
	public static ComponentName isServiceExisted(Context mContext, String className)   
	{   
	  ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);   
	  List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);   
	  // An empty list means nothing runs.
	  if (!(serviceList.size() > 0))  return null;   
	  for (int i = 0; i < serviceList.size(); i++)   
	  {   
		ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);   
		ComponentName serviceName = serviceInfo.service;   
		if (serviceName.getClassName().contains(className) == true)   
		{   
			return serviceName;
		}   
	  }   
	  
	  return null;
	}   
	 
	@SuppressWarnings("deprecation")
	private void makeDir() throws IOException
	{
		// mkdirs returns false when the folder exists or cannot be made; the result is not
		// checked, so an existing folder is fine.
		File root = Environment.getExternalStorageDirectory();
 		File appDir = new File(root.getAbsolutePath() + "/Wlanomaticpro/");
		appDir.mkdirs();
		
		File databaseDir = new File(root.getAbsolutePath() + "/Wlanomaticpro/databases/");
		databaseDir.mkdirs();
		
	}
	
	
	@SuppressWarnings("deprecation")
	private boolean isTabletDevice() {
    // Diagonal in inches from pixels divided by densityDpi. Example: 1080 × 1920 at 480 dpi gives
    // 2.25 × 4 inches and a diagonal of about 4.59, so not a tablet.
    Display display = getWindowManager().getDefaultDisplay(); 
    DisplayMetrics metrics = new DisplayMetrics();
    display.getMetrics(metrics);
    double widthInches = (double) metrics.widthPixels / metrics.densityDpi;
    double heightInches = (double) metrics.heightPixels / metrics.densityDpi;
    double diagonalInches = Math.sqrt(widthInches*widthInches + heightInches*heightInches);
    return diagonalInches >= 5.7; 
	}
	
	
	static private boolean checkActiveRules()
	{
		// True when auto-learning is on, so startMyService starts the service even with no active
		// rule; otherwise true only if at least one rule's activated value equals ACTIVATED.
		boolean result = false;
				
		preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		// Reads the saved setting, which may be newer than the field.
		AUTOLEARN = preferences.getBoolean("AUTOLEARN",AUTOLEARN);
		result = true;
		if (AUTOLEARN == false)
		{
			// Fresh handler so the scan sees the latest stored rules.
			rules_database = new RulesDatabaseHandler(WLAN_o_MaticProActivity.context, null, null, 1);
	        List<Rules> rules = rules_database.getAllEntries();
	        result = false;
	        
	        for (Rules myRules : rules) {
	        	if (myRules.getActivated().equals(ACTIVATED) == true)
	        	{
	        		result = true;
	        		break;
	        	}
	        }
		}
		
		return result;
	}
	
	static public void startAmimTranslateZoom(View bu01)  
	{
	    // Plays the scale animation with a bounce over 1000 ms; used to point at a field that
	    // needs input or at a tapped tile.
	    Animation anim_star_01 = AnimationUtils.loadAnimation(context, R.anim.scale_ak2);
	    anim_star_01.setInterpolator(new BounceInterpolator()); 
	    anim_star_01.setDuration(1000);

	    // reset and clearAnimation restart the animation from its beginning if it is still
	    // running.
	    anim_star_01.reset();
	    bu01.clearAnimation();
	    
	    bu01.startAnimation(anim_star_01);
	}
	
	public static void setNormalActionBar()
	{
		// Shows the app title and icon with the up affordance for the drawer, hides the
		// Done/Cancel view, and sets the menu for the current page: refresh on the status page,
		// New rule on the rules page, Exit on all three. Needs my_bar and mViewPager set.
		int position = mViewPager.getCurrentItem();
		// Set Actionbar
		my_bar.setDisplayShowTitleEnabled(true); 
		my_bar.setDisplayShowCustomEnabled(false);
		my_bar.getCustomView().setVisibility(View.GONE);
		my_bar.setDisplayShowHomeEnabled(true); 
		my_bar.setDisplayHomeAsUpEnabled(true);
		my_bar.setTitle(context.getString(R.string.app_name));
		my_bar.setIcon(R.drawable.icon_wlanomatic48x48);
		my_bar.show();
		
		if (position == 0)
		{
			hideOption(R.id.new_rule);
			showOption(R.id.refresh);
			showOption(R.id.exit);
		} else
		if (position == 1)
		{
			showOption(R.id.new_rule);
			hideOption(R.id.refresh);
			showOption(R.id.exit);
		} else
		if (position == 2)
		{
			hideOption(R.id.new_rule);
			hideOption(R.id.refresh);
			showOption(R.id.exit);
		}
	}
	
	
	static public void setNewRuleActionbar()
	{
		// Swaps in the Done/Cancel view, hides every menu item and marks a new rule as active;
		// callers guard with !new_rule_is_activ to avoid repeating it.
		hideOption(R.id.new_rule);
		hideOption(R.id.refresh);
		hideOption(R.id.exit);
		
		// Set Actionbar
		my_bar.setDisplayShowTitleEnabled(false); 
		my_bar.setDisplayShowHomeEnabled(false); 
		my_bar.setDisplayShowCustomEnabled(true);
		my_bar.setDisplayHomeAsUpEnabled(false);
		my_bar.getCustomView().setVisibility(View.VISIBLE);
		new_rule_is_activ = true;
		
	}
	
	public static void hideKeyboard( View view ) {
		// Hides the keyboard from the window that holds the given view.
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	public static void hideSoftKeyboard(Activity activity) {
	    // Hides the keyboard from the window of the view that currently has focus.
	    InputMethodManager imm = (InputMethodManager) activity.getSystemService(
	        Activity.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	}

	public static String getTimeString(Context mContext,long millis) 
	{
		// Formats a duration as an optional day count, then HH:MM:SS and " h", by peeling off
		// whole days, hours, minutes and seconds. Example: 90061000 ms is 1 day, 1 hour, 1 minute
		// and 1 second, giving "1 <days>, 01:01:01 h". Negative input returns null.
		String time_string = null;
		
		if (millis < 0L) 
		{
			time_string = null;
		} else 
		{
			// Days are taken first, so the hours field stays below 24.
			long days = TimeUnit.MILLISECONDS.toDays(millis);
			millis -= TimeUnit.DAYS.toMillis(days);
			long hrs = TimeUnit.MILLISECONDS.toHours(millis);
			millis -= TimeUnit.HOURS.toMillis(hrs);
			long min = TimeUnit.MILLISECONDS.toMinutes(millis);
			millis -= TimeUnit.MINUTES.toMillis(min);
			long sec = TimeUnit.MILLISECONDS.toSeconds(millis);
			StringBuilder sb = new StringBuilder(64);
			if (days > 0)
			{
				sb.append(days);
				sb.append(" " + mContext.getString(R.string.str_days) + ", ");
			}
			if (hrs < 10) 
			{
				sb.append("0");
			}
			sb.append(hrs);
			sb.append(":");
			if (min < 10) 
			{
				sb.append("0");
			}
			sb.append(min);
			sb.append(":");
			if (sec < 10) 
			{
				sb.append("0");
			}
			sb.append(sec);
			sb.append(" h");
			time_string = sb.toString();
		}

		return (time_string);
	}
	
	public static long getDays(long millis) 
	{
		
		// Whole days in a non-negative duration; negative input gives 0.
		if (millis >= 0L) 
		{
			long days = TimeUnit.MILLISECONDS.toDays(millis);
			return (days);
		}
		else
			return (0);
	}
	
	private static void setStatusScreenRule()
	{
		// Sets the screen_rule_* flags from the active screen rules and redraws all four
		// statistics from preferences, whatever the flags are.
		rules_database = new RulesDatabaseHandler(context, null, null, 1);
		screen_rule_wlan = false;
		screen_rule_mobile_data = false;
		screen_rule_bluetooth = false;
		screen_rule_data_sync = false;
		
		List<Rules> rules = rules_database.getAllEntries();
        for (Rules myRules : rules) {
        	// The nets string is matched by digit: 1 WLAN, 2 Bluetooth, 3 mobile data, 4 sync.
        	if (myRules.getRuleType().equals(RULE_SCREEN_ON_OFF) && myRules.getActivated().equals(ACTIVATED))
        	{
        		String myNets = myRules.getNets();
        		if (myNets.contains("1") == true) screen_rule_wlan = true;
        		if (myNets.contains("2") == true) screen_rule_bluetooth = true;
        		if (myNets.contains("3") == true) screen_rule_mobile_data = true;
        		if (myNets.contains("4") == true) screen_rule_data_sync = true;
        	}
        }
        
        
		int WLAN_Screen_On_Off       = ScreenOnReceiver.WLAN_Screen_On_Off;
		int MOBILE_DATA_Screen_On_Off       = ScreenOnReceiver.MOBILE_DATA_Screen_On_Off;
		int BLUETOOTH_Screen_On_Off       = ScreenOnReceiver.BLUETOOTH_Screen_On_Off;
		int DATA_SYNC_Screen_On_Off       = ScreenOnReceiver.DATA_SYNC_Screen_On_Off;
        
        // Reads the texts and percents the service saved.
        WLAN_COMPLETE_OFF_ZEIT_STRING = preferences.getString("WLAN_COMPLETE_OFF_ZEIT_STRING",WLAN_COMPLETE_OFF_ZEIT_STRING);
        WLAN_COMPLETE_OFF_TIME_IN_PERCENT = preferences.getLong("WLAN_COMPLETE_OFF_TIME_IN_PERCENT",WLAN_COMPLETE_OFF_TIME_IN_PERCENT);
        
        // Neu zeichnen
        tv_wlan_statistic.setText(WLAN_COMPLETE_OFF_ZEIT_STRING);
        setCircularProgress(cp_wlan, (int) WLAN_COMPLETE_OFF_TIME_IN_PERCENT);
        
        MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING = preferences.getString("MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING",MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING);
        MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT = preferences.getLong("MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT",MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT);
        
        // Neu zeichnen
        if (HAVE_TELEPHONY == true)
        {
            // Without telephony the mobile data text is the no-phone message and the bar is not
            // changed.
            tv_mobile_data_statistic.setText(MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING);
            setCircularProgress(cp_mobile_data, (int) MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT);
        }
        else
        {
        	tv_mobile_data_statistic.setText(context.getString(R.string.str_no_phone_function));
        }
        
        BLUETOOTH_COMPLETE_OFF_ZEIT_STRING = preferences.getString("BLUETOOTH_COMPLETE_OFF_ZEIT_STRING",BLUETOOTH_COMPLETE_OFF_ZEIT_STRING);
        BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT = preferences.getLong("BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT",BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT);
        
        // Neu zeichnen
        tv_bluetooth_statistic.setText(BLUETOOTH_COMPLETE_OFF_ZEIT_STRING);
        setCircularProgress(cp_bluetooth, (int) BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT);
        
        DATA_SYNC_COMPLETE_OFF_ZEIT_STRING = preferences.getString("DATA_SYNC_COMPLETE_OFF_ZEIT_STRING",DATA_SYNC_COMPLETE_OFF_ZEIT_STRING);
        DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT = preferences.getLong("DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT",DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT);
        
        // Neu zeichnen
        tv_data_sync_statistic.setText("" + DATA_SYNC_COMPLETE_OFF_ZEIT_STRING);
        setCircularProgress(cp_data_sync, (int) DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT);
	}

	private static void setStatusScreenRuleOri() {

		// Called from setMyStatus while the service runs. It marks which switches an active screen
		// rule controls and, for each one whose ScreenOnReceiver counter is 3 or more, redraws
		// that statistic from preferences; setMyStatus then skips those switches.
		rules_database = new RulesDatabaseHandler(context, null, null, 1);

		screen_rule_wlan = false;
		screen_rule_mobile_data = false;
		screen_rule_bluetooth = false;
		screen_rule_data_sync = false;

		List<Rules> rules = rules_database.getAllEntries();
		for (Rules myRules : rules) {

			if (myRules.getRuleType().equals(RULE_SCREEN_ON_OFF)
					&& myRules.getActivated().equals(ACTIVATED)) {

				String myNets = myRules.getNets();

				if (myNets.contains("1")) { // wlan

					screen_rule_wlan = true;
				}
				if (myNets.contains("2")) { // bluetooth

					screen_rule_bluetooth = true;
				}
				if (myNets.contains("3")) { // mobile data

					screen_rule_mobile_data = true;
				}
				if (myNets.contains("4")) { // data sync

					screen_rule_data_sync = true;
				}
			}
		}

		int WLAN_Screen_On_Off_Main = ScreenOnReceiver.WLAN_Screen_On_Off;
		int MOBILE_DATA_Screen_On_Off_Main = ScreenOnReceiver.MOBILE_DATA_Screen_On_Off;
		int BLUETOOTH_Screen_On_Off_Main = ScreenOnReceiver.BLUETOOTH_Screen_On_Off;
		int DATA_SYNC_Screen_On_Off_Main = ScreenOnReceiver.DATA_SYNC_Screen_On_Off;

		// A flagged switch whose counter is below 3 is redrawn by neither this method nor
		// setMyStatus on this pass.
		if (screen_rule_wlan && WLAN_Screen_On_Off_Main >= 3) {

			WLAN_COMPLETE_OFF_ZEIT_STRING = preferences.getString(
					"WLAN_COMPLETE_OFF_ZEIT_STRING",
					WLAN_COMPLETE_OFF_ZEIT_STRING);

			WLAN_COMPLETE_OFF_TIME_IN_PERCENT = preferences.getLong(
					"WLAN_COMPLETE_OFF_TIME_IN_PERCENT",
					WLAN_COMPLETE_OFF_TIME_IN_PERCENT);

			tv_wlan_statistic.setText(WLAN_COMPLETE_OFF_ZEIT_STRING);
			setCircularProgress(cp_wlan, (int) WLAN_COMPLETE_OFF_TIME_IN_PERCENT);
		}

		if (screen_rule_mobile_data && MOBILE_DATA_Screen_On_Off_Main >= 3) {

			MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING = preferences.getString(
					"MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING",
					MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING);

			MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT = preferences.getLong(
					"MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT",
					MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT);

			if (HAVE_TELEPHONY) {

				tv_mobile_data_statistic
						.setText(MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING);
				setCircularProgress(cp_mobile_data, (int) MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT);
			} else {

				tv_mobile_data_statistic.setText(context
						.getString(R.string.str_no_phone_function));
			}
		}

		if (screen_rule_bluetooth && BLUETOOTH_Screen_On_Off_Main >= 3) {

			BLUETOOTH_COMPLETE_OFF_ZEIT_STRING = preferences.getString(
					"BLUETOOTH_COMPLETE_OFF_ZEIT_STRING",
					BLUETOOTH_COMPLETE_OFF_ZEIT_STRING);

			BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT = preferences.getLong(
					"BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT",
					BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT);

			tv_bluetooth_statistic.setText(BLUETOOTH_COMPLETE_OFF_ZEIT_STRING);
			setCircularProgress(cp_bluetooth, (int) BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT);
		}

		if (screen_rule_data_sync && DATA_SYNC_Screen_On_Off_Main >= 3) {

			DATA_SYNC_COMPLETE_OFF_ZEIT_STRING = preferences.getString(
					"DATA_SYNC_COMPLETE_OFF_ZEIT_STRING",
					DATA_SYNC_COMPLETE_OFF_ZEIT_STRING);

			DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT = preferences.getLong(
					"DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT",
					DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT);

			tv_data_sync_statistic.setText("" + DATA_SYNC_COMPLETE_OFF_ZEIT_STRING);
			setCircularProgress(cp_data_sync, (int) DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT);
		}
	}

	private void showWelcome() {

		// Shows the welcome dialog; checking its don't-show toggle saves SHOW_WELCOME as false and
		// closes the dialog 250 ms later.
		final Dialog dialogwelcome = new Dialog(context);
		dialogwelcome.getWindow();
		dialogwelcome.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogwelcome.setContentView(R.layout.dialog_welcome);

		dialogwelcome.setCanceledOnTouchOutside(true);
		dialogwelcome.setCancelable(true);
		dialogwelcome.show();

		// The toggle is looked up after show, once the dialog's content view exists.
		ToggleButton tb_dont_show = (ToggleButton) dialogwelcome
				.findViewById(R.id.togglebutton_dont_show);

		tb_dont_show
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {

							preferences = context.getSharedPreferences(
									PREF_FILE_NAME, Context.MODE_PRIVATE);

							editor = preferences.edit();
							editor.putBoolean("SHOW_WELCOME", false);
							editor.commit();

							Handler handler = new Handler();
							final Runnable r = new Runnable() {

								public void run() {

									dialogwelcome.cancel();
								}
							};

							handler.postDelayed(r, 250);
						}
					}
				});
	}

	public static String getStringFromInt(int num) {

		return String.valueOf(num);
	}

	public static int getVisiblePercent(View v) {

		// Percentage of the view's area visible on screen, or -1 when it is not shown. Example: a
		// 200 × 100 view whose visible part is 200 × 25 gives 25.
		if (v.isShown()) {

			Rect r = new Rect();
			v.getGlobalVisibleRect(r);
			double sVisible = r.width() * r.height();
			double sTotal = v.getWidth() * v.getHeight();
			return (int) (100 * sVisible / sTotal);
		} else {

			return -1;
		}
	}

	public static void closeMyService(Context context) {

		// Asks the system to stop the service; nothing happens if it is not running.
		Intent serviceIntent = new Intent(context, WLAN_o_Matic_Services.class);
		context.stopService(serviceIntent);
	}

	public static void startMyService(Context context) {

		// With no active rule and learning off: a toast, stop any running service and refresh the
		// status. Otherwise, on a user start (MAIN_START), zero the statistics, store the start
		// time and current switch states and mark the service running; then show the bars at 0%
		// and start the service, stopping it first if it already runs.
		if (!checkActiveRules()) { // No active Rules

			Toast.makeText(context,
					context.getString(R.string.str_no_active_rule),
					Toast.LENGTH_SHORT).show();

			if (isServiceExisted(context,
					"de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services") != null) {

				closeMyService(context);
			}

			FirstFragment firstFragment = FirstFragment.getInstance();
			firstFragment.setMyStatus();

		} else { // Start or Restart Service

			// Only user starts reset the totals; restarts from setting changes keep them.
			if (MAIN_START) {

				WLAN_COMPLETE_OFF_TIME_IN_PERCENT = 0;
				MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT = 0;
				BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT = 0;
				DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT = 0;

				// Start time stored as ISO-8601 text.
				final LocalDateTime mcurrentTime = LocalDateTime.now();
				SERVICE_START_ZEIT = mcurrentTime.toString();

				// Zero texts shown until the service reports real times.
				WLAN_COMPLETE_OFF_ZEIT_STRING = "00:00:00 h, 0%" + "\n"
						+ context.getString(R.string.str_wlan_was_off);
				MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING = "00:00:00 h, 0%" + "\n"
						+ context.getString(R.string.str_mobile_data_was_off);
				BLUETOOTH_COMPLETE_OFF_ZEIT_STRING = "00:00:00 h, 0%" + "\n"
						+ context.getString(R.string.str_bluetooth_was_off);
				DATA_SYNC_COMPLETE_OFF_ZEIT_STRING = "00:00:00 h, 0%" + "\n"
						+ context.getString(R.string.str_data_sync_was_off);

				WifiManager my_wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);

				START_WLAN_WAS_ON = my_wifiManager.isWifiEnabled();
				START_MOBILE_DATA_WAS_ON = isMobileDataEnabled();
				START_BLUETOOTH_WAS_ON = isBluetoothEnabled();
				START_DATA_SYNC_WAS_ON = isDataSyncEnabled();

				// Writes the reset totals, flags and start states in one commit.
				preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);

				editor = preferences.edit();
				editor.putInt("SERVICE_RESTARTS", 0);
				editor.putString("SERVICE_START_ZEIT", SERVICE_START_ZEIT);
				editor.putLong("WLAN_COMPLETE_OFF_ZEIT", 0);

				editor.putString("WLAN_COMPLETE_OFF_ZEIT_STRING",
						WLAN_COMPLETE_OFF_ZEIT_STRING);
				editor.putLong("MOBILE_DATA_COMPLETE_OFF_ZEIT", 0);
				editor.putString("MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING",
						MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING);

				editor.putLong("BLUETOOTH_COMPLETE_OFF_ZEIT", 0);
				editor.putString("BLUETOOTH_COMPLETE_OFF_ZEIT_STRING",
						BLUETOOTH_COMPLETE_OFF_ZEIT_STRING);
				editor.putLong("DATA_SYNC_COMPLETE_OFF_ZEIT", 0);
				editor.putString("DATA_SYNC_COMPLETE_OFF_ZEIT_STRING",
						DATA_SYNC_COMPLETE_OFF_ZEIT_STRING);

				editor.putLong("WLAN_COMPLETE_OFF_TIME_IN_PERCENT",
						WLAN_COMPLETE_OFF_TIME_IN_PERCENT);
				editor.putLong("MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT",
						MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT);
				editor.putLong("BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT",
						BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT);
				editor.putLong("DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT",
						DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT);

				editor.putBoolean("WLAN_OFF_ACTIVE", false);
				editor.putBoolean("MOBILE_DATA_OFF_ACTIVE", false);
				editor.putBoolean("BLUETOOTH_OFF_ACTIVE", false);
				editor.putBoolean("DATA_SYNC_OFF_ACTIVE", false);

				editor.putBoolean("SERVICE_RUNS", true);
				editor.putBoolean("HAVE_TELEPHONY", HAVE_TELEPHONY);
				editor.putBoolean("MAIN_START", true);

				editor.putBoolean("START_WLAN_WAS_ON", START_WLAN_WAS_ON);
				editor.putBoolean("START_MOBILE_DATA_WAS_ON",
						START_MOBILE_DATA_WAS_ON);
				editor.putBoolean("START_BLUETOOTH_WAS_ON",
						START_BLUETOOTH_WAS_ON);
				editor.putBoolean("START_DATA_SYNC_WAS_ON",
						START_DATA_SYNC_WAS_ON);

				editor.commit();

				// Cleared so the next restart keeps the totals.
				MAIN_START = false;
			}

			// Bars go to 0% on every start or restart; the texts show whatever the statics hold.
			tv_wlan_statistic.setText(WLAN_COMPLETE_OFF_ZEIT_STRING);
			setCircularProgress(cp_wlan, 0);

			if (HAVE_TELEPHONY) {

				tv_mobile_data_statistic
						.setText(MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING);
			} else {

				tv_mobile_data_statistic.setText(context
						.getString(R.string.str_no_phone_function));
			}
			setCircularProgress(cp_mobile_data, 0);

			tv_bluetooth_statistic.setText(BLUETOOTH_COMPLETE_OFF_ZEIT_STRING);
			setCircularProgress(cp_bluetooth, 0);

			tv_data_sync_statistic.setText(DATA_SYNC_COMPLETE_OFF_ZEIT_STRING);
			setCircularProgress(cp_data_sync, 0);

			// A running service is stopped and started again so it goes through a fresh start with
			// the current settings.
			if (isServiceExisted(context,
					"de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services") != null) {

				closeMyService(context);

				Intent serviceIntent = new Intent(context,
						WLAN_o_Matic_Services.class);
				context.startService(serviceIntent);
			} else {

				Intent serviceIntent = new Intent(context,
						WLAN_o_Matic_Services.class);
				context.startService(serviceIntent);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {

		// Sets or clears FLAG_TRANSLUCENT_STATUS on the window attributes; initAll calls it only
		// on KitKat or later.
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

		if (on) {

			winParams.flags |= bits;
		} else {

			winParams.flags &= ~bits;
		}

		win.setAttributes(winParams);
	}

    //Circular Battery Progress initialisieren
    private static void ReadBatteryStatus(final CircularProgressBar cp_battery)
    {

	int chargePlug;

	boolean acCharge;
	boolean usbCharge;
	boolean wirelessCharge;
	boolean isCharging;

	String charging = null;

	// Fills the battery bar and text: reads the sticky ACTION_BATTERY_CHANGED intent
	// (registerReceiver with a null receiver returns it without registering), works out the
	// charging source, and while discharging estimates remaining time from the stored charge
	// values.
	cp_battery.setProgress(0);

	IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	Intent batteryStatus = context.registerReceiver(null, ifilter);

	int battery_percent = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
	// Temperature arrives in tenths of a degree Celsius.
	double temperatur = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
	double battery_voltage = batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);

	// Status tells whether the battery is charging, full, or discharging.
	int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

	// Example: 315 tenths is 31.5 °C, giving 31.5 × 1.8 + 32 = 88.7 °F.
	double fahreinheit = (((temperatur / 10.0) * 1.8) + 32.0);

	// Values under 9 are taken as volts and turned into millivolts.
	if (battery_voltage < 9)
	    battery_voltage = battery_voltage *  1000.0;	    

	// US locale keeps a dot as decimal separator; at most one fraction digit is shown.
	NumberFormat nfMostSmallDecimal = NumberFormat.getInstance(Locale.US);
	nfMostSmallDecimal.setMaximumFractionDigits(1);	    

	// A full battery still on the charger counts as charging.
	isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
		|| status == BatteryManager.BATTERY_STATUS_FULL;

	if (isCharging)
	{
	    // Plug type picks the charging text: USB, AC, wireless, or unknown.
	    chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

	    usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
	    acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
	    wirelessCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS;	
	    
	    if (usbCharge)
		charging = context.getString(R.string.str_usb_charging);
	    else
		if (acCharge)	
		    charging = context.getString(R.string.str_ac_charging);
		else
		    if (wirelessCharge)	
			charging = context.getString(R.string.str_wireless_charging);
		    else
			charging = context.getString(R.string.str_unknown);

	    //Aktuelle Rest-Akkulaufzeit lesen
	    preferences =  context.getSharedPreferences(WLAN_o_MaticProActivity.PREF_FILE_NAME, Context.MODE_PRIVATE);
	    // While charging, the stored last-charge values are only reloaded into the statics.
	    LAST_CHARGE_BATTERY_PERCENT = preferences.getInt("LAST_CHARGE_BATTERY_PERCENT", LAST_CHARGE_BATTERY_PERCENT);
	    LAST_CHARGE_TIME_IN_MILLIES = preferences.getLong("LAST_CHARGE_TIME_IN_MILLIES", LAST_CHARGE_TIME_IN_MILLIES);
	    CURRENTLY_CHARGE_STATE = preferences.getInt("CURRENTLY_CHARGE_STATE", CURRENTLY_CHARGE_STATE);

	}
	else	    
	{
	    // Not charging: the text says the battery discharges.
	    charging = context.getString(R.string.str_battery_discharges);

	    preferences =  context.getSharedPreferences(WLAN_o_MaticProActivity.PREF_FILE_NAME, Context.MODE_PRIVATE);

	    CURRENTLY_CHARGE_STATE = preferences.getInt("CURRENTLY_CHARGE_STATE", CURRENTLY_CHARGE_STATE);
	    LAST_CHARGE_TIME_IN_MILLIES = preferences.getLong("LAST_CHARGE_TIME_IN_MILLIES", LAST_CHARGE_TIME_IN_MILLIES);

	    // Remaining time is estimated only when the stored charge state is 2.
	    if (CURRENTLY_CHARGE_STATE == 2)
	    {

		//Restakkuzeit aus Ladestand und Zeit seit der letzten Ladung ermitteln
		LAST_CHARGE_BATTERY_PERCENT = preferences.getInt("LAST_CHARGE_BATTERY_PERCENT", LAST_CHARGE_BATTERY_PERCENT);

		LocalTime now = new LocalTime(LocalTime.now());
		long currenttime = now.getMillisOfDay();	

		// Elapsed milliseconds since the stored time of day; a negative difference means the
		// stored time was before midnight, so a day is added. Example: stored 23:00 (82800000) and
		// now 01:00 (3600000) give 7200000 ms.
		long timeDifference = currenttime - LAST_CHARGE_TIME_IN_MILLIES;

		if (timeDifference < 0)
		{
		    //in diesem Fall wurde mitten in der Nacht geladen
		    long milliesPerDay = 86400000;	//soviele Milliesekunden hat ein Tag

		    timeDifference = (milliesPerDay + currenttime) - LAST_CHARGE_TIME_IN_MILLIES;
		}

		if (battery_percent != LAST_CHARGE_BATTERY_PERCENT)
		{
		    // If the level has risen instead of dropped, the difference is negative, the estimate
		    // is negative and getTimeString returns null.
		    int batteryDifference = LAST_CHARGE_BATTERY_PERCENT - battery_percent;

		    int percentLeft = 100 - batteryDifference;

		    // Linear extrapolation: time per percent used so far times percent left. Example: from
		    // 100% to 90% in 2 hours, 90 × 7200000 / 10 = 64800000 ms, shown as 18:00:00 h.
		    long restzeit = (battery_percent * timeDifference) / batteryDifference;
		    myBatteryTime = getTimeString(context, restzeit);
		}
		else 
		    if (battery_percent == LAST_CHARGE_BATTERY_PERCENT)
		    {
			// With no drop yet, a 5 percent drop is assumed. Example: 80% after 1 hour gives 80 ×
			// 3600000 / 5 = 57600000 ms, which is 16 hours.
			int batteryDifference = LAST_CHARGE_BATTERY_PERCENT - (LAST_CHARGE_BATTERY_PERCENT - 5);

			long restzeit = (battery_percent * timeDifference) / batteryDifference;
			myBatteryTime = getTimeString(context, restzeit);
		    }

	    }
	}

	// Picks the text with or without the remaining-time line depending on whether myBatteryTime
	// holds a value.
	if (myBatteryTime == null)
	    //Ausgabe des Akkustatus ohne Akkuzeit
	    tv_battery.setText(context.getString(R.string.str_battery_capacity) + " " + battery_percent + context.getString(R.string.str_percent_sign) + "\n" + context.getString(R.string.str_battery_temp) + " " +  temperatur / 10 + "\u00b0C" + " (" + nfMostSmallDecimal.format(fahreinheit) + "\u00b0F)" +"\n" 	
		    + context.getString(R.string.str_battery_status) + " " + charging);	
	else
	    //Ausgabe des Akkustatus mit Akkuzeit
	    tv_battery.setText(context.getString(R.string.str_battery_capacity) + " " + battery_percent + context.getString(R.string.str_percent_sign) + "\n" + context.getString(R.string.str_battery_temp) + " " +  temperatur / 10 + "\u00b0C" + " (" + nfMostSmallDecimal.format(fahreinheit) + "\u00b0F)" +"\n" 	
+ context.getString(R.string.str_battery_status) + " " + charging + "\n" + context.getString(R.string.str_battery_life) + " " + myBatteryTime);


	// Line thickness of the battery bar.
	cp_battery.setStrokeWidth(12);

	// Animates from 0 to the level, writing the percent as title on each step and LEVEL as
	// subtitle at the end.
	cp_battery.animateProgressTo(0, battery_percent, new CircularProgressBar.ProgressAnimationListener() {

	    @Override
	    public void onAnimationStart() {
	    }

	    @Override
	    public void onAnimationProgress(int progress) {

		cp_battery.setTitle(progress + "%");

	    }

	    @Override
	    public void onAnimationFinish() {
		cp_battery.setSubTitle("LEVEL");
	    }



	});

    }

    private static void setCircularProgress(final CircularProgressBar progressBar, int percent)
    {

	// Restarts the bar from 0 to percent on each call and writes the percent as title on each
	// animation step.
	progressBar.animateProgressTo(0, percent, new CircularProgressBar.ProgressAnimationListener() {

	    @Override
	    public void onAnimationStart() {
	    }

	    @Override
	    public void onAnimationProgress(int progress) {

		progressBar.setTitle(progress + "%");

	    }

	    @Override
	    public void onAnimationFinish() {

	    }

	});

    }

    //Prüfen, ob WLAN verbunden ist und diesen Namen auslesen
    public String checkWifiIsConnected(Context context)
    {
	String connectedSSID = null; //The SSID of the network that we connected to..

	// Returns the SSID only when the active network is a connected WLAN, else null; the quotes the
	// system puts around SSIDs are removed, since rules store plain SSIDs.
	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

	NetworkInfo ni = cm.getActiveNetworkInfo(); //gets the current network info
	if (ni == null) 
	    return connectedSSID; //There are no active networks

	if (ni.getType() == ConnectivityManager.TYPE_WIFI) {

	    if (ni.isConnected()) {
		final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		final WifiInfo winfo = wifiManager.getConnectionInfo();

		connectedSSID = winfo.getSSID();

		if (connectedSSID.contains("\"")) 
		    connectedSSID = connectedSSID.replaceAll("\"", "");
	    }
	}	
	return connectedSSID;
    }

    //Prüft in der Datenbank, ob CellID schon existiert und ob diese zur angegebenen SSID gehört und erstellt ggf die neue CellID
    boolean checkCellIDDatabase(int myCell_id, String connectedSSID)
    {

	// Returns false when the cell should get a new rule: the cell is unknown and no rule has the
	// connected SSID, or the cell is known under another SSID and no rule has the connected one.
	// When the cell is unknown but a rule has the SSID, the cell id is appended to that rule and
	// true is returned.
	boolean result = true;

	//CellID in der Datenbank bereits vorhanden -> ja, dann schön, dann muss was getan werden
	Rules rules_cell_id = rules_database.containsCellID(String.valueOf(myCell_id));

	if (rules_cell_id == null) 
	{
	    //Diese CellID ist noch nicht in der Datenbank enthalten, dann können wir sie nachtragen, aber dazu brauchen wir eine übereinstimmende SSID                                       
	    Rules rules_ssid = rules_database.findSSID(String.valueOf(connectedSSID));     

	    if (rules_ssid != null)
	    {

		//Datenbank erst wieder erneuern (geändert durch die Datenbankänderungen) 
		int position = rules_ssid.getID();


		// A fresh handler is made before reading the rule back by its id.
		rules_database = new RulesDatabaseHandler(context, null, null, 1);
		Rules myRule = rules_database.getRules(position);

		String cellIDs = myRule.getCellid();

		// Cell ids are kept space-separated. Example: "1111 2222" with cell 3333 becomes "1111
		// 2222 3333".
		cellIDs += " " + myCell_id;

		myRule.setCellid(cellIDs);

		rules_database.updateRules(myRule);

	    }
	    else
		//Wenn SSID auch nicht vorhanden ist, dann brauchen wir CellID auch nicht weiter verfolgen
		result = false;
	}
	else
	{
	    //Wenn SSID verschieden ist, dann haben wir eine neue, dann danach suchen und die neue ID eintragen, wenn gefunden wurde                                                      
	    String databaseSSID = rules_cell_id.getSSID();

	    // Same SSID: the cell is already known for this network, so true stays.
	    if (!databaseSSID.equals(connectedSSID))
	    {
		Rules rules_ssid = rules_database.findSSID(String.valueOf(connectedSSID));

		if (rules_ssid == null)
		    result = false;				        		        	
	    }
	}  	

	return result;
    }

    //Auslesen der CellID
    private int getCellID(CellLocation myCellLocation)
    {

	// Returns the GSM cell id or the CDMA base station id, or -1 for none; Integer.MAX_VALUE from
	// GSM also counts as none.
	int myCellID = -1;

	if (myCellLocation != null)
	{

	    if (myCellLocation instanceof GsmCellLocation)
	    {
		GsmCellLocation cellLocation = (GsmCellLocation) myCellLocation;
		myCellID = cellLocation.getCid();

		//Keine Zelle gefunden
		if (myCellID == Integer.MAX_VALUE)
		    myCellID = -1;

	    }
	    else 
		if (myCellLocation instanceof CdmaCellLocation)
		{		    
		    CdmaCellLocation  location = (CdmaCellLocation)myCellLocation; 
		    myCellID = location.getBaseStationId();
		}
		else
		{

		    // Other location types: reads the manager's current location and takes the second
		    // comma-separated field of its text form, leaving -1 if that field is not a number.
		    CellLocation location_temp = telephonyManager.getCellLocation();		

		    if (location_temp != null)
		    {

			String cellLocationText = location_temp.toString().replace("[", "").replace("]", "");

			String delimiter = ",";
			String[] ss = cellLocationText.split(delimiter);

			try {
			    myCellID = Integer.parseInt(ss[1]);
			} catch (NumberFormatException e) {			    
			}			
		    }
		}
	}

	return myCellID;
    }

    //Signalton beim An- bzw. Ausschalten des WLANs
    private static void playWlanBeep(boolean OnOff)
    {
	// Plays the on or off sound only when WLAN_SOUND is set; each player releases itself on
	// completion, and failures are caught and printed.
	if (WLAN_SOUND)
	{
	    if (OnOff)
	    {
		try {
		    MediaPlayer mp_beep = MediaPlayer.create(context, R.raw.beephigh_wlan_on);
		    mp_beep.start();

		    mp_beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp_beep2) {
			    mp_beep2.reset();
			    mp_beep2.release();
			}
		    });
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	    else
	    {
		try {
		    MediaPlayer mp_beep = MediaPlayer.create(context, R.raw.beephigh_wlan_off);
		    mp_beep.start();

		    mp_beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp_beep2) {
			    mp_beep2.reset();
			    mp_beep2.release();
			}
		    });
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	}
    }


    //CellID Überwachung

    private class MyPhoneStateListener extends PhoneStateListener {

	/* Bei jeder Änderung der Zelle aufgerufen */
	@Override
	public void onCellLocationChanged(CellLocation myLocation) {

	    // Learns cell ids: on each change with an id above 2 while a WLAN is connected, it asks
	    // checkCellIDDatabase and, on false, adds a cell rule named "SSID - cell id" when the
	    // database was new, then stops listening.
	    super.onCellLocationChanged(myLocation);

	    // Keeps the latest location for later reads.
	    mCellLocation = myLocation;

	    //Get Cell ID ***************************************************	     

	    int myCellID = getCellID(myLocation);

	    // Ids of 2 and below, including -1 for none, are ignored.
	    if (myCellID > 2)
	    {
		//checken in der Datenbank, ob Cell ID bereits vorhanden ist -> ja = normal weitermachen (auf WLAN prüfen)
		//-> nein, dann nachtragen

		//Prüfen, ob wir verbunden sind und die SSID auslesen
		String connectedSSID = checkWifiIsConnected(context);

		// Learning needs a connected WLAN to tie the cell to.
		if (connectedSSID != null)
		{

		    //Überprüfen, ob SSID in Datenbank enthalten ist	    	       

		    if (!checkCellIDDatabase(myCellID, connectedSSID))
		    {	    

			//Regel wurde nicht in der Datenbank gefunden, dann neue Regel anlegen           
			String rule_name = connectedSSID + " - " + myCellID;
			String cellID = String.valueOf(myCellID);

			// Only the first learning pass after a fresh database stores a rule; it is stored
			// active with nets "81".
			if (database_existiert)
			{
			    //Speichere CellID in der Datenbank jetzt bitte (dabei sind allle Felder dasselbe, außer Rulename +  WLAN_SSID + CellID)
			    rules_database.addRules(new Rules(rule_name, cellID, connectedSSID, RULE_CELLID, "-1", "-1", "-1", "-1", ACTIVATED, "81"));
			}

			// Clearing the flag and removing the listener limit learning to one rule per
			// registration.
			database_existiert = false;

			//CellID-Überwachung beenden
			if (HAVE_TELEPHONY)
			    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);		  
		    }
		}
	    }
	}
    }


    private class DrawerItemClickListener implements ListView.OnItemClickListener {
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	    // Positions follow the list from _initMenu: 1 help, 2 info, 3 disclaimer, 5 close; 0 and 4
	    // are headers with no action here.
	    mDrawerList.setItemChecked(position, true);	    

	    if (position == 1)
		ShowHelpWindow();	   
	    else
		if (position == 2)
		    ShowInfoWindow(context);
		else
		    if (position == 3)
		    {		

			// Disclaimer dialog built like the help window, with the disclaimer layout.
			Dialog dialogdisclaimer = new Dialog(context);	

			dialogdisclaimer.getWindow();
			dialogdisclaimer.requestWindowFeature(Window.FEATURE_NO_TITLE);

			dialogdisclaimer.setContentView(R.layout.dialog_disclaimer);
			dialogdisclaimer.setCanceledOnTouchOutside(true);
			dialogdisclaimer.setCancelable(true);
			dialogdisclaimer.show();

		    }
		    else 
			if (position == 5)
			    finish();

	}
    }

    private class CustomActionBarDrawerToggle extends ActionBarDrawerToggle {

	public CustomActionBarDrawerToggle(Activity mActivity, DrawerLayout mDrawerLayout){

	    // Uses the drawer icon and the open and close descriptions; the callbacks below keep
	    // drawerOpen in step.
	    super(
		    mActivity,
		    mDrawerLayout,
		    R.drawable.ic_drawer2,
		    R.string.str_open,
		    R.string.str_close
		    );
	}

	public void onDrawerClosed(View view) {	    
	    drawerOpen = false;
	    // invalidateOptionsMenu leads to onPrepareOptionsMenu, which re-reads the drawer state.
	    invalidateOptionsMenu();
	}

	public void onDrawerOpened(View drawerView) {	    
	    drawerOpen = true;
	    invalidateOptionsMenu();
	}	

	public  void onDrawerStateChanged (int newState) {

	    // Dragging counts as open, so a home or back press during a drag closes the drawer.
	    if (newState == DrawerLayout.STATE_DRAGGING)
		drawerOpen = true;
	}

	public void onDrawerSlide (View drawerView, float slideOffset) {	    
	}	
    }
	
    /** ThirdFragment */
    public static class ThirdFragment extends Fragment {
        
		/**
		 * Settings page: each switch and slider writes its value to the activity's static field
		 * and to preferences, and settings the service uses restart it through startMyService when
		 * it runs. This field shadows the activity's static context inside the class.
		 */
		Context context;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       		// Context taken from the pager container, used by the listeners below.
       		context=container.getContext();
       		
			// Settings - Layout        		
    		View v = inflater.inflate(R.layout.main_settings, container, false);

    	    final ScrollView scrollview = (ScrollView) v.findViewById(R.id.scrollview_settings);

    		// The switches are stored in the activity's static fields and replaced each time this
    		// view is made.
    		sw_service_start_at_boot  = (Switch) v.findViewById(R.id.switch_service_start_at_boot);    		
    		sw_auto_learning  = (Switch) v.findViewById(R.id.switch_automatic_learning);    		
    		sw_notification = (Switch) v.findViewById(R.id.switch_show_notification);    		
    		sw_notification_icon  = (Switch) v.findViewById(R.id.switch_show_notification_icon);    		
    	    sw_show_service_symbol = (Switch) v.findViewById(R.id.switch_show_service_symbol);

			sw_wlan_sound   = (Switch) v.findViewById(R.id.switch_play_wlan_sound);

            // Local final references so the listeners below can reach these views.
            final Switch sw_original_settings     = (Switch) v.findViewById(R.id.switch_original_settings);
            final LinearLayout ll_expert    = (LinearLayout) v.findViewById(R.id.linearlayout_expert);
          
            ToggleButton tb_show_expert     = (ToggleButton) v.findViewById(R.id.togglebutton_expert);
		    tv_seconds = (TextView) v.findViewById(R.id.textview_timeloop);
            final TextView tv_seconds2  = (TextView) v.findViewById(R.id.textview_maxvalue);
        	sb_timeloop = (SeekBar) v.findViewById(R.id.seekbar_timeloop);
        	
		    final TextView tv_meter2  = (TextView) v.findViewById(R.id.textview_distance2);
    		tv_meter = (TextView) v.findViewById(R.id.textview_distance);
        	sb_accuracy = (SeekBar) v.findViewById(R.id.seekbar_distance);
        	
            final TextView tv_transparency     = (TextView) v.findViewById(R.id.textview_maxvalue_transparency);
 		    final TextView tv_transparency2 = (TextView) v.findViewById(R.id.textview_transparency);
        	final SeekBar sb_transparency = (SeekBar) v.findViewById(R.id.seekbar_transparency);

        	// Turns the stored 0..255 alpha into a 0..100 transparency percent: (alpha × 100 / 255
        	// − 100) × −1. Example: 255 gives 0, and 128 gives 128 × 100 / 255 = 50, then (50 −
        	// 100) × −1 = 50.
        	WIDGET_TRANSPARENCY=(preferences.getInt("WIDGET_TRANSPARENCY", 0xff)*100/0xff-100)*-1;
        	
        	tv_transparency.setText(WIDGET_TRANSPARENCY + " / " + "100%");
        	tv_transparency2.setText(getString(R.string.str_widget_transparency)+" "+ WIDGET_TRANSPARENCY+"%");
        	sb_transparency.setProgress(WIDGET_TRANSPARENCY);
        	sb_transparency.setSecondaryProgress(WIDGET_TRANSPARENCY);
        	
            final TextView tv_min_time     = (TextView) v.findViewById(R.id.textview_min_time);
 		    final TextView tv_min_time2 = (TextView) v.findViewById(R.id.textview_min_time2);
        	final SeekBar sb_min_time = (SeekBar) v.findViewById(R.id.seekbar_min_time);
        	
        	// Minimum time between location updates in minutes, shown on its slider.
        	tv_min_time.setText(MIN_TIME_BW_UPDATES + " / " + getString(R.string.str_120_minutes));
        	tv_min_time2.setText(getString(R.string.str_min_time)+" "+MIN_TIME_BW_UPDATES+" "+getString(R.string.str_minutes));
        	sb_min_time.setProgress((int) MIN_TIME_BW_UPDATES);
        	sb_min_time.setSecondaryProgress((int)MIN_TIME_BW_UPDATES);
        	
            final TextView tv_min_distance     = (TextView) v.findViewById(R.id.textview_min_distance);
 		    final TextView tv_min_distance2 = (TextView) v.findViewById(R.id.textview_min_distance2);
        	final SeekBar sb_min_distance = (SeekBar) v.findViewById(R.id.seekbar_min_distance);
        	
        	// Minimum distance between updates in meters, shown on its slider.
        	tv_min_distance.setText(MIN_DISTANCE_CHANGE_FOR_UPDATES + " / " + getString(R.string.str_1000_meter));
        	tv_min_distance2.setText(getString(R.string.str_min_distance)+" "+MIN_DISTANCE_CHANGE_FOR_UPDATES+" "+getString(R.string.str_meter));
        	sb_min_distance.setProgress((int) MIN_DISTANCE_CHANGE_FOR_UPDATES);
        	sb_min_distance.setSecondaryProgress((int)MIN_DISTANCE_CHANGE_FOR_UPDATES);
        	
	         // Polling interval text and slider position.
	         tv_seconds.setText(getString(R.string.str_polling_interval2)+" "+INTERVAL_SECONDS+" "+getString(R.string.str_seconds));
	         tv_seconds2.setText(INTERVAL_SECONDS +" / "+getString(R.string.str_300_seconds));
	         sb_timeloop.setProgress(INTERVAL_SECONDS);
	         sb_timeloop.setSecondaryProgress(INTERVAL_SECONDS);
	        
		    tv_meter.setText(getString(R.string.str_location_accuracy2)+" "+POSITION_DISTANCE+" "+getString(R.string.str_meter));
		    sb_accuracy.setProgress(INTERVAL_SECONDS);	        
		    tv_meter2.setText(POSITION_DISTANCE +" / "+getString(R.string.str_500_meter));
	        // Accuracy slider position, set last so it ends on POSITION_DISTANCE.
	        sb_accuracy.setProgress(POSITION_DISTANCE);
	        sb_accuracy.setSecondaryProgress(POSITION_DISTANCE);

		    // allgemeine Auswahlmöglichkeiten
		    sw_service_start_at_boot.setChecked(AUTOBOOT);

		    // Switch states are set before their listeners are attached below, so loading them
		    // writes nothing.
		    sw_auto_learning.setChecked(AUTOLEARN);  // Automatisch dazulernen
		    sw_notification.setChecked(SHOW_NOTIFICATION); // Status in der Statusleiste anzeigen
		    sw_notification_icon.setChecked(SHOW_NOTIFICATION_ICON); // Symbol in der Statusleiste anzeigen
		    sw_notification_icon.setChecked(SHOW_NOTIFICATION_ICON);
		    sw_show_service_symbol.setChecked(SHOW_SERVICE_ICON);
			
			// Restore switch reflects RESTORE_ORIGINAL_SETTINGS.
			sw_original_settings.setChecked(RESTORE_ORIGINAL_SETTINGS);
		
			sw_wlan_sound.setChecked(WLAN_SOUND); // Sound beim wechseln des WLAN

            tv_transparency.setText(WIDGET_TRANSPARENCY + " / " + "100%");
            tv_transparency2.setText(getString(R.string.str_widget_transparency)+" "+ WIDGET_TRANSPARENCY+"%");

            sb_transparency.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	
		            @Override
		            public void onProgressChanged(SeekBar seekBar, int progress,
		                    boolean fromUser) {
		            	 // While dragging, the field holds the percent being shown.
		            	 WIDGET_TRANSPARENCY=progress;
			        	tv_transparency.setText(WIDGET_TRANSPARENCY + " / " + "100%");
			        	tv_transparency2.setText(getString(R.string.str_widget_transparency)+" "+ WIDGET_TRANSPARENCY+"%");
		            	
		            }
		
		            @Override
		            public void onStartTrackingTouch(SeekBar seekBar) {
		
		            }
		
		            @Override
		            public void onStopTrackingTouch(SeekBar seekBar) {
			            sb_transparency.setSecondaryProgress(seekBar.getProgress());
			            // On release the percent is turned back into an alpha: (p × 255 / 100 −
			            // 255) × −1. Example: 50% gives 127 − 255 = −128, times −1 is 128; 0%
			            // gives 255 and 100% gives 0.
			            WIDGET_TRANSPARENCY=(seekBar.getProgress()*0xff/100-0xff)*-1;
			            	                    
			            preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
			            editor = preferences.edit();
			            
			            // The alpha is saved for the widgets to read.
			            editor.putInt("WIDGET_TRANSPARENCY", WIDGET_TRANSPARENCY);
			            editor.commit();
			            
			    		// ***** Widget alle Widgets updaten *****      
						Intent updateWidgetIntent = new Intent(context, MyWidgetProviderWlan11.class);
						// Sends an update broadcast to each of the four widget providers so they
						// redraw with the new alpha.
						updateWidgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE); 
						updateWidgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE); 
						context.sendBroadcast(updateWidgetIntent);																	 			
						
						Intent updateWidgetIntent2 = new Intent(context, MyWidgetProviderBluetooth11.class);
						updateWidgetIntent2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE); 
						updateWidgetIntent2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE); 
						context.sendBroadcast(updateWidgetIntent2);																	 			
					

						Intent updateWidgetIntent3 = new Intent(context, MyWidgetProviderMobileData11.class);
						updateWidgetIntent3.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE); 
						updateWidgetIntent3.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE); 
						context.sendBroadcast(updateWidgetIntent3);																	 			
						
						Intent updateWidgetIntent4 = new Intent(context, MyWidgetProviderDataSync11.class);
						updateWidgetIntent4.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE); 
						updateWidgetIntent4.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE); 
						context.sendBroadcast(updateWidgetIntent4);																	 			
					
						
						// Status redraw after the widget update.
						FirstFragment firstFragment = FirstFragment.getInstance();
						firstFragment.setMyStatus();                
			            
		            }
            });
            
            
            sb_min_distance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	
		            @Override
		            public void onProgressChanged(SeekBar seekBar, int progress,
		                    boolean fromUser) {
    				 	// Multiplying and dividing by 1000 leaves the progress unchanged; values
    				 	// under 10 meters become 10.
    				 	int pd = (progress * 1000) / 1000;
        				if (pd<10) pd=10;    				 	
		            	MIN_DISTANCE_CHANGE_FOR_UPDATES=pd;
			        	tv_min_distance.setText(pd + " / " + getString(R.string.str_1000_meter));
			        	tv_min_distance2.setText(getString(R.string.str_min_distance)+" "+ pd +" "+getString(R.string.str_meter));
		            	
		            }
		
		            @Override
		            public void onStartTrackingTouch(SeekBar seekBar) {
		
		            }
		
		            @Override
		            public void onStopTrackingTouch(SeekBar seekBar) {
			            // Saves only on release, then restarts a running service and refreshes the
			            // status.
			            sb_min_distance.setSecondaryProgress(seekBar.getProgress());
			            
			            preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
			            editor = preferences.edit();
			            
			            editor.putLong("MIN_DISTANCE_CHANGE_FOR_UPDATES", MIN_DISTANCE_CHANGE_FOR_UPDATES);
			            editor.commit();
			            
			            if (isServiceExisted(context,"de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services")!=null) {
				        	startMyService(context);
			            }
						FirstFragment firstFragment = FirstFragment.getInstance();
						firstFragment.setMyStatus();                
			            
		            }
            });
            
            
            sb_min_time.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	
		            @Override
		            public void onProgressChanged(SeekBar seekBar, int progress,
		                    boolean fromUser) {
    				 	// Values under 1 minute become 1.
    				 	int pd2 = (progress * 120) / 120;
        				if (pd2<1) pd2=1;    				 	
		            	MIN_TIME_BW_UPDATES=pd2;
			        	tv_min_time.setText(MIN_TIME_BW_UPDATES + " / " + getString(R.string.str_120_minutes));
			        	tv_min_time2.setText(getString(R.string.str_min_time)+" "+MIN_TIME_BW_UPDATES+" "+getString(R.string.str_minutes));
		            	
		            }
		
		            @Override
		            public void onStartTrackingTouch(SeekBar seekBar) {
		
		            }
		
		            @Override
		            public void onStopTrackingTouch(SeekBar seekBar) {
			            sb_min_time.setSecondaryProgress(seekBar.getProgress());
			            
			            preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
			            editor = preferences.edit();
			            
			            editor.putLong("MIN_TIME_BW_UPDATES", MIN_TIME_BW_UPDATES);
			            editor.commit();
			            
			            if (isServiceExisted(context,"de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services")!=null) {
				        	startMyService(context);
			            }
						FirstFragment firstFragment = FirstFragment.getInstance();
						firstFragment.setMyStatus();                
			            
		            }
            });

		    // Shows or hides the expert block and scrolls to the bottom.
		    tb_show_expert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		           		
		            if(isChecked) {
		            	startAmimFadeIn2(ll_expert);
		            } else {
		            	startAmimFadeOut2(ll_expert);
		            }

		            // Scrolls after layout so the newly shown expert block is in view.
		            scrollview.post(new Runnable() {
		                @Override
		                public void run() {
		                	scrollview.fullScroll(ScrollView.FOCUS_DOWN);
	                }
	        });		            
		            
	            }
		});    
        	
		    sb_timeloop.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	
		            @Override
		            public void onProgressChanged(SeekBar seekBar, int progress,
		                    boolean fromUser) {
    				 	// Values under 5 seconds become 5.
    				 	int pd2 = (progress * 300) / 300;
        				if (pd2<5) pd2=5;
		            	
		            	INTERVAL_SECONDS=pd2;
			        	tv_seconds2.setText(INTERVAL_SECONDS + " / " + getString(R.string.str_300_seconds));
	 			        tv_seconds.setText(getString(R.string.str_polling_interval2)+" "+INTERVAL_SECONDS+" "+getString(R.string.str_seconds));
		            	
		            }
		
		            @Override
		            public void onStartTrackingTouch(SeekBar seekBar) {
		
		            }
		
		            @Override
		            public void onStopTrackingTouch(SeekBar seekBar) {
			            // Saves the interval on release and restarts a running service so it polls
			            // at the new rate.
			            sb_timeloop.setSecondaryProgress(seekBar.getProgress());
			            
			            preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
			            editor = preferences.edit();

			            editor.putInt("INTERVAL_SECONDS", INTERVAL_SECONDS);
			            editor.commit();
			            
			            if (isServiceExisted(context,"de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services")!=null) {
				        	startMyService(context);
			            }
						FirstFragment firstFragment = FirstFragment.getInstance();
						firstFragment.setMyStatus();                
			            
		            }
        });
		    
        	
		    sb_accuracy.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	
		            @Override
		            public void onProgressChanged(SeekBar seekBar, int progress,
		                    boolean fromUser) {
    				 	// Values under 10 meters become 10.
    				 	int pd = (progress * 500) / 500;
        				if (pd<10) pd=10;    				 	
		            	POSITION_DISTANCE=pd;
			        	tv_meter2.setText(POSITION_DISTANCE + " / " + getString(R.string.str_500_meter));
			        	tv_meter.setText(getString(R.string.str_location_accuracy2)+" "+POSITION_DISTANCE+" "+getString(R.string.str_meter));
		            	
		            }
		
		            @Override
		            public void onStartTrackingTouch(SeekBar seekBar) {
		
		            }
		
		            @Override
		            public void onStopTrackingTouch(SeekBar seekBar) {
			            // Saves the accuracy on release and restarts a running service.
			            sb_accuracy.setSecondaryProgress(seekBar.getProgress());
			            
			            preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
			            editor = preferences.edit();
			            
			            editor.putInt("POSITION_DISTANCE", POSITION_DISTANCE);
			            editor.commit();
			            
			            if (isServiceExisted(context,"de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services")!=null) {
				        	startMyService(context);
			            }
						FirstFragment firstFragment = FirstFragment.getInstance();
						firstFragment.setMyStatus();                
			            
		            }
        });
		    
		    // Turning restore on also shows the expert block, and turning it off hides it.
		    sw_original_settings.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		           		RESTORE_ORIGINAL_SETTINGS=sw_original_settings.isChecked();
				        
			            if(isChecked) {
			            	startAmimFadeIn2(ll_expert);
			            } else {
			            	startAmimFadeOut2(ll_expert);
			            }
			            
			            preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
			            editor = preferences.edit();
			            editor.putBoolean("RESTORE_ORIGINAL_SETTINGS", RESTORE_ORIGINAL_SETTINGS);
			            
			            editor.commit();
	            }
	      });
		    
		    sw_wlan_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			        // WLAN sound is read by playWlanBeep each time a switch changes.
			        WLAN_SOUND = sw_wlan_sound.isChecked();
	            	
		            preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		            editor = preferences.edit();
		            
		            editor.putBoolean("WLAN_SOUND", WLAN_SOUND);
		            editor.commit();
	            }
	      });
		    
		    sw_show_service_symbol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			        // The icon setting applies on the next start of the activity and to the
			        // animations.
			        SHOW_SERVICE_ICON = sw_show_service_symbol.isChecked();
	            	
		            preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		            editor = preferences.edit();
		            
		            editor.putBoolean("SHOW_SERVICE_ICON", SHOW_SERVICE_ICON);
		            editor.commit();
	            }
	        });
		    
		    sw_service_start_at_boot.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			        // Boot start setting, saved only.
			        AUTOBOOT = sw_service_start_at_boot.isChecked();
	            	
		            preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		            editor = preferences.edit();
		            
		            editor.putBoolean("AUTOBOOT", AUTOBOOT);
		            editor.commit();
	            }
	        });
		    
		    // Auto-learning changes whether startMyService runs without active rules, so a running
		    // service is restarted and the status redrawn.
		    sw_auto_learning.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			        AUTOLEARN = sw_auto_learning.isChecked();
	            	
		            preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		            editor = preferences.edit();
		            
		            editor.putBoolean("AUTOLEARN", AUTOLEARN);
		            editor.commit();

		            if (isServiceExisted(context,"de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services")!=null) {
			        	startMyService(context);
		            }
					FirstFragment firstFragment = FirstFragment.getInstance();
					firstFragment.setMyStatus();                
	            	
	            }
	        });
		    
		    sw_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			        // Notification settings restart a running service so it shows the new
			        // notification choice.
			        SHOW_NOTIFICATION = sw_notification.isChecked();
	            	
		            preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		            editor = preferences.edit();
		            
		            editor.putBoolean("SHOW_NOTIFICATION", SHOW_NOTIFICATION);
		            editor.commit();

		            if (isServiceExisted(context,"de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services")!=null) {
			        	startMyService(context);
		            }
					FirstFragment firstFragment = FirstFragment.getInstance();
					firstFragment.setMyStatus();                
	            	
	            }
	        });
		    sw_notification_icon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			        // Notification icon setting, saved and applied by restarting a running
			        // service.
			        SHOW_NOTIFICATION_ICON = sw_notification_icon.isChecked();
	            	
		            preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		            editor = preferences.edit();
		            
		            editor.putBoolean("SHOW_NOTIFICATION_ICON", SHOW_NOTIFICATION_ICON);
		            editor.commit();

		            if (isServiceExisted(context,"de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services")!=null) {
			        	startMyService(context);
		            }
					FirstFragment firstFragment = FirstFragment.getInstance();
					firstFragment.setMyStatus();                
	            	
	            }
	        });
        	
            return v;
        }
        
		/**
		 * Slider and labels kept on the instance; the listeners reach them through the fragment.
		 */
		SeekBar sb_accuracy;
		TextView tv_meter;
		TextView tv_seconds;
		SeekBar sb_timeloop;

        @Override
        public void onPause(){
            super.onPause();
        }
        
        
        @Override
        public void onResume(){
            super.onResume();
        }
        
        @Override
        public void onDestroyView() {
            super.onDestroyView();
        }
        
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);

        }
        
        public static ThirdFragment newInstance(String title) {
        	// Creates a fresh fragment for the pager; the title is not stored.
        	ThirdFragment f = new ThirdFragment();
            return f;
        }
    }

    /**
     * SecondFragment
     *
	 * Builds the new-rule form. It wires the exclusive time and position rule types, the map
	 * drawer with the OSM map, the paired position toggles and the switch toggles, and validates
	 * and stores time and position rules. It reads and writes the outer activity's static widgets
	 * and state, so those must be set before its methods run.
	 */
    public static class SecondFragment extends Fragment {
    	/**
    	 * Lazily created singleton used by the activity's Done handler and page-change code; the
    	 * pager builds its own instance through newInstance.
    	 */
    	private static SecondFragment secondFrag;

		// ImageViews
		static ImageView iv_wlan = null;

		// ToggleButton
		static ToggleButton tb_wlan = null;
    	/**
    	 * The four switch toggles are static, so addRuleTimeToDatabase and
    	 * addRulePositionToDatabase can read them from any instance.
    	 */
    	static ToggleButton tb_bluetooth = null;
    	static ToggleButton tb_mobile = null;
    	static ToggleButton tb_sync = null;
    	MapEventsOverlay OverlayEventos;
    	LocationManager locationManager;
    	IMapController myMapController;
    	DefaultResourceProxyImpl resourceProxy;
    	Context secondFragcontext;
    	View v;
        /**
         * Listener for GPS updates; created in initMapOSM and registered or removed on resume and
         * pause.
         */
        private OnMyLocationChangeListener mGpsListener = null;
		/**
		 * GPS updates come at least 25 meters and one minute (60000 ms) apart.
		 */
		long MIN_DISTANCE_CHANGE_FOR_UPDATES2 = 25;
		long MIN_TIME_BW_UPDATES2 = 1000 * 60 * 1;
    	LocalTime myStartTime = null;
    	LocalTime myEndTime = null;
    	TextView tv_map = null;
		ScrollView sv_rules = null;
    	TextView tv_location = null;
    	TextView tv_time = null;
    	Button bu_show_map = null;
    	ImageView iv_bluetooth = null;
    	ImageView iv_mobile = null;
    	ImageView iv_sync = null;
		
		/**
		 * Last computed duration between the chosen times, in milliseconds.
		 */
		long timeDifference = -1;
		
		/**
		 * These shadow the activity's static picker fields inside this class.
		 */
		int myPickerStartTime = 0;
    	int myPickerStartHour = -1;
    	int myPickerStartMinute = 0;
    	int myPickerEndTime = 0;
    	int myPickerEndHour = -1;
    	int myPickerEndMinute = 0;
    	/**
    	 * Zoom level used whenever the map is centred.
    	 */
    	public int ZOOMLEVEL = 17;
    	MyLocationNewOverlay myLocationOverlay = null;
    	boolean map_is_pressed = false;
    	/**
    	 * Set after the first location update centres the map; later updates only set myPosition.
    	 */
    	boolean my_location_is_fixed = false;

        public static SecondFragment getInstance() {
            // Created on first use.
            if (secondFrag == null) {
            	secondFrag = new SecondFragment();
            }
            return secondFrag;
        }

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Context of the pager container, used for the end-time dialog.
			secondFragcontext = container.getContext();

			// Inflate the rules layout
			v = inflater.inflate(R.layout.main_rules, container, false);

			// LinearLayouts
			ll_time = (LinearLayout) v.findViewById(R.id.linearlayout_time_rule);
			ll_location = (LinearLayout) v
					.findViewById(R.id.linearlayout_location);
			ll_which_rule = (LinearLayout) v
					.findViewById(R.id.linearlayout_which_rules);
			ll_which_deactivated = (LinearLayout) v
					.findViewById(R.id.linearlayout_which_deactivated);
			ll_location_control = (LinearLayout) v
					.findViewById(R.id.linearlayout_rule_location);
			ll_time_control = (LinearLayout) v
					.findViewById(R.id.linearlayout_time_control);

			// The form starts with only the name field and the type toggles showing.
			ll_time.setVisibility(View.GONE);
			ll_location.setVisibility(View.GONE);
			ll_which_rule.setVisibility(View.GONE);
			ll_which_deactivated.setVisibility(View.GONE);

			// EditText
			ed_newrulename = (EditText) v.findViewById(R.id.edittext_rulename);

			// ToggleButtons
			tb_position = (ToggleButton) v
					.findViewById(R.id.togglebutton_rulepos);
			tb_time = (ToggleButton) v.findViewById(R.id.togglebutton_rule_time);

			// Form pair of position toggles and their texts.
			tb_current_position = (ToggleButton) v.findViewById(R.id.togglebutton_current_position1);
			tb_marker_position = (ToggleButton) v.findViewById(R.id.togglebutton_marker_position1);
			tv_new_position = (TextView) v.findViewById(R.id.textview_marker_position1);
			tv_current_position = (TextView) v.findViewById(R.id.textview_current_position1);
			
			
			// Drawer pair of position toggles and their texts.
			tb_current_position_sd = (ToggleButton) v.findViewById(R.id.togglebutton_current_position2);
			tb_marker_position_sd = (ToggleButton) v.findViewById(R.id.togglebutton_marker_position2);
			tv_new_position_sd = (TextView) v.findViewById(R.id.textview_marker_position2);
			tv_current_position_sd = (TextView) v.findViewById(R.id.textview_current_position2);
			

			sd_map = (SlidingDrawer) v.findViewById(R.id.slidingdrawer_map);

			// Map button and label
			bu_show_map = (Button) v.findViewById(R.id.button_show_map);
			tv_map = (TextView) v.findViewById(R.id.textview_map);

			// ScrollView
			sv_rules = (ScrollView) v.findViewById(R.id.scrollview_rules);

			// Buttons
			bu_starttime = (Button) v.findViewById(R.id.button_starttime);
			bu_endtime = (Button) v.findViewById(R.id.button_endtime);

			// ImageViews
			iv_rule_position = (ImageView) v
					.findViewById(R.id.imageview_ruleposition);
			iv_rule_time = (ImageView) v.findViewById(R.id.imageview_ruletime);

			// TextViews
			tv_start_time = (TextView) v.findViewById(R.id.textview_starttime);
			tv_end_time = (TextView) v.findViewById(R.id.textview_endtime);
			tv_location = (TextView) v.findViewById(R.id.textview_ruleposition);
			tv_time = (TextView) v.findViewById(R.id.textview_ruletime);
			tv_start_and_endtime = (TextView) v
					.findViewById(R.id.textview_startendtime);

			// ToggleButton - Weekdays
			tb_monday = (ToggleButton) v.findViewById(R.id.togglebutton_monday);
			tb_tuesday = (ToggleButton) v
					.findViewById(R.id.togglebutton_tuesday);
			tb_wednesday = (ToggleButton) v
					.findViewById(R.id.togglebutton_wednesday);
			tb_thursday = (ToggleButton) v
					.findViewById(R.id.togglebutton_thursday);
			tb_friday = (ToggleButton) v.findViewById(R.id.togglebutton_friday);
			tb_saturday = (ToggleButton) v
					.findViewById(R.id.togglebutton_saturday);
			tb_sunday = (ToggleButton) v.findViewById(R.id.togglebutton_sunday);

			// Switch icons and toggles
			iv_wlan = (ImageView) v.findViewById(R.id.imageview_wlan_01);
			tb_wlan = (ToggleButton) v.findViewById(R.id.togglebutton_wlan_01);
			iv_bluetooth = (ImageView) v
					.findViewById(R.id.imageview_bluetooth_01);
			tb_bluetooth = (ToggleButton) v
					.findViewById(R.id.togglebutton_bluetooth_01);
			iv_mobile = (ImageView) v.findViewById(R.id.imageview_mobile_01);
			tb_mobile = (ToggleButton) v
					.findViewById(R.id.togglebutton_mobile_01);
			iv_sync = (ImageView) v.findViewById(R.id.imageview_sync);
			tb_sync = (ToggleButton) v.findViewById(R.id.togglebutton_sync);
			
			// Unset start and end show "--:-- h".
			tv_start_time.setText("--:-- h");
			tv_end_time.setText("--:-- h");
			

			// OnTouchListener for blocking scroll
			sv_rules.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true consumes the touch, blocking scrolling while the map drawer
					// is open.
					return !scrollEnable;
				}
			});

			sd_map.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

				@Override
				public void onDrawerOpened() {
					// Map mode: back title and icon, scrolling off, and all menu items hidden.
					if (sd_map.isOpened()) {
						my_bar.setDisplayShowCustomEnabled(false);
						my_bar.getCustomView().setVisibility(View.GONE);
						my_bar.setDisplayShowTitleEnabled(true);
						my_bar.setDisplayShowHomeEnabled(true);
						my_bar.setTitle(getString(R.string.str_back));
						my_bar.setIcon(R.drawable.icon_back);
						my_bar.setDisplayHomeAsUpEnabled(true);
						scrollEnable = false;
						my_bar.setDisplayHomeAsUpEnabled(false);
						hideOption(R.id.new_rule);
						hideOption(R.id.refresh);
						hideOption(R.id.exit);
					}
				}
			});

			sd_map.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
				@Override
				public void onDrawerClosed() {

					// Scrolling comes back once the drawer is really closed; the bar then returns
					// to the new-rule or normal mode.
					if (!sd_map.isOpened())
						scrollEnable = true;
					if (new_rule_is_activ)
						setNewRuleActionbar();
					else
						setNormalActionBar();
				}
			});

			// Sets up the map, the overlays and the first location.
			initMapOSM(v);
			
			ed_newrulename.addTextChangedListener(new TextWatcher() {

				public void afterTextChanged(Editable s) {
					// The first text typed starts a new rule: the Done/Cancel bar and the type row
					// appear. Once new_rule_is_activ is true, later edits do nothing here.
					if (!new_rule_is_activ) {
						String newname = ed_newrulename.getText().toString();
						if (newname != null & newname.length() > 0) {
							setNewRuleActionbar();
							startAmimFadeIn(ll_which_rule);
							ll_which_rule.setVisibility(View.VISIBLE);
						}
					}
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
			});

			
			
			tb_time.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					// Time type chosen: shows the time block, hides the location controls and
					// unchecks position, whose listener then runs too.
					if (isChecked) {
						// time
						startAmimFadeIn(ll_time);
						ll_time.setVisibility(LinearLayout.VISIBLE);
						startAmimFadeOut(ll_location_control);
						ll_location_control
								.setVisibility(LinearLayout.GONE);
						ll_location_control
						.setVisibility(LinearLayout.GONE);
						ll_location.setVisibility(LinearLayout.GONE);

						tb_position.setChecked(false);
						iv_rule_position.setBackgroundColor(context
										.getResources().getColor(
												R.color.light_grey));
						iv_rule_time.setBackgroundColor(context.getResources()
								.getColor(R.color.light_blue));
					} else {
						// time
						startAmimFadeOut(ll_time);
						// Time type cleared: hides the time block and shows the location controls
						// again.
						ll_time.setVisibility(LinearLayout.GONE);
						startAmimFadeIn(ll_location_control);
						ll_location_control
								.setVisibility(LinearLayout.VISIBLE);

						iv_rule_time.setBackgroundColor(context.getResources()
								.getColor(R.color.light_grey));

						// With neither type chosen the summary row is hidden.
						if (!tb_position.isChecked()) {
							startAmimFadeOut(ll_which_deactivated);
							ll_which_deactivated
									.setVisibility(LinearLayout.GONE);
						}

					}

					// Any type change puts the bar into new-rule mode.
					if (!new_rule_is_activ)
						setNewRuleActionbar();

				}
			});

			tb_position
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {

							// Position type chosen: hides the time controls, shows the location
							// controls and unchecks time.
							if (isChecked) {
								// position

								iv_rule_time.setBackgroundColor(context
										.getResources().getColor(R.color.light_grey));

								startAmimFadeOut(ll_time_control);

								if (ll_time.getVisibility() == LinearLayout.VISIBLE) {
									startAmimFadeOut(ll_time);
									ll_time.setVisibility(LinearLayout.GONE);
								}
									
								if (ll_location_control.getVisibility() != LinearLayout.VISIBLE) {
									startAmimFadeIn(ll_location_control);
									ll_location_control.setVisibility(LinearLayout.VISIBLE);
								}
								
								startAmimFadeIn(ll_location);
								ll_location.setVisibility(LinearLayout.VISIBLE);
								
								
								tb_time.setChecked(false);
								
								iv_rule_position.setBackgroundColor(context
										.getResources().getColor(
												R.color.light_blue));
								// Warns when neither GPS nor network location is enabled.
								checkPositionProvider();
								
							} else {

								// time
								startAmimFadeOut(ll_location);
								ll_location.setVisibility(LinearLayout.GONE);
								
								startAmimFadeIn(ll_time_control);
								ll_time_control
										.setVisibility(LinearLayout.VISIBLE);
								
								iv_rule_position.setBackgroundColor(context
										.getResources().getColor(
												R.color.light_grey));

								// With neither type chosen the summary row is hidden.
								if (!tb_time.isChecked()) {
									startAmimFadeOut(ll_which_deactivated);
									ll_which_deactivated
											.setVisibility(LinearLayout.GONE);
								}

							}
							if (!new_rule_is_activ)
								setNewRuleActionbar();

						}
					});

			
			
			
			bu_show_map.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the map drawer unless it is already open.
					if (!sd_map.isOpened())
						sd_map.animateOpen();

				}
			});

			tb_current_position
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (!new_rule_is_activ)
								setNewRuleActionbar();

							// Current position chosen: unchecks the marker option in both pairs,
							// checks the drawer twin and opens the map. The twins' listeners call
							// back into this pair, but setChecked with an unchanged state triggers
							// no listener, which ends the chain.
							if (tb_current_position.isChecked()) {
								tb_marker_position.setChecked(false);

								tb_marker_position_sd.setChecked(false);
								tb_current_position_sd.setChecked(true);
								
								if (!sd_map.isOpened())
									sd_map.animateOpen();
							} else {
								tb_current_position_sd.setChecked(false);
							}
							
							// The summary row appears once a position source and the position type
							// are both chosen.
							if (tb_current_position.isChecked()
									& tb_position.isChecked()) {
								startAmimFadeIn(ll_which_deactivated);
								ll_which_deactivated
										.setVisibility(LinearLayout.VISIBLE);
							}
						}
					});
			
			
			tb_marker_position
			.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(
						CompoundButton buttonView, boolean isChecked) {

					// Marker chosen: unchecks current position in both pairs, checks the drawer
					// twin and opens the map with a hint to place a marker.
					if (tb_marker_position.isChecked()) {
						tb_current_position.setChecked(false);

						tb_current_position_sd.setChecked(false);
						tb_marker_position_sd.setChecked(true);
						
						
						if (!sd_map.isOpened())
						{
							tv_map.setText(context.getResources().getString(R.string.str_place_a_marker));
							sd_map.animateOpen();
						}
							
						
					} else
						tb_marker_position_sd.setChecked(false);

					// The summary row appears once the marker source and the position type are
					// both chosen.
					if (tb_marker_position.isChecked()
							& tb_position.isChecked()) {
						startAmimFadeIn(ll_which_deactivated);
						ll_which_deactivated
								.setVisibility(LinearLayout.VISIBLE);
					}

					if (!new_rule_is_activ)
						setNewRuleActionbar();
				}
			});

		
			tb_current_position_sd
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {

							 // Drawer's current-position toggle mirrors itself onto the form pair
							 // and shows the marker hint.
							 if (tb_current_position_sd.isChecked()) {
								 tv_map.setText(context.getResources().getString(R.string.str_place_a_marker));
								tb_marker_position.setChecked(false);
								tb_marker_position_sd.setChecked(false);
								 tb_current_position.setChecked(true);
							 } else
								 tb_current_position.setChecked(false);

							if (!new_rule_is_activ && !sd_map.isOpened())
								setNewRuleActionbar();
						}
					});

			tb_marker_position_sd
			.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					 // Drawer's marker toggle mirrors itself onto the form pair.
					 if (tb_marker_position_sd.isChecked()) {
						 tb_current_position.setChecked(false);
							tb_current_position_sd.setChecked(false);
							tb_marker_position.setChecked(true);
					 } else
						tb_marker_position.setChecked(false);

					if (!new_rule_is_activ && !sd_map.isOpened())
						setNewRuleActionbar();
				}
			});
			
			
			bu_starttime.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Start time picker; it opens only while the time type is chosen.
					if (tb_time.isChecked()) {
						if (!new_rule_is_activ)
							setNewRuleActionbar();

						// Set from the chosen start time (0 with none) before the dialog is shown, so
						// a dialog dismissed without a choice leaves it matching the shown time.
						myPickerStartTime = (int) (startTimeInMillies / 60000);  

						LocalTime mcurrentTime = new LocalTime(LocalTime.now());

						int hour = mcurrentTime.getHourOfDay();
						int minute = mcurrentTime.getMinuteOfHour();

						// Opens on the last chosen time, or on the current time when none was
						// chosen yet.
						if (myPickerStartHour != -1) {
							hour = myPickerStartHour;
							minute = myPickerStartMinute;
						}

						TimePickerDialog mTimePicker;
						mTimePicker = new TimePickerDialog(context,
								AlertDialog.THEME_HOLO_LIGHT,  new TimePickerDialog.OnTimeSetListener() {
									@Override
									public void onTimeSet(TimePicker timePicker,
											int selectedHour, int selectedMinute) {

										// Minutes since midnight, compared with the end for
										// equality. Example: 22:30 gives 1350.
										myPickerStartTime = selectedHour * 60
												+ selectedMinute;
										
										myPickerStartHour = selectedHour;
										myPickerStartMinute = selectedMinute;
										myStartTime=new LocalTime(selectedHour, selectedMinute);
										// Example: 22:30 gives 81000000 ms.
										startTimeInMillies=myStartTime.getMillisOfDay();
										String endminute,startminute,timeDiffence = null;
										
										// Duration is computed only once an end exists. Example:
										// start 22:00 and end 06:00 give −16 h + 24 h = 8 h, shown
										// as 08:00 h.
										if (myEndTime != null){
										timeDifference=(endTimeInMillies-startTimeInMillies);
										
										// wrap past midnight
										if(timeDifference<0)
											  timeDifference=timeDifference+ (1000 * 60 * 60 * 24);
										  
										  long minute= (timeDifference / (1000 * 60) % 60);
										  
										  long hour=(timeDifference / (1000 * 60 *60) % 24);
										  
										  timeDiffence=String.format("%02d:%02d h", hour,minute);
										}

										// Pads single-digit minutes with a zero; the hour is not
										// padded.
										if(myPickerStartMinute <10)
										startminute="0"+getStringFromInt(selectedMinute);
										else
											startminute=getStringFromInt(selectedMinute);
										
										tv_start_time.setText(selectedHour + ":"+ startminute + " h");

										// Equal start and end are flagged in orange; otherwise,
										// once an end is set, the full sentence with the duration
										// is shown and the summary row appears.
										if (myPickerStartTime == myPickerEndTime) {
											
											
											tv_start_and_endtime.setTextColor(context.getResources().getColor(R.color.orange));
											tv_start_and_endtime.setText(context.getResources().getString(R.string.str_time_are_equal));
										} else {												
											 // No end yet: asks for an end time.
											 if(tv_end_time.getText().toString().contains("--"))
													tv_start_and_endtime.setText(context.getResources().getString(R.string.str_set_endtime));
											 else{
												 
												 
												 if(myPickerEndMinute <10)
														endminute="0"+getStringFromInt(myPickerEndMinute);
														else
															endminute=getStringFromInt(myPickerEndMinute);
												 
											 tv_start_and_endtime.setText(context.getResources().getString(R.string.str_wlan_off_between)
															+ " "
															+ myPickerStartHour
															+ ":"
															+ startminute
															+ "h "
															+ context.getResources().getString(R.string.str_and)															
															+ " "
															+ myPickerEndHour
															+ ":"
															+ endminute
															+ "h "
															+ context.getResources().getString(R.string.str_off)
															+ "\n" + context.getResources().getString(R.string.str_duration) + " " + timeDiffence);
										
											startAmimFadeIn(ll_which_deactivated);
											ll_which_deactivated.setVisibility(LinearLayout.VISIBLE);

											
											// Scrolls after layout so the summary row is in view.
											sv_rules.post(new Runnable() {
												    @Override
												    public void run() {
														sv_rules.fullScroll(ScrollView.FOCUS_DOWN);
												    }
												});
											 }
										}
									}
								}, hour, minute, true);
						// 24-hour picker with the start title.
						mTimePicker.setTitle(context.getResources().getString(R.string.str_set_start_time));
						mTimePicker.show();
					}
				}
			});

			bu_endtime.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					// End time picker; it opens only while the time type is chosen.
					if (tb_time.isChecked()) {

						if (!new_rule_is_activ)
							setNewRuleActionbar();

						// Set from the chosen end time (0 with none) before the dialog is shown, so
						// a dialog dismissed without a choice leaves it matching the shown time.
						myPickerEndTime = (int) (endTimeInMillies / 60000);

						LocalTime mcurrentTime = new LocalTime(LocalTime.now());

						int hour = mcurrentTime.getHourOfDay();
						int minute = mcurrentTime.getMinuteOfHour();
						
						// Opens on the last chosen end, or on the current time.
						if (myPickerEndHour != -1) {
							hour = myPickerEndHour;
							minute = myPickerEndMinute;
						}
						
						TimePickerDialog mTimePicker;
						// Uses the fragment's own context for the dialog; the start picker uses
						// the shared static one.
						mTimePicker = new TimePickerDialog(secondFragcontext,
								AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
									@Override
									public void onTimeSet(TimePicker timePicker,
											int selectedHour, int selectedMinute) {

										// Example: 06:00 gives 360 minutes.
										myPickerEndTime = selectedHour * 60
												+ selectedMinute;

										myPickerEndHour = selectedHour;
										myPickerEndMinute = selectedMinute;
										 myEndTime=new LocalTime(selectedHour, selectedMinute);
										 endTimeInMillies=myEndTime.getMillisOfDay();
										 
										 String endminute,startminute,timeDiffence = null;
											
											// Duration is computed only once a start exists,
											// wrapped past midnight the same way as in the start
											// picker.
											if (myStartTime != null){
											 timeDifference=(endTimeInMillies-startTimeInMillies);
											  
											  // wrap past midnight
											  if(timeDifference<0)
												  timeDifference=timeDifference+ (1000 * 60 * 60 * 24);
											  
											 long minute= (timeDifference / (1000 * 60) % 60);
											  
											  long hour=(timeDifference / (1000 * 60 *60) % 24);
											  
											  timeDiffence=String.format("%02d:%02d h", hour,minute);
									 
											}
											
											// Pads single-digit minutes with a zero.
											if(myPickerEndMinute <10)
												endminute="0"+getStringFromInt(myPickerEndMinute);
												else
													endminute=getStringFromInt(myPickerEndMinute);
												 
											tv_end_time.setText(selectedHour+ ":"+ endminute + " h");

										// Equal times are flagged in orange first.
										if (myPickerStartTime == myPickerEndTime) {
											
											tv_start_and_endtime.setTextColor(context.getResources().getColor(R.color.orange));
											tv_start_and_endtime.setText(context.getResources().getString(R.string.str_time_are_equal));
										} else {
											if(tv_end_time.getText().toString().contains("--")){
												tv_start_and_endtime.setTextColor(context.getResources().getColor(R.color.orange));
												tv_start_and_endtime.setText(context.getResources().getString(R.string.str_set_endtime));
											}
										
											
										}
										
										// A missing start overrides the other messages; otherwise
										// unequal times show the full sentence with the duration.
										if(tv_start_time.getText().toString().contains("--")){
											tv_start_and_endtime.setTextColor(context.getResources().getColor(R.color.orange));
											tv_start_and_endtime.setText(context.getResources().getString(R.string.str_set_starttime));
									 }
										 else if (myPickerStartTime != myPickerEndTime)
											{
											 
											 if(myPickerStartMinute <10)
														startminute="0"+getStringFromInt(myPickerStartMinute);
														else
															startminute=getStringFromInt(myPickerStartMinute);
												 
											 tv_start_and_endtime.setText(context.getResources().getString(R.string.str_wlan_off_between)
															+ " "
															+ myPickerStartHour
															+ ":"
															+ startminute
															+ "h "
															+ context.getResources().getString(R.string.str_and)															
															+ " "
															+ myPickerEndHour
															+ ":"
															+ endminute
															+ "h "
															+ context.getResources().getString(R.string.str_off)
															+ "\n" + context.getResources().getString(R.string.str_duration) + " " + timeDiffence);
										
											// Shows the summary row and scrolls it into view.
											startAmimFadeIn(ll_which_deactivated);
											ll_which_deactivated.setVisibility(LinearLayout.VISIBLE);
											
											sv_rules.post(new Runnable() {
											    @Override
											    public void run() {
											        sv_rules.fullScroll(ScrollView.FOCUS_DOWN);
											    }
											});
										}
									}
								}, hour, minute, true);
						// 24-hour picker with the end title.
						mTimePicker.setTitle(context.getResources().getString(R.string.str_set_end_time));
						mTimePicker.show();
					}
				}
			});

			// Form switch toggles only recolor their icons; Done reads their values when it saves
			// the rule.
			tb_wlan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					if (!new_rule_is_activ)
						setNewRuleActionbar();
					if (isChecked) {
						iv_wlan.setBackgroundColor(getResources().getColor(
								R.color.light_blue));
					} else {
						iv_wlan.setBackgroundColor(getResources().getColor(
								R.color.light_grey));
					}
				}
			});

			tb_bluetooth
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {

							if (!new_rule_is_activ)
								setNewRuleActionbar();
							if (isChecked) {
								iv_bluetooth.setBackgroundColor(getResources()
										.getColor(R.color.light_blue));
							} else {
								iv_bluetooth.setBackgroundColor(getResources()
										.getColor(R.color.light_grey));
							}
						}
					});

			tb_mobile
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {

							if (!new_rule_is_activ)
								setNewRuleActionbar();
							if (isChecked) {
								iv_mobile.setBackgroundColor(getResources()
										.getColor(R.color.light_blue));
							} else {
								iv_mobile.setBackgroundColor(getResources()
										.getColor(R.color.light_grey));
							}

						}
					});

			tb_sync.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					if (!new_rule_is_activ)
						setNewRuleActionbar();
					if (isChecked) {
						iv_sync.setBackgroundColor(getResources().getColor(
								R.color.light_blue));
					} else {
						iv_sync.setBackgroundColor(getResources().getColor(
								R.color.light_grey));
					}

				}
			});

			return v;

		}
		
		
		public static SecondFragment newInstance(String text) {

			// Creates a fresh fragment for the pager; the text is not stored.
			SecondFragment f = new SecondFragment();
			return f;
		}
		
		public void initMapOSM(View v) {

			// Sets up the map: screens 800 pixels high or less get a 150 pixel map, tiles and zoom
			// controls are enabled, a my-location overlay follows the device, and an events
			// overlay turns long presses into the rule marker. It then centres on a first fix and
			// starts GPS updates.
			myOpenMapView = (MapView) v.findViewById(R.id.mapview_osm);
	

			WindowManager w = getActivity().getWindowManager();
			Display myDisplay = w.getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			myDisplay.getMetrics(metrics);
			// pixel
			if (metrics.heightPixels <= 800) {
				// Shrinks the map on small screens.
				ViewGroup.LayoutParams params = myOpenMapView.getLayoutParams();
				params.height = 150;
				myOpenMapView.requestLayout();
			}

		
			
			myOpenMapView.setBuiltInZoomControls(true);
			myOpenMapView.setMultiTouchControls(true);

			// Standard street tiles.
			myOpenMapView.setTileSource(TileSourceFactory.MAPNIK);
			myOpenMapView.setClickable(false);
			// Controller used to zoom and centre.
			myMapController = (MapController) myOpenMapView.getController();
			myMapController.setZoom(ZOOMLEVEL);
			
			resourceProxy = new DefaultResourceProxyImpl(context);
			// Overlay that draws and follows the device position with an accuracy circle.
			myLocationOverlay = new MyLocationNewOverlay(context,
					myOpenMapView);
			myOpenMapView.getOverlays().add(myLocationOverlay);

			myLocationOverlay.enableMyLocation();
			myLocationOverlay.enableFollowLocation();
			myLocationOverlay.setDrawAccuracyEnabled(true);

			// a long press places the rule marker
			MapEventsReceiver mReceive = new MapEventsReceiver() {

				@Override
				public boolean singleTapConfirmedHelper(GeoPoint myGeoPoint) {

					// Single taps are passed on.
					return false;
				}

				@Override
				public boolean longPressHelper(GeoPoint myGeoPoint) {
					// Each long press places the marker anew: an existing marker is removed first,
					// so one stays on the map, and its point is stored in myMarkerposition.
					if (myOpenMapView != null) {
						double myLng = myGeoPoint.getLongitude();
						double myLat = myGeoPoint.getLatitude();
						// %.6f uses the default locale, so the decimal separator follows the
						// device language.
						String lat = String.format("%.6f", myLat);
						String lng = String.format("%.6f", myLng);
						String info_lat_lng = getString(R.string.str_latitude) +
								" " + lat + ", " + getString(R.string.str_longitude) + " " + lng;

						if ( myMarker == null )
						{
							myMarker =  addTower( myGeoPoint,context.getString(R.string.str_rule_location), info_lat_lng,myOpenMapView ); 
							myMarkerposition = myGeoPoint;
						}
						else
						{
							myMarker.remove( myOpenMapView );
							myMarker =  addTower( myGeoPoint,context.getString(R.string.str_rule_location), info_lat_lng, myOpenMapView ); 
							myMarkerposition = myGeoPoint;
						}
					}
					// Returning false leaves the event to other overlays.
					return false;
				}
					
			};

			OverlayEventos = new MapEventsOverlay(context, mReceive);

			// Events overlay added after the location overlay.
			myOpenMapView.getOverlays().add(OverlayEventos);
			myOpenMapView.invalidate();

			// Uses the overlay's fix if it has one, else getGPS's last known location, else says
			// the position cannot be found.
			GeoPoint myGeopoint = myLocationOverlay.getMyLocation();

			if (myGeopoint != null) {
				myMapController.animateTo(myGeopoint);
				myMapController.setCenter(myGeopoint);
				myMapController.setZoom(ZOOMLEVEL);
				Double lat = myGeopoint.getLatitude();
				String sLat = String.format("%.6f", lat);
				Double lng = myGeopoint.getLongitude();
				String sLon = String.format("%.6f", lng);
				tv_current_position.setText(context.getString(R.string.str_current_position) + "\n" +
						context.getString(R.string.str_latitude) + " " + sLat + "\n" + context.getString(R.string.str_longitude) + " " + sLon);
				tv_current_position_sd.setText(context.getString(R.string.str_current_position) + "\n" +
						context.getString(R.string.str_latitude) + " " + sLat + "\n" + context.getString(R.string.str_longitude) + " " + sLon);
			} else {
				myGeopoint = getGPS();
				if (myGeopoint != null) {
					
					Double lat = myGeopoint.getLatitude();
					String sLat = String.format("%.6f", lat);
					Double lng = myGeopoint.getLongitude();
					String sLon = String.format("%.6f", lng);
					tv_current_position.setText(context.getString(R.string.str_current_position) + "\n" +
							context.getString(R.string.str_lat) + " " + sLat + "\n" + context.getString(R.string.str_lng) + " " + sLon);
					tv_current_position_sd.setText(context.getString(R.string.str_current_position) + "\n" +
							context.getString(R.string.str_lat) + " " + sLat + "\n" + context.getString(R.string.str_lng) + " " + sLon);
					myMapController.animateTo(myGeopoint);
					myMapController.setCenter(myGeopoint);
					myMapController.setZoom(ZOOMLEVEL);
				}
				else
				{
					tv_current_position.setText(context.getString(R.string.str_current_position) + "\n" +
							context.getString(R.string.str_cannot_get_own_position));
					tv_current_position_sd.setText(context.getString(R.string.str_current_position) + "\n" +
							context.getString(R.string.str_cannot_get_own_position));
				}
			}

			// Location manager kept for onResume and onPause.
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);

			// use gps location
			mGpsListener = new OnMyLocationChangeListener();
			// The best provider's last known location seeds the listener, and GPS updates are
			// requested only if GPS is on; any exception, such as a missing permission, is
			// printed.
			try {
				locationManager
						.getProvider(LocationManager.NETWORK_PROVIDER);
				locationManager.getProvider(LocationManager.GPS_PROVIDER);
				Criteria criteria = new Criteria();
				// false lets disabled providers be chosen too.
				String bestProvider = locationManager.getBestProvider(
						criteria, false);
				Location lastLocation = locationManager
						.getLastKnownLocation(bestProvider);

				if (lastLocation != null)
					mGpsListener.onLocationChanged(lastLocation);
				if (locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER))
					locationManager
							.requestLocationUpdates(
									LocationManager.GPS_PROVIDER,
									MIN_TIME_BW_UPDATES2,
									MIN_DISTANCE_CHANGE_FOR_UPDATES2,
									mGpsListener);
			} catch (Exception e) {
				e.printStackTrace();

			}

		}
		

		
		// should be called when config changed
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
		}
		

		@Override
		public void onDestroyView() {
			super.onDestroyView();
		}
		

		@Override
		public void onResume() {
			// This relies on initMapOSM having already assigned locationManager and the overlay. It
			// registers the same listener, and enables the same overlay, that onPause removes.
			boolean isGPSEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);

			if (isGPSEnabled) {
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES2,
						MIN_DISTANCE_CHANGE_FOR_UPDATES2, mGpsListener);
			}
			// Restarts the overlay's own location updates.
			myLocationOverlay.enableMyLocation();
			super.onResume();
		}
		


		@Override
		public void onPause() {
			super.onPause();
			// Stops GPS updates and the overlay's location updates while the page is paused.
			locationManager.removeUpdates(mGpsListener);
			myLocationOverlay.disableMyLocation();
		}
		

		

		private boolean addRuleTimeToDatabase()
		{
			// Checks the form and stores a time rule; returns false with a toast at the first
			// failing check (name, start, end, days). Nets is a digit sum: 1 WLAN, 20 Bluetooth,
			// 300 mobile data, 4000 sync, so each switch has its own digit. Example: WLAN and sync
			// give 4001.
			int nets = 0;
			getInstance();
			if ( tb_wlan.isChecked() )
			{
				nets = 1;
			}
			if ( tb_bluetooth.isChecked() )
			{
				nets = nets + 20;
			}
			if ( tb_mobile.isChecked() )
			{
				nets = nets + 300;
			}
			if ( tb_sync.isChecked() )
			{
				nets = nets + 4000;
			}
			String _net;
			// With no switch chosen the rule is stored with nets "0".
			if ( nets == 0 ) 
				_net = "0";
			else
				_net = Integer.toString(nets);
			// check rulename
			String _ruleName = ed_newrulename.getText().toString();
			// A blank or space-only name is refused; the hint turns orange and the field bounces.
			if ( _ruleName.trim().length() < 1 )
			{
				
				Toast.makeText(context, context.getString(R.string.str_please_enter_a_name), Toast.LENGTH_LONG).show();
				ed_newrulename.setHintTextColor(context.getResources().getColor(R.color.orange));  // setHintTextColor(@ColorInt int color)
				startAmimTranslateZoom( ed_newrulename );	
				return false;
			}
			// -1 means no start was picked.
			if ( startTimeInMillies == -1 )
			{
				
				Toast.makeText(context, context.getString(R.string.str_no_starttime), Toast.LENGTH_LONG).show();
				startAmimTranslateZoom( bu_starttime );					
				return false;
			}
			String _startTime = String.valueOf(startTimeInMillies);
			// -1 means no end was picked.
			if ( endTimeInMillies == -1 )
			{
				
				Toast.makeText(context, context.getString(R.string.str_no_endtime), Toast.LENGTH_LONG).show();
				startAmimTranslateZoom( bu_endtime );	
				return false;
			}
			String _endTime = String.valueOf(endTimeInMillies);
			
			// count checked days and determine at the same time if one checkbox is checked
			int check_all_days = 0;
			
			// End string: end milliseconds, then * and 1 or 0 for each day Monday to Sunday, then
			// * and the count. Example: 06:00 on weekdays gives 21600000*1*1*1*1*1*0*0*5.
			if ( tb_monday.isChecked() )
			{
				_endTime = _endTime + "*" + "1";
				check_all_days = check_all_days + 1;
			}				
			else
				_endTime = _endTime + "*" + "0";
			
			if ( tb_tuesday.isChecked() )
			{
				_endTime = _endTime + "*" + "1";
				check_all_days = check_all_days + 1;
			}					
			else
				_endTime = _endTime + "*" + "0";
			
			if ( tb_wednesday.isChecked() )
			{
				_endTime = _endTime + "*" + "1";
				check_all_days = check_all_days + 1;
			}				
			else
				_endTime = _endTime + "*" + "0";				
			
			if ( tb_thursday.isChecked() )
			{
				_endTime = _endTime + "*" + "1";
				check_all_days =  check_all_days + 1;
			}					
			else
				_endTime = _endTime + "*" + "0";
			
			if ( tb_friday.isChecked() )
			{
				_endTime = _endTime + "*" + "1";
				check_all_days = check_all_days + 1;
			}				
			else
				_endTime = _endTime + "*" + "0";
			
			if ( tb_saturday.isChecked() )
			{
				_endTime = _endTime + "*" + "1";
				check_all_days = check_all_days + 1;
			}					
			else
				_endTime = _endTime + "*" + "0";
			
			if ( tb_sunday.isChecked() )
			{
				_endTime = _endTime + "*" + "1";
				check_all_days = check_all_days + 1;
			}				
			else
				_endTime = _endTime + "*" + "0";
			
			_endTime = _endTime + "*" + check_all_days;
			
			// A rule with no day is refused and all day toggles bounce.
			if ( check_all_days == 0 )
			{
				
				Toast.makeText(context, context.getString(R.string.str_choose_a_day), Toast.LENGTH_LONG).show();
				startAmimTranslateZoom( tb_monday );	

				startAmimTranslateZoom( tb_tuesday );	

				startAmimTranslateZoom( tb_wednesday );	

				startAmimTranslateZoom( tb_thursday );	

				startAmimTranslateZoom( tb_friday );	

				startAmimTranslateZoom( tb_saturday );	

				startAmimTranslateZoom( tb_sunday );	
				return false;
			}
			
			// Stored active, with cell id, SSID, longitude and latitude set to -1.
			rules_database.addRules(new Rules(_ruleName, "-1", "-1" , RULE_TIME, _startTime, _endTime, "-1", "-1", ACTIVATED, _net));			
			return true;
		}
		
		private boolean addRulePositionToDatabase()
		{
			// Checks the name and a chosen position and stores a position rule. The marker takes
			// priority over the current position; with neither chosen it returns false without a
			// message.
			int nets = 0;
			String _longitude;
			String _latitude;
			// check rulename
			String _ruleName = ed_newrulename.getText().toString();
			if ( _ruleName.trim().length() < 1 )
			{
				
				Toast.makeText(context, context.getString(R.string.str_please_enter_a_name), Toast.LENGTH_LONG).show();
				ed_newrulename.setHintTextColor(context.getResources().getColor(R.color.orange));  // setHintTextColor(@ColorInt int color)
				startAmimTranslateZoom( ed_newrulename );	
				return false;
			}
			
			// Marker rule needs a placed marker.
			if ( tb_marker_position.isChecked() )
			{
				if ( myMarkerposition == null )
				{
					Toast.makeText(context, context.getString(R.string.str_cannot_get_marker_position), Toast.LENGTH_LONG).show();
					return false;
				}
				else
				{
					_longitude = Double.toString(myMarkerposition.getLongitude());
					_latitude = Double.toString(myMarkerposition.getLatitude());
				}
			}
			else
			{
				if ( tb_current_position.isChecked() )
				{
					
					// Current-position rule needs a location fix.
					if ( myPosition == null )
					{
						Toast.makeText(context, context.getString(R.string.str_cannot_get_own_position), Toast.LENGTH_LONG).show();
						return false;
					}
					else
					{
						_longitude = Double.toString(myPosition.getLongitude());
						_latitude = Double.toString(myPosition.getLatitude());
					}
				}
				else
					return false;
			}
			
			
			if ( tb_wlan.isChecked() )
			{
				nets = 1;
			}
			if ( tb_bluetooth.isChecked() )
			{
				nets = nets + 20;
			}
			if ( tb_mobile.isChecked() )
			{
				nets = nets + 300;
			}
			if ( tb_sync.isChecked() )
			{
				nets = nets + 4000;
			}
			String _net;
			if ( nets == 0 ) 
				_net = "0";
			else
				_net = Integer.toString(nets);			
			// Stored active with the chosen coordinates and nets as in the time rule.
			rules_database.addRules(new Rules(_ruleName, "-1", "-1" , RULE_POSITION, "-1", "-1", _longitude, _latitude, ACTIVATED, _net));			
			return true;
		}		

		
        public Marker addTower(GeoPoint towerPosition, String Title, String information, MapView myMapView) {
        	
        	// Creates the draggable rule marker, selects the marker option in both toggle pairs,
        	// adds the marker to the map and fills both marker texts. Dragging updates the texts
        	// live and myMarkerposition at the end.
        	tb_marker_position.setChecked(true);
			tb_current_position.setChecked(false);
			
			tb_marker_position_sd.setChecked(true);
			tb_current_position_sd.setChecked(false);
			
			// marker icon
			Drawable marker_drawable = context.getResources().getDrawable(R.drawable.marker);

		  	//set the bounds to the intrinsic (preferred size)
			int markerWidth = marker_drawable.getIntrinsicWidth();
			int markerHeight = marker_drawable.getIntrinsicHeight();
			marker_drawable.setBounds(0, markerHeight, markerWidth, 0);
		  	
			// create a regular marker
			final Marker myMarker = new Marker(myMapView, resourceProxy);
			myMarker.setDraggable(true);
		  	myMarker.setIcon(marker_drawable);

		  	myMarker.setDraggable(true);
			myMarker.setPosition(towerPosition);
			myMarker.setTitle(Title);
			myMarker.setSnippet(information);

		  	// Anchored at the bottom centre so the pin tip marks the point.
		  	myMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);

			// add marker drag-drop events listener
			myMarker.setOnMarkerDragListener(new Marker.OnMarkerDragListener() {

				@Override
				public void onMarkerDrag(Marker marker) {
					// Live update of both texts while dragging.
					GeoPoint fromMarker = marker.getPosition();
			        Double dLatitude = fromMarker.getLatitude();
			        String dLat = String.format("%.6f", dLatitude);
			        Double dLongitude = fromMarker.getLongitude();
			        String dLng = String.format("%.6f", dLongitude);
			       
					tv_new_position.setText(context.getString(R.string.str_marker_position)+"\n" +
							context.getString(R.string.str_latitude)+" " + dLat +"\n" +
							context.getString(R.string.str_longitude)+" " + dLng);
					
					tv_new_position_sd.setText(context.getString(R.string.str_marker_position)+"\n" +
							context.getString(R.string.str_latitude)+" " + dLat +"\n" +
							context.getString(R.string.str_longitude)+" " + dLng);					
				}
				@Override
				public void onMarkerDragEnd(Marker marker) {
					// The final point after a drag becomes the rule position.
					myMarkerposition = marker.getPosition();
					
					myMarker.setSnippet(myMarkerposition.getLatitude()+", "+myMarkerposition.getLongitude());
					myMarker.setPosition(myMarkerposition);

			        Double MarkerLatitude = myMarkerposition.getLatitude();
			        String MarkerLat = String.format("%.6f", MarkerLatitude);
			        Double MarkerLongitude = myMarkerposition.getLongitude();
			        String MarkerLng = String.format("%.6f", MarkerLongitude);
					tv_new_position.setText(context.getString(R.string.str_marker_position)+"\n" +
							context.getString(R.string.str_latitude)+" " + MarkerLat +"\n" +
							context.getString(R.string.str_longitude)+" " + MarkerLng);
					
					tv_new_position_sd.setText(context.getString(R.string.str_marker_position)+"\n" +
							context.getString(R.string.str_latitude)+" " + MarkerLat +"\n" +
							context.getString(R.string.str_longitude)+" " + MarkerLng);	
		
				}
				
				@Override
				public void onMarkerDragStart(Marker marker) {
					// Dragging makes the marker the chosen source.
					tb_marker_position.setChecked(true);
					tb_current_position.setChecked(false);
					
				}
	
			});

		  	// invalidate redraws the map with the new marker.
		  	myMapView.getOverlays().add(myMarker);
		  	myMapView.invalidate();					  

			
			GeoPoint fromMarker = myMarker.getPosition();
	        Double MarkerLatitude = fromMarker.getLatitude();
	        String MarkerLat = String.format("%.6f", MarkerLatitude);
	        Double MarkerLongitude = fromMarker.getLongitude();
	        String MarkerLng = String.format("%.6f", MarkerLongitude);
	       
			tv_new_position.setText(context.getString(R.string.str_marker_position)+"\n" +
					context.getString(R.string.str_lat)+" " + MarkerLat +"\n" +
					context.getString(R.string.str_lng)+" " + MarkerLng);
			
			tv_new_position_sd.setText(context.getString(R.string.str_marker_position)+"\n" +
					context.getString(R.string.str_lat)+" " + MarkerLat +"\n" +
					context.getString(R.string.str_lng)+" " + MarkerLng);	
			
			
		  	return myMarker;
		}
	   
        
        
		// -------------------------------------------------
		// Get last known position of the best provider
		// -------------------------------------------------
		public GeoPoint getGPS() {
			
			// Last known location from the best enabled provider, or null. Coordinates go through
			// whole microdegrees. Example: 12.345678 becomes 12345678.
			GeoPoint p = null;
		    LocationManager service = (LocationManager) context.getSystemService(LOCATION_SERVICE);
		    Criteria criteria = new Criteria();
		    // true restricts the choice to enabled providers.
		    String provider = service.getBestProvider(criteria, true);
		        
		    if (provider != null) {
		        Location loc = service.getLastKnownLocation(provider);
		        if (loc != null) {
		            int lat = (int) (loc.getLatitude() * 1E6);
		            int lng = (int) (loc.getLongitude() * 1E6);
		                
		            p = new GeoPoint(lat, lng);
		            }
		    }
		    return p;
		}
	       
		
		
		public void checkPositionProvider() {
			LocationManager lm = (LocationManager) context.getSystemService(LOCATION_SERVICE);
			// Shows a dialog when both GPS and network location are off; OK opens the system
			// location settings.
			boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		    if (!gps_enabled & !network_enabled) {
	            // notify user
		    	AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		    	dialog.setTitle("Location Services Not Active");
		    	dialog.setMessage("Please enable Location Services and GPS");
		    	dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    		// open the location settings
		    		public void onClick(DialogInterface dialog, int which) {
		    			Intent viewIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		    			context.startActivity(viewIntent);
		            }
		        });
		    	Dialog alertDialog = dialog.create();
		    	// Only OK closes the dialog; outside touches do not.
		    	alertDialog.setCanceledOnTouchOutside(false);
		        // Showing Alert Message
		    	alertDialog.show();
		    }
		}	

		
		
	    private void startAmimFadeOut(final View fl_01){

	    	// Instance version of the fade-out helper, using the static context.
	    	Animation fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.popup_exit_material);

	    	fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
	            @Override
	            public void onAnimationEnd(Animation animation) {
	                fl_01.setVisibility(View.GONE);
	            }

	            @Override
	            public void onAnimationRepeat(Animation animation) {                }

	            @Override
	            public void onAnimationStart(Animation animation) {               }
	        });

	        fl_01.clearAnimation();
	        fl_01.startAnimation(fadeOutAnimation);
	    }
	    
	    
	    private void startAmimFadeIn(final View fl_02){

	    	// Unlike startAmimFadeIn2, this sets the view visible only when the animation ends;
	    	// callers also set visibility themselves.
	    	Animation fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.grow_fade_in_center );

	        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
	            @Override
	            public void onAnimationEnd(Animation animation) {
	                fl_02.setVisibility(View.VISIBLE);
	            }

	            @Override
	            public void onAnimationRepeat(Animation animation) {                }

	            @Override
	            public void onAnimationStart(Animation animation) {                }
	        });
	        fl_02.clearAnimation();
	        fl_02.startAnimation(fadeInAnimation);
	    }
	    	    
		
		
		
		
	    // --------------------------------------
	    // On MyLocation Change
	    // -------------------------------------
		public class OnMyLocationChangeListener implements LocationListener 
		{ //Class for Location Change

		   public void onLocationChanged(Location location) 
		   { //On GPS Position Changed
			   
			   // Stores every fix in myPosition; only the first fix after the listener is created
			   // updates both current-position texts and centres the map.
			   myPosition = new GeoPoint(location.getLatitude(), location.getLongitude());
			   
			   if (my_location_is_fixed != true)
			   {

				    if (myPosition != null)
				    {
				        Double CurrentLatitude = myPosition.getLatitude();
				        String CurrentLat = String.format("%.6f", CurrentLatitude);
				        Double CurrentLongitude = myPosition.getLongitude();
				        String CurrentLng = String.format("%.6f", CurrentLongitude);	  
		    	   
						tv_current_position.setText(context.getString(R.string.str_current_position)+"\n" +
								context.getString(R.string.str_lat)+" " + CurrentLat +"\n" +
								context.getString(R.string.str_lng)+" " + CurrentLng);
						
						tv_current_position_sd.setText(context.getString(R.string.str_current_position)+"\n" +
								context.getString(R.string.str_lat)+" " + CurrentLat +"\n" +
								context.getString(R.string.str_lng)+" " + CurrentLng);
						
						myMapController.animateTo(myPosition);
						myMapController.setCenter(myPosition);
						myMapController.setZoom(ZOOMLEVEL);	    		        
							    	   
			    	   	// After the first fix the map stops being recentred by this listener.
			    	   	my_location_is_fixed = true;

			    	    myLocationOverlay.enableMyLocation();
			    	    myLocationOverlay.enableFollowLocation();
			    	    myLocationOverlay.setDrawAccuracyEnabled(true);
			    		myOpenMapView.invalidate();
					}
			   }
		   }
		   
		   public void onProviderDisabled(String provider) {
        	}

		   public void onProviderEnabled(String provider) {
			       // Re-enables the overlay when a provider comes back.
			       myLocationOverlay.enableMyLocation();
			       myLocationOverlay.enableFollowLocation();
			       myLocationOverlay.setDrawAccuracyEnabled(true);
			       myOpenMapView.invalidate();
       		}

			public void onStatusChanged(String provider, int status, Bundle extras) {
       		}
    	} // Class My Location Listener



	}


    /**
     * This fragment shows the first screen, page 0 of the pager.
     * It shows some texts related to the service, and each stored rule as a row; the per-type
     * counters are filled by setMyRules.
	 */
	public static class FirstFragment extends Fragment {

		/**
		 * Lazily created singleton returned by getInstance; the activity, the settings page and
		 * the rule rows call setMyStatus, setMyRules and deleteRuleView on it.
		 */
		private static FirstFragment firstFrag;

		TimePickerDialog myTimePicker;

		/**
		 * Set when a rule is deleted; the delayed rebuild checks it.
		 */
		boolean deleteRule = false;

		/**
		 * Count of active rules found by setMyStatus.
		 */
		int active_rules = 0;

		// Number of Active Rules
		int number_screen_rules = 0;
		/**
		 * Per-type rule counters, reset by setMyStatus and setMyRules.
		 */
		int number_cellid_rules = 0;
		int number_location_rules = 0;
		int number_time_rules = 0;
		int number_go_online_rules = 0;

		/**
		 * Times used by the row pickers while one is open.
		 */
		LocalTime myStartTime = null;
		LocalTime myEndTime = null;

		/**
		 * Duration computed by the row pickers, in milliseconds.
		 */
		long timeDifference = -1;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Overwrites the activity's static context with the container's.
			context = container.getContext();
			View v = inflater.inflate(R.layout.main_status, container, false);

			swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);

			// Colors of the pull-to-refresh spinner.
			swipeLayout.setColorScheme(android.R.color.holo_blue_bright, R.color.dark_light_blue2, R.color.light_blue);

			cp_wlan = (CircularProgressBar) v.findViewById(R.id.circularprogressbar_stat_wlan);
			cp_mobile_data = (CircularProgressBar) v.findViewById(R.id.circularprogressbar_stat_mobile_data);
			cp_bluetooth = (CircularProgressBar) v.findViewById(R.id.circularprogressbar_stat_bluetooth);
			cp_data_sync = (CircularProgressBar) v.findViewById(R.id.circularprogressbar_stat_data_sync);
			cp_battery = (CircularProgressBar) v.findViewById(R.id.circularprogressbar_battery_01);
			tv_battery = (TextView) v.findViewById(R.id.textview_mybattery);
			sv_rules = (ScrollView) v.findViewById(R.id.scrollview_rules);
			tv_status = (TextView) v.findViewById(R.id.textview_mystatus);
			tv_rules = (TextView) v.findViewById(R.id.textview_rules_02a);
			tv_rules_headline = (TextView) v.findViewById(R.id.textview_rules_03);
			iv_status = (ImageView) v.findViewById(R.id.imageview_service_runs);
			ll_rules_list = (LinearLayout) v.findViewById(R.id.linear_layout_rules_liste);
			fl_rule_main = (FrameLayout) v.findViewById(R.id.framelayout_main_rules_overview);
			fl_statistic_main = (FrameLayout) v.findViewById(R.id.framelayout_statistic_main);
			fl_statistic = (FrameLayout) v.findViewById(R.id.framelayout_statistic);

			final LinearLayout ll_rules_overview = (LinearLayout) v.findViewById(R.id.linearlayout_rules_over2);
			tb_statistic_arrow = (ToggleButton) v.findViewById(R.id.togglebutton_statistic_arrow);
			tb_rules_overview_arrow = (ToggleButton) v.findViewById(R.id.togglebutton_rulesoverview_arrow);

			// Bars show the loaded percents right away; setMyStatus refreshes them later.
			setCircularProgress(cp_wlan, (int) WLAN_COMPLETE_OFF_TIME_IN_PERCENT);
			setCircularProgress(cp_mobile_data, (int) MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT);
			setCircularProgress(cp_bluetooth, (int) BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT);
			setCircularProgress(cp_data_sync, (int) DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT);

			tv_data_sync_statistic = (TextView) v.findViewById(R.id.textview_statistic_data_sync);
			tv_data_sync_statistic.setText(DATA_SYNC_COMPLETE_OFF_ZEIT_STRING);
			tv_wlan_statistic = (TextView) v.findViewById(R.id.textview_statistic_wlan);
			tv_wlan_statistic.setText(WLAN_COMPLETE_OFF_ZEIT_STRING);
			// Replaces the tiles looked up in initAll with this view's tiles.
			iv_toggle_wlan = (ImageView) v.findViewById(R.id.imageview_toggle_wlan);
			iv_toggle_mobile_data = (ImageView) v.findViewById(R.id.imageview_toggle_mobile_data);
			iv_toggle_bluetooth = (ImageView) v.findViewById(R.id.imageview_toggle_bluetooth);
			iv_toggle_data_sync = (ImageView) v.findViewById(R.id.imageview_toggle_data_sync);

			tv_mobile_data_statistic = (TextView) v.findViewById(R.id.textview_statistic_mobile_data);
			// Without telephony the mobile data text is the no-phone message.
			if (HAVE_TELEPHONY) {
				tv_mobile_data_statistic.setText(MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING);
			} else {
				tv_mobile_data_statistic.setText(context.getString(R.string.str_no_phone_function));
			}

			tv_bluetooth_statistic = (TextView) v.findViewById(R.id.textview_statistic_bluetooth);
			tv_bluetooth_statistic.setText(BLUETOOTH_COMPLETE_OFF_ZEIT_STRING);

			// falls Statistik angezeigt werden soll
			if (SHOW_STATISTIC) {
				// Restores the expanded or collapsed state of the two panels. The toggles are set
				// before their listeners are attached below, so nothing is saved or animated here.
				tb_statistic_arrow.setChecked(true);
			} else {
				tb_statistic_arrow.setChecked(false);
				fl_statistic.setVisibility(View.GONE);
			}
			// falls rules overview angezeigt werden soll
			if (TB_RULES_OVERVIEW) {
				tb_rules_overview_arrow.setChecked(true);
			} else {
				tb_rules_overview_arrow.setChecked(false);
				ll_rules_overview.setVisibility(View.GONE);
			}

			// prüfe icons in der Leiste
			setToggleLeiste();

			swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

				@Override
				public void onRefresh() {
					// Same refresh as the menu's refresh item.
					int anzahlRules = rules_database.getRulesCount();
					FirstFragment firstFragment = FirstFragment.getInstance();

					setToggleLeiste();

					// falls es einen Rule-Eintrag gibt
					if (anzahlRules > 0) {
						firstFragment.deleteRuleView(); // evtl. vorhandene Rule-Views löschen
						startAmimFadeOut2(fl_rule_main);
						startAmimFadeIn2(fl_rule_main);
						startAmimFadeOut2(fl_statistic_main);
						startAmimFadeIn2(fl_statistic_main);
						firstFragment.setMyRules();

					} else {
						startAmimFadeOut2(fl_rule_main);
						startAmimFadeIn2(fl_rule_main);
						startAmimFadeOut2(fl_statistic_main);
						startAmimFadeIn2(fl_statistic_main);
						firstFragment.setMyStatus();
					}
				}

			});

			iv_toggle_wlan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Flips WLAN directly and recolors the tile before the change has taken
					// effect.
					startAmimTranslateZoom(iv_toggle_wlan);

					WifiManager my_wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

					// Prüfe ob aktiv oder nicht
					if (my_wifiManager.isWifiEnabled()) {
						iv_toggle_wlan.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
						my_wifiManager.setWifiEnabled(false);
						playWlanBeep(false);
					} else {
						iv_toggle_wlan.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
						my_wifiManager.setWifiEnabled(true);
						playWlanBeep(true);
					}

				}

			});

			iv_toggle_mobile_data.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Flips mobile data through reflection.
					startAmimTranslateZoom(iv_toggle_mobile_data);

					// Prüfe ob aktiv oder nicht
					if (isMobileDataEnabled()) {
						iv_toggle_mobile_data.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
						enableMobileData(false);
					} else {
						iv_toggle_mobile_data.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
						enableMobileData(true);
					}

				}

			});

			iv_toggle_bluetooth.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					startAmimTranslateZoom(iv_toggle_bluetooth);

					// No action on devices without an adapter, apart from the bounce.
					BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

					if (bluetoothAdapter != null) {

						// Prüfe ob aktiv oder nicht
						if (isBluetoothEnabled()) {
							iv_toggle_bluetooth.setBackgroundColor(context.getResources().getColor(
									R.color.light_grey));
							bluetoothAdapter.disable();
						} else {
							iv_toggle_bluetooth.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
							bluetoothAdapter.enable();
						}

					}
				}

			});

			iv_toggle_data_sync.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Flips the global auto-sync setting.
					startAmimTranslateZoom(iv_toggle_data_sync);

					// Prüfe ob aktiv oder nicht
					if (isDataSyncEnabled()) {
						iv_toggle_data_sync.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
						ContentResolver.setMasterSyncAutomatically(false);
					} else {
						iv_toggle_data_sync.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
						ContentResolver.setMasterSyncAutomatically(true);
					}

				}

			});

			tb_statistic_arrow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					// Shows or hides the statistics and saves the choice.
					if (isChecked) {
						startAmimFadeIn2(fl_statistic);
						SHOW_STATISTIC = tb_statistic_arrow.isChecked();
						SHOW_STATISTIC = true;
					} else {
						SHOW_STATISTIC = false;
						startAmimFadeOut2(fl_statistic);
					}
					// Save preferences
					preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
					editor = preferences.edit();
					editor.putBoolean("SHOW_STATISTIC", SHOW_STATISTIC);
					editor.commit();
				}

			});

			tb_rules_overview_arrow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					// Shows or hides the rules overview and saves the choice.
					if (isChecked) {
						startAmimFadeIn2(ll_rules_overview);
					} else {
						startAmimFadeOut2(ll_rules_overview);
					}
					TB_RULES_OVERVIEW = tb_rules_overview_arrow.isChecked();
					// Save preferences
					preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
					editor = preferences.edit();
					editor.putBoolean("TB_RULES_OVERVIEW", TB_RULES_OVERVIEW);
					editor.commit();
				}

			});

			// Builds the rule rows; setMyRules ends by calling setMyStatus.
			setMyRules();

			return v;
		}

		@Override
		public void onPause() {
			super.onPause();
		}

		@Override
		public void onResume() {
			// The status is redrawn each time the page returns.
			super.onResume();
			// check status and show it in top
			setMyStatus();
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();

		}

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);

		}

		public static FirstFragment getInstance() {
			// Created on first use.
			if (firstFrag == null) {
				firstFrag = new FirstFragment();
			}
			return firstFrag;
		}

		public static FirstFragment newInstance(String name) {

			// Creates a fresh fragment for the pager.
			FirstFragment f = new FirstFragment();

			return f;
		}
		
		public void renameRuleAlert(String rule_name, final Rules myRules, final TextView tv_myRuleName) {

			// Shows the rename dialog filled with the current name; Yes with a non-blank name
			// updates the in-memory rule, the stored rule and the row title.
			LayoutInflater inflater = LayoutInflater.from(context);
			final View textEntryView = inflater.inflate(R.layout.dialog_rename_rule, null);
			AlertDialog.Builder alert = new AlertDialog.Builder(context);

			alert.setView(textEntryView);
			alert.setCancelable(true);

			TextView tv_title = (TextView) textEntryView.findViewById(R.id.textview_mytitel);
			tv_title.setText(context.getString(R.string.str_change_name));

			final EditText edit_newname = (EditText) textEntryView.findViewById(R.id.edittext_newname);
			Button bu_yes = (Button) textEntryView.findViewById(R.id.button_yes);
			Button bu_no = (Button) textEntryView.findViewById(R.id.button_no);

			edit_newname.setText("" + rule_name);

			final AlertDialog ad = alert.create();
			// The dialog shows without a title bar; the layout brings its own title.
			ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
			ad.show();
			
			bu_no.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ad.cancel();
				}
				
			});
			
			bu_yes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A blank name keeps the dialog open with a toast.
					String new_name = edit_newname.getText().toString();
					
					// kein Name eingetragen
					if (new_name.trim().length() < 1) {
						Toast.makeText(context, context.getString(R.string.str_please_enter_a_name), Toast.LENGTH_SHORT).show();
					} else {
						// tausche Namen in myRules
						int position = myRules.getID();
						position = position - 1;
						// Updates the row's rule object so later actions see the new name.
						myRules.setRuleName(new_name);
						
						// aktualisiere in Datenbank: only the name, on the rule as stored now
						Rules myRule = rules_database.getRules(myRules.getID());
						// Only the name is changed on the rule as read from the database, so other
						// columns keep their stored values.
						myRule.setRuleName(new_name);
						rules_database.updateRules(myRule);
						// A fresh handler for later reads.
						rules_database = new RulesDatabaseHandler(context, null, null, 1);

						// zeige den neuen Titel
						tv_myRuleName.setText("" + new_name);
						ad.cancel();
					}
				}
				
			});
		}
		
		
		public void deleteRuleView() {
			// Removes the count rows from ll_rules_list, last first, so earlier indexes stay valid
			// while removing. count itself is reset by setMyRules.
			if(count>=1) {

				// Index of the row after the last one; decremented before each removal.
				int childIndex = count;

				// remove the rule views from the last one backwards
				for (int j = 0; j < count; j++) {
					childIndex--;
					View vv = ll_rules_list.getChildAt(childIndex);
					
					startAmimFadeOut2(vv);
					ll_rules_list.removeViewAt(childIndex);
				}
			}
		}



        //
        // Main change screen method
        //
        public void setMyStatus() {

            // Redraws the status page: battery, service state, the four off-time statistics while
            // the service runs, and the rule counters; it stops the service when no rule is active
            // and learning is off.
            LocalTime now;
            long currenttime;

            // Reset rule type numbers
            number_screen_rules = 0;
            // Counters are rebuilt from the database below.
            number_cellid_rules = 0;
            number_location_rules = 0;
            number_time_rules = 0;
            number_go_online_rules = 0;



            // Read battery level
            ReadBatteryStatus(cp_battery);


            // Service not running: shows the stopped state; the statistics keep what was last
            // drawn.
            if(isServiceExisted(context, "de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services") == null) {

                // Set status label, color and buttons to represent service is not running

                tv_status.setText(context.getResources().getString(R.string.str_service_not_run));
                iv_status.setBackgroundColor(context.getResources().getColor(R.color.light_grey));

                fl_view_disable.setVisibility(View.GONE);
                fl_view_enable.setVisibility(View.VISIBLE);

                ib_symbol.setBackgroundResource(R.drawable.button_service_off);

            }

            else {

                // Set screen rules views
                setStatusScreenRuleOri();

                // Set status label, color and buttons to represent service is running

                tv_status.setText(context.getResources().getString(R.string.str_service_runs));
                // Running: blue status and the stop panel.
                iv_status.setBackgroundColor(context.getResources().getColor(R.color.light_blue));

                fl_view_disable.setVisibility(View.VISIBLE);
                fl_view_enable.setVisibility(View.GONE);

                ib_symbol.setBackgroundResource(R.drawable.button_service_on);


                // Get switch based off status
                WLAN_OFF_ACTIVE = preferences.getBoolean("WLAN_OFF_ACTIVE", WLAN_OFF_ACTIVE);
                // Off-active flags written by the service.
                MOBILE_DATA_OFF_ACTIVE = preferences.getBoolean("MOBILE_DATA_OFF_ACTIVE", MOBILE_DATA_OFF_ACTIVE);
                BLUETOOTH_OFF_ACTIVE = preferences.getBoolean("BLUETOOTH_OFF_ACTIVE", BLUETOOTH_OFF_ACTIVE);
                DATA_SYNC_OFF_ACTIVE = preferences.getBoolean("DATA_SYNC_OFF_ACTIVE", DATA_SYNC_OFF_ACTIVE);


                // Read and write off times for device system elements
                if(screen_rule_wlan == false) {
                    // Read WLAN off time
                    WLAN_COMPLETE_OFF_ZEIT_STRING = preferences.getString("WLAN_COMPLETE_OFF_ZEIT_STRING", WLAN_COMPLETE_OFF_ZEIT_STRING);
                    // Loads the saved total and text first; if WLAN is off right now under a rule,
                    // the time since it went off is added for display.
                    WLAN_COMPLETE_OFF_TIME_IN_PERCENT = preferences.getLong("WLAN_COMPLETE_OFF_TIME_IN_PERCENT", WLAN_COMPLETE_OFF_TIME_IN_PERCENT);
                    WLAN_ALREADY_OFF = preferences.getBoolean("WLAN_ALREADY_OFF", WLAN_ALREADY_OFF);

                    // Both flags set means WLAN is off now under the service, and the stored total
                    // does not include the current stretch yet.
                    if ((WLAN_OFF_ACTIVE & WLAN_ALREADY_OFF) == true) {

                        // Time of day in milliseconds at which WLAN went off.
                        WLAN_OFF_ZEIT = preferences.getLong("WLAN_OFF_ZEIT", 0);
                        WLAN_COMPLETE_OFF_ZEIT = preferences.getLong("WLAN_COMPLETE_OFF_ZEIT", WLAN_COMPLETE_OFF_ZEIT);

                        now = new LocalTime(LocalTime.now());
                        // Milliseconds since midnight now.
                        currenttime = now.getMillisOfDay();

                        // Off time lies on the previous day
                        long timeDifference = currenttime - WLAN_OFF_ZEIT;
                        // Example: off at 23:00 (82800000) and now 00:30 (1800000) give 1800000 +
                        // 86400000 − 82800000 = 5400000 ms.
                        if (timeDifference < 0) {
                            final int hours_24_in_millies = 24 * 60 * 60 * 1000;
                            timeDifference = (currenttime + hours_24_in_millies) - WLAN_OFF_ZEIT;
                        }

                        // The sum is for display; it is not written back to preferences.
                        WLAN_COMPLETE_OFF_ZEIT = WLAN_COMPLETE_OFF_ZEIT + timeDifference;
                        WLAN_COMPLETE_OFF_ZEIT_STRING = getTimeString(context, WLAN_COMPLETE_OFF_ZEIT);

                        // Percent of the days covered: under a day it is the share of 24 hours,
                        // otherwise the share of (days + 1) × 24 hours. Example: 6 hours gives 25,
                        // and 30 hours gives 3000 / 48 = 62.
                        if(getDays(WLAN_COMPLETE_OFF_ZEIT) == 0) {
                            final long hours_24_in_millies = 24 * 60 * 60 * 1000;
                            WLAN_COMPLETE_OFF_TIME_IN_PERCENT = (WLAN_COMPLETE_OFF_ZEIT * 100) / (hours_24_in_millies);
                        } else {
                            final long hours_24_in_millies = 24 * 60 * 60 * 1000 * (1 + getDays(WLAN_COMPLETE_OFF_ZEIT));
                            WLAN_COMPLETE_OFF_TIME_IN_PERCENT = (WLAN_COMPLETE_OFF_ZEIT * 100) / (hours_24_in_millies);
                        }

                        // The display text combines the formatted duration with the percentage,
                        // for example "<time>, 25%", and the "WLAN was off" line.
                        WLAN_COMPLETE_OFF_ZEIT_STRING = WLAN_COMPLETE_OFF_ZEIT_STRING + ", " + WLAN_COMPLETE_OFF_TIME_IN_PERCENT + "%"
                                + "\n" + context.getString(R.string.str_wlan_was_off);

                        // Text and bar show the total including the current off stretch.
                        tv_wlan_statistic.setText(WLAN_COMPLETE_OFF_ZEIT_STRING);
                        setCircularProgress(cp_wlan, (int) WLAN_COMPLETE_OFF_TIME_IN_PERCENT);

                    } else {
                        // In case WLAN is not switched off at the moment or service rules were not created or realised so far

                        tv_wlan_statistic.setText(WLAN_COMPLETE_OFF_ZEIT_STRING);
                        // Not currently off: shows the saved total as is.
                        setCircularProgress(cp_wlan, (int) WLAN_COMPLETE_OFF_TIME_IN_PERCENT);

                    }

                }


                // Read mobile data off times
                if(screen_rule_mobile_data == false) {

                    // Same steps as for WLAN, for mobile data; without telephony the bar shows 0
                    // and the no-phone text.
                    MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING = preferences.getString("MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING", MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING);
                    MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT = preferences.getLong("MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT", MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT);
                    MOBILE_DATA_ALREADY_OFF = preferences.getBoolean("MOBILE_DATA_ALREADY_OFF", MOBILE_DATA_ALREADY_OFF);

                    if ((MOBILE_DATA_OFF_ACTIVE & MOBILE_DATA_ALREADY_OFF) == true) {

                        MOBILE_DATA_OFF_ZEIT = preferences.getLong("MOBILE_DATA_OFF_ZEIT", 0);
                        MOBILE_DATA_COMPLETE_OFF_ZEIT = preferences.getLong("MOBILE_DATA_COMPLETE_OFF_ZEIT", MOBILE_DATA_COMPLETE_OFF_ZEIT);

                        LocalTime now2 = new LocalTime(LocalTime.now());
                        currenttime = now2.getMillisOfDay();

                        long timeDifference = currenttime - MOBILE_DATA_OFF_ZEIT;
                        if (timeDifference < 0) {
                            final int hours_24_in_millies = 24 * 60 * 60 * 1000;
                            timeDifference = (currenttime + hours_24_in_millies) - MOBILE_DATA_OFF_ZEIT;
                        }

                        MOBILE_DATA_COMPLETE_OFF_ZEIT = MOBILE_DATA_COMPLETE_OFF_ZEIT + timeDifference;
                        MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING = getTimeString(context, MOBILE_DATA_COMPLETE_OFF_ZEIT);

                        if(getDays(MOBILE_DATA_COMPLETE_OFF_ZEIT) == 0) {
                            final long hours_24_in_millies = 24 * 60 * 60 * 1000;
                            MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT = (MOBILE_DATA_COMPLETE_OFF_ZEIT * 100) / (hours_24_in_millies);
                        } else {
                            final long hours_24_in_millies = 24 * 60 * 60 * 1000 * (1 + getDays(MOBILE_DATA_COMPLETE_OFF_ZEIT));
                            MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT = (MOBILE_DATA_COMPLETE_OFF_ZEIT * 100) / (hours_24_in_millies);
                        }

                        MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING = MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING + ", " + MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT + "%"
                                + "\n" + context.getString(R.string.str_mobile_data_was_off);


                        // The computed value is shown only with telephony.
                        if(HAVE_TELEPHONY == true) {
                            tv_mobile_data_statistic.setText(MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING);
                            setCircularProgress(cp_mobile_data, (int) MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT);
                        } else {
                            tv_mobile_data_statistic.setText(context.getString(R.string.str_no_phone_function));
                            setCircularProgress(cp_mobile_data, 0);
                        }

                    } else {
                        // In case mobile data is not switched off at the moment or service rules were not created or realised so far

                        if(HAVE_TELEPHONY == true) {
                            tv_mobile_data_statistic.setText(MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING);
                            setCircularProgress(cp_mobile_data, (int) MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT);
                        } else {
                            tv_mobile_data_statistic.setText(context.getString(R.string.str_no_phone_function));
                            setCircularProgress(cp_mobile_data, 0);
                        }

                    }

                }


                // Read blurtooth off times
                if(screen_rule_bluetooth == false) {

                    // Same steps as for WLAN, for Bluetooth.
                    BLUETOOTH_COMPLETE_OFF_ZEIT_STRING = preferences.getString("BLUETOOTH_COMPLETE_OFF_ZEIT_STRING", BLUETOOTH_COMPLETE_OFF_ZEIT_STRING);
                    BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT = preferences.getLong("BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT", BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT);
                    BLUETOOTH_ALREADY_OFF = preferences.getBoolean("BLUETOOTH_ALREADY_OFF", BLUETOOTH_ALREADY_OFF);

                    if ((BLUETOOTH_OFF_ACTIVE & BLUETOOTH_ALREADY_OFF) == true) {

                        BLUETOOTH_OFF_ZEIT = preferences.getLong("BLUETOOTH_OFF_ZEIT", 0);
                        BLUETOOTH_COMPLETE_OFF_ZEIT = preferences.getLong("BLUETOOTH_COMPLETE_OFF_ZEIT", BLUETOOTH_COMPLETE_OFF_ZEIT);

                        LocalTime now2 = new LocalTime(LocalTime.now());
                        currenttime = now2.getMillisOfDay();

                        long timeDifference = currenttime - BLUETOOTH_OFF_ZEIT;
                        if (timeDifference < 0) {
                            final int hours_24_in_millies = 24 * 60 * 60 * 1000;
                            timeDifference = (currenttime + hours_24_in_millies) - BLUETOOTH_OFF_ZEIT;
                        }

                        BLUETOOTH_COMPLETE_OFF_ZEIT = BLUETOOTH_COMPLETE_OFF_ZEIT + timeDifference;
                        BLUETOOTH_COMPLETE_OFF_ZEIT_STRING = getTimeString(context, BLUETOOTH_COMPLETE_OFF_ZEIT);

                        if(getDays(BLUETOOTH_COMPLETE_OFF_ZEIT) == 0) {
                            final long hours_24_in_millies = 24 * 60 * 60 * 1000;
                            BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT = (BLUETOOTH_COMPLETE_OFF_ZEIT * 100) / (hours_24_in_millies);
                        } else {
                            final long hours_24_in_millies = 24 * 60 * 60 * 1000 * (1 + getDays(BLUETOOTH_COMPLETE_OFF_ZEIT));
                            BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT = (BLUETOOTH_COMPLETE_OFF_ZEIT * 100) / (hours_24_in_millies);
                        }

                        BLUETOOTH_COMPLETE_OFF_ZEIT_STRING = BLUETOOTH_COMPLETE_OFF_ZEIT_STRING + ", " + BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT + "%"
                                + "\n" + context.getString(R.string.str_bluetooth_was_off);


                        tv_bluetooth_statistic.setText(BLUETOOTH_COMPLETE_OFF_ZEIT_STRING);
                        setCircularProgress(cp_bluetooth, (int) BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT);


                    } else {
                        // In case Bluetooth is not switched off at the moment or service rules were not created or realised so far

                        tv_bluetooth_statistic.setText(BLUETOOTH_COMPLETE_OFF_ZEIT_STRING);
                        setCircularProgress(cp_bluetooth, (int) BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT);

                    }

                }


                // Data sync switch off times
                if(screen_rule_data_sync == false) {

                    // Same steps as for WLAN, for data sync.
                    DATA_SYNC_COMPLETE_OFF_ZEIT_STRING = preferences.getString("DATA_SYNC_COMPLETE_OFF_ZEIT_STRING", DATA_SYNC_COMPLETE_OFF_ZEIT_STRING);
                    DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT = preferences.getLong("DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT", DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT);
                    DATA_SYNC_ALREADY_OFF = preferences.getBoolean("DATA_SYNC_ALREADY_OFF", DATA_SYNC_ALREADY_OFF);

                    if ((DATA_SYNC_OFF_ACTIVE & DATA_SYNC_ALREADY_OFF) == true) {

                        DATA_SYNC_OFF_ZEIT = preferences.getLong("DATA_SYNC_OFF_ZEIT", 0);
                        DATA_SYNC_COMPLETE_OFF_ZEIT = preferences.getLong("DATA_SYNC_COMPLETE_OFF_ZEIT", DATA_SYNC_COMPLETE_OFF_ZEIT);

                        LocalTime now2 = new LocalTime(LocalTime.now());
                        currenttime = now2.getMillisOfDay();

                        long timeDifference = currenttime - DATA_SYNC_OFF_ZEIT;
                        if (timeDifference < 0) {
                            final int hours_24_in_millies = 24 * 60 * 60 * 1000;
                            timeDifference = (currenttime + hours_24_in_millies) - DATA_SYNC_OFF_ZEIT;
                        }

                        DATA_SYNC_COMPLETE_OFF_ZEIT = DATA_SYNC_COMPLETE_OFF_ZEIT + timeDifference;
                        DATA_SYNC_COMPLETE_OFF_ZEIT_STRING = getTimeString(context, DATA_SYNC_COMPLETE_OFF_ZEIT);

                        if (getDays(DATA_SYNC_COMPLETE_OFF_ZEIT) == 0) {
                            final long hours_24_in_millies = 24 * 60 * 60 * 1000;
                            DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT = (DATA_SYNC_COMPLETE_OFF_ZEIT * 100) / (hours_24_in_millies);
                        } else {
                            final long hours_24_in_millies = 24 * 60 * 60 * 1000 * (1 + getDays(DATA_SYNC_COMPLETE_OFF_ZEIT));
                            DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT = (DATA_SYNC_COMPLETE_OFF_ZEIT * 100) / (hours_24_in_millies);
                        }

                        DATA_SYNC_COMPLETE_OFF_ZEIT_STRING = DATA_SYNC_COMPLETE_OFF_ZEIT_STRING + ", " + DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT + "%"
                                + "\n" + context.getString(R.string.str_data_sync_was_off);

                        tv_data_sync_statistic.setText(DATA_SYNC_COMPLETE_OFF_ZEIT_STRING);
                        setCircularProgress(cp_data_sync, (int) DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT);


                    } else {
                        // In case data sync is not switched off at the moment or service rules were not created or realised so far

                        tv_data_sync_statistic.setText(DATA_SYNC_COMPLETE_OFF_ZEIT_STRING);
                        setCircularProgress(cp_data_sync, (int) DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT);

                    }


                }  // end if(screen_rule_data_sync == false)

            } // end else



            // Initialisate database instance
            rules_database = new RulesDatabaseHandler(context, null, null, 1);

            // Get number of rules
            int anzahl_regeln = rules_database.getRulesCount();
            // Counts active rules and rules per type; the type checks run in the order cell, time,
            // position, screen, online, so each rule is counted once.
            active_rules = 0;

            // Go through rule list
            for (Rules myRules : rules_database.getAllEntries()) {

                // Get rule activation status
                String activated = myRules.getActivated();

                // Increment active rules number, if rule is currently activated
                if (activated.contains(ACTIVATED) == true) {
                    // Active when the stored value contains ACTIVATED.
                    active_rules++;
                }

                // check rule type and increment corresponding counter
                if (myRules.getRuleType().contains(RULE_CELLID) == true) {

                    number_cellid_rules++;

                }
                else if (myRules.getRuleType().contains(RULE_TIME) == true) {

                    number_time_rules++;

                }
                else if (myRules.getRuleType().contains(RULE_POSITION) == true) {

                    number_location_rules++;

                }
                else if (myRules.getRuleType().contains(RULE_SCREEN_ON_OFF) == true) {

                    number_screen_rules++;

                }
                else if (myRules.getRuleType().contains(RULE_GO_ONLINE) == true) {

                    number_go_online_rules++;

                }

            }


            // Set number of active and inactive rules
            tv_rules.setText(active_rules + " " + context.getResources().getString(R.string.str_active_rules) + ", " + (anzahl_regeln - active_rules) + " " + context.getResources().getString(R.string.str_inactive_rules)
                            + "\n" + number_cellid_rules + " x " + context.getResources().getString(R.string.str_rule_cellid2)
                            + "\n" + number_time_rules + " x " + context.getResources().getString(R.string.str_rule_time2)
                            + "\n" + number_location_rules + " x " + context.getResources().getString(R.string.str_rule_location2)
                            + "\n" + number_screen_rules + " x " + context.getResources().getString(R.string.str_rule_screen_on)
                            + "\n" + number_go_online_rules + " x " + context.getResources().getString(R.string.str_rule_go_online));


            // Set headline - replace number of rules if needed
            tv_rules_headline.setText(context.getResources().getString(R.string.str_rules2) + " " + anzahl_regeln);

            // Shutdown service, if no rule is active and no learning mode
            if(((active_rules == 0) & (AUTOLEARN != true)) == true) {

                // No active rule and learning off: the service is stopped, matching
                // checkActiveRules.
                closeMyService(context);

            }

        }



        /**
         * Fades the given view out and hides it when the animation ends.
         *
         * @param fl_01 View to hide
         */
        private void startAmimFadeOut2(final View fl_01) {

            android.view.animation.Animation fadeOut = AnimationUtils.loadAnimation(context,
                    R.anim.popup_exit_material);

            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {

                }

                public void onAnimationRepeat(Animation animation) {

                }

                public void onAnimationEnd(Animation animation) {
                    fl_01.setVisibility(View.GONE);
                }
            });

            // clearAnimation stops any animation already running on the view before the new one
            // starts.
            fl_01.clearAnimation();
            fl_01.startAnimation(fadeOut);

        }


        /**
         * Shows the given view and fades it in.
         *
         * @param fl_02 View to show
         */
        private void startAmimFadeIn2(View fl_02) {

            android.view.animation.Animation fadeIn = AnimationUtils.loadAnimation(context,
                    R.anim.grow_fade_in_center);

            // Visible first so the animation is drawn.
            fl_02.setVisibility(View.VISIBLE);
            fl_02.startAnimation(fadeIn);

        }

		public void setMyRules() {

			// Inflates one row per stored rule into ll_rules_list, fills it from the rule, and
			// wires each control to update that rule by id in the database; rows then fade in one
			// after another. Callers run deleteRuleView first, since rows are appended. Ends with
			// setMyStatus and stops the swipe spinner.
			number_screen_rules = 0;
			number_cellid_rules = 0;
			number_location_rules = 0;
			number_time_rules = 0;
			number_go_online_rules = 0;

			rules_database = new RulesDatabaseHandler(context, null, null, 1);
			List<Rules> rules = rules_database.getAllEntries();

			// count is the index of the row being built and, after the loop, the number of rows.
			count = 0;
			for (Rules myRules : rules) {
				// A fresh row view per rule; the local views below belong to it and are captured
				// by its listeners.
				customView = linflater.inflate(R.layout.listview_rules, null);

				FrameLayout fl_rules_number = (FrameLayout) customView.findViewById(R.id.framelayout_rules);

				LinearLayout ll_rule_less_battery = (LinearLayout) customView.findViewById(R.id.linearlayout_less_battery);
				LinearLayout ll_rule_cell_id_and_location = (LinearLayout) customView.findViewById(R.id.linearlayout_cell_location);
				LinearLayout ll_rule_arrow = (LinearLayout) customView.findViewById(R.id.linearlayout_rule_arrow);
				LinearLayout ll_rule_time = (LinearLayout) customView.findViewById(R.id.linearlayout_time);
				LinearLayout ll_rule_online = (LinearLayout) customView.findViewById(R.id.linearlayout_go_online);

				ImageView iv_rule_online = (ImageView) customView.findViewById(R.id.imageview_online);
				TextView tv_rule_online = (TextView) customView.findViewById(R.id.textview_online);

				SeekBar sb_online_interval = (SeekBar) customView.findViewById(R.id.seekbar_online_interval);
				ImageButton ib_online_interval_minus = (ImageButton) customView.findViewById(R.id.imagebutton_online_interval_minus);
				ImageButton ib_online_interval_plus = (ImageButton) customView.findViewById(R.id.imagebutton_online_interval_plus);

				SeekBar sb_online_duration = (SeekBar) customView.findViewById(R.id.seekbar_online_duration);
				ImageButton ib_online_duration_minus = (ImageButton) customView.findViewById(R.id.imagebutton_online_duration_minus);
				ImageButton ib_online_duration_plus = (ImageButton) customView.findViewById(R.id.imagebutton_online_duration_plus);

				TextView tv_maxvalue_online_interval = (TextView) customView.findViewById(R.id.textview_maxvalue_online_interval);
				TextView tv_maxvalue_online_duration = (TextView) customView.findViewById(R.id.textview_maxvalue_online_duration);

				TextView tv_online_interval = (TextView) customView.findViewById(R.id.textview_online_interval);
				TextView tv_online_duration = (TextView) customView.findViewById(R.id.textview_online_duration);

				TextView tv_number = (TextView) customView.findViewById(R.id.textview_number);
				TextView tv_rulename = (TextView) customView.findViewById(R.id.textview_rulename);

				ImageView iv_rule_cell_id_and_location = (ImageView) customView.findViewById(R.id.imageview_cell_location);
				TextView tv_rule_cell_id_and_location = (TextView) customView.findViewById(R.id.textview_cell_and_location);
				ImageView iv_rule_time = (ImageView) customView.findViewById(R.id.imageview_rule_time);
				TextView tv_rule_time = (TextView) customView.findViewById(R.id.textview_rule_time);

				ToggleButton tb_rule_activated = (ToggleButton) customView.findViewById(R.id.togglebutton_mainrule);

				ToggleButton tb_monday = (ToggleButton) customView.findViewById(R.id.togglebutton_monday);
				ToggleButton tb_tuesday = (ToggleButton) customView.findViewById(R.id.togglebutton_tuesday);
				ToggleButton tb_wednesday = (ToggleButton) customView.findViewById(R.id.togglebutton_wednesday);
				ToggleButton tb_thursday = (ToggleButton) customView.findViewById(R.id.togglebutton_thursday);
				ToggleButton tb_friday = (ToggleButton) customView.findViewById(R.id.togglebutton_friday);
				ToggleButton tb_saturday = (ToggleButton) customView.findViewById(R.id.togglebutton_saturday);
				ToggleButton tb_sunday = (ToggleButton) customView.findViewById(R.id.togglebutton_sunday);

				ImageView iv_wlan = (ImageView) customView.findViewById(R.id.imageview_wlan);
				ToggleButton tb_wlan = (ToggleButton) customView.findViewById(R.id.togglebutton_wlan);

				ImageView iv_bluetooth = (ImageView) customView.findViewById(R.id.imageview_bluetooth);
				ToggleButton tb_bluetooth = (ToggleButton) customView.findViewById(R.id.togglebutton_bluetooth);

				ImageView iv_mobile = (ImageView) customView.findViewById(R.id.imageview_mobile_data);
				ToggleButton tb_mobile = (ToggleButton) customView.findViewById(R.id.togglebutton_mobile_data);

				ImageView iv_sync = (ImageView) customView.findViewById(R.id.imageview_rule_sync);
				ToggleButton tb_sync = (ToggleButton) customView.findViewById(R.id.togglebutton_rule_sync);

				ToggleButton tb_rule_arrow = (ToggleButton) customView.findViewById(R.id.togglebutton_rule_arrow);
				TextView tv_screen_overrule = (TextView) customView.findViewById(R.id.textview_screen_overrule);

				Button bu_status_starttime = (Button) customView.findViewById(R.id.button_status_starttime);
				Button bu_status_endtime = (Button) customView.findViewById(R.id.button_status_endtime);
				TextView tv_status_starttime = (TextView) customView.findViewById(R.id.textview_status_starttime);
				TextView tv_status_endtime = (TextView) customView.findViewById(R.id.textview_status_endtime);

				Button bu_main_rule = (Button) customView.findViewById(R.id.button_main);

				// Every view in the row gets the row index as id. Ids repeat across rows, so the
				// listeners reach their views through the captured locals, not by id.
				ll_rule_less_battery.setId(count);

				ll_rule_online.setId(count);
				iv_rule_online.setId(count);
				tv_rule_online.setId(count);
				tv_maxvalue_online_interval.setId(count);
				tv_maxvalue_online_duration.setId(count);
				tv_online_interval.setId(count);
				tv_online_duration.setId(count);
				sb_online_interval.setId(count);
				sb_online_duration.setId(count);
				ib_online_interval_minus.setId(count);
				ib_online_interval_plus.setId(count);
				ib_online_duration_minus.setId(count);
				ib_online_duration_plus.setId(count);
				tv_status_starttime.setId(count);
				tv_status_endtime.setId(count);
				bu_status_starttime.setId(count);
				bu_status_endtime.setId(count);
				fl_rules_number.setId(count);
				ll_rule_cell_id_and_location.setId(count);
				ll_rule_time.setId(count);
				tv_number.setId(count);
				tv_rulename.setId(count);
				iv_rule_cell_id_and_location.setId(count);
				tv_rule_cell_id_and_location.setId(count);
				iv_rule_time.setId(count);
				tv_rule_time.setId(count);
				tb_rule_activated.setId(count);
				bu_main_rule.setId(count);
				tb_monday.setId(count);
				tb_tuesday.setId(count);
				tb_wednesday.setId(count);
				tb_thursday.setId(count);
				tb_friday.setId(count);
				tb_saturday.setId(count);
				tb_sunday.setId(count);
				iv_wlan.setId(count);
				tb_wlan.setId(count);
				iv_bluetooth.setId(count);
				tb_bluetooth.setId(count);
				iv_mobile.setId(count);
				tb_mobile.setId(count);
				iv_sync.setId(count);
				tb_sync.setId(count);
				tv_screen_overrule.setId(count);
				// Row numbers shown start at 1.
				tv_number.setText("" + (count + 1));

				// Hidden until its staggered fade-in below.
				fl_rules_number.setVisibility(View.GONE);

				// Added before filling; setting texts afterwards updates the shown row.
				ll_rules_list.addView(customView);

				String rule_name = myRules.getRuleName();

				tv_rulename.setText("" + rule_name);

				final String rule_type = myRules.getRuleType();
				String activated = myRules.getActivated();

				// The activation toggle is set before its listener is attached, so loading writes
				// nothing.
				if (activated.contains(ACTIVATED)) {
					tb_rule_activated.setChecked(true);
				} else {
					tb_rule_activated.setChecked(false);
				}

				tv_screen_overrule.setVisibility(View.GONE);

				final String _nets = myRules.getNets();

				// Nets digits: 1 WLAN, 2 Bluetooth, 3 mobile data, 4 sync, 8 row details expanded.
				// The toggles are set before their listeners are attached below, so loading writes
				// nothing back.
				if (_nets.contains("1")) {
					iv_wlan.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
					tb_wlan.setChecked(true);

				} else {
					iv_wlan.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
					tb_wlan.setChecked(false);
				}

				if (_nets.contains("2")) {
					tb_bluetooth.setChecked(true);
					iv_bluetooth.setBackgroundColor(context.getResources().getColor(R.color.light_blue));

				} else {
					iv_bluetooth.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
					tb_bluetooth.setChecked(false);
				}

				if (_nets.contains("3")) {
					tb_mobile.setChecked(true);
					iv_mobile.setBackgroundColor(context.getResources().getColor(R.color.light_blue));

				} else {
					iv_mobile.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
					tb_mobile.setChecked(false);
				}

				if (_nets.contains("4")) {
					tb_sync.setChecked(true);
					iv_sync.setBackgroundColor(context.getResources().getColor(R.color.light_blue));

				} else {
					tb_sync.setChecked(false);
					iv_sync.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
				}

				// Digit 8 expands the row details.
				if (_nets.contains("8")) {
					tb_rule_arrow.setChecked(true);
					ll_rule_arrow.setVisibility(View.VISIBLE);
				} else {
					tb_rule_arrow.setChecked(false);
					ll_rule_arrow.setVisibility(View.GONE);
				}

				// Go-online rule: start holds the interval and end the duration, both in minutes.
				if (rule_type.contains(RULE_GO_ONLINE)) {

					number_go_online_rules++;

					ll_rule_time.setVisibility(View.GONE);
					ll_rule_cell_id_and_location.setVisibility(View.GONE);
					ll_rule_less_battery.setVisibility(View.GONE);

					tv_screen_overrule.setVisibility(View.VISIBLE);
					tv_screen_overrule.setText(context.getString(R.string.str_offline_break_discription2));

					if (activated.contains(ACTIVATED)) {

						iv_rule_online.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
						tv_rule_online.setText(context.getString(R.string.str_rule_go_online));
						tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_blue));

					} else {
						iv_rule_online.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
						tv_rule_online.setText(context.getString(R.string.str_rule_go_online));
						tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
					}

					String online_interval = myRules.getStartTime();
					// These fill the static onlineInterval and onlineDuration, which the +/-
					// handlers below step from the stored value.
					onlineInterval = Integer.valueOf(online_interval);

					String online_duration = myRules.getEndTime();
					// The stored text must be a whole number; it fills the static duration.
					onlineDuration = Integer.valueOf(online_duration);

					// Bars show the stored values as progress.
					sb_online_interval.setProgress(onlineInterval);
					sb_online_duration.setProgress(onlineDuration);

					sb_online_interval.setSecondaryProgress(onlineInterval);
					sb_online_duration.setSecondaryProgress(onlineDuration);

					tv_online_interval.setText(context.getString(R.string.str_online_interval) + " " + onlineInterval + " "
							+ context.getString(R.string.str_minutes));

					tv_online_duration.setText(context.getString(R.string.str_online_duration) + " " + onlineDuration + " "
							+ context.getString(R.string.str_minutes));

					tv_maxvalue_online_duration.setText(onlineDuration + " /  " + context.getString(R.string.str_max_online_duration));

					tv_maxvalue_online_interval.setText(onlineInterval + " /  " + context.getString(R.string.str_max_online_interval));

				} else if (rule_type.contains(RULE_SCREEN_ON_OFF)) {

					// Screen rule: shows the overrule note and hides the time, online and battery
					// parts.
					number_screen_rules++;

					tv_screen_overrule.setVisibility(View.VISIBLE);
					tv_screen_overrule.setText(context.getString(R.string.str_info_overrule_screen));

					ll_rule_time.setVisibility(View.GONE);
					ll_rule_online.setVisibility(View.GONE);
					ll_rule_less_battery.setVisibility(View.GONE);

					if (activated.contains(ACTIVATED)) {
						iv_rule_cell_id_and_location.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
						tv_rule_cell_id_and_location.setText(context.getString(R.string.str_rule_screen));
						iv_rule_cell_id_and_location.setImageResource(R.drawable.icon_screen_on_not);
						tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
					} else {
						iv_rule_cell_id_and_location.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
						tv_rule_cell_id_and_location.setText(context.getString(R.string.str_rule_screen));
						iv_rule_cell_id_and_location.setImageResource(R.drawable.icon_screen_on_not);
						tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
					}

				} else if (rule_type.contains(RULE_CELLID)) {

					String rule_cellid = myRules.getCellid();
					String rule_cellid2 = null;

					number_cellid_rules++;

					ll_rule_time.setVisibility(View.GONE);
					ll_rule_online.setVisibility(View.GONE);
					ll_rule_less_battery.setVisibility(View.GONE);

					// Cell ids are stored space-separated and shown comma-separated with their
					// count. Example: "1111 2222" shows # 2 and "1111, 2222".
					String[] cellIDs = rule_cellid.split(" ");
					int anzahl_cellids_ssid = cellIDs.length;

					for (int j = 0; j < anzahl_cellids_ssid; j++) {
						if (rule_cellid2 == null) {
							rule_cellid2 = cellIDs[j];
						} else {
							rule_cellid2 += ", " + cellIDs[j];
						}
					}
					rule_cellid = rule_cellid2;

					if (activated.contains(ACTIVATED)) {
						iv_rule_cell_id_and_location.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
						tv_rule_cell_id_and_location.setText(context.getString(R.string.str_rule_cellid2) + "\n"
								+ context.getString(R.string.str_cell_id) + " # " + anzahl_cellids_ssid + "\n" + rule_cellid);
						iv_rule_cell_id_and_location.setImageResource(R.drawable.icon_cell_id_not);
						tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
					} else {
						iv_rule_cell_id_and_location.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
						tv_rule_cell_id_and_location.setText(context.getString(R.string.str_rule_cellid2) + "\n"
								+ context.getString(R.string.str_cell_id) + " # " + anzahl_cellids_ssid + "\n" + rule_cellid);
						iv_rule_cell_id_and_location.setImageResource(R.drawable.icon_cell_id_not);
						tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
					}
				} else if (rule_type.contains(RULE_POSITION)) {

					number_location_rules++;

					ll_rule_time.setVisibility(View.GONE);
					ll_rule_online.setVisibility(View.GONE);
					ll_rule_less_battery.setVisibility(View.GONE);

					// Coordinates are stored as text and shown with six decimals.
					String lat = myRules.getLatitude();
					double lat_get = Double.parseDouble(lat);
					lat = String.format("%.6f", lat_get);

					String lng = myRules.getLongitude();
					double lng_get = Double.parseDouble(lng);
					lng = String.format("%.6f", lng_get);

					if (activated.contains(ACTIVATED)) {
						iv_rule_cell_id_and_location.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
						tv_rule_cell_id_and_location.setText(context.getString(R.string.str_rule_location2) + "\n"
								+ context.getString(R.string.str_lat) + " " + lat + "\n" + context.getString(R.string.str_lng) + " " + lng);
						iv_rule_cell_id_and_location.setImageResource(R.drawable.icon_location_not);
						tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
					} else {
						iv_rule_cell_id_and_location.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
						tv_rule_cell_id_and_location.setText(context.getString(R.string.str_rule_location2) + "\n"
								+ context.getString(R.string.str_lat) + " " + lat + "\n" + context.getString(R.string.str_lng) + " " + lng);
						iv_rule_cell_id_and_location.setImageResource(R.drawable.icon_location_not);
						tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
					}

				} else if (rule_type.contains(RULE_TIME)) {

					tv_screen_overrule.setVisibility(View.VISIBLE);
					tv_screen_overrule.setText(context.getString(R.string.str_info_overrule_time));

					number_time_rules++;

					ll_rule_cell_id_and_location.setVisibility(View.GONE);
					ll_rule_online.setVisibility(View.GONE);
					ll_rule_less_battery.setVisibility(View.GONE);

					String start_time = myRules.getStartTime();
					// Start is stored as milliseconds since midnight; hours and minutes are
					// derived with %, so a value of a day or more still gives a time of day.
					long startTime = Long.valueOf(start_time);

					int min_temp = (int) (startTime / (1000 * 60) % 60);
					int hour_temp = (int) (startTime / (1000 * 60 * 60) % 24);

					final LocalTime startLocalTime = new LocalTime(hour_temp, min_temp);

					int starthour = startLocalTime.getHourOfDay();
					int startminute = startLocalTime.getMinuteOfHour();

					String myStartime_temp = String.format("%02d:%02d h", starthour, startminute);

					String end_time = myRules.getEndTime();
					// The end string splits into end milliseconds, seven day flags and the count.
					// Example: "21600000*1*1*1*1*1*0*0*5".
					String[] endtimeArray = end_time.split("\\*");
					long endTime = Long.valueOf(endtimeArray[0]);

					min_temp = (int) (endTime / (1000 * 60) % 60);
					hour_temp = (int) (endTime / (1000 * 60 * 60) % 24);

					final LocalTime endLocalTime = new LocalTime(hour_temp, min_temp);

					int endhour = endLocalTime.getHourOfDay();
					int endminute = endLocalTime.getMinuteOfHour();

					String myEndtime_temp = String.format("%02d:%02d h", endhour, endminute);

					// With count "7" no day toggle is touched; otherwise each day stored as 0 is
					// unchecked, and the rest keep the state they have from the layout.
					if (!endtimeArray[8].equals("7")) {
						if (endtimeArray[1].equals("0")) {
							tb_monday.setChecked(false);
						}
						if (endtimeArray[2].equals("0")) {
							tb_tuesday.setChecked(false);
						}
						if (endtimeArray[3].equals("0")) {
							tb_wednesday.setChecked(false);
						}
						if (endtimeArray[4].equals("0")) {
							tb_thursday.setChecked(false);
						}
						if (endtimeArray[5].equals("0")) {
							tb_friday.setChecked(false);
						}
						if (endtimeArray[6].equals("0")) {
							tb_saturday.setChecked(false);
						}
						if (endtimeArray[7].equals("0")) {
							tb_sunday.setChecked(false);
						}
					}

					// Example: 23:30 to 06:00 gives −17.5 h + 24 h = 6.5 h, shown as 06:30 h.
					long timeDifference = endTime - startTime;

					if (timeDifference < 0) {
						timeDifference = timeDifference + 24 * 60 * 60 * 1000;
					}
					long minute = (timeDifference / (1000 * 60)) % 60;
					long hour = (timeDifference / (1000 * 60 * 60)) % 24;

					String timeDiffence = String.format("%02d:%02d h", hour, minute);

					// Active rules show blue, inactive ones grey.
					if (activated.contains(ACTIVATED)) {
						iv_rule_time.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
						tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
					} else {
						iv_rule_time.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
						tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
					}

					tv_rule_time.setText(context.getString(R.string.str_rule_time2) + "\n" + context.getString(R.string.str_set_start_time2)
							+ " " + myStartime_temp + "\n" + context.getString(R.string.str_set_end_time2) + " " + myEndtime_temp + "\n"
							+ context.getResources().getString(R.string.str_duration) + " " + timeDiffence);

					// Start and end texts next to the row's picker buttons.
					tv_status_starttime.setText(myStartime_temp);
					tv_status_endtime.setText(myEndtime_temp);

				}

				ib_online_interval_minus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Steps the interval down by 10 minutes, not below 30, saves it into the
						// rule and restarts a running service when the rule is active.
						onlineInterval -= 10;
						if (onlineInterval < 30) {
							onlineInterval = 30;
						}
						sb_online_interval.setProgress(onlineInterval);
						sb_online_interval.setSecondaryProgress(onlineInterval);

						String _onlineInterval = String.valueOf(onlineInterval);

						rules_database = new RulesDatabaseHandler(context, null, null, 1);

						// The rule is read back by its id so other columns keep their stored
						// values.
						int position = myRules.getID();
						Rules myRule = rules_database.getRules(position);
						myRule.setStartTime(_onlineInterval);
						rules_database.updateRules(myRule);

						if (tb_rule_activated.isChecked()) {
							if (isServiceExisted(context, "de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services") != null) {
								startMyService(context);
							}

						}

						tv_maxvalue_online_interval.setText(onlineInterval + " /  " + context.getString(R.string.str_max_online_interval));
						tv_online_interval.setText(context.getString(R.string.str_online_interval) + " " + onlineInterval + " "
								+ context.getString(R.string.str_minutes));

					}

				});

				ib_online_interval_plus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Steps up by 10 minutes, not above 720.
						onlineInterval += 10;
						if (onlineInterval > 720) {
							onlineInterval = 720;
						}
						sb_online_interval.setProgress(onlineInterval);
						sb_online_interval.setSecondaryProgress(onlineInterval);

						String _onlineInterval = String.valueOf(onlineInterval);

						rules_database = new RulesDatabaseHandler(context, null, null, 1);

						int position = myRules.getID();
						Rules myRule = rules_database.getRules(position);
						myRule.setStartTime(_onlineInterval);
						rules_database.updateRules(myRule);

						if (tb_rule_activated.isChecked()) {
							if (isServiceExisted(context, "de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services") != null) {
								startMyService(context);
							}
						}

						tv_maxvalue_online_interval.setText(onlineInterval + " /  " + context.getString(R.string.str_max_online_interval));
						tv_online_interval.setText(context.getString(R.string.str_online_interval) + " " + onlineInterval + " "
								+ context.getString(R.string.str_minutes));
					}
				});

				// The seek bars only display the value; touches are consumed.
				sb_online_interval.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Consuming every touch keeps the bar from being dragged.
						return true;
					}
				});

				ib_online_duration_minus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Steps the duration down by 1 minute, not below 1.
						onlineDuration -= 1;
						if (onlineDuration <= 1) {
							onlineDuration = 1;
						}
						sb_online_duration.setProgress(onlineDuration);
						sb_online_duration.setSecondaryProgress(onlineDuration);

						String _onlineDuration = String.valueOf(onlineDuration);

						rules_database = new RulesDatabaseHandler(context, null, null, 1);

						int position = myRules.getID();
						Rules myRule = rules_database.getRules(position);
						myRule.setEndTime(_onlineDuration);
						rules_database.updateRules(myRule);

						if (tb_rule_activated.isChecked()) {
							if (isServiceExisted(context, "de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services") != null) {
								startMyService(context);
							}
						}

						tv_maxvalue_online_duration.setText(onlineDuration + " /  " + context.getString(R.string.str_max_online_duration));
						tv_online_duration.setText(context.getString(R.string.str_online_duration) + " " + onlineDuration + " "
								+ context.getString(R.string.str_minutes));

					}

				});

				ib_online_duration_plus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Steps up by 1 minute, not above 60.
						onlineDuration += 1;
						if (onlineDuration > 60) {
							onlineDuration = 60;
						}
						sb_online_duration.setProgress(onlineDuration);
						sb_online_duration.setSecondaryProgress(onlineDuration);

						String _onlineDuration = String.valueOf(onlineDuration);

						rules_database = new RulesDatabaseHandler(context, null, null, 1);

						int position = myRules.getID();
						Rules myRule = rules_database.getRules(position);
						myRule.setEndTime(_onlineDuration);
						rules_database.updateRules(myRule);

						if (tb_rule_activated.isChecked()) {
							if (isServiceExisted(context, "de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services") != null) {
								startMyService(context);
							}
						}

						tv_maxvalue_online_duration.setText(onlineDuration + " /  " + context.getString(R.string.str_max_online_duration));
						tv_online_duration.setText(context.getString(R.string.str_online_duration) + " " + onlineDuration + " "
								+ context.getString(R.string.str_minutes));
					}
				});

				sb_online_duration.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});

				bu_status_starttime.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Row start picker: takes the rule's end from the database, and on a
						// choice stores the new start and redraws the row text with the new
						// duration.
						myPickerStartTime = 0;

						String start_time = myRules.getStartTime();
						long startTime = Long.valueOf(start_time);

						// The picker opens on the rule's stored start.
						int min_temp = (int) (startTime / (1000 * 60) % 60);
						int hour_temp = (int) (startTime / (1000 * 60 * 60) % 24);

						rules_database = new RulesDatabaseHandler(context, null, null, 1);

						int position = myRules.getID();
						Rules myRule = rules_database.getRules(position);
						String end_time = myRule.getEndTime();

						String[] endtimeArray = end_time.split("\\*");
						long endTime = Long.valueOf(endtimeArray[0]);

						int min2_temp = (int) (endTime / (1000 * 60) % 60);
						int hour2_temp = (int) (endTime / (1000 * 60 * 60) % 24);

						String myEndtime_temp = String.format("%02d:%02d h", hour2_temp, min2_temp);

						// Sets the shared end so the duration is computed against this rule's end.
						myEndTime = new LocalTime(hour2_temp, min2_temp);

						endTimeInMillies = myEndTime.getMillisOfDay();

						myTimePicker = new TimePickerDialog(context, AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

								myPickerStartTime = selectedHour * 60 + selectedMinute;
								myPickerStartHour = selectedHour;
								myPickerStartMinute = selectedMinute;

								myStartTime = new LocalTime(selectedHour, selectedMinute);

								startTimeInMillies = myStartTime.getMillisOfDay();

								// Example: new start 22:00 and end 06:00 give 8 hours.
								timeDifference = endTimeInMillies - startTimeInMillies;

								if (timeDifference < 0) {
									timeDifference = timeDifference + 24 * 60 * 60 * 1000;
								}
								long minute = (timeDifference / (1000 * 60)) % 60;
								long hour = (timeDifference / (1000 * 60 * 60)) % 24;

								String timeDiffence = String.format("%02d:%02d h", hour, minute);

								String myStartime_temp = String.format("%02d:%02d h", myPickerStartHour, myPickerStartMinute);

								tv_status_starttime.setText(myStartime_temp);

								// The new start is stored as milliseconds since midnight.
								String _startTime = String.valueOf(startTimeInMillies);

								rules_database = new RulesDatabaseHandler(context, null, null, 1);

								int position = myRules.getID();
								Rules myRule = rules_database.getRules(position);
								myRule.setStartTime(_startTime);
								rules_database.updateRules(myRule);

								tv_rule_time.setText(context.getString(R.string.str_rule_time2) + "\n" + context.getString(R.string.str_set_start_time2)
										+ " " + myStartime_temp + "\n" + context.getString(R.string.str_set_end_time2) + " " + myEndtime_temp
										+ "\n" + context.getResources().getString(R.string.str_duration) + " " + timeDiffence);

								// An active rule restarts a running service so it uses the new
								// time.
								if (tb_rule_activated.isChecked()) {
									if (isServiceExisted(context, "de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services") != null) {
										startMyService(context);
									}
								}
							}
						}, hour_temp, min_temp, true);

						myTimePicker.setTitle(context.getResources().getString(R.string.str_set_start_time));
						myTimePicker.show();
					}
				});

				bu_status_endtime.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Row end picker: takes the start from the database and rebuilds the end
						// string from the chosen time and the row's day toggles.
						myPickerEndTime = 0;

						rules_database = new RulesDatabaseHandler(context, null, null, 1);

						int position = myRules.getID();
						Rules myRule = rules_database.getRules(position);
						String start_time = myRule.getStartTime();
						long startTime = Long.valueOf(start_time);

						int min_temp = (int) (startTime / (1000 * 60) % 60);
						int hour_temp = (int) (startTime / (1000 * 60 * 60) % 24);

						String myStarttime_temp = String.format("%02d:%02d h", hour_temp, min_temp);

						myStartTime = new LocalTime(hour_temp, min_temp);

						startTimeInMillies = myStartTime.getMillisOfDay();

						String end_time = myRules.getEndTime();
						String[] endtimeArray = end_time.split("\\*");
						long endTime = Long.valueOf(endtimeArray[0]);

						int min2_temp = (int) (endTime / (1000 * 60) % 60);
						int hour2_temp = (int) (endTime / (1000 * 60 * 60) % 24);

						myTimePicker = new TimePickerDialog(context, AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
								myPickerEndTime = selectedHour * 60 + selectedMinute;

								myPickerEndHour = selectedHour;
								myPickerEndMinute = selectedMinute;

								myEndTime = new LocalTime(myPickerEndHour, myPickerEndMinute);

								endTimeInMillies = myEndTime.getMillisOfDay();

								timeDifference = endTimeInMillies - startTimeInMillies;
								if (timeDifference < 0) {
									timeDifference = timeDifference + 24 * 60 * 60 * 1000;
								}
								long minute = (timeDifference / (1000 * 60)) % 60;
								long hour = (timeDifference / (1000 * 60 * 60)) % 24;

								String timeDiffence = String.format("%02d:%02d h", hour, minute);

								String myEndtime_temp = String.format("%02d:%02d h", myPickerEndHour, myPickerEndMinute);

								tv_status_endtime.setText(myEndtime_temp);

								tv_rule_time.setText(context.getString(R.string.str_rule_time2) + "\n" + context.getString(R.string.str_set_start_time2) + " "
										+ myStarttime_temp + "\n" + context.getString(R.string.str_set_end_time2) + " " + myEndtime_temp + "\n"
										+ context.getResources().getString(R.string.str_duration) + " " + timeDiffence);

								String _endTime = String.valueOf(endTimeInMillies);

								// Same end-string format as the form uses.
								int check_all_days = 0;

								if (tb_monday.isChecked()) {
									_endTime += "*" + 1;
									check_all_days += 1;
								} else {
									_endTime += "*" + 0;
								}
								if (tb_tuesday.isChecked()) {
									_endTime += "*" + 1;
									check_all_days += 1;
								} else {
									_endTime += "*" + 0;
								}
								if (tb_wednesday.isChecked()) {
									_endTime += "*" + 1;
									check_all_days += 1;
								} else {
									_endTime += "*" + 0;
								}
								if (tb_thursday.isChecked()) {
									_endTime += "*" + 1;
									check_all_days += 1;
								} else {
									_endTime += "*" + 0;
								}
								if (tb_friday.isChecked()) {
									_endTime += "*" + 1;
									check_all_days += 1;
								} else {
									_endTime += "*" + 0;
								}
								if (tb_saturday.isChecked()) {
									_endTime += "*" + 1;
									check_all_days += 1;
								} else {
									_endTime += "*" + 0;
								}
								if (tb_sunday.isChecked()) {
									_endTime += "*" + 1;
									check_all_days += 1;
								} else {
									_endTime += "*" + 0;
								}
								_endTime += "*" + check_all_days;

								rules_database = new RulesDatabaseHandler(context, null, null, 1);

								int position = myRules.getID();
								Rules myRule = rules_database.getRules(position);
								myRule.setEndTime(_endTime);
								rules_database.updateRules(myRule);

								// An active rule restarts a running service so it uses the new
								// end.
								if (tb_rule_activated.isChecked()) {
									if (isServiceExisted(context, "de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services") != null) {
										startMyService(context);
									}
								}
							}
						}, hour2_temp, min2_temp, true);

						myTimePicker.setTitle(context.getResources().getString(R.string.str_set_end_time));
						myTimePicker.show();
					}
				});

				// ######## MAIN Button START ########

				bu_main_rule.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Item 0 renames and item 1 deletes; screen and go-online rules cannot be
						// deleted.
						CharSequence[] items = { context.getString(R.string.str_change_name), context.getString(R.string.str_delete_rule) };
						LayoutInflater factory = LayoutInflater.from(context);

						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setCancelable(true);

						builder.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int item) {
								if (item == 0) {
									String rule_name = myRules.getRuleName();
									renameRuleAlert(rule_name, myRules, tv_rulename);
								}
								if (item == 1) {
									if (myRules.getRuleType().equals(RULE_SCREEN_ON_OFF) | myRules.getRuleType().equals(RULE_GO_ONLINE)) {
										Toast.makeText(context, context.getString(R.string.str_cannot_delete), Toast.LENGTH_LONG).show();
									} else {
										// The rule is deleted at once and the list rebuilt 500 ms
										// later through the singleton.
										rules_database.deleteResult(myRules);
										deleteRule = true;
										Handler handler = new Handler();
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												if (deleteRule) {
													FirstFragment firstFragment = FirstFragment.getInstance();
													firstFragment.deleteRuleView();
													firstFragment.setMyRules();
												}
											}
										}, 500);
									}
								}
							}
						});

						AlertDialog alert = builder.create();

						View customTitle = factory.inflate(R.layout.dialog_rename, null);
						alert.setCustomTitle(customTitle);
						TextView tv_title = (TextView) customTitle.findViewById(R.id.textview_mytitel);
						// rule_name is the name captured when the row was built.
						tv_title.setText(context.getString(R.string.str_choose_action_for) + " " + rule_name);
						alert.setCanceledOnTouchOutside(true);
						alert.show();
					}

				});

				// ######## MAIN Button END ########

				// ######## MAIN Button ARROW START ########

				tb_rule_arrow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Expanding or collapsing the details saves nets with 80000000 added when
						// expanded, so the digit 8 marks it. Example: WLAN and Bluetooth expanded
						// give 80000021.
						int nets = 0;

						if (isChecked) {

							startAmimFadeIn2(ll_rule_arrow);

							if (tb_wlan.isChecked()) {
								nets = 1;
							}
							if (tb_bluetooth.isChecked()) {
								nets += 20;
							}
							if (tb_mobile.isChecked()) {
								nets += 300;
							}
							if (tb_sync.isChecked()) {
								nets += 4000;
							}
							if (tb_rule_arrow.isChecked()) {
								nets += 80000000;
							}

						} else {

							startAmimFadeOut2(ll_rule_arrow);

							if (tb_wlan.isChecked()) {
								nets = 1;
							}
							if (tb_bluetooth.isChecked()) {
								nets += 20;
							}
							if (tb_mobile.isChecked()) {
								nets += 300;
							}
							if (tb_sync.isChecked()) {
								nets += 4000;
							}
						}
						String _net;
						if (nets == 0) {

							_net = "0";
						} else {
							_net = Integer.toString(nets);
						}

						rules_database = new RulesDatabaseHandler(context, null, null, 1);

						int position = myRules.getID();
						Rules myRule = rules_database.getRules(position);
						myRule.setNets(_net);
						rules_database.updateRules(myRule);

					}
				});

				// ######## ARROW Button END ########

				// ######## MAIN Button ACTIVATED START ########

				tb_rule_activated.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Activation needs at least one switch; with none it shows a toast,
						// bounces the icons and unchecks itself, which runs this listener again.
						int nets = 0;

						if (tb_wlan.isChecked()) {
							nets = 1;
						}
						if (tb_bluetooth.isChecked()) {
							nets += 20;
						}
						if (tb_mobile.isChecked()) {
							nets += 300;
						}
						if (tb_sync.isChecked()) {
							nets += 4000;
						}
						if (nets == 0) {

							Toast.makeText(context, context.getString(R.string.str_no_condition), Toast.LENGTH_SHORT).show();

							startAmimTranslateZoom(iv_wlan);
							startAmimTranslateZoom(iv_mobile);
							startAmimTranslateZoom(iv_bluetooth);
							startAmimTranslateZoom(iv_sync);
							tb_rule_activated.setChecked(false);

						} else {

							// Uses the handler last stored in rules_database instead of opening a
							// new one. The stored flag is "1" or "0", matching the contains(ACTIVATED)
							// test used at load.
							int position = myRules.getID();
							// Reads the stored rule so only the activated value changes.
							Rules myRule = rules_database.getRules(position);

							// Sets the activated value and recolors the row's icons by rule type.
							if (isChecked) {

								myRule.setActivated(ACTIVATED);

								rules_database.updateRules(myRule);
								if (myRule.getRuleType().contains(RULE_GO_ONLINE)) {
									tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
									iv_rule_online.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
									iv_rule_cell_id_and_location.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
								} else if (myRule.getRuleType().contains(RULE_CELLID)) {
									tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
									iv_rule_cell_id_and_location.setBackgroundColor(context.getResources().getColor(R.color.light_blue));

								} else if (myRule.getRuleType().contains(RULE_TIME)) {
									tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
									iv_rule_time.setBackgroundColor(context.getResources().getColor(R.color.light_blue));

								} else if (myRule.getRuleType().contains(RULE_POSITION)) {
									tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
									iv_rule_cell_id_and_location.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
									iv_rule_cell_id_and_location.setImageResource(R.drawable.icon_location_not);
								} else if (myRule.getRuleType().contains(RULE_SCREEN_ON_OFF)) {
									tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
									iv_rule_cell_id_and_location.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
								}

							} else {
								myRule.setActivated("0");

								rules_database.updateRules(myRule);
								if (myRule.getRuleType().contains(RULE_GO_ONLINE)) {
									tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
									iv_rule_online.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
									iv_rule_cell_id_and_location.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
								} else if (myRule.getRuleType().contains(RULE_CELLID)) {
									tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
									iv_rule_cell_id_and_location.setBackgroundColor(context.getResources().getColor(R.color.light_grey));

								} else if (myRule.getRuleType().contains(RULE_TIME)) {
									tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
									iv_rule_time.setBackgroundColor(context.getResources().getColor(R.color.light_grey));

								} else if (myRule.getRuleType().contains(RULE_POSITION)) {
									tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
									iv_rule_cell_id_and_location.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
								} else if (myRule.getRuleType().contains(RULE_SCREEN_ON_OFF)) {
									tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
									iv_rule_cell_id_and_location.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
								}

							}

							// Restarts a running service with the change, then redraws the
							// counters.
							if (isServiceExisted(context, "de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services") != null) {
								startMyService(context);
							}

							setMyStatus();
						}
					}
				});

				// ######## MAIN Button ACTIVATED END ########

				// ######## WLAN Button START ########

				tb_wlan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

						// Rebuilds nets from the four switch toggles and the details toggle and
						// saves it. With no switch left the rule is also deactivated: its toggle
						// is unchecked and "0" is set on the rule saved below.
						rules_database = new RulesDatabaseHandler(context, null, null, 1);

						int position = myRules.getID();
						Rules myRule = rules_database.getRules(position);

						int nets = 0;
						if (tb_wlan.isChecked()) {
							nets = 1;
						}
						if (tb_bluetooth.isChecked()) {
							nets += 20;
						}
						if (tb_mobile.isChecked()) {
							nets += 300;
						}
						if (tb_sync.isChecked()) {
							nets += 4000;
						}
						String _net;
						if (nets == 0) {

							Toast.makeText(context, context.getString(R.string.str_disable_rule), Toast.LENGTH_SHORT).show();
							tb_rule_activated.setChecked(false);
							myRule.setActivated("0");

							if (myRule.getRuleType().contains(RULE_GO_ONLINE)) {
								tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
								iv_rule_online.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
							} else if (myRule.getRuleType().contains(RULE_CELLID)) {
								tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
								iv_rule_cell_id_and_location.setBackgroundColor(context.getResources().getColor(R.color.light_grey));

							} else if (myRule.getRuleType().contains(RULE_TIME)) {
								tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
								iv_rule_time.setBackgroundColor(context.getResources().getColor(R.color.light_grey));

							} else if (myRule.getRuleType().contains(RULE_POSITION)) {
								tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
								iv_rule_cell_id_and_location.setBackgroundColor(context.getResources().getColor(R.color.light_grey));

							} else if (myRule.getRuleType().contains(RULE_SCREEN_ON_OFF)) {
								tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
								iv_rule_cell_id_and_location.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
							}

							// Example: no switches with details expanded stores 80000000; no
							// switches and collapsed stores "0".
							if (tb_rule_arrow.isChecked()) {
								_net = Integer.toString(nets + 80000000);
							} else {
								_net = "0";
							}

						} else {
							if (tb_rule_arrow.isChecked()) {
								nets += 80000000;
							}
							_net = Integer.toString(nets);
						}

						myRule.setNets(_net);
						rules_database.updateRules(myRule);

						// Recolors this switch's icon.
						if (isChecked) {
							iv_wlan.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
						} else {
							iv_wlan.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
						}

						// An active rule restarts a running service so it uses the new switches.
						if (tb_rule_activated.isChecked()) {
							if (isServiceExisted(context, "de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services") != null) {
								startMyService(context);
							}
						}
					}
				});

				// ######## WLAN Button END ########

				// ######## Bluetooth Button START ########

				tb_bluetooth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

						// Same as the WLAN toggle, for Bluetooth.
						rules_database = new RulesDatabaseHandler(context, null, null, 1);

						int position = myRules.getID();
						Rules myRule = rules_database.getRules(position);

						int nets = 0;
						if (tb_wlan.isChecked()) {
							nets = 1;
						}
						if (tb_bluetooth.isChecked()) {
							nets += 20;
						}
						if (tb_mobile.isChecked()) {
							nets += 300;
						}
						if (tb_sync.isChecked()) {
							nets += 4000;
						}
						String _net;
						if (nets == 0) {

							Toast.makeText(context, context.getString(R.string.str_disable_rule), Toast.LENGTH_SHORT).show();
							tb_rule_activated.setChecked(false);
							myRule.setActivated("0");

							if (myRule.getRuleType().contains(RULE_GO_ONLINE)) {
								tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
								iv_rule_online.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
							} else if (myRule.getRuleType().contains(RULE_CELLID)) {
								tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
								iv_rule_cell_id_and_location.setBackgroundColor(context.getResources().getColor(R.color.light_grey));

							} else if (myRule.getRuleType().contains(RULE_TIME)) {
								tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
								iv_rule_time.setBackgroundColor(context.getResources().getColor(R.color.light_grey));

							} else if (myRule.getRuleType().contains(RULE_POSITION)) {
								tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
								iv_rule_cell_id_and_location.setBackgroundColor(context.getResources().getColor(R.color.light_grey));

							} else if (myRule.getRuleType().contains(RULE_SCREEN_ON_OFF)) {
								tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
								iv_rule_cell_id_and_location.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
							}

							if (tb_rule_arrow.isChecked()) {
								_net = Integer.toString(nets + 80000000);
							} else {
								_net = "0";
							}

						} else {
							if (tb_rule_arrow.isChecked()) {
								nets += 80000000;
							}
							_net = Integer.toString(nets);
						}

						myRule.setNets(_net);
						rules_database.updateRules(myRule);

						if (isChecked) {
							iv_bluetooth.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
						} else {
							iv_bluetooth.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
						}

						if (tb_rule_activated.isChecked()) {
							if (isServiceExisted(context, "de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services") != null) {
								startMyService(context);
							}
						}
					}
				});

				// ######## Bluetooth Button END ########

				// ######## Mobile Button START ########

				tb_mobile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

						// Same as the WLAN toggle, for mobile data.
						rules_database = new RulesDatabaseHandler(context, null, null, 1);

						int position = myRules.getID();
						Rules myRule = rules_database.getRules(position);

						int nets = 0;
						if (tb_wlan.isChecked()) {
							nets = 1;
						}
						if (tb_bluetooth.isChecked()) {
							nets += 20;
						}
						if (tb_mobile.isChecked()) {
							nets += 300;
						}
						if (tb_sync.isChecked()) {
							nets += 4000;
						}
						String _net;
						if (nets == 0) {

							Toast.makeText(context, context.getString(R.string.str_disable_rule), Toast.LENGTH_SHORT).show();
							tb_rule_activated.setChecked(false);
							myRule.setActivated("0");

							if (myRule.getRuleType().contains(RULE_GO_ONLINE)) {
								tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
								iv_rule_online.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
							} else if (myRule.getRuleType().contains(RULE_CELLID)) {
								tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
								iv_rule_cell_id_and_location.setBackgroundColor(context.getResources().getColor(R.color.light_grey));

							} else if (myRule.getRuleType().contains(RULE_TIME)) {
								tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
								iv_rule_time.setBackgroundColor(context.getResources().getColor(R.color.light_grey));

							} else if (myRule.getRuleType().contains(RULE_POSITION)) {
								tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
								iv_rule_cell_id_and_location.setBackgroundColor(context.getResources().getColor(R.color.light_grey));

							} else if (myRule.getRuleType().contains(RULE_SCREEN_ON_OFF)) {
								tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
								iv_rule_cell_id_and_location.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
							}

							if (tb_rule_arrow.isChecked()) {
								_net = Integer.toString(nets + 80000000);
							} else {
								_net = "0";
							}

						} else {
							if (tb_rule_arrow.isChecked()) {
								nets += 80000000;
							}
							_net = Integer.toString(nets);
						}

						myRule.setNets(_net);
						rules_database.updateRules(myRule);

						if (isChecked) {
							iv_mobile.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
						} else {
							iv_mobile.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
						}

						if (tb_rule_activated.isChecked()) {
							if (isServiceExisted(context, "de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services") != null) {
								startMyService(context);
							}
						}

					}
				});

				// ######## Mobile Button END ########

				// ######## Data Sync Button START ########

				tb_sync.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Same as the WLAN toggle, for data sync.
						rules_database = new RulesDatabaseHandler(context, null, null, 1);

						int position = myRules.getID();
						Rules myRule = rules_database.getRules(position);

						int nets = 0;
						if (tb_wlan.isChecked()) {
							nets = 1;
						}
						if (tb_bluetooth.isChecked()) {
							nets += 20;
						}
						if (tb_mobile.isChecked()) {
							nets += 300;
						}
						if (tb_sync.isChecked()) {
							nets += 4000;
						}
						String _net;
						if (nets == 0) {

							Toast.makeText(context, context.getString(R.string.str_disable_rule), Toast.LENGTH_SHORT).show();
							tb_rule_activated.setChecked(false);
							myRule.setActivated("0");

							if (myRule.getRuleType().contains(RULE_GO_ONLINE)) {
								tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
								iv_rule_online.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
							} else if (myRule.getRuleType().contains(RULE_CELLID)) {
								tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
								iv_rule_cell_id_and_location.setBackgroundColor(context.getResources().getColor(R.color.light_grey));

							} else if (myRule.getRuleType().contains(RULE_TIME)) {
								tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
								iv_rule_time.setBackgroundColor(context.getResources().getColor(R.color.light_grey));

							} else if (myRule.getRuleType().contains(RULE_POSITION)) {
								tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
								iv_rule_cell_id_and_location.setBackgroundColor(context.getResources().getColor(R.color.light_grey));

							} else if (myRule.getRuleType().contains(RULE_SCREEN_ON_OFF)) {
								tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
								iv_rule_cell_id_and_location.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
							}

							if (tb_rule_arrow.isChecked()) {
								_net = Integer.toString(nets + 80000000);
							} else {
								_net = "0";
							}

						} else {
							if (tb_rule_arrow.isChecked()) {
								nets += 80000000;
							}
							_net = Integer.toString(nets);
						}

						myRule.setNets(_net);
						rules_database.updateRules(myRule);

						if (isChecked) {
							iv_sync.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
						} else {
							iv_sync.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
						}

						if (tb_rule_activated.isChecked()) {
							if (isServiceExisted(context, "de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services") != null) {
								startMyService(context);
							}
						}

					}
				});

				// ######## Data Sync Button END ########

				// ######## Monday Button START ########

				tb_monday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Each day toggle rebuilds the rule's end string from all seven day
						// toggles and saves it.
						rules_database = new RulesDatabaseHandler(context, null, null, 1);

						int position = myRules.getID();
						Rules myRule = rules_database.getRules(position);

						// Only the end millis comes from the stored rule. The seven day flags
						// and their count are rebuilt from the current toggles.
						String[] saveendtimeArray = myRule.getEndTime().split("\\*");
						// Example: "21600000*1*1*1*1*1*1*1*7" with Sunday unchecked becomes
						// "21600000*1*1*1*1*1*1*0*6".
						String _endTime = saveendtimeArray[0];

						int check_all_days = 0;
						if (tb_monday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_tuesday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_wednesday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_thursday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_friday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_saturday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_sunday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						_endTime += "*" + check_all_days;

						// With no day left, the rule is switched off through its toggle, which
						// runs that toggle's listener, and in the rule written back below.
						if (check_all_days == 0) {
							tb_rule_activated.setChecked(false);
							myRule.setActivated("0");
						}

						myRule.setEndTime(_endTime);

						// An active rule restarts a running service so it uses the new days.
						rules_database.updateRules(myRule);
						if (tb_rule_activated.isChecked()) {
							if (isServiceExisted(context, "de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services") != null) {
								startMyService(context);
							}
						}

					}
				});

				// ######## Monday Button END ########

				// ######## Tuesday Button START ########

				tb_tuesday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Same as the Monday toggle.
						rules_database = new RulesDatabaseHandler(context, null, null, 1);

						int position = myRules.getID();
						Rules myRule = rules_database.getRules(position);

						String[] saveendtimeArray = myRule.getEndTime().split("\\*");
						String _endTime = saveendtimeArray[0];

						int check_all_days = 0;
						if (tb_monday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_tuesday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_wednesday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_thursday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_friday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_saturday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_sunday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						_endTime += "*" + check_all_days;

						if (check_all_days == 0) {
							tb_rule_activated.setChecked(false);
							myRule.setActivated("0");
						}

						myRule.setEndTime(_endTime);

						rules_database.updateRules(myRule);
						if (tb_rule_activated.isChecked()) {
							if (isServiceExisted(context, "de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services") != null) {
								startMyService(context);
							}
						}

					}
				});

				// ######## Tuesday Button END ########

				// ######## Wednesday Button START ########

				tb_wednesday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Same as the Monday toggle.
						rules_database = new RulesDatabaseHandler(context, null, null, 1);

						int position = myRules.getID();
						Rules myRule = rules_database.getRules(position);

						String[] saveendtimeArray = myRule.getEndTime().split("\\*");
						String _endTime = saveendtimeArray[0];

						int check_all_days = 0;
						if (tb_monday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_tuesday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_wednesday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_thursday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_friday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_saturday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_sunday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						_endTime += "*" + check_all_days;

						if (check_all_days == 0) {
							tb_rule_activated.setChecked(false);
							myRule.setActivated("0");
						}

						myRule.setEndTime(_endTime);

						rules_database.updateRules(myRule);
						if (tb_rule_activated.isChecked()) {
							if (isServiceExisted(context, "de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services") != null) {
								startMyService(context);
							}
						}

					}
				});

				// ######## Wednesday Button END ########

				// ######## Thursday Button START ########

				tb_thursday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Same as the Monday toggle.
						rules_database = new RulesDatabaseHandler(context, null, null, 1);

						int position = myRules.getID();
						Rules myRule = rules_database.getRules(position);

						String[] saveendtimeArray = myRule.getEndTime().split("\\*");
						String _endTime = saveendtimeArray[0];

						int check_all_days = 0;
						if (tb_monday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_tuesday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_wednesday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_thursday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_friday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_saturday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_sunday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						_endTime += "*" + check_all_days;

						if (check_all_days == 0) {
							tb_rule_activated.setChecked(false);
							myRule.setActivated("0");
						}

						myRule.setEndTime(_endTime);

						rules_database.updateRules(myRule);
						if (tb_rule_activated.isChecked()) {
							if (isServiceExisted(context, "de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services") != null) {
								startMyService(context);
							}
						}

					}
				});

				// ######## Thursday Button END ########

				// ######## Friday Button START ########

				tb_friday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Same as the Monday toggle.
						rules_database = new RulesDatabaseHandler(context, null, null, 1);

						int position = myRules.getID();
						Rules myRule = rules_database.getRules(position);

						String[] saveendtimeArray = myRule.getEndTime().split("\\*");
						String _endTime = saveendtimeArray[0];

						int check_all_days = 0;
						if (tb_monday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_tuesday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_wednesday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_thursday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_friday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_saturday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_sunday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						_endTime += "*" + check_all_days;

						if (check_all_days == 0) {
							tb_rule_activated.setChecked(false);
							myRule.setActivated("0");
						}
						myRule.setEndTime(_endTime);

						rules_database.updateRules(myRule);
						if (tb_rule_activated.isChecked()) {
							if (isServiceExisted(context, "de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services") != null) {
								startMyService(context);
							}
						}

					}
				});

				// ######## Friday Button END ########

				// ######## Saturday Button START ########

				tb_saturday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Same as the Monday toggle.
						rules_database = new RulesDatabaseHandler(context, null, null, 1);

						int position = myRules.getID();
						Rules myRule = rules_database.getRules(position);

						String[] saveendtimeArray = myRule.getEndTime().split("\\*");
						String _endTime = saveendtimeArray[0];

						int check_all_days = 0;
						if (tb_monday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_tuesday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_wednesday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_thursday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_friday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_saturday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_sunday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}

						_endTime += "*" + check_all_days;

						if (check_all_days == 0) {
							tb_rule_activated.setChecked(false);
							myRule.setActivated("0");
						}

						myRule.setEndTime(_endTime);

						rules_database.updateRules(myRule);
						if (tb_rule_activated.isChecked()) {
							if (isServiceExisted(context, "de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services") != null) {
								startMyService(context);
							}
						}

					}
				});

				// ######## Saturday Button END ########

				// ######## Sunday Button START ########

				tb_sunday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Same as the Monday toggle.
						rules_database = new RulesDatabaseHandler(context, null, null, 1);

						int position = myRules.getID();
						Rules myRule = rules_database.getRules(position);

						String[] saveendtimeArray = myRule.getEndTime().split("\\*");
						String _endTime = saveendtimeArray[0];

						int check_all_days = 0;
						if (tb_monday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_tuesday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_wednesday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_thursday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_friday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_saturday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						if (tb_sunday.isChecked()) {
							_endTime += "*" + 1;
							check_all_days += 1;
						} else {
							_endTime += "*" + 0;
						}
						_endTime += "*" + check_all_days;

						if (check_all_days == 0) {
							tb_rule_activated.setChecked(false);
							myRule.setActivated("0");
						}

						myRule.setEndTime(_endTime);

						rules_database.updateRules(myRule);
						if (tb_rule_activated.isChecked()) {
							if (isServiceExisted(context, "de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services") != null) {
								startMyService(context);
							}
						}
					}
				});
				// ######## Sunday Button END ########

				count++;
				// Each rule fades in a little later than the one before.
				if (count == 1) {
					// The first row appears at once; row n appears after 200 × n ms. Example: the
					// third row after 600 ms.
					startAmimFadeIn2(fl_rules_number);
				} else {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							startAmimFadeIn2(fl_rules_number);
						}
					}, 200 * count);
				}

				// Per-row flags for the scroll fade-in, sized to the rows so far; each row
				// replaces the previous touch listener, so the last row's array covers all rows.
				boolean[] myAnim = new boolean[count];

				sv_rules.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {

						// While scrolling, a row whose visible share is between 1% and 25% fades
						// in; its flag is cleared on the next event, so it can fade in again on
						// the event after that.
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
							case MotionEvent.ACTION_MOVE:
							case MotionEvent.ACTION_SCROLL:
								for (int j = 0; j < count; j++) {
									View vv = ll_rules_list.getChildAt(j);
									int percentView = getVisiblePercent(vv);

									Rect scrollBounds = new Rect();
									sv_rules.getHitRect(scrollBounds);

									if (vv.getLocalVisibleRect(scrollBounds)) {
										if (!myAnim[j]) {
											if (percentView < 25 & percentView > 1) {
												startAmimFadeIn2(vv);
												myAnim[j] = true;
											}
										} else {
											myAnim[j] = false;
										}
									}
								}
								break;
							case MotionEvent.ACTION_UP:
							default:
								break;
						}

						// Returns false so the scroll view still scrolls.
						return false;
					}
				});
			}
			// Refreshes the counters and statistics after the rows are built.
			setMyStatus();
			// Ends the spinner a pull-to-refresh started.
			swipeLayout.setRefreshing(false);
		}
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Creates a fresh fragment per page; the pager keeps them because destroyItem is empty and
		 * the offscreen limit covers all pages.
		 */
		public MyPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		// Returns total number of pages
		@Override
		public int getCount() {
			// Three pages; getItem's default case is not reached.
			return 3;
		}

		// Returns the fragment to display for that page
		@Override
		public Fragment getItem(int position) {
			switch (position) {
				case 0:
					return FirstFragment.newInstance("FirstFragment, Instance 1");
				case 1:
					return SecondFragment.newInstance("SecondFragment, Instance 2");
				case 2:
					return ThirdFragment.newInstance("ThirdFragment, Instance 3");
				default:
					return ThirdFragment.newInstance("ThirdFragment, Default");
			}
		}

		// Returns the page title for the top indicator
		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are upper-cased with the default locale.
			Locale l = Locale.getDefault();
			switch (position) {
				case 0:
					return getString(R.string.str_status).toUpperCase(l);
				case 1:
					return getString(R.string.str_rules).toUpperCase(l);
				case 2:
					return getString(R.string.str_settings).toUpperCase(l);
			}
			return null;
		}

		// Pages are kept; nothing is destroyed here.
		@Override
		public void destroyItem(View container, int position, Object object) {
		}
	}

}
