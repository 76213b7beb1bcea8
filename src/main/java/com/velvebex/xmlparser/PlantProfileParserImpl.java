package com.velvebex.xmlparser;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.PlantProfile;
import com.velvebex.ui.R;
import com.velvebex.utilities.AppException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * XML parser implementation for uploading PlantProfile Screen data.
 * 
 *
 */
public class PlantProfileParserImpl extends BaseXmlParser {

	/**
	 * The parse state is kept in fields, not locals, so one instance carries it from one call to
	 * the next and is not meant to parse two documents at once.
	 */
	private ApplicationHandler appHandler;
	private PlantProfile plantProfile = null;
	private XmlPullParser xmlPullParser = null;

	// define sub-POJOs
	private PlantProfile.Sensor sensor = null;
	private PlantProfile.Inverter inverter = null;
	private PlantProfile.CommunicationProduct commProduct = null;
	private PlantProfile.ProductionDataChannel prodDataChannel = null;
	private PlantProfile.Module module = null;

	// Constructor for this class where an instance of ApplicationHandler is set
	// internally for getting Application specific context and data access, if
	// required.
	public PlantProfileParserImpl(ApplicationHandler appHandler) {
		super();
		this.appHandler = appHandler;
	}

	// This function will parse the string input received from the server into
	// respective POJOs and return back to the client screen
	@Override
	public PlantProfile parsePlantProfile(
			InputStream plantProfileXmlInputStream) throws AppException {

		try {

			// The stream is read into a string and validated before parsing starts. IOException
			// and XmlPullParserException from either step map to the fixed error codes below.
			String xmlString = appHandler
					.getXmlSource(plantProfileXmlInputStream);
			validateResponse(xmlString);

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
					// START_DOCUMENT is the first event after setInput, so plantProfile exists
					// before any start or text handler writes to it.
					plantProfile = new PlantProfile();
					break;
				case XmlPullParser.START_TAG:
					// End tags do not clear tagName. The whitespace that follows a closing tag
					// is skipped in parseTextTagElements.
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
			return plantProfile;

		} catch (IOException io) {
			// Returning error code for IO exception
			throw new AppException("xmlParserIOException");

		} catch (XmlPullParserException pe) {
			// Returning error code for Pull parse exception
			throw new AppException("xmlPullParserException");
		}
	}

	/**
	 * Text is routed by the name of the most recent start tag. Elements whose values live only in
	 * attributes are handled in parseStartTagElements.
	 */
	private void parseTextTagElements(String tagName) {

		String tmpText = xmlPullParser.getText();

		// Whitespace-only text (the layout between elements) is skipped. Any other text reaches
		// the setters below.
		if (tmpText.trim().length() > 0) {
			if (tagName.equals("peak-power")) {
				plantProfile.setPeakPowerText(tmpText);
			} else if (tagName.equals("city-country")) {
				plantProfile.setCityCountryText(tmpText);
			} else if (tagName.equals("carrier")) {
				plantProfile.setCarrierText(tmpText);
			} else if (tagName.equals("start-date")) {
				plantProfile.setStartDateText(tmpText);
			} else if (tagName.equals("description")) {
				plantProfile.setDescriptionText(tmpText);
			} else if (tagName.equals("plant-image")) {
				plantProfile.setPlantImageUrl(tmpText);
			} else if (tagName.equals("channel")) {
				prodDataChannel.setText(tmpText);
				plantProfile
						.addProdDataChannelToProdDataChannelList(prodDataChannel);
			} else if (tagName.equals("module")) {
				// For a module, the count comes from the start-tag attribute and the name from the
				// element text. Like the other list items, it is added only once text arrives.
				module.setName(tmpText);
				plantProfile.addModuleToModulesList(module);
			} else if (tagName.equals("alignment")) {
				plantProfile.setModulesAlignmentText(tmpText);
			} else if (tagName.equals("gradient")) {
				plantProfile.setModulesGradientText(tmpText);
			} else if (tagName.equals("inverter")) {
				// Inverter, communication product and sensor follow the same pattern: created on
				// the start tag, then completed and appended on the text event.
				inverter.setText(tmpText);
				plantProfile.addInverterToInverterList(inverter);
			} else if (tagName.equals("communicationProduct")) {
				commProduct.setText(tmpText);
				plantProfile.addCommProdToCommProdList(commProduct);
			} else if (tagName.equals("sensor")) {
				sensor.setText(tmpText);
				plantProfile.addSensorToSensorList(sensor);
			}
		}
	}

	// This function will parse the string input received from the server into
	// respective POJOs and return back to the client screen
	private void parseStartTagElements() {

		if ((xmlPullParser.getName()).equals("peak-power")) {
			// set peak power
			String tmpname = xmlPullParser.getAttributeValue(null, "name");
			plantProfile.setPeakPowerName(tmpname);
			String tmpunit = xmlPullParser.getAttributeValue(null, "unit");
			plantProfile.setPeakPowerUnit(tmpunit);
		} else if ((xmlPullParser.getName()).equals("city-country")) {
			// set city country
			String tmpname = xmlPullParser.getAttributeValue(null, "name");
			plantProfile.setCityCountryName(tmpname);
		} else if ((xmlPullParser.getName()).equals("carrier")) {
			// set carrier
			String tmpname = xmlPullParser.getAttributeValue(null, "name");
			plantProfile.setCarrierName(tmpname);
		} else if ((xmlPullParser.getName()).equals("start-date")) {
			// set start date
			String tmpname = xmlPullParser.getAttributeValue(null, "name");
			plantProfile.setStartDateName(tmpname);
		} else if ((xmlPullParser.getName()).equals("description")) {
			// set description
			String tmpname = xmlPullParser.getAttributeValue(null, "name");
			plantProfile.setDescriptionName(tmpname);
		} else if ((xmlPullParser.getName()).equals("plant-image")) {
			// set plant image
			String tmpwidth = xmlPullParser.getAttributeValue(null, "width");
			plantProfile.setPlantImageWidth(tmpwidth);
			String tmpheight = xmlPullParser.getAttributeValue(null, "height");
			plantProfile.setPlantImageHeight(tmpheight);
		} else if ((xmlPullParser.getName()).equals("channel")) {
			// set production data channel
			prodDataChannel = plantProfile.new ProductionDataChannel();
			String tmpname = xmlPullParser.getAttributeValue(null, "name");
			prodDataChannel.setName(tmpname);
			String tmpmetaname = xmlPullParser.getAttributeValue(null,
					"meta-name");
			prodDataChannel.setMetaname(tmpmetaname);
			String tmpunit = xmlPullParser.getAttributeValue(null, "unit");
			prodDataChannel.setUnit(tmpunit);
		} else if ((xmlPullParser.getName()).equals("modules")) {
			// set modules text translation
			String tmpname = xmlPullParser.getAttributeValue(null, "name");
			plantProfile.setModulesTextTranslation(tmpname);
		} else if ((xmlPullParser.getName()).equals("module")) {
			// set module
			String tmpcount = xmlPullParser.getAttributeValue(null, "count");
			module = plantProfile.new Module();
			module.setCount(tmpcount);
		} else if ((xmlPullParser.getName()).equals("alignment")) {
			// set alignment
			String tmpname = xmlPullParser.getAttributeValue(null, "name");
			plantProfile.setModulesAlignmentName(tmpname);
		} else if ((xmlPullParser.getName()).equals("gradient")) {
			// set gradient
			String tmpname = xmlPullParser.getAttributeValue(null, "name");
			plantProfile.setModulesGradientName(tmpname);
		} else if ((xmlPullParser.getName()).equals("inverters")) {
			// inverters name is read but not used
			xmlPullParser.getAttributeValue(null, "name");
		} else if ((xmlPullParser.getName()).equals("inverter")) {
			// set inverter
			String tmpcount = xmlPullParser.getAttributeValue(null, "count");
			inverter = plantProfile.new Inverter();
			// we get the resource value in our current application screen
			// context using the application handler's context
			String tmpname = appHandler.getAppContext().getResources()
					.getString(R.string.text_plantprofile_inverter);
			inverter.setName(tmpname);
			inverter.setCount(tmpcount);
			String tmpdeviceIcon = xmlPullParser.getAttributeValue(null,
					"deviceIcon");
			inverter.setDeviceIcon(tmpdeviceIcon);
		} else if ((xmlPullParser.getName()).equals("communicationProducts")) {
			// communication products name is read but not used
			xmlPullParser.getAttributeValue(null, "name");
		} else if ((xmlPullParser.getName()).equals("communicationProduct")) {
			// set communication product
			String tmpcount = xmlPullParser.getAttributeValue(null, "count");
			commProduct = plantProfile.new CommunicationProduct();
			// Like the inverter, the name is a localized resource string, and only count and
			// deviceIcon come from the XML.
			String tmpname = appHandler.getAppContext().getResources()
					.getString(R.string.text_plantprofile_communication);
			commProduct.setName(tmpname);
			commProduct.setCount(tmpcount);
			String tmpdeviceIcon = xmlPullParser.getAttributeValue(null,
					"deviceIcon");
			commProduct.setDeviceIcon(tmpdeviceIcon);
		} else if ((xmlPullParser.getName()).equals("sensors")) {
			// sensors name is read but not used
			xmlPullParser.getAttributeValue(null, "name");
		} else if ((xmlPullParser.getName()).equals("sensor")) {
			// set sensor
			String tmpcount = xmlPullParser.getAttributeValue(null, "count");
			sensor = plantProfile.new Sensor();
			// The sensor name also comes from resources, so all sensors share one label and differ
			// only in count, deviceIcon and text.
			String tmpname = appHandler.getAppContext().getResources()
					.getString(R.string.text_plantprofile_sensor);
			sensor.setName(tmpname);
			sensor.setCount(tmpcount);
			String tmpdeviceIcon = xmlPullParser.getAttributeValue(null,
					"deviceIcon");
			sensor.setDeviceIcon(tmpdeviceIcon);
		}
	}
}
