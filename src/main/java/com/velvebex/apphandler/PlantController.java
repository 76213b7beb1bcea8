/*
 * Drives the polling of one plant's devices through the ComStack singleton: controlPlant registers
 * this object as plant-state and device-list listener, each added device is logged in and given
 * poll orders chosen by its susy id or object class, and removals or a disconnect take them off
 * again. The static LRI arrays are shared by both sides, since remPollOrder receives the same
 * serial, susy id, object id and array that addPollOrder got. A CONNECTED state starts device
 * detection, and DISCONNECTED cancels polling for every listed device and unregisters both
 * listeners.
 */
package com.velvebex.apphandler;

import com.velvebex.jni.ComStack;
import com.velvebex.jni.listener.DeviceListChangedEvent;
import com.velvebex.jni.listener.DeviceListListener;
import com.velvebex.jni.listener.PlantStateChangedEvent;
import com.velvebex.jni.listener.PlantStateListener;

/**
 * Manage the data polling from the devices.
 */
public class PlantController implements PlantStateListener, DeviceListListener
{
    /** Poll homemanager values. */
    private static final long[] lriValueHoMan = {0x40463580, 0x40463680, 0x40463780};
    /** Poll SMA inverter values */
    private static final long[] lriValueSbInverter = {0x40263F01};
    /** Poll Sunny Boy Smart Energy battery values. */
    private static final long[] lriValueSbInvSEBat1 = {0x00496901, 0x00496A01};
    /**
     * Second battery list of the SBSE device; it is added with 10 as the fifth addPollOrder
     * argument, while the other two SBSE lists use 3.
     */
    private static final long[] lriValueSbInvSEBat2 = {0x00295A01};
    /** Poll SMA off-grid inverter values */
    private static final long[] lriValueSiInverter = {0x40263F07};
    /**
     * Poll SMA off-grid inverter battery values
     *
     * @see #lriValueSiInverter
     */
    private static final long[] lriValueSiInverterBat = {0x00295A07};
    /** Poll power socket values */
    private static final long[] lriValueBtSocket = {
            0x40463921,
    };
    /** Poll parameter of the power socket: switch state, automatic switch state, automatic mode activatable */
    private static final long[] lriParamBtSocket = {
            0x08813321,
            0x08813521,
            0x088A2C21
    };
    /**
     * Plant under control; assigned in controlPlant and never cleared, so after uncontrolPlant it
     * still refers to the last plant.
     */
    private Plant plant;

    /**
     * The app is interested in this plant, so start polling for values and other stuff.
     *
     * @param plant Plant to work with.
     */
    public void controlPlant(final Plant plant)
    {
        // Set before the listeners are registered so that any callback already finds the plant for
        // its login credentials and device list.
        this.plant = plant;
        this.plant.addPlantListener(this);
        this.plant.addDeviceListListener(this);
    }

    /**
     * The app is not interested anymore for this plant.
     * So no more polling for values and other stuff.
     */
    private void uncontrolPlant()
    {
        // Cancel polling of all devices.
        this.cancelPollingDevices();
        // Removing both listeners ends further state and device-list callbacks for this plant; the
        // plant field itself stays set.
        this.plant.removePlantListener(this);
        this.plant.removeDeviceListListener(this);
    }

    /** Clear every single device pollOrder from comStack which has been added earlier. */
    private void cancelPollingDevices()
    {
        // Each branch repeats the object id and LRI arrays used for the same device group in
        // OnDeviceListChanged, so a group added there needs a matching branch here.
        for (final PlantDevice device : plant.getPlantDeviceList())
        {
            // Susy id checks come before the object-class test, so a device with a known susy id
            // is handled by its own group even if its object class is PV_INVERTER.
            if (device.getSusyId() == PlantDevice.SUSYID_HOME_MANAGER
                    || device.getSusyId() == PlantDevice.SUSYID_HOME_MANAGER_2)
            {
                ComStack.getInstance().remPollOrder(device.getSerialnumberAsInt(),
                        (short) device.getSusyId(), ComStack.OBJ_CUR_VALUES_DEVICE_6100,
                        PlantController.lriValueHoMan);
            }
            // Stop polling power socket values and parameters.
            else if (device.getSusyId() == PlantDevice.SUSYID_BTFUNKSTECKDOSE
                    || device.getSusyId() == PlantDevice.SUSYID_AVM_SOCKET
                    || device.getSusyId() == PlantDevice.SUSYID_SEMP
                    || device.getSusyId() == PlantDevice.SUSYID_PLUGWISE_SOCKET
                    || device.getSusyId() == PlantDevice.SUSYID_EDIMAX_SOCKET)
            {
                // Sockets hold two orders on different objects, the value list on 6100 and the
                // parameter list on 6800, and both are removed.
                ComStack.getInstance().remPollOrder(device.getSerialnumberAsInt(),
                        (short) device.getSusyId(), ComStack.OBJ_CUR_VALUES_DEVICE_6100,
                        PlantController.lriValueBtSocket);
                ComStack.getInstance().remPollOrder(device.getSerialnumberAsInt(),
                        (short) device.getSusyId(), ComStack.OBJ_PARAMETER_DEVICE_6800,
                        PlantController.lriParamBtSocket);
            }
            else if (device.getSusyId() == PlantDevice.SUSYID_SBSE)
            {
                // Three removals mirror the three SBSE orders, including the generic inverter
                // value list.
                ComStack.getInstance().remPollOrder(device.getSerialnumberAsInt(),
                        (short) device.getSusyId(), ComStack.OBJ_CUR_VALUES_DEVICE_6100,
                        PlantController.lriValueSbInverter);
                ComStack.getInstance().remPollOrder(device.getSerialnumberAsInt(),
                        (short) device.getSusyId(), ComStack.OBJ_CUR_VALUES_DEVICE_6100,
                        PlantController.lriValueSbInvSEBat1);
                ComStack.getInstance().remPollOrder(device.getSerialnumberAsInt(),
                        (short) device.getSusyId(), ComStack.OBJ_CUR_VALUES_DEVICE_6100,
                        PlantController.lriValueSbInvSEBat2);
            }
            else if (device.getSusyId() == PlantDevice.SUSYID_SUNNYISLAND
                    || device.getSusyId() == PlantDevice.SUSYID_SUNNYISLAND2
                    || device.getSusyId() == PlantDevice.SUSYID_SUNNYISLAND3
                    || device.getSusyId() == PlantDevice.SUSYID_SUNNYISLAND4
                    || device.getSusyId() == PlantDevice.SUSYID_SUNNYBACKUP
                    || device.getSusyId() == PlantDevice.SUSYID_SBS25
                    || device.getSusyId() == PlantDevice.SUSYID_SBS3X_5_6)
            {
                // Storage devices hold two lists, both on object 6100.
                ComStack.getInstance().remPollOrder(device.getSerialnumberAsInt(),
                        (short) device.getSusyId(), ComStack.OBJ_CUR_VALUES_DEVICE_6100,
                        PlantController.lriValueSiInverter);
                ComStack.getInstance().remPollOrder(device.getSerialnumberAsInt(),
                        (short) device.getSusyId(), ComStack.OBJ_CUR_VALUES_DEVICE_6100,
                        PlantController.lriValueSiInverterBat);
            }
            else if (device.getObjectClass().contentEquals(PlantDevice.DEVICE_CLASS_INVERTER))
            {
                ComStack.getInstance().remPollOrder(device.getSerialnumberAsInt(),
                        (short) device.getSusyId(), ComStack.OBJ_CUR_VALUES_DEVICE_6100,
                        PlantController.lriValueSbInverter);
            }
        }
    }

    @Override
    public void OnStateChanged(final PlantStateChangedEvent pStateChanged)
    {
        // Only CONNECTED and DISCONNECTED act; every other connection state is ignored.
        switch (pStateChanged.getConState())
        {
            case CONNECTED:
                ComStack.getInstance().startDeviceDetection();
                break;
            case DISCONNECTED:
                // Tears down polling and unregisters this object, so later state changes of this
                // plant are no longer received until controlPlant is called again.
                uncontrolPlant();
                break;
            default:
                break;
        }
    }

    @Override
    public void OnDeviceListChanged(final DeviceListChangedEvent pDeviceListChanged)
    {
        // A null event is ignored; the device is read before the event type is checked.
        if (pDeviceListChanged == null) return;
        final PlantDevice device = pDeviceListChanged.getDevice();
        if (pDeviceListChanged.getEventType() == DeviceListChangedEvent.EventType.DEVICE_ADDED)
        {
            // Every added device is logged in with the plant's user id and password before any
            // poll order is placed, including devices that end up with no order.
            ComStack.getInstance().loginOnDevice(device.getSerialnumberAsInt(), (short) device.getSusyId(), plant.getLoginUserID(), plant.getPlantLoginPassword());
            // Cases mirror the groups in cancelPollingDevices; for example, a device with
            // SUSYID_SBSE gets its login and then three orders on object 6100, two with 3 and one
            // with 10 as fifth argument.
            switch (pDeviceListChanged.getDevice().getSusyId()) {
                // Homemanager
                case PlantDevice.SUSYID_HOME_MANAGER:
                case PlantDevice.SUSYID_HOME_MANAGER_2:
                    // Only the home-manager order passes false as the last argument; every other
                    // order here passes true.
                    ComStack.getInstance().addPollOrder(device.getSerialnumberAsInt(), (short) device.getSusyId(), ComStack.OBJ_CUR_VALUES_DEVICE_6100, PlantController.lriValueHoMan, (short) 3, false);
                    break;
                // Poll data and parameters of the Powersocket.
                case PlantDevice.SUSYID_BTFUNKSTECKDOSE:
                case PlantDevice.SUSYID_AVM_SOCKET:
                case PlantDevice.SUSYID_SEMP:
                case PlantDevice.SUSYID_PLUGWISE_SOCKET:
                case PlantDevice.SUSYID_EDIMAX_SOCKET:
                    // Sockets get two orders: the one-element value list on object 6100 with 3,
                    // and the three-element parameter list on object 6800 with 10.
                    ComStack.getInstance().addPollOrder(device.getSerialnumberAsInt(),
                            (short) device.getSusyId(), ComStack.OBJ_CUR_VALUES_DEVICE_6100,
                            PlantController.lriValueBtSocket, (short) 3, true);
                    ComStack.getInstance().addPollOrder(device.getSerialnumberAsInt(),
                            (short) device.getSusyId(), ComStack.OBJ_PARAMETER_DEVICE_6800,
                            PlantController.lriParamBtSocket, (short) 10, true);
                    break;
                case PlantDevice.SUSYID_SUNNYISLAND3:
                case PlantDevice.SUSYID_SUNNYISLAND4:
                case PlantDevice.SUSYID_SUNNYBACKUP:
                case PlantDevice.SUSYID_SUNNYISLAND:
                case PlantDevice.SUSYID_SUNNYISLAND2:
                case PlantDevice.SUSYID_SBS25:
                case PlantDevice.SUSYID_SBS3X_5_6:
                    // Storage devices get the inverter value list with 3 and the battery list with
                    // 10.
                    ComStack.getInstance().addPollOrder(device.getSerialnumberAsInt(),
                            (short) device.getSusyId(), ComStack.OBJ_CUR_VALUES_DEVICE_6100,
                            PlantController.lriValueSiInverter, (short) 3, true);
                    ComStack.getInstance().addPollOrder(device.getSerialnumberAsInt(),
                            (short) device.getSusyId(), ComStack.OBJ_CUR_VALUES_DEVICE_6100,
                            PlantController.lriValueSiInverterBat, (short) 10, true);
                    break;
                case PlantDevice.SUSYID_SBSE:
                    ComStack.getInstance().addPollOrder(device.getSerialnumberAsInt(),
                            (short) device.getSusyId(), ComStack.OBJ_CUR_VALUES_DEVICE_6100,
                            PlantController.lriValueSbInverter, (short) 3, true);
                    ComStack.getInstance().addPollOrder(device.getSerialnumberAsInt(),
                            (short) device.getSusyId(), ComStack.OBJ_CUR_VALUES_DEVICE_6100,
                            PlantController.lriValueSbInvSEBat1, (short) 3, true);
                    ComStack.getInstance().addPollOrder(device.getSerialnumberAsInt(),
                            (short) device.getSusyId(), ComStack.OBJ_CUR_VALUES_DEVICE_6100,
                            PlantController.lriValueSbInvSEBat2, (short) 10, true);
                    break;
                default:
                    // Any other susy id is polled only if its object class is exactly PV_INVERTER;
                    // other devices, a consumer for instance, get a login but no poll order.
                    if (pDeviceListChanged.getDevice().getObjectClass().contentEquals(PlantDevice.DEVICE_CLASS_INVERTER))
                    {
                        ComStack.getInstance().addPollOrder(device.getSerialnumberAsInt(),
                                (short) device.getSusyId(), ComStack.OBJ_CUR_VALUES_DEVICE_6100,
                                PlantController.lriValueSbInverter, (short) 3, true);

                    }
            break;
            }
        }
        else if (pDeviceListChanged.getEventType() == DeviceListChangedEvent.EventType.DEVICE_REMOVED)
        {
            // Only home-manager and socket ids have cases here; removing a device of any other
            // group leaves its poll orders in place until cancelPollingDevices runs.
            switch (pDeviceListChanged.getDevice().getSusyId()) {
                // Homemanager
                case PlantDevice.SUSYID_HOME_MANAGER:
                case PlantDevice.SUSYID_HOME_MANAGER_2:
                    ComStack.getInstance().remPollOrder(device.getSerialnumberAsInt(),
                            (short) device.getSusyId(), ComStack.OBJ_CUR_VALUES_DEVICE_6100,
                            PlantController.lriValueHoMan);
                    break;
                // Stop polling data and parameters of the power-socket.
                case PlantDevice.SUSYID_BTFUNKSTECKDOSE:
                case PlantDevice.SUSYID_AVM_SOCKET:
                case PlantDevice.SUSYID_SEMP:
                case PlantDevice.SUSYID_PLUGWISE_SOCKET:
                case PlantDevice.SUSYID_EDIMAX_SOCKET:
                    ComStack.getInstance().remPollOrder(device.getSerialnumberAsInt(),
                            (short) device.getSusyId(), ComStack.OBJ_CUR_VALUES_DEVICE_6100,
                            PlantController.lriValueBtSocket);
                    ComStack.getInstance().remPollOrder(device.getSerialnumberAsInt(),
                            (short) device.getSusyId(), ComStack.OBJ_PARAMETER_DEVICE_6800,
                            PlantController.lriParamBtSocket);
                    break;

            }
        }
    }
}
