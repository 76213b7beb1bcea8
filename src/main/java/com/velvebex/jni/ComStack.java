/*
 * Bridges Java to a native communication stack by loading its libraries when the class
 * initializes, declaring its native calls, and keeping one shared instance that holds the plant
 * currently in use. connectWithPlant checks the plant's SIP fields and configures and initializes
 * the adapter. It then waits for SIP registration, starts plant control and connects, while
 * disconnectFromPlant logs out, stops the trigger thread and shuts the adapter down. State codes
 * from setPlantState and incoming values update that plant: values are kept per device and channel
 * name, only when at least as new as the stored one, and change events go to the plant's
 * listeners. A background thread pulses triggerLow and triggerHigh every 250 ms, and device status
 * errors are passed to registered listeners on the main thread.
 */
package com.velvebex.jni;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.Plant;
import com.velvebex.apphandler.PlantController;
import com.velvebex.apphandler.PlantDevice;
import com.velvebex.jni.listener.DeviceListChangedEvent;
import com.velvebex.jni.listener.DeviceStatusErrorListener;
import com.velvebex.jni.listener.DeviceValueChangedEvent;
import com.velvebex.utilities.AppConstants;
import com.velvebex.utilities.ValueTimestampPair;

import de.telnevio.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Represents the bridge to the native communication stack. Main entry point for all communication
 * related matters.
 */
public class ComStack implements Runnable {
    public final static long DEV_CLASS_SB_INVERTER = 0x00000001;    //  SB
    public final static long DEV_CLASS_HOMEMANAGER = 0x00000080;    //  Sunny Home Manager

    public final static long DEV_CLASS_SI_INVERTER = 0x00000007;
    public final static long DEV_CLASS_POWERSOCKET = 0x00000021;

    public final static int LRI_Metering_Csmp_TotWIn_6100 = 0x40463900;
    public final static int LRI_Metering_GridMs_TotWIn_6100 = 0x40463700;
    public final static int LRI_Metering_GridMs_TotWOut_6100 = 0x40463600;
    public final static int LRI_Metering_PvMs_TotWOut_6100 = 0x40463500;
    public final static int LRI_Bat_ChaStt_6100 = 0x00295A00;
    public final static int LRI_Bat_CurBatCha_6100 = 0x00496900;
    public final static int LRI_Bat_CurBatDsch_6100 = 0x00496A00;
    public final static int LRI_GridMs_TotW_6100 = 0x40263F00;
    public final static int LRI_GriSw_Stt_6800 = 0x08813300;
    public final static int LRI_GriSw_Auto_6800 = 0x08813500;
    public final static int LRI_Operation_AutoEna_6800 = 0x088A2C00;

    public final static short OBJ_CUR_VALUES_DEVICE_6100 = 0x6100;
    public final static short OBJ_PARAMETER_DEVICE_6800 = 0x6800;

    public final static int SIP_REGISTER_ERR = 0x01;
    public final static int SIP_ADAPTER_ERR = 0x02;
    public final static int SIP_REG_TIMEOUT = 0x04;

    private enum DeviceErrorStatusCode {
        LOGIN_ERROR(0x17),
        GENERIC_ERROR(0xFFFF);

        int value;

        DeviceErrorStatusCode(int value) {
            this.value = value;
        }
    }

    public final static int CYCLIC_POLL_FOR_VALUES_SECONDS = 3;
    public final static int CYCLIC_POLL_FOR_PARAMETER_SECONDS = 10;
    public final static int CYCLIC_POLL_FOR_BATTERY_SECONDS = 10;

    public native boolean addPollOrder(int pollSusyID, short pollObject, int pollSern, long[] lris, int collectValues, boolean singleOrBulk);

    public native boolean addPollOrderForAllInverterPowersEvery(int collectValues);

    public native boolean remPollOrder(int pollSusyID, short pollObject, int pollSern, long[] lris);

    public native boolean remPollOrdersOfAllDevices();

    public native boolean loginOnDevice(int pollSusyID, short pollObject, int pollSern, String plainRightPasswd);

    public native boolean logoutOnAllDevices();

    public native boolean setSD2pSerialNumber(int pollSern);

    private native boolean initAdapter(int pollSern, String plainInstallerPasswd);

    private native boolean shutdownAdapter();

    private native long getLoginErrorCount(int pollSusyID, int pollSern);

    private native boolean checkForAdapterErrorStates();

    private native void resetLoginErrorCount(int pollSusyID, int pollSern);

    private native boolean adapterIsSIPRegistered();

    private native boolean connect(String calleSIP, String sipDomain);

    public native int getLastConError();

    public native void setLastConError(int nr);

    public native boolean setActivePolling(boolean enabled);

    public native boolean setSIPSettings(String pSK, String sIPuser, String sIPpasswd, String sIPdomain, String sIPauthUser);

    public native void startDeviceDetection();

    public native boolean setParameterTag(short pollObject, int tag, int value, short pollSusyId, int pollSern);

    public native boolean triggerLow();

    public native boolean triggerHigh();

    public native String getInfoTagForLRI(short obj, int lri);

    private static ComStack instanceComStack = null;

    /**
     * A copy-on-write list, so the loop in onDeviceStatusError runs over a snapshot and is not
     * disturbed by listeners being added or removed from another thread meanwhile.
     */
    private final List<DeviceStatusErrorListener> deviceErrorListener = new CopyOnWriteArrayList<>();

    /**
     * Set by connectWithPlant before any adapter call and set to null on each failed connect path,
     * in processDisconnection and on state 0; callbacks, getParameterTagType and getParameterTag
     * all read it.
     */
    private Plant currentPlant;
    private PlantController plantController = new PlantController();
    /**
     * Last code passed to setPlantState; starting at 0 means a first call with 0 is ignored as no
     * change.
     */
    private int oldState = 0;

    static {
        // Libraries load in this order; an UnsatisfiedLinkError is caught and dropped, so the
        // class still initializes and the failure only shows when a native method is called.
        try {
            System.loadLibrary("c++_shared");
            System.loadLibrary("smastackraw");
            System.loadLibrary("SMAStackWarrior");
            System.loadLibrary("SMAStackWarriorJNI");
        } catch (UnsatisfiedLinkError error) {
        }
    }

    private ComStack() {
    }

    /**
     * Creates the instance on the first call and hands back that same object on every later call.
     */
    public static ComStack getInstance() {
        if (instanceComStack == null) {
            instanceComStack = new ComStack();
        }
        return instanceComStack;
    }

    private Thread _triggerThread;

    /**
     * A live previous thread is interrupted and awaited for up to 5000 ms before a new one starts,
     * and the method is synchronized so two concurrent starts cannot interleave their checks and
     * starts.
     */
    public synchronized void TriggerThreadStart() {
        if (_triggerThread != null && _triggerThread.isAlive()) {
            terminateTriggerThread();
        }

        _triggerThread = new Thread(this, "ComStack TriggerThread");
        _triggerThread.start();
    }

    @Override
    public void run() {
        // Each pass calls triggerLow, then triggerHigh, then pauses 250 ms, giving about four
        // pulses a second; the interrupt flag is only checked at the top of a pass.
        while (!Thread.currentThread().isInterrupted()) {
            triggerLow();
            triggerHigh();
            Tools.sleep(250);
        }
    }

    public void terminateTriggerThread() {
        // The thread reference is kept after joining, and a thread that outlives the 5000 ms join
        // keeps running while the caller continues.
        if (_triggerThread != null) {
            // Request to interrupt the thread by sending it an interrupt()
            _triggerThread.interrupt();
            try {
                // Wait for the thread to exit with a timeout value of 5 seconds
                _triggerThread.join(5000);
            } catch (Exception ex) {
                // keep the current thread's interrupt status
                Thread.currentThread().interrupt();
            }
        }
    }

    public boolean connectWithPlant(Plant plant) {
        // Returns false with no side effects if any of the five SIP fields is null or empty.
        if (plant.getPSK() == null || plant.getPSK().length() == 0) {
            return false;
        }
        if (plant.getSipUser() == null || plant.getSipUser().length() == 0) {
            return false;
        }
        if (plant.getSipPasswd() == null || plant.getSipPasswd().length() == 0) {
            return false;
        }
        if (plant.getSipDomain() == null || plant.getSipDomain().length() == 0) {
            return false;
        }
        if (plant.getSipAuthUser() == null || plant.getSipAuthUser().length() == 0) {
            return false;
        }
        // A plant already connecting, connected or disconnecting is refused, so a second call
        // cannot restart a connection in progress.
        if (plant.getConnectionState() == Plant.ConState.DISCONNECTING || plant.getConnectionState() == Plant.ConState.CONNECTING || plant.getConnectionState() == Plant.ConState.CONNECTED) {
            return false;
        }
        // currentPlant is assigned before the native calls so setPlantState and the value
        // callbacks can reach this plant during setup.
        currentPlant = plant;
        plant.setLoginError(false);
        setActivePolling(true);
        plant.setConnectionState(Plant.ConState.CONNECTING);
        // If setSIPSettings or initAdapter returns false, control falls through to the end, which
        // marks the plant DISCONNECTED and clears currentPlant without calling shutdownAdapter.
        if (setSIPSettings(plant.getPSK(), plant.getSipUser(), plant.getSipPasswd(), plant.getSipDomain(), plant.getSipAuthUser())) {
            if (initAdapter(currentPlant.getLoginUserID(), currentPlant.getPlantLoginPassword())) {

                //warte auf SIP Registrierung
                long waitUntil = System.currentTimeMillis() + (AppConstants.ONE_SECOND * 20);
                // The deadline is twenty times AppConstants.ONE_SECOND past the current
                // millisecond time.
                boolean result = false;
                // Each pass checks registration, then adapter errors, then the deadline, and
                // sleeps 500 ms; registration is tested first, so it wins over an error seen in
                // the same pass.
                while (true) {
                    /* prüfe auf SIP registrierung */
                    if (adapterIsSIPRegistered()) {
                        result = true;
                        break;
                    }

                    /* prüfe auf Fehler */
                    if (checkForAdapterErrorStates()) {
                        result = false;
                        break;
                    }

                    /* prüfe auf Timeout */
                    if (System.currentTimeMillis() > waitUntil) {
                        result = false;
                        break;
                    }
                    Tools.sleep(500);
                }
                // After the adapter was initialized, failure also calls shutdownAdapter, unlike
                // the earlier failure path.
                if (!result) {
                    plant.setConnectionState(Plant.ConState.DISCONNECTED);
                    currentPlant = null;
                    shutdownAdapter();
                    return false;
                }

                //starte intervall pollorders
                plantController.controlPlant(plant);

                //starte verbindung zur spezifischen Pflanze
                if (connect(plant.getCalleeName(), plant.getCalleeDomain())) {
                    // The plant stays CONNECTING here; it becomes CONNECTED only when
                    // setPlantState later receives 1.
                    return true;
                } else {
                    plant.setConnectionState(Plant.ConState.DISCONNECTED);
                    currentPlant = null;
                    shutdownAdapter();
                    return false;
                }
            }
        }
        plant.setConnectionState(Plant.ConState.DISCONNECTED);
        currentPlant = null;
        return false;
    }

    /**
     * Starts the shutdown of the com stack, the result of the disconnection is handled by watching
     * the connection state.
     */
    public void disconnectFromPlant(Plant plant) {
        // Acts only on the plant currently held and only once, since a plant already DISCONNECTING
        // or DISCONNECTED returns at once.
        if (currentPlant != plant) return;
        if (plant.getConnectionState() == Plant.ConState.DISCONNECTED || plant.getConnectionState() == Plant.ConState.DISCONNECTING) {
            return;
        }
        plant.setConnectionState(Plant.ConState.DISCONNECTING);

        // Logout runs while the adapter is still up, then the trigger thread is stopped (blocking
        // up to 5000 ms), then a 1000 ms pause precedes the adapter shutdown; the state stays
        // DISCONNECTING until setPlantState reports 0.
        logoutOnAllDevices();
        terminateTriggerThread();
        Tools.sleep(1000);
        processDisconnection();
    }

    private void processDisconnection() {
        shutdownAdapter();
        currentPlant = null;
    }

    /**
     * Maps codes 0 to 3 onto plant states and ignores a repeat of the previous code, so 1 followed
     * by 1 changes nothing the second time. Codes outside 0 to 3, or any code while no plant is
     * held, only update oldState.
     */
    public void setPlantState(int newState) {
        if (newState != oldState) {
            if (currentPlant != null) {
                switch (newState) {
                    case 0: {   //Verbindung zur Plant beendet
                        currentPlant.setConnectionState(Plant.ConState.DISCONNECTED);

                        // The adapter shutdown is deferred 1000 ms onto the main thread, while
                        // currentPlant is cleared at once so callbacks arriving in between find no
                        // plant.
                        ApplicationHandler.executeOnMainThreadDelayed(this::processDisconnection, 1000);

                        currentPlant = null;
                        break;
                    }
                    case 1: {   //Verbindung zur Plant steht
                        currentPlant.setConnectionState(Plant.ConState.CONNECTED);
                        break;
                    }
                    case 2: {   //Verbindung zur Plant wird aufgebaut
                        currentPlant.setConnectionState(Plant.ConState.CONNECTING);
                        break;
                    }
                    case 3: {   //Verbindung zur Plant wird abgebaut
                        currentPlant.setConnectionState(Plant.ConState.DISCONNECTING);
                        break;
                    }
                }
            }
            oldState = newState;
        }
    }

    /**
     * Looks the device up by serial number alone; if found it records the SusyID and fires
     * DEVICE_ADDED with the plant's full device list, while an unknown serial is ignored.
     */
    private synchronized void onNewDevice(int pollSusyID, int pollSern) {
        PlantDevice device = currentPlant.getDeviceBySerialnumber(pollSern);
        if (device != null) {
            device.setSusyId(pollSusyID);
            currentPlant.notifyListenersDeviceListChanged(new DeviceListChangedEvent(this, currentPlant.getPlantDeviceList(), DeviceListChangedEvent.EventType.DEVICE_ADDED, device));
        }
    }

    /**
     * Unlike the String overload, listeners are notified whenever the device is found, even when
     * updateDeviceChannelList rejects the value as older; any exception is printed and not passed
     * back to the caller.
     */
    private synchronized void onNewValue(int pollSusyID, int pollSern, String withLri, float ofValue, int timeStamp) {
        try {
            Plant plant = currentPlant;
            if (plant != null) {
                PlantDevice device = plant.getDeviceBySerialnumberAndSusyID(pollSusyID, pollSern);
                if (device != null) {
                    updateDeviceChannelList(device, withLri, ofValue, timeStamp);
                    currentPlant.notifyListenersDeviceValueChanged(new DeviceValueChangedEvent(this, device, withLri, ofValue, timeStamp));
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Listeners hear about a String value only when updateDeviceChannelList accepted it as new or
     * newer.
     */
    private synchronized void onNewValue(int pollSusyID, int pollSern, String withLri, String ofValue, int timeStamp) {
        try {
            Plant plant = currentPlant;
            if (plant != null) {
                PlantDevice device = plant.getDeviceBySerialnumberAndSusyID(pollSusyID, pollSern);
                if (device != null) {
                    boolean updated = updateDeviceChannelList(device, withLri, ofValue, timeStamp);
                    if (updated) {
                        currentPlant.notifyListenersDeviceValueChanged(new DeviceValueChangedEvent(this, device, withLri, ofValue, timeStamp));
                    }
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * A channel name not yet in the map is inserted and reported as updated. Otherwise the entry
     * is overwritten only if the timestamp is not older: stored 100 with incoming 100 updates and
     * returns true, incoming 99 returns false. A value that is neither Float nor String changes
     * only the timestamp.
     */
    private synchronized boolean updateDeviceChannelList(PlantDevice device, String withLri, Object ofValue, int timestamp) {
        if (device != null) {
            HashMap<String, ValueTimestampPair> channelListOfDevice = device.getChannelValueMap();
            if (!channelListOfDevice.containsKey(withLri)) {
                channelListOfDevice.put(withLri, new ValueTimestampPair(ofValue, timestamp));
                return true;
            } else {
                if (timestamp >= channelListOfDevice.get(withLri).getTimestamp()) {
                    ValueTimestampPair entry = device.getChannelValueMap().get(withLri);
                    if (ofValue instanceof Float) {
                        entry.setValue(((Float) ofValue).floatValue());
                    }
                    if (ofValue instanceof String) {
                        entry.setValue((String) ofValue);
                    }
                    entry.setTimestamp(timestamp);
                    return true;
                } else {
                    // older data than the stored value
                    return false;
                }
            }
        }
        return false;
    }

    public synchronized void removeAllPollOrdersFromAllDevices() {
        remPollOrdersOfAllDevices();
    }


    /**
     * The channel name comes from the native getInfoTagForLRI for the object and parameter number,
     * then the device reports the type stored under that name; a current plant and a matching
     * device must exist.
     */
    public synchronized Object getParameterTagType(short pollObject, int parameterNumber, short pollSusyId, int pollSern) {
        PlantDevice device = currentPlant.getDeviceBySerialnumberAndSusyID(pollSusyId, pollSern);
        String channelName = getInfoTagForLRI(pollObject, parameterNumber);
        return device.getChannelValueType(channelName);
    }

    /**
     * Returns the current value of the channel named by pollObject and parameterNumber on the
     * given device, or null if the channel type is neither float nor string.
     */
    public synchronized Object getParameterTag(short pollObject, int parameterNumber, short pollSusyId, int pollSern) {
        PlantDevice device = currentPlant.getDeviceBySerialnumberAndSusyID(pollSusyId, pollSern);
        String channelName = getInfoTagForLRI(pollObject, parameterNumber);
        // The cast assumes getChannelValueType yields a ValueTimestampPair.Type, and a current
        // plant and matching device must exist.
        ValueTimestampPair.Type type = (ValueTimestampPair.Type) device.getChannelValueType(channelName);
        //switch to the value object
        if (type == ValueTimestampPair.Type.FLOAT) {
            return (Float) device.getChannelValue(channelName);
        }
        if (type == ValueTimestampPair.Type.STRING) {
            return (String) device.getChannelValue(channelName);
        }
        return null;
    }

    public synchronized Plant getCurrentPlant() {
        return this.currentPlant;
    }

    /**
     * Only posting to the main thread happens under this object's lock; the listeners themselves
     * run later on the main thread.
     */
    private synchronized void onDeviceStatusError(int pollSusyId, int pollSerialNumber, int errorCode) {
        ApplicationHandler.executeOnMainThread(() -> {
            for (DeviceStatusErrorListener listener : deviceErrorListener) {
                listener.onDeviceStatusError(pollSusyId, pollSerialNumber, errorCode);
            }
        });
    }

    /**
     * Returns the given listener so the caller can keep it for removal; the list allows
     * duplicates, so a listener added twice is called twice and one remove call drops only its
     * first occurrence.
     */
    public DeviceStatusErrorListener addDeviceErrorListener(DeviceStatusErrorListener listener) {
        deviceErrorListener.add(listener);
        return listener;
    }

    public synchronized void removeDeviceErrorListener(DeviceStatusErrorListener listener) {
        deviceErrorListener.remove(listener);
    }
}
