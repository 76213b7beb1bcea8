/*
 * Robolectric tests of ApplicationHandler: request signatures against fixed vectors, the dialog
 * text chosen for an AppException code, and the plant list, details and properties fetched from a
 * local portal server. Each test works on the process-wide User and ApplicationHandler singletons,
 * so tearDown calls TestSupport.reset to drop them and stop the server before the next test runs.
 */
package com.velvebex.apphandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.widget.TextView;

import com.velvebex.TestSupport;
import com.velvebex.ui.LoginActivity;
import com.velvebex.ui.R;
import com.velvebex.utilities.AppException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplicationHandlerTest {

	@After
	public void tearDown() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void signatureMatchesSpecTestVectors() throws Exception {
		ApplicationHandler appHandler = ApplicationHandler.getInstance();
		User user = User.getInstance();
		user.setIdentifier("3f2b6c1e-9a41-4d7b-8e0f-5c2d1a9b7e44");
		user.setKey("k8Zr2QpX7vLm4NsT");
		// The signature is built from this server time stamp, the user's identifier and key, the
		// HTTP method and the resource name; getServerTimeStamp gives the time back in the pattern
		// it was parsed with.
		appHandler.setServerTimeStamp(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse("2024-05-17T14:05:12"));
		// The expected values are already percent-encoded, so buildSignature returns text that is
		// ready to be placed in a URL.
		assertEquals("84SaKnGMxGFi6GbItO%2BkmK8Yw0Q%3D", appHandler.buildSignature("GET", "plantlist"));
		assertEquals("2024-05-17T14:05:12", appHandler.getServerTimeStamp());
		assertEquals("nr5nDDBGcLinaEKfYIwDlBMKAVY%3D", appHandler.buildSignature("GET", "data"));
		assertEquals("DHvb6HFJF1ORoqiXFTu63QAAAy0%3D", appHandler.buildSignature("DELETE", "authentication"));
		assertEquals("jL52xszzxTR%2F%2F7UduQQvNyTKTck%3D", appHandler.buildSignature("GET", "authorization"));
		// Without a key no signature can be made, and buildSignature returns null rather than
		// throwing.
		user.setKey(null);
		assertNull(appHandler.buildSignature("GET", "plantlist"));
	}

	@Test
	public void handleExceptionShowsTheStringNamedLikeTheCodeElseConnectionError() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ApplicationHandler appHandler = ApplicationHandler.getInstance();
		// The first two codes match string resources of the same name and show those texts; the
		// third matches none and falls back to the generic connection error message.
		String[][] cases = { { "authentication_error", activity.getString(R.string.authentication_error) },
				{ "invalid_plantpassword", activity.getString(R.string.invalid_plantpassword) },
				{ "reqrespHttpUrlConnectionFailure", activity.getString(R.string.text_popup_connection_error_message) } };
		for (String[] c : cases) {
			Dialog dialog = appHandler.handleException(new AppException(c[0]));
			assertEquals(c[1], ((TextView) dialog.findViewById(R.id.tvPopupDlgMessage)).getText().toString());
		}
	}

	@Test
	public void plantsSortedByNameAndTodaysYieldOnlyForTheLoginDay() throws Exception {
		// The plants and their data come from portal-data.xml, served by the local portal server.
		TestSupport.startPortal();
		User user = User.getInstance();
		user.setUsername("jane@example.org");
		user.setPassword("s3cret");
		ApplicationHandler appHandler = ApplicationHandler.getInstance();
		appHandler.setForegroundActivityContext(RuntimeEnvironment.getApplication());
		appHandler.login();
		// login, getPlantList and getPlantDetails run directly on the test thread, and each
		// returns only after the portal has answered.
		List<Plant> plants = appHandler.getPlantList();
		// The list is ordered by plant name.
		assertEquals("Barn Fulda", plants.get(0).getPlantName());
		assertEquals("Roof Kassel", plants.get(1).getPlantName());
		appHandler.getPlantDetails(plants.get(0));
		assertEquals("33.263 kWh", plants.get(0).getTotalYieldToday());
		// getNewestData is formatted in the medium date style of the default locale, so the
		// expected text is built the same way and not written out.
		String today = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date());
		assertEquals(today, plants.get(0).getNewestData());
		// a login day after the newest data: the newest day's yield is not today's
		user.setCreatedDate(LocalDateTime.now().plusDays(1).format(DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss")));
		// The created date is set one day ahead, in the MM/dd/yyyy HH:mm:ss form, before the
		// second plant's details are read.
		appHandler.getPlantDetails(plants.get(1));
		assertEquals("0 kWh", plants.get(1).getTotalYieldToday());
		assertEquals(today, plants.get(1).getNewestData());
		// a plant whose properties failed to download leaves a null entry; the others are still found
		appHandler.getPlantProperties();
		// plantPropertiesList is private and is read by reflection; getPlantProperties must have
		// filled it first.
		List<PlantProperties> properties = ReflectionHelpers.getField(appHandler, "plantPropertiesList");
		properties.set(0, null);
		// The lookup goes by object ID and steps over the null slot instead of failing on it; the
		// plant whose entry was cleared gets null.
		assertEquals("plant-kassel", appHandler.getPlantPropertiesOfPlant(plants.get(1)).getObjectID());
		assertNull(appHandler.getPlantPropertiesOfPlant(plants.get(0)));
	}
}
