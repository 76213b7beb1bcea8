/*
 * Holds one set of energy-flow values for a data cursor: PV generation, grid feed-in and its
 * limit, external and internal supply, battery charge and discharge, and direct and self
 * consumption. Fields not supplied start as Float.NaN, so they read as having no value rather than
 * zero. scaleItemValues and roundItemValues change an item in place, field by field, and return
 * the same object, so the two can be chained to scale and then round.
 */
package com.velvebex.ui;

import com.velvebex.utilities.CommonHelper;

/**
 * DataCursorItem - DataCursorItem expanded class to hold list
 * of values for a timestamp.
 *
 */

public class DataCursorItem {

	/**
	 * These are plain floats rather than nullable wrappers, so a missing reading is held as NaN
	 * instead of null.
	 */
	private float _pvGenerationValue;
	private float _gridFeedInValue;
	private float _gridFeedInLimitValue;
	private float _externalSupplyValue;
	private float _internalSupplyValue;
	private float _battChargingValue;
	private float _battDischargingValue;
	private float _directConsumptionValue;
	private float _selfConsumptionValue;

	/**
	 * Every field starts as NaN, so a consumer can tell no data from a real 0, and NaN stays NaN
	 * through later scaling.
	 */
	public DataCursorItem() {
		set_pvGenerationValue(Float.NaN);
		set_gridFeedInValue(Float.NaN);
		set_gridFeedInLimitValue(Float.NaN);
		set_externalSupplyValue(Float.NaN);
		set_internalSupplyValue(Float.NaN);
		set_battChargingValue(Float.NaN);
		set_battDischargingValue(Float.NaN);
		set_directConsumptionValue(Float.NaN);
		set_selfConsumptionValue(Float.NaN);
	}

	/**
	 * The fifth argument, inverterSupplyValue, is stored in the internal supply field.
	 */
	public DataCursorItem(float pvGenerationValue, float gridFeedInValue,
			float gridFeedInLimitValue, float externalSupplyValue,
			float inverterSupplyValue, float battChargingValue,
			float battDischargingValue, float directConsumptionValue,
			float selfConsumptionValue) {
		// super() only reaches Object's constructor; each field is then set through its setter.
		super();
		this.set_pvGenerationValue(pvGenerationValue);
		this.set_gridFeedInValue(gridFeedInValue);
		this.set_gridFeedInLimitValue(gridFeedInLimitValue);
		this.set_externalSupplyValue(externalSupplyValue);
		this.set_internalSupplyValue(inverterSupplyValue);
		this.set_battChargingValue(battChargingValue);
		this.set_battDischargingValue(battDischargingValue);
		this.set_directConsumptionValue(directConsumptionValue);
		this.set_selfConsumptionValue(selfConsumptionValue);
	}

	/**
	 * Only PV generation gets a real value; the other eight fields are NaN, as with the
	 * no-argument constructor.
	 */
	public DataCursorItem(float pvGeneration) {
		this.set_pvGenerationValue(pvGeneration);
		this.set_gridFeedInValue(Float.NaN);
		this.set_gridFeedInLimitValue(Float.NaN);
		this.set_externalSupplyValue(Float.NaN);
		this.set_internalSupplyValue(Float.NaN);
		this.set_battChargingValue(Float.NaN);
		this.set_battDischargingValue(Float.NaN);
		this.set_directConsumptionValue(Float.NaN);
		this.set_selfConsumptionValue(Float.NaN);
	}

	public float get_externalSupplyValue() {
		return _externalSupplyValue;
	}

	public float get_internalSupplyValue() {
		return _internalSupplyValue;
	}

	public float get_battDischargingValue() {
		return _battDischargingValue;
	}

	public float get_directConsumptionValue() {
		return _directConsumptionValue;
	}

	public float get_pvGenerationValue() {
		return _pvGenerationValue;
	}

	public float get_selfConsumptionValue() {
		return _selfConsumptionValue;
	}

	public float get_battChargingValue() {
		return _battChargingValue;
	}

	public float get_gridFeedInValue() {
		return _gridFeedInValue;
	}

	public float get_gridFeedInLimitValue() {
		return _gridFeedInLimitValue;
	}

	public void set_externalSupplyValue(float supplyValue) {
		_externalSupplyValue = supplyValue;
	}

	public void set_internalSupplyValue(float supplyValue) {
		_internalSupplyValue = supplyValue;
	}

	public void set_battDischargingValue(float dischargingValue) {
		_battDischargingValue = dischargingValue;
	}

	public void set_directConsumptionValue(float consumptionValue) {
		_directConsumptionValue = consumptionValue;
	}

	public void set_pvGenerationValue(float generationValue) {
		_pvGenerationValue = generationValue;

	}

	public void set_selfConsumptionValue(float consumptionValue) {
		_selfConsumptionValue = consumptionValue;
	}

	public void set_battChargingValue(float chargingValue) {
		_battChargingValue = chargingValue;
	}

	public void set_gridFeedInValue(float feedInValue) {
		_gridFeedInValue = feedInValue;
	}

	public void set_gridFeedInLimitValue(float feedInLimitValue) {
		_gridFeedInLimitValue = feedInLimitValue;
	}

	/**
	 * Works on inValue, not on this: each of the nine fields is divided by scalingFactor, so the
	 * caller's item is changed. For example, 1500 with a factor of 1000 becomes 1.5. A factor of 0
	 * gives signed Infinity for nonzero values and NaN for 0 or NaN values, following float
	 * division.
	 */
	public DataCursorItem scaleItemValues(DataCursorItem inValue, float scalingFactor) {

		inValue.set_pvGenerationValue(inValue.get_pvGenerationValue()/scalingFactor);
		inValue.set_gridFeedInValue(inValue.get_gridFeedInValue()/scalingFactor);
		inValue.set_gridFeedInLimitValue(inValue.get_gridFeedInLimitValue()/scalingFactor);
		inValue.set_externalSupplyValue(inValue.get_externalSupplyValue()/scalingFactor);
		inValue.set_internalSupplyValue(inValue.get_internalSupplyValue()/scalingFactor);
		inValue.set_battChargingValue(inValue.get_battChargingValue()/scalingFactor);
		inValue.set_battDischargingValue(inValue.get_battDischargingValue()/scalingFactor);
		inValue.set_directConsumptionValue(inValue.get_directConsumptionValue()/scalingFactor);
		inValue.set_selfConsumptionValue(inValue.get_selfConsumptionValue()/scalingFactor);

		// Returning the argument lets calls nest, as in x.roundItemValues(x.scaleItemValues(item,
		// f), d).
		return inValue;
	}

	/**
	 * This also changes and returns inValue rather than this. Each field goes through
	 * CommonHelper.roundValue with the same sigDigits, so all nine end up at one precision.
	 */
	public DataCursorItem roundItemValues(DataCursorItem inValue, int sigDigits) {

		inValue.set_pvGenerationValue(CommonHelper.roundValue(inValue.get_pvGenerationValue(),sigDigits));
		inValue.set_gridFeedInValue(CommonHelper.roundValue(inValue.get_gridFeedInValue(),sigDigits));
		inValue.set_gridFeedInLimitValue(CommonHelper.roundValue(inValue.get_gridFeedInLimitValue(),sigDigits));
		inValue.set_externalSupplyValue(CommonHelper.roundValue(inValue.get_externalSupplyValue(),sigDigits));
		inValue.set_internalSupplyValue(CommonHelper.roundValue(inValue.get_internalSupplyValue(),sigDigits));
		inValue.set_battChargingValue(CommonHelper.roundValue(inValue.get_battChargingValue(),sigDigits));
		inValue.set_battDischargingValue(CommonHelper.roundValue(inValue.get_battDischargingValue(),sigDigits));
		inValue.set_directConsumptionValue(CommonHelper.roundValue(inValue.get_directConsumptionValue(),sigDigits));
		inValue.set_selfConsumptionValue(CommonHelper.roundValue(inValue.get_selfConsumptionValue(),sigDigits));

		return inValue;
	}

}
