/*
 * Exercises FilterActivity, the screen with two checkbox lists that set the logbook filter, and
 * the per-plant flags it stores in the CommonSettings singleton. The first test reaches the screen
 * from a live logbook through the toolbar, changes the filter, goes back and expects the logbook
 * to fetch again with the new choice. The other two tests open it directly for a plant set on
 * ApplicationHandler. The asserted settings fix the row order: confirmation row 0 is confirmed and
 * row 1 unconfirmed. Event-type row 0 is info and row 3 is error, with warning and failure in rows
 * 1 and 2.
 */
package com.velvebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.velvebex.TestSupport;
import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.Plant;
import com.velvebex.apphandler.LogbookEvent;
import com.velvebex.utilities.CommonSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startPortal();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.reset();
	}

	/**
	 * getChildAt counts the rows currently laid out, not adapter positions. The list must
	 * therefore be visible, and pos is relative to the first visible row.
	 */
	private static CheckBox box(ListView lv, int pos, int id) {
		return (CheckBox) lv.getChildAt(pos).findViewById(id);
	}

	@Test
	public void filterSavesChoiceAndLogbookFetchesAgain() throws Exception {
		ActivityController<LogbookActivity> logbook = LogbookActivityTest.logbook("jane@example.org", "s3cret", "plant-kassel");
		Menu menu = ((Toolbar) logbook.get().findViewById(R.id.LogbookToolBar)).getMenu();
		// The first toolbar item must start FilterActivity. The logbook is then paused and
		// stopped, as when the new screen covers it.
		menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
		Intent next = shadowOf(logbook.get()).getNextStartedActivity();
		assertEquals(FilterActivity.class.getName(), next.getComponent().getClassName());
		logbook.pause().stop();

		FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, next).setup().visible().get();
		ListView confirmation = filter.findViewById(R.id.lvConfirmation), types = filter.findViewById(R.id.lvFilterEventsTypes);
		// By default unconfirmed events are shown and confirmed ones are not.
		assertFalse(box(confirmation, 0, R.id.checkboxFilterTypeConfirmation).isChecked());
		assertTrue(box(confirmation, 1, R.id.checkboxFilterTypeConfirmation).isChecked());
		// Each click toggles one box. Both confirmation boxes swap, and the four type boxes go
		// from warning, failure and error to info only.
		box(confirmation, 0, R.id.checkboxFilterTypeConfirmation).performClick();
		box(confirmation, 1, R.id.checkboxFilterTypeConfirmation).performClick();
		box(types, 0, R.id.checkboxEventType).performClick();
		box(types, 1, R.id.checkboxEventType).performClick();
		box(types, 2, R.id.checkboxEventType).performClick();
		box(types, 3, R.id.checkboxEventType).performClick();
		filter.findViewById(R.id.btnFilterBack).performClick();
		assertTrue(filter.isFinishing());
		assertEquals(100, shadowOf(filter).getResultCode());

		// confirmed infos only
		String oid = "plant-kassel";
		CommonSettings settings = CommonSettings.getInstance();
		assertTrue(settings.isFilterConfirmed(oid) && !settings.isFilterUnconfirmed(oid) && settings.isFilterInfo(oid));
		assertFalse(settings.isFilterWarning(oid) || settings.isFilterFailure(oid) || settings.isFilterError(oid));
		// Coming back to the logbook must start a new fetch with the saved filter.
		logbook.restart().resume();
		LogbookActivityTest.awaitFetch();
		ListView lv = logbook.get().findViewById(R.id.lvLogbookList);
		assertEquals(2, lv.getCount());
		assertEquals("Battery fully charged", ((LogbookEvent) lv.getItemAtPosition(0)).getDescription());
	}

	@Test
	@Config(qualifiers = "w320dp-h240dp")
	public void scrolledListSavesEachBoxToItsOwnSetting() {
		ApplicationHandler.getInstance().setSelectedPlant(new Plant("plant-a", "PL-1", "A", "ok"));
		FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().visible().get();
		ListView types = filter.findViewById(R.id.lvFilterEventsTypes);
		// The small-screen qualifier makes the type list scroll, so setSelection(3) moves row 3
		// away from child index 3.
		types.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		int first = types.getFirstVisiblePosition();
		assertTrue(first > 0);
		// Adapter row 3 is child 3 - first; with first = 2 that is child 1. Clicking it must clear
		// the error flag, not the flag of whatever row now sits at child 3.
		box(types, 3 - first, R.id.checkboxEventType).performClick();
		filter.findViewById(R.id.btnFilterBack).performClick();
		CommonSettings settings = CommonSettings.getInstance();
		// Info was off by default and stays off; only error changes.
		assertFalse(settings.isFilterError("plant-a") || settings.isFilterInfo("plant-a"));
		assertTrue(settings.isFilterWarning("plant-a") && settings.isFilterFailure("plant-a"));
	}

	@Test
	public void lastCheckedBoxOfEachGroupStaysChecked() {
		ApplicationHandler.getInstance().setSelectedPlant(new Plant("plant-a", "PL-1", "A", "ok"));
		FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().visible().get();
		ListView confirmation = filter.findViewById(R.id.lvConfirmation), types = filter.findViewById(R.id.lvFilterEventsTypes);
		// Row 1 (unconfirmed) is the only checked confirmation box, so this click must leave it
		// checked.
		box(confirmation, 1, R.id.checkboxFilterTypeConfirmation).performClick();
		// Type rows 1 and 2 are cleared. Row 3 is then the last checked type, so its click must
		// not clear it.
		for (int i = 1; i < 4; i++) {
			box(types, i, R.id.checkboxEventType).performClick();
		}
		assertTrue(box(confirmation, 1, R.id.checkboxFilterTypeConfirmation).isChecked());
		assertTrue(box(types, 3, R.id.checkboxEventType).isChecked());
		filter.findViewById(R.id.btnFilterBack).performClick();
		CommonSettings settings = CommonSettings.getInstance();
		assertTrue(settings.isFilterUnconfirmed("plant-a") && settings.isFilterError("plant-a"));
		assertFalse(settings.isFilterConfirmed("plant-a") || settings.isFilterWarning("plant-a") || settings.isFilterFailure("plant-a"));
	}
}
