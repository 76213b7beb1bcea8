package com.velvebex.utilities.observer.listener;

import com.velvebex.utilities.observer.event.WebConnectStateChangedEvent;

/**
 * Observer callback that implementers provide to receive a WebConnectStateChangedEvent.
 */
public interface WebConnectStateChangedListener {
	/**
	 * Method used after change WebConnect state
	 * 
	 * @param webConnectStateChangedEvent : WebConnectStateChangedEvent object
	 */
	public void OnWebConnectStateChanged(
			WebConnectStateChangedEvent webConnectStateChangedEvent);
}
