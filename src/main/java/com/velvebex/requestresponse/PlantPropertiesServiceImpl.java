/*
 * Requests a plant's info view from the REST API and parses it into PlantProperties.
 * getPlantProperties saves the object ID in a field before calling prepareRequestUrl, which reads
 * it to build a signed URL. The GET response from BaseServiceImpl.getResponse is then parsed. Both
 * the stream and the result are fields, so calls on one instance must not overlap. A blank URL
 * returns whatever an earlier call stored, and the stream is closed in finally.
 */
package com.velvebex.requestresponse;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.PlantProperties;
import com.velvebex.apphandler.User;
import com.velvebex.utilities.AppException;
import com.velvebex.utilities.CommonHelper;
import com.velvebex.utilities.CommonSettings;
import com.velvebex.xmlparser.PlantPropertiesParserImpl;

import java.io.IOException;
import java.io.InputStream;

public class PlantPropertiesServiceImpl extends BaseServiceImpl {

	private ApplicationHandler appHandler = null;
	private String baseUrl = null;
	private String requestUrl = null;
	private InputStream inStreamProperties = null;
	private PlantProperties plantProperties = null;
	private String plantObjectID = null;

	public PlantPropertiesServiceImpl(ApplicationHandler apphandler) {
		this.appHandler = apphandler;
		baseUrl = CommonSettings.getInstance().getRestApiUrl();
	}

	@Override
	public PlantProperties getPlantProperties(String objectID) throws AppException {
		// This must come before prepareRequestUrl, which takes the ID from this field rather than
		// from a parameter.
		this.plantObjectID = objectID;
		try {
			prepareRequestUrl();
			if(!CommonHelper.isBlankOrNull(requestUrl)){
				inStreamProperties = super.getResponse(requestUrl, "GET",
						appHandler);
				// Exceptions, AppException included, reach the caller.
				plantProperties = (new PlantPropertiesParserImpl(appHandler)).parsePlantProperties(inStreamProperties);
			}
		} catch (AppException e) {
			// Request and parse failures reach the caller.
			throw e;
		} finally {
			try {
				if (inStreamProperties != null)
					inStreamProperties.close();
			} catch (IOException e) {
				throw new AppException("xmlParserIOException");
			}
		}
		return plantProperties;
	}
	
	@Override
	public void prepareRequestUrl() throws AppException {
		User loggedInUser = User.getInstance();
		String signature = appHandler.buildSignature("GET", "plant");

		// Differs from the profile request only in view=info; the culture comes from
		// CommonHelper.getLocale() and the signature covers "GET" and "plant".
		requestUrl = baseUrl + "plant" + "/" + "100" + "/" +
						plantObjectID + "?" + "view=" + "info" + "&plant-image-size=64px" +
						"&culture=" + CommonHelper.getLocale() + "&timestamp=" + appHandler.getServerTimeStamp() +
						"&identifier=" + loggedInUser.getIdentifier() + "&signature-method=" + "perm" + 
						"&signature-version=" + "100" + "&signature=" +	signature;
	}
}
