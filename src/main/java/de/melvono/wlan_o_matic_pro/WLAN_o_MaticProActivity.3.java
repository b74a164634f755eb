package de.melvono.wlan_o_matic_pro;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Main activity. Much of its state is static so the static helpers and other classes can reach it:
 * context, pager, menu, toggle views and the rules database.
 */
public class WLAN_o_MaticProActivity extends FragmentActivity {

    /**
     * Read by every static helper, so it must be set before any of them run.
     */
    public static Context context;
    public static ViewPager mViewPager;
    private static Menu menu;

    static SharedPreferences preferences = null;
    public static String PREF_FILE_NAME = "preffile";

    /**
     * Gates the restore of the start-time radio states in onDestroy.
     */
    static boolean RESTORE_ORIGINAL_SETTINGS = true;
    static boolean START_WLAN_WAS_ON = false;
    static boolean START_MOBILE_DATA_WAS_ON = false;
    static boolean START_BLUETOOTH_WAS_ON = false;
    static boolean START_DATA_SYNC_WAS_ON = false;
    /**
     * Recomputed on every onResume from the SIM state.
     */
    static boolean HAVE_TELEPHONY = true;
    private static ImageView iv_toggle_wlan = null;
    private static ImageView iv_toggle_mobile_data = null;
    private static ImageView iv_toggle_bluetooth = null;
    private static ImageView iv_toggle_data_sync = null;
    public static EditText ed_newrulename = null;
    public static SlidingDrawer sd_map = null;
    static boolean new_rule_is_activ = false;
    static RulesDatabaseHandler rules_database = null;
    static FrameLayout fl_statistic_main = null;
    static FrameLayout fl_rule_main = null;
    private DrawerLayout mDrawer;
    private ListView mDrawerList;
    public MyPhoneStateListener phoneStateListener = null;
    public TelephonyManager telephonyManager = null;
    private Rect mRect = new Rect();
    private MyBackPressCount counter_backbutton = new MyBackPressCount(2500L, 1000L);
    private boolean drawerOpen = false;

    /**
     * True only if rulesdata.db exists under Wlanomaticpro/Databases on external storage.
     */
    private static boolean doesDatabaseExist(Context context) throws IOException {
        File root = Environment.getExternalStorageDirectory();
        File logfileDir2 = new File(root.getAbsolutePath() + "/Wlanomaticpro/Databases/");
        String logfileDir3 = logfileDir2 + "/rulesdata.db";
        File dbFile = context.getDatabasePath(logfileDir3);
        return dbFile.exists();
    }

    private static boolean isDataSyncEnabled() {
        return ContentResolver.getMasterSyncAutomatically();
    }

    private static boolean isBluetoothEnabled() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no Bluetooth hardware, getDefaultAdapter returns null and Bluetooth is reported as
        // off.
        return mBluetoothAdapter != null ? mBluetoothAdapter.isEnabled() : false;
    }

    private static boolean isMobileDataEnabled() {
        boolean mobileDataEnabled = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any reflection failure leaves mobileDataEnabled false, so mobile data then reads as off.
        // This uses the static context, which must already be set.
        try {
            // getMobileDataEnabled is hidden, so it is called via reflection
            Class cmClass = Class.forName(cm.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            mobileDataEnabled = (Boolean) method.invoke(cm);
        } catch (Exception e) {
        }
        return mobileDataEnabled;
    }

    // Colour the toggle bar according to the current WLAN, Mobile Data, Bluetooth and Data Sync status
    private static void setToggleLeiste() {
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
        // The edit field's bounds are recomputed on every event because the field can move. mRect
        // is reused so nothing is allocated per touch.
        int action = MotionEventCompat.getActionMasked(ev);
        int[] location = new int[2];
        ed_newrulename.getLocationOnScreen(location);
        mRect.left = location[0];
        mRect.top = location[1];
        mRect.right = location[0] + ed_newrulename.getWidth();
        mRect.bottom = location[1] + ed_newrulename.getHeight();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // Hide the soft keyboard when touching outside of the new rule name field
        if (action == MotionEvent.ACTION_DOWN && !mRect.contains(x, y)) {
            InputMethodManager input = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            input.hideSoftInputFromWindow(ed_newrulename.getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * clearAnimation cancels whatever is running on the view first. The view becomes GONE only
     * when the fade-out completes.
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

    private static void startAmimFadeIn2(View fl_02) {
        Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.grow_fade_in_center);
        // The view must be VISIBLE before the animation starts, or the grow-in would run on a
        // hidden view.
        fl_02.setVisibility(View.VISIBLE);
        fl_02.startAnimation(fadeIn);
    }

    /**
     * Does nothing until onCreateOptionsMenu has stored the menu. The id must belong to the
     * inflated menu, since findItem returns null for an unknown id.
     */
    private static void hideOption(int id) {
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

        // The counter is cancelled each time the activity leaves the foreground, here and in
        // onPause and onStop.
        this.counter_backbutton.cancel();
        // telephonyManager and phoneStateListener are assigned only in onResume when
        // HAVE_TELEPHONY is true, so this flag must guard the unregister call.
        if (HAVE_TELEPHONY == true) {
            this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // While a new rule is being edited, nothing is restored. The user is warned and the pager
        // jumps to page 1.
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

                // The live state is read first only to serve as the default for each preference
                // lookup below, so a key that was never stored resolves to the current state and
                // that radio is left untouched.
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

                // Each radio is switched only when its stored start state differs from the live
                // state, so an unchanged setting is never rewritten.
                if (START_WLAN_WAS_ON != my_wifiManager.isWifiEnabled()) {
                    my_wifiManager.setWifiEnabled(START_WLAN_WAS_ON);
                    playWlanBeep(START_WLAN_WAS_ON);
                }
                if (START_MOBILE_DATA_WAS_ON != isMobileDataEnabled()) {
                    enableMobileData(START_MOBILE_DATA_WAS_ON);
                }
                if (START_BLUETOOTH_WAS_ON != isBluetoothEnabled()) {
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // A device without a Bluetooth adapter skips the restore for Bluetooth.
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
        this.counter_backbutton.cancel();
        if (HAVE_TELEPHONY == true) {
            this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        this.counter_backbutton.cancel();
        if (HAVE_TELEPHONY == true) {
            this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

        int simInfo = telephonyManager.getSimState();
        // A missing SIM or an unknown SIM state counts as no telephony, and then no cell-location
        // listener is registered. The non-short-circuit | evaluates both comparisons, which
        // changes nothing here.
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
            this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_CELL_LOCATION);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * setMobileDataEnabled is not reachable on ConnectivityManager itself, so the call goes
     * through its internal mService object. Checked exceptions from each step are only printed. If
     * the invoke fails, mobile data stays as it was and the caller is not told.
     */
    public static void enableMobileData(boolean on_or_off) {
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
            connectivityManagerField = conmanClass.getDeclaredField("mService");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        connectivityManagerField.setAccessible(true);// Make the mService variable of the ConnectivityManager
        // class accessible
        Object o = null;
        try {
            o = connectivityManagerField.get(conman);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        Class connectivityManagerClass = null;
        try {
            // Klasse des mService (Interface to the object implementing the ConnectivityService)
            connectivityManagerClass = Class.forName(o.getClass().getName());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Method setMobileDataEnabledMethod = null;
        try {
            setMobileDataEnabledMethod = connectivityManagerClass.getDeclaredMethod("setMobileDataEnabled",
                    boolean.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        if (setMobileDataEnabledMethod != null) {
            setMobileDataEnabledMethod.setAccessible(on_or_off); // Make setMobileDataEnabled method accessible
        }
        try {
            setMobileDataEnabledMethod.invoke(o, on_or_off);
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

    public static void ShowInfoWindow(final Context context) {

        // TODO tut nicht ganz mit dem Design.........
        // create a Dialog component
        Dialog dialoginfo = new Dialog(context);

        // tell the Dialog to use the information.xml as it's layout description
        dialoginfo.getWindow();
        // requestWindowFeature must come before setContentView. Android throws if the order is
        // reversed.
        dialoginfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialoginfo.setContentView(R.layout.information);
        dialoginfo.setCanceledOnTouchOutside(true);

        ImageButton button_link1 = (ImageButton) dialoginfo.findViewById(R.id.button_link1);
        button_link1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent_marketlink = new Intent("android.intent.action.VIEW",
                        Uri.parse("http://market.android.com/details?id=de.melvono.telnet2"));
                context.startActivity(intent_marketlink);
            }
        });
        ImageButton button_link2 = (ImageButton) dialoginfo.findViewById(R.id.button_link2);
        button_link2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent_marketlink = new Intent(
                        "android.intent.action.VIEW",
                        Uri.parse("http://market.android.com/details?id=de.melvono.wifioverviewpro"));
                context.startActivity(intent_marketlink);
            }
        });
        ImageButton button_link1a = (ImageButton) dialoginfo.findViewById(R.id.button_link1a);
        button_link1a.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent_marketlink = new Intent("android.intent.action.VIEW", Uri.parse(
                        "http://market.android.com/details?id=de.melvono.telnet2"));
                context.startActivity(intent_marketlink);
            }
        });
        ImageButton button_link2a = (ImageButton) dialoginfo.findViewById(R.id.button_link2a);
        button_link2a.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent_marketlink = new Intent("android.intent.action.VIEW", Uri.parse(
                        "http://market.android.com/details?id=de.melvono.wifioverviewpro"));
                context.startActivity(intent_marketlink);
            }
        });
        ImageButton button_link7 = (ImageButton) dialoginfo.findViewById(R.id.button_link4);
        button_link7.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent_marketlink = new Intent("android.intent.action.VIEW", Uri.parse(
                        "http://market.android.com/details?id=de.melvono.pingandtracepro"));
                context.startActivity(intent_marketlink);
            }
        });
        ImageButton button_link5 = (ImageButton) dialoginfo.findViewById(R.id.button_link5);
        button_link5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent_marketlink = new Intent(
                        "android.intent.action.VIEW",
                        Uri.parse("http://market.android.com/details?id=de.andoid.math"));
                context.startActivity(intent_marketlink);
            }
        });
        ImageButton button_link6 = (ImageButton) dialoginfo.findViewById(R.id.button_link6);
        button_link6.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent_marketlink = new Intent(
                        "android.intent.action.VIEW",
                        Uri.parse("http://market.android.com/details?id=de.melvono.capitalslite"));
                context.startActivity(intent_marketlink);
            }
        });
        dialoginfo.setCancelable(true);
        // show the Dialog
        dialoginfo.show();
    }

    public static void ShowHelpWindow() {

        // create a Dialog component
        Dialog dialoginfo = new Dialog(context);

        // tell the Dialog to use the help_support.xml as it's layout description
        dialoginfo.getWindow();
        // Same ordering rule as the info dialog. This uses the static context instead of a
        // parameter.
        dialoginfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialoginfo.setContentView(R.layout.help_support);
        dialoginfo.setCanceledOnTouchOutside(true);
        dialoginfo.setCancelable(true);
        // show the Dialog
        dialoginfo.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                if (new_rule_is_activ == true) {
                    // During new-rule editing, the home button toggles the drawer only on pages 0
                    // and 2. On any other page it closes the map and keeps the new-rule action
                    // bar.
                    int whichPage = mViewPager.getCurrentItem();
                    // Toggle Button only at StatusPage (0) or
                    // at MyRulesPage (2)
                    if ((whichPage == 0) | (whichPage == 2)) {
                        // open the Slideout Menu
                        if (drawerOpen == true) {
                            // drawerOpen is tracked by hand here and is only updated by these
                            // branches.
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
                setNewRuleActionbar();
                break;
            case R.id.refresh:
                // With at least one rule the rule view is rebuilt. With none, the status view is
                // shown. Both panels are animated in either case.
                int anzahlRules = rules_database.getRulesCount();
                FirstFragment firstFragment = FirstFragment
                        .getInstance();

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
                // Exit is refused while a new rule is unsaved. The user is sent to page 1 instead.
                if (new_rule_is_activ == true) {
                    Toast.makeText(this, getString(R.string.str_attention_new_rule_not_saved), Toast.LENGTH_LONG)
                            .show();
                    mViewPager.setCurrentItem(1, false);

                } else {
                    finish();
                }
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is stored statically so the static hideOption and showOption helpers can change
        // it later.
        WLAN_o_MaticProActivity.menu = menu;

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        // The new-rule item starts out hidden.
        hideOption(R.id.new_rule);
        return true;
    }
}
