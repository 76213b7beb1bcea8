/*
 * Shows the selected plant's name, location and image, along with a forecast that a background
 * thread reloads every REFRESH_DELAY milliseconds. onCreate fetches the forecast from the service
 * if the plant has none yet. Without a forecast, it shows an error dialog and closes the screen.
 * Otherwise UpdateThread loops: it shows the loading view, calls doUpdate on the forecast, clears
 * the item layout on the UI thread and starts a PlantForecastItemTask. finish() cancels the latest
 * task and stops the loop.
 */
package com.velvebex.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.Plant;
import com.velvebex.branding.AppearanceManager;
import com.velvebex.branding.BrandedActivity;
import com.velvebex.requestresponse.PlantForecastServiceImpl;
import com.velvebex.utilities.AppException;
import com.velvebex.utilities.CommonHelper;

import de.telnevio.Tools;
import de.telnevio.ui.AppEOLHelper;

/**
 * This activity displays the details of plant forecast. The forecast is reloaded automatically from server every REFRESH_DELAY milliseconds.
 */


public class PlantForecastActivity extends BrandedActivity{

	/**
	 * 450000 ms is 7.5 minutes between reloads.
	 */
	private static final int REFRESH_DELAY = 450000;
	
	private ApplicationHandler appHandler;
	private Plant selectedPlant = null;
	
	private Handler handler;
	private UpdateThread updateThread;
	/**
	 * Holds only the most recently started task, which is the one finish() cancels.
	 */
	private AsyncTask<Void, ProgressItem, Void> forecastItemTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		appHandler = ApplicationHandler.getInstance();
		handler = new Handler();
		
		this.selectedPlant = appHandler.getSelectedPlant();
		
		setContentView(R.layout.plantforecastactivity);
		
		displayPlantDetails();
		
		// The forecast is requested synchronously inside onCreate. On AppException it stays null,
		// and the else branch below then closes the screen.
		if(this.selectedPlant.getPlantforecast() == null){
			
			PlantForecastServiceImpl plantForecastService = new PlantForecastServiceImpl(appHandler);
			
			try {
				// forecast response retriever for selected plant is initialised
				this.selectedPlant.setPlantForecast(plantForecastService.getPlantForecast(this.selectedPlant.getObjectID()));
			} catch (AppException e) {
				e.printStackTrace();
			}

		}

		if (this.selectedPlant.getPlantforecast() != null) {
			float maximumPeak = (float) this.selectedPlant.getPeakPowerInWatt();

			updateThread = new UpdateThread(maximumPeak);
			updateThread.start();
		} else {
			// The dialog uses the plant overview activity as its context, and this activity is
			// finished right after showing it.
			CustomDialog customDialog = new CustomDialog(
					PlantOverviewActivity.getPlantOverviewActivityInstance(), R.string.text_filter_error,
					R.string.no_forecast_data);

			customDialog.show();

			finish();

		}
		
		applyAppearance();
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		appHandler.setForegroundActivityContext(this);
		appHandler.setCurrentActivity(this);
		
		// Runs on every start, so a plant image that arrives later is picked up when the user
		// returns to this screen.
		updatePlantImages();
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppEOLHelper.showEnergyAppPromotionDialog(this, null, false);
	}
	
	/**
	 * Closes the screen with the back transition
	 * @param view
	 */
	public void onBackPressed(View view) { 	
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.right_out); 
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		onBackPressed(null);
	}

	@Override
	public void finish() {
		super.finish();

		if (this.forecastItemTask != null) {
			// Passing true allows the running task to be interrupted.
			this.forecastItemTask.cancel(true);
		}

		if (this.updateThread != null) {
			// The loop checks its flag only at the top of each pass, so a thread that is waiting
			// finishes its current wait first.
			this.updateThread.stopThread();
		}
	}

	/**
	 * Displaying the plant details
	 */
	private void displayPlantDetails(){
		((TextView)findViewById(R.id.tvPlatForecastPlantName)).setText(this.selectedPlant.getPlantName());
		((TextView)findViewById(R.id.tvPlantForecastPlantLocation)).setText(this.selectedPlant.getPlantLocation());
	
		ImageView image = (ImageView) findViewById(R.id.imgPlantForecastPlant);
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBarPlantForecastRotate);

		// The image area changes only when the plant has an image URL: the bitmap is shown if it
		// is present, otherwise the spinner is shown.
		if (CommonHelper.isBlankOrNull(this.selectedPlant.getImgUrl()) == false) {
			if (this.selectedPlant.getBmp() != null) {
				image.setImageBitmap(this.selectedPlant.getBmp());
				image.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
			} else {
				image.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.VISIBLE);
			}			
		}
	}
	
	/**
	 * Downloads the plant images if needed and refreshes the screen
	 */
	public void updatePlantImages() {
		appHandler.downloadPlantImagesIfNeeded(null, null);

		ImageView image = (ImageView) findViewById(R.id.imgPlantForecastPlant);
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBarPlantForecastRotate);

		if (CommonHelper.isBlankOrNull(this.selectedPlant.getImgUrl()) == false) {
			// If the bitmap is still missing, the spinner set by displayPlantDetails stays
			// visible.
			if (this.selectedPlant.getBmp() != null) {
				progressBar.setVisibility(View.INVISIBLE);
				image.setImageBitmap(this.selectedPlant.getBmp());
				image.setVisibility(View.VISIBLE);
			}
		} else {
			// Without an image URL, both the image and the spinner are hidden.
			image.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}

	}
	
	/**
	 * Updates the forecast views dynamically on the provided layout
	 * 
	 */
	class UpdateThread extends Thread {

		private float max;
		private boolean runThread = true;

		public UpdateThread(float maxValue) {
			this.setName("ForecastUpdateThread");
			this.max = maxValue;
		}

		public void run() {

			while (this.runThread == true) {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						findViewById(R.id.rlPlantForecastLoading).setVisibility(View.VISIBLE);
					}
				});

				// The forecast is updated on this background thread. Only the view changes are
				// posted to the UI thread.
				selectedPlant.getPlantforecast().doUpdate(appHandler);

				// handler was created on the main thread in onCreate, so this post runs on the UI
				// thread, just like runOnUiThread above.
				handler.post(new Runnable() {

					@Override
					public void run() {
						((LinearLayout) findViewById(R.id.layoutForecastItems)).removeAllViews();
					}
				});

				PlantForecastItemTask forecastItemTask = new PlantForecastItemTask(
						selectedPlant.getPlantforecast(), PlantForecastActivity.this,
						this.max);
				// The field is replaced on each pass, so finish() can reach only the latest task.
				PlantForecastActivity.this.forecastItemTask = forecastItemTask.execute();

				// refresh again after REFRESH_DELAY
				Tools.sleep(REFRESH_DELAY);

			}
		}

		public void stopThread() {
			this.runThread = false;
		}
	}
	
	
	private void applyAppearance() {
        AppearanceManager.shared().applyToolbarColor(this, R.id.topPanelPlantForecast);
    }
}
