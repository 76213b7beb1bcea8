/*
 * Tests a plant's live overview through the portal started by TestSupport and the device stack of
 * ShadowComStack, whose journal records each call made on it. The tests connect, tick the stack to
 * deliver values, and check the block view, the speedometer, disconnects, failure handling and
 * WebConnect callbacks. connect, startWebConnect, message and lastScript are package-level helpers
 * used by the other live tests. connect needs TestSupport.openOverview to have run, and it relies
 * on the stack being reset and scaled as in this class's setUp.
 */
package com.velvebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velvebex.TestSupport;
import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.Consumer;
import com.velvebex.apphandler.Plant;
import com.velvebex.apphandler.PlantDevice;
import com.velvebex.apphandler.WebConnect;
import com.velvebex.utilities.observer.DataObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import device.ShadowComStack;

/** The live overview of a plant through both stand-ins; also the helpers of the other live tests. */
@RunWith(RobolectricTestRunner.class)
public class LiveOverviewTest {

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
	public void blockViewShowsLiveBalanceAndBackDisconnects() throws Exception {
		PlantOverviewActivity overview = TestSupport.openOverview("jane@example.org", "s3cret", "plant-kassel", "1234");
		Plant plant = connect(overview, 9);
		// After one second of main-thread time, the connecting progress dialog must have been
		// shown and dismissed again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get();
		assertEquals(overview.getString(R.string.energyBalancePlantConnecting), shadowOf(progress).getMessage().toString());
		assertTrue(!progress.isShowing());
		ShadowComStack.tick();
		ViewGroup container = overview.findViewById(R.id.plantOverview_activity_energybalance);
		// The block view is the first child of the first child of the energy balance container.
		EnergyBalanceBlockNewView block = (EnergyBalanceBlockNewView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
		String values = lastScript(block.listOfDelayedJavaScriptExecutions, "onNewValues(");
		// The numbers fit together: self-consumption is 2900 - 1450 = 1450, its quote is 1450 /
		// 2900 = 50 %, and autarky is 1450 / 1750 ≈ 82.9, rounded to 83.
		assertTrue(values, values.contains("\"PV\":2900,\"FeedIn\":1450,\"GridConsumption\":0,"));
		assertTrue(values, values.contains("\"SelfConsumption\":1450,\"SelfSupply\":NaN,\"TotalConsumption\":1750,"));
		assertTrue(values, values.contains("\"SelfConsumptionQuote\":50,\"AutarkyQuote\":83,\"BatteryIn\":0,\"BatteryOut\":300,\"BatteryChargeStatus\":64,"));
		// Back must finish the overview, disconnect the plant and shut the adapter down.
		overview.onBackPressed();
		TestSupport.waitUntil(overview::isFinishing);
		assertEquals(Plant.ConState.DISCONNECTED, plant.getConnectionState());
		assertTrue(ShadowComStack.journal().contains("shutdownAdapter()"));
		// the Edimax socket's poll orders end as well as the Bluetooth socket's
		TestSupport.waitUntil(() -> ShadowComStack.journal().contains("remPollOrder(1100000002, 366, 26624, [0x08813321, 0x08813521, 0x088A2C21])"));
	}

	@Test
	public void speedometerShowsPvPowerAndLogoutDisconnects() throws Exception {
		PlantOverviewActivity overview = TestSupport.openOverview("lena@example.org", "sunny7", "plant-linz", "1234");
		Plant plant = connect(overview, 2);
		ShadowComStack.tick();
		shadowOf(Looper.getMainLooper()).idle();
		Speedometer speedometer = (Speedometer) ((ViewGroup) ((ViewGroup) overview.findViewById(R.id.plantOverview_activity_speedometer)).getChildAt(0)).getChildAt(0);
		// The label shows 3100 W of PV power, and the hand's animation must run for 3000 ms.
		assertEquals("3100 W", ((TextView) ReflectionHelpers.getField(speedometer, "tvCurrent")).getText().toString());
		Animation hand = ((View) ReflectionHelpers.getField(speedometer, "ivHand")).getAnimation();
		assertEquals(3000, hand.getDuration());
		// the overview starts again, as on a resume: the replaced speedometer lets go of its listeners
		ReflectionHelpers.callInstanceMethod(overview, "initOverview");
		// Exactly one speedometer listener must be registered after the restart, and it must not
		// be the old view. A second initOverview therefore does not pile up listeners.
		List<?> listeners = ReflectionHelpers.getField(DataObserver.getInstance(), "speedometerDataChangedListeners");
		assertEquals(1, listeners.size());
		assertFalse(listeners.contains(speedometer));
		// Logout asks for confirmation, and the positive button must lead to a disconnect.
		overview.onLogoutPressed(null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil(() -> plant.getConnectionState() == Plant.ConState.DISCONNECTED);
	}

	@Test
	public void failedConnectionShowsTimeoutMessage() throws Exception {
		// Every connect call fails, so the overview must end with the timeout message and shut the
		// adapter down.
		ShadowComStack.fail("connect");
		PlantOverviewActivity overview = TestSupport.openOverview("jane@example.org", "s3cret", "plant-kassel", "1234");
		ReflectionHelpers.callInstanceMethod(overview, "initOverview");
		startWebConnect(overview);
		String timeout = overview.getString(R.string.energyBalanceTimeout);
		TestSupport.waitUntil(() -> timeout.equals(message(ShadowDialog.getLatestDialog())));
		TestSupport.waitUntil(() -> ShadowComStack.journal().contains("shutdownAdapter()"));
		// reset clears the failure, and the period scale is set again as in setUp. With no further
		// call from the test, the connection must then come up on its own.
		ShadowComStack.reset();
		ShadowComStack.setPeriodScale(0);
		TestSupport.waitUntil(() -> ApplicationHandler.getInstance().getSelectedPlant().isWebConnectionEstablished());
	}

	@Test
	public void failedAdapterStartLetsTheNextAttemptConnect() throws Exception {
		// The first adapter start fails. A second initAdapter entry shows a new attempt, which
		// succeeds once the stack is reset.
		ShadowComStack.fail("initAdapter");
		PlantOverviewActivity overview = TestSupport.openOverview("lena@example.org", "sunny7", "plant-linz", "1234");
		startWebConnect(overview);
		TestSupport.waitUntil(() -> ShadowComStack.journal().stream().filter(c -> c.startsWith("initAdapter")).count() == 2);
		ShadowComStack.reset();
		ShadowComStack.setPeriodScale(0);
		TestSupport.waitUntil(() -> ApplicationHandler.getInstance().getSelectedPlant().isWebConnectionEstablished());
	}

	@Test
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void webConnectReportsEachResultOnceOnTheMainThread() throws Exception {
		PlantOverviewActivity overview = TestSupport.openOverview("lena@example.org", "sunny7", "plant-linz", "1234");
		Plant plant = connect(overview, 2);
		// A CopyOnWriteArrayList, because callbacks may add to it from a worker thread while
		// waitUntil reads it.
		List<Object> results = new CopyOnWriteArrayList<>();
		// Records the command's private result when called on the main thread, and the marker
		// worker otherwise. One list thus shows both the outcome and the thread.
		Consumer onEnd = command -> results.add(Looper.myLooper() == Looper.getMainLooper() ? ReflectionHelpers.getField(command, "result") : "worker");
		WebConnect.getInstance().performConnect(plant, onEnd);
		WebConnect.getInstance().performDisconnect(plant, onEnd);
		WebConnect.getInstance().performConnect(plant, onEnd);
		// Three commands are queued: connect, disconnect, connect. The wait ends at three reports
		// with the connection up, and idling then runs anything still posted. An extra report or
		// one made off the main thread would break the exact list.
		TestSupport.waitUntil(() -> results.size() >= 3 && plant.isWebConnectionEstablished());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(true, true, true), results);
	}

	@Test
	public void homeManagerAddressWithoutAtSignFailsOnlyThatConnect() throws Exception {
		PlantOverviewActivity overview = TestSupport.openOverview("lena@example.org", "sunny7", "plant-linz", "1234");
		Plant plant = ApplicationHandler.getInstance().getSelectedPlant();
		PlantDevice hm = plant.getFirstSunnyHomeManager();
		String address = hm.getIedAddress();
		// An address without an @ sign; this connect must end exactly once, as DISCONNECTED.
		hm.setIedAddress("sip:hm1900200001");
		List<Plant.ConState> ends = new CopyOnWriteArrayList<>();
		plant.startWebConnect(ends::add);
		TestSupport.waitUntil(() -> ends.size() == 1);
		assertEquals(Plant.ConState.DISCONNECTED, ends.get(0));
		// With the address restored, the next connect must succeed, so the failure left no state
		// behind.
		hm.setIedAddress(address);
		plant.startWebConnect(ends::add);
		TestSupport.waitUntil(plant::isWebConnectionEstablished);
	}

	/** Runs the overview's live start behind its end-of-life callback and waits for the poll orders. */
	static Plant connect(PlantOverviewActivity overview, int orders) throws Exception {
		ReflectionHelpers.callInstanceMethod(overview, "initOverview");
		startWebConnect(overview);
		// The count must equal orders exactly; any other count keeps waitUntil waiting.
		TestSupport.waitUntil(() -> ShadowComStack.journal().stream().filter(c -> c.startsWith("addPollOrder")).count() == orders);
		Plant plant = ApplicationHandler.getInstance().getSelectedPlant();
		assertEquals(Plant.ConState.CONNECTED, plant.getConnectionState());
		return plant;
	}

	static void startWebConnect(PlantOverviewActivity overview) {
		Consumer<Plant.ConState> onEnd = state -> {
		};
		// ClassParameter names Consumer as the parameter type, so the reflective call finds the
		// method by its declared signature. The callback itself does nothing.
		ReflectionHelpers.callInstanceMethod(overview, "startWebConnect", ClassParameter.from(Consumer.class, onEnd));
	}

	/** The message of an app dialog, null for none. */
	static String message(Dialog dialog) {
		TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
		return message == null ? null : message.getText().toString();
	}

	/**
	 * Returns the last script that starts with prefix, or null if none does. It scans the whole
	 * list and keeps each later match. For onNewValues(a), x(), onNewValues(b) it returns
	 * onNewValues(b).
	 */
	static String lastScript(List<String> scripts, String prefix) {
		String last = null;
		for (String script : scripts) {
			last = script.startsWith(prefix) ? script : last;
		}
		return last;
	}
}
