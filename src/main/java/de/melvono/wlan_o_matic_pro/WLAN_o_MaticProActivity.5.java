package de.melvono.wlan_o_matic_pro;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import java.util.List;

import org.joda.time.LocalDateTime;

public class WLAN_o_MaticProActivity extends FragmentActivity {

	/**
	 * Static methods here use this context and the static views. It must be set before they run.
	 */
	public static Context context;

	/*
	 * Preferences for saving current status
	 */
	static SharedPreferences preferences = null;
	static SharedPreferences.Editor editor = null;
	public static String PREF_FILE_NAME = "preffile";

	static boolean MAIN_START = false;
	static boolean START_WLAN_WAS_ON = false;
	static boolean START_MOBILE_DATA_WAS_ON = false;
	static boolean START_BLUETOOTH_WAS_ON = false;
	static boolean START_DATA_SYNC_WAS_ON = false;
	static boolean HAVE_TELEPHONY = true;
	static String ACTIVATED = "1";

	/*
	 * Data for Circular Progressbar
	 */
	static String SERVICE_START_ZEIT = null;
	static String WLAN_COMPLETE_OFF_ZEIT_STRING = "-";
	static long WLAN_COMPLETE_OFF_TIME_IN_PERCENT = 0;
	static String MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING = "-";
	static long MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT = 0;
	static String BLUETOOTH_COMPLETE_OFF_ZEIT_STRING = "-";
	static long BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT = 0;
	static String DATA_SYNC_COMPLETE_OFF_ZEIT_STRING = "-";
	static long DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT = 0;

	static boolean screen_rule_wlan = false;
	static boolean screen_rule_mobile_data = false;
	static boolean screen_rule_bluetooth = false;
	static boolean screen_rule_data_sync = false;

	static CircularProgressBar cp_wlan = null;
	static CircularProgressBar cp_mobile_data = null;
	static CircularProgressBar cp_bluetooth = null;
	static CircularProgressBar cp_data_sync = null;

	/*
	 * Rule type of the screen on/off rules
	 */
	static String RULE_SCREEN_ON_OFF = "4";

	static RulesDatabaseHandler rules_database = null;

	static TextView tv_wlan_statistic = null;
	static TextView tv_mobile_data_statistic = null;
	static TextView tv_bluetooth_statistic = null;
	static TextView tv_data_sync_statistic = null;

	/**
	 * Rebuilds the four screen-rule flags from the active rules of type RULE_SCREEN_ON_OFF. It
	 * then restores the saved off-time text and percent, but only for nets whose ScreenOnReceiver
	 * counter is at least 3. Nets without such a rule keep their current values.
	 */
	private static void setStatusScreenRuleOri() {

		rules_database = new RulesDatabaseHandler(context, null, null, 1);

		// All flags are cleared first so that a rule deactivated since the last call no longer
		// counts.
		screen_rule_wlan = false;
		screen_rule_mobile_data = false;
		screen_rule_bluetooth = false;
		screen_rule_data_sync = false;

		List<Rules> rules = rules_database.getAllEntries();
		for (Rules myRules : rules) {

			if (myRules.getRuleType().equals(RULE_SCREEN_ON_OFF)
					&& myRules.getActivated().equals(ACTIVATED)) {

				String myNets = myRules.getNets();

				// The net codes are 1 wlan, 2 bluetooth, 3 mobile data and 4 data sync, which is
				// not the order of the fields. The check is by substring, so one rule with "13"
				// sets both wlan and mobile data.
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

		if (screen_rule_wlan && WLAN_Screen_On_Off_Main >= 3) {

			// The current static value is the default, so a missing key leaves the value as it
			// was.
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

			// Without telephony only the no-phone text is shown, and the mobile data progress bar
			// is not updated here.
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

		final Dialog dialogdisclaimer = new Dialog(context);
		dialogdisclaimer.getWindow();
		dialogdisclaimer.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogdisclaimer.setContentView(R.layout.dialog_welcome);

		dialogdisclaimer.setCanceledOnTouchOutside(true);
		dialogdisclaimer.setCancelable(true);
		dialogdisclaimer.show();

		ToggleButton tb_dont_show = (ToggleButton) dialogdisclaimer
				.findViewById(R.id.togglebutton_dont_show);

		tb_dont_show
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {

							preferences = context.getSharedPreferences(
									PREF_FILE_NAME, 0);

							// The preference is only ever set to false here. Unchecking the toggle
							// does nothing.
							editor = preferences.edit();
							editor.putBoolean("SHOW_WELCOME", false);
							editor.commit();

							Handler handler = new Handler();
							final Runnable r = new Runnable() {

								public void run() {

									dialogdisclaimer.cancel();
								}
							};

							// The dialog is cancelled 250 ms after the toggle is checked, not
							// inside the listener.
							handler.postDelayed(r, 250);
						}
					}
				});
	}

	public static String getStringFromInt(int num) {

		return String.valueOf(num);
	}

	/**
	 * Returns the share of the view's area that is on screen, or -1 when the view is not shown.
	 * Example: a 100x200 view with 100x50 visible gives 5000 / 20000 = 25.
	 */
	public static int getVisiblePercent(View v) {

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

		Intent serviceIntent = new Intent(context, WLAN_o_Matic_Services.class);
		context.stopService(serviceIntent);
	}

	public static void startMyService(Context context) {

		// When there are no active rules, the service is stopped if it runs and the status is
		// refreshed. No statistics are reset.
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

			// MAIN_START is the only path that resets the statistics. It zeroes the off times,
			// records the start time, notes which radios were on, and writes everything in one
			// commit.
			if (MAIN_START) {

				WLAN_COMPLETE_OFF_TIME_IN_PERCENT = 0;
				MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT = 0;
				BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT = 0;
				DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT = 0;

				final LocalDateTime mcurrentTime = LocalDateTime.now();
				// Stored as the ISO text of a LocalDateTime, for example
				// "2020-01-31T08:15:00.000".
				SERVICE_START_ZEIT = mcurrentTime.toString();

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

				preferences = context.getSharedPreferences(PREF_FILE_NAME, 0);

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

				// The commit is synchronous and runs before startService below, so the service
				// finds these values when it starts.
				editor.commit();

				// This is cleared only after the commit, so later restarts keep the accumulated
				// statistics.
				MAIN_START = false;
			}

			// The texts show the current values, but the bars are always set to 0, even when
			// MAIN_START was false.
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

			// A running service is stopped and started again so that it picks up the changed
			// rules. Both branches end with startService.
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

	/**
	 * Sets or clears only FLAG_TRANSLUCENT_STATUS and leaves the other window flags unchanged.
	 */
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {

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
}
