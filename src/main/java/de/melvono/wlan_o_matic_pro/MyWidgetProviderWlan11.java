/*
 * Drives a 1x1 widget that shows whether WLAN is enabled and connected, and toggles WLAN through
 * WifiManager when tapped. In onReceive, the widget's toggle action gives every instance the icon
 * of the target state and then calls setWifiEnabled. A network-state broadcast or an update
 * request instead redraws each instance with updateAppWidget. That method reloads the shared
 * static alpha from preferences and picks the on icon only when checkWLANConnection reports a WLAN
 * connection. Static fields hold the alpha and the last WifiManager looked up, and every call
 * shares them.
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
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.RemoteViews;

public class MyWidgetProviderWlan11 extends AppWidgetProvider {	
	
		
	/**
	 * Preferences file read for the "WIDGET_TRANSPARENCY" key on each redraw.
	 */
	public static String PREF_FILE_NAME = "preffile";
    static int WIDGET_TRANSPARENCY = 0;					//Transparenz des Hintergrundbildes
    /**
     * Action set on the shared tap PendingIntent and matched in onReceive to trigger a toggle.
     */
    public static String ACTION_TOGGLE_WIFI = "de.melvono.wlan_o_matic_pro.widget.TOGGLE_WIFI11";
    /**
     * When this broadcast arrives here, each widget is redrawn from the live state.
     */
    public static  String ACTION_TOGGLE_WIFI_II = WifiManager.NETWORK_STATE_CHANGED_ACTION;
    final static public String PREF_WIFI_FILE_NAME11 = "preffilewifi11";
		
    
    /**
     * Overwritten with the system WifiManager on every updateAppWidget call.
     */
    private static WifiManager my_wifiManager = null;
    
  //-------------------------------------------------------------------------------------------------------

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Deletion is handled before the instance lookup and passes only the removed id to
        // onDeleted.
        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            final int appWidgetId = intent.getExtras().getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                this.onDeleted(context, new int[]{appWidgetId});
            }
        } else {
            ComponentName thisAppWidget = new ComponentName(
                    context.getPackageName(), getClass().getName());
            AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(context);
            int[] appWidgetIds = appWidgetManager
                    .getAppWidgetIds(thisAppWidget);

            // With no instances it calls onDisabled and returns, so super.onReceive is skipped for
            // this broadcast.
            if (appWidgetIds.length < 1) {
                onDisabled(context);
                return;
            }
            
             if (ACTION_TOGGLE_WIFI.equals(intent.getAction())) {
            	 WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);        	 
            	 RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_wlan_1x1);        	                 		 
            	 // Request code 0 with FLAG_UPDATE_CURRENT makes one PendingIntent shared by all
            	 // instances, so a tap anywhere toggles the global WLAN state.
            	 updateViews.setOnClickPendingIntent(R.id.button_wlan, PendingIntent.getBroadcast(context, 0, new Intent(context, MyWidgetProviderWlan11.class).setAction(ACTION_TOGGLE_WIFI), PendingIntent.FLAG_UPDATE_CURRENT));
            	 
            	 // The icon shows the target state ahead of the switch; e.g. WLAN enabled leads to
            	 // the off icon on every instance, then setWifiEnabled(false).
            	 if (wifiManager.isWifiEnabled()) {                    
                		 //WLAN wurde ausgeschaltet
                	 for (int appWidgetId : appWidgetIds) {
                		updateViews.setImageViewResource(R.id.imageview_wlan, R.drawable.icon_wlan_off_48x48);
					    // updateAppWidget still sees the old live state here and reloads
					    // WIDGET_TRANSPARENCY; the full update with updateViews that follows
					    // replaces its icon with the target one.
					    updateAppWidget(context, appWidgetManager, appWidgetId);
					    updateViews.setInt(R.id.imageview_back, "setAlpha", WIDGET_TRANSPARENCY);
                		appWidgetManager.updateAppWidget(appWidgetId, updateViews);}                	 
                		// Called once, after the loop has redrawn every instance.
                		wifiManager.setWifiEnabled(false);
                }else {		
	                	 //WLAN wurde eingeschaltet
                	 for (int appWidgetId : appWidgetIds) {
                		updateViews.setImageViewResource(R.id.imageview_wlan, R.drawable.icon_wlan_on_48x48);
					    updateAppWidget(context, appWidgetManager, appWidgetId);
					    updateViews.setInt(R.id.imageview_back, "setAlpha", WIDGET_TRANSPARENCY);
                    	appWidgetManager.updateAppWidget(appWidgetId, updateViews);}                	 
                	 wifiManager.setWifiEnabled(true);                    
		       } 
	       } 
             else if (ACTION_TOGGLE_WIFI_II.equals(intent.getAction())) {
            	 RemoteViews updateViews = new RemoteViews(context
                         .getPackageName(), R.layout.widget_wlan_1x1);                
                         for (int appWidgetId : appWidgetIds)                
                         {         
                        	 // Redraws each instance from the live WLAN and connection state.
                        	 updateAppWidget(context, appWidgetManager, appWidgetId);                			 
                			 appWidgetManager.partiallyUpdateAppWidget(appWidgetId, updateViews);            			
                }
	       } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)){		  	
            	
           	    SharedPreferences preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
           	  	WIDGET_TRANSPARENCY  = preferences.getInt("WIDGET_TRANSPARENCY", WIDGET_TRANSPARENCY);
            	
            	RemoteViews updateViews = new RemoteViews(context
                        .getPackageName(), R.layout.widget_wlan_1x1);        
                        // Every instance is redrawn here, and super.onReceive later dispatches
                        // onUpdate, which redraws them again.
                        for (int appWidgetId : appWidgetIds)                
                        {       
                            updateAppWidget(context, appWidgetManager, appWidgetId);                			 
                			appWidgetManager.partiallyUpdateAppWidget(appWidgetId, updateViews);
            }
        }        
		}
        // Lets the base class dispatch its lifecycle callbacks after the custom handling.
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

                RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.widget_wlan_1x1);
                Intent active = new Intent(context,MyWidgetProviderWlan11.class);                               
                active.setAction(ACTION_TOGGLE_WIFI);
                PendingIntent pendingIntent_toggle_wifi = PendingIntent.getBroadcast(context, 0,active,PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.button_wlan,pendingIntent_toggle_wifi);               
               
                // Update widget content view.
                MyWidgetProviderWlan11.updateAppWidget(context, appWidgetManager, appWidgetId);
                // The partial update merges the tap handler into the layout that updateAppWidget
                // has just pushed.
                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);                
             
        }
		super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
    
    
    /**
     * The icon shows "on" only when WLAN is enabled and connected (checkWLANConnection == 2).
     * Enabled but not connected shows "off".
     */
    public static void updateAppWidget(Context context,AppWidgetManager appWidgetManager, int appWidgetId)
    {  
    	
        SharedPreferences preferences = context.getSharedPreferences(MyWidgetProviderWlan11.PREF_FILE_NAME,Context.MODE_PRIVATE);
  	    // Reloads the shared alpha; a missing key keeps the previous static value.
  	    WIDGET_TRANSPARENCY  = preferences.getInt("WIDGET_TRANSPARENCY", WIDGET_TRANSPARENCY);
  	    
  	    RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_wlan_1x1);
    
     	my_wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
     	
     	updateViews.setInt(R.id.imageview_back, "setAlpha", WIDGET_TRANSPARENCY);	
     	updateViews.setOnClickPendingIntent(R.id.button_wlan, PendingIntent.getBroadcast(context, 0, new Intent(context, MyWidgetProviderWlan11.class).setAction(ACTION_TOGGLE_WIFI), PendingIntent.FLAG_UPDATE_CURRENT));
          
        // Only code 2 gives the on icon; e.g. WLAN enabled while only mobile data is connected
        // returns 1 and shows off.
        if(my_wifiManager.isWifiEnabled())			   
 	   	{
 					   	// Check WLAN connection!
		   				if(checkWLANConnection(context) == 2)
			      		{
			      			// WLAN ist verbunden
 						   updateViews.setImageViewResource(R.id.imageview_wlan, R.drawable.icon_wlan_on_48x48);
			      		}else {updateViews.setImageViewResource(R.id.imageview_wlan, R.drawable.icon_wlan_off_48x48);}
 				
 	   	    }else {updateViews.setImageViewResource(R.id.imageview_wlan, R.drawable.icon_wlan_off_48x48);}
        // A full update, replacing whatever the instance displayed before.
        appWidgetManager.updateAppWidget(appWidgetId, updateViews);
    }
    
    public static int checkWLANConnection(Context context) {		    	
        // WLAN takes priority: if both networks report connected, 2 is returned.
        int connected;	//0=Off, 1= Net, 2= WLAN.        
        ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo returns null for a network type the device does not support; the
        // NullPointerException catch below turns a missing mobile network into 0.
        NetworkInfo wifi = conman.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = conman.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);      
        
           // Prüfe, ob wir über WLAN verbunden sind       
           if(wifi.isConnected())//connected network is wifi (wlan)
           {		    	
		    	connected = 2;
           }else
           {	// Wlan ist AUS 
        		    
        	   try
               {
	               if(mobile.isConnected()) 
	         	   {
	            	  connected = 1;            // NET ist AN
	         	   } else {
	            	   
	            	  connected = 0;        // NET ist AUS
	            	  } 
              }catch (NullPointerException e) {	            	   
	            	   
                    	connected = 0;   // Net ist AUS.
     	              }
	       }  	        	             
           return connected;
    }    	    
    
}
