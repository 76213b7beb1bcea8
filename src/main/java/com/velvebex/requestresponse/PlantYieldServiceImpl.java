/*
 * Fetches chart yield data for one plant over a day, month, year or total period and returns it as
 * an ordered map from label to value. The plant, date and GraphType are fixed at construction.
 * prepareRequestUrl joins the data path, a period segment chosen by the graph type, and the signed
 * query. getYieldData sends the request, parses it with YieldDataParserImpl and records a
 * 15-minute time gap on the handler. An empty day result triggers a second request for hourly data
 * with a 60-minute gap, and the fifteenTag flag carries that choice between the two methods.
 */
package com.velvebex.requestresponse;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.Plant;
import com.velvebex.apphandler.User;
import com.velvebex.utilities.AppConstants;
import com.velvebex.utilities.AppConstants.GraphType;
import com.velvebex.utilities.AppException;
import com.velvebex.utilities.CommonSettings;
import com.velvebex.xmlparser.IXmlParser;
import com.velvebex.xmlparser.YieldDataParserImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;

public class PlantYieldServiceImpl extends BaseServiceImpl {
	private ApplicationHandler appHandler = null;
	private String baseUrl = null;
	private String requestUrl = null;
	private Plant plant;
	private String selFullDate;
	private GraphType graphType;
	/**
	 * Starts true; once getYieldData clears it, every later day URL built by this instance asks
	 * for hourly data.
	 */
	private boolean fifteenTag = true;

	public PlantYieldServiceImpl(Plant plant, String selFullDate,
			GraphType graphType, ApplicationHandler appHandler) {
		this.appHandler = appHandler;
		this.plant = plant;
		this.selFullDate = selFullDate;
		this.graphType = graphType;
		baseUrl = CommonSettings.getInstance().getRestApiUrl();
	}

	@Override
	public void prepareRequestUrl() throws AppException {
		User loggedInUser = User.getInstance();
		String signature = appHandler.buildSignature("GET",
				"data");
		StringBuilder urlBuilder = new StringBuilder();
		StringBuilder queryBuilder = new StringBuilder();
		StringBuilder channelBuilder = new StringBuilder();

		urlBuilder.append(baseUrl).append("data").append("/")
				.append("100").append("/").append(plant.getObjectID())
				.append("/");
		// Begins with "&" because each period segment below ends with "?culture=de-de", so these
		// parameters continue that query.
		queryBuilder.append("&").append("timestamp=")
				.append(appHandler.getServerTimeStamp()).append("&")
				.append("identifier=").append(loggedInUser.getIdentifier()).append("&")
				.append("signature-method=").append("perm").append("&")
				.append("signature-version=").append("100").append("&").append("signature=")
				.append(signature);

		// Appending an empty string leaves the builder empty, so the switch supplies the whole
		// segment.
		channelBuilder.append("");

		// DAY gives e.g. base + "data/100/<id>/" + REQ_DAY_15 +
		// "/<date>?culture=de-de&timestamp=…&signature=…".
		switch (graphType) {
		case DAY:
			if (fifteenTag) {
				// REQ_DAY_15 requests 15-minute readings; the REQ_DAY branch below is taken once
				// fifteenTag is false.
				channelBuilder.append(AppConstants.REQ_DAY_15);
				channelBuilder.append("/");
				channelBuilder.append(selFullDate);
				channelBuilder.append("?");
				channelBuilder.append("culture=de-de");

			} else {
				channelBuilder.append(AppConstants.REQ_DAY);
				channelBuilder.append("/");
				channelBuilder.append(selFullDate);
				channelBuilder.append("?");
				channelBuilder.append("culture=de-de");
			}
			break;
		case MONTH:
			channelBuilder.append("overview-month-total");
			channelBuilder.append("/");
			channelBuilder.append(selFullDate);
			channelBuilder.append("?");
			channelBuilder.append("culture=de-de");
			break;
		case YEAR:
			channelBuilder.append("overview-year-total");
			channelBuilder.append("/");
			channelBuilder.append(selFullDate);
			channelBuilder.append("?");
			channelBuilder.append("culture=de-de");
			break;
		// TOTAL asks for yearly kWh values over an infinite period under the Energy.AutoDetect
		// channel.
		case TOTAL:
			channelBuilder.append("Energy.AutoDetect");
			channelBuilder.append("/");
			channelBuilder.append(selFullDate);
			channelBuilder.append("?");
			channelBuilder.append("culture=de-de");
			channelBuilder.append("&period=infinite");
			channelBuilder.append("&interval=year");
			channelBuilder.append("&unit=kWh");
			break;
		default:
			break;
		}
		// The order matters: the path comes first, then the segment that opens the query with "?",
		// then the "&"-prefixed parameters.
		requestUrl = urlBuilder.toString() + channelBuilder.toString()
				+ queryBuilder.toString();
	}

	@Override
	public LinkedHashMap<String, Float> getYieldData() throws AppException {
		LinkedHashMap<String, Float> yieldMap = null;
		InputStream yieldInStream = null;

		try {
			prepareRequestUrl();
			yieldInStream = getResponse(requestUrl, "GET", appHandler);

			IXmlParser xmlParser = new YieldDataParserImpl(graphType,
					appHandler);
			yieldMap = xmlParser.parseYieldData(yieldInStream);

			// This is set before the emptiness check so that a successful first request reports
			// 15-minute spacing; the retry overwrites it with 60.
			appHandler.setYieldTimeGap(15.0F);

			// No 15-minute data for a day view: retry with hourly data
			if ((graphType.equals(GraphType.DAY) || graphType
					.equals(GraphType.MULTI))
					&& (yieldMap == null || yieldMap.isEmpty())) {
				// Cleared before rebuilding the URL so that prepareRequestUrl picks REQ_DAY; the
				// same parser instance then reads the second stream.
				fifteenTag = false;
				appHandler.setYieldTimeGap(60.0F);
				prepareRequestUrl();
				yieldInStream = getResponse(requestUrl, "GET",
						appHandler);
				yieldMap = xmlParser.parseYieldData(yieldInStream);
			}
		} finally {
			try {
				if (yieldInStream != null)
					yieldInStream.close();
			} catch (IOException e) {
				throw new AppException("xmlParserIOException");
			}
		}
		// The map may be null or empty when the hourly retry also returns nothing.
		return yieldMap;
	}
}
