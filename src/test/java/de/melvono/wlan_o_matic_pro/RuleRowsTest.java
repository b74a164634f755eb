/*
 * Robolectric tests that click through the rows of the rules list in the started activity, then
 * check both the row on screen and the rule read back with AppHost.storedRules. Before each test
 * the activity's statics are reset and the app is started through AppHost.startApp. A view of a
 * row is found by walking a freshly inflated listview_rules beside the live row, so any change to
 * that layout's tree shape changes every lookup. Where a test writes rules to the database
 * directly, it then clicks the refresh menu item so the list is rebuilt before the rows are used.
 */
package de.melvono.wlan_o_matic_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The rows of the rules list. The seeded rules are row 0 screen ("81"), row 1 go-online
 * (120/10, "4321") and row 2 night shutdown (23:30-06:00 every day, "4321"), all inactive.
 */
@RunWith(RobolectricTestRunner.class)
public class RuleRowsTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Kept so tests can click the refresh menu item after changing rules in the database directly.
	 */
	private WLAN_o_MaticProActivity activity;

	@Before
	public void startTheApp() {
		// Statics outlive a test in Robolectric as they would not outlive a process.
		WLAN_o_MaticProActivity.SHOW_WELCOME = false;
		WLAN_o_MaticProActivity.new_rule_is_activ = false;
		WLAN_o_MaticProActivity.AUTOLEARN = true;
		// The same interval and duration, 120 and 10, that the seeded go-online row carries.
		WLAN_o_MaticProActivity.onlineInterval = 120;
		WLAN_o_MaticProActivity.onlineDuration = 10;
		activity = AppHost.startApp().get();
	}

	/**
	 * Writes a changed rule through a new handler; callers then click refresh so the rows are
	 * rebuilt from the stored data.
	 */
	private void store(Rules rule) {
		new RulesDatabaseHandler(app, null, null, 1).updateRules(rule);
	}

	/**
	 * Every view of a row has the row index as its id, so a view is found by its place in a fresh
	 * listview_rules.
	 */
	private View row(int row, int id) {
		// Rows are the direct children of the static ll_rules_list in list order, so row 2 is the
		// third rule.
		View view = WLAN_o_MaticProActivity.ll_rules_list.getChildAt(row);
		// The template is inflated without a parent on each call and serves only for its ids; the
		// view returned always comes from the live row.
		return samePlace(LayoutInflater.from(app).inflate(R.layout.listview_rules, null), view, id);
	}

	/**
	 * Walks template and live row in step, depth first in child order, and returns the live view
	 * at the same child path as the first template view whose id matches, or null if none does;
	 * the live row is expected to mirror the template's tree.
	 */
	private static View samePlace(View template, View view, int id) {
		if (template.getId() == id)
			return view;
		if (template instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) template).getChildCount(); i++) {
				// The i-th template child is paired with the i-th live child, so the search
				// follows the same path in both trees.
				View found = samePlace(((ViewGroup) template).getChildAt(i), ((ViewGroup) view).getChildAt(i), id);
				if (found != null)
					return found;
			}
		return null;
	}

	private String rowText(int row, int id) {
		return ((TextView) row(row, id)).getText().toString();
	}

	@Test
	public void activateDeactivateAndNetsRestartTheRunningService() {
		// Makes ActivityManager report the service as running; clearing the started services
		// leaves only the starts caused by the clicks below.
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, WLAN_o_Matic_Services.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(info));
		ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
		host.clearStartedServices();

		// Turning row 0 on stores activated 1 and starts the service.
		row(0, R.id.togglebutton_mainrule).performClick();
		assertEquals("1", AppHost.storedRules().get(0).getActivated());
		assertEquals(WLAN_o_Matic_Services.class.getName(), host.getNextStartedService().getComponent().getClassName());
		row(0, R.id.togglebutton_mainrule).performClick();
		assertEquals("0", AppHost.storedRules().get(0).getActivated());

		row(0, R.id.togglebutton_mainrule).performClick();
		// WLAN was row 0's only net: turning it off leaves no condition, so the rule is switched
		// off with a toast and its nets drop to 80000000.
		row(0, R.id.togglebutton_wlan).performClick();
		assertTrue(ShadowToast.showedToast(app.getString(R.string.str_disable_rule)));
		assertEquals("0", AppHost.storedRules().get(0).getActivated());
		assertEquals("80000000", AppHost.storedRules().get(0).getNets());

		// With no net chosen, activation is refused: a toast, the toggle flips back and storage
		// keeps 0.
		row(0, R.id.togglebutton_mainrule).performClick();
		assertEquals(app.getString(R.string.str_no_condition), ShadowToast.getTextOfLatestToast());
		assertFalse(((ToggleButton) row(0, R.id.togglebutton_mainrule)).isChecked());
		assertEquals("0", AppHost.storedRules().get(0).getActivated());

		// Adding the Bluetooth and data sync nets is stored as 80004020.
		row(0, R.id.togglebutton_bluetooth).performClick();
		row(0, R.id.togglebutton_rule_sync).performClick();
		assertEquals("80004020", AppHost.storedRules().get(0).getNets());
	}

	@Test
	public void renameAndDeleteButNotTheScreenOrGoOnlineRule() {
		// Item 0 of the row's menu dialog renames, item 1 deletes.
		row(2, R.id.button_main).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText name = (EditText) rename.findViewById(R.id.edittext_newname);
		// A name of only a space counts as empty: a toast appears and the same dialog is used for
		// the next try.
		name.setText(" ");
		rename.findViewById(R.id.button_yes).performClick();
		assertEquals(app.getString(R.string.str_please_enter_a_name), ShadowToast.getTextOfLatestToast());
		name.setText("Weekend");
		rename.findViewById(R.id.button_yes).performClick();
		assertFalse(rename.isShowing());
		assertEquals("Weekend", AppHost.storedRules().get(2).getRuleName());
		assertEquals("Weekend", rowText(2, R.id.textview_rulename));

		// Rows 0 and 1, the screen and go-online rules, refuse deletion with a toast.
		for (int r = 0; r < 2; r++) {
			row(r, R.id.button_main).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			assertEquals(app.getString(R.string.str_cannot_delete), ShadowToast.getTextOfLatestToast());
		}
		row(2, R.id.button_main).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Idles 1 s before checking; then the database and the list each hold two rules.
		AppHost.idle(1000);
		assertEquals(2, AppHost.storedRules().size());
		assertEquals(2, WLAN_o_MaticProActivity.ll_rules_list.getChildCount());
	}

	@Test
	public void expandArrowShowsTheRowAndIsStored() {
		// Row 1 starts collapsed.
		assertEquals(View.GONE, row(1, R.id.linearlayout_rule_arrow).getVisibility());
		row(1, R.id.togglebutton_rule_arrow).performClick();
		assertEquals(View.VISIBLE, row(1, R.id.linearlayout_rule_arrow).getVisibility());
		// Opening stores the nets with a leading 8, padded with zeros to eight characters: 4321
		// becomes 80004321; closing, after the idle, gives back 4321.
		assertEquals("80004321", AppHost.storedRules().get(1).getNets());
		row(1, R.id.togglebutton_rule_arrow).performClick();
		AppHost.idle(1000);
		assertEquals(View.GONE, row(1, R.id.linearlayout_rule_arrow).getVisibility());
		assertEquals("4321", AppHost.storedRules().get(1).getNets());
	}

	/**
	 * Sets the time on the newest dialog, which must be the TimePickerDialog just opened, and
	 * presses its positive button so the time reaches the row's listener.
	 */
	private static void pickTime(int hour, int minute) {
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void timeRuleStartEndAndWeekdaysAreStored() {
		row(2, R.id.button_status_starttime).performClick();
		// The picker opens at the stored start hour, 23 for the seeded 23:30.
		assertEquals(23, shadowOf((TimePickerDialog) ShadowDialog.getLatestDialog()).getHourOfDay());
		pickTime(7, 15);
		// Start time is stored as milliseconds after midnight: 7 × 3600000 + 15 × 60000 =
		// 26100000.
		assertEquals("26100000", AppHost.storedRules().get(2).getStartTime());
		assertEquals("07:15 h", rowText(2, R.id.textview_status_starttime));

		row(2, R.id.button_status_endtime).performClick();
		pickTime(18, 0);
		// End time holds milliseconds after midnight, 18 × 3600000 = 64800000, then seven weekday
		// flags from Monday to Sunday and the number of days set.
		assertEquals("64800000*1*1*1*1*1*1*1*7", AppHost.storedRules().get(2).getEndTime());
		// The shown length is end minus start: 18:00 − 07:15 = 10:45 h.
		assertTrue(rowText(2, R.id.textview_rule_time).endsWith("10:45 h"));

		row(2, R.id.togglebutton_tuesday).performClick();
		// Unchecking Tuesday clears the second flag and drops the count from 7 to 6.
		assertEquals("64800000*1*0*1*1*1*1*1*6", AppHost.storedRules().get(2).getEndTime());
	}

	@Test
	public void uncheckingTheLastWeekdayDeactivatesTheStoredRule() {
		row(2, R.id.togglebutton_mainrule).performClick();
		// Monday is unchecked last, so the rule goes off when whichever day remains last is
		// unchecked, not only the first day.
		for (int day : new int[] { R.id.togglebutton_tuesday, R.id.togglebutton_wednesday, R.id.togglebutton_thursday,
				R.id.togglebutton_friday, R.id.togglebutton_saturday, R.id.togglebutton_sunday, R.id.togglebutton_monday })
			row(2, day).performClick();
		assertEquals("0", AppHost.storedRules().get(2).getActivated());

		// Friday checked, the rule reactivated, then Friday unchecked again: removing the only day
		// turns the rule off once more.
		row(2, R.id.togglebutton_friday).performClick();
		row(2, R.id.togglebutton_mainrule).performClick();
		row(2, R.id.togglebutton_friday).performClick();
		assertEquals("0", AppHost.storedRules().get(2).getActivated());
	}

	@Test
	public void renameKeepsTheRowsEarlierChanges() {
		// Activation, a new start time and an unchecked Sunday all come before the rename and must
		// survive it.
		row(2, R.id.togglebutton_mainrule).performClick();
		row(2, R.id.button_status_starttime).performClick();
		pickTime(21, 45);
		row(2, R.id.togglebutton_sunday).performClick();
		row(2, R.id.button_main).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.edittext_newname)).setText("Late night");
		rename.findViewById(R.id.button_yes).performClick();

		Rules night = AppHost.storedRules().get(2);
		assertEquals("Late night", night.getRuleName());
		assertEquals("1", night.getActivated());
		// 21:45 = 21 × 3600000 + 45 × 60000 = 78300000; the end keeps 06:00 = 21600000, with
		// Sunday's flag, the last, at 0 and six days.
		assertEquals("78300000", night.getStartTime());
		assertEquals("21600000*1*1*1*1*1*1*0*6", night.getEndTime());
	}

	@Test
	public void goOnlineIntervalAndDurationStepFromTheStoredValueWithinTheirBounds() {
		// Go-online rules keep the interval in the start time and the duration in the end time; 40
		// and 2 make each step visible.
		Rules online = AppHost.storedRules().get(1);
		online.setStartTime("40");
		online.setEndTime("2");
		store(online);
		// Refresh rebuilds the rows from storage, so the buttons start from 40 and 2.
		shadowOf(activity).clickMenuItem(R.id.refresh);

		// One step of 10 takes 40 to 30, the floor; a second press stays at 30.
		row(1, R.id.imagebutton_online_interval_minus).performClick();
		assertEquals("30", AppHost.storedRules().get(1).getStartTime());
		row(1, R.id.imagebutton_online_interval_minus).performClick();
		assertEquals("30", AppHost.storedRules().get(1).getStartTime());
		View plus = row(1, R.id.imagebutton_online_interval_plus);
		// 70 steps of 10 from 30 would reach 730, so the interval is held at its ceiling of 720.
		for (int i = 0; i < 70; i++)
			plus.performClick();
		assertEquals("720", AppHost.storedRules().get(1).getStartTime());
		assertEquals(app.getString(R.string.str_online_interval) + " 720 " + app.getString(R.string.str_minutes),
				rowText(1, R.id.textview_online_interval));

		// Duration steps by 1: 2 to 1, then held at its floor of 1; 60 presses would reach 61 and
		// stop at 60.
		row(1, R.id.imagebutton_online_duration_minus).performClick();
		assertEquals("1", AppHost.storedRules().get(1).getEndTime());
		row(1, R.id.imagebutton_online_duration_minus).performClick();
		assertEquals("1", AppHost.storedRules().get(1).getEndTime());
		plus = row(1, R.id.imagebutton_online_duration_plus);
		for (int i = 0; i < 60; i++)
			plus.performClick();
		assertEquals("60", AppHost.storedRules().get(1).getEndTime());
	}

	@Test
	public void positionRowShowsLatitudeAndLongitude() {
		// A position rule, type 3, with 13.4 as its seventh argument and 52.5 as its eighth; after
		// the refresh it is row 3.
		new RulesDatabaseHandler(app, null, null, 1)
				.addRules(new Rules("Office", "-1", "-1", "3", "-1", "-1", "13.4", "52.5", "1", "1"));
		shadowOf(activity).clickMenuItem(R.id.refresh);
		// The eighth argument is shown as latitude and the seventh as longitude, each with six
		// decimals.
		assertEquals(app.getString(R.string.str_rule_location2) + "\n" + app.getString(R.string.str_lat) + " 52.500000\n"
				+ app.getString(R.string.str_lng) + " 13.400000", rowText(3, R.id.textview_cell_and_location));
	}
}
