/*
 * Tests the live charts of YieldActivity. GraphView draws series from maps that a pulling thread
 * fills, and EnergyBalance runs controllers while the live view is shown. The first test connects
 * a plant, opens YieldActivity from the overview and chooses live. It then follows the pulling
 * thread through a lifecycle round trip and through a switch to the day chart and back, reading
 * private fields with ReflectionHelpers. The second test draws a GraphView onto a recording
 * Canvas, for a plant whose home manager has no parameters, and checks that no path point has a
 * NaN height.
 */
package com.velvebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.view.View.MeasureSpec;

import com.velvebex.TestSupport;
import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.Plant;
import com.velvebex.apphandler.PlantDevice;
import com.velvebex.utilities.AppConstants.ChartView;
import com.velvebex.utilities.AppConstants.GraphType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyPath;
import org.robolectric.shadows.ShadowPath;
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
		// the pulling thread hands its values to the UI thread, which draws from the same maps
		Thread.sleep(500);
		// Half a second after live is chosen, 2900 must not be in the PV series yet; waitUntil
		// then waits for it to arrive.
		assertFalse(pv(generation).contains(2900f));
		TestSupport.waitUntil(() -> pv(generation).contains(2900f));
		Thread pulling = ReflectionHelpers.getField(generation, "dataPullThread");
		// A full stop and restart, then the live start run again. The graph must get a new pulling
		// thread rather than keep the old one.
		controller.pause().stop().restart().start().resume();
		ReflectionHelpers.callInstanceMethod(yield, "startLiveDataDisplaying");
		assertNotSame(pulling, ReflectionHelpers.getField(generation, "dataPullThread"));
		// The flipper must still show child 2, the view chosen by the live button before the
		// restart.
		assertEquals(2, ((android.widget.ViewFlipper) ReflectionHelpers.getField(yield, "liveDataViewFlipper")).getDisplayedChild());

		// day chart, then live again: the live views replaced stop pulling and animating
		EnergyBalance balance = ReflectionHelpers.getField(yield, "energyBalance");
		yield.findViewById(R.id.btnDayYield).performClick();
		yield.findViewById(R.id.btnLiveYield).performClick();
		// The replaced graph's pulling thread is cleared, the old balance's controllers are
		// stopped, and a new graph object takes the field.
		assertNull(ReflectionHelpers.getField(generation, "dataPullThread"));
		assertFalse(ReflectionHelpers.<Boolean>getField(balance, "areControllerStarted"));
		assertNotSame(generation, ReflectionHelpers.getField(yield, "liveDataGraphGeneration"));
	}

	@Test
	public void liveChartWithoutMeterDrawsTheEmptyWindowAsZero() {
		PlantDevice hm = new PlantDevice();
		hm.setObjectClass(PlantDevice.DEVICE_CLASS_HOMEMANAGER);
		Plant plant = new Plant("p", "P", "Plant", "ok");
		plant.setPlantDeviceList(List.of(hm));
		ApplicationHandler.getInstance().setSelectedPlant(plant);
		GraphView view = new GraphView(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()), ChartView.GENERATION);
		List<Path> paths = new ArrayList<>();
		view.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(900, MeasureSpec.EXACTLY));
		view.layout(0, 0, 1080, 900);
		// This Canvas keeps each path instead of drawing it, so its points can be inspected
		// afterwards.
		view.draw(new Canvas(Bitmap.createBitmap(1080, 900, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawPath(Path path, Paint paint) {
				paths.add(path);
			}
		});
		assertFalse(paths.isEmpty());
		for (Path path : paths) {
			// Points come from Robolectric's legacy path shadow, which records the path's
			// segments. Under another graphics mode this cast fails.
			for (ShadowPath.Point point : ((ShadowLegacyPath) Shadow.extract(path)).getPoints()) {
				assertFalse(point.toString(), Float.isNaN(point.getY()));
			}
		}
	}

	/**
	 * Copies the PV values of the ENERGYBALANCE series into a new list, giving a snapshot detached
	 * from the map that keeps receiving values.
	 */
	private static List<Float> pv(GraphView graph) {
		LinkedHashMap<GraphType, GraphViewData> values = ReflectionHelpers.getField(graph, "_valuesMap");
		return new ArrayList<>(values.get(GraphType.ENERGYBALANCE).get_pvGenerationMap().values());
	}
}
