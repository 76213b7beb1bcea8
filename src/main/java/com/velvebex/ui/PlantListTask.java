/*
 * Loads the plant list through the handler in the background and fetches details for each plant,
 * then routes to the next screen on the main thread. On a first load while StartActivity is
 * current, it reports percent progress to that activity's progress bar. With exactly one plant, it
 * selects that plant, runs PlantPropertiesTask synchronously and opens PlantLoginActivity or
 * PlantOverviewActivity. Otherwise it opens PlantListActivity. A failure shows an error dialog
 * whose dismissal leads back to login. Reload runs skip all navigation, and the non-reload paths
 * also clear LoginTask's fetching flag.
 */
package com.velvebex.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.Plant;
import com.velvebex.utilities.AppException;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class PlantListTask extends BaseAsyncTask
{
	/**
	 * Failure from the list or detail calls, distinct from the inherited appException that gates
	 * the background work.
	 */
	private AppException exception = null;
	/**
	 * Static, so the last loaded list outlives this task and is shared across instances.
	 */
	private static List<Plant> plantList = null;
	private ApplicationHandler appHandler = null;
	private boolean isReloading = false;
	private static boolean fetching = false;
	
	public PlantListTask(ApplicationHandler appHandler, boolean isReloading)
	{
		super(appHandler);
		this.appHandler = appHandler;
		setFetching(true);
		this.isReloading = isReloading;
	}
	
	public static boolean isFetching()
	{
		return fetching;
	}
	
	public static void setFetching(boolean status)
	{
		fetching = status;
	}
	
	@Override
	protected Long doInBackground(String... param) 
	{
		super.doInBackground(param);
		try
		{
			// If the base step recorded an error, nothing is loaded and plantList keeps its
			// previous value.
			if (appException == null)
			{
				plantList = appHandler.getPlantList();
				
				if(plantList != null)
				{
					for (int i = 0; i < plantList.size(); i++)
					{
						Plant item = plantList.get(i);
						
						if(!isReloading)
						{
							if(appHandler.getCurrentActivity() instanceof StartActivity)
							{
								// Percent reached before item i, truncated by the cast. For
								// example, 4 plants give 0, 25, 50, 75, and 3 plants give 0, 33,
								// 66; 100 is never sent from here.
								publishProgress((int)( (i / (float)plantList.size()) * 100 ));
							}
						}
						
						// An exception here ends the loop, so the remaining plants get no details.
						appHandler.getPlantDetails(item);
					}
				}
			}
		}
		catch (AppException ex)
		{
			ex.printStackTrace();
			exception = ex;
		}
		
		return 0L;		
	}
	
	@Override
	protected void onPostExecute(Long l) 
	{
		super.onPostExecute(l);
		// On reload, or when appException is set (the base task reports it), only this task's
		// fetching flag is cleared here.
		if (appException != null || isReloading)
		{
			setFetching(false);
		}
		// On non-reload runs the fetching flag is cleared later: on success at the end, on failure
		// only when the dialog is dismissed, so isFetching() stays true while the dialog is open.
		if (appException == null)
		{
			if(!isReloading)
			{
				// Captured once, so the dismiss listener branches on the activity that was current
				// now, not at dismissal.
				final String currentActivityName = appHandler.getCurrentActivity().getClass().getName();
				
				if (exception != null)
				{
					exception.printStackTrace();
					CustomDialog dialog = appHandler.handleException(exception);

					if(currentActivityName.contains(StartActivity.class.getSimpleName()))
					{
						((StartActivity) appHandler.getCurrentActivity()).hideProgressBar();
					}
					else if(currentActivityName.contains(LoginActivity.class.getSimpleName()))
					{
						((LoginActivity) appHandler.getCurrentActivity()).hideProgressBar();
					}
					
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
					{
						@Override
						public void onDismiss(DialogInterface dialog) 
						{
							if(currentActivityName.contains(StartActivity.class.getSimpleName()))
							{
								Intent startPasswordActivity = new Intent(appHandler.getCurrentActivity(), LoginActivity.class);
								appHandler.getCurrentActivity().startActivity(startPasswordActivity);
								((StartActivity) appHandler.getCurrentActivity()).finish();
							}
							else if(currentActivityName.contains(LoginActivity.class.getSimpleName()))
							{
								LoginActivity.getInstance().setLoginProgress(false);
							}
							setFetching(false);
							LoginTask.setFetching(false);
						}
					});	
				}
				else
				{
					if (plantList != null)
					{
						appHandler.setPlantListCount(plantList.size());
	
						if (plantList.size() == 1)
						{
							//if there is only one plant in list no need to show the plant list page
							//Set selected plant to application handler object
							appHandler.setSelectedPlant(plantList.get(0));
							
							//fill the other information required for the plant overview screen
							try {
								// get() blocks the main thread until the properties task finishes,
								// so getPlantItem(0) sees its results. An interrupt or failure is
								// only logged, and no screen is opened.
								new PlantPropertiesTask(appHandler).execute().get();
								//if plant belongs to a Sunny Home Manager and its device list is available, show the plant login page, else show plant overview page.
								if(appHandler.getPlantItem(0).isSunnyHomeManagerAvailable() && appHandler.getPlantItem(0).isPlantDeviceListGetPresent()) {
									Intent intent = new Intent(appHandler.getCurrentActivity(), PlantLoginActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									appHandler.getCurrentActivity().startActivity(intent);
								} else {
									Intent showPlantPage = new Intent(appHandler.getCurrentActivity(), PlantOverviewActivity.class);
									showPlantPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									appHandler.getCurrentActivity().startActivity(showPlantPage);
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							} catch (ExecutionException e) {
								e.printStackTrace();
							}
						}
						else
						{
							Intent showPlantsPage = new Intent(appHandler.getCurrentActivity(), PlantListActivity.class);
							showPlantsPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							appHandler.getCurrentActivity().startActivity(showPlantsPage);
						}					
						
						if(currentActivityName.contains(LoginActivity.class.getSimpleName()))
						{
						}
					} 
					
					// Runs even when plantList was null, closing the start screen or re-enabling
					// login input.
					if(currentActivityName.contains(StartActivity.class.getSimpleName()))
					{
						((StartActivity) appHandler.getCurrentActivity()).finish();	
					}
					else if(currentActivityName.contains(LoginActivity.class.getSimpleName()))
					{
						LoginActivity.getInstance().setLoginProgress(false);
					}
					
					
					// Both flags are cleared so a new login or list load can start.
					setFetching(false);
					LoginTask.setFetching(false);
				}
			}
		}		
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) 
	{
		super.onProgressUpdate(values);
		
		Activity currentActivity = appHandler.getCurrentActivity();
		
		// Only StartActivity shows progress; values[0] is the percent published from
		// doInBackground.
		if( currentActivity.getClass().getName().contains(StartActivity.class.getSimpleName()) )
		{
			((StartActivity) currentActivity).updateProgressBar(values[0]);
		}
	}
}
