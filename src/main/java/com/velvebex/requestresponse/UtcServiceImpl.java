/*
 * Asks the REST API for the server's UTC time and returns the parsed value as a string.
 * getServerTime builds the URL through prepareRequestUrl, sends a GET via
 * BaseServiceImpl.getResponse, parses the reply with UtcParserImpl and closes the stream in
 * finally. Unlike the plant requests, this URL carries no timestamp, identifier or signature.
 */
package com.velvebex.requestresponse;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.utilities.AppException;
import com.velvebex.utilities.CommonHelper;
import com.velvebex.utilities.CommonSettings;
import com.velvebex.xmlparser.UtcParserImpl;

import java.io.IOException;
import java.io.InputStream;

public class UtcServiceImpl extends BaseServiceImpl {
	
	private ApplicationHandler appHandler = null;
	private String baseUrl = null;
	private String requestUrl = null;

	public UtcServiceImpl(ApplicationHandler apphandler) {
		this.appHandler = apphandler;
		baseUrl = CommonSettings.getInstance().getRestApiUrl();
	}

	@Override
	public String getServerTime() throws AppException {
		InputStream xmlInputStream = null;
		String serverUTC = null;
		
		try{	
			prepareRequestUrl();
			// With a blank URL, no request is sent and null is returned.
			if (!CommonHelper.isBlankOrNull(requestUrl)){
				xmlInputStream = super.getResponse(requestUrl, "GET", appHandler);
				serverUTC = (new UtcParserImpl(appHandler)).parseUtc(xmlInputStream);
			}
		} finally {
			try {
				if ( xmlInputStream != null )
					xmlInputStream.close();
			} catch (IOException e) {
				// A failure to close the stream replaces a normal result with an AppException.
				throw new AppException("xmlParserIOException");
			}
		}		
		return serverUTC;
	}

	@Override
	public void prepareRequestUrl() {
		// This gives base + "utc/100".
		requestUrl = baseUrl + "utc" + "/" +
						"100";
	}
}
