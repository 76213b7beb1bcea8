/*
 * Fetches the privileges the current user holds for one plant. getUserPriviliages stores the plant
 * id, builds a signed GET URL, and passes the response to an authorization parser created with the
 * foreground activity context. The stream is closed in finally.
 */
package com.velvebex.requestresponse;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.User;
import com.velvebex.utilities.AppException;
import com.velvebex.utilities.CommonHelper;
import com.velvebex.utilities.CommonSettings;
import com.velvebex.xmlparser.AuthorizationParserImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

public class AuthorizationServiceImpl extends BaseServiceImpl {

	private String baseUrl = null;
	private String requestUrl = null;
	private String plantObjectID = null;
	private ApplicationHandler appHandler;
	
	/**
	 * Constructor
	 */
	public AuthorizationServiceImpl(ApplicationHandler appHandler) {
		this.appHandler = appHandler;
		baseUrl = CommonSettings.getInstance().getRestApiUrl();
	}
	
	/* (non-Javadoc)
	 * @see com.velvebex.requestresponse.BaseServiceImpl#getUserPriviliages(java.lang.String)
	 */
	@Override
	public Set<String> getUserPriviliages(String plantObjectID) throws AppException {
		
		// Stored first because prepareRequestUrl reads the plant id from this field, not from a
		// parameter.
		this.plantObjectID = plantObjectID;
		AuthorizationParserImpl parser = null;
		InputStream in = null;
		try {
			prepareRequestUrl();
			Set<String> userPrivs = null;
			if (!CommonHelper.isBlankOrNull(requestUrl)) {
				in = super.getResponse(requestUrl, "GET", appHandler);
				parser = new AuthorizationParserImpl(appHandler.getForegroundActivityContext());
				userPrivs = parser.parseUserPriviliages(in);
			}
			// This is null when no URL could be built, so callers get null rather than an empty
			// set.
			return userPrivs;
		}	
		finally {
			try {
				if (in!= null)
					in.close();
			} catch (IOException e) {
				throw new AppException("xmlParserIOException");
			}	
		}
		
	}

	@Override
	public void prepareRequestUrl() throws AppException {
		
		User user = User.getInstance();
		// Without an identifier or a plant id, requestUrl keeps its previous value, which is null
		// on a fresh instance.
		if (CommonHelper.isBlankOrNull(user.getIdentifier()) || CommonHelper.isBlankOrNull(plantObjectID)) {
			return;
		}
		String sigStr = appHandler.buildSignature("GET", "authorization");
		 requestUrl = baseUrl + "authorization" + "/" + "100" + "/" +
				            plantObjectID + "?" + "culture=" + CommonHelper.getLocale() + 
				            "&" + "timestamp=" + appHandler.getServerTimeStamp() + 
				            "&" + "identifier=" + user.getIdentifier() + "&signature-method=perm&signature-version=100" + 
				            "&" + "signature=" + sigStr;
		
	}
	
}
