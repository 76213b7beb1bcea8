/*
 * Collects forecast data for one plant: power and consumption values per timestamp, weather icons,
 * tariff rates grouped by weekday, and hourly recommendations, plus scalar settings that start at
 * -1 or null until set. Callers fill it through the add and set methods. Lookups scan the lists in
 * insertion order, compare timestamp strings exactly, and return the first match or null. doUpdate
 * asks PlantForecastServiceImpl for a fresh forecast by plantObjId and takes over its fields, so
 * setPlantObjId must come first; the rate queries need addRateDay to have been called for the
 * weekday asked about.
 */
package com.velvebex.apphandler;

import com.velvebex.requestresponse.PlantForecastServiceImpl;
import com.velvebex.utilities.AppException;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PlantForecast
{
	private String consumptionType;
	/**
	 * Both periods start at -1 to mean not set; the class stores them but never reads them itself.
	 */
	private int powerPeriod    = -1;
	private int consumptionPeriod = -1;
	private List<PlantForecastPowerValueItem> powerValues;
	private List<PlantForecastConsumptionValueItem> consumptionValues;
	private List<PlantForecastWeatherIconItem> weatherIcons;
	/**
	 * Rate intervals keyed by the weekday number passed to addRateDay; each list keeps insertion
	 * order, which decides the winner when intervals overlap in getRateForHour.
	 */
	private Map<Integer, List<PlantForecastRateItem>> rateDays;
	private List<PlantForecastRecommendationItem> recommendValues;
	private double remunerationFeeding = -1;
	private double remunerationConsumption = -1;
	/**
	 * Counts set by the caller and kept apart from the list sizes; adding items never changes
	 * them, and they stay -1 until set.
	 */
	private int weatherIconCount = -1;
	private int powerValueCount = -1;
	/**
	 * Passed to the service by doUpdate, which leaves it unchanged.
	 */
	private String  plantObjId = null;

	public PlantForecast()
	{
		this.powerValues = new ArrayList<PlantForecastPowerValueItem>();
		this.consumptionValues = new ArrayList<PlantForecastConsumptionValueItem>();
		this.weatherIcons = new ArrayList<PlantForecastWeatherIconItem>();
		this.rateDays = new HashMap<Integer, List<PlantForecastRateItem>>();
		this.recommendValues = new ArrayList<PlantForecastRecommendationItem>();
	}

	public void setPlantObjId (String plantObjId)
	{
		this.plantObjId = plantObjId;
	}

	public String getPlantObjId ()
	{
		return this.plantObjId;
	}

	public void setPowerPeriod (int period)
	{
		this.powerPeriod = period;
	}

	public int getPowerPeriod ()
	{
		return this.powerPeriod;
	}

	public void setConsumptionPeriod (int period)
	{
		this.consumptionPeriod = period;
	}

	public int getConsumptionPeriod ()
	{
		return this.consumptionPeriod;
	}

	public void addPowerValue (String strTimeStamp, double standard_deviation, float skewness, float value)
	{
		PlantForecastPowerValueItem item = new PlantForecastPowerValueItem(strTimeStamp, standard_deviation, skewness, value);
		this.powerValues.add(item);
	}

	/**
	 * Matches by exact string equality, so the timestamp must be written exactly as when added;
	 * with duplicates the earliest added wins, and null means no match.
	 */
	public PlantForecastPowerValueItem getPowerValue (String strTimeStamp)
	{
		Iterator<PlantForecastPowerValueItem> iterator = this.powerValues.iterator();
		PlantForecastPowerValueItem item;

		while (iterator.hasNext())
		{
			item = iterator.next();
			if (item.getTimeStamp().equals(strTimeStamp))
				return item;
		}

		return null;
	}

	/**
	 * Returns the live list, so edits through it change this forecast until doUpdate swaps in a
	 * new list.
	 */
	public List<PlantForecastPowerValueItem> getPowerValues ()
	{
		return this.powerValues;
	}

	/**
	 * Starts at -1, so an empty list yields -1, as do lists whose values are all -1 or below; for
	 * values 0.5, 2.0, 1.2 the result is 2.0.
	 */
	public double getMaxPowerValue ()
	{
		double maxValue = -1;

		Iterator<PlantForecastPowerValueItem> iterator = this.powerValues.iterator();
		PlantForecastPowerValueItem item;

		while (iterator.hasNext())
		{
			item = iterator.next();

			if (item.getValue() > maxValue)
				maxValue = item.getValue();
		}

		return maxValue;
	}

	public void setPowerValueCount (int count)
	{
		this.powerValueCount = count;
	}

	public int getPowerValueCount ()
	{
		return this.powerValueCount;
	}

	public void addConsumptionValue (String strTimeStamp, double standard_deviation, float value)
	{
		PlantForecastConsumptionValueItem item = new PlantForecastConsumptionValueItem(strTimeStamp, standard_deviation, value);
		this.consumptionValues.add(item);
	}

	public PlantForecastConsumptionValueItem getConsumptionValue (String strTimeStamp)
	{
		Iterator<PlantForecastConsumptionValueItem> iterator = this.consumptionValues.iterator();
		PlantForecastConsumptionValueItem item;

		while (iterator.hasNext())
		{
			item = iterator.next();

			if (item.getTimeStamp().equals(strTimeStamp))
				return item;
		}

		return null;
	}

	public void addWeatherIcon (String strTimeStamp, int identifier, URL image_url)
	{
		PlantForecastWeatherIconItem item = new PlantForecastWeatherIconItem(strTimeStamp, identifier, image_url);
		this.weatherIcons.add(item);
	}

	public PlantForecastWeatherIconItem getWeatherIcon (String strTimestamp)
	{
		Iterator<PlantForecastWeatherIconItem> iterator = this.weatherIcons.iterator();
		PlantForecastWeatherIconItem item;

		while (iterator.hasNext())
		{
			item = iterator.next();

			if (item.getTimeStamp().equals(strTimestamp))
				return item;
		}

		return null;
	}

	public List<PlantForecastWeatherIconItem> getWeatherIcons ()
	{
		return this.weatherIcons;
	}

	public void setWeatherIconCount (int count)
	{
		this.weatherIconCount = count;
	}

	public int getWeatherIconCount ()
	{
		return this.weatherIconCount;
	}

	public void setRemunerationFeeding (double remunerationFeeding)
	{
		this.remunerationFeeding = remunerationFeeding;
	}

	public double getRemunerationFeeding ()
	{
		return this.remunerationFeeding;
	}

	public void setRemunerationConsumption (double remunerationConsumption)
	{
		this.remunerationConsumption = remunerationConsumption;
	}

	public double getRemunerationConsumption ()
	{
		return this.remunerationConsumption;
	}

	public void setConsumptionType (String type)
	{
		this.consumptionType = type;
	}

	public String getConsumptionType ()
	{
		return this.consumptionType;
	}

	/**
	 * Appends to the weekday's list, creating the list on first use; the weekday is only a map
	 * key, with no range check.
	 */
	public void addRateDay (int weekday, String strTimestampFrom, String strTimestampTo, double value)
	{
		PlantForecastRateItem item = new PlantForecastRateItem(strTimestampFrom, strTimestampTo, value);

		if (this.rateDays.get(weekday) != null)
			this.rateDays.get(weekday).add(item);
		else
		{
			this.rateDays.put(weekday, new ArrayList<PlantForecastRateItem>());
			this.rateDays.get(weekday).add(item);
		}
	}

	/**
	 * For each interval in insertion order, builds from and to instants on timestamp's own date
	 * and returns the first value whose range holds timestamp, both ends inclusive;
	 * "06:00"-"22:00" holds 14:30. Throws NullPointerException if the weekday has no rates.
	 */
	public double getRateForHour (int weekday, Calendar timestamp)
	{
		Iterator<PlantForecastRateItem> iterator = this.rateDays.get(weekday).iterator();
		PlantForecastRateItem item;

		while (iterator.hasNext())
		{
			item = iterator.next();

			Calendar calTimeFrom = Calendar.getInstance();
			// Times must be "HH:mm"; a missing colon throws ArrayIndexOutOfBoundsException and
			// non-digits throw NumberFormatException.
			int hour = Integer.parseInt(item.getTimestampFrom().split(":")[0]);
			int minute = Integer.parseInt(item.getTimestampFrom().split(":")[1]);
			calTimeFrom.set(timestamp.get(Calendar.YEAR), timestamp.get(Calendar.MONTH), timestamp.get(Calendar.DAY_OF_MONTH), hour, minute, 0);
			// getInstance carries the current milliseconds, which the six-argument set leaves
			// alone, so clearing them puts the bound exactly on the minute.
			calTimeFrom.set(Calendar.MILLISECOND, 0);

			Calendar calTimeTo = Calendar.getInstance();
			hour = Integer.parseInt(item.getTimestampTo().split(":")[0]);
			minute = Integer.parseInt(item.getTimestampTo().split(":")[1]);
			// An end on a full hour is pulled back to the previous hour's last minute, so
			// back-to-back intervals such as "06:00"-"22:00" and "22:00"-"23:00" do not both hold
			// 22:00:00; only the later one does.
			if (minute == 0)
			{
				hour--;
				minute = 59;
			}
					
			// Only "00:00" steps back to hour -1; "01:00" ends at 00:59 and "00:30" at 00:30.
			if (hour < 0)
				hour = 23;
			
			calTimeTo.set(timestamp.get(Calendar.YEAR), timestamp.get(Calendar.MONTH), timestamp.get(Calendar.DAY_OF_MONTH), hour, minute, 0);
			calTimeTo.set(Calendar.MILLISECOND, 0);

			if (timestamp.getTimeInMillis() >= calTimeFrom.getTimeInMillis() && timestamp.getTimeInMillis() <= calTimeTo.getTimeInMillis())
				return item.getValue();
		}
		// -1.0 means no interval covers the timestamp.
		return -1.0;
	}

	public double getMaxRate (int weekday)
	{
		double maxRate = -1.0;

		Iterator<PlantForecastRateItem> iterator = this.rateDays.get(weekday).iterator();
		PlantForecastRateItem item;

		while (iterator.hasNext())
		{
			item = iterator.next();

			// Testing for the -1.0 start lets the first value always replace it; rates 0.25 then
			// 0.30 give 0.30, and an empty list gives -1.0.
			if (maxRate == -1.0 || item.getValue() > maxRate)
				maxRate = item.getValue();
		}

		return maxRate;
	}

	public double getMinRate (int weekday)
	{
		double minRate = -1.0;

		Iterator<PlantForecastRateItem> iterator = this.rateDays.get(weekday).iterator();
		PlantForecastRateItem item;

		while (iterator.hasNext())
		{
			item = iterator.next();

			// Without the -1.0 check the minimum of non-negative rates would stay at -1.0; rates
			// 0.30 then 0.22 give 0.22.
			if (minRate == -1.0 || item.getValue() < minRate)
				minRate = item.getValue();
		}

		return minRate;
	}

	public int getRateCountForDay (int weekday)
	{
		return (this.rateDays.get(weekday).size());
	}

	public void addRecommendHour (String strTimestamp, boolean recommend)
	{
		PlantForecastRecommendationItem item = new PlantForecastRecommendationItem(strTimestamp, recommend);
		this.recommendValues.add(item);
	}

	/**
	 * The index follows the order of addRecommendHour calls; out of range throws
	 * IndexOutOfBoundsException.
	 */
	public PlantForecastRecommendationItem getRecommend (int index)
	{
		return this.recommendValues.get(index);
	}

	public PlantForecastRecommendationItem getRecommend (String strTimestamp)
	{
		Iterator<PlantForecastRecommendationItem> iterator = this.recommendValues.iterator();
		PlantForecastRecommendationItem item;

		while (iterator.hasNext())
		{
			item = iterator.next();

			if (item.getTimestamp().equals(strTimestamp))
				return item;
		}

		return null;
	}


	/**
	 * Returns true when the service delivered a forecast and false when it threw AppException; in
	 * that case no field has been assigned yet, so this object keeps all its old values.
	 */
	public boolean doUpdate (ApplicationHandler appHandler)
	{
		boolean success = false;

		try
		{
			PlantForecastServiceImpl forecastSvc = new PlantForecastServiceImpl(appHandler);

			PlantForecast newForecast = forecastSvc.getPlantForecast(plantObjId);

			// The lists and map are taken over by reference, not copied.
			this.consumptionType = newForecast.consumptionType;
			this.consumptionPeriod = newForecast.consumptionPeriod;
			this.consumptionValues = newForecast.consumptionValues;
			this.powerPeriod = newForecast.powerPeriod;
			this.powerValueCount = newForecast.powerValueCount;
			this.powerValues = newForecast.powerValues;
			this.rateDays = newForecast.rateDays;
			this.recommendValues = newForecast.recommendValues;
			this.remunerationConsumption = newForecast.remunerationConsumption;
			this.remunerationFeeding = newForecast.remunerationFeeding;
			this.weatherIconCount = newForecast.weatherIconCount;
			this.weatherIcons = newForecast.weatherIcons;

			success = true;
		}
		catch (AppException e) {}

		return success;
	}
}
