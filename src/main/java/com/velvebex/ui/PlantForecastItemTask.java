/*
 * Builds the hourly columns of a plant forecast chart on a background thread and hands each
 * finished column to the UI thread. doInBackground waits until the scroll view has a height and
 * derives pixels per kWh from it. It then walks the forecast's power values from two hours before
 * the current hour onward. For each it builds a RelativeLayout with an hour label, a divider, an
 * optional weather icon, a tariff bar coloured by the hour's rate, a power bar (split at the
 * current minute for the current hour), an optional recommendation bulb and a time marker. Each
 * column goes through publishProgress to onProgressUpdate, which appends it to the row; long-press
 * listeners lead back into showForecastItemInfo, and onPostExecute hides the loading view.
 */
package com.velvebex.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.PlantForecast;
import com.velvebex.apphandler.PlantForecastConsumptionValueItem;
import com.velvebex.apphandler.PlantForecastPowerValueItem;
import com.velvebex.apphandler.PlantForecastRecommendationItem;
import com.velvebex.apphandler.PlantForecastWeatherIconItem;
import com.velvebex.utilities.AppException;
import com.velvebex.utilities.CommonHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ein Task zum Darstellen der Balken innerhalb einer Anlagenprognose.
 *
 */
public class PlantForecastItemTask extends AsyncTask<Void, ProgressItem, Void> {

    /**
     * Source of the power, weather, rate, consumption and recommendation data read for every
     * column.
     */
    private PlantForecast forecast;
    private Context applicationContext;
    private Activity activity;
    private ApplicationHandler appHandler;

    /**
     * Pixels per kWh; stays 0 until generateBaseHeight runs, so it must be set before any bar is
     * sized.
     */
    private double heightPerKwh = 0;

    /**
     * The kWh value that maps to the full bar area, as given by the caller.
     */
    private float maxValue;

    /**
     * Bitmap cache keyed by weather icon identifier, consulted before downloading an icon.
     */
    private Map<Integer, Bitmap> weatherIconList;

    /**
     * Ids used as anchors in RelativeLayout rules; each column is its own RelativeLayout, so the
     * ids need only be unique within one column.
     */
    private static final int IMAGEVIEW_ID = 1;
    private static final int DEVIDER_ID = 2;
    private static final int TARIFFBAR_ID = 3;
    private static final int POWERBAR_ID = 4;
    private static final int TIMESTAMP_ID = 5;

    /**
     * Tariff colours read in the constructor; the tariff bar blends the red channel of colorMaxRed
     * with the green channel of colorMaxGreen.
     */
    int colorMaxGreen;
    int colorMaxRed;

    int colorEstimatedPowerDisabled;
    int colorEstimatedPower;
    int colorD4 = Color.parseColor("#D4D4D4");
    int colorE4 = Color.parseColor("#E4E4E4");
    int color9D = Color.parseColor("#9D9D9D");

    /**
     * Reads all colour resources up front so the background loop only uses plain ints.
     */
    public PlantForecastItemTask(PlantForecast forecast, Activity activity, float maxValue) {
        this.forecast = forecast;
        this.applicationContext = activity.getApplicationContext();
        this.activity = activity;
        this.maxValue = maxValue;
        // The application handler is later used to download weather icons.
        appHandler = ((VelveBexApplication) this.applicationContext.getApplicationContext()).getAppHandler();
        weatherIconList = new HashMap<Integer, Bitmap>();
        // Names the thread that creates the task, since the constructor runs on the caller's
        // thread.
        Thread.currentThread().setName("PlantForecastItemTask");

        colorMaxGreen = activity.getResources().getColor(R.color.color_forecast_tariff_high);
        colorMaxRed = activity.getResources().getColor(R.color.color_forecast_tariff_low);

        colorEstimatedPowerDisabled = activity.getResources().getColor(R.color.color_forecast_estimated_power_disabled);
        colorEstimatedPower = activity.getResources().getColor(R.color.color_forecast_estimated_power);


        applyAppearance();

    }

    @Override
    protected void onProgressUpdate(ProgressItem... item) {

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(activity.getResources().getDimensionPixelSize(R.dimen.forecast_item_width), RelativeLayout.LayoutParams.MATCH_PARENT);
        LinearLayout layoutForecastItems = (LinearLayout) activity.findViewById(R.id.layoutForecastItems);

        if (item[0].isToday) {

            // The column is not yet added, so the child count is its index. Example: width 120 px,
            // three columns present, marker offset 30 → 120*3 - 1 + 30 = 389 px from the row's
            // left edge.
            double currentTimePos = (activity.getResources().getDimensionPixelSize(R.dimen.forecast_item_width) * layoutForecastItems.getChildCount()) - 1 + item[0].currentTimePosition;

            String strTimeMark = activity.getResources().getString(R.string.text_plantforecast_time_mark);
            TextView textPlantForecastToday = (TextView) activity.findViewById(R.id.textPlantForecastToday);
            textPlantForecastToday.setText(strTimeMark + " - " + new SimpleDateFormat("HH:mm").format(item[0].calCurrentTime.getTimeInMillis()));
            // getWidth reports the last laid-out width; half of it is subtracted below so the
            // label is centred on the marker.
            int widthGroupText = textPlantForecastToday.getWidth();

            textPlantForecastToday.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.shape_background_border));
            textPlantForecastToday.setPadding(10, 5, 10, 5);
            textPlantForecastToday.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            textPlantForecastToday.setTypeface(Typeface.DEFAULT_BOLD);

            RelativeLayout.LayoutParams layoutParamSignature = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParamSignature.setMargins(((int) currentTimePos - widthGroupText / 2), 0, 0, 0);
            textPlantForecastToday.setLayoutParams(layoutParamSignature);

            textPlantForecastToday.setVisibility(View.VISIBLE);

        }

        // Columns are appended in publish order, so they run left to right in the order of the
        // power values.
        layoutForecastItems.addView(item[0].itemLayout, layoutParams);
    }

    /**
     * Fades to transparent and half size over 200 ms; visibility is left as it is.
     */
    private void animatedHideOfView(View view) {
        view.animate()
                .alpha(0)
                .setDuration(200)
                .scaleX(0.5f)
                .scaleY(0.5f);
    }

    /**
     * Resets alpha and scale to the hidden start state first, so the show animation also works
     * right after a hide.
     */
    private void animatedShowOfView(View view) {
        view.setAlpha(0);
        view.setScaleX(0.5f);
        view.setScaleY(0.5f);
        view.setVisibility(View.VISIBLE);
        view.animate()
                .alpha(1)
                .setDuration(200)
                .scaleX(1f)
                .scaleY(1f);
    }

    @Override
    protected Void doInBackground(Void... opt) {
        // The height is 0 until the scroll view has been laid out; the loop polls until a real
        // height is returned.
        int height = ((HorizontalScrollView) activity.findViewById(R.id.horizontalScrollView)).getHeight();

        while (height == 0) {
            height = ((HorizontalScrollView) activity.findViewById(R.id.horizontalScrollView)).getHeight();
        }

        try {
            // Sets heightPerKwh, which every generateBarHeight call below depends on.
            generateBaseHeight(height);

            List<PlantForecastPowerValueItem> powerValues = forecast.getPowerValues();

            for (PlantForecastPowerValueItem value : powerValues) {

                // The pattern has no zone, so timestamps are read in the device's default time
                // zone.
                SimpleDateFormat sdfValue = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                // If parsing fails, the timestamp stays 0 (the epoch), which is earlier than
                // calOldestTime, so that value gets no column.
                long timestamp = 0;
                try {
                    timestamp = sdfValue.parse(value.getTimeStamp()).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Calendar calTimeStamp = Calendar.getInstance();
                calTimeStamp.setTimeInMillis(timestamp);

                // Current time truncated to the whole minute.
                Calendar calCurrentTime = Calendar.getInstance();
                calCurrentTime.set(calCurrentTime.get(Calendar.YEAR),
                        calCurrentTime.get(Calendar.MONTH),
                        calCurrentTime.get(Calendar.DAY_OF_MONTH),
                        calCurrentTime.get(Calendar.HOUR_OF_DAY),
                        calCurrentTime.get(Calendar.MINUTE), 0);
                calCurrentTime.set(Calendar.MILLISECOND, 0);


                // Start of the current hour minus two hours. Example: at 14:37 this is 12:00, so
                // values at 12:00, 13:00 and later get a column.
                Calendar calOldestTime = Calendar.getInstance();
                calOldestTime.set(calCurrentTime.get(Calendar.YEAR),
                        calCurrentTime.get(Calendar.MONTH),
                        calCurrentTime.get(Calendar.DAY_OF_MONTH),
                        calCurrentTime.get(Calendar.HOUR_OF_DAY),
                        0, 0);
                calOldestTime.set(Calendar.MILLISECOND, 0);
                calOldestTime.add(Calendar.HOUR_OF_DAY, -2);


                if (calTimeStamp.getTimeInMillis() >= calOldestTime.getTimeInMillis()) {

                    RelativeLayout rlForecastItem = new RelativeLayout(applicationContext);

                    TextView timeStamp = new TextView(applicationContext);
                    // Takes the hour from the raw string: a time part of 14:30:00 gives the label
                    // 14:00.
                    String timeStampString = value.getTimeStamp().split("T")[1].split(":")[0] + ":00";
                    timeStamp.setText(timeStampString);
                    timeStamp.setId(TIMESTAMP_ID);
                    timeStamp.setTextColor(color9D);
                    timeStamp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);

                    RelativeLayout.LayoutParams lpTimeStamp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            50);
                    lpTimeStamp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    rlForecastItem.addView(timeStamp, lpTimeStamp);


                    View divider = new View(applicationContext);
                    divider.setBackgroundColor(colorE4);
                    divider.setId(DEVIDER_ID);

                    // A divider is hidden for the column built while the row is still empty, so
                    // the row starts without a leading line.
                    LinearLayout layoutForecastItems = (LinearLayout) activity.findViewById(R.id.layoutForecastItems);
                    if (layoutForecastItems.getChildCount() == 0) {
                        divider.setVisibility(View.INVISIBLE);
                    }

                    RelativeLayout.LayoutParams lpDivider = new RelativeLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
                    lpDivider.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    lpDivider.addRule(RelativeLayout.ABOVE, TIMESTAMP_ID);
                    lpDivider.setMargins(0, 50, 0, 0);
                    rlForecastItem.addView(divider, lpDivider);


                    // Null when the forecast has no icon for this timestamp; the column then has
                    // no icon.
                    PlantForecastWeatherIconItem wetherIcon = forecast.getWeatherIcon(value.getTimeStamp());


                    if (wetherIcon != null) {

                        ImageView weatherStatus = new ImageView(applicationContext);
                        // On a cache miss the icon is downloaded right here on the background
                        // thread.
                        Bitmap bitmap = weatherIconList.get(wetherIcon.getIdentifier()) == null ?

                                appHandler.downloadImage(wetherIcon.getImageUrl().toString()) :
                                weatherIconList.get(wetherIcon.getIdentifier());

                        weatherStatus.setImageBitmap(bitmap);
                        weatherStatus.setId(IMAGEVIEW_ID);

                        RelativeLayout.LayoutParams lpWeatherStatus = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        lpWeatherStatus.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        lpWeatherStatus.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        lpWeatherStatus.setMargins(0, 30, 0, 0);


                        rlForecastItem.addView(weatherStatus, lpWeatherStatus);

                    }

                    View tariffBar = new View(applicationContext);

                    tariffBar.setId(TARIFFBAR_ID);
                    // Converts Calendar's day constant to the index 0 = Monday … 6 = Sunday used
                    // by the forecast's rate lookups.
                    int weekday = calculateWeekday(calTimeStamp.get(Calendar.DAY_OF_WEEK));


                    double maxRate = forecast.getMaxRate(weekday);
                    double minRate = forecast.getMinRate(weekday);
                    double rateForHour = forecast.getRateForHour(weekday, calTimeStamp);

                    // The default colour is kept when any rate is missing or the day has only one
                    // rate.
                    int barColor = colorMaxGreen;

                    // -1 marks a missing rate.
                    if (maxRate != -1 && minRate != -1 && rateForHour != -1) {

                        // With one rate per day there is no spread, and maxRate - minRate would be
                        // zero in the division below.
                        if (forecast.getRateCountForDay(weekday) != 1) {

                            double maxMinDifferenze = maxRate - minRate;

                            // 0 at the day's highest rate, 100 at its lowest. Example: max 0.30,
                            // min 0.20, hour 0.25 → 100 / 0.10 * 0.05 = 50.
                            double distanceInPercent = 100 / maxMinDifferenze * (maxRate - rateForHour);


                            // Red scales with (100 - distance) and green with distance, blue is 0.
                            // Example: distance 50, red channel 200, green channel 180 → rgb(100,
                            // 90, 0).
                            barColor = Color.rgb(
                                    (int) (Math.round(Color.red(colorMaxRed) / 100.0 * (100 - distanceInPercent))),
                                    (int) (Math.round(Color.green(colorMaxGreen) / 100.0 * (distanceInPercent))),
                                    0);
                        }
                    }

                    tariffBar.setBackgroundColor(barColor);

                    // A 20 px strip right of the divider, sitting just above the hour label.
                    RelativeLayout.LayoutParams lpTariffBar = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            20);
                    lpTariffBar.addRule(RelativeLayout.RIGHT_OF, DEVIDER_ID);
                    lpTariffBar.addRule(RelativeLayout.ABOVE, TIMESTAMP_ID);
                    lpTariffBar.setMargins(0, 1, 0, 0);

                    rlForecastItem.addView(tariffBar, lpTariffBar);

                    // show time marker in different color
                    int currentTimePositionMinutes = -1;
                    // Both calendars are compared with minutes zeroed, so a match means the value
                    // falls in the current hour. The minutes are restored afterwards because both
                    // calendars are used again below, and calTimeStamp is also read by the long-press
                    // listener.
                    int timeStampMinutes = calTimeStamp.get(Calendar.MINUTE);
                    int currentTimeMinutes = calCurrentTime.get(Calendar.MINUTE);
                    // Set only for the column whose hour equals the current hour; it tells
                    // onProgressUpdate to place the time label.
                    boolean isToday = false;
                    calTimeStamp.set(Calendar.MINUTE, 0);
                    calCurrentTime.set(Calendar.MINUTE, 0);
                    if (calTimeStamp.getTimeInMillis() == calCurrentTime.getTimeInMillis()) {
                        calCurrentTime.set(Calendar.MINUTE, currentTimeMinutes);
                        // Example: width 120 px at minute 45 → 120 / 60 * 45 = 90 px.
                        currentTimePositionMinutes = calculateLeftMarginForTimePosition(calCurrentTime);
                        isToday = true;
                    }
                    calTimeStamp.set(Calendar.MINUTE, timeStampMinutes);
                    calCurrentTime.set(Calendar.MINUTE, currentTimeMinutes);


                    //Balken für die Photovoltaikanlagestromproduktion
                    boolean showPredictionOfProduction = false;
                    View powerBar = new View(applicationContext);

                    powerBar.setId(POWERBAR_ID);


                    // Minutes are zeroed again so the comparison is by hour: the current hour and
                    // later hours get the active colour, earlier hours the disabled colour.
                    int timeStampMinutesPrediction = calTimeStamp.get(Calendar.MINUTE);
                    int currentTimeMinutesPrediction = calCurrentTime.get(Calendar.MINUTE);

                    calTimeStamp.set(Calendar.MINUTE, 0);
                    calCurrentTime.set(Calendar.MINUTE, 0);

                    if (calTimeStamp.getTimeInMillis() >= calCurrentTime.getTimeInMillis()) {
                        // Prediction for next hour available
                        powerBar.setBackgroundColor(colorEstimatedPower);
                        // Only these hours may show a recommendation bulb.
                        showPredictionOfProduction = true;
                    } else {
                        // No prediction available
                        powerBar.setBackgroundColor(colorEstimatedPowerDisabled);
                    }
                    // Restored because calTimeStamp is handed to the long-press listener and
                    // calCurrentTime to the UI thread.
                    calTimeStamp.set(Calendar.MINUTE, timeStampMinutesPrediction);
                    calCurrentTime.set(Calendar.MINUTE, currentTimeMinutesPrediction);


                    RelativeLayout.LayoutParams lpPowerBar;
                    // Outside the current hour a single bar spans the whole column.
                    if (currentTimePositionMinutes == -1) {
                        lpPowerBar = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                (int) generateBarHeight(value.getValue()));
                        lpPowerBar.addRule(RelativeLayout.ABOVE, TARIFFBAR_ID);
                        lpPowerBar.addRule(RelativeLayout.RIGHT_OF, DEVIDER_ID);
                    } else {
                        // In the current hour the bar is split: a disabled part up to the minute
                        // position, then the active bar from one pixel further. Example: position
                        // 60 → old part 0–59 px, active bar from 61 px.
                        View powerBarDisabledOldPart = new View(applicationContext);
                        powerBarDisabledOldPart.setBackgroundColor(colorEstimatedPowerDisabled);


                        RelativeLayout.LayoutParams lpPowerBarDisabledOldPart = new RelativeLayout.LayoutParams(
                                currentTimePositionMinutes,
                                (int) generateBarHeight(value.getValue()));
                        lpPowerBarDisabledOldPart.addRule(RelativeLayout.ABOVE, TARIFFBAR_ID);
                        lpPowerBarDisabledOldPart.addRule(RelativeLayout.RIGHT_OF, DEVIDER_ID);
                        rlForecastItem.addView(powerBarDisabledOldPart, lpPowerBarDisabledOldPart);

                        // Aktuelle Zeit
                        lpPowerBar = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                (int) generateBarHeight(value.getValue()));
                        lpPowerBar.addRule(RelativeLayout.ABOVE, TARIFFBAR_ID);
                        lpPowerBar.addRule(RelativeLayout.RIGHT_OF, DEVIDER_ID);
                        lpPowerBar.setMargins(currentTimePositionMinutes + 1, 0, 0, 0);
                    }

                    rlForecastItem.addView(powerBar, lpPowerBar);


                    // Stays null for past hours, which affects whether the column is published
                    // below.
                    PlantForecastRecommendationItem recommend = null;
                    if (showPredictionOfProduction) {
                        // zeige Glühbirne für Empfehlungen nur an, wenn auch Producution am
                        // Balken angezeigt wird
                        recommend = forecast.getRecommend(value.getTimeStamp());

                        // The bulb appears above the power bar only when the item exists and its
                        // flag is true.
                        if (recommend != null && recommend.getRecommend()) {
                            ImageView recommendation = new ImageView(applicationContext);
                            recommendation.setBackgroundResource(R.drawable.icon_lightbulb_green);


                            RelativeLayout.LayoutParams lpRecommendation = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            lpRecommendation.addRule(RelativeLayout.ABOVE, POWERBAR_ID);
                            lpRecommendation.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            lpRecommendation.setMargins(0, 0, 0, 5);

                            rlForecastItem.addView(recommendation, lpRecommendation);
                        }
                    }

                    // A 2 px marker at the current minute, spanning the height above the tariff
                    // bar.
                    if (currentTimePositionMinutes != -1) {
                        // Kurzer Balken für aktuelle Zeit
                        View shortBar = new View(applicationContext);
                        shortBar.setBackgroundColor(colorD4);

                        RelativeLayout.LayoutParams lpShortBar = new RelativeLayout.LayoutParams(
                                2,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        lpShortBar.addRule(RelativeLayout.ABOVE, TARIFFBAR_ID);
                        lpShortBar.setMargins(currentTimePositionMinutes, 0, 0, 0);

                        rlForecastItem.addView(shortBar, lpShortBar);
                    }

                    // add OnLongPress
                    LongPressGestureRecognizer longPressGestureRecognizer = new LongPressGestureRecognizer(rlForecastItem);
                    // Releasing the long press hides the info panel again.
                    longPressGestureRecognizer.addLongUnpressListener(v -> {
                        animatedHideOfView(activity.findViewById(R.id.llPlantItemInfo));
                        return true;
                    });

                    // The listener gets this task plus the value, hour rate and calendar of this
                    // column.
                    longPressGestureRecognizer.addLongPressListener(new PlantForecastItemLongClickListener(this, value, rateForHour, calTimeStamp));

                    // A current or future hour is published only when the forecast has a
                    // recommendation item for it (its flag may be false); a past hour is always
                    // published. Other columns are built but never shown.
                    if ((showPredictionOfProduction && recommend != null) ||
                            (!showPredictionOfProduction && recommend == null)) {
                        ProgressItem progressItem = new ProgressItem();
                        progressItem.itemLayout = rlForecastItem;
                        // Gives the UI thread the current time for the "now" label text.
                        progressItem.calCurrentTime = calCurrentTime;
                        progressItem.currentTimePosition = currentTimePositionMinutes;
                        progressItem.isToday = isToday;

                        publishProgress(progressItem);
                    }

                }
            }
        } catch (AppException e) {

        }
        // An AppException ends the loop early; columns already published stay, and the normal
        // return still lets onPostExecute hide the loading view.
        return null;
    }

    /**
     * Shows the info panel of a long-pressed forecast item: estimate, consumption, difference,
     * tariff and the hour slot.
     */
    boolean showForecastItemInfo(PlantForecastPowerValueItem value, double rateForHour, Calendar calTimeStamp, View v) {
        // Consumption is looked up by the same timestamp string as the power value; the panel
        // needs an item to exist for it.
        PlantForecastConsumptionValueItem consumptionItem = forecast.getConsumptionValue(value.getTimeStamp());

        // The two formats are joined into one label, start time then end time with date.
        SimpleDateFormat sdfInfo = new SimpleDateFormat("HH:mm - ");
        SimpleDateFormat sdfInfoTo = new SimpleDateFormat("HH:mm (dd.MM.yyyy)");

        // set estimations
        CommonHelper.CalculateItem calculatedEstimations = CommonHelper.calculateUnit(value.getValue(), "kWh", 1);
        ((TextView) activity.findViewById(R.id.tvPlantForecastItemInfoPowerValueValue)).setText(Float.toString(calculatedEstimations.getValue()));
        ((TextView) activity.findViewById(R.id.tvPlantForecastItemInfoPowerValueUnit)).setText(calculatedEstimations.getUnit());

        // set consumption
        CommonHelper.CalculateItem calculatedConsumption = CommonHelper.calculateUnit(consumptionItem.getValue(), "kWh", 1);
        ((TextView) activity.findViewById(R.id.tvPlantForecastItemInfoConsumptionValue)).setText(Float.toString(calculatedConsumption.getValue()));
        ((TextView) activity.findViewById(R.id.tvPlantForecastItemInfoConsumptionUnit)).setText(calculatedConsumption.getUnit());

        // set difference
        CommonHelper.CalculateItem calculatedDifference = CommonHelper.calculateUnit((calculatedEstimations.getValue() - calculatedConsumption.getValue()) * 1000, "kWh", 1);
        ((TextView) activity.findViewById(R.id.tvPlantForecastItemInfoDifferenceValue)).setText(Float.toString(calculatedDifference.getValue()));
        ((TextView) activity.findViewById(R.id.tvPlantForecastItemInfoDifferenceUnit)).setText(calculatedDifference.getUnit());

        // set tariff
        ((TextView) activity.findViewById(R.id.tvPlantForecastItemInfoTariffValue)).setText(Double.toString(rateForHour));

        // Both are set in the block below.
        int tempMinute = 0;
        Calendar showTimeTo = null;

        // Shows the hour slot, for example "14:00 - 15:00 (date)". The end time is
        // built with add(), so 23:00 rolls over to 00:00 on the next date. The
        // minute is restored because calTimeStamp is shared with the rest of the item.
        tempMinute = calTimeStamp.get(Calendar.MINUTE);
        calTimeStamp.set(Calendar.MINUTE, 0);
        showTimeTo = Calendar.getInstance();
        showTimeTo.set(calTimeStamp.get(Calendar.YEAR),
                calTimeStamp.get(Calendar.MONTH),
                calTimeStamp.get(Calendar.DAY_OF_MONTH),
                calTimeStamp.get(Calendar.HOUR_OF_DAY),
                0, 0);
        showTimeTo.set(Calendar.MILLISECOND, 0);
        showTimeTo.add(Calendar.HOUR_OF_DAY, +1);


        ((TextView) activity.findViewById(R.id.tvPlantForecastItemInfoTimestamp)).setText(sdfInfo.format(calTimeStamp.getTimeInMillis()) + sdfInfoTo.format(showTimeTo.getTimeInMillis()));
        calTimeStamp.set(Calendar.MINUTE, tempMinute);

        // Fades the panel in from transparent and half size.
        animatedShowOfView(activity.findViewById(R.id.llPlantItemInfo));
        activity.findViewById(R.id.llPlantItemInfo).setVisibility(View.VISIBLE);

        return true;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.findViewById(R.id.rlPlantForecastLoading).setVisibility(View.GONE);
    }

    /**
     * Example: 2.5 kWh at 40 px per kWh → 100 px.
     */
    private double generateBarHeight(double value) {
        return value * heightPerKwh;
    }

    /**
     * Reserves a fixed 64.5 + 96 + 50 = 210.5 px of the view. Example: height 610.5 and maxValue
     * 10 → 400 / 10 = 40 px per kWh.
     */
    private void generateBaseHeight(double heightOfView) {
        double baseHeightOfBars = heightOfView - 64.5 - 96 - 50;
        heightPerKwh = baseHeightOfBars / maxValue;
    }

    /**
     * Offset of the given minute within one column. Example: width 120 px, minute 15 → 30 px.
     */
    private int calculateLeftMarginForTimePosition(Calendar currentTime) {
        double position = activity.getResources().getDimensionPixelSize(R.dimen.forecast_item_width) / 60.0 * currentTime.get(Calendar.MINUTE);
        return (int) (Math.round(position));
    }

    /**
     * Any value outside Calendar's seven day constants gives -1.
     */
    private int calculateWeekday(int day) {
        int weekday = -1;

        switch (day) {
            case Calendar.MONDAY:
                weekday = 0;
                break;
            case Calendar.TUESDAY:
                weekday = 1;
                break;
            case Calendar.WEDNESDAY:
                weekday = 2;
                break;
            case Calendar.THURSDAY:
                weekday = 3;
                break;
            case Calendar.FRIDAY:
                weekday = 4;
                break;
            case Calendar.SATURDAY:
                weekday = 5;
                break;
            case Calendar.SUNDAY:
                weekday = 6;
                break;
        }

        return weekday;
    }

    private void applyAppearance() {
    }

}
