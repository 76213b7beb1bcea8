/*
 * Holds the app's session state in one lazily created instance: the name-sorted plant list, the
 * per-plant profile, properties and overview lists, the selected plant, logbook events, contexts
 * and the server clock offset. Each data call builds a request service with this object, stores
 * what the service returns, and later lookups find entries by plant object ID. getPlantList must
 * run before getPlantDetails and getPlantProperties, because it allocates the lists they append
 * to. It also signs requests with HMAC-SHA1 over server-corrected time, downloads plant images,
 * and runs an inactivity countdown that leads to a re-login dialog. Dialogs and page launches are
 * posted to a static handler.
 */
package com.velvebex.apphandler;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.velvebex.branding.AppearanceManager;
import com.velvebex.requestresponse.AuthenticationServiceImpl;
import com.velvebex.requestresponse.AuthorizationServiceImpl;
import com.velvebex.requestresponse.EventsListServiceImpl;
import com.velvebex.requestresponse.IClientAPIService;
import com.velvebex.requestresponse.PlantDeviceChannelServiceImpl;
import com.velvebex.requestresponse.PlantDeviceListServiceImpl;
import com.velvebex.requestresponse.PlantDevicePropertyServiceImpl;
import com.velvebex.requestresponse.PlantEnergyBalanceServiceImpl;
import com.velvebex.requestresponse.PlantListServiceImpl;
import com.velvebex.requestresponse.PlantOverviewServiceImpl;
import com.velvebex.requestresponse.PlantProfileServiceImpl;
import com.velvebex.requestresponse.PlantPropertiesServiceImpl;
import com.velvebex.requestresponse.PlantYieldServiceImpl;
import com.velvebex.ui.CustomDialog;
import com.velvebex.ui.GraphViewData;
import com.velvebex.ui.ImpressumActivity;
import com.velvebex.ui.LogoutTask;
import com.velvebex.ui.PlantListDownloadImagesTask;
import com.velvebex.ui.PlantPropertiesTask;
import com.velvebex.ui.R;
import com.velvebex.ui.YieldActivity;
import com.velvebex.ui.YieldTaskTotal;
import com.velvebex.utilities.AppConstants;
import com.velvebex.utilities.AppException;
import com.velvebex.utilities.CommonHelper;

import de.telnevio.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.AbstractVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

/**
 * Every request service receives this instance as its constructor argument, so services and UI
 * tasks read and write the state held here; getInstance creates it only when none exists yet.
 */
public class ApplicationHandler
{
	private static ApplicationHandler singletonObject = null;
	/**
	 * Shared with the User singleton; getPlantDetails may clear its guest flag, and buildSignature
	 * reads its key and identifier.
	 */
	private static User user;
	/**
	 * Replaced on each service-backed call, so it refers only to the service of the most recent
	 * request.
	 */
	private IClientAPIService clientService = null;
	/**
	 * Milliseconds by which the server clock is ahead of the device clock, negative when behind;
	 * written by setServerTimeStamp and added to local time when signing.
	 */
	private long lastServerTimeOffset = 0;
	/**
	 * Last server time used for a signature; buildSignature refreshes it before it is formatted
	 * into the signed text.
	 */
	private Date serverTimeStamp = new Date();
	private float yieldTimeGap;

	/**
	 * Sorted by name in getPlantList; positions used by getPlantItem and updatePlantListImages
	 * refer to this order.
	 */
	private List <Plant> plantList = null;
	/**
	 * getPlantList recreates these lists, and they are then filled in call order rather than plant
	 * order, so entries are looked up by object ID; the profile and properties lists may hold null
	 * entries where a download returned nothing.
	 */
	private List <PlantProfile> plantProfileList = null;
	private List <PlantProperties> plantPropertiesList = null;
	private List <LogbookEvent> logbookEventsList = null;
	private List <PlantOverview> plantOverviewList = null;

	private AppConstants.GraphType graphType;
	private Plant selectedPlant = null;
	private Context appContext = null;
	private int logbookMaxEntries = 0;
	/**
	 * Set true by the countdown's onFinish and reset only through clearPlantData or
	 * setOneHourInactive.
	 */
	private static boolean oneHourInactive;
	private static CountDownTimer oneHourTimer;
	/**
	 * handleException and checkReLoginOnOneHourInactive take resources and dialogs from this
	 * context, so it must be set before either runs.
	 */
	private Context foregroundActivityContext = null;

	private ApplicationHandler()
	{
		user = User.getInstance();
	}

	private int	plantListCount = 0;

	public static ApplicationHandler getInstance()
	{
		if (singletonObject == null)
			singletonObject = new ApplicationHandler();

		return singletonObject;
	}

	private Activity appActivity;

	private ProgressDialog progressDialog;

	public Activity getCurrentActivity()
	{
		return appActivity;
	}

	public void setCurrentActivity(Activity currentActivity)
	{
		appActivity = currentActivity;
	}

	public void setPlantListCount(int plantListCount)
	{
		this.plantListCount = plantListCount;
	}

	public int getPlantListCount()
	{
		return plantListCount;
	}

	public void login() throws AppException
	{
		clientService = new AuthenticationServiceImpl(this);
		clientService.login();
	}

	public void logout() throws AppException
	{
		clientService = new AuthenticationServiceImpl(this);
		clientService.logout();
	}

	/**
	 * The plant, date and graph type go to the service at construction; nothing is cached here, so
	 * each call is a new request.
	 */
	public LinkedHashMap<String, Float> getYieldData(Plant plant, String date, AppConstants.GraphType graphType) throws AppException
	{
		clientService = new PlantYieldServiceImpl(plant, date, graphType, this);
		return clientService.getYieldData();
	}

	public Map<String, Float> getPlantDeviceChannelData(String plantOId, String deviceOId, String startDate, String paramId, AppConstants.GraphType reqPeriod) throws AppException
	{
		clientService = new PlantDeviceChannelServiceImpl(this);
		return clientService.getPlantDeviceChannelData(plantOId, deviceOId, paramId, reqPeriod, startDate);
	}

	public GraphViewData getPlantEnergyBalanceData(String plantOId, String date, AppConstants.GraphType period, String unit, boolean isReferenceInverter) throws AppException
	{
		clientService = new PlantEnergyBalanceServiceImpl(this);
		return clientService.getPlantEnergyBalanceData(plantOId, date, period, unit, isReferenceInverter);
	}

	/**
	 * Positions index the sorted list; any position at or past the count yields null, and
	 * getPlantList must have loaded the list first.
	 */
	public Plant getPlantItem(int position)
	{
		Plant plantItem = null;
		if (position < getPlantCount())
		{
			plantItem = plantList.get(position);
		}
		return plantItem;
	}

	public int getPlantCount() {
		return plantList.size();
	}

	/**
	 * Fetches the plants and sorts them by name ignoring case, so "alpha" comes before "Beta". For
	 * a non-empty result it allocates fresh profile, properties and overview lists with that
	 * capacity. An empty result leaves those lists as they were.
	 */
	public List<Plant> getPlantList() throws AppException
	{
		clientService = new PlantListServiceImpl(this);
		plantList = clientService.getPlantList();
		if (!plantList.isEmpty())
		{
			Collections.sort(plantList, new Comparator<Plant>()
			{
				public int compare(Plant plant1, Plant plant2)
				{
					return plant1.getPlantName().compareToIgnoreCase(plant2.getPlantName());
				}
			});
			plantProfileList = new ArrayList<PlantProfile>(plantList.size());
			plantPropertiesList = new ArrayList<PlantProperties>(plantList.size());
			plantOverviewList = new ArrayList<PlantOverview>(plantList.size());
		}
		return plantList;
	}

	/**
	 * Download the plant details of the specified plant
	 *
	 * @param plantItem
	 * @throws AppException
	 */
	public void getPlantDetails(Plant plantItem) throws AppException
	{
		if(plantItem!= null)
		{
			IClientAPIService profileService = new PlantProfileServiceImpl(this);
			IClientAPIService overviewService = new PlantOverviewServiceImpl(this);
			IClientAPIService authService = new AuthorizationServiceImpl(this);
			IClientAPIService deviceListService = new PlantDeviceListServiceImpl(this);
			IClientAPIService devicePropertyService = new PlantDevicePropertyServiceImpl(this);
			// Privileges come first because the logbook check below sets the guest flag, which
			// decides whether devices are fetched.
			Set<String> resultSet = authService.getUserPriviliages(plantItem.getObjectID());
			plantItem.setPrivileges(resultSet);

			// Nothing here sets the flag back to guest, so one plant with a logbook privilege
			// makes all later calls fetch devices.
			if (plantItem.isPlantLogbookPrivilegePresent())
			{
				user.setIsGuestUser(false);
			}

			PlantProfile plantProfile = profileService.getPlantProfile(plantItem.getObjectID());
			if (plantProfile != null)
			{
				plantProfile.setObjectID(plantItem.getObjectID());
			}

			PlantOverview plantOverview = overviewService.getPlantOverview(plantItem);
			plantOverview.setObjectID(plantItem.getObjectID());

			if(!user.isGuestUser())
			{
				List<PlantDevice> devicesList = deviceListService.getPlantDeviceList(plantItem.getObjectID(), plantItem.getPlantName());
				plantItem.setPlantDeviceList(devicesList);

				// Only the first device of the home-manager type gets its parameters fetched.
				if (plantItem.isSunnyHomeManagerAvailable())
				{
					PlantDevice plantDevice = plantItem.getDevice(PlantDevice.DeviceType.HOMEMANAGER).get(0);
					List<DeviceParameter> deviceParameters = devicePropertyService.getPlantDeviceProperty(plantItem.getObjectID(), plantDevice.getOid());
					plantDevice.setDeviceParameter(deviceParameters);
				}
			}

			// The day difference is used only when the overview's day timestamp equals the date
			// part of the user's creation timestamp, meaning the text before its first space;
			// otherwise it stays "0.0". If there is neither a difference nor a unit, the text
			// becomes empty.
			String lastDataExactDayDiff = "0.0";
			if (!CommonHelper.isBlankOrNull(plantOverview.getLastDataExactDayDiff()))
			{
				String createdDate = user.getCreatedDate();
				String createdDay = createdDate.substring(0, createdDate.indexOf(" "));
				if (plantOverview.getLastDataExactDayTimeStamp().equals(createdDay))
					lastDataExactDayDiff = plantOverview.getLastDataExactDayDiff();
			}
			else if (CommonHelper.isBlankOrNull(plantOverview.getLastDataExactTotalYieldUnit()))
			{
				lastDataExactDayDiff = "";
			}

			// Non-empty values are locale formatted and given the unit: with unit kWh and an
			// English locale, "1234.5" becomes "1,234.5 kWh" and the default "0.0" becomes "0
			// kWh".
			lastDataExactDayDiff = !CommonHelper.isBlankOrNull(lastDataExactDayDiff) ? (NumberFormat.getInstance().format(new BigDecimal(lastDataExactDayDiff))) + " " + plantOverview.getLastDataExactTotalYieldUnit() : lastDataExactDayDiff;
			plantItem.setTotalYieldToday(lastDataExactDayDiff);

			if (!CommonHelper.isBlankOrNull(plantOverview.getLastDataExactDayDiff()))
			{
				// A missing hour falls back to midnight, so the combined day-and-time text can
				// still be parsed.
				String lastDataExactHourTimeStamp = !CommonHelper.isBlankOrNull(plantOverview.getLastDataExactHourTimeStamp())? plantOverview.getLastDataExactHourTimeStamp() : "00:00";
				String lastDataTimeStamp = plantOverview.getLastDataExactDayTimeStamp()+ " "+ lastDataExactHourTimeStamp;
				plantItem.setNewestDataReceived(plantOverview.getLastDataExactDayTimeStamp());

				// Parsed with the legacy Date(String) constructor and formatted in medium date
				// style, so only the date part reaches the plant; the raw day text is stored
				// separately as the newest-data-received value.
				Date date = new Date(lastDataTimeStamp);
				DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
				lastDataTimeStamp = df.format(date);
				plantItem.setNewestData(lastDataTimeStamp);
			}
			else
			{
				plantItem.setNewestData("");
			}

			// Each blank profile field is stored as an empty string; peak power joins its text and
			// unit with a space.
			if(plantProfile != null)
			{
				if(!CommonHelper.isBlankOrNull(plantProfile.getCityCountryText()))
					plantItem.setPlantLocation(plantProfile.getCityCountryText());
				else
					plantItem.setPlantLocation("");

				if(!CommonHelper.isBlankOrNull(plantProfile.getPeakPowerText()))
					plantItem.setPeakPower(plantProfile.getPeakPowerText() + " " + plantProfile.getPeakPowerUnit());
				else
					plantItem.setPeakPower("");

				if(!CommonHelper.isBlankOrNull(plantProfile.getStartDateText()))
					plantItem.setPlantCommissioning(plantProfile.getStartDateText());
				else
					plantItem.setPlantCommissioning("");

				if(!CommonHelper.isBlankOrNull(plantProfile.getPlantImageUrl()))
					plantItem.setImgUrl(plantProfile.getPlantImageUrl());
				else
					plantItem.setImgUrl("");
			}
			else
			{
				// Without a profile, the commissioning text keeps whatever value it had before.
				plantItem.setPlantLocation("");
				plantItem.setPeakPower("");
				plantItem.setImgUrl("");
			}

			// Appended even when null, so getSelectedPlantProfile has to cope with null entries.
			plantProfileList.add(plantProfile);
			plantOverviewList.add(plantOverview);
		}
	}

	/**
	 * Refreshes only the selected plant's privileges and does nothing while no plant is selected.
	 */
	public void getPrivileges() throws AppException
	{
		IClientAPIService authService = new AuthorizationServiceImpl(this);

		if (selectedPlant != null)
		{
			Set<String> resultSet = authService.getUserPriviliages(selectedPlant.getObjectID());
			selectedPlant.setPrivileges(resultSet);
		}
	}

	/**
	 * Download the plant properties
	 *
	 * @throws AppException
	 */
	public void getPlantProperties() throws AppException
	{
		// Makes one request per non-null plant and appends in list order, null results included. A
		// second call without a new getPlantList appends a second set, and lookups then return the
		// first match.
		IClientAPIService propertiesService = new PlantPropertiesServiceImpl(this);
		if (plantList != null)
		{
			for(int i = 0; i < plantList.size(); i++)
			{
				Plant plant = plantList.get(i);
				if(plant != null)
				{
					PlantProperties properties = propertiesService.getPlantProperties(plant.getObjectID());
					if(properties != null)
					{
						properties.setObjectID(plant.getObjectID());
					}
					plantPropertiesList.add(properties);
				}
			}
		}
	}

	/**
	 * Linear search of the loaded list; returns the first plant whose object ID equals the
	 * argument, or null.
	 */
	public Plant getPlantByOId(String plantOId)
	{
		Plant plant = null;
		for (Plant currentPlant : plantList)
		{
			if (currentPlant.getObjectID().equals(plantOId))
			{
				plant = currentPlant;
				break;
			}
		}
		return plant;
	}

	public List<Plant> getList()
	{
		return plantList;
	}

	/**
	 * With no selected plant, no request is made and the previously loaded list, possibly null, is
	 * returned.
	 */
	public List<LogbookEvent> getLogbookDetails() throws AppException
	{
		if(selectedPlant!=null)
		{
			clientService = new EventsListServiceImpl(this);
			logbookEventsList = clientService.getEventsList(selectedPlant.getObjectID());
		}
		return logbookEventsList;
	}

	/**
	 * Returns null for an invalid user. The time is refreshed first because getServerTimeStamp
	 * formats the field. The signed text is the lower-cased method and URL, that time, and the
	 * lower-cased identifier: GET, /Plants and AB give get/plants<time>ab. The HMAC-SHA1 of its
	 * UTF-8 bytes, keyed by the key's UTF-8 bytes, is Base64 encoded without line breaks and then
	 * URL-encoded.
	 */
	public String buildSignature(String httpMethod,String fullURL) throws AppException
	{
		if (!user.isValidUser())
			return null;

		String key = user.getKey();
		serverTimeStamp = getNewCalculateCurrServerTime();

		String url = httpMethod.toLowerCase()+fullURL.toLowerCase()+getServerTimeStamp()+( user.getIdentifier().toLowerCase());
		String hmacSignature = "";
		SecretKeySpec signinKey;

		try
		{
			byte[] keyBytes = key.getBytes("UTF-8");
			byte[] urlBytes = url.getBytes("UTF-8");
			signinKey = new SecretKeySpec(keyBytes, "HmacSHA1");
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(signinKey);
			byte[] rawHmac = mac.doFinal(urlBytes);
			String sign = android.util.Base64.encodeToString(rawHmac, android.util.Base64.NO_WRAP);
			hmacSignature = URLEncoder.encode(sign);
		}
		catch (NoSuchAlgorithmException e)
		{
			// Each crypto or encoding failure becomes an AppException whose code names the Java
			// exception type.
			throw new AppException("noSuchAlgorithmException");
		}
		catch (InvalidKeyException e)
		{
			throw new AppException("invalidKeyException");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new AppException("unsupportedEncodingException");
		}
		return hmacSignature;
	}

	/**
	 * Reads until read returns -1 and appends each chunk of up to BUFFER_READ bytes, decoded in
	 * the platform default charset; a read of zero bytes loops again. The stream is closed in
	 * every case, and a failed close is also reported as uiIoException.
	 */
	public String getXmlSource(InputStream inputStream) throws AppException
	{
		String xmlData = "";
		try
		{
			byte[] b = new byte[AppConstants.BUFFER_READ];
			StringBuilder bd = new StringBuilder();
			int n = 0;
			while ((n = inputStream.read(b)) >= 0)
			{
				bd.append(new String(b, 0, n));
			}

			xmlData = bd.toString();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			throw new AppException("uiIoException");
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					throw new AppException("uiIoException");
				}
			}
		}
		return xmlData;
	}

	/**
	 * Bitmap i goes to plant i of the sorted list, so bmpList must follow that order and be at
	 * least as long as the plant list.
	 */
	public void updatePlantListImages(List <Bitmap> bmpList)
	{
		if (plantList != null && !plantList.isEmpty())
		{
			for (int i = 0; i < plantList.size(); i++)
			{
				Plant currentPlant = plantList.get(i);
				Bitmap currentBitmap = bmpList.get(i);
				currentPlant.setBmp(currentBitmap);
			}
		}
	}

	/**
	 * Empties the yield maps held statically by YieldActivity and YieldTaskTotal; the map objects
	 * themselves are kept.
	 */
	public void clearGraphData()
	{
		if(YieldActivity._valuesAllMap != null)
			YieldActivity._valuesAllMap.clear();
		if(YieldTaskTotal.getTotalYieldMap() != null)
			YieldTaskTotal.getTotalYieldMap().clear();
	}

	public Context getAppContext()
	{
		return appContext;
	}

	public void setAppContext(Context appContext)
	{
		this.appContext = appContext;
	}

	public Plant getSelectedPlant()
	{
		return selectedPlant;
	}

	public void setSelectedPlant(Plant plant)
	{
		selectedPlant = plant;
	}

	public List<LogbookEvent> getLogbookEventsList()
	{
		return logbookEventsList;
	}

	public int getLogbookMaxEntries()
	{
		return logbookMaxEntries;
	}

	public void setLogbookMaxEntries(int logbookMaxEntries)
	{
		this.logbookMaxEntries = logbookMaxEntries;
	}

	/**
	 * A new formatter is built on each call, uses the device's default time zone, and drops
	 * milliseconds and the zone offset.
	 */
	public String getServerTimeStamp()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		return dateFormat.format(serverTimeStamp);
	}

	/**
	 * If the server was 3000 ms ahead when last synchronised, the result is local time plus 3000
	 * ms.
	 */
	public Date getNewCalculateCurrServerTime()
	{
		return new Date(System.currentTimeMillis() + lastServerTimeOffset);
	}

	/**
	 * Stores only the offset, so a server time 2000 ms behind the device gives -2000; the
	 * serverTimeStamp field is left for buildSignature to update.
	 */
	public void setServerTimeStamp(Date serverTimeStamp)
	{
		long nowmil = System.currentTimeMillis();
		lastServerTimeOffset = serverTimeStamp.getTime() - nowmil;
	}

	/**
	 * Linear search by the selected plant's object ID. A null entry or a missing selection throws
	 * inside the loop; the catch treats that as no match and the search continues, returning null
	 * if nothing matches.
	 */
	public PlantProfile getSelectedPlantProfile()
	{
		PlantProfile plantProfile = null;
		for (int i = 0; i < plantProfileList.size(); i++)
		{
			try
			{
				plantProfile = plantProfileList.get(i);
				if(plantProfile.getObjectID().equals(selectedPlant.getObjectID()))
					break;
				else
					plantProfile = null;
			}
			catch (Exception e)
			{
				plantProfile = null;
			}
		}

		return plantProfile;
	}

	/**
	 * Same search over the properties list, with the same handling of null entries and of a
	 * missing selection.
	 */
	public PlantProperties getSelectedPlantProperties()
	{
		PlantProperties properties = null;
		for (int i = 0; i < plantPropertiesList.size(); i++)
		{
			try
			{
				properties = plantPropertiesList.get(i);
				if(properties.getObjectID().equals(selectedPlant.getObjectID()))
					break;
				else
					properties = null;
			}
			catch (Exception e)
			{
				properties = null;
			}
		}

		return properties;
	}

	public PlantProperties getPlantPropertiesOfPlant(Plant plant)
	{
		PlantProperties properties = null;

		// Returns the first entry whose object ID matches the plant's, or null. Null entries (a
		// failed download) are skipped.
		for (PlantProperties plantProperties : plantPropertiesList)
		{
			if (plantProperties != null && plantProperties.getObjectID().equals(plant.getObjectID()))
			{
				properties = plantProperties;
				break;
			}
		}

		return properties;
	}

	/**
	 * For the listed server codes, the message is the string resource whose name equals the code,
	 * looked up at runtime in the foreground context's package, with app_name as the title;
	 * getIdentifier yields 0 when no resource has that name. Any other code shows the generic
	 * connection-error dialog. The dialog is attached to the current activity, so both contexts
	 * must be set.
	 */
	public CustomDialog handleException(AppException ex)
	{
		CustomDialog errorDialog;
		String errorCode = ex.getErrorCode();

		if ((errorCode.equals(AppConstants.SP_REQRES_ERR_CODE_AUTHENTICATION_ERROR)) ||
				(errorCode.equals(AppConstants.SP_REQRES_ERR_CODE_BAD_REQUEST)) ||
				(errorCode.equals(AppConstants.SP_REQRES_ERR_CODE_ERROR)) ||
				(errorCode.equals(AppConstants.SP_REQRES_ERR_CODE_INTERNAL_ERROR)) ||
				(errorCode.equals(AppConstants.SP_REQRES_ERR_CODE_NOT_DEFINED)) ||
				(errorCode.equals(AppConstants.SP_REQRES_ERR_CODE_NOT_IMPLEMENTED)) ||
				(errorCode.equals(AppConstants.SP_REQRES_ERR_CODE_NOT_SUPPORTED)) ||
				(errorCode.equals(AppConstants.SP_REQRES_ERR_CODE_PARAMETER_ERROR)) ||
				(errorCode.equals(AppConstants.SP_REQRES_ERR_CODE_WARNING)) ||
				(errorCode.equals(AppConstants.SP_REQRES_ERR_CODE_MAINTENANCE)) ||
				(errorCode.equals(AppConstants.SP_REQRES_ERR_CODE_INVALID_PLANTPASSWORD)))
		{

			int id_message = getForegroundActivityContext().getResources().getIdentifier(errorCode, "string", getForegroundActivityContext().getPackageName());
			int id_title = getForegroundActivityContext().getResources().getIdentifier("app_name", "string", getForegroundActivityContext().getPackageName());

			errorDialog = new CustomDialog(getCurrentActivity(), id_title, id_message);
			errorDialog.show();
		}
		else
		{
			errorDialog = new CustomDialog(getCurrentActivity(), R.string.text_popup_connection_error_title, R.string.text_popup_connection_error_message);
			errorDialog.show();
		}

		return errorDialog;
	}

	/**
	 * A null URL returns null before any network work; the host-name step runs before the request.
	 */
	public Bitmap downloadImage(String strUrl) throws AppException
	{
		Bitmap bitmap = null;
		HttpResponse response;

		if(strUrl == null)
			return null;

		trustSMAProxyCertificate();


		int responseCode = 0;
		DefaultHttpClient httpclient = new DefaultHttpClient();
		BasicHttpContext localContext = new BasicHttpContext();
		HttpGet httpGet = new HttpGet(strUrl);
		response = null;
		try
		{
			response = httpclient.execute(httpGet, localContext);
			responseCode = response.getStatusLine().getStatusCode();
		}
		catch (ClientProtocolException e1)
		{
			e1.printStackTrace();
			throw new AppException("uiHttpUrlClientProtocolException");
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
			throw new AppException("uiIoException");
		}
		catch (IllegalStateException e)
		{
			// Not rethrown; the code 0 set here then fails the status check below.
			e.printStackTrace();
			responseCode = 0;
		}

		// Every status other than 200 raises uiHttpUrlConnectionFailure, so redirects and partial
		// content count as failures too.
		if (responseCode == HttpURLConnection.HTTP_OK)
		{		}
		else
			throw new AppException("uiHttpUrlConnectionFailure");

		try
		{
			// BitmapFactory returns null for data it cannot decode, so a 200 response can still
			// yield null.
			if (response != null)
				bitmap = BitmapFactory.decodeStream(response.getEntity().getContent());
		}
		catch (IOException e)
		{
			throw new AppException("uiIoException");
		}
		return bitmap;
	}

	// in debuggable builds only: installs the browser compatible host name check for https connections
	private void trustSMAProxyCertificate()
	{
		// The flag is read through the application context, which must be set before any download.
		boolean debuggable = (0 != (getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		if (debuggable)
		{
			// Once the verifier is installed, this check fails on every later call, so
			// installation happens once per process.
			if (!(HttpsURLConnection.getDefaultHostnameVerifier() instanceof SMAHostVerifier))
			{
				SMAHostVerifier myhostnameVerifier = new SMAHostVerifier();

				HttpsURLConnection.setDefaultHostnameVerifier(myhostnameVerifier);

				// The same verifier is set on the socket factory registered for https in a new
				// Apache client's scheme registry.
				DefaultHttpClient client = new DefaultHttpClient();
				SchemeRegistry registry = client.getConnectionManager().getSchemeRegistry();
				Scheme httpsScheme = registry.getScheme("https");
				SSLSocketFactory factory = (SSLSocketFactory) httpsScheme.getSocketFactory();
				factory.getHostnameVerifier();
				factory.setHostnameVerifier(myhostnameVerifier);
			}
		}
	}

	// checks the host name against the certificate names, allowing wildcards for sub domains
	class SMAHostVerifier extends AbstractVerifier
	{
		/**
		 * Passing false to AbstractVerifier means a wildcard is not limited to one label, so *.a.b
		 * also accepts x.y.a.b.
		 */
		public void verify (String host, String[] cns, String[] subjectAlts)
				throws SSLException
		{
			verify(host, cns, subjectAlts, false);
		}
	}

	public boolean isOneHourInactive()
	{
		return oneHourInactive;
	}

	public static void setOneHourInactive(boolean oneHourInactive)
	{
		ApplicationHandler.oneHourInactive = oneHourInactive;
	}

	/**
	 * Restarting cancels any running countdown, so each call gives the full span from now. The
	 * five-minute ticks do nothing, and only onFinish sets the inactive flag.
	 */
	public void startOneHourInactiveTimer()
	{
		final long CHECK_INTERVEL = AppConstants.FIVE_MINUTES;
		final long TOTAL_TIME_SPAN = 50 * AppConstants.ONE_MINUTE; // 50 minutes

		if (oneHourTimer != null)
		{
			oneHourTimer.cancel();
			oneHourTimer = null;
		}

		oneHourTimer = new CountDownTimer(TOTAL_TIME_SPAN, CHECK_INTERVEL)
		{
			public void onTick(long millisUntilFinished)
			{
			}
			public void onFinish()
			{
				setOneHourInactive(true);

				// Clears the static reference, so later calls see no running timer.
				if (oneHourTimer != null)
				{
					oneHourTimer.cancel();
					oneHourTimer = null;
				}
			}
		}.start();
	}

	/**
	 * Checks, if we must ask the user again to login, if we were inactive for a long time
	 *
	 * @return the shown progress dialog, or null if no new login is needed
	 */
	public ProgressDialog checkReLoginOnOneHourInactive()
	{
		ProgressDialog pd = null;

		// The user cannot cancel the dialog, so the caller must dismiss it; the flag stays set
		// until clearPlantData or setOneHourInactive(false) runs.
		if (isOneHourInactive())
		{
			Context activity = getForegroundActivityContext();
			pd = new ProgressDialog(activity);
			pd.setTitle("");
			pd.setMessage(activity.getResources().getString(R.string.text_start_authentication));
			pd.setCancelable(false);
			pd.show();
		}

		return pd;
	}

	public AppConstants.GraphType getGraphType()
	{
		return graphType;
	}

	public void setGraphType(AppConstants.GraphType graphType)
	{
		this.graphType = graphType;
	}

	public Context getForegroundActivityContext()
	{
		return foregroundActivityContext;
	}

	public void setForegroundActivityContext(Context foregroundActivityContext)
	{
		this.foregroundActivityContext = foregroundActivityContext;
	}

	/**
	 * Resets the inactivity state and empties each cached list in place; the list objects remain,
	 * so references held elsewhere now see them empty.
	 */
	public void clearPlantData()
	{
		setOneHourInactive(false);

		if (oneHourTimer != null)
		{
			oneHourTimer.cancel();
			oneHourTimer = null;
		}

		if (plantList != null)
			plantList.clear();

		if (plantProfileList != null)
			plantProfileList.clear();

		if (plantPropertiesList != null)
			plantPropertiesList.clear();

		if (logbookEventsList != null)
			logbookEventsList.clear();

		if (plantOverviewList != null)
			plantOverviewList.clear();
	}

	public float getYieldTimeGap()
	{
		return yieldTimeGap;
	}

	public void setYieldTimeGap(float yieldTimeGap)
	{
		this.yieldTimeGap = yieldTimeGap;
	}

	/**
	 * True when no plant with a non-blank image URL lacks a bitmap, and also when no plant list
	 * has been loaded.
	 */
	private boolean areAllPlantImagesDownloaded()
	{
		boolean ret = true;
		if (plantList != null)
		{
			for (Plant currentPlant : plantList)
			{
				if (!CommonHelper.isBlankOrNull(currentPlant.getImgUrl()) && currentPlant.getBmp() == null) {
					ret = false;
					break;
				}
			}
		}
		else
			ret = true;
		return ret;
	}

	/**
	 * Starts a download task only when none is fetching; otherwise the request is dropped and
	 * neither handler is called. The end handler receives true when the task recorded an
	 * exception, so true means failure.
	 */
	public void downloadPlantImagesIfNeeded(final Consumer<Plant> stepHandler, final Consumer<Boolean> endHandler)
	{
		if (!PlantListDownloadImagesTask.isFetching())
			new PlantListDownloadImagesTask(this, stepHandler, downloader -> {
				if (endHandler != null)
					endHandler.accept(downloader.getLastException() != null);
			}).execute();
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// ui thread utilities

	private static final Handler handler = new Handler();

	/**
	 * The handler is bound to the looper of the thread that initialised this class. A zero delay
	 * still queues the runnable for a later pass of that loop rather than running it inline.
	 */
	public static void executeOnMainThread(final Runnable runnable)
	{
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				runnable.run();
			}
		}, 0);
	}

	/**
	 * Uses the same queue and looper as executeOnMainThread; the delay is in milliseconds.
	 */
	public static void executeOnMainThreadDelayed(final Runnable runnable, int delayMilliSec)
	{
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				runnable.run();
			}
		}, delayMilliSec);
	}

	/**
	 * getText returns a CharSequence that is cast to String; a null or empty resource falls back
	 * to defaultText.
	 */
	private String getTextWithDefault(Activity context, int textResId, String defaultText)
	{
		String ret = (String) context.getText(textResId);
		if (ret == null || ret.length() == 0)
			ret = defaultText;
		return ret;
	}

	/**
	 * Replaces the %s in the branding template with the language ID from resources, which defaults
	 * to en-en. It then opens the page in ImpressumActivity with a localized title and always
	 * returns true.
	 */
	public boolean showPrivacyPolicy(final Activity context)
	{
		String mobileLangID = getTextWithDefault(context, R.string.url_lang_id, "en-en");
		String pageFormat = AppearanceManager.shared().getPrivacyUrlTemplateWithDefault("https://www.vendor.example/information-for-apps/%s-privacy-policy");
		String link = String.format(pageFormat, mobileLangID);

		Intent intent = new Intent(context, ImpressumActivity.class);
		intent.putExtra("url", link);
		intent.putExtra("title", context.getResources().getString(R.string.text_privacypolicy_title));
		context.startActivity(intent);

		return true;
	}

	/**
	 * Works like showPrivacyPolicy, but with the imprint template and title.
	 */
	public boolean showImprint(final Activity context)
	{
		String mobileLangID = getTextWithDefault(context, R.string.url_lang_id, "en-en");
		String pageFormat = AppearanceManager.shared().getImpressumUrlTemplateWithDefault("https://www.vendor.example/information-for-apps/%s-imprint.html");
		String link = String.format(pageFormat, mobileLangID);

		Intent intent = new Intent(context, ImpressumActivity.class);
		intent.putExtra("url", link);
		intent.putExtra("title", context.getResources().getString(R.string.text_impressum_title));
		context.startActivity(intent);

		return true;
	}	

	/**
	 * Yes starts a LogoutTask only when no properties, image or logout task is running; if one is,
	 * nothing happens and endHandler is not called from here. No reports false at once.
	 */
	public void logoutVelveBexAskUser(final Activity context, final Consumer<Boolean> endHandler)
	{
		new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.text_logout))
				.setMessage(context.getResources().getString(R.string.text_ask_user_to_logout))
				.setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
					if (!PlantPropertiesTask.isFetching() && !PlantListDownloadImagesTask.isFetching() && !LogoutTask.isFetching())
						new LogoutTask(ApplicationHandler.this, endHandler).execute();

				})
				.setNegativeButton(android.R.string.no, (dialog, whichButton) -> {
					if (endHandler != null)
						endHandler.accept(false);
				}).show();
	}

	/**
	 * Posting through executeOnMainThread lets callers on any thread use it; OK calls endHandler
	 * with null.
	 */
	public static void showSimpleOkDialog(final Activity context, final String title, final String content, final Consumer<Void> endHandler)
	{
		executeOnMainThread(() -> {
			new AlertDialog.Builder(context)
					.setTitle(title)
					.setMessage(content)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							if (endHandler != null)
								endHandler.accept(null);
						}
					}).show();
		});
	}

	/**
	 * Each change runs 500 ms later on the handler's thread. A message creates the dialog or, if
	 * one exists, replaces its text; a null message dismisses and drops it. Because of the delay,
	 * a forceDismissAnyProgressDialog inside that window runs before a pending show, which can
	 * then still create the dialog.
	 */
	public void showProgressDialog(final String msg, final Activity context)
	{
		executeOnMainThreadDelayed(() -> {
			if (msg != null && progressDialog == null)
			{
				progressDialog = new ProgressDialog(context);
				progressDialog.setTitle(null);
				progressDialog.setMessage(msg);
				progressDialog.setCanceledOnTouchOutside(true);
				progressDialog.show();
			}
			else if (msg != null && progressDialog != null)
			{
				progressDialog.setMessage(msg);
			}
			else
			{
				if (progressDialog != null)
				{
					if (progressDialog.isShowing() && progressDialog.getWindow() != null)
					{
						progressDialog.dismiss();
					}
					progressDialog = null;
					// slow down ui drawing timing for a bit
					Tools.sleep(500);
				}
			}
		}, 500);
	}

	/**
	 * Acts at once on the caller's thread, unlike showProgressDialog; synchronized only against
	 * other calls of this method.
	 */
	public synchronized void forceDismissAnyProgressDialog()
	{
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		progressDialog = null;
	}
	/**
	 * True when the calling thread's looper is the main looper; threads without a looper get
	 * false.
	 */
	public boolean isMainUIThread()
	{
		return Looper.myLooper() == Looper.getMainLooper();
	}


	private final Map<Context, ProgressDialog> progressDialogMap = new HashMap<>();

	private Thread uithread;

	public void setUIThread(Thread t)
	{
		uithread = t;
	}

}
