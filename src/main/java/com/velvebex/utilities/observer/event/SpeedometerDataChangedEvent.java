/*
 * Carries one PV generation figure to SpeedometerDataChangedListener callbacks; the value is
 * stored exactly as given, NaN included.
 */
package com.velvebex.utilities.observer.event;

public class SpeedometerDataChangedEvent {
    private float _pvGeneration = 0.0f;

    public SpeedometerDataChangedEvent(float pvGeneration) {
        _pvGeneration = pvGeneration;
    }

    public float get_pvGeneration() {
        return _pvGeneration;
    }
}
