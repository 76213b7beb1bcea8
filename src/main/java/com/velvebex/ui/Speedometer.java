package com.velvebex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.Plant;
import com.velvebex.jni.listener.DeviceValueChangedEvent;
import com.velvebex.jni.listener.DeviceValueListener;
import com.velvebex.utilities.CommonHelper;
import com.velvebex.utilities.observer.DataObserver;
import com.velvebex.utilities.observer.event.SpeedometerDataChangedEvent;
import com.velvebex.utilities.observer.event.WebConnectStateChangedEvent;
import com.velvebex.utilities.observer.listener.SpeedometerDataChangedListener;
import com.velvebex.utilities.observer.listener.WebConnectStateChangedListener;

/**
 * Represents a Speedometer.
 */
public class Speedometer extends RelativeLayout implements DeviceValueListener,
	SpeedometerDataChangedListener, WebConnectStateChangedListener
{
	/** Id of the inner inner shadow of the background image */
	private static final int IV_BACKGROUND_SHADOW_ID = 1;

	/** Id of the background image */
	private static final int IV_BACKGROUND_IMAGE_ID = 2;

	/** Id of the text view with the max value */
	private static final int TV_MAX_ID = 0;

	/** Id of the text view with the min value */
	private static final int TV_MIN_ID = 3;

	/** Id of the text view with the half value */
	private static final int TV_CENTER_ID = 4;

	/** The center point of the speedometer */
	PointF center;

	/** The text view of the max value */
	private TextView tvMax;

	/** The text view of the half value */
	private TextView tvHalf;

	/** The text view of the current value */
	private TextView tvCurrent;

	/** The middle of the speedometer background image */
	float xCenter = 0;

	/** Placeholder to adjust width of TextViews for min and max labels */
	private int textWidthPlaceholder = 0;

	/** Used text size */
	int textSize = 14;

	/** Correction factors for the center of moving hand */
	int correctionFactorX = 0;
	int correctionFactorY = 0;

	/** The last PV value */
	private float lastPvValue = 0;

	/** The last set value in watt */
	private float lastValue = 0;

	/** The current set value in watt */
	private float currentValue = 0;

	/** The handler of the GUI thread */
	private Handler uiHandler;

	/** The context where to create the views */
	private Context context;

	/** The speedometers layout parent */
	private RelativeLayout speedoMeterLayout;

	/** Background image has to be accessible for measuring and transformations */
	private Bitmap bmpBackGround;

	/** Shadow drawn around the background image */
	private Bitmap bmpShadow;

	/** Hand drawn on speedometers background image */
	private Bitmap bmpHand;

	/** The view of the hand */
	private ImageView ivHand;

	/** The selected plant of this speedometer */
	private Plant selectedPlant;

	/** The application handler of this application */
	private ApplicationHandler appHandler;

	/** The status Popup */
	private final PlantStatePopup statePopup = new PlantStatePopup();

	/** The peak value of the selected plant */
	private float peakValue = 0;

	/** True while the listeners are removed because the view left its window */
	private boolean listenersRemoved = false;

	public Speedometer(Activity context, Handler uiHandler, Plant selectedPlant,
			int orientation)
	{
		// Views are built on the application context. The Activity is used only for the status
		// popup.
		super(context.getApplicationContext());
		this.context = context.getApplicationContext();
		this.selectedPlant = selectedPlant;
		this.uiHandler = uiHandler;
		appHandler = ApplicationHandler.getInstance();

		if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			bmpBackGround = BitmapFactory.decodeResource(getResources(),
					R.drawable.speedometer_background_small);
			bmpHand = BitmapFactory.decodeResource(getResources(),
					R.drawable.speedometer_hand_small);
			bmpShadow = BitmapFactory.decodeResource(getResources(),
					R.drawable.speedometer_shadow_small);
		}
		else
		{
			bmpBackGround = BitmapFactory.decodeResource(getResources(),
					R.drawable.speedometer_background_large);
			bmpHand = BitmapFactory.decodeResource(getResources(),
					R.drawable.speedometer_hand_large4);
			bmpShadow = BitmapFactory.decodeResource(getResources(),
					R.drawable.speedometer_shadow_large);
		}
		// Places the hand's pivot over the background's horizontal center. Example: background 300
		// wide, hand 120x20 gives X = 150 - (120 - 10) = 40 and Y = 10. The pivot then sits at 120
		// - 10 = 110 inside the hand, and 40 + 110 = 150.
		correctionFactorX = bmpBackGround.getWidth() / 2
				- (bmpHand.getWidth() - bmpHand.getHeight() / 2);
		correctionFactorY = bmpHand.getHeight() / 2;

		Paint textPaint = new Paint();
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		// Measured at Paint's default text size, not at textSize.
		textWidthPlaceholder = (int) (textPaint.measureText("00 kW") * 1.5);

		speedoMeterLayout = new RelativeLayout(context.getApplicationContext());

		// Anchors resolve by id whatever the add order, but children draw in add order, so the
		// hand is added last to lie on top.
		setHalfLabel();
		setBackgroundimage();
		setShadow();
		setMinLabel();
		setMaxLabel();
		setCurrentValueLabel();
		setHand();

		// Must run after setMaxLabel and setHalfLabel, because it writes into tvMax and tvHalf.
		initLabels();

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(CENTER_IN_PARENT);
		
		// The popup exists only if the plant is connecting at construction. Otherwise later
		// setPopupText calls do nothing.
		if (selectedPlant.getConnectionState() == Plant.ConState.CONNECTING)
		{
			statePopup.createPopupWithText(appHandler.getAppContext().getString(
					R.string.energyBalancePlantConnecting), context, speedoMeterLayout);
		}

		speedoMeterLayout.setPadding(10, 10, 10, 10);
		addView(speedoMeterLayout, layoutParams);

		DataObserver.getInstance().addSpeedometerDataChangedListener(this);
		DataObserver.getInstance().addWebConnectStateChangedListener(this);
		selectedPlant.addDeviceValueListener(this);
	}

	/**
	 * Registers the listeners again when the view comes back to a window after it was removed; the
	 * constructor registers them the first time.
	 */
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (listenersRemoved)
		{
			listenersRemoved = false;
			DataObserver.getInstance().addSpeedometerDataChangedListener(this);
			DataObserver.getInstance().addWebConnectStateChangedListener(this);
			selectedPlant.addDeviceValueListener(this);
		}
	}

	/**
	 * Removes the listeners when the view leaves its window, e.g. when its screen is destroyed or
	 * the view is replaced, so that the observer and the plant do not keep it.
	 */
	@Override
	protected void onDetachedFromWindow()
	{
		DataObserver.getInstance().removeSpeedometerDataChangedListener(this);
		DataObserver.getInstance().removeWebConnectStateChangedListener(this);
		selectedPlant.removeDeviceValueListener(this);
		listenersRemoved = true;
		super.onDetachedFromWindow();
	}

	private void initLabels()
	{
		// peakValue is the divisor in calculateDegrees. A peak of 0 yields Infinity for positive
		// watts and NaN for 0.
		float peak = (float) selectedPlant.getPeakPowerInWatt();
		peakValue = peak;

		CommonHelper.CalculateItem ci = CommonHelper
				.calculateUnit(peak);
		tvMax.setText(ci.getValue() + " " + ci.getUnit());

		ci = CommonHelper.calculateUnit(peakValue / 2);
		tvHalf.setText(ci.getValue() + " " + ci.getUnit());
	}

	private void setMinLabel()
	{
		TextView tvMin = new TextView(context);
		tvMin.setTypeface(Typeface.DEFAULT_BOLD);
		tvMin.setMinWidth(textWidthPlaceholder);
		tvMin.setText("0 kW");
		tvMin.setTextSize(textSize);
		tvMin.setId(TV_MIN_ID);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(ALIGN_BOTTOM, IV_BACKGROUND_IMAGE_ID);
		layoutParams.addRule(LEFT_OF, IV_BACKGROUND_IMAGE_ID);

		speedoMeterLayout.addView(tvMin, layoutParams);
	}

	private void setMaxLabel()
	{
		tvMax = new TextView(context);
		tvMax.setTypeface(Typeface.DEFAULT_BOLD);
		tvMax.setMinWidth(textWidthPlaceholder);
		tvMax.setTextSize(textSize);
		// Placeholder until initLabels sets the peak.
		tvMax.setText("- kW");
		tvMax.setGravity(Gravity.RIGHT);
		tvMax.setId(TV_MAX_ID);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(ALIGN_BOTTOM, IV_BACKGROUND_IMAGE_ID);
		layoutParams.addRule(RIGHT_OF, IV_BACKGROUND_IMAGE_ID);

		speedoMeterLayout.addView(tvMax, layoutParams);
	}

	private void setHalfLabel()
	{
		tvHalf = new TextView(context);
		tvHalf.setTypeface(Typeface.DEFAULT_BOLD);
		tvHalf.setTextSize(textSize);
		tvHalf.setGravity(Gravity.CENTER);
		tvHalf.setId(TV_CENTER_ID);
		tvHalf.setText("- kW");

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(CENTER_HORIZONTAL);

		speedoMeterLayout.addView(tvHalf, layoutParams);
	}

	private void setCurrentValueLabel()
	{
		tvCurrent = new TextView(context);
		tvCurrent.setTypeface(Typeface.DEFAULT_BOLD);
		tvCurrent.setTextSize(textSize + 8.0F);
		tvCurrent.setTextColor(Color.BLACK);
		tvCurrent.setGravity(Gravity.CENTER);
		tvCurrent.setText("- - -");

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(ALIGN_BOTTOM, IV_BACKGROUND_SHADOW_ID);
		layoutParams.addRule(CENTER_HORIZONTAL);

		speedoMeterLayout.addView(tvCurrent, layoutParams);
	}

	private void setBackgroundimage()
	{
		ImageView ivBackGround = new ImageView(context);
		ivBackGround.setImageBitmap(bmpBackGround);
		ivBackGround.setId(IV_BACKGROUND_IMAGE_ID);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(10, 0, 10, 0);
		layoutParams.addRule(BELOW, TV_CENTER_ID);
		layoutParams.addRule(CENTER_HORIZONTAL);

		speedoMeterLayout.addView(ivBackGround, layoutParams);
	}

	public void setShadow()
	{

		ImageView ivBackShadow = new ImageView(context);
		ivBackShadow.setImageBitmap(bmpShadow);
		ivBackShadow.setId(IV_BACKGROUND_SHADOW_ID);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(BELOW, IV_BACKGROUND_IMAGE_ID);
		layoutParams.addRule(CENTER_HORIZONTAL);

		speedoMeterLayout.addView(ivBackShadow, layoutParams);
	}

	public void animateHand(float newValue)
	{
		// from degrees to degrees
		animateHand(calculateDegrees(lastValue), calculateDegrees(newValue),
				3000L);
		// The new value becomes the start angle of the next call.
		lastValue = newValue;
	}

	private void animateHand(float from, float to, long animationTimeInMiliseconds)
	{
		RotateAnimation rotate = new RotateAnimation(from, to, bmpHand.getWidth()
				- correctionFactorY, bmpHand.getHeight() / 2);
		rotate.setDuration(animationTimeInMiliseconds);
		rotate.setFillAfter(true);
		rotate.setFillEnabled(true);
		rotate.setInterpolator(new AccelerateDecelerateInterpolator());
		ivHand.startAnimation(rotate);
	}

	private void setHand()
	{
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(ALIGN_BOTTOM, IV_BACKGROUND_IMAGE_ID);
		layoutParams.addRule(ALIGN_LEFT, IV_BACKGROUND_IMAGE_ID);
		layoutParams.setMargins(correctionFactorX, 0, 0, -correctionFactorY);

		ivHand = new ImageView(context);
		ivHand.setImageBitmap(bmpHand);
		BitmapDrawable drawable = (BitmapDrawable) ivHand.getDrawable();
		drawable.setAntiAlias(true);

		speedoMeterLayout.addView(ivHand, layoutParams);

		// A zero-length rotation with fillAfter leaves the hand at 2 degrees, the angle
		// calculateDegrees gives for 0 W.
		final RotateAnimation rotate = new RotateAnimation(0, 2,
				bmpHand.getWidth() - correctionFactorY, bmpHand.getHeight()
						/ 2);
		rotate.setDuration(0);
		rotate.setFillAfter(true);
		rotate.setFillEnabled(true);
		rotate.setInterpolator(new AccelerateDecelerateInterpolator());
		ivHand.setAnimation(rotate);
	}

	/**
	 * Scales linearly to 182 degrees at peak. Example with a peak of 5000 W: 2500 W gives 91. Only
	 * exactly 0 and exactly 182 are remapped. Small values stay below 2, e.g. 20 W gives about
	 * 0.73.
	 */
	private float calculateDegrees(float wattValue)
	{
		// speedo goes from 2 degrees up to 180 degrees
		float result = (182.0F / peakValue)
				* wattValue;

		if (result == 0)
		{
			result = 2;
		}
		else if (result == 182.0F)
		{
			result = 180.0F;
		}

		return result;
	}

	/**
	 * Handles device value changed event. Notifies speedometer data changed if
	 * there is something new
	 */
	@Override
	public void OnDeviceValueChanged(DeviceValueChangedEvent e)
	{
		float pvNew = selectedPlant.getPvGeneration();

		// Only the integer part counts, so 1500.2 and 1500.9 W send no event. NaN readings are
		// ignored. The popup is hidden on every event.
		if (!Float.isNaN(pvNew) && (int) pvNew != (int) lastPvValue)
		{
			lastPvValue = pvNew;

			DataObserver.getInstance().notifySpeedometerDataChanged(
					new SpeedometerDataChangedEvent(pvNew));
		}

		statePopup.hidePopup();
	}

	@Override
	public void OnSpeedometerDataChanged(final SpeedometerDataChangedEvent ev)
	{
		synchronized (ev)
		{
			// get latest data
			currentValue = ev.get_pvGeneration();

			// lastValue changes only on the UI thread, so several posts can queue before it
			// catches up.
			if ((int) (currentValue) != (int) lastValue)
			{
				uiHandler.post(new Runnable() {

					public void run()
					{
						// Reads currentValue at run time, so a queued post shows the newest value,
						// not the one that triggered it.
						final float newValue = currentValue;
						String pvValue = Integer.toString((int) (newValue));
						tvCurrent.setText(pvValue + " W");
						animateHand(newValue);
					}

				});
			}
		}
	}

	/**
	 * Application informs the user about the connection state to the server by showing text
	 * within a pop up window. The text just depends on the state.
	 * @param e event that is fired when connection state changes
	 */
	public void OnWebConnectStateChanged(final WebConnectStateChangedEvent e)
	{
		Activity activeActivity = ApplicationHandler.getInstance().getCurrentActivity();
		// switch to the activity that currently has the focus
		activeActivity.runOnUiThread(() -> {

					switch (e.getConState())
					{
						case TIMEOUT:
							statePopup.setPopupText(getResources().getString(
									R.string.energyBalanceTimeout));
							// the plant will not be able to monitor values anymore.
							asyncCloseBusyViewDelayed(statePopup,
							3000L);
							break;
						
						case CONNECTED:
							break;
							
						case DISCONNECTING:
							statePopup.setPopupText(getResources().getString(
									R.string.energyBalanceLostConnection));
							// the plant will not be able to monitor values anymore.
							asyncCloseBusyViewDelayed(statePopup,
									3000L);
							break;
							
						case DISCONNECTED:
							// On a login error the OK dialog opens ConfigurationActivity from the
							// activity that is current when the dialog is dismissed.
							if (selectedPlant.isLoginError()) {
								statePopup.hidePopup();

								ApplicationHandler.showSimpleOkDialog(activeActivity, "",
										activeActivity.getResources().getString(R.string.energyBalanceLoginError), dialog -> {
											Intent intent = new Intent(appHandler.getCurrentActivity(), ConfigurationActivity.class);
											appHandler.getCurrentActivity().startActivity(intent);
										});
							} else {
								statePopup.setPopupText(activeActivity.getResources().getString(
										R.string.energyBalanceLostConnection));
								// This path hides after 5 s via the popup's own handler. TIMEOUT
								// and DISCONNECTING use uiHandler with 3 s.
								statePopup.hidePopupDelayed(5000L);
							}
							break;
							
						case CONNECTING:
							statePopup.setPopupText(getResources().getString(
									R.string.energyBalancePlantConnecting));
							break;
							
						// Every other state shows the connecting text.
						default:
							statePopup.setPopupText(getResources().getString(
									R.string.energyBalancePlantConnecting));
							break;
					}
				});
	}
	//To close the busy indicator after a delay
    private void asyncCloseBusyViewDelayed(final PlantStatePopup statePopup, long milliSeconds)
    {
        uiHandler.postDelayed(new Runnable() {
            public void run() {
            	statePopup.hidePopup();
            }
        }, milliSeconds);
    }
    
  //To open the configuration activity after a user didn't recognize to be in offline modus
    private void asyncOpenConfigurationActivityAfterDelay(long delayInMilliSeconds)
    {
    	uiHandler.postDelayed(new Runnable()
        {
    		public void run()
    		{
    				Intent intent = new Intent(appHandler.getCurrentActivity(), ConfigurationActivity.class);
    				appHandler.getCurrentActivity().startActivity(intent);
    		}
    	}, delayInMilliSeconds);
    }
}
