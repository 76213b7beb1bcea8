package com.velvebex.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.velvebex.TestSupport;
import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.PlantProfile;
import com.velvebex.apphandler.PlantProperties;
import com.velvebex.requestresponse.PlantProfileServiceImpl;
import com.velvebex.requestresponse.PlantPropertiesServiceImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The properties and profile parsers on the portal stand-in's answers, fetched by the app's services. */
@RunWith(RobolectricTestRunner.class)
public class PropertiesProfileParsersTest {

	private String base;

	@Before
	public void setUp() throws Exception {
		base = TestSupport.startPortal();
		TestSupport.login("jane@example.org", "s3cret");
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void propertiesKeepPlantAndCarrierAddressApart() throws Exception {
		PlantProperties p = new PlantPropertiesServiceImpl(ApplicationHandler.getInstance()).getPlantProperties("plant-fulda");
		assertEquals("Fulda", p.getCityText());
		assertEquals("Kassel", p.getCarrierCityText());
		assertEquals("DEU", p.getCountryCode());
		assertEquals("m", p.getAltitudeUnit());
		assertEquals("60", p.getTimeZoneBias());
		assertNull(p.getCarrierFaxName());
	}

	@Test
	public void profileListsDeviceGroupsWithIconsAndResourceLabels() throws Exception {
		PlantProfile p = new PlantProfileServiceImpl(ApplicationHandler.getInstance()).getPlantProfile("plant-kassel");
		assertEquals(2, p.getInverterList().size());
		PlantProfile.Inverter battery = p.getInverterList().get(1);
		assertEquals("Inverters 1 Battery inverter " + base + "services/images/100/icon-pv_inverter_battery",
				battery.getName() + " " + battery.getCount() + " " + battery.getText() + " " + battery.getDeviceIcon());
		PlantProfile.CommunicationProduct hm = p.getCommProductList().get(0);
		assertEquals("Communication products Home Manager", hm.getName() + " " + hm.getText());
		assertEquals("28 Module XY 350", p.getModuleList().get(0).getCount() + " " + p.getModuleList().get(0).getName());
		assertEquals(base + "services/images/100/plant-kassel", p.getPlantImageUrl());
	}
}
