package com.velvebex.jni.listener;

import java.util.EventListener;

/**
 * Listener for connection-state changes; read the new state from getConState.
 */
public interface PlantStateListener extends EventListener {
	
	/**
	 * Raised if the state of a connection to a plant changes<br>
	 * @param e The PlantStateChangedEvent
	 */
	public void OnStateChanged(PlantStateChangedEvent e);
}
