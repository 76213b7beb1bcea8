/*
 * Collects device parameters from a parameter XML response. parseDeviceProperty reads the stream
 * into a string through appHandler and checks it with validateResponse. It then walks the pull
 * events and builds one DeviceParameter from four attributes of each parameter start tag,
 * returning them in document order.
 */
package com.velvebex.xmlparser;

import android.content.Context;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.DeviceParameter;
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

/**
 * PlantDevicePropertyParserImpl class loads plant device properties
 * 
 */
public class PlantDevicePropertyParserImpl extends BaseXmlParser {

	/**
	 * Rebuilt on every parseDeviceProperty call.
	 */
	XmlPullParser xmlPullParser;
	/**
	 * This list is a field; each call starts it anew, so a call returns only its own parameters.
	 */
	List<DeviceParameter> deviceParamList = new ArrayList<DeviceParameter>();
	private ApplicationHandler appHandler;

	public PlantDevicePropertyParserImpl(Context context) {
		// The cast requires the application context to be a VelveBexApplication.
		appHandler = ((VelveBexApplication) context.getApplicationContext())
				.getAppHandler();
	}

	/*
	 * Parse Device Property into list
	 * 
	 * @throws AppException in case of XmlPullParserException and
	 * IOException
	 * 
	 * @see
	 * com.velvebex.xmlparser.BaseXmlParser#parseDeviceProperty(java.io.
	 * InputStream)
	 */
	@Override
	public List<DeviceParameter> parseDeviceProperty(InputStream inStream)
			throws AppException {
		// Reading and validation happen before the list is replaced, so a failure here leaves the
		// previous call's list in the field.
		String response = appHandler.getXmlSource(inStream);
		validateResponse(response);
		// The returned list is this field itself. A later call assigns a new list, so a list
		// handed out earlier keeps its contents.
		deviceParamList = new ArrayList<DeviceParameter>();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(new StringReader(response));
			int evtType = xmlPullParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {

				// if current event belongs some tag name
				String tagName = xmlPullParser.getName();
				// No START_DOCUMENT check is needed, because only START_TAG events reach the
				// attribute reads.
				if (evtType == XmlPullParser.START_TAG) {
					if ("parameter".equals(tagName)) {
						// A missing attribute gives null, which is passed to the DeviceParameter
						// constructor as is.
						String lastModified = xmlPullParser
								.getAttributeValue(null, "last-change");
						String metaValue = xmlPullParser.getAttributeValue(null,
								"meta-value");
						String paramName = xmlPullParser.getAttributeValue(
								null, "parameter-name");
						String paramValue = xmlPullParser.getAttributeValue(
								null, "parameter-value");
						DeviceParameter deviceParameter = new DeviceParameter(
								lastModified, metaValue, paramName, paramValue);
						deviceParamList.add(deviceParameter);
					}
				}
				evtType = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			// Parser and read failures surface as AppException carrying a key, without the
			// original exception.
			throw new AppException("xmlPullParserException");
		} catch (IOException e) {
			throw new AppException("xmlParserIOException");
		}
		// Elements other than parameter are ignored; a response with none returns an empty list.
		return deviceParamList;
	}

}
