package de.melvono.wlan_o_matic_pro;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WLAN_o_MaticProActivity extends FragmentActivity {

	/**
	 * Set elsewhere before any static helper runs; most static methods here read it for resources,
	 * services or preferences.
	 */
	public static Context context;
	public static ViewPager mViewPager;
	static SharedPreferences preferences = null;
	public static String PREF_FILE_NAME = "preffile";
	static boolean AUTOLEARN = true;
	static boolean RESTORE_ORIGINAL_SETTINGS = true;
	static boolean START_WLAN_WAS_ON = false;
	static boolean START_MOBILE_DATA_WAS_ON = false;
	static boolean START_BLUETOOTH_WAS_ON = false;
	static boolean START_DATA_SYNC_WAS_ON = false;
	static boolean HAVE_TELEPHONY = true;
	static String ACTIVATED = "1";
	static String WLAN_COMPLETE_OFF_ZEIT_STRING = "-";
	static long WLAN_COMPLETE_OFF_TIME_IN_PERCENT = 0L;
	static String MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING = "-";
	static long MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT = 0L;
	static String BLUETOOTH_COMPLETE_OFF_ZEIT_STRING = "-";
	static long BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT = 0L;
	static String DATA_SYNC_COMPLETE_OFF_ZEIT_STRING = "-";
	static long DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT = 0L;
	static boolean screen_rule_wlan = false;
	static boolean screen_rule_mobile_data = false;
	static boolean screen_rule_bluetooth = false;
	static boolean screen_rule_data_sync = false;
	static CircularProgressBar cp_wlan = null;
	static CircularProgressBar cp_mobile_data = null;
	static CircularProgressBar cp_bluetooth = null;
	static CircularProgressBar cp_data_sync = null;
	static String RULE_SCREEN_ON_OFF = "4";
	public static SlidingDrawer sd_map = null;
	static boolean new_rule_is_activ = false;
	static ActionBar my_bar = null;
	static RulesDatabaseHandler rules_database = null;
	static TextView tv_wlan_statistic = null;
	static TextView tv_mobile_data_statistic = null;
	static TextView tv_bluetooth_statistic = null;
	static TextView tv_data_sync_statistic = null;
	private DrawerLayout mDrawer;
	private ListView mDrawerList;
	private CustomActionBarDrawerToggle mDrawerToggle;
	private String[] menuItems;
	private boolean can_close = false;
	private MyBackPressCount counter_backbutton = new MyBackPressCount(2500L, 1000L);
	private boolean drawerOpen = false;
	/**
	 * One icon per drawer menu entry, in the same order; index 3 belongs to the entry shown as an
	 * empty header.
	 */
	private int[] menuIcons = { android.R.drawable.ic_menu_help, android.R.drawable.ic_menu_info_details,
			R.drawable.ic_menu_disclaimer, R.drawable.leer, android.R.drawable.ic_menu_close_clear_cancel };

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back is handled in a fixed order: close the nav drawer, then the map drawer, then
			// leave an unsaved new rule for page 1, and only then count toward closing the app.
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
							// The first press past the other checks only sets can_close and shows
							// the hint; a later press with can_close set closes the activity.
							if (can_close)
							{
								// Restore original states
								if (WLAN_o_MaticProActivity.RESTORE_ORIGINAL_SETTINGS == true)
								{
									// Restoring runs only when no running service's class name
									// contains this one; a running service keeps control of the
									// radios.
									if (WLAN_o_MaticProActivity.isServiceExisted(context, "de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services") == null)
									{
										WifiManager my_wifiManager  = (WifiManager)getSystemService(Context.WIFI_SERVICE);
										// Remember from start
										START_WLAN_WAS_ON = my_wifiManager.isWifiEnabled();
										START_MOBILE_DATA_WAS_ON = isMobileDataEnabled();
										START_BLUETOOTH_WAS_ON = isBluetoothEnabled();
										START_DATA_SYNC_WAS_ON = isDataSyncEnabled();
										
										// The saved start states win over the live states read
										// just above, which serve only as defaults when a key was
										// never stored.
										preferences = context.getSharedPreferences(PREF_FILE_NAME, 0);
										START_WLAN_WAS_ON            = preferences.getBoolean("START_WLAN_WAS_ON",START_WLAN_WAS_ON);
										START_MOBILE_DATA_WAS_ON     = preferences.getBoolean("START_MOBILE_DATA_WAS_ON",START_MOBILE_DATA_WAS_ON);
										START_BLUETOOTH_WAS_ON       = preferences.getBoolean("START_BLUETOOTH_WAS_ON",START_BLUETOOTH_WAS_ON);
										START_DATA_SYNC_WAS_ON       = preferences.getBoolean("START_DATA_SYNC_WAS_ON",START_DATA_SYNC_WAS_ON);
										
										// Each radio is switched only when its saved state differs
										// from its current one, so a matching state is left
										// untouched.
										if (START_WLAN_WAS_ON != my_wifiManager.isWifiEnabled())
										{ 
											my_wifiManager.setWifiEnabled(START_WLAN_WAS_ON);
											playWlanBeep(START_WLAN_WAS_ON);
										}
										if (START_MOBILE_DATA_WAS_ON != isMobileDataEnabled()) enableMobileData(START_MOBILE_DATA_WAS_ON);
										
										if (START_BLUETOOTH_WAS_ON != isBluetoothEnabled())
										{
											BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
											// BluetoothAdapter.getDefaultAdapter() returns null on
											// devices without Bluetooth, so that radio is skipped
											// there.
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
								counter_backbutton.start();
							    Toast.makeText(this, getString(R.string.str_press_back_again_to_close), Toast.LENGTH_SHORT).show();
								can_close  = true;
							}
							return true;
						}
					}
				}
				return false;
			}
		return super.onKeyDown(keyCode, event);
	}
	

	private void _initMenu() {
		NsMenuAdapter mAdapter = new NsMenuAdapter(this);
		
		menuItems = context.getResources().getStringArray(R.array.ns_menu_items);
		mAdapter.addHeader(R.string.str_version);
		
		int i = 0;
		// menuIcons is indexed in step with the string array, so that array may hold at most five
		// entries; the title and icon looked up for entry 3 are not used.
		for (String item : menuItems) {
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
		mDrawerToggle.syncState();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// drawerOpen is refreshed whenever the options menu is prepared, and back handling reads
		// it to decide whether to close the drawer first.
		drawerOpen = mDrawer.isDrawerOpen(mDrawerList);
		return super.onPrepareOptionsMenu(menu);
	}
	
	public static ComponentName isServiceExisted(Context mContext, String className)   
	{   
	  ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);   
	  // Integer.MAX_VALUE asks for every running service. The match is by substring, so the first
	  // service whose class name contains className is returned, and null when none does.
	  List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);   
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
		File root = Environment.getExternalStorageDirectory();
 		File logfileDir = new File(root.getAbsolutePath() + "/Wlanomaticpro/");
		logfileDir.mkdirs();
		
		File logfileDir2 = new File(root.getAbsolutePath() + "/Wlanomaticpro/Databases/");
		logfileDir2.mkdirs();
		
	}
	
	
	@SuppressWarnings("deprecation")
	private boolean isTabletDevice() {
    Display display = getWindowManager().getDefaultDisplay(); 
    DisplayMetrics metrics = new DisplayMetrics();
    display.getMetrics(metrics);
    int widthInches = metrics.widthPixels / metrics.densityDpi;
    int heightInches = metrics.heightPixels / metrics.densityDpi;
    double diagonalInches = Math.sqrt(widthInches*widthInches + heightInches*heightInches);
    return diagonalInches >= 5.7; 
	}
	
	
	/**
	 * With AUTOLEARN on this is true without reading the database; otherwise it is true only if at
	 * least one stored rule has its activated value "1".
	 */
	static private boolean checkActiveRules()
	{
		boolean result = false;
				
		preferences = context.getSharedPreferences(PREF_FILE_NAME, 0);
		AUTOLEARN = preferences.getBoolean("AUTOLEARN",AUTOLEARN);
		result = true;
		if (AUTOLEARN == false)
		{
			rules_database = new RulesDatabaseHandler(WLAN_o_MaticProActivity.context, null, null, 1);
	        List<Rules> rules = rules_database.getAllEntries();
	        result = false;
	        
	        for (Rules myRules : rules) {
	        	if (myRules.getActivated().equals("1") == true)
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
	    Animation anim_star_01 = AnimationUtils.loadAnimation(context, R.anim.scale_ak2);
	    anim_star_01.setInterpolator(new BounceInterpolator()); 
	    anim_star_01.setDuration(1000);

	    // Resetting the animation and clearing the view's current one makes a repeated call start
	    // over from the beginning.
	    anim_star_01.reset();
	    bu01.clearAnimation();
	    
	    bu01.startAnimation(anim_star_01);
	}
	
	public static void setNormalActionBar()
	{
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
		
		// Only pages 0, 1 and 2 change the option items; any other position leaves them as they
		// were.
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
		hideOption(R.id.new_rule);
		hideOption(R.id.refresh);
		hideOption(R.id.exit);
		
		// Set Actionbar
		my_bar.setDisplayShowTitleEnabled(false); 
		my_bar.setDisplayShowHomeEnabled(false); 
		my_bar.setDisplayShowCustomEnabled(true);
		my_bar.setDisplayHomeAsUpEnabled(false);
		my_bar.getCustomView().setVisibility(View.VISIBLE);
		// While this flag is set, back returns to page 1 with a warning instead of closing.
		new_rule_is_activ = true;
		
	}
	
	public static void hideKeyboard( View view ) {
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	public static void hideSoftKeyboard(Activity activity) {
	    InputMethodManager imm = (InputMethodManager) activity.getSystemService(
	        Activity.INPUT_METHOD_SERVICE);
	    // getCurrentFocus() must not be null here, so the activity needs a focused view.
	    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	}

	/**
	 * Returns null for negative input. Days appear only when at least one; hours, minutes and
	 * seconds are zero-padded to two digits. Example: 90061000 ms is 1 day, 1 h, 1 min, 1 s,
	 * giving "1 <days>, 01:01:01 h".
	 */
	public static String getTimeString(Context mContext,long millis) 
	{
		String time_string = null;
		
		if (millis < 0L) 
		{
			time_string = null;
		} else 
		{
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
	
	/**
	 * Whole days only, truncated; negative input gives 0 instead of a negative count.
	 */
	public static long getDays(long millis) 
	{
		
		if (millis >= 0L) 
		{
			long days = TimeUnit.MILLISECONDS.toDays(millis);
			return (days);
		}
		else
			return (0);
	}
	
	/**
	 * Recomputes which screen rules are active, then redraws the four statistics. preferences is
	 * not loaded here, so it must already have been assigned.
	 */
	private static void setStatusScreenRule()
	{
		rules_database = new RulesDatabaseHandler(context, null, null, 1);
		screen_rule_wlan = false;
		screen_rule_mobile_data = false;
		screen_rule_bluetooth = false;
		screen_rule_data_sync = false;
		
		List<Rules> rules = rules_database.getAllEntries();
        for (Rules myRules : rules) {
        	// Only activated rules of the screen on/off type count. Their nets string is scanned
        	// for digits: 1 WLAN, 2 Bluetooth, 3 mobile data, 4 data sync.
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
        
        // The values loaded before, or the "-" and 0 defaults, are kept when a key is missing.
        WLAN_COMPLETE_OFF_ZEIT_STRING = preferences.getString("WLAN_COMPLETE_OFF_ZEIT_STRING",WLAN_COMPLETE_OFF_ZEIT_STRING);
        WLAN_COMPLETE_OFF_TIME_IN_PERCENT = preferences.getLong("WLAN_COMPLETE_OFF_TIME_IN_PERCENT",WLAN_COMPLETE_OFF_TIME_IN_PERCENT);
        
        // Neu zeichnen
        tv_wlan_statistic.setText(WLAN_COMPLETE_OFF_ZEIT_STRING);
        // The stored percentage is a long and is cast to int for the progress bar.
        setCircularProgress(cp_wlan, (int) WLAN_COMPLETE_OFF_TIME_IN_PERCENT);
        
        MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING = preferences.getString("MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING",MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING);
        MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT = preferences.getLong("MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT",MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT);
        
        // Neu zeichnen
        if (HAVE_TELEPHONY == true)
        {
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
	
 
}
