package de.melvono.wlan_o_matic_pro;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.api.IMapController;
import org.osmdroid.bonuspack.overlays.MapEventsOverlay;
import org.osmdroid.bonuspack.overlays.MapEventsReceiver;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

public class WLAN_o_MaticProActivity extends FragmentActivity {
	
	/**
	 * Fragment that shows the OSM map and validates and stores time and position rules. It reads
	 * and writes the outer activity's static widgets and state, so those must be set before its
	 * methods run.
	 */
	public static class SecondFragment extends Fragment {

		LocationManager locationManager;
		private OnMyLocationChangeListener mGpsListener = null;
		/**
		 * Minimum metres moved before another GPS update is delivered.
		 */
		long MIN_DISTANCE_CHANGE_FOR_UPDATES2 = 25;
		/**
		 * Minimum time between GPS updates: 1000 * 60 * 1 = 60000 ms.
		 */
		long MIN_TIME_BW_UPDATES2 = 1000 * 60 * 1;
		IMapController myMapController;
		public int ZOOMLEVEL = 17;
		DefaultResourceProxyImpl resourceProxy;
		MyLocationNewOverlay myLocationOverlay = null;
		MapEventsOverlay OverlayEventos;		
		static ToggleButton tb_wlan = null;
		static ToggleButton tb_bluetooth = null;
		static ToggleButton tb_mobile = null;
		static ToggleButton tb_sync = null;
		
		
		public static SecondFragment newInstance(String text) {

			SecondFragment f = new SecondFragment();
			return f;
		}
		
		/**
		 * Builds the map, places the marker receiver and shows the current position. It uses the
		 * static context, tv_current_position and tv_current_position_sd, so these must be set
		 * first. It is also the only place locationManager is assigned.
		 */
		public void initMapOSM(View v) {

			myOpenMapView = (MapView) v.findViewById(R.id.mapview_osm);
	

			WindowManager w = getActivity().getWindowManager();
			Display myDisplay = w.getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			myDisplay.getMetrics(metrics);
			// pixel
			if (metrics.heightPixels <= 800) {
				ViewGroup.LayoutParams params = myOpenMapView.getLayoutParams();
				params.height = 150;
				myOpenMapView.requestLayout();
			}

		
			
			myOpenMapView.setBuiltInZoomControls(true);
			myOpenMapView.setMultiTouchControls(true);

			myOpenMapView.setTileSource(TileSourceFactory.MAPNIK);
			myOpenMapView.setClickable(false);
			myMapController = (MapController) myOpenMapView.getController();
			myMapController.setZoom(ZOOMLEVEL);
			
			resourceProxy = new DefaultResourceProxyImpl(context);
			myLocationOverlay = new MyLocationNewOverlay(context,
					myOpenMapView);
			myOpenMapView.getOverlays().add(myLocationOverlay);

			myLocationOverlay.enableMyLocation();
			myLocationOverlay.enableFollowLocation();
			myLocationOverlay.setDrawAccuracyEnabled(true);

			// a long press places the rule marker
			MapEventsReceiver mReceive = new MapEventsReceiver() {

				@Override
				public boolean singleTapConfirmedHelper(GeoPoint myGeoPoint) {

					return false;
				}

				@Override
				public boolean longPressHelper(GeoPoint myGeoPoint) {
					if (myOpenMapView != null) {
						double myLng = myGeoPoint.getLongitude();
						double myLat = myGeoPoint.getLatitude();
						// %.6f follows the default locale, so the decimal separator may be a
						// comma. This text is only for display.
						String lat = String.format("%.6f", myLat);
						String lng = String.format("%.6f", myLng);
						String info_lat_lng = getString(R.string.str_latitude) +
								" " + lat + ", " + getString(R.string.str_longitude) + " " + lng;

						if ( myMarker == null )
						{
							myMarker =  addTower( myGeoPoint,context.getString(R.string.str_rule_location), info_lat_lng,myOpenMapView ); 
							myMarkerposition = myGeoPoint;
						}
						else
						{
							myMarker.remove( myOpenMapView );
							myMarker =  addTower( myGeoPoint,context.getString(R.string.str_rule_location), info_lat_lng, myOpenMapView ); 
							myMarkerposition = myGeoPoint;
						}
					}
					return false;
				}
					
			};

			OverlayEventos = new MapEventsOverlay(context, mReceive);

			myOpenMapView.getOverlays().add(OverlayEventos);
			myOpenMapView.invalidate();

			// Falls back from the overlay's fix to getGPS(), then to a "cannot get own position"
			// text. The two fix branches use different label strings.
			GeoPoint myGeopoint = myLocationOverlay.getMyLocation();

			if (myGeopoint != null) {
				myMapController.animateTo(myGeopoint);
				myMapController.setCenter(myGeopoint);
				myMapController.setZoom(ZOOMLEVEL);
				Double lat = myGeopoint.getLatitude();
				String sLat = String.format("%.6f", lat);
				Double lng = myGeopoint.getLongitude();
				String sLon = String.format("%.6f", lng);
				tv_current_position.setText(context.getString(R.string.str_current_position) + "\n" +
						context.getString(R.string.str_latitude) + " " + sLat + "\n" + context.getString(R.string.str_longitude) + " " + sLon);
				tv_current_position_sd.setText(context.getString(R.string.str_current_position) + "\n" +
						context.getString(R.string.str_latitude) + " " + sLat + "\n" + context.getString(R.string.str_longitude) + " " + sLon);
			} else {
				myGeopoint = getGPS();
				if (myGeopoint != null) {
					
					Double lat = myGeopoint.getLatitude();
					String sLat = String.format("%.6f", lat);
					Double lng = myGeopoint.getLongitude();
					String sLon = String.format("%.6f", lng);
					tv_current_position.setText(context.getString(R.string.str_current_position) + "\n" +
							context.getString(R.string.str_lat) + " " + sLat + "\n" + context.getString(R.string.str_lng) + " " + sLon);
					tv_current_position_sd.setText(context.getString(R.string.str_current_position) + "\n" +
							context.getString(R.string.str_lat) + " " + sLat + "\n" + context.getString(R.string.str_lng) + " " + sLon);
					myMapController.animateTo(myGeopoint);
					myMapController.setCenter(myGeopoint);
					myMapController.setZoom(ZOOMLEVEL);
				}
				else
				{
					tv_current_position.setText(context.getString(R.string.str_current_position) + "\n" +
							context.getString(R.string.str_cannot_get_own_position));
					tv_current_position_sd.setText(context.getString(R.string.str_current_position) + "\n" +
							context.getString(R.string.str_cannot_get_own_position));
				}
			}

			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);

			// use gps location
			mGpsListener = new OnMyLocationChangeListener();
			try {
				locationManager
						.getProvider(LocationManager.NETWORK_PROVIDER);
				locationManager.getProvider(LocationManager.GPS_PROVIDER);
				Criteria criteria = new Criteria();
				// Empty criteria with enabledOnly false can name a provider that is switched off.
				// Its last known location may then be stale or null.
				String provider3 = locationManager.getBestProvider(
						criteria, false);
				Location lastLocation = locationManager
						.getLastKnownLocation(provider3);

				// Feeding the cached fix straight to the listener updates the display without
				// waiting for the first GPS update.
				if (lastLocation != null)
					mGpsListener.onLocationChanged(lastLocation);
				// Updates are only requested from GPS, never from the network provider.
				if (locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER))
					locationManager
							.requestLocationUpdates(
									LocationManager.GPS_PROVIDER,
									MIN_TIME_BW_UPDATES2,
									MIN_DISTANCE_CHANGE_FOR_UPDATES2,
									mGpsListener);
			} catch (Exception e) {
				e.printStackTrace();

			}

		}
		

		
		// should be called when config changed
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
		}
		

		@Override
		public void onDestroyView() {
			super.onDestroyView();
		}
		

		@Override
		public void onResume() {
			// This relies on initMapOSM having already assigned locationManager. It registers the
			// same listener that onPause removes.
			boolean isGPSEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);

			if (isGPSEnabled) {
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES2,
						MIN_DISTANCE_CHANGE_FOR_UPDATES2, mGpsListener);
			}
			super.onResume();
		}
		


		@Override
		public void onPause() {
			super.onPause();
			locationManager.removeUpdates(mGpsListener);
		}
		

		

		private boolean addRuleTimeToDatabase()
		{
			// Each enabled network sets its own decimal digit: wlan 1, bluetooth 20, mobile 300,
			// sync 4000. For example, wlan plus mobile gives 301, and all four give 4321.
			int nets = 0;
			getInstance();
			if ( tb_wlan.isChecked() )
			{
				nets = 1;
			}
			if ( tb_bluetooth.isChecked() )
			{
				nets = nets + 20;
			}
			if ( tb_mobile.isChecked() )
			{
				nets = nets + 300;
			}
			if ( tb_sync.isChecked() )
			{
				nets = nets + 4000;
			}
			String _net;
			if ( nets == 0 ) 
				_net = "0";
			else
				_net = Integer.toString(nets);
			// check rulename
			String _ruleName = ed_newrulename.getText().toString();
			if ( _ruleName.trim().length() < 1 )
			{
				
				Toast.makeText(context, context.getString(R.string.str_please_enter_a_name), Toast.LENGTH_LONG).show();
				ed_newrulename.setHintTextColor(context.getResources().getColor(R.color.orange));  // setHintTextColor(@ColorInt int color)
				startAmimTranslateZoom( ed_newrulename );	
				return false;
			}
			// -1 means no start time has been chosen yet. The same applies to endTimeInMillies.
			if ( startTimeInMillies == -1 )
			{
				
				Toast.makeText(context, context.getString(R.string.str_no_starttime), Toast.LENGTH_LONG).show();
				startAmimTranslateZoom( bu_starttime );					
				return false;
			}
			String _startTime = String.valueOf(startTimeInMillies);
			if ( endTimeInMillies == -1 )
			{
				
				Toast.makeText(context, context.getString(R.string.str_no_endtime), Toast.LENGTH_LONG).show();
				startAmimTranslateZoom( bu_endtime );	
				return false;
			}
			String _endTime = String.valueOf(endTimeInMillies);
			
			// count checked days and determine at the same time if one checkbox is checked
			int check_all_days = 0;
			
			if ( tb_monday.isChecked() )
			{
				_endTime = _endTime + "*" + "1";
				check_all_days = check_all_days + 1;
			}				
			else
				_endTime = _endTime + "*" + "0";
			
			if ( tb_tuesday.isChecked() )
			{
				_endTime = _endTime + "*" + "1";
				check_all_days = check_all_days + 1;
			}					
			else
				_endTime = _endTime + "*" + "0";
			
			if ( tb_wednesday.isChecked() )
			{
				_endTime = _endTime + "*" + "1";
				check_all_days = check_all_days + 1;
			}				
			else
				_endTime = _endTime + "*" + "0";				
			
			if ( tb_thursday.isChecked() )
			{
				_endTime = _endTime + "*" + "1";
				check_all_days =  check_all_days + 1;
			}					
			else
				_endTime = _endTime + "*" + "0";
			
			if ( tb_friday.isChecked() )
			{
				_endTime = _endTime + "*" + "1";
				check_all_days = check_all_days + 1;
			}				
			else
				_endTime = _endTime + "*" + "0";
			
			if ( tb_saturday.isChecked() )
			{
				_endTime = _endTime + "*" + "1";
				check_all_days = check_all_days + 1;
			}					
			else
				_endTime = _endTime + "*" + "0";
			
			if ( tb_sunday.isChecked() )
			{
				_endTime = _endTime + "*" + "1";
				check_all_days = check_all_days + 1;
			}				
			else
				_endTime = _endTime + "*" + "0";
			
			_endTime = _endTime + "*" + check_all_days;
			
			// At least one day is required. The string built above is discarded when none is
			// checked.
			if ( check_all_days == 0 )
			{
				
				Toast.makeText(context, context.getString(R.string.str_choose_a_day), Toast.LENGTH_LONG).show();
				startAmimTranslateZoom( tb_monday );	

				startAmimTranslateZoom( tb_tuesday );	

				startAmimTranslateZoom( tb_wednesday );	

				startAmimTranslateZoom( tb_thursday );	

				startAmimTranslateZoom( tb_friday );	

				startAmimTranslateZoom( tb_saturday );	

				startAmimTranslateZoom( tb_sunday );	
				return false;
			}
			
			// "-1" fills the fields that a time rule does not use. "1" is passed for every new
			// rule.
			rules_database.addRules(new Rules(_ruleName, "-1", "-1" , RULE_TIME, _startTime, _endTime, "-1", "-1", "1", _net));			
			return true;
		}
		
		private boolean addRulePositionToDatabase()
		{
			int nets = 0;
			String _longitude;
			String _latitude;
			// check rulename
			String _ruleName = ed_newrulename.getText().toString();
			if ( _ruleName.trim().length() < 1 )
			{
				
				Toast.makeText(context, context.getString(R.string.str_please_enter_a_name), Toast.LENGTH_LONG).show();
				ed_newrulename.setHintTextColor(context.getResources().getColor(R.color.orange));  // setHintTextColor(@ColorInt int color)
				startAmimTranslateZoom( ed_newrulename );	
				return false;
			}
			
			// The marker position takes precedence over the current position. If neither toggle is
			// checked, the method returns false without a toast.
			if ( tb_marker_position.isChecked() )
			{
				if ( myMarkerposition == null )
				{
					Toast.makeText(context, context.getString(R.string.str_cannot_get_marker_position), Toast.LENGTH_LONG).show();
					return false;
				}
				else
				{
					// Double.toString always uses '.', so the stored coordinates do not depend on
					// the locale.
					_longitude = Double.toString(myMarkerposition.getLongitude());
					_latitude = Double.toString(myMarkerposition.getLatitude());
				}
			}
			else
			{
				if ( tb_current_position.isChecked() )
				{
					
					if ( myPosition == null )
					{
						Toast.makeText(context, context.getString(R.string.str_cannot_get_own_position), Toast.LENGTH_LONG).show();
						return false;
					}
					else
					{
						_longitude = Double.toString(myPosition.getLongitude());
						_latitude = Double.toString(myPosition.getLatitude());
					}
				}
				else
					return false;
			}
			
			
			if ( tb_wlan.isChecked() )
			{
				nets = 1;
			}
			if ( tb_bluetooth.isChecked() )
			{
				nets = nets + 20;
			}
			if ( tb_mobile.isChecked() )
			{
				nets = nets + 300;
			}
			if ( tb_sync.isChecked() )
			{
				nets = nets + 4000;
			}
			String _net;
			if ( nets == 0 ) 
				_net = "0";
			else
				_net = Integer.toString(nets);			
			// Longitude is passed before latitude. Start and end times are "-1" for position
			// rules.
			rules_database.addRules(new Rules(_ruleName, "-1", "-1" , RULE_POSITION, "-1", "-1", _longitude, _latitude, "1", _net));			
			return true;
		}		
		

	}


    /**
     * Static state shared by every SecondFragment instance and kept for the life of the process.
     */
    static MapView myOpenMapView;
    public static Context context;
    /**
     * Rule type codes stored with each rule.
     */
    static String RULE_TIME = "2";
    static String RULE_POSITION = "3";
    public static ToggleButton tb_current_position = null;
    public static ToggleButton tb_marker_position = null;
    public static EditText ed_newrulename = null;
    public static TextView tv_current_position_sd = null;
    public static TextView tv_current_position = null;
    public static GeoPoint myMarkerposition = null;
    public static GeoPoint myPosition = null;
    static long startTimeInMillies = -1;
    static long endTimeInMillies = -1;
    static RulesDatabaseHandler rules_database = null;
    static Button bu_starttime = null;
    static Button bu_endtime = null;
    static ToggleButton tb_monday = null;
    static ToggleButton tb_tuesday = null;
	static ToggleButton tb_wednesday = null;
	static ToggleButton tb_thursday = null;
	static ToggleButton tb_friday = null;
	static ToggleButton tb_saturday = null;
	static ToggleButton tb_sunday = null;
	static Marker myMarker = null;

}
