/*
 * Lets the user choose which events are shown for the selected plant, using two checkbox lists:
 * one for confirmation status and one for event type. Both lists are filled from the per-plant
 * settings in CommonSettings when the activity is created. When the back button is pressed, the
 * checkbox states of the rows on screen are written back to those settings, the filter-done result
 * code is set and the activity finishes. The plant ID is read from the shared ApplicationHandler
 * on every access, so a plant must be selected before this screen opens.
 */
package com.velvebex.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.branding.AppearanceManager;
import com.velvebex.customadapter.FilterEventsConfirmationListItemAdapter;
import com.velvebex.customadapter.FilterEventsTypeListItemAdapter;
import com.velvebex.utilities.AppConstants;
import com.velvebex.utilities.CommonSettings;

import de.telnevio.ui.AppEOLHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * FilterActivity Activity to select the event filter options of the selected plant
 */
public class FilterActivity extends AppCompatActivity {

    // Variables
    private ApplicationHandler appHandler;
    private ListView lvEventsType = null;
    private ListView lvConfirmation = null;

    private ImageButton btnDone = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is fetched first because displayFilterTypes, called below, reads the
        // selected plant from it.
        appHandler = ApplicationHandler.getInstance();
        // The platform only accepts a window feature request before setContentView, so these two
        // calls cannot swap places.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.filteractivity);

        displayFilterTypes();
        // set event Done button
        btnDone = (ImageButton) findViewById(R.id.btnFilterBack);
        // The back button is the path that stores the checkbox choices; it saves them and then
        // closes the activity.
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
        applyAppearance();
    }

    protected void closeActivity() {
        // Saving runs before finish, while the list rows still exist as views to read from, so the
        // caller that gets the done code can already see the new settings.
        updateFilterEventsPreferences();
        setResult(AppConstants.UI_RESULTCODE_FILTER_DONE);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Register current foreground activity context and current activity object
        appHandler.setForegroundActivityContext(this);
        appHandler.setCurrentActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so the helper is called each time the screen returns to the
        // foreground.
        AppEOLHelper.showEnergyAppPromotionDialog(this, null, false);
    }

    /**
     * Dynamically display filter available options in a listview
     */
    private void displayFilterTypes () {
        CommonSettings commonSettings = CommonSettings.getInstance();
        
	// The order of the items fixes their list positions: confirmed is position 0 and unconfirmed
	// is position 1. updateFilterEventsPreferences maps positions back through
	// FILTER_TYPE_CONFIRMED and FILTER_TYPE_UNCONFIRMED, so this order and those constants must
	// agree.
	List<CheckboxListItem> displayConfirmationItems = new ArrayList<CheckboxListItem>();
        displayConfirmationItems.add(new CheckboxListItem(getResources().getString(R.string.text_filter_confirmed),
                commonSettings.isFilterConfirmed(appHandler.getSelectedPlant().getObjectID())));
        displayConfirmationItems.add(new CheckboxListItem( getResources().getString(R.string.text_filter_unconfirmed),
                commonSettings.isFilterUnconfirmed(appHandler.getSelectedPlant().getObjectID())));
        lvConfirmation = (ListView) findViewById(R.id.lvConfirmation);
        FilterEventsConfirmationListItemAdapter evConfAdapter = new FilterEventsConfirmationListItemAdapter(this, displayConfirmationItems);
        lvConfirmation.setAdapter(evConfAdapter);

        // The type rows are added as info, warning, failure, error, and their positions must match
        // the FILTER_TYPE_INFO to FILTER_TYPE_ERROR constants used when saving.
        List<CustomListItem> displayTypeItems = new ArrayList<CustomListItem>();
        displayTypeItems.add(new CustomListItem(R.drawable.info, getResources().getString(R.string.text_filter_info), 
                commonSettings.isFilterInfo(appHandler.getSelectedPlant().getObjectID())));
        displayTypeItems.add(new CustomListItem(R.drawable.warning, getResources().getString(R.string.text_filter_warning), 
                commonSettings.isFilterWarning(appHandler.getSelectedPlant().getObjectID())));
        displayTypeItems.add(new CustomListItem(R.drawable.disturbance, getResources().getString(R.string.text_filter_failure),
                commonSettings.isFilterFailure(appHandler.getSelectedPlant().getObjectID())));
        displayTypeItems.add(new CustomListItem(R.drawable.error, getResources().getString(R.string.text_filter_error), 
            	commonSettings.isFilterError(appHandler.getSelectedPlant().getObjectID())));

        lvEventsType = (ListView) findViewById(R.id.lvFilterEventsTypes);
        // Unlike the confirmation adapter, this one is given the application handler rather than
        // the activity.
        FilterEventsTypeListItemAdapter evTypeAdapter = new FilterEventsTypeListItemAdapter(appHandler, displayTypeItems);
        lvEventsType.setAdapter(evTypeAdapter);
    }
    
    
    /**
     * @interface updateFilterEventsPreferences
     * @brief updates filter preferences
     */
    private void updateFilterEventsPreferences() {
        CommonSettings commonSettings = CommonSettings.getInstance();
        // Updating current plant filter options
        for (int i = 0; i < lvEventsType.getChildCount(); i++) {
            View vItem = lvEventsType.getChildAt(i);
            CheckBox cb = (CheckBox) vItem.findViewById(R.id.checkboxEventType);
            // A row without a checkbox leaves its stored setting unchanged. A row's setting is
            // picked by its list position, so a scrolled list saves to the right settings.
            if(cb != null) {
            	boolean bChecked = cb.isChecked();
                // For example, with first visible position 1 and i equal to 0, the row is the
                // second type added (warning), and it is stored by the case whose constant equals
                // 1.
                switch (lvEventsType.getFirstVisiblePosition() + i) {
                    case AppConstants.FILTER_TYPE_INFO:
                        commonSettings.setFilterInfo(appHandler.getSelectedPlant().getObjectID(), bChecked);
                        break;
                    case AppConstants.FILTER_TYPE_WARNING:
                        commonSettings.setFilterWarning(appHandler.getSelectedPlant().getObjectID(), bChecked);
                        break;
                    case AppConstants.FILTER_TYPE_FAILURE:
                        commonSettings.setFilterFailure(appHandler.getSelectedPlant().getObjectID(), bChecked);
                        break;
                    case AppConstants.FILTER_TYPE_ERROR:
                        commonSettings.setFilterError(appHandler.getSelectedPlant().getObjectID(), bChecked);
                        break;
                }
            }
        }

        // Same position-to-setting mapping for the confirmation list.
        for (int i = 0; i < lvConfirmation.getChildCount(); i++) {
            View vItem = lvConfirmation.getChildAt(i);
            CheckBox cb = (CheckBox) vItem.findViewById(R.id.checkboxFilterTypeConfirmation);
            if(cb != null) {
                boolean bChecked = cb.isChecked();
                // The confirmation list has two rows, so positions 0 and 1 decide which of its two
                // settings a checkbox updates.
                switch (lvConfirmation.getFirstVisiblePosition() + i) {
                    case AppConstants.FILTER_TYPE_CONFIRMED:
                        commonSettings.setFilterConfirmed(appHandler.getSelectedPlant().getObjectID(), bChecked);
                        break;
                    case AppConstants.FILTER_TYPE_UNCONFIRMED:
                        commonSettings.setFilterUnconfirmed(appHandler.getSelectedPlant().getObjectID(), bChecked);
                        break;
                }
            }
        }
    }
    
    
    /**
     * This method apply central branding to UI.
     */
    private void applyAppearance() {
        // Colours this screen's toolbar with the shared branding.
        final AppearanceManager appearanceManager=AppearanceManager.shared();
        appearanceManager.applyToolbarColor( this, R.id.topPanelFilter);

    }





}
