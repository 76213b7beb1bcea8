/*
 * Shows the profile of the plant currently selected in the application handler: a header with
 * name, location and image, a list of label/value rows, and an optional HTML description. onCreate
 * registers the activity with the handler, reads the selected plant and its profile, then builds
 * the header, the rows and the description. The row list is handed to
 * PlantProfileDownloadImagesTask, which fills in device bitmaps in the background and then calls
 * updateImages back to redraw. onStart checks the plant image again each time the activity becomes
 * visible.
 */
package com.velvebex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.Plant;
import com.velvebex.apphandler.PlantProfile;
import com.velvebex.apphandler.PlantProfile.CommunicationProduct;
import com.velvebex.apphandler.PlantProfile.Inverter;
import com.velvebex.apphandler.PlantProfile.Module;
import com.velvebex.apphandler.PlantProfile.ProductionDataChannel;
import com.velvebex.apphandler.PlantProfile.Sensor;
import com.velvebex.branding.AppearanceManager;
import com.velvebex.customadapter.PlantProfileDescriptionListItemAdapter;
import com.velvebex.utilities.CommonHelper;

import de.telnevio.ui.AppEOLHelper;

import java.util.ArrayList;
import java.util.List;

public class PlantProfileActivity extends Activity {

	/**
	 * Shared handler taken from the application object; it supplies the selected plant, its
	 * profile and the image downloads.
	 */
	private ApplicationHandler appHandler;
	/**
	 * Backs listAdapter and is the same list instance passed to the image task, so bitmaps the
	 * task sets on these items appear after updateImages.
	 */
	private List<CustomListItem> plantProfileItems = null;
	private PlantProfileDescriptionListItemAdapter listAdapter = null;
	/**
	 * Read once in onCreate; the display and update methods dereference it without a null check,
	 * so a plant must be selected before this activity starts.
	 */
	private Plant selectedPlant = null;
	private PlantProfile plantProfile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Slide in from the right; onBackPressed(View) plays the reverse pair when leaving.
		overridePendingTransition(R.anim.right_in, R.anim.left_out);

		appHandler = ((VelveBexApplication)getApplicationContext()).getAppHandler();
		// Registers this activity as the foreground and current one, so the handler's later work
		// targets this screen.
		appHandler.setForegroundActivityContext(PlantProfileActivity.this);
		appHandler.setCurrentActivity(PlantProfileActivity.this);
	
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plantprofileactivity);

		// Both values must be set before the display calls below, which read them directly.
		selectedPlant = appHandler.getSelectedPlant();
		plantProfile = appHandler.getSelectedPlantProfile();

		displayPlantDetails();
		displayPlantProfileDetails();

		WebView wvDesc = (WebView) findViewById(R.id.tvPlantProfileDesc);
		RelativeLayout desRelLayout = (RelativeLayout) findViewById(R.id.rlPlantPropfileDesc);
		
		String plantProfileDesc = plantProfile.getDescriptionText();
	    String plantProfileDescName = plantProfile.getDescriptionName();
		
		// A blank description hides both the container and the WebView, so no empty box is left on
		// screen.
		if (!CommonHelper.isBlankOrNull(plantProfileDesc)) {
			// The description name becomes the page title and the text becomes the body. Both are
			// inserted as they are, without escaping. Loaded with a base URL, so '#' and '%' in
			// the text are not read as URL syntax.
			String htmlDesc = "<html><head><title>" + plantProfileDescName + "</title></head><body>" + plantProfileDesc
					+ "</body></html>";
			wvDesc.loadDataWithBaseURL(null, htmlDesc, "text/html", "utf-8", null);
			wvDesc.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
			desRelLayout.setVisibility(View.VISIBLE);
			wvDesc.setVisibility(View.VISIBLE);
		} else {
			wvDesc.setVisibility(View.INVISIBLE);
			desRelLayout.setVisibility(View.INVISIBLE);
		}
	
		AppearanceManager.shared().applyToolbarColor(this, R.id.topPanelPlantProfile);
	}

	/**
	 * Finishes the activity and plays the slide-back transition; the View argument is not used, so
	 * passing null is fine.
	 */
	public void onBackPressed(View view) {
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}
	
	@Override
	public void onBackPressed() {
		// The superclass finishes the activity; the following call adds the reverse transition.
		super.onBackPressed();
		onBackPressed(null);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so a plant image that finished downloading while the screen was
		// hidden replaces the spinner.
		updatePlantImages();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, not only the first.
		AppEOLHelper.showEnergyAppPromotionDialog(PlantProfileActivity.this, null, false);
	}

	// Method to display the plant details like name and location.
	private void displayPlantDetails() {
		TextView plantName = (TextView) findViewById(R.id.tvPlantProfilePlantName);
		plantName.setText(selectedPlant.getPlantName());

		TextView plantLocation = (TextView) findViewById(R.id.tvPlantProfilePlantLocation);
		plantLocation.setText(selectedPlant.getPlantLocation());

		ImageView plantImg = (ImageView) findViewById(R.id.imgPlantProfilePlant);
		ProgressBar progressPlantImage = (ProgressBar) findViewById(R.id.progressBarPlantProfileRotate);
		// A null bitmap means the plant image is not loaded yet, so the spinner is shown in its
		// place.
		if (selectedPlant.getBmp() != null) {
			plantImg.setImageBitmap(selectedPlant.getBmp());
			plantImg.setVisibility(View.VISIBLE);
			progressPlantImage.setVisibility(View.INVISIBLE);
		} else {
			plantImg.setVisibility(View.INVISIBLE);
			progressPlantImage.setVisibility(View.VISIBLE);
		}
	}

	// Method to display the Master data, Description data, channel,
	// communication
	// products, inverter and sensor image.
	private void displayPlantProfileDetails() {
		CustomListView lvPlantProfileDescDetails = (CustomListView) findViewById(R.id.lvPlantProfileInfo);
		// Removes the dividers and sets a rounded background as the selector, so rows are drawn
		// without separators.
		lvPlantProfileDescDetails.setDivider(null);
		lvPlantProfileDescDetails.setDividerHeight(0);
		lvPlantProfileDescDetails.setSelector(R.drawable.shape_background_rounded_rectangle);

		// Builds a fresh list and adapter on each call, so rows are never carried over from an
		// earlier build.
		plantProfileItems = new ArrayList<CustomListItem>();
		listAdapter = new PlantProfileDescriptionListItemAdapter(PlantProfileActivity.this, plantProfileItems);

		// Location and carrier need only a non-blank label; a blank value still gives a row.
		if (!CommonHelper.isBlankOrNull(plantProfile.getCityCountryName())) {
			addCustomListItemToList(plantProfileItems, plantProfile.getCityCountryName(),
					plantProfile.getCityCountryText());
		}
		if (!CommonHelper.isBlankOrNull(plantProfile.getCarrierName())) {
			addCustomListItemToList(plantProfileItems, plantProfile.getCarrierName(),
					plantProfile.getCarrierText());
		}
		// The start date needs both a label and a value, unlike the two rows above.
		if (!CommonHelper.isBlankOrNull(plantProfile.getStartDateName())
				&& !CommonHelper.isBlankOrNull(plantProfile.getStartDateText())) {
			addCustomListItemToList(plantProfileItems, plantProfile.getStartDateName(),
					plantProfile.getStartDateText());
		}
		if (!CommonHelper.isBlankOrNull(plantProfile.getPeakPowerName())) {
			// A value already ending in kWp is kept as is; otherwise the unit is appended, e.g.
			// "12.5" with unit "kWp" becomes "12.5 kWp".
			if (plantProfile.getPeakPowerText().endsWith("kWp")) {
				addCustomListItemToList(plantProfileItems, plantProfile.getPeakPowerName(),
						plantProfile.getPeakPowerText());
			} else {
				addCustomListItemToList(plantProfileItems, plantProfile.getPeakPowerName(),
						plantProfile.getPeakPowerText() + " " + plantProfile.getPeakPowerUnit());
			}
		}
		// The call order fixes the row order: channels, modules, alignment and gradient,
		// inverters, communication products, then sensors.
		addProductionDataChannelToList();
		addModulesToList();
		addAlignmentAndGradient();
		addInvertersToList();
		addCommProductsToList();
		addSensorsToList();
		// The adapter is attached only after every row has been added.
		lvPlantProfileDescDetails.setAdapter(listAdapter);
		// for the list item images async call
		new PlantProfileDownloadImagesTask(PlantProfileActivity.this).execute(plantProfileItems);
	}

	private void addAlignmentAndGradient() {
		// Each row needs both a non-blank label and a non-blank value.
		if (!CommonHelper.isBlankOrNull(plantProfile.getModulesAlignmentName()) 
				&& !CommonHelper.isBlankOrNull(plantProfile.getModulesAlignmentText())) {
			addCustomListItemToList(plantProfileItems, plantProfile.getModulesAlignmentName(),
					plantProfile.getModulesAlignmentText());
		}
		if (!CommonHelper.isBlankOrNull(plantProfile.getModulesGradientName()) 
				&& !CommonHelper.isBlankOrNull(plantProfile.getModulesGradientText())) {
			addCustomListItemToList(plantProfileItems, plantProfile.getModulesGradientName(),
					plantProfile.getModulesGradientText());
		}
	}

	private void addSensorsToList() {
		List<Sensor> sensorList = plantProfile.getSensorList();
		// Only index 0 carries the label followed by ":", and later devices get an empty label, so
		// they read as a group. If the first entry has a blank name it is skipped, and then no row
		// carries the label. Example: count 2 and text "X" gives the value "2 X".
		if (!sensorList.isEmpty()) {
			for (int i = 0; i < sensorList.size(); i++) {
				Sensor sensor = sensorList.get(i);
				if (!CommonHelper.isBlankOrNull(sensor.getName())) {
					if (i == 0) {
						plantProfileItems.add(new CustomListItem(sensor.getName() + ":", sensor
								.getDeviceIcon(), sensor.getCount() + " " + sensor.getText()));
					} else {
						plantProfileItems.add(new CustomListItem("", sensor
								.getDeviceIcon(), sensor.getCount() + " " + sensor.getText()));
					}
				}
			}
		}
	}

	private void addCommProductsToList() {
		List<CommunicationProduct> commProductList = plantProfile.getCommProductList();
		// An empty list just skips the loop. Rows follow the same first-row labelling rule as
		// sensors and inverters.
		for (int i = 0; i < commProductList.size(); i++) {
			CommunicationProduct commprod = commProductList.get(i);
			if (i == 0) {
				if (!CommonHelper.isBlankOrNull(commprod.getName())) {
					plantProfileItems.add(new CustomListItem(commprod.getName() + ":", commprod
							.getDeviceIcon(), commprod.getCount() + " " + commprod.getText()));
				}
			} else {
				if (!CommonHelper.isBlankOrNull(commprod.getName())) {
					plantProfileItems.add(new CustomListItem("", commprod
							.getDeviceIcon(), commprod.getCount() + " " + commprod.getText()));
				}
			}
		}
	}

	private void addInvertersToList() {
		List<Inverter> inverterList = plantProfile.getInverterList();
		if (!inverterList.isEmpty()) {
			for (int i = 0; i < inverterList.size(); i++) {

				Inverter inverter = inverterList.get(i);
				// Same grouping as sensors: only index 0 carries the label, and entries with a
				// blank name are left out.
				if(!CommonHelper.isBlankOrNull(inverter.getName())) {
					if (i == 0) {
						plantProfileItems.add(new CustomListItem(inverter.getName() + ":", inverter
								.getDeviceIcon(), inverter.getCount() + " " + inverter.getText()));
					} else {
						plantProfileItems.add(new CustomListItem("", inverter
								.getDeviceIcon(), inverter.getCount() + " " + inverter.getText()));
					}
				}
			}
		}
	}

	private void addProductionDataChannelToList() {
		List<ProductionDataChannel> prodDataChannelList = plantProfile.getProdDataChannelList();
		if (!prodDataChannelList.isEmpty()) {
			for (int i = 0; i < prodDataChannelList.size(); i++) {
				ProductionDataChannel prodDataChannel = prodDataChannelList.get(i);
				// Null channels and channels with a blank name are skipped; each remaining channel
				// gets its own row with no icon.
				if (prodDataChannel != null && !CommonHelper.isBlankOrNull(prodDataChannel.getName())) {
					addCustomListItemToList(plantProfileItems, prodDataChannel.getName(), prodDataChannel.getText());
				}
			}
		}
	}

	private void addModulesToList() {

		List<Module> moduleList = plantProfile.getModuleList();
		// All modules are combined into one row labelled with the translated modules text. An
		// empty list adds no row, and a blank label makes the helper drop it.
		if (!moduleList.isEmpty()) {

			StringBuilder sb = new StringBuilder();
			
			boolean isFirst = true;
			
			// One line per module: "<count> x <name>"
			for (Module module : moduleList) {
				
				// The line break comes before every entry except the first. Example: modules (20,
				// A) and (10, B) give "20 x A\n10 x B".
				String s = String.format("%s%s x %s",
						isFirst ? "" : "\n",
						module.getCount(),
						module.getName());
				
				sb.append(s);
				isFirst = false;
			}
			addCustomListItemToList(plantProfileItems, plantProfile.getModulesTextTranslation(),
					sb.toString());
		}
	}

	// Method to display the images asynchronously
	public void updateImages() {
		// Called by PlantProfileDownloadImagesTask once its downloads are done; the rows were
		// changed in place, so notifying the adapter is enough to redraw them.
		listAdapter.notifyDataSetChanged();
	}
	
	private void addCustomListItemToList(List<CustomListItem> list, String key, String value) {
		// Rows with a blank label are dropped, while a null or blank value is still added. Rows
		// built here have a null second argument, meaning no icon.
		if (list != null && !CommonHelper.isBlankOrNull(key)) {
			list.add(new CustomListItem(key + ":", null, value));
		}
	}
	
	// Check if the image if present in phone or not, If not redownload the images.
	public void updatePlantImages() {
		// Asks the handler to fetch the plant images if they are missing, then shows the bitmap if
		// it is now present. When it is still null the views are left unchanged, so the spinner
		// from displayPlantDetails stays visible.
		appHandler.downloadPlantImagesIfNeeded(null, null);
		ImageView plantImg = (ImageView) findViewById(R.id.imgPlantProfilePlant);
		ProgressBar progressPlantImage = (ProgressBar) findViewById(R.id.progressBarPlantProfileRotate);
		if (selectedPlant.getBmp() != null) {
			progressPlantImage.setVisibility(View.INVISIBLE);
			plantImg.setImageBitmap(selectedPlant.getBmp());
			plantImg.setVisibility(View.VISIBLE);
		}
	}
}
