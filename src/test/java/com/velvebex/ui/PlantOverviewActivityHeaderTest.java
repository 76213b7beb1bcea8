/*
 * Checks the plant overview header and the row of buttons, whose ids depend on the account's
 * privileges. The buttons helper reads the ids of the menu row's children in order. The ids used
 * are 201 properties, 202 profile, 203 forecast, 204 logbook, 205 sockets and 206 live. The portal
 * is started before each test and reset after it.
 */
package com.velvebex.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvebex.TestSupport;
import com.velvebex.utilities.CommonSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlantOverviewActivityHeaderTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startPortal();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void homeManagerPlantShowsHeaderAndAllPrivilegeButtons() throws Exception {
		TestSupport.login("eva@example.org", "h0me42");
		// The plant password is stored in advance, as PlantLoginActivity would store it, so the
		// overview has it for this home-manager plant.
		CommonSettings.getInstance().storePlantPassword("plant-kassel", "eva@example.org", "h0me42", "1234");
		PlantOverviewActivity activity = Robolectric.buildActivity(PlantOverviewActivity.class).setup().get();
		assertEquals("Roof Kassel", ((TextView) activity.findViewById(R.id.tvPlatOverviewPlantName)).getText().toString());
		assertEquals("Kassel, Germany", ((TextView) activity.findViewById(R.id.tvPlantOverviewPlantLocation)).getText().toString());
		ImageView image = activity.findViewById(R.id.imgPlantOverviewPlant);
		// The plant image is loaded in the background and only made visible once it arrives.
		TestSupport.waitUntil(() -> image.getVisibility() == View.VISIBLE);
		assertNotNull(image.getDrawable());
		// forecast, live, sockets, properties, profile, logbook
		assertArrayEquals(new int[] { 203, 206, 205, 201, 202, 204 }, buttons(activity));
	}

	@Test
	public void privilegesAndGuestStateLimitTheButtons() throws Exception {
		// the demo account has no logbook privilege, so it stays a guest and its home manager is not loaded
		TestSupport.login("demo@portal.example", "DEMO_PASSWORD_PLACEHOLDER");
		// The demo account gets only properties and profile.
		assertArrayEquals(new int[] { 201, 202 }, buttons(Robolectric.buildActivity(PlantOverviewActivity.class).setup().get()));
		TestSupport.login("max@example.org", "solar42");
		// The one-plant account also gets the logbook, but no forecast, live or sockets buttons.
		assertArrayEquals(new int[] { 201, 202, 204 }, buttons(Robolectric.buildActivity(PlantOverviewActivity.class).setup().get()));
	}

	private static int[] buttons(PlantOverviewActivity activity) {
		LinearLayout menu = activity.findViewById(R.id.llPlantOverviewMenu);
		int[] ids = new int[menu.getChildCount()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = menu.getChildAt(i).getId();
		}
		// Children without an id are left out, so only the buttons remain, in their layout order.
		return Arrays.stream(ids).filter(id -> id != View.NO_ID).toArray();
	}
}
