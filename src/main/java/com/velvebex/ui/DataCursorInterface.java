package com.velvebex.ui;

/**
 * Interface to update the value of the data cursor at run time.
 * 
 *
 */
public interface DataCursorInterface {
	/**
	 * The position is an x coordinate in view pixels.
	 */
	void updateDataCursorAtPosition(float x);
	void setShowingDataCursor(boolean showing);
}
