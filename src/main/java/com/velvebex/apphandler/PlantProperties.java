/*
 * Holds a plant's descriptive data as plain strings. Each property is a pair of strings, one
 * ending in Name and one in Text, and a few properties add a separate unit, code or bias string. A
 * block of carrier pairs and a lone objectID follow the same scheme. Every field starts as null,
 * and each getter returns exactly what its setter last stored. Nothing is validated, converted or
 * linked between fields, so callers decide what the strings hold and in what order they are
 * filled.
 */
package com.velvebex.apphandler;

/**
 * Mutable and unsynchronized: no method locks anything, so an instance shared between threads
 * needs coordination from outside.
 */
public class PlantProperties
{
	/**
	 * The Name and Text strings of a pair are fully independent: setting one never changes, checks
	 * or clears the other, so callers must keep each pair consistent themselves.
	 */
	private String startDateName;  
	private String startDateText;
	
	private String streetNoName;
	private String streetNoText;
	
	private String zipCodeName;
	private String zipCodeText;

	private String cityName;
	private String cityText;
	
	private String countryName;
	/**
	 * Extra country string held beside the Name/Text pair; it can be set or read without touching
	 * countryName or countryText.
	 */
	private String countryCode;
	private String countryText;
	
	private String provinceName;
	private String provinceText;
	
	private String descriptionName;
	private String descriptionText;
	
	private String latitudeName;
	private String latitudeText;
	
	private String longitudeName;
	private String longitudeText;
	
	private String altitudeName;
	private String altitudeText;
	/**
	 * The unit is its own string; altitudeText is not parsed or combined with it here, so a change
	 * to one is not reflected in the other.
	 */
	private String altitudeUnit;
	
	private String peakPowerName;
	/**
	 * As with altitude, the unit is kept apart from peakPowerText and no conversion happens when
	 * either changes.
	 */
	private String peakPowerUnit;
	private String peakPowerText;
	
	private String timeZoneName;
	/**
	 * The bias is stored as text, not a number, so any parsing or arithmetic on it happens in the
	 * caller.
	 */
	private String timeZoneBias;
	private String timeZoneText;
	
	/**
	 * The carrier fields form a second block of Name/Text pairs alongside the plant's own
	 * streetNo, zipCode, city and country pairs, and both blocks are stored and changed
	 * separately.
	 */
	private String carrierTitleName;
	private String carrierTitleText;
	
	private String carrierFirstNameName;
	private String carrierFirstNameText;
	
	private String carrierLastNameName;
	private String carrierLastNameText;
	
	private String carrierCompanyNameName;
	private String carrierCompanyNameText;
	
	private String carrierStreetNoName;
	private String carrierStreetNoText;
	
	private String carrierZipCodeName;
	private String carrierZipCodeText;
	
	private String carrierCityName;
	private String carrierCityText;
	
	private String carrierCountryName;
	private String carrierCountryText;
	
	private String carrierEMailName;
	private String carrierEMailText;
	
	private String carrierPhoneName;
	private String carrierPhoneText;
	
	private String carrierFaxName;
	private String carrierFaxText;
    
    /**
     * Only field outside the pair scheme apart from countryCode, altitudeUnit, peakPowerUnit and
     * timeZoneBias; it has no matching Name or Text string.
     */
    private String objectID;

	/**
	 * Every accessor follows one pattern: the getter returns the stored reference, which is null
	 * until set. The setter overwrites it unconditionally, accepting null or empty strings.
	 */
	public String getStartDateName()
	{
		return startDateName;
	}

	public void setStartDateName(String startDateName)
	{
		this.startDateName = startDateName;
	}

	public String getStartDateText()
	{
		return startDateText;
	}

	public void setStartDateText(String startDateText)
	{
		this.startDateText = startDateText;
	}

	public String getStreetNoName()
	{
		return streetNoName;
	}

	public void setStreetNoName(String streetNoName)
	{
		this.streetNoName = streetNoName;
	}

	public String getStreetNoText()
	{
		return streetNoText;
	}

	public void setStreetNoText(String streetNoText)
	{
		this.streetNoText = streetNoText;
	}

	public String getZipCodeName()
	{
		return zipCodeName;
	}

	public void setZipCodeName(String zipCodeName)
	{
		this.zipCodeName = zipCodeName;
	}

	public String getZipCodeText()
	{
		return zipCodeText;
	}

	public void setZipCodeText(String zipCodeText)
	{
		this.zipCodeText = zipCodeText;
	}

	public String getCityName()
	{
		return cityName;
	}

	public void setCityName(String cityName)
	{
		this.cityName = cityName;
	}

	public String getCityText()
	{
		return cityText;
	}

	public void setCityText(String cityText)
	{
		this.cityText = cityText;
	}

	public String getCountryName()
	{
		return countryName;
	}

	public void setCountryName(String countryName)
	{
		this.countryName = countryName;
	}

	public String getCountryCode()
	{
		return countryCode;
	}

	public void setCountryCode(String countryCode)
	{
		this.countryCode = countryCode;
	}

	public String getCountryText()
	{
		return countryText;
	}

	public void setCountryText(String countryText)
	{
		this.countryText = countryText;
	}

	public String getProvinceName()
	{
		return provinceName;
	}

	public void setProvinceName(String provinceName)
	{
		this.provinceName = provinceName;
	}

	public String getProvinceText()
	{
		return provinceText;
	}

	public void setProvinceText(String provinceText)
	{
		this.provinceText = provinceText;
	}

	public String getDescriptionName()
	{
		return descriptionName;
	}

	public void setDescriptionName(String descriptionName)
	{
		this.descriptionName = descriptionName;
	}

	public String getDescriptionText()
	{
		return descriptionText;
	}

	public void setDescriptionText(String descriptionText)
	{
		this.descriptionText = descriptionText;
	}

	public String getLatitudeName()
	{
		return latitudeName;
	}

	public void setLatitudeName(String latitudeName)
	{
		this.latitudeName = latitudeName;
	}

	public String getLatitudeText()
	{
		return latitudeText;
	}

	public void setLatitudeText(String latitudeText)
	{
		this.latitudeText = latitudeText;
	}

	public String getLongitudeName()
	{
		return longitudeName;
	}

	public void setLongitudeName(String longitudeName)
	{
		this.longitudeName = longitudeName;
	}

	public String getLongitudeText()
	{
		return longitudeText;
	}

	public void setLongitudeText(String longitudeText)
	{
		this.longitudeText = longitudeText;
	}

	public String getAltitudeName()
	{
		return altitudeName;
	}

	public void setAltitudeName(String altitudeName)
	{
		this.altitudeName = altitudeName;
	}

	public String getAltitudeText()
	{
		return altitudeText;
	}

	public void setAltitudeText(String altitudeText)
	{
		this.altitudeText = altitudeText;
	}

	/**
	 * Returns the unit as stored, independent of whether altitudeText has been set.
	 */
	public String getAltitudeUnit()
	{
		return altitudeUnit;
	}

	public void setAltitudeUnit(String altitudeUnit)
	{
		this.altitudeUnit = altitudeUnit;
	}

	public String getPeakPowerName()
	{
		return peakPowerName;
	}

	public void setPeakPowerName(String peakPowerName)
	{
		this.peakPowerName = peakPowerName;
	}

	public String getPeakPowerUnit()
	{
		return peakPowerUnit;
	}

	public void setPeakPowerUnit(String peakPowerUnit)
	{
		this.peakPowerUnit = peakPowerUnit;
	}

	public String getPeakPowerText()
	{
		return peakPowerText;
	}

	public void setPeakPowerText(String peakPowerText)
	{
		this.peakPowerText = peakPowerText;
	}

	public String getTimeZoneName()
	{
		return timeZoneName;
	}

	public void setTimeZoneName(String timeZoneName)
	{
		this.timeZoneName = timeZoneName;
	}

	/**
	 * Returns the raw bias string; any failure to parse it can surface only in the code that
	 * converts it.
	 */
	public String getTimeZoneBias()
	{
		return timeZoneBias;
	}

	public void setTimeZoneBias(String timeZoneBias)
	{
		this.timeZoneBias = timeZoneBias;
	}

	public String getTimeZoneText()
	{
		return timeZoneText;
	}

	public void setTimeZoneText(String timeZoneText)
	{
		this.timeZoneText = timeZoneText;
	}

	public String getCarrierTitleName()
	{
		return carrierTitleName;
	}

	public void setCarrierTitleName(String carrierTitleName)
	{
		this.carrierTitleName = carrierTitleName;
	}

	public String getCarrierTitleText()
	{
		return carrierTitleText;
	}

	public void setCarrierTitleText(String carrierTitleText)
	{
		this.carrierTitleText = carrierTitleText;
	}

	public String getCarrierFirstNameName()
	{
		return carrierFirstNameName;
	}

	public void setCarrierFirstNameName(String carrierFirstNameName)
	{
		this.carrierFirstNameName = carrierFirstNameName;
	}

	public String getCarrierFirstNameText()
	{
		return carrierFirstNameText;
	}

	public void setCarrierFirstNameText(String carrierFirstNameText)
	{
		this.carrierFirstNameText = carrierFirstNameText;
	}

	public String getCarrierLastNameName()
	{
		return carrierLastNameName;
	}

	public void setCarrierLastNameName(String carrierLastNameName)
	{
		this.carrierLastNameName = carrierLastNameName;
	}

	public String getCarrierLastNameText()
	{
		return carrierLastNameText;
	}

	public void setCarrierLastNameText(String carrierLastNameText)
	{
		this.carrierLastNameText = carrierLastNameText;
	}

	public String getCarrierCompanyNameName()
	{
		return carrierCompanyNameName;
	}

	public void setCarrierCompanyNameName(String carrierCompanyNameName)
	{
		this.carrierCompanyNameName = carrierCompanyNameName;
	}

	public String getCarrierCompanyNameText()
	{
		return carrierCompanyNameText;
	}

	public void setCarrierCompanyNameText(String carrierCompanyNameText)
	{
		this.carrierCompanyNameText = carrierCompanyNameText;
	}

	public String getCarrierStreetNoName()
	{
		return carrierStreetNoName;
	}

	public void setCarrierStreetNoName(String carrierStreetNoName)
	{
		this.carrierStreetNoName = carrierStreetNoName;
	}

	public String getCarrierStreetNoText()
	{
		return carrierStreetNoText;
	}

	public void setCarrierStreetNoText(String carrierStreetNoText)
	{
		this.carrierStreetNoText = carrierStreetNoText;
	}

	public String getCarrierZipCodeName()
	{
		return carrierZipCodeName;
	}

	public void setCarrierZipCodeName(String carrierZipCodeName)
	{
		this.carrierZipCodeName = carrierZipCodeName;
	}

	public String getCarrierZipCodeText()
	{
		return carrierZipCodeText;
	}

	public void setCarrierZipCodeText(String carrierZipCodeText)
	{
		this.carrierZipCodeText = carrierZipCodeText;
	}

	public String getCarrierCityName()
	{
		return carrierCityName;
	}

	public void setCarrierCityName(String carrierCityName)
	{
		this.carrierCityName = carrierCityName;
	}

	public String getCarrierCityText()
	{
		return carrierCityText;
	}

	public void setCarrierCityText(String carrierCityText)
	{
		this.carrierCityText = carrierCityText;
	}

	public String getCarrierCountryName()
	{
		return carrierCountryName;
	}

	public void setCarrierCountryName(String carrierCountryName)
	{
		this.carrierCountryName = carrierCountryName;
	}

	public String getCarrierCountryText()
	{
		return carrierCountryText;
	}

	public void setCarrierCountryText(String carrierCountryText)
	{
		this.carrierCountryText = carrierCountryText;
	}

	/**
	 * The e-mail text is kept exactly as given, since setCarrierEMailText performs no format
	 * check.
	 */
	public String getCarrierEMailName()
	{
		return carrierEMailName;
	}

	public void setCarrierEMailName(String carrierEMailName)
	{
		this.carrierEMailName = carrierEMailName;
	}

	public String getCarrierEMailText()
	{
		return carrierEMailText;
	}

	public void setCarrierEMailText(String carrierEMailText)
	{
		this.carrierEMailText = carrierEMailText;
	}

	public String getCarrierPhoneName()
	{
		return carrierPhoneName;
	}

	public void setCarrierPhoneName(String carrierPhoneName)
	{
		this.carrierPhoneName = carrierPhoneName;
	}

	public String getCarrierPhoneText()
	{
		return carrierPhoneText;
	}

	public void setCarrierPhoneText(String carrierPhoneText)
	{
		this.carrierPhoneText = carrierPhoneText;
	}

	public String getCarrierFaxName()
	{
		return carrierFaxName;
	}

	public void setCarrierFaxName(String carrierFaxName)
	{
		this.carrierFaxName = carrierFaxName;
	}

	public String getCarrierFaxText()
	{
		return carrierFaxText;
	}

	public void setCarrierFaxText(String carrierFaxText)
	{
		this.carrierFaxText = carrierFaxText;
	}
    
    /**
     * No default is generated, so this is null until setObjectID has been called.
     */
    public String getObjectID()
    {
        return objectID;
    }
    
    /**
     * Replaces any earlier identifier instead of keeping the first one.
     */
    public void setObjectID(String objectID)
    {
        this.objectID = objectID;
    }
}
