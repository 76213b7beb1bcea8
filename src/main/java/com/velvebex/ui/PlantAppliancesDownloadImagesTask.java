/*
 * Downloads missing device images for the selected plant and stores them on the devices, then runs
 * a callback. onPreExecute captures the plant's device list on the UI thread, doInBackground
 * fetches each image that is not yet set and has a non-empty URL, and onPostExecute runs the
 * callback on the UI thread.
 */
package com.velvebex.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.Plant;
import com.velvebex.apphandler.PlantDevice;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * download device's image
 */
public class PlantAppliancesDownloadImagesTask extends AsyncTask<Void, Void, Void>  {
	private Plant currPlant;
	private List<PlantDevice> plantDevices;
	private Runnable callBackFinished;
	
	public PlantAppliancesDownloadImagesTask(Runnable cb) {
		callBackFinished = cb;
	}
	
	@Override
	protected void onPreExecute() {
		currPlant = ApplicationHandler.getInstance().getSelectedPlant();
		// The list is captured before the background work starts, and doInBackground iterates over
		// this same list.
		plantDevices = currPlant.getPlantDeviceList();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		for (PlantDevice d : plantDevices) {		
			String imgUrl = d.getImageURL();
			// Devices that already have a bitmap, or that have no URL, are skipped, so running the
			// task again only fetches what is still missing.
			if (d.getImageBitmap() == null && (imgUrl != null && imgUrl.length() > 0)) {	
				Bitmap b = getBitmapFromURL(imgUrl);
				if(b != null)
					d.setImageBitmap(b);
			}
		}		
		return null;
	}
	
	public static Bitmap getBitmapFromURL(String src) {
	    try {
	        URL url = new URL(src);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        Bitmap bitmap = BitmapFactory.decodeStream(input);	   
	        input.close();
	        connection.disconnect();
	        // the response may not be a decodable image
	        if (bitmap == null)
	            return null;
	        // The image is doubled in both dimensions without filtering, so for example a 40x30
	        // image becomes 80x60.
	        bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()*2, bitmap.getHeight()*2, false);
	        return bitmap;
	    } catch (IOException e) {
	        // On any I/O failure the device keeps no image, and its row shows none.
	        e.printStackTrace();
	        return null;
	    }
	}
	
	@Override
	protected void onPostExecute(Void result) {
		if (callBackFinished != null)
			callBackFinished.run();
	}
}
