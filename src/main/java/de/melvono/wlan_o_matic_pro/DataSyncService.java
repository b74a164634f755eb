/*
 * Polls the system-wide automatic sync switch on a repeating 3-second CountDownTimer and sends
 * COUNTER_UPDATE so the data-sync widget can redraw. The first time the timer finishes, it always
 * broadcasts and stores the state. After that it broadcasts only when the switch differs from the
 * stored value. getWidgetAnzahl counts the placed data-sync widgets, and its result decides
 * whether start commands broadcast and whether the service shuts itself down. The timer restarts
 * itself each time it finishes, so polling goes on until onDestroy or onTaskRemoved cancels it.
 */
package de.melvono.wlan_o_matic_pro;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

public class DataSyncService extends Service {
	
    public static String COUNTER_UPDATE = "de.melvono.wlan_o_matic_pro.COUNTER_UPDATE";
	
    private int anzahl_widgets = 0;
    private boolean widgets = false;
    
    private MyCount counter = new MyCount(3000, 1000);
	private int mycounter = 0;
	
	/**
	 * Stays false until the first timer finish, which marks the point where dataSyncOn first holds
	 * a real reading.
	 */
	private boolean dataSyncAlreadyChanged = false;
	private boolean dataSyncOn = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
        super.onCreate();
        counter = new MyCount(3000, 1000);	
        counter.cancel();
		counter.start();
	}
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {   	
        
    	// Recounts the widgets on every start. With none placed, this call already reaches
    	// onDestroy.
    	getWidgetAnzahl(getApplicationContext());
    	
        if (widgets)
        {
	        sendBroadcast(new Intent(COUNTER_UPDATE));		
        }
        
    	counter.cancel();
		counter.start();
		
        // START_STICKY asks the system to recreate the service after it is killed, so polling
        // resumes.
        return START_STICKY;
    }
    
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        counter.cancel();  
    }
    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {        
    	PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = pm.isScreenOn(); 
		if (!isScreenOn) {
			onDestroy();
		}
		
		// The 700 ms delay defers the widget recount and redraw until after the configuration
		// change has been handled.
		Handler handler = new Handler(); 
		Runnable r = new Runnable() { 
	            public void run() { 
	            	getWidgetAnzahl(DataSyncService.this);
	        		if (widgets) {
	        			Intent intent = new Intent(COUNTER_UPDATE);
	        			sendBroadcast(intent);
	        		}
	            } 
	    }; 
	    handler.postDelayed(r, 700); 
    }  
    
    
    @Override
    public void onDestroy() {
        counter.cancel();    
        stopSelf();        
    }
    
    /**
     * Resets both fields on every call so an earlier count never carries over. For example, three
     * placed widgets give anzahl_widgets 3 and widgets true, while zero widgets calls onDestroy.
     */
    public void getWidgetAnzahl(Context context) {
		anzahl_widgets = 0;
		widgets = false;
		
		ComponentName myWidget = new ComponentName(context, "de.melvono.wlan_o_matic_pro.MyWidgetProviderDataSync11");
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		if (manager != null) {
			int[] widgetIds = manager.getAppWidgetIds(myWidget);
			if (widgetIds != null) {
				anzahl_widgets = widgetIds.length;
			}
		}
		
		if (anzahl_widgets > 0) {
			widgets = true;
		}
		
		if (anzahl_widgets < 1) {
			onDestroy();
		}
		
	}
    
    private static boolean isDataSyncEnabled()
    {
      return ContentResolver.getMasterSyncAutomatically();
    }  
  
	private class MyCount extends CountDownTimer{
		public MyCount(long millisInFuture, long countDownInterval){
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish()
		{	
			PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
			boolean isScreenOn = pm.isScreenOn(); 
			if (!isScreenOn) {
				onDestroy();
			}
			
			if(dataSyncAlreadyChanged == false)
			{
				dataSyncOn = isDataSyncEnabled();
				dataSyncAlreadyChanged = true;
				Intent intent = new Intent(COUNTER_UPDATE);
				sendBroadcast(intent);
			}
			else
			{
				// A stored true while the system now reports false triggers a broadcast, and then
				// the flip below makes the stored value false to match.
				if(dataSyncOn != isDataSyncEnabled() & dataSyncAlreadyChanged == true)
				{
					Intent intent = new Intent(COUNTER_UPDATE);
					sendBroadcast(intent);
					dataSyncOn = dataSyncOn ? false : true;
				}
				else
				{
					dataSyncOn = isDataSyncEnabled();
				}
			}
			// Restarting here makes each finish schedule the next one, so a check runs about every
			// 3000 ms.
			counter.start();
		}

		@Override
		public void onTick(long millisUntilFinished) {};
	}
}
