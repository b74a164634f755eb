package de.melvono.wlan_o_matic_pro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.CountDownTimer;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import java.text.NumberFormat;
import java.util.Locale;
import org.joda.time.LocalTime;

public class WLAN_o_MaticProActivity extends FragmentActivity {

    public static Context context;			//App Context

    static SharedPreferences preferences = null;	//Preferences
    
    public static String PREF_FILE_NAME = "preffile";	//Preference Dateiname

    static boolean WLAN_SOUND = false;	 // WLAN-Sound gerne?

    static boolean HAVE_TELEPHONY = true;	//Will Gerät telefonieren?

    static String RULE_CELLID = "1";		//CellId

    static TextView tv_battery = null;		//Battery-TextView

    static RulesDatabaseHandler rules_database = null;	//Regeln-Database

    static long LAST_CHARGE_TIME_IN_MILLIES = 0;	//Aktuelle Ladezeit in Millisekunden
    
    static int LAST_CHARGE_BATTERY_PERCENT = 0;		//Aktuelle Akkuladung in Prozent
    
    static int CURRENTLY_CHARGE_STATE = 0;		//Aktueller Ladezustand
    
    static String myBatteryTime = null;		//Akkulaufzeit

    private ListView mDrawerList;

    boolean database_existiert = false;		//Wird Regeldatenbank gerade neu aufgebaut (Für CellID)
    
    public MyPhoneStateListener phoneStateListener = null;		//ChangeListener für CellID
    
    public TelephonyManager telephonyManager = null;		//Telefon-Zugriff
    
    public CellLocation mCellLocation = null;			//Aktuelle CellID


    private boolean can_close = false;
    private boolean drawerOpen = false;

    //Circular Battery Progress initialisieren
    private static void ReadBatteryStatus(final CircularProgressBar cp_battery)
    {

	int chargePlug;

	boolean acCharge;
	boolean usbCharge;
	boolean wirelessCharge;
	boolean isCharging;

	String charging = null;

	// The bar is reset to 0 because the animation below always starts from 0.
	cp_battery.setProgress(0);

	IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	// Registering a null receiver only returns the sticky ACTION_BATTERY_CHANGED intent; nothing
	// stays registered.
	Intent batteryStatus = context.registerReceiver(null, ifilter);

	int battery_percent = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
	double temperatur = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
	double battery_voltage = batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);

	int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

	// EXTRA_TEMPERATURE is in tenths of a degree Celsius; 300 gives 30.0 °C and (30.0 * 1.8) + 32
	// = 86.0 °F.
	double fahreinheit = (((temperatur / 10.0) * 1.8) + 32.0);

	// Readings below 9 are taken as volts and scaled to millivolts, so 4 becomes 4000.
	if (battery_voltage < 9)
	    battery_voltage = battery_voltage *  1000.0;	    

	// Locale.US gives a point as decimal separator, with at most one fraction digit, e.g. 86.0
	// shows as "86".
	NumberFormat nfMostSmallDecimal = NumberFormat.getInstance(Locale.US);
	nfMostSmallDecimal.setMaximumFractionDigits(1);	    

	// A full battery counts as charging, so the charge source is still shown while plugged in.
	isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
		|| status == BatteryManager.BATTERY_STATUS_FULL;

	if (isCharging)
	{
	    chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

	    usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
	    acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
	    wirelessCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS;	
	    
	    if (usbCharge)
		charging = context.getString(R.string.str_usb_charging);
	    else
		if (acCharge)	
		    charging = context.getString(R.string.str_ac_charging);
		else
		    if (wirelessCharge)	
			charging = context.getString(R.string.str_wireless_charging);
		    else
			charging = context.getString(R.string.str_unknown);

	    //Aktuelle Rest-Akkulaufzeit lesen
	    preferences =  context.getSharedPreferences(WLAN_o_MaticProActivity.PREF_FILE_NAME, Context.MODE_PRIVATE);
	    // While charging, the stored values are loaded, and the current static values serve as
	    // defaults.
	    LAST_CHARGE_BATTERY_PERCENT = preferences.getInt("LAST_CHARGE_BATTERY_PERCENT", LAST_CHARGE_BATTERY_PERCENT);
	    LAST_CHARGE_TIME_IN_MILLIES = preferences.getLong("LAST_CHARGE_TIME_IN_MILLIES", LAST_CHARGE_TIME_IN_MILLIES);
	    CURRENTLY_CHARGE_STATE = preferences.getInt("CURRENTLY_CHARGE_STATE", CURRENTLY_CHARGE_STATE);

	}
	else	    
	{
	    charging = context.getString(R.string.str_battery_discharges);

	    preferences =  context.getSharedPreferences(WLAN_o_MaticProActivity.PREF_FILE_NAME, Context.MODE_PRIVATE);

	    CURRENTLY_CHARGE_STATE = preferences.getInt("CURRENTLY_CHARGE_STATE", CURRENTLY_CHARGE_STATE);
	    LAST_CHARGE_TIME_IN_MILLIES = preferences.getLong("LAST_CHARGE_TIME_IN_MILLIES", LAST_CHARGE_TIME_IN_MILLIES);

	    // The remaining time is estimated only when the stored state is 2; otherwise myBatteryTime
	    // keeps whatever value it had before.
	    if (CURRENTLY_CHARGE_STATE == 2)
	    {

		//Restakkuzeit aus Ladestand und Zeit seit der letzten Ladung ermitteln
		LAST_CHARGE_BATTERY_PERCENT = preferences.getInt("LAST_CHARGE_BATTERY_PERCENT", LAST_CHARGE_BATTERY_PERCENT);

		LocalTime now = new LocalTime(LocalTime.now());
		long currenttime = now.getMillisOfDay();	

		// Both times are milliseconds since local midnight, so only gaps shorter than one day can
		// be measured.
		long timeDifference = currenttime - LAST_CHARGE_TIME_IN_MILLIES;

		if (timeDifference < 0)
		{
		    //in diesem Fall wurde mitten in der Nacht geladen
		    long milliesPerDay = 86400000;	//soviele Milliesekunden hat ein Tag

		    // Midnight wrap: charged at 23:00 (82,800,000) and now 01:00 (3,600,000) gives
		    // 86,400,000 + 3,600,000 - 82,800,000 = 7,200,000 ms, two hours.
		    timeDifference = (milliesPerDay + currenttime) - LAST_CHARGE_TIME_IN_MILLIES;
		}

		if (battery_percent != LAST_CHARGE_BATTERY_PERCENT)
		{
		    int batteryDifference = LAST_CHARGE_BATTERY_PERCENT - battery_percent;

		    int percentLeft = 100 - batteryDifference;

		    // Linear estimate; from 80 % down to 60 % in 7,200,000 ms gives 60 * 7,200,000 / 20 =
		    // 21,600,000 ms, six hours. The branch condition keeps batteryDifference from being
		    // zero.
		    long restzeit = (battery_percent * timeDifference) / batteryDifference;
		    myBatteryTime = getTimeString(context, restzeit);
		}
		else 
		    if (battery_percent == LAST_CHARGE_BATTERY_PERCENT)
		    {
			int batteryDifference = LAST_CHARGE_BATTERY_PERCENT - (LAST_CHARGE_BATTERY_PERCENT + 5);

			long restzeit = (battery_percent * timeDifference) / batteryDifference;
			myBatteryTime = getTimeString(context, restzeit);
		    }

	    }
	}

	// Null means no estimate has been made since the class was loaded, so the line with the
	// battery life is left out.
	if (myBatteryTime == null)
	    //Ausgabe des Akkustatus ohne Akkuzeit
	    tv_battery.setText(context.getString(R.string.str_battery_capacity) + " " + battery_percent + context.getString(R.string.str_percent_sign) + "\n" + context.getString(R.string.str_battery_temp) + " " +  temperatur / 10 + "\ufffdC" + " (" + nfMostSmallDecimal.format(fahreinheit) + "\ufffdF)" +"\n" 	
		    + context.getString(R.string.str_battery_status) + " " + charging);	
	else
	    //Ausgabe des Akkustatus mit Akkuzeit
	    tv_battery.setText(context.getString(R.string.str_battery_capacity) + " " + battery_percent + context.getString(R.string.str_percent_sign) + "\n" + context.getString(R.string.str_battery_temp) + " " +  temperatur / 10 + "\ufffdC" + " (" + nfMostSmallDecimal.format(fahreinheit) + "\ufffdF)" +"\n" 	
+ context.getString(R.string.str_battery_status) + " " + charging + "\n" + context.getString(R.string.str_battery_life) + " " + myBatteryTime);


	cp_battery.setStrokeWidth(12);

	// The title follows each animation step, and the "LEVEL" subtitle is set only when the
	// animation finishes.
	cp_battery.animateProgressTo(0, battery_percent, new CircularProgressBar.ProgressAnimationListener() {

	    @Override
	    public void onAnimationStart() {
	    }

	    @Override
	    public void onAnimationProgress(int progress) {

		cp_battery.setTitle(progress + "%");

	    }

	    @Override
	    public void onAnimationFinish() {
		cp_battery.setSubTitle("LEVEL");
	    }



	});

    }

    private static void setCircularProgress(final CircularProgressBar cp_battery, int percent)
    {

	cp_battery.animateProgressTo(0, percent, new CircularProgressBar.ProgressAnimationListener() {

	    @Override
	    public void onAnimationStart() {
	    }

	    @Override
	    public void onAnimationProgress(int progress) {

		cp_battery.setTitle(progress + "%");

	    }

	    @Override
	    public void onAnimationFinish() {

	    }

	});

    }

    //Prüfen, ob WLAN verbunden ist und diesen Namen auslesen
    public String checkWifiIsConnected(Context context)
    {
	String connectedSSID = null; //The SSID of the network that we connected to..

	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

	NetworkInfo ni = cm.getActiveNetworkInfo(); //gets the current network info
	if (ni == null) 
	    return connectedSSID; //There are no active networks

	if (ni.getType() == ConnectivityManager.TYPE_WIFI) {

	    if (ni.isConnected()) {
		final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		final WifiInfo winfo = wifiManager.getConnectionInfo();

		connectedSSID = winfo.getSSID();

		if (connectedSSID.contains("\"")) 
		    connectedSSID = connectedSSID.replaceAll("\"", "");
	    }
	}	
	return connectedSSID;
    }

    //Prüft in der Datenbank, ob CellID schon existiert und ob diese zur angegebenen SSID gehört und erstellt ggf die neue CellID
    boolean checkCellIDDatabase(int myCell_id, String connectedSSID)
    {

	// True when the cell is known, when it was appended to the rule of the connected SSID, or when
	// it is known under another SSID that also has a rule; false when no rule matches the
	// connected SSID in those cases.
	boolean toopen = true;

	//CellID in der Datenbank bereits vorhanden -> ja, dann schön, dann muss was getan werden
	Rules rules_cell_id = rules_database.containsCellID(String.valueOf(myCell_id));

	if (rules_cell_id == null) 
	{
	    //Diese CellID ist noch nicht in der Datenbank enthalten, dann können wir sie nachtragen, aber dazu brauchen wir eine übereinstimmende SSID                                       
	    Rules rules_ssid = rules_database.findSSID(String.valueOf(connectedSSID));     

	    if (rules_ssid != null)
	    {

		//Datenbank erst wieder erneuern (geändert durch die Datenbankänderungen) 
		int position = rules_ssid.getID();


		// The handler is replaced before reading the rule by id, so the rule is read through the
		// new handler.
		rules_database = new RulesDatabaseHandler(context, null, null, 1);
		Rules myRule = rules_database.getRules(position);

		String cellIDs = myRule.getCellid();

		// Cell IDs of one rule are kept space-separated; "1234" becomes "1234 5678".
		cellIDs += " " + myCell_id;

		myRule.setCellid(cellIDs);

		rules_database.updateRules(myRule);

	    }
	    else
		//Wenn SSID auch nicht vorhanden ist, dann brauchen wir CellID auch nicht weiter verfolgen
		toopen = false;
	}
	else
	{
	    //Wenn SSID verschieden ist, dann haben wir eine neue, dann danach suchen und die neue ID eintragen, wenn gefunden wurde                                                      
	    String databaseSSID = rules_cell_id.getSSID();

	    if (!databaseSSID.equals(connectedSSID))
	    {
		Rules rules_ssid = rules_database.findSSID(String.valueOf(connectedSSID));

		if (rules_ssid == null)
		    toopen = false;				        		        	
	    }
	}  	

	return toopen;
    }

    //Auslesen der CellID
    private int getCellID(CellLocation myCellLocation)
    {

	int myCellID = -1;

	if (myCellLocation != null)
	{

	    if (myCellLocation instanceof GsmCellLocation)
	    {
		GsmCellLocation cellLocation = (GsmCellLocation) myCellLocation;
		myCellID = cellLocation.getCid();

		//Keine Zelle gefunden
		if (myCellID == Integer.MAX_VALUE)
		    myCellID = -1;

	    }
	    else 
		if (myCellLocation instanceof CdmaCellLocation)
		{		    
		    CdmaCellLocation  location = (CdmaCellLocation)myCellLocation; 
		    myCellID = location.getBaseStationId();
		}
		else
		{

		    // Fallback for other location types: the second comma-separated field of the
		    // bracket-stripped text is read, so "[a,b,c]" gives b.
		    CellLocation location_temp = telephonyManager.getCellLocation();		

		    if (location_temp != null)
		    {

			String test3 = location_temp.toString().replace("[", "").replace("]", "");

			String delimiter = ",";
			String[] ss = test3.split(delimiter);

			try {
			    // A non-numeric field leaves the ID at -1.
			    myCellID = Integer.parseInt(ss[1]);
			} catch (NumberFormatException e) {			    
			}			
		    }
		}
	}

	return myCellID;
    }

    //Signalton beim An- bzw. Ausschalten des WLANs
    private static void playWlanBeep(boolean OnOff)
    {
	if (WLAN_SOUND)
	{
	    if (OnOff)
	    {
		try {
		    // MediaPlayer.create can return null; the exception that then follows is caught and
		    // printed.
		    MediaPlayer mp_beep = MediaPlayer.create(context, R.raw.beephigh_wlan_on);
		    mp_beep.start();

		    // The player resets and releases itself once the beep ends, so each call uses its own
		    // player.
		    mp_beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp_beep2) {
			    mp_beep2.reset();
			    mp_beep2.release();
			}
		    });
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	    else
	    {
		try {
		    MediaPlayer mp_beep = MediaPlayer.create(context, R.raw.beephigh_wlan_off);
		    mp_beep.start();

		    mp_beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp_beep2) {
			    mp_beep2.reset();
			    mp_beep2.release();
			}
		    });
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	}
    }


    //CellID Überwachung

    private class MyPhoneStateListener extends PhoneStateListener {

	/* Bei jeder Änderung der Zelle aufgerufen */
	@Override
	public void onCellLocationChanged(CellLocation myLocation) {

	    super.onCellLocationChanged(myLocation);

	    mCellLocation = myLocation;

	    //Get Cell ID ***************************************************	     

	    int myCellID = getCellID(myLocation);

	    // Only IDs above 2 are handled, which always excludes the -1 used for an unknown cell.
	    if (myCellID > 2)
	    {
		//checken in der Datenbank, ob Cell ID bereits vorhanden ist -> ja = normal weitermachen (auf WLAN prüfen)
		//-> nein, dann nachtragen

		//Prüfen, ob wir verbunden sind und die SSID auslesen
		String connectedSSID = checkWifiIsConnected(context);

		if (connectedSSID != null)
		{

		    //Überprüfen, ob SSID in Datenbank enthalten ist	    	       

		    if (!checkCellIDDatabase(myCellID, connectedSSID))
		    {	    

			//Regel wurde nicht in der Datenbank gefunden, dann neue Regel anlegen           
			String rule_name = connectedSSID + " - " + myCellID;
			String SSID = connectedSSID;
			String cellID = String.valueOf(myCellID);

			// A new rule is stored only when database_existiert is set; the flag is then cleared,
			// so each listening period adds at most one rule.
			if (database_existiert)
			{
			    //Speichere CellID in der Datenbank jetzt bitte (dabei sind allle Felder dasselbe, außer Rulename +  WLAN_SSID + CellID)
			    rules_database.addRules(new Rules(rule_name, cellID, SSID, RULE_CELLID, "-1", "-1", "-1", "-1", "1", "81"));
			}

			database_existiert = false;

			//CellID-Überwachung beenden
			if (HAVE_TELEPHONY)
			    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);		  
		    }
		}
	    }
	}
    }

    public class DepthPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.85f;

	@Override
	public void transformPage(View view, float position) {
	    int pageWidth = view.getWidth();

	    // Position is relative to the centre page: -1 is one page width to the left, 1 is one page
	    // width to the right.
	    if (position < -1) { // [-Infinity and -1)
		// This page is way off-screen to the left.
		view.setAlpha(0);
	    } 

	    else if (position <= 0) { // [-1, 0]
		view.setAlpha(1);
		view.setTranslationX(0);
		view.setScaleX(1);
		view.setScaleY(1);
		// The page moving off to the left is drawn on top, so it covers the page shrinking behind
		// it.
		view.bringToFront();
	    }

	    else if (position <= 1) { // (0, 1]
		// Fade the page out.
		view.setAlpha(1 - position);

		// Counteract the default slide transition
		view.setTranslationX(pageWidth * -position);

		// Scale the page down (between MIN_SCALE and 1)
		float scaleFactor = MIN_SCALE
			+ (1 - MIN_SCALE) * (1 - Math.abs(position));
		view.setScaleX(scaleFactor);
		view.setScaleY(scaleFactor);
	    }

	    else {
		// This page is way off-screen to the right.
		view.setAlpha(0);
	    }    	    
	}

    }


    private class DrawerItemClickListener implements ListView.OnItemClickListener {
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	    mDrawerList.setItemChecked(position, true);	    

	    // Only positions 1, 2, 3 and 5 open something; any other item is just marked as checked.
	    if (position == 1)
		ShowHelpWindow();	   
	    else
		if (position == 2)
		    ShowInfoWindow(context);
		else
		    if (position == 3)
		    {		

			Dialog dialogdisclaimer = new Dialog(context);	

			dialogdisclaimer.getWindow();
			dialogdisclaimer.requestWindowFeature(Window.FEATURE_NO_TITLE);

			dialogdisclaimer.setContentView(R.layout.dialog_disclaimer);
			dialogdisclaimer.setCanceledOnTouchOutside(true);
			dialogdisclaimer.setCancelable(true);
			dialogdisclaimer.show();

		    }
		    else 
			if (position == 5)
			    finish();

	}
    }

    private class CustomActionBarDrawerToggle extends ActionBarDrawerToggle {

	public CustomActionBarDrawerToggle(Activity mActivity, DrawerLayout mDrawerLayout){

	    super(
		    mActivity,
		    mDrawerLayout,
		    R.drawable.ic_drawer2,
		    R.string.str_open,
		    R.string.str_close
		    );
	}

	public void onDrawerClosed(View view) {	    
	    drawerOpen = false;
	    invalidateOptionsMenu();
	}

	public void onDrawerOpened(View drawerView) {	    
	    drawerOpen = true;
	    invalidateOptionsMenu();
	}	

	public  void onDrawerStateChanged (int newState) {

	    // Starting to drag already counts as open, before onDrawerOpened is called.
	    if (newState == DrawerLayout.STATE_DRAGGING)
		drawerOpen = true;
	}

	public void onDrawerSlide (View drawerView, float slideOffset) {	    
	}	
    }
    
    private class MyBackPressCount extends CountDownTimer {
	public MyBackPressCount(long millisInFuture, long countDownInterval) {
	    super(millisInFuture, countDownInterval);
	}

	@Override
	public void onFinish() {
	    // When the countdown ends, can_close goes back to false.
	    can_close = false;
	}

	@Override
	public void onTick(long millisUntilFinished) {
	    
	}

    }
    
    public static class ThirdFragment extends Fragment 
    {	
        TextView tv_meter, tv_seconds;
        SeekBar sb_accuracy, sb_timeloop;
        Context context;
    }
    
}
