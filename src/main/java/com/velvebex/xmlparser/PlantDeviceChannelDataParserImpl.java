/*
 * Turns a channel data XML response into a LinkedHashMap of watt-hour values for one chart period.
 * parseChannelData reads the stream into a string through appHandler and checks it with
 * validateResponse. It then builds a namespace-aware pull parser, stores it in a field and picks a
 * scan method by graph type. The scans read that field, so they only work after parseChannelData
 * has set it. Each scan keeps the unit and meta-name of the latest channel element, converts
 * period values with CommonHelper.calculateValueToWh and stores them under their timestamp in
 * document order, with an optional "Total" entry.
 */
package com.velvebex.xmlparser;

import android.content.Context;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.ui.VelveBexApplication;
import com.velvebex.utilities.AppConstants;
import com.velvebex.utilities.AppException;
import com.velvebex.utilities.CommonHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.LinkedHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * PlantDeviceChannelDataParserImpl class loads yield data details
 * 
 */
public class PlantDeviceChannelDataParserImpl extends BaseXmlParser {
	// meta names of channels whose period difference is stored as "Total"
	private static final String METERING_GRID_MS_TOT_WH_OUT = "Metering.GridMs.TotWhOut";
	private static final String METERING_GRID_MS_TOT_WH_IN = "Metering.GridMs.TotWhIn";
	private static final String METERING_PV_MS_TOT_WH_OUT = "Metering.PvMs.TotWhOut";

	// object holds the parsed channel data
	private LinkedHashMap<String, Float> channelData = null;

	/**
	 * Shared between parseChannelData and the scan methods; each parseChannelData call replaces
	 * it, so a scan always reads the parser the latest call created.
	 */
	XmlPullParser xmlPullParser;
	private ApplicationHandler appHandler;

	public PlantDeviceChannelDataParserImpl(Context context) {
		// The cast requires the application context to be a VelveBexApplication; any other context
		// throws ClassCastException here.
		appHandler = ((VelveBexApplication) context.getApplicationContext())
				.getAppHandler();

	}

	/*
	 * Parse Channel Data into Linked HashMap
	 * 
	 * @throws AppException in case of XmlPullParserException and
	 * IOException
	 * 
	 * @see
	 * com.velvebex.xmlparser.BaseXmlParser#parseChannelData(java.io.InputStream
	 * , java.lang.String, com.velvebex.utilities.AppConstants.GraphType)
	 */
	@Override
	public LinkedHashMap<String, Float> parseChannelData(InputStream inStream,
			String channel, AppConstants.GraphType graphType) throws AppException {
		// The whole stream is read into a string first, so validateResponse can inspect the
		// response before any parser is built over it.
		String response = appHandler.getXmlSource(inStream);
		validateResponse(response);
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(new StringReader(response));
		} catch (XmlPullParserException e) {
			// Setup failures reach the caller as an AppException carrying only the key
			// "xmlPullParserException".
			throw new AppException("xmlPullParserException");
		}
		// MULTI reuses the day scan. For a graph type not listed, channelData is left as it was,
		// which is null on the first call.
		switch (graphType) {
		case DAY:
			channelData = parseDayYieldData();
			break;
		case MONTH:
			channelData = parseMonthYieldData();
			break;
		case YEAR:
			channelData = parseYearYieldData();
			break;
		case TOTAL:
			channelData = parseTotalYieldData();
			break;
		case MULTI:
			channelData = parseDayYieldData();
			break;
		default:
			break;
		}
		return channelData;
	}

	/*
	 * Parse Day yield data
	 * 
	 * @return LinkedHashMap of yield data details
	 * 
	 * @throws AppException in case of XmlPullParserException and IOException
	 */
	private LinkedHashMap<String, Float> parseDayYieldData()
			throws AppException {
		// LinkedHashMap keeps the order of first insertion, so readings come back in the order
		// their elements appear in the document.
		LinkedHashMap<String, Float> yieldData = new LinkedHashMap<String, Float>();
		try {
			int evtType = xmlPullParser.getEventType();
			// unit and metaName are overwritten at every channel start tag, so each reading is
			// converted with the unit of the channel element that precedes it.
			String unit = null;
			String metaName = null;
			while (evtType != XmlPullParser.END_DOCUMENT) {

				// if current event belongs some tag name
				String tagName = xmlPullParser.getName();
				// The parser starts on START_DOCUMENT, which has no name; the first next() moves
				// past it.
				if (evtType != XmlPullParser.START_DOCUMENT) {
					if (evtType == XmlPullParser.START_TAG) {
						if ("channel".equals(tagName)) {
							unit = xmlPullParser.getAttributeValue(null,
									"unit");
							metaName = xmlPullParser.getAttributeValue(null,
									"meta-name");
						} else if ("fifteen".equals(tagName)
								|| "hour".equals(tagName)) {
							// A fifteen or hour element without a mean attribute is still
							// recorded, with 0.
							Float value = 0.0f;
							String mean = xmlPullParser.getAttributeValue(null,
									"mean");
							if (mean != null) {
								// A decimal comma is swapped for a point before parsing, so "1,5"
								// becomes 1.5f and is then scaled by the channel unit. A mean that
								// is not a number makes parseFloat throw NumberFormatException,
								// which neither catch block below handles.
								value = CommonHelper.calculateValueToWh(
										Float.parseFloat(mean.replace(",", ".")),
										unit);
								// Negative readings are clamped to zero, so the map never holds a
								// value below 0.
								if (value < 0) {
									value = 0.0f;
								}
							}
							String timeStamp = xmlPullParser.getAttributeValue(
									null, "timestamp");
							// A repeated timestamp overwrites the earlier value but keeps its
							// original position; a missing timestamp attribute gives a null key,
							// which LinkedHashMap accepts.
							yieldData.put(timeStamp, value);
						}
						else if (metaName != null && "day".equals(tagName)) {
							// The day element's difference becomes the "Total" entry only when it
							// is strictly positive and the channel's meta-name is one of the three
							// metering constants; all three branches store it the same way. Zero
							// or negative differences add no Total, and a later qualifying day
							// element overwrites an earlier one.
							String difference = xmlPullParser
									.getAttributeValue(null, "difference");
							if (difference != null) {
								Float value = CommonHelper
										.calculateValueToWh(Float
												.parseFloat(difference.replace(
														",", ".")), unit);
								if (value > 0) {
									if (METERING_PV_MS_TOT_WH_OUT
											.equals(metaName)) {
										yieldData.put("Total", value);
									} else if (METERING_GRID_MS_TOT_WH_OUT
											.equals(metaName)) {
										yieldData.put("Total", value);
									} else if (METERING_GRID_MS_TOT_WH_IN
											.equals(metaName)) {
										yieldData.put("Total", value);
									}
								}
							}
						}
					}
				}
				// next() moves to the following event; the loop ends when END_DOCUMENT is reached.
				evtType = xmlPullParser.next();
			}
		} catch (IOException e) {
			// Read failures during the scan surface as AppException with the key
			// "xmlParserIOException".
			throw new AppException("xmlParserIOException");
		} catch (XmlPullParserException e) {
			throw new AppException("xmlPullParserException");
		}
		return yieldData;
	}

	/*
	 * Parse Month yield data
	 * 
	 * @return LinkedHashMap of month yield data details
	 * 
	 * @throws AppException in case of XmlPullParserException and IOException
	 */
	private LinkedHashMap<String, Float> parseMonthYieldData()
			throws AppException {
		// Same walk as the day scan, one level up: day elements give the per-period entries from
		// their difference attribute, and a month element under a metering channel gives the
		// "Total".
		LinkedHashMap<String, Float> yieldData = new LinkedHashMap<String, Float>();
		try {
			int evtType = xmlPullParser.getEventType();
			String unit = null;
			String metaName = null;
			while (evtType != XmlPullParser.END_DOCUMENT) {

				// if current event belongs some tag name
				String tagName = xmlPullParser.getName();
				if (evtType != XmlPullParser.START_DOCUMENT) {
					if (evtType == XmlPullParser.START_TAG) {
						if ("channel".equals(tagName)) {
							unit = xmlPullParser.getAttributeValue(null,
									"unit");
							metaName = xmlPullParser.getAttributeValue(null,
									"meta-name");
						} else if ("day".equals(tagName)) {
							// A day element without a difference attribute is still recorded, with
							// 0.
							Float value = 0.0f;
							String difference = xmlPullParser
									.getAttributeValue(null, "difference");
							if (difference != null) {
								value = CommonHelper.calculateValueToWh(Float
										.parseFloat(difference.replace(",", ".")),
										unit);
								if (value < 0) {
									value = 0.0f;
								}
							}
							String timeStamp = xmlPullParser.getAttributeValue(
									null, "timestamp");
							yieldData.put(timeStamp, value);
						}
						else if (metaName != null && "month".equals(tagName)) {
							String difference = xmlPullParser
									.getAttributeValue(null, "difference");
							if (difference != null) {
								// Only a positive month difference under one of the three metering
								// meta-names becomes "Total"; otherwise the map has no Total key.
								Float value = CommonHelper
										.calculateValueToWh(Float
												.parseFloat(difference.replace(
														",", ".")), unit);
								if (value > 0) {
									if (METERING_PV_MS_TOT_WH_OUT
											.equals(metaName)) {
										yieldData.put("Total", value);
									} else if (METERING_GRID_MS_TOT_WH_OUT
											.equals(metaName)) {
										yieldData.put("Total", value);
									} else if (METERING_GRID_MS_TOT_WH_IN
											.equals(metaName)) {
										yieldData.put("Total", value);
									}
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
		return yieldData;
	}

	/*
	 * Parse Year yield data
	 * 
	 * @return LinkedHashMap of year yield data details
	 * 
	 * @throws AppException in case of XmlPullParserException and IOException
	 */
	public LinkedHashMap<String, Float> parseYearYieldData() throws AppException {
		// Same walk one level up again: month elements give the entries and a positive year
		// difference under a metering channel gives the "Total".
		LinkedHashMap<String, Float> yieldData = new LinkedHashMap<String, Float>();
		try {
			int evtType = xmlPullParser.getEventType();
			String unit = null;
			String metaName = null;
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// if current event belongs some tag name
				String tagName = xmlPullParser.getName();
				if (evtType != XmlPullParser.START_DOCUMENT) {
					if (evtType == XmlPullParser.START_TAG) {
						if ("channel".equals(tagName)) {
							unit = xmlPullParser.getAttributeValue(null,
									"unit");
							metaName = xmlPullParser.getAttributeValue(null,
									"meta-name");
						} else if ("month".equals(tagName)) {
							// A month without a difference attribute is still recorded, with 0;
							// negatives are clamped to 0 below.
							Float value = 0.0f;
							String difference = xmlPullParser
									.getAttributeValue(null, "difference");
							if (difference != null) {
								value = CommonHelper.calculateValueToWh(Float
										.parseFloat(difference.replace(",", ".")),
										unit);
								if (value < 0) {
									value = 0.0f;
								}
							}
							String timeStamp = xmlPullParser.getAttributeValue(
									null, "timestamp");
							yieldData.put(timeStamp, value);
						}
						else if (metaName != null && "year".equals(tagName)) {
							String difference = xmlPullParser
									.getAttributeValue(null, "difference");
							if (difference != null) {
								// Only a positive year difference under one of the three metering
								// meta-names becomes "Total".
								Float value = CommonHelper
										.calculateValueToWh(Float
												.parseFloat(difference.replace(
														",", ".")), unit);
								if (value > 0) {
									if (METERING_PV_MS_TOT_WH_OUT
											.equals(metaName)) {
										yieldData.put("Total", value);
									} else if (METERING_GRID_MS_TOT_WH_OUT
											.equals(metaName)) {
										yieldData.put("Total", value);
									} else if (METERING_GRID_MS_TOT_WH_IN
											.equals(metaName)) {
										yieldData.put("Total", value);
									}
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
		return yieldData;
	}

	/*
	 * Parse Total Year yield data
	 * 
	 * @return LinkedHashMap of total year yield data details
	 * 
	 * @throws AppException in case of XmlPullParserException and IOException
	 */
	public LinkedHashMap<String, Float> parseTotalYieldData()
			throws AppException {

		// Unlike the other scans, this one ignores meta-name, so the Total it finds does not
		// depend on the channel's metering type.
		String unit = null;
		LinkedHashMap<String, Float> yieldData = new LinkedHashMap<String, Float>();
		// NaN marks that no year element carried an absolute attribute.
		Float total = Float.NaN;
		try {
			int evtType = xmlPullParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {

				// if current event belongs some tag name
				String tagName = xmlPullParser.getName();
				if (evtType != XmlPullParser.START_DOCUMENT) {
					if (evtType == XmlPullParser.START_TAG) {
						if ("channel".equals(tagName)) {
							unit = xmlPullParser.getAttributeValue(null,
									"unit");
						} else if ("year".equals(tagName)) {
							String difference = xmlPullParser
									.getAttributeValue(null, "difference");
							// A year element without a difference attribute adds no entry here,
							// unlike the other scans, which add 0.
							if (difference != null) {
								Float value = CommonHelper
										.calculateValueToWh(Float
												.parseFloat(difference.replace(
														",", ".")), unit);
								if (value < 0) {
									value = 0.0f;
								}
								String timeStamp = xmlPullParser
										.getAttributeValue(null, "timestamp");
								yieldData.put(timeStamp, value);
							}
							String absolute = xmlPullParser.getAttributeValue(
									null, "absolute");
							// Each absolute attribute replaces the previous total, so after two
							// years with absolute "1000" and "1500" the total is 1500 scaled by
							// the unit. Unlike the differences, it is not clamped.
							if (absolute != null) {
								total = CommonHelper.calculateValueToWh(Float
										.parseFloat(absolute.replace(",", ".")),
										unit);
							}
						}
					}
				}
				evtType = xmlPullParser.next();
			}

			// A total that is still NaN, or converted to zero or less, adds no "Total" entry.
			if (!Float.isNaN(total) && total > 0) {
				yieldData.put("Total", total);
			}
		} catch (IOException e) {
			throw new AppException("xmlParserIOException");
		} catch (XmlPullParserException e) {
			throw new AppException("xmlPullParserException");
		}
		return yieldData;
	}
}
