package com.velvebex.apphandler;

import com.velvebex.jni.ComStack;

/**
 * Reads socket state from the 0x6800 parameter channels, which PlantController polls for sockets.
 */
public class PlantDevicePowerSocket extends PlantDevice
{
    /** Tag on the device to get the switchers automatic state. */
    private static final String TAG_CHANNEL_SWITCH_STATE_AUTO               = ComStack.getInstance().getInfoTagForLRI(ComStack.OBJ_PARAMETER_DEVICE_6800, ComStack.LRI_GriSw_Auto_6800);
    /** Tag on the device to get the switchers on/off state. */
    private static final String TAG_CHANNEL_SWITCH_STATE                     = ComStack.getInstance().getInfoTagForLRI(ComStack.OBJ_PARAMETER_DEVICE_6800, ComStack.LRI_GriSw_Stt_6800);
    /** Tag on the device to get, if the automatic mode of the switcher can be activated. */
    private static final String TAG_CHANNEL_SWITCH_AUTO_MODE_ACTIVATABLE     = ComStack.getInstance().getInfoTagForLRI(ComStack.OBJ_PARAMETER_DEVICE_6800, ComStack.LRI_Operation_AutoEna_6800);

    /** Indicates, if an send action for a (power-) switcher is processing. Until the switch-send operation isnt finished, this value is TRUE. */
    private boolean switcherBusy = true;

    /** Indicates, if this power switch is on or not. If the switcher is busy, this information is invalid and not up to date! */
    public boolean isOn()
    {
        final Float state = (Float) this.getChannelValue(TAG_CHANNEL_SWITCH_STATE);
        // A missing value counts as off. The float is truncated to int before it is compared with
        // the ON tag.
        return state != null && state.intValue() == PlantDevice.SwitchState.ON.getTag();
    }

    /** Indicates, if the switchers on/off value is valid or not (its only valid, if it got filled once). */
    public boolean isOnOffValid()
    {
        final Float state = (Float) this.getChannelValue(TAG_CHANNEL_SWITCH_STATE);
        // Valid only when the stored value equals the ON or the OFF tag. Any other number counts
        // as not yet received.
        return state != null && (state == PlantDevice.SwitchState.ON.getTag() || state == PlantDevice.SwitchState.OFF.getTag());
    }

    /** Indicates, if the switch is work automatic or only manual. */
    public boolean isAutoMode()
    {
        final Float auto = (Float) this.getChannelValue(TAG_CHANNEL_SWITCH_STATE_AUTO);
        return auto != null && auto.intValue() == PlantDevice.SwitchState.ON.getTag();
    }

    public boolean isAutoEnable()
    {
        final Float activatable = (Float) this.getChannelValue(TAG_CHANNEL_SWITCH_AUTO_MODE_ACTIVATABLE);
        // Activatable only when the value equals the YES tag. The NO tag, any other number, or no
        // value gives false.
        return activatable != null && activatable.intValue() == PlantDevice.SwitchState.YES.getTag();
    }

    /**
     * Socket isnt ready for the next action? Currently there is an action running and no more actions are allowed?
     *
     * @param val true, if the powerswitch is currently switching and further switching not allowed, otherwise false.
     */
    public void setSwitcherBusy(final boolean val)
    {
        this.switcherBusy = val;
    }

    /** Indicates, if a socket action is running and further socket action is not allowed. */
    public boolean isSwitcherBusy()
    {
        return this.switcherBusy;
    }

}
