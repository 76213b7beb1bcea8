/*
 * Runs plant connect and disconnect requests on a background worker thread that the constructor
 * starts, so callers only queue work and never wait on the network. performConnect and
 * performDisconnect add a Command to a queue, and run takes each in arrival order, drives ComStack
 * and sets the command's result. run then passes the finished command to its onEnd callback
 * through ApplicationHandler.executeOnMainThread. A connect first disconnects any other current
 * plant, then attaches listeners, fetches credentials with retries, fills the plant's SIP settings
 * and polls ComStack for up to 20 s.
 */
package com.velvebex.apphandler;

import android.os.SystemClock;

import com.velvebex.jni.ComStack;
import com.velvebex.jni.listener.DeviceValueChangedEvent;
import com.velvebex.jni.listener.DeviceValueListener;
import com.velvebex.jni.listener.PlantStateChangedEvent;
import com.velvebex.jni.listener.PlantStateListener;
import com.velvebex.requestresponse.IedCredentialsServiceImpl;
import com.velvebex.utilities.AppConstants;
import com.velvebex.utilities.AppException;
import com.velvebex.utilities.CommonSettings;
import com.velvebex.utilities.observer.DataObserver;
import com.velvebex.utilities.observer.event.EnergyBalanceValueChangedEvent;
import com.velvebex.utilities.observer.event.EnergyStorageValueChangedEvent;
import com.velvebex.utilities.observer.event.WebConnectStateChangedEvent;

import de.telnevio.Tools;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Extends Thread to supply run(); the constructor wraps this object in a separate Thread and
 * starts that one as the worker.
 */
public class WebConnect extends Thread {

    public enum CommandEnum {
        CONNECT,
        DISCONNECT
    }

    /**
     * One queued request: the kind and plant are fixed at creation, and the worker sets result
     * before the end handler sees the command.
     */
    protected class Command {
        /**
         * True when a CONNECT leaves this plant as ComStack's current plant or a DISCONNECT leaves
         * it DISCONNECTED; otherwise false, which is also the default.
         */
        public boolean result;
        private final Plant plant;
        private final CommandEnum cmd;
        /**
         * May be null, in which case the command completes without any callback.
         */
        private Consumer<Command> onEnd;

        protected Command(final CommandEnum cmd, final Plant plant, final Consumer<Command> onEnd) {
            this.cmd = cmd;
            this.plant = plant;
            this.onEnd = onEnd;
        }
    }

    /**
     * Created lazily in getInstance; creating it also starts the worker thread.
     */
    private static WebConnect instance;
    private ComStack comStack;
    /**
     * These two fields hold only the listeners from the latest setPlantListener call, and
     * removeAllPlantListeners detaches exactly these.
     */
    private PlantStateListener plantStateListener;
    private DeviceValueListener deviceValueListener;
    private Thread webconnectServiceThread;
    private ApplicationHandler appHandler;
    /**
     * Unbounded, so add never blocks or rejects a command, while take in run waits for the next
     * command in FIFO order.
     */
    private BlockingQueue<Command> commandQueue = new LinkedBlockingQueue<>();

    private WebConnect() {
        if (comStack == null) {
            comStack = ComStack.getInstance();
        }
        // Passed to the credentials service that startConnection creates for each connect.
        appHandler = ApplicationHandler.getInstance();

        // start commandQueue handler thread
        webconnectServiceThread = new Thread(this);
        // The worker starts at once, so commands queued right after getInstance returns are picked
        // up with no further call.
        webconnectServiceThread.start();
    }

    /**
     * synchronized makes concurrent first calls create one instance, and so start one worker
     * thread from this method.
     */
    public static synchronized WebConnect getInstance() {
        if (instance == null) {
            instance = new WebConnect();
        }
        return instance;
    }
    
    /**
     * Returns at once; the outcome arrives only through onEnd, after all earlier queued commands
     * have been handled.
     */
    public void performConnect(Plant plant, Consumer<Command> onEnd) {
        commandQueue.add(new Command(CommandEnum.CONNECT, plant, onEnd));
    }

    /**
     * Queued behind pending commands, so a disconnect never overtakes an earlier connect.
     */
    public void performDisconnect(Plant plant, Consumer<Command> onEnd) {
        commandQueue.add(new Command(CommandEnum.DISCONNECT, plant, onEnd));
    }
    
    @Override
    public void run() {
        // run thread in background until it is interrupted
        while (!Thread.currentThread().isInterrupted()) {
            // pick next command (wait if no command is available)
            Command command = null;
            try {
                command = commandQueue.take();

                // handle any commands
                switch (command.cmd) {
                    case CONNECT:
                        // if another plant is already connected, it must be disconnected before starting a new connection
                        Plant currentPlant = comStack.getCurrentPlant();
                        // Identity comparison: a different Plant object for the same plant counts
                        // as another plant and causes a disconnect and a fresh connect.
                        if (currentPlant == command.plant) {
                            // do nothing, we are connected; the end handler is called below
                            command.result = true;
                            break;
                        } else {
                            if (currentPlant != null) {
                                // this plant is connect -> disconnect
                                syncStopConnection(currentPlant);
                            }
                        }
                        startConnection(command.plant);
                        // startConnection returns nothing, so success is judged only by what
                        // ComStack reports as current afterwards.
                        command.result = comStack.getCurrentPlant() == command.plant;
                        break;
                    case DISCONNECT:
                        // Runs even if the plant is not connected; the result reflects only the
                        // plant's state afterwards.
                        syncStopConnection(command.plant);
                        command.result = command.plant.getConnectionState() == Plant.ConState.DISCONNECTED;
                        break;
                    default:
                        break;
                }
                // Reached for every handled command, including the already-connected shortcut, so
                // onEnd fires once per completed command.
                callEndHandlerIfAvailableFromMainThread(command);
            } catch (InterruptedException e) {
                e.printStackTrace();
                if (command != null) {
                    command.result = false;
                    callEndHandlerIfAvailableFromMainThread(command);
                }
            }
        }
    }

    /**
     * result is set before this is called, so onEnd reads the final value on whatever thread
     * executeOnMainThread uses.
     */
    private void callEndHandlerIfAvailableFromMainThread(final Command cmd) {
        if (cmd.onEnd != null) {
            // call handler on main thread
            ApplicationHandler.executeOnMainThread(new Runnable() {
                public void run() {
                    cmd.onEnd.accept(cmd);
                }
            });
        }
    }

    /**
     * Reports nothing directly. Exceptions mark the plant DISCONNECTED in the catch, and missing
     * credentials leave the plant's state unchanged here, so callers check ComStack or the plant
     * afterwards.
     */
    private void startConnection(final Plant selectedPlant) {
        String host = selectedPlant.getIedAddress();
        try {
            comStack.setSD2pSerialNumber((int)CommonSettings.getInstance().getDeviceSerNum());
            // Attached before any connect attempt, so events raised while connecting already reach
            // the listeners.
            setPlantListener(selectedPlant);

            // Retrieve credentials (incl. PSK), trying up to 4 times
            IedCredentialsServiceImpl iedCredentialsService = new IedCredentialsServiceImpl(appHandler);

            int credentialRequestCount = 0;
            IedCredentialItem iedCredentials = null;

            // The wait before each retry grows linearly: 500 ms before the second attempt, 1000 ms
            // before the third and 1500 ms before the fourth. The do-while always makes one
            // attempt, and no more than IED_CREDENTIALS_MAX_RETRY when that is positive, because
            // the counter grows only after a null result.
            do {
                if (credentialRequestCount > 0) {
                    Tools.sleep(credentialRequestCount * 500L);
                }

                iedCredentials = iedCredentialsService.getIedCredentials(selectedPlant.getObjectID());
            }
            while(iedCredentials == null && ++credentialRequestCount < AppConstants.IED_CREDENTIALS_MAX_RETRY);

            // Without credentials no connect is attempted and the plant's state is not changed
            // here.
            if (iedCredentials != null) {
                // Start the trigger thread
                comStack.TriggerThreadStart();
                // Set credentials
                selectedPlant.setPSK(iedCredentials.getPresharedKey());
                // The credential domain serves both as callee domain and, below, as SIP domain.
                selectedPlant.setCalleeDomain(iedCredentials.getDomain());
                // The callee name is the text between the first ':' and the first '@'; for example
                // "sip:abc@host" gives "abc". Without a ':' the name starts at index 0. Without an
                // '@' substring throws StringIndexOutOfBoundsException, which fails the connect
                // below.
                selectedPlant.setCalleeName(host.substring(host.indexOf(':') +1, host.indexOf('@')));

                //Set User
                String login = User.getInstance().getUsername();
                // The SIP auth user is the login up to its first '@'. A login with no '@' makes
                // substring throw, which fails the connect below.
                selectedPlant.setSipAuthUser(login.substring(0, login.indexOf('@')));
                selectedPlant.setSipPasswd(User.getInstance().getPassword());
                selectedPlant.setSipUser(iedCredentials.getUsername());
                selectedPlant.setSipDomain(iedCredentials.getDomain());
                selectedPlant.setLoginUserID(10);

                // Blocks the worker for up to about 20 s, so later queued commands wait until it
                // returns.
                syncStartPlantConnection(selectedPlant);
            }
        } catch (AppException | RuntimeException e) {
            // Any AppException or runtime failure, including the substring errors above, ends
            // here.
            e.printStackTrace();
            selectedPlant.setConnectionState(Plant.ConState.DISCONNECTED);
        }
    }

    /**
     * Retries about every 500 ms until 20000 ms have passed since the start. A call that begins
     * just before the limit can run past it. If connectSuccess is still false afterwards and the
     * plant is not connected, a TIMEOUT state event is sent.
     */
    private void syncStartPlantConnection(Plant selectedPlant) {
        // elapsedRealtime is monotonic and unaffected by wall-clock changes, so the 20 s limit
        // holds even if the device clock is changed.
        final long now = SystemClock.elapsedRealtime();
        boolean connectSuccess = false;

        // Do timed busy waiting on connection state using ComStack module
        while(SystemClock.elapsedRealtime() - now < 20000) {
            connectSuccess = comStack.connectWithPlant(selectedPlant);

            // The state check lets a connection that completed asynchronously end the loop even
            // when connectWithPlant returned false.
            if (connectSuccess || selectedPlant.getConnectionState() == Plant.ConState.CONNECTED) {
                break;
            }

            Tools.sleep(500);
        }

        // Notify connectstate timeout to give User feedback about this situation
        if (!connectSuccess && !selectedPlant.isWebConnectionEstablished()) {
            // For example, if connectWithPlant keeps returning false and the plant never reports
            // an established connection, the TIMEOUT event follows after at most about 40 tries.
            DataObserver.getInstance().notifyWebConnectStateChanged(new WebConnectStateChangedEvent(Plant.ConState.TIMEOUT));
        }
    }

    /**
     * Public, so code outside the queue can call it directly; the worker also uses it for
     * DISCONNECT and before switching plants.
     */
    public void syncStopConnection(final Plant selectedPlant) {
        // Disconnect from connected plant
        comStack.disconnectFromPlant(selectedPlant);
        // Remove all listeners
        removeAllPlantListeners(selectedPlant);
    }

    /**
     * Overwrites both listener fields, so a later removeAllPlantListeners refers to the listeners
     * created here.
     */
    private void setPlantListener(final Plant selectedPlant) {
        plantStateListener = new PlantStateListener() {

            @Override
            public void OnStateChanged(PlantStateChangedEvent plantEvent) {
                if (plantEvent.getConState() == Plant.ConState.DISCONNECTED){
                    // Terminate trigger thread whenever connectstate is disconnected
                    comStack.terminateTriggerThread();
                }
            }
        };
        selectedPlant.addPlantListener(plantStateListener);

        deviceValueListener = new DeviceValueListener() {

            @Override
            public synchronized void OnDeviceValueChanged(DeviceValueChangedEvent deviceEvent) {
                // Non-float values and NaN floats are dropped before any channel lookup.
                if (deviceEvent.getTypeOfValue() == DeviceValueChangedEvent.Type.FLOAT) {
                    Float value = (Float)deviceEvent.getValue();
                    if (!(Float.isNaN(value))) {
                        try {
                            // Channel names become enum constant names by turning dots into
                            // underscores and dropping angle brackets, so "<Bat.ChaStt>" becomes
                            // Bat_ChaStt. A name with no matching constant makes valueOf throw
                            // IllegalArgumentException, which is caught below.
                            switch (Enum.valueOf(AppConstants.Channel.class, deviceEvent.getChannel().replaceAll("\\.","_").replace("<","").replace(">",""))) {
                                case Metering_PvMs_TotWOut:
                                    // Each event fills only the slot for this channel and leaves
                                    // the other two NaN, so one device value updates one quantity.
                                    DataObserver.getInstance().notifyEnergyBalanceValueChanged(new EnergyBalanceValueChangedEvent(value, Float.NaN, Float.NaN));
                                    break;
                                case Metering_GridMs_TotWOut:
                                    DataObserver.getInstance().notifyEnergyBalanceValueChanged(new EnergyBalanceValueChangedEvent(Float.NaN, value, Float.NaN));
                                    break;
                                case Metering_GridMs_TotWIn:
                                    DataObserver.getInstance().notifyEnergyBalanceValueChanged(new EnergyBalanceValueChangedEvent(Float.NaN, Float.NaN, value));
                                    break;
                                case Bat_ChaStt:
                                    DataObserver.getInstance().notifyEnergyStorageValueChanged(new EnergyStorageValueChangedEvent(value, Float.NaN, Float.NaN, deviceEvent.getSMADevice(), deviceEvent.getChannel()));
                                    break;
                                case BatChrg_CurBatCha:
                                    // Charge and discharge currents are forwarded only from
                                    // devices with the SBSE susy ID; the same channels from other
                                    // devices are ignored.
                                    if (deviceEvent.getSMADevice().getSusyId() == PlantDevice.SUSYID_SBSE){
                                        DataObserver.getInstance().notifyEnergyStorageValueChanged(new EnergyStorageValueChangedEvent(Float.NaN, Float.NaN, value, deviceEvent.getSMADevice(), deviceEvent.getChannel()));
                                    }
                                    break;
                                case BatChrg_CurBatDsch:
                                    if (deviceEvent.getSMADevice().getSusyId() == PlantDevice.SUSYID_SBSE){
                                        DataObserver.getInstance().notifyEnergyStorageValueChanged(new EnergyStorageValueChangedEvent(Float.NaN, value, Float.NaN, deviceEvent.getSMADevice(), deviceEvent.getChannel()));
                                    }
                                    break;
                                case GridMs_TotW: {
                                    PlantDevice d = deviceEvent.getSMADevice();
                                    // Only the listed susy IDs are considered; GridMs_TotW from
                                    // any other device is ignored.
                                    if (d.getSusyId() == PlantDevice.SUSYID_SUNNYISLAND || d.getSusyId() == PlantDevice.SUSYID_SUNNYISLAND2 || d.getSusyId() == PlantDevice.SUSYID_SUNNYISLAND3 || d.getSusyId() == PlantDevice.SUSYID_SUNNYISLAND4 || d.getSusyId() == PlantDevice.SUSYID_SUNNYBACKUP || d.getSusyId() == PlantDevice.SUSYID_SBS25
                                            || d.getSusyId() == PlantDevice.SUSYID_SBS3X_5_6) {
                                        // The sign picks the slot: 1500.0 goes to the second slot,
                                        // like BatChrg_CurBatDsch, while -800.0 and 0.0 go to the
                                        // third, like BatChrg_CurBatCha.
                                        if (value > 0.0F) {
                                            DataObserver.getInstance().notifyEnergyStorageValueChanged(new EnergyStorageValueChangedEvent(Float.NaN, value, Float.NaN, d, deviceEvent.getChannel()));
                                        } else {
                                            DataObserver.getInstance().notifyEnergyStorageValueChanged(new EnergyStorageValueChangedEvent(Float.NaN, Float.NaN, value, d, deviceEvent.getChannel()));
                                        }
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        } catch (IllegalArgumentException e) {
                            // channel not handled here
                        }
                    }
                }
            }
        };

        // Stays registered, together with the state listener, until removeAllPlantListeners runs.
        selectedPlant.addDeviceValueListener(deviceValueListener);
    }

    private void removeAllPlantListeners(final Plant selectedPlant) {
        selectedPlant.removeDeviceValueListener(deviceValueListener);
        selectedPlant.removePlantListener(plantStateListener);
        // Clears every DataObserver listener, not only those tied to this plant, so any observer
        // must register again after a disconnect.
        DataObserver.getInstance().removeAllListeners();
    }
}
