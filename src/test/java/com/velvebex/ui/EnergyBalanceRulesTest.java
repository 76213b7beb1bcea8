package com.velvebex.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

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
		String values = LiveOverviewTest.lastScript(block.listOfDelayedJavaScriptExecutions, "onNewValues(");
		assertTrue(values, values.contains("\"SelfConsumption\":0,\"SelfSupply\":NaN,\"TotalConsumption\":200,"));
		assertTrue(values, values.contains("\"SelfConsumptionQuote\":0,\"AutarkyQuote\":0,"));

		set(hm, battery, 4000, 1000, 300, 3500);
		controller.OnEnergyBalanceValueChanged(null);
		values = LiveOverviewTest.lastScript(block.listOfDelayedJavaScriptExecutions, "onNewValues(");
		assertTrue(values, values.contains("\"SelfConsumption\":3000,\"SelfSupply\":NaN,\"TotalConsumption\":200,"));
		assertTrue(values, values.contains("\"SelfConsumptionQuote\":75,\"AutarkyQuote\":100,"));
	}

	private static void set(PlantDevice hm, PlantDevice battery, float pv, float feedIn, float purchase, float charging) {
		hm.setChannelValue(PlantDevice.TAG_CHANNEL_PVMS_TOTWOUT, pv, 1);
		hm.setChannelValue(PlantDevice.TAG_CHANNEL_GRID_OUT, feedIn, 1);
		hm.setChannelValue(PlantDevice.TAG_CHANNEL_GRID_IN, purchase, 1);
		battery.setChannelValue(PlantDeviceSBSmartEnergy.TAG_CHANNEL_CHARGE, charging, 1);
		battery.setChannelValue(PlantDeviceSBSmartEnergy.TAG_CHANNEL_DISCHARGE, 0, 1);
	}
}
