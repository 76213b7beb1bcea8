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
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get();
		assertEquals(overview.getString(R.string.energyBalancePlantConnecting), shadowOf(progress).getMessage().toString());
		assertTrue(!progress.isShowing());
		ShadowComStack.tick();
		ViewGroup container = overview.findViewById(R.id.plantOverview_activity_energybalance);
		EnergyBalanceBlockNewView block = (EnergyBalanceBlockNewView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
		String values = lastScript(block.listOfDelayedJavaScriptExecutions, "onNewValues(");
		assertTrue(values, values.contains("\"PV\":2900,\"FeedIn\":1450,\"GridConsumption\":0,"));
		assertTrue(values, values.contains("\"SelfConsumption\":1450,\"SelfSupply\":NaN,\"TotalConsumption\":1750,"));
		assertTrue(values, values.contains("\"SelfConsumptionQuote\":50,\"AutarkyQuote\":83,\"BatteryIn\":0,\"BatteryOut\":300,\"BatteryChargeStatus\":64,"));
		overview.onBackPressed();
		TestSupport.waitUntil(overview::isFinishing);
		assertEquals(Plant.ConState.DISCONNECTED, plant.getConnectionState());
		assertTrue(ShadowComStack.journal().contains("shutdownAdapter()"));
	}

	@Test
	public void speedometerShowsPvPowerAndLogoutDisconnects() throws Exception {
		PlantOverviewActivity overview = TestSupport.openOverview("lena@example.org", "sunny7", "plant-linz", "1234");
		Plant plant = connect(overview, 2);
		ShadowComStack.tick();
		shadowOf(Looper.getMainLooper()).idle();
		Speedometer speedometer = (Speedometer) ((ViewGroup) ((ViewGroup) overview.findViewById(R.id.plantOverview_activity_speedometer)).getChildAt(0)).getChildAt(0);
		assertEquals("3100 W", ((TextView) ReflectionHelpers.getField(speedometer, "tvCurrent")).getText().toString());
		Animation hand = ((View) ReflectionHelpers.getField(speedometer, "ivHand")).getAnimation();
		assertEquals(3000, hand.getDuration());
		// the overview starts again, as on a resume: the replaced speedometer lets go of its listeners
		ReflectionHelpers.callInstanceMethod(overview, "initOverview");
		List<?> listeners = ReflectionHelpers.getField(DataObserver.getInstance(), "speedometerDataChangedListeners");
		assertEquals(1, listeners.size());
		assertFalse(listeners.contains(speedometer));
		overview.onLogoutPressed(null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil(() -> plant.getConnectionState() == Plant.ConState.DISCONNECTED);
	}

	@Test
	public void failedConnectionShowsTimeoutMessage() throws Exception {
		ShadowComStack.fail("connect");
		PlantOverviewActivity overview = TestSupport.openOverview("jane@example.org", "s3cret", "plant-kassel", "1234");
		ReflectionHelpers.callInstanceMethod(overview, "initOverview");
		startWebConnect(overview);
		String timeout = overview.getString(R.string.energyBalanceTimeout);
		TestSupport.waitUntil(() -> timeout.equals(message(ShadowDialog.getLatestDialog())));
		ShadowComStack.reset();
		ShadowComStack.setPeriodScale(0);
		TestSupport.waitUntil(() -> ApplicationHandler.getInstance().getSelectedPlant().isWebConnectionEstablished());
	}

	/** Runs the overview's live start behind its end-of-life callback and waits for the poll orders. */
	static Plant connect(PlantOverviewActivity overview, int orders) throws Exception {
		ReflectionHelpers.callInstanceMethod(overview, "initOverview");
		startWebConnect(overview);
		TestSupport.waitUntil(() -> ShadowComStack.journal().stream().filter(c -> c.startsWith("addPollOrder")).count() == orders);
		Plant plant = ApplicationHandler.getInstance().getSelectedPlant();
		assertEquals(Plant.ConState.CONNECTED, plant.getConnectionState());
		return plant;
	}

	static void startWebConnect(PlantOverviewActivity overview) {
		Consumer<Plant.ConState> onEnd = state -> {
		};
		ReflectionHelpers.callInstanceMethod(overview, "startWebConnect", ClassParameter.from(Consumer.class, onEnd));
	}

	/** The message of an app dialog, null for none. */
	static String message(Dialog dialog) {
		TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
		return message == null ? null : message.getText().toString();
	}

	static String lastScript(List<String> scripts, String prefix) {
		String last = null;
		for (String script : scripts) {
			last = script.startsWith(prefix) ? script : last;
		}
		return last;
	}
}
