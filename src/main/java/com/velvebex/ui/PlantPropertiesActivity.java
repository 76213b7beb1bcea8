/*
 * Shows the selected plant's header and two lists, plant data and carrier data, built from the
 * PlantProperties held by the application handler. onCreate builds the header and creates the two
 * empty lists and their adapters. onStart registers the activity, refreshes the image and calls
 * displayPlantProperties, which fills both lists from the cached properties or starts
 * PlantPropertiesTask when none are cached. The update methods write into lists created in
 * onCreate, so they depend on onCreate running first.
 */
package com.velvebex.ui;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.Plant;
import com.velvebex.apphandler.PlantProperties;
import com.velvebex.branding.AppearanceManager;
import com.velvebex.customadapter.PlantPropertiesDescriptionListItemAdapter;
import com.velvebex.utilities.CommonHelper;

import de.telnevio.ui.AppEOLHelper;

import java.util.ArrayList;
import java.util.List;

public class PlantPropertiesActivity extends Activity {

	private ApplicationHandler appHandler;
	private Plant selectedPlant = null;
	private PlantProperties plantProperties = null;
	private PlantPropertiesDescriptionListItemAdapter listAdapter = null;
	private PlantPropertiesDescriptionListItemAdapter listCarrierAdapter = null;
	private List<CustomListItem> plantPropertiesPlantDataItems;
	private List<CustomListItem> plantPropertiesCarrierDataItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.right_in, R.anim.left_out);

		// Obtained through the singleton accessor rather than through the application object.
		appHandler = ApplicationHandler.getInstance();
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Read before the display calls below, which dereference it.
		selectedPlant = appHandler.getSelectedPlant();
		setContentView(R.layout.plantpropertiesactivity);
		displayPlantDetails();
		displayPlantData();
		displayCarrierData();
		applyAppearance();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Done in onStart, so the handler points at this activity again every time it becomes
		// visible.
		appHandler.setForegroundActivityContext(PlantPropertiesActivity.this);
		appHandler.setCurrentActivity(PlantPropertiesActivity.this);

		updatePlantImages();
		
		// Runs on every start, so both lists are rebuilt from the properties cached at that
		// moment.
		displayPlantProperties();		
	}

	@Override
	protected void onResume() {
		super.onResume();

		AppEOLHelper.showEnergyAppPromotionDialog(PlantPropertiesActivity.this, null, false);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the reference; each onStart reads the properties from the handler again anyway.
		plantProperties = null;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		onBackPressed(null);
	}
	
	public void onBackPressed(View v) {
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	
	public void displayPlantProperties() {
				
		// Re-read from the handler on every call instead of using the field's earlier value.
		plantProperties = appHandler.getSelectedPlantProperties();
		
		if(plantProperties != null) {
			updatePlantData();
			updateCarrierData();
		} else {
			// Nothing is filled here on this path; both lists keep whatever rows they already had.
			new PlantPropertiesTask(appHandler).execute();
		}
	}

	private void displayPlantDetails() {
		TextView tvPlantName = (TextView) findViewById(R.id.tvPlatPropertiesPlantName);
		tvPlantName.setText(selectedPlant.getPlantName());

		TextView tvPlantLocation = (TextView) findViewById(R.id.tvPlantPropertiesPlantLocation);
		tvPlantLocation.setText(selectedPlant.getPlantLocation());

		ImageView imgPlant = (ImageView) findViewById(R.id.imgPlantPropertiesPlant);
		ProgressBar progressPlantImage = (ProgressBar) findViewById(R.id.progressBarPlantPropertiesRotate);
		if (selectedPlant.getBmp() != null) {
			imgPlant.setImageBitmap(selectedPlant.getBmp());
			imgPlant.setVisibility(View.VISIBLE);
			progressPlantImage.setVisibility(View.INVISIBLE);
		} else {
			imgPlant.setVisibility(View.INVISIBLE);
			progressPlantImage.setVisibility(View.VISIBLE);
		}

	}

	private void displayCarrierData() {
		TextView desTxtView = (TextView) findViewById(R.id.tvPlantPropertiesCarrierData);
		// Adds underline to the existing paint flags with a bitwise OR, keeping the flags already
		// set.
		desTxtView.setPaintFlags(desTxtView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		CustomListView lv = (CustomListView) findViewById(R.id.lvPlantPropertiesCarrierDetails);
		lv.setDivider(null);
		lv.setDividerHeight(0);
		lv.setSelector(R.drawable.shape_background_rounded_rectangle);

		plantPropertiesCarrierDataItems = new ArrayList<CustomListItem>();
		listCarrierAdapter = new PlantPropertiesDescriptionListItemAdapter(PlantPropertiesActivity.this,
				plantPropertiesCarrierDataItems);
		lv.setAdapter(listCarrierAdapter);
	}

	private void updateCarrierData() {
		// Clearing first keeps repeated onStart calls from adding the same rows twice.
		if (plantPropertiesCarrierDataItems != null) {
	        plantPropertiesCarrierDataItems.clear();
        }
		
		// Carrier rows follow this fixed order, and each is skipped when its label is blank.
		addCustomListItemToList(plantPropertiesCarrierDataItems, plantProperties.getCarrierTitleName(), plantProperties.getCarrierTitleText());
		addCustomListItemToList(plantPropertiesCarrierDataItems, plantProperties.getCarrierFirstNameName(), plantProperties.getCarrierFirstNameText());
		addCustomListItemToList(plantPropertiesCarrierDataItems, plantProperties.getCarrierLastNameName(), plantProperties.getCarrierLastNameText());
		addCustomListItemToList(plantPropertiesCarrierDataItems, plantProperties.getCarrierCompanyNameName(), plantProperties.getCarrierCompanyNameText());
		addCustomListItemToList(plantPropertiesCarrierDataItems, plantProperties.getCarrierStreetNoName(), plantProperties.getCarrierStreetNoText());
		addCustomListItemToList(plantPropertiesCarrierDataItems, plantProperties.getCarrierZipCodeName(), plantProperties.getCarrierZipCodeText());
		addCustomListItemToList(plantPropertiesCarrierDataItems, plantProperties.getCarrierCityName(), plantProperties.getCarrierCityText());
		addCustomListItemToList(plantPropertiesCarrierDataItems, plantProperties.getCarrierCountryName(), plantProperties.getCarrierCountryText());
		addCustomListItemToList(plantPropertiesCarrierDataItems, plantProperties.getCarrierEMailName(), plantProperties.getCarrierEMailText());
		addCustomListItemToList(plantPropertiesCarrierDataItems, plantProperties.getCarrierPhoneName(), plantProperties.getCarrierPhoneText());
		addCustomListItemToList(plantPropertiesCarrierDataItems, plantProperties.getCarrierFaxName(), plantProperties.getCarrierFaxText());

		// Notified once, after all rows have been added.
		listCarrierAdapter.notifyDataSetChanged();
	}

	private void updatePlantData() {
		// The list is created in displayPlantData during onCreate; the add below assumes that has
		// already happened.
		if (plantPropertiesPlantDataItems != null) {
			plantPropertiesPlantDataItems.clear();
		}

		// manually insert installation name
		plantPropertiesPlantDataItems.add(new CustomListItem(getResources().getString(R.string.text_plantproperties_plantname) + ":", selectedPlant.getPlantName()));
		// The plant name row above is added without the blank-label check; the rows from here on
		// use the helper's rule.
		addCustomListItemToList(plantPropertiesPlantDataItems, plantProperties.getStartDateName(), plantProperties.getStartDateText());
		addCustomListItemToList(plantPropertiesPlantDataItems, plantProperties.getZipCodeName(), plantProperties.getZipCodeText());
		addCustomListItemToList(plantPropertiesPlantDataItems, plantProperties.getCityName(), plantProperties.getCityText());
		addCustomListItemToList(plantPropertiesPlantDataItems, plantProperties.getCountryName(), plantProperties.getCountryText());
		addCustomListItemToList(plantPropertiesPlantDataItems, plantProperties.getProvinceName(), plantProperties.getProvinceText());
		addCustomListItemToList(plantPropertiesPlantDataItems, plantProperties.getLatitudeName(), plantProperties.getLatitudeText());
		addCustomListItemToList(plantPropertiesPlantDataItems, plantProperties.getLongitudeName(), plantProperties.getLongitudeText());
		if (!CommonHelper.isBlankOrNull(plantProperties.getAltitudeName())) {

			// A value already ending in "m" is kept; otherwise the unit is appended, e.g. "450"
			// with unit "m" becomes "450 m".
			if (plantProperties.getAltitudeText().endsWith("m")) {
				addCustomListItemToList(plantPropertiesPlantDataItems, plantProperties.getAltitudeName(), plantProperties.getAltitudeText());
			} else {
				addCustomListItemToList(plantPropertiesPlantDataItems, plantProperties.getAltitudeName(), plantProperties.getAltitudeText() + " " + plantProperties.getAltitudeUnit());
			}
		}
		if (!CommonHelper.isBlankOrNull(plantProperties.getPeakPowerName())) {
			// Same rule for peak power: "12.5" with unit "kWp" becomes "12.5 kWp", while "12.5
			// kWp" is kept as is.
			if (plantProperties.getPeakPowerText().endsWith("kWp")) {
				addCustomListItemToList(plantPropertiesPlantDataItems, plantProperties.getPeakPowerName(), plantProperties.getPeakPowerText());
			} else {
				addCustomListItemToList(plantPropertiesPlantDataItems, plantProperties.getPeakPowerName(), plantProperties.getPeakPowerText() + " " + plantProperties.getPeakPowerUnit());
			}
		}
		addCustomListItemToList(plantPropertiesPlantDataItems, plantProperties.getTimeZoneName(), plantProperties.getTimeZoneText());

		// Notified once, after the whole list has been rebuilt.
		listAdapter.notifyDataSetChanged();
	}

	private void displayPlantData() {
		TextView desTxtView = (TextView) findViewById(R.id.tvPlantPropertiesDescPlantData);
		desTxtView.setPaintFlags(desTxtView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		CustomListView lv = (CustomListView) findViewById(R.id.lvPlantPropertiesDescriptionDetails);
		lv.setDivider(null);
		lv.setDividerHeight(0);
		lv.setSelector(R.drawable.shape_background_rounded_rectangle);

		plantPropertiesPlantDataItems = new ArrayList<CustomListItem>();
		listAdapter = new PlantPropertiesDescriptionListItemAdapter(PlantPropertiesActivity.this,
				plantPropertiesPlantDataItems);
		lv.setAdapter(listAdapter);
	}

	/**
	 * Rows with a blank label are dropped, while a null value is still added. This uses the
	 * two-argument CustomListItem, so rows have no icon.
	 */
	private void addCustomListItemToList(List<CustomListItem> list, String key, String value) {
		if (list != null && !CommonHelper.isBlankOrNull(key)) {
			list.add(new CustomListItem(key + ":", value));
		}
	}

	// Check if the image if present in phone or not, If not redownload the images.
	public void updatePlantImages() {
		// Unlike displayPlantDetails, a missing bitmap hides both the image and the spinner.
		// Because onStart runs after onCreate, the spinner shown during onCreate is hidden again
		// here.
		appHandler.downloadPlantImagesIfNeeded(null, null);

		ImageView plantImg = (ImageView) findViewById(R.id.imgPlantPropertiesPlant);
		ProgressBar progressPlantImage = (ProgressBar) findViewById(R.id.progressBarPlantPropertiesRotate);
		if (selectedPlant.getBmp() != null) {
			progressPlantImage.setVisibility(View.INVISIBLE);
			plantImg.setImageBitmap(selectedPlant.getBmp());
			plantImg.setVisibility(View.VISIBLE);
		} else {
			plantImg.setVisibility(View.INVISIBLE);
			progressPlantImage.setVisibility(View.INVISIBLE);
		}

	}

	private void applyAppearance() {
		// Applies the branding colour to this screen's top panel.
		AppearanceManager.shared().applyToolbarColor(this, R.id.topPanelPlantProperties);
	}
}
