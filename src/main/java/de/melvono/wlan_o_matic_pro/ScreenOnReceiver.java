package de.melvono.wlan_o_matic_pro;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.LocalTime;

/**
 * Receiver for the system screen on/off broadcasts and for the app's own IS_ALIVE,
 * MY_ACTION_SCREEN_ON and MY_ACTION_SCREEN_OFF actions. An active rule of type "4" decides which
 * radio services are switched. Every switch-off stores its time of day in "preffile". The matching
 * switch-on adds the elapsed off time to a running total, a percentage and a display string stored
 * there.
 */
public class ScreenOnReceiver extends BroadcastReceiver
{

    /**
     * Each status is set to 1 when this receiver switches its service off and raised by 2 when it
     * switches it back on, so an off/on cycle ends at 3. Starting from 0, a switch-on alone gives
     * 2.
     */
    public static int WLAN_Screen_On_Off = 0; // 1= off, 3= on
    public static int MOBILE_DATA_Screen_On_Off = 0; // 1= off, 3= on
    public static int BLUETOOTH_Screen_On_Off = 0; // 1= off, 3= on
    public static int DATA_SYNC_Screen_On_Off = 0; // 1= off, 3= on
    
    public static String PREF_FILE_NAME = "preffile";//Name of the shared preferences
    
    /**
     * Rule type of screen on/off rules, compared as a string with getRuleType.
     */
    private static String RULE_SCREEEN_ON_OFF = "4";
    
    static boolean WLAN_SOUND = false;
    
    
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    
    // total zeit, die wlan bereits aus war
    static String WLAN_COMPLETE_OFF_ZEIT_STRING = "-";
    /**
     * The static totals mirror the preference values. Every switch-on reloads them from
     * preferences before adding, so the preferences are the lasting copy.
     */
    static long WLAN_COMPLETE_OFF_ZEIT = 0;
    
    // zeitpunkt, zu dem wlan ausgeschaltet wurde
    static long WLAN_OFF_ZEIT = 0;
    
    // zeitpunkt, zu dem wlan eingeschaltet wurde
    static long WLAN_ON_ZEIT = 0;
    
    // Prozentangabe der Zeit, die WLAN aus war in Bezug auf 24h.
    // Also 1Tag x 24h = 100%
    // 2 Tage x 24h=100%
    static long WLAN_COMPLETE_OFF_TIME_IN_PERCENT = 0;
    
    boolean WLAN_was_off = false; // enthält die Info, dass Wlan zwischen durch mal aus war
    
    // total zeit, die Mobile Data bereits aus war
    static String MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING = "-";
    static long MOBILE_DATA_COMPLETE_OFF_ZEIT = 0;
    
    // zeitpunkt, zu dem Mobile Data ausgeschaltet wurde
    static long MOBILE_DATA_OFF_ZEIT = 0;
    
    // zeitpunkt, zu dem Mobile Data eingeschaltet wurde
    static long MOBILE_DATA_ON_ZEIT = 0;
    
    // Prozentangabe der Zeit, die Mobile Data aus war in Bezug auf 24h.
    // Also 1Tag x 24h = 100%
    // 2 Tage x 24h=100%
    static long MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT = 0;
    
    boolean MOBILE_DATA_was_off = false; // enthält die Info, dass Mobile Data zwischen durch mal aus war
                                         
    // total zeit, die Bluetooth bereits aus war
    static String BLUETOOTH_COMPLETE_OFF_ZEIT_STRING = "-";
    static long BLUETOOTH_COMPLETE_OFF_ZEIT = 0;
    
    // zeitpunkt, zu dem Bluetooth ausgeschaltet wurde
    static long BLUETOOTH_OFF_ZEIT = 0;
    
    // zeitpunkt, zu dem Bluetooth eingeschaltet wurde
    static long BLUETOOTH_ON_ZEIT = 0;
    
    // Prozentangabe der Zeit, die Bluetooth aus war in Bezug auf 24h.
    // Also 1Tag x 24h = 100%
    // 2 Tage x 24h=100%
    static long BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT = 0;
    
    boolean BLUETOOTH_was_off = false; // enthält die Info, dass Bluetooth im screen on/off modus mal aus war
                                       
    // total zeit, die Data sync bereits aus war
    static String DATA_SYNC_COMPLETE_OFF_ZEIT_STRING = "-";
    static long DATA_SYNC_COMPLETE_OFF_ZEIT = 0;
    
    // zeitpunkt, zu dem DataSync ausgeschaltet wurde
    static long DATA_SYNC_OFF_ZEIT = 0;
    
    // zeitpunkt, zu dem DataSync eingeschaltet wurde
    static long DATA_SYNC_ON_ZEIT = 0;
    
    // Prozentangabe der Zeit, die DataSync aus war in Bezug auf 24h.
    // Also 1Tag x 24h = 100%
    // 2 Tage x 24h=100%
    static long DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT = 0;
    
    boolean DATA_SYNC_was_off = false; // enthält die Info, dass DataSync im screen on/off modus mal aus war
    
    public static String IS_ALIVE = "de.melvono.wlan_o_matic_pro.IS_ALIVE";
    public static String MY_ACTION_SCREEN_ON = "de.melvono.wlan_o_matic_pro.MY_ACTION_SCREEN_ON";
    public static String MY_ACTION_SCREEN_OFF = "de.melvono.wlan_o_matic_pro.MY_ACTION_SCREEN_OFF";
    /**
     * Holds the last timestamp sent with IS_ALIVE, or 0 when the extra was missing.
     */
    static long receiver_is_alive = 0; // Hiermit kann abgefragt werden, wann der receiver zuletzt lebenszeichen gegeben
                                       // wurde
    
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        
        // shared preferences laden
        preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        // The preferences and editor fields are refreshed on every broadcast. The toggle methods
        // open their own instances, so their commits do not depend on these.
        editor = preferences.edit();
        
        // Tausche Funkdienste aus, z.B. von "An" auf "Aus".
        // Bei diesen nachfolgenden SCREEN_ON ACTION handelt
        // es sich um Broadcasts aus Android
        if(intent.getAction().equals(Intent.ACTION_SCREEN_ON))
        {
            
            // Rules are reloaded from the database on every broadcast, so changes apply at the
            // next screen event.
            RulesDatabaseHandler rules_database = new RulesDatabaseHandler(context, null, null, 1);
            
            // alle regeln laden
            List<Rules> rules = rules_database.getAllEntries();
            
            // Regeln durchlaufen
            for(Iterator<Rules> it = rules.iterator(); it.hasNext();)
            {
                Rules myRules = it.next();
                
                // regeltyp erhalten
                String ruleType = myRules.getRuleType();
                
                // Bei Regeltyp RULE_SCREEEN_ON_OFF geschieht gleich das nachfolgende
                if(ruleType.equals(RULE_SCREEEN_ON_OFF))
                {
                    String active = myRules.getActivated(); // acitvm status: 1=on, 0=off
                    if(active.contains("1"))
                    {
                        // Nets is a string of digit flags: "1" WLAN, "2" Bluetooth, "3" mobile
                        // data, "4" data sync. A value such as "13" switches several services.
                        String whichNets = myRules.getNets(); // welche dienste diese regel betrifft
                        
                        // Wlan
                        if(whichNets.contains("1"))
                        {
                            String SSID = myRules.getSSID(); // welchen WIFI Ort gilt
                            // Only switching on uses the rule's SSID, and only when WLAN is not
                            // connected afterwards.
                            toggleWifiOnOff(context, SSID, true);
                        }
                        
                        // Bluetooth
                        if(whichNets.contains("2")) this.toggleBluetoothOnOff(context, true);
                        
                        // Mobiles Internet
                        if(whichNets.contains("3")) this.toggleMobileDataOnOff(context, true);
                        
                        // DataSync
                        if(whichNets.contains("4")) this.toggleDataSyncOnOff(context, true);
                        
                        return; // raus, es kann nur EINE Regel geben, die es zu erfüllen gilt!
                    }
                }
                
            }
            
        }// action.screen_on
        else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
        {
            
            RulesDatabaseHandler rules_database = new RulesDatabaseHandler(context, null, null, 1);
            
            // alle regeln laden
            List<Rules> rules = rules_database.getAllEntries();
            
            // Regeln durchlaufen
            for(Iterator<Rules> it = rules.iterator(); it.hasNext();)
            {
                Rules myRules = it.next();
                
                String active = myRules.getActivated(); // acitvm status: 1=on, 0=off
                if(active.equals("1"))
                {
                    
                    // regeltyp erhalten
                    String ruleType = myRules.getRuleType();
                    
                    // Bei Regeltyp RULE_SCREEEN_ON_OFF schalte check ob funkdienst anbleiben darf oder nicht
                    if(ruleType.equals(RULE_SCREEEN_ON_OFF))
                    {
                        
                        String whichNets = myRules.getNets(); // welche dienste diese regel betrifft
                                                              
                        // Wlan, wenn die Flags nicht gesetzt sind, dann darf Wlan auch ausgeschaltet werden, also wegen
                        // Regeltyp "WLAN gonlinetype" oder "Act: Screen on/off"
                        if(WLAN_o_Matic_Services.go_online_rule_wlan == false && whichNets.contains("1"))
                        {
                            
                            this.toggleWifiOnOff(context, "0", false); // SSID ist nur bei true relevant
                        }
                        
                        // Bluetooth, wenn die Flags nicht gesetzt sind, dann darf Bluetooth auch ausgeschaltet werden,
                        // also wegen
                        // Regeltyp "WLAN gonlinetype" oder "Act: Screen on/off"
                        if(WLAN_o_Matic_Services.go_online_rule_bluetooth == false && whichNets.contains("2"))
                        {
                            
                            this.toggleBluetoothOnOff(context, false);
                        }
                        
                        // Mobile Data, wenn die Flags nicht gesetzt sind, dann darf Mobile Data auch ausgeschaltet
                        // werden, also wegen
                        // Regeltyp "WLAN gonlinetype" oder "Act: Screen on/off"
                        if(WLAN_o_Matic_Services.go_online_rule_mobile_data == false && whichNets.contains("3"))
                        {
                            
                            this.toggleMobileDataOnOff(context, false);
                        }
                        
                        // DataSync, wenn die Flags nicht gesetzt sind, dann darf DataSync auch ausgeschaltet werden,
                        // also wegen
                        // Regeltyp "WLAN gonlinetype" oder "Act: Screen on/off"
                        if(WLAN_o_Matic_Services.go_online_rule_data_sync == false && whichNets.contains("4"))
                        {
                            
                            this.toggleDataSyncOnOff(context, false);
                        }
                        
                        // Leaving the loop has the same effect as the return in the screen-on
                        // branch, since nothing follows. Only the first active rule of type "4" is
                        // applied.
                        break;
                    }
                }
                
            }
            
            
        }
        // kontrolliere ob dienst noch am leben ist
        else if(IS_ALIVE.equals(intent.getAction()))
        {
            // es wird eine sehr hohe zeitzahl gesendet, wie hoch, entspricht hier in ZEITWERTANGABE der
            // Millisekundenzahl, die von now() ermittelt wurde
            long isAlive = intent.getLongExtra("IS_ALIVE", 0);
            // Stored statically so other parts of the app can tell when this receiver last
            // answered.
            ScreenOnReceiver.receiver_is_alive = isAlive;
            
            // prüfe ob wlan_o_matic service auch schon gestartet wurde
            boolean isAlive2 = WLAN_o_Matic_Services.ONLINE_IS_ACTIVE;
            
        }
        // screen on
        else if(ScreenOnReceiver.MY_ACTION_SCREEN_ON.equals(intent.getAction()))
        {
            
            // The app's own screen-on action is handled exactly like the system broadcast.
            RulesDatabaseHandler rules_database = new RulesDatabaseHandler(context, null, null, 1);
            
            // alle regeln laden
            List<Rules> rules = rules_database.getAllEntries();
            
            // Regeln durchlaufen
            for(Iterator<Rules> it = rules.iterator(); it.hasNext();)
            {
                Rules myRules = it.next();
                
                // regeltyp erhalten
                String ruleType = myRules.getRuleType();
                
                // Bei Regeltyp RULE_SCREEEN_ON_OFF geschieht gleich das nachfolgende
                if(ruleType.equals(RULE_SCREEEN_ON_OFF))
                {
                    String active = myRules.getActivated(); // acitvm status: 1=on, 0=off
                    if(active.contains("1"))
                    {
                        String whichNets = myRules.getNets(); // welche dienste diese regel betrifft
                        
                        // Wlan
                        if(whichNets.contains("1"))
                        {
                            String SSID = myRules.getSSID(); // welchen WIFI Ort gilt
                            this.toggleWifiOnOff(context, SSID, true);
                        }
                        
                        // Bluetooth
                        if(whichNets.contains("2")) this.toggleBluetoothOnOff(context, true);
                        
                        // Mobiles Internet
                        if(whichNets.contains("3")) this.toggleMobileDataOnOff(context, true);
                        
                        // DataSync
                        if(whichNets.contains("4")) this.toggleDataSyncOnOff(context, true);
                        
                        return; // raus, es kann nur EINE Regel geben, die es zu erfüllen gilt!
                    }
                }
                
            }
            
        }
        else if(ScreenOnReceiver.MY_ACTION_SCREEN_OFF.equals(intent.getAction()))
        {
            
            RulesDatabaseHandler rules_database = new RulesDatabaseHandler(context, null, null, 1);
            
            // alle regeln laden
            List<Rules> rules = rules_database.getAllEntries();
            
            // Regeln durchlaufen
            for(Iterator<Rules> it = rules.iterator(); it.hasNext();)
            {
                Rules myRules = it.next();
                
                String active = myRules.getActivated(); // acitvm status: 1=on, 0=off
                if(active.equals("1"))
                {
                    
                    // regeltyp erhalten
                    String ruleType = myRules.getRuleType();
                    
                    // Bei Regeltyp RULE_SCREEEN_ON_OFF schalte check ob funkdienst anbleiben darf oder nicht
                    if(ruleType.equals(RULE_SCREEEN_ON_OFF))
                    {
                        
                        // Here the intent's boolean extras choose which services go off, not the
                        // rule's nets. A missing extra counts as false. The rule only has to exist
                        // and be active.
                        String whichNets = myRules.getNets(); // welche dienste diese regel betrifft,1 = Wlan, 2= Bluetooth
                                                              
                        // Wlan, wenn die Flags nicht gesetzt sind, dann darf Wlan auch ausgeschaltet werden, also wegen
                        // Regeltyp "WLAN gonlinetype" oder "Act: Screen on/off"
                        if(WLAN_o_Matic_Services.go_online_rule_wlan == false
                                && intent.getBooleanExtra("WLAN_OFF", false))
                        {
                            // TOGGLE wlan aus
                            this.toggleWifiOnOff(context, "0", false);
                        }
                        
                        // Bluetooth, wenn die Flags nicht gesetzt sind, dann darf Bluetooth auch ausgeschaltet werden,
                        // also wegen
                        // Regeltyp "WLAN gonlinetype" oder "Act: Screen on/off"
                        if(WLAN_o_Matic_Services.go_online_rule_bluetooth == false
                                && intent.getBooleanExtra("BLUETOOTH_OFF", false))
                        {
                            // TOGGLE Bluetooth aus
                            this.toggleBluetoothOnOff(context, false);
                        }
                        
                        // Mobile Data, wenn die Flags nicht gesetzt sind, dann darf Mobile Data auch ausgeschaltet
                        // werden, also wegen
                        // Regeltyp "WLAN gonlinetype" oder "Act: Screen on/off"
                        if(WLAN_o_Matic_Services.go_online_rule_mobile_data == false
                                && intent.getBooleanExtra("MOBILE_DATA_OFF", false))
                        {
                            
                            // TOGGLE Mobile Data aus
                            this.toggleMobileDataOnOff(context, false);
                        }
                        
                        // DataSync, wenn die Flags nicht gesetzt sind, dann darf DataSync auch ausgeschaltet werden,
                        // also wegen
                        // Regeltyp "WLAN gonlinetype" oder "Act: Screen on/off"
                        if(WLAN_o_Matic_Services.go_online_rule_data_sync == false
                                && intent.getBooleanExtra("DATA_SYNC_OFF", false))
                        {
                            
                            // TOGGLE DataSync aus
                            this.toggleDataSyncOnOff(context, false);
                        }
                        
                        // Only the first active rule of type "4" is applied here too.
                        break;
                    }
                }
                
            }
            
        }
        
        
    }// onreceive
    
    
    /**
     * Wlan checken und anschalten oder abschalten
     * 
     * @param context
     * @param SSID which location the user is
     * @param on_off switch wlan on or off
     */
    @SuppressWarnings("deprecation")
    private void toggleWifiOnOff(Context context, String SSID, boolean on_off)
    {
        
        // Switching on enables WLAN only when it is disabled. Afterwards it always tries to join a
        // known network if WLAN is not connected. Switching off only records the off moment. Any
        // exception ends the method silently.
        try
        {
            
            final WifiManager my_wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            // Wlan one
            if(on_off)
            {
                
                // wlan ist aus
                // toggle wlan
                if(!my_wifiManager.isWifiEnabled())
                {
                    // Statistics are updated only when WLAN really was disabled, so a screen-on
                    // with WLAN already enabled leaves totals untouched.
                    my_wifiManager.setWifiEnabled(on_off);
                    
                    // sound für wlan oder bei aus message
                    this.playWlanBeep(on_off, context);
                    
                    // aus zeit übernehmen
                    SharedPreferences preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
                    
                    // zeitpunkt holen, bei dem wlan aus war
                    WLAN_OFF_ZEIT = preferences.getLong("WLAN_OFF_ZEIT", 0);
                    
                    // Bereits complete Zeit holen
                    WLAN_COMPLETE_OFF_ZEIT = preferences.getLong("WLAN_COMPLETE_OFF_ZEIT", WLAN_COMPLETE_OFF_ZEIT);
                    
                    // jetzt die Uhrzeit holen für zeitberechnung, wann wlan aus war
                    LocalTime mcurrentTime = new LocalTime(LocalTime.now());
                    long currenttime = mcurrentTime.getMillisOfDay();
                    
                    // Both values are milliseconds of the day, from 0 to 86,399,999. If no off
                    // moment was ever stored, the default 0 makes this the whole time since
                    // midnight.
                    long wlan_off_time = currenttime - WLAN_OFF_ZEIT; // evtl. müssen hier nochmal die
                                                                      // millisecounds abgezogen werden
                                                                      // durch das takten
                    if(wlan_off_time < 0)
                    {
                        // WLAN_OFF_ZEIT holds milliseconds since local midnight, so a negative
                        // difference means midnight has passed, and one day of 86,400,000 ms is
                        // added. Example: off at 23:00 (82,800,000) and on at 01:00 (3,600,000)
                        // gives 86,400,000 + 3,600,000 - 82,800,000 = 7,200,000, which is two
                        // hours. Only one midnight is counted. A gap longer than a day adds only
                        // what is left after whole days are removed.
                        wlan_off_time =
                                ((24 * 60 * 60 * 1000) + currenttime) - WLAN_OFF_ZEIT;
                    }
                    // The running total is read back from preferences just above and stored again
                    // below, so it survives process restarts. The static value is only used as the
                    // default when the key is missing.
                    WLAN_COMPLETE_OFF_ZEIT += wlan_off_time;
                    
                    // erzeuge namen hieraus
                    WLAN_COMPLETE_OFF_ZEIT_STRING = getTimeString(context, WLAN_COMPLETE_OFF_ZEIT);
                    
                    // WLAN_COMPLETE_OFF_TIME_IN_PERCENT = 100xWLAN_COMPLETE_OFF_ZEIT/(Tageanzahl x 24h)
                    long wlanCompleteOffTimeInDays = getDays(WLAN_COMPLETE_OFF_ZEIT);
                    
                    long hours24 = 24 * 60 * 60 * 1000;
                    if(wlanCompleteOffTimeInDays == 0) // das heisst, es vergingen nur Stunden
                    {
                        // Under one full day the share is taken of a single day. Example: 6 h
                        // (21,600,000 ms) gives 100 * 21,600,000 / 86,400,000 = 25. Integer
                        // division truncates.
                        WLAN_COMPLETE_OFF_TIME_IN_PERCENT =
                                (100L * WLAN_COMPLETE_OFF_ZEIT) /
                                        hours24;// (hours24 s*24) *millisecounds)
                    }
                    else
                    {// mehrer tage
                        // From one full day on, the divisor is (whole days + 1) days. Example: 30
                        // h (108,000,000 ms) gives 100 * 108,000,000 / 172,800,000 = 62 after
                        // truncation. Since the total is always less than (days + 1) days, the
                        // result never reaches 100.
                        long days = 1;
                        days += wlanCompleteOffTimeInDays;
                        hours24 *= days;// hier könnte man auch mit 30x24=720 rechnen
                        WLAN_COMPLETE_OFF_TIME_IN_PERCENT =
                                (100L * WLAN_COMPLETE_OFF_ZEIT) / hours24;// (hours24 s*24) *millisecounds)
                    }
                    // text anhängen
                    WLAN_COMPLETE_OFF_ZEIT_STRING =
                            WLAN_COMPLETE_OFF_ZEIT_STRING + ", " +
                                    WLAN_COMPLETE_OFF_TIME_IN_PERCENT + "%\n" +
                                    context.getString(R.string.str_wlan_was_off);
                    
                    // zeit in shared preferences schreiben
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong("WLAN_COMPLETE_OFF_TIME_IN_PERCENT", WLAN_COMPLETE_OFF_TIME_IN_PERCENT);
                    editor.putLong("WLAN_COMPLETE_OFF_ZEIT", WLAN_COMPLETE_OFF_ZEIT);
                    editor.putString("WLAN_COMPLETE_OFF_ZEIT_STRING", WLAN_COMPLETE_OFF_ZEIT_STRING);
                    // Clears the flag the off branch sets, marking WLAN as no longer switched off
                    // by this receiver.
                    editor.putBoolean("WLAN_OFF_ACTIVE", false); // schaltet "Wlan ist momentan disabled" aus!
                    editor.commit();
                    
                    // da wlan aus war und jetzt an ist
                    // merken falls nochmal verschichtder status gefordert wird, dann wird gewlan reagiert
                    WLAN_Screen_On_Off += 2;
                    
                }
                
                // Überprüfen ob Wlan immernoch nicht zur Verfügung steht, wenn nicht, dann versuche, sich wlan zu holen
                // nach dem es eingeschaltet wurde, verbindest du auch
                ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Checked even when WLAN was already enabled, so a screen-on also retries joining
                // a saved network when WLAN is enabled but not connected.
                if(!mWifi.isConnected())
                {
                    // mit verzögerung
                    Handler handler = new Handler();
                    // The connect attempt runs 5000 ms later on the thread that created the
                    // Handler. This gives freshly enabled WLAN time before its scan results are
                    // read.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run()
                        {
                            
                            // now connect to a known wlan that is at range
                            ScreenOnReceiver.this.connectToKnownWlan(context, my_wifiManager, SSID);
                            
                        }
                    }, 5000);
                    
                }
                
            }
            else
            {
                // wlan ist an
                // toggle wlan
                if(my_wifiManager.isWifiEnabled())
                {
                    my_wifiManager.setWifiEnabled(on_off);
                    
                    // sound für wlan oder bei aus message
                    this.playWlanBeep(on_off, context);
                    
                    // WLAN ausschalt zeit festhalten
                    LocalTime mcurrentTime = new LocalTime(LocalTime.now());
                    // Only the time of day is kept, with no date. The switch-on path relies on
                    // that when it handles midnight.
                    WLAN_OFF_ZEIT = mcurrentTime.getMillisOfDay();
                    
                    SharedPreferences preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("WLAN_OFF_ACTIVE", true); // schaltet "Wlan ist momentan disabled" an
                    // The total off time is not reset here, so WLAN_COMPLETE_OFF_ZEIT keeps
                    // growing over all cycles.
                    editor.putLong("WLAN_OFF_ZEIT", WLAN_OFF_ZEIT); // schreibe die aktuelle millisekunden zahl ab
                    editor.commit();
                    
                    // da wlan an war und jetzt aus ist
                    WLAN_Screen_On_Off = 1;
                }
            }
        }
        catch(Exception e)
        {
        }
        
    }// toggle wlan
    
    /**
     * Connect to a known wlan that is at range
     * 
     * @param my_wifiManager this accesspoint
     */
    private void connectToKnownWlan(final Context context, final WifiManager my_wifiManager, String DEFAULT_SSID)
    {
        
        // Walks the scan results in the order given and enables the first access point whose SSID
        // matches a saved configuration and, when the rule names a network (not "-1"), that name.
        List<ScanResult> netList = my_wifiManager.getScanResults();
        List<WifiConfiguration> configuredNetworks = my_wifiManager.getConfiguredNetworks();
        // getConfiguredNetworks returns null while WLAN is disabled. In that case, or without scan
        // results, nothing is attempted.
        if(netList == null | configuredNetworks == null)
        {
            // dann wahrscheintlich kein WLAN in Reichweite
        }
        else
        {
            
            // vergleiche alle listen
            int anzahl = netList.size();
            for(int i = 0; i < anzahl; i++)
            {
                ScanResult sr = netList.get(i);
                
                // evtl. gefundene SSID anzeichen ausmerzen
                String ssid = sr.SSID;
                if(ssid == null)
                {
                    
                }
                else if(ssid.contains("\""))
                {
                    // Saved configurations hold the SSID in double quotes. Removing quotes on both
                    // sides lets a saved "Home" match a scanned Home.
                    ssid = ssid.replaceAll("\"", ""); // Anführungszeichen entfernen
                    
                }
                
                for(Iterator<WifiConfiguration> it = configuredNetworks.iterator(); it.hasNext();)
                {
                    WifiConfiguration config = it.next();
                    // in der gespeicherten Standort Liste suchen, ob es bereits den Ort gibt
                    
                    String loc = config.SSID;
                    if(loc == null)
                    {
                        
                    }
                    else if(loc.contains("\""))
                    {
                        loc = loc.replaceAll("\"", ""); // Anführungszeichen entfernen
                        
                    }
                    
                    if(loc != null && loc.equals(ssid)
                            && (DEFAULT_SSID.equals("-1") || DEFAULT_SSID.equals(ssid)))
                    {
                        // enableNetwork with true disables all other saved networks so the device
                        // joins this one, and reconnect starts the join. The method returns after
                        // the first match.
                        my_wifiManager.enableNetwork(config.networkId, true);
                        my_wifiManager.reconnect();
                        return; // fertisch hier her
                    }
                }
                
            }// anzahl
            
        }// else
    }
    
    /**
     * mobilData checken und anschalten oder abschalten
     * 
     * @param context
     * @param on_off switch mobile data on or off
     */
    public void toggleMobileDataOnOff(Context context, boolean on_off)
    {
        
        // Prüfe zuerst ob es ein Gerät mit Telefon Funktion ist
        SharedPreferences preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        // HAVE_TELEPHONY defaults to true when the key was never written, so the switch is
        // attempted unless the flag was stored as false.
        boolean HAVE_TELEPHONY = preferences.getBoolean("HAVE_TELEPHONY", true);
        if(HAVE_TELEPHONY)
        {
            
            // wenn da mobile daten=on ist, aber on_off=true
            // es muss an mobile daten
            boolean dataOnAndStaysOn = mobileDataActivated(context) & on_off;
            
            // die Bediengung, dass kein änderung der mobilen Daten vorzunehmen ist.
            // 1. kein mobile daten ist an und sollen auch aus bleiben, (!on_off & !mobileDataActivated(context))
            // 2. mobile daten ist an und soll an bleiben (on_off & mobileDataActivated(context))
            if((!on_off & !mobileDataActivated(context)) | (dataOnAndStaysOn)) return;
            
            // Mobile Data one
            if(on_off)
            {
                
                // zeit übernehmen
                
                // zeitpunkt holen, bei dem Mobile Data aus war
                MOBILE_DATA_OFF_ZEIT = preferences.getLong("MOBILE_DATA_OFF_ZEIT", 0);
                
                // Bereits complete Zeit holen
                MOBILE_DATA_COMPLETE_OFF_ZEIT =
                        preferences.getLong("MOBILE_DATA_COMPLETE_OFF_ZEIT",
                                MOBILE_DATA_COMPLETE_OFF_ZEIT);
                
                // jetzt die Uhrzeit holen für zeitberechnung, wann Mobile Data aus war
                LocalTime mcurrentTime = new LocalTime(LocalTime.now());
                long currenttime = mcurrentTime.getMillisOfDay();
                // Same time-of-day arithmetic as for WLAN. A negative difference adds one day of
                // 86,400,000 ms, so off at 22:30 and on at 00:30 counts as 7,200,000 ms.
                long off_time = currenttime - MOBILE_DATA_OFF_ZEIT; // evtl. müssen hier nochmal die millisecounds
                                                                    // abgezogen werden durch das takten
                if(off_time < 0)
                {
                    // Rechne die vergangenen Millisekunden am folgetag dazu
                    off_time = ((24 * 60 * 60 * 1000) + currenttime) - MOBILE_DATA_OFF_ZEIT;
                }
                
                // gesamten zeitwert berechnen
                MOBILE_DATA_COMPLETE_OFF_ZEIT += off_time;
                
                // erzeuge namen hieraus
                MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING = getTimeString(context, MOBILE_DATA_COMPLETE_OFF_ZEIT);
                
                // MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT = 100xMOBILE_DATA_COMPLETE_OFF_ZEIT/(Tageanzahl x 24h)
                long mobileDataCompleteOffTimeInDays = getDays(MOBILE_DATA_COMPLETE_OFF_ZEIT);
                
                long hours24 = 24 * 60 * 60 * 1000;
                // Same percentage rule as for WLAN: one day as divisor below 24 h, otherwise
                // (whole days + 1) days. The result is truncated and stays below 100.
                if(mobileDataCompleteOffTimeInDays == 0) // das heisst, es vergingen nur Stunden
                {
                    MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT =
                            (100L * MOBILE_DATA_COMPLETE_OFF_ZEIT) /
                                    hours24;// (hours24 s*24) *millisecounds)
                }
                else
                {// mehrer tage
                    long days = 1;
                    days += mobileDataCompleteOffTimeInDays;
                    hours24 *= days;// hier könnte man auch mit 30x24=720 rechnen
                    MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT =
                            (100L * MOBILE_DATA_COMPLETE_OFF_ZEIT) / hours24;// (hours24 s*24) *millisecounds)
                }
                // text anhängen
                MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING =
                        MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING + ", " +
                                MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT + "%\n" +
                                context.getString(R.string.str_mobile_data_was_off);
                
                // zeit in shared preferences schreiben
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong("MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT",
                        MOBILE_DATA_COMPLETE_OFF_TIME_IN_PERCENT);
                editor.putLong("MOBILE_DATA_COMPLETE_OFF_ZEIT", MOBILE_DATA_COMPLETE_OFF_ZEIT);
                editor.putString("MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING", MOBILE_DATA_COMPLETE_OFF_ZEIT_STRING);
                // Clears the flag the switch-off branch sets, marking mobile data as no longer
                // switched off by this receiver.
                editor.putBoolean("MOBILE_DATA_OFF_ACTIVE", false); // schaltet "Mobile Data ist momentan disabled" aus!
                editor.commit();
                
                // da Mobile Data aus war und jetzt an ist
                // merken falls nochmal verschichtder status gefordert wird, dann wird gewlan reagiert
                MOBILE_DATA_Screen_On_Off += 2;
                // Einschalten vom UMTS
            }
            else
            {
                // aus schalten von UMTS
                
                // Mobile Data ausschalt zeit festhalten
                LocalTime mcurrentTime = new LocalTime(LocalTime.now());
                // Only the time of day is stored. The total is kept and grows across cycles.
                MOBILE_DATA_OFF_ZEIT = mcurrentTime.getMillisOfDay();
                preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong("MOBILE_DATA_OFF_ZEIT", MOBILE_DATA_OFF_ZEIT);
                editor.putBoolean("MOBILE_DATA_OFF_ACTIVE", true);// schaltet "Mobile Data ist momentan disabled" an
                editor.commit();
                
                // da Mobile Data an war und jetzt aus ist
                MOBILE_DATA_Screen_On_Off = 1;
            }
            
            // go further and toggle the on off if mobile data service
            ConnectivityManager conman = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Mobile data is switched through the private "mService" field of ConnectivityManager
            // and its "setMobileDataEnabled(boolean)" method, both reached by reflection. A failed
            // lookup below is printed; without the field the method ends there.
            Class conmanClass = null;
            try
            {
                conmanClass = Class.forName(conman.getClass().getName());
            }
            catch(ClassNotFoundException e)
            {
                e.printStackTrace();
            }
            Field connectivityManagerField = null;
            try
            {
                connectivityManagerField = conmanClass.getDeclaredField("mService");
            }
            catch(NoSuchFieldException e)
            {
                e.printStackTrace();
                return;
            }
            // The field is private, so without this call the get below throws
            // IllegalAccessException.
            connectivityManagerField.setAccessible(true);// Very IMPORTANT!!!
            Object connectivityManager = null;
            try
            {
                connectivityManager = connectivityManagerField.get(conman);
            }
            catch(IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch(IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            Class connectivityManagerClass = null;
            try
            {
                connectivityManagerClass = Class.forName(connectivityManager.getClass().getName());
            }
            catch(ClassNotFoundException e)
            {
                e.printStackTrace();
            }
            Method setMobileDataEnabledMethod = null;
            try
            {
                setMobileDataEnabledMethod =
                        connectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            }
            catch(NoSuchMethodException e)
            {
                e.printStackTrace();
            }
            if(setMobileDataEnabledMethod != null)
            {
                setMobileDataEnabledMethod.setAccessible(true);
            }
            
            try
            {
                // NullPointerException is caught here as well, so a method that could not be found
                // does not escape this call.
                setMobileDataEnabledMethod.invoke(connectivityManager, on_off);
            }
            catch(IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch(IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch(InvocationTargetException e)
            {
                e.printStackTrace();
            }
            catch(NullPointerException e)
            {
                e.printStackTrace();
            }
        }// if HAVE_TELEPHONY
        
    }// toggle Mobile Data
    
    /**
     * Checks if mobile data is already activated
     * 
     * @param context
     * @return
     */
    public boolean mobileDataActivated(Context context)
    {
        // Reads the hidden getMobileDataEnabled method of ConnectivityManager by reflection. Any
        // failure, including the method's absence, leaves the result false.
        ConnectivityManager cm = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean mobileDataEnabled = false; // Assume disabled
        try
        {
            Class cmClass = Class.forName(cm.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true); // Make the method callable
            // get the setting for "mobile data"
            mobileDataEnabled = (Boolean)method.invoke(cm);
        }
        catch(Exception e)
        {
        }
        return mobileDataEnabled;
    }// mobileDataActivated
    
    /**
     * bluetooth checken und anschalten oder abschalten
     * 
     * @param context
     * @param on_off
     */
    private void toggleBluetoothOnOff(Context context, boolean on_off)
    {
        
        // getDefaultAdapter returns null on devices without Bluetooth, and then nothing happens.
        // enable() and disable() only request the change; the adapter switches later. Any
        // exception ends the method silently.
        try
        {
            
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if(mBluetoothAdapter != null) // gibt es überhaoot ein modul
            {
                
                
                // Bluetooth one
                if(on_off)
                {
                    
                    // bluetooth ist aus
                    if(!mBluetoothAdapter.isEnabled())
                    {
                        
                        // nur einschalten, wenn der Status nicht bereits auf 3 (an) steht
                        if(BLUETOOTH_Screen_On_Off != 3)
                        {
                            
                            // This runs only while the status is not 3. If Bluetooth was switched
                            // off elsewhere after an off/on cycle here, it stays off on screen on
                            // until this receiver has switched it off once.
                            mBluetoothAdapter.enable();
                            
                            // aus zeit übernehmen
                            SharedPreferences preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
                            
                            // zeitpunkt holen, bei dem bluetooth aus war
                            BLUETOOTH_OFF_ZEIT = preferences.getLong("BLUETOOTH_OFF_ZEIT", 0);
                            
                            // Bereits complete Zeit holen
                            BLUETOOTH_COMPLETE_OFF_ZEIT =
                                    preferences.getLong("BLUETOOTH_COMPLETE_OFF_ZEIT",
                                            BLUETOOTH_COMPLETE_OFF_ZEIT);
                            
                            // jetzt die Uhrzeit holen für zeitberechnung, wann bluetooth aus war
                            LocalTime mcurrentTime = new LocalTime(LocalTime.now());
                            long currenttime = mcurrentTime.getMillisOfDay();
                            
                            // den Faktor bilden wenn schnell an und aus geschaltet wird
                            long off_time = currenttime - BLUETOOTH_OFF_ZEIT; // evtl. müssen hier nochmal die
                                                                              // millisecounds
                                                                              // abgezogen werden durch das takten
                            if(off_time < 0)
                            {
                                // Same midnight wrap as for WLAN. Only one day is added, so the
                                // stored off moment must come from the last switch-off within
                                // about a day for the figure to match.
                                off_time = ((24 * 60 * 60 * 1000) + currenttime) - BLUETOOTH_OFF_ZEIT;
                            }
                            BLUETOOTH_COMPLETE_OFF_ZEIT += off_time;
                            
                            // erzeuge namen hieraus
                            BLUETOOTH_COMPLETE_OFF_ZEIT_STRING = getTimeString(context, BLUETOOTH_COMPLETE_OFF_ZEIT);
                            
                            // BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT =
                            // 100xBLUETOOTH_COMPLETE_OFF_ZEIT/(Tageanzahl x 24h)
                            long bluetoothCompleteOffTimeInDays = getDays(BLUETOOTH_COMPLETE_OFF_ZEIT);
                            
                            long hours24 = 24 * 60 * 60 * 1000;
                            if(bluetoothCompleteOffTimeInDays == 0) // das heisst, es vergingen nur Stunden
                            {
                                BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT =
                                        (100L * BLUETOOTH_COMPLETE_OFF_ZEIT) /
                                                hours24;// (hours24 h*24) *millisecounds)
                            }
                            else
                            {// mehrer tage
                                long days = 1;
                                days += bluetoothCompleteOffTimeInDays;
                                hours24 *= days;// hier könnte man auch mit 30x24=720 rechnen
                                BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT =
                                        (100L * BLUETOOTH_COMPLETE_OFF_ZEIT) / hours24;// (hours24 s*24)
                                                                                          // *millisecounds)
                            }
                            // text anhängen
                            BLUETOOTH_COMPLETE_OFF_ZEIT_STRING =
                                    BLUETOOTH_COMPLETE_OFF_ZEIT_STRING + ", " +
                                            BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT + "%\n" +
                                            context.getString(R.string.str_bluetooth_was_off);
                            
                            // zeit in shared preferences schreiben
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putLong("BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT",
                                    BLUETOOTH_COMPLETE_OFF_TIME_IN_PERCENT);
                            editor.putLong("BLUETOOTH_COMPLETE_OFF_ZEIT", BLUETOOTH_COMPLETE_OFF_ZEIT);
                            editor.putString("BLUETOOTH_COMPLETE_OFF_ZEIT_STRING",
                                    BLUETOOTH_COMPLETE_OFF_ZEIT_STRING);
                            // Clears the flag the switch-off branch sets for Bluetooth.
                            editor.putBoolean("BLUETOOTH_OFF_ACTIVE", false); // schaltet "Bluetooth ist momentan disabled/enabled"
                            editor.commit();
                            
                            
                            // da Bluetooth aus war und jetzt an ist
                            // merken falls nochmal verschichtder status gefordert wird, dann wird gewlan reagiert
                            BLUETOOTH_Screen_On_Off += 2;
                            
                        }
                    }
                }
                else
                {
                    
                    
                    // Bluetooth ist an und soll aus geschaltet werden
                    if(mBluetoothAdapter.isEnabled())
                    {
                        
                        mBluetoothAdapter.disable();
                        
                        // Bluetooth ausschalt zeit festhalten
                        LocalTime mcurrentTime = new LocalTime(LocalTime.now());
                        // The time of day only, as for WLAN. The switch-on path adds at most one
                        // day for a passed midnight.
                        BLUETOOTH_OFF_ZEIT = mcurrentTime.getMillisOfDay();
                        
                        SharedPreferences preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("BLUETOOTH_OFF_ACTIVE", true);// schaltet "Bluetooth ist momentan disabled/enabled" an
                        editor.putLong("BLUETOOTH_OFF_ZEIT", BLUETOOTH_OFF_ZEIT);// schreibe die aktuelle millisekunden
                                                                             // zahl ab
                        editor.commit();
                        
                        
                        // da bluetooth an war und jetzt aus ist
                        BLUETOOTH_Screen_On_Off = 1;
                    }
                }
                
            }
            
        }
        catch(Exception e)
        {
        }
        
    }// bluetooth
    
    /**
     * data sync checken und anschalten oder abschalten
     * 
     * @param context
     * @param on_off
     */
    @SuppressWarnings("deprecation")
    private void toggleDataSyncOnOff(Context context, boolean on_off)
    {
        
        // Works on the global master sync switch covering all accounts. Switching on is skipped
        // while DATA_SYNC_Screen_On_Off is 3, with the same effect as for Bluetooth. Any exception
        // ends the method silently.
        try
        {
            
            // DataSync one
            if(on_off)
            {
                
                
                // DataSync ist aus
                if(!ContentResolver.getMasterSyncAutomatically())
                {
                    
                    // nur einschalten, wenn der Status nicht bereits auf 3 (an) steht
                    if(DATA_SYNC_Screen_On_Off != 3)
                    {
                        // - Sync
                        ContentResolver.setMasterSyncAutomatically(true);
                        
                        // aus zeit übernehmen
                        SharedPreferences preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
                        
                        // zeitpunkt holen, bei dem DataSync aus war
                        DATA_SYNC_OFF_ZEIT = preferences.getLong("DATA_SYNC_OFF_ZEIT", 0);
                        
                        // Bereits complete Zeit holen
                        DATA_SYNC_COMPLETE_OFF_ZEIT =
                                preferences.getLong("DATA_SYNC_COMPLETE_OFF_ZEIT",
                                        DATA_SYNC_COMPLETE_OFF_ZEIT);
                        
                        // jetzt die Uhrzeit holen für zeitberechnung, wann DataSync aus war
                        LocalTime mcurrentTime = new LocalTime(LocalTime.now());
                        long currenttime = mcurrentTime.getMillisOfDay();
                        
                        // den Faktor bilden wenn schnell an und aus geschaltet wird
                        long off_time = currenttime - DATA_SYNC_OFF_ZEIT; // evtl. müssen hier nochmal die millisecounds
                                                                           // abgezogen werden durch das takten
                        if(off_time < 0)
                        {
                            // Same midnight wrap as for WLAN: one added day of 86,400,000 ms
                            // covers exactly one passed midnight.
                            off_time = ((24 * 60 * 60 * 1000) + currenttime) - DATA_SYNC_OFF_ZEIT;
                        }
                        DATA_SYNC_COMPLETE_OFF_ZEIT += off_time;
                        
                        // erzeuge namen hieraus
                        DATA_SYNC_COMPLETE_OFF_ZEIT_STRING =
                                getTimeString(context, DATA_SYNC_COMPLETE_OFF_ZEIT);
                        
                        // DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT =
                        // 100xDATA_SYNC_COMPLETE_OFF_ZEIT/(Tageanzahl x 24h)
                        long dataSyncCompleteOffTimeInDays = getDays(DATA_SYNC_COMPLETE_OFF_ZEIT);
                        
                        long hours24 = 24 * 60 * 60 * 1000;
                        if(dataSyncCompleteOffTimeInDays == 0) // das heisst, es vergingen nur Stunden
                        {
                            DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT =
                                    (100L * DATA_SYNC_COMPLETE_OFF_ZEIT) /
                                            hours24;// (hours24 h*24) *millisecounds)
                        }
                        else
                        {// mehrer tage
                            long days = 1;
                            days += dataSyncCompleteOffTimeInDays;
                            hours24 *= days;// hier könnte man auch mit 30x24=720 rechnen
                            DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT =
                                    (100L * DATA_SYNC_COMPLETE_OFF_ZEIT) / hours24;// (hours24 s*24) *millisecounds)
                        }
                        // text anhängen
                        DATA_SYNC_COMPLETE_OFF_ZEIT_STRING =
                                DATA_SYNC_COMPLETE_OFF_ZEIT_STRING + ", " +
                                        DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT + "%\n" +
                                        context.getString(R.string.str_data_sync_was_off);
                        
                        // zeit in shared preferences schreiben
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putLong("DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT",
                                DATA_SYNC_COMPLETE_OFF_TIME_IN_PERCENT);
                        editor.putLong("DATA_SYNC_COMPLETE_OFF_ZEIT", DATA_SYNC_COMPLETE_OFF_ZEIT);
                        editor.putString("DATA_SYNC_COMPLETE_OFF_ZEIT_STRING",
                                DATA_SYNC_COMPLETE_OFF_ZEIT_STRING);
                        // Clears the flag the switch-off branch sets for data sync.
                        editor.putBoolean("DATA_SYNC_OFF_ACTIVE", false); // schaltet "DataSync ist momentan disabled/enabled"
                        editor.commit();
                        
                        
                        // da DataSync aus war und jetzt an ist
                        // merken falls nochmal verschichtder status gefordert wird, dann wird gewlan reagiert
                        DATA_SYNC_Screen_On_Off += 2;
                        
                    }
                    
                }
            }
            else
            {
                // DataSync ist an und soll ausgestellt werden
                if(ContentResolver.getMasterSyncAutomatically())
                {
                    
                    
                    ContentResolver.setMasterSyncAutomatically(on_off);
                    
                    // DataSync ausschalt zeit festhalten
                    LocalTime mcurrentTime = new LocalTime(LocalTime.now());
                    // The time of day only. The running total is left unchanged until the next
                    // switch-on.
                    DATA_SYNC_OFF_ZEIT = mcurrentTime.getMillisOfDay();
                    
                    SharedPreferences preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("DATA_SYNC_OFF_ACTIVE", true);// schaltet "DataSync ist momentan disabled" an
                    editor.putLong("DATA_SYNC_OFF_ZEIT", DATA_SYNC_OFF_ZEIT); // schreibe die aktuelle millisekunden
                                                                             // zahl ab
                    editor.commit();
                    
                    
                    // da DataSync an war und jetzt aus ist
                    DATA_SYNC_Screen_On_Off = 1;
                }
            }
            
        }
        catch(Exception e)
        {
        }
        
    }// DataSync
    
    
    /**
     * Gibt ein formatierten String zurück, der aussagt wann seit wie viel tagen etc. getervt wurde
     * 
     * @param time
     * @return
     */
    public static String getTimeString(Context context, long time)
    {
        String timeString = null;
        
        // Negative times produce null instead of a string.
        if(time >= 0)
        {
            // Each unit is split off and subtracted before the next, so hours stay within 0 to 23
            // and minutes and seconds within 0 to 59. Example: 90,061,000 ms becomes 1 day,
            // 01:01:01h.
            long days = TimeUnit.MILLISECONDS.toDays(time);
            time -= TimeUnit.DAYS.toMillis(days);
            long hours = TimeUnit.MILLISECONDS.toHours(time);
            time -= TimeUnit.HOURS.toMillis(hours);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(time);
            time -= TimeUnit.MINUTES.toMillis(minutes);
            long seconds = TimeUnit.MILLISECONDS.toSeconds(time);
            
            StringBuilder sb = new StringBuilder(64);
            if(days > 0)
            {
                sb.append(days);
                sb.append(" " + context.getString(R.string.str_days) + ", ");
            }
            
            // Each field is padded to two digits. The ranges above mean no field ever grows beyond
            // two.
            if(hours < 10) sb.append("0");
            sb.append(hours);
            sb.append(":");
            if(minutes < 10) sb.append("0");
            sb.append(minutes);
            sb.append(":");
            if(seconds < 10) sb.append("0");
            sb.append(seconds);
            sb.append("h");
            
            timeString = sb.toString();
        }
        return timeString;
    }// getTimeString
    
    /**
     * get days
     * 
     * @param time
     * @return
     */
    public static long getDays(long time)
    {
        long days = 0;
        // Negative input yields 0 rather than a negative day count, so callers take the single-day
        // percentage branch.
        if(time >= 0)
        {
            days = TimeUnit.MILLISECONDS.toDays(time);
        }
        return days;
    }// getDays
    
    /**
     * A sound plays only when the stored WLAN_SOUND preference is true. The static value is only
     * the default and is overwritten on every call.
     */
    private void playWlanBeep(boolean OnOff, Context context)
    {
        // shared preferences laden
        SharedPreferences preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        
        WLAN_SOUND = preferences.getBoolean("WLAN_SOUND", WLAN_SOUND);
        if(WLAN_SOUND) // wlan sound soll zuhören gespielt werden
        {
            if(OnOff) // wlan wurde eingeschaltet
            {
                try
                {
                    // MediaPlayer.create returns null when the resource cannot be prepared. The
                    // exception from start is then caught below and no sound plays.
                    MediaPlayer mp_beep = MediaPlayer.create(context, R.raw.beephigh_wlan_on);
                    mp_beep.start();
                    mp_beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp)
                        {
                            // Releasing on completion frees the native player. Each beep creates a
                            // new one, so without this they would pile up.
                            mp.reset();
                            mp.release();
                        }
                    });
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            else // wlan ausgeschaltet
            {
                try
                {
                    MediaPlayer mp_beep = MediaPlayer.create(context, R.raw.beephigh_wlan_off);
                    mp_beep.start();
                    mp_beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp)
                        {
                            mp.reset();
                            mp.release();
                        }
                    });
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }// if
         
    }// playWlanBeep
    
    
}
