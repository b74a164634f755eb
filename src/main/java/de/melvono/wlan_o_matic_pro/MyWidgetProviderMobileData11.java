/*
 * Drives a 1x1 home-screen widget that shows whether mobile data is on and toggles it when tapped.
 * onReceive routes each broadcast. The widget's own toggle action flips the icon of every instance
 * and then switches mobile data through enableMobileData. A connectivity broadcast or an update
 * request redraws every instance through updateAppWidget, which reads the live state with
 * mobileDataActivated. The static WIDGET_TRANSPARENCY is shared by all helpers and reloaded from
 * the "preffile" preferences on each redraw before being applied as the background alpha. Reading
 * and switching the state both go through reflection on hidden ConnectivityManager members, and
 * failures there are printed or swallowed rather than thrown.
 */
package de.melvono.wlan_o_matic_pro;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.RemoteViews;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MyWidgetProviderMobileData11 extends AppWidgetProvider {
	

	
	/**
	 * Name of the SharedPreferences file holding the "WIDGET_TRANSPARENCY" key that every redraw
	 * helper reads.
	 */
	public static String PREF_FILE_NAME = "preffile";
    /**
     * Mutable static cache of the background alpha. It holds the last value loaded from
     * preferences and is the default when the key is missing, so its value depends on which helper
     * ran last.
     */
    static int WIDGET_TRANSPARENCY = 0;					//Transparenz des Hintergrundbildes
    /**
     * Custom action carried by the tap PendingIntent; it must match the check in onReceive for a
     * tap to toggle anything.
     */
    public static String ACTION_TOGGLE_MOBILE_DATA = "de.melvono.wlan_o_matic_pro.widget.TOGGLE_MOBILE_DATA11";
    /**
     * Incoming actions are compared against this so that connectivity broadcasts delivered to this
     * receiver redraw every instance.
     */
    public static  String ACTION_TOGGLE_MOBILE_DATA_II = ConnectivityManager.CONNECTIVITY_ACTION;
  //-------------------------------------------------------------------------------------------------------    

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Deletion is handled before the instance lookup, so the removed id alone is handed to
        // onDeleted.
        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            final int appWidgetId = intent.getExtras().getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            // When the extra is missing, getInt yields INVALID_APPWIDGET_ID and nothing is passed
            // on.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                this.onDeleted(context, new int[]{appWidgetId});
            }
        } else {
            ComponentName thisAppWidget = new ComponentName(
                    context.getPackageName(), getClass().getName());
            AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(context);
            // Collects every placed instance of this provider so that each branch below updates
            // all of them together.
            int[] appWidgetIds = appWidgetManager
                    .getAppWidgetIds(thisAppWidget);

            // With no instances left it calls onDisabled and returns early, which also skips
            // super.onReceive for this broadcast.
            if (appWidgetIds.length < 1) {
                onDisabled(context);
                return;
            }
            
             if (ACTION_TOGGLE_MOBILE_DATA.equals(intent.getAction())) {	
            	 RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_mobile_data_1x1);        	                 		 
            	 // Request code 0 with FLAG_UPDATE_CURRENT and no appWidgetId gives every instance
            	 // the same PendingIntent, so a tap on any instance toggles the one global setting
            	 // and redraws all of them.
            	 updateViews.setOnClickPendingIntent(R.id.button_mobile_data, PendingIntent.getBroadcast(context, 0, new Intent(context, MyWidgetProviderMobileData11.class).setAction(ACTION_TOGGLE_MOBILE_DATA), PendingIntent.FLAG_UPDATE_CURRENT));
            	 
            	 // The icon is set to the target state before the switch happens, so the widget
            	 // shows the new state at once; e.g. data on leads to the off icon and then
            	 // enableMobileData(false).
            	 if (MyWidgetProviderMobileData11.mobileDataActivated(context)) {                    
                		 //Handy-Daten wurde ausgeschaltet
                		 for (int appWidgetId : appWidgetIds) {
                			 updateViews.setImageViewResource(R.id.imageview_mobile_data, R.drawable.mobile_data_off_48x48);
                			 // The helper pushes a full layout and reloads WIDGET_TRANSPARENCY
                			 // from preferences. The next line applies that freshly loaded alpha
                			 // to updateViews, and the final updateAppWidget replaces the helper's
                			 // layout with updateViews, which also carries the tap handler.
                			 updateAppWidgetOff(context, appWidgetManager, appWidgetId);
                			 updateViews.setInt(R.id.imageview_back, "setAlpha", WIDGET_TRANSPARENCY);
                	 		 appWidgetManager.updateAppWidget(appWidgetId, updateViews);}                	 
                		 // Runs once, after all instances have been redrawn, not once per
                		 // instance.
                		 enableMobileData(context, false);
                }else {		
                	 for (int appWidgetId : appWidgetIds) {
            			 updateViews.setImageViewResource(R.id.imageview_mobile_data, R.drawable.mobile_data_on_48x48);
            			 // Same sequence as the off branch, ending with the on icon and
            			 // enableMobileData(true).
            			 updateAppWidgetOn(context, appWidgetManager, appWidgetId);
            			 updateViews.setInt(R.id.imageview_back, "setAlpha", WIDGET_TRANSPARENCY);
            	 		 appWidgetManager.updateAppWidget(appWidgetId, updateViews);}                	 
                	 enableMobileData(context, true);                    
              } 
            } 
             else if (ACTION_TOGGLE_MOBILE_DATA_II.equals(intent.getAction())) {
            	 RemoteViews updateViews = new RemoteViews(context
                         .getPackageName(), R.layout.widget_mobile_data_1x1);                
                         // Each instance gets a full redraw from the live state through
                         // updateAppWidget.
                         for (int appWidgetId : appWidgetIds)                
                         {         
                        	 updateAppWidget(context, appWidgetManager, appWidgetId);                			 
                			 appWidgetManager.partiallyUpdateAppWidget(appWidgetId, updateViews);            			
                }
            }                
            else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)){		  	
            	RemoteViews updateViews = new RemoteViews(context
                        .getPackageName(), R.layout.widget_mobile_data_1x1);        
                        for (int appWidgetId : appWidgetIds)                
                        {       
                            updateAppWidget(context, appWidgetManager, appWidgetId);                			 
                			appWidgetManager.partiallyUpdateAppWidget(appWidgetId, updateViews);
               }
            } 
        }        
        // Reached for every broadcast except the early return above, so the base class still
        // dispatches its update, delete, enable and disable callbacks.
        super.onReceive(context, intent);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context,AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {

                RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.widget_mobile_data_1x1);
                Intent active = new Intent(context,MyWidgetProviderMobileData11.class);                               
                active.setAction(ACTION_TOGGLE_MOBILE_DATA);
                PendingIntent pendingIntent_toggle_mobile_data = PendingIntent.getBroadcast(context, 0,active,PendingIntent.FLAG_UPDATE_CURRENT);

                views.setOnClickPendingIntent(R.id.button_mobile_data,pendingIntent_toggle_mobile_data);
               
                // Update widget content view.
                MyWidgetProviderMobileData11.updateAppWidget(context, appWidgetManager, appWidgetId);
                // Sent after the full redraw, so it merges the tap handler into the layout that
                // updateAppWidget just pushed instead of replacing that layout.
                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);                
             
        }
		super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
    
  //----------------------------------------------------------------------------------------------------------------------------------------------   
    public static void updateAppWidgetOn(Context context,AppWidgetManager appWidgetManager, int appWidgetId) {
        // Forces the "on" icon without reading the live state.
        SharedPreferences preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		// Reloads the shared alpha on every call; if the key is absent, the previous static value
		// is kept.
		WIDGET_TRANSPARENCY  = preferences.getInt("WIDGET_TRANSPARENCY", WIDGET_TRANSPARENCY);

		// Hintergrund-Transparenz setzen.
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_mobile_data_1x1);
		updateViews.setInt(R.id.imageview_back, "setAlpha", WIDGET_TRANSPARENCY);	 	    

        // Handy-Data ist Eingeschaltet.
        updateViews.setImageViewResource(R.id.imageview_mobile_data,R.drawable.mobile_data_on_48x48); 
        // This is a full update; in onReceive it is followed at once by another full update built
        // from updateViews, which replaces it.
        appWidgetManager.updateAppWidget(appWidgetId, updateViews);  		  		             
}
//----------------------------------------------------------------------------------------------------------------------------------------------
    
    public static void updateAppWidgetOff(Context context,AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		// Same reload as in updateAppWidgetOn; onReceive depends on it to refresh
		// WIDGET_TRANSPARENCY before applying the alpha to its own views.
		WIDGET_TRANSPARENCY  = preferences.getInt("WIDGET_TRANSPARENCY", WIDGET_TRANSPARENCY);

		// Hintergrund-Transparenz setzen.
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_mobile_data_1x1);
		updateViews.setInt(R.id.imageview_back, "setAlpha", WIDGET_TRANSPARENCY);	 	    

        // Handy-Data ist Ausgeschaltet.
        updateViews.setImageViewResource(R.id.imageview_mobile_data,R.drawable.mobile_data_off_48x48); 
        appWidgetManager.updateAppWidget(appWidgetId, updateViews);  		  		             
}
//----------------------------------------------------------------------------------------------------------------------------------------------
   
    public static void updateAppWidget(Context context,AppWidgetManager appWidgetManager, int appWidgetId)
    {
        // Builds the complete widget from scratch: the current alpha, the shared tap
        // PendingIntent, and an icon chosen by mobileDataActivated. That call yields false, and so
        // the off icon, whenever its reflective lookup fails.
        SharedPreferences preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
      	WIDGET_TRANSPARENCY  = preferences.getInt("WIDGET_TRANSPARENCY", WIDGET_TRANSPARENCY);
      	//------------------------------------------------------------------------------------------      	
		// Hintergrund-Transparenz setzen.
      	RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_mobile_data_1x1);
     	updateViews.setInt(R.id.imageview_back, "setAlpha", WIDGET_TRANSPARENCY);
     	updateViews.setOnClickPendingIntent(R.id.button_mobile_data, PendingIntent.getBroadcast(context, 0, new Intent(context, MyWidgetProviderMobileData11.class).setAction(ACTION_TOGGLE_MOBILE_DATA), PendingIntent.FLAG_UPDATE_CURRENT));
      	//------------------------------------------------------------------------------------------      	

      	// Handy-Data ist eingeschaltet?
	      if(mobileDataActivated(context))
	   	  {
		    	updateViews.setImageViewResource(R.id.imageview_mobile_data, R.drawable.mobile_data_on_48x48);
	   	   } else {
	      		      updateViews.setImageViewResource(R.id.imageview_mobile_data, R.drawable.mobile_data_off_48x48);}	   
	      
		// A full update, so this layout replaces whatever the instance showed before.
		appWidgetManager.updateAppWidget(appWidgetId, updateViews);
    }     
//----------------------------------------------------------------------------------------------------------------------------------------------
	
	// Schaltet die Handy-Daten per Reflection ueber den internen ConnectivityService.
	public void enableMobileData(Context context, boolean on_or_off) {
		   
		// Reflection chain: the concrete ConnectivityManager class, then its private field
		// mService holding the system service stub, then setMobileDataEnabled(boolean) on the
		// stub's class. Each step's exception is printed; a failed class or field lookup ends
		// the attempt.
		ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);	   	   
		Class<?> conmanClass = null;
		try {
				// Looks up the class by the runtime name of the ConnectivityManager instance, so
				// the field lookup below sees only members declared on that concrete class, not
				// inherited ones.
				conmanClass = Class.forName(conman.getClass().getName());
		} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
				return;}
			
		Field connectivityManagerField = null;
		try {
				connectivityManagerField = conmanClass.getDeclaredField("mService");
		} catch (NoSuchFieldException e1) {
				e1.printStackTrace();
				return;}
			
		// Needed because mService is private; without it, get would throw IllegalAccessException.
		connectivityManagerField.setAccessible(true);
		Object connectivityManager = null;
		try {
				connectivityManager = connectivityManagerField.get(conman);
		} catch (IllegalAccessException e1) {
				e1.printStackTrace();
		} catch (IllegalArgumentException e1) {
				e1.printStackTrace();}
			
		Class<?> connectivityManagerClass = null;
		try {
				connectivityManagerClass = Class.forName(connectivityManager.getClass().getName());
			
		} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
				return;}
			
		Method setMobileDataEnabledMethod = null;
		try {
				// Boolean.TYPE selects the overload that takes a primitive boolean; a
				// Boolean.class parameter type would not match it.
				setMobileDataEnabledMethod = connectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
			
		} catch (java.lang.NoSuchMethodException e1) {
				e1.printStackTrace();}
			
		// Accessibility is changed only when the lookup succeeded; otherwise the invoke below
		// throws NullPointerException, which is caught and printed.
		if (setMobileDataEnabledMethod != null) {
				setMobileDataEnabledMethod.setAccessible(true);}
			// false = OFF, true = On.
			
		try {  		    	
				// on_or_off is boxed into the varargs array; exceptions raised inside the hidden
				// method arrive wrapped in InvocationTargetException.
				setMobileDataEnabledMethod.invoke(connectivityManager, on_or_off);     
		} catch (IllegalAccessException e) {
				e.printStackTrace();	
		} catch (IllegalArgumentException e) {
				e.printStackTrace();  
		} catch (InvocationTargetException e) {
				e.printStackTrace();  	
		} catch (NullPointerException e) {
		    	e.printStackTrace();
		}
		
	}
	
	
	
	//----------------------------------------------------------------------------------------------------------------------------------------------
    public static boolean mobileDataActivated(Context context) {
    	// Getting connectivity manager.
    	boolean mobileDataEanbledResult = false;
          
        // Calls the hidden getMobileDataEnabled on the concrete ConnectivityManager class. Any
        // exception, including a missing method or a refused call, is swallowed and leaves the
        // result false, so callers cannot tell "off" from "unknown".
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
          Class<?> cmClass = Class.forName(cm.getClass().getName());
          Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
          method.setAccessible(true); // Make the method callable
          // get the setting for "mobile data"
          mobileDataEanbledResult = (Boolean)method.invoke(cm);
        }
        catch (Exception e) {};
          
        return mobileDataEanbledResult;
    }
//----------------------------------------------------------------------------------------------------------------------------------------------    

}
