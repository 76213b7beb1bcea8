/*
 * Carries PV generation, grid feed-in and external supply readings to
 * EnergyBalanceValueChangedListener callbacks.
 */
package com.velvebex.utilities.observer.event;

public class EnergyBalanceValueChangedEvent {
    private float _pvGeneration = Float.NaN;
    private float _gridFeedIn = Float.NaN;
    private float _externalSupply = Float.NaN;

    /**
     * A NaN argument leaves the NaN default in place, so receivers test each getter with
     * Float.isNaN. For example, (2.5f, NaN, 0f) gives grid feed-in NaN and keeps the other two as
     * passed.
     */
    public EnergyBalanceValueChangedEvent(float _pvGeneration, float _gridFeedIn, float _externalSupply) {
        if (!Float.isNaN(_pvGeneration)) {
            this._pvGeneration = _pvGeneration;
        }

        if (!Float.isNaN(_gridFeedIn)) {
            this._gridFeedIn = _gridFeedIn;
        }

        if (!Float.isNaN(_externalSupply)) {
            this._externalSupply = _externalSupply;
        }
    }

    public float get_pvGeneration() {
        return _pvGeneration;
    }

    public float get_gridFeedIn() {
        return _gridFeedIn;
    }

    public float get_externalSupply() {
        return _externalSupply;
    }
}
