/*
 * Pairs a PlantDevice.SwitchState with its PlantDevice. It holds the same two fields as
 * SwitchModeChangedEvent, but as a separate class it can be told apart from that event by type.
 */
package com.velvebex.utilities.observer.event;

import com.velvebex.apphandler.PlantDevice;

public class SwitchStateChangedEvent {
    private PlantDevice.SwitchState _switchState;
    private PlantDevice _plantDevice;

    public SwitchStateChangedEvent(PlantDevice.SwitchState switchState, PlantDevice device) {
        this._switchState = switchState;
        this._plantDevice = device;
    }

    public PlantDevice.SwitchState get_switchState() {
        return _switchState;
    }

    public PlantDevice get_plantDevice() {
        return _plantDevice;
    }
}
