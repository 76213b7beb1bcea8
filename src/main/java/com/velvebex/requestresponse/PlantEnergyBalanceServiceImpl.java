/*
 * Fetches energy balance graph data for a plant and a selected date. getPlantEnergyBalanceData
 * stores plant id, date and graph type in fields, then calls prepareRequestUrl with the graph
 * type, interval and total flag. The URL takes its data set name from the flag and its period from
 * the stored graph type. PlantEnergyBalanceDataParserImpl parses the response into GraphViewData
 * using that same stored type. AppExceptions reach the caller; other exceptions are swallowed and
 * leave an empty GraphViewData.
 */
package com.velvebex.requestresponse;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.User;
import com.velvebex.ui.GraphViewData;
import com.velvebex.utilities.AppConstants;
import com.velvebex.utilities.AppException;
import com.velvebex.utilities.CommonHelper;
import com.velvebex.utilities.CommonSettings;
import com.velvebex.xmlparser.IXmlParser;
import com.velvebex.xmlparser.PlantEnergyBalanceDataParserImpl;

import java.io.IOException;
import java.io.InputStream;

public class PlantEnergyBalanceServiceImpl extends BaseServiceImpl {

	private ApplicationHandler appHandler;
	private IXmlParser xmlParser = null;
	private String baseUrl = null;
	private String requestUrl = null;
	private InputStream inputStream = null;
	private String plantObjectID = null;
	private String selFullDate = null;
	private AppConstants.GraphType graphType;

	public PlantEnergyBalanceServiceImpl(ApplicationHandler appHandler) {
		this.appHandler = appHandler;
		this.baseUrl = CommonSettings.getInstance().getRestApiUrl();
	}

	@Override
	public GraphViewData getPlantEnergyBalanceData(String plantObjectId,
						String selFullDate,
						AppConstants.GraphType graphType,
						String interval,
						boolean isGraphTotal) throws AppException {
		this.plantObjectID = plantObjectId;
		this.selFullDate = selFullDate;
		// The graph type must be stored here first because the period switch in prepareRequestUrl
		// reads this field, not its own parameter.
		this.graphType = graphType;
		PlantEnergyBalanceDataParserImpl parser = null;
		// A fresh empty GraphViewData is returned when the URL is blank or when a runtime exception
		// is swallowed below.
		GraphViewData graphData =  new GraphViewData();
		try {
				// The interval and total flag go only into the URL; only the graph type is kept
				// for the parser.
				prepareRequestUrl(graphType, interval, isGraphTotal);
				if (!CommonHelper.isBlankOrNull(this.requestUrl)) {
					this.inputStream = getResponse(
										this.requestUrl, 
										"GET", 
										this.appHandler);
				parser = new PlantEnergyBalanceDataParserImpl(
						appHandler.getForegroundActivityContext());
				this.xmlParser = parser;
				// The parser gets the stored graph type, which matches the argument passed to this
				// method.
				graphData = parser.parseEnergyBalanceData(this.inputStream, this.graphType);
			}
		} catch (AppException exe) {
			// Request and parse failures reach the caller.
			throw exe;
		} catch (Exception exe) {
			// No Handling
		} finally {
			// The stream is closed on every path. A failing close throws an AppException that
			// replaces the result or any exception in flight.
			try {
				if (this.inputStream != null) {
					this.inputStream.close();
				}
			} catch (IOException e) {
				throw new AppException("xmlParserIOException");
			}
		}
		return graphData;
	}

	@Override
	public void prepareRequestUrl(AppConstants.GraphType graphType, String interval, boolean isGraphTotal)
			throws AppException {
		User currentUser = User.getInstance();
		String signature = appHandler
				.buildSignature(
						"GET",
						"data");

		// The path is data/100/<plant>/sets/<set>/<date>, where the set name depends on
		// isGraphTotal.
		StringBuilder builder = new StringBuilder();
		builder.append(baseUrl);
		builder.append("data");
		builder.append("/");
		builder.append("100");
		builder.append("/");
		builder.append(plantObjectID);
		builder.append("/");
		builder.append("sets");
		builder.append("/");
		
		//Total data in Energy Balance
		if(isGraphTotal)
		  builder.append("energybalancetotal");
		else
		  builder.append("energybalance");
		// The set name is "energybalancetotal" or "energybalance" as chosen above, and the
		// selected date follows it.
		builder.append("/");
		builder.append(selFullDate);
		builder.append("?");
		builder.append("identifier=");
		builder.append(currentUser.getIdentifier());
		builder.append("&");
		builder.append("timestamp=");
		builder.append(appHandler.getServerTimeStamp());
		builder.append("&");
		builder.append("culture=de-de");
		builder.append("&");

		// the period is taken from the stored graph type
		switch (this.graphType) {
		// The switch uses this.graphType, so if the field were still null it would throw
		// NullPointerException.
		case DAY:
			builder.append("period=");
			builder.append("day");
			break;

		case MONTH:
			builder.append("period=");
			builder.append("month");
			break;

		case YEAR:
			builder.append("period=");
			builder.append("year");
			break;
			
		case TOTAL:
			builder.append("period=");
			builder.append("infinite");
			break;

		// Any other graph type adds no period, yet the "&" below is still appended, giving
		// "culture=de-de&&interval=...".
		default:
			break;
		}
		// For YEAR, isGraphTotal false and plant "P1" the URL reads
		// "<base>data/100/P1/sets/energybalance/<date>?identifier=...&timestamp=...&culture=de-de&period=year&interval=<interval>&signature-version=100&...".
		builder.append("&");
		builder.append("interval=");
		// The interval is appended as given, without encoding. A null interval becomes the text
		// "null".
		builder.append(interval);
		builder.append("&");
		builder.append("signature-version=");
		builder.append("100");
		builder.append("&");
		builder.append("signature-method=");
		builder.append("perm");
		builder.append("&");
		builder.append("signature=");
		builder.append(signature);
		this.requestUrl = builder.toString();
	}

}
