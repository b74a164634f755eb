/*
 * Records battery charging transitions in the "preffile" preferences each time a battery broadcast
 * arrives. A charging or full status stores state 1 together with the time of day and level. Any
 * other status stores state 2, and also stores time and level only when MAIN_START was true at
 * construction. The instance field CURRENTLY_CHARGE_STATE stops the discharge write from repeating
 * on the same instance until a charging broadcast arrives.
 */
package de.melvono.wlan_o_matic_pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

import org.joda.time.LocalTime;

public class NewBatteryReceiver extends BroadcastReceiver {
    
	static public String PREF_FILE_NAME = "preffile";
    public SharedPreferences preferences = null;
    public SharedPreferences.Editor editor = null;
    long LAST_CHARGE_TIME_IN_MILLIES = 0;
    int LAST_CHARGE_BATTERY_PERCENT = 0;    
    int CURRENTLY_CHARGE_STATE = 0;   	// 0 = kein. 1= charging. 2= discharged.
    
    /**
     * Copied from WLAN_o_Matic_Services.MAIN_START when the instance is created; this instance
     * does not see later changes to that static.
     */
    boolean MAIN_START = WLAN_o_Matic_Services.MAIN_START;	//--------------------------------------------------------------------------------
    
    @Override
    public void onReceive(Context context, Intent intent) {
      
        boolean is_wall_Charger = false;          
        int intExtrastatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        
        // A status of -1 means the extra was absent, and it counts as not charging.
        if ((intExtrastatus == BatteryManager.BATTERY_STATUS_CHARGING) || (intExtrastatus == BatteryManager.BATTERY_STATUS_FULL)) {               
        	is_wall_Charger = true;}
        
        if(is_wall_Charger){
        	
        	CURRENTLY_CHARGE_STATE = 1; // 1= charging.
        	
        	// Lokale Zeit holen.
    		LocalTime mcurrentTime = new LocalTime(LocalTime.now());
    		// Milliseconds since local midnight, not epoch time: 14:30 gives 52,200,000, and the
    		// count starts again from 0 each day.
    		LAST_CHARGE_TIME_IN_MILLIES = mcurrentTime.getMillisOfDay();
    		// Stores EXTRA_LEVEL exactly as delivered, or 0 if it is missing, without dividing by
    		// EXTRA_SCALE.
    		LAST_CHARGE_BATTERY_PERCENT = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);    		
    		
    		preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    		editor = preferences.edit();             
    		editor.putInt("CURRENTLY_CHARGE_STATE", CURRENTLY_CHARGE_STATE);    		
    		editor.putLong("LAST_CHARGE_TIME_IN_MILLIES", LAST_CHARGE_TIME_IN_MILLIES);
    		editor.putInt("LAST_CHARGE_BATTERY_PERCENT", LAST_CHARGE_BATTERY_PERCENT);
    		
    		// commit writes synchronously before onReceive returns.
    		editor.commit();
        }
        else if(CURRENTLY_CHARGE_STATE != 2){        	

        	 CURRENTLY_CHARGE_STATE = 2; // 2= discharged.
        	
        	// Lokale Zeit holen.
    		LocalTime mcurrentTime = new LocalTime(LocalTime.now());
    		LAST_CHARGE_TIME_IN_MILLIES = mcurrentTime.getMillisOfDay();
    		LAST_CHARGE_BATTERY_PERCENT = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);    		
    		
    		preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    		editor = preferences.edit();             
    		editor.putInt("CURRENTLY_CHARGE_STATE", CURRENTLY_CHARGE_STATE);
    		
    		// Without MAIN_START only state 2 is written, and the time and level from the last
    		// charging write stay in place.
    		if(MAIN_START)
    		{    			
    			editor.putLong("LAST_CHARGE_TIME_IN_MILLIES", LAST_CHARGE_TIME_IN_MILLIES);
    			editor.putInt("LAST_CHARGE_BATTERY_PERCENT", LAST_CHARGE_BATTERY_PERCENT);    			
    		}
    		
    		editor.commit();        
        }
    }    
}
