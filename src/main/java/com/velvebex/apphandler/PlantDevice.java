package com.velvebex.apphandler;

import android.graphics.Bitmap;

import com.velvebex.jni.ComStack;
import com.velvebex.utilities.ValueTimestampPair;
import com.velvebex.utilities.observer.DataObserver;
import com.velvebex.utilities.observer.event.EnergyStorageStateChangedEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Device on the plant. This can be Inverter or a simple switcher. A Device has multiple Parameters.
 */
public class PlantDevice
{
    /**
     * This enum is not used by the int deviceType field of this class.
     */
    public enum DeviceType
    {
        HOME_PLANT,
        HOMEMANAGER,
        POWERSOCKET,
        PV_INVERTER,
        PV_INVERTER_BATTERY,
        SI_INVERTER
    }

    /**
     * The is* methods compare these classes case-insensitively. PlantController compares
     * DEVICE_CLASS_INVERTER with contentEquals, which is case-sensitive.
     */
    public final static String DEVICE_CLASS_CONSUMER                     = "CONSUMER";
    public final static String DEVICE_CLASS_HOMEMANAGER                  = "HOMEMANAGER";
    public final static String DEVICE_CLASS_POWERSOCKET                  = "POWERSOCKET";
    public final static String DEVICE_CLASS_INVERTER                     = "PV_INVERTER";
    public final static String DEVICE_CLASS_SUNNY_ISLAND                 = "SI_INVERTER";
    public final static String DEVICE_CLASS_SUNNYBOY_SMART_ENERGY        = "PV_INVERTER_BATTERY";

    public final static int SUSYID_HOME_MANAGER                          = 0xAA;
    public final static int SUSYID_HOME_MANAGER_2                        = 0x174;
    public final static int SUSYID_SUNNYBACKUP                           = 0xCE;
    public final static int SUSYID_SUNNYISLAND                           = 0x121;
    public final static int SUSYID_SUNNYISLAND2                          = 0x14C;
    public final static int SUSYID_SUNNYISLAND3                          = 0x173;
    public final static int SUSYID_SUNNYISLAND4                          = 0x172;
    public final static int SUSYID_SBSE                                  = 0x124;
    public final static int SUSYID_SBS25                                 = 0x15A;
    public final static int SUSYID_SBS3X_5_6                             = 0x169;
    public final static int SUSYID_SBNG                                  = 0x4E;
    public final static int SUSYID_SEMP                                  = 0x13B;
    /** Susy id of the Bluetooth power socket. */
    public final static int SUSYID_BTFUNKSTECKDOSE                       = 0xBF;
    /** Susy id of the AVM power-socket. */
    public final static int SUSYID_AVM_SOCKET                            = 0x1A9;
    public final static int SUSYID_PLUGWISE_SOCKET                       = 0x153;
    public final static int SUSYID_EDIMAX_SOCKET                         = 0x16E;

    /**
     * These tags are computed when the class loads, so ComStack.getInstance() must be usable
     * before PlantDevice is first used.
     */
    public final static String TAG_CHANNEL_POWER_STD                     = ComStack.getInstance().getInfoTagForLRI(ComStack.OBJ_CUR_VALUES_DEVICE_6100, ComStack.LRI_GridMs_TotW_6100);
    public final static String TAG_CHANNEL_POWER                         = ComStack.getInstance().getInfoTagForLRI(ComStack.OBJ_CUR_VALUES_DEVICE_6100, ComStack.LRI_Metering_Csmp_TotWIn_6100);
    public final static String TAG_CHANNEL_GRID_IN                       = ComStack.getInstance().getInfoTagForLRI(ComStack.OBJ_CUR_VALUES_DEVICE_6100, ComStack.LRI_Metering_GridMs_TotWIn_6100);
    public final static String TAG_CHANNEL_GRID_OUT                      = ComStack.getInstance().getInfoTagForLRI(ComStack.OBJ_CUR_VALUES_DEVICE_6100, ComStack.LRI_Metering_GridMs_TotWOut_6100);
    public final static String TAG_CHANNEL_PVMS_TOTWOUT                  = ComStack.getInstance().getInfoTagForLRI(ComStack.OBJ_CUR_VALUES_DEVICE_6100, ComStack.LRI_Metering_PvMs_TotWOut_6100);
    private String                       typeId;
    private String                       oid;
    /**
     * Device specific susy id.
     *
     * @see #setSusyId(int)
     */
    private int                          susyId;
    private String                       iedAddress;
    private long                         startDate;
    /** Serialnumber of this device. */
    private long                         serialnumberAsLong;
    private int                          serialnumberAsInt;
    private String                       objectClass;
    /** Collection of all parameter of this device. */
    private List<DeviceParameter>        parameterList        = new ArrayList<>();
    private String                       name;

    private Bitmap                       imageBitmap;
    private String                       imageURL;

    private int                          loginErrorCount      = 0;

    /**
     * Every accessor below synchronizes on this device. getChannelValueMap returns the live map,
     * so callers that iterate it should hold the same lock.
     */
    protected HashMap<String, ValueTimestampPair> channelValueMap = new java.util.HashMap<String, ValueTimestampPair>();
    private PlantDevice                          parentDevice;
    private ArrayList<PlantDevice>                subDevices = new ArrayList<>();
    private int                                  deviceType;

    //*******************SWITCHSTATE ENUMERATION*******************
    public enum SwitchState{
        /**
         * Each tag is compared with the integer part of a float channel value.
         */
        ON{
            @Override public int getTag(){ return TAG_SWITCH_ON; }
        },
        OFF{
            @Override public int getTag() { return TAG_SWITCH_OFF; }
        },
        NO{
            @Override public int getTag() { return TAG_NUM_NO; }
        },
        YES{
            @Override public int getTag() { return TAG_NUM_YES; }
        };

        public abstract int getTag();
    }

    private static final int TAG_NUM_YES     = 0x00000469;
    private static final int TAG_NUM_NO      = 0x0000046A;
    private static final int TAG_SWITCH_ON   = 0x00000134;
    private static final int TAG_SWITCH_OFF  = 0x0000012F;

    /**
     * Set name of the plant device.
     *
     * @param name Name of the plant device.
     */
    public void setName(final String name)
    {
        this.name = name;
    }

    /**
     * Return name of the plant device.
     *
     * @return Name of the plant device.
     */
    public String getName()
    {
        return this.name;
    }

    public void setObjectClass(final String objectClass)
    {
        this.objectClass = objectClass;
    }

    public String getObjectClass()
    {
        return this.objectClass;
    }

    public void setIedAddress(final String iedAddress)
    {
        this.iedAddress = iedAddress;
    }

    public String getIedAddress()
    {
        return this.iedAddress;
    }

    public void setOid(final String oid)
    {
        this.oid = oid;
    }

    public String getOid()
    {
        return this.oid;
    }

    public void setSerialnumber(final String serialnumber)
    {
        // Strings longer than 10 characters, and strings that fail to parse, set both fields to
        // their MAX_VALUE sentinels. A null string throws at length().
        if (serialnumber.length() > 10)
        {
            this.serialnumberAsInt = Integer.MAX_VALUE;
            this.serialnumberAsLong = Long.MAX_VALUE;
            return;
        }

        try
        {
            this.serialnumberAsLong = Long.parseLong(serialnumber);
        }
        catch (final Exception e)
        {
            this.serialnumberAsInt = Integer.MAX_VALUE;
            this.serialnumberAsLong = Long.MAX_VALUE;
            return;
        }

        // Values at or above Integer.MAX_VALUE are stored as the low 32 bits of the number read as
        // unsigned. For example, 3000000000 becomes 3000000000 − 2147483648 = 852516352, and
        // setting the sign bit gives −1294967296.
        if (this.serialnumberAsLong >= Integer.MAX_VALUE)
        {
            this.serialnumberAsInt = (int) (this.serialnumberAsLong - ((long) Integer.MAX_VALUE + 1)) | Integer.MIN_VALUE;
        }
        else
        {
            // Below Integer.MAX_VALUE the string is parsed again as an int. Negative inputs such
            // as "-5" stay negative.
            this.serialnumberAsInt = Integer.parseInt(serialnumber);
        }
    }

    /** Serialnumber as Integer value. */
    public int getSerialnumberAsInt()
    {
        return this.serialnumberAsInt;
    }

    /** Serialnumber as Long value. */
    public long getSerialnumberAsLong()
    {
        return this.serialnumberAsLong;
    }

    public void setStartDate(final long startDate)
    {
        this.startDate = startDate;
    }

    public long getStartDate()
    {
        return this.startDate;
    }

    public void setTypeId(final String typeId)
    {
        this.typeId = typeId;
    }

    public String getTypeId()
    {
        return this.typeId;
    }

    public void setSusyId(final int susyId)
    {
        this.susyId = susyId;
        if (this.susyId == SUSYID_SBSE || this.susyId == SUSYID_SUNNYISLAND || this.susyId == SUSYID_SUNNYISLAND2 || this.susyId == SUSYID_SUNNYISLAND3 || this.susyId == SUSYID_SUNNYISLAND4 || this.susyId == SUSYID_SUNNYBACKUP || this.susyId == SUSYID_SBS25 || this.susyId == SUSYID_SBS3X_5_6)
        {
            // Every call with one of these ids fires a new notification, including repeated calls
            // with the same id.
            DataObserver.getInstance().notifyEnergyStorageStateChanged(new EnergyStorageStateChangedEvent(EnergyStorageStateChangedEvent.EnergyStorageState.AVAILABLE));
        }
    }

    public int getSusyId()
    {
        return this.susyId;
    }

    public void setDeviceType(final int deviceType)
    {
        this.deviceType = deviceType;
    }

    public int getDeviceType()
    {
        return this.deviceType;
    }

    /**
     * Add a new devce parameter to the parameter list.
     *
     * @param lastChange  Timestamp of the last changes of the parameter.
     * @param metaValue   Not specified value.
     * @param name        Parameter name.
     * @param value       Parameter value.
     */
    public void addParameter(final String lastChange, final String metaValue, final String name, final String value)
    {
        final DeviceParameter parameter = new DeviceParameter(lastChange, metaValue, name, value);
        this.parameterList.add(parameter);
    }

    /**
     * Return a parameter of this device for a given parameter name.
     *
     * @param name Parameter name to search for.
     * @return Found parameter or NULL, if it can not be found.
     */
    public DeviceParameter getParameter(final String name)
    {

        // Linear search that returns the first match. A stored parameter with a null name throws
        // here.
        for (final DeviceParameter parameter : this.parameterList)
        {
            if (parameter.getName().equals(name))
            {
                return parameter;
            }
        }
        return null;
    }

    /**
     * Return the count of the current parameter for this device.
     *
     * @return Count of the current parameter for this device.
     */
    public int getParameterCount()
    {
        return this.parameterList.size();
    }

    /**
     * Set complete parameter collection of this device.
     *
     * @param parameterCollection Parameter collection of this device.
     */
    public void setDeviceParameter(final List<DeviceParameter> parameterCollection)
    {
        // Stores the given list itself, not a copy, so later changes through either reference
        // affect this device.
        this.parameterList = parameterCollection;
    }

    /**
     * Return the linked parameter collection of this device.
     *
     * @return Linked parameter collection of this device.
     */
    public List<DeviceParameter> getDeviceParameter()
    {
        // Returns the live list, not a copy.
        return this.parameterList;
    }

    /**
     * Return the specific channel tag <b>PAIR</b> map for this device.
     *
     * @return Channel and value map for this device.
     * @see ValueTimestampPair
     */
    public synchronized HashMap<String, ValueTimestampPair> getChannelValueMap()
    {
        return this.channelValueMap;
    }

    /**
     * Return the specific type of a channels value.
     *
     * @param channel Channel to return the type of.
     * @return Type of the channel value.
     */
    public synchronized Object getChannelValueType(final String channel)
    {
        if (channel != null && this.channelValueMap.containsKey(channel))
        {
            return this.channelValueMap.get(channel).getTypeOfValue();
        }
        return null;
    }

    /**
     * Return the value of a specific device channel.
     *
     * @param channel Channel to return the value of.
     * @return Stored channel value for the given channel.
     */
    public synchronized Object getChannelValue(final String channel)
    {
        // An unknown channel, or a null channel, gives null.
        if (channel == null || this.channelValueMap == null || this.channelValueMap.containsKey(channel) == false)
        {
            return null;
        }
        // Only STRING and FLOAT pairs produce a value. Any other type gives null.
        if (this.channelValueMap.get(channel).getTypeOfValue() == ValueTimestampPair.Type.STRING)
        {
            return this.channelValueMap.get(channel).getValueAsString();
        }
        else if (this.channelValueMap.get(channel).getTypeOfValue() == ValueTimestampPair.Type.FLOAT)
        {
            return this.channelValueMap.get(channel).getValueAsFloat();
        }
        return null;
    }

    /**
     * Save the timestamp and the new value to the specific channel of this device.
     *
     * @param channel   Channel the value and timestamp to be set.
     * @param value     The new value.
     * @param timestamp The timestamp of the channel update.
     */
    public synchronized void setChannelValue(final String channel, final float value, final int timestamp)
    {

        final ValueTimestampPair pair;
        // An existing pair is updated in place and put back under the same key. A new pair is
        // created only for an unseen channel.
        if (this.channelValueMap.containsKey(channel))
        {
            pair = this.channelValueMap.get(channel);
            pair.setValue(value);
            pair.setTimestamp(0);
        }
        else
        {
            pair = new ValueTimestampPair(value, timestamp);
        }
        this.channelValueMap.put(channel, pair);
    }

    /**
     * Return the timestamp information for a specific channel of this device.
     *
     * @param channel Channel to return the timestamp of.
     * @return Timestamp information of the channel.
     */
    public synchronized int getChannelTimestamp(final String channel)
    {
        if (this.channelValueMap.containsKey(channel) == true)
        {
            return this.channelValueMap.get(channel).getTimestamp();
        }
        // Returns -1 when the channel has never been set.
        return -1;
    }

    public void setImageURL(final String imageURL)
    {
        this.imageURL = imageURL;
    }

    public String getImageURL()
    {
        return this.imageURL;
    }

    public void setImageBitmap(final Bitmap imageBitmap)
    {
        this.imageBitmap = imageBitmap;
    }

    public Bitmap getImageBitmap()
    {
        return this.imageBitmap;
    }

    /**
     * Return TRUE, if this device is a {@link #DEVICE_CLASS_POWERSOCKET}.
     *
     * @return True, if this device is a powersocket.
     */
    public boolean isRemoteSocket()
    {
        // objectClass must be set before any of these checks, or they throw on null.
        return this.objectClass.equalsIgnoreCase(PlantDevice.DEVICE_CLASS_POWERSOCKET);
    }

    public boolean isSunnyIsland()
    {
        return this.objectClass.equalsIgnoreCase(PlantDevice.DEVICE_CLASS_SUNNY_ISLAND);
    }

    public boolean isStorageDevice()
    {
        // Counts as storage if the class is either the Sunny Island class or the Smart Energy
        // class.
        return this.isSunnyIsland() || this.objectClass.equalsIgnoreCase(PlantDevice.DEVICE_CLASS_SUNNYBOY_SMART_ENERGY);
    }

    public boolean isInverter()
    {
        // True for the plain inverter, Smart Energy and Sunny Island classes.
        return this.objectClass.equalsIgnoreCase(PlantDevice.DEVICE_CLASS_INVERTER) || this.objectClass.equalsIgnoreCase(PlantDevice.DEVICE_CLASS_SUNNYBOY_SMART_ENERGY) || this.objectClass.equalsIgnoreCase(PlantDevice.DEVICE_CLASS_SUNNY_ISLAND);
    }

    public boolean isConsumerDevice()
    {
        return this.objectClass.equalsIgnoreCase(PlantDevice.DEVICE_CLASS_CONSUMER);
    }

    public boolean isHomeManager()
    {
        return this.objectClass.equalsIgnoreCase((PlantDevice.DEVICE_CLASS_HOMEMANAGER));
    }

    public PlantDevice getParentDevice()
    {
        return this.parentDevice;
    }

    public void setParentDevice(final PlantDevice plantDevice)
    {
        this.parentDevice = plantDevice;
    }

    public List<PlantDevice> getSubDevices()
    {
        return this.subDevices;
    }

    /**
     * Get first of possibly several subdevices.
     * @return The first subdevice, or null if there are none
     */
    public PlantDevice getFirstSubDevice() {
        List<PlantDevice> subDevices = this.getSubDevices();
        // Returns null when there are no sub devices.
        if (!subDevices.isEmpty()) {
            return subDevices.get(0);
        }
        return null;
    }

    @Override
    public String toString()
    {
        // Formats susy id 0xAA with serial 12345 as "0xaa:0000012345". A negative serial keeps its
        // sign and is not zero-padded to 10 digits.
        return String.format("%#04x:%010d", this.susyId, this.serialnumberAsInt);
    }

    /**
     * Returns the power value of The device in watts.
     * @return Device current power value in Watt.
     */
    public float getPowerValue()
    {
        // Prefers the TAG_CHANNEL_POWER channel, falls back to the standard power channel, and
        // returns NaN if neither is set. Both channels must hold FLOAT values, or the cast throws.
        final Float powerValue;
        powerValue = (Float) this.getChannelValue(TAG_CHANNEL_POWER);
        if (powerValue != null) return powerValue;

        final Float stdPowerValue = (Float) this.getChannelValue(TAG_CHANNEL_POWER_STD);
        return stdPowerValue != null ? stdPowerValue : Float.NaN;

    }

    /**
     * The count is only stored here and is not changed by this class.
     */
    public int getloginError()
    {
        return this.loginErrorCount;
    }

    public void setloginError(final int count)
    {
        this.loginErrorCount = count;
    }
}
