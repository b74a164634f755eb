package de.melvono.wlan_o_matic_pro;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

/**
 * Activity whose fields are all static, so the fragment and its listeners share the views, flags
 * and statistics without holding an instance. Each new view from onCreateView overwrites the view
 * fields.
 */
public class WLAN_o_MaticProActivity extends FragmentActivity {

	public static Context context;
	static boolean TB_RULES_OVERVIEW = false;
	static SharedPreferences preferences = null;
	static SharedPreferences.Editor editor = null;
	public static String PREF_FILE_NAME = "preffile";
	static boolean SHOW_STATISTIC = false;
	static boolean HAVE_TELEPHONY = true;
	static String WLAN_COMPLETE_OFF_ZEIT_STRING = "-";
	static long WLAN_COMPLETE_OFF_TIME_IN_PERCENT = 0L;
	static String MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING = "-";
	static long MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT = 0L;
	static String BLUETOOTH_COMPLETE_OFF_ZEIT_STRING = "-";
	static long BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT = 0L;
	static String DATA_SYNC_COMPLETE_OFF_ZEIT_STRING = "-";
	static long DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT = 0L;
	static SwipeRefreshLayout swipeLayout = null;
	static CircularProgressBar cp_wlan = null;
	static CircularProgressBar cp_mobile_data = null;
	static CircularProgressBar cp_bluetooth = null;
	static CircularProgressBar cp_data_sync = null;
	static CircularProgressBar cp_battery = null;
	static LinearLayout ll_rules_list = null;
	static ScrollView sv_rules = null;
	private static ImageView iv_toggle_wlan = null;
	private static ImageView iv_toggle_mobile_data = null;
	private static ImageView iv_toggle_bluetooth = null;
	private static ImageView iv_toggle_data_sync = null;
	static TextView tv_battery = null;
	static RulesDatabaseHandler rules_database = null;
	static TextView tv_status = null;
	static TextView tv_rules = null;
	static TextView tv_rules_headline = null;
	static ImageView iv_status = null;
	static FrameLayout fl_statistic = null;
	static FrameLayout fl_statistic_main = null;
	static FrameLayout fl_rule_main = null;
	static ToggleButton tb_statistic_arrow = null;
	static ToggleButton tb_rules_overview_arrow = null;
	static TextView tv_wlan_statistic = null;
	static TextView tv_mobile_data_statistic = null;
	static TextView tv_bluetooth_statistic = null;
	static TextView tv_data_sync_statistic = null;
	static int count = 0;

	public static class FirstFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The shared context is refreshed from the container on every view creation. The
			// click, dialog and preference code below all depend on it, so a null container would
			// fail here first.
			context = container.getContext();
			View v = inflater.inflate(R.layout.main_status, container, false);

			swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);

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

			// The percentages are stored as long and narrowed to int for the progress bars, so a
			// percent value is expected to stay in int range.
			setCircularProgress(cp_wlan, (int) WLAN_COMPLETE_OFF_TIME_IN_PERCENT);
			setCircularProgress(cp_mobile_data, (int) MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT);
			setCircularProgress(cp_bluetooth, (int) BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT);
			setCircularProgress(cp_data_sync, (int) DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT);

			tv_data_sync_statistic = (TextView) v.findViewById(R.id.textview_statistic_data_sync);
			tv_data_sync_statistic.setText(DATA_SYNC_COMPLETE_OFF_ZEIT_STRING);
			tv_wlan_statistic = (TextView) v.findViewById(R.id.textview_statistic_wlan);
			tv_wlan_statistic.setText(WLAN_COMPLETE_OFF_ZEIT_STRING);
			iv_toggle_wlan = (ImageView) v.findViewById(R.id.imageview_toggle_wlan);
			iv_toggle_mobile_data = (ImageView) v.findViewById(R.id.imageview_toggle_mobile_data);
			iv_toggle_bluetooth = (ImageView) v.findViewById(R.id.imageview_toggle_bluetooth);
			iv_toggle_data_sync = (ImageView) v.findViewById(R.id.imageview_toggle_data_sync);

			tv_mobile_data_statistic = (TextView) v.findViewById(R.id.textview_statistic_mobile_data);
			// Without telephony the mobile data statistic shows a "no phone function" text instead
			// of the stored time string.
			if (HAVE_TELEPHONY) {
				tv_mobile_data_statistic.setText(MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING);
			} else {
				tv_mobile_data_statistic.setText(context.getString(R.string.str_no_phone_function));
			}

			tv_bluetooth_statistic = (TextView) v.findViewById(R.id.textview_statistic_bluetooth);
			tv_bluetooth_statistic.setText(BLUETOOTH_COMPLETE_OFF_ZEIT_STRING);

			// falls Statistik angezeigt werden soll
			if (SHOW_STATISTIC) {
				tb_statistic_arrow.setChecked(true);
			} else {
				tb_statistic_arrow.setChecked(false);
				// When the section is collapsed at creation it is hidden at once, with no fade.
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
					// This needs rules_database to be assigned before the first pull-to-refresh,
					// otherwise the count call fails.
					int anzahlRules = rules_database.getRulesCount();
					FirstFragment firstFragment = FirstFragment.getInstance();

					setToggleLeiste();

					// falls es einen Rule-Eintrag gibt
					if (anzahlRules > 0) {
						// Old rule rows must be removed before setMyRules adds the current ones,
						// or the list would show each rule twice.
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

					startAmimTranslateZoom(iv_toggle_wlan);

					// Each toggle reads the live system state and flips it. The icon colour is set
					// to the new state before the change is requested.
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

					BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

					// getDefaultAdapter returns null on devices without Bluetooth. Then the click
					// only plays the animation and changes nothing.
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

					startAmimTranslateZoom(iv_toggle_data_sync);

					// Prüfe ob aktiv oder nicht
					if (isDataSyncEnabled()) {
						iv_toggle_data_sync.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
						// Master sync is a single global switch covering all accounts, not one
						// account's sync setting.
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

					if (isChecked) {
						startAmimFadeIn2(ll_rules_overview);
					} else {
						startAmimFadeOut2(ll_rules_overview);
					}
					// The state is read back from the button after the animation has started, and
					// is then saved under its own key.
					TB_RULES_OVERVIEW = tb_rules_overview_arrow.isChecked();
					// Save preferences
					preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
					editor = preferences.edit();
					editor.putBoolean("TB_RULES_OVERVIEW", TB_RULES_OVERVIEW);
					editor.commit();
				}

			});

			setMyRules();

			return v;
		}

		@Override
		public void onPause() {
			super.onPause();
		}

		@Override
		public void onResume() {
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

		private static FirstFragment firstFrag;

		/**
		 * This returns one shared instance, created lazily with new on the first call. It is not
		 * looked up through the fragment manager.
		 */
		public static FirstFragment getInstance() {
			if (firstFrag == null) {
				firstFrag = new FirstFragment();
			}
			return firstFrag;
		}

		public static FirstFragment newInstance(String name) {

			FirstFragment f = new FirstFragment();

			return f;
		}
		
		/**
		 * Shows a rename dialog that starts with the current name. An empty or whitespace-only
		 * name is refused with a toast, and the dialog stays open so the user can try again.
		 */
		public void renameRuleAlert(String rule_name, final Rules myRules, final TextView tv_myRuleName) {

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
			// The title feature has to be requested before show. Once the dialog's content is
			// installed, the request is no longer accepted.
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
					String new_name = edit_newname.getText().toString();
					
					// kein Name eingetragen
					if (new_name.trim().length() < 1) {
						Toast.makeText(context, context.getString(R.string.str_please_enter_a_name), Toast.LENGTH_SHORT).show();
					} else {
						// tausche Namen in myRules
						int position = myRules.getID();
						position = position - 1;
						myRules.setRuleName(new_name);
						
						// aktualisiere in Datenbank
						rules_database.updateRules(myRules);
						rules_database = new RulesDatabaseHandler(context, null, null, 1);

						// zeige den neuen Titel
						tv_myRuleName.setText("" + new_name);
						ad.cancel();
					}
				}
				
			});
		}
		
		
		/**
		 * Removes the first count children of ll_rules_list. With count 0 nothing happens, and
		 * count itself is not reset here.
		 */
		public void deleteRuleView() {
			if(count>=1) {

				// The index runs downward, so removing a child never shifts the ones still to be
				// removed. For example, with count 3 the indexes removed are 2, 1 and then 0.
				int aa = count;

				// remove the rule views from the last one backwards
				for (int j = 0; j < count; j++) {
					aa--;
					View vv = ll_rules_list.getChildAt(aa);
					
					startAmimFadeOut2(vv);
					ll_rules_list.removeViewAt(aa);
				}
			}
		}
		
	}

}
