/*
 * Downloads the bitmaps of plant profile rows off the main thread and then asks
 * PlantProfileActivity to redraw its list. The constructor raises a static fetching flag that
 * other code can read through isFetching. doInBackground stores each downloaded bitmap on its row,
 * and onPostExecute refreshes the list and clears the flag when its plant-list condition holds.
 */
package com.velvebex.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.Plant;
import com.velvebex.utilities.AppException;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Async task that downloads the images of the plant profile list items
 * and refreshes the PlantProfileActivity list afterwards.
 *
 */
public class PlantProfileDownloadImagesTask extends AsyncTask<List<CustomListItem>, Void, Void> {

	/**
	 * Static, so it is shared by all instances. It is raised in the constructor, not at execute,
	 * and it stays true if onPostExecute skips the refresh.
	 */
	private static boolean fetching = false;
	private PlantProfileActivity plantProfileActivity = null;
	private AppException appException = null;
	private ApplicationHandler appHandler;
	
	public static boolean isFetching() {
		return fetching;
	}

	public static void setFetching(boolean fetching) {
		PlantProfileDownloadImagesTask.fetching = fetching;
	}

	PlantProfileDownloadImagesTask(Activity activity) {
		super();
		plantProfileActivity = (PlantProfileActivity)activity;
		setFetching(true);
		appHandler = ((VelveBexApplication)activity.getApplicationContext()).getAppHandler();
	}

	@Override
	protected Void doInBackground(List<CustomListItem>... clis) {

		List<String> keys = new ArrayList<String>();
		List<Bitmap> images = new ArrayList<Bitmap>();

		// Only the first list argument is read. Its rows are updated in place; these are the same
		// objects the activity's adapter holds.
		for (int i = 0; i < clis[0].size(); i++) {
			CustomListItem cli = clis[0].get(i);
			Bitmap bitmap = null;
			if (cli.getImgResUrl() != null) {
				keys.add(cli.getImgResUrl());
				try {
					bitmap = appHandler.downloadImage(cli.getImgResUrl());
					images.add(bitmap);
					cli.setBmp(bitmap);
				} catch (AppException e) {
					// A failed download does not stop the loop; only the last failure is kept.
					appException = e;
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		List<Plant> plantList = appHandler.getList();
		// Refreshes when the plant list is non-empty and PlantListActivity is not destroyed, or
		// when it holds exactly one plant. Example: one plant with PlantListActivity destroyed
		// still refreshes. With a null list nothing happens and the flag stays raised.
		if ((plantList != null && !plantList.isEmpty() && !PlantListActivity.isActivityDestroyed())
				|| (plantList != null && plantList.size() == 1)) {
			// After a failure the list is still refreshed, so bitmaps downloaded before or after
			// it are shown.
			if (appException != null) {
				plantProfileActivity.updateImages();
				setFetching(false);
			} else {
				if (plantProfileActivity != null) {
					plantProfileActivity.updateImages();
					setFetching(false);
				}
			}
		}
	}
}
