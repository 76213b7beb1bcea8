/*
 * Draws the energy-flow panel of the selected plant and keeps it current. The constructor decodes
 * bitmaps and nests an animation area inside this layout, leaving room for a legend table in
 * landscape. start() then fills that area with a background image, three value texts and an
 * optional battery image, registers for DataObserver events and creates three controller threads.
 * Each thread loops, posting to uiHandler a dot that fades in, swings along an arc around the
 * background's center and fades out, with more dots the larger its flow is relative to peak power.
 * Balance events re-bucket the dots and rewrite the texts, battery value events swap the battery
 * image, and battery state events run stop() then start() to rebuild.
 */
package com.velvebex.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.Plant;
import com.velvebex.utilities.AppConstants;
import com.velvebex.utilities.CommonHelper;
import com.velvebex.utilities.CommonHelper.CalculateItem;
import com.velvebex.utilities.observer.DataObserver;
import com.velvebex.utilities.observer.event.EnergyBalanceValueChangedEvent;
import com.velvebex.utilities.observer.event.EnergyStorageStateChangedEvent;
import com.velvebex.utilities.observer.event.EnergyStorageValueChangedEvent;
import com.velvebex.utilities.observer.listener.EnergyBalanceValueChangedListener;
import com.velvebex.utilities.observer.listener.EnergyStorageStateChangedListener;
import com.velvebex.utilities.observer.listener.EnergyStorageValueChangedListener;

/**
 * Listens for three DataObserver event kinds, but only between start() and stop(). Every view
 * change made from a callback goes through uiHandler, either directly or through setStorageValues,
 * which posts as well.
 */
public class EnergyBalance extends RelativeLayout implements EnergyBalanceValueChangedListener, EnergyStorageStateChangedListener, 
                                                              						EnergyStorageValueChangedListener {
	/**
	 * Center of ivBackground in animationLayout coordinates, filled lazily by
	 * getCenterOfBackgroundImage. A zero x or y is read by the dot controllers as not measured
	 * yet, and they retry until both are non-zero. It is package-private and shared with the three
	 * controller threads.
	 */
	PointF backgroundImageCenter = new PointF();
	private Bitmap bmpBackground;	
	private RelativeLayout animationLayout;                  
	private ImageView ivBackground;		
	private ImageView ivStorage;	
		
	/**
	 * Horizontal distance from the background center at which dots start, which is the radius of
	 * their arc. The vertical one is only ever set to zero, so dots start level with the center;
	 * both are set only in getCenterOfBackgroundImage.
	 */
	private int xAnimationAdjustment;
	private int yAnimationAdjustment;
			
	/**
	 * One controller per flow. start() flags any existing instance to stop and creates a new one,
	 * since a Java Thread object can be started only once.
	 */
	private GridOutThreadController gridOutThreadController;
	private GridInThreadController gridInThreadController;
	private SelfConsumptionThreadController selfConsumptionThreadController;
	
	private Activity activity;
	private Handler uiHandler;
	private ApplicationHandler appHandler;
	/**
	 * Configuration.ORIENTATION_* value fixed at construction. It picks the background bitmap and
	 * the layout nesting, and decides whether the battery charge appears under the battery image
	 * (portrait) or in legend rows (landscape).
	 */
	private int orientation;
	
	private LinearLayout animParent;
	private TableLayout legendLayout;	
	private TextView tvGridOut;
	private TextView tvGridIn;
	private TextView tvSelfConsumption;
	private TextView tvStorageState;
	
	/**
	 * Set by setLegendLayout. start() uses it to build the landscape legend only once per
	 * instance, unless storage rows have to be added later.
	 */
	private boolean isLegendLayoutSet = false;
	
    private Bitmap bmpStorage_unknown;
    private Bitmap bmpStorage_load;
    private Bitmap bmpStorage_unload;
    private Bitmap bmpStorage_percent_0;
    private Bitmap bmpStorage_percent_20;
    private Bitmap bmpStorage_percent_40;
    private Bitmap bmpStorage_percent_60;
    private Bitmap bmpStorage_percent_80;
    private Bitmap bmpStorage_percent_100;
	
	/**
	 * Text colors for legend and value texts: the dark one for available values, the light one for
	 * missing data or for NaN values shown as "---".
	 */
	int defaultTextColor = Color.DKGRAY;
	int hiddenTextColor = Color.LTGRAY;

	//
	// ViewIds
	//
	private static final int RL_ANIMATIONLAYOUT_ID = 0;
	
	/**
	 * Fixed view ids let RelativeLayout rules refer to sibling views and let findViewById find
	 * views later. Every lookup searches the whole hierarchy under this layout, so legend ids and
	 * animation ids must all stay distinct.
	 */
	private static final int IV_BACKGROUND_IMAGE_ID = 2;
		
    private static final int TV_GRIDOUT_VALUE = 3;
    private static final int TV_GRIDIN_VALUE = 4;
    private static final int TV_CONSUMPTION_VALUE = 5;
    
    private static final int TV_LEGEND_GRIDOUT_VALUE = 6;
    private static final int TV_LEGEND_GRIDIN_VALUE = 7;
    private static final int TV_LEGEND_SELFCONSUMPTION_VALUE = 8;
    private static final int TV_LEGEND_CONSUMPTION_VALUE = 9;
    private static final int TV_LEGEND_PVCREATION_VALUE = 10;
    private static final int TV_LEGEND_PERCENT_VALUE = 11;
    private static final int TV_STORAGE_PERCENT_VALUE = 12;
    private static final int TV_LEGEND_STORAGE_STATE_VALUE = 13;
    private static final int TV_LEGEND_STORAGE_LOAD_VALUE = 14;
    private static final int TV_LOADING_TEXT = 15;
    private static final int TV_GRAPHIC_STORAGE = 16;
    private static final int PB_LOADING = 21;      
    
    private static final int TV_LEGEND_STORAGE_LOAD_HEAD = 22;
    private static final int TV_LEGEND_GRIDOUT_HEAD = 23;
    private static final int TV_LEGEND_GRIDIN_HEAD = 24;
    private static final int TV_LEGEND_SELFCONSUMPTION_HEAD = 25;
    private static final int TV_LEGEND_PVCREATION_HEAD = 26;
    private static final int TV_LEGEND_PERCENT_HEAD = 27;
    private static final int TV_LEGEND_CONSUMPTION_HEAD = 28;
    private static final int TV_LEGEND_STORAGE_STATE_HEAD = 29;    
    
	//
	// Contructors
	//
	public EnergyBalance(Activity activity, Handler uiHandler, int orientation) {
		// Views here and below are built on the application context. Legend head strings come from
		// the activity or from the current activity of ApplicationHandler.
		super(activity.getApplicationContext());
		
		this.activity = activity;
		this.uiHandler = uiHandler;			 
		this.orientation = orientation;
		
		// Singleton that supplies the selected Plant. Plant values are read anew on each refresh
		// rather than cached in this class.
		appHandler = ApplicationHandler.getInstance();
		
		animationLayout = new RelativeLayout(activity.getApplicationContext());
		animationLayout.setId(RL_ANIMATIONLAYOUT_ID);
												
		legendLayout = new TableLayout(activity.getApplicationContext());
		
		// Init battery image bitmaps
		
		bmpStorage_load = BitmapFactory.decodeResource(getResources(), R.drawable.battery_loading);
		// All battery bitmaps are decoded once here; setStorageValues only picks among them and
		// never decodes.
		bmpStorage_percent_0 = BitmapFactory.decodeResource(getResources(), R.drawable.battery_percent_0);
		bmpStorage_percent_20 = BitmapFactory.decodeResource(getResources(), R.drawable.battery_percent_20);
		bmpStorage_percent_40 = BitmapFactory.decodeResource(getResources(), R.drawable.battery_percent_40);
		bmpStorage_percent_60 = BitmapFactory.decodeResource(getResources(), R.drawable.battery_percent_60);
		bmpStorage_percent_80 = BitmapFactory.decodeResource(getResources(), R.drawable.battery_percent_80);
		bmpStorage_percent_100 = BitmapFactory.decodeResource(getResources(), R.drawable.battery_percent_100);
		bmpStorage_unknown = BitmapFactory.decodeResource(getResources(), R.drawable.battery_unknown);
		bmpStorage_unload = BitmapFactory.decodeResource(getResources(), R.drawable.battery_unloading);
	
		new Paint().setTypeface(Typeface.DEFAULT_BOLD);		
		
		// animParent fills this layout and centers its children. It holds the animation area and,
		// in landscape, the legend beside it.
		animParent = new LinearLayout(activity.getApplicationContext());
		animParent.setOrientation(LinearLayout.HORIZONTAL);		
		animParent.setGravity(Gravity.CENTER);
		LayoutParams lpLinear = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);	
		addView(animParent, lpLinear);
		
		// Portrait puts animationLayout straight into animParent, whose center gravity keeps it
		// centered. Landscape wraps it in a weight-1 RelativeLayout, so the legend added later by
		// setLegendLayout, also at weight 1, gets the other half of the width.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			bmpBackground = BitmapFactory.decodeResource(getResources(), R.drawable.energy_flux_background);
			
			LayoutParams lpAnimationLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
			lpAnimationLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);	
			animParent.addView(animationLayout, lpAnimationLayoutParams);
		} else {	
			bmpBackground = BitmapFactory.decodeResource(getResources(), R.drawable.energy_flux_background_landscape);
		
			// layout for animation and center
			LinearLayout.LayoutParams lpRelative = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);		
			// ensure that animation will be aligned center
			LayoutParams lpAnimationLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
			lpAnimationLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);			
			
			// Container used only in landscape, so that animationLayout can be centered within its
			// half through CENTER_IN_PARENT.
			RelativeLayout relativeLayoutCenter = new RelativeLayout(activity.getApplicationContext());							
			animParent.addView(relativeLayoutCenter, lpRelative);				
			
			relativeLayoutCenter.addView(animationLayout, lpAnimationLayoutParams);		
		}
	}

	//
	// Local private methods
	//
	private void setBackgroundimage() {
		// Background graphic at the center of the dot arcs. Its rules place it below the feed-in
		// text and right of the self-consumption text, and those texts in turn align to it by
		// IV_BACKGROUND_IMAGE_ID. RelativeLayout resolves these id rules among siblings at layout
		// time, so every one of these views must be a child of animationLayout.
		ivBackground = new ImageView(activity.getApplicationContext());
		ivBackground.setImageBitmap(bmpBackground);
		ivBackground.setId(IV_BACKGROUND_IMAGE_ID);
		ivBackground.setVisibility(View.VISIBLE);
		LayoutParams lpImage = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpImage.addRule(RelativeLayout.BELOW, TV_GRIDOUT_VALUE);
		lpImage.addRule(RelativeLayout.RIGHT_OF, TV_CONSUMPTION_VALUE);
		animationLayout.addView(ivBackground, lpImage);
	}	
	
	/**
	 * Read anew on each call from the selected plant. The three value texts start INVISIBLE when
	 * it is false, and OnEnergyBalanceValueChanged updates views only while it is true.
	 */
	private boolean isConnected() {
		return appHandler.getSelectedPlant().isWebConnectionEstablished();
	}
					
	private void setInitStorageState() {
		// Called by start() only when the plant reports a storage; setStorageValues relies on the
		// ivStorage created here. The image starts as the unknown-state battery.
		ivStorage = new ImageView(activity.getApplicationContext());
		ivStorage.setImageBitmap(bmpStorage_unknown);
		// The battery image takes the TV_STORAGE_PERCENT_VALUE id, and the portrait charge text
		// below anchors to it through that id.
		ivStorage.setId(TV_STORAGE_PERCENT_VALUE);			
		LayoutParams lpImageStorage = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
		lpImageStorage.addRule(RelativeLayout.BELOW, IV_BACKGROUND_IMAGE_ID);
		lpImageStorage.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lpImageStorage.setMargins(0, 10, 0, 0);
		animationLayout.addView(ivStorage, lpImageStorage);						
		
        // Only portrait shows the charge percentage under the battery. Landscape shows it in the
        // legend row TV_LEGEND_STORAGE_STATE_VALUE instead.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
        	// add battery current -> charge state to GUI
			tvStorageState = new TextView(activity.getApplicationContext());
			tvStorageState.setId(TV_GRAPHIC_STORAGE);
			tvStorageState.setTypeface(Typeface.DEFAULT_BOLD);															
			tvStorageState.setTextColor(Color.BLACK);				

			LayoutParams lpTVStorageState = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
			lpTVStorageState.addRule(RelativeLayout.BELOW, TV_STORAGE_PERCENT_VALUE);
			lpTVStorageState.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			animationLayout.addView(tvStorageState, lpTVStorageState);
        }		                
	}
		
	/**
	 * Picks a battery bitmap on the calling thread and posts every view change to uiHandler.
	 * Direction wins over charge level: a positive discharge comes first, then a positive charge,
	 * and only when neither holds does batCharge choose a level image. NaN in all three keeps the
	 * unknown image. It needs ivStorage from setInitStorageState and, in landscape, the storage
	 * legend rows from setLegendLayout.
	 */
	public void setStorageValues(float batLoading, float batUnloading, final float batCharge) {
		Bitmap storageStateBitmap = bmpStorage_unknown;
		
		// check battery current -> discharging / charging
		if (!Float.isNaN(batUnloading) && batUnloading > 0) {
			// is still discharging
			storageStateBitmap = bmpStorage_unload;
		} else {
			if (!Float.isNaN(batLoading) && batLoading > 0) {
				// is still charging
				storageStateBitmap = bmpStorage_load;					
			} else {
				// Level buckets use strict lower bounds. A charge of 65 gives the 80 image,
				// exactly 80 also gives the 80 image, 81 gives 100, and 5 or below (negatives
				// included) gives the 0 image.
				if (!Float.isNaN(batCharge)) {
					if (batCharge > 80) {
						storageStateBitmap = bmpStorage_percent_100;
					} else if (batCharge > 60) {
						storageStateBitmap = bmpStorage_percent_80;
					} else if (batCharge > 40) { 
						storageStateBitmap = bmpStorage_percent_60;
					} else if (batCharge > 20) { 
						storageStateBitmap = bmpStorage_percent_40;
					} else if (batCharge > 5) { 
						storageStateBitmap = bmpStorage_percent_20;
					} else {
						storageStateBitmap = bmpStorage_percent_0;
					}						
				}
			}
		}
		
		// Copied into a final local so the anonymous Runnable can capture it.
		final Bitmap bmpShow = storageStateBitmap;
		uiHandler.post(new Runnable() {
			public void run() {					
				ivStorage.setImageBitmap(bmpShow);	
	            
				// The percentage is cast to int, so 64.9 shows as "64 %". A NaN charge hides the
				// text instead of showing a number.
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
		            // check for battery charge state and display text if is in portrait mode
					if (!Float.isNaN(batCharge)) {
						tvStorageState.setText(Integer.toString((int) batCharge) + " %");
						tvStorageState.setVisibility(TextView.VISIBLE);
					} else {
						tvStorageState.setVisibility(TextView.INVISIBLE);
					}
				} else {					
					// update legend
					if (!Float.isNaN(batCharge)) {
						((TextView)findViewById(TV_LEGEND_STORAGE_STATE_VALUE)).setText(Integer.toString((int) batCharge) + " %");
						((TextView)findViewById(TV_LEGEND_STORAGE_STATE_VALUE)).setVisibility(TextView.VISIBLE);
					} else {
						((TextView)findViewById(TV_LEGEND_STORAGE_STATE_VALUE)).setVisibility(TextView.INVISIBLE);
					}					
					
					// The head text switches between the discharging and charging labels, so one
					// legend row serves both directions. The watt value is truncated to int, so
					// 1234.7 shows as "1234 W".
					if (!Float.isNaN(batUnloading) && batUnloading > 0) {
						
						// is still discharging
						((TextView)findViewById(TV_LEGEND_STORAGE_LOAD_HEAD)).setText(appHandler.getCurrentActivity().getString(R.string.text_yieldScreen_legend_batteryDischarging));
								
						((TextView)findViewById(TV_LEGEND_STORAGE_LOAD_VALUE)).setText(Integer.toString((int) batUnloading) + " W");
						((TextView)findViewById(TV_LEGEND_STORAGE_LOAD_VALUE)).setVisibility(TextView.VISIBLE);						
					} else {
						if (!Float.isNaN(batLoading) && batLoading > 0) {
							// is still charging
							((TextView)findViewById(TV_LEGEND_STORAGE_LOAD_HEAD)).setText(appHandler.getCurrentActivity().getString(R.string.text_yieldScreen_legend_batteryCharging));									
														
							((TextView)findViewById(TV_LEGEND_STORAGE_LOAD_VALUE)).setText(Integer.toString((int) batLoading) + " W");
							((TextView)findViewById(TV_LEGEND_STORAGE_LOAD_VALUE)).setVisibility(TextView.VISIBLE);
						} else {
			            	// Reached when neither flow is positive. If either value is exactly
			            	// zero, for instance 0 and NaN, the row shows "0 W"; otherwise, such
			            	// as both NaN or both negative, the value is hidden.
			            	if (batUnloading == 0 || batLoading == 0) {
			            		// display 0 W if neither charging nor discharging
			            		((TextView)findViewById(TV_LEGEND_STORAGE_LOAD_VALUE)).setText("0 W");
			            		((TextView)findViewById(TV_LEGEND_STORAGE_LOAD_VALUE)).setVisibility(TextView.VISIBLE);			            		
			            	} else {
			            		((TextView)findViewById(TV_LEGEND_STORAGE_LOAD_VALUE)).setVisibility(TextView.INVISIBLE);
			            	}
						}
					}					
				}
			}
		});

	}
	
	// used to get center point after the view is already placed
	public void getCenterOfBackgroundImage() {
		// Must run after layout has placed ivBackground; before that getLeft and getWidth are 0
		// and the center stays zero. The controllers call it whenever a center coordinate is still
		// zero. Example: left 20 and width 400 give x = 220, and DOT_ANIMATION_ADJUSTMENT applied
		// to the half width 200, rounded, becomes the dot radius. Integer division drops the half
		// pixel of an odd width, so 401 gives 200.
		backgroundImageCenter.x = ivBackground.getLeft() + ivBackground.getWidth() / 2;
		xAnimationAdjustment = Math.round(ivBackground.getWidth() / 2 * AppConstants.DOT_ANIMATION_ADJUSTMENT);
		backgroundImageCenter.y = ivBackground.getTop() + ivBackground.getHeight() / 2;
		// Dots start on the center's horizontal line, so the pivot handed to RotateAnimation is
		// offset only in x.
		yAnimationAdjustment = 0;
	}
		
	/**
	 * True between start() and stop(). It keeps a second start() from adding listeners and threads
	 * twice.
	 */
	private boolean areControllerStarted = false;
	
	/**
	 * Builds the animation views, subscribes to DataObserver and creates fresh controllers, and
	 * does nothing when already started. A thread starts only if its first dot count is above
	 * zero; otherwise the first recalculation that finds a non-zero count starts it.
	 */
	public void start() {		
		if (!areControllerStarted) {
			areControllerStarted = true;
			// Clearing the children first lets stop() followed by start() rebuild the area from
			// scratch without duplicate ids.
			animationLayout.removeAllViews();					

			setBackgroundimage();
			
			setTextViewGridOut();				
			setTextViewGridIn();						
			setTextViewSelfConsumption();

			// Storage views are added only when the plant currently reports a storage. A storage
			// state event runs stop() and start(), which evaluates this check again.
			if (appHandler.getSelectedPlant().isEnergyStorageAvailable()) {
				setInitStorageState();
			}

			// add event handler
			DataObserver.getInstance().addEnergyBalanceValueChangedListener(this);
			// Listeners are added after the views exist, since their posted work writes to
			// tvGridIn and the other value texts built above.
			DataObserver.getInstance().addEnergyStorageStateChangedListener(this);
			DataObserver.getInstance().addEnergyStorageValueChangedListener(this);			
						
			// The old controller is flagged to end before being replaced. It leaves its loop once
			// its current wait ends and it rechecks the flag.
			if (gridOutThreadController != null) {
				gridOutThreadController.stopThread();
			}		
			gridOutThreadController = new GridOutThreadController(uiHandler);
	
			if (gridInThreadController != null) {
				gridInThreadController.stopThread();
			}
			
			gridInThreadController = new GridInThreadController(uiHandler);
			
			if (selfConsumptionThreadController != null) {
				selfConsumptionThreadController.stopThread();
			}		
			
			selfConsumptionThreadController = new SelfConsumptionThreadController(uiHandler);			
			
			// Looked up before the legend logic. A view with this id exists only when
			// setInitStorageState ran in portrait, the one place that adds it.
			View graphicStorage = findViewById(TV_GRAPHIC_STORAGE);
			boolean isStorageAvailable = appHandler.getSelectedPlant().isEnergyStorageAvailable();
			int tvSetVisibility = TextView.VISIBLE;

			// The legend is built on the first landscape start, and built again when storage has
			// come up since and its rows are missing. Otherwise a stop and start pair keeps the
			// existing rows and animParent gets no second legend.
			if (orientation == Configuration.ORIENTATION_LANDSCAPE && (!isLegendLayoutSet
					|| isStorageAvailable && legendLayout.findViewById(TV_LEGEND_STORAGE_STATE_VALUE) == null)) {
				// Clearing the rows and detaching legendLayout before setLegendLayout keeps one
				// copy of each row id and one legend inside animParent.
				legendLayout.removeAllViews();
				animParent.removeView(legendLayout);
				setLegendLayout();
				// tvSetVisibility becomes GONE only when the legend was built here. It is applied
				// below only if a view with TV_GRAPHIC_STORAGE was found.
				tvSetVisibility = TextView.GONE; 
			}
			
			if (isStorageAvailable && graphicStorage != null) {				
				graphicStorage.setVisibility(tvSetVisibility);
			}			
		}
	}
	
	/** stop threads and remove eventhandler */
	public void stop() {
		// Clears the start flag first so that a later start() rebuilds. The threads are only
		// flagged: one sitting in wait() ends after its current interval, and a dot already posted
		// still runs its animation and removes itself.
		areControllerStarted = false;
		if (gridOutThreadController != null) {
			gridOutThreadController.stopThread();
		}
														
		if (gridInThreadController != null) {
			gridInThreadController.stopThread();
		}
		
		if (selfConsumptionThreadController != null) {
			selfConsumptionThreadController.stopThread();
		}				
	
		// remove event handler
	    DataObserver.getInstance().removeEnergyBalanceValueChangedListener(this);
	    DataObserver.getInstance().removeEnergyStorageStateChangedListener(this);
	    DataObserver.getInstance().removeEnergyStorageValueChangedListener(this);	    
	}	
	
	private void setTextViewGridOut() {			
		// Feed-in value text, centered at the top of animationLayout; the background's BELOW rule
		// refers to its id.
		tvGridOut = new TextView(activity.getApplicationContext());
		
		LayoutParams lpTextView = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
		lpTextView.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lpTextView.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);						

		tvGridOut.setId(TV_GRIDOUT_VALUE);
		tvGridOut.setTypeface(Typeface.DEFAULT_BOLD);															
		tvGridOut.setTextColor(Color.BLACK);
		animationLayout.addView(tvGridOut, lpTextView);	
		
		// INVISIBLE rather than GONE keeps the text laid out, so the background keeps its place
		// below it until a balance event with a live connection shows it.
		if (!isConnected()) {
			tvGridOut.setVisibility(TextView.INVISIBLE);
		}
	}

	private void setTextViewGridIn() {			
		tvGridIn = new TextView(activity.getApplicationContext());
		
		LayoutParams lpTextView = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		// Sits to the right of the background and is bottom-aligned with it. Its padding and fixed
		// width come from density-scaled AppConstants values.
		lpTextView.addRule(RelativeLayout.RIGHT_OF, IV_BACKGROUND_IMAGE_ID);
		lpTextView.addRule(RelativeLayout.ALIGN_BOTTOM, IV_BACKGROUND_IMAGE_ID);		
		
		tvGridIn.setId(TV_GRIDIN_VALUE);
		tvGridIn.setTypeface(Typeface.DEFAULT_BOLD);															
		tvGridIn.setTextColor(Color.BLACK);
		// A dp constant times the display density, rounded; for example, a constant of 10 at
		// density 1.5 gives 15 px.
		int px = Math.round(AppConstants.ENERGYFLUX_VALUE_MARGINBOTTOM * PlantOverviewActivity.getDensityDisplay());
		tvGridIn.setPadding(0, 0, 0, px);
		// Equal minimum and maximum widths give the text a fixed width, so changing numbers do not
		// shift the layout.
		int minMaxWidth = Math.round(AppConstants.ENERGYFLUX_VALUE_WIDTH * PlantOverviewActivity.getDensityDisplay());
		tvGridIn.setMinWidth(minMaxWidth);
		tvGridIn.setMaxWidth(minMaxWidth);
		
		animationLayout.addView(tvGridIn, lpTextView);
		
		if (!isConnected()) {
			tvGridIn.setVisibility(TextView.INVISIBLE);
		}
	}

	private void setTextViewSelfConsumption() {			
		tvSelfConsumption = new TextView(activity.getApplicationContext());
		
		LayoutParams lpTextView = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		// Only bottom-aligned with the background, so it sits at the left edge, and the background
		// is placed RIGHT_OF this view.
		lpTextView.addRule(RelativeLayout.ALIGN_BOTTOM, IV_BACKGROUND_IMAGE_ID);
		
		tvSelfConsumption.setId(TV_CONSUMPTION_VALUE);
		tvSelfConsumption.setTypeface(Typeface.DEFAULT_BOLD);															
		tvSelfConsumption.setTextColor(Color.BLACK);
		// Right gravity inside the fixed width keeps the number flush against the background.
		tvSelfConsumption.setGravity(Gravity.RIGHT);
		int px = Math.round(AppConstants.ENERGYFLUX_VALUE_MARGINBOTTOM * PlantOverviewActivity.getDensityDisplay());
		tvSelfConsumption.setPadding(0, 0, 0, px);
		int minMaxWidth = Math.round(AppConstants.ENERGYFLUX_VALUE_WIDTH * PlantOverviewActivity.getDensityDisplay());
		tvSelfConsumption.setMinWidth(minMaxWidth);
		tvSelfConsumption.setMaxWidth(minMaxWidth);

		animationLayout.addView(tvSelfConsumption, lpTextView);
		
		if (!isConnected()) {
			tvSelfConsumption.setVisibility(TextView.INVISIBLE);
		}
	}
	
	/**
	 * Peak power in watts is the divisor for each flow's dot bucket; a NaN here gives zero dots in
	 * every controller.
	 */
	private float getMaxValue() {
		// maxValue equals peakpower
		return (float) appHandler.getSelectedPlant().getPeakPowerInWatt();
	}
	
	/**
	 * CalculateItem supplies both the number and its unit, as produced by
	 * CommonHelper.calculateUnit.
	 */
	private void setValue(CalculateItem calcItem, TextView tvView) {
		setValue(calcItem.getValue(), calcItem.getUnit(), tvView);
	}
	
	/**
	 * Whole numbers print without decimals: 1500.0 gives "1500 W" and 1.25 gives "1.25 W". NaN
	 * prints "---" with the unit still appended and switches to the light color. Any number
	 * restores the dark color, overriding what checkLegendDataAvailability set for that text.
	 */
	private void setValue(float value, String unit, TextView tvView) {
		String myValue = "";
													
		if (!Float.isNaN(value)) {
			if (value - Math.floor(value) == 0) {
				myValue = Integer.toString((int)value);
			} else {
				myValue = Float.toString(value);
			}
			tvView.setTextColor(defaultTextColor);
		} else {
			myValue = "---";
			tvView.setTextColor(hiddenTextColor);
		}
		
		tvView.setText(myValue + " " + unit);
	}	
	
	/**
	 * Fills legendLayout with value rows and divider rows, then adds it to animParent. start()
	 * clears legendLayout and detaches it before calling this, so rows are appended to an empty
	 * table.
	 */
	private void setLegendLayout() {
		// add content to TableLayout for legend
		LinearLayout.LayoutParams lpLegend = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);

		// Head labels come from activity resources. Row values come from the selected plant at
		// build time and are refreshed later by OnEnergyBalanceValueChanged.
		Resources res = activity.getResources();
		
		legendLayout.addView(generateLegendItem(TV_LEGEND_PVCREATION_HEAD, TV_LEGEND_PVCREATION_VALUE, res.getString(R.string.text_current_status_pvpowergeneration), appHandler.getSelectedPlant().getPvGeneration(), false));
		legendLayout.addView(getDeviderLine());			
		legendLayout.addView(generateLegendItem(TV_LEGEND_GRIDOUT_HEAD, TV_LEGEND_GRIDOUT_VALUE, res.getString(R.string.text_yieldScreen_legend_grid_feedin), appHandler.getSelectedPlant().getGridFeedIn(), false));
		legendLayout.addView(getDeviderLine());			
		legendLayout.addView(generateLegendItem(TV_LEGEND_SELFCONSUMPTION_HEAD, TV_LEGEND_SELFCONSUMPTION_VALUE, res.getString(R.string.text_yieldScreen_legend_selfConsumption), appHandler.getSelectedPlant().getSelfConsumption(), false));
		legendLayout.addView(getDeviderLine());		
		legendLayout.addView(generateLegendItem(TV_LEGEND_GRIDIN_HEAD, TV_LEGEND_GRIDIN_VALUE, res.getString(R.string.text_yieldScreen_legend_externalSupply), appHandler.getSelectedPlant().getExternalSupply(), false));
		legendLayout.addView(getDeviderLine());		
		legendLayout.addView(generateLegendItem(TV_LEGEND_CONSUMPTION_HEAD, TV_LEGEND_CONSUMPTION_VALUE,res.getString(R.string.text_yieldScreen_consumption_total), appHandler.getSelectedPlant().getTotalConsumption(), false));
		legendLayout.addView(getDeviderLine());		
		// The rate row starts from self consumption over PV generation times 100, rounded; 1200
		// and 3000 give 40 %. A NaN quotient rounds to 0 in Java, so the row then starts at "0 %".
		legendLayout.addView(generateLegendItem(TV_LEGEND_PERCENT_HEAD, TV_LEGEND_PERCENT_VALUE, res.getString(R.string.text_yieldScreen_legend_selfConsumptionRate), Math.round(appHandler.getSelectedPlant().getSelfConsumption() / appHandler.getSelectedPlant().getPvGeneration() * 100), true));						

		// The two storage rows start at 0. setStorageValues later fills them and rewrites the load
		// row's head.
		if (appHandler.getSelectedPlant().isEnergyStorageAvailable()) { 
			legendLayout.addView(getDeviderLine());		
			legendLayout.addView(generateLegendItem(TV_LEGEND_STORAGE_LOAD_HEAD, TV_LEGEND_STORAGE_LOAD_VALUE, res.getString(R.string.text_yieldScreen_legend_batteryCharging), 0, false));
			legendLayout.addView(getDeviderLine());		
			legendLayout.addView(generateLegendItem(TV_LEGEND_STORAGE_STATE_HEAD, TV_LEGEND_STORAGE_STATE_VALUE, res.getString(R.string.text_yieldScreen_legend_batteryState), 0, true));
		}
		
		// Runs after every row is added, because it finds the rows by id.
		checkLegendDataAvailability();
		
		legendLayout.setGravity(Gravity.CENTER);
		
		// Weight 1 pairs with the weight-1 animation container from the constructor, so the
		// graphic and the legend split animParent's width.
		animParent.addView(legendLayout, lpLegend);
		
		// Checked by start() so that later starts keep this legend.
		isLegendLayoutSet = true;
	}

	/**
	 * A legend row counts as available when its meter flag is set or its current value is not NaN.
	 * Total consumption needs both external supply and grid feed-in, the rate row follows feed-in,
	 * and the storage rows follow storage availability. The helpers skip ids they cannot find, so
	 * this also runs when no legend exists.
	 */
	private void checkLegendDataAvailability() {
		// Check Meter availability
		if (appHandler.getSelectedPlant().isMeterPvGenerationAvailable() || !Float.isNaN(appHandler.getSelectedPlant().getPvGeneration())) {
			setDataAvailable(TV_LEGEND_PVCREATION_HEAD, TV_LEGEND_PVCREATION_VALUE);
		} else {
			setDataNotAvailable(TV_LEGEND_PVCREATION_HEAD, TV_LEGEND_PVCREATION_VALUE);
		}
		
		if (appHandler.getSelectedPlant().isMeterGridFeedInAvailable() || !Float.isNaN(appHandler.getSelectedPlant().getGridFeedIn())) {
			setDataAvailable(TV_LEGEND_GRIDOUT_HEAD, TV_LEGEND_GRIDOUT_VALUE);
		} else {
			setDataNotAvailable(TV_LEGEND_GRIDOUT_HEAD, TV_LEGEND_GRIDOUT_VALUE);
		}
		
		if (appHandler.getSelectedPlant().isMeterExternalSupplyAvailable() || !Float.isNaN(appHandler.getSelectedPlant().getExternalSupply())) {
			setDataAvailable(TV_LEGEND_GRIDIN_HEAD, TV_LEGEND_GRIDIN_VALUE);
		} else {
			setDataNotAvailable(TV_LEGEND_GRIDIN_HEAD, TV_LEGEND_GRIDIN_VALUE);
		}
		
		if ((appHandler.getSelectedPlant().isMeterExternalSupplyAvailable() || !Float.isNaN(appHandler.getSelectedPlant().getExternalSupply()))
			&& (appHandler.getSelectedPlant().isMeterGridFeedInAvailable() || !Float.isNaN(appHandler.getSelectedPlant().getGridFeedIn()))){
			setDataAvailable(TV_LEGEND_CONSUMPTION_HEAD, TV_LEGEND_CONSUMPTION_VALUE);
		} else {
			setDataNotAvailable(TV_LEGEND_CONSUMPTION_HEAD, TV_LEGEND_CONSUMPTION_VALUE);
		}

		if (appHandler.getSelectedPlant().isMeterGridFeedInAvailable() || !Float.isNaN(appHandler.getSelectedPlant().getGridFeedIn())) {
			setDataAvailable(TV_LEGEND_PERCENT_HEAD, TV_LEGEND_PERCENT_VALUE);
		} else {
			setDataNotAvailable(TV_LEGEND_PERCENT_HEAD, TV_LEGEND_PERCENT_VALUE);
		}			

		// handle storage part -- disable legend fields if no storage is available
		if (appHandler.getSelectedPlant().isEnergyStorageAvailable()) { 
			setDataAvailable(TV_LEGEND_STORAGE_LOAD_HEAD, TV_LEGEND_STORAGE_LOAD_VALUE);
			setDataAvailable(TV_LEGEND_STORAGE_STATE_HEAD, TV_LEGEND_STORAGE_STATE_VALUE);
        } else {
        	setDataNotAvailable(TV_LEGEND_STORAGE_LOAD_HEAD, TV_LEGEND_STORAGE_LOAD_VALUE);
			setDataNotAvailable(TV_LEGEND_STORAGE_STATE_HEAD, TV_LEGEND_STORAGE_STATE_VALUE);
        }
	}
			
	// color legend items grey when data is not available
	private void setDataNotAvailable(int headItem, int valueItem) {
		// Greys the head and makes the value INVISIBLE, so the row keeps its height. The null
		// checks cover rows that were never built, such as storage rows on a plant without
		// storage.
		TextView head = (TextView)findViewById(headItem);
		if (head != null) {
			head.setTextColor(hiddenTextColor);
		}
		TextView valueTv = (TextView)findViewById(valueItem);
		if (valueTv != null) {
			valueTv.setTextColor(hiddenTextColor);
			valueTv.setVisibility(TextView.INVISIBLE);
		}
	}
	
	// set default color and show legend items when data is available 
	private void setDataAvailable(int headItem, int valueItem) {
		// Reverses setDataNotAvailable, with the same null checks for rows that do not exist.
		TextView head = (TextView)findViewById(headItem);
		if (head != null) {
			head.setTextColor(defaultTextColor);
		}
		TextView valueTv = (TextView)findViewById(valueItem);
		if (valueTv != null) {
			valueTv.setTextColor(defaultTextColor);
			valueTv.setVisibility(TextView.VISIBLE);
		}				
	}
				
	/**
	 * Generate a TableRow for legend TableLayout
	 * 
	 * @param headline_id int	
	 * @param value_id int	
	 * @param title String	
	 * @param value float	
	 * @param percentage boolean	
	 * 
	 * @return TableRow	
	 */	
	private TableRow generateLegendItem(int headline_id, int value_id, String title, float value, boolean percentage) {
		// Builds a two-column row: a head text and a bold, right-aligned value, both at 12 sp,
		// with padding in raw pixels.
		TableRow tableRow = new TableRow(activity.getApplicationContext());
			
		RelativeLayout.LayoutParams lpTableRow = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);	
		tableRow.setLayoutParams(lpTableRow);
		
		TextView tvHeadline = new TextView(activity.getApplicationContext());						
		tvHeadline.setText(title);
		tvHeadline.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tvHeadline.setTextColor(defaultTextColor);
		tvHeadline.setPadding(10, 3, 10, 3);
		// -1 leaves the head without an id; every caller here passes a real id.
		if (headline_id != -1) {
			tvHeadline.setId(headline_id);						
		}	
		
		TextView tvValue = new TextView(activity.getApplicationContext());			
		tvValue.setId(value_id);
		tvValue.setTypeface(Typeface.DEFAULT_BOLD);															

		// The unit follows the flag: "%" for the rate and storage-state rows, "W" for the others.
		if (percentage) {
			setValue(value, "%", tvValue);
		}  else {
			setValue(value, "W", tvValue);
		}
		
		tvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tvValue.setGravity(Gravity.RIGHT);
		tvValue.setPadding(10, 3, 10, 3);
				
		tableRow.addView(tvHeadline);
		tableRow.addView(tvValue);
        				        
		return tableRow;
	}

	/**
	 * Generate a TableRow with devider line for legend TableLayout
	 *
	 * @return TableRow	
	 */	
	private TableRow getDeviderLine() {
		// Divider row holding a 1 px high grey line that fills the row width, with a span of three
		// columns.
		TableRow tableRow = new TableRow(activity.getApplicationContext());
		
		View line = new View(activity.getApplicationContext());
		line.setBackgroundColor(Color.parseColor("#CCCCCC"));
		
		TableRow.LayoutParams lpLine = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		lpLine.span = 3;								
		tableRow.setGravity(Gravity.CENTER_HORIZONTAL);
		tableRow.addView(line, lpLine);
		
		return tableRow;
	}
	
	
	/**
	 * Display all views of the energybalance
	 *
	 */	
	private void showViews() {
		// Posts to uiHandler. It shows PB_LOADING and every child of animationLayout, which
		// includes any dot views in flight.
		uiHandler.post(new Runnable() {
            public void run() {
				findViewById(PB_LOADING).setVisibility(View.VISIBLE);
                
                for (int i = 0; i < animationLayout.getChildCount(); i++) {
                	animationLayout.getChildAt(i).setVisibility(View.VISIBLE);
                }                	                    		               		

			}
		});        												    	
	}

	
	/**
	 * hide all views of the energybalance
	 *
	 */	
	private void hideViews() {			
		// Dot counts are reset on the calling thread, so the controller loops stop adding dots on
		// their next pass while their threads keep running. Only the value texts are hidden
		// through uiHandler.
		if (gridInThreadController != null) {
			gridInThreadController.hide();
		}		
		if (gridOutThreadController != null) {
			gridOutThreadController.hide();
		}
		if (selfConsumptionThreadController != null) {
			selfConsumptionThreadController.hide();
		}
		
		uiHandler.post(new Runnable() {
            public void run() {
            	// hide all value texts
            	tvGridIn.setVisibility(TextView.INVISIBLE);
            	tvGridOut.setVisibility(TextView.INVISIBLE);
            	tvSelfConsumption.setVisibility(TextView.INVISIBLE);
		    }
		});      			    						
	}
	
	/************************************************************************************************/
	// Eventhandler
	/************************************************************************************************/

	
	/**
	 * Enery balance data had changed
	 * 
	 */
	public void OnEnergyBalanceValueChanged(EnergyBalanceValueChangedEvent event) {
		// Acts only while the web connection is up. It re-buckets each running controller's dots
		// at once and posts all text changes to uiHandler. curPlant is captured, so its values are
		// read when the Runnable runs, not when the event arrived.
		final Plant curPlant = appHandler.getSelectedPlant();	
				
		if (curPlant.isWebConnectionEstablished()) {
									
			// Controllers already flagged to stop are left alone.
			if (gridOutThreadController != null) {
				if (!gridOutThreadController.isThreadStopped()) {
					gridOutThreadController.recalculateDotAnimation();
				}
			}
			
			if (gridInThreadController != null) {
				if (!gridInThreadController.isThreadStopped()) {
					gridInThreadController.recalculateDotAnimation();
				}
			}
			
			if (selfConsumptionThreadController != null) {
				if (!selfConsumptionThreadController.isThreadStopped()) {
					selfConsumptionThreadController.recalculateDotAnimation();
				}
			}
			
			uiHandler.post(new Runnable() {
				public void run() {					

					// Nothing is updated while this layout is not on screen; the next event after
					// it is shown catches up.
					if (isShown()) {
						// The connection is up, so value texts hidden at start while it was down
						// are shown again.
						tvGridIn.setVisibility(TextView.VISIBLE);
						tvGridOut.setVisibility(TextView.VISIBLE);
						tvSelfConsumption.setVisibility(TextView.VISIBLE);
						// isShown is true only when every ancestor is visible too, so these checks
						// skip updates while an ancestor is hidden.
						if (tvGridIn != null && tvGridIn.isShown()) {
							CalculateItem calcItem = CommonHelper.calculateUnit(curPlant.getExternalSupply());
							setValue(calcItem, tvGridIn);
						}
						
						if (tvGridOut != null && tvGridOut.isShown()) {
							CalculateItem calcItem = CommonHelper.calculateUnit(curPlant.getGridFeedIn());
							setValue(calcItem, tvGridOut);
						}
						
						if (tvSelfConsumption != null && tvSelfConsumption.isShown()) {
							CalculateItem calcItem = CommonHelper.calculateUnit(curPlant.getSelfConsumption());
							setValue(calcItem, tvSelfConsumption);
							
						}

						// Only landscape has a legend. Availability is refreshed first, and
						// setValue then recolors each value by its own NaN state.
						if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
							checkLegendDataAvailability();
							
							TextView tvLegend = (TextView)legendLayout.findViewById(TV_LEGEND_GRIDIN_VALUE);
							if (tvLegend != null) {
								CalculateItem calcItem = CommonHelper.calculateUnit(curPlant.getExternalSupply());
								setValue(calcItem, tvLegend);
							}
							
							tvLegend = (TextView)legendLayout.findViewById(TV_LEGEND_GRIDOUT_VALUE);
							if (tvLegend != null) {
								CalculateItem calcItem = CommonHelper.calculateUnit(curPlant.getGridFeedIn());
								setValue(calcItem, tvLegend);
							}
												
							// The rate inputs stay 0 when their rows are missing; a self
							// consumption of 1500 with a PV generation of 3000 gives "50 %".
							float pvGeneration = 0;
							tvLegend = (TextView)legendLayout.findViewById(TV_LEGEND_PVCREATION_VALUE);
							if (tvLegend != null) {
								pvGeneration = curPlant.getPvGeneration();
								CalculateItem calcItem = CommonHelper.calculateUnit(pvGeneration);
								setValue(calcItem, tvLegend);
							}
												
							float selfConsumption = 0;							
							tvLegend = (TextView)legendLayout.findViewById(TV_LEGEND_SELFCONSUMPTION_VALUE);
							if (tvLegend != null) {
								selfConsumption = curPlant.getSelfConsumption();
								CalculateItem calcItem = CommonHelper.calculateUnit(selfConsumption);
								setValue(calcItem, tvLegend);
							}
							
							tvLegend = (TextView)legendLayout.findViewById(TV_LEGEND_CONSUMPTION_VALUE);
							if (tvLegend != null) {
								CalculateItem calcItem = CommonHelper.calculateUnit(curPlant.getTotalConsumption());
								setValue(calcItem, tvLegend);
							}
							
							tvLegend = (TextView)legendLayout.findViewById(TV_LEGEND_PERCENT_VALUE);
							if (tvLegend != null) {
								// The rate text is written only when both inputs are numbers;
								// otherwise it keeps its previous text.
								if (!Float.isNaN(selfConsumption) && !Float.isNaN(pvGeneration)) {
									tvLegend.setText(Integer.toString(Math.round((selfConsumption / pvGeneration) * 100)) + " %");							
								}
							}
						}																				
					}
				}
			});
		}			
	}
	
	/**
	 * Battery state had changed - recalculate view
	 * 
	 */
	public void OnEnergyStorageStateChanged(EnergyStorageStateChangedEvent event) {
		// The rebuild runs through uiHandler, since stop() and start() remove and add views.
		uiHandler.post(new Runnable() {
			public void run() {
				// as most views will be changed stop controller and start new
				stop();
				start();
			}
		});
	}
	
	/**
	 * Battery value had changed - display new value
	 * 
	 */
	public void OnEnergyStorageValueChanged(EnergyStorageValueChangedEvent event) {
		Plant curPlant = appHandler.getSelectedPlant();	
				
		// setStorageValues takes charging first and discharging second, matching the getters
		// passed here.
		setStorageValues(curPlant.getBatCharging(), curPlant.getBatDischarging(), curPlant.getBatChargeState());
	}
	
	/************************************************************************************************/
	// Threads
	/************************************************************************************************/
	
	class GridOutThreadController extends Thread {		
		
		/**
		 * Blue dot bitmap, decoded again for each controller instance.
		 */
		private Bitmap bmpGridOut;
		private int xGridOutStart;
		private int yGridOutStart;
		
		private Handler uiHandler;
		/**
		 * doRun ends the loop. isThreadRunning records that start() was called, since
		 * Thread.start() throws IllegalThreadStateException on a second call.
		 */
		private boolean doRun = true;
		private boolean isThreadRunning = false;
		
		/**
		 * Duration of one dot's arc and the wait between dots. With interval = duration / count, a
		 * new dot starts count times per duration, so about count dots are in flight at once.
		 */
		private long gridOutAnimationDuration;	
		private long gridOutAnimationInterval;
		
		private int gridOutCount;				
		
		public GridOutThreadController(Handler uiHandler) {
			// Constructed on the caller's thread. The interval is computed before start(), so
			// run() never begins with a zero interval, which wait() would treat as no timeout.
			bmpGridOut = BitmapFactory.decodeResource(activity.getApplicationContext().getResources(), R.drawable.blue_dot);									
			this.uiHandler = uiHandler;
			setName("GridOutThreadController");

			gridOutCount = calculateGridOutCount();			
			
			// The thread starts here only when the first bucket is non-zero.
			if (gridOutCount > 0) {
				gridOutAnimationDuration = calculateAnimationDuration();
				gridOutAnimationInterval = gridOutAnimationDuration / gridOutCount;

				this.start();
				
				isThreadRunning = true;
			}
		}		

		/** recalculate values for animation */
		public void recalculateDotAnimation() {
			// Acts only when the bucket changes. With 5000 W peak, feed-in moving from 1200 to
			// 1400 W stays at 3 dots and does nothing, while 2000 W gives 0.4, so 4 dots with a
			// new duration and interval.
			int oldGridOutCount = gridOutCount;
			gridOutCount = calculateGridOutCount();			

			if (gridOutCount != oldGridOutCount) {
				if (gridOutCount > 0) {
					gridOutAnimationDuration = calculateAnimationDuration();
					gridOutAnimationInterval = gridOutAnimationDuration / gridOutCount;

					// Starts the thread on the first non-zero count if the constructor did not.
					if (!isThreadRunning) {
						this.start();
						isThreadRunning = true;
					}
				} else {					
					hide();
				}
				
				// notify thread that new values were set
				synchronized (this) {
					// notify must hold the monitor, hence the synchronized block. It wakes run()
					// from its wait so the new interval applies at once rather than after the old
					// one ends.
					this.notify();
				}				
			}
		}

		/**
		 * Each pass posts at most one dot, then waits for the interval or until
		 * recalculateDotAnimation notifies. An interrupt only prints its trace and the loop goes
		 * on; the loop ends once stopThread has cleared doRun.
		 */
		public void run() {
			// animation
			while (doRun) {
				if (gridOutCount > 0) {
					moveGridOut(createGridOut(), gridOutAnimationDuration);				
				}

				try {
					synchronized (this) {
						this.wait(gridOutAnimationInterval);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		public void stopThread() {
			doRun = false;
		}
		
		public boolean isThreadStopped() {
			return !doRun;
		}

		/**
		 * Maps feed-in over peak power to 0 to 7 dots; for example, 1200 W of 5000 W is 0.24,
		 * which lies in [0.2, 0.35) and gives 3 dots. Ratios below 0.00001 (zero and negatives
		 * included) or a NaN input give 0 dots, and 0.8 or more gives 7.
		 */
		public int calculateGridOutCount() {
			int count = 0;
			float maxValue = getMaxValue();
			float curValue = appHandler.getSelectedPlant().getGridFeedIn();
						
			if (!Float.isNaN(maxValue) && !Float.isNaN(curValue)) {			
				double yieldQuantile = curValue / maxValue;
				if (yieldQuantile >= 0.00001 && yieldQuantile < 0.05) {  
					count = 1;
				} else if (yieldQuantile >= 0.05 && yieldQuantile < 0.2) {
					count = 2;
				} else if (yieldQuantile >= 0.2 && yieldQuantile < 0.35) {
					count = 3;
				} else if (yieldQuantile >= 0.35 && yieldQuantile < 0.5) { 
					count = 4;
				} else if (yieldQuantile >= 0.5 && yieldQuantile < 0.7) { 
					count = 5;
				} else if (yieldQuantile >= 0.7 && yieldQuantile < 0.8) {
					count = 6;
				} else if (yieldQuantile >= 0.8) {
					count = 7;
				}
			}
					
			return count;
		}
		
		/**
		 * Linear in the current dot count, so it must run after the count field has been updated.
		 * A negative result falls back to ONE_SECOND, and the cast truncates to whole
		 * milliseconds.
		 */
		public long calculateAnimationDuration() {
			double value = (AppConstants.DOT_ANIMATION_GRADIENT * gridOutCount + (AppConstants.DOT_ANIMATION_ROOT));
			
			if (value < 0) {
				value = AppConstants.ONE_SECOND;
			}
			
			return (long) value;						
		}
		
		/**
		 * Runs on the controller thread and only creates the view; moveGridOut adds it to the
		 * layout on the UI thread. The start point is recomputed until both of its coordinates are
		 * non-zero and is then kept for the life of this controller.
		 */
		private ImageView createGridOut() {
			ImageView ivDot = new ImageView(activity.getApplicationContext());
			ivDot.setImageBitmap(bmpGridOut);
							
			if (backgroundImageCenter.x == 0 || backgroundImageCenter.y == 0) {
				getCenterOfBackgroundImage();
			} 
						
			if (xGridOutStart == 0 || yGridOutStart == 0) {
				xGridOutStart = Math.round(backgroundImageCenter.x - xAnimationAdjustment);
				yGridOutStart = Math.round(backgroundImageCenter.y - yAnimationAdjustment);
			}			
					
			return ivDot;
		}

		/**
		 * A zero count makes run() skip dots while it keeps looping at the default interval. Dots
		 * already on screen finish their animation.
		 */
		private void hide() {
			gridOutCount = 0;
			gridOutAnimationDuration = AppConstants.DOT_ANIMATION_DURATION;
			gridOutAnimationInterval = AppConstants.DOT_ANIMATION_INTERVAL;		
		}
		
		/**
		 * Skips the dot while the background has not been laid out (center still zero). Fades take
		 * the first and last thirds: a 3000 ms duration fades in from 0 to 1000 ms and out from
		 * 2000 to 3000 ms.
		 */
		private void moveGridOut(final ImageView ivDot, final long duration) {
			if (backgroundImageCenter.x == 0 || backgroundImageCenter.y == 0) {
				getCenterOfBackgroundImage();				
			}

			if (backgroundImageCenter.x != 0 && backgroundImageCenter.y != 0) {			
				Animation fadeIn = new AlphaAnimation(0, 1);
				fadeIn.setDuration(duration / 3);
				Animation fadeOut = new AlphaAnimation(1, 0);
				fadeOut.setStartOffset(duration / 3 * 2);
				fadeOut.setDuration(duration / 3);
				
				// Margins place the dot at the start point, and the pivot is given in the dot's
				// own coordinates, so center minus start puts it at about (xAnimationAdjustment,
				// 0). The dot thus swings around the background center on a circle of that radius,
				// here clockwise from 58 to 133 degrees.
				RotateAnimation rotate = new RotateAnimation(58, 133, backgroundImageCenter.x - xGridOutStart, backgroundImageCenter.y - yGridOutStart);
				rotate.setDuration(duration);
				// Keeps the end rotation until the view is removed, so the dot does not jump back
				// to its start point.
				rotate.setFillAfter(true);
				
				rotate.setAnimationListener(new AnimationListener() {
					
					public void onAnimationStart(Animation animation) {
					}
					
					public void onAnimationRepeat(Animation animation) {
					}
					
					public void onAnimationEnd(Animation animation) {																
						// The removal is posted, so it runs after the animation callback has
						// returned.
						uiHandler.post(new Runnable() {
							public void run() {
								animationLayout.removeView(ivDot);
							}
						});
					}
				});
			
				// false lets each animation keep its own interpolator instead of sharing the
				// set's.
				final AnimationSet animSet = new AnimationSet(false);
				animSet.addAnimation(fadeIn);
				animSet.addAnimation(rotate);
				animSet.addAnimation(fadeOut);
								
				// Views may only be changed on the UI thread, so the controller thread posts
				// adding the dot and starting its animation.
				uiHandler.post(new Runnable() {
					public void run() {					
						LayoutParams lpImage = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);				
						lpImage.setMargins(xGridOutStart, yGridOutStart, 0, 0);
						animationLayout.addView(ivDot, lpImage);							
						ivDot.startAnimation(animSet);																							
					}
				});
			}							
			
		}
	
	}
	
	/**
	 * Same loop, bucketing and arc mechanics as GridOutThreadController, but driven by external
	 * supply, with a red dot on a clockwise arc from 180 to 254 degrees.
	 */
	class GridInThreadController extends Thread {				
		
		private Bitmap bmpGridIn;
		private int xGridInStart;
		private int yGridInStart;
		
		private Handler uiHandler;
		private boolean doRun = true;
		private boolean isThreadRunning = false;
		
		private long gridInAnimationDuration;	
		private long animationInterval;
		
		private int gridInCount;		
		
		public GridInThreadController(Handler uiHandler) {
			bmpGridIn = BitmapFactory.decodeResource(activity.getApplicationContext().getResources(), R.drawable.red_dot);									
			this.uiHandler = uiHandler;
			setName("GridInThreadController");			
			
			gridInCount = calculateGridInCount();		
									
			if (gridInCount > 0) {
				// Computed before start(), so the first wait in run() has a non-zero timeout.
				gridInAnimationDuration = calculateAnimationDuration();					
				
				// For example, 3 dots with a 3000 ms duration give one new dot every 1000 ms.
				animationInterval = gridInAnimationDuration / gridInCount;				
				
				this.start();		
				
				isThreadRunning = true;
			}
		}
		
		/** recalculate values for animation */
		public void recalculateDotAnimation() {
			// Same bucket-change rule as the feed-in controller, fed from getExternalSupply.
			int oldGridInCount = gridInCount;
			gridInCount = calculateGridInCount();			

			if (gridInCount != oldGridInCount) {
				if (gridInCount > 0) {						
					gridInAnimationDuration = calculateAnimationDuration();					
					
					animationInterval = gridInAnimationDuration / gridInCount;					

					if (!isThreadRunning) {						
						this.start();
						isThreadRunning = true;
					}
				} else {					
					hide();
				}				
				// notify thread that new values were set
				synchronized (this) {
					this.notify();
				}				
			}
		}

		/**
		 * Same wait-and-post loop as the feed-in controller; notify from recalculateDotAnimation
		 * cuts the wait short.
		 */
		public void run() {
			// animation
			while (doRun) {
				if (gridInCount > 0) {
					moveGridIn(createGridIn(), gridInAnimationDuration);								
				}

				try {
					synchronized (this) {
						this.wait(animationInterval);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		public void stopThread() {
			doRun = false;
		}
		
		public boolean isThreadStopped() {
			return !doRun;
		}
				
		/**
		 * Same thresholds as calculateGridOutCount applied to external supply over peak power;
		 * 4500 W of 5000 W is 0.9, which gives 7 dots.
		 */
		public int calculateGridInCount() {
			int count = 0;
			float maxValue = getMaxValue();
			float curValue = appHandler.getSelectedPlant().getExternalSupply();
						
			// maxValue equals peakpower
			if (!Float.isNaN(maxValue) && !Float.isNaN(curValue)) {
				double yieldQuantile = curValue / maxValue;
								
				if (yieldQuantile >= 0.00001 && yieldQuantile < 0.05) {   
					count = 1;
				} else if (yieldQuantile >= 0.05 && yieldQuantile < 0.2) {
					count = 2;
				} else if (yieldQuantile >= 0.2 && yieldQuantile < 0.35) {
					count = 3;
				} else if (yieldQuantile >= 0.35 && yieldQuantile < 0.5) {
					count = 4;
				} else if (yieldQuantile >= 0.5 && yieldQuantile < 0.7) {
					count = 5;
				} else if (yieldQuantile >= 0.7 && yieldQuantile < 0.8) {
					count = 6;
				} else if (yieldQuantile >= 0.8) {
					count = 7;
				}
			}

			return count;
		}
		
		/**
		 * Same linear formula; it reads gridInCount, so it must run after the count is updated.
		 */
		public long calculateAnimationDuration() {
			double value = (AppConstants.DOT_ANIMATION_GRADIENT * gridInCount + (AppConstants.DOT_ANIMATION_ROOT));
			
			if (value < 0) {
				value = AppConstants.ONE_SECOND;
			}
			
			return (long) value;						
		}
		
		/**
		 * Creates the view on the controller thread and caches the start point once both of its
		 * coordinates are non-zero.
		 */
		private ImageView createGridIn() {
			ImageView ivDot = new ImageView(activity.getApplicationContext());
			ivDot.setImageBitmap(bmpGridIn);
							
			if (backgroundImageCenter.x == 0 || backgroundImageCenter.y == 0) {
				getCenterOfBackgroundImage();
			} 
						
			if (xGridInStart == 0 || yGridInStart == 0) {
				xGridInStart = Math.round(backgroundImageCenter.x - xAnimationAdjustment);
				yGridInStart = Math.round(backgroundImageCenter.y - yAnimationAdjustment);
			}			
					
			return ivDot;
		}
		
		/**
		 * Zero count stops new red dots while the thread keeps looping.
		 */
		private void hide() {
			gridInCount = 0;
			gridInAnimationDuration = AppConstants.DOT_ANIMATION_DURATION;
			animationInterval = AppConstants.DOT_ANIMATION_INTERVAL;	
		}
		
		/**
		 * Skips the dot until the background center is known; fade timing is the same thirds split
		 * as the feed-in dots.
		 */
		private void moveGridIn(final ImageView ivDot, final long duration) {
			if (backgroundImageCenter.x == 0 || backgroundImageCenter.y == 0) {
				getCenterOfBackgroundImage();				
			}

			if (backgroundImageCenter.x != 0 && backgroundImageCenter.y != 0) {   										
				Animation fadeIn = new AlphaAnimation(0, 1);
				fadeIn.setDuration(duration / 3);
				Animation fadeOut = new AlphaAnimation(1, 0);
				fadeOut.setStartOffset((duration / 3) * 2);
				fadeOut.setDuration(duration / 3);
				
				// As with the feed-in dots, the pivot works out to about (xAnimationAdjustment, 0)
				// in the dot's coordinates, so the dot circles the background center.
				RotateAnimation rotate = new RotateAnimation(180, 254, backgroundImageCenter.x - xGridInStart, backgroundImageCenter.y - yGridInStart);
				rotate.setDuration(duration);
				rotate.setFillAfter(true);
				
				rotate.setAnimationListener(new AnimationListener() {
					
					public void onAnimationStart(Animation animation) {
					}
					
					public void onAnimationRepeat(Animation animation) {
					}
					
					public void onAnimationEnd(Animation animation) {																
						uiHandler.post(new Runnable() {
							public void run() {
								animationLayout.removeView(ivDot);
							}
						});
					}
				});
			
				final AnimationSet animSet = new AnimationSet(false);							
				animSet.addAnimation(fadeIn);
				animSet.addAnimation(rotate);
				animSet.addAnimation(fadeOut);
								
				// Posted because views may only be added on the UI thread; the dot removes itself
				// through the listener above.
				uiHandler.post(new Runnable() {
					public void run() {					
						LayoutParams lpImage = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);				
						lpImage.setMargins(xGridInStart, yGridInStart, 0, 0);
						animationLayout.addView(ivDot, lpImage);
						ivDot.startAnimation(animSet);																		
					}
				});
			}			
		}
	
	}
	
	/**
	 * Self-consumption controller with a green dot. It differs in that its arc runs
	 * counter-clockwise and its dot is added only while animationLayout is shown.
	 */
	class SelfConsumptionThreadController extends Thread {							
		
		private Bitmap bmpSelfConsumption;
		private int xSelfConsumptionStart;
		private int ySelfConsumptionStart;
				
		private Handler uiHandler;
		private boolean doRun = true;
		private boolean isThreadRunning = false;
		
		private long selConsAnimationDuration;	
		private long animationInterval;
		
		private int selfConsumptionCount;
		
		public SelfConsumptionThreadController(Handler uiHandler) {
			bmpSelfConsumption = BitmapFactory.decodeResource(activity.getApplicationContext().getResources(), R.drawable.green_dot);									
			this.uiHandler = uiHandler;
			setName("SelfConsumptionThreadController");			
			
			selfConsumptionCount = calculateSelfConsumptionCount();		
									
			if (selfConsumptionCount > 0) {
				selConsAnimationDuration = calculateAnimationDuration();
				
				animationInterval = selConsAnimationDuration / selfConsumptionCount;				
				
				// Here the flag is set before start(), the reverse of the other two constructors;
				// either way it is set on the creating thread.
				isThreadRunning = true;
				
				this.start();	
			}
		}

		/** recalculate values for animation */
		public void recalculateDotAnimation() {
			// Same bucket-change rule, fed from getSelfConsumption.
			int oldSelfConsumptionCount = selfConsumptionCount;
			selfConsumptionCount = calculateSelfConsumptionCount();			

			if (selfConsumptionCount != oldSelfConsumptionCount) {
				if (selfConsumptionCount > 0) {						
					selConsAnimationDuration = calculateAnimationDuration();
					
					animationInterval = selConsAnimationDuration / selfConsumptionCount;					

					if (!isThreadRunning) {						
						this.start();
						isThreadRunning = true;
					}
				} else {					
					hide();
				}
				
				// notify thread that new values were set
				synchronized (this) {
					this.notify();
				}				
			}
		}

		/**
		 * Same loop as the other controllers; each pass posts at most one dot, then waits.
		 */
		public void run() {
			// animation
			while (doRun) {
				if (selfConsumptionCount > 0) {
					moveSelfConsumption(createSelfConsumption(), selConsAnimationDuration);					
				}

				try {
					synchronized (this) {
						this.wait(animationInterval);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		public void stopThread() {
			doRun = false;
		}
		
		public boolean isThreadStopped() {
			return !doRun;
		}
		
		/**
		 * Same thresholds as the other controllers; self consumption at 0.06 of peak power gives 2
		 * dots.
		 */
		public int calculateSelfConsumptionCount() {
			int count = 0;
			float maxValue = getMaxValue();
			float curValue = appHandler.getSelectedPlant().getSelfConsumption();
						
			if (!Float.isNaN(maxValue) && !Float.isNaN(curValue)) {			
				double yieldQuantile = curValue / maxValue;
								
				if (yieldQuantile >= 0.00001 && yieldQuantile < 0.05) {  
					count = 1;
				} else if (yieldQuantile >= 0.05 && yieldQuantile < 0.2) {
					count = 2;
				} else if (yieldQuantile >= 0.2 && yieldQuantile < 0.35) {
					count = 3;
				} else if (yieldQuantile >= 0.35 && yieldQuantile < 0.5) { 
					count = 4;
				} else if (yieldQuantile >= 0.5 && yieldQuantile < 0.7) { 
					count = 5;
				} else if (yieldQuantile >= 0.7 && yieldQuantile < 0.8) {
					count = 6;
				} else if (yieldQuantile >= 0.8) {
					count = 7;
				}
			}

			return count;
		}
		
		/**
		 * Same linear formula over selfConsumptionCount, with the ONE_SECOND fallback for negative
		 * results.
		 */
		public long calculateAnimationDuration() {
			double value = (AppConstants.DOT_ANIMATION_GRADIENT * selfConsumptionCount + (AppConstants.DOT_ANIMATION_ROOT));
			
			if (value < 0) {
				value = AppConstants.ONE_SECOND;
			}
			
			return (long) value;						
		}
		
		/**
		 * Creates the view on the controller thread and caches the start point once both of its
		 * coordinates are non-zero.
		 */
		private ImageView createSelfConsumption() {
			ImageView ivDot = new ImageView(activity.getApplicationContext());
			ivDot.setImageBitmap(bmpSelfConsumption);
					
			if (backgroundImageCenter.x == 0 || backgroundImageCenter.y == 0) {
				getCenterOfBackgroundImage();
			} 
						
			if (xSelfConsumptionStart == 0 || ySelfConsumptionStart == 0) {
				xSelfConsumptionStart = Math.round(backgroundImageCenter.x - xAnimationAdjustment);
				ySelfConsumptionStart = Math.round(backgroundImageCenter.y - yAnimationAdjustment);
			}			
					
			return ivDot;
		}
		
		/**
		 * A zero count stops new green dots, while the thread keeps looping at the default
		 * interval.
		 */
		private void hide() {
			selfConsumptionCount = 0;
			selConsAnimationDuration = AppConstants.DOT_ANIMATION_DURATION;			
			animationInterval = AppConstants.DOT_ANIMATION_INTERVAL;			
		}
		
		/**
		 * Skips the dot until the background center is known; fade timing is the same thirds
		 * split.
		 */
		private void moveSelfConsumption(final ImageView ivDot, final long duration) {
			if (backgroundImageCenter.x == 0 || backgroundImageCenter.y == 0) {
				getCenterOfBackgroundImage();				
			}
			if (backgroundImageCenter.x != 0 && backgroundImageCenter.y != 0) {   								   								
				Animation fadeIn = new AlphaAnimation(0, 1);
				fadeIn.setDuration(duration / 3);
				Animation fadeOut = new AlphaAnimation(1, 0);
				fadeOut.setStartOffset((duration / 3) * 2);
				fadeOut.setDuration(duration / 3);
				
				// The negative end angle makes this dot swing counter-clockwise through 69 degrees
				// around the background center.
				RotateAnimation rotate = new RotateAnimation(4, -65, backgroundImageCenter.x - xSelfConsumptionStart, backgroundImageCenter.y - ySelfConsumptionStart);
				rotate.setDuration(duration);
				rotate.setFillAfter(true);
				rotate.setAnimationListener(new AnimationListener() {
					
					public void onAnimationStart(Animation animation) {
					}
					
					public void onAnimationRepeat(Animation animation) {
					}
					
					public void onAnimationEnd(Animation animation) {																
						uiHandler.post(new Runnable() {
							public void run() {
								animationLayout.removeView(ivDot);
							}
						});
					}
				});
			
				final AnimationSet animSet = new AnimationSet(false);
				animSet.addAnimation(fadeIn);
				animSet.addAnimation(rotate);
				animSet.addAnimation(fadeOut);
								
				uiHandler.post(new Runnable() {
					public void run() {					
						LayoutParams lpImage = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);				
						lpImage.setMargins(xSelfConsumptionStart, ySelfConsumptionStart, 0, 0);
						// While the area is off screen the dot is dropped and its animation never
						// starts, so its removal callback never has to run.
						if (animationLayout.isShown()) {
							animationLayout.addView(ivDot, lpImage);												
							ivDot.startAnimation(animSet);								
						}
					}
				});
			}			
		}
	
	}
	
}
