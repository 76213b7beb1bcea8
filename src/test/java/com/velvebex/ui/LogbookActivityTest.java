/*
 * Tests LogbookActivity, which lists the logbook events of the selected plant as fetched through
 * LogbookTask. logbook opens a plant's overview and then the logbook from it. awaitFetch waits on
 * LogbookTask's static fetching flag, and FilterActivityTest uses both helpers. Rows are built
 * straight from the adapter, so rows off screen can be checked too.
 */
package com.velvebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvebex.TestSupport;
import com.velvebex.apphandler.LogbookEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LogbookActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startPortal();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.reset();
	}

	/** Opens the plant's overview, taps its logbook button and waits for the first fetch. */
	static ActivityController<LogbookActivity> logbook(String user, String password, String plantOid) throws Exception {
		PlantOverviewActivity overview = TestSupport.openOverview(user, password, plantOid, "1234");
		overview.findViewById(204).performClick();
		ActivityController<LogbookActivity> logbook = Robolectric.buildActivity(LogbookActivity.class,
				shadowOf(overview).getNextStartedActivity()).setup();
		awaitFetch();
		return logbook;
	}

	static void awaitFetch() throws InterruptedException {
		// Polls the static flag of LogbookTask, which is shared by every fetch.
		TestSupport.waitUntil(() -> !LogbookTask.isFetching());
	}

	private static View row(ListView lv, int pos) {
		// A fresh row from the adapter with no view to reuse, so positions beyond the visible
		// rows, such as 25, can be checked.
		return lv.getAdapter().getView(pos, null, lv);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void logbookShowsFilteredEventsNewestFirstAndLoadsNext() throws Exception {
		LogbookActivity activity = logbook("jane@example.org", "s3cret", "plant-kassel").get();
		ListView lv = activity.findViewById(R.id.lvLogbookList);
		// defaults: unconfirmed warnings, errors and disturbances; 25 of them and the "load next" row
		assertEquals(26, lv.getCount());
		View first = row(lv, 0), second = row(lv, 1);
		assertEquals("Home Manager", text(first, R.id.tvEventDeviceName));
		assertEquals("Meter communication interrupted", text(first, R.id.tvEventDescription));
		// Only the time is compared; the date part is left out.
		assertTrue(text(first, R.id.tvEventDateTime).endsWith(" 09:12:00"));
		// Icons are compared by the drawable resource id the shadow recorded: warning for the
		// newest event, error for the next.
		assertEquals(R.drawable.warning, shadowOf(((ImageView) first.findViewById(R.id.imgEventType)).getDrawable()).getCreatedFromResId());
		// The status image stays invisible for this unconfirmed event.
		assertEquals(View.INVISIBLE, first.findViewById(R.id.imgEventStatus).getVisibility());
		assertEquals(R.drawable.error, shadowOf(((ImageView) second.findViewById(R.id.imgEventType)).getDrawable()).getCreatedFromResId());
		assertEquals(activity.getString(R.string.text_logbook_loadnext), text(row(lv, 25), R.id.tvEventLoadNext));

		// Clicking the load-next row at position 25 starts a second fetch.
		lv.performItemClick(row(lv, 25), 25, 0);
		awaitFetch();
		// 32 events match in all
		assertEquals(33, lv.getCount());
		// The load-next row follows the last event again.
		assertTrue(((LogbookEvent) lv.getItemAtPosition(32)).isLoadNextItem());
	}

	@Test
	public void noMatchingEventsShowsNoEventsText() throws Exception {
		// the only event of Garage Graz is a confirmed info
		LogbookActivity activity = logbook("max@example.org", "solar42", "plant-graz").get();
		TextView error = activity.findViewById(R.id.tvLogbookError);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(activity.getString(R.string.text_filter_noevents), error.getText().toString());
		// The list is hidden while the message shows.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.lvLogbookList).getVisibility());
	}
}
