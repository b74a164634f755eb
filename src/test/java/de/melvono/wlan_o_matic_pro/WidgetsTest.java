/*
 * Places each of the four 1x1 widget providers on Robolectric's widget host, taps their buttons,
 * sends the broadcasts they listen for, and reads back the icon resource and background alpha from
 * the widget views. The host is set to inflate each widget afresh on every update. A check
 * therefore passes only if every push from a provider carries the full state: icon, transparency
 * and click intent. The last two tests run DataSyncService directly. One shows that it redraws the
 * data-sync widget when master sync changes; the other shows that it stops itself when no
 * data-sync widget is placed.
 */
package de.melvono.wlan_o_matic_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.ImageView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The four 1x1 widgets, placed on a home screen and driven by taps and broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The shadow of the app's widget manager: it places widgets, holds the views last pushed to
	 * each one, and rebuilds them on request.
	 */
	private final ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(context));

	@Before
	public void freshProcessDefaults() {
		// Statics outlive a test in Robolectric as they would not outlive a process.
		MyWidgetProviderWlan11.WIDGET_TRANSPARENCY = 0;
		MyWidgetProviderBluetooth11.WIDGET_TRANSPARENCY = 0;
		MyWidgetProviderMobileData11.WIDGET_TRANSPARENCY = 0;
		MyWidgetProviderDataSync11.WIDGET_TRANSPARENCY = 0;
		// A host that inflates each widget afresh from the views pushed last (as after a launcher restart).
		home.setAlwaysRecreateViewsDuringUpdate(true);
	}

	/**
	 * Compares by the resource id the image was loaded from, which is why the expected values are
	 * R.drawable ids.
	 */
	private int icon(int widgetId, int imageView) {
		ImageView view = home.getViewFor(widgetId).findViewById(imageView);
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private int backgroundAlpha(int widgetId) {
		return ((ImageView) home.getViewFor(widgetId).findViewById(R.id.imageview_back)).getImageAlpha();
	}

	private void tap(int widgetId, int button) {
		home.getViewFor(widgetId).findViewById(button).performClick();
		// Gives the click's broadcast and the provider's update time to run before the test reads
		// the views.
		AppHost.idle(100);
	}

	private void broadcast(Intent intent) {
		context.sendBroadcast(intent);
		AppHost.idle(100);
	}

	/** The settings page's transparency slider: pref, then APPWIDGET_UPDATE to the provider. */
	private void setTransparency(int alpha, Class<? extends AppWidgetProvider> provider) {
		// The alpha is stored first; the update broadcast then makes the provider read it and push
		// it to imageview_back. An alpha of 128 is about half of 255.
		context.getSharedPreferences("preffile", 0).edit().putInt("WIDGET_TRANSPARENCY", alpha).commit();
		broadcast(new Intent(context, provider).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
	}

	@Test
	public void wlanWidgetTogglesAndRedraws() {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// WLAN starts off, so the tap must switch it on.
		wifi.setWifiEnabled(false);
		int id = home.createWidget(MyWidgetProviderWlan11.class, R.layout.widget_wlan_1x1);
		tap(id, R.id.button_wlan);
		assertTrue(wifi.isWifiEnabled());
		assertEquals(R.drawable.icon_wlan_on_48x48, icon(id, R.id.imageview_wlan));

		// The redraw shows "on" only while WLAN is connected.
		broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		// WLAN is on but not connected, so the redraw shows the off icon.
		assertEquals(R.drawable.icon_wlan_off_48x48, icon(id, R.id.imageview_wlan));
		// Makes the connectivity service report Wi-Fi as connected; the next redraw then shows the
		// on icon.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		assertEquals(R.drawable.icon_wlan_on_48x48, icon(id, R.id.imageview_wlan));

		setTransparency(128, MyWidgetProviderWlan11.class);
		assertEquals(128, backgroundAlpha(id));

		tap(id, R.id.button_wlan);
		assertFalse(wifi.isWifiEnabled());
		assertEquals(R.drawable.icon_wlan_off_48x48, icon(id, R.id.imageview_wlan));
	}

	@Test
	public void bluetoothWidgetTogglesAndRedraws() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Sets the adapter's state directly through the shadow, without any broadcast.
		shadowOf(adapter).setEnabled(false);
		int id = home.createWidget(MyWidgetProviderBluetooth11.class, R.layout.widget_bluetooth_1x1);
		tap(id, R.id.button_bluetooth);
		assertTrue(adapter.isEnabled());
		assertEquals(R.drawable.bluetooth_on_48x48, icon(id, R.id.imageview_bluetooth));

		// Changing the state through the shadow sends nothing, so the widget only redraws on the
		// ACTION_STATE_CHANGED broadcast sent next.
		shadowOf(adapter).setEnabled(false);
		broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
		assertEquals(R.drawable.bluetooth_off_48x48, icon(id, R.id.imageview_bluetooth));

		setTransparency(128, MyWidgetProviderBluetooth11.class);
		assertEquals(128, backgroundAlpha(id));
	}

	@Test
	public void mobileDataWidgetTapReachesTheReflectionCall() {
		int id = home.createWidget(MyWidgetProviderMobileData11.class, R.layout.widget_mobile_data_1x1);
		// SDK 35 has no setMobileDataEnabled: the code's catch ends the attempt; the icon shows the request.
		tap(id, R.id.button_mobile_data);
		assertEquals(R.drawable.mobile_data_on_48x48, icon(id, R.id.imageview_mobile_data));
		// The host rebuilds the widget from the views pushed last (rotation, launcher restart).
		home.reconstructWidgetViewAsIfPhoneWasRotated(id);
		assertEquals(R.drawable.mobile_data_on_48x48, icon(id, R.id.imageview_mobile_data));

		// The redraw reads the live state, which SDK 35 gives as off.
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(R.drawable.mobile_data_off_48x48, icon(id, R.id.imageview_mobile_data));

		setTransparency(128, MyWidgetProviderMobileData11.class);
		assertEquals(128, backgroundAlpha(id));
	}

	@Test
	public void dataSyncWidgetTogglesAndRedraws() {
		// Master sync starts off, so the tap must switch it on.
		ContentResolver.setMasterSyncAutomatically(false);
		int id = home.createWidget(MyWidgetProviderDataSync11.class, R.layout.widget_data_sync_1x1);
		tap(id, R.id.button_data_sync);
		assertTrue(ContentResolver.getMasterSyncAutomatically());
		assertEquals(R.drawable.data_sync_on_48x48, icon(id, R.id.imageview_data_sync));

		ContentResolver.setMasterSyncAutomatically(false);
		// The data-sync widget redraws on DataSyncService's COUNTER_UPDATE broadcast and reads
		// master sync afresh.
		broadcast(new Intent(DataSyncService.COUNTER_UPDATE));
		assertEquals(R.drawable.data_sync_off_48x48, icon(id, R.id.imageview_data_sync));

		setTransparency(128, MyWidgetProviderDataSync11.class);
		assertEquals(128, backgroundAlpha(id));
	}

	/** Placing, a tap and the state broadcast each leave the transparency and the tap's intent set. */
	@Test
	public void widgetsKeepTransparencyAndTapAfterEachPush() {
		// The transparency is stored before any widget is placed, so even the first push must
		// already carry it.
		context.getSharedPreferences("preffile", 0).edit().putInt("WIDGET_TRANSPARENCY", 128).commit();
		Object[][] widgets = {
				{MyWidgetProviderWlan11.class, R.layout.widget_wlan_1x1, R.id.button_wlan, WifiManager.NETWORK_STATE_CHANGED_ACTION},
				{MyWidgetProviderBluetooth11.class, R.layout.widget_bluetooth_1x1, R.id.button_bluetooth, BluetoothAdapter.ACTION_STATE_CHANGED},
				{MyWidgetProviderMobileData11.class, R.layout.widget_mobile_data_1x1, R.id.button_mobile_data, ConnectivityManager.CONNECTIVITY_ACTION},
				{MyWidgetProviderDataSync11.class, R.layout.widget_data_sync_1x1, R.id.button_data_sync, DataSyncService.COUNTER_UPDATE}};
		for (Object[] widget : widgets) {
			// The table holds plain Objects, so each widget's provider class, layout, button and
			// action are cast back to their types.
			@SuppressWarnings("unchecked")
			int id = home.createWidget((Class<? extends AppWidgetProvider>) widget[0], (Integer) widget[1]);
			int button = (Integer) widget[2];
			// Step 0 checks the widget right after it is placed, step 1 after a tap, step 2 after
			// its state broadcast. Because the host rebuilds the views on each push, a push that
			// left out the alpha or the click intent would fail here.
			for (int step = 0; step < 3; step++) {
				if (step == 1) tap(id, button);
				if (step == 2) broadcast(new Intent((String) widget[3]));
				assertEquals(widget[0] + " step " + step, 128, backgroundAlpha(id));
				assertTrue(widget[0] + " step " + step, home.getViewFor(id).findViewById(button).hasOnClickListeners());
			}
		}
	}

	@Test
	public void dataSyncServiceRedrawsTheDataSyncWidgetWhenMasterSyncChanges() {
		ContentResolver.setMasterSyncAutomatically(false);
		int id = home.createWidget(MyWidgetProviderDataSync11.class, R.layout.widget_data_sync_1x1);
		// Placing the data-sync widget starts DataSyncService; the service below is built from
		// that same intent.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DataSyncService.class.getName(), started.getComponent().getClassName());
		DataSyncService service = Robolectric.buildService(DataSyncService.class, started).create()
				.startCommand(0, 1).get();
		// With a data-sync widget placed, the service keeps running.
		assertFalse(shadowOf(service).isStoppedBySelf());
		AppHost.idle(3500); // the timer's first round reads master sync

		ContentResolver.setMasterSyncAutomatically(true); // switched elsewhere
		// Gives the service's timer another round, in which it sees the change and redraws the
		// widget.
		AppHost.idle(3000);
		assertEquals(R.drawable.data_sync_on_48x48, icon(id, R.id.imageview_data_sync));
	}

	@Test
	public void dataSyncServiceStopsWithoutADataSyncWidget() {
		// Started again by the system (START_STICKY) with only a mobile-data widget placed.
		home.createWidget(MyWidgetProviderMobileData11.class, R.layout.widget_mobile_data_1x1);
		// Built with no intent, as a restart by the system would be; with no data-sync widget
		// placed, it stops itself.
		DataSyncService service = Robolectric.buildService(DataSyncService.class).create().startCommand(0, 1).get();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
