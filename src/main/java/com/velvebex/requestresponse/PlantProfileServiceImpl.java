/*
 * Requests a plant's profile view from the REST API and parses it into a PlantProfile.
 * getPlantProfile passes the object ID to prepareRequestUrl, which stores a signed URL in
 * requestUrl. It then sends a GET through BaseServiceImpl.getResponse and parses the stream. The
 * parsed profile is kept in a field and returned. The stream is closed in finally, and a failing
 * close becomes an AppException.
 */
package com.velvebex.requestresponse;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.PlantProfile;
import com.velvebex.apphandler.User;
import com.velvebex.utilities.AppException;
import com.velvebex.utilities.CommonHelper;
import com.velvebex.utilities.CommonSettings;
import com.velvebex.xmlparser.PlantProfileParserImpl;

import java.io.IOException;
import java.io.InputStream;

public class PlantProfileServiceImpl extends BaseServiceImpl {

	private ApplicationHandler appHandler = null;
	private String baseUrl = null;
	private String requestUrl = null;
	private PlantProfile plantProfile = null;

	public PlantProfileServiceImpl(ApplicationHandler appHandler) {
		this.appHandler = appHandler;
		baseUrl = CommonSettings.getInstance().getRestApiUrl();
	}

	@Override
	public PlantProfile getPlantProfile(String plantObjectID) throws AppException {
		InputStream inputStream = null;

		try {
			prepareRequestUrl(plantObjectID);
			// A blank URL skips the request, so the result is whatever profile an earlier call
			// left in the field.
			if(!CommonHelper.isBlankOrNull(requestUrl)){
				inputStream = super.getResponse(requestUrl, "GET", appHandler);
				// An AppException reaches the caller. Other exceptions are discarded, and the call
				// then returns the profile stored by an earlier call, or null on the first call.
				plantProfile = (new PlantProfileParserImpl(appHandler)).parsePlantProfile(inputStream);
			}
		} catch (AppException e) {
			// Rethrown explicitly so that the generic catch below does not swallow it.
			throw e;
		} catch (Exception e) {
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
				throw new AppException("xmlParserIOException");
			}
		}
		return plantProfile;
	}

	@Override
	public void prepareRequestUrl(String plantObjectID) throws AppException {
		User loggedInUser = User.getInstance();
		String signature = appHandler.buildSignature("GET", "plant");
		
		// For example, base +
		// "plant/100/<id>?view=profile&plant-image-size=64px&culture=<locale>&timestamp=…&identifier=…&signature-method=perm&signature-version=100&signature=…",
		// where the signature is built over "GET" and "plant".
		requestUrl = baseUrl + "plant" + "/" + "100" + "/" +
				plantObjectID + "?" + "view=" + "profile" + "&plant-image-size=64px" +
				"&culture=" + CommonHelper.getLocale() + "&timestamp=" + appHandler.getServerTimeStamp() +
				"&identifier=" + loggedInUser.getIdentifier() + "&signature-method=" + "perm" + 
				"&signature-version=" + "100" + "&signature=" +	signature;
	}
}
