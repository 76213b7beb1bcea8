/*
 * Turns a logbook response into a list of events, one per entry element, in document order.
 * parseEventsList drives the pull parser and passes start tags and text to two helpers. The
 * helpers share the parser, the list and the event being built through instance fields, so one
 * instance must not parse two streams at the same time.
 */
package com.velvebex.xmlparser;

import android.content.Context;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.LogbookEvent;
import com.velvebex.ui.VelveBexApplication;
import com.velvebex.utilities.AppException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class EventsListParserImpl extends BaseXmlParser {

	private XmlPullParser xmlPullParser=null;
	private List<LogbookEvent> eventsList=null;
	/**
	 * The event under construction: created at an entry start tag and added to the list at its end
	 * tag, with device and text values written into it in between.
	 */
	private LogbookEvent eventLog=null;

	private ApplicationHandler appHandler;

	/**
	 * constructor of EventsListParserImpl
	 * 
	 * @param context
	 */
	public EventsListParserImpl(Context context) {
		this.appHandler = ((VelveBexApplication) context
				.getApplicationContext()).getAppHandler();
	}

	@Override
	public List<LogbookEvent> parseEventsList(InputStream inputStream) throws AppException {

		try {

			String xmlSource = appHandler.getXmlSource(inputStream);

			//Validate response for error tag
			validateResponse(xmlSource);

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(new StringReader(xmlSource));

			int eventType =xmlPullParser.getEventType();

			String tag=null;
			
			while (eventType != XmlPullParser.END_DOCUMENT) {

				if (eventType == XmlPullParser.START_DOCUMENT) {
					// The first event after setInput is START_DOCUMENT, so each call starts a new
					// list instead of appending to the previous one.
					eventsList = new ArrayList<LogbookEvent>();
				} else if (eventType == XmlPullParser.START_TAG) {
					// The tag name stays in force until the next start tag, so text after an end
					// tag is matched against it; the whitespace check in the helper keeps that
					// formatting out.
					tag=xmlPullParser.getName();
					parseStartTagElements();
				} else if (eventType == XmlPullParser.END_TAG) {
					if ("entry".equals(xmlPullParser.getName())) {
						eventsList.add(eventLog);
						// Clearing the reference makes the next entry start a new object instead
						// of overwriting the one just added.
						eventLog = null;
					}
				} else if (eventType == XmlPullParser.TEXT) {
					parseTextTagElements(tag);
				}
				eventType = xmlPullParser.next();
			}
		} catch (IOException io) {
			throw new AppException("xmlParserIOException");
		} catch (XmlPullParserException e) {
			throw new AppException("xmlPullParserException");
		}

		return eventsList;
	}
	
	/**
	 * <p>
	 * Parse text of the current tag
	 * </p>
	 * 
	 * @param name : name of the enclosing tag
	 */
	private void parseTextTagElements(String name) {

		String text=xmlPullParser.getText();
		// Whitespace-only text is ignored as formatting; multi-line values are kept.
		if(text.trim().length() > 0){
			if (name.equals("date")) {
				eventLog.setDate(text);
			} else if (name.equals("type")) {
				eventLog.setType(text);
			} else if (name.equals("status")) {
				eventLog.setStatus(text);
			} else if (name.equals("description")) {
				eventLog.setDescription(text);
			}
		}
	}

	/**
	 * <p>
	 * Parse start tag elements
	 * </p>
	 */
	private void parseStartTagElements() {
		if (xmlPullParser.getName().equals("entry")) {
			xmlPullParser.getAttributeValue(null, "name");
			eventLog = new LogbookEvent();
		} else if (xmlPullParser.getName().equals("device")) {
			// The device name comes from the device element's name attribute, not from its text.
			String name=xmlPullParser.getAttributeValue(null, "name");
			eventLog.setDeviceName(name);
		}
	}
}
