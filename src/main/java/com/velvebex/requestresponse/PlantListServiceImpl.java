package com.velvebex.requestresponse;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.Plant;
import com.velvebex.apphandler.User;
import com.velvebex.branding.AppearanceManager;
import com.velvebex.utilities.AppException;
import com.velvebex.utilities.CommonHelper;
import com.velvebex.utilities.CommonSettings;
import com.velvebex.xmlparser.IXmlParser;
import com.velvebex.xmlparser.PlantListParserImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

/**
 * Loads the plant list of the current user.
 */
public class PlantListServiceImpl extends BaseServiceImpl {

	private ApplicationHandler appHandler;
	private String baseUrl = null;
	private String requestUrl = null;

	public PlantListServiceImpl(ApplicationHandler appHandler) {
		this.appHandler = appHandler;
		this.baseUrl = CommonSettings.getInstance().getRestApiUrl();
	}

	@Override
	public List<Plant> getPlantList() throws AppException {
		IXmlParser xmlParser = null;
		InputStream inputStream = null;
		// An immutable empty list is returned when the URL is blank, so callers cannot add to it.
		// Exceptions reach the caller.
		List<Plant> plantList = Collections.emptyList();
		xmlParser = new PlantListParserImpl(appHandler);
		try {
			prepareRequestUrl();
			if (!CommonHelper.isBlankOrNull(this.requestUrl)) {
				inputStream = super.getResponse(requestUrl,
						"GET", appHandler);
				plantList = xmlParser.parsePlantList(inputStream);
			}
		} catch (AppException e) {
			// Request and parse failures reach the caller.
			throw e;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				throw new AppException("xmlParserIOException");
			}
		}
		return plantList;
	}

	@Override
	public void prepareRequestUrl() throws AppException {
		User currentUser = User.getInstance();
		String signature = this.appHandler.buildSignature(
				"GET",
				"plantlist");
		// The user identifier goes in the path. "?&" is followed by the optional community part,
		// giving "?&community-oid=42&timestamp=..." with a community and "?&timestamp=..." without
		// one.
		this.requestUrl = baseUrl + "plantlist"
				+ "/100/" + currentUser.getIdentifier() + "?&"
			    + buildUrlPropertyForCommunityId()
				+ "timestamp=" + appHandler.getServerTimeStamp() + "&"
				+ "signature-method=perm&signature-version=100&signature="
				+ signature;
	}

	/**
	* Create the url section for setting the community id in a request url.
	* The returning string has a & symbol appended
	 *
	* @return <string> in the format of "community-oid=%s&"
    * */
    public String buildUrlPropertyForCommunityId(){
		// Stays empty when the community ID is null or of length zero, so nothing is added to the
		// query.
		String result = "";
        String communityId = AppearanceManager.shared().getCommunityId();

		if ((communityId != null) && (communityId.length() != 0))
		{
			result = "community-oid="+communityId+"&";
		}
		return result;
    }
}
