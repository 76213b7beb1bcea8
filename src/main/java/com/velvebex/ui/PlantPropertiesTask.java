package com.velvebex.ui;

import android.app.Activity;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.Plant;
import com.velvebex.utilities.AppException;

import java.util.List;

/**
 * Read the properties of the selected plant from server.
 */
public class PlantPropertiesTask extends BaseAsyncTask
{
	/** Indicates if the service is fetching data from portal */
	private static boolean fetching = false;

	/**
	 * Initiates a new {@link PlantPropertiesTask}
	 * 
	 * @param appHandler The applications handler object.
	 */
	PlantPropertiesTask(ApplicationHandler appHandler)
	{
		super(appHandler);
		// fetching is static, so it is shared by every instance. It is raised on construction so
		// isFetching() reports busy before doInBackground starts.
		setFetching(true);
		this.appHandler = appHandler;
	}

	/** The last occurred AppException */
	private AppException exception = null;
	private ApplicationHandler appHandler;

	@Override
	protected Long doInBackground(String... params)
	{
		super.doInBackground(params);

		try
		{
			// The fetch runs only when appException is still unset.
			if (appException == null)
			{
				appHandler.getPlantProperties();
			}
		} catch (AppException exc)
		{
			// The error is kept for onPostExecute. The task itself always returns null.
			exception = exc;
		}

		return null;
	}

	/**
	 * Starts when fetching values is complete
	 */
	@Override
	protected void onPostExecute(Long result)
	{
		super.onPostExecute(result);

		List<Plant> plantList = appHandler.getList();
		// Goes on when the list is non-empty and PlantListActivity is still alive, or when the
		// list holds exactly one plant. A single plant goes on even if PlantListActivity was
		// destroyed.
		if (!(plantList != null && !plantList.isEmpty() && !PlantListActivity.isActivityDestroyed()
				|| plantList != null && plantList.size() == 1))
		{
			setFetching(false);
			return;
		}
		
		if (appException == null)
		{
			if (exception != null)
			{
				appHandler.handleException(exception);
				setFetching(false);
			}
			else
			{
				Activity activeActivity = appHandler.getCurrentActivity();

				// The properties view is refreshed only when it is the activity in front.
				if (activeActivity instanceof PlantPropertiesActivity)
				{
					((PlantPropertiesActivity) activeActivity).displayPlantProperties();
				}

				setFetching(false);
			}
		}
		else
		{
			// The base task has reported the error.
			setFetching(false);
		}
	}

	/**
	 * @return the fetching
	 */
	public static boolean isFetching()
	{
		return fetching;
	}

	/**
	 * @param fetching the fetching to set
	 */
	public static void setFetching(boolean fetching)
	{
		PlantPropertiesTask.fetching = fetching;
	}
}
