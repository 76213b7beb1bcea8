package com.velvebex.utilities.observer.listener;

import com.velvebex.utilities.observer.event.DeviceValueChangedEvent;

/**
 * Observer callback that implementers provide to receive a DeviceValueChangedEvent.
 */
public interface DeviceValueChangedListener {
	/**
	 * Method used after change Device value
	 * 
	 * @param deviceValueChangedEvent : DeviceValueChangedEvent object
	 */
	public void OnDeviceValueChanged(
			DeviceValueChangedEvent deviceValueChangedEvent);
}
