package com.velvebex.ui;

/**
 * Interface to update the value of the data cursor at run time.
 * 
 *
 */
public interface DataCursorInterface {
	/**
	 * The position is a time in milliseconds, passed as a float.
	 */
	void updateDataCursorAtPosition(float timeInMs);
	void setShowingDataCursor(boolean showing);
}
