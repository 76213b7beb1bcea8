package com.velvebex.apphandler;

import android.graphics.Bitmap;

import com.velvebex.jni.ComStack;
import com.velvebex.jni.listener.DeviceListChangedEvent;
import com.velvebex.jni.listener.DeviceListListener;
import com.velvebex.jni.listener.DeviceStatusErrorListener;
import com.velvebex.jni.listener.DeviceValueChangedEvent;
import com.velvebex.jni.listener.DeviceValueListener;
import com.velvebex.jni.listener.PlantStateChangedEvent;
import com.velvebex.jni.listener.PlantStateListener;
import com.velvebex.requestresponse.PlantDevicePropertyServiceImpl;
import com.velvebex.ui.GraphViewData;
import com.velvebex.utilities.AppConstants;
import com.velvebex.utilities.AppException;
import com.velvebex.utilities.CommonHelper;
import com.velvebex.utilities.CommonSettings;
import com.velvebex.utilities.observer.DataObserver;
import com.velvebex.utilities.observer.event.WebConnectStateChangedEvent;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plant as known from the portal: descriptive data, its device list, WebConnect state, SIP
 * settings and listener lists. Each instance registers a device status error listener with
 * ComStack when it is built and removes it again in finalize.
 */
public class Plant{
	public enum ConState {INVAL, DISCONNECTED,CONNECTED, CONNECTING, DISCONNECTING, TIMEOUT}
		
	private static int MAX_LOGIN_ERROR_COUNT = 2;			// Anzahl der Logon Fehler beim Status messages
	private final String objectID;							// key
	private final String identifier;						// key
	private String plantName = "";
	private String plantLocation;
	private String plantCommissioningString;
	private Date plantCommissioningDate;
	private String peakPower;
	private double peakPowerWatt = 0;
	private String totalYieldToday;
	private double totalYieldOverall = 0;
	private String newestData;
	private String newestDataReceived;
	private String imgUrl;
	private Bitmap bmp;
	private Set<String> privileges = new HashSet<>();
	private PlantForecast plantForecast;
	private List<PlantDevice> plantDeviceList = Collections.emptyList();
	private final List<Consumer<PlantDevice>> deviceLoginErrorListener = new CopyOnWriteArrayList<>();
	private boolean isCheckLoginThreadActive = false;
	private boolean isLoginError = false;
	private final List<PlantStateListener> plantStateListeners = new CopyOnWriteArrayList<>(); //Multithread: Creates a new copy of the list when adding or deleting 
	private final List<DeviceListListener> deviceListListeners = new CopyOnWriteArrayList<>(); //for thread save iterating we have to use on iterator 
	private final List<DeviceValueListener> deviceValueListeners = new CopyOnWriteArrayList<>();
	private ConState connectionState;
	private String sipUser;
	private String sipPasswd;
	private String sipDomain;
	private String sipAuthUser;
	private String preSharedKey;
	private String calleeName;
	private String calleeDomain;
	private Integer loginUserID; // User-ID for the login on devices, default = 10
	private final DeviceStatusErrorListener deviceStatusErrorListener;


	/**
	 * Constructor
	 * @param objectID objectID of the plant
	 * @param identifier identifier of the plant
	 * @param name Name of the Plant
	 * @param state not used
	 */
	public Plant(final String objectID, final String identifier, final String name, final String state) {
		this.objectID = objectID;
		this.identifier = identifier;
		plantName = name;
		// NaN marks the overall yield as not known yet, as distinct from 0.
		totalYieldOverall = Double.NaN;
		loginUserID = 10;
		// The state stays INVAL until something sets a new one; startWebConnect treats it like any
		// state other than CONNECTED or CONNECTING.
		connectionState = ConState.INVAL;
		// The returned handle is kept so finalize can unregister the same listener. The listener
		// holds the plant only weakly, so ComStack does not keep an unused plant alive.
		final WeakReference<Plant> plantRef = new WeakReference<>(this);
		deviceStatusErrorListener = ComStack.getInstance().addDeviceErrorListener((susyID,serialNumber, code) -> {
			Plant plant = plantRef.get();
			if (plant != null)
				plant.onDeviceStatusError(susyID,serialNumber, code);
		});
	}

	@Override
	protected void finalize() {
		ComStack.getInstance().removeDeviceErrorListener(deviceStatusErrorListener);
	}

	public void onDeviceStatusError(int susyID,int serialNumber, int code) {
		PlantDevice device = getDeviceBySerialnumberAndSusyID(susyID,serialNumber);
		// Only Home Manager devices count errors. Errors for an unknown SusyID and serial pair, or
		// for other device types, are ignored.
		if ((device != null) && (device.isHomeManager())) {
			int logonError = device.getloginError();
			device.setloginError(logonError + 1);
			// The check uses the count from before the increment, so with a limit of 2 it fires on
			// the fourth error reported for the same Home Manager. The counter is then reset to 0
			// so the next round starts over.
			if (logonError > MAX_LOGIN_ERROR_COUNT){
				device.setloginError(0);
				// Polling stays off until resumePollingDevices is called. The login-error flag is
				// set before the listeners run, so they can read it through isLoginError.
				ComStack.getInstance().setActivePolling(false);
				setLoginError(true);				
				notifyDeviceLoginErrorListener(device);
			}
		}
	}

	/**
	 * @return the objectID of Plant in SPOT
	 */
	public String getObjectID() {
		return objectID;
	}

	/**
	 * @return the identifier of plant in SPOT
	 */
	public String getIdentifier() {
		return identifier;
	}

	/**
	 * @return the plantName
	 */
	public String getPlantName() {
		return plantName;
	}

	/**
	 * @param plantName the plantName to set
	 */
	public void setPlantName(final String plantName) {
		this.plantName = plantName;
	}

	/**
	 * @return the plantLocation
	 */
	public String getPlantLocation() {
		return plantLocation;
	}

	/**
	 * @param plantLocation the plantLocation to set
	 */
	public void setPlantLocation(final String plantLocation) {
		this.plantLocation = plantLocation;
	}

	/**
	 * @return the plantCommissioningString
	 */
	public String getPlantCommissioningString() {
		return plantCommissioningString;
	}

	/**
	 * @return the plantCommissioningDate
	 */
	public Date getPlantCommissioningDate() {
		return plantCommissioningDate;
	}

	/**
	 * @param plantCommissioning the plantCommissioningString to parse (as string and as date) and to set
	 */
	public void setPlantCommissioning(final String plantCommissioning) {
		plantCommissioningString = plantCommissioning;
		// Strings are expected in the device locale's date format.
		SimpleDateFormat formatter = new SimpleDateFormat(CommonHelper.getLocaleDateFormat());
		// Cleared first so a string that fails to parse leaves the date null instead of the
		// previous value. The raw string is stored either way.
		plantCommissioningDate = null;
		try {
			plantCommissioningDate = formatter.parse(plantCommissioning);
		} catch (ParseException e) {
		}
	}

	/**
	 * @return the peakPower as string
	 */
	public String getPeakPowerAsString() {
		return peakPower;
	}

	/**
	 * @return the peakPower in watt
	 */
	public double getPeakPowerInWatt(){
		return peakPowerWatt;
	}

	/**
	 * @param peakPower the peakPower
	 */
	public void setPeakPower(final String peakPower) {
		try {
			this.peakPower = peakPower;
			this.peakPowerWatt = 0;
			if((peakPower != null) && (peakPower.length()>0)){
				// Takes the number before the first space and accepts a decimal comma. For
				// example, "5,4 kWp" gives 5.4 and then 5400 W, and "800 Wp" gives 800 W.
				float peakPowerFloat = Float.parseFloat(peakPower.split(" ")[0].replace(",", "."));
				// A value without a unit part throws here. The exception is swallowed, so
				// peakPowerWatt stays 0 while the raw string is kept. Null or empty input also
				// yields 0.
				if(peakPower.split(" ")[1].toLowerCase().contains("kwp")){
					peakPowerFloat = peakPowerFloat * 1000;
				}
				peakPowerWatt = peakPowerFloat;
			}
		}catch(Exception ex) {
		}
	}

	/**
	 * @return the totalYieldToday
	 */
	public String getTotalYieldToday() {
		return totalYieldToday;
	}

	/**
	 * @param totalYieldToday the totalYieldToday to set
	 */
	public void setTotalYieldToday(final String totalYieldToday) {
		this.totalYieldToday = totalYieldToday;
	}
	
	/**
	 * @param totalYieldOverall the totalYieldOverall to set
	 */
	public void setTotalYieldOverall(final double totalYieldOverall) {
		this.totalYieldOverall = totalYieldOverall;
	}

	/**
	 * @return the totalYieldOverall
	 */
	public double getTotalYieldOverall() {
		return totalYieldOverall;
	}

	/**
	 * @return the newestData
	 */
	public String getNewestData() {
		return newestData;
	}

	/**
	 * @param newestData the newestData to set
	 */
	public void setNewestData(final String newestData) {
		this.newestData = newestData;
	}

	/**
	 * @return the newestDataReceived
	 */
	public String getNewestDataReceived() {
		return newestDataReceived;
	}

	/**
	 * @param newestDataReceived the newestDataReceived to set
	 */
	public void setNewestDataReceived(final String newestDataReceived) {
		this.newestDataReceived = newestDataReceived;
	}

	/**
	 * @return the imgUrl
	 */
	public String getImgUrl() {
		return imgUrl;
	}

	/**
	 * @param imgUrl the imgUrl to set
	 */
	public void setImgUrl(final String imgUrl) {
		this.imgUrl = imgUrl;
	}

	/**
	 * @return the bmp
	 */
	public Bitmap getBmp() {
		return bmp;
	}

	/**
	 * @param bmp the PlantImage-Bitmap to set
	 */
	public void setBmp(final Bitmap bmp) {
		this.bmp = bmp;
	}

	/**
	 * @return the privileges
	 */
	public Set<String> getPrivileges() {
		return privileges;
	}

	/**
	 * @param privileges the privileges to set
	 */
	public void setPrivileges(Set<String> privileges) {
		if (!this.privileges.isEmpty()) {
			// Empties the previously held set before swapping it out, so any set returned earlier
			// by getPrivileges becomes empty too.
			this.privileges.clear();
		}
		this.privileges = privileges;
	}
	
	/**
	 * @return true when the "PlantProperties_Read"-privilege is in the Set "privileges", otherwise false
	 */
	public boolean isPlantPropertiesPrivilegePresent(){
		return this.privileges.contains("PlantProperties_Read");
	}
	
	/**
	 * @return true when the "PlantLog_Open"-privilege is in the Set "privileges", otherwise false
	 */
	public boolean isPlantLogbookPrivilegePresent(){
		return this.privileges.contains("PlantLog_Open");		
	}
	/**
	 * @return true when the "services_devicelist_get"-privilege is in the Set "privileges", otherwise false
	 */
	public boolean isPlantDeviceListGetPresent(){
		return this.privileges.contains("services_devicelist_get");
	}
	
	public void setPlantForecast(PlantForecast plantForecast){
		this.plantForecast = plantForecast;
	}
	public PlantForecast getPlantforecast(){
		return this.plantForecast;
	}
	
	/**
	 * @return true when the "services_forecast_get"-privilege is in the Set "privileges", otherwise false
	 */
	public boolean isPlantForecastPrivilegePresent(){
		return this.privileges.contains("services_forecast_get");
	}

	/**
	 * @param plantDeviceList the plantDeviceList to set
	 */
	public void setPlantDeviceList(final List<PlantDevice> plantDeviceList) {
		this.plantDeviceList = plantDeviceList;
	}

	/**
	 * @return all devices of the plant
	 */
	public List<PlantDevice> getPlantDeviceList() {
		return plantDeviceList;
	}

	/**
	 * @param deviceType the DeviceType that will be search in the List "plantDeviceList"
	 * @return all found devices accordingly to the devicetype
	 */
	public List<PlantDevice> getDevice(final PlantDevice.DeviceType deviceType) {
		List<PlantDevice> deviceList = new ArrayList<PlantDevice>();
		if (plantDeviceList != null) {
			for (PlantDevice device : plantDeviceList) {
				// Matches the device's objectClass against the enum constant name, ignoring case.
				// A null device list gives an empty result.
				if (device.getObjectClass().equalsIgnoreCase(deviceType.toString())) {
					deviceList.add(device);
				}
			}
		}
		return deviceList;
	}

	public List<PlantDevice> getDeviceBySusyId(final int susyID) {
		List<PlantDevice> deviceList = new ArrayList<PlantDevice>();
		if (plantDeviceList != null) {
			for (PlantDevice device : plantDeviceList) {
				if (device.getSusyId() == susyID) {
					deviceList.add(device);
				}
			}
		}
		return deviceList;
	}

	/**
	 * @param serialnumber the serialnumber that will be search in the List "plantDeviceList"
	 * @return the first device that found
	 */
	public PlantDevice getDeviceBySerialnumber(final int serialnumber) {
		if (plantDeviceList != null) {
			for (PlantDevice device : plantDeviceList) {
				// Matches on serial number only. When two devices share a serial, the first in
				// list order is returned; getDeviceBySerialnumberAndSusyID tells them apart.
				if (device.getSerialnumberAsInt() == serialnumber) {
					return device;
				}
			}
		}
		return null;
	}

	public PlantDevice getDeviceBySerialnumberAndSusyID(final int susyID, final int serialnumber) {
		if (plantDeviceList != null) {
			for (PlantDevice device : plantDeviceList) {
				if ((device.getSerialnumberAsInt() == serialnumber)&&(device.getSusyId() == susyID)) {
					return device;
				}
			}
		}
		return null;
	}

	/*********************************************************
	 * WebConnect - Methods
	 *********************************************************/

	/**
	 * @return will be true if the status of the connectionState is CONNECTED
	 */
	public boolean isWebConnectionEstablished() {
		return connectionState == ConState.CONNECTED;
	}

	/*
	 *	startWebConnect
	 *  only allowed if the State is not CONNECTED/CONNECTING and there is Home Manager*/
	public void startWebConnect(Consumer<ConState> onEnd) {
		// The callback is invoked once in every path. After a connect attempt it gets the state at
		// that time. If a connection is already up or pending, or no Home Manager exists, it gets
		// the unchanged state right away. It receives connectionState, not the result passed to
		// the completion.
		if (!connectionState.equals(ConState.CONNECTED) && !connectionState.equals(ConState.CONNECTING)
			&& isSunnyHomeManagerAvailable()) {
				WebConnect.getInstance().performConnect(this, (res)->{
					if (onEnd != null) {
						onEnd.accept(connectionState);
					}
					});
			}
		else {
			if (onEnd != null) {
				onEnd.accept(this.connectionState);
			}
		}
	}

	public void stopWebConnect(Consumer<ConState> onEnd) {
		// Disconnect only runs from CONNECTED. In any other state, including CONNECTING, the
		// callback gets the current state immediately.
		if (isWebConnectionEstablished()) {
			WebConnect.getInstance().performDisconnect(this, (res)->{
				if (onEnd != null) {
					onEnd.accept(connectionState);
				}
			});
		} else {
			if (onEnd != null) {
				onEnd.accept(this.connectionState);
			}
		}
	}
	
	/************* end of WebConnect-Methods *******/
	
	/*********************************************************
	 * Availability - methods
	 *********************************************************/		
	/**
	 * @return true if a HomeManager was found, else false
	 */
	public boolean isSunnyHomeManagerAvailable() {
		List<PlantDevice> deviceList = getDevice(PlantDevice.DeviceType.HOMEMANAGER);
		return !deviceList.isEmpty();
	}
	
	/**
	 * @return first homemanager of the plant, when non found NULL is returned
	 */
	public PlantDevice getFirstSunnyHomeManager() {
		List<PlantDevice> deviceList = getDevice(PlantDevice.DeviceType.HOMEMANAGER);
		// "First" means first in device-list order.
		return !deviceList.isEmpty() ? deviceList.get(0) : null;
	}
	
	public boolean isPowerSocketAvailable() {
		List<PlantDevice> deviceList = getDevice(PlantDevice.DeviceType.POWERSOCKET);
		return !deviceList.isEmpty();		
	}
	
	public boolean isEnergyStorageAvailable(){
		for (PlantDevice device : plantDeviceList) {
			if (device.isStorageDevice()) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * The three public checks map meter interface 3 to PV generation, interface 2 to grid feed-in
	 * and interface 1 to external supply.
	 */
	public boolean isMeterPvGenerationAvailable(){
		return isMeterAvailable("Metering.MsItf3.MsType");
	}
	
	public boolean isMeterGridFeedInAvailable(){
		return isMeterAvailable("Metering.MsItf2.MsType");
	}
	
	public boolean isMeterExternalSupplyAvailable(){
		return isMeterAvailable("Metering.MsItf1.MsType");
	}	
	
	private boolean isMeterAvailable(String tag) {
		PlantDevice hmDevice = getFirstSunnyHomeManager();  			// emeterdevice-parameters are only on homemanager
		if (hmDevice != null) {
			// Parameters are fetched from the portal only when none are loaded yet. On
			// AppException the error is only logged, and the lookup below runs on whatever
			// parameters the device has.
			if (hmDevice.getParameterCount() == 0) {			// if not set, receive device-parameter
				PlantDevicePropertyServiceImpl plantDeviceProperty = new PlantDevicePropertyServiceImpl(ApplicationHandler.getInstance());
				try {
					hmDevice.setDeviceParameter(plantDeviceProperty.getPlantDeviceProperty(this.getObjectID(), hmDevice.getOid()));
				} catch (AppException e) {
					e.printStackTrace();
				}
			}
			// A missing tag or the meta value "none" means no meter is configured on that
			// interface.
			if ((hmDevice.getParameter(tag) == null) || (hmDevice.getParameter(tag).getMetaValue().equalsIgnoreCase("none"))) {
				return false;
			}			
			return true;
		}
		return false;
	}	
	
	public boolean isDataRequestIntervallSetToAuto(){
		boolean set = false;
		PlantDevice hmDevice = null;
		if (isSunnyHomeManagerAvailable()) {
			// Same lazy parameter load as in isMeterAvailable.
			hmDevice = getDevice(PlantDevice.DeviceType.HOMEMANAGER).get(0);
			if (hmDevice.getParameterCount() == 0) {			// if not set, receive device-parameter
				PlantDevicePropertyServiceImpl plantDeviceProperty = new PlantDevicePropertyServiceImpl(ApplicationHandler.getInstance());
				try {
					hmDevice.setDeviceParameter(plantDeviceProperty.getPlantDeviceProperty(this.getObjectID(), hmDevice.getOid()));
				} catch (AppException e) {
					e.printStackTrace();
				}
			}
			if(hmDevice.getParameter("PortalBscSettings.ComIntv") != null){
				// Any interval below 3600 counts as automatic. For example, 900 gives true and
				// 3600 gives false. A non-numeric value throws NumberFormatException to the
				// caller.
				set = Integer.parseInt(hmDevice.getParameter("PortalBscSettings.ComIntv").getMetaValue()) < 3600;
			}
		}	
		return set;
	}
	/************* end of Availability-Methods *******/
	
	/*********************************************************
	 * getter / setter  - methods for: 
	 *********************************************************/
	/**
	 * @return the sipUser
	 */
	public String getSipUser() {
		return sipUser;
	}
	/**
	 * @param sipUser the sipUser to set
	 */
	public void setSipUser(String sipUser) {
		this.sipUser = sipUser;
	}
	/**
	 * @return the sipPasswd
	 */
	public String getSipPasswd() {
		return sipPasswd;
	}
	/**
	 * @param sipPasswd the sipPasswd to set
	 */
	public void setSipPasswd(String sipPasswd) {
		this.sipPasswd = sipPasswd;
	}
	/**
	 * @return the sipDomain
	 */
	public String getSipDomain() {
		return sipDomain;
	}
	/**
	 * @param sipDomain the sipDomain to set
	 */
	public void setSipDomain(String sipDomain) {
		this.sipDomain = sipDomain;
	}
	/**
	 * @return the sipAuthUser
	 */
	public String getSipAuthUser() {
		return sipAuthUser;
	}
	/**
	 * @param sipAuthUser the authUser to set
	 */
	public void setSipAuthUser(String sipAuthUser) {
		this.sipAuthUser = sipAuthUser;
	}
	/**
	 * @return the preSharedKey
	 */
	public String getPSK() {
		return preSharedKey;
	}
	/**
	 * @param psk the preSharedKey to set
	 */
	public void setPSK(String psk) {
		this.preSharedKey = psk;
	}
	/**
	 * @return the calleeName
	 */
	public String getCalleeName() {
		return calleeName;
	}
	/**
	 * @param calleeName the calleeName to set
	 */
	public void setCalleeName(String calleeName) {
		this.calleeName = calleeName;
	}
	/**
	 * @return the calleeDomain
	 */
	public String getCalleeDomain() {
		return calleeDomain;
	}
	/**
	 * @param calleeDomain the calleeDomain to set
	 */
	public void setCalleeDomain(String calleeDomain) {
		this.calleeDomain = calleeDomain;
	}

	public void setLoginUserID(Integer userID) {
		loginUserID = userID;
	}
	
	public Integer getLoginUserID() {
		return loginUserID;
	}

	public ConState getConnectionState() {return connectionState;}

	/**
	 * set new Connection state and notifyListeners
	 * @param newState
	 */
	public void setConnectionState(ConState newState){
		// Notification happens only on an actual change. The global DataObserver hears of it
		// before this plant's own listeners.
		if (newState != connectionState){
			connectionState = newState;
			DataObserver.getInstance().notifyWebConnectStateChanged(new WebConnectStateChangedEvent(newState));
			notifyListenersPlantStateChanged(new PlantStateChangedEvent(this, newState, this));
		}
	}

	/*********************************************************
	 * Listener - methods for: 
	 * 		- Plant Connection state
	 * 		- device value changed
	 * 
	 *********************************************************/	
	/**
	 * @param listener
	 * adds a new Listener for updating changed plant state
	 */
	public void addPlantListener(PlantStateListener listener) {
		if (listener != null) {
			plantStateListeners.add(listener);
		}
	}
	

	/**
	 * @param listener
	 * removes a Listener
	 */
	public synchronized void removePlantListener(PlantStateListener listener) {
		if (listener != null) {
				plantStateListeners.remove(listener);
		}
	}
	
	public synchronized Consumer<PlantDevice> addDeviceLoginErrorListener(Consumer<PlantDevice> listener) {
		deviceLoginErrorListener.add(listener);
		return listener;
	}
	public synchronized void removeDeviceLoginErrorListener(Consumer<PlantDevice> listener) {
		deviceLoginErrorListener.remove(listener);
	}

	private synchronized void notifyDeviceLoginErrorListener(PlantDevice plantDevice) {
		for (Consumer<PlantDevice> listener : this.deviceLoginErrorListener) {
			listener.accept(plantDevice);
		}
	}
	/**
	 * @param eventPlantStateChanged
	 * notifies Listeners on plantStateChanged
	 */
	private void notifyListenersPlantStateChanged(final PlantStateChangedEvent eventPlantStateChanged) {
		// Iteration runs over a snapshot of the list, so a listener may add or remove listeners
		// during notification without disturbing the loop.
		for (PlantStateListener listener: plantStateListeners) {
			listener.OnStateChanged(eventPlantStateChanged);
		}
	}

	
	/**
	 * @param listener
	 * adds a new Listener for updating DeviceListListener 
	 */
	public void addDeviceListListener(DeviceListListener listener) {
		if (listener != null) {
			deviceListListeners.add(listener);
		}
	}
	
	/**
	 * @param listener
	 * removes a Listener from DeviceListListener
	 */
	public void removeDeviceListListener(DeviceListListener listener) {
		if (listener != null) {
			// Walks a copy of the list. A listener is removed only when a registered entry has the
			// same hashCode, and the removal itself then matches by equals.
			List<DeviceListListener> tmpList = new ArrayList<>(this.deviceListListeners);
			Iterator<DeviceListListener> iterator = tmpList.iterator();
			while (iterator.hasNext()) {
				DeviceListListener listenerFromList = iterator.next();
				if (listenerFromList.hashCode() == listener.hashCode()) {
					deviceListListeners.remove(listener);
				}
			}
		}
	}
	
	/**
	 * @param eventDeviceListChanged
	 * notifies Listeners on DeviceListChanged
	 */
	public synchronized void notifyListenersDeviceListChanged(final DeviceListChangedEvent eventDeviceListChanged) {
		// Listener callbacks run while this plant's monitor is held, so other synchronized methods
		// of this plant wait until all listeners return. A null event is ignored.
		if (eventDeviceListChanged != null) {
			for (DeviceListListener listener: deviceListListeners) {
				listener.OnDeviceListChanged(eventDeviceListChanged);
			}
		}
	}	
	
	/**
	 * @param listener
	 * adds a new Listener for updating DeviceValueListener 
	 */
	public void addDeviceValueListener(DeviceValueListener listener) {
		if (listener != null) {
			deviceValueListeners.add(listener);
		}
	}
		
	/**
	 * @param listener
	 * removes a Listener from DeviceValueListener
	 */
	public void removeDeviceValueListener(DeviceValueListener listener) {
		if (listener != null) {
			// Same matching as removeDeviceListListener: hashCode selects, and equals removes.
			List<DeviceValueListener> tmpList = new ArrayList<>(this.deviceValueListeners);
			Iterator<DeviceValueListener> iterator = tmpList.iterator();
			while (iterator.hasNext()) {
				DeviceValueListener listenerFromList = iterator.next();
				if (listenerFromList.hashCode() == listener.hashCode()) {
					deviceValueListeners.remove(listener);
				}
			}
		}
	}
	
	/**
	 * @param eventDeviceValueChanged
	 * notifies Listeners on DeviceValueChanged
	 */
	public synchronized void notifyListenersDeviceValueChanged(final DeviceValueChangedEvent eventDeviceValueChanged) {
		if (eventDeviceValueChanged != null) {
			for (DeviceValueListener listener: deviceValueListeners) {
				listener.OnDeviceValueChanged(eventDeviceValueChanged);
			}
		}
	}
	
	/************* end of Listener-methods ********/
	
	/*********************************************************
	 * getter-methods for energyflow (plantstate) chart-data 
	 *********************************************************/
	/**
	 * @return float charge state of the battery
	 */
	public float getBatChargeState(){
		for (int i = 0; i < plantDeviceList.size(); i++) {
			PlantDevice plantDevice = plantDeviceList.get(i);
			// The first device with a value that is neither null nor NaN wins. The result is NaN
			// when no device has one.
			Float value = (Float)plantDevice.getChannelValue(PlantDeviceSBSmartEnergy.TAG_CHANNEL_CHARGE_STATE);
			if ((value != null) && (!Float.isNaN(value))) {
				return value;
			}
		}
		return Float.NaN;
	}
	/**
	 * @return float power of battery charging
	 */
	public float getBatCharging(){
		float value = 0;
		int cnt = 0;
		for (int i = 0; i < plantDeviceList.size(); i++) {
			PlantDevice plantDevice = plantDeviceList.get(i);
			if (plantDevice.isStorageDevice()){
				Float ladung = null;
				if(plantDevice.isSunnyIsland()){
					// A Sunny Island reports one signed power on the standard channel. Here a
					// negative value counts as charging, so it is negated and clamped. For
					// example, -1500 gives 1500 and +800 gives 0.
					ladung = (Float) plantDevice.getChannelValue(PlantDevice.TAG_CHANNEL_POWER_STD);
					if((ladung != null)&&(!Float.isNaN(ladung))){
						ladung *= -1;
						ladung = Math.max(0, ladung);
					}
				}else{
					ladung = (Float) plantDevice.getChannelValue(PlantDeviceSBSmartEnergy.TAG_CHANNEL_CHARGE);
				}
				
				if((ladung != null)&&(!Float.isNaN(ladung))){
					value += ladung;
					cnt++;
				}
			}
		}
		// Values of all storage devices are summed. The result is NaN rather than 0 when none gave
		// a usable value, so callers can tell missing data from zero power.
		if (cnt <= 0){
			return Float.NaN;
		}
		return value;	
	}
	/**
	 * @return float power of battery discharging
	 */	
	public float getBatDischarging(){
		float value = 0;
		int cnt = 0;
		for (int i = 0; i < plantDeviceList.size(); i++) {
			PlantDevice plantDevice = plantDeviceList.get(i);
			if (plantDevice.isStorageDevice()){
				Float entladung = null;
				if(plantDevice.isSunnyIsland()){
					entladung = (Float) plantDevice.getChannelValue(PlantDevice.TAG_CHANNEL_POWER_STD);
					if((entladung != null)&&(!Float.isNaN(entladung))){
						// Counterpart to getBatCharging: positive Sunny Island power counts as
						// discharging. For example, 800 stays 800 and -1500 becomes 0.
						entladung = Math.max(0, entladung);
					}
				}else{
					entladung = (Float) plantDevice.getChannelValue(PlantDeviceSBSmartEnergy.TAG_CHANNEL_DISCHARGE);
				}
				
				
				if((entladung != null)&&(!Float.isNaN(entladung))){
					value += entladung;
					cnt++;
				}
			}
		}
		if (cnt <= 0){
			return Float.NaN;
		}
		return value;
	}
	
	/**
	 * @return float power of external supply
	 */
	public float getExternalSupply(){
		PlantDevice hmDevice = getFirstSunnyHomeManager();
		if (hmDevice != null){
			Float value = (Float)hmDevice.getChannelValue(PlantDevice.TAG_CHANNEL_GRID_IN);
			if ((value != null) && (!Float.isNaN(value))) {
				return value;
			}
		}
		return Float.NaN;
	}
	/**
	 * @return float power of grid feed in
	 */
	public float getGridFeedIn(){
		PlantDevice hmDevice = getFirstSunnyHomeManager();
		if (hmDevice != null){
			Float value = (Float)hmDevice.getChannelValue(PlantDevice.TAG_CHANNEL_GRID_OUT);
			if ((value != null) && (!Float.isNaN(value))) {
				return value;
			}
		}
		return Float.NaN;
	}
	/**
	 * @return float PvGeneration
	 */	
	public float getPvGeneration(){
		float value = 0;
		int cnt = 0;
		// Without a PV meter on the Home Manager, inverter powers are summed. With a meter, the
		// meter total is used alone and inverters are ignored. The meter check may fetch
		// parameters from the portal.
		if(!isMeterPvGenerationAvailable()){
			for (int i = 0; i < plantDeviceList.size(); i++) {
				PlantDevice plantDevice = plantDeviceList.get(i);
				String objectClass = plantDevice.getObjectClass();
				if(objectClass.equalsIgnoreCase("PV_INVERTER")|| objectClass.equalsIgnoreCase("PV_INVERTER_BATTERY")){
					float powerValue = plantDevice.getPowerValue();
					if(!Float.isNaN(powerValue)){
						value += powerValue;
						cnt++;
					}
				}
			}	
		}else{
			PlantDevice hmDevice = getFirstSunnyHomeManager();
			if (hmDevice != null){
				Object deviceValue = hmDevice.getChannelValue(PlantDevice.TAG_CHANNEL_PVMS_TOTWOUT);
				if ((deviceValue != null) && (deviceValue instanceof Float)) {
					value = (float) deviceValue;
					cnt++;
				}
			}
		}
		if (cnt <= 0){
			return Float.NaN;
		}
		return value;
	}
	/**
	 * @return float the consumption of self
	 */
	public float getSelfConsumption(){
		float pvGen = getPvGeneration();
		float gridFeedIn = getGridFeedIn();
		if(Float.isNaN(pvGen)||Float.isNaN(gridFeedIn)){
			return Float.NaN;
		}
		// The result is clamped at zero. For example, 4000 W PV minus 1500 W feed-in gives 2500 W,
		// and 1000 minus 1500 gives 0.
		float value = pvGen - gridFeedIn;
		return value < 0 ? 0 : value;
	}
	/**
	 * @return float the total consumption
	 */
	public float getTotalConsumption(){
		float externalSupply = getExternalSupply();
		float selfConsumption = getSelfConsumption();
		float batCharging = getBatCharging();
		float batDischarging = getBatDischarging();
		
		if(Float.isNaN(externalSupply)){
			externalSupply = Float.NaN;
		}
		
		// Total is external supply plus self consumption, minus charging, plus discharging. NaN
		// terms are skipped; for example, 300 + 2500 - 1000 + 0 = 1800 W. Only a missing external
		// supply makes the whole result NaN.
		if(!Float.isNaN(selfConsumption) && !Float.isNaN(externalSupply)){
			externalSupply += selfConsumption;
		}
		if(!Float.isNaN(batCharging) && !Float.isNaN(externalSupply)){
			externalSupply -= batCharging;
		}
		if(!Float.isNaN(batDischarging) && !Float.isNaN(externalSupply)){
			externalSupply += batDischarging;
		}
		
		if(!Float.isNaN(externalSupply)){
			// A negative sum is reported as its magnitude.
			externalSupply = Math.abs(externalSupply);
		}
		
		return externalSupply;				
	}	
	
	/*********************************************************
	 * getter / setter -methods for allValueMap 
	 *********************************************************/
	private static LinkedHashMap<String, LinkedHashMap<AppConstants.GraphType, GraphViewData>> allValuesMap = new LinkedHashMap<>();
	/**
	 * The map is static, so every Plant instance returns the same map, and setAllValuesMap
	 * replaces it for all of them.
	 */
	public Map<String, LinkedHashMap<AppConstants.GraphType, GraphViewData>> getAllValuesMap(){
		return allValuesMap;
	}
	public static void setAllValuesMap(LinkedHashMap<String, LinkedHashMap<AppConstants.GraphType, GraphViewData>> map){
		allValuesMap = map;
	}	
	
	/**
	 * @return String of IEDAddress of the firstfound Homemanager, when non found null is returned
	 */
	public String getIedAddress(){
		PlantDevice hmDevice = getFirstSunnyHomeManager(); //channels/properties are only on homemanager
		if (hmDevice != null){			
			return hmDevice.getIedAddress();
		}
		return null;		
	}
	/*********************************************************
	 * getter / setter-methods for polling  
	 *********************************************************/
	public boolean isCheckLoginThreadActive() {
		return isCheckLoginThreadActive;
	}

	public void setCheckLoginThreadActive(boolean isCheckLoginThreadActive) {
		this.isCheckLoginThreadActive = isCheckLoginThreadActive;
	}

	public boolean isLoginError() {
		return isLoginError;
	}

	/**
	 * @param isLoginError true if a login error occurred
	 */
	public void setLoginError(boolean isLoginError) {
		this.isLoginError = isLoginError;
	}

	/**
	 * resume polling Request
	 */
	public boolean resumePollingDevices() {
		// Counterpart to the polling stop in onDeviceStatusError. It does not clear the
		// login-error flag.
		return ComStack.getInstance().setActivePolling(true);
	}

	/**
	 * return stored password for this plant
	 */
	public String getPlantLoginPassword() {
		// Looked up with the same key that setPlantLoginPassword stores under: object ID, user
		// name and user password.
		return CommonSettings.getInstance().getPlantPassword(getObjectID(),
				User.getInstance().getUsername(), User.getInstance().getPassword());
	}
	/**
	 * store password for this plant and log in on all devices with it
	 */
	public void setPlantLoginPassword(String password) {
		List<PlantDevice> plantDeviceList = getPlantDeviceList();
		// The password is stored before any login and is keyed by plant object ID and the current
		// app user's credentials. Each device is then logged in with the configured user ID and
		// its SusyID narrowed to short.
		CommonSettings.getInstance().storePlantPassword(getObjectID(), User.getInstance().getUsername(),
				User.getInstance().getPassword(), password);
		for (PlantDevice plantDevice : plantDeviceList) {
			ComStack.getInstance().loginOnDevice(plantDevice.getSerialnumberAsInt(), (short) plantDevice.getSusyId(), getLoginUserID(),
					password);
		}
	}
	
	/************* end of get/set-methods ********/
}
