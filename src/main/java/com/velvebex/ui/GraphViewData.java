/*
 * Collects energy series for a chart, each a map from a time or period label to a Float value,
 * kept in insertion order by LinkedHashMap. put routes a value into one map by its energy-type
 * string. The map getters hand out the maps themselves. The per-label data getters turn a missing
 * map, a missing label or a null value into Float.NaN, so callers can treat every gap alike. The
 * no-argument constructor prepares every series empty for filling through put, while the
 * one-argument constructor keeps only PV generation, leaves the rest null, and lifts a "Total"
 * entry out into a separate yield total.
 */
package com.velvebex.ui;

import java.util.LinkedHashMap;

public class GraphViewData {
	private final LinkedHashMap<String, Float> _pvGenerationMap;
	/**
	 * Float.NaN means no total is known; only the one-argument constructor can change it, and only
	 * from a non-null "Total" entry.
	 */
	private float _pvGenerationYieldTotal;

	private LinkedHashMap<String, Float> _externalSupplyMap;
	private LinkedHashMap<String, Float> _internalSupplyMap;
	private LinkedHashMap<String, Float> _battDischargingMap;
	private LinkedHashMap<String, Float> _directConsumptionMap;
	private LinkedHashMap<String, Float> _battChargingMap;

	private LinkedHashMap<String, Float> _selfConsumptionMap;
	private LinkedHashMap<String, Float> _feedInMap;
	private LinkedHashMap<String, Float> _feedInLimitMap;
	private LinkedHashMap<String, Float> _totalConsumptionMap;

	private LinkedHashMap<String, Float> _autarkyRateMap;
	private LinkedHashMap<String, Float> _selfConsRateMap;
	private LinkedHashMap<String, Float> _directConsRateMap;

	/**
	 * Every map starts empty, so each energy type accepted by put has a target; the yield total
	 * stays NaN because nothing else in the class writes it after construction.
	 */
	public GraphViewData() {
		_pvGenerationMap = new LinkedHashMap<>();
		_pvGenerationYieldTotal = Float.NaN;

		_externalSupplyMap = new LinkedHashMap<>();
		_feedInMap = new LinkedHashMap<>();
		_selfConsumptionMap = new LinkedHashMap<>();
		_directConsumptionMap = new LinkedHashMap<>();
		_internalSupplyMap = new LinkedHashMap<>();
		_feedInLimitMap = new LinkedHashMap<>();
		_battChargingMap = new LinkedHashMap<>();
		_battDischargingMap = new LinkedHashMap<>();
		_totalConsumptionMap = new LinkedHashMap<>();

		_autarkyRateMap = new LinkedHashMap<>();
		_selfConsRateMap = new LinkedHashMap<>();
		_directConsRateMap = new LinkedHashMap<>();
	}

	/**
	 * The argument's entries are copied into a new map, so later changes to pvGenValues do not
	 * reach this object. All other series are null here: their map getters return null and their
	 * data getters return NaN.
	 */
	public GraphViewData(LinkedHashMap<String, Float> pvGenValues) {
		_pvGenerationMap = new LinkedHashMap<>();
		_pvGenerationMap.putAll(pvGenValues);
		_pvGenerationYieldTotal = Float.NaN;

		_externalSupplyMap = null;
		_feedInMap = null;
		_selfConsumptionMap = null;
		_directConsumptionMap = null;
		_internalSupplyMap = null;
		_feedInLimitMap = null;
		_battChargingMap = null;
		_battDischargingMap = null;
		_totalConsumptionMap = null;

		_autarkyRateMap = null;
		_selfConsRateMap = null;
		_directConsRateMap = null;

		// Moves a "Total" entry out of the series so it is not treated as a label. Example:
		// {"06:00"=1.5, "Total"=12.0} leaves {"06:00"=1.5} and a yield total of 12.0. If "Total"
		// maps to null, the total stays NaN and the key is left in the map.
		Float pvGenYieldTotal = _pvGenerationMap.get("Total");
		if (pvGenYieldTotal != null) {
			_pvGenerationYieldTotal = pvGenYieldTotal.floatValue();
			_pvGenerationMap.remove("Total");
		}
	}

	/**
	 * Matches energy_type exactly and case-sensitively, and silently drops values of any other
	 * type; a null energy_type throws NullPointerException. "self-supply" fills the
	 * internal-supply map. A repeated label replaces the stored value but keeps the label's
	 * original place in the iteration order.
	 */
	public void put(String energy_type, String time_or_period, Float value) {
		if (energy_type.equals("pv-generation")) {
			_pvGenerationMap.put(time_or_period, value);
		} else if (energy_type.equals("external-supply")) {
			_externalSupplyMap.put(time_or_period, value);
		} else if (energy_type.equals("feed-in")) {
			_feedInMap.put(time_or_period, value);
		} else if (energy_type.equals("self-consumption")) {
			_selfConsumptionMap.put(time_or_period, value);
		} else if (energy_type.equals("direct-consumption")) {
			_directConsumptionMap.put(time_or_period, value);
		} else if (energy_type.equals("self-supply")) {
			_internalSupplyMap.put(time_or_period, value);
		} else if (energy_type.equals("feed-in-limitation")) {
			_feedInLimitMap.put(time_or_period, value);
		} else if (energy_type.equals("battery-charging")) {
			_battChargingMap.put(time_or_period, value);
		} else if (energy_type.equals("battery-discharging")) {
			_battDischargingMap.put(time_or_period, value);
		} else if (energy_type.equals("total-consumption")) {
			_totalConsumptionMap.put(time_or_period, value);
		} else if (energy_type.equals("autarky-rate")) {
			_autarkyRateMap.put(time_or_period, value);
		} else if (energy_type.equals("self-consumption-rate")) {
			_selfConsRateMap.put(time_or_period, value);
		} else if (energy_type.equals("direct-consumption-rate")) {
			_directConsRateMap.put(time_or_period, value);
		}
	}

	/**
	 * Returns the live map, not a copy, so changes made by the caller alter this object's data.
	 */
	public LinkedHashMap<String, Float> get_pvGenerationMap() {
		return _pvGenerationMap;
	}

	public float get_pvGenerationYieldTotal() {
		return _pvGenerationYieldTotal;
	}

	public LinkedHashMap<String, Float> get_externalSupplyMap() {
		return _externalSupplyMap;
	}

	public LinkedHashMap<String, Float> get_feedInMap() {
		return _feedInMap;
	}

	public LinkedHashMap<String, Float> get_selfConsumptionMap() {
		return _selfConsumptionMap;
	}

	public LinkedHashMap<String, Float> get_directConsumptionMap() {
		return _directConsumptionMap;
	}

	public LinkedHashMap<String, Float> get_internalSupplyMap() {
		return _internalSupplyMap;
	}

	public LinkedHashMap<String, Float> get_feedInLimitMap() {
		return _feedInLimitMap;
	}

	public LinkedHashMap<String, Float> get_battChargingMap() {
		return _battChargingMap;
	}

	public LinkedHashMap<String, Float> get_battDischargingMap() {
		return _battDischargingMap;
	}

	public LinkedHashMap<String, Float> get_totalConsumptionMap() {
		return _totalConsumptionMap;
	}

	public LinkedHashMap<String, Float> get_autarkyRateMap() {
		return _autarkyRateMap;
	}

	public LinkedHashMap<String, Float> get_selfConsRateMap() {
		return _selfConsRateMap;
	}

	public LinkedHashMap<String, Float> get_directConsRateMap() {
		return _directConsRateMap;
	}

	/**
	 * Returns NaN when the map is null, the label is absent or its stored value is null; otherwise
	 * the Float is unboxed to a float.
	 */
	public float get_pvGenerationData(String date_or_period) {
		float yvalue = Float.NaN;

		if (_pvGenerationMap != null && _pvGenerationMap.containsKey(date_or_period)) {
			if (_pvGenerationMap.get(date_or_period) != null) {
				yvalue = _pvGenerationMap.get(date_or_period);
			}
		}

		return yvalue;
	}

	public float get_externalSupplyData(String date_or_period) {
		float yvalue = Float.NaN;

		if (_externalSupplyMap != null && _externalSupplyMap.containsKey(date_or_period)) {
			if (_externalSupplyMap.get(date_or_period) != null) {
				yvalue = _externalSupplyMap.get(date_or_period);
			}
		}

		return yvalue;
	}

	public float get_feedInData(String date_or_period) {
		float yvalue = Float.NaN;

		if (_feedInMap != null && _feedInMap.containsKey(date_or_period)) {
			if (_feedInMap.get(date_or_period) != null) {
				yvalue = _feedInMap.get(date_or_period);
			}
		}

		return yvalue;
	}

	public float get_selfConsumptionData(String date_or_period) {
		float yvalue = Float.NaN;

		if (_selfConsumptionMap != null && _selfConsumptionMap.containsKey(date_or_period)) {
			if (_selfConsumptionMap.get(date_or_period) != null) {
				yvalue = _selfConsumptionMap.get(date_or_period);
			}
		}

		return yvalue;
	}

	public float get_directConsumptionData(String date_or_period) {
		float yvalue = Float.NaN;

		if (_directConsumptionMap != null && _directConsumptionMap.containsKey(date_or_period)) {
			if (_directConsumptionMap.get(date_or_period) != null) {
				yvalue = _directConsumptionMap.get(date_or_period);
			}
		}

		return yvalue;
	}

	public float get_feedInLimitData(String date_or_period) {
		float yvalue = Float.NaN;

		// Any label containing "23:59" is read from the "00:00" entry instead, so "23:59" returns
		// the value put under "00:00"; labels without it are looked up unchanged.
		if (date_or_period.contains("23:59")) {
			date_or_period = "00:00";
		}

		if (_feedInLimitMap != null && _feedInLimitMap.containsKey(date_or_period)) {
			if (_feedInLimitMap.get(date_or_period) != null) {
				yvalue = _feedInLimitMap.get(date_or_period);
			}
		}

		return yvalue;
	}

	public float get_internalSupplyData(String date_or_period) {
		float yvalue = Float.NaN;

		if (_internalSupplyMap != null && _internalSupplyMap.containsKey(date_or_period)) {
			if (_internalSupplyMap.get(date_or_period) != null) {
				yvalue = _internalSupplyMap.get(date_or_period);
			}
		}

		return yvalue;
	}

	public float get_battChargingData(String date_or_period) {
		float yvalue = Float.NaN;

		if (_battChargingMap != null && _battChargingMap.containsKey(date_or_period)) {
			if (_battChargingMap.get(date_or_period) != null) {
				yvalue = _battChargingMap.get(date_or_period);
			}
		}

		return yvalue;
	}

	public float get_battDischargingData(String date_or_period) {
		float yvalue = Float.NaN;

		if (_battDischargingMap != null && _battDischargingMap.containsKey(date_or_period)) {
			if (_battDischargingMap.get(date_or_period) != null) {
				yvalue = _battDischargingMap.get(date_or_period);
			}
		}

		return yvalue;
	}

	public float get_totalConsumptionData(String date_or_period) {
		float yvalue = Float.NaN;

		if (_totalConsumptionMap != null && _totalConsumptionMap.containsKey(date_or_period)) {
			if (_totalConsumptionMap.get(date_or_period) != null) {
				yvalue = _totalConsumptionMap.get(date_or_period);
			}
		}

		return yvalue;
	}

	/**
	 * Same NaN rules as get_pvGenerationData; rate values come back exactly as they were put, with
	 * no scaling here.
	 */
	public float get_autarkyRateData(String date_or_period) {
		float yvalue = Float.NaN;

		if (_autarkyRateMap != null && _autarkyRateMap.containsKey(date_or_period)) {
			if (_autarkyRateMap.get(date_or_period) != null) {
				yvalue = _autarkyRateMap.get(date_or_period);
			}
		}

		return yvalue;
	}

	public float get_selfConsRateData(String date_or_period) {
		float yvalue = Float.NaN;

		if (_selfConsRateMap != null && _selfConsRateMap.containsKey(date_or_period)) {
			if (_selfConsRateMap.get(date_or_period) != null) {
				yvalue = _selfConsRateMap.get(date_or_period);
			}
		}

		return yvalue;
	}

	public float get_directConsRateData(String date_or_period) {
		float yvalue = Float.NaN;

		if (_directConsRateMap != null && _directConsRateMap.containsKey(date_or_period)) {
			if (_directConsRateMap.get(date_or_period) != null) {
				yvalue = _directConsRateMap.get(date_or_period);
			}
		}

		return yvalue;
	}
}
