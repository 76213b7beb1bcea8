/*
 * Supplies a shared error check and a null or no-op default for every IXmlParser method, so each
 * subclass overrides only the calls it serves. Subclasses hand the raw response text to
 * validateResponse before parsing their own content. It throws an AppException carrying the
 * server's error code and message, and otherwise returns true.
 */
package com.velvebex.xmlparser;

import com.velvebex.apphandler.DeviceParameter;
import com.velvebex.apphandler.IedCredentialItem;
import com.velvebex.apphandler.LogbookEvent;
import com.velvebex.apphandler.Plant;
import com.velvebex.apphandler.PlantDevice;
import com.velvebex.apphandler.PlantForecast;
import com.velvebex.apphandler.PlantOverview;
import com.velvebex.apphandler.PlantProfile;
import com.velvebex.apphandler.PlantProperties;
import com.velvebex.ui.GraphViewData;
import com.velvebex.utilities.AppConstants;
import com.velvebex.utilities.AppException;
import com.velvebex.utilities.CommonHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Base class for all the parsers
 */
public abstract class BaseXmlParser implements IXmlParser {

	/**
	 * A no-op, so a subclass that does not override it accepts any stream without reading it.
	 */
	@Override
	public void parseAuthentication(InputStream inStream) throws AppException {
	}

	/**
	 * Method used to validate response of API
	 * 
	 * @param response
	 * @return status : true | false
	 * @throws AppException
	 */
	protected boolean validateResponse(final String response)
	throws AppException {

		// The substring test is a cheap filter, so a normal response is never parsed here; a match
		// where no code is found still returns true.
		if (response.contains("<error>")
				|| response.contains("meta-name=\"Error:")) {

			String code = "";
			String message = "";

			try {
				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(new StringReader(response));

				int event = parser.getEventType();
				boolean getMessage = false;

				// Scanning stops at the first event deeper than four levels, even if an error
				// element would follow later at a shallower depth.
				while (event != XmlPullParser.END_DOCUMENT
						&& parser.getDepth() <= 4) {

					if (event == XmlPullParser.START_TAG
							&& parser.getName().equals("error")) {
						// Code and message tags count only after an error start tag has been seen;
						// the flag is never cleared, so they may appear anywhere after it.
						getMessage = true;
					} else if (event == XmlPullParser.START_TAG
							&& parser.getName().equals("maintenance")) {
						// A maintenance element becomes the code "maintenance" with an empty
						// message, and the search ends at once.
						code = "maintenance";
						break;
					} else if (event == XmlPullParser.START_TAG
							&& parser.getName().equals("code") && getMessage) {
						code = parser.nextText();
					} else if (event == XmlPullParser.START_TAG
							&& parser.getName().equals("message") && getMessage) {
						// Reaching the message ends the scan, so a code element placed after the
						// message is never read and no exception follows.
						message = parser.nextText();
						break;
					}
					event = parser.next();
				}
			} catch (XmlPullParserException e) {
				throw new AppException("xmlPullParserException");
			} catch (IOException io) {
				throw new AppException("xmlParserIOException");
			}

			// Only a non-blank code raises an exception, with an empty message if none was read;
			// for example the code a-b-c is thrown as a_b_c.
			if (!CommonHelper.isBlankOrNull(code)) {
				//The "-" symbol in the error code is replaced by "_"
				String tempCode = code.replaceAll("-", "_");
				throw new AppException(tempCode, message);
			}
		}
		return true;
	}

	/**
	 * This and the other defaults below return null, so a caller of a parser that does not
	 * override them gets null rather than an exception.
	 */
	@Override
	public PlantOverview parsePlantOverview(InputStream inputStream)
	throws AppException {
		return null;
	}

	@Override
	public List<Plant> parsePlantList(InputStream inputStream)
	throws AppException {
		return null;
	}

	@Override
	public PlantProfile parsePlantProfile(InputStream inputStream)
	throws AppException {
		return null;
	}

	@Override
	public GraphViewData parseEnergyBalanceData(InputStream inputStream,
			AppConstants.GraphType graphType) throws AppException {
		return null;
	}

	@Override
	public LinkedHashMap<String, Float> parseYieldData(InputStream inputStream)
			throws AppException {
		return null;
	}

	@Override
	public LinkedHashMap<String, Float> parseChannelData(
			InputStream inputStream, String axesType, AppConstants.GraphType graphType)
					throws AppException {
		return null;
	}

	@Override
	public Set<String> parseUserPriviliages(InputStream inputStream)
			throws AppException {
		return null;
	}

	@Override
	public List<LogbookEvent> parseEventsList(InputStream inputStream)
			throws AppException {
		return null;
	}

	@Override
	public String parseUtc(InputStream inputStream) throws AppException {
		return null;
	}

	@Override
	public PlantProperties parsePlantProperties(InputStream inputStream)
			throws AppException {
		return null;
	}

	@Override
	public List<DeviceParameter> parseDeviceProperty(InputStream inputStream)
			throws AppException {
		return null;
	}

	@Override
	public List<PlantDevice> parsePlantDeviceList(InputStream inputStream)
			throws AppException {
		return null;
	}

	@Override
	public IedCredentialItem parseIedCredentials(InputStream inputStream)
			throws AppException {
		return null;
	}

	@Override
	public PlantForecast parsePlantForecast(InputStream inputStream)
			throws AppException {
		return null;

	}
}
