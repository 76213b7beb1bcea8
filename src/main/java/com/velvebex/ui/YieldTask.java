package com.velvebex.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.Plant;
import com.velvebex.apphandler.User;
import com.velvebex.utilities.AppConstants;
import com.velvebex.utilities.AppConstants.ChartView;
import com.velvebex.utilities.AppConstants.GraphType;
import com.velvebex.utilities.AppException;

import java.util.LinkedHashMap;

/**
 * The Class YieldTask. Simple task to get data for yield chart
 */
public class YieldTask extends BaseAsyncTask {
	
	/** The application handler. */
	private final ApplicationHandler appHandler;
	
	/** The relative layout view. */
	private RelativeLayout relativeLayoutView;
	
	/** The progress bar to show while the task is working. */
	private ProgressBar pBar;
	
	/** The selected date. */
	private String selDate;
	
	/** The selected full date. */
	private String selFullDate;
	
	/** The plant object id. */
	private String objectID;
	
	/** The graph type. */
	private GraphType graphType;
	
	/** The chart view. */
	private ChartView chartType;
	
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
	
	/** The plant. */
	private Plant plant;
	
	/** The hosting activity */
	private YieldActivity yieldActivity;
	
	/**
	 * The exception which maybe occurred during rpc call
	 */
	private AppException exception;
	
	/**
	 * Instantiates a new yield task.
	 * 
	 * @param activity
	 *			 the activity to which the async task would belong to
	 * @param relativeLayoutView
	 *			 the relative layout view to display progress bar and chart view
	 * @param valuesAllMap
	 *			 the values all map
	 * @param selDate
	 *			 the selected date
	 * @param selFullDate
	 *			 the selected full date
	 * @param objectID
	 *			 the plant object id
	 * @param graphType
	 *			 the graph type
	 * @param chartType
	 *			 the chart view
	 * @param plant
	 *			 the plant
	 */
	@SuppressWarnings("SameParameterValue")
	public YieldTask(YieldActivity activity, RelativeLayout relativeLayoutView,
					 LinkedHashMap<String, LinkedHashMap<GraphType, GraphViewData>> valuesAllMap,
					 String selDate, String selFullDate, String objectID, GraphType graphType,
					 ChartView chartType, Plant plant, ApplicationHandler appHandler) {
		super(appHandler);
		this.appHandler = appHandler;
		yieldActivity = activity;
		this.relativeLayoutView = relativeLayoutView;
		_valuesAllMap = valuesAllMap;
		// This fresh map is stored in the shared valuesAllMap under objectID and replaces any
		// earlier entry for that plant.
		_valuesMap = new LinkedHashMap<>();
		this.selDate = selDate;
		this.selFullDate = selFullDate;
		this.objectID = objectID;
		this.graphType = graphType;
		this.chartType = chartType;
		this.plant = plant;
	}
	
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The area is stretched to the display size and centred, so the spinner sits in the middle
		// of a blank white chart area while data loads.
		relativeLayoutView.setMinimumHeight(yieldActivity.heightDisplay);
		relativeLayoutView.setMinimumWidth(yieldActivity.widthDisplay);
		relativeLayoutView.setBackgroundColor(Color.WHITE);
		relativeLayoutView.setGravity(Gravity.CENTER);
		
		pBar = new ProgressBar(appHandler.getForegroundActivityContext(), null,
				android.R.attr.progressBarStyleSmallInverse);
		pBar.setMax(18);
		// Clears the previous chart so that only the spinner shows. onPostExecute removes the
		// spinner again before adding the new chart.
		relativeLayoutView.removeAllViews();
		relativeLayoutView.addView(pBar);
	}
	
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected synchronized Long doInBackground(String... params) {
		// The base call may set appException. When it is set, nothing is fetched here and
		// onPostExecute draws nothing.
		super.doInBackground(params);
		try {
			if (appException == null) {
				// if plant does not support energy balance show yield chart
				if (plant.isSunnyHomeManagerAvailable() && !User.getInstance().isGuestUser()) {
					// get all data for GraphType.DAY/MONTH/YEAR from rpc call
					if (plant.isMeterExternalSupplyAvailable() || plant.isMeterGridFeedInAvailable()) {
						// Each case stores the detail series under graphType and the aggregate
						// (last argument true) under SUM. _valuesAllMap is updated only after both
						// calls succeed.
						GraphViewData gvd = null;
						switch (graphType) {
						case DAY:
							// DAY first tries 15-minute resolution. If no PV generation series
							// comes back, it retries hourly.
							gvd = appHandler.getPlantEnergyBalanceData(objectID, selFullDate, GraphType.DAY, "fifteen", false);
							if (gvd.get_pvGenerationMap() == null)
								gvd = appHandler.getPlantEnergyBalanceData(objectID, selFullDate, GraphType.DAY, "hour", false);
							_valuesMap.put(graphType, gvd);
							gvd = appHandler.getPlantEnergyBalanceData(objectID, selFullDate, GraphType.DAY, "day", true);
							_valuesMap.put(GraphType.SUM, gvd);
							_valuesAllMap.put(objectID, _valuesMap);
							break;
						case MONTH:
							gvd = appHandler.getPlantEnergyBalanceData(objectID, selFullDate, GraphType.MONTH, "day", false);
							_valuesMap.put(graphType, gvd);
							gvd = appHandler.getPlantEnergyBalanceData(objectID, selFullDate, GraphType.MONTH, "month", true);
							_valuesMap.put(GraphType.SUM, gvd);
							_valuesAllMap.put(objectID, _valuesMap);
							break;
						case YEAR:
							gvd = appHandler.getPlantEnergyBalanceData(objectID, selFullDate, GraphType.YEAR, "month", false);
							_valuesMap.put(graphType, gvd);
							gvd = appHandler.getPlantEnergyBalanceData(objectID, selFullDate, GraphType.YEAR, "year", true);
							_valuesMap.put(GraphType.SUM, gvd);
							_valuesAllMap.put(objectID, _valuesMap);
							break;
						case TOTAL:
							// TOTAL requests "year" resolution for both calls. Only the aggregate
							// flag differs.
							gvd = appHandler.getPlantEnergyBalanceData(objectID, selFullDate, GraphType.TOTAL, "year", false);
							_valuesMap.put(GraphType.TOTAL, gvd);
							gvd = appHandler.getPlantEnergyBalanceData(objectID, selFullDate, GraphType.TOTAL, "year", true);
							_valuesMap.put(GraphType.SUM, gvd);
							_valuesAllMap.put(objectID, _valuesMap);
							break;
						default:
							// should not happen
							break;
						}
					}
					else {
						// plant does not support meters so we cannot get energy balance
						// show yield chart
						LinkedHashMap<String, Float> yieldData = appHandler.getYieldData(plant, selFullDate, graphType);
						// Without meters, or without a home manager, or for guest users, only the
						// plain yield series is stored. There is no SUM entry in that case.
						_valuesMap.put(graphType, new GraphViewData(yieldData));
						_valuesAllMap.put(objectID, _valuesMap);
					}
				}
				else {
					// plant does not support sunnyhomemanager so we cannot get energy balance
					// show yield chart
					LinkedHashMap<String, Float> yieldData = appHandler.getYieldData(plant, selFullDate, graphType);
					_valuesMap.put(graphType, new GraphViewData(yieldData));
					_valuesAllMap.put(objectID, _valuesMap);
				}
			}
		} catch (AppException e) {
			// The error is kept for onPostExecute, because the UI must not be touched from this
			// background thread.
			exception = e;
		}
		// The result value is always 0 and carries no information.
		return 0L;
	}
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(Result)
	 */
	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);
		if (appException == null) {
			if (exception != null) {
				// The spinner goes and the error is shown whatever its code; an authentication
				// error also marks the one-hour inactivity state.
				relativeLayoutView.removeView(pBar);
				appHandler.handleException(exception);
				if (exception.getErrorCode().equals(AppConstants.SP_REQRES_ERR_CODE_AUTHENTICATION_ERROR)) {
					ApplicationHandler.setOneHourInactive(true);
				}
			}
			else {
				relativeLayoutView.removeView(pBar);
				// those checks are made to chk whether user has navigated to other plant
				if (YieldActivity.plantObjectID.equalsIgnoreCase(objectID) && YieldActivity.selectedFullDate.equalsIgnoreCase(selFullDate) && YieldActivity.graphType == graphType) {
					GraphView gView = yieldActivity.drawOnCanvas(_valuesMap, chartType);
					relativeLayoutView.addView(gView);
					// here main activity object is set to current rendered graph view
					yieldActivity.setCurrentGraphView(gView);
				}
			}
		}
	}
}
