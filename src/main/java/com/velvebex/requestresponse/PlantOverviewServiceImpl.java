/*
 * Fetches the latest energy reading for one plant from the REST API and turns the XML answer into
 * a PlantOverview. getPlantOverview first stores the plant's object ID in a field. It then calls
 * prepareRequestUrl, which combines that field with the logged-in user, the handler's signature
 * and the server timestamp to build requestUrl. The response stream from
 * BaseServiceImpl.getResponse is parsed and then closed in finally. Because the object ID, URL and
 * stream are fields, calls on one instance must not overlap.
 */
package com.velvebex.requestresponse;

import android.text.format.DateFormat;
import android.util.Log;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.Plant;
import com.velvebex.apphandler.PlantOverview;
import com.velvebex.apphandler.User;
import com.velvebex.utilities.AppException;
import com.velvebex.utilities.CommonHelper;
import com.velvebex.utilities.CommonSettings;
import com.velvebex.xmlparser.IXmlParser;
import com.velvebex.xmlparser.PlantOverviewParserImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class PlantOverviewServiceImpl extends BaseServiceImpl {

	private ApplicationHandler appHandler = null;
	private String baseUrl = null;
	private String requestUrl = null;
	private InputStream inputStream = null;
	private String plantObjectID = null;

	public PlantOverviewServiceImpl(ApplicationHandler apphandler) {
		this.appHandler = apphandler;
		baseUrl = CommonSettings.getInstance().getRestApiUrl();
	}

	@Override
	public PlantOverview getPlantOverview(Plant plant) throws AppException {

		PlantOverview plantOverview = null;
		// prepareRequestUrl reads the ID from this field, so it must be set before the URL is
		// built.
		plantObjectID = plant.getObjectID();
		try {
			prepareRequestUrl();
			// If the URL is blank, no request is sent and null is returned.
			if (!CommonHelper.isBlankOrNull(requestUrl)) {
				inputStream = super.getResponse(requestUrl, "GET",
						appHandler);
				IXmlParser xmlParser = new PlantOverviewParserImpl(appHandler);
				try {
					plantOverview = xmlParser.parsePlantOverview(inputStream);
				} catch (AppException ae) {
					Log.e("XMLParser", "Error parsing answer for plant '"
							+ plant.getPlantName() + "'. Exception "
							+ ae.toString());
					ae.printStackTrace();
					// A parse error is logged and replaced by an empty overview, so the caller
					// gets an object rather than the exception; exceptions from the request itself
					// still reach the caller.
					plantOverview = new PlantOverview();
				}
			}
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
				throw new AppException("xmlParserIOException");
			}
		}

		return plantOverview;
	}

	@Override
	public void prepareRequestUrl() throws AppException {
		User loggedInUser = User.getInstance();
		String signature = appHandler.buildSignature("GET",
				"data");
		String createdDate = loggedInUser.getCreatedDate();
		String strXmlFeedFormat = "yyyy-MM-dd";
		// The user's created date is formatted as four-digit year, month and day, and becomes the
		// last path segment of the data URL.
		String xmlFeedDate = (String) DateFormat.format(strXmlFeedFormat,
				new Date(createdDate));

		// This gives base + "data/100/<objectID>/Energy.AutoDetect/<date>", followed by a query
		// that asks for kWh units and the lastdataexact view.
		requestUrl = baseUrl + "data" + "/"
				+ "100" + "/" + plantObjectID
				+ "/" + "Energy.AutoDetect" + "/"
				+ xmlFeedDate;

		requestUrl = requestUrl + "?culture=en-us" + "&unit=kWh"
				+ "&view=" + "lastdataexact" + "&timestamp="
				+ appHandler.getServerTimeStamp() + "&identifier="
				+ loggedInUser.getIdentifier() + "&signature-method="
				+ "perm" + "&signature-version="
				+ "100" + "&signature="
				+ signature;
	}

}
