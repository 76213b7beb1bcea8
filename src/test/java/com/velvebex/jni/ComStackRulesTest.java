/*
 * Robolectric tests of ComStack's callback rules, with its native layer shadowed. Values reported
 * through the private onNewValue reach a power socket of the plant set as currentPlant, older
 * samples are dropped, plant state codes map to connection states, and plants that are no longer
 * referenced leave the device error listeners. setUp resets the shadow and builds one socket with
 * a fixed device ID and serial in a plant that the singleton stack treats as current; report sends
 * a value as the native side would.
 */
package com.velvebex.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velvebex.TestSupport;
import com.velvebex.apphandler.Plant;
import com.velvebex.apphandler.PlantDevice;
import com.velvebex.apphandler.PlantDevicePowerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

import device.ShadowComStack;

/** Rules of ComStack's callbacks and of the socket state read from reported values. */
@RunWith(RobolectricTestRunner.class)
public class ComStackRulesTest {
	/**
	 * ComStack is a singleton; TestSupport.reset clears it after each test, so the next test gets
	 * a new instance.
	 */
	private final ComStack stack = ComStack.getInstance();
	private final PlantDevicePowerSocket socket = new PlantDevicePowerSocket();
	private Plant plant;

	@Before
	public void setUp() {
		ShadowComStack.reset();
		socket.setObjectClass(PlantDevice.DEVICE_CLASS_POWERSOCKET);
		socket.setSerialnumber("3000000001");
		// report passes 191 too, so the callback finds this socket by this ID together with its
		// serial.
		socket.setSusyId(191);
		plant = new Plant("p", "P", "Plant", "ok");
		plant.setPlantDeviceList(List.of(socket));
		// currentPlant is private; setting it routes the callbacks to this plant without a
		// connection.
		ReflectionHelpers.setField(stack, "currentPlant", plant);
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void newerOrEqualSamplesReplaceStoredValueOlderAreDropped() {
		// The stack's own lookup gives the channel name its callback uses, so no channel string is
		// written out.
		String channel = stack.getInfoTagForLRI((short) 0x6100, 0x40463900);
		report(channel, 500, 100);
		report(channel, 700, 200);
		// Time stamp 150 is older than the stored 200, so 600 is dropped; 800 at the equal stamp
		// 200 replaces 700.
		report(channel, 600, 150);
		assertEquals(700f, socket.getPowerValue(), 0);
		report(channel, 800, 200);
		assertEquals(800f, socket.getPowerValue(), 0);
	}

	@Test
	public void plantStateFollowsChangedCodesOnly() {
		stack.setPlantState(1);
		assertEquals(Plant.ConState.CONNECTED, plant.getConnectionState());
		plant.setConnectionState(Plant.ConState.CONNECTING);
		// The state follows only a code that differs from the last one: a repeated 1 leaves the
		// CONNECTING set by hand, and 7 changes nothing.
		stack.setPlantState(1);
		assertEquals(Plant.ConState.CONNECTING, plant.getConnectionState());
		stack.setPlantState(7);
		assertEquals(Plant.ConState.CONNECTING, plant.getConnectionState());
		stack.setPlantState(3);
		assertEquals(Plant.ConState.DISCONNECTING, plant.getConnectionState());
		// Code 0 gives DISCONNECTED and also clears currentPlant, so the later code 2 no longer
		// reaches this plant.
		stack.setPlantState(0);
		assertEquals(Plant.ConState.DISCONNECTED, plant.getConnectionState());
		assertNull(stack.getCurrentPlant());
		stack.setPlantState(2);
		assertEquals(Plant.ConState.DISCONNECTED, plant.getConnectionState());
	}

	@Test
	public void socketStateComesFromReportedTags() {
		String state = stack.getInfoTagForLRI((short) 0x6800, 0x08813300);
		String auto = stack.getInfoTagForLRI((short) 0x6800, 0x08813500);
		String enable = stack.getInfoTagForLRI((short) 0x6800, 0x088A2C00);
		assertFalse(socket.isOnOffValid());
		// A state of 308.4 already reads as on, but the on/off value counts as valid only after
		// the further tags below are reported.
		report(state, 308.4f, 1);
		assertTrue(socket.isOn());
		assertFalse(socket.isOnOffValid());
		report(state, 303, 2);
		report(auto, 308, 2);
		report(enable, 1130, 2);
		assertFalse(socket.isOn());
		assertTrue(socket.isOnOffValid());
		assertTrue(socket.isAutoMode());
		assertFalse(socket.isAutoEnable());
		// With a newer time stamp, enable value 1129 sets auto enable where 1130 left it cleared.
		report(enable, 1129, 3);
		assertTrue(socket.isAutoEnable());
	}

	@Test
	public void plantsNoLongerUsedLeaveTheDeviceErrorListeners() throws Exception {
		// This is the singleton's own listener list, so its size changes as listeners leave; it is
		// compared with the size taken before any plant is created.
		List<?> listeners = ReflectionHelpers.getField(stack, "deviceErrorListener");
		int before = listeners.size();
		for (int i = 0; i < 20; i++) {
			// None of these plants is kept, so each one's listener must go once the plant is
			// collected.
			new Plant("p" + i, "P", "Plant", "ok");
		}
		TestSupport.waitUntil(() -> {
			// Garbage collection is requested on every poll, because one request may not collect
			// every plant.
			System.gc();
			return listeners.size() <= before;
		});
	}

	/**
	 * Calls the private callback with device ID 191 and the socket's serial so the value reaches
	 * this socket; ts is the sample's time stamp.
	 */
	private void report(String channel, float value, int ts) {
		ReflectionHelpers.callInstanceMethod(stack, "onNewValue", ClassParameter.from(int.class, 191),
				ClassParameter.from(int.class, socket.getSerialnumberAsInt()), ClassParameter.from(String.class, channel),
				ClassParameter.from(float.class, value), ClassParameter.from(int.class, ts));
	}
}
