package com.velvebex.xmlparser;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.PlantProperties;
import com.velvebex.utilities.AppException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * XML parser implementation for uploading PlantProperties Screen data.
 * 
 *
 */
public class PlantPropertiesParserImpl extends BaseXmlParser {

	private ApplicationHandler appHandler;
	private PlantProperties plantProperties = null;
	private XmlPullParser xmlPullParser = null;
	/**
	 * parentTag stays null until a carrier start tag is seen, and nothing here resets it
	 * afterwards. Same-named address tags before that point fill the plant fields; after it they
	 * fill the carrier fields, so element order decides where a value lands.
	 */
	private String parentTag = null;

	// Constructor for this class where an instance of ApplicationHandler is set
	// internally for getting Application specific context and data access, if
	// required.
	public PlantPropertiesParserImpl(ApplicationHandler appHandler) {
		super();
		this.appHandler = appHandler;
	}

	// This function will parse the string input received from the server into
	// respective POJOs and return back to the client screen
	@Override
	public PlantProperties parsePlantProperties(
			InputStream plantPropertiesXmlInputStream) throws AppException {

		// Reading and validation sit outside the try. Only IOException and XmlPullParserException
		// raised during pull parsing are turned into the error codes below.
		String xmlString = appHandler
				.getXmlSource(plantPropertiesXmlInputStream);
		validateResponse(xmlString);

		try {

			XmlPullParserFactory pullParserFactory = XmlPullParserFactory
					.newInstance();
			pullParserFactory.setNamespaceAware(true);
			xmlPullParser = pullParserFactory.newPullParser();
			xmlPullParser.setInput(new StringReader(xmlString));

			int eventType = xmlPullParser.getEventType();
			String tagName = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// START_DOCUMENT is the first event after setInput, so plantProperties exists
					// before any handler uses it.
					plantProperties = new PlantProperties();
					break;
				case XmlPullParser.START_TAG:
					// tagName is replaced only on a start tag. End tags leave it unchanged, so
					// later text is matched against the last opened element.
					tagName = xmlPullParser.getName();
					parseStartTagElements();
					break;
				case XmlPullParser.TEXT:
					parseTextTagElements(tagName);
					break;
				default:
					break;
				}
				eventType = xmlPullParser.next();
			}
			return plantProperties;

		} catch (IOException io) {
			// Returning error code for IO exception
			throw new AppException("xmlParserIOException");

		} catch (XmlPullParserException pe) {
			// Returning error code for Pull parse exception
			throw new AppException("xmlPullParserException");
		}
	}

	private void parseTextTagElements(String tagName) {

		String tmpText = xmlPullParser.getText();
		// Whitespace-only text (indentation between elements) is skipped. A value that spans
		// lines, such as a multi-line description, is kept.
		if (tmpText.trim().length() > 0) {
			// The plant address branches require parentTag to be null, and the carrier branches
			// below require "carrier". Tags like province, title and first-name are not scoped, so
			// they match wherever they appear.
			if (tagName.equals("startDate")) {
				plantProperties.setStartDateText(tmpText);
			} else if (tagName.equals("street-no") && (parentTag == null)) {
				plantProperties.setStreetNoText(tmpText);
			} else if (tagName.equals("zip-code") && (parentTag == null)) {
				plantProperties.setZipCodeText(tmpText);
			} else if (tagName.equals("city") && (parentTag == null)) {
				plantProperties.setCityText(tmpText);
			} else if (tagName.equals("country") && (parentTag == null)) {
				plantProperties.setCountryText(tmpText);
			} else if (tagName.equals("province")) {
				plantProperties.setProvinceText(tmpText);
			} else if (tagName.equals("description")) {
				plantProperties.setDescriptionText(tmpText);
			} else if (tagName.equals("latitude")) {
				plantProperties.setLatitudeText(tmpText);
			} else if (tagName.equals("longitude")) {
				plantProperties.setLongitudeText(tmpText);
			} else if (tagName.equals("altitude")) {
				plantProperties.setAltitudeText(tmpText);
			} else if (tagName.equals("peak-power")) {
				plantProperties.setPeakPowerText(tmpText);
			} else if (tagName.equals("timezone")) {
				plantProperties.setTimeZoneText(tmpText);
			} else if (tagName.equals("title")) {
				plantProperties.setCarrierTitleText(tmpText);
			} else if (tagName.equals("first-name")) {
				plantProperties.setCarrierFirstNameText(tmpText);
			} else if (tagName.equals("last-name")) {
				plantProperties.setCarrierLastNameText(tmpText);
			} else if (tagName.equals("company-name")) {
				// With parentTag null, the scoped carrier branches below cannot match, so address
				// text inside no carrier element never reaches the carrier setters.
				plantProperties.setCarrierCompanyNameText(tmpText);
			} else if (tagName.equals("street-no")
					&& (parentTag != null && parentTag.equals("carrier"))) {
				plantProperties.setCarrierStreetNoText(tmpText);
			} else if (tagName.equals("zip-code")
					&& (parentTag != null && parentTag.equals("carrier"))) {
				plantProperties.setCarrierZipCodeText(tmpText);
			} else if (tagName.equals("city")
					&& (parentTag != null && parentTag.equals("carrier"))) {
				plantProperties.setCarrierCityText(tmpText);
			} else if (tagName.equals("country")
					&& (parentTag != null && parentTag.equals("carrier"))) {
				plantProperties.setCarrierCountryText(tmpText);
			} else if (tagName.equals("email")
					&& (parentTag != null && parentTag.equals("carrier"))) {
				plantProperties.setCarrierEMailText(tmpText);
			} else if (tagName.equals("phone")
					&& (parentTag != null && parentTag.equals("carrier"))) {
				plantProperties.setCarrierPhoneText(tmpText);
			} else if (tagName.equals("fax")
					&& (parentTag != null && parentTag.equals("carrier"))) {
				plantProperties.setCarrierFaxText(tmpText);
			}
		}
	}

	// This function will parse the string input received from the server into
	// respective POJOs and return back to the client screen
	private void parseStartTagElements() {

		// set start date
		if ((xmlPullParser.getName()).equals("startDate")) {
			String tmpname = xmlPullParser.getAttributeValue(null, "name");
			plantProperties.setStartDateName(tmpname);
		} else if ((xmlPullParser.getName()).equals("street-no")
				&& (parentTag == null)) {
			// set street-no
			String tmpname = xmlPullParser.getAttributeValue(null, "name");
			plantProperties.setStreetNoName(tmpname);
		} else if ((xmlPullParser.getName()).equals("zip-code")
				&& (parentTag == null)) {
			// set zip-code
			String tmpzipcodename = xmlPullParser
					.getAttributeValue(null, "name");
			plantProperties.setZipCodeName(tmpzipcodename);
		} else if ((xmlPullParser.getName()).equals("city") && parentTag == null) {
			// set city
			String tmpcityname = xmlPullParser.getAttributeValue(null, "name");
			plantProperties.setCityName(tmpcityname);
		} else if ((xmlPullParser.getName()).equals("country")
				&& parentTag == null) {
			// set country
			String tmpcountrycode = xmlPullParser.getAttributeValue(null,
					"code");
			String tmpcountryname = xmlPullParser.getAttributeValue(null,
					"name");
			plantProperties.setCountryCode(tmpcountrycode);
			plantProperties.setCountryName(tmpcountryname);
		} else if ((xmlPullParser.getName()).equals("province")) {
			// set province name
			String tmpProvincename = xmlPullParser
					.getAttributeValue(null, "name");
			plantProperties.setProvinceName(tmpProvincename);
		} else if ((xmlPullParser.getName()).equals("description")) {
			// set description name
			String tmpdescriptioname = xmlPullParser.getAttributeValue(null,
					"name");
			plantProperties.setDescriptionName(tmpdescriptioname);
		} else if ((xmlPullParser.getName()).equals("latitude")) {
			// set latitude name
			String tmpLatitudename = xmlPullParser
					.getAttributeValue(null, "name");
			plantProperties.setLatitudeName(tmpLatitudename);
		} else if ((xmlPullParser.getName()).equals("longitude")) {
			// set longitude name
			String tmpLongitudename = xmlPullParser.getAttributeValue(null, "name");
			plantProperties.setLongitudeName(tmpLongitudename);
		} else if ((xmlPullParser.getName()).equals("altitude")) {
			// set altitude name
			String tmpAltitudename = xmlPullParser.getAttributeValue(null, "name");
			plantProperties.setAltitudeName(tmpAltitudename);
			// Altitude and peak power each also carry a unit attribute, and timezone carries a
			// bias. Those are stored next to their names.
			String tmpunit = xmlPullParser.getAttributeValue(null,
					"unit");
			plantProperties.setAltitudeUnit(tmpunit);
		} else if ((xmlPullParser.getName()).equals("peak-power")) {
			// set peak power name
			String tmpPeakPowername = xmlPullParser.getAttributeValue(null, "name");
			plantProperties.setPeakPowerName(tmpPeakPowername);
			String tmpunit = xmlPullParser.getAttributeValue(null,
					"unit");
			plantProperties.setPeakPowerUnit(tmpunit);
		} else if ((xmlPullParser.getName()).equals("timezone")) {
			// set time zone name
			String tmpTimeZonename = xmlPullParser.getAttributeValue(null, "name");
			plantProperties.setTimeZoneName(tmpTimeZonename);
			String tmpbias = xmlPullParser.getAttributeValue(null, "bias");
			plantProperties.setTimeZoneBias(tmpbias);
		} else if ((xmlPullParser.getName()).equals("carrier")) {
			// set carrier parent
			parentTag = xmlPullParser.getName();
		} else if ((xmlPullParser.getName()).equals("title")) {
			// set title name
			String tmpTitleName = xmlPullParser.getAttributeValue(null, "name");
			plantProperties.setCarrierTitleName(tmpTitleName);
		} else if ((xmlPullParser.getName()).equals("first-name")) {
			// set first name
			String tmpfirstname = xmlPullParser.getAttributeValue(null, "name");
			plantProperties.setCarrierFirstNameName(tmpfirstname);
		} else if ((xmlPullParser.getName()).equals("last-name")) {
			// set last name
			String tmplastname = xmlPullParser.getAttributeValue(null, "name");
			plantProperties.setCarrierLastNameName(tmplastname);
		} else if ((xmlPullParser.getName()).equals("company-name")) {
			// set company name
			String tmpcompanyname = xmlPullParser.getAttributeValue(null,
					"name");
			plantProperties.setCarrierCompanyNameName(tmpcompanyname);
		} else if ((xmlPullParser.getName()).equals("street-no")
				&& (parentTag != null && (parentTag).equals("carrier"))) {
			// set streetNumber
			String tmpstreetno = xmlPullParser.getAttributeValue(null, "name");
			plantProperties.setCarrierStreetNoName(tmpstreetno);
		} else if ((xmlPullParser.getName()).equals("zip-code")
				&& (parentTag != null && (parentTag).equals("carrier"))) {
			// set carrier zip-code
			String tmpzipcodename = xmlPullParser
					.getAttributeValue(null, "name");
			plantProperties.setCarrierZipCodeName(tmpzipcodename);
		} else if ((xmlPullParser.getName()).equals("city")
				&& (parentTag != null && (parentTag).equals("carrier"))) {
			// set carrier city
			String tmpcityname = xmlPullParser.getAttributeValue(null, "name");
			plantProperties.setCarrierCityName(tmpcityname);
		} else if ((xmlPullParser.getName()).equals("country")
				&& (parentTag != null && (parentTag).equals("carrier"))) {
			// set carrier country
			String tmpcountrystring = xmlPullParser.getAttributeValue(null,
					"name");
			plantProperties.setCarrierCountryName(tmpcountrystring);
		} else if ((xmlPullParser.getName()).equals("email")
				&& (parentTag != null && (parentTag).equals("carrier"))) {
			// set carrier email
			String tmpemai = xmlPullParser.getAttributeValue(null, "name");
			plantProperties.setCarrierEMailName(tmpemai);
		} else if ((xmlPullParser.getName()).equals("phone")
				&& (parentTag != null && (parentTag).equals("carrier"))) {
			// set carrier phone
			String tmpphonename = xmlPullParser.getAttributeValue(null, "name");
			plantProperties.setCarrierPhoneName(tmpphonename);
		} else if ((xmlPullParser.getName()).equals("fax")
				&& (parentTag != null && (parentTag).equals("carrier"))) {
			// set carrier fax
			String tmpfaxname = xmlPullParser.getAttributeValue(null, "name");
			plantProperties.setCarrierFaxName(tmpfaxname);
		}
	}
}
