/*
 * Downloads a bitmap for each plant in the handler's list on a background thread and stores it on
 * the plant, using a bundled placeholder image when a plant has no image URL. After each plant,
 * the step handler is posted to the main thread and a progress update asks the foreground activity
 * to refresh its plant images. When the task ends, the same refresh runs once more under the same
 * list check, and only if no error was recorded. Then the static fetching flag is cleared and the
 * end handler is posted. The flag is set in the constructor, so it spans construction to
 * completion.
 */
package com.velvebex.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.Consumer;
import com.velvebex.apphandler.Plant;
import com.velvebex.utilities.AppException;
import com.velvebex.utilities.CommonHelper;

import de.telnevio.Logger;

import java.util.List;

public class PlantListDownloadImagesTask extends AsyncTask<Void, Void, Void> 
{
	/**
	 * Static, so it is shared by every instance and cleared by whichever instance finishes.
	 */
	private static boolean fetching = false;
	private ApplicationHandler appHandler = null;
	private Consumer<PlantListDownloadImagesTask> endHandler = null;
	private Consumer<Plant> stepHandler = null;
	/**
	 * Keeps only the latest failure; a failing plant does not stop the loop.
	 */
	private AppException appException = null;
	
	@Override
	protected Void doInBackground(Void... params) 
	{
		// Load all plant images, setup progression by publishing progress updates to UI.
    	if (appHandler.getList() != null) {
	    	for (Plant plant : appHandler.getList())
			{
	    		try
	    		{
	    			String imgUrl = plant.getImgUrl();
					if (!CommonHelper.isBlankOrNull(imgUrl))
					{
						plant.setBmp(appHandler.downloadImage(imgUrl));
					}
					else
					{
						plant.setBmp(CommonHelper.getBitmap(appHandler.getForegroundActivityContext(), R.drawable.no_plant_image));
					}
					// Posted so the handler always runs on the main thread, one call per plant
					// whose bitmap was set.
					ApplicationHandler.executeOnMainThread(() -> {
						if (stepHandler != null) {
							stepHandler.accept(plant);
						}
					});
					publishProgress();
	    		}
	    		catch (AppException ex)
	    		{
	    			// Because the remaining try lines are skipped, a failed plant keeps its old
	    			// bitmap and gets no step callback or progress update.
	    			appException = ex;
	    		}
			}
    	}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) 
	{
		super.onPostExecute(result);
		String foregroundActivityName = appHandler.getForegroundActivityContext().getClass().getName();
		
		// Update UI if a plant list is present and no error occurred.
		List<Plant> list = appHandler.getList();
		// The list must be non-null, and then either non-empty while PlantListActivity is alive or
		// hold exactly one plant. For example, a one-plant list still refreshes after the list
		// activity is destroyed, while an empty list never does.
		if (((list != null && !list.isEmpty() && !PlantListActivity.isActivityDestroyed()) ||
					(list != null && list.size() == 1)) && 
				appException == null && 
				foregroundActivityName != null) {
			updateImages();
		}
		// Cleared before the end handler is posted, so the handler sees isFetching() as false.
		setFetching(false);
		ApplicationHandler.executeOnMainThread(() -> {
			if (endHandler != null) {
				endHandler.accept(this);
			}
		});
	}
	
	 public PlantListDownloadImagesTask(ApplicationHandler appHandler, Consumer<Plant> plantImageHandler,
			 	Consumer<PlantListDownloadImagesTask> endHandler)
	    {
			this.appHandler = appHandler;
	        this.endHandler = endHandler;
	        this.stepHandler = plantImageHandler;
	        setFetching(true);
	    }
	
	@Override
	protected void onProgressUpdate(Void... values) 
	{
		super.onProgressUpdate(values);
		List<Plant> list = appHandler.getList();
		if ((list != null && !list.isEmpty() && !PlantListActivity.isActivityDestroyed()) ||
				(list != null && list.size() == 1)) {
			updateImages();
		}
	}
	
	/**
	 * Only these three activity types are refreshed; any other foreground context is just logged.
	 */
	private void updateImages() 
	{
		Context foregroundContext = appHandler.getForegroundActivityContext();
		
		if (foregroundContext instanceof PlantPropertiesActivity) {
			((PlantPropertiesActivity) foregroundContext).updatePlantImages();
		}
		else if (foregroundContext instanceof PlantProfileActivity) {
			((PlantProfileActivity) foregroundContext).updatePlantImages();
		}
		else if (foregroundContext instanceof YieldActivity) {
			((YieldActivity) foregroundContext).updatePlantImages();
		}
		else {
			Logger.d(PlantListDownloadImagesTask.class.getName(), "Unbekannte aktuelle Activity beim Laden der Anlagenbilder.");
		}
	}
	
	public static boolean isFetching()
    {
        return fetching;
    }

    private static void setFetching(boolean fetchingProgress)
    {
    	PlantListDownloadImagesTask.fetching = fetchingProgress;
    }
    
    public AppException getLastException() {
    	return appException;
    }
}
