/*
 * Read-only carrier pairing a float reading with the PlantDevice it belongs to, handed to
 * DeviceValueChangedListener callbacks by DataObserver.notifyDeviceValueDataChanged.
 */
package com.velvebex.utilities.observer.event;

import com.velvebex.apphandler.PlantDevice;

public class DeviceValueChangedEvent {
    private float _value;
    private PlantDevice _plantDevice;

    public DeviceValueChangedEvent(float value, PlantDevice plantDevice) {
        _value = value;
        _plantDevice = plantDevice;
    }

    public PlantDevice get_plantDevice() {
        return _plantDevice;
    }

    public float get_value() {
        return _value;
    }
}
