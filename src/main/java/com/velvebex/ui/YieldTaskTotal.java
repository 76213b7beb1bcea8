package com.velvebex.ui;

import android.widget.TextView;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.Plant;
import com.velvebex.utilities.AppConstants.GraphType;
import com.velvebex.utilities.AppException;

import java.util.LinkedHashMap;
import java.util.Objects;

/**
 * Fetches the yield for one plant and records its total in a static map shared by all instances.
 * The result is reported through the callback.
 */
public class YieldTaskTotal extends BaseAsyncTask {
	
	private final YieldTaskCallback finishedCallBackHandler;
	
	
	/**
	 * Instantiate YieldTaskTotal.
	 *
	 * @param tvTotalYield
	 *			 the text view of the total yield
	 * @param valuesAllMap
	 *			 the values all map
	 * @param graphType
	 *			 the graph type
	 * @param selFullDate
	 *			 the selected full date
	 * @param plantID
	 *			 the object id of the current plantID
	 * @param plant
	 *			 the current plant
	 */
	YieldTaskTotal(TextView tvTotalYield, LinkedHashMap<String, LinkedHashMap<GraphType, GraphViewData>> valuesAllMap,
				   GraphType graphType, String selFullDate, String plantID, Plant plant, ApplicationHandler appHandler, YieldTaskCallback callback) {
		super(appHandler);
		// The callback is required up front because doInBackground calls it on both the success
		// and the failure path.
		finishedCallBackHandler = Objects.requireNonNull(callback);
		this.appHandler = appHandler;
		_valuesAllMap = valuesAllMap;
		this.selFullDate = selFullDate;
		this.graphType = graphType;
		this.plantID = plantID;
		_valuesMap = new LinkedHashMap<>();
		this.plant = plant;
	}
	
	
	@Override
	protected synchronized Long doInBackground(String... params) {
		super.doInBackground(params);
		try {
			if (appException == null) {
				// get all data for GraphType.DAY/MONTH/YEAR/TOTAL from rpc call
				LinkedHashMap<String, Float> yieldData = appHandler.getYieldData(plant, selFullDate, graphType);
				
				// store the totalYield of the current Plant
				double plantTotalYieldInWatt = Double.NaN;
				// If "Total" is missing, NaN is reported and neither the plant nor totalYieldMap
				// is updated.
				if (yieldData.get("Total") != null) {
					plantTotalYieldInWatt = yieldData.get("Total");
					plant.setTotalYieldOverall(plantTotalYieldInWatt);
					totalYieldMap.put(plantID, plantTotalYieldInWatt);
				}
				
				_valuesMap.put(graphType, new GraphViewData(yieldData));
				_valuesAllMap.put(plantID, _valuesMap);
				// The callback runs on the background thread, not the UI thread. It is never
				// called when appException is set.
				finishedCallBackHandler.onYieldTaskTotalFinishedWithValueInWatt(plantTotalYieldInWatt);
			}
		} catch (AppException e) {
			// A failure is also reported as NaN, so receivers cannot tell it apart from a missing
			// total.
			finishedCallBackHandler.onYieldTaskTotalFinishedWithValueInWatt(Double.NaN);
		}
		return 0L;
	}
	
	
	/**
	 * Returns the live static map, keyed by plant ID. A later result for the same plant overwrites
	 * the earlier one.
	 */
	public static LinkedHashMap<String, Double> getTotalYieldMap() {
		return totalYieldMap;
	}
	
	
	/**
	 * The values all map as list containing all values for every plant
	 * for every kind of GraphType
	 */
	private LinkedHashMap<String, LinkedHashMap<GraphType, GraphViewData>> _valuesAllMap;
	/**
	 * The values map containing all values for current plant for
	 * every kind of GraphType
	 */
	private LinkedHashMap<GraphType, GraphViewData> _valuesMap;
	/**
	 * The selected full date.
	 */
	private String selFullDate;
	/**
	 * The graph type.
	 */
	private GraphType graphType;
	/**
	 * The object id of the current plant.
	 */
	private String plantID;
	/**
	 * The plant.
	 */
	private final Plant plant;
	/**
	 * The application handler.
	 */
	private final ApplicationHandler appHandler;
	
	
	/**
	 * A map containing for each on this device saved plant his totalYield-value.
	 */
	private static LinkedHashMap<String, Double> totalYieldMap = new LinkedHashMap<>();
	
	public interface YieldTaskCallback {
		/**
		 * Called after the TotalYield-request from the Sunny Portal is finished
		 * @param totalYieldValue_inWatt the received total yield
		 */
		void onYieldTaskTotalFinishedWithValueInWatt(double totalYieldValue_inWatt);
	}
}
