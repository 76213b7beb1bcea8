/*
 * Draws power, yield and energy-balance charts on a Canvas, either as filled line areas or as
 * single or stacked bars, together with grid, axis labels, a rotated unit caption, a total or
 * title line and an optional touch data cursor. Data comes as a map from GraphType to
 * GraphViewData, whose per-series maps are keyed by time or period strings. horValues holds those
 * keys in order, and every drawing step looks values up by them. initVerScaling and initHorScaling
 * must run before drawing, because they set maxScaling, the axis labels, graphWidthRatio and
 * firstColumnDiff, which onDraw turns into colwidth and pixel positions. The live constructor
 * seeds a rolling 60-slot window that PullDataThread extends through uiHandler, and each update
 * ends in invalidate so onDraw runs again.
 */
package com.velvebex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.User;
import com.velvebex.branding.BrandedView;
import com.velvebex.utilities.AppConstants;
import com.velvebex.utilities.AppConstants.ChartView;
import com.velvebex.utilities.AppConstants.GraphType;
import com.velvebex.utilities.CommonHelper;

import de.telnevio.Tools;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * View that draws the power, yield and energy balance charts, either from
 * given values or from live data of the selected plant.
 */
public class GraphView extends BrandedView implements DataCursorInterface {

	/**
	 * The label and grid paints are built lazily by their getters and cached in these fields; the
	 * series paints further down are created anew on every getter call.
	 */
	private Paint linePaint = null;
	private Paint labelPaint = null;
	private Paint labelPaintRight = null;
	private Paint labelPaintCenter = null;
	private Paint labelPaintMedium = null;
	private Paint textPaint;
	private Paint paintDataCursor = null;
	private Paint paintDataCursorText;
	/**
	 * graph height
	 */
	private float graphHeight;

	/**
	 * graph width
	 */
	private float graphWidth;

	/**
	 * distance from the left to left border of graph.
	 */
	private final float border = 20 * PlantOverviewActivity.getDensityDisplay();

	/**
	 * height and width of the view
	 */
	private float height, width;

	/**
	 * Width of one column
	 */
	private float colwidth;
	
	/**
	 * horSize is the column count behind the grid spacing: the label count while the data cursor
	 * is shown, otherwise the value count. verSize is the number of gaps between horizontal grid
	 * lines, which is 5 with the six labels from scalesVerticalLabel.
	 */
	private int horSize;
	private int verSize;
	/**
	 * maxScaling is the rounded top of the vertical axis from maximumPowerScale; every series
	 * value is divided by it to get a height ratio between 0 and 1.
	 */
	private float maxScaling;
	/**
	 * powerLabel is the axis caption with its unit in brackets, e.g. the power text plus " [kW]",
	 * and getUnit reads the unit back from between the brackets. powerLabelRawText is the same
	 * caption without a unit and serves as the cursor title.
	 */
	private String powerLabel;
	private String powerLabelRawText;
	/**
	 * graphWidthRatio and firstColumnDiff stay 1 except for DAY charts, where initHorScaling sets
	 * them so the data fills only its share of the time axis and starts at the right offset.
	 */
	private float graphWidthRatio = 1;
	 /**
	  * Spacing between DAY data points in minutes: taken from appHandler, then replaced by the gap
	  * between the first two times whenever there are at least two.
	  */
	 float yieldTimeGap;
	private float firstColumnDiff = 1;
	/**
	 * Size of the live window; only initGraphView sets it (to 60).
	 */
	private int maxEntries;
	/**
	 * Handler whose thread runs every live update, so the maps and horValues change on the same
	 * thread that draws them.
	 */
	private Handler uiHandler;

	/**
	 * startX is the touched x in pixels, set by updateDataCursorAtPosition; startY and endY bound
	 * the cursor line, and onDraw resets endY to graphHeight on every frame.
	 */
	private float startX;
	private float startY;
	private float endY;

	private boolean barGraph = true;
	private boolean lineGraph = false;
	/**
	 * Chart data per GraphType; only the entry for graphType is ever read.
	 */
	private LinkedHashMap<GraphType, GraphViewData> _valuesMap = null;
	/**
	 * horValues lists the data keys in drawing order, so index i is drawn in column i. horLabels
	 * holds the axis texts, which can be fewer than the values (DAY) or mostly blank (live chart).
	 */
	private List<String> horValues = new ArrayList<String>();
	private List<String> horLabels = new ArrayList<String>();
	/**
	 * Six vertical axis texts from top to bottom, the last one empty for the baseline.
	 */
	private String[] verLabels = {};
	private boolean drawMultiBarGraph;
	/**
	 * Changes the vertical grid rule in drawHorizontalOutline so that lines appear only at
	 * labelled minutes and at the left edge.
	 */
	private boolean isLiveChart = false;
	private PullDataThread dataPullThread = null;
	/**
	 * Plant capabilities copied from the selected plant. batteryAvailable chooses between the
	 * direct-consumption and battery series and the plain self-consumption series in every scaling
	 * and drawing step.
	 */
	private boolean batteryAvailable = false;
	private boolean homeManagerAvailable = false;
	private boolean meterAvailable = false;
	private boolean showDataCursor;
	/**
	 * Number of data points as a float; onDraw divides the graph width by it to get colwidth, and
	 * the cursor is not drawn while it is 0.
	 */
	private float datalength;
	/**
	 * Parses "kk:mm" times of DAY charts; kk is the 1 to 24 hour field of SimpleDateFormat.
	 */
	private SimpleDateFormat formatterTimeTwentyFour;
	private final GraphViewDataCursor dataCursorPainter = new GraphViewDataCursor();
	/**
	 * Checked first in onDraw: while it is true the chart branch is skipped.
	 */
	private boolean line = false;

	/**
	 * Maps each column's x pixel to the pixel heights of its series, sorted by x; drawDataCursor
	 * fills it and snaps the touch to its nearest key.
	 */
	private TreeMap<Float, DataCursorItem> xyvalue = new TreeMap<Float, DataCursorItem>();
	private ApplicationHandler appHandler;
	private ChartView chartType;
	/**
	 * Read from appHandler for charts built with data, and fixed to ENERGYBALANCE for the live
	 * chart.
	 */
	private GraphType graphType;

	/**
	 * This creates an empty chart for showing the live data .
	 */
	public GraphView(Context context, Handler uiHandler, ChartView chartType) {
		super(context);
		// The application context must be a VelveBexApplication.
		appHandler = ((VelveBexApplication) context.getApplicationContext()).getAppHandler();
		this.chartType = chartType;
		// initGraphView needs appHandler and chartType set already: it reads the selected plant,
		// and getMax depends on chartType.
		initGraphView(uiHandler);
	}

	/**
	 * This creates the non-empty chart , filled with the data values. To plot
	 * the graph, first the data values are retrieved from
	 * LinkedHashMap<GraphType, GraphViewData> valuesMap and then the scaling and
	 * labeling are initialized with initHorScaling() and initVerScaling() method
	 */
	public GraphView(Context context, LinkedHashMap<GraphType, GraphViewData> valuesMap, boolean drawMultiBarGraph,
			ChartView chartType) {
		super(context);

		appHandler = ((VelveBexApplication) context.getApplicationContext()).getAppHandler();
		// This gap from appHandler survives only when the DAY data has fewer than two points; with
		// two or more, initHorScaling recomputes it.
		this.yieldTimeGap = appHandler.getYieldTimeGap();
		this.graphType = appHandler.getGraphType();
		this.chartType = chartType;
		this._valuesMap = valuesMap;
		this.drawMultiBarGraph = drawMultiBarGraph;
		batteryAvailable = appHandler.getSelectedPlant().isEnergyStorageAvailable();
		homeManagerAvailable = appHandler.getSelectedPlant().isSunnyHomeManagerAvailable();
		meterAvailable = appHandler.getSelectedPlant().isMeterExternalSupplyAvailable()
				|| appHandler.getSelectedPlant().isMeterGridFeedInAvailable();
		// Without data for the current graphType no scaling runs, and onDraw draws no chart.
		if (valuesMap.get(graphType) != null) {
			// With a home manager the external-supply keys define the columns, otherwise the
			// PV-generation keys; either key set is copied into a String list in map order.
			if (homeManagerAvailable && valuesMap.get(graphType).get_externalSupplyMap() != null) {
				Object[] objectArray = valuesMap.get(graphType).get_externalSupplyMap().keySet().toArray();
				// Arrays.asList returns a fixed-size list backed by the array, so set (used for
				// midnight below) works, while add or remove would throw, unlike the ArrayList of
				// the live chart.
				horValues = Arrays.asList(Arrays.copyOf(objectArray, objectArray.length, String[].class));
				datalength = valuesMap.get(graphType).get_externalSupplyMap().size();
			}
			else if (valuesMap.get(graphType).get_pvGenerationMap() != null) {
				Object[] objectArray = valuesMap.get(graphType).get_pvGenerationMap().keySet().toArray();
				horValues = Arrays.asList(Arrays.copyOf(objectArray, objectArray.length, String[].class));
				datalength = valuesMap.get(graphType).get_pvGenerationMap().size();
			} else if (graphType.equals(GraphType.DAY)) {
				horLabels.add("06:00");
				horLabels.add("09:00");
				horLabels.add("12:00");
				horLabels.add("15:00");
				horLabels.add("18:00");
			}

			formatterTimeTwentyFour = new SimpleDateFormat("kk:mm");

			/* a closing midnight value of a day chart is shown as the end of that day */
			if (graphType.equals(GraphType.DAY) && datalength > 1.0) {
				if (horValues.get(horValues.size() - 1).contains("00:00")) {
					horValues.set(horValues.size() - 1, "23:59");
				}
			}
			// Vertical scaling comes first; horizontal scaling needs formatterTimeTwentyFour from
			// the line above.
			initVerScaling();
			initHorScaling();
		}
	}

	/**
	 * Sets the lower end of the data cursor line.
	 */
	public void setEndY(float endY) {
		this.endY = endY;
	}

	/**
	 * This method initializes the required fields for the line graph (drawn
	 * with live data)
	 */
	private void initGraphView(Handler uiHandler) {
		// The live chart is always an energy balance drawn with stacked series.
		graphType = GraphType.ENERGYBALANCE;
		this.uiHandler = uiHandler;
		isLiveChart = true;
		_valuesMap = new LinkedHashMap<GraphType, GraphViewData>();
		drawMultiBarGraph = true;
		batteryAvailable = appHandler.getSelectedPlant().isEnergyStorageAvailable();
		homeManagerAvailable = appHandler.getSelectedPlant().isSunnyHomeManagerAvailable();
		meterAvailable = appHandler.getSelectedPlant().isMeterExternalSupplyAvailable()
				|| appHandler.getSelectedPlant().isMeterGridFeedInAvailable();
		GraphViewData graphViewData = new GraphViewData();
		_valuesMap.put(graphType, graphViewData);
		// 60 slots of 5 seconds cover 300 seconds.
		maxEntries = 60;
		// Starts MINUTES_LIVEDATA minutes back and steps forward 5 seconds per slot. Keys are
		// built as hour:minute:second without zero padding (e.g. "9:5:0"), the same format
		// PullDataThread uses, so later lookups match.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, -AppConstants.MINUTES_LIVEDATA);

		horValues.clear();
		for (int i = 0; i < maxEntries; i++) {
			calendar.add(Calendar.SECOND, 5);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			int second = calendar.get(Calendar.SECOND);			
			horValues.add(hour + ":" + minute + ":" + second);
			// Every series gets a NaN placeholder per slot, so the maps and horValues start with
			// the same 60 keys; drawing treats NaN as 0.
			_valuesMap.get(graphType).get_pvGenerationMap().put(hour + ":" + minute + ":" + second, Float.NaN);
			_valuesMap.get(graphType).get_selfConsumptionMap().put(hour + ":" + minute + ":" + second, Float.NaN);
			_valuesMap.get(graphType).get_battChargingMap().put(hour + ":" + minute + ":" + second, Float.NaN);
			_valuesMap.get(graphType).get_feedInMap().put(hour + ":" + minute + ":" + second, Float.NaN);
			_valuesMap.get(graphType).get_totalConsumptionMap().put(hour + ":" + minute + ":" + second, Float.NaN);
			_valuesMap.get(graphType).get_externalSupplyMap().put(hour + ":" + minute + ":" + second, Float.NaN);
			_valuesMap.get(graphType).get_internalSupplyMap().put(hour + ":" + minute + ":" + second, Float.NaN);
			_valuesMap.get(graphType).get_battDischargingMap().put(hour + ":" + minute + ":" + second, Float.NaN);
			_valuesMap.get(graphType).get_directConsumptionMap().put(hour + ":" + minute + ":" + second, Float.NaN);
		}
		// Set to the full window so that colwidth is graphWidth / 60 from the first draw on.
		datalength = maxEntries;

		formatterTimeTwentyFour = new SimpleDateFormat("kk:mm");
		initVerScaling();
		initHorScaling();
	}

	/**
	 * Starts at most one pulling thread; a second call while one runs does nothing.
	 */
	public void startDataPulling() {
		if (dataPullThread == null) {
			dataPullThread = new PullDataThread();
			dataPullThread.start();
		}
	}

	/**
	 * Signals the thread to end and drops the reference, so a later startDataPulling creates a
	 * fresh thread.
	 */
	public void stopDataPulling() {
		if (dataPullThread != null) {
			dataPullThread.stopPullData();
			dataPullThread = null;
		}
	}

        /**
         * <p>Reads the live values of the selected plant every five seconds and
         * appends them to the chart data.</p>
         */
	class PullDataThread extends Thread {
		/**
		 * Checked once per loop pass; stopPullData clears it from another thread.
		 */
		private boolean runPullThread = true;

		public PullDataThread() {
			setName("PullDataThread");
		}

		@Override
		public void run() {
			// Each pass only posts a Runnable and then pauses; reading the plant values and
			// changing the chart all happen inside that Runnable on the handler's thread.
			while (runPullThread) {
				// The chart's list and maps are read on the UI thread while it draws, so they are
				// changed there too.
				uiHandler.post(() -> {
					Calendar calendar = Calendar.getInstance();
					int hour = calendar.get(Calendar.HOUR_OF_DAY);
					int minute = calendar.get(Calendar.MINUTE);
					int second = calendar.get(Calendar.SECOND);
					// getHorValues returns the field's list itself, so the add and remove change
					// horValues directly and setHorValues stores the same list again.
					List<String> horValuesList = getHorValues();
					horValuesList.add(hour + ":" + minute + ":" + second);
					// Keeps the window at maxEntries by dropping the oldest key when a 61st
					// arrives.
					if (horValuesList.size() > maxEntries)
						horValuesList.remove(0);

					setHorValues(horValuesList);
					float externalSupply = appHandler.getSelectedPlant().getExternalSupply();
					// A missing (NaN) plant reading is stored as 0, so the curve drops to the
					// baseline.
					if (Float.isNaN(externalSupply)) {
						externalSupply = 0;
					}
					_valuesMap.get(graphType).get_externalSupplyMap().put(hour + ":" + minute + ":" + second,
							externalSupply);
					// The first entry in iteration order is the oldest insertion, so removing it
					// trims the window. If the same h:m:s key comes twice, put replaces the value
					// in place and the size does not grow.
					if (_valuesMap.get(graphType).get_externalSupplyMap().size() > maxEntries) {
						Iterator<Map.Entry<String, Float>> iterator = _valuesMap.get(graphType).get_externalSupplyMap()
								.entrySet().iterator();
						Map.Entry<String, Float> previousAdded = iterator.next();
						_valuesMap.get(graphType).get_externalSupplyMap().remove(previousAdded.getKey());
					}
					// datalength follows the external-supply map size, which onDraw uses for
					// colwidth.
					datalength = _valuesMap.get(graphType).get_externalSupplyMap().size();
					// With a battery, discharging, charging and direct consumption are stored;
					// without one, only self consumption. The other maps keep their earlier
					// entries.
					if (batteryAvailable) {
						float batDischarging = appHandler.getSelectedPlant().getBatDischarging();
						if (Float.isNaN(batDischarging)) {
							batDischarging = 0;
						}
						_valuesMap.get(graphType).get_battDischargingMap()
								.put(hour + ":" + minute + ":" + second, batDischarging);
						if (_valuesMap.get(graphType).get_battDischargingMap().size() > maxEntries) {
							Iterator<Map.Entry<String, Float>> iterator = _valuesMap.get(graphType).get_battDischargingMap()
									.entrySet().iterator();
							Map.Entry<String, Float> previousAdded = iterator.next();
							_valuesMap.get(graphType).get_battDischargingMap().remove(previousAdded.getKey());
						}
						float batCharging = appHandler.getSelectedPlant().getBatCharging();
						if (Float.isNaN(batCharging)) {
							batCharging = 0;
						}
						_valuesMap.get(graphType).get_battChargingMap().put(hour + ":" + minute + ":" + second, batCharging);
						if (_valuesMap.get(graphType).get_battChargingMap().size() > maxEntries) {
							Iterator<Map.Entry<String, Float>> iterator = _valuesMap.get(graphType).get_battChargingMap()
									.entrySet().iterator();
							Map.Entry<String, Float> previousAdded = iterator.next();
							_valuesMap.get(graphType).get_battChargingMap().remove(previousAdded.getKey());
						}

						float selfConsumption = appHandler.getSelectedPlant().getSelfConsumption();
						if (Float.isNaN(selfConsumption)) {
							selfConsumption = 0;
						}
						// Direct consumption is self consumption minus battery charging, clamped
						// at 0: 800 W with 300 W charging gives 500 W, and with 900 W charging it
						// gives 0.
						float directConsumption = selfConsumption - batCharging;
						if(directConsumption < 0) {
							directConsumption = 0;
						}
						_valuesMap.get(graphType).get_directConsumptionMap()
						.put(hour + ":" + minute + ":" + second, directConsumption);
					if (_valuesMap.get(graphType).get_directConsumptionMap().size() > maxEntries) {
							Iterator<Map.Entry<String, Float>> iterator = _valuesMap.get(graphType).get_directConsumptionMap()
									.entrySet().iterator();
							Map.Entry<String, Float> previousAdded = iterator.next();
							_valuesMap.get(graphType).get_directConsumptionMap().remove(previousAdded.getKey());
						}
					
					} else {
						float selfConsumption = appHandler.getSelectedPlant().getSelfConsumption();
						if (Float.isNaN(selfConsumption)) {
							selfConsumption = 0;
						}
						_valuesMap.get(graphType).get_selfConsumptionMap()
								.put(hour + ":" + minute + ":" + second, selfConsumption);
						if (_valuesMap.get(graphType).get_selfConsumptionMap().size() > maxEntries) {
							Iterator<Map.Entry<String, Float>> iterator = _valuesMap.get(graphType).get_selfConsumptionMap()
									.entrySet().iterator();
							Map.Entry<String, Float> previousAdded = iterator.next();
							_valuesMap.get(graphType).get_selfConsumptionMap().remove(previousAdded.getKey());
						}
					}

					// PV generation and grid feed-in are stored for every plant, with or without
					// battery.
					float pvGeneration = appHandler.getSelectedPlant().getPvGeneration();
					if (Float.isNaN(pvGeneration)) {
						pvGeneration = 0;
					}
					_valuesMap.get(graphType).get_pvGenerationMap().put(hour + ":" + minute + ":" + second, pvGeneration);
					if (_valuesMap.get(graphType).get_pvGenerationMap().size() > maxEntries) {
						Iterator<Map.Entry<String, Float>> iterator = _valuesMap.get(graphType).get_pvGenerationMap()
								.entrySet().iterator();
						Map.Entry<String, Float> previousAdded = iterator.next();
						_valuesMap.get(graphType).get_pvGenerationMap().remove(previousAdded.getKey());
					}
					float feedIn = appHandler.getSelectedPlant().getGridFeedIn();
					if (Float.isNaN(feedIn)) {
						feedIn = 0;
					}
					_valuesMap.get(graphType).get_feedInMap().put(hour + ":" + minute + ":" + second, feedIn);
					if (_valuesMap.get(graphType).get_feedInMap().size() > maxEntries) {
						Iterator<Map.Entry<String, Float>> iterator = _valuesMap.get(graphType).get_feedInMap().entrySet()
								.iterator();
						Map.Entry<String, Float> previousAdded = iterator.next();
						_valuesMap.get(graphType).get_feedInMap().remove(previousAdded.getKey());
					}
					// Requests a redraw; the line drawers called from onDraw run initVerScaling
					// and initHorScaling again, so the axis follows the new values.
					invalidate();
				});

				// The pause between two posts, which sets the update rate named in the class
				// comment.
				Tools.sleep(5000);
			}
		}

		/**
		 * Stops the pulling data .
		 */
		public void stopPullData() {
			runPullThread = false;
		}
	}

	/**
	 * Redraws only while visible. From API 16 (JELLY_BEAN) on, postInvalidateOnAnimation schedules
	 * the redraw for the next animation frame and may be called from any thread.
	 */
	private void invalidateView() {
		if (getVisibility() == VISIBLE) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				postInvalidateOnAnimation();
			} else {
				invalidate();
			}
		}
	}

	/**
	 * Builds the horizontal labels and, for DAY charts, the values that place the data on the time
	 * axis: graphWidthRatio, the share of the width the data spans, and firstColumnDiff, how many
	 * data gaps the first point lies right of the first label. It reads horValues, so they must be
	 * set first, and it ends by setting horSize.
	 */
	private void initHorScaling() {
		List<String> hor = new ArrayList<String>();
		Date date = new Date();
		Date now = new Date();
		Date endDataTime = new Date();
		// Axis length in minutes: 06:00 to 18:00 is 720, and each widening by three hours on both
		// sides adds 360.
		float horScaleForElements = 1;
		if (graphType == GraphType.DAY) {
			hor.add("06:00");
			hor.add("09:00");
			hor.add("12:00");
			hor.add("15:00");
			hor.add("18:00");
			horScaleForElements = 360 * 2;
			setHorLabels(hor);
		} else if (graphType.equals(GraphType.ENERGYBALANCE) || graphType.equals(GraphType.SPEEDOMETER)) {
			// One label slot per value, filled only where the seconds are 0 to 4, which with
			// 5-second steps is once per minute: "14:5:0" becomes "14:05" and "14:5:20" becomes
			// "". Minutes are zero-padded, hours are not. Each value needs three colon-separated
			// parts; an unparsable second counts as 0 and so gets a label.
			List<String> horValuesList = getHorValues();
			for (int i = 0; i < horValuesList.size(); i++) {
				String[] timeSplit = horValuesList.get(i).split(":");
				String hour = timeSplit[0];
				String minute = timeSplit[1];
				String second = timeSplit[2];
				try {
					int minuteValue = Integer.parseInt(minute);
					if (minuteValue < 10) {
						minute = "0" + minuteValue;
					}
				} catch (Exception e) {

				}
				int secondValue;
				try {
					secondValue = Integer.parseInt(second);
				} catch (Exception e) {
					secondValue = 0;
				}
				if (secondValue >= 0 && secondValue < 5) {
					hor.add(hour + ":" + minute);
				} else {
					hor.add("");
				}
			}
			setHorLabels(hor);
			horSize = getHorLabels().size();
		} else {
			// Other types use the data keys as labels, so horLabels becomes the same list object
			// as horValues.
			setHorLabels(horValues);
		}

		if (graphType == GraphType.DAY) {
			if (!getHorValues().isEmpty()) {
				float dataTimeSpan = 1;
				// Times are parsed as "kk:mm" on the same day, so only their differences count.
				// The gap between the first two values sets yieldTimeGap in minutes. A single
				// value is both first and last time and uses the gap from appHandler as its span.
				// If parsing fails, the dates keep the current time they were created with.
				try {
					if (getHorValues().size() > 1) {
						now = formatterTimeTwentyFour.parse(horValues.get(0));
						endDataTime = formatterTimeTwentyFour.parse(horValues.get(horValues.size() - 1));
						// Example: "07:00", "07:15", …, "19:00" gives yieldTimeGap 15 and
						// dataTimeSpan 720 minutes.
						yieldTimeGap = (formatterTimeTwentyFour.parse(horValues.get(1)).getTime() - now.getTime()) / (float) AppConstants.ONE_MINUTE;
						dataTimeSpan = (endDataTime.getTime() - now.getTime()) / (float) AppConstants.ONE_MINUTE;
					} else {
						now = formatterTimeTwentyFour.parse(horValues.get(0));
						endDataTime = now;
						dataTimeSpan = yieldTimeGap;
					}
				} catch (ParseException e) {			
				}
				// Data before 06:00 or after 18:00 widens the axis to 03:00 to 21:00, seven labels
				// over 1080 minutes. In the example, 19:00 ends after 18, so this widening
				// applies.
				if(now.getHours() < 6 || endDataTime.getHours() > 18) {
					hor.add(0, "03:00");
					hor.add(hor.size(), "21:00");
					horScaleForElements = horScaleForElements + 360;
					setHorLabels(hor);
				}

				// Data before 03:00 or after 21:00 widens it further to 00:00 to 00:00, nine
				// labels over 1440 minutes. Hour < 3 implies hour < 6 and hour > 21 implies hour >
				// 18, so this happens only on top of the first widening.
				if (now.getHours() < 3 || endDataTime.getHours() > 21) {
					hor.add(0, "00:00");
					hor.add(hor.size(), "00:00");
					horScaleForElements = horScaleForElements + 360;
					setHorLabels(hor);
				}

				// In the example, 720 / 1080 lets the data span two thirds of the width.
				graphWidthRatio = dataTimeSpan / horScaleForElements;
				try {
					date = formatterTimeTwentyFour.parse(hor.get(0));
				} catch (ParseException e) {
				}

				// Gaps from the first label to the first value: (07:00 − 03:00) = 240 minutes / 15
				// gives 16. With 49 points, onDraw's colwidth is graphWidth / 48 × 2/3, so the
				// first point lands 16 × colwidth = 240/1080 of the width from the left, the place
				// of 07:00 on the axis.
				firstColumnDiff = (float) (now.getTime() - date.getTime()) / (yieldTimeGap * AppConstants.ONE_MINUTE);
				// A zero span (a single value with a gap of 0, or equal first and last times)
				// falls back to ratio 1.
				if (dataTimeSpan == 0) {
					graphWidthRatio = 1;
				}
			}
		}

		// horSize depends on showDataCursor as it is when this runs.
		if (showDataCursor) {
			horSize = getHorLabels().size();
		} else {
			horSize = getHorValues().size();
		}
	}

	/**
	 * Rounds the data maximum up with maximumPowerScale, keeps it in maxScaling and chooses the
	 * unit by its size. DAY and ENERGYBALANCE are power charts (W, kW, MW); all others are energy
	 * charts with a home manager, or yield charts without one, from Wh up to TWh. Example: maximum
	 * 3456.7 W gives scale 5000, which is at least 1000, so the labels read 5 to 1 and the caption
	 * ends in " [kW]".
	 */
	private void initVerScaling() {
		String powerText = getResources().getString(R.string.text_yieldScreen_Power_String);
		String yieldText = getResources().getString(R.string.text_yieldScreen_Yield_String);
		String energyText = getResources().getString(R.string.text_yieldScreen_Energy_String);
		String textPowerW = powerText + " [W]";
		String textPowerKW = powerText + " [kW]";
		String textPowerMW = powerText + " [MW]";
		String textYieldWatt = yieldText + " [Wh]";
		String textYieldKiloWatt = yieldText + " [kWh]";
		String textYieldMegaWatt = yieldText + " [MWh]";
		String textYieldGigaWatt = yieldText + " [GWh]";
		String textYieldTeraWatt = yieldText + " [TWh]";
		String textEnergyWatt = energyText + " [Wh]";
		String textEnergyKiloWatt = energyText + " [kWh]";
		String textEnergyMegaWatt = energyText + " [MWh]";
		String textEnergyGigaWatt = energyText + " [GWh]";
		String textEnergyTeraWatt = energyText + " [TWh]";
		float scaleMax = maximumPowerScale(getMax());
		this.maxScaling = scaleMax;
		// Step between the five labelled grid lines.
		float scaleCount = scaleMax / 5;
		if (graphType.equals(GraphType.DAY) || graphType.equals(GraphType.ENERGYBALANCE)) {
			if (scaleMax >= 1000000) {
				verLabels = scalesVerticalLabel(scaleCount, 1000000);
				powerLabel = textPowerMW;
			} else if (scaleMax >= 1000) {
				verLabels = scalesVerticalLabel(scaleCount, 1000);
				powerLabel = textPowerKW;
			} else {
				verLabels = scalesVerticalLabel(scaleCount, 1);
				powerLabel = textPowerW;
			}

			powerLabelRawText = powerText;
		} else {
			if (homeManagerAvailable) {
				if (scaleMax >= 1000000000000f) {
					verLabels = scalesVerticalLabel(scaleCount, 1000000000000f);
					powerLabel = textEnergyTeraWatt;
				} else if (scaleMax >= 1000000000) {
					verLabels = scalesVerticalLabel(scaleCount, 1000000000);
					powerLabel = textEnergyGigaWatt;
				} else if (scaleMax >= 1000000) {
					verLabels = scalesVerticalLabel(scaleCount, 1000000);
					powerLabel = textEnergyMegaWatt;
				} else if (scaleMax >= 1000) {
					verLabels = scalesVerticalLabel(scaleCount, 1000);
					powerLabel = textEnergyKiloWatt;
				} else {
					verLabels = scalesVerticalLabel(scaleCount, 1);
					powerLabel = textEnergyWatt;
				}		
				powerLabelRawText = energyText;
			} else {
				if (scaleMax >= 1000000000000f) {
					verLabels = scalesVerticalLabel(scaleCount, 1000000000000f);
					powerLabel = textYieldTeraWatt;
				} else if (scaleMax >= 1000000000) {
					verLabels = scalesVerticalLabel(scaleCount, 1000000000);
					powerLabel = textYieldGigaWatt;
				} else if (scaleMax >= 1000000) {
					verLabels = scalesVerticalLabel(scaleCount, 1000000);
					powerLabel = textYieldMegaWatt;
				} else if (scaleMax >= 1000) {
					verLabels = scalesVerticalLabel(scaleCount, 1000);
					powerLabel = textYieldKiloWatt;
				} else {
					verLabels = scalesVerticalLabel(scaleCount, 1);
					powerLabel = textYieldWatt;
				}
				powerLabelRawText = yieldText;
			}
		}

		// verLabels has six entries, so verSize is 5 gaps.
		verSize = verLabels.length - 1;
	}

	/**
	 * Largest column total over horValues, i.e. the height the stacked series reach. CONSUMPTION
	 * sums external supply with battery discharging and direct consumption, or with self
	 * consumption; GENERATION sums feed-in with battery charging and direct consumption, or with
	 * self consumption, and also checks PV generation and the feed-in limit on their own. NaN and
	 * negative values count as 0. Any other chartType gives 0, which maximumPowerScale turns into
	 * a scale of 1.
	 */
	private float getMax() {
		GraphViewData graphViewData = _valuesMap.get(graphType);
		float max = 0;
		float sumValue;
		float externalSupplyTemp;
		if (graphViewData != null) {
			for (int i = 0; i < horValues.size(); i++) {
				if (chartType == ChartView.CONSUMPTION) {
					externalSupplyTemp = floatToZeroIfInvalidOrNegative(graphViewData
							.get_externalSupplyData(horValues.get(i)));
					if (batteryAvailable) {
						float batDisCharging = floatToZeroIfInvalidOrNegative(graphViewData.get_battDischargingData(horValues
								.get(i)));
						float directConsumption = floatToZeroIfInvalidOrNegative(graphViewData
								.get_directConsumptionData(horValues.get(i)));
						sumValue = externalSupplyTemp + batDisCharging + directConsumption;
						if (max < sumValue) {
							max = sumValue;
						}
					} else {
						float selfConsumption = floatToZeroIfInvalidOrNegative(graphViewData
								.get_selfConsumptionData(horValues.get(i)));
						sumValue = externalSupplyTemp + selfConsumption;
						if (max < sumValue) {
							max = sumValue;
						}
					}
				}
				if (chartType == ChartView.GENERATION) {
					float feedIn = floatToZeroIfInvalidOrNegative(graphViewData.get_feedInData(horValues.get(i)));
					if (batteryAvailable) {
						float directConsumption = floatToZeroIfInvalidOrNegative(graphViewData
								.get_directConsumptionData(horValues.get(i)));
						float batCharging = floatToZeroIfInvalidOrNegative(graphViewData.get_battChargingData(horValues
								.get(i)));
						sumValue = feedIn + batCharging + directConsumption;
						if (max < sumValue) {
							max = sumValue;
						}
					} else {
						float selfConsumption = floatToZeroIfInvalidOrNegative(graphViewData
								.get_selfConsumptionData(horValues.get(i)));
						sumValue = feedIn + selfConsumption;
						if (max < sumValue) {
							max = sumValue;
						}
					}

					float pvGenerationTemp = floatToZeroIfInvalidOrNegative(graphViewData
							.get_pvGenerationData(horValues.get(i)));
					if (max < pvGenerationTemp) {
						max = pvGenerationTemp;
					}

					float feedInLimitTemp = floatToZeroIfInvalidOrNegative(graphViewData
							.get_feedInLimitData(horValues.get(i)));
					if (max < feedInLimitTemp) {
						max = feedInLimitTemp;
					}
				}
			}
		}

		return max;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		height = getHeight();
		width = getWidth();
		graphHeight = (height - (border * 2));
		graphWidth = (width - (border * 3));
		startY = 0;
		setEndY(graphHeight);
		// DAY and MULTI line charts put points on column edges, so n points span n − 1 gaps,
		// scaled by graphWidthRatio to fit their share of the time axis; all other charts give
		// each value a full column. Example: live chart with graphWidth 600 and 60 values gives
		// colwidth 10.
		if (datalength > 0) {
			if ((graphType.equals(GraphType.DAY) && datalength > 1)
					|| (graphType.equals(GraphType.MULTI) && datalength > 1)) {
				colwidth = (graphWidth / (datalength - 1)) * graphWidthRatio;
			} else if ((graphType.equals(GraphType.DAY) && datalength == 1)
					|| (graphType.equals(GraphType.MULTI) && datalength == 1)) {
				colwidth = (graphWidth / datalength) * graphWidthRatio;
			} else {
				colwidth = graphWidth / datalength;
			}
		}
		// Grid and labels are drawn first so the series paint over them.
		if (!line && _valuesMap.get(graphType) != null) {
			drawVerticalOutline(canvas);
			drawHorizontalOutline(canvas);
			drawPowerText(canvas);
			
			// Detailed series need a home manager and a non-guest user; live and speedometer
			// charts also need a meter, DAY charts do not. Otherwise only PV generation is drawn
			// as a filled area, and chartType is forced to GENERATION, which then also steers the
			// cursor and the title.
			if (graphType.equals(GraphType.DAY) || graphType.equals(GraphType.ENERGYBALANCE) || graphType.equals(GraphType.SPEEDOMETER)) {
				if (homeManagerAvailable && !User.getInstance().isGuestUser()) {
					 if (homeManagerAvailable && (meterAvailable || graphType.equals(GraphType.DAY))) {
						
						 // Any chartType other than CONSUMPTION or GENERATION draws both,
						 // consumption first.
						 switch (chartType) {
							case CONSUMPTION:
								drawLineGraphConsumption(canvas);
								break;
							case GENERATION:
								drawLineGraphGeneration(canvas);
								break;
							default:
								drawLineGraphConsumption(canvas);
								drawLineGraphGeneration(canvas);
								break;
						}

					} else {
						chartType = ChartView.GENERATION;
						drawPowerYieldLineGraph(canvas);
					}
				} else {
					chartType = ChartView.GENERATION;
					drawPowerYieldLineGraph(canvas);
				}
			} else {
				
				// Bars are stacked only with the multi-bar flag, a non-guest user and a meter;
				// otherwise each column gets a single PV bar.
				if (drawMultiBarGraph && !User.getInstance().isGuestUser() && meterAvailable) {
					
					switch (chartType) {
						case CONSUMPTION:
							drawMultiBarGraphConsumption(canvas);
							break;
						case GENERATION:
							drawMultiBarGraphGeneration(canvas);
							break;
						default:
							drawMultiBarGraphConsumption(canvas);
							drawMultiBarGraphGeneration(canvas);
							break;
					}
				} else {
					chartType = ChartView.GENERATION;
					drawBarGraph(canvas);
				}
			}

			// With home manager and meter the chart gets its consumption or generation title;
			// otherwise the period's total PV yield is written at the bottom.
			if (homeManagerAvailable && meterAvailable) {
				drawGraphTitle(canvas);
			} else {
				float totalYield = getTotalYield();
				drawTotalYield(canvas, totalYield);
			}
		} else if ((_valuesMap.get(graphType) != null) && _valuesMap.get(graphType).get_pvGenerationMap().isEmpty()) {

			int number;

			// Shows the no-values text in the middle and six dotted vertical lines, one at every
			// fifth of the width.
			canvas.drawText(getResources().getString(R.string.text_yieldScreen_No_valuesString), graphWidth / 2,
					graphHeight / 2, getTextPaint());

			for (number = 0; number < 6; number++) {
				float endX = (graphWidth / 5) * number + (border * 2);
				canvas.drawLine(endX, 0, endX, (height - (border * 2)), getLinePaint());
			}

			/* draw vertical outline */
			drawVerticalOutline(canvas);
			drawPowerText(canvas);

		} 

		// The cursor is painted last so it lies over the chart.
		if (showDataCursor && datalength != 0.0f) {
			drawDataCursor(canvas);
		}
	}

	/**
	 * Draws verSize + 1 dotted horizontal lines from the top (i = 0, largest value) down to the
	 * baseline, each with its right-aligned label ending at border × 15/8, just left of the graph.
	 * A trailing ".0" is cut from the stored label, so "5.0" becomes "5", and the change stays in
	 * verLabels.
	 */
	public void drawVerticalOutline(Canvas canvas) {
		for (int i = 0; i <= verSize; i++) {
			float FirstX = border * 2;
			float Y = (graphHeight / verSize) * i;
			float lastX = width - border;
			canvas.drawLine(FirstX, Y, lastX, Y, getLinePaint());
			if (verLabels[i].contains(".0")) {
				verLabels[i] = verLabels[i].substring(0, verLabels[i].lastIndexOf(".0"));
			}
			// The top label sits at y 0, so it is moved down by four descents to stay inside the
			// view.
			if (i == 0) {
				canvas.drawText(getValueLocalized(verLabels[i]), border * 15 / 8, Y + getLabelPaintRight().descent()	* 4, getLabelPaintRight());
			} else {
				canvas.drawText(getValueLocalized(verLabels[i]), border * 15 / 8, Y + getLabelPaintRight().descent(), getLabelPaintRight());
			}
		}
	}

	/**
	 * DAY and MULTI draw one dotted vertical line per label, spread over graphWidth with
	 * labelCount − 1 gaps (five labels give lines at 0, ¼, ½, ¾ and the full width), each label
	 * centred on its line. Other types give each label a slot of width graphWidth / labelCount and
	 * centre the label in it.
	 */
	public void drawHorizontalOutline(Canvas canvas) {
		int column = 0;
		float lastXlabelEndPos = 0;
		Rect bounds = new Rect();
		int horLabelCount = horLabels.size();
		if (graphType == GraphType.DAY || graphType == GraphType.MULTI) {
			for (String label : horLabels) {
				float startX = (graphWidth / (horLabelCount - 1)) * column;
				float FistX = startX + (border * 2);
				float lastX = startX + (border * 2);
				float Y = graphHeight + ((border * 2) / 3);
				canvas.drawLine(FistX, 0, lastX, (height - (border * 2)), getLinePaint());
				lastXlabelEndPos = drawHorizontalDayTextLabel(canvas, getLabelPaintCenter(), label, lastX, Y, bounds, lastXlabelEndPos);
				column++;
			}
		} else {
			// With more than 10 labels on a chart that is not live, grid lines appear only every
			// horSize / 8 columns: 31 columns give a line at every third.
			int widthWeight = horSize / 8;
			for (String label : horLabels) {
				float FistX = (graphWidth / horLabelCount) * column + (border * 2);
				if (horLabelCount <= 10) {
					canvas.drawLine(FistX, 0, FistX, graphHeight, getLinePaint());
				}
				if(horLabelCount > 10 && column % widthWeight == 0 && !isLiveChart) {
					canvas.drawLine(FistX, 0, FistX, graphHeight, getLinePaint());
				}

				// Live charts draw a grid line only at labelled minutes and at the left edge.
				if (isLiveChart && (!label.isEmpty()|| column == 0)) {
					canvas.drawLine(FistX, 0, FistX, graphHeight, getLinePaint());
				}

				// Clean-up of the label text: "12.0" becomes "12", plain numbers lose leading
				// zeros ("05" becomes "5"), and labels with ":" or "Total" stay as they are.
				if (label.contains(".")) {
					label = label.substring(0, label.indexOf("."));
				}

				if (!label.equals("")) {
					if (!label.contains(":") && !label.contains("Total")) { /* only plain numbers are parsed */
						label = Integer.toString(Integer.parseInt(label));
					}
				}

				// Year charts show month names: "3" is looked up as getMonthName(2); a non-number
				// or an out-of-range month keeps the number.
				if (graphType == GraphType.YEAR) {
					label = monthNumberStringToMonthNameString(label); /*
																		 * to
																		 * support
																		 * localization
																		 * on
																		 * year
																		 * text
																		 */
				}

				// lastXlabelEndPos carries the right end of the last drawn label, so the next
				// label can be skipped where it would overlap.
				lastXlabelEndPos = drawHorizontalLabelText(canvas, horLabelCount, label, column, bounds, lastXlabelEndPos);
				column++;
			}
		}
	}

	/**
	 * Draws the label centred at lastX only when lastX lies more than half the text width beyond
	 * lastXlabelEndPos; it returns lastX either way, advanced by the text width only when the
	 * label was drawn.
	 */
	private float drawHorizontalDayTextLabel(Canvas canvas, Paint paintDayText, String label, float lastX, float y,
			Rect bounds, float lastXlabelEndPos) {
		paintDayText.getTextBounds(label, 0, label.length(), bounds);
		float textWidth = bounds.width();
		if (lastX > lastXlabelEndPos + (textWidth / 2)) { /*
														 * is there place left
														 * for a text? then
														 * draw
														 */
			canvas.drawText(label, lastX, y, paintDayText);
			lastX = lastX + textWidth;
		}

		return lastX;
	}

	private float drawHorizontalLabelText(Canvas canvas, int horLabelCount, String textToBeDrawn, int column, Rect bounds,
			float lastXlabelEndPos) {
		// Empty labels are skipped and leave lastXlabelEndPos unchanged. Since maxLength is at
		// most 3, the test maxLength >= 10 is never true, so the width measured is that of min(3,
		// length) placeholder characters rather than of the label itself.
		if (textToBeDrawn.length() != 0) {
			Paint paintDayText = getLabelPaintCenter();
			int maxLength = Math.min(3, textToBeDrawn.length());
			String placeholdertextToBeDrawn = "XXXXXXXXXX";
			paintDayText.getTextBounds(((maxLength >= 10) ? textToBeDrawn :  placeholdertextToBeDrawn),0, maxLength, bounds);
			int textWidth = bounds.width();
			// Centre of the column, halfway between its left and right edges.
			float FistX = ((graphWidth / horLabelCount) * column + (border * 2) + 
							(graphWidth / horLabelCount) * (column + 1) + (border * 2)) / 2;
			// Label baseline two thirds of a border below the bottom of the graph.
			float Y = graphHeight + ((border * 2) / 3);
			// A label is drawn when its centre lies more than half that width past the end of the
			// previous one, whose end is then centre plus full width: width 20 at centre 100
			// blocks centres up to 130.
			if (FistX > lastXlabelEndPos + (textWidth / 2)) { /*
																	 * is there
																	 * place
																	 * left for
																	 * a text?
																	 * then draw
																	 */
				canvas.drawText(textToBeDrawn, FistX, Y, paintDayText);
				lastXlabelEndPos = FistX + textWidth;
			}
		}
		return lastXlabelEndPos;
	}

	/**
	 * Turns a 1-based month number into its name through getMonthName; on a parse failure or an
	 * index outside monthArray the input comes back unchanged.
	 */
	private String monthNumberStringToMonthNameString(String monthNumberString) {
		try {
			monthNumberString = getMonthName(Integer.parseInt(monthNumberString) - 1);
		} catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {

		}
		return monthNumberString;
	}

	/**
	 * Filled PV area: the path starts on the baseline under the first point, runs through every
	 * value in map order and drops back to the baseline under the last point, so the default FILL
	 * style paints the area under the curve. NaN and negative values are drawn as 0. Example: 2000
	 * with maxScaling 5000 and graphHeight 400 sits 160 px above the baseline.
	 */
	private void drawPowerYieldLineGraph(Canvas canvas) {
		if (_valuesMap.get(graphType).get_pvGenerationMap() == null) {
			return;
		}

		List<Float> valueList = new ArrayList<>(_valuesMap.get(graphType).get_pvGenerationMap().values());
		if (valueList.isEmpty()) {
			return;
		}
		Path linePath = new Path();
		// Point i lies at x = 2 × border + colwidth × (i + firstColumnDiff), the same formula the
		// other line drawers and the cursor use.
		linePath.moveTo(border * 2 + colwidth * firstColumnDiff, graphHeight);
		float valueList_height;
		float endX = 0;
		for (int i = 0; i < valueList.size(); i++) {
			float value = valueList.get(i);	
			if (Float.isNaN(value) || value < 0.0f) {
				value = 0;
			}
			float valueRatio = value / maxScaling;
			valueList_height = valueRatio * graphHeight;
			endX = (colwidth * i) + (border * 2) + colwidth * firstColumnDiff;
			linePath.lineTo(endX, graphHeight - valueList_height);
		}
		linePath.lineTo(endX, graphHeight);
		canvas.drawPath(linePath, getPvGenerationGraphPaint());
	}

	/**
	 * Stacked consumption areas: the bottom layer is direct consumption (with battery) or self
	 * consumption, battery discharging sits on it, and external supply sits on both, each path
	 * following the running sum. Example with maxScaling 1000 and graphHeight 400: direct 300,
	 * discharging 200 and external 100 give tops at 280, 200 and 160 px.
	 */
	private void drawLineGraphConsumption(Canvas canvas) {
		float height;
		float stackValue;
		float externalSupplyValue;
		float envelopeCurveValue;
		// These locals shadow the startX and endY fields; the cursor position is not used here.
		float startX = (border * 2) + colwidth * firstColumnDiff;
		float endY = graphHeight;
		// Scaling is redone on each draw so the axis matches the current, possibly live, data.
		initVerScaling();
		initHorScaling();
		batteryAvailable = appHandler.getSelectedPlant().isEnergyStorageAvailable();
		Path linePathOutputs = new Path();
		linePathOutputs.moveTo(startX, endY);
		Path linePathBatteryDischarging = new Path();
		linePathBatteryDischarging.moveTo(startX, endY);
		Path linePathExternalSupply = new Path();
		linePathExternalSupply.moveTo(startX, endY);
		Path linePathEnvelopeCurve = new Path();
		linePathEnvelopeCurve.moveTo(startX, endY);
		float X = 0;
		for (int i = 0; i < horValues.size(); i++) {
			if (batteryAvailable) {
				float directConsumption = _valuesMap.get(graphType).get_directConsumptionData(horValues.get(i));
				if (Float.isNaN(directConsumption)) {
					directConsumption = 0;
				}

				if(directConsumption < 0) {
					directConsumption = 0;
				}

				float directConsumptionRatio = directConsumption / maxScaling;
				height = directConsumptionRatio * graphHeight;
				X = (i * colwidth + (border * 2)) + colwidth * firstColumnDiff;
				linePathOutputs.lineTo(X, graphHeight - height);

				float batDischarging = _valuesMap.get(graphType).get_battDischargingData(horValues.get(i));
				if (Float.isNaN(batDischarging)) {
					batDischarging = 0;
				}
				if(batDischarging < 0) {
					batDischarging = 0;
				}

				stackValue = directConsumption + batDischarging;
				float stackValueRatio = stackValue / maxScaling;
				height = stackValueRatio * graphHeight;
				X = (i * colwidth + (border * 2)) + colwidth * firstColumnDiff;
				linePathBatteryDischarging.lineTo(X, graphHeight - height);
			} else {
				float selfConsumption = _valuesMap.get(graphType).get_selfConsumptionData(horValues.get(i));
				if (Float.isNaN(selfConsumption)) {
					selfConsumption = 0;
				}

				if(selfConsumption < 0) {
					selfConsumption = 0;
				}

				float selfConsumptionRatio = selfConsumption / maxScaling;
				height = selfConsumptionRatio * graphHeight;
				X = (i * colwidth + (border * 2)) + colwidth * firstColumnDiff;
				linePathOutputs.lineTo(X, graphHeight - height);
				stackValue = selfConsumption;
			}

			float externalSupply = _valuesMap.get(graphType).get_externalSupplyData(horValues.get(i));
			if (Float.isNaN(externalSupply)) {
				externalSupply = 0;
			}
			if(externalSupply < 0) {
				externalSupply = 0;
			}
			externalSupplyValue = stackValue + externalSupply;
			float externalSupplyRatio = externalSupplyValue / maxScaling;
			height = externalSupplyRatio * graphHeight;
			X = (i * colwidth + (border * 2)) + colwidth * firstColumnDiff;
			linePathExternalSupply.lineTo(X, graphHeight - height);
		}
		// Painting goes from the tallest stack down: external supply first, then discharging, then
		// the bottom layer, so each smaller area covers part of the larger one and only the bands
		// stay visible; in another order the lower layers would be hidden.
		linePathExternalSupply.lineTo(X, graphHeight);
		canvas.drawPath(linePathExternalSupply, getExternalSupplyGraphPaint());
		if (batteryAvailable) {
			linePathBatteryDischarging.lineTo(X, graphHeight);
			canvas.drawPath(linePathBatteryDischarging, getBatteryDischargingGraphPaint());
			linePathOutputs.lineTo(X, graphHeight);
			canvas.drawPath(linePathOutputs, getDirectConsumptionGraphPaint());
		} else {
			linePathOutputs.lineTo(X, graphHeight);
			canvas.drawPath(linePathOutputs, getInternalSupplyGraphPaint());
		}

		// Total consumption is drawn as an outline over the areas, only with more than one point;
		// at i == 0 the path is reset so the line starts at the first value instead of rising from
		// the baseline.
		if (_valuesMap.get(graphType).get_totalConsumptionMap() != null
				&& _valuesMap.get(graphType).get_totalConsumptionMap().size() > 1) {
			for (int i = 0; i < horValues.size(); i++) {
				envelopeCurveValue = _valuesMap.get(graphType).get_totalConsumptionData(horValues.get(i));
				if (Float.isNaN(envelopeCurveValue) || envelopeCurveValue < 0) {
					envelopeCurveValue = 0;
				}
				float envelopeCurveRatio = envelopeCurveValue / maxScaling;
				height = envelopeCurveRatio * graphHeight;
				float envelopecurCurveStartX = (i * colwidth + (border * 2)) + colwidth * firstColumnDiff;
				float envelopeCurvestartY = graphHeight - height;

				if (i == 0) {
					linePathEnvelopeCurve.reset();
					linePathEnvelopeCurve.moveTo(startX, envelopeCurvestartY);
				}
				linePathEnvelopeCurve.lineTo(envelopecurCurveStartX, envelopeCurvestartY);
			}
			canvas.drawPath(linePathEnvelopeCurve, getEnvelopeCurveGraphPaint());
		}
	}

	/**
	 * Stacked generation areas: feed-in at the bottom, battery charging on it and direct
	 * consumption on top with a battery, or feed-in with self consumption on top without one. PV
	 * generation follows as an outline and the feed-in limit as a dashed line.
	 */
	private void drawLineGraphGeneration(Canvas canvas) {
		float stackValue;
		float height;
		// Same shadowing of startX and endY as in drawLineGraphConsumption.
		float startX = (border * 2) + colwidth * firstColumnDiff;
		float endY = graphHeight;
		initVerScaling();
		initHorScaling();
		batteryAvailable = appHandler.getSelectedPlant().isEnergyStorageAvailable();
		Path outputsLinePath = new Path();
		outputsLinePath.moveTo(startX, endY);
		Path linePathBatteryCharging = new Path();
		linePathBatteryCharging.moveTo(startX, endY);
		Path linePathFeedIn = new Path();
		linePathFeedIn.moveTo(startX, endY);
		Path envelopeCurveLinePath = new Path();
		envelopeCurveLinePath.moveTo(startX, endY);
		float X = 0;
		for (int i = 0; i < horValues.size(); i++) {
			float feedIn = _valuesMap.get(graphType).get_feedInData(horValues.get(i));
			if (Float.isNaN(feedIn)) {
				feedIn = 0;
			}
			if (feedIn < 0) {
				feedIn = 0;
			}
			float feedInRatio = feedIn / maxScaling;
			height = feedInRatio * graphHeight;
			X = (i * colwidth + (border * 2)) + colwidth * firstColumnDiff;
			linePathFeedIn.lineTo(X, graphHeight - height);
			if (batteryAvailable) {
				float batCharging = _valuesMap.get(graphType).get_battChargingData(horValues.get(i));
				if (Float.isNaN(batCharging)) {
					batCharging = 0;
				}
				
				if(batCharging < 0) {
					batCharging = 0;
				}
				
				stackValue = feedIn + batCharging;
				float stackValueRatio = stackValue / maxScaling;
				height = stackValueRatio * graphHeight;
				X = (i * colwidth + (border * 2)) + colwidth * firstColumnDiff;
				linePathBatteryCharging.lineTo(X, graphHeight - height);
				float directConsumption = _valuesMap.get(graphType).get_directConsumptionData(horValues.get(i));
				if (Float.isNaN(directConsumption)) {
					directConsumption = 0;
				}
				directConsumption = directConsumption < 0 ? 0 : directConsumption;
				stackValue = stackValue + directConsumption;
				float directConsumptionRatio = stackValue / maxScaling;
				height = directConsumptionRatio * graphHeight;
				X = (i * colwidth + (border * 2)) + colwidth * firstColumnDiff;
				outputsLinePath.lineTo(X, graphHeight - height);
			} else {
				float selfConsumption = _valuesMap.get(graphType).get_selfConsumptionData(horValues.get(i));
				if (Float.isNaN(selfConsumption)) {
					selfConsumption = 0;
				}

				if(selfConsumption < 0) {
					selfConsumption = 0;
				}
				stackValue = feedIn + selfConsumption;
				float selfConsumptionRatio = stackValue / maxScaling;
				height = selfConsumptionRatio * graphHeight;
				X = (i * colwidth + (border * 2)) + colwidth * firstColumnDiff;
				outputsLinePath.lineTo(X, graphHeight - height);
			}
		}
		// Again the tallest stack is painted first and feed-in last, so every layer stays visible.
		if (batteryAvailable) {
			outputsLinePath.lineTo(X, graphHeight);
			canvas.drawPath(outputsLinePath, getDirectConsumptionGraphPaint());
			linePathBatteryCharging.lineTo(X, graphHeight);
			canvas.drawPath(linePathBatteryCharging, getBatteryChargingGraphPaint());
		} else {
			outputsLinePath.lineTo(X, graphHeight);
			canvas.drawPath(outputsLinePath, getSelfConsumptionGraphPaint());
		}

		linePathFeedIn.lineTo(X, graphHeight);
		canvas.drawPath(linePathFeedIn, getGridFeedInGraphPaint());

		// The still unused envelope path is reset at i == 0 so the PV line starts at its first
		// value.
		if (_valuesMap.get(graphType).get_pvGenerationMap() != null
				&& _valuesMap.get(graphType).get_pvGenerationMap().size() > 1) {
			for (int i = 0; i < horValues.size(); i++) {
				float pvGenerationCurveValue = _valuesMap.get(graphType).get_pvGenerationData(horValues.get(i));
				if (Float.isNaN(pvGenerationCurveValue)) {
					pvGenerationCurveValue = 0;
				}
				if (pvGenerationCurveValue < 0) {
					pvGenerationCurveValue = 0;
				}
				float pvGenerationCurveRatio = pvGenerationCurveValue / maxScaling;
				height = pvGenerationCurveRatio * graphHeight;
				float pvGenerationCurveCurStartX = (i * colwidth + (border * 2))
						+ colwidth * firstColumnDiff;
				float startY = graphHeight - height;

				if (i == 0) {
					envelopeCurveLinePath.reset();
					envelopeCurveLinePath.moveTo(startX, startY);
				}
				envelopeCurveLinePath.lineTo(pvGenerationCurveCurStartX, startY);
			}
			canvas.drawPath(envelopeCurveLinePath, getEnvelopeCurveGraphPaint());
		}

		// linePathFeedIn has already been drawn, so it is reset and reused for the dashed
		// feed-in-limit line.
		if (_valuesMap.get(graphType).get_feedInLimitMap() != null
				&& _valuesMap.get(graphType).get_feedInLimitMap().size() > 1) {
			for (int i = 0; i < horValues.size(); i++) {
				float feedInLimitValue = _valuesMap.get(graphType).get_feedInLimitData(horValues.get(i));
				if (Float.isNaN(feedInLimitValue)) {
					feedInLimitValue = 0;
				}
				if(feedInLimitValue < 0) {
					feedInLimitValue = 0;
				}
				float feedInLimitValueRatio = feedInLimitValue / maxScaling;
				height = feedInLimitValueRatio * graphHeight;
				float feedInLimitCurStartX = (i * colwidth + (border * 2))
						+ colwidth * firstColumnDiff;
				float startY = graphHeight - height;

				if (i == 0) {
					linePathFeedIn.reset();
					linePathFeedIn.moveTo(startX, startY);
				}
				linePathFeedIn.lineTo(feedInLimitCurStartX, startY);
			}
			canvas.drawPath(linePathFeedIn, getGridFeedInLimitGraphPaint());
		}
	}
	
	/**
	 * One PV bar per column, from the column's left edge to one pixel short of the next, so
	 * neighbouring bars keep a gap; a value of 0 draws nothing. Values are read in map order, and
	 * index i is column i.
	 */
	private void drawBarGraph(Canvas canvas) {
		float barHeight;
		List<Float> valueList;
		if (_valuesMap.get(graphType).get_pvGenerationMap() == null) {
			return;
		}
		
		valueList = new ArrayList<>(_valuesMap.get(graphType).get_pvGenerationMap().values());
		if (valueList.isEmpty()) {
			return;
		}

		for (int i = 0; i < valueList.size(); i++) {
			float value = valueList.get(i);
			float minimumPvGeneration = 0;
			value -= minimumPvGeneration;
			if (value < 0) {
				value = 0;
			}
			float valueRatio = value / maxScaling;
			barHeight = valueRatio * graphHeight;

			if (value != minimumPvGeneration) {

				float startX = (i * colwidth + (border * 2));
				float endY = graphHeight;
				float X = (i * colwidth + (border * 2));
				float startY = graphHeight - barHeight;
				float endX = startX + (colwidth - 1);
				canvas.drawRect(X, startY, endX, endY, getPvGenerationGraphPaint());
			}
		}
	}

	/**
	 * Stacked consumption bars in the middle half of each column (with colwidth 40, x from 10 to
	 * 30 inside the column): direct consumption or internal supply at the bottom, battery
	 * discharging on it, external supply on top. Every series is read by the external-supply keys
	 * through getValueList, so a key missing from a series counts as 0 there.
	 */
	private void drawMultiBarGraphConsumption(Canvas canvas) {
		List<String> keyList = null;
		List<Float> externalSupplyValuesList = null;
		List<Float> batDischargingValuesList = null;
		List<Float> directConsumptionOrSelfConsumptionList = null;
		float height;

		if (_valuesMap.get(graphType).get_externalSupplyMap() != null) {
			keyList = new ArrayList<>(_valuesMap.get(graphType).get_externalSupplyMap().keySet());
			externalSupplyValuesList = getValueList(keyList, _valuesMap.get(graphType).get_externalSupplyMap());
		}

		if (batteryAvailable) {
			if (_valuesMap.get(graphType).get_battDischargingMap() != null) {
				batDischargingValuesList = getValueList(keyList, _valuesMap.get(graphType).get_battDischargingMap());
			}

			if (_valuesMap.get(graphType).get_directConsumptionMap() != null) {
				directConsumptionOrSelfConsumptionList = getValueList(keyList, _valuesMap.get(graphType)
						.get_directConsumptionMap());
			}
		} else {
			if (_valuesMap.get(graphType).get_internalSupplyMap() != null) {
				directConsumptionOrSelfConsumptionList = getValueList(keyList, _valuesMap.get(graphType)
						.get_internalSupplyMap());
			}

		}

		if (externalSupplyValuesList.isEmpty()) {
			return;
		}

		for (int i = 0; i < externalSupplyValuesList.size(); i++) {
			float startX = (i * colwidth + (border * 2)) + colwidth / 4;
			float endX = (i * colwidth + (border * 2)) + (colwidth / 4) * 3;

			if (!directConsumptionOrSelfConsumptionList.isEmpty()
					&& i < directConsumptionOrSelfConsumptionList.size()) {
				float directConsumptionValue = directConsumptionOrSelfConsumptionList.get(i);
				if(directConsumptionValue < 0) {
					directConsumptionValue = 0;
				}
				float directConsumptionValueRatio = directConsumptionValue / maxScaling;
				height = directConsumptionValueRatio * graphHeight;
				if (directConsumptionValue != 0.0f) {
					if (batteryAvailable) {
						canvas.drawRect(startX, graphHeight - height, endX, graphHeight,
								getDirectConsumptionGraphPaint());
					} else {
						canvas.drawRect(startX, graphHeight - height, endX, graphHeight,
								getInternalSupplyGraphPaint());
					}
				}
			} else {
				// Without a bottom value the layers above start at the baseline.
				height = 0;
			}

			float batDischargingHeight;

			if (batteryAvailable && !batDischargingValuesList.isEmpty() && i < batDischargingValuesList.size()) {
				float batDischargingValue = batDischargingValuesList.get(i);
				if(batDischargingValue < 0) {
					batDischargingValue = 0;
				}
				float batDischargingValueRatio = batDischargingValue / maxScaling;
				batDischargingHeight = batDischargingValueRatio * graphHeight;

				if (batDischargingValue != 0.0f) {
					canvas.drawRect(startX, graphHeight - height - batDischargingHeight, endX, graphHeight
							- height, getBatteryDischargingGraphPaint());
				}
			} else {
				batDischargingHeight = 0;
			}

			float externalSupplyValue = externalSupplyValuesList.get(i);
			if(externalSupplyValue < 0) {
				externalSupplyValue = 0;
			}

			float externalSupplyValueRatio = externalSupplyValue / maxScaling;
			float externalSupplyHeight = externalSupplyValueRatio * graphHeight;
			if (externalSupplyValue != 0.0f) {
				// Each layer starts at the top of those below: with graphHeight 400 and lower
				// heights 120 and 80, external supply starts at 200 and grows upward.
				canvas.drawRect(startX, graphHeight - height - batDischargingHeight - externalSupplyHeight, endX,
						graphHeight - height - batDischargingHeight, getExternalSupplyGraphPaint());
			}
		}
	}

	/**
	 * PV generation is drawn first as outlined bars with the stroke-only envelope paint; then
	 * feed-in, battery charging and direct or self consumption are stacked as filled bars in the
	 * middle half of each column.
	 */
	private void drawMultiBarGraphGeneration(Canvas canvas) {
		List<Float> pvGenerationList = null;
		List<String> keyList = null;
		List<Float> feedInList = null;
		List<Float> batChargingValuesList = null;
		List<Float> directConsumptionList = null;
		float height;
		
		if (_valuesMap.get(graphType).get_pvGenerationMap() != null) {
			keyList = new ArrayList<>(_valuesMap.get(graphType).get_pvGenerationMap().keySet());
			pvGenerationList = getValueList(keyList, _valuesMap.get(graphType).get_pvGenerationMap());
			if (!pvGenerationList.isEmpty()) {
				int i;
				float startX, endX, startY, endY, barHeight;
				for (i = 0; i < pvGenerationList.size(); i++) {

					float value = pvGenerationList.get(i);
					float minimumPvGeneration = 0;
					value -= minimumPvGeneration;
					startX = (i * colwidth + (border * 2)) + colwidth / 4;
					endX = (i * colwidth + (border * 2)) + (colwidth / 4) * 3;
					endY = graphHeight;
					
					if(value < 0) {
						value = 0;
					}

					float valueRatio = value / maxScaling;
					barHeight = valueRatio * endY;
					startY = endY - barHeight;

					if (value != minimumPvGeneration) {					
						canvas.drawRect(startX, startY, endX, endY, getEnvelopeCurveGraphPaint());
					}

				}
			}
		}
		// Without PV keys, the feed-in keys define the columns.
		if (keyList == null || keyList.isEmpty()) {
			keyList = new ArrayList<String>(_valuesMap.get(graphType).get_feedInMap().keySet());
		}
		feedInList = getValueList(keyList, _valuesMap.get(graphType).get_feedInMap());
		if (feedInList.isEmpty()) {
			return;
		}
		if (batteryAvailable) {
			if (_valuesMap.get(graphType).get_battChargingMap() != null) {
				batChargingValuesList = getValueList(keyList, _valuesMap.get(graphType).get_battChargingMap());
			}

			if (_valuesMap.get(graphType).get_directConsumptionMap() != null) {
				directConsumptionList = getValueList(keyList, _valuesMap.get(graphType).get_directConsumptionMap());
			}
		} else {
			if (_valuesMap.get(graphType).get_selfConsumptionMap() != null) {
				directConsumptionList = getValueList(keyList, _valuesMap.get(graphType).get_selfConsumptionMap());
			}

		}
		for (int i = 0; i < feedInList.size(); i++) {
			float startX = (i * colwidth + (border * 2)) + colwidth / 4;
			float endX = (i * colwidth + (border * 2)) + (colwidth / 4) * 3;

			float feedInValue = feedInList.get(i);
			if(feedInValue < 0) {
				feedInValue = 0;
			}
			float feedInValueRatio = feedInValue / maxScaling;
			float feedinHeight = feedInValueRatio * graphHeight;
			if (feedInValue != 0.0f) {
				canvas.drawRect(startX, graphHeight - feedinHeight, endX, graphHeight, getGridFeedInGraphPaint());
			}

			float batChargingHeight;
			if (batteryAvailable && !batChargingValuesList.isEmpty() && i < batChargingValuesList.size()) {
				float batChargingValue = batChargingValuesList.get(i);
				if(batChargingValue < 0) {
					batChargingValue = 0;
				}
				float batChargingValueRatio = batChargingValue / maxScaling;
				batChargingHeight = batChargingValueRatio * graphHeight;

				if (batChargingValue != 0.0f) {
					canvas.drawRect(startX, graphHeight - feedinHeight - batChargingHeight, endX,
							graphHeight - feedinHeight, getBatteryChargingGraphPaint());
				}
			} else {
				batChargingHeight = 0;
			}

			if (!directConsumptionList.isEmpty() && i < directConsumptionList.size()) {
				float directConsumptionValue = directConsumptionList.get(i);
				if(directConsumptionValue < 0) {
					directConsumptionValue = 0;
				}
				float directConsumptionValueRatio = directConsumptionValue / maxScaling;
				height = directConsumptionValueRatio * graphHeight;

				if (directConsumptionValue != 0.0f) {
					if (batteryAvailable) {
						canvas.drawRect(startX, graphHeight - feedinHeight - batChargingHeight - height, endX,
								graphHeight - feedinHeight - batChargingHeight, getDirectConsumptionGraphPaint());
					} else {
						canvas.drawRect(startX, graphHeight - feedinHeight - batChargingHeight - height, endX,
								graphHeight - feedinHeight - batChargingHeight, getSelfConsumptionGraphPaint());
					}
				}
			}
		}
	}

	/**
	 * Looks each key up in valueMap in keyList order, so different series line up by column; a key
	 * missing from the map gives 0. Returns an empty list when the keys or the map are null or
	 * empty, and callers then skip that series.
	 */
	private ArrayList<Float> getValueList(List<String> keyList, LinkedHashMap<String, Float> valueMap) {
		ArrayList<Float> valueList = new ArrayList<>();
		if (keyList != null && !keyList.isEmpty()) {
			if (valueMap != null && !valueMap.isEmpty()) {
				for (String key : keyList) {
					Float value = valueMap.get(key);
					if (value == null) {
						value = 0f;
					}
					valueList.add(value);
				}
			}
		}

		return valueList;
	}

	/**
	 * Chooses the unit from the total in Wh: from 10^13 TWh, from 10^10 GWh, from 10^7 MWh, from
	 * 1000 kWh, else Wh, with 3, 3, 3, 2 or 0 fraction digits. The larger units start only at ten
	 * of them, so 5,000,000 Wh is shown in kWh and 12,000,000 Wh in MWh. The text is centred on
	 * the canvas a quarter border above the bottom.
	 */
	private void drawTotalYield(Canvas canvas, float totalYield) {
		float scaledTotalYield = 0;
		String unit;
		int precision = 0;
		if (totalYield >= 10000000000000f) {
			scaledTotalYield = CommonHelper.scaledValue(totalYield, 1000000000000f);
			unit = "TWh";
			precision = 3;
		} else if (totalYield >= 10000000000f) {
			scaledTotalYield = CommonHelper.scaledValue(totalYield, 1000000000);
			unit = "GWh";
			precision = 3;
		} else if (totalYield >= 10000000) {
			scaledTotalYield = CommonHelper.scaledValue(totalYield, 1000000);
			unit = "MWh";
			precision = 3;
		} else if (totalYield >= 1000) {
			scaledTotalYield = CommonHelper.scaledValue(totalYield, 1000);
			unit = "kWh";
			precision = 2;
		} else {
			scaledTotalYield = totalYield;
			unit = "Wh";
		}
		float finalScaledYield = CommonHelper.roundValue(scaledTotalYield, 3);

		String yieldString = null;
		// Only DAY, MONTH, YEAR and TOTAL have a caption; for other types nothing is written.
		switch (graphType) {
		case DAY:
			yieldString = getResources().getString(R.string.text_yieldScreen_yield_daily);
			break;
		case MONTH:
			yieldString = getResources().getString(R.string.text_yieldScreen_yield_monthly);
			break;
		case YEAR:
			yieldString = getResources().getString(R.string.text_yieldScreen_yield_yearly);
			break;
		case TOTAL:
			yieldString = getResources().getString(R.string.text_yieldScreen_yield_total);
			break;
		default:
			break;
		}

		if (yieldString != null) {
			yieldString = yieldString + " " 
						+ localizeFloatValue(finalScaledYield, unit, precision);
			float textwidth = getLabelPaintMedium().measureText(yieldString);
			float fromleft = (canvas.getWidth() / 2f) - textwidth / 2;
			canvas.drawText(yieldString, fromleft, (height - border / 4), getLabelPaintMedium());
		}
	}

	/**
	 * Formats with the default locale's grouping and decimal signs and at most precision fraction
	 * digits, e.g. 1234.5 with precision 2 as "1,234.5 kWh" in an English locale; NaN gives "---".
	 */
	private static String localizeFloatValue(float floatValue, String unitString,
			int precision) {
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(precision);
		if (!Float.isNaN(floatValue)) {
			return String.format("%s %s", nf.format(floatValue),
					unitString);
		} else {
			return "---";
		}
	}

	/**
	 * Writes the consumption or generation caption near the top, starting at half the graph width;
	 * other chart types get no title.
	 */
	private void drawGraphTitle(Canvas canvas) {
		String titleText = "";

		switch (chartType) {
		case CONSUMPTION:
			titleText = getResources().getString(R.string.text_yieldScreen_consumption);
			break;
		case GENERATION:
			titleText = getResources().getString(R.string.text_yieldScreen_generation);
			break;
		default:
			break;
		}

		float fromleft = graphWidth / 2;
		float top = border;
		if (!titleText.isEmpty()) {
			canvas.drawText(titleText, fromleft, top, getLabelPaintMedium());
		}
	}

	/**
	 * Six labels from top to bottom: 5, 4, 3, 2 and 1 steps of scaleCount divided by the unit
	 * factor, then an empty label for the baseline. Example: scaleCount 1000 with factor 1000
	 * gives "5.0", "4.0", "3.0", "2.0", "1.0", "".
	 */
	private String[] scalesVerticalLabel(float scaleCount, float powerType) {
		String scales[] = new String[6];
		float count = scaleCount;
		scales[0] = "" + ((count * 5) / powerType);
		count = scaleCount;
		scales[1] = "" + ((count * 4) / powerType);
		count = scaleCount;
		scales[2] = "" + ((count * 3) / powerType);
		count = scaleCount;
		scales[3] = "" + ((count * 2) / powerType);
		count = scaleCount;
		scales[4] = "" + ((count * 1) / powerType);
		scales[5] = "";
		return scales;
	}

	/**
	 * Rounds a non-negative maximum up to 1, 2, 5 or 10 times a power of ten, from the leading
	 * digit and digit count of its integer part: 3456.7 gives "3456", four digits with leading 3,
	 * so 5 × 10³ = 5000; 150 gives 200; 7 gives 10; anything below 1 gives 1. toPlainString keeps
	 * large values free of exponent notation.
	 */
	private float maximumPowerScale(float inValue) {
		String input = (BigDecimal.valueOf(inValue)).toPlainString();
		if (input.contains(".")) {
			input = input.substring(0, input.indexOf('.'));
		}
		int digitCount = input.length();
		int mostSignificantDigit = Integer.parseInt(input.substring(0, 1));
		int resolution = 1;

		if (mostSignificantDigit >= 5)
			resolution = 10;
		else if (mostSignificantDigit >= 2)
			resolution = 5;
		else if (mostSignificantDigit >= 1)
			resolution = 2;
		else if (mostSignificantDigit >= 0)
			resolution = 1;
		return resolution * (float) Math.pow(10, digitCount - 1);
	}

	/**
	 * Only texts with a decimal point are reformatted in the default locale, e.g. "2.5" becomes
	 * "2,5" in a German locale; whole numbers come back unchanged.
	 */
	private String getValueLocalized(String localizationValue) {
		if (localizationValue.contains(".")) {
			NumberFormat nf = NumberFormat.getInstance();
			BigDecimal doubleValues = new BigDecimal(localizationValue);
			try {
				localizationValue = nf.format(doubleValues);
			} catch (NumberFormatException ex) {

			}
		}
		return localizationValue;
	}

	/**
	 * Writes the unit caption turned 90° counter-clockwise about its start point; moving that
	 * point down by half the text width centres the turned text on the graph height, and
	 * save/restore undoes the rotation for later drawing.
	 */
	public void drawPowerText(Canvas canvas) {
		canvas.save();
		Rect bounds = new Rect();
		Paint paintText = getLabelPaint();
		paintText.getTextBounds(powerLabel, 0, powerLabel.length(), bounds);
		float textWidth = bounds.width();
		float FistX = border - (border / 4);
		float Y = (graphHeight / 2) + (textWidth / 2);

		canvas.rotate(-90, FistX, Y);

		canvas.drawText(powerLabel, FistX, Y, paintText);
		canvas.restore();
	}

	public void drawNewsDataCursor(Canvas canvas) {
		// Hands the cursor x to dataCursorPainter, which paints the lines collected by addNewLine.
		dataCursorPainter.paint(getContext(), canvas, startX);
	}

	/** Returns  the Unit from the  text.  */
	private String getUnit() {
		// Example: "Power [kW]" gives "kW"; powerLabel must already be set by initVerScaling.
		return powerLabel.substring(powerLabel.indexOf("[") + 1,
				powerLabel.indexOf("]"));
	}
	
	/**
	 * Used by getMax and the cursor so missing or negative readings neither raise the scale nor
	 * show as values.
	 */
	private float floatToZeroIfInvalidOrNegative(float fValue) {
		if (Float.isNaN(fValue) || fValue < 0) {
			fValue = 0f;
		}
		
		return fValue;
	}

	/**
	 * Turns every column into pixel heights (graphHeight − value / maxScaling × graphHeight)
	 * stored in xyvalue under its x, snaps the touch to the nearest stored x, converts the chosen
	 * heights back into values and lists them in dataCursorPainter. Example: graphHeight 400,
	 * maxScaling 5000, value 2000 is stored as 240 and read back as (400 − 240) × 5000 / 400 =
	 * 2000.
	 */
	public void drawDataCursor(Canvas canvas) {
		
		float startAxixVal = 0.0f;
		String Unit = getUnit();
		float X = (border * 2) + colwidth * firstColumnDiff;
		float Y = graphHeight;
		float lastValueX = 0;
		// Baseline entry at the first point's x; when horValues is not empty, column 0 has the
		// same x and replaces it.
		DataCursorItem items = new DataCursorItem(Y, Y, Y, Y, Y, Y, Y, Y, Y);
		xyvalue.put(X, items);
		if (!horValues.isEmpty()) {
			int column = 0;
			for (String xVal : horValues) {
				DataCursorItem pLine = new DataCursorItem();

				if (chartType == ChartView.CONSUMPTION) {

					float externalSupplyValue = floatToZeroIfInvalidOrNegative(_valuesMap.get(graphType).get_externalSupplyData(xVal));
					float externalSupplyHeight = externalSupplyValue / maxScaling;
					externalSupplyHeight = graphHeight - externalSupplyHeight *graphHeight;
					pLine.set_externalSupplyValue(externalSupplyHeight);

					if (batteryAvailable) {

						float battDischarValue = floatToZeroIfInvalidOrNegative(_valuesMap.get(graphType).get_battDischargingData(xVal));

						float battDischarHeight = battDischarValue / maxScaling;
						battDischarHeight = graphHeight - battDischarHeight * graphHeight;
						pLine.set_battDischargingValue(battDischarHeight);

						float directConsumptionValue = floatToZeroIfInvalidOrNegative(_valuesMap.get(graphType).get_directConsumptionData(xVal));
						float directConsumptionHeight = directConsumptionValue / maxScaling;
						directConsumptionHeight = graphHeight - directConsumptionHeight * graphHeight;

						pLine.set_directConsumptionValue(directConsumptionHeight);
					} else {
						float selfConsumptionValue = floatToZeroIfInvalidOrNegative(_valuesMap.get(graphType).get_selfConsumptionData(xVal));
						float selfConsumptionHeight = selfConsumptionValue / maxScaling;
						selfConsumptionHeight = graphHeight - selfConsumptionHeight * graphHeight;

						pLine.set_internalSupplyValue(selfConsumptionHeight);
					}
				}
				if (chartType == ChartView.GENERATION) {

					float pvGenerationValue = floatToZeroIfInvalidOrNegative(_valuesMap.get(graphType).get_pvGenerationData(xVal));
					float pvGenerationHeight = pvGenerationValue / maxScaling;
					pvGenerationHeight = graphHeight - pvGenerationHeight * graphHeight;

					pLine.set_pvGenerationValue(pvGenerationHeight);

					if (batteryAvailable) {
						float directConsumptionValue = floatToZeroIfInvalidOrNegative(_valuesMap.get(graphType).get_directConsumptionData(xVal));
						float directConsumptionHeight = directConsumptionValue / maxScaling;
						directConsumptionHeight = graphHeight - directConsumptionHeight * graphHeight;
						pLine.set_directConsumptionValue(directConsumptionHeight);
						float batChargingValue = floatToZeroIfInvalidOrNegative(_valuesMap.get(graphType).get_battChargingData(xVal));
						float batChargingHeight = batChargingValue / maxScaling;
						batChargingHeight = graphHeight - batChargingHeight * graphHeight;
						pLine.set_battChargingValue(batChargingHeight);
					} else {
						float selfConsumptionValue = floatToZeroIfInvalidOrNegative(_valuesMap.get(graphType).get_selfConsumptionData(xVal));
						float selfConsumptionHeight = selfConsumptionValue / maxScaling;
						selfConsumptionHeight = graphHeight - selfConsumptionHeight * graphHeight;
						pLine.set_selfConsumptionValue(selfConsumptionHeight);
					}

					float gridFeedInValue = floatToZeroIfInvalidOrNegative(_valuesMap.get(graphType).get_feedInData(xVal));
					float gridFeedInHeight = gridFeedInValue / maxScaling;
					gridFeedInHeight = graphHeight - gridFeedInHeight * graphHeight;
					pLine.set_gridFeedInValue(gridFeedInHeight);
				}

				X = (column * colwidth + (border * 2)) + colwidth * firstColumnDiff;
				xyvalue.put(X, pLine);
				column++;
			}

			// Empty entry one column past the last point, so touches more than half a column
			// beyond the last point snap to it instead of to the last column.
			lastValueX = horValues.size() * colwidth + (border * 2) + colwidth * firstColumnDiff;

			xyvalue.put(lastValueX, new DataCursorItem());

		}
		List<Float> xAxeselement = new ArrayList<Float>();
		
		if (xyvalue == null || xyvalue.isEmpty()) {
			return;
		}
		xAxeselement.addAll(xyvalue.keySet());
		DataCursorItem cursorItem;
		DataCursorItem valuerow = new DataCursorItem();
		// DAY points sit on their lines, so the touch is used as is. Elsewhere firstColumnDiff is
		// 1 and a column's stored x is its right edge, so half a column is added: any touch inside
		// bar i then lies nearest to that bar's stored x.
		if (graphType == GraphType.DAY) {

			startAxixVal = closest(startX, xAxeselement);
			cursorItem = xyvalue.get(startAxixVal);
		} else {
			startAxixVal = closest(startX + colwidth / 2, xAxeselement);
			cursorItem = xyvalue.get(startAxixVal);
		}
		float start;

		float equalValue = 0;
		
		// Only non-zero stored heights are converted back to values; the others stay unset in
		// valuerow.
		if (cursorItem.get_pvGenerationValue() != equalValue) {
			start = graphHeight - cursorItem.get_pvGenerationValue();
			valuerow.set_pvGenerationValue(start * maxScaling / graphHeight);
		}

		// Series other than PV are listed only with a home manager and a meter.
		if (homeManagerAvailable && meterAvailable) {
			if (chartType == ChartView.CONSUMPTION) {
				if (cursorItem.get_externalSupplyValue() != 0.0f ) {
					start = graphHeight - cursorItem.get_externalSupplyValue();
					valuerow.set_externalSupplyValue(start * maxScaling / graphHeight);
				}
				if (batteryAvailable) {
					if (cursorItem.get_battDischargingValue() != 0.0f) {
						start = graphHeight - cursorItem.get_battDischargingValue();
						valuerow.set_battDischargingValue(start * maxScaling / graphHeight);
					}

					if (cursorItem.get_directConsumptionValue() != 0f) {
						start = graphHeight - cursorItem.get_directConsumptionValue();
						valuerow.set_directConsumptionValue(start * maxScaling / graphHeight);
					}
				} else {
					if (cursorItem.get_internalSupplyValue() != 0f) {
						start = graphHeight - cursorItem.get_internalSupplyValue();
						valuerow.set_internalSupplyValue(start * maxScaling / graphHeight);
					}
				}
			}
			if (chartType == ChartView.GENERATION) {
				if (batteryAvailable) {
					if (cursorItem.get_directConsumptionValue() != 0.0f) {
						start = graphHeight - cursorItem.get_directConsumptionValue();
						valuerow.set_directConsumptionValue(start * maxScaling / graphHeight);
					}

					if (cursorItem.get_battChargingValue() != 0.0f) {
						start = graphHeight - cursorItem.get_battChargingValue();
						valuerow.set_battChargingValue(start * maxScaling / graphHeight);
					}
				} else {
					if (cursorItem.get_selfConsumptionValue() != 0f) {
						start = graphHeight - cursorItem.get_selfConsumptionValue();
						valuerow.set_selfConsumptionValue(start * maxScaling / graphHeight);
					}
				}

				if (cursorItem.get_gridFeedInValue() != 0f) {
					start = graphHeight - cursorItem.get_gridFeedInValue();
					valuerow.set_gridFeedInValue(start * maxScaling / graphHeight);
				}
			}
		}

		// The divisor for scaleItemValues follows maxScaling in steps of 1000 like the power
		// captions, e.g. maxScaling 5000 gives 1000, matching the "kW" from getUnit.
		if (maxScaling >= 1000000000) {
			valuerow.scaleItemValues(valuerow, 1000000000f);
		} else if (maxScaling >= 1000000) {
			valuerow.scaleItemValues(valuerow, 1000000);
		} else if (maxScaling >= 1000) {
			valuerow.scaleItemValues(valuerow, 1000);
		} else {
			valuerow.scaleItemValues(valuerow, 1);
		}

		valuerow.roundItemValues(valuerow, 3);

		// A DAY chart with a single point gets no cursor.
		boolean yearscale = false;
		if (graphType.equals(GraphType.DAY)) {
			if (datalength == 1) {
				yearscale = true;
			}
		}
		float maxX = ((border * 2) + graphWidth);
		float lastGraphValueLocationX = lastValueX > maxX ? lastValueX : maxX;
		// The cursor is drawn only from the graph's left edge up to the later of its right edge
		// and the extra end entry.
		if (startX >= border * 2 && startX < lastGraphValueLocationX && datalength != 0 && !yearscale) {
			/* the second check is, that the data cursor is inside the graph */
			dataCursorPainter.reset();
			canvas.drawLine(startX, startY, startX, endY, getDataCursorPaint());

			if (chartType == ChartView.GENERATION) {
				Paint pvGenerationPaint = getPvGenerationGraphPaint();
				String titleText = powerLabelRawText;
				if (homeManagerAvailable && meterAvailable) {
					// With home manager and meter the PV line uses the white paint and the
					// generation caption instead of the raw axis caption.
					pvGenerationPaint = getPvGenerationGraphPaintNew();
					titleText = getContext().getString(R.string.text_yieldScreen_generation);					
				}
				dataCursorPainter.addNewLine(getContext(), pvGenerationPaint.getColor(),
						titleText, valuerow.get_pvGenerationValue(), Unit);
			}

			/* update values on data cursor */
			if (homeManagerAvailable && meterAvailable) {
				if (chartType == ChartView.CONSUMPTION) {
					dataCursorPainter.addNewLine(getContext(), getExternalSupplyGraphPaint().getColor(),
							getContext().getString(R.string.text_yieldScreen_legend_externalSupply),
							valuerow.get_externalSupplyValue(), Unit);
					if (batteryAvailable) {
						dataCursorPainter.addNewLine(getContext(),getBatteryDischargingGraphPaint().getColor(),
								getContext().getString(R.string.text_yieldScreen_legend_batteryDischarging),
								valuerow.get_battDischargingValue(), Unit);
						dataCursorPainter.addNewLine(getContext(),getDirectConsumptionGraphPaint().getColor(),
								getContext().getString(R.string.text_yieldScreen_legend_directConsumption),
								valuerow.get_directConsumptionValue(), Unit);
					} else {
						dataCursorPainter.addNewLine(getContext(),getInternalSupplyGraphPaint().getColor(),
								getContext().getString(R.string.text_yieldScreen_legend_internalSupply),
								valuerow.get_internalSupplyValue(), Unit);
					}
				}
				if (chartType == ChartView.GENERATION) {
					if (batteryAvailable) {
						dataCursorPainter.addNewLine(getContext(),getDirectConsumptionGraphPaint().getColor(),
								getContext().getString(R.string.text_yieldScreen_legend_directConsumption),
								valuerow.get_directConsumptionValue(), Unit);
						dataCursorPainter.addNewLine(getContext(),getBatteryChargingGraphPaint().getColor(),
								getContext().getString(R.string.text_yieldScreen_legend_batteryCharging),
								valuerow.get_battChargingValue(), Unit);
					} else {
						dataCursorPainter.addNewLine(getContext(),getSelfConsumptionGraphPaint().getColor(),
										getContext().getString(R.string.text_yieldScreen_legend_selfConsumption),
										valuerow.get_selfConsumptionValue(), Unit);
					}
					dataCursorPainter.addNewLine(getContext(),getGridFeedInGraphPaint().getColor(),
							getContext().getString(R.string.text_yieldScreen_legend_grid_feedin),
							valuerow.get_gridFeedInValue(), Unit);
				}
			}

			drawNewsDataCursor(canvas);
		}
	}

	/**
	 * Linear search for the list value nearest to of; on a tie the earlier value wins, and an
	 * empty list returns of.
	 */
	public float closest(float of, List<Float> in) {
		float closest = of;
		float min = Float.MAX_VALUE;
		for (float v : in) {
			final float diff = Math.abs(v - of);
			if (diff < min) {
				closest = v;
				min = diff;
			}
		}
		return closest;
	}

	/** Get month Name */
	public String getMonthName(int monthNo) {

		// monthNo is 0-based; an index outside monthArray throws ArrayIndexOutOfBoundsException,
		// which monthNumberStringToMonthNameString catches.
		return YieldActivity.monthArray[monthNo];
	}

	/**
	 * These flags are only stored; onDraw picks bars or lines by graphType.
	 */
	public boolean isBarGraph() {
		return barGraph;
	}

	public void setBarGraph(boolean barGraph) {
		this.barGraph = barGraph;
	}

	public boolean isLineGraph() {
		return lineGraph;
	}

	public void setLineGraph(boolean lineGraph) {
		this.lineGraph = lineGraph;
	}

	public Paint getLinePaint() {
		if (linePaint == null) {
			linePaint = new Paint();
			linePaint.setAntiAlias(true);
			// Dotted grid: 2 px on, 4 px off, starting 1 px into the pattern.
			DashPathEffect dottedLine = new DashPathEffect(new float[] { 2, 4 }, 1);
			linePaint.setPathEffect(dottedLine);
			linePaint.setColor(Color.GRAY);
			linePaint.setTextSize(PlantOverviewActivity.getDensityDisplay() * 6);
		}
		return linePaint;
	}

	public Paint getLabelPaint() {
		if (labelPaint == null) {
			labelPaint = new Paint();
			labelPaint.setAntiAlias(true);
			labelPaint.setColor(getResources().getColor(R.color.color_grey));
			labelPaint.setTextSize(getResources().getDimension(R.dimen.text_size_smaller));
			labelPaint.setTextAlign(Align.LEFT);
		}
		return labelPaint;
	}

	/**
	 * Right-aligned, so each vertical-axis label ends at the x it is drawn at.
	 */
	public Paint getLabelPaintRight() {
		if (labelPaintRight == null) {
			labelPaintRight = new Paint();
			labelPaintRight.setAntiAlias(true);
			labelPaintRight.setColor(getResources().getColor(R.color.color_grey));
			labelPaintRight.setTextSize(getResources().getDimension(R.dimen.text_size_smaller));
			labelPaintRight.setTextAlign(Align.RIGHT);

		}
		return labelPaintRight;
	}

	/**
	 * Centred, so each axis label sits centred on its x.
	 */
	public Paint getLabelPaintCenter() {
		if (labelPaintCenter == null) {
			labelPaintCenter = new Paint();
			labelPaintCenter.setAntiAlias(true);
			labelPaintCenter.setColor(getResources().getColor(R.color.color_grey));
			labelPaintCenter.setTextSize(getResources().getDimension(R.dimen.text_size_smaller));
			labelPaintCenter.setTextAlign(Align.CENTER);
		}
		return labelPaintCenter;
	}

	public Paint getLabelPaintMedium() {
		if (labelPaintMedium == null) {
			labelPaintMedium = new Paint();
			labelPaintMedium.setAntiAlias(true);
			labelPaintMedium.setColor(getResources().getColor(R.color.color_grey));
			labelPaintMedium.setTextSize(getResources().getDimension(R.dimen.text_size_medium));
			labelPaintMedium.setTextAlign(Align.LEFT);
		}
		return labelPaintMedium;
	}

	public Paint getTextPaint() {
		if (textPaint == null) {
			textPaint = new Paint();
			textPaint.setAntiAlias(true);
			textPaint.setColor(Color.GRAY);
			textPaint.setTextSize(PlantOverviewActivity.getDensityDisplay() * 14);
		}
		return textPaint;
	}

	public Paint getDataCursorTextPaint() {
		if (paintDataCursorText == null) {
			paintDataCursorText = new Paint();
			paintDataCursorText.setAntiAlias(true);
			paintDataCursorText.setColor(Color.BLACK);
			paintDataCursorText.setTextAlign(Align.CENTER);
			paintDataCursorText.setTextSize(PlantOverviewActivity.getDensityDisplay() * 13);
		}
		return paintDataCursorText;
	}

	public Paint getDataCursorTextPaintPvOnly() {
		// Shares the cached field with getDataCursorTextPaint, so whichever getter runs first
		// decides the colour that both return.
		if (paintDataCursorText == null) {
			paintDataCursorText = new Paint();
			paintDataCursorText.setAntiAlias(true);
			paintDataCursorText.setColor(getResources().getColor(R.color.color_data_cursor_line));
			paintDataCursorText.setTextAlign(Align.CENTER);
			paintDataCursorText.setTextSize(PlantOverviewActivity.getDensityDisplay() * 13);
		}
		return paintDataCursorText;
	}

	public Paint getDataCursorPaint() {
		if (paintDataCursor == null) {
			paintDataCursor = new Paint();
			paintDataCursor.setAntiAlias(true);
			paintDataCursor.setColor(getResources().getColor(R.color.color_data_cursor_line));
			paintDataCursor.setTextSize(PlantOverviewActivity.getDensityDisplay() * 12);
			paintDataCursor.setStrokeWidth(2);
		}
		return paintDataCursor;
	}

	/**
	 * White PV paint for the cursor's generation line when home manager and meter are present.
	 */
	public Paint getPvGenerationGraphPaintNew() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		return paint;
	}

	public Paint getPvGenerationGraphPaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(getResources().getColor(R.color.color_graph_pv_generation));

		return paint;
	}

	/**
	 * Stroke-only paint for the total-consumption and PV outlines and the outlined PV bars, so
	 * they do not cover the filled areas below them.
	 */
	public Paint getEnvelopeCurveGraphPaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(getResources().getColor(R.color.color_graph_envelope_curve));
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(2);
		return paint;
	}


	public Paint getEnvelopeCurveBarPaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(getResources().getColor(R.color.color_graph_envelope_curve));
		paint.setStyle(Style.STROKE);
		// Stroke width 0 is Android's hairline, one pixel wide at any scale.
		paint.setStrokeWidth(0);
		return paint;
	}

	private Paint getInternalSupplyGraphPaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(getResources().getColor(R.color.color_graph_internal_supply));
		return paint;
	}

	private Paint getSelfConsumptionGraphPaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(getResources().getColor(R.color.color_graph_self_consumption));
		return paint;
	}

	private Paint getExternalSupplyGraphPaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(getResources().getColor(R.color.color_graph_external_supply));
		return paint;
	}

	private Paint getBatteryDischargingGraphPaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(getResources().getColor(R.color.color_graph_battery_discharging));
		return paint;
	}

	private Paint getDirectConsumptionGraphPaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(getResources().getColor(R.color.color_graph_direct_consumption));
		return paint;
	}

	private Paint getBatteryChargingGraphPaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(getResources().getColor(R.color.color_graph_battery_charging));
		return paint;
	}
	
	private Paint getGridFeedInGraphPaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(getResources().getColor(R.color.color_graph_grid_feed_in));
		return paint;
	}
	
	/**
	 * Dashed 15 on and 5 off, stroke only, for the feed-in-limit line.
	 */
	private Paint getGridFeedInLimitGraphPaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(getResources().getColor(R.color.color_graph_grid_feed_in_limit));
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setPathEffect(new DashPathEffect(new float[] { 15, 5 }, 0));
		return paint;
	}

	/**
	 * Returns the list itself, not a copy; PullDataThread changes horValues through this
	 * reference.
	 */
	public List<String> getHorValues() {
		return horValues;
	}

	public void setHorValues(List<String> horValues) {
		this.horValues = horValues;
	}

	public List<String> getHorLabels() {
		return horLabels;
	}

	public void setHorLabels(List<String> horLabels) {
		this.horLabels = horLabels;
	}

	/**
	 * Total PV yield of the current graphType's data, written by drawTotalYield.
	 */
	private float getTotalYield() {
		return _valuesMap.get(graphType).get_pvGenerationYieldTotal();
	}

	@Override
	public void setShowingDataCursor(boolean showing) {
		// Turning the cursor on or off only redraws; the cursor keeps its last x.
		showDataCursor = showing;
		invalidateView();
	}

	@Override
	public void updateDataCursorAtPosition(float X) {
		// The touched x is kept in startX for drawDataCursor, and the cursor is switched on.
		startX = X;
		showDataCursor = true;
		invalidateView();
	}
}
