package com.velvebex.xmlparser;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.PlantOverview;
import com.velvebex.utilities.AppException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * XML parser implementation for uploading PlantOverview Screen data.
 * 
 *
 */
public class PlantOverviewParserImpl extends BaseXmlParser {

	private ApplicationHandler appHandler;
	
	// Constructor for this class where an instance of ApplicationHandler is set
	// internally for getting Application specific context and data access, if
	// required.
	public PlantOverviewParserImpl(ApplicationHandler appHandler) {
		super();
		this.appHandler = appHandler;
	}

	// This function will parse the string input received from the server into
	// respective POJOs and return back to the client screen
	@Override
	public PlantOverview parsePlantOverview(
			InputStream plantOverviewXmlInputStream) throws AppException {

		// The whole stream is read into one string and passed to validateResponse before the pull
		// parser sees any of it. An IOException or XmlPullParserException from either stage
		// becomes a fixed error-code AppException, and the original exception is not kept.
		try {

			String xmlString = appHandler
					.getXmlSource(plantOverviewXmlInputStream);
			validateResponse(xmlString);

			PlantOverview plantOverview = new PlantOverview();

			XmlPullParserFactory pullParserFactory = XmlPullParserFactory
					.newInstance();
			pullParserFactory.setNamespaceAware(true);
			XmlPullParser parser = pullParserFactory.newPullParser();
			parser.setInput(new StringReader(xmlString));

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_TAG:
					// Only attributes are read for these three tags and their text content is
					// ignored. If a tag occurs more than once, each occurrence calls the setters
					// again with its own values.
					if ((parser.getName()).equals("channel")) {
						// set total yield measure
						String exacttotalyieldunit = parser.getAttributeValue(null,
								"unit");
						plantOverview
								.setLastDataExactTotalYieldUnit(exacttotalyieldunit);
					} else if ((parser.getName()).equals("day")) {
						// set day diff and time stamp
						String exactdayts = parser.getAttributeValue(null,
								"timestamp");
						plantOverview.setLastDataExactDayTimeStamp(exactdayts);
						String exactdaydiff = parser.getAttributeValue(null,
								"difference");
						plantOverview.setLastDataExactDayDiff(exactdaydiff);
					} else if ((parser.getName()).equals("hour")) {
						// set hour diff and time stamp
						String exacthourts = parser.getAttributeValue(null,
								"timestamp");
						plantOverview.setLastDataExactHourTimeStamp(exacthourts);
						String exacthourdiff = parser.getAttributeValue(null,
								"difference");
						plantOverview.setLastDataExactHourDiff(exacthourdiff);
					}
					break;
				default:
					break;
				}
				// The loop visits every event up to END_DOCUMENT. It never exits early, even once
				// all three tags have been seen.
				eventType = parser.next();
			}
			return plantOverview;

		} catch (IOException io) {
			// Returning error code for IO exception
			throw new AppException("xmlParserIOException");

		} catch (XmlPullParserException xe) {
			// Returning error code for Pull parse exception
			throw new AppException("xmlPullParserException");
		}
	}
}
