/*
 * Wraps an int loading state code for LoadingStateChangedListener callbacks; the code is stored
 * unchanged.
 */
package com.velvebex.utilities.observer.event;

public class LoadingStateChangedEvent {
    private int _state = 0;

    public LoadingStateChangedEvent(int state) {
        _state = state;
    }

    public int get_state() {
        return _state;
    }
}
