package com.velvebex.utilities.observer.listener;

import com.velvebex.utilities.observer.event.EnergyBalanceValueChangedEvent;

/**
 * Observer callback that implementers provide to receive an EnergyBalanceValueChangedEvent.
 */
public interface EnergyBalanceValueChangedListener {
	/**
	 * Method used after change energy balance value
	 * 
	 * @param energyBalanceValueChangedEvent : EnergyBalanceValueChangedEvent object
	 */
	public void OnEnergyBalanceValueChanged(EnergyBalanceValueChangedEvent energyBalanceValueChangedEvent);
}
