/*
 * Checks the plant list screen for the account with two plants: the row contents and order, a
 * reload through PlantListTask, and where a tap on each row leads. setUp logs in, opens the list,
 * runs the same private steps that the continue listener runs, and waits for the image and
 * properties tasks to end. Each test uses that prepared activity field, and the portal is reset
 * afterwards.
 */
package com.velvebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvebex.TestSupport;
import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.Plant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.text.DateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PlantListActivityTest {

	/**
	 * Set up fresh before each test with both plants loaded and drawn.
	 */
	private PlantListActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.startPortal();
		activity = Robolectric.buildActivity(PlantListActivity.class, TestSupport.login("jane@example.org", "s3cret")).setup().get();
		// the work of the end-of-life dialog's continue listener
		ReflectionHelpers.callInstanceMethod(activity, "updatePlantPropertiesIfNeeded");
		ReflectionHelpers.callInstanceMethod(activity, "displayPlantList");
		activity.updatePlantImages();
		// Both tasks run in the background; the rows are only complete once both have stopped
		// fetching.
		TestSupport.waitUntil(() -> !PlantListDownloadImagesTask.isFetching() && !PlantPropertiesTask.isFetching());
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void rowsSortedByNameWithDetailsAndImage() {
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.plantListListView)).getAdapter();
		// Rows are sorted by name, so "Barn Fulda" comes before "Roof Kassel".
		assertEquals(2, adapter.getCount());
		String total = activity.getString(R.string.text_plantlist_totalyield) + ": ";
		// The newest-data line shows today's date in the default medium date format.
		String newest = activity.getString(R.string.text_plantlist_newestdata) + " " + DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date());
		String[][] rows = { { "Barn Fulda", "Fulda, Germany", total + "33.263 kWh", "6.0 kWp", newest },
				{ "Roof Kassel", "Kassel, Germany", total + "57.86 kWh", "9.8 kWp", newest } };
		int[] ids = { R.id.tvPlantListItemName, R.id.tvPlantListItemLocation, R.id.tvPlantListItemTotalYield, R.id.tvPlantListItemPeakPower, R.id.tvNewestData };
		for (int r = 0; r < rows.length; r++) {
			// With a null convertView the adapter builds a new row each time.
			View row = adapter.getView(r, null, null);
			for (int c = 0; c < ids.length; c++) {
				assertEquals(rows[r][c], ((TextView) row.findViewById(ids[c])).getText().toString());
			}
			// Each row's image must be loaded and visible.
			assertNotNull(((ImageView) row.findViewById(R.id.imgPlant)).getDrawable());
			assertEquals(View.VISIBLE, row.findViewById(R.id.imgPlant).getVisibility());
		}
	}

	@Test
	public void reloadRunEndsItsFetching() throws Exception {
		new PlantListTask(ApplicationHandler.getInstance(), true).execute();
		// The reload is finished when PlantListTask's fetching flag drops; it must leave the same
		// two plants.
		TestSupport.waitUntil(() -> !PlantListTask.isFetching());
		assertEquals(2, ApplicationHandler.getInstance().getList().size());
	}

	@Test
	public void tapOpensOverviewOrPlantPasswordForHomeManagerPlant() {
		ListView list = activity.findViewById(R.id.plantListListView);
		String[] next = { PlantOverviewActivity.class.getName(), PlantLoginActivity.class.getName() };
		for (int i = 0; i < 2; i++) {
			// Row 0 has a normal plant and row 1 the home-manager plant, which first asks for its
			// password.
			list.performItemClick(null, i, i);
			assertEquals(next[i], shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			// The tap also selects the tapped plant in ApplicationHandler.
			assertEquals(((Plant) list.getAdapter().getItem(i)).getObjectID(), ApplicationHandler.getInstance().getSelectedPlant().getObjectID());
		}
	}
}
