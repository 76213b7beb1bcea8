package com.velvebex.jni.listener;

import java.util.EventListener;

/**
 * Receives three integer values per status error; this interface does not name them.
 */
public interface DeviceStatusErrorListener extends EventListener {
	public void onDeviceStatusError(int firstValue, int secondValue, int thirdValue);
}
