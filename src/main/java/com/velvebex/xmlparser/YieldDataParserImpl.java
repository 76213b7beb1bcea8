/*
 * Turns an XML yield response into an ordered map from timestamp to a value in Wh, for one chart
 * granularity. parseYieldData reads the stream into a string and validates it through the base
 * class. It then builds a namespace-aware pull parser in the shared xmlPullParser field and picks
 * a parse method by graphType. Each parse method walks the remaining events, takes the unit from a
 * channel tag and converts each numeric attribute with CommonHelper.calculateValueToWh. Each
 * method fills its own field map and may add a "Total" key. The public parse methods need
 * parseYieldData to have set the parser first, and entries stay in a map across repeated calls on
 * the same instance.
 */
package com.velvebex.xmlparser;

import com.velvebex.apphandler.ApplicationHandler;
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

public class YieldDataParserImpl extends BaseXmlParser {

	/**
	 * Result maps keyed by the timestamp attribute. LinkedHashMap keeps document order for the X
	 * axis, and a repeated timestamp overwrites its value but keeps its first position.
	 */
	private final LinkedHashMap<String, Float> minDay = new LinkedHashMap<String, Float>();
	private final LinkedHashMap<String, Float> minMonth = new LinkedHashMap<String, Float>();
	private final LinkedHashMap<String, Float> minYear = new LinkedHashMap<String, Float>();
	private final LinkedHashMap<String, Float> minTotal = new LinkedHashMap<String, Float>();
	/**
	 * Null until parseYieldData sets it; the four granularity methods read events from it.
	 */
	private XmlPullParser xmlPullParser = null;
	private AppConstants.GraphType graphType;
	private final ApplicationHandler appHandler;

	public YieldDataParserImpl(AppConstants.GraphType graphType,
			final ApplicationHandler appHandler) {
		this.graphType = graphType;
		this.appHandler = appHandler;
	}

	@Override
	public LinkedHashMap<String, Float> parseYieldData(InputStream inStream)
			throws AppException {

		LinkedHashMap<String, Float> result = null;

		// Read the response stream into a string.
		final String xmlResponse = appHandler.getXmlSource(inStream);

		// Call the super method and handle the status node.
		validateResponse(xmlResponse);

		// The parser reads this string copy, because getXmlSource has already consumed the input
		// stream.
		final StringReader xmlReader = new StringReader(xmlResponse);
		try {
			final XmlPullParserFactory pullParserFactory = XmlPullParserFactory
					.newInstance();
			pullParserFactory.setNamespaceAware(true);
			xmlPullParser = pullParserFactory.newPullParser();
			xmlPullParser.setInput(xmlReader);
		} catch (final XmlPullParserException e) {
			// Only a message key is passed on; the parser exception itself is not kept.
			throw new AppException("xmlPullParserException");
		}

		switch (graphType) {
		case DAY:
			result = parseDayYieldData();
			break;
		case MONTH:
			result = parseMonthYieldData();
			break;
		case YEAR:
			result = parseYearYieldData();
			break;
		case TOTAL:
			result = parseTotalYieldData();
			break;
		// MULTI reuses the day parsing; any other type leaves result null and returns null.
		case MULTI:
			result = parseDayYieldData();
			break;
		default:
			break;
		}

		return result;
	}

	public LinkedHashMap<String, Float> parseDayYieldData()
			throws AppException {
		// NaN marks "no day tag seen", so the check after the loop can tell a missing day total
		// from a real one.
		Float dayYield = Float.NaN;
		int counter = 0;
		String unit = null;
		try {
			// Remaining elements of a document are parsed.
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					final String tagName = xmlPullParser.getName();
					if ((tagName != null) && (tagName.equals("channel"))) {
						// The unit applies to every later value until the next channel tag; values
						// read before any channel tag are converted with a null unit.
						unit = xmlPullParser.getAttributeValue(null, "unit");
					} else if ((tagName != null)
							&& (tagName.equals("fiveteen")
									|| tagName.equals("fifteen") || tagName
										.equals("hour"))) {
						// Counts the interval entries; a Total entry is added only if at least one
						// was seen.
						counter++;
						String timeStamp = null;
						// A missing mean attribute still adds an entry, with 0.0f as its value.
						Float mean = 0.0f;
						timeStamp = xmlPullParser.getAttributeValue(null,
								"timestamp");
						final String valueStr = xmlPullParser
								.getAttributeValue(null, "mean");
						if (valueStr != null) {
							// Replacing the comma lets a value such as "1,5" parse as 1.5. Any
							// other non-numeric text throws NumberFormatException, which is not
							// wrapped in AppException.
							mean = CommonHelper.calculateValueToWh(Float
							.parseFloat(valueStr.replace(",", ".")), unit);
						}
						minDay.put(timeStamp, mean);
					}
					else if ((tagName != null) && (tagName.equals("day"))) {
						final String valueStr = xmlPullParser
								.getAttributeValue(null, "difference");
						if (valueStr != null) {
							dayYield = CommonHelper.calculateValueToWh(Float
							.parseFloat(valueStr.replace(",", ".")), unit);
						}
					}
					break;
				case XmlPullParser.TEXT:
					break;
				default:
					break;
				}
				eventType = xmlPullParser.next();
			}

			// Add a Total entry to the X axis
			if ((counter > 0) && (!dayYield.isNaN()) && (dayYield > 0)) {
				// Put after the loop, so "Total" comes after every interval entry. With four
				// interval tags and a day difference of "2,5", Total is the converted 2.5; a
				// difference of "0" adds no Total.
				minDay.put("Total", dayYield);
			}
		} catch (final IOException e) {
			throw new AppException("xmlParserIOException");
		} catch (final XmlPullParserException e) {
			throw new AppException("xmlPullParserException");
		}
		return minDay;
	}

	public LinkedHashMap<String, Float> parseMonthYieldData()
			throws AppException {
		String unit = null;
		try {
			// Remaining elements of a document are parsed.
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					final String tagName = xmlPullParser.getName();
					if ((tagName != null) && (tagName.equals("channel"))) {
						unit = xmlPullParser.getAttributeValue(null, "unit");
					} else if ((tagName != null) && (tagName.equals("day"))) {
						String dayTimeStamp = null;
						Float mean = 0.0f;
						dayTimeStamp = xmlPullParser.getAttributeValue(null, "timestamp");
						final String valueStr = xmlPullParser
								.getAttributeValue(null, "difference");
						if (valueStr != null) {
							mean = CommonHelper.calculateValueToWh(Float
							.parseFloat(valueStr.replace(",", ".")), unit);
						}
						// A day tag without a difference attribute still adds an entry, with 0.0f
						// as its value.
						minMonth.put(dayTimeStamp, mean);
					} else if ((tagName != null) && (tagName.equals("month"))) {
						Float monthYield = Float.NaN;
						monthYield = 0.0f;
						final String valueStr = xmlPullParser
								.getAttributeValue(null, "difference");
						// Unlike the day case, Total is put whenever the attribute is present,
						// even at zero. It is put during the loop, so its position in the map
						// follows the month tag's place in the document.
						if (valueStr != null) {
							monthYield = CommonHelper.calculateValueToWh(Float
							.parseFloat(valueStr.replace(",", ".")), unit);
							// Add a Total entry to the X axis
							minMonth.put("Total", monthYield);
						}
					}
					break;
				case XmlPullParser.TEXT:
					break;
				default:
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (final IOException e) {
			throw new AppException("xmlParserIOException");
		} catch (final XmlPullParserException e) {
			throw new AppException("xmlPullParserException");
		}
		return minMonth;
	}

	public LinkedHashMap<String, Float> parseYearYieldData()
			throws AppException {
		String unit = null;
		try {
			// Remaining elements of a document are parsed.
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					final String tagName = xmlPullParser.getName();
					if ((tagName != null) && (tagName.equals("channel"))) {
						unit = xmlPullParser.getAttributeValue(null, "unit");
					} else if ((tagName != null) && (tagName.equals("month"))) {
						String monthTimeStamp = null;
						Float mean = 0.0f;
						monthTimeStamp = xmlPullParser.getAttributeValue(null, "timestamp");
						final String valueStr = xmlPullParser
								.getAttributeValue(null, "difference");
							if (valueStr != null) {
								mean = CommonHelper.calculateValueToWh(Float
								.parseFloat(valueStr.replace(",", ".")), unit);
							}
							// A month tag without a difference attribute still adds an entry, with
							// 0.0f as its value.
							minYear.put(monthTimeStamp, mean);
					} else if ((tagName != null) && (tagName.equals("year"))) {
						Float yearYield = Float.NaN;
						yearYield = 0.0f;
						final String valueStr = xmlPullParser
								.getAttributeValue(null, "difference");
						// Total is put whenever the attribute is present, even at zero. It is put
						// during the loop, so its position in the map follows the year tag's place
						// in the document.
						if (valueStr != null) {
							yearYield = CommonHelper.calculateValueToWh(Float
							.parseFloat(valueStr.replace(",", ".")), unit);
							// Add a Total entry to the X axis
							minYear.put("Total", yearYield);
						}
					}
					break;
				case XmlPullParser.TEXT:
					break;
				default:
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (final IOException e) {
			throw new AppException("xmlParserIOException");
		} catch (final XmlPullParserException e) {
			throw new AppException("xmlPullParserException");
		}
		return minYear;
	}

	public LinkedHashMap<String, Float> parseTotalYieldData()
			throws AppException {
		String unit = null;
		Float totalYield = Float.NaN;
		try {
			// Remaining elements of a document are parsed.
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					final String tagName = xmlPullParser.getName();
					if ((tagName != null) && (tagName.equals("channel"))) {
						unit = xmlPullParser.getAttributeValue(null, "unit");
					} else if ((tagName != null) && (tagName.equals("year"))) {
						String yearTimeStamp = null;
						Float mean = 0.0f;
						yearTimeStamp = xmlPullParser.getAttributeValue(null, "timestamp");
						String valueStr = xmlPullParser
								.getAttributeValue(null, "difference");
						if (valueStr != null) {
							mean = CommonHelper.calculateValueToWh(Float
									.parseFloat(valueStr.replace(",",".")), unit);
							// Only year tags that carry a difference are added here, unlike the
							// day and month cases.
							minTotal.put(yearTimeStamp, mean);
						}
						// Get 'Absolute' total yield from message
						valueStr = xmlPullParser.getAttributeValue(null,
								"absolute");
						// Each year tag with an absolute attribute overwrites totalYield, so the
						// last such tag in the document wins.
						if (valueStr != null) {
							totalYield = CommonHelper.calculateValueToWh(Float
							.parseFloat(valueStr.replace(",", ".")), unit);
						}
					}
					break;
				case XmlPullParser.TEXT:
					break;
				default:
					break;
				}
				eventType = xmlPullParser.next();
			}
			// Add a Total entry to the X axis
			if ((!totalYield.isNaN()) && (totalYield > 0)) {
				// Total is added only if an absolute value was found and is positive, and it goes
				// after all year entries.
				minTotal.put("Total", totalYield);
			}
		} catch (final IOException e) {
			throw new AppException("xmlParserIOException");
		} catch (final XmlPullParserException e) {
			throw new AppException("xmlPullParserException");
		}
		return minTotal;
	}
}
