/*
 * Pairs a switch mode, held as a PlantDevice.SwitchState value, with the PlantDevice it applies
 * to. The getter for the mode is named get_switchState.
 */
package com.velvebex.utilities.observer.event;

import com.velvebex.apphandler.PlantDevice;

public class SwitchModeChangedEvent {
    private PlantDevice.SwitchState _switchMode;
    private PlantDevice _plantDevice;

    public SwitchModeChangedEvent(PlantDevice.SwitchState switchState, PlantDevice device) {
        this._switchMode = switchState;
        this._plantDevice = device;
    }

    public PlantDevice.SwitchState get_switchState() {
        return _switchMode;
    }

    public PlantDevice get_plantDevice() {
        return _plantDevice;
    }
}
