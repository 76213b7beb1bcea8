/*
 * Reads a plant forecast XML response into a PlantForecast in one forward pass. parsePlantForecast
 * remembers the name of the latest start tag and sends each start tag to parseStartTagElements,
 * which sets forecastType or copies attributes into storageMap. It sends each text event to
 * parseTextTagElements, which combines the text with those saved attributes and adds the result to
 * the PlantForecast. Attributes must therefore sit on the start tag before the text they belong
 * to, and the instance fields forecastType and storageMap carry that state between the two methods
 * and across calls.
 */
package com.velvebex.xmlparser;

import android.content.Context;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.PlantForecast;
import com.velvebex.ui.VelveBexApplication;
import com.velvebex.utilities.AppException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PlantForecastParserImpl extends BaseXmlParser{
		
	private PlantForecast plantForecast = null;

	/**
	 * These are keys into storageMap, not XML names: the attributes use hyphens
	 * (standard-deviation, timestamp-from) while the keys use underscores.
	 */
	private static final String STR_TIMESTAMP = "timestamp";
	private static final String STR_STANDARD_DEVIATION = "standard_deviation";
	private static final String STR_SKEWNESS = "skewness";
	private static final String STR_TIMESTAMP_FROM = "timestamp_from";
	private static final String STR_TIMESTAMP_TO = "timestamp_to";
	XmlPullParser xmlPullParser;
	private ApplicationHandler appHandler;

	/**
	 * Values for forecastType. The power and consumption start tags set them, and the value stays
	 * in force for every later values, value and period element until the other tag appears.
	 */
	private static final int POWER_FORECAST = 1;
	private static final int CONSUMPTION_FORECAST = 2;
	private static final int WEATHERICON_FORECAST = 3;

	/**
	 * Not reset between calls, so a second parse keeps the section type left by the first until a
	 * power or consumption tag appears.
	 */
	int forecastType = 0;
	/**
	 * Holds the attributes of the element whose text is still to come. Most element tags clear it
	 * first, but rate adds to it, so the weekday saved by the enclosing day element survives.
	 */
	Map<String, String> storageMap = new HashMap<String, String>();
	
	public PlantForecastParserImpl(Context context) {
		appHandler = ((VelveBexApplication) context.getApplicationContext()).getAppHandler();
	}
	
	@Override
	public PlantForecast parsePlantForecast(InputStream inputStream) throws AppException {
		String xmlSource;
		try {
			xmlSource = appHandler.getXmlSource(inputStream);
			validateResponse(xmlSource);
			// A new PlantForecast is created for each call; the two helper methods fill it through
			// this field.
			plantForecast = new PlantForecast();

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			xmlPullParser = factory.newPullParser();

			xmlPullParser.setInput(new StringReader(xmlSource));
			int eventType = xmlPullParser.getEventType();
			String tagName = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					// tagName is kept until the next start tag and is not cleared at end tags, so
					// text after a closing tag is credited to the last opened element.
					// parseTextTagElements filters out whitespace runs that contain a newline.
					tagName = xmlPullParser.getName();
					parseStartTagElements();
				} else if (eventType == XmlPullParser.TEXT) {
					parseTextTagElements(tagName);
				} 
				eventType = xmlPullParser.next();
			}
			return plantForecast;
		}catch (IOException e) {
			throw new AppException("xmlParserIOException");
		} catch (XmlPullParserException e) {
			throw new AppException("xmlPullParserException");
		}
	}
	
	private void parseStartTagElements() {

		if (xmlPullParser.getName().equals("power")) {
			forecastType = POWER_FORECAST;
		} else if (xmlPullParser.getName().equals("consumption")) {
			forecastType = CONSUMPTION_FORECAST;
		} else if (xmlPullParser.getName().equals("values")) {
			String valueCount = xmlPullParser.getAttributeValue(null, "count");
			if (valueCount != null) {
				// The count is stored only inside a power section; a values count anywhere else is
				// ignored.
				if (forecastType == POWER_FORECAST)
					plantForecast.setPowerValueCount(Integer.parseInt(valueCount));
			}
		} else if (xmlPullParser.getName().equals("value")) {
			// Clearing drops the previous value's attributes, so a missing standard-deviation or
			// skewness is seen as absent rather than inherited.
			storageMap.clear();

			String timestamp = xmlPullParser.getAttributeValue(null, "timestamp");
			if (timestamp != null)
				storageMap.put(STR_TIMESTAMP, timestamp);

			String strDeviation = xmlPullParser.getAttributeValue(null, "standard-deviation");
			if (strDeviation != null)
				storageMap.put(STR_STANDARD_DEVIATION, strDeviation);

			String strSkewness = xmlPullParser.getAttributeValue(null, "skewness");
			if (strSkewness != null)
				storageMap.put(STR_SKEWNESS, strSkewness);

		} else if (xmlPullParser.getName().equals("weather-icons")) {
			String iconCount = xmlPullParser.getAttributeValue(null, "count");
			if (iconCount != null)
				plantForecast.setWeatherIconCount(Integer.parseInt(iconCount));

		} else if (xmlPullParser.getName().equals("icon")) {
			storageMap.clear();

			String timestamp = xmlPullParser.getAttributeValue(null, "timestamp");
			if (timestamp != null)
				storageMap.put(STR_TIMESTAMP, timestamp);

			String identifier = xmlPullParser.getAttributeValue(null, "identifier");
			if (identifier != null)
				storageMap.put("identifier", identifier);

		} else if (xmlPullParser.getName().equals("day")) {
			// day starts a fresh map holding only the weekday, which the rate elements inside it
			// read later.
			storageMap.clear();

			String weekDay = xmlPullParser.getAttributeValue(null, "weekday");
			if (weekDay != null)
				storageMap.put("weekday", weekDay);

		} else if (xmlPullParser.getName().equals("rate")) {
			String timestampFrom = xmlPullParser.getAttributeValue(null, "timestamp-from");
			if (timestampFrom != null)
				storageMap.put(STR_TIMESTAMP_FROM, timestampFrom);
			String timestampTo = xmlPullParser.getAttributeValue(null, "timestamp-to");
			if (timestampTo != null)
				storageMap.put(STR_TIMESTAMP_TO, timestampTo);

		} else if (xmlPullParser.getName().equals("recommendation")) {
			// The timestamp-from stored here is the starting point for the hour elements that
			// follow.
			storageMap.clear();

			String recomTimestampFrom = xmlPullParser.getAttributeValue(null, "timestamp-from");
			if (recomTimestampFrom != null)
				storageMap.put(STR_TIMESTAMP_FROM, recomTimestampFrom);
			String recomTimestampTo = xmlPullParser.getAttributeValue(null, "timestamp-to");
			if (recomTimestampTo != null)
				storageMap.put(STR_TIMESTAMP_TO, recomTimestampTo);

		} else if (xmlPullParser.getName().equals("hour")) {
			// timestamp_from is split as yyyy-MM-ddTHH:mm:ss at the T, the dashes and the colons.
			// If no timestamp-from was stored, get returns null and split throws
			// NullPointerException.
			int year = Integer.parseInt(storageMap.get(STR_TIMESTAMP_FROM).split("T")[0].split("-")[0]);
			int month = Integer.parseInt(storageMap.get(STR_TIMESTAMP_FROM).split("T")[0].split("-")[1]);
			int day = Integer.parseInt(storageMap.get(STR_TIMESTAMP_FROM).split("T")[0].split("-")[2]);
			int hour = Integer.parseInt(storageMap.get(STR_TIMESTAMP_FROM).split("T")[1].split(":")[0]);
			int min = Integer.parseInt(storageMap.get(STR_TIMESTAMP_FROM).split("T")[1].split(":")[1]);
			int sec = Integer.parseInt(storageMap.get(STR_TIMESTAMP_FROM).split("T")[1].split(":")[2]);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar calendar = Calendar.getInstance();
			// Calendar months count from zero, hence month-1. The time is then formatted back with
			// the T restored, giving the same form as the input.
			calendar.set(year,month-1, day, hour, min, sec);

			String timestamp = sdf.format(calendar.getTimeInMillis()).replace(" ", "T");
			String rec = xmlPullParser.getAttributeValue(null, "recommend");
			boolean recommend = Boolean.parseBoolean(rec);
			// recommend is true only for the text "true", in any letter case. Any other text, or a
			// missing attribute, records false.
			plantForecast.addRecommendHour(timestamp, recommend);

			// each following hour element starts one hour later
			calendar.add(Calendar.HOUR_OF_DAY, 1);
			String timestampNew = sdf.format(calendar.getTimeInMillis()).replace(" ", "T");
			// Writing the advanced time back into storageMap is what moves the next hour element
			// forward. Calendar carries a step from hour 23 into the next day.
			storageMap.put(STR_TIMESTAMP_FROM, timestampNew);
		}
		
	}
	
	private void parseTextTagElements(String tagName){
		String tagText = xmlPullParser.getText();
		// Text containing a newline is skipped whole, which drops the indentation between
		// elements.
		if (!tagText.contains("\n")) {
			if ("period".equals(tagName)) {
				switch (forecastType) {
				case POWER_FORECAST:
					// Period text must be a plain integer; otherwise parseInt throws
					// NumberFormatException.
					plantForecast.setPowerPeriod(Integer.parseInt(tagText));
					break;
				case CONSUMPTION_FORECAST:
					plantForecast.setConsumptionPeriod(Integer.parseInt(tagText));
					break;
				case WEATHERICON_FORECAST:
					break;
				}
			} else if ("value".equals(tagName)) {
				switch (forecastType) {
				case POWER_FORECAST:
					// A power value needs both standard-deviation and skewness on its start tag.
					// An absent one reaches parseDouble or parseFloat as null and throws
					// NullPointerException, and malformed text throws NumberFormatException;
					// neither is caught here.
					double powerDeviation = Double.parseDouble(storageMap.get(STR_STANDARD_DEVIATION));
					float skewness = Float.parseFloat(storageMap.get(STR_SKEWNESS));
					float powerForecastValue = Float.parseFloat(tagText);
					plantForecast.addPowerValue(storageMap.get(STR_TIMESTAMP), powerDeviation, skewness, powerForecastValue);
					break;
				case CONSUMPTION_FORECAST:
					// A consumption value needs only standard-deviation; skewness is not read.
					double consumptionDeviation = Double.parseDouble(storageMap.get(STR_STANDARD_DEVIATION));
					float consumptionForecastValue = Float.parseFloat(tagText);
					plantForecast.addConsumptionValue(storageMap.get(STR_TIMESTAMP), consumptionDeviation, consumptionForecastValue);
					break;
				}
			} else if ("icon".equals(tagName)) {
				// The identifier attribute must be a number. Text that is not a valid URL leaves
				// url null, and the icon is still added with that null.
				int identifier = Integer.parseInt(storageMap.get("identifier"));
				URL url = null;
				try {
					url = new URL(tagText);
				} catch (MalformedURLException e) {}
				plantForecast.addWeatherIcon(storageMap.get(STR_TIMESTAMP), identifier, url);
			} else if ("remuneration-feeding".equals(tagName)) {
				double feedTariff = Double.parseDouble(tagText);
				plantForecast.setRemunerationFeeding(feedTariff);
			} else if ("remuneration-consumption".equals(tagName)) {
				double consumptionTariff = Double.parseDouble(tagText);
				plantForecast.setRemunerationConsumption(consumptionTariff);
			} else if ("consumption-type".equals(tagName)) {
				plantForecast.setConsumptionType(tagText);
			} else if ("rate".equals(tagName)) {
				// The weekday comes from the enclosing day element and the bounds from the rate's
				// own attributes; all of them are parsed when the rate text arrives.
				int weekDay = Integer.parseInt(storageMap.get("weekday"));
				double tariff = Double.parseDouble(tagText);
				plantForecast.addRateDay(weekDay, storageMap.get(STR_TIMESTAMP_FROM), storageMap.get(STR_TIMESTAMP_TO), tariff);
			}
		}
		
	}
}
