package de.melvono.wlan_o_matic_pro;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;
import java.util.List;
import java.util.Locale;
import org.joda.time.LocalTime;

/**
 * Fields are static and shared by the fragments and every rule row, so they must be set before a
 * page uses them.
 */
public class WLAN_o_MaticProActivity extends FragmentActivity {

	public static Context context;
	static SwipeRefreshLayout swipeLayout = null;

	/**
	 * Rule type codes as stored in the database. They are tested with contains() while building
	 * rows and with equals() in the main menu.
	 */
	static String RULE_CELLID = "1";
	static String RULE_TIME = "2";
	static String RULE_POSITION = "3";
	static String RULE_SCREEN_ON_OFF = "4";
	static String RULE_GO_ONLINE = "5";

	static LinearLayout ll_rules_list = null;
	static ScrollView sv_rules = null;
	static View customView = null;
	static LayoutInflater linflater = null;

	/**
	 * Millis of day last used by a time picker; -1 until one has been handled.
	 */
	static long startTimeInMillies = -1;
	static long endTimeInMillies = -1;

	static RulesDatabaseHandler rules_database = null;
	/**
	 * Go-online interval and duration in minutes, shared by all rows and changed by the +/-
	 * buttons.
	 */
	static int onlineInterval = 120;
	static int onlineDuration = 10;

	static ImageView iv_rule_time = null;

	static ToggleButton tb_monday = null, tb_tuesday = null, tb_wednesday = null, tb_thursday = null, tb_friday = null, tb_saturday = null,
			tb_sunday = null;

	static int myPickerStartTime = 0, myPickerStartHour = -1, myPickerStartMinute = 0, myPickerEndTime = 0, myPickerEndHour = -1,
			myPickerEndMinute = 0;

	/**
	 * Row counter of setMyRules, also read by the scroll listener when a touch arrives.
	 */
	static int count = 0;

	public class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		// Returns total number of pages
		@Override
		public int getCount() {
			// Must match the cases in getItem and getPageTitle.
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
				// Not reached while getCount returns 3.
				default:
					return ThirdFragment.newInstance("ThirdFragment, Default");
			}
		}

		// Returns the page title for the top indicator
		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			switch (position) {
				case 0:
					return getString(R.string.str_status).toUpperCase(l);
				case 1:
					return getString(R.string.str_rules).toUpperCase(l);
				case 2:
					return getString(R.string.str_settings).toUpperCase(l);
			}
			// Positions beyond 2 have no title.
			return null;
		}

		// Pages are kept; nothing is destroyed here.
		@Override
		public void destroyItem(View container, int position, Object object) {
		}
	}

	/**
	 * Page 0 of the pager. Shows each stored rule as a row; the per-type counters are filled by
	 * setMyRules.
	 */
	public static class FirstFragment extends Fragment {

		TimePickerDialog myTimePicker;
		boolean deleteRule = false;
		int number_screen_rules = 0;
		int number_cellid_rules = 0;
		int number_location_rules = 0;
		int number_time_rules = 0;
		int number_go_online_rules = 0;

		LocalTime myStartTime = null, myEndTime = null;

		long timeDifference = -1;

		/**
		 * Builds one row per stored rule, appends it to ll_rules_list and counts the rules of each
		 * type. The static context, linflater, ll_rules_list, sv_rules and swipeLayout must be set
		 * first. The list is not cleared here; the delete path calls deleteRuleView before calling
		 * this again.
		 */
		public void setMyRules() {

			// Counters restart at zero on every rebuild.
			number_screen_rules = 0;
			number_cellid_rules = 0;
			number_location_rules = 0;
			number_time_rules = 0;
			number_go_online_rules = 0;

			// A new handler is created for each call, and the handlers below reassign the same
			// static field.
			rules_database = new RulesDatabaseHandler(context, null, null, 1);
			List<Rules> rules = rules_database.getAllEntries();

			// After the loop, count holds the number of rows.
			count = 0;
			for (Rules myRules : rules) {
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

				// Every view of a row gets the 0-based row index as its ID, so these IDs do not
				// tell the views of one row apart.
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
				// Row numbers are shown 1-based.
				tv_number.setText("" + (count + 1));

				// Hidden here and faded in at the end of the loop.
				fl_rules_number.setVisibility(View.GONE);

				ll_rules_list.addView(customView);

				String rule_name = myRules.getRuleName();

				tv_rulename.setText("" + rule_name);

				final String rule_type = myRules.getRuleType();
				String activated = myRules.getActivated();

				// Any "1" in the stored flag counts as active.
				if (activated.contains("1")) {
					tb_rule_activated.setChecked(true);
				} else {
					tb_rule_activated.setChecked(false);
				}

				tv_screen_overrule.setVisibility(View.GONE);

				// Network flags are stored as one decimal number with one digit per flag: WLAN 1,
				// Bluetooth 20, mobile data 300, sync 4000, arrow 80000000. Every other digit is
				// 0, so contains() with the flag digit reads each flag back. Example: WLAN, mobile
				// data and arrow give 80000301. The largest value, 80004321, fits in an int.
				final String _nets = myRules.getNets();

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

				// The arrow flag shows or hides the ll_rule_arrow section of the row.
				if (_nets.contains("8")) {
					tb_rule_arrow.setChecked(true);
					ll_rule_arrow.setVisibility(View.VISIBLE);
				} else {
					tb_rule_arrow.setChecked(false);
					ll_rule_arrow.setVisibility(View.GONE);
				}

				// Types are tested with contains() in this order: go-online, screen, cell ID,
				// position, time. The first match wins, so a type string holding more than one
				// code digit takes the earliest branch.
				if (rule_type.contains(RULE_GO_ONLINE)) {

					number_go_online_rules++;

					ll_rule_time.setVisibility(View.GONE);
					ll_rule_cell_id_and_location.setVisibility(View.GONE);
					ll_rule_less_battery.setVisibility(View.GONE);

					tv_screen_overrule.setVisibility(View.VISIBLE);
					tv_screen_overrule.setText(context.getString(R.string.str_offline_break_discription2));

					if (activated.contains("1")) {

						iv_rule_online.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
						tv_rule_online.setText(context.getString(R.string.str_rule_go_online));
						tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_blue));

					} else {
						iv_rule_online.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
						tv_rule_online.setText(context.getString(R.string.str_rule_go_online));
						tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
					}

					// For a go-online rule, the start-time field holds the interval and the
					// end-time field the duration. Both are minutes stored as integer strings; any
					// other text makes Integer.valueOf throw.
					String online_interval = myRules.getStartTime();
					// These locals only fill this row. The +/- handlers below step the static
					// onlineInterval and onlineDuration, which all rows share.
					int onlineInterval = Integer.valueOf(online_interval);

					String online_duration = myRules.getEndTime();
					int onlineDuration = Integer.valueOf(online_duration);

					// Primary and secondary progress both show the stored value.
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

					number_screen_rules++;

					tv_screen_overrule.setVisibility(View.VISIBLE);
					tv_screen_overrule.setText(context.getString(R.string.str_info_overrule_screen));

					ll_rule_time.setVisibility(View.GONE);
					ll_rule_online.setVisibility(View.GONE);
					ll_rule_less_battery.setVisibility(View.GONE);

					if (activated.contains("1")) {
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

					// Cell IDs are stored separated by single spaces and shown joined with ", ",
					// with the token count in front. Example: "262 263" shows "262, 263" and # 2.
					// An empty field still splits into one empty token and shows # 1.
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

					if (activated.contains("1")) {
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

					String lat = myRules.getLatitude();
					double lat_get = Double.parseDouble(lat);
					// Formats to six decimals in the default locale, so the decimal separator
					// follows the device language. Example: 52.5200066 becomes 52.520007. A
					// non-numeric stored value makes parseDouble throw.
					lat = String.format("%.6f", lat_get);

					String lng = myRules.getLongitude();
					double lng_get = Double.parseDouble(lng);
					lng = String.format("%.6f", lng_get);

					if (activated.contains("1")) {
						iv_rule_cell_id_and_location.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
						tv_rule_cell_id_and_location.setText(context.getString(R.string.str_rule_location2) + "\n"
								+ context.getString(R.string.str_lat) + " " + lat + "\n" + context.getString(R.string.str_lat) + " " + lng);
						iv_rule_cell_id_and_location.setImageResource(R.drawable.icon_location_not);
						tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
					} else {
						iv_rule_cell_id_and_location.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
						tv_rule_cell_id_and_location.setText(context.getString(R.string.str_rule_location2) + "\n"
								+ context.getString(R.string.str_lat) + " " + lat + "\n" + context.getString(R.string.str_lat) + " " + lng);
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
					long startTime = Long.valueOf(start_time);

					// Converts millis of day to minute and hour; values of one day or more wrap
					// around. Example: 30600000 ms is 510 minutes, which gives 8 hours and 30
					// minutes.
					int min_temp = (int) (startTime / (1000 * 60) % 60);
					int hour_temp = (int) (startTime / (1000 * 60 * 60) % 24);

					final LocalTime startLocalTime = new LocalTime(hour_temp, min_temp);

					int starthour = startLocalTime.getHourOfDay();
					int startminute = startLocalTime.getMinuteOfHour();

					String myStartime_temp = String.format("%02d:%02d h", starthour, startminute);

					String end_time = myRules.getEndTime();
					// The end-time field of a time rule has nine fields separated by "*": end
					// millis of day, seven day flags starting with Monday, then the count of set
					// days. Example: "64800000*1*1*1*1*1*0*0*5" is 18:00 on Monday to Friday. With
					// fewer than nine fields, the index 8 read below throws.
					String[] endtimeArray = end_time.split("\\*");
					long endTime = Long.valueOf(endtimeArray[0]);

					min_temp = (int) (endTime / (1000 * 60) % 60);
					hour_temp = (int) (endTime / (1000 * 60 * 60) % 24);

					final LocalTime endLocalTime = new LocalTime(hour_temp, min_temp);

					int endhour = endLocalTime.getHourOfDay();
					int endminute = endLocalTime.getMinuteOfHour();

					String myEndtime_temp = String.format("%02d:%02d h", endhour, endminute);

					// If all seven days are set, the toggles keep their layout state. Otherwise a
					// day is only ever unchecked here, never checked. The toggles mirror the field
					// only when they start out checked.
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

					long timeDifference = endTime - startTime;

					// An end before the start means the window runs past midnight, so one day
					// (86400000 ms) is added. Example: 22:00 to 06:00 gives -57600000 + 86400000 =
					// 28800000 ms, shown as 08:00 h. Equal start and end give 00:00 h.
					if (timeDifference < 0) {
						timeDifference = timeDifference + 24 * 60 * 60 * 1000;
					}
					// Modulo 24 keeps the shown duration under one day.
					long minute = (timeDifference / (1000 * 60)) % 60;
					long hour = (timeDifference / (1000 * 60 * 60)) % 24;

					String timeDiffence = String.format("%02d:%02d h", hour, minute);

					if (activated.contains("1")) {
						iv_rule_time.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
						tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
					} else {
						iv_rule_time.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
						tv_number.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
					}

					tv_rule_time.setText(context.getString(R.string.str_rule_time2) + "\n" + context.getString(R.string.str_set_start_time2)
							+ " " + myStartime_temp + "\n" + context.getString(R.string.str_set_end_time2) + " " + myEndtime_temp + "\n"
							+ context.getResources().getString(R.string.str_duration) + " " + timeDiffence);

					tv_status_starttime.setText(myStartime_temp);
					tv_status_endtime.setText(myEndtime_temp);

				}

				// Listeners are attached only after every toggle and seek bar of this row already
				// shows its stored value. The setChecked and setProgress calls above therefore
				// fire none of them, and nothing is written back while the list is built.
				ib_online_interval_minus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Down 10 minutes, floored at 30. With the plus button, the interval stays
						// within 30 to 720 minutes.
						onlineInterval -= 10;
						if (onlineInterval < 30) {
							onlineInterval = 30;
						}
						sb_online_interval.setProgress(onlineInterval);
						sb_online_interval.setSecondaryProgress(onlineInterval);

						String _onlineInterval = String.valueOf(onlineInterval);

						rules_database = new RulesDatabaseHandler(context, null, null, 1);

						// Reloads the row by its ID and writes the whole row back with only the
						// interval changed.
						int position = myRules.getID();
						Rules myRule = rules_database.getRules(position);
						myRule.setStartTime(_onlineInterval);
						rules_database.updateRules(myRule);

						// The service is restarted only for an active rule, and only when
						// isServiceExisted returns non-null for this service class name.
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
						// Up 10 minutes, capped at 720.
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
						return true;
					}
				});

				ib_online_duration_minus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Down one minute, floored at 1. With the plus button, the duration stays
						// within 1 to 60 minutes.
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
						// Up one minute, capped at 60.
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

						myPickerStartTime = 0;

						String start_time = myRules.getStartTime();
						long startTime = Long.valueOf(start_time);

						int min_temp = (int) (startTime / (1000 * 60) % 60);
						int hour_temp = (int) (startTime / (1000 * 60 * 60) % 24);

						rules_database = new RulesDatabaseHandler(context, null, null, 1);

						int position = myRules.getID();
						Rules myRule = rules_database.getRules(position);
						// The end time is read from the database, not from the row as loaded. It
						// is kept in endTimeInMillies before the dialog opens, so the duration can
						// be computed once a start is chosen.
						String end_time = myRule.getEndTime();

						String[] endtimeArray = end_time.split("\\*");
						long endTime = Long.valueOf(endtimeArray[0]);

						int min2_temp = (int) (endTime / (1000 * 60) % 60);
						int hour2_temp = (int) (endTime / (1000 * 60 * 60) % 24);

						String myEndtime_temp = String.format("%02d:%02d h", hour2_temp, min2_temp);

						myEndTime = new LocalTime(hour2_temp, min2_temp);

						endTimeInMillies = myEndTime.getMillisOfDay();

						// The 24-hour picker is preset to the stored start time. Nothing is
						// written unless a time is set.
						myTimePicker = new TimePickerDialog(context, AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

								myPickerStartTime = selectedHour * 60 + selectedMinute;
								myPickerStartHour = selectedHour;
								myPickerStartMinute = selectedMinute;

								myStartTime = new LocalTime(selectedHour, selectedMinute);

								startTimeInMillies = myStartTime.getMillisOfDay();

								timeDifference = endTimeInMillies - startTimeInMillies;

								if (timeDifference < 0) {
									timeDifference = timeDifference + 24 * 60 * 60 * 1000;
								}
								long minute = (timeDifference / (1000 * 60)) % 60;
								long hour = (timeDifference / (1000 * 60 * 60)) % 24;

								String timeDiffence = String.format("%02d:%02d h", hour, minute);

								String myStartime_temp = String.format("%02d:%02d h", myPickerStartHour, myPickerStartMinute);

								tv_status_starttime.setText(myStartime_temp);

								// The start is stored as millis of day. Example: 07:15 is 7 *
								// 3600000 + 15 * 60000 = 26100000.
								String _startTime = String.valueOf(startTimeInMillies);

								rules_database = new RulesDatabaseHandler(context, null, null, 1);

								int position = myRules.getID();
								Rules myRule = rules_database.getRules(position);
								myRule.setStartTime(_startTime);
								rules_database.updateRules(myRule);

								tv_rule_time.setText(context.getString(R.string.str_rule_time2) + "\n" + context.getString(R.string.str_set_start_time2)
										+ " " + myStartime_temp + "\n" + context.getString(R.string.str_set_end_time2) + " " + myEndtime_temp
										+ "\n" + context.getResources().getString(R.string.str_duration) + " " + timeDiffence);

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
						myPickerEndTime = 0;

						rules_database = new RulesDatabaseHandler(context, null, null, 1);

						int position = myRules.getID();
						Rules myRule = rules_database.getRules(position);
						// The start time is read from the database so the new duration is measured
						// against the saved start.
						String start_time = myRule.getStartTime();
						long startTime = Long.valueOf(start_time);

						int min_temp = (int) (startTime / (1000 * 60) % 60);
						int hour_temp = (int) (startTime / (1000 * 60 * 60) % 24);

						String myStarttime_temp = String.format("%02d:%02d h", hour_temp, min_temp);

						myStartTime = new LocalTime(hour_temp, min_temp);

						startTimeInMillies = myStartTime.getMillisOfDay();

						// The picker is preset from the end time of the row as loaded.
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

								// Rebuilds the whole end field: the new end millis, then the seven
								// day flags from the toggles and their count.
								String _endTime = String.valueOf(endTimeInMillies);

								// The number of set days becomes the ninth field.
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

						CharSequence[] items = { context.getString(R.string.str_change_name), context.getString(R.string.str_delete_rule) };
						LayoutInflater factory = LayoutInflater.from(context);

						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setCancelable(true);

						builder.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int item) {
								// Item indexes follow the order of items: 0 renames, 1 deletes.
								if (item == 0) {
									String rule_name = myRules.getRuleName();
									renameRuleAlert(rule_name, myRules, tv_rulename);
								}
								if (item == 1) {
									// Screen and go-online rules cannot be deleted from this menu;
									// only other types reach the delete branch.
									if (myRules.getRuleType().equals(RULE_SCREEN_ON_OFF) | myRules.getRuleType().equals(RULE_GO_ONLINE)) {
										Toast.makeText(context, context.getString(R.string.str_cannot_delete), Toast.LENGTH_LONG).show();
									} else {
										rules_database.deleteResult(myRules);
										deleteRule = true;
										// The row is deleted first. After 500 ms, deleteRuleView
										// and setMyRules run on the instance from
										// FirstFragment.getInstance().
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
						// Same digit encoding as at load. The arrow flag 80000000 is added only
						// when the arrow is being checked. With no flag set the value is "0".
						// Unlike the other toggles, this one does not restart the service.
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
						// With no network selected the rule cannot be activated. Unchecking the
						// toggle here calls this listener once more with isChecked false. That
						// call sees zero again, and setChecked(false) on an already unchecked
						// toggle fires nothing, so the chain stops there.
						if (nets == 0) {

							Toast.makeText(context, context.getString(R.string.str_no_condition), Toast.LENGTH_SHORT).show();

							startAmimTranslateZoom(iv_wlan);
							startAmimTranslateZoom(iv_mobile);
							startAmimTranslateZoom(iv_bluetooth);
							startAmimTranslateZoom(iv_sync);
							tb_rule_activated.setChecked(false);

						} else {

							// Uses the handler last stored in rules_database instead of opening a
							// new one. The stored flag is "1" or "0", matching the contains("1")
							// test used at load.
							int position = myRules.getID();
							Rules myRule = rules_database.getRules(position);

							if (isChecked) {

								myRule.setActivated("1");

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

						rules_database = new RulesDatabaseHandler(context, null, null, 1);

						int position = myRules.getID();
						Rules myRule = rules_database.getRules(position);

						// Built from all four toggles, which already show the new state of the one
						// that fired.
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
						// With all four networks off, the rule is switched off too, and unchecking
						// tb_rule_activated also runs that toggle's own listener. Only the arrow
						// flag can remain, stored as 80000000; otherwise "0" is stored.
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
							// The arrow flag keeps its own digit next to the network digits.
							if (tb_rule_arrow.isChecked()) {
								nets += 80000000;
							}
							_net = Integer.toString(nets);
						}

						myRule.setNets(_net);
						rules_database.updateRules(myRule);

						// The icon colour follows this toggle only; the database write above has
						// already happened.
						if (isChecked) {
							iv_wlan.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
						} else {
							iv_wlan.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
						}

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
						rules_database = new RulesDatabaseHandler(context, null, null, 1);

						int position = myRules.getID();
						Rules myRule = rules_database.getRules(position);

						// Only the end millis comes from the row as loaded. The seven day flags
						// and their count are rebuilt from the current toggles.
						String[] saveendtimeArray = myRules.getEndTime().split("\\*");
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
						// The count of set days goes last; at load, index 8 is compared with "7".
						_endTime += "*" + check_all_days;

						// With no day left, the rule is switched off through its toggle, which
						// runs that toggle's listener.
						if (check_all_days == 0) {
							tb_rule_activated.setChecked(false);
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

				// ######## Monday Button END ########

				// ######## Tuesday Button START ########

				tb_tuesday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						rules_database = new RulesDatabaseHandler(context, null, null, 1);

						int position = myRules.getID();
						Rules myRule = rules_database.getRules(position);

						String[] saveendtimeArray = myRules.getEndTime().split("\\*");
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
						rules_database = new RulesDatabaseHandler(context, null, null, 1);

						int position = myRules.getID();
						Rules myRule = rules_database.getRules(position);

						String[] saveendtimeArray = myRules.getEndTime().split("\\*");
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
						rules_database = new RulesDatabaseHandler(context, null, null, 1);

						int position = myRules.getID();
						Rules myRule = rules_database.getRules(position);

						String[] saveendtimeArray = myRules.getEndTime().split("\\*");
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
						rules_database = new RulesDatabaseHandler(context, null, null, 1);

						int position = myRules.getID();
						Rules myRule = rules_database.getRules(position);

						String[] saveendtimeArray = myRules.getEndTime().split("\\*");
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
							myRule.setActivated("1");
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
						rules_database = new RulesDatabaseHandler(context, null, null, 1);

						int position = myRules.getID();
						Rules myRule = rules_database.getRules(position);

						String[] saveendtimeArray = myRules.getEndTime().split("\\*");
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
							myRule.setActivated("1");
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
						rules_database = new RulesDatabaseHandler(context, null, null, 1);

						int position = myRules.getID();
						Rules myRule = rules_database.getRules(position);

						String[] saveendtimeArray = myRules.getEndTime().split("\\*");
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
							myRule.setActivated("1");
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
					// The first row fades in at once. Row n waits 200 * n ms, so the third row
					// starts after 600 ms.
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

				// One flag per row built so far; only the array from the last iteration survives
				// in the listener.
				boolean[] myAnim = new boolean[count];

				// Each row sets this listener again, and setOnTouchListener replaces the previous
				// one. Only the listener from the last row stays, with an array sized to the full
				// row count. It reads the static count when a touch arrives.
				sv_rules.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {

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
										// A row fades in when it is visible and 2 to 24 percent of
										// it shows. Once flagged, the next visible pass clears the
										// flag so the row can fade in again.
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

						// Returning false leaves the event to the ScrollView, so scrolling itself
						// is not affected.
						return false;
					}
				});
			}
			setMyStatus();
			// Called only after all rows have been added.
			swipeLayout.setRefreshing(false);
		}
	}

}
