package com.velvebex.xmlparser;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.utilities.AppException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This is UTC parser implementation for uploading Local Data Current Date.
 * 
 *
 */
public class UtcParserImpl extends BaseXmlParser {

	private ApplicationHandler appHandler;
	// Constructor for this class where an instance of ApplicationHandler is set
	// internally for getting Application specific context and data access, if
	// required.
	public UtcParserImpl(ApplicationHandler appHandler) {
		super();
		this.appHandler = appHandler;
	}
	/**
	 * dateTime is a field, so its value survives between calls. A document with no utc text
	 * returns whatever the previous call found, or null on the first call.
	 */
	private String dateTime =null;
	@Override
	public String parseUtc(InputStream systemDateInputStream)
			throws AppException {
		// Reading and validation happen outside the try. Only pull-parser IOException and
		// XmlPullParserException are mapped to the error codes.
		String xmlString = appHandler.getXmlSource(systemDateInputStream);
		validateResponse(xmlString);
		try {
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory
					.newInstance();
			pullParserFactory.setNamespaceAware(true);
			XmlPullParser parser = pullParserFactory.newPullParser();
			parser.setInput(new StringReader(xmlString));

			int eventType = parser.getEventType();
			String tagName = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = parser.getName();
					break;
				case XmlPullParser.TEXT:
					// The constant-first equals handles tagName being null before the first start
					// tag and after an end tag, so only the text inside utc sets dateTime.
					if ("utc".equals(tagName)) {
						dateTime = parser.getText();
					}
					break;
				case XmlPullParser.END_TAG:
					tagName = null;
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
			return dateTime;
		} catch (IOException io) {
			// Returning error code for IO exception
			throw new AppException("xmlParserIOException");
		} catch (XmlPullParserException xe) {
			// Returning error code for Pull parse exception
			throw new AppException("xmlPullParserException");
		}
	}
}
