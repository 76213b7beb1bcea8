/*
 * Holds the descriptive profile of one plant as plain strings, most attributes as a name and a
 * text pair, plus five lists of inner device and channel objects. The lists are created with the
 * object and have no setters, so they are never null; they grow through the add methods, which
 * skip null, or through the live lists the getters return. The inner classes are non-static, so
 * each instance is made from an existing profile, as in profile.new Inverter(), and keeps a
 * reference to it. No value is parsed or checked; getters return what was last set.
 */
package com.velvebex.apphandler;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PlantProfile {

	/**
	 * Each attribute below is kept as a name string and a text string; peak power also has a unit,
	 * and all start as null.
	 */
	private String peakPowerName;
	private String peakPowerUnit;
	private String peakPowerText;
	private String cityCountryName;
	private String cityCountryText;
	private String startDateName;
	private String startDateText;
	private String descriptionName;
	private String descriptionText;
	/**
	 * Image URL, width and height stay strings; nothing here turns them into numbers or a URL
	 * object.
	 */
	private String plantImageUrl;
	private String plantImageWidth;
	private String plantImageHeight;
	private String modulesAlignmentName;
	private String modulesAlignmentText;
	private String modulesGradientName;
	private String modulesGradientText;
	private String objectID;
	private String carrierName;
	private String carrierText;

	private List<ProductionDataChannel> prodDataChannelList = new ArrayList<ProductionDataChannel>();

	/**
	 * Starts as an empty string, unlike the other string fields, which start as null.
	 */
	private String modulesTextTranslation = "";

	private List<Inverter> inverterList = new ArrayList<Inverter>();

	private List<CommunicationProduct> commProductList = new ArrayList<CommunicationProduct>();

	private List<Sensor> sensorList = new ArrayList<Sensor>();

	private List<Module> moduleList = new ArrayList<Module>();

	public String getPeakPowerName() {
		return peakPowerName;
	}

	public void setPeakPowerName(String peakPowerName) {
		this.peakPowerName = peakPowerName;
	}

	public String getPeakPowerUnit() {
		return peakPowerUnit;
	}

	public void setPeakPowerUnit(String peakPowerUnit) {
		this.peakPowerUnit = peakPowerUnit;
	}

	public String getPeakPowerText() {
		return peakPowerText;
	}

	public void setPeakPowerText(String peakPowerText) {
		this.peakPowerText = peakPowerText;
	}

	public String getCityCountryName() {
		return cityCountryName;
	}

	public void setCityCountryName(String cityCountryName) {
		this.cityCountryName = cityCountryName;
	}

	public String getCityCountryText() {
		return cityCountryText;
	}

	public void setCityCountryText(String cityCountryText) {
		this.cityCountryText = cityCountryText;
	}

	public String getStartDateName() {
		return startDateName;
	}

	public void setStartDateName(String startDateName) {
		this.startDateName = startDateName;
	}

	public String getStartDateText() {
		return startDateText;
	}

	public void setStartDateText(String startDateText) {
		this.startDateText = startDateText;
	}

	public String getDescriptionName() {
		return descriptionName;
	}

	public void setDescriptionName(String descriptionName) {
		this.descriptionName = descriptionName;
	}

	public String getDescriptionText() {
		return descriptionText;
	}

	public void setDescriptionText(String descriptionText) {
		this.descriptionText = descriptionText;
	}

	public String getPlantImageUrl() {
		return plantImageUrl;
	}

	public void setPlantImageUrl(String plantImageUrl) {
		this.plantImageUrl = plantImageUrl;
	}

	public String getPlantImageWidth() {
		return plantImageWidth;
	}

	public void setPlantImageWidth(String plantImageWidth) {
		this.plantImageWidth = plantImageWidth;
	}

	public String getPlantImageHeight() {
		return plantImageHeight;
	}

	public void setPlantImageHeight(String plantImageHeight) {
		this.plantImageHeight = plantImageHeight;
	}

	public String getModulesTextTranslation() {
		return modulesTextTranslation;
	}

	public void setModulesTextTranslation(String modulesName) {
		this.modulesTextTranslation = modulesName;
	}

	public String getModulesAlignmentName() {
		return modulesAlignmentName;
	}

	public void setModulesAlignmentName(String modulesAlignmentName) {
		this.modulesAlignmentName = modulesAlignmentName;
	}

	public String getModulesAlignmentText() {
		return modulesAlignmentText;
	}

	public void setModulesAlignmentText(String modulesAlignmentText) {
		this.modulesAlignmentText = modulesAlignmentText;
	}

	public String getModulesGradientName() {
		return modulesGradientName;
	}

	public void setModulesGradientName(String modulesGradientName) {
		this.modulesGradientName = modulesGradientName;
	}

	public String getModulesGradientText() {
		return modulesGradientText;
	}

	public void setModulesGradientText(String modulesGradientText) {
		this.modulesGradientText = modulesGradientText;
	}

	public String getObjectID() {
		return objectID;
	}

	public void setObjectID(String objectID) {
		this.objectID = objectID;
	}

	public String getCarrierName() {
		return carrierName;
	}

	public void setCarrierName(String carrierName) {
		this.carrierName = carrierName;
	}

	public String getCarrierText() {
		return carrierText;
	}

	public void setCarrierText(String carrierText) {
		this.carrierText = carrierText;
	}

	/**
	 * Returns the live list, as do the other list getters, so changes made by the caller show in
	 * this profile.
	 */
	public List<ProductionDataChannel> getProdDataChannelList() {
		return prodDataChannelList;
	}

	/**
	 * A null channel is ignored without error; duplicates are kept in the order added.
	 */
	public void addProdDataChannelToProdDataChannelList(
			ProductionDataChannel prodDataChannel) {
		if (prodDataChannel != null)
			this.prodDataChannelList.add(prodDataChannel);
	}

	public List<Inverter> getInverterList() {
		return inverterList;
	}

	public void addInverterToInverterList(Inverter inverter) {
		if (inverter != null)
			inverterList.add(inverter);
	}

	public List<CommunicationProduct> getCommProductList() {
		return commProductList;
	}

	public void addCommProdToCommProdList(CommunicationProduct commprod) {
		if (commprod != null)
			commProductList.add(commprod);
	}

	public List<Sensor> getSensorList() {
		return sensorList;
	}

	public void addSensorToSensorList(Sensor sensor) {
		if (sensor != null)
			sensorList.add(sensor);
	}

	public List<Module> getModuleList() {
		return moduleList;
	}

	public void addModuleToModulesList(Module module) {
		if (module != null)
			moduleList.add(module);
	}

	/**
	 * Inverter entry: name, count, device icon and text, all strings starting as null.
	 */
	public class Inverter {

		/**
		 * The count is stored as a string, so a caller needing a number must parse it.
		 */
		private String count;
		private String deviceIcon;
		private String name;
		private String text;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getCount() {
			return count;
		}

		public void setCount(String count) {
			this.count = count;
		}

		public String getDeviceIcon() {
			return deviceIcon;
		}

		public void setDeviceIcon(String deviceIcon) {
			this.deviceIcon = deviceIcon;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}

	/**
	 * One production data channel: a metaname and a name alongside display text and a unit, all
	 * strings.
	 */
	public class ProductionDataChannel {

		private String metaname;
		private String name;
		private String text;
		private String unit;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getMetaname() {
			return metaname;
		}

		public void setMetaname(String metaname) {
			this.metaname = metaname;
		}

		public String getUnit() {
			return unit;
		}

		public void setUnit(String unit) {
			this.unit = unit;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}

	/**
	 * Same four string fields as Inverter; only its getDeviceIcon writes to the log.
	 */
	public class CommunicationProduct {

		private String name;
		private String count;
		private String deviceIcon;
		private String text;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getCount() {
			return count;
		}

		public void setCount(String count) {
			this.count = count;
		}

		public String getDeviceIcon() {
			// Writes a debug line tagged with the class name on every read, so each call adds a
			// log entry.
			Log.d(this.getClass().toString(), "Image URl :" + deviceIcon);
			return deviceIcon;
		}

		public void setDeviceIcon(String deviceIcon) {
			this.deviceIcon = deviceIcon;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}

	/**
	 * Sensor entry with the same four string fields as Inverter and no logging in its getters.
	 */
	public class Sensor {

		private String name;
		private String count;
		private String deviceIcon;
		private String text;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getCount() {
			return count;
		}

		public void setCount(String count) {
			this.count = count;
		}

		public String getDeviceIcon() {
			return deviceIcon;
		}

		public void setDeviceIcon(String deviceIcon) {
			this.deviceIcon = deviceIcon;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}

	/**
	 * Module entry with only a name and a count, both strings.
	 */
	public class Module {

		private String name;
		private String count;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getCount() {
			return count;
		}

		public void setCount(String count) {
			this.count = count;
		}
	}

}
