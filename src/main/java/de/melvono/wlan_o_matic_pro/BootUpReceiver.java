/*
 * Watches for broadcasts and, depending on the action, either just detaches itself from the local
 * broadcast manager or, if the saved AUTOBOOT preference is set, starts WLAN_o_Matic_Services and
 * then detaches itself.
 */
package de.melvono.wlan_o_matic_pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

public class BootUpReceiver extends BroadcastReceiver {
	
	public static String PREF_FILE_NAME = "preffile";

	@Override
	public void onReceive(Context context, Intent intent) {

		SharedPreferences preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);

		String action = intent.getAction();
		
		boolean AUTOBOOT = false;
		// A missing AUTOBOOT key reads as false, so the service is only started after the
		// preference has been saved as true.
		AUTOBOOT = preferences.getBoolean("AUTOBOOT", AUTOBOOT);

		// The check action only unregisters this receiver and never starts the service, whatever
		// AUTOBOOT holds.
		if (action.equals("de.melvono.wlan_o_matic_pro.CHECK_RECEIVER"))
		{
			LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
		}
		
		else
		{
			if (AUTOBOOT)
			{
				Intent bootIntent = new Intent(context, WLAN_o_Matic_Services.class);
				bootIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startService(bootIntent);
	
				// remove broadcastreceiver
				LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
			}
		}

	}
}
