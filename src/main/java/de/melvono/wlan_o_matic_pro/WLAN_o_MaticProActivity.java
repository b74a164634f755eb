package de.melvono.wlan_o_matic_pro;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;
import java.io.IOException;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

/**
 * Main screen. Most state lives in static fields, so it is shared across the package and outlives
 * any one instance of this Activity; the values below are only start defaults.
 */
public class WLAN_o_MaticProActivity extends FragmentActivity {

	/**
	 * Timer that resets the close flag once the back button
	 * was not pressed a second time in time.
	 */
	private class MyBackPressCount extends CountDownTimer {
		public MyBackPressCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Runs 2500 ms after the timer starts, which closes the window in which a second back
			// press counts.
			WLAN_o_MaticProActivity.this.can_close = false;
		}

		/**
		 * Left empty on purpose, so the 1000 ms tick interval has no effect and only the total
		 * duration matters.
		 */
		@Override
		public void onTick(long millisUntilFinished) {}
	}

	public static Context context=null;
	
	private String[] menuItems;
	private int[] menuIcons = {android.R.drawable.ic_menu_help, android.R.drawable.ic_menu_info_details,
			R.drawable.ic_menu_disclaimer, R.drawable.leer, android.R.drawable.ic_menu_close_clear_cancel};
	
	private DrawerLayout mDrawer; 
	private ListView mDrawerList;
	private CustomActionBarDrawerToggle mDrawerToggle;
	
	public static ViewPager mViewPager;

	/** DPI value of high density screens */
	public static final int DENSITY_HIGH = 240;

	static View mainview;
	private static Menu menu;
	static MapView myOpenMapView;
	public static String PREF_FILE_NAME_TB = "preffile_tb";
	static boolean TB_RULES_OVERVIEW = false;
	static SharedPreferences preferences = null;
	static SharedPreferences.Editor editor = null;
	public static String PREF_FILE_NAME = "preffile";
	static boolean AUTOBOOT = false;
	static boolean AUTOLEARN = true;
	static boolean SHOW_NOTIFICATION = true;
	static boolean SHOW_NOTIFICATION_ICON = true;
	static boolean SHOW_SERVICE_ICON = true;
	static boolean SHOW_STATISTIC = false;
	static boolean RESTORE_ORIGINAL_SETTINGS = true;
	static int INTERVAL_SECONDS = 25;
	static int POSITION_DISTANCE = 100;
	static int WIDGET_TRANSPARENCY = 255;
	static boolean SHOW_WELCOME = true;
	static boolean MAIN_START = false;
	static boolean WLAN_SOUND = false;
	static long MIN_DISTANCE_CHANGE_FOR_UPDATES = 100L;
	static long MIN_TIME_BW_UPDATES = 10L;
	static boolean START_WLAN_WAS_ON = false;
	static boolean START_MOBILE_DATA_WAS_ON = false;
	static boolean START_BLUETOOTH_WAS_ON = false;
	static boolean START_DATA_SYNC_WAS_ON = false;
	static boolean HAVE_TELEPHONY = true;
	/**
	 * Starts at 0 for each process, because static fields do not keep their values across process
	 * restarts.
	 */
	static int SERVICE_RESTARTS = 0;
	static String ACTIVATED = "1";
	static String SERVICE_START_ZEIT = null;
	static boolean SERVICE_RUNS = false;
	static String WLAN_COMPLETE_OFF_ZEIT_STRING = "-";
	static long WLAN_COMPLETE_OFF_ZEIT = 0L;
	static long WLAN_OFF_ZEIT = 0L;
	static long WLAN_ON_ZEIT = 0L;
	static long WLAN_COMPLETE_OFF_TIME_IN_PERCENT = 0L;
	static boolean WLAN_ALREADY_OFF = false;
	static boolean WLAN_OFF_ACTIVE = false;
	static String MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING = "-";
	static long MOBILE_DATA_COMPLETE_OFF_ZEIT = 0L;
	static long MOBILE_DATA_OFF_ZEIT = 0L;
	static long MOBILE_DATA_ON_ZEIT = 0L;
	static long MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT = 0L;
	static boolean MOBILE_DATA_ALREADY_OFF = false;
	static boolean MOBILE_DATA_OFF_ACTIVE = false;
	static String BLUETOOTH_COMPLETE_OFF_ZEIT_STRING = "-";
	static long BLUETOOTH_COMPLETE_OFF_ZEIT = 0L;
	static long BLUETOOTH_OFF_ZEIT = 0L;
	static long BLUETOOTH_ON_ZEIT = 0L;
	static long BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT = 0L;
	static boolean BLUETOOTH_ALREADY_OFF = false;
	static boolean BLUETOOTH_OFF_ACTIVE = false;
	static String DATA_SYNC_COMPLETE_OFF_ZEIT_STRING = "-";
	static long DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT = 0L;
	static long DATA_SYNC_COMPLETE_OFF_ZEIT = 0L;
	static long DATA_SYNC_OFF_ZEIT = 0L;
	static long DATA_SYNC_ON_ZEIT = 0L;
	static boolean DATA_SYNC_OFF_ACTIVE = false;
	static boolean DATA_SYNC_ALREADY_OFF = false;
	static boolean screen_rule_wlan = false;
	static boolean screen_rule_mobile_data = false;
	static boolean screen_rule_bluetooth = false;
	static boolean screen_rule_data_sync = false;
	static SwipeRefreshLayout swipeLayout = null;
	static CircularProgressBar cp_wlan = null;
	static CircularProgressBar cp_mobile_data = null;
	static CircularProgressBar cp_bluetooth = null;
	static CircularProgressBar cp_data_sync = null;
	static CircularProgressBar cp_battery = null;
	/**
	 * Rule kinds are identified by these distinct strings, "1" to "6". Each value must stay
	 * unique, or two rule kinds could not be told apart.
	 */
	static String RULE_CELLID = "1";
	static String RULE_TIME = "2";
	static String RULE_POSITION = "3";
	static String RULE_SCREEN_ON_OFF = "4";
	static String RULE_GO_ONLINE = "5";
	static String RULE_BATTERY_CAPACITY = "6";
	static LinearLayout ll_rules_list = null;
	static ScrollView sv_rules = null;
	private static FrameLayout fl_view_enable = null;
	private static FrameLayout fl_view_disable = null;
	private static ImageView iv_toggle_wlan = null;
	private static ImageView iv_toggle_mobile_data = null;
	private static ImageView iv_toggle_bluetooth = null;
	private static ImageView iv_toggle_data_sync = null;
	static ToggleButton tb_position = null;
	static ToggleButton tb_time = null;
	public static ToggleButton tb_current_position = null;
	public static ToggleButton tb_marker_position = null;
	public static ToggleButton tb_current_position_sd = null;
	public static ToggleButton tb_marker_position_sd = null;
	static LinearLayout ll_which_rule = null;
	static LinearLayout ll_which_deactivated = null;
	static LinearLayout ll_time_control = null;
	static LinearLayout ll_location_control = null;
	static LinearLayout ll_time = null;
	static LinearLayout ll_location = null;
	public static EditText ed_newrulename = null;
	public static TextView tv_current_position_sd = null;
	public static TextView tv_new_position_sd = null;
	public static TextView tv_current_position = null;
	public static TextView tv_new_position = null;
	public static TextView tv_start_time = null;
	public static TextView tv_end_time = null;
	public static TextView tv_start_and_endtime = null;
	static TextView tv_battery = null;
	public static ImageButton ib_symbol = null;
	static Switch sw_service_start_at_boot = null;
	static Switch sw_wlan_sound = null;
	static Switch sw_auto_learning = null;
	static Switch sw_notification = null;
	static Switch sw_notification_icon = null;
	static Switch sw_show_service_symbol = null;
	static View customView = null;
	static LayoutInflater linflater = null;
	public static SlidingDrawer sd_map = null;
	public static GeoPoint myMarkerposition = null;
	public static GeoPoint myPosition = null;
	/**
	 * -1 is not a real time in millis, so it can mark that no time has been chosen yet; the end
	 * value below starts the same way.
	 */
	static long startTimeInMillies = -1L;
	static long endTimeInMillies = -1L;
	static boolean scrollEnable = true;
	static boolean new_rule_is_activ = false;
	static ActionBar my_bar = null;
	static RulesDatabaseHandler rules_database = null;
	static int onlineInterval = 120;
	static int onlineDuration = 10;
	static TextView tv_status = null;
	static TextView tv_rules = null;
	static TextView tv_rules_headline = null;
	static ImageView iv_status = null;
	static Button bu_starttime = null;
	static Button bu_endtime = null;
	static ImageView iv_rule_position = null;
	static ImageView iv_rule_time = null;
	static ToggleButton tb_monday = null;
	static ToggleButton tb_tuesday = null;
	static ToggleButton tb_wednesday = null;
	static ToggleButton tb_thursday = null;
	static ToggleButton tb_friday = null;
	static ToggleButton tb_saturday = null;
	static ToggleButton tb_sunday = null;
	static FrameLayout fl_statistic = null;
	static FrameLayout fl_statistic_main = null;
	static FrameLayout fl_rule_main = null;
	static ToggleButton tb_statistic_arrow = null;
	static ToggleButton tb_rules_overview_arrow = null;
	static TextView tv_wlan_statistic = null;
	static TextView tv_mobile_data_statistic = null;
	static TextView tv_bluetooth_statistic = null;
	static TextView tv_data_sync_statistic = null;
	static int myPickerStartTime = 0;
	/**
	 * Starts at -1, which is outside the 0 to 23 hour range, while the minute starts at a valid 0.
	 * So only the hour can tell whether a start time was picked, and the end hour below works the
	 * same way.
	 */
	static int myPickerStartHour = -1;
	static int myPickerStartMinute = 0;
	static int myPickerEndTime = 0;
	static int myPickerEndHour = -1;
	static int myPickerEndMinute = 0;
	static int count = 0;
	static Marker myMarker = null;
	static long LAST_CHARGE_TIME_IN_MILLIES = 0L;
	static int LAST_CHARGE_BATTERY_PERCENT = 0;
	static int CURRENTLY_CHARGE_STATE = 0;
	static String myBatteryTime = null;
	boolean database_existiert = false;
	public MyPhoneStateListener phoneStateListener = null;
	public TelephonyManager telephonyManager = null;
	public CellLocation mCellLocation = null;
	private LinearLayout ll_cancel_start = null;
	private Button bu_tab_status = null;
	private Button bu_tab_rules = null;
	private Button bu_tab_settings = null;
	private Rect mRect = new Rect();
	String aktuellerSSID = "unknown";
	/**
	 * Reset to false by MyBackPressCount.onFinish, so it stays true for at most one 2500 ms timer
	 * run.
	 */
	private boolean can_close = false;
	/**
	 * 2500 ms total with a 1000 ms tick. Since onTick does nothing, only the 2500 ms sets how long
	 * a second back press is accepted.
	 */
	private MyBackPressCount counter_backbutton = new MyBackPressCount(2500L, 1000L);
	private boolean drawerOpen = false;
	
	/**
	 * Runs on creation of the Activitiy
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
    	// Must come before super.onCreate, because views inflated before the theme is set would
    	// not use it.
    	setTheme(R.style.Wlanomatic);	 
	    super.onCreate(savedInstanceState);
		// This static field points to the current Activity instance and is replaced on every
		// onCreate, so code that reads it gets whichever instance was created last.
		context=this; // Activity context
		
		try {
			
			// If this throws an IOException, the exception is dropped and initAll still runs, so
			// later code cannot assume the directory exists.
			makeDir();
			
		} catch (IOException e) {
		}
		
		// Runs after context is assigned, so anything it calls that reads the static context sees
		// this instance.
		initAll();
 		
 				
	}

}
