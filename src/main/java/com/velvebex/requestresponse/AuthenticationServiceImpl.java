/*
 * Builds the token and logout requests for the REST API and hands each response to an
 * authentication parser. login calls prepareRequestUrl, which fills requestUrl from the user's
 * credentials and turns on Basic authorization in the base class, then fetches it with GET. logout
 * builds a signed DELETE URL the same way. Both skip the request when requestUrl is blank and
 * close the stream in finally.
 */
package com.velvebex.requestresponse;

import android.util.Log;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.User;
import com.velvebex.utilities.AppException;
import com.velvebex.utilities.CommonHelper;
import com.velvebex.utilities.CommonSettings;
import com.velvebex.xmlparser.AuthenticationParserImpl;
import com.velvebex.xmlparser.IXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

public class AuthenticationServiceImpl extends BaseServiceImpl {

	private IXmlParser parser = null;
	private String baseUrl = null;
	private String requestUrl = null;
	private final User  user = User.getInstance();
	private ApplicationHandler appHandler;
	/**
	 * Constructor
	 */
	public AuthenticationServiceImpl(ApplicationHandler appHandler) {
		this.appHandler = appHandler;
		parser = new AuthenticationParserImpl(appHandler);
		baseUrl = CommonSettings.getInstance().getRestApiUrl();
	}

	/**
	 * Returns without touching requestUrl when the name or password is blank, which leaves it null
	 * on a fresh instance, so login sends nothing.
	 */
	@Override
	public void prepareRequestUrl() {
		// request url:
		// baseurl/token/100/{app-id}/{user-id}
		
		if (user == null || CommonHelper.isBlankOrNull(user.getUsername()) || CommonHelper.isBlankOrNull(user.getPassword()))
			return;
		
		// The device serial number is narrowed to int and made non-negative, so a value of -12345
		// gives the user id SPAndroidApp-12345.
		String userId = "SPAndroidApp-" + String.valueOf(Math.abs((int)CommonSettings.getInstance().getDeviceSerNum()));
		String appId = CommonSettings.getInstance().getAppId();
		// baseUrl is joined with no separator, so it must already end with a slash.
		requestUrl = String.format("%s%s/%s/%s/%s", baseUrl, "token", "100", appId, userId);
		// Makes getResponse send name:password as a Basic header; the flag is never reset, so
		// later logout calls on this instance carry it too.
		useBaseAuthorization = true;
	}
	
	/**
	 * The signature covers DELETE on the authentication resource and is sent with the server
	 * timestamp and the user's identifier.
	 */
	public void prepareLogoutRequestUrl() throws AppException{
		String sigStr = appHandler.buildSignature("DELETE", "authentication");
		 requestUrl = baseUrl + "authentication" + "/" + "100" + "/" +
				            user.getIdentifier() + "?" + "timestamp=" + appHandler.getServerTimeStamp() 
				            + "&signature-method=perm&signature-version=100" + "&signature=" + sigStr;
		 
		 Log.e("Request:", baseUrl + "authentication" + "/" + "100");
	}

	@Override
	public void login() throws AppException {
		
		InputStream in = null;
		try {
			prepareRequestUrl();
			if (!CommonHelper.isBlankOrNull(requestUrl)) {
				in = getResponse(requestUrl, "GET", appHandler);
				parser.parseAuthentication(in);
			}
		}	
		finally {
			// A failed close becomes an AppException; thrown from finally, it takes the place of
			// any exception already leaving the try block.
			try {
				if (in!= null)
					in.close();
			} catch (IOException e) {
				throw new AppException("xmlParserIOException");
			}	
		}
	}
	public void logout() throws AppException{
		InputStream in = null;
		try {
			prepareLogoutRequestUrl();
			if (!CommonHelper.isBlankOrNull(requestUrl)) {
				in = getResponse(requestUrl, "DELETE", appHandler);
				parser.parseAuthentication(in);
			}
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
	
	private void installDefaultTlsSocketFactory() throws AppException {
		
		SSLContext context = null;
	    try {
			context = SSLContext.getInstance("TLS");
		} catch (NoSuchAlgorithmException e) {
			throw new AppException("noSuchAlgorithmException");
		}
	   
	    try {
			context.init(null, null, new SecureRandom());
		} catch (KeyManagementException e) {
			throw new AppException("keyManagementException");
		}
	    HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
	    
	}
	
}
