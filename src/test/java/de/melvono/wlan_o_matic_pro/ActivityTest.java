/*
 * Robolectric tests of the launcher activity, which is started through AppHost. Each test resets
 * the activity's statics first. It then drives the app with clicks, drawer item clicks, menu
 * items, back key events and main looper idling. Finally it checks the stored rules, dialogs,
 * toasts, the pager page and whether the activity finishes.
 */
package de.melvono.wlan_o_matic_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ToggleButton;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The activity: start, welcome dialog, tabs, drawer, options menu and back key. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTest {

	/**
	 * Runs before each test so that a flag set by one test does not change how the next one
	 * starts.
	 */
	@Before
	public void freshProcessDefaults() {
		// Statics outlive a test in Robolectric as they would not outlive a process.
		WLAN_o_MaticProActivity.SHOW_WELCOME = true;
		WLAN_o_MaticProActivity.new_rule_is_activ = false;
	}

	/**
	 * Reads all text under the dialog's root view. It is true only while the dialog is showing,
	 * has some text, and that text contains the given string resource.
	 */
	private static boolean showsText(Dialog dialog, int text) {
		return dialog.isShowing() && !shadowOf(dialog.getWindow().getDecorView().getRootView()).innerText().isEmpty()
				&& shadowOf(dialog.getWindow().getDecorView().getRootView()).innerText()
						.contains(dialog.getContext().getString(text));
	}

	@Test
	public void firstStartSeedsTheThreeDefaultRulesOnce() {
		// Runs a first start through to destroy, then reads the database directly. The first
		// seeded rule has type "4", the second type "5", and the third type "2".
		AppHost.startApp().pause().stop().destroy();
		List<Rules> rules = AppHost.storedRules();
		assertEquals(3, rules.size());
		assertEquals("4", rules.get(0).getRuleType());
		assertEquals("5", rules.get(1).getRuleType());
		assertEquals("120", rules.get(1).getStartTime());
		assertEquals("10", rules.get(1).getEndTime());
		assertEquals("2", rules.get(2).getRuleType());
		assertEquals("84600000", rules.get(2).getStartTime());

		// A second start on the same database must not seed again, so the count stays at 3.
		AppHost.startApp();
		assertEquals(3, AppHost.storedRules().size());
	}

	@Test
	public void welcomeDialogShowsUntilDontShowIsTicked() {
		AppHost.startApp();
		Dialog welcome = ShadowDialog.getLatestDialog();
		assertTrue(welcome.isShowing());
		((ToggleButton) welcome.findViewById(R.id.togglebutton_dont_show)).setChecked(true);
		// Ticking the toggle is enough to close the dialog within 300 ms, and it stores false
		// under SHOW_WELCOME in "preffile".
		AppHost.idle(300);
		assertFalse(welcome.isShowing());
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("preffile", 0)
				.getBoolean("SHOW_WELCOME", true));

		AppHost.startApp();
		// The next start opens no new dialog, so the latest dialog is still the old one.
		assertEquals(welcome, ShadowDialog.getLatestDialog());
	}

	@Test
	public void tabButtonsSwitchPages() {
		WLAN_o_MaticProActivity activity = AppHost.startApp().get();
		activity.findViewById(R.id.button_tab_settings).performClick();
		// Each tab click is followed by idling so the pager finishes switching. Settings is page
		// 2, rules is page 1 and status is page 0.
		AppHost.idle(1000);
		assertEquals(2, WLAN_o_MaticProActivity.mViewPager.getCurrentItem());
		activity.findViewById(R.id.button_tab_rules).performClick();
		AppHost.idle(1000);
		assertEquals(1, WLAN_o_MaticProActivity.mViewPager.getCurrentItem());
		// The active tab's text turns light blue.
		assertEquals(activity.getResources().getColor(R.color.light_blue),
				((Button) activity.findViewById(R.id.button_tab_rules)).getCurrentTextColor());
		activity.findViewById(R.id.button_tab_status).performClick();
		AppHost.idle(1000);
		assertEquals(0, WLAN_o_MaticProActivity.mViewPager.getCurrentItem());
	}

	@Test
	public void drawerOpensHelpInfoAndDisclaimerAndExitFinishes() {
		WLAN_o_MaticProActivity activity = AppHost.startApp().get();
		ListView drawer = (ListView) activity.findViewById(R.id.drawer);
		// Six rows, where position 0 is a header and cannot be clicked.
		assertEquals(6, drawer.getAdapter().getCount());
		assertFalse(drawer.getAdapter().isEnabled(0));

		// Drawer positions used here: 1 opens help, 2 opens info, 3 opens the disclaimer and 5
		// exits.
		drawer.performItemClick(null, 1, 1);
		assertTrue(showsText(ShadowDialog.getLatestDialog(), R.string.str_wlan_o_matic_discription));

		drawer.performItemClick(null, 2, 2);
		Dialog info = ShadowDialog.getLatestDialog();
		// The info dialog's link button starts a VIEW intent with a store address.
		info.findViewById(R.id.button_link4).performClick();
		Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://market.android.com/details?id=de.melvono.pingandtracepro", link.getDataString());

		drawer.performItemClick(null, 3, 3);
		assertTrue(showsText(ShadowDialog.getLatestDialog(), R.string.str_kaibits_software_disclaimer));

		drawer.performItemClick(null, 5, 5);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void optionsMenuNewRuleRefreshAndExit() {
		WLAN_o_MaticProActivity activity = AppHost.startApp().get();
		// The new-rule item sets the static flag and shows the action bar's custom Done/Cancel
		// view.
		shadowOf(activity).clickMenuItem(R.id.new_rule);
		assertTrue(WLAN_o_MaticProActivity.new_rule_is_activ);
		assertEquals(View.VISIBLE, activity.getActionBar().getCustomView().getVisibility());

		// Exit is refused while a new rule is open. It turns the pager to the rules page and warns
		// with a toast instead.
		shadowOf(activity).clickMenuItem(R.id.exit);
		assertFalse(activity.isFinishing());
		assertEquals(1, WLAN_o_MaticProActivity.mViewPager.getCurrentItem());
		assertEquals(activity.getString(R.string.str_attention_new_rule_not_saved), ShadowToast.getTextOfLatestToast());

		// Clears the flag directly so that the next exit is allowed.
		WLAN_o_MaticProActivity.new_rule_is_activ = false;
		View firstRow = WLAN_o_MaticProActivity.ll_rules_list.getChildAt(0);
		shadowOf(activity).clickMenuItem(R.id.refresh);
		assertEquals(3, WLAN_o_MaticProActivity.ll_rules_list.getChildCount());
		// Refresh rebuilds the rule rows, so there are still three rows but the first one is a new
		// view object.
		assertTrue(firstRow != WLAN_o_MaticProActivity.ll_rules_list.getChildAt(0));

		shadowOf(activity).clickMenuItem(R.id.exit);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backClosesOnlyWhenPressedTwiceWithinTwoAndAHalfSeconds() {
		WLAN_o_MaticProActivity activity = AppHost.startApp().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first press only shows the toast.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(activity.getString(R.string.str_press_back_again_to_close), ShadowToast.getTextOfLatestToast());
		AppHost.idle(3000);
		// This press comes 3 s after the first, past the 2.5 s window, so it counts as a new first
		// press and the app stays open.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(activity.isFinishing());
		AppHost.idle(1000);
		// This press comes 1 s after the previous one, inside the window, so the activity
		// finishes.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
	}
}
