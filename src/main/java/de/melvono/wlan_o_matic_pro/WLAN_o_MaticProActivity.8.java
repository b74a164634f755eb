package de.melvono.wlan_o_matic_pro;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;
import org.joda.time.LocalTime;

/**
 * Hosts the rule editor. Its views are held in static fields, so they can be reached without a
 * fragment instance. They stay null until SecondFragment has created its view.
 */
public class WLAN_o_MaticProActivity extends FragmentActivity {
	/**
	 * The listeners below read resources through this, so it must be set before any toggle or
	 * picker fires.
	 */
	static public Context context = null;
	static ScrollView sv_rules = null;

	// ToggleButton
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

	// EditText
	public static EditText ed_newrulename = null;
	
	// TextView
	public static TextView tv_current_position_sd = null;
	public static TextView tv_new_position_sd = null;
	public static TextView tv_current_position = null;
	public static TextView tv_new_position = null;
	
	public static TextView tv_start_time = null;
	public static TextView tv_end_time = null;
	public static TextView tv_start_and_endtime = null;

	// Map
	public static SlidingDrawer sd_map = null;
	/**
	 * Milliseconds since midnight for the chosen start and end, or -1 until a picker sets them.
	 * Being static, these outlive a single fragment view.
	 */
	static long startTimeInMillies = -1;
	static long endTimeInMillies = -1;
	
	/**
	 * Read by the rules ScrollView touch listener. It is false only while the map drawer is open.
	 */
	static boolean scrollEnable = true;
	/**
	 * While this is false, most user edits switch the action bar into new-rule mode.
	 */
	static boolean new_rule_is_activ = false;

	// My ActionBar
	static ActionBar my_bar = null;

	// Button
	static Button bu_starttime = null;
	static Button bu_endtime = null;

	// ImageView
	static ImageView iv_rule_position = null;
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
	 * Minutes of the day, plus the last picked hour and minute. An hour of -1 means nothing has
	 * been picked yet. Inside SecondFragment these are hidden by fields with the same names.
	 */
	static int myPickerStartTime = 0;
	static int myPickerStartHour = -1;
	static int myPickerStartMinute = 0;
	
	static int myPickerEndTime = 0;
	static int myPickerEndHour = -1;
	static int myPickerEndMinute = 0;


	/**
	 * Builds the new-rule form. It wires the exclusive time and position rule types, the map
	 * drawer, the paired position toggles and the switch toggles.
	 */
	public static class SecondFragment extends Fragment {
		Context secondFragcontext;
		View v;
		LocalTime myStartTime = null;
		LocalTime myEndTime = null;

		TextView tv_map = null;
		/**
		 * Hides the activity's static sv_rules. The listeners in this fragment use this field.
		 */
		ScrollView sv_rules = null;
		
		TextView tv_location = null;
		TextView tv_time = null;
		Button bu_show_map = null;

		// ToggleButton
		static ToggleButton tb_wlan = null;
		static ToggleButton tb_bluetooth = null;
		static ToggleButton tb_mobile = null;
		static ToggleButton tb_sync = null;

		// ImageViews
		static ImageView iv_wlan = null;
		ImageView iv_bluetooth = null;
		ImageView iv_mobile = null;
		ImageView iv_sync = null;
		
		/**
		 * Milliseconds from start to end, wrapped into one day. It is recomputed each time a
		 * picker completes while the other end is set, and is -1 before that.
		 */
		long timeDifference = -1;
		
		/**
		 * These hide the activity's static fields of the same names, so the pickers here read and
		 * write the fragment's copies.
		 */
		int myPickerStartTime = 0;
		int myPickerStartHour = -1;
		int myPickerStartMinute = 0;
		
		int myPickerEndTime = 0;
		int myPickerEndHour = -1;
		int myPickerEndMinute = 0;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// container is dereferenced, so this fragment must be added into a parent view.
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

			// Detail sections start hidden and are revealed step by step as the user names the
			// rule and picks a type.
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

			// The toggles ending in 1 and in 2 form mirrored pairs, kept in step by the listeners
			// below.
			tb_current_position = (ToggleButton) v.findViewById(R.id.togglebutton_current_position1);
			tb_marker_position = (ToggleButton) v.findViewById(R.id.togglebutton_marker_position1);
			tv_new_position = (TextView) v.findViewById(R.id.textview_marker_position1);
			tv_current_position = (TextView) v.findViewById(R.id.textview_current_position1);
			
			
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
			
			// This placeholder also means "not yet chosen": the pickers test these texts for "--".
			tv_start_time.setText("--:-- h");
			tv_end_time.setText("--:-- h");
			

			// OnTouchListener for blocking scroll
			sv_rules.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true consumes the touch, so the form cannot scroll while the map
					// drawer is open.
					return !scrollEnable;
				}
			});

			sd_map.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

				@Override
				public void onDrawerOpened() {
					// While the map is shown, the action bar gets a back-style title and icon, and
					// menu entries are hidden. Form scrolling is blocked until the drawer closes.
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

					// Restores scrolling and whichever action bar matches the current editing
					// state.
					if (!sd_map.isOpened())
						scrollEnable = true;
					if (new_rule_is_activ)
						setNewRuleActionbar();
					else
						setNormalActionBar();
				}
			});

			initMapOSM(v);
			
			ed_newrulename.addTextChangedListener(new TextWatcher() {

				public void afterTextChanged(Editable s) {
					// Only the first non-empty name enters new-rule mode and reveals the rule-type
					// choice. Later edits change nothing here.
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

					// Time and position rules exclude each other. Unchecking tb_position below
					// fires its own listener, which runs its unchecked branch.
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
						ll_time.setVisibility(LinearLayout.GONE);
						startAmimFadeIn(ll_location_control);
						ll_location_control
								.setVisibility(LinearLayout.VISIBLE);

						iv_rule_time.setBackgroundColor(context.getResources()
								.getColor(R.color.light_grey));

						// The deactivation section stays visible only while some rule type is
						// still selected.
						if (!tb_position.isChecked()) {
							startAmimFadeOut(ll_which_deactivated);
							ll_which_deactivated
									.setVisibility(LinearLayout.GONE);
						}

					}

					if (!new_rule_is_activ)
						setNewRuleActionbar();

				}
			});

			tb_position
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {

							if (isChecked) {
								// position

								iv_rule_time.setBackgroundColor(context
										.getResources().getColor(R.color.light_grey));

								startAmimFadeOut(ll_time_control);

								// Fade out only sections that are actually shown, so hidden ones
								// are not animated.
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
								
								
								// setChecked notifies tb_time's listener only if its state really
								// changes.
								tb_time.setChecked(false);
								
								iv_rule_position.setBackgroundColor(context
										.getResources().getColor(
												R.color.light_blue));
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

							// Current position and marker exclude each other, and the drawer
							// copies follow. setChecked notifies only on a real change, so the
							// mirrored listeners stop after one round.
							if (tb_current_position.isChecked()) {
								tb_marker_position.setChecked(false);

								tb_marker_position_sd.setChecked(false);
								tb_current_position_sd.setChecked(true);
								
								if (!sd_map.isOpened())
									sd_map.animateOpen();
							} else {
								tb_current_position_sd.setChecked(false);
							}
							
							// The deactivation section appears only once a position source is
							// chosen under a position rule.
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

					if (tb_marker_position.isChecked()) {
						tb_current_position.setChecked(false);

						tb_current_position_sd.setChecked(false);
						tb_marker_position_sd.setChecked(true);
						
						
						if (!sd_map.isOpened())
						{
							// The hint is set only when this toggle is the one opening the drawer.
							tv_map.setText(context.getResources().getString(R.string.str_place_a_marker));
							sd_map.animateOpen();
						}
							
						
					} else
						tb_marker_position_sd.setChecked(false);

					if (!new_rule_is_activ)
						setNewRuleActionbar();
				}
			});

		
			tb_current_position_sd
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {

							 if (tb_current_position_sd.isChecked()) {
								 tv_map.setText(context.getResources().getString(R.string.str_place_a_marker));
								tb_marker_position.setChecked(false);
								tb_marker_position_sd.setChecked(false);
								 tb_current_position.setChecked(true);
							 } else
								 tb_current_position.setChecked(false);

							// While the drawer is open, its own action bar stays. The close
							// listener restores the right one afterwards.
							if (!new_rule_is_activ && !sd_map.isOpened())
								setNewRuleActionbar();
						}
					});

			tb_marker_position_sd
			.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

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
					if (tb_time.isChecked()) {
						if (!new_rule_is_activ)
							setNewRuleActionbar();

						// Cleared before the dialog is shown. If the dialog is dismissed without a
						// choice, it stays 0.
						myPickerStartTime = 0;  

						LocalTime mcurrentTime = new LocalTime(LocalTime.now());

						int hour = mcurrentTime.getHourOfDay();
						int minute = mcurrentTime.getMinuteOfHour();

						// Preselects the last chosen start time, or else the current time.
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

										// Minutes since midnight, e.g. 07:30 gives 450. It is used
										// to test start and end for equality.
										myPickerStartTime = selectedHour * 60
												+ selectedMinute;
										
										myPickerStartHour = selectedHour;
										myPickerStartMinute = selectedMinute;
										myStartTime=new LocalTime(selectedHour, selectedMinute);
										startTimeInMillies=myStartTime.getMillisOfDay();
										String endminute,startminute,timeDiffence = null;
										
										// A duration needs both ends. Without an end time,
										// timeDiffence stays null.
										if (myEndTime != null){
										// Example of the wrap: start 22:00 and end 06:00 give
										// 21600000 - 79200000 = -57600000. Adding 86400000 gives
										// 28800000 ms, shown as "08:00 h".
										timeDifference=(endTimeInMillies-startTimeInMillies);
										
										// wrap past midnight
										if(timeDifference<0)
											  timeDifference=timeDifference+ (1000 * 60 * 60 * 24);
										  
										  // Whole minutes within the hour and whole hours, e.g.
										  // 5400000 ms gives 30 and 1.
										  long minute= (timeDifference / (1000 * 60) % 60);
										  
										  long hour=(timeDifference / (1000 * 60 *60) % 24);
										  
										  timeDiffence=String.format("%02d:%02d h", hour,minute);
										}

										// Pads the minute to two digits, e.g. 7 becomes "07". The
										// hour is not padded, so the text reads 9:07 h.
										if(myPickerStartMinute <10)
										startminute="0"+getStringFromInt(selectedMinute);
										else
											startminute=getStringFromInt(selectedMinute);
										
										tv_start_time.setText(selectedHour + ":"+ startminute + " h");

										// Equal start and end, compared as minutes of the day, get
										// a warning instead of a summary.
										if (myPickerStartTime == myPickerEndTime) {
											
											
											tv_start_and_endtime.setTextColor(context.getResources().getColor(R.color.orange));
											tv_start_and_endtime.setText(context.getResources().getString(R.string.str_time_are_equal));
										} else {												
											 // While the end time still shows the placeholder,
											 // only a prompt is shown.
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

											
											// Posted so the scroll runs after the newly shown
											// section has been laid out.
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
						mTimePicker.setTitle(context.getResources().getString(R.string.str_set_start_time));
						mTimePicker.show();
					}
				}
			});

			bu_endtime.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (tb_time.isChecked()) {

						if (!new_rule_is_activ)
							setNewRuleActionbar();

						// Cleared before the dialog is shown. If the dialog is dismissed without a
						// choice, it stays 0.
						myPickerEndTime = 0;

						LocalTime mcurrentTime = new LocalTime(LocalTime.now());

						int hour = mcurrentTime.getHourOfDay();
						int minute = mcurrentTime.getMinuteOfHour();
						
						// Preselects the last chosen end time, or else the current time.
						if (myPickerEndHour != -1) {
							hour = myPickerEndHour;
							minute = myPickerEndMinute;
						}
						
						TimePickerDialog mTimePicker;
						mTimePicker = new TimePickerDialog(secondFragcontext,
								AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
									@Override
									public void onTimeSet(TimePicker timePicker,
											int selectedHour, int selectedMinute) {

										myPickerEndTime = selectedHour * 60
												+ selectedMinute;

										myPickerEndHour = selectedHour;
										myPickerEndMinute = selectedMinute;
										 myEndTime=new LocalTime(selectedHour, selectedMinute);
										 endTimeInMillies=myEndTime.getMillisOfDay();
										 
										 String endminute,startminute,timeDiffence = null;
											
											if (myStartTime != null){
											 // Same one-day wrap as the start picker: the end
											 // before the start means the window crosses midnight.
											 timeDifference=(endTimeInMillies-startTimeInMillies);
											  
											  // wrap past midnight
											  if(timeDifference<0)
												  timeDifference=timeDifference+ (1000 * 60 * 60 * 24);
											  
											 long minute= (timeDifference / (1000 * 60) % 60);
											  
											  long hour=(timeDifference / (1000 * 60 *60) % 24);
											  
											  timeDiffence=String.format("%02d:%02d h", hour,minute);
									 
											}
											
											// Pads the minute to two digits, e.g. 5 becomes "05".
											if(myPickerEndMinute <10)
												endminute="0"+getStringFromInt(myPickerEndMinute);
												else
													endminute=getStringFromInt(myPickerEndMinute);
												 
											tv_end_time.setText(selectedHour+ ":"+ endminute + " h");

										if (myPickerStartTime == myPickerEndTime) {
											
											tv_start_and_endtime.setTextColor(context.getResources().getColor(R.color.orange));
											tv_start_and_endtime.setText(context.getResources().getString(R.string.str_time_are_equal));
										} else {
											if(tv_end_time.getText().toString().contains("--")){
												tv_start_and_endtime.setTextColor(context.getResources().getColor(R.color.orange));
												tv_start_and_endtime.setText(context.getResources().getString(R.string.str_set_endtime));
											}
										
											
										}
										
										// The missing-start prompt is checked last, so it replaces
										// any message set just above it.
										if(tv_start_time.getText().toString().contains("--")){
											tv_start_and_endtime.setTextColor(context.getResources().getColor(R.color.orange));
											tv_start_and_endtime.setText(context.getResources().getString(R.string.str_set_starttime));
									 }
										 else 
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
						mTimePicker.setTitle(context.getResources().getString(R.string.str_set_end_time));
						mTimePicker.show();
					}
				}
			});

			// Any switch change enters new-rule mode. The icon background shows the state: light
			// blue when on, light grey when off.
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

		
	}

}
