package com.velvebex.jni.listener;

import com.velvebex.apphandler.Plant;

import java.util.EventObject;

/**
 * Pairs a plant with its new connection state.
 */
public class PlantStateChangedEvent extends EventObject{
	private static final long serialVersionUID = -2795093135875281102L;
	
	private Plant.ConState conState;
	private Plant plant;

	/**
	 * This event is raised when the state of a portal changes
	 * @param source The plant of the changed state
	 * @param conState The new state
	 * @param plant The plant whose state changed
	 */
	public PlantStateChangedEvent(Object source, Plant.ConState conState, Plant plant) {
		// source and plant are separate arguments, and nothing here requires them to be the same
		// object. Use getPlant for the affected plant.
		super(source);
		this.conState = conState;
		this.plant = plant;
	}

	/**
	 * @return The new State
	 */
	public Plant.ConState getConState() {
		return this.conState;
	}
	
	/**
	 * 
	 * @return The Plant witch new state
	 */
	public Plant getPlant() {
		return this.plant;
	}
}
