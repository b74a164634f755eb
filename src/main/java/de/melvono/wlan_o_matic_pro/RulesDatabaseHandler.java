/*
 * Stores automation rules in one SQLite table and reads them back as Rules objects: lookups by
 * exact cell ID, by a cell ID substring, by SSID or by row id, plus listing, counting, inserting,
 * updating and deleting. Each public method opens the database through the helper, does one query
 * or write, then closes both cursor and database before returning, so no connection is held
 * between calls. The readers that use Select * depend on the column order set in onCreate. Those
 * readers map column positions 0 to 10 onto the Rules fields.
 */
package de.melvono.wlan_o_matic_pro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

public class RulesDatabaseHandler extends SQLiteOpenHelper {
 
    // Datenbank Version
    private static final int DATABASE_VERSION = 1;
 
    // Datenbank Namen
    private static final String DATABASE_NAME = "rulesdata.db";
 
    // Table Namen
    private static final String TABLE_RULES = "rulesdb";
 
    // Tabellen Spaltennamen
    private static final String KEY_ID = "id";
    /**
     * Together with KEY_ID these name the eleven columns in the order onCreate creates them, so
     * position 0 is id, 1 rulename, 2 cellid, 3 ssid and so on up to 10 nets; the index-based
     * cursor reads below rely on that order.
     */
    private static final String KEY_RULENAME = "rulename";
    private static final String KEY_CELLID = "cellid";
    private static final String KEY_SSID = "ssid";
    private static final String KEY_RULETYPE = "ruletype";
    private static final String KEY_STARTTIME = "startTime";
    private static final String KEY_ENDTIME = "endTime";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_ACTIVATED = "activated";
    private static final String KEY_NETS = "nets";
    
    /**
     * The database file sits at a fixed path under external storage, a Wlanomaticpro/databases
     * folder holding rulesdata.db, and the helper version is always DATABASE_VERSION; the name and
     * version arguments are not used.
     */
    public RulesDatabaseHandler(Context context, String name, SQLiteDatabase.CursorFactory factory,  int version) {
 	   super(context, Environment.getExternalStorageDirectory().getAbsolutePath() + 
 			  				"/Wlanomaticpro/databases/" + DATABASE_NAME  , factory, DATABASE_VERSION); 
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column except id is TEXT, so times, coordinates and the activated flag come back
        // as strings; id is INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it
        // out.
        String CREATE_RULES_TABLE = "CREATE TABLE " + TABLE_RULES + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_RULENAME + " TEXT,"
                + KEY_CELLID + " TEXT," + KEY_SSID + " TEXT," 
                + KEY_RULETYPE + " TEXT," + KEY_STARTTIME + " TEXT," 
                + KEY_ENDTIME + " TEXT," + KEY_LONGITUDE + " TEXT,"
                + KEY_LATITUDE + " TEXT," + KEY_ACTIVATED + " TEXT,"
                + KEY_NETS + " TEXT" + ")";
        db.execSQL(CREATE_RULES_TABLE);
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop table wenn es schon existiert
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RULES);
        
        // Auf new upgrade table erzeugen
        onCreate(db);
        db.close();
    }
    
    /**
     * Sucht die erste Regel mit genau dieser CellID
     * @param cellID Cellid name
     * @return Rules objekt wenn gefunden else null
     */
   public Rules findCellID(String cellID) {
   	// The cell ID is bound as a parameter rather than concatenated, so it must match the stored
   	// text exactly.
   	String query = "Select * FROM " + TABLE_RULES + " WHERE " 
   							+ KEY_CELLID + " = ?";
   	
      SQLiteDatabase db = this.getWritableDatabase();
      Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(cellID) });
      
      // Only id, rule name, cell ID and SSID are filled in here; rule type, times, coordinates,
      // activated and nets stay at whatever the no-argument Rules constructor sets. If several
      // rows match, only the first row the cursor returns is used, and null means no row matched.
      Rules rules = new Rules();
      if (cursor.moveToFirst()) {
          cursor.moveToFirst();
          // The id column is read as text and parsed back to an int.
          rules.setID(Integer.parseInt(cursor.getString(0)));
          rules.setRuleName(cursor.getString(1));
          rules.setCellid(cursor.getString(2));
          rules.setSSID(cursor.getString(3));
      } 
      else {
          rules = null;
      }
      cursor.close();
      db.close();
      return rules;
      
   }
   
   /**
    * Unlike findCellID this matches substrings: with cellID "123" the pattern becomes "%123%", so
    * a stored value such as "A123B" matches. Passing null for columns selects all of them in table
    * order, which keeps positions 0 to 3 valid below.
    */
   public Rules containsCellID(String cellID) {
	     // Select Alle Werte
	  	  SQLiteDatabase db = this.getWritableDatabase();  
	  	// Erste Regel suchen, deren CellID den Wert enthält
	      Cursor c = db.query(TABLE_RULES, null, KEY_CELLID + " LIKE ?", 
	    		  						new String[] { "%" + cellID + "%" }, null, null, null);
	      
	      // Same partial mapping and first-match rule as findCellID, returning null when nothing
	      // matches.
	      Rules rules = new Rules();
	      if (c.moveToFirst()) {
	          c.moveToFirst();
	          rules.setID(Integer.parseInt(c.getString(0)));
	          rules.setRuleName(c.getString(1));
	          rules.setCellid(c.getString(2));
	          rules.setSSID(c.getString(3));
	      } 
	      else {
	          rules = null;
	      }
	      c.close();
	      db.close();
	   	return rules;
	   }
   
   /**
    * Exact SSID lookup, built the same way as findCellID, filling only id, name, cell ID and SSID
    * of the first matching row.
    */
   public Rules findSSID(String mySSID) {
       	String query = "Select * FROM " + TABLE_RULES + " WHERE " 
       							+ KEY_SSID + " = ?";
       	
          SQLiteDatabase db = this.getWritableDatabase();
          Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(mySSID) });
          
          Rules rules = new Rules();
          if (cursor.moveToFirst()) {
              cursor.moveToFirst();
              rules.setID(Integer.parseInt(cursor.getString(0)));
              rules.setRuleName(cursor.getString(1));
              rules.setCellid(cursor.getString(2));
              rules.setSSID(cursor.getString(3));
          } 
          else {
              rules = null;
          }
          cursor.close();
          db.close();
          return rules;
    }
      
   
    /**
     * Einzelne Entry einholen
     * @return Rules objekt wenn gefunden else null
    */
    public Rules getRules(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
 
        // The columns are listed explicitly in constructor order, so the positional reads below do
        // not depend on Select *.
        Cursor cursor = db.query(TABLE_RULES, new String[] { KEY_ID,
                KEY_RULENAME, KEY_CELLID, KEY_SSID, KEY_RULETYPE, KEY_STARTTIME, 
                KEY_ENDTIME, KEY_LONGITUDE, KEY_LATITUDE, KEY_ACTIVATED, KEY_NETS}, KEY_ID + "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        
        // No row for this id returns null after releasing the cursor and database.
        if (!cursor.moveToFirst()) {
            cursor.close();
            db.close();
            return null;
        }
 
        // Unlike the find methods, this fills all eleven fields through the full Rules
        // constructor.
        Rules rules = new Rules(cursor.getInt(0), cursor.getString(1), 
        		 cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), 
        		 cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9),
        		 cursor.getString(10));
        
        
        // return rules
        cursor.close();
        db.close();
        return rules;
    }
    
    /**
     * Getting All entries
     * @return List<Rules>
     */
    public List<Rules> getAllEntries() {
        // An empty table gives an empty list, not null, because the loop runs only when
        // moveToFirst succeeds.
        List<Rules> rulesList = new ArrayList<Rules>();
        String selectQuery = "SELECT  * FROM " + TABLE_RULES;
        
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Alle Zeilen durchgehen und Listen Item anfügen
        if (cursor.moveToFirst()) {
            // do-while because moveToFirst has already placed the cursor on the first row; each
            // pass builds one fully populated Rules and moveToNext ends the loop after the last
            // row.
            do {
                Rules rules = new Rules();
                rules.setID(Integer.parseInt(cursor.getString(0)));
                rules.setRuleName(cursor.getString(1));
                rules.setCellid(cursor.getString(2));
                rules.setSSID(cursor.getString(3));
                rules.setRuleType(cursor.getString(4));
                rules.setStartTime(cursor.getString(5));
                rules.setEndTime(cursor.getString(6));
                rules.setLongitude(cursor.getString(7));
                rules.setLatitude(cursor.getString(8));
                rules.setActivated(cursor.getString(9));
                rules.setNets(cursor.getString(10));
                rulesList.add(rules);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // return rules list
        return rulesList;
    }
 
    /**
     * Fügt neue Regel ein
     */
    void addRules(Rules rules) {
        SQLiteDatabase db = this.getWritableDatabase();
 
        // The id is left out so SQLite assigns a new one; the row id that insert returns is not
        // used, so the caller's Rules object does not learn the id assigned to it.
        ContentValues values = new ContentValues();
        values.put(KEY_RULENAME, rules.getRuleName()); 
        values.put(KEY_CELLID, rules.getCellid());
        values.put(KEY_SSID, rules.getSSID());
        values.put(KEY_RULETYPE, rules.getRuleType());
        values.put(KEY_STARTTIME, rules.getStartTime());
        values.put(KEY_ENDTIME, rules.getEndTime()); 
        values.put(KEY_LONGITUDE, rules.getLongitude());
        values.put(KEY_LATITUDE, rules.getLatitude());
        values.put(KEY_ACTIVATED, rules.getActivated());
        values.put(KEY_NETS, rules.getNets());
        
        // insert Item einfügen
        db.insert(TABLE_RULES, null, values);
        db.close();
    }
 
    /**
     * Updating Single Entries
     */
    public void updateRules(Rules rules) {
        SQLiteDatabase db = this.getWritableDatabase();
 
        // All ten non-id columns are overwritten from the object, so any field left null on it is
        // stored as null.
        ContentValues values = new ContentValues();
        values.put(KEY_RULENAME, rules.getRuleName());
        values.put(KEY_CELLID, rules.getCellid());
        values.put(KEY_SSID, rules.getSSID());
        values.put(KEY_RULETYPE, rules.getRuleType());
        values.put(KEY_STARTTIME, rules.getStartTime());
        values.put(KEY_ENDTIME, rules.getEndTime());
        
        values.put(KEY_LONGITUDE, rules.getLongitude());
        values.put(KEY_LATITUDE, rules.getLatitude());
        values.put(KEY_ACTIVATED, rules.getActivated());
        values.put(KEY_NETS, rules.getNets());
        
        // Update the row
        db.update(TABLE_RULES, values, KEY_ID + " = ?",
                new String[] { String.valueOf(rules.getID()) });
        db.close();
    }
 
    /**
     * Löscht einzeilnen Eintrag
     */
    public void deleteResult(Rules rules) {
        // Only the id of the passed object is used to find the row; its other fields are ignored.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_RULES, KEY_ID + " = ?",
                new String[] { String.valueOf(rules.getID()) });
        db.close();
    }
 
    /**
     * Getting rules Count
     */
    public int getRulesCount() {
        // Counts by loading every row and asking the cursor for its row count.
        String countQuery = "SELECT  * FROM " + TABLE_RULES;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        // return count
        return count;
    }
 
}
