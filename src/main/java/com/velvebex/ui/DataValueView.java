/*
 * Fills an energy-balance legend with formatted energy values and percentage rates for one date or
 * period, either inside a dialog or in a cursor info view. Both entry points hand off to one
 * private filler. It reads every figure from the SUM entry of the values map, picks one display
 * unit and number format from the larger of yield and consumption, and writes each figure or a
 * "---" placeholder into fixed view IDs. Whether the plant has energy storage decides which
 * battery rows are filled and which are hidden, and the cursor variant leaves the three rate rows
 * untouched.
 */
package com.velvebex.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvebex.apphandler.Plant;
import com.velvebex.apphandler.User;
import com.velvebex.utilities.AppConstants;
import com.velvebex.utilities.CommonHelper;

import java.text.NumberFormat;
import java.util.LinkedHashMap;

/**
 * Has no fields; each method works only on its arguments and the views it finds under them.
 */
public class DataValueView
{
    /**
     * Fills the dataLegend view inside the dialog, rate rows included, wires the close button to
     * dismiss the dialog and then shows it. The dialog's layout must already hold both dataLegend
     * and btnLegendClose, otherwise findViewById returns null and the following calls throw.
     */
    static void showPopUpLegend(final Context appContext, final Dialog legendInfoDialog, String date_or_period, AppConstants.GraphType graphType, Plant selectedPlant, LinkedHashMap<AppConstants.GraphType, GraphViewData> valuesMap)
    {
        // set graph view data
        final View dataView = legendInfoDialog.findViewById(R.id.dataLegend);

        fillDataView(appContext, dataView, date_or_period, graphType, selectedPlant, false, valuesMap);

        final Button btnCloseDataLegendInfo = (Button) legendInfoDialog.findViewById(R.id.btnLegendClose);
        btnCloseDataLegendInfo.setOnClickListener(view -> {
            legendInfoDialog.dismiss();
        });
        legendInfoDialog.show();
    }
    /**
     * Fills an already present cursor info view in place; with cursorData true the rate rows are
     * skipped, and nothing is shown or dismissed here.
     */
    static void showCursorLegend(final Context appContext, final View cursorDataInfo, String date_or_period, AppConstants.GraphType graphType, Plant selectedPlant, LinkedHashMap<AppConstants.GraphType, GraphViewData> valuesMap)
    {
        fillDataView(appContext, cursorDataInfo, date_or_period, graphType, selectedPlant, true, valuesMap);
    }
    /**
     * Works in four stages: read the figures, choose unit and fraction digits, set the period
     * labels, then write each row. Every energy value goes through CommonHelper.calculateUnit with
     * the same unit and digit count and is printed by the same NumberFormat, so all rows share one
     * precision.
     */
    private static void fillDataView(final Context context, final View dataView, String date_or_period, AppConstants.GraphType graphType, Plant selectedPlant, boolean cursorData, LinkedHashMap<AppConstants.GraphType, GraphViewData> valuesMap)
    {
        // unit is passed to calculateUnit, while unitString only picks the fraction digits and
        // forms the placeholder text; both always receive the same value below.
        String unit = "";
        String unitString = "";
        TextView tv = null;

        int unitDigits = 0;

        // Uses the default locale, so decimal and grouping separators follow the device settings,
        // for example "1,234.50" or "1.234,50".
        NumberFormat nf = NumberFormat.getInstance();

        // NaN marks an energy value that was not read and -1 marks an unread rate; the rows test
        // for these to show "---" instead of a number.
        float PvYield = Float.NaN;
        float TotalConsumption = Float.NaN;
        float SelfConsumption = Float.NaN;
        int AutarkyRate = -1;
        int SelfConsumptionRate = -1;
        int directConsumptionRate = -1;
        float externalSupply = Float.NaN;
        float internalSupply = Float.NaN;
        float feedInToGrid = Float.NaN;
        float batteryCharging = Float.NaN;
        float batteryDischarging = Float.NaN;
        float directConsumption = Float.NaN;
        // Decides which values are read, which icons switch to the detailed variants and which
        // battery rows are shown or hidden.
        boolean energyStorageAvailable = selectedPlant.isEnergyStorageAvailable();

        // With a null map every value keeps its sentinel and each row shows a placeholder.
        if (valuesMap != null)
        {
            // A failing lookup leaves this and all following values unset
            try
            {
                // Every figure comes from the SUM entry whatever graphType is; graphType only
                // chooses the labels below.
                PvYield = valuesMap.get(AppConstants.GraphType.SUM).get_pvGenerationData(date_or_period);
                externalSupply = valuesMap.get(AppConstants.GraphType.SUM).get_externalSupplyData(date_or_period);
                internalSupply = valuesMap.get(AppConstants.GraphType.SUM).get_internalSupplyData(date_or_period);
                directConsumption = valuesMap.get(AppConstants.GraphType.SUM).get_directConsumptionData(date_or_period);
                feedInToGrid = valuesMap.get(AppConstants.GraphType.SUM).get_feedInData(date_or_period);
                SelfConsumption = valuesMap.get(AppConstants.GraphType.SUM).get_selfConsumptionData(date_or_period);
                TotalConsumption = valuesMap.get(AppConstants.GraphType.SUM).get_totalConsumptionData(date_or_period);
                // A rate above 1 is taken as already in percent and only rounded, anything else as
                // a fraction scaled by 100. For example 0.423 gives 42 and 87.6 gives 88; exactly
                // 1 counts as a fraction and gives 100. A negative raw rate rounds to a negative
                // int, which the rate rows show as "---".
                if (valuesMap.get(AppConstants.GraphType.SUM).get_autarkyRateData(date_or_period) > 1)
                    AutarkyRate = Math.round(valuesMap.get(AppConstants.GraphType.SUM).get_autarkyRateData(date_or_period));
                else
                    AutarkyRate = Math.round(valuesMap.get(AppConstants.GraphType.SUM).get_autarkyRateData(date_or_period) * 100);
                if (valuesMap.get(AppConstants.GraphType.SUM).get_selfConsRateData(date_or_period) > 1)
                    SelfConsumptionRate = Math.round(valuesMap.get(AppConstants.GraphType.SUM).get_selfConsRateData(date_or_period));
                else
                    SelfConsumptionRate = Math.round(valuesMap.get(AppConstants.GraphType.SUM).get_selfConsRateData(date_or_period) * 100);
                // energyStorageAvailable
                if (energyStorageAvailable)
                {
                    // The direct consumption rate and battery flows are read only for storage
                    // plants; otherwise they stay unset and their rows are hidden further down.
                    if (valuesMap.get(AppConstants.GraphType.SUM).get_directConsRateData(date_or_period) > 1)
                        directConsumptionRate = Math.round(valuesMap.get(AppConstants.GraphType.SUM).get_directConsRateData(date_or_period));
                    else
                        directConsumptionRate = Math.round(valuesMap.get(AppConstants.GraphType.SUM).get_directConsRateData(date_or_period) * 100);
                    batteryCharging = valuesMap.get(AppConstants.GraphType.SUM).get_battChargingData(date_or_period);
                    batteryDischarging = valuesMap.get(AppConstants.GraphType.SUM).get_battDischargingData(date_or_period);
                }
            } catch (Exception e)
            {
            }
        }

        // The unit is scaled only when isSunnyHomeManagerAvailable is true and the user is not a
        // guest; in every other case plain Wh is used.
        if (selectedPlant.isSunnyHomeManagerAvailable() && !User.getInstance().isGuestUser())
        {
            // find highest value
            float max = 0;

            // max starts at 0 and only positive, non-NaN figures raise it, so when both are
            // missing or not positive calculateUnit receives 0.
            if (!Float.isNaN(PvYield) && PvYield > 0)
                max = PvYield;
            if (!Float.isNaN(TotalConsumption) && TotalConsumption > max)
                max = TotalConsumption;

            // Only the unit of the result is kept, with "h" appended, and that one unit then
            // serves every energy row.
            unit = CommonHelper.calculateUnit(max).getUnit() + "h";
            unitString = unit;
        } else
        {
            unit = "Wh";
            unitString = "Wh";
        }

        // Only the yield and consumption labels depend on the period; any graph type other than
        // DAY, MONTH or YEAR gets the total labels.
        switch (graphType)
        {
            case DAY:
                ((TextView) dataView.findViewById(R.id.textLegendPvYield)).setText(context.getResources().getString(R.string.text_yieldScreen_yield_daily));
                ((TextView) dataView.findViewById(R.id.textLegendConsumption)).setText(context.getResources().getString(R.string.text_yieldScreen_consumption_daily));
                break;
            case MONTH:
                ((TextView) dataView.findViewById(R.id.textLegendPvYield)).setText(context.getResources().getString(R.string.text_yieldScreen_yield_monthly));
                ((TextView) dataView.findViewById(R.id.textLegendConsumption)).setText(context.getResources().getString(R.string.text_yieldScreen_consumption_monthly));
                break;
            case YEAR:
                ((TextView) dataView.findViewById(R.id.textLegendPvYield)).setText(context.getResources().getString(R.string.text_yieldScreen_yield_yearly));
                ((TextView) dataView.findViewById(R.id.textLegendConsumption)).setText(context.getResources().getString(R.string.text_yieldScreen_consumption_yearly));
                break;
            default:
                ((TextView) dataView.findViewById(R.id.textLegendPvYield)).setText(context.getResources().getString(R.string.text_yieldScreen_yield_total));
                ((TextView) dataView.findViewById(R.id.textLegendConsumption)).setText(context.getResources().getString(R.string.text_yieldScreen_consumption_total));
                break;
        }

        // Precision follows the chosen unit: Wh shows no decimals, kWh exactly two and any other
        // unit exactly three. For example 12.5 with kWh prints "12.50", and 1234.6 with Wh prints
        // "1,235" in an English locale.
        if (unitString.contentEquals("Wh"))
        {
            unitDigits = 0;
            nf.setMaximumFractionDigits(unitDigits);
        } else if (unitString.contentEquals("kWh"))
        {
            unitDigits = 2;
            nf.setMaximumFractionDigits(unitDigits);
            nf.setMinimumFractionDigits(unitDigits);
        } else
        {
            unitDigits = 3;
            nf.setMaximumFractionDigits(unitDigits);
            nf.setMinimumFractionDigits(unitDigits);
        }

        // Reused as the text of every row; each branch below assigns it before it is set, so no
        // text carries over between rows.
        String temp = "";
        if (!Float.isNaN(TotalConsumption))
        {
            // The row shows the value and unit that calculateUnit returns, while the placeholder
            // in the else branch uses unitString; every energy row below repeats this pattern.
            CommonHelper.CalculateItem valueItem = CommonHelper.calculateUnit(TotalConsumption, unit, unitDigits);
            temp = nf.format(valueItem.getValue()) + " " + valueItem.getUnit();
        } else
            temp = "--- " + unitString;

        tv = (TextView) dataView.findViewById(R.id.valueLegendConsumption);
        tv.setText(temp);
        // Only storage plants swap the consumption icon to the detailed variant; otherwise the
        // layout's own icon stays.
        if (energyStorageAvailable)
            ((ImageView) dataView.findViewById(R.id.imgLegendConsumption)).setBackgroundResource(R.drawable.energybalance_legend_consumption_detailed);

        if (!Float.isNaN(externalSupply))
        {
            CommonHelper.CalculateItem valueItem = CommonHelper.calculateUnit(externalSupply, unit, unitDigits);
            temp = nf.format(valueItem.getValue()) + " " + valueItem.getUnit();
        } else
            temp = "--- " + unitString;
        tv = (TextView) dataView.findViewById(R.id.valueLegendExternalSupply);
        tv.setText(temp);

        if (!Float.isNaN(internalSupply))
        {
            CommonHelper.CalculateItem valueItem = CommonHelper.calculateUnit(internalSupply, unit, unitDigits);
            temp = nf.format(valueItem.getValue()) + " " + valueItem.getUnit();
        } else
            temp = "--- " + unitString;
        tv = (TextView) dataView.findViewById(R.id.valueLegendInternalSupply);
        tv.setText(temp);

        // With storage, discharging and direct consumption get values; without it their rows are
        // hidden, and in landscape graphDummy1 and graphDummy2 are hidden as well.
        if (energyStorageAvailable)
        {
            ((ImageView) dataView.findViewById(R.id.imgLegendInternalSupply)).setBackgroundResource(R.drawable.energybalance_legend_internal_supply_detailed);
            if (!Float.isNaN(batteryDischarging))
            {
                CommonHelper.CalculateItem valueItem = CommonHelper.calculateUnit(batteryDischarging, unit, unitDigits);
                temp = nf.format(valueItem.getValue()) + " " + valueItem.getUnit();
            } else
                temp = "--- " + unitString;
            tv = (TextView) dataView.findViewById(R.id.valueLegendBatteryDischarging);
            tv.setText(temp);

            if (!Float.isNaN(directConsumption))
            {
                CommonHelper.CalculateItem valueItem = CommonHelper.calculateUnit(directConsumption, unit, unitDigits);
                temp = nf.format(valueItem.getValue()) + " " + valueItem.getUnit();
            } else
                temp = "--- " + unitString;
            tv = (TextView) dataView.findViewById(R.id.valueLegendDirectConsumption);
            tv.setText(temp);
        } else
        {
            ((LinearLayout) dataView.findViewById(R.id.graphLegendBatteryDischargingLayout)).setVisibility(View.GONE);
            ((LinearLayout) dataView.findViewById(R.id.graphLegendDirectConsumptionLayout)).setVisibility(View.GONE);

            // Checked against the current resource configuration, so in portrait these two layouts
            // keep whatever visibility they already have.
            if (Configuration.ORIENTATION_LANDSCAPE == context.getResources().getConfiguration().orientation)
            {
                ((LinearLayout) dataView.findViewById(R.id.graphDummy1)).setVisibility(View.GONE);
                ((LinearLayout) dataView.findViewById(R.id.graphDummy2)).setVisibility(View.GONE);
            }
        }
        // The cursor view leaves the autarky row alone, so its text stays whatever it held before.
        if (!cursorData)
        {
            // The unread sentinel -1, or any negative rounded rate, shows "--- %".
            if (AutarkyRate >= 0) temp = AutarkyRate + " %";
            else temp = "--- " + "%";
            tv = (TextView) dataView.findViewById(R.id.valueLegendSelfSufficiencyQuota);
            tv.setText(temp);
        }

        // The yield row follows the same value-or-placeholder pattern and, for storage plants, the
        // same detailed-icon swap as the consumption row.
        if (!Float.isNaN(PvYield))
        {
            CommonHelper.CalculateItem valueItem = CommonHelper.calculateUnit(PvYield, unit, unitDigits);
            temp = nf.format(valueItem.getValue()) + " " + valueItem.getUnit();
        } else
            temp = "--- " + unitString;
        tv = (TextView) dataView.findViewById(R.id.valueLegendPvYield);
        tv.setText(temp);
        if (energyStorageAvailable)
            ((ImageView) dataView.findViewById(R.id.imgLegendPvYield)).setBackgroundResource(R.drawable.energybalance_legend_yield_detailed);

        if (!Float.isNaN(SelfConsumption))
        {
            CommonHelper.CalculateItem valueItem = CommonHelper.calculateUnit(SelfConsumption, unit, unitDigits);
            temp = nf.format(valueItem.getValue()) + " " + valueItem.getUnit();
        } else
            temp = "--- " + unitString;
        tv = (TextView) dataView.findViewById(R.id.valueLegendSelfConsumption);
        tv.setText(temp);
        if (energyStorageAvailable)
            ((ImageView) dataView.findViewById(R.id.imgLegendSelfConsumption)).setBackgroundResource(R.drawable.energybalance_legend_selfconsumption_detailed);

        // The battery charging row is filled only for storage plants; otherwise its whole layout
        // is hidden.
        if (energyStorageAvailable)
        {
            if (!Float.isNaN(batteryCharging))
            {
                CommonHelper.CalculateItem valueItem = CommonHelper.calculateUnit(batteryCharging, unit, unitDigits);
                temp = nf.format(valueItem.getValue()) + " " + valueItem.getUnit();
            } else
                temp = "--- " + unitString;
            tv = (TextView) dataView.findViewById(R.id.valueLegendBatteryCharging);
            tv.setText(temp);
        } else
            ((LinearLayout) dataView.findViewById(R.id.graphLegendBatteryChargingLayout)).setVisibility(View.GONE);

        // Grid feed-in is written for every plant, with or without storage.
        if (!Float.isNaN(feedInToGrid))
        {
            CommonHelper.CalculateItem valueItem = CommonHelper.calculateUnit(feedInToGrid, unit, unitDigits);
            temp = nf.format(valueItem.getValue()) + " " + valueItem.getUnit();
        } else
            temp = "--- " + unitString;
        tv = (TextView) dataView.findViewById(R.id.valueLegendGridFeedIn);
        tv.setText(temp);

        // The self-consumption and direct-consumption rates are written only in the dialog; the
        // cursor view keeps their previous text.
        if (!cursorData)
        {
            if (SelfConsumptionRate >= 0) temp = SelfConsumptionRate + " %";
            else temp = "--- " + "%";
            tv = (TextView) dataView.findViewById(R.id.valueLegendSelfConsumptionRate);
            tv.setText(temp);

            // Without storage the direct consumption rate layout is hidden instead, since that
            // rate was never read.
            if (energyStorageAvailable)
            {
                if (directConsumptionRate >= 0) temp = directConsumptionRate + " %";
                else temp = "--- " + "%";
                tv = (TextView) dataView.findViewById(R.id.valueLegendDirectConsumptionRate);
                tv.setText(temp);
            } else
                ((LinearLayout) dataView.findViewById(R.id.graphLegendDirectConsumptionRateLayout)).setVisibility(View.GONE);
        }
    }
}
