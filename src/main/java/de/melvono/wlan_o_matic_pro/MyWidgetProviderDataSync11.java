/*
 * Runs a 1x1 home-screen widget that shows and toggles the system-wide automatic sync switch
 * through ContentResolver. A tap sends ACTION_TOGGLE_DATA_SYNC back to this provider. onReceive
 * then draws the icon for the coming state and flips the switch. COUNTER_UPDATE broadcasts from
 * DataSyncService, and widget-update broadcasts, redraw the widgets from the switch's current
 * value. DataSyncService is started on ACTION_USER_PRESENT and in onUpdate while the screen is on,
 * which keeps its polling running so sync changes made elsewhere reach the widget. updateAppWidget
 * builds the full view and refreshes the shared WIDGET_TRANSPARENCY field that onReceive reads
 * afterwards.
 */
package de.melvono.wlan_o_matic_pro;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.widget.RemoteViews;

public class MyWidgetProviderDataSync11 extends AppWidgetProvider {

	public static String PREF_FILE_NAME = "preffile";
	static int WIDGET_TRANSPARENCY = 0;
	
	public static String ACTION_TOGGLE_DATA_SYNC = "de.melvono.wlan_o_matic_pro.widget.TOGGLE_DATA_SYNC11";
	/**
	 * Reuses the service's broadcast action, so every poll result that DataSyncService sends
	 * arrives here as a redraw request.
	 */
	public static String ACTION_TOGGLE_DATA_SYNC_II = DataSyncService.COUNTER_UPDATE;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
	    if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
	        final int appWidgetId = intent.getExtras().getInt(
	                AppWidgetManager.EXTRA_APPWIDGET_ID,
	                AppWidgetManager.INVALID_APPWIDGET_ID);
	    	if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
	            this.onDeleted(context, new int[] { appWidgetId });
	    	}
	    }
		
	    else {
	    	
			ComponentName thisAppWidget = new ComponentName(
			    context.getPackageName(), getClass().getName());
		    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
		    
		    // When no widget of this provider is placed, the method returns before starting the
		    // service or calling super.onReceive.
		    if(appWidgetIds.length < 1)
		    {
		    	onDisabled(context);
		    	return;
		    }

		    else
		    {  
		    	    	
		    	// After the device is unlocked the polling service is started again, because the
		    	// service may have stopped itself earlier.
		    	if((intent.getAction().equals(Intent.ACTION_USER_PRESENT))){
		    		Intent serviceIntent = new Intent(context, DataSyncService.class);
		    		context.startService(serviceIntent);
		    	}
		    	
		    	if (ACTION_TOGGLE_DATA_SYNC.equals(intent.getAction())) {
			    	RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_data_sync_1x1);
			    	remoteViews.setOnClickPendingIntent(R.id.button_data_sync, PendingIntent.getBroadcast(context, 0, new Intent(context, MyWidgetProviderDataSync11.class).setAction(ACTION_TOGGLE_DATA_SYNC), PendingIntent.FLAG_UPDATE_CURRENT));
			    	// The icon is drawn for the state after the toggle. For example, when sync is
			    	// on, the off icon is drawn and then setMasterSyncAutomatically(false) runs.
			    	if(isDataSyncEnabled())
			    	{
			    		for (int widgetId : appWidgetIds) {				    			
			    			remoteViews.setImageViewResource(R.id.imageview_data_sync,R.drawable.data_sync_off_48x48);
							// updateAppWidget rereads the transparency before the next line
							// applies it, so the predicted view keeps the saved alpha.
							updateAppWidget(context, appWidgetManager, widgetId);
							remoteViews.setInt(R.id.imageview_back, "setAlpha", WIDGET_TRANSPARENCY);
							appWidgetManager.updateAppWidget(widgetId, remoteViews);
			    		}
			    		ContentResolver.setMasterSyncAutomatically(false);
			    	}
			    	else
			    	{
			    		for (int widgetId : appWidgetIds) {
			    			remoteViews.setImageViewResource(R.id.imageview_data_sync,R.drawable.data_sync_on_48x48);
							updateAppWidget(context, appWidgetManager, widgetId);
							remoteViews.setInt(R.id.imageview_back, "setAlpha", WIDGET_TRANSPARENCY);
							appWidgetManager.updateAppWidget(widgetId, remoteViews);
			    		}
			    		ContentResolver.setMasterSyncAutomatically(true);
			    	}
				}
			    else if (ACTION_TOGGLE_DATA_SYNC_II.equals(intent.getAction())) {
			    	RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_data_sync_1x1);
			    	for (int widgetId : appWidgetIds) {
	    				updateAppWidget(context, appWidgetManager, widgetId);
						// The RemoteViews here has no actions, so the partial update adds nothing
						// to the view that updateAppWidget has just set.
						appWidgetManager.partiallyUpdateAppWidget(widgetId, remoteViews);
			    	}
			    }
				else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
					RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_data_sync_1x1);
					for (int widgetId : appWidgetIds) {
	    				updateAppWidget(context, appWidgetManager, widgetId);
						appWidgetManager.partiallyUpdateAppWidget(widgetId, remoteViews);
					}
				}
		    }
		}
		super.onReceive(context, intent);
	}
	
	public void onDisabled(Context context) {
	
		super.onDisabled(context);
	}
	
	@Override
	public void onEnabled(Context context) {
		
		super.onEnabled(context);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{		
			// The service is only started while the screen is on; with the screen off the widgets
			// are still redrawn but no polling starts.
			PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			boolean isScreenOn = pm.isScreenOn(); 
			if (isScreenOn) {
				Intent serviceIntent = new Intent(context, DataSyncService.class);
				context.startService(serviceIntent);
			}
			
			for(int appWidgetId: appWidgetIds)
			{	    	
				RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_data_sync_1x1);
	    		
	    		Intent intentUpdate = new Intent(context, MyWidgetProviderDataSync11.class);
	      		intentUpdate.setAction(ACTION_TOGGLE_DATA_SYNC);

	      		// Request code 0 with FLAG_UPDATE_CURRENT makes all widgets share one
	      		// PendingIntent for the toggle action.
	      		PendingIntent pendingIntent_toggle_data_sync = PendingIntent.getBroadcast(context, 0, intentUpdate, PendingIntent.FLAG_UPDATE_CURRENT);  
	            
	      		remoteViews.setOnClickPendingIntent(R.id.button_data_sync, pendingIntent_toggle_data_sync);
				
				updateAppWidget(context, appWidgetManager, appWidgetId);
				appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
			}
			super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
    
    /**
     * Each call rebuilds the entire view and rereads the transparency preference, falling back to
     * the last value held in the static field.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId)
    {
        SharedPreferences preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        WIDGET_TRANSPARENCY = preferences.getInt("WIDGET_TRANSPARENCY", WIDGET_TRANSPARENCY);
    	
	    RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_data_sync_1x1); 
		updateViews.setInt(R.id.imageview_back, "setAlpha", WIDGET_TRANSPARENCY);
		updateViews.setOnClickPendingIntent(R.id.button_data_sync, PendingIntent.getBroadcast(context, 0, new Intent(context, MyWidgetProviderDataSync11.class).setAction(ACTION_TOGGLE_DATA_SYNC), PendingIntent.FLAG_UPDATE_CURRENT));
		
		if(isDataSyncEnabled())
		{
	  	    updateViews.setImageViewResource(R.id.imageview_data_sync,R.drawable.data_sync_on_48x48);
		}
	    else
	    {
	  	    updateViews.setImageViewResource(R.id.imageview_data_sync,R.drawable.data_sync_off_48x48);
	    }
	    appWidgetManager.updateAppWidget(appWidgetId, updateViews);
    }
    
    /**
     * Reads the device-wide switch rather than a per-account setting, which is why one value
     * drives every placed widget.
     */
    private static boolean isDataSyncEnabled()
    {
      return ContentResolver.getMasterSyncAutomatically();
    }  
}
