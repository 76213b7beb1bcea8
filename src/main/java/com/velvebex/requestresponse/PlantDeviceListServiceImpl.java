/*
 * Fetches the device list of one plant. getPlantDeviceList stores the plant id, prepareRequestUrl
 * builds a signed GET URL on API version 110, and PlantDeviceListParserImpl turns the response
 * into PlantDevice items. Every exception inside the try, AppException included, is only logged,
 * and the caller then receives an empty list. The one AppException that can escape comes from a
 * failing close of the stream.
 */
package com.velvebex.requestresponse;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.PlantDevice;
import com.velvebex.apphandler.User;
import com.velvebex.utilities.AppException;
import com.velvebex.utilities.CommonHelper;
import com.velvebex.utilities.CommonSettings;
import com.velvebex.xmlparser.PlantDeviceListParserImpl;

import de.telnevio.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PlantDeviceListServiceImpl extends BaseServiceImpl {

	private ApplicationHandler appHandler;
	private String baseUrl = null;
	private String requestUrl = null;
	private InputStream inputStream = null;
	private String plantObjectID = null;
	private static final boolean USING_DEVICE_HIERARCHY = true;

	public PlantDeviceListServiceImpl(ApplicationHandler appHandler) {
		this.appHandler = appHandler;
		this.baseUrl = CommonSettings.getInstance().getRestApiUrl();

	}

	@Override
	public List<PlantDevice> getPlantDeviceList(String plantObjId, String plantName) throws AppException {
		this.plantObjectID = plantObjId;
		// Starting with an empty list means a blank URL or a logged failure yields an empty list
		// rather than null.
		List<PlantDevice> deviceList = new ArrayList<PlantDevice>();
		PlantDeviceListParserImpl parser = null;
		try {
			prepareRequestUrl();
			if (!CommonHelper.isBlankOrNull(this.requestUrl)) {
				this.inputStream = getResponse(this.requestUrl,
						"GET", appHandler);
				parser = new PlantDeviceListParserImpl(
						appHandler.getForegroundActivityContext());
				deviceList = parser.parsePlantDeviceList(this.inputStream);
			}
		} catch (Exception exe) {
			// The catch takes Exception, so AppExceptions from getResponse or the parser also stop
			// here instead of reaching the caller.
			Logger.d(getClass().getName(),
					"Exception while parsing device list: " + exe);
		} finally {
			try {
				if (this.inputStream != null) {
					this.inputStream.close();
				}
			} catch (IOException e) {
				throw new AppException("xmlParserIOException");
			}
		}
		return deviceList;
	}

	@Override
	public void prepareRequestUrl() throws AppException {
		User currentUser = User.getInstance();
		String signature = appHandler.buildSignature(
				"GET", "device");
		// hierarchical device list (version 110)
		this.requestUrl = String.format("%s%s/%d/%s",
										this.baseUrl,
										"device",
										110,
										this.plantObjectID);
		// The format step yields the base URL followed by "device/110/<plantObjectID>", for
		// example "device/110/P1". This line adds the query, whose signature was built for GET and
		// "device", the same pair the version 100 property request uses.
		this.requestUrl = this.requestUrl + "?"
					+ "identifier=" + currentUser.getIdentifier() + "&"
					+ "timestamp=" + appHandler.getServerTimeStamp() + "&"
					+ "culture=de-de&signature-version=100&signature-method=perm&signature=" + signature;

	}
}
