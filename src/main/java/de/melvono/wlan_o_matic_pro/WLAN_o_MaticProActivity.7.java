package de.melvono.wlan_o_matic_pro;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;
import org.joda.time.LocalTime;
import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.api.IMapController;
import org.osmdroid.bonuspack.overlays.MapEventsOverlay;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

// Holds the settings fragment, the map fragment and the shared static settings,
// and wires the settings controls to their stored values.
public class WLAN_o_MaticProActivity extends FragmentActivity {

	public static Context context;
	
	/**
	 * Both are reassigned on every save. Each listener opens the preferences, takes a new editor
	 * and commits its own key.
	 */
	static SharedPreferences	preferences = null;
	static SharedPreferences.Editor	editor = null;
	public static String		PREF_FILE_NAME = "preffile";
	
	/**
	 * Starting values used by the settings screen. Distances are in metres, the polling interval
	 * in seconds and the minimum time in minutes, as the labels show. WIDGET_TRANSPARENCY starts
	 * as full alpha.
	 */
	static boolean				AUTOBOOT = false;
	static boolean				AUTOLEARN = true;
	static boolean				SHOW_NOTIFICATION = true;
	static boolean				SHOW_NOTIFICATION_ICON = true;
	static boolean				SHOW_SERVICE_ICON = true;
	static boolean				RESTORE_ORIGINAL_SETTINGS = true;
	static int					INTERVAL_SECONDS = 25;
	static int					POSITION_DISTANCE = 100;
	static int					WIDGET_TRANSPARENCY = 0xff;
	static boolean				WLAN_SOUND = false;
	static long 		MIN_DISTANCE_CHANGE_FOR_UPDATES = 100;
	static long 		MIN_TIME_BW_UPDATES = 10;  // 10 Minuten
	/**
	 * Assigned in ThirdFragment.onCreateView, so these point at the most recently inflated
	 * settings view and are null before the first inflate.
	 */
	static Switch sw_service_start_at_boot;	
	static Switch sw_wlan_sound;	
	static Switch sw_auto_learning;	
	static Switch sw_notification;	
	static Switch sw_notification_icon;	
	static Switch sw_show_service_symbol;
	
    /** ThirdFragment */
    public static class ThirdFragment extends Fragment {
        
		Context context;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       		// Requires a non-null container. Its context is stored in this fragment's own field,
       		// which hides the outer static context, and every listener below uses it to open the
       		// preferences.
       		context=container.getContext();
       		
			// Settings - Layout        		
    		View v = inflater.inflate(R.layout.main_settings, container, false);

    	    final ScrollView scrollview = (ScrollView) v.findViewById(R.id.scrollview_settings);

    		sw_service_start_at_boot  = (Switch) v.findViewById(R.id.switch_service_start_at_boot);    		
    		sw_auto_learning  = (Switch) v.findViewById(R.id.switch_automatic_learning);    		
    		sw_notification = (Switch) v.findViewById(R.id.switch_show_notification);    		
    		sw_notification_icon  = (Switch) v.findViewById(R.id.switch_show_notification_icon);    		
    	    sw_show_service_symbol = (Switch) v.findViewById(R.id.switch_show_service_symbol);

			sw_wlan_sound   = (Switch) v.findViewById(R.id.switch_play_wlan_sound);

            final Switch sw_original_settings     = (Switch) v.findViewById(R.id.switch_original_settings);
            final LinearLayout ll_expert    = (LinearLayout) v.findViewById(R.id.linearlayout_expert);
          
            ToggleButton tb_show_expert     = (ToggleButton) v.findViewById(R.id.togglebutton_expert);
		    tv_seconds = (TextView) v.findViewById(R.id.textview_timeloop);
            final TextView tv_seconds2  = (TextView) v.findViewById(R.id.textview_maxvalue);
        	sb_timeloop = (SeekBar) v.findViewById(R.id.seekbar_timeloop);
        	
		    final TextView tv_meter2  = (TextView) v.findViewById(R.id.textview_distance2);
    		tv_meter = (TextView) v.findViewById(R.id.textview_distance);
        	sb_accuracy = (SeekBar) v.findViewById(R.id.seekbar_distance);
        	
            final TextView tv_transparency     = (TextView) v.findViewById(R.id.textview_maxvalue_transparency);
 		    final TextView tv_transparency2 = (TextView) v.findViewById(R.id.textview_transparency);
        	final SeekBar sb_transparency = (SeekBar) v.findViewById(R.id.seekbar_transparency);

        	// Turns the stored alpha (0..255) into a transparency percentage: 100 - alpha*100/255.
        	// For example, 0xff gives 0% and 128 gives 100 - 50 = 50%. From here the field holds a
        	// percentage until onStopTrackingTouch converts it back before saving.
        	WIDGET_TRANSPARENCY=(WIDGET_TRANSPARENCY*100/0xff-100)*-1;
        	
        	tv_transparency.setText(WIDGET_TRANSPARENCY + " / " + "100%");
        	tv_transparency2.setText(getString(R.string.str_widget_transparency)+" "+ WIDGET_TRANSPARENCY+"%");
        	sb_transparency.setProgress(WIDGET_TRANSPARENCY);
        	sb_transparency.setSecondaryProgress(WIDGET_TRANSPARENCY);
        	
            final TextView tv_min_time     = (TextView) v.findViewById(R.id.textview_min_time);
 		    final TextView tv_min_time2 = (TextView) v.findViewById(R.id.textview_min_time2);
        	final SeekBar sb_min_time = (SeekBar) v.findViewById(R.id.seekbar_min_time);
        	
        	// The upper figure in each label comes from fixed string text. It is not read from the
        	// seek bar, so changing the bar's maximum does not change the label.
        	tv_min_time.setText(MIN_TIME_BW_UPDATES + " / " + getString(R.string.str_120_minutes));
        	tv_min_time2.setText(getString(R.string.str_min_time)+" "+MIN_TIME_BW_UPDATES+" "+getString(R.string.str_minutes));
        	sb_min_time.setProgress((int) MIN_TIME_BW_UPDATES);
        	sb_min_time.setSecondaryProgress((int)MIN_TIME_BW_UPDATES);
        	
            final TextView tv_min_distance     = (TextView) v.findViewById(R.id.textview_min_distance);
 		    final TextView tv_min_distance2 = (TextView) v.findViewById(R.id.textview_min_distance2);
        	final SeekBar sb_min_distance = (SeekBar) v.findViewById(R.id.seekbar_min_distance);
        	
        	tv_min_distance.setText(MIN_DISTANCE_CHANGE_FOR_UPDATES + " / " + getString(R.string.str_1000_meter));
        	tv_min_distance2.setText(getString(R.string.str_min_distance)+" "+MIN_DISTANCE_CHANGE_FOR_UPDATES+" "+getString(R.string.str_meter));
        	sb_min_distance.setProgress((int) MIN_DISTANCE_CHANGE_FOR_UPDATES);
        	sb_min_distance.setSecondaryProgress((int)MIN_DISTANCE_CHANGE_FOR_UPDATES);
        	
	         tv_seconds.setText(getString(R.string.str_polling_interval2)+" "+INTERVAL_SECONDS+" "+getString(R.string.str_seconds));
	         tv_seconds2.setText(INTERVAL_SECONDS +" / "+getString(R.string.str_300_seconds));
	         sb_timeloop.setProgress(INTERVAL_SECONDS);
	         sb_timeloop.setSecondaryProgress(INTERVAL_SECONDS);
	        
		    tv_meter.setText(getString(R.string.str_location_accuracy2)+" "+POSITION_DISTANCE+" "+getString(R.string.str_meter));
		    sb_accuracy.setProgress(INTERVAL_SECONDS);	        
		    tv_meter2.setText(POSITION_DISTANCE +" / "+getString(R.string.str_500_meter));
	        sb_accuracy.setProgress(POSITION_DISTANCE);
	        sb_accuracy.setSecondaryProgress(POSITION_DISTANCE);

		    // allgemeine Auswahlmöglichkeiten
		    sw_service_start_at_boot.setChecked(AUTOBOOT);

		    sw_auto_learning.setChecked(AUTOLEARN);  // Automatisch dazulernen
		    sw_notification.setChecked(SHOW_NOTIFICATION); // Status in der Statusleiste anzeigen
		    sw_notification_icon.setChecked(SHOW_NOTIFICATION_ICON); // Symbol in der Statusleiste anzeigen
		    sw_notification_icon.setChecked(SHOW_NOTIFICATION_ICON);
		    sw_show_service_symbol.setChecked(SHOW_SERVICE_ICON);
			
			sw_original_settings.setChecked(RESTORE_ORIGINAL_SETTINGS);
		
			sw_wlan_sound.setChecked(WLAN_SOUND); // Sound beim wechseln des WLAN

            tv_transparency.setText(WIDGET_TRANSPARENCY + " / " + "100%");
            tv_transparency2.setText(getString(R.string.str_widget_transparency)+" "+ WIDGET_TRANSPARENCY+"%");

            // Listeners are attached only after every setProgress and setChecked call above. The
            // initial values therefore fire no callbacks and nothing is written back to the
            // preferences while the screen is being filled.
            sb_transparency.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	
		            @Override
		            public void onProgressChanged(SeekBar seekBar, int progress,
		                    boolean fromUser) {
		            	 WIDGET_TRANSPARENCY=progress;
			        	tv_transparency.setText(WIDGET_TRANSPARENCY + " / " + "100%");
			        	tv_transparency2.setText(getString(R.string.str_widget_transparency)+" "+ WIDGET_TRANSPARENCY+"%");
		            	
		            }
		
		            @Override
		            public void onStartTrackingTouch(SeekBar seekBar) {
		
		            }
		
		            @Override
		            public void onStopTrackingTouch(SeekBar seekBar) {
			            sb_transparency.setSecondaryProgress(seekBar.getProgress());
			            // Converts the percentage back to alpha: 255 - pct*255/100. For example,
			            // 0% gives 255, 50% gives 255 - 127 = 128, and 100% gives 0. Integer
			            // division can move a value by one step over a round trip. The preference
			            // therefore stores alpha, not a percentage, and the next onProgressChanged
			            // sets the field back to a percentage.
			            WIDGET_TRANSPARENCY=(WIDGET_TRANSPARENCY*0xff/100-0xff)*-1;
			            	                    
			            // commit writes synchronously, so the new alpha is stored before the
			            // widget update broadcasts below are sent.
			            preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
			            editor = preferences.edit();
			            
			            editor.putInt("WIDGET_TRANSPARENCY", WIDGET_TRANSPARENCY);
			            editor.commit();
			            
			    		// ***** Widget alle Widgets updaten *****      
						Intent updateWidgetIntent = new Intent(context, MyWidgetProviderWlan11.class);
						updateWidgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE); 
						updateWidgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE); 
						context.sendBroadcast(updateWidgetIntent);																	 			
						
						Intent updateWidgetIntent2 = new Intent(context, MyWidgetProviderBluetooth11.class);
						updateWidgetIntent2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE); 
						updateWidgetIntent2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE); 
						context.sendBroadcast(updateWidgetIntent2);																	 			
					

						Intent updateWidgetIntent3 = new Intent(context, MyWidgetProviderMobileData11.class);
						updateWidgetIntent3.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE); 
						updateWidgetIntent3.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE); 
						context.sendBroadcast(updateWidgetIntent3);																	 			
						
						Intent updateWidgetIntent4 = new Intent(context, MyWidgetProviderDataSync11.class);
						updateWidgetIntent4.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE); 
						updateWidgetIntent4.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE); 
						context.sendBroadcast(updateWidgetIntent4);																	 			
					
						
						// Refreshes the status shown by the first fragment after a change has been
						// saved.
						FirstFragment firstFragment = FirstFragment.getInstance();
						firstFragment.setMyStatus();                
			            
		            }
            });
            
            
            sb_min_distance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	
		            @Override
		            public void onProgressChanged(SeekBar seekBar, int progress,
		                    boolean fromUser) {
    				 	// Multiplying and dividing by the same number leaves the progress
    				 	// unchanged. Values under 10 are raised to 10, so the stored minimum
    				 	// distance is never below 10 m. The seek bar itself can still show less,
    				 	// because secondary progress is taken from getProgress(), not from the
    				 	// clamped value.
    				 	int pd = (progress * 1000) / 1000;
        				if (pd<10) pd=10;    				 	
		            	MIN_DISTANCE_CHANGE_FOR_UPDATES=pd;
			        	tv_min_distance.setText(pd + " / " + getString(R.string.str_1000_meter));
			        	tv_min_distance2.setText(getString(R.string.str_min_distance)+" "+ pd +" "+getString(R.string.str_meter));
		            	
		            }
		
		            @Override
		            public void onStartTrackingTouch(SeekBar seekBar) {
		
		            }
		
		            @Override
		            public void onStopTrackingTouch(SeekBar seekBar) {
			            // Secondary progress marks the last saved position and is updated only
			            // when the drag ends, while the labels follow every step.
			            sb_min_distance.setSecondaryProgress(seekBar.getProgress());
			            
			            preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
			            editor = preferences.edit();
			            
			            // Stored with putLong because the field is a long. Whatever reads this key
			            // has to use getLong.
			            editor.putLong("MIN_DISTANCE_CHANGE_FOR_UPDATES", MIN_DISTANCE_CHANGE_FOR_UPDATES);
			            editor.commit();
			            
			            // startMyService runs only when isServiceExisted returns non-null for this
			            // class name. The name passed must be the service's fully qualified class
			            // name, or the running service is not started again with the new value.
			            if (isServiceExisted(context,"de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services")!=null) {
				        	startMyService(context);
			            }
						FirstFragment firstFragment = FirstFragment.getInstance();
						firstFragment.setMyStatus();                
			            
		            }
            });
            
            
            sb_min_time.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	
		            @Override
		            public void onProgressChanged(SeekBar seekBar, int progress,
		                    boolean fromUser) {
    				 	// Clamped to at least 1 minute, the unit shown in the labels. A bar at 0
    				 	// still saves 1.
    				 	int pd2 = (progress * 120) / 120;
        				if (pd2<1) pd2=1;    				 	
		            	MIN_TIME_BW_UPDATES=pd2;
			        	tv_min_time.setText(MIN_TIME_BW_UPDATES + " / " + getString(R.string.str_120_minutes));
			        	tv_min_time2.setText(getString(R.string.str_min_time)+" "+MIN_TIME_BW_UPDATES+" "+getString(R.string.str_minutes));
		            	
		            }
		
		            @Override
		            public void onStartTrackingTouch(SeekBar seekBar) {
		
		            }
		
		            @Override
		            public void onStopTrackingTouch(SeekBar seekBar) {
			            sb_min_time.setSecondaryProgress(seekBar.getProgress());
			            
			            preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
			            editor = preferences.edit();
			            
			            editor.putLong("MIN_TIME_BW_UPDATES", MIN_TIME_BW_UPDATES);
			            editor.commit();
			            
			            if (isServiceExisted(context,"de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services")!=null) {
				        	startMyService(context);
			            }
						FirstFragment firstFragment = FirstFragment.getInstance();
						firstFragment.setMyStatus();                
			            
		            }
            });

		    // The expert toggle only shows or hides the panel. It saves nothing.
		    tb_show_expert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		           		
		            if(isChecked) {
		            	startAmimFadeIn2(ll_expert);
		            } else {
		            	startAmimFadeOut2(ll_expert);
		            }

		            // Queued with post so the scroll runs after this callback returns and the
		            // panel change has been applied, not against the old content height.
		            scrollview.post(new Runnable() {
		                @Override
		                public void run() {
		                	scrollview.fullScroll(ScrollView.FOCUS_DOWN);
	                }
	        });		            
		            
	            }
		});    
        	
		    sb_timeloop.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	
		            @Override
		            public void onProgressChanged(SeekBar seekBar, int progress,
		                    boolean fromUser) {
    				 	// The polling interval never drops below 5 seconds. A bar at 0 shows and
    				 	// saves 5.
    				 	int pd2 = (progress * 300) / 300;
        				if (pd2<5) pd2=5;
		            	
		            	INTERVAL_SECONDS=pd2;
			        	tv_seconds2.setText(INTERVAL_SECONDS + " / " + getString(R.string.str_300_seconds));
	 			        tv_seconds.setText(getString(R.string.str_polling_interval2)+" "+INTERVAL_SECONDS+" "+getString(R.string.str_seconds));
		            	
		            }
		
		            @Override
		            public void onStartTrackingTouch(SeekBar seekBar) {
		
		            }
		
		            @Override
		            public void onStopTrackingTouch(SeekBar seekBar) {
			            sb_timeloop.setSecondaryProgress(seekBar.getProgress());
			            
			            preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
			            editor = preferences.edit();

			            editor.putInt("INTERVAL_SECONDS", INTERVAL_SECONDS);
			            editor.commit();
			            
			            if (isServiceExisted(context,"de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services")!=null) {
				        	startMyService(context);
			            }
						FirstFragment firstFragment = FirstFragment.getInstance();
						firstFragment.setMyStatus();                
			            
		            }
        });
		    
        	
		    sb_accuracy.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	
		            @Override
		            public void onProgressChanged(SeekBar seekBar, int progress,
		                    boolean fromUser) {
    				 	// Location accuracy is clamped to at least 10 m, like the minimum distance
    				 	// above.
    				 	int pd = (progress * 500) / 500;
        				if (pd<10) pd=10;    				 	
		            	POSITION_DISTANCE=pd;
			        	tv_meter2.setText(POSITION_DISTANCE + " / " + getString(R.string.str_500_meter));
			        	tv_meter.setText(getString(R.string.str_location_accuracy2)+" "+POSITION_DISTANCE+" "+getString(R.string.str_meter));
		            	
		            }
		
		            @Override
		            public void onStartTrackingTouch(SeekBar seekBar) {
		
		            }
		
		            @Override
		            public void onStopTrackingTouch(SeekBar seekBar) {
			            sb_accuracy.setSecondaryProgress(seekBar.getProgress());
			            
			            preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
			            editor = preferences.edit();
			            
			            editor.putInt("POSITION_DISTANCE", POSITION_DISTANCE);
			            editor.commit();
			            
			            if (isServiceExisted(context,"de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services")!=null) {
				        	startMyService(context);
			            }
						FirstFragment firstFragment = FirstFragment.getInstance();
						firstFragment.setMyStatus();                
			            
		            }
        });
		    
		    // This switch saves its value and also shows or hides the same expert panel as the
		    // toggle above, so the panel's visibility follows whichever control changed last.
		    sw_original_settings.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		           		// Read from the switch rather than from isChecked. Inside this callback
		           		// both give the same value.
		           		RESTORE_ORIGINAL_SETTINGS=sw_original_settings.isChecked();
				        
			            if(isChecked) {
			            	startAmimFadeIn2(ll_expert);
			            } else {
			            	startAmimFadeOut2(ll_expert);
			            }
			            
			            preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
			            editor = preferences.edit();
			            editor.putBoolean("RESTORE_ORIGINAL_SETTINGS", RESTORE_ORIGINAL_SETTINGS);
			            
			            editor.commit();
	            }
	      });
		    
		    sw_wlan_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			        WLAN_SOUND = sw_wlan_sound.isChecked();
	            	
		            preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		            editor = preferences.edit();
		            
		            editor.putBoolean("WLAN_SOUND", WLAN_SOUND);
		            editor.commit();
	            }
	      });
		    
		    sw_show_service_symbol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			        SHOW_SERVICE_ICON = sw_show_service_symbol.isChecked();
	            	
		            preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		            editor = preferences.edit();
		            
		            editor.putBoolean("SHOW_SERVICE_ICON", SHOW_SERVICE_ICON);
		            editor.commit();
	            }
	        });
		    
		    sw_service_start_at_boot.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			        AUTOBOOT = sw_service_start_at_boot.isChecked();
	            	
		            preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		            editor = preferences.edit();
		            
		            editor.putBoolean("AUTOBOOT", AUTOBOOT);
		            editor.commit();
	            }
	        });
		    
		    // Automatic learning, notification and notification icon changes restart a running
		    // service and refresh the status. The sound, service-icon and boot switches only save
		    // their value.
		    sw_auto_learning.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			        AUTOLEARN = sw_auto_learning.isChecked();
	            	
		            preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		            editor = preferences.edit();
		            
		            editor.putBoolean("AUTOLEARN", AUTOLEARN);
		            editor.commit();

		            if (isServiceExisted(context,"de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services")!=null) {
			        	startMyService(context);
		            }
					FirstFragment firstFragment = FirstFragment.getInstance();
					firstFragment.setMyStatus();                
	            	
	            }
	        });
		    
		    sw_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			        SHOW_NOTIFICATION = sw_notification.isChecked();
	            	
		            preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		            editor = preferences.edit();
		            
		            editor.putBoolean("SHOW_NOTIFICATION", SHOW_NOTIFICATION);
		            editor.commit();

		            if (isServiceExisted(context,"de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services")!=null) {
			        	startMyService(context);
		            }
					FirstFragment firstFragment = FirstFragment.getInstance();
					firstFragment.setMyStatus();                
	            	
	            }
	        });
		    sw_notification_icon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			        SHOW_NOTIFICATION_ICON = sw_notification_icon.isChecked();
	            	
		            preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		            editor = preferences.edit();
		            
		            editor.putBoolean("SHOW_NOTIFICATION_ICON", SHOW_NOTIFICATION_ICON);
		            editor.commit();

		            if (isServiceExisted(context,"de.melvono.wlan_o_matic_pro.WLAN_o_Matic_Services")!=null) {
			        	startMyService(context);
		            }
					FirstFragment firstFragment = FirstFragment.getInstance();
					firstFragment.setMyStatus();                
	            	
	            }
	        });
        	
            return v;
        }
        
		SeekBar sb_accuracy;
		TextView tv_meter;
		TextView tv_seconds;
		SeekBar sb_timeloop;

        @Override
        public void onPause(){
            super.onPause();
        }
        
        
        @Override
        public void onResume(){
            super.onResume();
        }
        
        @Override
        public void onDestroyView() {
            super.onDestroyView();
        }
        
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);

        }
        
        /**
         * Returns a new fragment on every call, unlike SecondFragment.getInstance.
         */
        public static ThirdFragment newInstance(String title) {
        	ThirdFragment f = new ThirdFragment();
            return f;
        }
    }

    /** SecondFragment */
    public static class SecondFragment extends Fragment {
    	/**
    	 * The shared instance handed out by getInstance. The static view fields below belong to
    	 * the class, not to one fragment, so they persist across instances.
    	 */
    	private static SecondFragment categoryFrag;
    	static ImageView iv_wlan = null;
    	static ToggleButton tb_wlan = null;
    	static ToggleButton tb_bluetooth = null;
    	static ToggleButton tb_mobile = null;
    	static ToggleButton tb_sync = null;
    	MapEventsOverlay OverlayEventos;
    	LocationManager locationManager;
    	IMapController myMapController;
    	DefaultResourceProxyImpl resourceProxy;
    	Context secondFragcontext;
    	View v;
        private OnMyLocationChangeListener mGpsListener = null;
    	long MIN_DISTANCE_CHANGE_FOR_UPDATES2 = 25;
    	long MIN_TIME_BW_UPDATES2 = 60000;
    	LocalTime myStartTime = null;
    	LocalTime myEndTime = null;
    	TextView tv_map = null;
    	ScrollView sv_rules = null;
    	TextView tv_location = null;
    	TextView tv_time = null;
    	Button bu_show_map = null;
    	ImageView iv_bluetooth = null;
    	ImageView iv_mobile = null;
    	ImageView iv_sync = null;
    	long timeDifference = -1;
    	int myPickerStartTime = 0;
    	int myPickerStartHour = -1;
    	int myPickerStartMinute = 0;
    	int myPickerEndTime = 0;
    	int myPickerEndHour = -1;
    	int myPickerEndMinute = 0;
    	public int ZOOMLEVEL = 17;
    	MyLocationNewOverlay myLocationOverlay = null;
    	boolean map_is_pressed = false;
    	boolean my_location_is_fixed = false;

        /**
         * Every caller gets the same instance, created on the first call. The null check is not
         * synchronized, so the calls are expected to come from one thread.
         */
        public static SecondFragment getInstance() {
            if (categoryFrag == null) {
            	categoryFrag = new SecondFragment();
            }
            return categoryFrag;
        }
    }

}
