/*
 * Fetches the values of one device channel for a selected date as an insertion-ordered map of keys
 * to floats. getPlantDeviceChannelData copies its arguments into fields, prepareRequestUrl builds
 * the signed GET URL from those fields, and the response stream goes to
 * PlantDeviceChannelDataParserImpl together with the channel and graph type. AppExceptions
 * propagate, any other exception leaves the empty map, and the stream is closed in a finally
 * block.
 */
package com.velvebex.requestresponse;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.User;
import com.velvebex.utilities.AppConstants;
import com.velvebex.utilities.AppException;
import com.velvebex.utilities.CommonHelper;
import com.velvebex.utilities.CommonSettings;
import com.velvebex.xmlparser.PlantDeviceChannelDataParserImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;

public class PlantDeviceChannelServiceImpl extends BaseServiceImpl {

	private ApplicationHandler appHandler;
	private String baseUrl = null;
	private String requestUrl = null;
	private InputStream inputStream = null;
	private String plantObjectID = null;
	private String deviceObjectID = null;
	private String channel;
	private String selFullDate = null;

	public PlantDeviceChannelServiceImpl(ApplicationHandler appHandler) {
		this.appHandler = appHandler;
		this.baseUrl = CommonSettings.getInstance().getRestApiUrl();
	}

	@Override
	public LinkedHashMap<String, Float> getPlantDeviceChannelData(String plantObjId,
							String devObjId,
							String channel,
							AppConstants.GraphType type,
							String selFullDate	) throws AppException {
		this.plantObjectID = plantObjId;
		this.deviceObjectID = devObjId;
		this.channel = channel;
		// prepareRequestUrl reads these four fields rather than parameters, so they must be
		// assigned before it runs.
		this.selFullDate = selFullDate;
		
		PlantDeviceChannelDataParserImpl parser = null;
		// Returned as is, still empty, when the URL is blank or when a runtime exception is
		// swallowed below.
		LinkedHashMap<String, Float> channelDataList = new LinkedHashMap<String, Float>();
		try {
			prepareRequestUrl();
			if (!CommonHelper.isBlankOrNull(this.requestUrl)) {
				this.inputStream = super.getResponse(
						this.requestUrl,
						"GET",
						this.appHandler);
				parser = new PlantDeviceChannelDataParserImpl(
						appHandler.getForegroundActivityContext());
				// The graph type is passed only to the parser and does not appear in the URL.
				channelDataList = parser
						.parseChannelData(this.inputStream, channel, type);
			}
		} catch (AppException exe) {
			// Request and parse failures reach the caller.
			throw exe;
		} catch (Exception exe) {
			// No Handling
		} finally {
			// An IOException from close becomes an AppException. Being thrown from finally, it
			// replaces both the return value and any AppException already on its way out.
			try {
				if (this.inputStream != null) {
					this.inputStream.close();
				}
			} catch (IOException e) {
				throw new AppException("xmlParserIOException");
			}
		}

		return channelDataList;
	}

	@Override
	public void prepareRequestUrl() throws AppException {
		StringBuilder sb = null;

		User currentUser = User.getInstance();
		String signature = null;
		signature = this.appHandler.buildSignature(
				"GET", "data");
		
		// Path is data/100/<plant>/<device>/<channel>/<date>, so plant "P1", device "D2" and
		// channel "C3" give "<base>data/100/P1/D2/C3/<date>?identifier=...". A null field is
		// appended by StringBuilder as the text "null".
		sb = new StringBuilder();
		sb.append(this.baseUrl);
		sb.append("data");
		sb.append("/");
		sb.append("100");
		sb.append("/");
		sb.append(this.plantObjectID);
		sb.append("/");
		sb.append(this.deviceObjectID);
		sb.append("/");
		sb.append(this.channel);
		sb.append("/");
		sb.append(this.selFullDate);
		sb.append("?");
		sb.append("identifier=");
		sb.append(currentUser.getIdentifier());
		sb.append("&");
		sb.append("timestamp=");
		sb.append(this.appHandler.getServerTimeStamp());
		sb.append("&");
		// The culture here is de-de, while the credential and forecast requests send en-us.
		sb.append("culture=de-de");
		sb.append("&");
		sb.append("signature-version=");
		sb.append("100");
		sb.append("&");
		sb.append("signature-method=");
		sb.append("perm");
		sb.append("&");
		sb.append("signature=");
		sb.append(signature);

		this.requestUrl = sb.toString();
	}
}
