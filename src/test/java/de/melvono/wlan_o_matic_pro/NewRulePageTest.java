/*
 * Robolectric tests of the new-rule page: saving time and position rules, the order of its checks,
 * and Cancel. The helpers open the page with the tab button, type a name, click, pick times, tap
 * Done or Cancel in the action bar, press back, send GPS fixes and touch the map. Each helper
 * idles the main looper afterwards so that posted work and timers run before the next step. Tests
 * check the stored rule fields, the list rows, the toasts and the reset form. The fixed phone
 * screen gives the map in the drawer a real size.
 */
package de.melvono.wlan_o_matic_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;
import android.widget.ToggleButton;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The new-rule page makes and saves time and position rules, and Cancel clears it.
 * A phone-sized screen, so that the map in the drawer has room for the marker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewRulePageTest {

	/**
	 * Resets the activity's static form state, such as times at -1 and no marker or positions,
	 * because a test that saved or cancelled must not leave it for the next one.
	 */
	@Before
	public void freshProcessDefaults() {
		// Statics outlive a test in Robolectric as they would not outlive a process.
		WLAN_o_MaticProActivity.SHOW_WELCOME = true;
		WLAN_o_MaticProActivity.new_rule_is_activ = false;
		WLAN_o_MaticProActivity.startTimeInMillies = -1;
		WLAN_o_MaticProActivity.endTimeInMillies = -1L;
		WLAN_o_MaticProActivity.myMarker = null;
		WLAN_o_MaticProActivity.myMarkerposition = null;
		WLAN_o_MaticProActivity.myPosition = null;
		WLAN_o_MaticProActivity.scrollEnable = true;
	}

	/** Starts the app and turns to the new-rule page with the tab button. */
	private static WLAN_o_MaticProActivity openNewRulePage() {
		WLAN_o_MaticProActivity activity = AppHost.startApp().get();
		activity.findViewById(R.id.button_tab_rules).performClick();
		AppHost.idle(1000);
		return activity;
	}

	private static void click(WLAN_o_MaticProActivity activity, int id) {
		activity.findViewById(id).performClick();
		AppHost.idle(500);
	}

	private static void type(WLAN_o_MaticProActivity activity, String name) {
		((TextView) activity.findViewById(R.id.edittext_rulename)).setText(name);
		AppHost.idle(500);
	}

	private static String text(WLAN_o_MaticProActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps a time button, sets the picker it shows and confirms with OK. */
	private static void pickTime(WLAN_o_MaticProActivity activity, int button, int hour, int minute) {
		click(activity, button);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Sets the picker and confirms with the positive button, so the activity's time listener
		// receives this hour and minute.
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(500);
	}

	/** Taps Done or Cancel in the action bar, which the user sees only while a rule is edited. */
	private static void actionBar(WLAN_o_MaticProActivity activity, int id) {
		View bar = activity.getActionBar().getCustomView();
		// Fails the test if the bar is hidden, instead of clicking a view the user could not
		// reach.
		assertEquals(View.VISIBLE, bar.getVisibility());
		bar.findViewById(id).performClick();
		AppHost.idle(1000);
	}

	private static void assertToast(WLAN_o_MaticProActivity activity, int text) {
		assertEquals(activity.getString(text), ShadowToast.getTextOfLatestToast());
	}

	private static void back(WLAN_o_MaticProActivity activity) {
		// Sends only the key-down event, which is what onKeyDown handles.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.idle(1000);
	}

	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** A GPS fix, as the device's location service delivers it. */
	private static void gpsFix(double latitude, double longitude) {
		// A GPS-provider fix stamped with the current time; simulateLocation delivers it to the
		// listeners registered with the location manager.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager()).simulateLocation(fix);
		AppHost.idle(1000);
	}

	private static MotionEvent touch(long down, int action, float x, float y) {
		// All events of one gesture share the down time; meta state 0 means no modifier keys.
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
	}

	/** A finger put down on the map and held past the long-press timeout. */
	private static long pressAndHold(MapView map, float x, float y) {
		long down = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, x, y));
		// Keeps the finger down 100 ms past the long-press timeout, so the long press fires before
		// any lift or move.
		AppHost.idle(ViewConfiguration.getLongPressTimeout() + 100);
		return down;
	}

	private static void lift(MapView map, long down, float x, float y) {
		map.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, x, y));
		AppHost.idle(500);
	}

	private static void assertAt(IGeoPoint expected, IGeoPoint actual) {
		// Compares whole micro-degrees, so coordinates that differ only in later digits of the
		// double still match.
		assertEquals(expected.getLatitudeE6(), actual.getLatitudeE6());
		assertEquals(expected.getLongitudeE6(), actual.getLongitudeE6());
	}

	@Test
	public void timeRuleIsSavedAndListed() {
		WLAN_o_MaticProActivity activity = openNewRulePage();
		type(activity, "Night");
		click(activity, R.id.togglebutton_rule_time);
		// 22:00 is stored as 79200000 ms and 6:30 as 23400000 ms. The span over midnight is 8 h
		// 30, which the summary shows as 08:30.
		pickTime(activity, R.id.button_starttime, 22, 0);
		pickTime(activity, R.id.button_endtime, 6, 30);
		assertEquals("22:00 h", text(activity, R.id.textview_starttime));
		assertEquals("6:30 h", text(activity, R.id.textview_endtime));
		assertTrue(text(activity, R.id.textview_startendtime).contains(" 22:00h "));
		assertTrue(text(activity, R.id.textview_startendtime).endsWith(" 08:30 h"));
		click(activity, R.id.togglebutton_monday);
		click(activity, R.id.togglebutton_wednesday);
		click(activity, R.id.togglebutton_sunday);
		// WLAN and Bluetooth are ticked; the assert below checks the nets value they produce.
		click(activity, R.id.togglebutton_wlan_01);
		click(activity, R.id.togglebutton_bluetooth_01);
		actionBar(activity, R.id.actionbar_done);

		List<Rules> rules = AppHost.storedRules();
		assertEquals(4, rules.size());
		Rules rule = rules.get(3);
		assertEquals("Night", rule.getRuleName());
		// Fields that a time rule does not use are stored as "-1".
		assertEquals("-1", rule.getCellid());
		assertEquals("2", rule.getRuleType());
		assertEquals("79200000", rule.getStartTime());
		// The end time is followed by seven day flags, Monday first, so Monday, Wednesday and
		// Sunday give 1*0*1*0*0*0*1, and then 3.
		assertEquals("23400000*1*0*1*0*0*0*1*3", rule.getEndTime());
		assertEquals("-1", rule.getLongitude());
		assertEquals("1", rule.getActivated());
		assertEquals("21", rule.getNets());
		// The seeded three rules plus the new one.
		assertEquals(4, WLAN_o_MaticProActivity.ll_rules_list.getChildCount());
		assertTrue(shadowOf(WLAN_o_MaticProActivity.ll_rules_list.getChildAt(3)).innerText().contains("Night"));
		// Saving ends edit mode.
		assertFalse(WLAN_o_MaticProActivity.new_rule_is_activ);

		// the saved rule's times are not taken for the next rule
		type(activity, "Night again");
		click(activity, R.id.togglebutton_rule_time);
		actionBar(activity, R.id.actionbar_done);
		assertToast(activity, R.string.str_no_starttime);
	}

	@Test
	public void timeRuleChecksRefuseInOrderAndEqualTimesWarn() {
		WLAN_o_MaticProActivity activity = openNewRulePage();
		type(activity, "Night");
		click(activity, R.id.togglebutton_rule_time);
		// A name of only a space counts as no name.
		type(activity, " ");
		actionBar(activity, R.id.actionbar_done);
		assertToast(activity, R.string.str_please_enter_a_name);

		type(activity, "Night");
		actionBar(activity, R.id.actionbar_done);
		assertToast(activity, R.string.str_no_starttime);

		pickTime(activity, R.id.button_starttime, 22, 0);
		actionBar(activity, R.id.actionbar_done);
		assertToast(activity, R.string.str_no_endtime);

		pickTime(activity, R.id.button_endtime, 22, 0);
		// Equal times only change the summary text. Saving then stops at the next check, the
		// missing days, so nothing is stored.
		assertEquals(activity.getString(R.string.str_time_are_equal), text(activity, R.id.textview_startendtime));
		actionBar(activity, R.id.actionbar_done);
		assertToast(activity, R.string.str_choose_a_day);
		assertEquals(3, AppHost.storedRules().size());
	}

	@Test
	public void positionRuleFromALongPressedAndDraggedMarkerIsSaved() {
		WLAN_o_MaticProActivity activity = openNewRulePage();
		// A fix before the page is used, so the map has an own position.
		gpsFix(52.52, 13.405);
		type(activity, "Home");
		click(activity, R.id.togglebutton_rulepos);
		click(activity, R.id.button_show_map);
		AppHost.idle(1000);
		// The position toggle and the map button open the sliding drawer that holds the map.
		assertTrue(WLAN_o_MaticProActivity.sd_map.isOpened());
		MapView map = (MapView) activity.findViewById(R.id.mapview_osm);

		float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
		// Long-pressing the map centre puts the marker on the point under the finger, ticks the
		// marker-position choice and shows its latitude to six decimals.
		lift(map, pressAndHold(map, x, y), x, y);
		assertAt(map.getProjection().fromPixels((int) x, (int) y), WLAN_o_MaticProActivity.myMarkerposition);
		assertTrue(((ToggleButton) activity.findViewById(R.id.togglebutton_marker_position1)).isChecked());
		assertTrue(text(activity, R.id.textview_marker_position1).contains(
				String.format("%.6f", WLAN_o_MaticProActivity.myMarkerposition.getLatitude())));

		// the marker's pin stands on the point; the finger takes its icon and drags it
		int icon = activity.getResources().getDrawable(R.drawable.marker).getIntrinsicHeight();
		// The marker's pin tip stands on the point, so the icon's middle is half its height
		// higher; the press starts there to grab the marker.
		long down = pressAndHold(map, x, y - icon / 2);
		map.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, x + 50, y));
		map.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, x + 100, y + 60));
		// Two moves and a lift at (x+100, y+60) drop the marker on the map point under that pixel,
		// which the second position text also shows.
		lift(map, down, x + 100, y + 60);
		IGeoPoint dropped = map.getProjection().fromPixels((int) x + 100, (int) y + 60);
		assertAt(dropped, WLAN_o_MaticProActivity.myMarkerposition);
		assertTrue(text(activity, R.id.textview_marker_position2).contains(
				String.format("%.6f", dropped.getLongitude())));

		// Back closes the map drawer and shows the choice of nets to switch off.
		back(activity);
		assertFalse(WLAN_o_MaticProActivity.sd_map.isOpened());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.linearlayout_which_deactivated).getVisibility());
		click(activity, R.id.togglebutton_wlan_01);
		click(activity, R.id.togglebutton_mobile_01);
		actionBar(activity, R.id.actionbar_done);

		List<Rules> rules = AppHost.storedRules();
		assertEquals(4, rules.size());
		Rules rule = rules.get(3);
		assertEquals("Home", rule.getRuleName());
		assertEquals("3", rule.getRuleType());
		// A position rule stores "-1" for both times and keeps the coordinates as Double.toString
		// values.
		assertEquals("-1", rule.getStartTime());
		assertEquals("-1", rule.getEndTime());
		assertEquals(Double.toString(dropped.getLongitude()), rule.getLongitude());
		assertEquals(Double.toString(dropped.getLatitude()), rule.getLatitude());
		assertEquals("1", rule.getActivated());
		assertEquals("301", rule.getNets());
		// Saving takes the marker off the map.
		assertFalse(map.getOverlays().contains(WLAN_o_MaticProActivity.myMarker));

		// the next position rule on the marker position has no marker yet
		type(activity, "Home again");
		click(activity, R.id.togglebutton_rulepos);
		// With no marker on the map, choosing the marker position and pressing Done is refused.
		click(activity, R.id.togglebutton_marker_position1);
		back(activity);
		actionBar(activity, R.id.actionbar_done);
		assertToast(activity, R.string.str_cannot_get_marker_position);
		assertEquals(4, AppHost.storedRules().size());
	}

	@Test
	public void thePausedAppStopsTheMapsOwnPositionUntilItResumes() {
		ActivityController<WLAN_o_MaticProActivity> app = AppHost.startApp();
		// The map's first overlay is its own-position overlay; pausing the app must switch it off
		// and resuming must switch it back on.
		MyLocationNewOverlay ownPosition = (MyLocationNewOverlay) ((MapView) app.get().findViewById(R.id.mapview_osm))
				.getOverlays().get(0);
		app.pause();
		assertFalse(ownPosition.isMyLocationEnabled());
		app.resume();
		assertTrue(ownPosition.isMyLocationEnabled());
	}

	@Test
	public void positionRuleChecksRefuseThenTheOwnPositionIsSaved() {
		WLAN_o_MaticProActivity activity = openNewRulePage();
		type(activity, "Home");
		// With both location providers off, ticking the position rule shows an alert. Its positive
		// button opens the system location settings.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		click(activity, R.id.togglebutton_rulepos);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Location Services Not Active", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(500);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		// GPS is turned back on so that the later checks get past the provider test.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		type(activity, "");
		actionBar(activity, R.id.actionbar_done);
		assertToast(activity, R.string.str_please_enter_a_name);

		type(activity, "Home");
		click(activity, R.id.togglebutton_marker_position1);
		back(activity);
		actionBar(activity, R.id.actionbar_done);
		// Choosing the marker position with no marker placed yet is refused with this toast.
		assertToast(activity, R.string.str_cannot_get_marker_position);

		click(activity, R.id.togglebutton_current_position1);
		back(activity);
		actionBar(activity, R.id.actionbar_done);
		// GPS is on but there has been no fix yet, so the own position is missing and nothing is
		// stored.
		assertToast(activity, R.string.str_cannot_get_own_position);
		assertEquals(3, AppHost.storedRules().size());

		gpsFix(52.52, 13.405);
		click(activity, R.id.togglebutton_sync);
		actionBar(activity, R.id.actionbar_done);
		Rules rule = AppHost.storedRules().get(3);
		assertEquals("3", rule.getRuleType());
		// After a fix, the own position is saved with the fix's coordinates.
		assertEquals(13.405, Double.parseDouble(rule.getLongitude()), 1e-6);
		assertEquals(52.52, Double.parseDouble(rule.getLatitude()), 1e-6);
		assertEquals("4000", rule.getNets());
	}

	@Test
	public void cancelClearsTheFormAndSavesNothing() {
		WLAN_o_MaticProActivity activity = openNewRulePage();
		type(activity, "Work");
		click(activity, R.id.togglebutton_rule_time);
		pickTime(activity, R.id.button_starttime, 8, 0);
		pickTime(activity, R.id.button_endtime, 17, 0);
		// Cancel throws away the name, the times and the time toggle.
		actionBar(activity, R.id.actionbar_cancel);

		assertEquals("", text(activity, R.id.edittext_rulename));
		assertEquals("--:-- h", text(activity, R.id.textview_starttime));
		assertEquals("--:-- h", text(activity, R.id.textview_endtime));
		assertEquals(activity.getString(R.string.str_no_start_and_endtime), text(activity, R.id.textview_startendtime));
		assertFalse(((ToggleButton) activity.findViewById(R.id.togglebutton_rule_time)).isChecked());
		// Cancel also hides the rule options and the action bar view and ends edit mode, without
		// writing to the database.
		assertEquals(View.GONE, activity.findViewById(R.id.linearlayout_which_rules).getVisibility());
		assertEquals(View.GONE, activity.getActionBar().getCustomView().getVisibility());
		assertFalse(WLAN_o_MaticProActivity.new_rule_is_activ);
		assertEquals(3, AppHost.storedRules().size());

		// the cancelled times are not taken for the next rule
		type(activity, "Work again");
		click(activity, R.id.togglebutton_rule_time);
		actionBar(activity, R.id.actionbar_done);
		assertToast(activity, R.string.str_no_starttime);
		assertEquals(3, AppHost.storedRules().size());
	}
}
