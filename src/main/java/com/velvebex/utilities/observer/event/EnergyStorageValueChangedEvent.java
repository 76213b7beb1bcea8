/*
 * Bundles an energy storage reading (state, unloading and loading values) with its PlantDevice and
 * a Channel constant for EnergyStorageValueChangedListener callbacks. Any value passed as NaN
 * reads back as Float.NaN.
 */
package com.velvebex.utilities.observer.event;

import com.velvebex.apphandler.PlantDevice;
import com.velvebex.utilities.AppConstants;

public class EnergyStorageValueChangedEvent {
    private float _unloading = Float.NaN;
    private float _loading = Float.NaN;
    private float _state = Float.NaN;
    private PlantDevice _device;
    private AppConstants.Channel _channel;

    public EnergyStorageValueChangedEvent(float state, float unloading, float loading, PlantDevice device, String channel) {
        if (!Float.isNaN(state)) {
            _state = state;
        }

        if (!Float.isNaN(unloading)) {
            _unloading = unloading;
        }

        if (!Float.isNaN(loading)) {
            _loading = loading;
        }

        // For the channel below, the regex "\\." matches a literal dot, so "x.y.z" becomes
        // "x_y_z". valueOf throws IllegalArgumentException if no constant has that name, and a
        // null channel throws NullPointerException; both escape the constructor.
        _device = device;
        // channel names use dots, the enum constants use underscores
        _channel = AppConstants.Channel.valueOf(channel.replaceAll("\\.", "_"));
    }

    public float get_state() {
        return _state;
    }

    public float get_unloading() {
        return _unloading;
    }

    public float get_loading() {
        return _loading;
    }

    public PlantDevice getPlantDevice() {
        return _device;
    }

    public AppConstants.Channel get_channel() {
        return _channel;
    }
}
