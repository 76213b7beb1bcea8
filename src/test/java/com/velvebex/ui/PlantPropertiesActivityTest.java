/*
 * Robolectric check that the plant properties screen fetches data the app has not cached. The test
 * empties ApplicationHandler's plantPropertiesList by reflection and opens the screen through the
 * overview's view 201. It then waits for PlantPropertiesTask and compares rows of the plant and
 * carrier lists.
 */
package com.velvebex.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velvebex.TestSupport;
import com.velvebex.apphandler.ApplicationHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlantPropertiesActivityTest {

	@After
	public void tearDown() throws Exception {
		TestSupport.reset();
	}

	/**
	 * Joins a row's label and value with one space, so label "Zip code:" and value "8010" give
	 * "Zip code: 8010".
	 */
	private static String row(ListAdapter adapter, int i) {
		CustomListItem item = (CustomListItem) adapter.getItem(i);
		return item.getItemText() + " " + item.getItem1Text();
	}

	@Test
	public void overviewButtonFetchesUncachedPropertiesAndRedraws() throws Exception {
		TestSupport.startPortal();
		Intent overviewIntent = TestSupport.login("max@example.org", "solar42");
		PlantOverviewActivity overview = Robolectric.buildActivity(PlantOverviewActivity.class, overviewIntent).setup().get();
		// Emptied after the overview is set up and before the click, so the properties screen
		// finds nothing cached and has to fetch.
		ReflectionHelpers.<List<?>>getField(ApplicationHandler.getInstance(), "plantPropertiesList").clear();
		overview.findViewById(201).performClick();
		PlantPropertiesActivity activity = Robolectric.buildActivity(PlantPropertiesActivity.class,
				shadowOf(overview).getNextStartedActivity()).setup().get();
		ListAdapter plant = ((ListView) activity.findViewById(R.id.lvPlantPropertiesDescriptionDetails)).getAdapter();
		ListAdapter carrier = ((ListView) activity.findViewById(R.id.lvPlantPropertiesCarrierDetails)).getAdapter();
		// The adapters are taken before the wait and read after it; the rows are expected to be
		// filled once the task reports it is no longer fetching.
		TestSupport.waitUntil(() -> !PlantPropertiesTask.isFetching());
		assertEquals(11, plant.getCount());
		assertEquals("Plant name: Garage Graz", row(plant, 0));
		assertEquals("Zip code: 8010", row(plant, 2));
		assertEquals("Altitude: 353 m", row(plant, 8));
		assertEquals("Peak power: 4.5 kWp", row(plant, 9));
		assertEquals("Time zone: W. Europe Standard Time", row(plant, 10));
		// no company, phone or fax in the carrier data: those rows are left out
		assertEquals(8, carrier.getCount());
		assertEquals("Last name: M\u00fcller", row(carrier, 2));
		assertEquals("E-mail: max@example.org", row(carrier, 7));
	}
}
