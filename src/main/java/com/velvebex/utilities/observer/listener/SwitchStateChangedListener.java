package com.velvebex.utilities.observer.listener;

import com.velvebex.utilities.observer.event.SwitchStateChangedEvent;

/**
 * Observer callback that implementers provide to receive a SwitchStateChangedEvent.
 */
public interface SwitchStateChangedListener {
	/**
	 * Method used after change Switch state of device in control energy screen
	 * 
	 * @param switchStateChangedEvent : SwitchStateChangedEvent object
	 */
	public void OnSwitchStateChanged(SwitchStateChangedEvent switchStateChangedEvent);
}
