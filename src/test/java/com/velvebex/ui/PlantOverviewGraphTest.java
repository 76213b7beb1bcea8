/*
 * Robolectric check of the plant overview against the local portal that TestSupport starts. After
 * a login the test builds the overview and runs its initialisation directly. It waits for the
 * asynchronous day graph and total yield, then checks the date field and the total's format, and
 * that a click on the graph starts YieldActivity. The shadow named in @Config answers getWindow
 * for the activities in these tests.
 */
package com.velvebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvebex.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlantOverviewGraphTest.ShadowUnattachedActivity.class)
public class PlantOverviewGraphTest {

	/** As on Android, an activity never attached (the overview's YieldActivity helper) has no window. */
	@Implements(Activity.class)
	public static class ShadowUnattachedActivity extends ShadowActivity {
		@Override
		@Implementation
		protected Window getWindow() {
			// realActivity is the activity this shadow belongs to. A missing base context means it
			// was never attached, and only then is null returned; otherwise the usual shadow
			// window is used.
			return realActivity.getBaseContext() == null ? null : super.getWindow();
		}
	}

	@After
	public void tearDown() throws Exception {
		// The map is static, so without this the chart values cached by one test would be reused
		// by the next.
		YieldActivity._valuesAllMap.clear();
		TestSupport.reset();
	}

	@Test
	public void overviewShowsNewestDayGraphAndTotalYieldAndOpensYieldScreen() throws Exception {
		TestSupport.startPortal();
		Intent next = TestSupport.login("max@example.org", "solar42");
		PlantOverviewActivity overview = Robolectric.buildActivity(PlantOverviewActivity.class, next).setup().get();
		// behind the end-of-life dialog: the work of its continue listener
		ReflectionHelpers.callInstanceMethod(overview, "initOverview");
		RelativeLayout graph = overview.findViewById(R.id.graphOverview);
		TextView total = overview.findViewById(R.id.tvPlantOverviewTotalYield);
		// The graph and the total are filled in off the test thread, so the test polls until a
		// GraphView and a non-empty total both exist before reading either.
		TestSupport.waitUntil(() -> graph.getChildAt(0) instanceof GraphView && total.getText().length() > 0);
		GraphView view = (GraphView) graph.getChildAt(0);
		assertFalse(view.getHorValues().isEmpty());
		YieldActivityTest.draw(view);
		assertEquals(DateFormat.getLongDateFormat(overview).format(new Date()),
				((TextView) overview.findViewById(R.id.tvPlantOverviewActivity_dateField)).getText().toString());
		// The pattern wants the label, a colon, a space and exactly three decimals, e.g. "<label>:
		// 1234.567 kWh"; "12.5 kWh" would fail.
		assertTrue(total.getText().toString().matches(overview.getString(R.string.text_plantoverview_total_yield) + ": [0-9]+\\.[0-9]{3} kWh"));
		graph.performClick();
		assertEquals(YieldActivity.class.getName(), shadowOf(overview).getNextStartedActivity().getComponent().getClassName());
	}
}
