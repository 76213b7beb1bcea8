/*
 * Carries whether energy storage is AVAILABLE or NOT_AVAILABLE to
 * EnergyStorageStateChangedListener callbacks via DataObserver.
 */
package com.velvebex.utilities.observer.event;

public class EnergyStorageStateChangedEvent {

    public enum EnergyStorageState {
        AVAILABLE,
        NOT_AVAILABLE
    }

    private EnergyStorageState _energyStorageState;

    public EnergyStorageStateChangedEvent(EnergyStorageState energyStorageState) {
        _energyStorageState = energyStorageState;
    }

    public EnergyStorageState get_energyStorageState() {
        return _energyStorageState;
    }
}
