package com.velvebex.jni.listener;

import java.util.EventListener;

/**
 * This event is raised when the list of devices of a certain plant has changed, for example after a discovering job
 * successfully found new devices
 */
public interface DeviceListListener extends EventListener {
	/**
	 * Called for adds, removals and clears alike; use getEventType to tell them apart.
	 */
	public void OnDeviceListChanged(DeviceListChangedEvent e);
}
