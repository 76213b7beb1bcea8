package com.velvebex.xmlparser;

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

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Interface for implementing XML parsers
 */
public interface IXmlParser {

	/**
	 * Interface method for parse Authentication xml.
	 * 
	 * @param inputStream
	 * @throws AppException
	 */
	public void parseAuthentication(InputStream inputStream)
	throws AppException;

	/**
	 * Interface method for parse PlantOverview xml.
	 * 
	 * @param inputStream
	 * @throws AppException
	 */
	public PlantOverview parsePlantOverview(InputStream inputStream)
	throws AppException;

	/**
	 * Interface method for parse list of plant xml.
	 * 
	 * @param inputStream
	 * @throws AppException
	 */
	public List<Plant> parsePlantList(InputStream inputStream)
	throws AppException;
	
	/**
	 * Interface method for parse list of plant device xml.
	 * 
	 * @param inputStream
	 * @throws AppException
	 */
	public List<PlantDevice> parsePlantDeviceList(InputStream inputStream)
	throws AppException;

	/**
	 * Interface method for parse plant profile xml.
	 * 
	 * @param inputStream
	 * @throws AppException
	 */
	public PlantProfile parsePlantProfile(InputStream inputStream)
	throws AppException;

	/**
	 * Interface method for parse energy balance xml.
	 * 
	 * @param inputStream
	 * @throws AppException
	 */
	public GraphViewData parseEnergyBalanceData(InputStream inputStream,
			AppConstants.GraphType graphType) throws AppException;

	/**
	 * Interface method for parse yield xml.
	 * 
	 * @param inputStream
	 * @throws AppException
	 */
	public LinkedHashMap<String, Float> parseYieldData(InputStream inputStream)
	throws AppException;

	/**
	 * Interface method for parse channelData xml.
	 * 
	 * @param inputStream
	 * @throws AppException
	 */
	public LinkedHashMap<String, Float> parseChannelData(
			InputStream inputStream, String fieldName, AppConstants.GraphType graphType)
					throws AppException;

	/**
	 * Interface method for parse list of user privilages xml.
	 * 
	 * @param inputStream
	 * @throws AppException
	 */
	public Set<String> parseUserPriviliages(InputStream inputStream)
	throws AppException;

	/**
	 * Interface method for parse list of events xml.
	 * 
	 * @param inputStream
	 * @throws AppException
	 */
	public List<LogbookEvent> parseEventsList(InputStream inputStream)
	throws AppException;

	/**
	 * Interface method for parse UTC date xml.
	 * 
	 * @param inputStream
	 * @return String in UTC format
	 * @throws AppException
	 */
	public String parseUtc(InputStream inputStream) throws AppException;
	
	/**
	 * Interface method for parsing plant properties from Plant Profile API Response
	 *
	 * @param inputStream
	 * @return PlantProperties object
	 * @throws AppException
	 */
	public PlantProperties parsePlantProperties(InputStream inputStream) throws AppException;

	/**
	 * Interface method for parse list of device property xml.
	 * 
	 * @param inputStream
	 * @throws AppException
	 */
	public List<DeviceParameter> parseDeviceProperty(InputStream inputStream)
	throws AppException;
	
	
	/**
	 * Interface method for parsing Ied credetials from WebConnect Settings API Response
	 *
	 * @param inputStream
	 * @throws AppException
	 */
	public IedCredentialItem parseIedCredentials(InputStream inputStream) throws AppException;
	
	
	
	
	/**
	 * Interface method for parse PlantForecast XML
	 * 
	 * @param inputStream
	 * @throws AppException
	 */
	public PlantForecast parsePlantForecast(InputStream inputStream)
			throws AppException;
}
