package de.melvono.wlan_o_matic_pro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ToggleButton;
import org.joda.time.LocalTime;
import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.api.IMapController;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

/**
 * Holds the views and positions shared by the nested fragments as static fields. These must be
 * assigned before either fragment's methods run, or they throw a NullPointerException.
 */
public class WLAN_o_MaticProActivity extends FragmentActivity
{   //Activity for App

	public static class SecondFragment extends Fragment {

		IMapController myMapController;
		
		public int ZOOMLEVEL = 17;
		
		DefaultResourceProxyImpl resourceProxy;
		

		MyLocationNewOverlay myLocationOverlay = null;
	
		boolean my_location_is_fixed = false;

		
        /**
         * Adds a draggable marker to the given map and returns it. It switches both the main and
         * the side toggle pairs to marker mode and fills both position texts with the marker's
         * starting coordinates.
         */
        public Marker addTower(GeoPoint towerPosition, String Title, String information, MapView myMapView) {
        	
        	tb_marker_position.setChecked(true);
			tb_current_position.setChecked(false);
			
			tb_marker_position_sd.setChecked(true);
			tb_current_position_sd.setChecked(false);
			
			// marker icon
			Drawable marker_drawable = context.getResources().getDrawable(R.drawable.marker);

		  	//set the bounds to the intrinsic (preferred size)
			int markerWidth = marker_drawable.getIntrinsicWidth();
			int markerHeight = marker_drawable.getIntrinsicHeight();
			// Bounds span the icon's intrinsic width and height, so the marker keeps its preferred
			// size.
			marker_drawable.setBounds(0, markerHeight, markerWidth, 0);
		  	
			// create a regular marker
			final Marker myMarker = new Marker(myMapView, resourceProxy);
			myMarker.setDraggable(true);
		  	myMarker.setIcon(marker_drawable);

		  	myMarker.setDraggable(true);
			myMarker.setPosition(towerPosition);
			myMarker.setTitle(Title);
			myMarker.setSnippet(information);

		  	// Bottom-centre anchor puts the tip of the pin, not the middle of the icon, on the geo
		  	// point.
		  	myMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);

			// add marker drag-drop events listener
			myMarker.setOnMarkerDragListener(new Marker.OnMarkerDragListener() {

				@Override
				public void onMarkerDrag(Marker marker) {
					GeoPoint fromMarker = marker.getPosition();
			        Double dLatitude = fromMarker.getLatitude();
			        // String.format without a Locale uses the default locale, so 52.520008 shows
			        // as "52,520008" on a German device.
			        String dLat = String.format("%.6f", dLatitude);
			        Double dLongitude = fromMarker.getLongitude();
			        String dLng = String.format("%.6f", dLongitude);
			       
					tv_new_position.setText(context.getString(R.string.str_marker_position)+"\n" +
							context.getString(R.string.str_latitude)+" " + dLat +"\n" +
							context.getString(R.string.str_longitude)+" " + dLng);
					
					tv_new_position_sd.setText(context.getString(R.string.str_marker_position)+"\n" +
							context.getString(R.string.str_latitude)+" " + dLat +"\n" +
							context.getString(R.string.str_longitude)+" " + dLng);					
				}
				@Override
				public void onMarkerDragEnd(Marker marker) {
					// The shared marker position changes only when a drag ends; during a drag just
					// the texts follow the marker.
					myMarkerposition = marker.getPosition();
					
					// Plain concatenation gives full double precision and always a dot, unlike the
					// formatted texts.
					myMarker.setSnippet(myMarkerposition.getLatitude()+", "+myMarkerposition.getLongitude());
					myMarker.setPosition(myMarkerposition);

			        Double MarkerLatitude = myMarkerposition.getLatitude();
			        String MarkerLat = String.format("%.6f", MarkerLatitude);
			        Double MarkerLongitude = myMarkerposition.getLongitude();
			        String MarkerLng = String.format("%.6f", MarkerLongitude);
					tv_new_position.setText(context.getString(R.string.str_marker_position)+"\n" +
							context.getString(R.string.str_latitude)+" " + MarkerLat +"\n" +
							context.getString(R.string.str_longitude)+" " + MarkerLng);
					
					tv_new_position_sd.setText(context.getString(R.string.str_marker_position)+"\n" +
							context.getString(R.string.str_latitude)+" " + MarkerLat +"\n" +
							context.getString(R.string.str_longitude)+" " + MarkerLng);	
		
				}
				
				@Override
				public void onMarkerDragStart(Marker arg0) {
					// Only the main toggles are switched here; the side toggles are left as they
					// are.
					tb_marker_position.setChecked(true);
					tb_current_position.setChecked(false);
					
				}
	
			});

		  	myMapView.getOverlays().add(myMarker);
		  	myMapView.invalidate();					  

			
			GeoPoint fromMarker = myMarker.getPosition();
	        Double MarkerLatitude = fromMarker.getLatitude();
	        String MarkerLat = String.format("%.6f", MarkerLatitude);
	        Double MarkerLongitude = fromMarker.getLongitude();
	        String MarkerLng = String.format("%.6f", MarkerLongitude);
	       
			// These use the short lat/lng labels, while the drag callbacks use the long
			// latitude/longitude labels.
			tv_new_position.setText(context.getString(R.string.str_marker_position)+"\n" +
					context.getString(R.string.str_lat)+" " + MarkerLat +"\n" +
					context.getString(R.string.str_lng)+" " + MarkerLng);
			
			tv_new_position_sd.setText(context.getString(R.string.str_marker_position)+"\n" +
					context.getString(R.string.str_lat)+" " + MarkerLat +"\n" +
					context.getString(R.string.str_lng)+" " + MarkerLng);	
			
			
		  	return myMarker;
		}
	   
        
        
		// -------------------------------------------------
		// Get last known position of the best provider
		// -------------------------------------------------
		public GeoPoint getGPS() {
			
			GeoPoint p = null;
		    LocationManager service = (LocationManager) context.getSystemService(LOCATION_SERVICE);
		    Criteria criteria = new Criteria();
		    // An empty Criteria sets no requirements, and true limits the choice to enabled
		    // providers.
		    String provider = service.getBestProvider(criteria, true);
		        
		    if (provider != null) {
		        Location loc = service.getLastKnownLocation(provider);
		        if (loc != null) {
		            // GeoPoint(int, int) takes microdegrees, e.g. 52.520008 becomes 52520008. The
		            // cast truncates toward zero, and 180 * 1E6 fits in an int.
		            int lat = (int) (loc.getLatitude() * 1E6);
		            int lng = (int) (loc.getLongitude() * 1E6);
		                
		            p = new GeoPoint(lat, lng);
		            }
		    }
		    return p;
		}
	       
		
		
		public void checkPositionProvider() {
			LocationManager lm = (LocationManager) context.getSystemService(LOCATION_SERVICE);
			boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		    // The dialog appears only when both GPS and network location are off.
		    if (!gps_enabled & !network_enabled) {
	            // notify user
		    	AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		    	dialog.setTitle("Location Services Not Active");
		    	dialog.setMessage("Please enable Location Services and GPS");
		    	dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    		// open the location settings
		    		public void onClick(DialogInterface dialog, int which) {
		    			Intent viewIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		    			context.startActivity(viewIntent);
		            }
		        });
		    	Dialog alertDialog = dialog.create();
		    	// A tap outside does not dismiss the dialog, so the user has to press OK, or Back,
		    	// since the dialog stays cancelable.
		    	alertDialog.setCanceledOnTouchOutside(false);
		        // Showing Alert Message
		    	alertDialog.show();
		    }
		}	

		
		
	    private void startAmimFadeOut(final View fl_01){

	    	Animation fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.popup_exit_material);

	    	fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
	            @Override
	            public void onAnimationEnd(Animation animation) {
	                // The view is hidden only after the fade-out has finished playing.
	                fl_01.setVisibility(View.GONE);
	            }

	            @Override
	            public void onAnimationRepeat(Animation animation) {                }

	            @Override
	            public void onAnimationStart(Animation animation) {               }
	        });

	        // Cancels any running animation on the view so the new one starts from its beginning.
	        fl_01.clearAnimation();
	        fl_01.startAnimation(fadeOutAnimation);
	    }
	    
	    
	    private void startAmimFadeIn(final View fl_02){

	    	Animation fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.grow_fade_in_center );

	        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
	            @Override
	            public void onAnimationEnd(Animation animation) {
	                // Visibility is set only once the animation has finished.
	                fl_02.setVisibility(View.VISIBLE);
	            }

	            @Override
	            public void onAnimationRepeat(Animation animation) {                }

	            @Override
	            public void onAnimationStart(Animation animation) {                }
	        });
	        fl_02.clearAnimation();
	        fl_02.startAnimation(fadeInAnimation);
	    }
	    	    
		
		
		
		
	    // --------------------------------------
	    // On MyLocation Change
	    // -------------------------------------
		public class OnMyLocationChangeListener implements LocationListener 
		{ //Class for Location Change

		   public void onLocationChanged(Location location) 
		   { //On GPS Position Changed
			   
			   // The shared device position is updated on every fix, even after the first one.
			   myPosition = new GeoPoint(location.getLatitude(), location.getLongitude());
			   
			   // Only the first fix moves and zooms the map. The flag is never reset here, so
			   // later fixes leave the view to the overlay's follow mode.
			   if (my_location_is_fixed != true)
			   {

				    if (myPosition != null)
				    {
				        Double CurrentLatitude = myPosition.getLatitude();
				        String CurrentLat = String.format("%.6f", CurrentLatitude);
				        Double CurrentLongitude = myPosition.getLongitude();
				        String CurrentLng = String.format("%.6f", CurrentLongitude);	  
		    	   
						tv_current_position.setText(context.getString(R.string.str_current_position)+"\n" +
								context.getString(R.string.str_lat)+" " + CurrentLat +"\n" +
								context.getString(R.string.str_lng)+" " + CurrentLng);
						
						tv_current_position_sd.setText(context.getString(R.string.str_current_position)+"\n" +
								context.getString(R.string.str_lat)+" " + CurrentLat +"\n" +
								context.getString(R.string.str_lng)+" " + CurrentLng);
						
						myMapController.animateTo(myPosition);
						myMapController.setCenter(myPosition);
						myMapController.setZoom(ZOOMLEVEL);	    		        
							    	   
			    	   	my_location_is_fixed = true;

			    	    // The overlay must already be assigned by this point, because it is still
			    	    // null by default.
			    	    myLocationOverlay.enableMyLocation();
			    	    myLocationOverlay.enableFollowLocation();
			    	    myLocationOverlay.setDrawAccuracyEnabled(true);
			    		myOpenMapView.invalidate();
					}
			   }
		   }
		   
		   /**
		    * The overlay stays enabled when a provider is switched off.
		    */
		   public void onProviderDisabled(String provider) {
        	}

		   public void onProviderEnabled(String provider) {
			       // Restores tracking on the overlay when a provider comes back.
			       myLocationOverlay.enableMyLocation();
			       myLocationOverlay.enableFollowLocation();
			       myLocationOverlay.setDrawAccuracyEnabled(true);
			       myOpenMapView.invalidate();
       		}

			public void onStatusChanged(String provider, int status, Bundle extras) {
       		}
    	} // Class My Location Listener



	}


	public static class FirstFragment extends Fragment {

		private static FirstFragment firstFrag;

		TimePickerDialog myTimePicker;

		boolean deleteRule = false;

		int active_rules = 0;

		// Number of Active Rules
		int number_screen_rules = 0;
		int number_cellid_rules = 0;
		int number_location_rules = 0;
		int number_time_rules = 0;
		int number_go_online_rules = 0;

		LocalTime myStartTime = null;
		LocalTime myEndTime = null;

		long timeDifference = -1;

	}
   
   
   
     // Application context
     public static  Context context;

     // The map view
     static MapView myOpenMapView;

	// Locationbutton
	public static ToggleButton tb_current_position = null;
	public static ToggleButton tb_marker_position = null;

	public static ToggleButton tb_current_position_sd = null;
	public static ToggleButton tb_marker_position_sd = null;

	// Position texts of the side view
	public static TextView tv_current_position_sd = null;
	public static TextView tv_new_position_sd = null;

	// Position of Current Location Button
	public static TextView tv_current_position = null;

	// Position of New Location Button
	public static TextView tv_new_position = null;

	// Position of the marker
	public static GeoPoint myMarkerposition = null;


	// Current position of the device
    public static GeoPoint myPosition = null;

}
