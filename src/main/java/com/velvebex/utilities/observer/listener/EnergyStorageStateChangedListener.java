package com.velvebex.utilities.observer.listener;

import com.velvebex.utilities.observer.event.EnergyStorageStateChangedEvent;

/**
 * Observer callback that implementers provide to receive an EnergyStorageStateChangedEvent.
 */
public interface EnergyStorageStateChangedListener {
	/**
	 * Method used after change EnergyStorageStateChangedEvent value
	 * 
	 * @param energyStateChangedEvent : EnergyStorageStateChangedEvent object
	 */
	public void OnEnergyStorageStateChanged(EnergyStorageStateChangedEvent energyStateChangedEvent);
}
