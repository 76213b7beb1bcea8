/*
 * Specializes PlantDevice for a battery-backed inverter whose channel tags are resolved once at
 * class load from ComStack for object 6100. Its power value combines grid power with battery
 * charge and discharge, and both type checks return false whatever the object class.
 */
package com.velvebex.apphandler;

import com.velvebex.jni.ComStack;

public class PlantDeviceSBSmartEnergy extends PlantDevice
{
    public final static String TAG_CHANNEL_CHARGE                       = ComStack.getInstance().getInfoTagForLRI(ComStack.OBJ_CUR_VALUES_DEVICE_6100, ComStack.LRI_Bat_CurBatCha_6100);
    public final static String TAG_CHANNEL_DISCHARGE                    = ComStack.getInstance().getInfoTagForLRI(ComStack.OBJ_CUR_VALUES_DEVICE_6100, ComStack.LRI_Bat_CurBatDsch_6100);
    public final static String TAG_CHANNEL_CHARGE_STATE                 = ComStack.getInstance().getInfoTagForLRI(ComStack.OBJ_CUR_VALUES_DEVICE_6100, ComStack.LRI_Bat_ChaStt_6100);
    /**
     * Resolves to the same tag as PlantDevice.TAG_CHANNEL_POWER_STD, since both use
     * LRI_GridMs_TotW_6100.
     */
    public final static String TAG_POWER                                = ComStack.getInstance().getInfoTagForLRI(ComStack.OBJ_CUR_VALUES_DEVICE_6100, ComStack.LRI_GridMs_TotW_6100);

    @Override
    public float getPowerValue()
    {
        final Float powerValue;
        final Float dischargeValue;
        final Float chargeValue;

        //Discharge: The Value sent by the inverter is positive but should be counted as negative for charge/discharge power
        powerValue = (Float) getChannelValue(TAG_POWER);
        dischargeValue = (Float) getChannelValue(TAG_CHANNEL_DISCHARGE);
        chargeValue = (Float) getChannelValue(TAG_CHANNEL_CHARGE);
        // All three channels must be present and not NaN; one missing reading yields NaN rather
        // than a partial sum, and there is no fallback channel as in the base class.
        if (powerValue != null && dischargeValue != null && chargeValue != null && !Float.isNaN(powerValue) && !Float.isNaN(dischargeValue) && !Float.isNaN(chargeValue))
        {
            // Example: power 1500, discharge 400, charge 0 gives 1100; power 1500, discharge 0,
            // charge 300 gives 1800.
            return powerValue - dischargeValue + chargeValue;
        }
        else
        {
            return Float.NaN;
        }
    }

    @Override
    public boolean isConsumerDevice()
    {
        return false;
    }

    @Override
    public boolean isRemoteSocket()
    {
        return false;
    }
}
