/*
 * Lists the calls the app makes against the REST API, each of which can fail with AppException.
 * BaseServiceImpl implements every method with a null result or a no-op. Each service shown
 * overrides only the calls it handles: login and logout in AuthenticationServiceImpl,
 * getUserPriviliages in AuthorizationServiceImpl and getEventsList in EventsListServiceImpl.
 */
package com.velvebex.requestresponse;

import com.velvebex.apphandler.DeviceParameter;
import com.velvebex.apphandler.IedCredentialItem;
import com.velvebex.apphandler.LogbookEvent;
import com.velvebex.apphandler.Plant;
import com.velvebex.apphandler.PlantDevice;
import com.velvebex.apphandler.PlantForecast;
import com.velvebex.apphandler.PlantOverview;
import com.velvebex.apphandler.PlantProfile;
import com.velvebex.apphandler.PlantProperties;
import com.velvebex.ui.GraphViewData;
import com.velvebex.utilities.AppConstants;
import com.velvebex.utilities.AppException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public interface IClientAPIService {
	
	/**
	 * Has no return value; the implementation shown passes the token response to its parser
	 * instead.
	 */
	public void login() throws AppException;
	public IedCredentialItem getIedCredentials(String plantID) throws AppException;
	public LinkedHashMap<String, Float> getPlantDeviceChannelData(String plantId, String deviceid, String channelid, AppConstants.GraphType period, String todaytime) throws AppException;
	public List<PlantDevice> getPlantDeviceList(String plantId, String plantName) throws AppException;
	public List<DeviceParameter> getPlantDeviceProperty(String plantid, String deviceKey) throws AppException;
	public GraphViewData getPlantEnergyBalanceData(String plantId,String date,AppConstants.GraphType period,String interval,boolean isGraphTotal) throws AppException;
	public PlantForecast getPlantForecast(String plantId) throws AppException;
	public List<Plant> getPlantList() throws AppException;
	public PlantOverview getPlantOverview(Plant plant) throws AppException;
	public PlantProfile getPlantProfile(String plantId) throws AppException;
	public PlantProperties getPlantProperties(String plantId) throws AppException;
	public String getServerTime() throws AppException;
	/**
	 * Returns the privilege strings of the current user for the given plant; the implementation
	 * shown returns null when no request URL could be built.
	 */
	public Set<String> getUserPriviliages(String plantObjectID) throws AppException;
	public LinkedHashMap<String, Float> getYieldData() throws AppException;
	public List<LogbookEvent> getEventsList(String plantId) throws AppException;
	public void logout() throws AppException;
}
