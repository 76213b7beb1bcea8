package com.velvebex.utilities.observer.listener;

import com.velvebex.utilities.observer.event.SwitchModeChangedEvent;

/**
 * Observer callback that implementers provide to receive a SwitchModeChangedEvent.
 */
public interface SwitchModeChangedListener {
	/**
	 * Method used after change Device Switch value
	 * 
	 * @param switchModeChangedEvent : SwitchModeChangedEvent object
	 */
	public void OnSwitchModeChanged(SwitchModeChangedEvent switchModeChangedEvent);
}
