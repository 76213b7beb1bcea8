/*
 * Holds one forecast item, its hourly rate and timestamp, and on a long press passes them with the
 * pressed view to the task so it can show that item's info.
 */
package com.velvebex.ui;

import android.view.View;

import com.velvebex.apphandler.PlantForecastPowerValueItem;

import java.util.Calendar;

public final class PlantForecastItemLongClickListener implements View.OnLongClickListener {
  public PlantForecastItemLongClickListener(PlantForecastItemTask task, PlantForecastPowerValueItem item, double rateForHour, Calendar calTimeStamp) {
    this.task = task;
    this.item = item;
    this.rateForHour = rateForHour;
    this.calendar = calTimeStamp;
  }

  @Override
  public final boolean onLongClick(View view ) {
    // Returning the task's result lets the task decide whether the press counts as consumed.
    return task.showForecastItemInfo(item, rateForHour, calendar, view);
  }

  public final PlantForecastItemTask task;
  public final PlantForecastPowerValueItem item;
  public final double rateForHour;
  public final Calendar calendar;
}
