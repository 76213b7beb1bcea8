package com.velvebex.jni.listener;

import com.velvebex.apphandler.PlantDevice;

import java.util.EventObject;

public class DeviceValueChangedEvent extends EventObject  {

	/**
	 * A fixed serialVersionUID keeps the serialized form compatible when fields are added.
	 */
	private static final long serialVersionUID = -4835105912074685879L;
	
	private PlantDevice device;
	private String channel;
	private Object value;
	private int timestamp;
	
	/**
	 * This event is raised when an SMADevice recieved a value
	 * @param source The VelveBex plant the SMADevice which recieved the Value running on
	 * @param device The SMADevice which recieved the Value
	 * @param channel The Channel ID of the received Value
	 * @param value The received Value
	 * @param timestamp The timestamp when the SMADevice received the value
	 */
	public DeviceValueChangedEvent(Object source, PlantDevice device, String channel, Object value, int timestamp) {
		super(source);
		this.device = device;
		this.channel = channel;
		this.value = value;
		this.timestamp = timestamp;
	}
	
	/**
	 * 
	 * @return Smadevice which experiencec a value change
	 */
	public PlantDevice getSMADevice() {
		return device;
	}
	public String getChannel() {
		return channel;
	}
	public enum Type {
		FLOAT,
		STRING
	}
	
	/**
	 * Returns null for any value that is neither Float nor String, including a null value or a
	 * Double. Callers must handle null before switching on the result.
	 */
	public Type getTypeOfValue() {
		if (this.value instanceof Float)
			return Type.FLOAT;
		if (this.value instanceof String)
			return Type.STRING;
		return null;
	}
	public Object getValue() {
		return value;
	}
	public int getTimestamp() {
		return timestamp;
	}
	
}
