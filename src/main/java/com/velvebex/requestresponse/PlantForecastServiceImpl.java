/*
 * Fetches the forecast of one plant. getPlantForecast stores the plant id, prepareRequestUrl
 * builds a signed GET URL for forecast/100/<plant>/all, and PlantForecastParserImpl parses the
 * response, after which the result is tagged with the plant id. AppExceptions reach the caller. A
 * blank URL or any other swallowed exception makes the method return null.
 */
package com.velvebex.requestresponse;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.PlantForecast;
import com.velvebex.apphandler.User;
import com.velvebex.utilities.AppException;
import com.velvebex.utilities.CommonHelper;
import com.velvebex.utilities.CommonSettings;
import com.velvebex.xmlparser.IXmlParser;
import com.velvebex.xmlparser.PlantForecastParserImpl;

import java.io.IOException;
import java.io.InputStream;

public class PlantForecastServiceImpl extends BaseServiceImpl {

	private ApplicationHandler appHandler;
	private IXmlParser xmlParser = null;
	private String baseUrl = null;
	private String requestUrl = null;
	private InputStream inputStream = null;
	private String plantObjectID = null;

	public PlantForecastServiceImpl(ApplicationHandler appHandler) {
		this.appHandler = appHandler;
		this.baseUrl = CommonSettings.getInstance().getRestApiUrl();
	}

	@Override
	public PlantForecast getPlantForecast(String objectID)
			throws AppException {
		this.plantObjectID = objectID;
		// Stays null when the URL is blank or when a runtime exception is swallowed below.
		PlantForecast forecastData = null;
		PlantForecastParserImpl parser = null;
		try {
			prepareRequestUrl();
			if (!CommonHelper.isBlankOrNull(this.requestUrl)) {
				this.inputStream = super.getResponse(
						this.requestUrl, 
						"GET", 
						appHandler);
				parser = new PlantForecastParserImpl(
						appHandler.getForegroundActivityContext());
				this.xmlParser = parser;
				forecastData = parser.parsePlantForecast(inputStream);
				// The parsed forecast is tagged with the plant id of this request. If the parser
				// returned null, the NullPointerException here falls into the generic catch, and
				// null is returned.
				forecastData.setPlantObjId(plantObjectID);
			}
		} catch (AppException exe) {
			// Request and parse failures reach the caller.
			throw exe;
		} catch (Exception exe) {
			// No Handling
		} finally {
			// Closing runs on every path. An IOException becomes an AppException thrown in place
			// of the result.
			try {
				if (this.inputStream != null) {
					this.inputStream.close();
				}
			} catch (IOException e) {
				throw new AppException("xmlParserIOException");
			}
		}
		return forecastData;
	}

	@Override
	public void prepareRequestUrl() throws AppException {
		User currentUser = User.getInstance();
		// The signature is built for GET and the resource name "forecast", the first path segment
		// of the URL below.
		String signature = appHandler.buildSignature(
						"GET",
						"forecast");
		
		// Plant "P1" gives
		// "<base>forecast/100/P1/all?identifier=...&timestamp=...&culture=en-us&...". Values are
		// concatenated without encoding.
		this.requestUrl = baseUrl + "forecast" 
						+ "/100/" + plantObjectID + "/all?" 
						+ "identifier=" + currentUser.getIdentifier() + "&"
						+ "timestamp=" + appHandler.getServerTimeStamp() 
						+ "&" + "culture=en-us" + "&" 
						+ "signature-version=100" + "&"
						+ "signature-method=perm" + "&" 
						+ "signature=" + signature;
	}
}
