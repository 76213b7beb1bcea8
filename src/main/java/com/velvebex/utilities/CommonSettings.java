/*
 * A lazily created, process-wide instance that keeps credentials, the first-run flag, per-oid
 * filter flags, plant passwords and a generated device serial number in one private
 * SharedPreferences file, and resolves the REST API URL and app id. getInstance builds it, and the
 * constructor resolves the URL through updateConfig. initialize must then run with a Context
 * before any setter, filter, first-run or plant-password call, because those use the preference
 * objects without a null check. The username, password and serial getters fall back to cached
 * fields when initialize has not run. Every write is committed at once.
 */
package com.velvebex.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;

import com.velvebex.apphandler.User;
import com.velvebex.branding.AppearanceManager;

import java.util.Random;

/**
 * Final Class with common settings for the End User Application
 */
public final class CommonSettings {

	private String APPID = "00000000-0000-0000-0000-000000000000";
	private boolean initialized = false;
	/**
	 * 0 means no serial loaded or generated yet.
	 */
	private long deviceSerNum = 0;

	private SharedPreferences appPreferences;
	private SharedPreferences.Editor appPreferencesEditor;

	private static CommonSettings settings;
	private String username;
	private String password;
	private boolean firstTimeUser;
	private boolean portalVerif;
	private String restApiUrl;

	private CommonSettings() {
		restApiUrl = "https://api.solar-monitor.example/services/";
		updateConfig();
	}
	
	/**
	 * initialize is called with the Application context.
	 * @param context - Context of the running application
	 */
	public void initialize(Context context) {
		// The guard makes later calls no-ops, so only the first Context is used and one editor
		// serves every write.
		if (!initialized) {
			initialized = true;
			appPreferences = context.getSharedPreferences("velvebex_preferences", Context.MODE_PRIVATE);
			appPreferencesEditor = appPreferences.edit();
		}
	}
	
	/**
	 * 
	 * @return instance of <code>CommonSettings</code>
	 */
	public synchronized static CommonSettings getInstance(){
		// synchronized on the class, so concurrent first calls still build one instance.
		if (settings == null){
			settings = new CommonSettings();
		}
		return settings;
	}
	
	/**
	 * 
	 * @return username (if any) from Shared Preferences
	 */
	public String getUsername(){
		// Before initialize this returns the cached field, null if never set; afterwards a missing
		// key reads as an empty string.
		if (appPreferences != null){
			username = appPreferences.getString("velvebex_user_username", "");
		}
		return username;
	}
	
	/**
	 * set username to store in Shared Preferences
	 * @param username to store
	 */
	public void setUsername(String username){
		this.username = username;
		appPreferencesEditor.putString("velvebex_user_username", username);
		appPreferencesEditor.commit();
	}

	/**
	 *
	 * @return stored password (if any) from Shared Preferences
	 */
	public String getPassword(){
		if (appPreferences != null){
			password = appPreferences.getString("velvebex_user_password", "");
		}
		return password;
	}
	
	/**
	 * set password to store in Shared Preferences
	 * @param password to store
	 */	
	public void setPassword(String password) {
		this.password = password;
		appPreferencesEditor.putString("velvebex_user_password", password);
		appPreferencesEditor.commit();
	}

	/**
	 * The key joins user name, account password and plant oid, so a plant password is found again
	 * only with the same three values; any other combination reads back as an empty string.
	 */
	public void storePlantPassword(String plantOid, String userName, String password, String plantPassword){
		appPreferencesEditor.putString("velvebex_plant_password_"+userName+"_"+password+ "_"+plantOid, plantPassword);
		appPreferencesEditor.commit();
	}

	public String getPlantPassword(String plantOid, String userName, String password){
		return appPreferences.getString("velvebex_plant_password_"+userName+"_"+password+ "_"+plantOid, "");
	}
	
	public void setFirstTimeUser(boolean firstTimeUser) {
		this.firstTimeUser = firstTimeUser;
		appPreferencesEditor.putBoolean("velvebex_user_firsttimeuser", firstTimeUser);
		appPreferencesEditor.commit();
	}
	
	public boolean isFirstTimeUser(){
		// The default is true, so a fresh install, or one whose key removeAllPreferences deleted,
		// counts as a first-time user.
		firstTimeUser = appPreferences.getBoolean("velvebex_user_firsttimeuser", true);
		return firstTimeUser;
	}

	/**
	 * Unset flags default to false for info and confirmed, and to true for warning, failure, error
	 * and unconfirmed. The key strings, trailing = included, must stay unchanged or stored flags
	 * are no longer found.
	 */
	public boolean isFilterInfo(String oid) {
		String key = "velvebex_filter_" + oid + "_info=";
		return appPreferences.getBoolean(key, false);
	}

	public void setFilterInfo(String oid, boolean yes) {
		String key = "velvebex_filter_" + oid + "_info=";
		appPreferencesEditor.putBoolean(key, yes).commit();	
	}

	public boolean isFilterWarning(String oid) {
		String key = "velvebex_filter_" + oid + "_warning=";
		return appPreferences.getBoolean(key, true);
	}

	public void setFilterWarning(String oid, boolean yes) {
		String key = "velvebex_filter_" + oid + "_warning=";
		appPreferencesEditor.putBoolean(key, yes).commit();	
	}

	public boolean isFilterFailure(String oid) {
		// The failure flag is stored under a disturbance key.
		String key = "velvebex_filter_" + oid + "_disturbance=";
		return appPreferences.getBoolean(key, true);
	}

	public void setFilterFailure(String oid, boolean yes) {
		String key = "velvebex_filter_" + oid + "_disturbance=";
		appPreferencesEditor.putBoolean(key, yes).commit();			
	}

	public boolean isFilterError(String oid) {
		String key = "velvebex_filter_" + oid + "_error=";
		return appPreferences.getBoolean(key, true);
	}

	public void setFilterError(String oid, boolean yes) {
		String key = "velvebex_filter_" + oid + "_error=";
		appPreferencesEditor.putBoolean(key, yes).commit();	
	}
	
	public boolean isFilterConfirmed(String oid) {
		String key = "velvebex_filter_" + oid + "_confirmed";
		return appPreferences.getBoolean(key, false);
	}	

	public void setFilterConfirmed(String oid, boolean yes) {
		String key = "velvebex_filter_" + oid + "_confirmed";
		appPreferencesEditor.putBoolean(key, yes).commit();	
	}	

	public boolean isFilterUnconfirmed(String oid) {
		String key = "velvebex_filter_" + oid + "_unconfirmed";
		return appPreferences.getBoolean(key, true);
	}	

	public void setFilterUnconfirmed(String oid, boolean yes) {
		String key = "velvebex_filter_" + oid + "_unconfirmed";
		appPreferencesEditor.putBoolean(key, yes).commit();	
	}	
			
	/**
	 * Remove the stored preferences from Shared Preferences
	 */
	public void removeAllPreferences(){
	    // NULL the values in the Class.
		this.setUsername(null);
		this.setPassword(null);
		this.setFirstTimeUser(false);
		// The setters write null or false, then the removes delete the same keys in one commit, so
		// getUsername and getPassword then read empty strings and isFirstTimeUser reads true.
		User.getInstance().clearUserData();
	    // REMOVE the values from SharedPreferences.
		appPreferencesEditor.remove("velvebex_user_username");
		appPreferencesEditor.remove("velvebex_user_password");
		appPreferencesEditor.remove("velvebex_user_firsttimeuser");
		appPreferencesEditor.commit();
	}
	/**
	 * get the URL of the REST API
	 * @return - String with the REST API URL
	 */
    public final String getRestApiUrl() {
        return restApiUrl;
    }
    
    /**
     * Detect if Portal Verification is used
     * @return - always false
     */
    public boolean useVerificationPortal() {
        // Returns false whatever setVerificationPortal stored, so updateConfig takes the branding
        // branch.
        portalVerif = false;
        return portalVerif;
    }
	
	public void setVerificationPortal(Boolean verification) {
	    this.portalVerif =  verification;
		appPreferencesEditor.putBoolean("portal_verification", verification);
		appPreferencesEditor.commit();
	    updateConfig();
	}
	
	public void updateConfig() {
	    // Set URL according to the verification portal selection or branding
	    if (useVerificationPortal()) {
	        restApiUrl = "https://test-api.solar-monitor.example/services/";
	    } else {
	        String brandingUrl = AppearanceManager.shared().getRestApiUrl();
	        /*Check for empty or Null string*/
	        if ((brandingUrl != null) && (brandingUrl.length()!= 0)) {
	            restApiUrl = brandingUrl;
	        }
	        else {
	        	restApiUrl = "https://api.solar-monitor.example/services/";
	        }
	    }
	}
	
    public String getAppId() {
    	String appId =  AppearanceManager.shared().getAppId();
    	// A non-empty app id from AppearanceManager wins; otherwise the APPID field is returned.
    	if((appId == null) ||(appId.length() == 0))
    	{
    		appId = APPID;
    	}
       return appId; 
    }	
    
    public long getDeviceSerNum() {
    	
        if (appPreferences != null){
        	deviceSerNum = appPreferences.getLong("velvebex_device_sn", 0);
        }
    	
        // A stored serial is reused; a new one is generated only when none is stored or
        // preferences are not yet set.
        if (0 == deviceSerNum){
        	// generate new from time hash
        	Time now = new Time();
        	now.setToNow();
        	Random random = new Random(now.toMillis(false));
        	while (0 == deviceSerNum) { 
        		// Adding 1 and masking keeps the low 32 bits, giving 0 to 4294967295. The loop
        		// repeats until the value is non-zero, so 0 keeps meaning unset.
        		deviceSerNum = (random.nextLong() + 1) & 0xffffffffL;
        	}
        	// Without initialize the new serial is only cached, so a call after initialize that
        	// finds no stored value generates another.
        	if (appPreferences != null){
        		appPreferencesEditor.putLong("velvebex_device_sn", deviceSerNum);
        		appPreferencesEditor.commit();
        	}
        }
        
        return deviceSerNum;
	}
}
