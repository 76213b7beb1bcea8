/*
 * Robolectric check of the plant profile screen. From the logged-in overview, the click on view
 * 202 gives the intent used to build the profile activity. After the image download task ends, the
 * description WebView and the info rows are compared, and each row with an image URL must carry a
 * bitmap. A second activity, built after the description in the ApplicationHandler singleton
 * changes, must show the new text.
 */
package com.velvebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velvebex.TestSupport;
import com.velvebex.apphandler.ApplicationHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlantProfileActivityTest {

	@After
	public void tearDown() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void overviewButtonOpensProfileWithDownloadedDeviceIcons() throws Exception {
		TestSupport.startPortal();
		Intent overviewIntent = TestSupport.login("max@example.org", "solar42");
		PlantOverviewActivity overview = Robolectric.buildActivity(PlantOverviewActivity.class, overviewIntent).setup().get();
		overview.findViewById(202).performClick();
		PlantProfileActivity activity = Robolectric.buildActivity(PlantProfileActivity.class,
				shadowOf(overview).getNextStartedActivity()).setup().get();
		// The row bitmaps checked below come from this background download, so the test waits for
		// it to end.
		TestSupport.waitUntil(() -> !PlantProfileDownloadImagesTask.isFetching());
		assertTrue(shadowOf((WebView) activity.findViewById(R.id.tvPlantProfileDesc)).getLastLoadDataWithBaseURL().data.contains("Garage roof"));
		ListAdapter rows = ((ListView) activity.findViewById(R.id.lvPlantProfileInfo)).getAdapter();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < rows.getCount(); i++) {
			CustomListItem item = (CustomListItem) rows.getItem(i);
			text.append(item.getItemText()).append(' ').append(item.getItem1Text()).append('\n');
			if (item.getImgResUrl() != null) {
				// The URL serves as the failure message, so a missing bitmap names its source.
				assertNotNull(item.getImgResUrl(), item.getBmp());
			}
		}
		// The commissioning and total-yield values are read back from rows 2 and 4, so for those
		// two rows only the label and position are checked.
		assertEquals("Location: Graz, Austria\nOperator: Max M\u00fcller\nCommissioning: " + ((CustomListItem) rows.getItem(2)).getItem1Text()
				+ "\nPeak power: 4.5 kWp\nTotal yield: " + ((CustomListItem) rows.getItem(4)).getItem1Text()
				+ "\nModules: 13 x Module XY 350\nAlignment: South\nGradient: 35 deg\nInverters: 1 Inverter 4000\nSensors: 1 Irradiation sensor\n",
				text.toString());

		ApplicationHandler.getInstance().getSelectedPlantProfile().setDescriptionText("Garage roof #2, 100% own use");
		// Built without an intent, the activity takes the description from the selected plant
		// profile. The check shows '#' and '%' reach the page as written inside the body element.
		activity = Robolectric.buildActivity(PlantProfileActivity.class).setup().get();
		assertTrue(shadowOf((WebView) activity.findViewById(R.id.tvPlantProfileDesc)).getLastLoadDataWithBaseURL().data
				.contains("<body>Garage roof #2, 100% own use</body>"));
	}
}
