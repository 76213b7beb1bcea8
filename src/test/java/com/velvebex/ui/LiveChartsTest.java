package com.velvebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import com.velvebex.TestSupport;
import com.velvebex.utilities.AppConstants.GraphType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import device.ShadowComStack;

/** The live charts of YieldActivity, fed from the device-stack stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveChartsTest {

	@Before
	public void setUp() throws Exception {
		ShadowComStack.reset();
		ShadowComStack.setPeriodScale(0);
		TestSupport.startPortal();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void liveChoiceFeedsGenerationGraphAndResumesAfterReentry() throws Exception {
		PlantOverviewActivity overview = TestSupport.openOverview("jane@example.org", "s3cret", "plant-kassel", "1234");
		LiveOverviewTest.connect(overview, 9);
		ShadowComStack.tick();
		overview.findViewById(206).performClick();
		ActivityController<YieldActivity> controller = Robolectric.buildActivity(YieldActivity.class, shadowOf(overview).getNextStartedActivity()).setup();
		YieldActivity yield = controller.get();
		yield.findViewById(R.id.btnLiveYield).performClick();
		GraphView generation = ReflectionHelpers.getField(yield, "liveDataGraphGeneration");
		TestSupport.waitUntil(() -> pv(generation).contains(2900f));
		Thread pulling = ReflectionHelpers.getField(generation, "dataPullThread");
		controller.pause().stop().restart().start().resume();
		ReflectionHelpers.callInstanceMethod(yield, "startLiveDataDisplaying");
		assertNotSame(pulling, ReflectionHelpers.getField(generation, "dataPullThread"));
		assertEquals(2, ((android.widget.ViewFlipper) ReflectionHelpers.getField(yield, "liveDataViewFlipper")).getDisplayedChild());
	}

	private static List<Float> pv(GraphView graph) {
		LinkedHashMap<GraphType, GraphViewData> values = ReflectionHelpers.getField(graph, "_valuesMap");
		return new ArrayList<>(values.get(GraphType.ENERGYBALANCE).get_pvGenerationMap().values());
	}
}
