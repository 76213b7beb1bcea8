package com.velvebex.utilities.observer.listener;

import com.velvebex.utilities.observer.event.LoadingStateChangedEvent;

/**
 * Observer callback that implementers provide to receive a LoadingStateChangedEvent.
 */
public interface LoadingStateChangedListener {
	/**
	 * Method used after change isLoading
	 * 
	 * @param loadingStateChangedEvent : LoadingStateChangedEvent object
	 */
	public void OnLoadingStateChanged(
			LoadingStateChangedEvent loadingStateChangedEvent);
}
