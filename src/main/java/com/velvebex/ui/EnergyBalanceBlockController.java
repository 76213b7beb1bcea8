package com.velvebex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.Plant;
import com.velvebex.utilities.observer.DataObserver;
import com.velvebex.utilities.observer.event.EnergyBalanceValueChangedEvent;
import com.velvebex.utilities.observer.event.EnergyStorageStateChangedEvent;
import com.velvebex.utilities.observer.event.EnergyStorageValueChangedEvent;
import com.velvebex.utilities.observer.event.WebConnectStateChangedEvent;
import com.velvebex.utilities.observer.listener.EnergyBalanceValueChangedListener;
import com.velvebex.utilities.observer.listener.EnergyStorageStateChangedListener;
import com.velvebex.utilities.observer.listener.EnergyStorageValueChangedListener;
import com.velvebex.utilities.observer.listener.WebConnectStateChangedListener;

/**
 * This class acts as a controller to control, set-up and update the energy
 * balance block view.
 */

public class EnergyBalanceBlockController implements EnergyBalanceValueChangedListener,
        WebConnectStateChangedListener, EnergyStorageStateChangedListener,
        EnergyStorageValueChangedListener
{
    /**
     * Variables
     */
    // The energy balance block view that is to be controlled
    private EnergyBalanceBlockNewView blockView;
    private Activity activity;
    private Handler uiHandler;
    private ApplicationHandler appHandler;
    private Plant plant;
    private EnergyBalanceBlockNewView.ParameterBlock blockParams;

    // True if a state is been processed
    private boolean stateProcessing = false;
// Reference to the state popup
    private final PlantStatePopup statePopup = new PlantStatePopup();

    /**
     * Builds the popup container, shows the "connecting" popup if the plant is connecting, and
     * sets the battery visibility once from the plant. Listeners are registered only by start(),
     * so no events arrive before then.
     */
    public EnergyBalanceBlockController(EnergyBalanceBlockNewView hostBlockView, Activity hostActivity)
    {
        // Set data
        this.blockView = hostBlockView;
        this.activity = hostActivity;
        this.uiHandler = new Handler();

        this.appHandler = ApplicationHandler.getInstance();
        this.plant = appHandler.getSelectedPlant();

        final RelativeLayout popupContainer = new RelativeLayout(activity.getApplicationContext());
        // The container fills the whole block view, so the popup overlays the block.
        final RelativeLayout.LayoutParams popupLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        popupLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The connection state is checked only at construction. Later states come through
        // OnWebConnectStateChanged.
        if (plant.getConnectionState() == Plant.ConState.CONNECTING)
        {
            statePopup.createPopupWithText(appHandler.getAppContext().getString(R.string.energyBalancePlantConnecting), this.activity, popupContainer);
        }

        blockView.addView(popupContainer, popupLayoutParams);
// Set up a parameter block
        this.blockParams = this.blockView.new ParameterBlock();
// Enable battery visibility if an energy storage is available
        this.blockView.setShowBattery(plant.isEnergyStorageAvailable());
        // The first values are shown before any change event has been received.
        this.updateValues();
    }

// OnEnergyStorageValueChanged callback

    @Override
    public void OnEnergyStorageValueChanged(final EnergyStorageValueChangedEvent event)
    {
        this.updateValues();
    }
// OnEnergyStorageStateChanged callback

    @Override
    public void OnEnergyStorageStateChanged(final EnergyStorageStateChangedEvent event)
    {
        this.updateValues();
    }
// OnEnergyBalanceValueChanged callback

    @Override
    public void OnEnergyBalanceValueChanged(final EnergyBalanceValueChangedEvent event)
    {
        this.updateValues();
    }
// OnWebConnectStateChanged callback

    @Override
    public void OnWebConnectStateChanged(WebConnectStateChangedEvent event)
    {
        // Values are refreshed on every connection state change, before the popup is updated.
        this.updateValues();
        switch (event.getConState())
        {
            case CONNECTED:
                // Hide the state popup
                statePopup.hidePopup();
                break;
            case DISCONNECTED:
                // Is this login error?
                if (plant.isLoginError())
                {
                    // Hide the state popup
                    statePopup.hidePopup();
                    // Notify the user about the login failed error
                    ApplicationHandler.showSimpleOkDialog(
                            activity,
                            "",
                            activity.getResources().getString(R.string.energyBalanceLoginError),
                            dialog -> {
                                // Go to the configuration activity
                                final Intent intent = new Intent(appHandler.getCurrentActivity(), ConfigurationActivity.class);
                                appHandler.getCurrentActivity().startActivity(intent);
                            });
                } else
                {
                    // Update and show the state popup
                    statePopup.setPopupText(this.activity.getResources().getString(R.string.energyBalanceLostConnection));
                    // The lost-connection text stays for 5 s here but 3 s when disconnecting.
                    statePopup.hidePopupDelayed(5000);
                }
                break;
            case DISCONNECTING:
                // Update and show the state popup
                statePopup.setPopupText(this.activity.getResources().getString(R.string.energyBalanceLostConnection));
                statePopup.hidePopupDelayed(3000);
                break;
            case TIMEOUT:
                // Update and show the state popup
                statePopup.setPopupText(this.activity.getResources().getString(R.string.energyBalanceTimeout));
                // Hide the state popup after a delay
                statePopup.hidePopupDelayed(3000);
                break;
            // Any other state shows the "connecting" text with no automatic hide. It is hidden
            // only by a later CONNECTED or by a delayed hide.
            default:
                // Update and show the state popup
                statePopup.setPopupText(this.activity.getResources().getString(R.string.energyBalancePlantConnecting));
                break;
        }
    }

    /**
     * Calls stop() as a fallback when the controller is collected. stop() does nothing if
     * processing already stopped.
     */
    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        this.stop();
    }

    /**
     * Starts the state processing
     */
    public void start()
    {
        // The flag keeps repeated start() calls from registering the listeners twice.
        if (!this.stateProcessing)
        {
            this.stateProcessing = true;
            DataObserver.getInstance().addEnergyBalanceValueChangedListener(this);
            DataObserver.getInstance().addWebConnectStateChangedListener(this);
            DataObserver.getInstance().addEnergyStorageStateChangedListener(this);
            DataObserver.getInstance().addEnergyStorageValueChangedListener(this);
            this.blockView.start();
        }
    }

    /**
     * Stops the state processing
     */
    public void stop()
    {
        // The flag keeps repeated stop() calls from stopping the view or removing listeners twice.
        if (this.stateProcessing)
        {
            this.stateProcessing = false;
            this.blockView.stop();
            DataObserver.getInstance().removeEnergyBalanceValueChangedListener(this);
            DataObserver.getInstance().removeWebConnectStateChangedListener(this);
            DataObserver.getInstance().removeEnergyStorageStateChangedListener(this);
            DataObserver.getInstance().removeEnergyStorageValueChangedListener(this);
        }
    }

    /**
     * Updates and sets the state values for the block view
     */
    private void updateValues()
    {
// Copy all required energy balance values into the local parameter set
        final Plant selectedPlant = this.appHandler.getSelectedPlant();
        // Listener callbacks may arrive off the UI thread, so the block view is updated through
        // runOnUiThread. The plant is fetched now, but its getters run when the runnable executes.
        this.activity.runOnUiThread(() -> {
            this.blockParams.pv = selectedPlant.getPvGeneration();
            this.blockParams.GridConsumption = selectedPlant.getExternalSupply();
            this.blockParams.GridFeedin = selectedPlant.getGridFeedIn();
            this.blockParams.TotalConsumption = selectedPlant.getTotalConsumption();
            this.blockParams.SelfConsumption = selectedPlant.getSelfConsumption();
            this.blockParams.BatteryChargeStatus = selectedPlant.getBatChargeState();
            this.blockParams.BatteryCharge = selectedPlant.getBatCharging();
            this.blockParams.BatteryDischarge = selectedPlant.getBatDischarging();
// Recalculate the self consumption and autarky quote
            // Without PV generation (e.g. at night) there is no self consumption and the quote is 0.
            this.blockParams.SelfConsumptionQuote = this.blockParams.pv == 0 ? 0 : (float) Math.min(1.0, Math.max(0.0, this.blockParams.SelfConsumption / this.blockParams.pv)) * 100;
            // The autarky quote is capped only at 100, not at 0. For example, a self consumption
            // of 2 with a total consumption of 5 gives 40. With both at 0 it is 0.
            this.blockParams.AutarkyQuote = this.blockParams.SelfConsumption == 0 && this.blockParams.TotalConsumption == 0 ? 0 : (float) Math.min(1.0, this.blockParams.SelfConsumption / this.blockParams.TotalConsumption) * 100;
// Update the block view
            this.blockView.updatesValues(this.blockParams);
        });
    }
}
