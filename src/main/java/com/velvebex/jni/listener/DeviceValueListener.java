package com.velvebex.jni.listener;

import java.util.EventListener;

/**
 * This is an event for receiving value changes of an SMADevice
 *
 */
public interface DeviceValueListener extends EventListener {
	/**
	 * The event carries the device, channel, value and timestamp.
	 */
	public void OnDeviceValueChanged(DeviceValueChangedEvent e);
}
