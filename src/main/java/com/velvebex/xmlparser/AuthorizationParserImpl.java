/*
 * Collects the privilege names from an authorization response into a set. The raw XML is read
 * through the application handler and checked by validateResponse, which throws on error or
 * maintenance markup. It is then walked with a pull parser that keeps the text following each
 * privilege start tag.
 */
package com.velvebex.xmlparser;

import android.content.Context;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.ui.VelveBexApplication;
import com.velvebex.utilities.AppException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * To parse Authorization Service XML
 */
public class AuthorizationParserImpl extends BaseXmlParser {

	private ApplicationHandler appHandler;

	/**
	 * constructor of AuthorizationParserImpl
	 *
	 * @param context
	 */
	public AuthorizationParserImpl(Context context) {
		// The application object must be a VelveBexApplication, or this cast throws
		// ClassCastException.
		this.appHandler = ((VelveBexApplication) context
				.getApplicationContext()).getAppHandler();
	}

	@Override
	public Set<String> parseUserPriviliages(InputStream inputStream)
			throws AppException {

		try {

			String xmlSource=appHandler.getXmlSource(inputStream);
			validateResponse(xmlSource);

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(xmlSource));
			// A HashSet drops repeated privileges and keeps no document order.
			Set<String> privilages=new HashSet<String>();

			int event = parser.getEventType();
			String tagName = null;

			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					tagName = parser.getName();
					break;
				case XmlPullParser.TEXT:
					if ("privilege".equals(tagName)) {

						privilages.add(parser.getText());
						// Resetting the tag name after the first text keeps the whitespace after
						// the closing privilege tag out of the set.
						tagName=null;

					}
					break;
				}
				event = parser.next();
			}
			return privilages;
		} catch (IOException io) {
			// Only I/O and pull-parser failures are remapped here; an AppException from
			// validateResponse passes through unchanged.
			throw new AppException("xmlParserIOException");
		} catch (XmlPullParserException e) {
			throw new AppException("xmlPullParserException");
		}
	}
}
