/*
 * Builds the plant's device tree from a device list XML response and returns every device in a
 * flat list. parsePlantDeviceList reads and validates the response, then walks the events. Each
 * device start tag creates a PlantDevice or a subclass chosen by its class attribute, fills it
 * from the attributes, pushes it on devHierarchie and appends it to the list. Each device end tag
 * pops it and links it to the device that is now on top as its parent. Nested devices therefore
 * appear both in the flat list and in their parent's sub-device list.
 */
package com.velvebex.xmlparser;

import android.content.Context;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.PlantDevice;
import com.velvebex.apphandler.PlantDevicePowerSocket;
import com.velvebex.apphandler.PlantDeviceSBSmartEnergy;
import com.velvebex.ui.VelveBexApplication;
import com.velvebex.utilities.AppException;
import com.velvebex.utilities.CommonSettings;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * XML Parser class for plant device
 * 
 */
public class PlantDeviceListParserImpl extends BaseXmlParser {

	/**
	 * Replaced on each parsePlantDeviceList call and used only within that call.
	 */
	XmlPullParser xmlPullParser;

	Map<String, String> storageMap = new HashMap<String, String>();

	// keeps the device ancestors
	private Stack<PlantDevice> devHierarchie = new Stack<PlantDevice>();

	private ApplicationHandler appHandler;

	/**
	 * The cast requires the application context to be a VelveBexApplication, as in the other
	 * parsers.
	 */
	public PlantDeviceListParserImpl(Context context) {
		appHandler = ((VelveBexApplication) context.getApplicationContext())
				.getAppHandler();

	}

	/*
	 * Parse Plant Device List data
	 * 
	 * @return PlantDevice List details
	 * 
	 * @throws AppException in case of XmlPullParserException and IOException
	 * 
	 * @see
	 * com.velvebex.xmlparser.BaseXmlParser#parsePlantDeviceList(java.io.
	 * InputStream)
	 */
	@Override
	public List<PlantDevice> parsePlantDeviceList(InputStream inStream)
			throws AppException {
		// Every device element, nested or not, is added here at its start tag, so a parent always
		// comes before its descendants.
		List<PlantDevice> plantDeviceList = new ArrayList<PlantDevice>();
		PlantDevice plantDevice = null;
		// Clearing the stack keeps devices left over from an earlier call that stopped with an
		// exception from becoming parents of this call's devices.
		devHierarchie.clear();

		try {
			String response = appHandler.getXmlSource(inStream);
			validateResponse(response);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(new StringReader(response));
			int evtType = xmlPullParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {

				if (evtType != XmlPullParser.START_DOCUMENT) {
					if (evtType == XmlPullParser.START_TAG) {
						if (xmlPullParser.getName().equals("device")) {
							String name = xmlPullParser.getAttributeValue(null,
									"name");
							String objectClass = xmlPullParser
									.getAttributeValue(null, "class");
							String oid = xmlPullParser.getAttributeValue(null,
									"oid");
							String serialnumber = xmlPullParser
									.getAttributeValue(null, "serialnumber");
							String startDate = xmlPullParser
									.getAttributeValue(null, "startdate");
							String typeId = xmlPullParser.getAttributeValue(
									null, "type-id");
							String iedAddress = xmlPullParser
									.getAttributeValue(null, "ied-address");

							// The class attribute is matched case-insensitively. A device without
							// one leaves objectClass null, and this call then throws
							// NullPointerException.
							if (objectClass
									.equalsIgnoreCase("POWERSOCKET")) {
								plantDevice = new PlantDevicePowerSocket();
							} else if (objectClass
									.equalsIgnoreCase("PV_INVERTER_BATTERY")) {
								plantDevice = new PlantDeviceSBSmartEnergy();
							} else {
								plantDevice = new PlantDevice();
							}
							// Pushing at the start tag keeps the innermost open device on top
							// while its children are read.
							devHierarchie.push(plantDevice);
							plantDevice.setName(name);
							plantDevice.setObjectClass(objectClass);
							plantDevice.setOid(oid);
							plantDevice.setSerialnumber(serialnumber);
							plantDevice.setTypeId(typeId);
							plantDevice.setIedAddress(iedAddress);

							// -1 is stored when the device has no startdate attribute.
							long startDateLong = -1;

							// start date is given as "dd.MM.yyyy HH:mm:ss"
							if (startDate != null) {
								// The part before the space is split on dots into day, month and
								// year, and the part after it on colons into hour, minute and
								// second. A string in another shape throws
								// ArrayIndexOutOfBoundsException or NumberFormatException, which
								// the catch blocks below do not handle.
								int year = Integer.parseInt(startDate.split(" ")[0]
										.split("\\.")[2]);
								int month = Integer.parseInt(startDate.split(" ")[0]
										.split("\\.")[1]);
								int day = Integer.parseInt(startDate.split(" ")[0]
										.split("\\.")[0]);
								int hour = Integer.parseInt(startDate.split(" ")[1]
										.split(":")[0]);
								int minute = Integer.parseInt(startDate.split(" ")[1]
										.split(":")[1]);
								int second = Integer.parseInt(startDate.split(" ")[1]
										.split(":")[2]);
								Calendar cal = Calendar.getInstance();
								// Calendar months are zero-based, so the one-based month from the
								// text is reduced by one. The time is read in the default time
								// zone of the device.
								cal.set(year, month - 1, day, hour, minute, second);
								// getInstance carries the current milliseconds, which would
								// otherwise leak into the stored time.
								cal.set(Calendar.MILLISECOND, 0);
								startDateLong = cal.getTimeInMillis();
							}

							plantDevice.setStartDate(startDateLong);

							if (objectClass
									.equalsIgnoreCase("CONSUMER")) {
								// The REST base URL and "images/100/" are joined with no separator
								// inserted, so the base URL's trailing separator decides how the
								// path is formed.
								plantDevice
										.setImageURL(String.format(
												"%simages/100/%s",
												CommonSettings.getInstance()
														.getRestApiUrl(), oid));
							}
							plantDeviceList.add(plantDevice);
						}
					} else if (evtType == XmlPullParser.END_TAG) {
						if (xmlPullParser.getName().equals("device")) {
							// Each device start pushes exactly one entry, so the pop returns the
							// device whose end tag this is.
							plantDevice = devHierarchie.pop();
							// A top-level device leaves the stack empty after the pop and gets no
							// parent.
							if (!devHierarchie.isEmpty()) {
								try {
									PlantDevice parentDevice = devHierarchie
											.peek();
									if (parentDevice != null) {
										// Links run both ways. Children are added to the parent's
										// sub-device list in the order their end tags close.
										plantDevice
												.setParentDevice(parentDevice);
										parentDevice.getSubDevices().add(
												plantDevice);
									}
								} catch (EmptyStackException e) {
									e.printStackTrace();
								}
							}
						}

					}
				}
				evtType = xmlPullParser.next();
			}
		} catch (IOException e) {
			throw new AppException("xmlParserIOException");
		} catch (XmlPullParserException e) {
			throw new AppException("xmlPullParserException");
		}

		return plantDeviceList;

	}
}
