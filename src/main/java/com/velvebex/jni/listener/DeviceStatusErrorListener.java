package com.velvebex.jni.listener;

import java.util.EventListener;

/**
 * Receives the susy id, the serial number and the error code of each device status error.
 */
public interface DeviceStatusErrorListener extends EventListener {
	public void onDeviceStatusError(int susyId, int serialNumber, int errorCode);
}
