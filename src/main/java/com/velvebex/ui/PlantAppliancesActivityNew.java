/*
 * Shows the selected plant's remote sockets and standalone consumer devices in a list whose rows
 * let the user switch power sockets between ON, OFF and AUTO. onCreate registers the activity as a
 * device value listener on the selected plant, builds the row list and starts a background image
 * download that refreshes the adapter when it finishes. A tap on a radio button sends the new mode
 * or state through ComStack, marks the socket busy and queues a row refresh. Incoming value events
 * clear the busy flag for the switch-state channel and refresh the matching row on the UI thread,
 * finding it by its tag, which is the PlantDevice it shows. While the activity is started, a
 * repeating Runnable blinks the LEDs of sockets in auto mode.
 */
package com.velvebex.ui;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.Plant;
import com.velvebex.apphandler.PlantDevice;
import com.velvebex.apphandler.PlantDevicePowerSocket;
import com.velvebex.branding.AppearanceManager;
import com.velvebex.jni.ComStack;
import com.velvebex.jni.listener.DeviceValueChangedEvent;
import com.velvebex.jni.listener.DeviceValueListener;
import com.velvebex.utilities.CommonHelper;

import de.telnevio.ui.AppEOLHelper;
import de.telnevio.ui.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

public class PlantAppliancesActivityNew extends ListActivity implements DeviceValueListener {
	/* view with id LED which indicate state (on/off) should toggle depends Auto state */
	private static final int LED_TOGGLE_TIME = 1000;
	private static final boolean USE_DYNAMIC_SIZEING_DEVICE_ROWS = false;
	/* Channel to enable/disable devices */
	private static final String TAG_CHANNEL_SWITCH_STATE = ComStack.getInstance().getInfoTagForLRI((short) 26624, 142684928);
	
	/*
	 * UI 
	 */
	private ApplicationHandler appHandler;
	private Plant selectedPlant = null;
	private View contentView;
	private Handler uiHandler;
	
	private SocketDeviceDisplayAdapter adapter;
	private PlantAppliancesDownloadImagesTask imgDownloader;
	/**
	 * Replaced in onCreate by getDisplayedDevices. The adapter keeps a reference to that
	 * replacement list.
	 */
	private List<PlantDevice> deviceList = new ArrayList<PlantDevice>();
	
	/*
	 * Radio Button Events
	 */
	private boolean ignoreButtonChanges = false;	// for ignoring event at device loading
	private Handler ledToggleTimerHandler = new Handler();
	/**
	 * Each tick searches the whole window for LED views and touches only those tagged with a power
	 * socket whose on/off value is valid. In auto mode the LED's visibility flips, otherwise it is
	 * forced visible.
	 */
	private Runnable timerrunnable = new Runnable() {
		@Override
		public void run() {		
			ArrayList<View> leds = getAllChildren(contentView, R.id.LED);
			for (View v : leds) {
				// isInstance is false for a null tag, so LEDs in rows of non-socket devices are
				// skipped.
				if (PlantDevicePowerSocket.class.isInstance(v.getTag())) {
					PlantDevicePowerSocket deviceSocket = (PlantDevicePowerSocket) v.getTag();
					if(deviceSocket != null && deviceSocket.isOnOffValid()) {
						if(deviceSocket.isAutoMode()) {
							v.setVisibility((v.getVisibility() == View.INVISIBLE) ? View.VISIBLE : View.INVISIBLE);
						} else {
							v.setVisibility(View.VISIBLE);
						}
					}	
				}
			}
			// Reschedules itself. onStart posts the first run; onStart and stop() remove it.
			ledToggleTimerHandler.postDelayed(this, LED_TOGGLE_TIME);
		}
	};
	
	/*                                       *
	 * ******* Life Cycle *******             *
	 *                                       */
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plantapplianceactivitynew);
		// The root decor view is the tree that the blink timer searches for LED views.
		contentView = getWindow().getDecorView().getRootView();
		
		appHandler = ApplicationHandler.getInstance();
		// A plant must already be selected, because the result is dereferenced below without a
		// null check.
		selectedPlant = appHandler.getSelectedPlant();
		
		uiHandler = new Handler();
		// stop() later removes this same listener from selectedPlant.
		selectedPlant.addDeviceValueListener(this);
		
		/* handle devices */
		deviceList = getDisplayedDevices();
		adapter = new SocketDeviceDisplayAdapter(this, deviceList);
		setListAdapter(adapter);
		
		/* download images */
		imgDownloader = new PlantAppliancesDownloadImagesTask(() -> PlantAppliancesActivityNew.this.onDeviceImagesLoaded());
		imgDownloader.execute();
		
		applyAppearance();	
	}
	
	/* getAllChildren collects all views with the given id
	 * below the given view (used to find the LED views).
	 */
	private ArrayList<View> getAllChildren(View v, int targetId) {
		if (!(v instanceof ViewGroup)) {
			ArrayList<View> btnlist = new ArrayList<View>();
			if (v.getId() == targetId)
				btnlist.add(v);
			return btnlist;
		}
		
		ArrayList<View> result = new ArrayList<View>();
		ViewGroup vg = (ViewGroup) v;
		for (int i = 0; i < vg.getChildCount(); i++) {
			View child = vg.getChildAt(i);
			ArrayList<View> tmpList = new ArrayList<View>();
			if (v.getId() == targetId)
				tmpList.add(v);
			tmpList.addAll(getAllChildren(child, targetId));
			result.addAll(tmpList);
		}
		return result;
	}
	
	/**
	 * Remote sockets with connected devices and consumer devices
	 * that are not attached to a remote socket are displayed.
	 * @return the devices to display
	 */
	private List<PlantDevice> getDisplayedDevices() {
		// A remote socket without sub devices is dropped. A consumer device is kept only if it has
		// a parent that is not a remote socket and a non-zero SusyId, so a consumer with no parent
		// is left out.
		List<PlantDevice> devList = new ArrayList<PlantDevice>();
		
		for (PlantDevice device : selectedPlant.getPlantDeviceList())
		{
			if (device.isRemoteSocket()) {
				// for each remote socket list device connected with it.
				if (!device.getSubDevices().isEmpty())
					devList.add(device);
				continue;
			}
			PlantDevice parentDevice = device.getParentDevice();
			if (device.isConsumerDevice() && parentDevice != null && !parentDevice.isRemoteSocket() && device.getSusyId() != 0)
				devList.add(device);
			
		}
		return devList;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registers this screen with the application handler each time it becomes visible.
		appHandler.setForegroundActivityContext(this);
		appHandler.setCurrentActivity(this);
		// Blinking starts each time the activity becomes visible; a chain still pending from an
		// earlier start is dropped first, so only one runs.
		ledToggleTimerHandler.removeCallbacks(timerrunnable);
		ledToggleTimerHandler.postDelayed(timerrunnable, LED_TOGGLE_TIME);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppEOLHelper.showEnergyAppPromotionDialog(this, null, false);
	}
	
	/**
	 * Called from both onDestroy and back navigation. The listener is removed from the selected
	 * plant it was added to in onCreate.
	 */
	private void stop() {
		// Guards against a plant that was never selected, in case onCreate did not reach the
		// assignment.
		Plant currPlant = selectedPlant;
		if (currPlant != null)
			currPlant.removeDeviceValueListener(this);
		ledToggleTimerHandler.removeCallbacks(timerrunnable);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the value listener and stops the blink chain, so no callbacks reach a destroyed
		// activity.
		stop();
	}
	
	private void onDeviceImagesLoaded() {
		// Rows are rebuilt for the visible positions, picking up the images that are now stored on
		// the devices.
		adapter.notifyDataSetChanged();
	}
	
	private void showLoading(PlantDevice device, boolean show) {
		// findViewWithTag compares tags with equals, and a group checks its own tag before its
		// children's, so the row view is matched before its tagged radio group and LED. It returns
		// null when the row is not currently on screen, and then nothing is changed.
		View elem = getListView().findViewWithTag(device);
		if (elem != null) {
			View progressIndicator = elem.findViewById(R.id.progressIndicator);
			if (progressIndicator != null) {
				progressIndicator.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}

	/**
	 * <pre>
	 * setSwitchMode
	 * @param socket 
	 * @param newMode
	 * </pre> 
	 */
	private void setSwitchMode(PlantDevicePowerSocket socket, PlantDevice.SwitchState newMode) {
		// Unix time in seconds, stored with the locally applied channel value.
		int timeStamp = (int) (System.currentTimeMillis() / 1000L);
		
		// set parameter first
		ComStack.getInstance().setParameterTag((short) 26624, 142685440, newMode.getTag(), (short) socket.getSusyId(), socket.getSerialnumberAsInt());
		// now set value manually to see immediate results
		socket.setChannelValue(ComStack.getInstance().getInfoTagForLRI((short) 26624, 142685440), newMode.getTag(), timeStamp);
		// While busy, updateUIDeviceView leaves the radio buttons and LED alone, and the progress
		// indicator shown next stays visible.
		socket.setSwitcherBusy(true);
		showLoading(socket, true);
	}
	
	/**
	 * <pre>
	 * setSwitchState
	 * @param socket 
	 * @param newState
	 * </pre> 
	 */
	private void setSwitchState(PlantDevicePowerSocket socket, PlantDevice.SwitchState newState) {
		int timeStamp = (int) (System.currentTimeMillis() / 1000L);
		// set parameter first
		ComStack.getInstance().setParameterTag((short) 26624, 142684928, newState.getTag(), (short) socket.getSusyId(), socket.getSerialnumberAsInt());
		// now set value manually to see immediate results
		socket.setChannelValue(ComStack.getInstance().getInfoTagForLRI((short) 26624, 142684928), newState.getTag(), timeStamp);
		// The busy flag is cleared in OnDeviceValueChanged when an event arrives on
		// TAG_CHANNEL_SWITCH_STATE, the same channel written here.
		socket.setSwitcherBusy(true);
	}
	
	/**
	 * <pre>
	 * Checks ON/OFF/AUTO radio buttons and control all operations which are related with it.
	 * @param device
	 * @param checkedId which button was clicked
	 * </pre> 
	 */
	private void onOnOffAutoChanged(PlantDevice device, RadioGroup rdoOnOff, int checkedId) {	
		if (!(device instanceof PlantDevicePowerSocket))
			return;

		PlantDevicePowerSocket socket = (PlantDevicePowerSocket) device;
		// Both values are read before any command is sent, so each decision below uses the
		// socket's state from before this tap.
		boolean isOn = socket.isOn();
		boolean isAutoMode = socket.isAutoMode();
		
		// For example, if the socket is in auto mode and off and the user taps ON, the mode is set
		// OFF first and then the state is set ON, which sends two commands.
		if (checkedId == R.id.buttonON) {
			if(isAutoMode)
				setSwitchMode(socket, PlantDevice.SwitchState.OFF);
			
			if (!isOn)
				setSwitchState(socket, PlantDevice.SwitchState.ON);
			
		} else if (checkedId == R.id.buttonOFF) {
			if(isAutoMode)
				setSwitchMode(socket, PlantDevice.SwitchState.OFF);
			
			if (isOn)
				setSwitchState(socket, PlantDevice.SwitchState.OFF);
				
		} else if (checkedId == R.id.buttonAUTO) {
			// AUTO only changes the mode and leaves the current on/off state as it is.
			if (!isAutoMode)			
				setSwitchMode(socket, PlantDevice.SwitchState.ON);
		}
		
		// The refresh is queued on uiHandler, so it runs after this check-change callback has
		// returned.
		updateDeviceViewAsync(device);
	}
	
	/**
	 * <pre>
	 * Triggers on device list element click
	 * Show or Hide Segment Button group if device is powersocket
	 * @param view
	 * </pre> 
	 */
	private void onListViewItemClicked(View view) {
		PlantDevice device = (PlantDevice) view.getTag();
        // Only power-socket rows have switch controls to expand.
        if (device != null && device instanceof PlantDevicePowerSocket) {        	
        	LinearLayout segmentLayout = (LinearLayout) view.findViewById(R.id.segmentHidelayout);
        	segmentLayout.setVisibility((segmentLayout.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);
        	
        	// hide other views
        	ViewGroup listGroup = (ViewGroup) view.getParent();
        	// Only the rows the list currently holds as children are collapsed, which means every
        	// other row that is on screen.
        	for (int i = 0, len = listGroup.getChildCount(); i < len; i++) {
    			View v = listGroup.getChildAt(i);
    			LinearLayout otherSegmentLayout = (LinearLayout) v.findViewById(R.id.segmentHidelayout);
                if (otherSegmentLayout != null && otherSegmentLayout != segmentLayout)
                	otherSegmentLayout.setVisibility(View.GONE);
    		}
        }
	}
	
	/**
	 * <pre>
	 *           +-----------------+
	 *           |  Segmented Btns | 
	 * Name      |  Power    Units |         
	 * LED       |        Progress | 
	 *           +-----------------+
	 * </pre> 
	 */
	public class SocketDeviceDisplayAdapter extends ArrayAdapter<PlantDevice> {
		private final Context context;
		private final List<PlantDevice> devList;
		LayoutInflater inflater;

		public SocketDeviceDisplayAdapter(Context context,
				List<PlantDevice> objects) {
			super(context, R.layout.plantapplianceslist_item, objects);
			this.context = context;
			this.devList = objects;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call without reusing convertView, so each row is
			// built fresh from the device's current state.
			PlantDevice plantdevice = devList.get(position);

			View rowView = inflater.inflate(R.layout.plantapplianceslist_item, parent, false);
			TextView tvDeviceName = (TextView) rowView.findViewById(R.id.applianceName);
			ImageView ivApplianceImage = (ImageView) rowView.findViewById(R.id.applianceImage);
			
			final RadioGroup rdoOnOff = (RadioGroup) rowView.findViewById(R.id.segmentedButtonOnOffAuto);

			LinearLayout segmentLayout = (LinearLayout) rowView.findViewById(R.id.segmentHidelayout);
			View LedAuto = rowView.findViewById(R.id.LED);
			
			/* use tags instead of ids to control device loading progress */
			rowView.setTag(plantdevice);
			// The same device tag on the row, the radio group and the LED lets the check listener,
			// the blink timer and the lookups by tag all reach the device.
			rdoOnOff.setTag(plantdevice);
			LedAuto.setTag(plantdevice);
			
			tvDeviceName.setText(plantdevice.getName());

			// A remote socket row shows the name and image of its first sub device in place of the
			// socket's own name set above.
			if (plantdevice.isRemoteSocket()) {
				// for socket get one device and apply to display
				PlantDevice dev = plantdevice.getFirstSubDevice();
				if (dev != null) {
					ivApplianceImage.setImageBitmap(dev.getImageBitmap());
					tvDeviceName.setText(dev.getName());
				}
			} else if (plantdevice.isConsumerDevice()) {
				// for consumer devices get image and apply it
				Bitmap img = plantdevice.getImageBitmap();
				if(img != null)
					ivApplianceImage.setImageBitmap(img);
			}
			
			segmentLayout.setVisibility(View.VISIBLE);
			
			// check() inside updateUIDeviceView fires this listener as well, which is why the
			// ignoreButtonChanges guard is needed.
			rdoOnOff.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (!ignoreButtonChanges) {
						PlantDevice device = (PlantDevice) group.getTag();
						onOnOffAutoChanged(device, group, checkedId);
					}
				}
			});
			
			updateUIDeviceView(plantdevice, rowView);
			

			return rowView;
		}
	}
	
	/**
	 * <pre>
	 * updateUIDeviceView
	 * @param device
	 * @param elem
	 * </pre> 
	 */
	private void updateUIDeviceView(final PlantDevice device, View elem) {	
		// Updates one row from the device's current power value and switch state. Non-socket
		// devices get only the power label and the loading indicator.
		if (device == null || elem == null)
			return;
		
		SegmentedGroup rdoOnOff = (SegmentedGroup) elem.findViewById(R.id.segmentedButtonOnOffAuto);

		TextView tvLabelPower = (TextView) elem.findViewById(R.id.labelPower);
		TextView tvLabelWatt = (TextView) elem.findViewById(R.id.labelWatt);

		RadioButton rdoAuto = (RadioButton) elem.findViewById(R.id.buttonAUTO);

		View LedAuto = elem.findViewById(R.id.LED);

		boolean isSocket = device instanceof PlantDevicePowerSocket;

		rdoOnOff.setVisibility(isSocket ? View.VISIBLE : View.GONE);

		float power = device.getPowerValue();

		// NaN or -1 means there is no power reading, and the else branch then disables the
		// controls and shows loading.
		if (!Float.isNaN(power) && power != -1.0F) {
			CommonHelper.CalculateItem calcItem = CommonHelper.calculateUnit(power);
			// The fractional part is dropped, so a value of 2.9 in the chosen unit is shown as 2.
			String actualPower = Integer.toString((int) calcItem.getValue());
			String powerUnit = calcItem.getUnit(); 

			tvLabelPower.setText(actualPower);
			tvLabelWatt.setText(powerUnit);
			
			if (isSocket) {
				PlantDevicePowerSocket socket = (PlantDevicePowerSocket) device;
				// While a command is pending, the user's selection and the loading indicator stay
				// as they are until the device reports back.
				if (!socket.isSwitcherBusy()) {
					ignoreButtonChanges = true;
					
					if (socket.isOnOffValid()) {
						
						if (socket.isAutoMode())
							rdoOnOff.check(R.id.buttonAUTO);
						else
							rdoOnOff.check(socket.isOn() ? R.id.buttonON : R.id.buttonOFF);	
						
						// The LED is green when the socket is on and orange when it is off. In
						// auto mode its visibility is left to the blink timer.
						LedAuto.setBackgroundColor(getResources().getColor(socket.isOn() ? R.color.color_LED_green : R.color.color_LED_orange));
						if(!socket.isAutoMode())
							LedAuto.setVisibility(View.VISIBLE);
					}
					ignoreButtonChanges = false;

					/* enabled == clickable == !busy */
					rdoOnOff.setEnabled(!socket.isSwitcherBusy());
					rdoOnOff.setClickable(!socket.isSwitcherBusy());

					rdoAuto.setEnabled(socket.isAutoEnable());
					rdoOnOff.updateBackground();
					showLoading(socket, false);
				}

			} else if (device.isConsumerDevice())
				showLoading(device, false);

		} else {
			// This branch also runs for consumer devices, whose radio group is already hidden by
			// the code above.
			tvLabelPower.setText("---");
			rdoOnOff.setClickable(false);
			rdoOnOff.setEnabled(false);
			rdoOnOff.updateBackground();
			showLoading(device, true);
		}
	}
		
	@Override
	public void OnDeviceValueChanged(final DeviceValueChangedEvent ev) {
		PlantDevice device = ev.getSMADevice();
		if (device instanceof PlantDevicePowerSocket) {			
			PlantDevicePowerSocket socket = (PlantDevicePowerSocket) device;
			// The channel name is compared without regard to case.
			if (ev.getChannel().equalsIgnoreCase(TAG_CHANNEL_SWITCH_STATE)) {
				socket.setSwitcherBusy(false);
			}
		}	
		// The row is refreshed for every event, including events for non-socket devices.
		updateDeviceViewAsync(device);
	}

	private void updateDeviceViewAsync(final PlantDevice device) {
		// uiHandler was created on the main thread in onCreate, so the lookup and update run
		// there, whatever thread delivers the event.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {				
				// The lookup returns null when the device's row is not on screen, and the update
				// is then skipped.
				View elem = getListView().findViewWithTag(device);		
				if (elem != null)
					updateUIDeviceView(device, elem);
			}
		});
	}
	
	public void onBackPressed(View view) {
		// Stops the listener and the blink timer before finishing, and then applies the reverse
		// slide animation.
		stop();
		this.finish();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}
	
	@Override
	public void onBackPressed() {
		// The default back handling runs first, followed by the cleanup and animation above.
		super.onBackPressed();
		onBackPressed(null);
	}
	
	private void applyAppearance() {
        AppearanceManager.shared().applyToolbarColor(this, R.id.topPanelPlantAppliance);
    }
}
