/*
 * Shared base for the REST services. It supplies the HTTP call that the subclasses use and a
 * default body for every IClientAPIService method, so a subclass overrides only the calls it
 * serves and inherits null results or no-ops for the rest. getResponse checks connectivity and
 * opens the connection. It adds Basic authorization from the User singleton when a subclass asks
 * for it, and then maps the status code to either a response stream or an AppException.
 */
package com.velvebex.requestresponse;

import android.os.StrictMode;
import android.util.Base64;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.ConnectionHandler;
import com.velvebex.apphandler.DeviceParameter;
import com.velvebex.apphandler.IedCredentialItem;
import com.velvebex.apphandler.LogbookEvent;
import com.velvebex.apphandler.Plant;
import com.velvebex.apphandler.PlantDevice;
import com.velvebex.apphandler.PlantForecast;
import com.velvebex.apphandler.PlantOverview;
import com.velvebex.apphandler.PlantProfile;
import com.velvebex.apphandler.PlantProperties;
import com.velvebex.apphandler.User;
import com.velvebex.ui.GraphViewData;
import com.velvebex.utilities.AppConstants;
import com.velvebex.utilities.AppException;

import de.telnevio.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public abstract class BaseServiceImpl implements IClientAPIService {

	/**
	 * A subclass sets this before getResponse to attach the user's name and password; it is false
	 * by default.
	 */
	protected boolean useBaseAuthorization = false;
	
	/**
	 * Constructing any service relaxes the network policy of the thread that constructs it.
	 */
	public BaseServiceImpl() {
		allowThreadNetworking();
	}
	
	/**
	 * Replaces the current thread's StrictMode policy with one that permits network access, so
	 * requests made on that thread are not rejected; other threads keep their own policy.
	 */
	protected static void allowThreadNetworking() {
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
		StrictMode.setThreadPolicy(policy);
	}
	
	/**
	 * The caller owns the returned stream and must close it; the connection is disconnected here
	 * only when an error status is thrown.
	 */
	public InputStream getResponse(String requestUrl, String methodType, ApplicationHandler appHandler) throws AppException {
		
		HttpURLConnection httpUrlConn = null;
		InputStream inResponse = null;
		int responseCode;
		try {
			// Fails fast with the same key used for connection failures when ConnectionHandler
			// reports no internet.
			if (!ConnectionHandler.isInternetAvailable(appHandler)) {
				throw new AppException("reqrespHttpUrlConnectionFailure");
			}
			URL url = new URL(requestUrl);
			httpUrlConn = (HttpURLConnection) url.openConnection();
			
			httpUrlConn.setRequestMethod(methodType);
			if (useBaseAuthorization) {
				
				// The credentials are joined as name:password and Base64-encoded with NO_WRAP, so
				// no line break ends up inside the header value.
				String authParam = String.format("Basic %s", Base64.encodeToString(String.format("%s:%s", User.getInstance().getUsername(), User.getInstance().getPassword()).getBytes(), Base64.NO_WRAP));
				httpUrlConn.addRequestProperty("Authorization", authParam);
			}
			
			// getResponseCode is what actually sends the request, so failures to reach the server
			// surface here.
			responseCode = httpUrlConn.getResponseCode();
		} catch (SocketTimeoutException e) {
			// SocketTimeoutException is caught before IOException, its superclass, so timeouts get
			// their own key instead of reqresIoException.
			Logger.d(BaseServiceImpl.class.getName(), e.getMessage());
			throw new AppException("reqrespHttpUrlConnectionFailure");
		}
		catch (MalformedURLException e) {
			Logger.d(BaseServiceImpl.class.getName(), e.getMessage());
			throw new AppException("reqrespUrlException");
		}
		catch (IOException e) {
			Logger.d(BaseServiceImpl.class.getName(), e.getMessage());
			throw new AppException("reqresIoException");
		}

		// Allow 401 responses to be processed as valid responses and not throw IO Exception
		switch (responseCode) {
		    case HttpURLConnection.HTTP_OK:
		    	try {
		    		inResponse = httpUrlConn.getInputStream();
		    	} catch (IOException e) {
		    		Logger.d(BaseServiceImpl.class.getName(), e.getMessage());
		    		throw new AppException("reqresIoException");
		    	}
		    	break;
		    // A 401 still yields a stream for the caller's parser; only when that body cannot be
		    // read is the connection dropped and authentication_error thrown.
		    case HttpURLConnection.HTTP_UNAUTHORIZED:
		    	Logger.d(BaseServiceImpl.class.getName(), "HTTP unauthorized");
		    	try {
		    		inResponse = httpUrlConn.getInputStream();
		    	}
		    	catch(IOException e) {
		    		Logger.d(BaseServiceImpl.class.getName(), e.getMessage());
		    		httpUrlConn.disconnect();
		    		throw new AppException("authentication_error");
		    	}
		    	break;
		    default:
		    	Logger.d(BaseServiceImpl.class.getName(), "HTTP error code: " + responseCode);
		    	// Only the part before '?' is logged, which keeps the identifier, timestamp and
		    	// signature query parameters out of the log.
		    	Logger.d(BaseServiceImpl.class.getName(), "Request was:" + requestUrl.split("\\?")[0]);
		    	httpUrlConn.disconnect();
				throw new AppException("reqrespHttpUrlConnectionFailure");
		}
		
		return inResponse;
	}

	/**
	 * Default stubs: each returns null until a subclass overrides it, so a caller must treat null
	 * as no data from this service.
	 */
	@Override
	public List<LogbookEvent> getEventsList(String plantObjectID)
			throws AppException {
		return null;
	}

	@Override
	public IedCredentialItem getIedCredentials(String plantID)
			throws AppException {
		return null;
	}

	@Override
	public LinkedHashMap<String, Float> getPlantDeviceChannelData(
			String plantID, String deviceID, String channelId, AppConstants.GraphType period, String dateVal)
			throws AppException {
		return null;
	}

	@Override
	public List<PlantDevice> getPlantDeviceList(String plantObjectID, String plantName)
			throws AppException {
		return null;
	}

	@Override
	public List<DeviceParameter> getPlantDeviceProperty(String plantID,
			String deviceID) throws AppException {
		return null;
	}

	@Override
	public GraphViewData getPlantEnergyBalanceData(
			String plantID, String date, AppConstants.GraphType period, 
			String accuMode, boolean piChartFlag) throws AppException {
		return null;
	}

	@Override
	public PlantForecast getPlantForecast(String plantObjectID)
			throws AppException {
		return null;
	}

	@Override
	public List<Plant> getPlantList() throws AppException {
		return null;
	}

	@Override
	public PlantOverview getPlantOverview(Plant plant) throws AppException {
		return null;
	}

	/**
	 * This overload is not part of IClientAPIService, so it is reachable only through a
	 * BaseServiceImpl reference.
	 */
	public PlantOverview getPlantOverview(String plantID) throws AppException {
		return null;
	}

	@Override
	public PlantProfile getPlantProfile(String plantID) throws AppException {
		return null;
	}

	@Override
	public PlantProperties getPlantProperties(String plantID)
			throws AppException {
		return null;
	}

	@Override
	public String getServerTime() throws AppException {
		return null;
	}

	@Override
	public Set<String> getUserPriviliages(String plantObjectID)
			throws AppException {
		return null;
	}

	@Override
	public LinkedHashMap<String, Float> getYieldData() throws AppException {
		return null;
	}

	/**
	 * Default no-op; AuthenticationServiceImpl overrides it and logout.
	 */
	@Override
	public void login() throws AppException {
		
	}
	public void logout() throws AppException {
		//Do nothing. Those classes who do not need to implement log out, will come here.
	}

	/**
	 * The URL builders are empty by default; a subclass that overrides one writes its own
	 * requestUrl field, which its request method then reads.
	 */
	public void prepareRequestUrl() throws AppException {
		
	}

	public void prepareRequestUrl(String plantObjectID) throws AppException {
		
	}
	
    public void prepareRequestUrl(AppConstants.GraphType period, String specificValue, boolean piChartFlag) throws AppException {
    };

}
