/*
 * Fetches a credential item for one plant object from the REST API. getIedCredentials stores the
 * plant id in a field, prepareRequestUrl reads that field to build a signed GET URL into
 * requestUrl, and the stream returned by the inherited getResponse is parsed by
 * IedCredentialsParserImpl. Plant id, URL and stream are shared through instance fields, so
 * concurrent calls on one instance would overwrite each other's values.
 */
package com.velvebex.requestresponse;

import android.content.pm.PackageManager;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.IedCredentialItem;
import com.velvebex.apphandler.User;
import com.velvebex.utilities.AppException;
import com.velvebex.utilities.CommonHelper;
import com.velvebex.utilities.CommonSettings;
import com.velvebex.xmlparser.IXmlParser;
import com.velvebex.xmlparser.IedCredentialsParserImpl;

import de.telnevio.Logger;

import java.io.IOException;
import java.io.InputStream;

public class IedCredentialsServiceImpl extends BaseServiceImpl {

	private ApplicationHandler appHandler;
	private IXmlParser xmlParser = null;
	private String baseUrl = null;
	private String requestUrl = null;
	private InputStream inputStream = null;
	private String plantObjectID = null;

	public IedCredentialsServiceImpl(ApplicationHandler appHandler) {
		this.appHandler = appHandler;
		this.baseUrl = CommonSettings.getInstance().getRestApiUrl();
	}

	@Override
	public IedCredentialItem getIedCredentials(String plantObjOid)
			throws AppException {
		this.plantObjectID = plantObjOid;
		IedCredentialsParserImpl parser = null;
		IedCredentialItem credential = null;
		try {
			// prepareRequestUrl reads plantObjectID, so it has to run after the id has been
			// stored.
			prepareRequestUrl();
			if (!CommonHelper.isBlankOrNull(this.requestUrl)) {
				this.inputStream = getResponse(this.requestUrl,
						"GET", appHandler);
				parser = new IedCredentialsParserImpl(
						appHandler.getForegroundActivityContext());
				this.xmlParser = parser;
				credential = parser.parseIedCredentials(this.inputStream);
			}
		} catch (AppException e) {
			// Request and parse failures end here: credential stays null, and the caller gets null
			// instead of an exception.
			Logger.d(getClass().getName(), "Exception:" + e.getMessage() + e);
		} finally {
			// The stream is closed whatever the outcome. A failing close throws an AppException in
			// place of the normal return.
			try {
				if (this.inputStream != null) {
					this.inputStream.close();
				}
			} catch (IOException e) {
				throw new AppException("xmlParserIOException");
			}
		}
		return credential;
	}

	@Override
	public void prepareRequestUrl() throws AppException {
		User currentUser = User.getInstance();
		String signature = appHandler
				.buildSignature(
						"GET",
						"ied");
		String packageVerName = null;
		try {
			// If the package is not found, packageVerName stays null and the concatenation below
			// writes "null" into the application id.
			packageVerName = appHandler.getForegroundActivityContext()
					.getPackageManager()
					.getPackageInfo(
							appHandler.getForegroundActivityContext()
									.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// No Handling
		}
		// Long.toHexString writes the serial number as unsigned lowercase hex, so version 2.1 and
		// serial 255 give "SP_AndroidApp-2.1-ff".
		String applicationId = "SP_AndroidApp" + "-"
				+ packageVerName + "-"
				+ Long.toHexString(CommonSettings.getInstance().getDeviceSerNum());

		// The values are concatenated without URL encoding. Plant "P1" gives
		// "<base>ied/100/P1/credentials?identifier=...&culture=en-us&...&applicationid=...".
		this.requestUrl = this.baseUrl + "ied" + "/100/" + this.plantObjectID + "/credentials?"
						+ "identifier=" + currentUser.getIdentifier() + "&"
						+ "timestamp=" + appHandler.getServerTimeStamp() + "&"
						+ "culture=en-us" + "&" 
						+ "signature-version=100" + "&"
						+ "signature-method=perm" + "&"
						+ "signature=" + signature + "&"
						+ "susyid=231" + "&" 
						+ "applicationid=" + applicationId;
	}
}
