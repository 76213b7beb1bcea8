package com.velvebex.utilities.observer.listener;

import com.velvebex.utilities.observer.event.EnergyStorageValueChangedEvent;

/**
 * Observer callback that implementers provide to receive an EnergyStorageValueChangedEvent.
 */
public interface EnergyStorageValueChangedListener {
	/**
	 * Method used after change energy storage value
	 * 
	 * @param energyStorageValueEvent : EnergyStorageValueChangedEvent object
	 */
	public void OnEnergyStorageValueChanged(EnergyStorageValueChangedEvent energyStorageValueEvent);
}
