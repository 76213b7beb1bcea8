package com.velvebex.jni.listener;

import com.velvebex.apphandler.PlantDevice;

import java.util.EventObject;
import java.util.List;

/**
 * Carries one change to a plant's device list: what kind of change it was, the device involved,
 * and the full list.
 */
public class DeviceListChangedEvent extends EventObject {
	private List<PlantDevice> _devices;
	private EventType _eventType;
	private PlantDevice _device;
	
	public enum EventType {
		DEVICE_ADDED,
		DEVICE_REMOVED,
		DEVICE_LIST_CLEARED
	}
	
	/**
	 * Raised when a device has been added or removed, or the device list has been cleared
	 * @param source Plant Sunny Portal
	 * @param deviceList list of all devices 
	 * @param eventType Kind of change of the device list
	 * @param device Added or removed device
	 */
	public DeviceListChangedEvent(Object source, List<PlantDevice> deviceList,  EventType eventType, PlantDevice device) {
		super(source);
		// The list is kept as passed, not copied, so later changes by whoever raised the event
		// show through getDeviceList.
		_devices = deviceList;
		_eventType = eventType;
		// The constructor does not check this device against the event type.
		_device = device;
	}
	
	/**
	 * @return List of all Devices connected to plant
	 */
	public List<PlantDevice> getDeviceList(){
		return _devices;
	}
	
	public EventType getEventType() {
		return _eventType;
	}
	
	public PlantDevice getDevice() {
		return _device;
	}
	

}
