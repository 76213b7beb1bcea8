/*
 * Fetches the parameter view of one device in a plant. getPlantDeviceProperty stores the plant and
 * device ids, prepareRequestUrl builds a signed GET URL with view=parameter, and
 * PlantDevicePropertyParserImpl parses the response into DeviceParameter entries. AppExceptions
 * reach the caller, any other exception leaves the empty list, and the stream is closed in a
 * finally block.
 */
package com.velvebex.requestresponse;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.DeviceParameter;
import com.velvebex.apphandler.User;
import com.velvebex.utilities.AppException;
import com.velvebex.utilities.CommonHelper;
import com.velvebex.utilities.CommonSettings;
import com.velvebex.xmlparser.PlantDevicePropertyParserImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PlantDevicePropertyServiceImpl extends BaseServiceImpl {

	private ApplicationHandler appHandler;
	private String baseUrl = null;
	private String requestUrl = null;
	private InputStream inputStream = null;
	private String plantObjectID = null;
	private String deviceObjectID = null;

	public PlantDevicePropertyServiceImpl(ApplicationHandler appHandler) {
		this.appHandler = appHandler;
		this.baseUrl = CommonSettings.getInstance().getRestApiUrl();
	}

	@Override
	public List<DeviceParameter> getPlantDeviceProperty(String plantObjId,
			String devObjId) throws AppException {
		this.plantObjectID = plantObjId;
		// Both ids are read from fields by prepareRequestUrl, so they are assigned before it is
		// called.
		this.deviceObjectID = devObjId;
		PlantDevicePropertyParserImpl parser = null;
		// Returned empty when the URL is blank or when a runtime exception is swallowed below.
		List<DeviceParameter> deviceProperties = new ArrayList<DeviceParameter>();
		try {
			prepareRequestUrl();
			if (!CommonHelper.isBlankOrNull(this.requestUrl)) {
				this.inputStream = super
						.getResponse(this.requestUrl,
								"GET",
								appHandler);
				parser = new PlantDevicePropertyParserImpl(
						appHandler.getForegroundActivityContext());
				deviceProperties = parser.parseDeviceProperty(this.inputStream);

			}
		} catch (AppException exe) {
			// Request and parse failures reach the caller.
			throw exe;
		} catch (Exception exe) {
			// No Handling
		} finally {
			// Closing runs on every path. An IOException here surfaces as an AppException and
			// replaces the returned list.
			try {
				if (this.inputStream != null) {
					this.inputStream.close();
				}
			} catch (IOException e) {
				throw new AppException("xmlParserIOException");
			}
		}
		return deviceProperties;
	}

	@Override
	public void prepareRequestUrl() throws AppException {
		User currentUser = User.getInstance();
		// The signature uses resource "device", the same as the device list request, even though
		// this URL adds a device segment and a view parameter.
		String signature = this.appHandler.buildSignature(
				"GET", "device");
		
		// Plant "P1" and device "D2" give
		// "<base>device/100/P1/D2?view=parameter&timestamp=...&identifier=...". Unlike the other
		// requests, no culture parameter is sent.
		this.requestUrl = baseUrl + "device" + "/100/" + this.plantObjectID
						+ "/" + this.deviceObjectID + "?" 
						+ "view=parameter&" + "timestamp=" + appHandler.getServerTimeStamp()
						+ "&" + "identifier=" + currentUser.getIdentifier()
						+ "&" + "signature-method=perm&" + "signature-version=100&"
						+ "signature=" + signature;
	}
}
