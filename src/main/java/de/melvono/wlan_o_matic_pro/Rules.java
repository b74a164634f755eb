/*
 * Plain data holder for one rule: an int id plus ten String fields, each read and written through
 * paired getters and setters with no validation or parsing. Times, coordinates and the activated
 * flag are all kept as text, so any conversion falls to callers.
 */
package de.melvono.wlan_o_matic_pro;

public class Rules {
			
	/**
	 * Stays 0 when an object is built without an id argument; setID assigns it later.
	 */
	int _id;
	String _rulename;
	String _cellid;
	String _mySSID;
	String _ruletype;
	/**
	 * Held as text in any format; nothing here parses or compares the start or end time.
	 */
	String _startTime;
	String _endTime;
	/**
	 * Longitude and latitude are kept as the strings passed in, with no range checks.
	 */
	String _longitude;
	String _latitude;
	/**
	 * A String, not a boolean; its meaning depends on the values callers store.
	 */
	String _activated;
	String _net;
	
	// Empty constructor
	public Rules(){		
	}
	// constructor
	public Rules(int id, String rulename, String cellid, String mySSID, String ruletype, String startTime, String endTime, String longitude, String latitude, String activated, String net){
		// The only constructor that sets _id; every field is copied from its argument as given,
		// nulls included.
		this._id = id;
		this._rulename = rulename;
		this._cellid = cellid;
		this._mySSID = mySSID;		
		this._ruletype = ruletype;		
		this._startTime = startTime;
		this._endTime = endTime;
		this._longitude = longitude;
		this._latitude = latitude;
		this._activated = activated;
		this._net = net;
	}	
	
	// constructor
	public Rules(String rulename, String cellid, String mySSID, String ruletype, String startTime, String endTime, String longitude, String latitude, String activated, String net){
		// Takes no id, so _id keeps its default of 0 until setID is called.
		this._rulename = rulename;
		this._cellid = cellid;
		this._mySSID = mySSID;
		this._ruletype = ruletype;
		this._startTime = startTime;
		this._endTime = endTime;
		this._longitude = longitude;
		this._latitude = latitude;
		this._activated = activated;
		this._net = net;
	}	
	// getting ID
	public int getID(){
		return this._id;
	}
	// setting id
	public void setID(int id){
		this._id = id;
	}
	
	//---------------------------------------------------------------
	// getting RuleName	
	public String getRuleName(){
		return this._rulename;
	}
	// setting RuleName
	public void setRuleName(String rulename){
		this._rulename = rulename;
	}	
	
	//---------------------------------------------------------------
	// getting cellid
	public String getCellid(){
		return this._cellid;
	}
	// setting cellid
	public void setCellid(String cellid){
		this._cellid = cellid;
	}

	//---------------------------------------------------------------
	// getting SSID
	public String getSSID(){
		// getSSID and setSSID read and write the _mySSID field.
		return this._mySSID;
	}
	// setting SSID
	public void setSSID(String mySSID){		
		this._mySSID = mySSID;
	}	

	//---------------------------------------------------------------
	// getting RuleType
	public String getRuleType(){
		return this._ruletype;
	}
	// setting RuleType
	public void setRuleType(String ruletype){
		this._ruletype = ruletype;
	}

	//---------------------------------------------------------------	
	// getting StartTime
	public String getStartTime(){
		return this._startTime;
	}
	// setting StartTime
	public void setStartTime(String startTime){
		this._startTime = startTime;
	}	

	//---------------------------------------------------------------
	// getting EndTime
	public String getEndTime(){
		return this._endTime;
	}
	// setting EndTime
	public void setEndTime(String endTime){
		this._endTime = endTime;
	}
	
	//---------------------------------------------------------------
	// getting longitude
	public String getLongitude(){
		return this._longitude;
	}
	// setting longitude
	public void setLongitude(String longitude){
		this._longitude = longitude;
	}	

	//---------------------------------------------------------------
	// getting latitude
	public String getLatitude(){
		return this._latitude;
	}
	// setting latitude
	public void setLatitude(String latitude){
		this._latitude = latitude;
	}	
	
//---------------------------------------------------------------
	// getting activated
	public String getActivated(){
		return this._activated;
	}
	// setting activated
	public void setActivated(String activated){
		this._activated = activated;
	}	
	
//---------------------------------------------------------------
	// getting Nets
	public String getNets(){
		// getNets and setNets work on the single _net field.
		return this._net;
	}
	// setting Nets
	public void setNets(String net){
		this._net = net;
	}	
}
