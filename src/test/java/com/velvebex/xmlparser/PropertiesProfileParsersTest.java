/*
 * Tests plant properties and profile parsing in two ways. The first goes through the app's service
 * classes against a local portal server, with a logged-in session. The second feeds the parsers
 * in-memory documents built by xml(). setUp starts the server and logs in before every test, and
 * tearDown resets afterwards, so no test reuses another's session. errorOf turns an expected
 * AppException into its code, so error cases can be compared as plain strings.
 */
package com.velvebex.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.velvebex.TestSupport;
import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.IedCredentialItem;
import com.velvebex.apphandler.PlantProfile;
import com.velvebex.apphandler.PlantProperties;
import com.velvebex.apphandler.User;
import com.velvebex.requestresponse.PlantDevicePropertyServiceImpl;
import com.velvebex.requestresponse.PlantListServiceImpl;
import com.velvebex.requestresponse.PlantProfileServiceImpl;
import com.velvebex.requestresponse.PlantPropertiesServiceImpl;
import com.velvebex.utilities.AppException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

/**
 * The properties and profile parsers on the portal stand-in's answers, fetched by the app's services;
 * parsers on indented answers; service errors reaching the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class PropertiesProfileParsersTest {

	/**
	 * Base URL returned by startPortal. It ends with a slash, as the concatenation with
	 * "services/" below shows. Profile image and icon URLs are built from it, so the expected
	 * strings must use it too.
	 */
	private String base;

	@Before
	public void setUp() throws Exception {
		base = TestSupport.startPortal();
		// login talks to the server just started, so it has to follow startPortal.
		TestSupport.login("jane@example.org", "s3cret");
	}

	@After
	public void tearDown() throws Exception {
		// An @After method runs after every test, whether it passed or failed, so a failing test
		// still leaves no portal or login behind.
		TestSupport.reset();
	}

	@Test
	public void propertiesKeepPlantAndCarrierAddressApart() throws Exception {
		// The plant and its carrier each have an address. Fulda as the plant city next to Kassel
		// as the carrier city shows that the two city elements are kept apart.
		PlantProperties p = new PlantPropertiesServiceImpl(ApplicationHandler.getInstance()).getPlantProperties("plant-fulda");
		assertEquals("Fulda", p.getCityText());
		assertEquals("Kassel", p.getCarrierCityText());
		assertEquals("DEU", p.getCountryCode());
		assertEquals("m", p.getAltitudeUnit());
		// The time-zone bias stays text ("60") rather than a number.
		assertEquals("60", p.getTimeZoneBias());
		// A carrier with no fax entry gives null, not an empty string.
		assertNull(p.getCarrierFaxName());
	}

	@Test
	public void profileListsDeviceGroupsWithIconsAndResourceLabels() throws Exception {
		PlantProfile p = new PlantProfileServiceImpl(ApplicationHandler.getInstance()).getPlantProfile("plant-kassel");
		// Two inverter groups. The second one (index 1) is the battery inverter, counted once.
		assertEquals(2, p.getInverterList().size());
		PlantProfile.Inverter battery = p.getInverterList().get(1);
		// getName gives the group's label ("Inverters") and getText gives the device's name. The
		// icon URL ends in "icon-" plus the device class in lower case.
		assertEquals("Inverters 1 Battery inverter " + base + "services/images/100/icon-pv_inverter_battery",
				battery.getName() + " " + battery.getCount() + " " + battery.getText() + " " + battery.getDeviceIcon());
		PlantProfile.CommunicationProduct hm = p.getCommProductList().get(0);
		assertEquals("Communication products Home Manager", hm.getName() + " " + hm.getText());
		// For modules, getCount gives the number of panels (28) and getName gives the module type.
		assertEquals("28 Module XY 350", p.getModuleList().get(0).getCount() + " " + p.getModuleList().get(0).getName());
		// The plant image URL uses the "100" size segment under services/images.
		assertEquals(base + "services/images/100/plant-kassel", p.getPlantImageUrl());
	}

	private static InputStream xml(String body) {
		// getBytes() without a charset uses the platform default. That only matters for non-ASCII
		// bodies, and every body passed here is ASCII.
		return new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + body).getBytes());
	}

	/** The error code the call throws, or "none". */
	private static String errorOf(Callable<?> call) throws Exception {
		// Any exception other than AppException is not caught and fails the test.
		try {
			call.call();
			return "none";
		} catch (AppException e) {
			return e.getErrorCode();
		}
	}

	@Test
	public void indentedAnswersKeepTheirValues() throws Exception {
		ApplicationHandler app = ApplicationHandler.getInstance();
		// Indentation and newlines between elements must not leak into values. The peak power
		// stays "9.8", and the whitespace around the channel element does not produce extra
		// channel entries.
		PlantProfile profile = new PlantProfileParserImpl(app).parsePlantProfile(xml("<service name=\"plant\">\n  <plant oid=\"x\">\n"
				+ "    <peak-power name=\"Peak power\" unit=\"kWp\">9.8</peak-power>\n"
				+ "    <channel name=\"Total yield\" meta-name=\"Metering.TotWhOut\" unit=\"kWh\">12345.6 kWh</channel>\n  </plant>\n</service>"));
		assertEquals("9.8", profile.getPeakPowerText());
		assertEquals(1, profile.getProdDataChannelList().size());
		PlantProperties properties = new PlantPropertiesParserImpl(app).parsePlantProperties(xml("<service name=\"plant\">\n  <plant oid=\"x\">\n"
				+ "    <description name=\"Description\">Roof south\nGarage west</description>\n  </plant>\n</service>"));
		// A newline inside an element's own text is kept as is.
		assertEquals("Roof south\nGarage west", properties.getDescriptionText());
		// This parser is built from the Robolectric application, not from ApplicationHandler.
		IedCredentialItem ied = new IedCredentialsParserImpl(RuntimeEnvironment.getApplication()).parseIedCredentials(xml("<service name=\"ied\">\n"
				+ "  <credentials>\n    <username>sip-7d</username>\n    <domain>sip.example.org</domain>\n    <presharedkey>0011</presharedkey>\n  </credentials>\n</service>"));
		assertEquals("sip-7d sip.example.org 0011", ied.getUsername() + " " + ied.getDomain() + " " + ied.getPresharedKey());
		// The UTC parser returns the utc element's text unchanged.
		assertEquals("2024-05-17T12:05:00", new UtcParserImpl(app).parseUtc(xml("<service name=\"utc\">\n  <utc>2024-05-17T12:05:00</utc>\n</service>")));
	}

	@Test
	public void loginAnswerWithIsoDateIsAnErrorAndParametersAreThoseOfEachAnswer() throws Exception {
		ApplicationHandler app = ApplicationHandler.getInstance();
		// The creation-date here is in ISO form. The test expects this to fail with the code
		// xmlPullParserException rather than being accepted.
		assertEquals("xmlPullParserException", errorOf(() -> {
			new AuthenticationParserImpl(app).parseAuthentication(xml("<service name=\"authentication\" creation-date=\"2024-05-17T14:05:00\">"
					+ "<authentication identifier=\"a\" key=\"b\"/></service>"));
			return null;
		}));
		PlantDevicePropertyParserImpl parser = new PlantDevicePropertyParserImpl(RuntimeEnvironment.getApplication());
		String parameters = "<service name=\"device\"><device><parameter parameter-name=\"PortalBscSettings.ComIntv\" parameter-value=\"900\""
				+ " meta-value=\"900\" last-change=\"05/17/2024 10:00:00\"/></device></service>";
		// The same document is parsed twice with one parser instance, and the second result must
		// still hold one parameter. So the first call's entries must not carry over into the
		// second.
		parser.parseDeviceProperty(xml(parameters));
		assertEquals(1, parser.parseDeviceProperty(xml(parameters)).size());
	}

	@Test
	public void serviceErrorsReachTheCaller() throws Exception {
		ApplicationHandler app = ApplicationHandler.getInstance();
		// plant-x belongs to no plant of the logged-in user, so every service call must report
		// parameter_error (with an underscore).
		assertEquals("parameter_error", errorOf(() -> new PlantProfileServiceImpl(app).getPlantProfile("plant-x")));
		assertEquals("parameter_error", errorOf(() -> new PlantPropertiesServiceImpl(app).getPlantProperties("plant-x")));
		assertEquals("parameter_error", errorOf(() -> new PlantDevicePropertyServiceImpl(app).getPlantDeviceProperty("plant-x", "dev-1")));
		// Replacing the session identifier with one the server never issued makes the next signed
		// request unknown to it. The plant list call then fails with authentication_error.
		User.getInstance().setIdentifier("expired");
		assertEquals("authentication_error", errorOf(() -> new PlantListServiceImpl(app).getPlantList()));
	}
}
