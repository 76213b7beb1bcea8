package com.velvebex.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.widget.RelativeLayout;

/**
 * Class for displaying a simple Android message box
 * with simple builder methods.
 */
public class PlantStatePopup
{
	private ProgressDialog dialog;
	private Activity activityForPopup;
	String message;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this popup, so
	 * construction needs a thread with a Looper.
	 */
	final Handler handler = new Handler();
 
	// new Runnable for changing text on a GUI thread with handler
	private final Runnable changeMessage = new Runnable()
	{
		public void run()
		{
			// message is read when this runs, so the latest setPopupText call wins.
			dialog.setMessage(message);
		}
	};
	
	public PlantStatePopup()
	{
		super();
	}

	//Creates a simple popup where only a string is needed
	public void createPopupWithText(String text, Activity act, RelativeLayout viewGroup)
	{
		dialog = ProgressDialog.show(act, null, text);
		this.activityForPopup = act;
	}
	
	//Hide the created popup
	public void hidePopup()
	{
		// isShowing is checked on the caller's thread, but dismiss runs on the activity's UI
		// thread.
		if (dialog != null && dialog.isShowing())
		{
			activityForPopup.runOnUiThread(new Runnable()
			{	
				public void run()
				{
					dialog.dismiss();
				}
			});
		}
	}
	
	//To change the text of the popup after created
	public void setPopupText(String text)
	{
		// Before createPopupWithText has run, activityForPopup is null and this call does nothing.
		if (activityForPopup != null && text != null)
		{
			this.message = text;
			activityForPopup.runOnUiThread(changeMessage);			
		}
	}
	
    public void hidePopupDelayed(long milliseconds)
    {
    	final PlantStatePopup thisPopup = this; 
    	// The delay runs on the handler's thread. hidePopup then moves the dismiss to the
    	// activity's UI thread.
    	handler.postDelayed(new Runnable()
    	{

			@Override
			public void run()
			{
				thisPopup.hidePopup();
			}
    	}, milliseconds);
    }
}
