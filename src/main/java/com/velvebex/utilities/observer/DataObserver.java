/*
 * Process-wide publish/subscribe hub for plant data. Code gets the shared instance from
 * getInstance and registers listeners in one of seven typed lists. Producers then pass an event
 * object to the matching notify method, which calls each registered listener synchronously on the
 * producer's thread, in registration order. The lists are copy-on-write, so listeners can be added
 * or removed from other threads, or from inside a callback, while a notification runs. Such
 * changes take effect from the next notify call.
 */
package com.velvebex.utilities.observer;

import com.velvebex.utilities.observer.event.DeviceValueChangedEvent;
import com.velvebex.utilities.observer.event.EnergyBalanceValueChangedEvent;
import com.velvebex.utilities.observer.event.EnergyStorageStateChangedEvent;
import com.velvebex.utilities.observer.event.EnergyStorageValueChangedEvent;
import com.velvebex.utilities.observer.event.LoadingStateChangedEvent;
import com.velvebex.utilities.observer.event.SpeedometerDataChangedEvent;
import com.velvebex.utilities.observer.event.WebConnectStateChangedEvent;
import com.velvebex.utilities.observer.listener.DeviceValueChangedListener;
import com.velvebex.utilities.observer.listener.EnergyBalanceValueChangedListener;
import com.velvebex.utilities.observer.listener.EnergyStorageStateChangedListener;
import com.velvebex.utilities.observer.listener.EnergyStorageValueChangedListener;
import com.velvebex.utilities.observer.listener.LoadingStateChangedListener;
import com.velvebex.utilities.observer.listener.SpeedometerDataChangedListener;
import com.velvebex.utilities.observer.listener.WebConnectStateChangedListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataObserver {
    /**
     * Created lazily by the first getInstance call and returned by every later call.
     */
    private static DataObserver singletonObject;
    /**
     * Each list is a CopyOnWriteArrayList, so every add or remove copies the backing array. Each
     * for-each loop in the notify methods walks the snapshot taken when it started, so a listener
     * that unregisters itself mid-loop causes no ConcurrentModificationException.
     */
    private final List<LoadingStateChangedListener> loadingStateChangedListeners = new CopyOnWriteArrayList<>();
    private final List<EnergyBalanceValueChangedListener> energyBalanceValueChangedListeners = new CopyOnWriteArrayList<>();
    private final List<SpeedometerDataChangedListener> speedometerDataChangedListeners = new CopyOnWriteArrayList<>();
    private final List<WebConnectStateChangedListener> webConnectStateChangedListeners = new CopyOnWriteArrayList<>();
    private final List<DeviceValueChangedListener> deviceValueChangedListeners = new CopyOnWriteArrayList<>();
    private final List<EnergyStorageStateChangedListener> energyStorageStateChangedListeners = new CopyOnWriteArrayList<>();
    private final List<EnergyStorageValueChangedListener> energyStorageValueChangedListeners = new CopyOnWriteArrayList<>();

    /**
     * synchronized makes the null check and the assignment one step, so two threads calling this
     * at once both receive the object created by whichever entered first.
     */
    public static synchronized DataObserver getInstance() {
        if (singletonObject == null) {
            singletonObject = new DataObserver();
        }
        return singletonObject;
    }

    //////////////////ADD LISTENER ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void addLoadingChangedListener(LoadingStateChangedListener listener) {
        // Duplicates are not filtered: adding the same listener twice stores it twice, and it is
        // then called twice for each notification.
        loadingStateChangedListeners.add(listener);
    }

    public void addEnergyBalanceValueChangedListener(EnergyBalanceValueChangedListener listener) {
        energyBalanceValueChangedListeners.add(listener);
    }

    public void addSpeedometerDataChangedListener(SpeedometerDataChangedListener listener) {
        speedometerDataChangedListeners.add(listener);
    }

    /**
     * Listeners are appended, and each notify loop runs front to back, so registration order is
     * call order.
     */
    public void addWebConnectStateChangedListener(WebConnectStateChangedListener listener) {
        webConnectStateChangedListeners.add(listener);
    }

    public void addDeviceValueChangedListener(DeviceValueChangedListener listener) {
        deviceValueChangedListeners.add(listener);
    }

    public void addEnergyStorageStateChangedListener(EnergyStorageStateChangedListener listener) {
        energyStorageStateChangedListeners.add(listener);
    }

    public void addEnergyStorageValueChangedListener(EnergyStorageValueChangedListener listener) {
        energyStorageValueChangedListeners.add(listener);
    }

    //////REMOVE ALL LISTENER ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void removeAllLoadingStateChangedListener() {
        // clear() leaves the list usable; listeners can be registered again afterwards.
        loadingStateChangedListeners.clear();
    }

    public void removeAllEnergyBalanceValueChangedListener() {
        energyBalanceValueChangedListeners.clear();
    }

    public void removeAllSpeedoMeterDataChangedListener() {
        speedometerDataChangedListeners.clear();
    }

    public void removeAllWebConnectStateChangedListener() {
        webConnectStateChangedListeners.clear();
    }

    public void removeAllDeviceValueDataChangedListener() {
        deviceValueChangedListeners.clear();
    }

    public void removeAllEnergyStorageStateChangedListener() {
        energyStorageStateChangedListeners.clear();
    }

    public void removeAllEnergyStorageValueChangedListener() {
        energyStorageValueChangedListeners.clear();
    }

    /**
     * Empties the loading, energy balance, speedometer, device value and both energy storage lists
     * by delegating to the per-list methods.
     */
    public void removeAllListeners() {
        removeAllLoadingStateChangedListener();
        removeAllEnergyBalanceValueChangedListener();
        removeAllSpeedoMeterDataChangedListener();
        removeAllDeviceValueDataChangedListener();
        removeAllEnergyStorageStateChangedListener();
        removeAllEnergyStorageValueChangedListener();
    }

    ///   REMOVE SINGLE LISTENER ///////////////////////////////////////////////////////////////////////////////////////////////

    public void removeLoadingStateChangedListener(LoadingStateChangedListener listener) {
        // List.remove(Object) drops only the first element equal to the argument and does nothing
        // if it is absent. A listener added twice therefore stays registered once after one
        // removal.
        loadingStateChangedListeners.remove(listener);
    }

    public void removeEnergyBalanceValueChangedListener(EnergyBalanceValueChangedListener listener) {
        energyBalanceValueChangedListeners.remove(listener);
    }

    public void removeSpeedometerDataChangedListener(SpeedometerDataChangedListener listener) {
        speedometerDataChangedListeners.remove(listener);
    }

    public void removeWebConnectStateChangedListener(WebConnectStateChangedListener listener) {
        webConnectStateChangedListeners.remove(listener);
    }

    public void removeDeviceValueDataChanged(DeviceValueChangedListener listener) {
        deviceValueChangedListeners.remove(listener);
    }

    public void removeEnergyStorageStateChangedListener(EnergyStorageStateChangedListener listener) {
        energyStorageStateChangedListeners.remove(listener);
    }

    public void removeEnergyStorageValueChangedListener(EnergyStorageValueChangedListener listener) {
        energyStorageValueChangedListeners.remove(listener);
    }

    ///// NOTIFY LISTENERS ///////////////////////////////////////////////////////////////////////////////////////////////////
    public void notifyLoadingStateChanged(LoadingStateChangedEvent event) {
        // Iteration is over a snapshot, so a listener added by a callback during this loop is
        // first called on the next notification. An exception thrown by a listener ends the loop
        // and propagates to the caller, so listeners after it miss this event.
        for (LoadingStateChangedListener listener : loadingStateChangedListeners) {
            listener.OnLoadingStateChanged(event);
        }
    }

    public void notifyEnergyBalanceValueChanged(EnergyBalanceValueChangedEvent event) {
        // With an empty list this is a no-op; otherwise every listener receives the same event
        // instance.
        for (EnergyBalanceValueChangedListener listener : energyBalanceValueChangedListeners) {
            listener.OnEnergyBalanceValueChanged(event);
        }
    }

    public void notifySpeedometerDataChanged(SpeedometerDataChangedEvent event) {
        for (SpeedometerDataChangedListener listener : speedometerDataChangedListeners) {
            listener.OnSpeedometerDataChanged(event);
        }
    }

    public void notifyWebConnectStateChanged(WebConnectStateChangedEvent event) {
        for (WebConnectStateChangedListener listener : webConnectStateChangedListeners) {
            listener.OnWebConnectStateChanged(event);
        }
    }

    public void notifyDeviceValueDataChanged(DeviceValueChangedEvent event) {
        for (DeviceValueChangedListener listener : deviceValueChangedListeners) {
            listener.OnDeviceValueChanged(event);
        }
    }

    public void notifyEnergyStorageStateChanged(EnergyStorageStateChangedEvent event) {
        for (EnergyStorageStateChangedListener listener : energyStorageStateChangedListeners) {
            listener.OnEnergyStorageStateChanged(event);
        }
    }

    public void notifyEnergyStorageValueChanged(EnergyStorageValueChangedEvent event) {
        for (EnergyStorageValueChangedListener listener : energyStorageValueChangedListeners) {
            listener.OnEnergyStorageValueChanged(event);
        }
    }
}
