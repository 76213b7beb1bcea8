/*
 * Robolectric tests of the logbook request and response: the query string built for a plant from
 * its per-plant filter settings in CommonSettings, and the error the events parser raises for an
 * error document. The query helper sets the service's plant ID by reflection, builds the URL and
 * returns the part after the plant path, so every assertion works on the parameters alone.
 */
package com.velvebex.requestresponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velvebex.TestSupport;
import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.Plant;
import com.velvebex.apphandler.User;
import com.velvebex.utilities.AppException;
import com.velvebex.utilities.CommonSettings;
import com.velvebex.xmlparser.EventsListParserImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class EventsListRulesTest {

	@After
	public void tearDown() throws Exception {
		TestSupport.reset();
	}

	/** The query of the logbook request for plant-a, with the selected plant's filters. */
	private static String query(ApplicationHandler handler) throws AppException {
		// A new service on each call, so the query reflects the settings as they stand at that
		// moment.
		EventsListServiceImpl service = new EventsListServiceImpl(handler);
		ReflectionHelpers.setField(service, "plantObjectID", "plant-a");
		service.prepareRequestUrl();
		String url = ReflectionHelpers.getField(service, "requestUrl");
		// Adding 9 skips the nine characters of "/plant-a?".
		return url.substring(url.indexOf("/plant-a?") + 9);
	}

	@Test
	public void filterPreferencesOfSelectedPlantMakeTheRequest() throws Exception {
		User user = User.getInstance();
		user.setIdentifier("id-1");
		user.setKey("key");
		// date-from lies six months before the day of the created date.
		user.setCreatedDate("05/17/2024 14:05:00");
		ApplicationHandler handler = ApplicationHandler.getInstance();
		handler.setSelectedPlant(new Plant("plant-a", "PL-1", "A", "ok"));
		handler.setLogbookMaxEntries(50);
		// With no filters stored, the request asks for unconfirmed disturbances, errors and
		// warnings in culture en-us, and max-entries comes from setLogbookMaxEntries.
		assertTrue(query(handler).startsWith("date-from=2023-11-17&confirmation=unconfirmed&disturbance=true&error=true&warning=true&culture=en-us&max-entries=50&"));

		CommonSettings settings = CommonSettings.getInstance();
		// Filters are keyed by plant object ID. Confirmed together with the default unconfirmed
		// gives confirmation=all, and info=true is the only category flag left.
		settings.setFilterConfirmed("plant-a", true);
		settings.setFilterWarning("plant-a", false);
		settings.setFilterFailure("plant-a", false);
		settings.setFilterError("plant-a", false);
		settings.setFilterInfo("plant-a", true);
		settings.setFilterUnconfirmed("plant-b", false); // another plant's filter does not count
		assertTrue(query(handler).startsWith("date-from=2023-11-17&confirmation=all&info=true&culture="));
		// Confirmed alone gives confirmation=confirmed; with neither set, confirmation falls back
		// to all.
		settings.setFilterUnconfirmed("plant-a", false);
		assertTrue(query(handler).contains("&confirmation=confirmed&"));
		settings.setFilterConfirmed("plant-a", false);
		assertTrue(query(handler).contains("&confirmation=all&"));
	}

	@Test
	public void eventsParserThrowsTheErrorOfAnErrorDocument() {
		// The error code in the document uses a hyphen; the parser maps it to the app's underscore
		// code and uses the message text as the exception message.
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><service name=\"eventlist\"><error>"
				+ "<code>authentication-error</code><message>Session expired</message></error></service>";
		try {
			new EventsListParserImpl(RuntimeEnvironment.getApplication())
					.parseEventsList(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
			// Reaching this line means the parser did not throw.
			fail();
		} catch (AppException e) {
			assertEquals("authentication_error", e.getErrorCode());
			assertEquals("Session expired", e.getMessage());
		}
	}
}
