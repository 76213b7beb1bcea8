package com.velvebex.ui;

import android.view.View;

import com.velvebex.apphandler.PlantForecastPowerValueItem;

import java.util.Calendar;

/**
 * Holds one forecast item's arguments and forwards the long click to the task's handler. Its
 * return value tells Android whether the click was consumed.
 */
public final class PlantForecastItemLongClickListener implements View.OnLongClickListener {
  public PlantForecastItemLongClickListener(PlantForecastItemTask task, PlantForecastPowerValueItem item, double totalPlantForecast, Calendar dayStart) {
    this.task = task;
    this.item = item;
    this.value = totalPlantForecast;
    this.calendar = dayStart;
  }

  @Override
  public final boolean onLongClick(View view ) {
    return task.showForecastItemInfo(item, value, calendar, view);
  }

  public final PlantForecastItemTask task;
  public final PlantForecastPowerValueItem item;
  public final double value;
  public final Calendar calendar;
}
