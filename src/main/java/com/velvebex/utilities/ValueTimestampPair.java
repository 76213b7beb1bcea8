/*
 * Mutable holder pairing a Float or String value with an int timestamp; getTypeOfValue tells
 * callers which accessor fits.
 */
package com.velvebex.utilities;

public class ValueTimestampPair {

	private Object value;
	private int timestamp;

	public enum Type {
		FLOAT, STRING
	}

	public ValueTimestampPair(Object value, int timestamp)
	{
		this.value = value;
		this.timestamp = timestamp;
	}

	/**
	 * Returns null when the value is neither String nor Float.
	 */
	public synchronized Type getTypeOfValue()
	{
		Type outValue = null;

		if (value instanceof String) {
			outValue = Type.STRING;
		} else if (value instanceof Float) {
			outValue = Type.FLOAT;
		}

		return outValue;
	}

	public synchronized float getValueAsFloat(){
        // A String value throws ClassCastException and a null value throws NullPointerException.
        return (Float) value;
	}

	public String getValueAsString(){
		return value.toString();
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}
    
    public void setValue(float value)
    {
        this.value = value;
    }  
	
	public void setValue(String value)
	{
		this.value = value;
	}  
}
