/*
 * Turns an energy balance XML response into GraphViewData for one graph period.
 * parseEnergyBalanceData reads the stream into a string through the ApplicationHandler and
 * validates it. It stores a new pull parser in the xmlPullParser field and passes control to one
 * per-period walker, which reads from that field. The public year and total walkers therefore
 * depend on an earlier parseEnergyBalanceData call having set the field. Each walker reads one
 * attribute per energy type name from the period elements, converts it with
 * CommonHelper.calculateValueToWh using the latest unit, clamps negatives to zero and stores it by
 * energy type and timestamp.
 */
package com.velvebex.xmlparser;

import android.content.Context;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.ui.GraphViewData;
import com.velvebex.ui.VelveBexApplication;
import com.velvebex.utilities.AppConstants;
import com.velvebex.utilities.AppException;
import com.velvebex.utilities.CommonHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PlantEnergyBalanceDataParserImpl extends BaseXmlParser {

	private XmlPullParser xmlPullParser;
	private GraphViewData energyBalanceData = null;
	/**
	 * Attribute names read from the detail elements (fifteen or hour, day, month, year). There are
	 * nine names, including feed-in-limitation, which the total list lacks.
	 */
	ArrayList<String> energyTypes = new ArrayList<String>(Arrays.asList(
			"battery-charging", "battery-discharging", "direct-consumption",
			"external-supply", "feed-in", "feed-in-limitation",
			"pv-generation", "self-consumption", "self-supply"));
	/**
	 * Attribute names read from the total-level period element once an energybalancetotal tag has
	 * been seen. There are twelve names, adding total-consumption and the autarky,
	 * direct-consumption and self-consumption rates, and they go through the same Wh conversion as
	 * the energies.
	 */
	ArrayList<String> energyTypesTotal = new ArrayList<String>(Arrays.asList(
			"autarky-rate", "battery-charging", "battery-discharging",
			"total-consumption", "direct-consumption", "external-supply",
			"feed-in", "pv-generation", "direct-consumption-rate",
			"self-consumption-rate", "self-consumption", "self-supply"));
    private ApplicationHandler appHandler;

	public PlantEnergyBalanceDataParserImpl(Context context){
		// The context's application object must be a VelveBexApplication, otherwise the cast
		// throws ClassCastException. The handler is kept only for reading response streams.
		appHandler = ((VelveBexApplication) context.getApplicationContext()).getAppHandler();
	}
	
	/*
	 * Method to parse EnergyBalanceData
	 */
	@Override
	public GraphViewData parseEnergyBalanceData(InputStream inStream, AppConstants.GraphType graphType) throws AppException {
		// The whole response is read into a string first, so validateResponse can inspect it
		// before a pull parser is created over a StringReader.
		String xmlSource = appHandler.getXmlSource(inStream);
		validateResponse(xmlSource);
		try {
			// Only the message key of a parser creation failure reaches the caller, as an
			// AppException.
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(new StringReader(xmlSource));
		} catch (XmlPullParserException e) {
			throw new AppException("xmlPullParserException");
		}

		// The choice of walker fixes which elements count as totals and which as detail; MULTI
		// reuses the day walker, so it yields the same series as DAY.
		switch (graphType) {
		case DAY:
			energyBalanceData = parseDayYieldData();
			break;
		case MONTH:
			energyBalanceData = parseMonthYieldData();
			break;
		case YEAR:
			energyBalanceData = parseYearYieldData();
			break;
		case TOTAL:
			energyBalanceData = parseTotalYieldData();
			break;
		case MULTI:
			energyBalanceData = parseDayYieldData();
			break;
		// A graph type not listed leaves the energyBalanceData field as it was, so the previous
		// result of this instance is returned, or null if there is none.
		default:
			break;
		}
		return energyBalanceData;
	}

	/*
	 * Method to parse Day yield data
	 */
	private GraphViewData parseDayYieldData() throws AppException {

		// totalLevel becomes true at the first energybalancetotal tag and stays true to the end of
		// the document. unitName follows the most recent energybalance or energybalancetotal tag
		// and is null until one is seen.
		GraphViewData data = new GraphViewData();
		boolean totalLevel = false;
		String unitName = null;
		try {
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					String tag = xmlPullParser.getName();
					if (tag != null && tag.equals("energybalance")) {
						unitName = xmlPullParser.getAttributeValue(null, "unit");
					} else if (tag != null && tag.equals("energybalancetotal")) {
						unitName = xmlPullParser.getAttributeValue(null, "unit");
						totalLevel = true;
					} else if (tag != null && tag.equals("day")) {
						// A day element met before any energybalancetotal tag is skipped. After
						// that tag, each total attribute present is stored under the day's
						// timestamp.
						String timeStamp = xmlPullParser.getAttributeValue(null, "timestamp");
						if (totalLevel) {
							for (Iterator<String> iterator = energyTypesTotal.iterator(); iterator.hasNext();) {
								String strEnergyType = iterator.next();
								Float value = 0.0f;
								String strValue = xmlPullParser.getAttributeValue(null, strEnergyType);
								if (strValue != null) {
									// Commas are turned into points first, so "1,5" parses as 1.5.
									// A malformed number throws NumberFormatException, which is
									// not caught in this method.
									value = Float.parseFloat(strValue.replace(",", "."));
									value = CommonHelper.calculateValueToWh(value,unitName);
									// The clamp runs after conversion, so a reading such as "-0,3"
									// is stored as 0.
									if (value < 0) {
										value = 0.0f;
									}
									// Only attributes present on the element are stored, so a
									// missing type leaves no point for that timestamp instead of a
									// zero.
									data.put(strEnergyType, timeStamp, value);
								}
							}
						}
					} else if ("fifteen".equals(tag) || "hour".equals(tag)) {
						// Detail elements are read whether or not the total tag was seen, with the
						// nine-name list and the same parse, convert and clamp steps.
						String timeStamp = xmlPullParser.getAttributeValue(null, "timestamp");
						for (Iterator<String> iterator = energyTypes.iterator(); iterator.hasNext();) {
							String strEnergyType = iterator.next();
							Float value = 0.0f;
							String strValue = xmlPullParser.getAttributeValue(null, strEnergyType);
							if (strValue != null) {
								value = Float.parseFloat(strValue.replace(",", "."));
								value = CommonHelper.calculateValueToWh(value,unitName);
								if (value < 0) {
									value = 0.0f;
								}
								data.put(strEnergyType, timeStamp, value);
							}
						}
					}
					break;
				}
				eventType = xmlPullParser.next();
			}
			return data;
		} catch (IOException e) {
			// I/O and pull parser errors during the walk become AppException carrying only a fixed
			// message key.
			throw new AppException("xmlParserIOException");
		} catch (XmlPullParserException e) {
			throw new AppException("xmlPullParserException");
		}
	}
	

	/*
	 * Method to parse Month yield data
	 */
	private GraphViewData parseMonthYieldData() throws AppException {

		// Same walk as the day walker, with month as the total element and day as the detail
		// element.
		GraphViewData data = new GraphViewData();
		boolean totalLevel = false;
		String unitName = null;
		try {
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					String tag = xmlPullParser.getName();
					if (tag != null && tag.equals("energybalance")) {
						unitName = xmlPullParser.getAttributeValue(null, "unit");
					} else if (tag != null && tag.equals("energybalancetotal")) {
						unitName = xmlPullParser.getAttributeValue(null, "unit");
						totalLevel = true;
					} else if (tag != null && tag.equals("month")) {
						// Month totals are read only after an energybalancetotal tag, as in the
						// day walker.
						String timeStamp = xmlPullParser.getAttributeValue(null, "timestamp");
						if (totalLevel) {
							for (Iterator<String> iterator = energyTypesTotal.iterator(); iterator.hasNext();) {
								String strEnergyType = iterator.next();
								Float value = 0.0f;
								String strValue = xmlPullParser.getAttributeValue(null, strEnergyType);
								if (strValue != null) {
									value = Float.parseFloat(strValue.replace(",", "."));
									value = CommonHelper.calculateValueToWh(value,unitName);
									if (value < 0) {
										value = 0.0f;
									}
									data.put(strEnergyType, timeStamp, value);
								}
							}
						}
					} else if (tag != null && tag.equals("day")) {
						String timeStamp = xmlPullParser.getAttributeValue(null, "timestamp");
						for (Iterator<String> iterator = energyTypes.iterator(); iterator.hasNext();) {
							String strEnergyType = iterator.next();
							Float value = 0.0f;
							String strValue = xmlPullParser.getAttributeValue(null, strEnergyType);
							if (strValue != null) {
								value = Float.parseFloat(strValue.replace(",", "."));
								value = CommonHelper.calculateValueToWh(value,unitName);
								if (value < 0) {
									value = 0.0f;
								}
							}
							// Unlike the totals, every detail type is stored for each day element,
							// with 0 when the attribute is absent, so every day has a point in all
							// nine series.
							data.put(strEnergyType, timeStamp, value);
						}
					}
					break;
				}
				eventType = xmlPullParser.next();
			}
			return data;
		} catch (IOException e) {
			throw new AppException("xmlParserIOException");
		} catch (XmlPullParserException e) {
			throw new AppException("xmlPullParserException");
		}
	}

	/*
	 * Method to parse Year yield data
	 */
	public GraphViewData parseYearYieldData() throws AppException {

		// Same walk with year as the total element and month as the detail element. Because it is
		// public, it relies on xmlPullParser having been set by parseEnergyBalanceData.
		GraphViewData data = new GraphViewData();
		boolean totalLevel = false;
		String unitName = null;
		try {
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					String tag = xmlPullParser.getName();
					if (tag != null && tag.equals("energybalance")) {
						unitName = xmlPullParser.getAttributeValue(null, "unit");
					} else if (tag != null
							&& tag.equals("energybalancetotal")) {
						unitName = xmlPullParser.getAttributeValue(null, "unit");
						totalLevel = true;
					} else if (tag != null && tag.equals("year")) {
						String timeStamp = xmlPullParser.getAttributeValue(null, "timestamp");

						if (totalLevel) {
							Iterator<String> iterator = energyTypesTotal
									.iterator();
							while (iterator.hasNext()) {
								Float value = 0.0f;
								String strEnergyType = iterator.next();
								String strValue = xmlPullParser
										.getAttributeValue(null, strEnergyType);

								if (strValue != null) {
									value = Float.parseFloat(strValue.replace(
											",", "."));
									value = CommonHelper.calculateValueToWh(value,
											unitName);
									if (value < 0)
										value = 0.0f;
									data.put(strEnergyType, timeStamp, value);
								}
							}

						}
					} else if (tag != null && tag.equals("month")) {
						String timeStamp = xmlPullParser.getAttributeValue(null, "timestamp");
						Iterator<String> iterator = energyTypes.iterator();
						while (iterator.hasNext()) {
							Float value = 0.0f;
							String strEnergyType = iterator.next();
							String strValue = xmlPullParser.getAttributeValue(null, strEnergyType);
							if (strValue != null) {
								value = Float.parseFloat(strValue.replace(",", "."));
								value = CommonHelper.calculateValueToWh(value,
										unitName);
								if (value < 0)
									value = 0.0f;
							}
							// As in the month walker, an absent attribute still produces a zero
							// point for that month.
							data.put(strEnergyType, timeStamp, value);
						}

					}
					break;
				}
				eventType = xmlPullParser.next();
			}
			return data;
		} catch (IOException e) {
			throw new AppException("xmlParserIOException");
		} catch (XmlPullParserException e) {
			throw new AppException("xmlPullParserException");
		}
	}

	/*
	 * Method to parse Total yield data
	 */
	public GraphViewData parseTotalYieldData() throws AppException {

		// The infinite element carries the totals and the year elements carry the detail. The walk
		// relies on xmlPullParser having been set by parseEnergyBalanceData.
		GraphViewData data = new GraphViewData();
		boolean totalLevel = false;
		String unitName = null;
		try {
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					String tag = xmlPullParser.getName();
					if (tag != null && tag.equals("energybalance")) {
						unitName = xmlPullParser.getAttributeValue(null, "unit");
					} else if (tag != null
							&& tag.equals("energybalancetotal")) {
						unitName = xmlPullParser.getAttributeValue(null, "unit");
						totalLevel = true;
					} else if (tag != null && tag.equals("infinite")) {
						xmlPullParser.getAttributeValue(null, "timestamp");

						if (totalLevel) {
							Iterator<String> iterator = energyTypesTotal
									.iterator();
							while (iterator.hasNext()) {
								Float value = 0.0f;
								String strEnergyType = iterator.next();
								String strValue = xmlPullParser
										.getAttributeValue(null, strEnergyType);

								if (strValue != null) {
									value = Float.parseFloat(strValue.replace(",", "."));
									value = CommonHelper.calculateValueToWh(value, unitName);
									if (value < 0)
										value = 0.0f;
									// Totals are keyed by the literal "Total" rather than a
									// timestamp, so the whole span forms a single point per energy
									// type.
									data.put(strEnergyType, "Total", value);
								}
							}

						}
					} else if (tag != null && tag.equals("year")) {
						String timeStamp = xmlPullParser.getAttributeValue(null,
								"timestamp");
						Iterator<String> iterator = energyTypes
								.iterator();
						while (iterator.hasNext()) {
							Float value = 0.0f;
							String strEnergyType = iterator.next();
							String strValue = xmlPullParser.getAttributeValue(
									null, strEnergyType);
							if (strValue != null) {
								value = Float.parseFloat(strValue.replace(",",
										"."));
								value = CommonHelper.calculateValueToWh(value,
										unitName);
								if (value < 0)
									value = 0.0f;
								// Detail years store only attributes that are present, as in the
								// day walker, so a missing attribute gives no point.
								data.put(strEnergyType, timeStamp, value);
							}
						}

					}
					break;

				}
				eventType = xmlPullParser.next();

			}
			return data;

		} catch (IOException e) {
			throw new AppException("xmlParserIOException");
		} catch (XmlPullParserException e) {
			throw new AppException("xmlPullParserException");
		}
	}

}
