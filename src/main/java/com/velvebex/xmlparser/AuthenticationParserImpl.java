package com.velvebex.xmlparser;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.User;
import com.velvebex.utilities.AppException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * To parse user authentication xml
 */
public class AuthenticationParserImpl extends BaseXmlParser {

	private ApplicationHandler appHandler;

	/**
	 * constructor of AuthenticationParserImpl
	 * 
	 * @param appHandler
	 */
	public AuthenticationParserImpl(ApplicationHandler appHandler) {
		this.appHandler = appHandler;
	}

	/**
	 * To parse user authentication xml.
	 * 
	 * @param inStream
	 * @throws AppException
	 */
	@Override
	public void parseAuthentication(InputStream inStream) throws AppException {

		User user = User.getInstance();
		String xmlSource = appHandler.getXmlSource(inStream);
		// An error response throws AppException here, so the user is never updated from it.
		validateResponse(xmlSource);

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(xmlSource));

			int event = parser.getEventType();
			String tagName = null;
			String text = null;

			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {

				case XmlPullParser.START_TAG:
					tagName = parser.getName();
					text = null;
					String attValue=null;
					if (tagName.equals("service")) {

						String creationDate = parser.getAttributeValue(null,
								"creation-date");
						// Date(String) throws IllegalArgumentException for text it cannot parse or a
						// missing attribute; the catch below turns that into an AppException.
						Date tempDate = new Date(creationDate);
						appHandler.setServerTimeStamp(tempDate);
						user.setCreatedDate(creationDate);

					}else if(tagName.equals("authentication")){
						// A missing attribute returns null, and that null overwrites the stored
						// identifier or key.
						attValue=parser.getAttributeValue(null,"identifier");
						user.setIdentifier(attValue);
						attValue=parser.getAttributeValue(null,"key");
						user.setKey(attValue);
					}
					break;

				case XmlPullParser.TEXT:
					// Holds the text of the current element; each start tag clears it, so an empty
					// identifier or key element gives null.
					text = parser.getText();
					break;

				case XmlPullParser.END_TAG:

					tagName = parser.getName();

					// Identifier and key may also come as element text
					if ("identifier".equals(tagName)) {
						user.setIdentifier(text);
					}else if("key".equals(tagName)){
						user.setKey(text);
					}
					break;

				}
				event = parser.next();
			}
		} catch (IOException io) {
			// I/O, pull-parser and creation-date failures all surface as AppException message keys.
			throw new AppException("xmlParserIOException");
		} catch (XmlPullParserException e) {
			throw new AppException("xmlPullParserException");
		} catch (IllegalArgumentException e) {
			throw new AppException("xmlPullParserException");
		}
	}
}
