/*
 * Builds the list of plants from a plant list XML response. Every plant start tag becomes a Plant
 * made from its oid, identifier, name and state attributes, added in document order. The list is
 * also kept in plantList for getPlantList.
 */
package com.velvebex.xmlparser;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.Plant;
import com.velvebex.utilities.AppException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PlantListParserImpl extends BaseXmlParser{

	/**
	 * Null until a parsePlantList call reaches the point where it creates the list; each such call
	 * replaces it.
	 */
	private List<Plant> plantList = null;
	private ApplicationHandler appHandler; 
	
	public PlantListParserImpl(ApplicationHandler appHandler) {
		this.appHandler = appHandler;
	}

    /**
     * @return the plantList
     */
    public List<Plant> getPlantList() {
        return plantList;
    }
	
	@Override
	public List<Plant> parsePlantList(InputStream inputStream)throws AppException {
		String xmlSource;
		try {
			xmlSource = appHandler.getXmlSource(inputStream);
			validateResponse(xmlSource);
			
			plantList = new ArrayList<Plant>();
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(new StringReader(xmlSource));
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (!xmlPullParser.getName().equals("plantlist")) {
						if (xmlPullParser.getName().equals("plant")) {
							// An absent attribute comes back as null and is passed to Plant
							// unchanged.
							String oid = xmlPullParser.getAttributeValue(null, "oid");
							String identifier = xmlPullParser.getAttributeValue(null, "identifier");
							String name = xmlPullParser.getAttributeValue(null, "name");
							String state = xmlPullParser.getAttributeValue(null, "state");
							
							Plant plant = new Plant(oid, identifier, name, state);
							plantList.add(plant);
						}
					}
				}
				eventType = xmlPullParser.next();
		    }
		}catch (IOException e) {
			throw new AppException("xmlParserIOException");
		} catch (XmlPullParserException e) {
			throw new AppException("xmlPullParserException");
		}
		// The same list object is held in plantList, so changes the caller makes also show through
		// getPlantList.
		return plantList;
	}
}
