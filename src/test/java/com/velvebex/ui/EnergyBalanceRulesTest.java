/*
 * Checks the values EnergyBalanceBlockController hands to the block view, and the landscape
 * EnergyBalance panel. The first test builds a plant from a home manager and a battery device,
 * writes channel values through set, fires OnEnergyBalanceValueChanged and reads the JSON in the
 * newest onNewValues script queued on the view. The second test fires the storage and balance
 * change events one at a time on a panel started with neither a connection nor a battery. It reads
 * the panel's text views by numeric id. Both tests install their plant as the selected plant of
 * the ApplicationHandler singleton, which tearDown resets.
 */
package com.velvebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velvebex.TestSupport;
import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.DeviceParameter;
import com.velvebex.apphandler.Plant;
import com.velvebex.apphandler.PlantDevice;
import com.velvebex.apphandler.PlantDeviceSBSmartEnergy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import device.ShadowComStack;

/** The self-consumption and autarky quotas the block view gets from the plant's values. */
@RunWith(RobolectricTestRunner.class)
public class EnergyBalanceRulesTest {

	@After
	public void tearDown() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void quotasAreClampedAndFollowSelfConsumption() {
		ShadowComStack.reset();
		PlantDevice hm = new PlantDevice();
		hm.setObjectClass(PlantDevice.DEVICE_CLASS_HOMEMANAGER);
		hm.setDeviceParameter(List.of(new DeviceParameter("", "PvMs", "Metering.MsItf3.MsType", "PvMs")));
		PlantDevice battery = new PlantDeviceSBSmartEnergy();
		battery.setObjectClass(PlantDevice.DEVICE_CLASS_SUNNYBOY_SMART_ENERGY);
		Plant plant = new Plant("p", "P", "Plant", "ok");
		plant.setPlantDeviceList(List.of(hm, battery));
		ApplicationHandler.getInstance().setSelectedPlant(plant);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EnergyBalanceBlockNewView block = new EnergyBalanceBlockNewView(activity);
		EnergyBalanceBlockController controller = new EnergyBalanceBlockController(block, activity);

		set(hm, battery, 1000, 1500, 200, 0);
		controller.OnEnergyBalanceValueChanged(null);
		// listOfDelayedJavaScriptExecutions collects the scripts in order, so the newest
		// onNewValues entry holds the values from the call above.
		String values = LiveOverviewTest.lastScript(block.listOfDelayedJavaScriptExecutions, "onNewValues(");
		assertTrue(values, values.contains("\"SelfConsumption\":0,\"SelfSupply\":NaN,\"TotalConsumption\":200,"));
		assertTrue(values, values.contains("\"SelfConsumptionQuote\":0,\"AutarkyQuote\":0,"));

		set(hm, battery, 4000, 1000, 300, 3500);
		controller.OnEnergyBalanceValueChanged(null);
		values = LiveOverviewTest.lastScript(block.listOfDelayedJavaScriptExecutions, "onNewValues(");
		assertTrue(values, values.contains("\"SelfConsumption\":3000,\"SelfSupply\":NaN,\"TotalConsumption\":200,"));
		assertTrue(values, values.contains("\"SelfConsumptionQuote\":75,\"AutarkyQuote\":100,"));

		// at night: no generation and no consumption
		set(hm, battery, 0, 0, 0, 0);
		// Both values behind the quotas are 0 here, yet the quotas must come out as plain 0.
		controller.OnEnergyBalanceValueChanged(null);
		values = LiveOverviewTest.lastScript(block.listOfDelayedJavaScriptExecutions, "onNewValues(");
		assertTrue(values, values.contains("\"SelfConsumptionQuote\":0,\"AutarkyQuote\":0,"));
	}

	/** The landscape energy balance of YieldActivity, started before the connection and the storage are up. */
	@Test
	public void energyBalanceShowsValuesAndStorageRowsThatComeUpLater() {
		ShadowComStack.reset();
		PlantDevice hm = new PlantDevice();
		hm.setObjectClass(PlantDevice.DEVICE_CLASS_HOMEMANAGER);
		PlantDevice battery = new PlantDeviceSBSmartEnergy();
		battery.setObjectClass(PlantDevice.DEVICE_CLASS_SUNNYBOY_SMART_ENERGY);
		Plant plant = new Plant("p", "P", "Plant", "ok");
		plant.setPeakPower("1000000 kWp");
		// The battery is left out of the device list at first, so the panel starts without
		// storage.
		plant.setPlantDeviceList(List.of(hm));
		ApplicationHandler.getInstance().setSelectedPlant(plant);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ApplicationHandler.getInstance().setCurrentActivity(activity);
		EnergyBalance balance = new EnergyBalance(activity, new Handler(Looper.getMainLooper()), Configuration.ORIENTATION_LANDSCAPE);
		activity.setContentView(balance);
		balance.start();
		// With no connection yet, view 3 stays hidden.
		assertEquals(View.INVISIBLE, balance.findViewById(3).getVisibility());

		// Adding the battery shows nothing until OnEnergyStorageStateChanged runs. The main looper
		// is idled after each event because the panel was given a main-looper Handler, and its
		// updates only land after idling.
		plant.setPlantDeviceList(List.of(hm, battery));
		balance.OnEnergyStorageStateChanged(null);
		shadowOf(Looper.getMainLooper()).idle();
		battery.setChannelValue(PlantDeviceSBSmartEnergy.TAG_CHANNEL_CHARGE, 500, 1);
		balance.OnEnergyStorageValueChanged(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("500 W", ((TextView) balance.findViewById(14)).getText().toString());

		// Only once the plant is CONNECTED does the grid feed-in make view 3 visible with its
		// value.
		plant.setConnectionState(Plant.ConState.CONNECTED);
		hm.setChannelValue(PlantDevice.TAG_CHANNEL_GRID_OUT, 1500, 1);
		balance.OnEnergyBalanceValueChanged(null);
		shadowOf(Looper.getMainLooper()).idle();
		TextView gridOut = balance.findViewById(3);
		assertEquals(View.VISIBLE, gridOut.getVisibility());
		assertEquals("1500 W", gridOut.getText().toString());
		balance.stop();
		plant.setConnectionState(Plant.ConState.DISCONNECTED);
	}

	/**
	 * Writes one snapshot of power values: PV, grid feed-in and purchase on the home manager, and
	 * charging on the battery. Discharging is always 0, so battery output never enters the quotas
	 * checked above.
	 */
	private static void set(PlantDevice hm, PlantDevice battery, float pv, float feedIn, float purchase, float charging) {
		hm.setChannelValue(PlantDevice.TAG_CHANNEL_PVMS_TOTWOUT, pv, 1);
		hm.setChannelValue(PlantDevice.TAG_CHANNEL_GRID_OUT, feedIn, 1);
		hm.setChannelValue(PlantDevice.TAG_CHANNEL_GRID_IN, purchase, 1);
		battery.setChannelValue(PlantDeviceSBSmartEnergy.TAG_CHANNEL_CHARGE, charging, 1);
		battery.setChannelValue(PlantDeviceSBSmartEnergy.TAG_CHANNEL_DISCHARGE, 0, 1);
	}
}
