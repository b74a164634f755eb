package de.melvono.wlan_o_matic_pro;

import android.app.ActionBar;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import java.io.IOException;
import java.util.List;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.views.MapView;

/**
 * The main screen holds the status, rules and settings pages, the drawer, and the service on/off
 * controls. Most of its state lives in static fields that the fragments share.
 */
public class WLAN_o_MaticProActivity extends FragmentActivity {
	public static Context context;
	public static ViewPager mViewPager;

	static LayoutInflater linflater;

	static MapView myOpenMapView;

	static boolean TB_RULES_OVERVIEW = false;

	static View mainview;

	static SharedPreferences preferences = null;
	static SharedPreferences.Editor editor = null;

	public static String PREF_FILE_NAME = "preffile";

	/**
	 * These are defaults that initAll uses when a preference key is missing.
	 */
	static boolean AUTOBOOT = false, AUTOLEARN = true,
			SHOW_NOTIFICATION = true, SHOW_NOTIFICATION_ICON = true,
			SHOW_SERVICE_ICON = true,

			SHOW_STATISTIC = false, RESTORE_ORIGINAL_SETTINGS = true;
	static int INTERVAL_SECONDS = 25, POSITION_DISTANCE = 100;
	static int WIDGET_TRANSPARENCY = 255;
	static boolean SHOW_WELCOME = true;

	static boolean MAIN_START = false;
	/**
	 * The START_*_WAS_ON flags hold the radio states from before the service started. They are
	 * saved under the same names and reapplied when the service stops, if
	 * RESTORE_ORIGINAL_SETTINGS is set.
	 */
	static boolean WLAN_SOUND = false, START_WLAN_WAS_ON = false,
			START_MOBILE_DATA_WAS_ON = false,
			START_BLUETOOTH_WAS_ON = false,
			START_DATA_SYNC_WAS_ON = false;

	static boolean HAVE_TELEPHONY = true;

	/**
	 * "-" and 0 stay in place until a value has been saved under the matching key.
	 */
	static String WLAN_COMPLETE_OFF_ZEIT_STRING = "-";
	static long WLAN_COMPLETE_OFF_TIME_IN_PERCENT = 0;

	static String MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING = "-";
	static long MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT = 0;

	static String BLUETOOTH_COMPLETE_OFF_ZEIT_STRING = "-";
	static long BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT = 0;

	static String DATA_SYNC_COMPLETE_OFF_ZEIT_STRING = "-";
	static long DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT = 0;

	// 2 Zeit zwischen x und y uhr
	static String RULE_TIME = "2";
	/**
	 * Rule types are stored as strings and compared with contains(), so a new code must not
	 * contain an existing one.
	 */
	static String RULE_SCREEN_ON_OFF = "4";
	static String RULE_GO_ONLINE = "5";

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

	public static EditText ed_newrulename = null;

	public static TextView tv_current_position_sd = null;
	public static TextView tv_new_position_sd = null;
	public static TextView tv_current_position = null;
	public static TextView tv_new_position = null;
	public static TextView tv_start_time = null;
	public static TextView tv_end_time = null;
	public static TextView tv_start_and_endtime = null;

	public static ImageButton ib_symbol = null;

	public static SlidingDrawer sd_map = null;

	static boolean scrollEnable = true;

	static boolean new_rule_is_activ = false;

	static ActionBar my_bar = null;

	// Datenbank Handler
	static RulesDatabaseHandler rules_database = null;

	// OpenMap
	static Marker myMarker = null;

	private DrawerLayout mDrawer;

	private CustomActionBarDrawerToggle mDrawerToggle;

	boolean database_existiert = false;

	public MyPhoneStateListener phoneStateListener = null;
	public TelephonyManager telephonyManager = null;

	private LinearLayout ll_cancel_start = null;

	private Button bu_tab_status = null;
	private Button bu_tab_rules = null;
	private Button bu_tab_settings = null;

	private boolean drawerOpen = false;

	// Initalisieren
	private void initAll() {

		// Set orientation
		if (!isTabletDevice()) {
			// Only non-tablets are locked to portrait; tablets keep rotating.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Init preferences
		preferences = getSharedPreferences(PREF_FILE_NAME, 0);
		// Each read uses the current static value as its default, so the field initializers are
		// the first-run defaults.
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

		TB_RULES_OVERVIEW = preferences.getBoolean("TB_RULES_OVERVIEW",
				TB_RULES_OVERVIEW);

		RESTORE_ORIGINAL_SETTINGS = preferences.getBoolean(
				"RESTORE_ORIGINAL_SETTINGS", RESTORE_ORIGINAL_SETTINGS);
		WIDGET_TRANSPARENCY = preferences.getInt("WIDGET_TRANSPARENCY",
				WIDGET_TRANSPARENCY);

		WLAN_SOUND = preferences.getBoolean("WLAN_SOUND", WLAN_SOUND);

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

		INTERVAL_SECONDS = preferences.getInt("INTERVAL_SECONDS",
				INTERVAL_SECONDS);
		POSITION_DISTANCE = preferences.getInt("POSITION_DISTANCE",
				POSITION_DISTANCE);

		// Prüfe Telephony
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		int simInfo = telephonyManager.getSimState();
		// Telephony counts as missing only when the SIM is absent or its state is unknown. Every
		// other state, such as a locked SIM, counts as present.
		if (simInfo == TelephonyManager.SIM_STATE_ABSENT
				| simInfo == TelephonyManager.SIM_STATE_UNKNOWN) {
			HAVE_TELEPHONY = false;
		} else {
			HAVE_TELEPHONY = true;
		}

		// Init DataBase
		rules_database = new RulesDatabaseHandler(this, null, null, 1);
		
		
		try {
			// The three default rules are seeded only when the database does not exist yet. An
			// existing database gets just the go-online rule, and only if it is missing.
			if (!doesDatabaseExist(this)) {
				database_existiert = true;
				rules_database.addRules(new Rules(
						this.getString(R.string.str_rule_screen), "-1", "-1", RULE_SCREEN_ON_OFF, "-1", "-1", "-1", "-1", "0",
						"81"));
				rules_database
						.addRules(new Rules(
								this.getString(R.string.str_rule_go_online), "-1", "-1",
								RULE_GO_ONLINE, "120", "10", "-1", "-1", "0",
								"4321"));
				rules_database
						.addRules(new Rules(
								this.getString(R.string.str_night_shutdown), "-1", "-1",
								RULE_TIME, "84600000",
								"21600000*1*1*1*1*1*1*1*7", "-1", "-1", "0",
								"4321"));
						

				// The cell-location listener is registered only on this first-run path and only
				// with a SIM present.
				if (HAVE_TELEPHONY) {
					phoneStateListener = new MyPhoneStateListener();
					telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					telephonyManager.listen(phoneStateListener,
							PhoneStateListener.LISTEN_CELL_LOCATION);
				}
			} else {
				// Existing database: Prüfe ob Online Regel schon existiert

				boolean rule_exists = false;

				// A rule counts as the go-online rule when its type contains "5", not only when it
				// equals it. So a type such as "15" also blocks re-adding it.
				List<Rules> rules = rules_database.getAllEntries();
				for (Rules myRules : rules) {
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
			Toast.makeText(context, context.getString(R.string.str_database_error),
					Toast.LENGTH_SHORT).show();
		}

		// Inflate MainMenu
		mainview = ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.actionbar_custom_view_done_cancel, null);

		// The layout must be set before any findViewById call below, or those lookups return null.
		setContentView(R.layout.main_nav_drawer);

		// From API 19 the status bar is translucent, so the drawer layout is pushed down by a top
		// margin and given a solid background.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);

			View ll_main = findViewById(R.id.drawer_layout);

			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);

			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) ll_main
					.getLayoutParams();
			float scale = dm.density;
			// Converts 74 dp to pixels, truncating. For example, density 2.0 gives 148 px, and 1.5
			// gives 111 px.
			int MarginInDp = (int) (scale * 74);

			mlp.topMargin = MarginInDp;
			ll_main.setLayoutParams(mlp);

			ll_main.setBackgroundColor(getResources().getColor(R.color.dark_blue));

		}

		drawerOpen = false;

		iv_toggle_wlan = (ImageView) findViewById(R.id.imageview_toggle_wlan);
		iv_toggle_mobile_data = (ImageView) findViewById(R.id.imageview_toggle_mobile_data);
		iv_toggle_bluetooth = (ImageView) findViewById(R.id.imageview_toggle_bluetooth);
		iv_toggle_data_sync = (ImageView) findViewById(R.id.imageview_toggle_data_sync);

		mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawer.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		
		_initMenu();
		// The drawer toggle is created after _initMenu and then installed as the drawer listener.
		mDrawerToggle = new CustomActionBarDrawerToggle(this, mDrawer);
		
        mDrawer.setDrawerListener(mDrawerToggle);
		
		
		mViewPager = (ViewPager) this.findViewById(R.id.viewPager);
		mViewPager.setAdapter(new MyPagerAdapter(
				getSupportFragmentManager()));
		
		// A limit of 4 keeps every page the tab buttons reach (0 to 2) alive. Their views are not
		// destroyed when switching tabs.
		mViewPager.setOffscreenPageLimit(4);

		linflater = (LayoutInflater) getApplicationContext().getSystemService(
				LAYOUT_INFLATER_SERVICE);

		if (isTabletDevice()) {
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mViewPager
					.getLayoutParams();
			// These margins are raw pixels, not dp, so they look smaller on denser tablets.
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
		fl_view_disable = ((FrameLayout) this
				.findViewById(R.id.framelayout_stopservice));
		ib_symbol = (ImageButton) this
				.findViewById(R.id.imagebutton_service_symbol);

		// When hidden, the service icon still keeps its click listener.
		if (!SHOW_SERVICE_ICON)
			ib_symbol.setVisibility(View.GONE);

		my_bar = getActionBar();

		my_bar.setCustomView(mainview, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));

		// The custom view is attached first, so setNormalActionBar can switch it on or off.
		setNormalActionBar();

		// Show Welcome
		if (SHOW_WELCOME) {

			// The welcome screen shows only while SHOW_WELCOME stays true in the preferences.
			showWelcome();

		}

		// ActionBar_Custom "Done"

		mainview.findViewById(R.id.actionbar_done).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						SecondFragment fragment = SecondFragment.getInstance();
						
						// The map drawer is closed before any check, so it closes even when saving
						// fails.
						if (sd_map.isOpened())
							sd_map.animateClose();
						
						FirstFragment firstFragment = FirstFragment.getInstance();

						// RULE TIME
						if (tb_time.isChecked()) {

							// If saving fails, the handler returns early. The form stays filled
							// and the action bar stays in new-rule mode so the user can correct
							// the input.
							if (!fragment.addRuleTimeToDatabase())
								return;
							else {
								firstFragment.deleteRuleView();
							}

							// RULE Position
						} else if (tb_position.isChecked()) {
							if (!fragment.addRulePositionToDatabase())
								return;
							else {
								firstFragment.deleteRuleView();
							}
						} else {
							// With neither rule type chosen, the toast is shown but the code still
							// falls through, clearing the form and leaving new-rule mode.
							Toast.makeText(WLAN_o_MaticProActivity.this,
									WLAN_o_MaticProActivity.this
											.getString(R.string.str_error_no_rule),
									Toast.LENGTH_SHORT).show();

						}

						// Aufräumen
						tv_start_time.setText("--:-- h");
						tv_end_time.setText("--:-- h");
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
						ll_which_rule.setVisibility(View.GONE);

						// Aufräumen_ENDE

						// Setze ActionBar auf START
						setNormalActionBar();

						// The marker is removed from the overlays so the next new rule starts with
						// a bare map.
						if (myMarker != null) {
							myMarker.hideInfoWindow();
							myOpenMapView.getOverlays().remove(myMarker);

						}

						new_rule_is_activ = false;
						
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

						setNormalActionBar();
						new_rule_is_activ = false;

						if (sd_map.isOpened()) {
							sd_map.animateClose();
						}

						ll_which_rule.setVisibility(View.GONE);

					}
				});

		// Dienst Start / Stop
		ib_symbol.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {

				// A non-null result means the service is running, so this tap stops it; otherwise
				// it starts it. The class name string must match the service class.
				if (isServiceExisted(
						WLAN_o_MaticProActivity.this,
						"de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services") != null) {

					ib_symbol.setBackgroundResource(R.drawable.button_service_off);

					if (SHOW_SERVICE_ICON)
						startAmimTranslateZoom(ib_symbol);

					fl_view_disable.setVisibility(View.VISIBLE);
					fl_view_enable.setVisibility(View.GONE);

					// SERVICE_RUNS is written with commit(), which writes synchronously, so the
					// flag is false before the restore step below runs.
					closeMyService(context);

					preferences = context.getSharedPreferences(PREF_FILE_NAME,
							0);
					editor = preferences.edit();

					editor.putBoolean("SERVICE_RUNS", false);
					editor.commit();
					

					if (RESTORE_ORIGINAL_SETTINGS) {
						
						// original Status wiederherstellen
						WifiManager my_wifiManager = (WifiManager) context
								.getSystemService(Context.WIFI_SERVICE);
						
						START_WLAN_WAS_ON= my_wifiManager.isWifiEnabled();
						START_MOBILE_DATA_WAS_ON = isMobileDataEnabled();
						START_BLUETOOTH_WAS_ON = isBluetoothEnabled();
						START_DATA_SYNC_WAS_ON = isDataSyncEnabled();
						
						preferences = context.getSharedPreferences(PREF_FILE_NAME,
								0);

						// The live states read just above serve only as defaults. The saved
						// START_* values win, and with no saved value the current state is kept,
						// so nothing gets toggled.
						START_WLAN_WAS_ON = preferences.getBoolean(
								"START_WLAN_WAS_ON", START_WLAN_WAS_ON);
						START_MOBILE_DATA_WAS_ON = preferences.getBoolean(
								"START_MOBILE_DATA_WAS_ON", START_MOBILE_DATA_WAS_ON);
						START_BLUETOOTH_WAS_ON = preferences.getBoolean(
								"START_BLUETOOTH_WAS_ON", START_BLUETOOTH_WAS_ON);
						START_DATA_SYNC_WAS_ON = preferences.getBoolean(
								"START_DATA_SYNC_WAS_ON", START_DATA_SYNC_WAS_ON);
						
						
						String toastMessage=context.getString(R.string.str_restore_original_settings);
						
						// Only radios whose state differs from the saved one are switched, and
						// each one switched adds a line to the toast.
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
							// A device without Bluetooth has no default adapter. Nothing is
							// switched then and no line is added.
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
						
						// The toast needs more than 35 characters. If the header string alone is
						// that short or shorter, it shows only after at least one change line was
						// added.
						if(toastMessage.length()>35){
							Toast.makeText(context,toastMessage, Toast.LENGTH_LONG).show();
						}
						
						// The status refresh waits 1000 ms so it reads the states after the
						// toggles above. Wi-Fi and Bluetooth switch asynchronously.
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

					ib_symbol.setBackgroundResource(R.drawable.button_service_on);

					if (SHOW_SERVICE_ICON)
						startAmimTranslateZoom(ib_symbol);

					fl_view_enable.setVisibility(View.VISIBLE);
					fl_view_disable.setVisibility(View.GONE);

					// MAIN_START is set before the service is started.
					MAIN_START = true;

					startMyService(context);

					// The status is refreshed 350 ms after starting so it reflects the service
					// just launched.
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

		fl_view_disable.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// The status is refreshed at once here and, when originals are restored, again
				// after 1000 ms.
				closeMyService(context);

				FirstFragment firstFragment = FirstFragment.getInstance();
				firstFragment.setMyStatus();

				preferences = context.getSharedPreferences(PREF_FILE_NAME, 0);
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
							0);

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
			fl_view_disable.setVisibility(View.VISIBLE);
			fl_view_enable.setVisibility(View.GONE);

			ib_symbol.setBackgroundResource(R.drawable.button_service_on);
		} else {
			fl_view_enable.setVisibility(View.VISIBLE);
			fl_view_disable.setVisibility(View.GONE);

			ib_symbol.setBackgroundResource(R.drawable.button_service_off);
		}

		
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
							
							setNormalActionBar();
							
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
							
							// If the map drawer is open on the rules page, the custom bar is
							// swapped for a "back" title, page scrolling is disabled, and the menu
							// items are hidden until the drawer closes.
							if (sd_map.isOpened()) {

								my_bar.setDisplayShowCustomEnabled(false);

								my_bar.getCustomView().setVisibility(View.GONE);

								my_bar.setDisplayShowTitleEnabled(true);
								my_bar.setDisplayShowHomeEnabled(true);
								
								my_bar.setTitle(WLAN_o_MaticProActivity.this
										.getString(R.string.str_back));
								my_bar.setIcon(R.drawable.icon_back);

								my_bar.setDisplayHomeAsUpEnabled(true);
								
								

								scrollEnable = false;

								my_bar.setDisplayHomeAsUpEnabled(false);

								hideOption(R.id.new_rule);
								hideOption(R.id.refresh);
								hideOption(R.id.exit);
								
								

							} else if (new_rule_is_activ)
								setNewRuleActionbar();
							else
								setNormalActionBar();
							
							// On the rules and settings pages, the cancel row and service icon
							// fade out. Page 0 fades them back in.
							startAmimFadeOut2(ll_cancel_start);
							startAmimFadeOut2(ib_symbol);
							
							SecondFragment fragment = SecondFragment.getInstance();
							
							// The position provider is checked again on every return to the rules
							// page while a position rule is chosen.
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
							
							setNormalActionBar();
							
							startAmimFadeOut2(ll_cancel_start);
							startAmimFadeOut2(ib_symbol);
							
						}
					}

				});

		
		// The true argument draws pages in reverse order, which the depth effect relies on.
		mViewPager.setPageTransformer(true, new DepthPageTransformer());

		WifiManager my_wifiManager = (WifiManager) this
				.getSystemService(Context.WIFI_SERVICE);

		// The radio states are saved only while the service is not running, so reopening the app
		// with the service active keeps the snapshot taken before it started. The restore code in
		// the stop handlers reads these keys back.
		if (isServiceExisted(context,
				"de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services") == null) {
			START_WLAN_WAS_ON = my_wifiManager.isWifiEnabled();
			START_MOBILE_DATA_WAS_ON = isMobileDataEnabled();
			START_BLUETOOTH_WAS_ON = isBluetoothEnabled();
			START_DATA_SYNC_WAS_ON = isDataSyncEnabled();
			

			preferences = context.getSharedPreferences(PREF_FILE_NAME, 0);
			WLAN_o_MaticProActivity.editor = preferences.edit();

			WLAN_o_MaticProActivity.editor.putBoolean("START_WLAN_WAS_ON",
					START_WLAN_WAS_ON);
			
			WLAN_o_MaticProActivity.editor.putBoolean("START_MOBILE_DATA_WAS_ON",
					START_MOBILE_DATA_WAS_ON);
			
			WLAN_o_MaticProActivity.editor.putBoolean("START_BLUETOOTH_WAS_ON",
					START_BLUETOOTH_WAS_ON);
			
			WLAN_o_MaticProActivity.editor.putBoolean("START_DATA_SYNC_WAS_ON",
					START_DATA_SYNC_WAS_ON);
			
			
			WLAN_o_MaticProActivity.editor.commit();
		}
	}

	/**
	 * This page transformer keeps the page moving left as a plain slide. The page to the right
	 * fades and shrinks in place behind it.
	 */
	public class DepthPageTransformer implements ViewPager.PageTransformer {
		private static final float MIN_SCALE = 0.85f;

		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();

			// A position below -1 is fully off-screen to the left and is hidden.
			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
				view.setAlpha(0);

			} else if (position <= 0) { // [-1,0]
				// Use the default slide transition when moving to the left page
				view.setAlpha(1);
				view.setTranslationX(0);
				view.setScaleX(1);
				view.setScaleY(1);
				// Keeps the page sliding left drawn above the page fading out behind it.
				view.bringToFront();


			} else if (position <= 1) { // (0,1]
				// Fade the page out.
				view.setAlpha(1 - position);

				// Counteract the default slide transition
				view.setTranslationX(pageWidth * -position);

				// Scale the page down (between MIN_SCALE and 1)
				float scaleFactor = MIN_SCALE + (1 - MIN_SCALE)
						* (1 - Math.abs(position));
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);

			} else { // (+1,+Infinity]
				// This page is way off-screen to the right.
				view.setAlpha(0);


			}
		}
	}
}
