package com.velvebex.utilities.observer.listener;

import com.velvebex.utilities.observer.event.SpeedometerDataChangedEvent;

/**
 * Observer callback that implementers provide to receive a SpeedometerDataChangedEvent.
 */
public interface SpeedometerDataChangedListener {
	/**
	 * Method used after change sun eye data or speedometer
	 * 
	 * @param speedometerDataChangedEvent : SpeedometerDataChangedEvent object
	 */
	public void OnSpeedometerDataChanged(
			SpeedometerDataChangedEvent speedometerDataChangedEvent);
}
