/*
 * Shows the overview screen for the plant selected in ApplicationHandler: name, location and image
 * at the top, then a live view (energy balance blocks or a speedometer) or a yield graph, then a
 * menu of buttons chosen by the plant's devices and privileges. onCreate fills the header and the
 * button menu once. onStart registers the activity as plant state listener and device login error
 * listener, onResume rebuilds the overview and starts the web connection 200 ms later, and onStop
 * removes both listeners and stops the animations. Connection state events are moved to the main
 * thread and shown as progress or error dialogs. The display density and the last created instance
 * are kept in static fields for other classes.
 */
package com.velvebex.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.Consumer;
import com.velvebex.apphandler.Plant;
import com.velvebex.apphandler.PlantDevice;
import com.velvebex.apphandler.PlantProperties;
import com.velvebex.apphandler.User;
import com.velvebex.branding.AppearanceManager;
import com.velvebex.jni.ComStack;
import com.velvebex.jni.listener.PlantStateChangedEvent;
import com.velvebex.jni.listener.PlantStateListener;
import com.velvebex.utilities.AppConstants;
import com.velvebex.utilities.CommonHelper;

import de.telnevio.ui.AppEOLHelper;

/**
 * Deprecation warnings are silenced for APIs used here such as ProgressDialog, getDefaultDisplay
 * and Resources.getColor(int).
 */
@SuppressWarnings("deprecation")
public class PlantOverviewActivity extends AppCompatActivity implements PlantStateListener{

	/**
	 * Set in onCreate; static readers get 0.0f until an instance has been created.
	 */
	private static float densityDisplay = 0.0f;
	/**
	 * Set in onCreate and not cleared in this class, so it keeps pointing at the last created
	 * instance.
	 */
	private static PlantOverviewActivity plantOverviewActivityInstance = null;
	private ApplicationHandler appHandler = null;
	private Handler uiHandler;
	private ProgressDialog progressDialog;
	private ProgressBar prgBar = null;
	/**
	 * First Sunny Home Manager of the plant selected at onCreate, or null when there is no plant
	 * or no such device; it decides which menu buttons are added and is passed to the firmware
	 * check on connection errors.
	 */
	private PlantDevice shm = null;
	private EnergyBalance energyBalance;
	/**
	 * Replaced on every initOverview pass that shows energy balance blocks; stopped in onStop, on
	 * back and before replacement.
	 */
	private EnergyBalanceBlockController blockViewController;
	private Plant selectedPlant = null;
	/**
	 * Posts the delayed web connection start from onResume.
	 */
	private final Handler handler = new Handler();
	/**
	 * Handle returned at registration in onStart; onStop needs this exact object to remove the
	 * listener.
	 */
	private Consumer<PlantDevice> deviceLoginErrorListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Slide in from the right; onBackPressed plays the reverse transition.
		overridePendingTransition( R.anim.right_in , R.anim.left_out );
		appHandler = ApplicationHandler.getInstance();
		// Published before any view work so other classes can reach this instance through
		// getPlantOverviewActivityInstance.
		setPlantOverviewActivity(this);
		selectedPlant = appHandler.getSelectedPlant();

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);

		// Kept statically so getDensityDisplay can serve it without a context.
		setDensityDisplay(metrics.density);

		setContentView(R.layout.plantoverviewactivity);
		// Must follow setContentView because the toolbar is looked up in the inflated layout.
		addToolbar();

		Plant currentPlant = appHandler.getSelectedPlant();
		if(currentPlant!=null) {
			// shm is only assigned here, so the buttons that depend on it reflect the plant
			// selected at creation.
			shm = currentPlant.getFirstSunnyHomeManager();
		}

		// Must be found before displayPlantDetails, which toggles its visibility.
		prgBar =  findViewById(R.id.progressBarPlantOverviewRotate);

		displayPlantDetails();
		// Create a Handler object with reference to the UI thread.
		uiHandler = new Handler();
		// Buttons are appended to the menu layout without clearing it, so this runs once per
		// creation; a second call would add every button again.
		displayPrivileges();
		// apply the custom color on the toolbar in this activity
		AppearanceManager.shared().applyToolbarColor(this, R.id.topPanelPlantOverview);
	}

	/**
	 * More than one plant counts as multi-plant; zero or one plant is single-plant mode. Example:
	 * 2 plants gives true, so the back arrow is shown and logout, privacy policy and imprint are
	 * hidden.
	 */
	private boolean isMultiplantMode() {
		int plantCount = appHandler.getPlantListCount();
		if (plantCount > 1 ) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Plant selectedPlant = appHandler.getSelectedPlant();
		// In single-plant mode logout, privacy policy and imprint are offered from this screen; in
		// multi-plant mode they are hidden.
		boolean showImage = !isMultiplantMode();
		boolean showText = !isMultiplantMode();
		menu.findItem(R.id.menuLogout).setVisible(showImage);
		menu.findItem(R.id.optionShowProvacyPolicy).setVisible(showText);
		menu.findItem(R.id.optionShowImprint).setVisible(showText);
		// Configuration is offered only for plants that pass the same live view test used to build
		// the overview.
		menu.findItem(R.id.menuConfiguration).setVisible(isLiveViewPlant(selectedPlant));
		return true;
	}


	private Toolbar addToolbar() {
		Toolbar toolbar = findViewById(R.id.plantOverviewToolBar);
		toolbar.setTitle("");

		// The arrow is only shown in multi-plant mode; without it there is nothing to tap in
		// single-plant mode.
		if(isMultiplantMode()) {
			toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
		} else {
			//in case of single plant mode remove back button
			toolbar.setNavigationIcon(null);
		}

		toolbar.inflateMenu(R.menu.infomenu);
		// set the overflow menu icon color to white
		toolbar.getOverflowIcon().setColorFilter(ContextCompat.getColor(this, android.R.color.white), PorterDuff.Mode.SRC_ATOP);

		setSupportActionBar(toolbar);
		// Navigation goes through onBackPressed so animations and the web connection are stopped
		// before leaving.
		toolbar.setNavigationOnClickListener(v -> onBackPressed());

		return toolbar;
	}

	@Override
	protected void onStart()
	{
		// Re-read before registering listeners because the selection may have changed while the
		// activity was stopped.
		selectedPlant = appHandler.getSelectedPlant();
		super.onStart();
		// The login error dialog below later reads getCurrentActivity, so ConfigurationActivity is
		// launched from whichever activity is current when OK is tapped.
		appHandler.setForegroundActivityContext(this);
		appHandler.setCurrentActivity(this);
		// The image download may finish later; both of its callbacks refresh the header image.
		updatePlantImages();
		selectedPlant.addPlantListener(this);
		// On a device login error a dialog is shown whose confirmation opens
		// ConfigurationActivity; the returned handle is kept for removal in onStop.
		deviceLoginErrorListener = selectedPlant.addDeviceLoginErrorListener(device -> {
				ApplicationHandler.showSimpleOkDialog(
						this,getResources().getString(R.string.energyBalanceLoginErrorTitle),
						getResources().getString(R.string.energyBalanceLoginError),
						dialog1 -> {
							Intent myIntent = new Intent(appHandler.getCurrentActivity(), ConfigurationActivity.class);
							appHandler.getCurrentActivity().startActivity(myIntent);
						});
			});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Building the overview and starting the web connection are passed as a callback to the
		// promotion dialog helper, so they run when that helper invokes it.
		AppEOLHelper.showEnergyAppPromotionDialog(this, ()->{
			if (energyBalance != null) {
				findViewById(R.id.plantOverview_activity_graphView).setVisibility(View.GONE);
			}
			// Rebuilt on each invocation, which is why initOverview clears its containers before
			// adding views.
			initOverview();

			// The webconnect is started with a small delay.
			handler.postDelayed(() -> {
				startWebConnect((state)->{
				});
			}, 200);
		}, false);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Animations are halted so they do not keep running while the screen is not visible.
		stopEnergyBalanceAnim();
		appHandler.getSelectedPlant().removePlantListener(this);
		// Passes back the handle stored in onStart; a different object would leave the listener
		// registered.
		appHandler.getSelectedPlant().removeDeviceLoginErrorListener(deviceLoginErrorListener);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		/*
		 * Stop logout task if we exit the application
		 */
		LogoutTask.setFetching(false);
	}

	@Override
	public void onBackPressed()
	{
		// Animations stop at once; leaving the screen waits for the web connection to stop.
		stopEnergyBalanceAnim();
		// Navigation happens only inside the stop callback, so the screen is finished after the
		// plant reports the connection as stopped.
		selectedPlant.stopWebConnect((conState)->{
			// Dismisses any progress dialog left over from connecting or disconnecting state
			// events.
			ApplicationHandler.getInstance().forceDismissAnyProgressDialog();
			// Call super.onBackPressed() to follow android back button behavior
			super.onBackPressed();
			// Reverse of the transition played in onCreate.
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			// Finish activity after doing clean-up jobs
			this.finish();
		});
	}

	public boolean onLogoutPressed(MenuItem item){
		// Only a confirmed logout (true) leads to onBackPressed, which then stops the web
		// connection and finishes the screen.
		appHandler.logoutVelveBexAskUser(this, (loggedOut)->{
			if(loggedOut == true){
				onBackPressed();
			}
		});

		// Returning true marks the menu click as handled.
		return true;
	}

	public boolean onImprintPressed(MenuItem item){
		appHandler.showImprint(this);
		return true;
	}

	public boolean onPrivacyPolicyPressed(MenuItem item){
		appHandler.showPrivacyPolicy(this);
		return true;
	}

	public boolean onConfigurationPressed(MenuItem item){
		startActivity(new Intent(this, ConfigurationActivity.class));
		return true;
	}

	/**
	 * A live view plant without an established connection starts it and the plant reports the end
	 * state to onEnd; in every other case a non-null onEnd receives the current connection state
	 * right away.
	 */
	private void startWebConnect(Consumer<Plant.ConState> onEnd) {
		// we should start webconnect only if webconnect is not established
		if(isLiveViewPlant(selectedPlant) && !selectedPlant.isWebConnectionEstablished()){
			selectedPlant.startWebConnect(onEnd);
		} else if(onEnd != null){
			onEnd.accept(selectedPlant.getConnectionState());
		}
	}

	/**
	 * Either controller may still be null, for example before initOverview has run or when the
	 * plant shows the yield graph.
	 */
	private void stopEnergyBalanceAnim() {
		/*
		 * Stop the EnergyBalance animation only if it is created to avoid a null pointer exception.
		 */
		if (energyBalance != null) {
			energyBalance.stop();
		}
		/*
		 * Stop the EnergyBalanceBlockView animation only if it is created to avoid a null pointer exception.
		 */
		if (blockViewController != null) {
			blockViewController.stop();
		}
	}

	private boolean isLiveViewPlant(Plant plant) {
		// All five conditions must hold; if any one fails, for example for a guest user, the
		// screen shows the yield graph and hides the Configuration menu entry.
		return (plant != null
				&& plant.isSunnyHomeManagerAvailable()
				&& plant.isPlantDeviceListGetPresent()
				&& User.getInstance().isGuestUser() == false
				&& plant.isDataRequestIntervallSetToAuto());
	}

	/*
	 * inflates the menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.infomenu, menu);
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Stores the selected plant's object ID under the key plantObjectId.
		savedInstanceState.putString("plantObjectId", appHandler.getSelectedPlant().getObjectID());
	}
	/**
	 * Initialize the overview: energy balance or speedometer for live view plants,
	 * otherwise the yield graph. Also starts loading the total yield.
	 */
	private void initOverview() {

		final TextView yieldTotal = findViewById(R.id.tvPlantOverviewTotalYield);
		final LinearLayout blockView = findViewById(R.id.plantOverview_activity_blockview);
		final LinearLayout energyBalanceView = findViewById(R.id.plantOverview_activity_energybalance);
		final LinearLayout speedometerView = findViewById(R.id.plantOverview_activity_speedometer);
		final LinearLayout graphView = findViewById(R.id.plantOverview_activity_graphView);

		// Used only as a helper for the date, the graph and the total yield; this instance is
		// never started as an activity.
		final YieldActivity yieldActivityHelper = new YieldActivity();
		final String currentDate = yieldActivityHelper.initDate();

		Plant currentPlant = appHandler.getSelectedPlant();
		if (isLiveViewPlant(currentPlant)) {
			graphView.setVisibility(View.GONE);

			// With an external supply meter or a grid feed-in meter present, the block based
			// energy balance is shown; with neither, the speedometer.
			if (currentPlant.isMeterExternalSupplyAvailable() == true
					|| currentPlant.isMeterGridFeedInAvailable() == true) {

				speedometerView.setVisibility(View.GONE);
				energyBalanceView.setVisibility(View.VISIBLE);


				EnergyBalanceBlockNewView blockV = new EnergyBalanceBlockNewView(this);
				// A resume without a stop finds the previous controller still running.
				if (blockViewController != null) {
					blockViewController.stop();
				}
				blockViewController = new EnergyBalanceBlockController(blockV, this);
				energyBalanceView.setBackgroundResource(R.drawable.shape_background_rounded_rectangle);
				RelativeLayout.LayoutParams blockLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				blockLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				blockLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				// Cleared so repeated resumes do not stack block views on top of each other.
				energyBalanceView.removeAllViews();
				RelativeLayout relativeLayout = new RelativeLayout(getApplicationContext());
				relativeLayout.addView(blockV);

				energyBalanceView.addView(relativeLayout, blockLayoutParams);
				// Started only after the block view is attached to the layout.
				blockViewController.start();

				//show yield activity
				addClickHandlerToShowYieldActivity(energyBalanceView);
			} else {
				energyBalanceView.setVisibility(View.GONE);
				speedometerView.setVisibility(View.VISIBLE);
				// Cleared for the same reason as the energy balance container.
				speedometerView.removeAllViews();
				Speedometer speedometer = new Speedometer(this, uiHandler, currentPlant, 1);

				RelativeLayout relativeLayout = new RelativeLayout(getApplicationContext());
				relativeLayout.setGravity(Gravity.CENTER);
				RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				layout.addRule(RelativeLayout.CENTER_IN_PARENT);
				relativeLayout.addView(speedometer, layout);

				RelativeLayout.LayoutParams blockLayoutParams2 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				blockLayoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
				speedometerView.addView(relativeLayout, blockLayoutParams2);

				//show yield activity
				addClickHandlerToShowYieldActivity(speedometerView);
			}
		} else {

			// Plants without live view hide all three live containers, including the block view,
			// and show the graph.
			RelativeLayout graphOverview = findViewById(R.id.graphOverview);
			blockView.setVisibility(View.GONE);
			energyBalanceView.setVisibility(View.GONE);
			speedometerView.setVisibility(View.GONE);
			graphView.setVisibility(View.VISIBLE);
			graphOverview.setClickable(true);
			// Old graph views are removed before the helper loads a new graph into the container.
			graphOverview.removeAllViews();
			yieldActivityHelper.loadGraph(graphOverview);
			final TextView datefield = findViewById(R.id.tvPlantOverviewActivity_dateField);
			datefield.setText(currentDate);

			//show yield activity
			addClickHandlerToShowYieldActivity(graphOverview);
		}

		// Total yield is loaded whichever of the three views was chosen.
		yieldActivityHelper.startYieldTaskTotal(yieldTotal);
	}

	private void addClickHandlerToShowYieldActivity(View layout) {
		//show yieldactivity
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Initializes the date on a fresh helper before the yield screen is opened; the
				// intent is built with the foreground activity context.
				new YieldActivity().initDate();
				Intent i = new Intent(appHandler.getForegroundActivityContext(), YieldActivity.class);
				startActivity(i);
			}
		};

		layout.setOnClickListener(listener);
	}

	private void displayPlantDetails() {
		Plant selectedPlant = appHandler.getSelectedPlant();
		// Nothing is shown when there is no selected plant.
		if (selectedPlant != null) {
			TextView tvPlantname = findViewById(R.id.tvPlatOverviewPlantName);
			tvPlantname.setText(selectedPlant.getPlantName());
			TextView tvPlantlocation = findViewById(R.id.tvPlantOverviewPlantLocation);
			tvPlantlocation.setText(selectedPlant.getPlantLocation());
			ImageView img = findViewById(R.id.imgPlantOverviewPlant);

			// The image is only touched when the plant has an image URL: a loaded bitmap is shown
			// and the spinner hidden, otherwise the spinner stays visible until updatePlantImage
			// finds a bitmap.
			if (!CommonHelper.isBlankOrNull(selectedPlant.getImgUrl())) {
				if ((selectedPlant.getBmp()) != null) {
					img.setImageBitmap(selectedPlant.getBmp());
					img.setVisibility(View.VISIBLE);
					prgBar.setVisibility(View.INVISIBLE);
				} else {
					img.setVisibility(View.INVISIBLE);
					prgBar.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Builds the button menu in fixed order: forecast, live yield, appliances, properties,
	 * profile, logbook; a divider is added before every button except the first. Each button gets
	 * an ID from 201 to 206 that the shared click listener uses to pick the target screen.
	 */
	public void displayPrivileges() {
		View.OnClickListener privListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				if (energyBalance != null) {
					// If energyBalance is started, stop it.
					energyBalance.stop();
				}

				Intent i;

				// These IDs match the ones assigned to the buttons below.
				if (v.getId() == 201) {
					i = new Intent(PlantOverviewActivity.this, PlantPropertiesActivity.class);
					startActivity(i);
				}

				else if (v.getId() == 202) {
					i = new Intent(PlantOverviewActivity.this, PlantProfileActivity.class);
					startActivity(i);
				}

				else if (v.getId() == 204) {
					i = new Intent(PlantOverviewActivity.this, LogbookActivity.class);
					startActivity(i);
				}

				else if (v.getId() == 203) {
					i = new Intent(PlantOverviewActivity.this, PlantForecastActivity.class);
					startActivity(i);
				}

				else if (v.getId() == 205) {
					i = new Intent(PlantOverviewActivity.this, PlantAppliancesActivityNew.class);
					startActivity(i);
				} 

				else if (v.getId() == 206) {
					i = new Intent(PlantOverviewActivity.this, YieldActivity.class);
					// Asks YieldActivity to open with its live data chart.
					i.putExtra("startLiveDataChart", true);
					startActivity(i);
				}

			}
		};

		LinearLayout menuLayout = findViewById(R.id.llPlantOverviewMenu);
		Button b = null;
		// true as long as no button has been added, a divider is only placed between buttons
		boolean noButtonAdded = true;
		Plant selectedPlant = appHandler.getSelectedPlant();
		String plantPropertiesLabel =  getResources().getString(R.string.text_plantproperties);
		String plantProfileLabel = getResources().getString(R.string.text_plantprofile_title);
		String plantLogbookLabel = getResources().getString(R.string.text_logbook_title);
		String plantForecastLabel = getResources().getString(R.string.text_plantforecast_title);
		String plantPowerSocketLabel = getResources().getString(R.string.text_plantappliances_title);
		String yieldViewLabel = getResources().getString(R.string.text_yieldScreen_title_live);

		// Forecast needs a Sunny Home Manager, a non-guest user and a plant country code equal to
		// the DEU or AUT constant; missing properties or a null code skip the button.
		if (shm != null && User.getInstance().isGuestUser() == false) {

			PlantProperties plantProperties = appHandler.getSelectedPlantProperties();
			String countryCode;
			if (plantProperties != null
					&& (countryCode = plantProperties.getCountryCode()) != null
					&& (countryCode.equals(AppConstants.COUNTRY_CODE_DEU) || countryCode.equals(AppConstants.COUNTRY_CODE_AUT))
				)
			{
				b = getPrivilegeButton(R.drawable.weather_new, plantForecastLabel);
				noButtonAdded = false;
				b.setId(203);
				b.setOnClickListener(privListener);
				menuLayout.addView(b);
			}
		}

		// SHM is available
		if (shm != null) {
			// A divider is placed only when an earlier button exists, so the menu never starts
			// with a line.
			if(!noButtonAdded)
			{
				TextView devider = getDeviderLine();
				menuLayout.addView(devider);
			}

			b = getPrivilegeButton(R.drawable.graph_new, yieldViewLabel);
			noButtonAdded = false;
			b.setId(206);
			b.setOnClickListener(privListener);
			menuLayout.addView(b);
		}

		// check SHM is available
		if (shm != null) {
			// Appliances additionally need a non-guest user and an available power socket.
			if (User.getInstance().isGuestUser() == false
					&& selectedPlant.isPowerSocketAvailable() == true) {
				if(!noButtonAdded)
				{
					TextView devider = getDeviderLine();
					menuLayout.addView(devider);
				}

				b = getPrivilegeButton(R.drawable.consumer_new, plantPowerSocketLabel);
				noButtonAdded = false;
				b.setId(205);
				b.setOnClickListener(privListener);
				menuLayout.addView(b);
			}


		}

		if (selectedPlant != null
				&& selectedPlant.isPlantPropertiesPrivilegePresent()) {
			if(!noButtonAdded)
			{
				TextView devider = getDeviderLine();
				menuLayout.addView(devider);
			}
			noButtonAdded = false;
			b = getPrivilegeButton(R.drawable.infoicon_new, plantPropertiesLabel);
			b.setId(201);
			b.setOnClickListener(privListener);
			menuLayout.addView(b);
		}

		// The profile button is always added, with a divider only if a button precedes it.
		if(!noButtonAdded)
		{
			TextView devider = getDeviderLine();
			menuLayout.addView(devider);
		}

		b = getPrivilegeButton(R.drawable.anlagensteckbrief_new, plantProfileLabel);
		b.setId(202);
		b.setOnClickListener(privListener);
		menuLayout.addView(b);

		if (selectedPlant != null
			&& selectedPlant.isPlantLogbookPrivilegePresent())
		{
			// No flag check is needed: the profile button was just added, so a divider always
			// belongs here.
			TextView devider = getDeviderLine();
			menuLayout.addView(devider);

			b = getPrivilegeButton(R.drawable.logbuchicon_new, plantLogbookLabel);
			b.setId(204);
			b.setOnClickListener(privListener);
			menuLayout.addView(b);
		}
	}

	private Button getPrivilegeButton(int ImageId, String text) {

		// getDimension returns pixels, so the size is set with COMPLEX_UNIT_PX to avoid scaling it
		// a second time.
		float fontSize = getResources().getDimension(R.dimen.text_size_subTitle);
		Button b = new Button(getApplicationContext());
		// Removing the transformation method shows the label as given rather than transformed by
		// the button style.
		b.setTransformationMethod(null);
		b.setText(text);
		b.setTextColor(getResources().getColor(R.color.color_black));
		b.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		b.setTypeface(Typeface.DEFAULT);
		b.setCompoundDrawablesWithIntrinsicBounds(ImageId, 0, 0, 0);
		// Drawable padding of 20 and padding of 5 are raw pixel values, not scaled by density.
		b.setCompoundDrawablePadding(20);
		b.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		b.setBackgroundResource(R.drawable.button_background_overview_privileges);
		RelativeLayout.LayoutParams params =
		new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		b.setPadding(5, 5, 5, 5);
		b.setLayoutParams(params);
		return b;
	}

	private TextView getDeviderLine()
	{
		// A full-width view one pixel high with a black background serves as the divider between
		// menu buttons.
		TextView line = new TextView(getApplicationContext());
		line.setBackgroundColor(Color.BLACK);
		line.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 1));
		return line;
	}

	public void updatePlantImages() {

		// Success and failure both refresh the image, since a bitmap may already be available
		// either way.
		appHandler.downloadPlantImagesIfNeeded(plants -> updatePlantImage(), resp -> {
			updatePlantImage();
		});
	}

	private void updatePlantImage() {
		Plant selectedPlant = appHandler.getSelectedPlant();
		ImageView imgViewPlant = findViewById(R.id.imgPlantOverviewPlant);

		// Without a bitmap the spinner and image are left as they are.
		if (selectedPlant.getBmp() != null) {
			prgBar.setVisibility(View.INVISIBLE);
			imgViewPlant.setImageBitmap(selectedPlant.getBmp());
			imgViewPlant.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void OnStateChanged(final PlantStateChangedEvent event) {
		PlantOverviewActivity activity = this;
		ApplicationHandler.executeOnMainThread(() -> {
				switch (event.getConState()) {
					case CONNECTING:
						String message = activity.getString(R.string.energyBalancePlantConnecting);
						appHandler.showProgressDialog(message, activity);
						break;
					case DISCONNECTING:
						String message1 = activity.getString(R.string.energyBalancePlantDisconnecting);
						appHandler.showProgressDialog(message1, activity);
						break;
					case CONNECTED:
						appHandler.showProgressDialog(null, activity);
						break;
					case DISCONNECTED:
						appHandler.showProgressDialog(null, activity);
						final ComStack comstack = ComStack.getInstance();
						if (comstack.getLastConError() != 0) {
							if (AppEOLHelper.checkSHMFirmware(shm)) {
								AppEOLHelper.showEnergyAppPromotionDialog(this, null, true);
							} else {
								ApplicationHandler.showSimpleOkDialog(
										activity,
										"",
										activity.getResources().getString(R.string.energyBalanceTimeout), null);
							}
						}
						break;
					case TIMEOUT:
						appHandler.showProgressDialog(null, activity);
						if (AppEOLHelper.checkSHMFirmware(shm)) {
							AppEOLHelper.showEnergyAppPromotionDialog(this, null, true);
						} else {
							ApplicationHandler.showSimpleOkDialog(
									activity,
									"",
									activity.getResources().getString(R.string.energyBalanceTimeout), null);
						}
						break;
					default:
						appHandler.showProgressDialog(null, activity);
				}
		});
	}

	/**
	 * Returns 0.0f if no instance has been created yet.
	 */
	public static float getDensityDisplay() {
		return densityDisplay;
	}

	private static void setDensityDisplay(float densityDisplay) {
		PlantOverviewActivity.densityDisplay = densityDisplay;
	}

	/**
	 * Returns null before the first onCreate; afterwards the most recently created instance.
	 */
	public static PlantOverviewActivity getPlantOverviewActivityInstance() {
		return plantOverviewActivityInstance;
	}

	private static void setPlantOverviewActivity(PlantOverviewActivity activity) {
		plantOverviewActivityInstance = activity;
	}

}
