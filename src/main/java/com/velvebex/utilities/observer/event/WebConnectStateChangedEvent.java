/*
 * Carries a Plant.ConState connection state to WebConnectStateChangedListener callbacks through
 * DataObserver.notifyWebConnectStateChanged.
 */
package com.velvebex.utilities.observer.event;

import com.velvebex.apphandler.Plant;

public class WebConnectStateChangedEvent {

    private Plant.ConState _connectionState;

    public WebConnectStateChangedEvent( Plant.ConState connectionState) {
        _connectionState = connectionState;

    }

    public Plant.ConState getConState() {
        return _connectionState;
    }
}
