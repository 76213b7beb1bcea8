/*
 * Walks the path from a plant overview to the appliances screen, then checks the socket rows
 * against ShadowComStack's reported states and its journal of sent commands. Each
 * ShadowComStack.tick followed by draining the main looper moves the device side forward one step
 * and lets the screen catch up. The test then checks the AUTO LED blinking after the screen
 * returns to the foreground. Last, it ends the plant connection and checks that destroying the
 * screen removes it as a listener. ShadowComStack is reset before the portal starts, so each test
 * begins with an empty journal.
 */
package com.velvebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velvebex.TestSupport;
import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.Plant;
import com.velvebex.apphandler.PlantDevicePowerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import device.ShadowComStack;

/** Switching the plant's power sockets through the device-stack stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlantAppliancesActivityTest {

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
	public void autoChoiceIsSentAndRowSettlesOnReportedState() throws Exception {
		PlantOverviewActivity overview = TestSupport.openOverview("jane@example.org", "s3cret", "plant-kassel", "1234");
		LiveOverviewTest.connect(overview, 9);
		// 205 is the sockets button, as the button order in PlantOverviewActivityHeaderTest shows.
		overview.findViewById(205).performClick();
		ActivityController<PlantAppliancesActivityNew> controller = Robolectric.buildActivity(PlantAppliancesActivityNew.class, shadowOf(overview).getNextStartedActivity()).setup();
		PlantAppliancesActivityNew screen = controller.get();
		ListView list = screen.getListView();
		// Robolectric does not lay out list rows by itself; populateItems creates them so that
		// getChildAt returns views.
		shadowOf(list).populateItems();
		assertEquals(2, list.getAdapter().getCount());
		// Row states come from the device side, so they only appear after a tick and a drained
		// main looper.
		ShadowComStack.tick();
		shadowOf(Looper.getMainLooper()).idle();
		View laundry = list.getChildAt(0);
		View kitchen = list.getChildAt(1);
		assertEquals("Washing machine", ((TextView) laundry.findViewById(R.id.applianceName)).getText().toString());
		assertEquals("850", ((TextView) laundry.findViewById(R.id.labelPower)).getText().toString());
		assertEquals(R.id.buttonON, ((RadioGroup) laundry.findViewById(R.id.segmentedButtonOnOffAuto)).getCheckedRadioButtonId());
		assertEquals(R.id.buttonOFF, ((RadioGroup) kitchen.findViewById(R.id.segmentedButtonOnOffAuto)).getCheckedRadioButtonId());
		// AUTO cannot be chosen on the kitchen row.
		assertFalse(kitchen.findViewById(R.id.buttonAUTO).isEnabled());

		// Each row carries its socket object as the view tag, which the test uses to read the busy
		// and auto flags directly.
		PlantDevicePowerSocket socket = (PlantDevicePowerSocket) laundry.getTag();
		laundry.findViewById(R.id.buttonAUTO).performClick();
		// The click must be journalled as a setParameterTag call with these leading arguments; the
		// last argument is left open by the prefix match.
		assertTrue(ShadowComStack.journal().stream().anyMatch(c -> c.startsWith("setParameterTag(26624, 142685440, 308, 191, ")));
		// The socket stays busy, with the row spinner shown, until the device side reports back on
		// the next tick.
		assertTrue(socket.isSwitcherBusy());
		assertEquals(View.VISIBLE, laundry.findViewById(R.id.progressIndicator).getVisibility());
		ShadowComStack.tick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(socket.isSwitcherBusy());
		assertTrue(socket.isAutoMode());
		assertEquals(R.id.buttonAUTO, ((RadioGroup) laundry.findViewById(R.id.segmentedButtonOnOffAuto)).getCheckedRadioButtonId());
		assertEquals(View.INVISIBLE, laundry.findViewById(R.id.progressIndicator).getVisibility());

		// back on the screen, the AUTO LED still blinks once a second
		controller.pause().stop().restart().resume();
		View led = laundry.findViewById(R.id.LED);
		// Each one-second step must flip the LED's visibility; two steps check on, off and on
		// again.
		for (int i = 0; i < 2; i++) {
			int before = led.getVisibility();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertNotEquals(before, led.getVisibility());
		}
		// the connection ends before the screen closes: the screen still lets go of the plant
		Plant plant = ApplicationHandler.getInstance().getSelectedPlant();
		plant.stopWebConnect(null);
		TestSupport.waitUntil(() -> plant.getConnectionState() == Plant.ConState.DISCONNECTED);
		controller.pause().stop().destroy();
		// The screen must be gone from the plant's private listener list, even though the
		// connection had already ended before destroy.
		assertFalse(ReflectionHelpers.<List<?>>getField(plant, "deviceValueListeners").contains(screen));
	}
}
