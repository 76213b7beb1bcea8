/*
 * Holds the fixed values the app shares: time spans, text and date patterns, unit factors,
 * query-string fragments, XML tag and attribute names, error codes, preference keys and filter
 * ids, plus a few small enums. Almost every field is a compile-time constant, so other classes
 * copy its value into their own code at build time and must be rebuilt when it changes. GraphType
 * is the only part with behaviour. getFormatter picks a request-side date pattern for each chart
 * type and getDisplayFormatter a user-facing one. getSelectedFormattedDate and
 * getSelectedTotalDate build on getFormatter to turn a Calendar into a date label, and return
 * "Total" for the total and live types.
 */
package com.velvebex.utilities;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * This class holds all the constants used across the application
 */

final public class AppConstants{
	
	public static final int BUFFER_READ 						          = 1024;
	/**
	 * The spans in this group are in milliseconds unless the name says minutes; for example 15 ×
	 * 60 × 1000 gives 900000.
	 */
	public static final int FIFTEEN_MINUTES 				          = 15 * 60 * 1000;
	public static final int FIVE_MINUTES 					            = 5 * 60 * 1000;
	public static final int ONE_HOUR 						              = 60 * 60 * 1000;
	/**
	 * Counts minutes, not milliseconds: 3 × 60 gives 180, so it must be converted before it is
	 * mixed with the millisecond spans around it.
	 */
	public static final int THREE_HOURS_IN_MINUTES 				    = 3 * 60;
	public static final int ONE_MINUTE 						            = 1 * 60 * 1000;
	/**
	 * ONE_SECOND, ONE_THOUSAND and SHOW_WELCOME_SCREEN all hold 1000 but are separate names, so
	 * changing one leaves the others as they are.
	 */
	public static final int ONE_SECOND 						            = 1 * 1000;
	/**
	 * Holds a bare count of 5 with no millisecond factor, unlike FIVE_MINUTES above, which is
	 * 300000.
	 */
	public static final int MINUTES_LIVEDATA 				          = 5;
	public static final int ONE_THOUSAND 					            = 1 * 1000;
	/**
	 * Holds 2 × 1000, giving 2000.
	 */
	public static final int TWO_THOUSAND 					            = 2 * 1000;
	public static final int IED_CREDENTIALS_MAX_RETRY 		        = 4;
	public static final int LOGBOOK_DEFAULT_MAXENTRIES 		        = 25;
		
	public static final String NOVALUE_STRING  				        = "---";
	/**
	 * Parses to 0.0 with Double.parseDouble or Float.parseFloat, so code that reads it back as a
	 * number gets zero.
	 */
	public static final String YIELD_DEFAULT_VALUE 			        = "0.0";
	
	public static final String APP_TAG 						            = "VelveBex";
	public static final String EMPTY_STRING                       = "";
	/**
	 * Despite its name this holds one space character, so isEmpty() is false for it while it is
	 * true for EMPTY_STRING.
	 */
	public static final String SINGLE_EMPTY_STRING                = " ";
  public static final String DOT                                = ".";
  /**
   * Holds the text ".0", so appending it to "12" gives "12.0".
   */
  public static final String DOT_ZERO                           = ".0";
	/**
	 * Holds the last minute of a day in 24-hour form.
	 */
	public static final String ONE_MINUTE_TO_ZERO 			          = "23:59";
  public static final String SLASH                              = "/";
  public static final String SQUARE_BRACKET_OPEN                = "[";
  public static final String SQUARE_BRACKET_CLOSE               = "]";
  /**
   * These match the text that Boolean.toString produces, so Boolean.parseBoolean reads them back
   * as the same boolean.
   */
  public static final String TRUE                               = "true";
  public static final String FALSE                              = "false";
	
	public static final int UI_RESULTCODE_FILTER_DONE 		        = 100;
  public static final int SHOW_WELCOME_SCREEN                   = 1 * 1000;
	
	/**
	 * Holds a plain string; changing it changes every value that is built from it.
	 */
	public static final String APP_NAME 					              = "SP_AndroidApp";
	public static final String CREDENTIALS                        = "credentials";

  // Demo account
  public static final String DEMO_USERNAME                      = "demo@portal.example";
  public static final String DEMO_PASSWORD                      = "DEMO_PASSWORD_PLACEHOLDER";

  public static final int SIX                                   = 6;

  // Country codes
  public static final String COUNTRY_CODE_AUT                   = "AUT";
  public static final String COUNTRY_CODE_DEU                   = "DEU";

  // Dot animation
  public static final int DOT_ANIMATION_DURATION                = 2000;
  public static final int DOT_ANIMATION_INTERVAL                = 2000;
  public static final int DOT_ANIMATION_GRADIENT                = -1500;
  public static final double DOT_ANIMATION_ROOT                 = 11500.0;
  public static final float DOT_ANIMATION_ADJUSTMENT            = 0.87F;

  // Energy flux layout
  public static final int ENERGYFLUX_VALUE_WIDTH                = 60;
  public static final int ENERGYFLUX_VALUE_MARGINBOTTOM         = 40;

  // Units and their factors relative to W / Wh
  public static final String W                                  = "W";
  public static final String W_H                                = "Wh";
  public static final float W_HOUR                              = 1.0F;
  public static final String KW                                 = "kW";
  public static final String KW_H                               = "kWh";
  public static final float KW_HOUR                             = 1000.0F;
  public static final String MW                                 = "MW";
  public static final String MW_H                               = "MWh";
  public static final float MW_HOUR                             = 1E06F;
  public static final String GW                                 = "GW";
  public static final String GW_H                               = "GWh";
  /**
   * These factors are floats. 1E06F and 1E09F are exact, but 1E12F is not, because 1E12 divided by
   * 2^12 leaves 244140625, which needs more than the 24 bits of a float mantissa.
   */
  public static final float GW_HOUR                             = 1E09F;
  public static final String TW                                 = "TW";
  public static final String TW_H                               = "TWh";
  public static final float TW_HOUR                             = 1E12F;

  // Application Privileges
  public static final String PRIVILEGE_FORECAST_GET             = "services_forecast_get";
  public static final String PRIVILEGE_PLANTPROPERTIES          = "PlantProperties_Read";
	public static final String PRIVILEGE_NO_GUEST_USER            = "PlantLog_Open";
  public static final String PRIVILEGE_DEVICELIST_GET           = "services_devicelist_get";
	
	// Time Formats
	public static final String TIMEFORMAT_TWELVE 			        = "hh:mm aa";
	/**
	 * kk is the SimpleDateFormat hour from 1 to 24, so 00:30 formats as "24:30" rather than
	 * "00:30".
	 */
	public static final String TIMEFORMAT_TWENTYFOUR 			      = "kk:mm";
    public static final String TWELVE_HOURS                       = "12:00";
    /**
     * Holds the same text as ZERO_HOURS and OVERVIEW_DEFAULT_TIME, but they are separate names.
     */
    public static final String TWENTYFOUR_HOURS                   = "00:00";

	/**
	 * GraphType uses this pattern, not DATEFORMAT_YYYY_MM_DD, which holds the same text; editing
	 * only the latter leaves chart dates unchanged.
	 */
	public static final String DATE_FORMAT                        = "yyyy-MM-dd";

	// Date Format
    public static final String DATEFORMAT_DOT                     = "dd.MM.yyyy";
	public static final String DATEFORMAT_SLASH                   = "dd/MM/yyyy";
	public static final String DATEFORMAT_DE_DE                   = "dd.MM.yyyy";
	public static final String DATEFORMAT_CS_CZ                   = "dd.MM.yyyy";
	public static final String DATEFORMAT_EL_GR                   = "dd/MM/yyyy";
	public static final String DATEFORMAT_EN_GB                   = "dd/MM/yyyy";
	public static final String DATEFORMAT_ES_ES                   = "dd/MM/yyyy";
	public static final String DATEFORMAT_FR_FR                   = "dd/MM/yyyy";
	public static final String DATEFORMAT_IT_IT                   = "dd/MM/yyyy";
	/**
	 * Year-first patterns put the four-digit year at the front, so 5 March 2014 becomes
	 * "2014/03/05".
	 */
	public static final String DATEFORMAT_JA_JP                   = "yyyy/MM/dd";
	public static final String DATEFORMAT_PT_PT                   = "dd-MM-yyyy";
	public static final String DATEFORMAT_KO_KR                   = "yyyy-MM-dd";
	public static final String DATEFORMAT_ZH_CN                   = "yyyy/MM/dd";
	public static final String DATEFORMAT_ZH_TW                   = "yyyy/MM/dd";
	/**
	 * Month comes first here, so 5 March 2014 becomes "03/05/2014", while the en-GB pattern gives
	 * "05/03/2014".
	 */
	public static final String DATEFORMAT_EN_US                   = "MM/dd/yyyy";
    public static final String DATEFORMAT_YYYY                    = "yyyy";
    public static final String DATEFORMAT_YYYY_MM                 = "yyyy-MM";
    /**
     * MMMM prints the full month name in the formatter's locale, so in English 5 March 2014
     * becomes "March 05, 2014" despite the MMM in the name.
     */
    public static final String DATEFORMAT_MMM_DD_YYYY             = "MMMM dd, yyyy";
    public static final String DATEFORMAT_MMM_YYYY                = "MMMM yyyy";
    public static final String DATEFORMAT_YYYY_MM_DD              = "yyyy-MM-dd";
	
	/**
	 * Equals Calendar.JANUARY, which is 0 because java.util.Calendar counts months from zero.
	 */
	public static final int JANUARY_MONTH 					            = 0;
	
	/**
	 * Holds the same text that GraphType's date methods return for the total and live types.
	 */
	public static final String TOTAL                              = "Total";
	
    public static final String SIGN_METHOD                       = "perm";
    public static final String SIGN_VERSION                      = "100";
    
    // XML Param and Key Tags
    	// Services URL
    public static final String PARAM_IDENTIFIER               = "identifier=";
    public static final String PARAM_TIMESTAMP                = "timestamp=";
    public static final String PARAM_SIGNATURE_METHOD         = "signature-method=";
    public static final String PARAM_SIGNATURE_VERSION        = "signature-version=";
    public static final String PARAM_CULTURE                  = "culture=";
    public static final String PARAM_SIGNATURE                = "signature=";
    
        // Strings Tags
    	public static final String AMPERSAND                      = "&";
    	/**
    	 * The hour labels, with ZERO_HOURS, run from 00:00 to 21:00 in three-hour steps, though
    	 * they are declared out of order.
    	 */
    	public static final String EIGHTEEN_HOURS                 = "18:00";
        public static final String FIFTEEN_HOURS                  = "15:00";
    	public static final String NINE_HOURS                     = "09:00";
    	public static final String OVERVIEW_DEFAULT_TIME          = "00:00";
    	public static final String SUSYID                         = "231";
    	public static final String SIX_HOURS                      = "06:00";
    	public static final String THREE_HOURS                    = "03:00";
    	public static final String ZERO_HOURS                     = "00:00";
        public static final String TWENTYONE_HOURS                = "21:00";
    	public static final String COMMA                          = ",";
        public static final String COLON                          = ":";
        /**
         * Starts with a capital letter, unlike XML_TAG_INFINITE; the two differ under
         * String.equals.
         */
        public static final String INFINITE                       = "Infinite";
        public static final String QUESTION_MARK                  = "?";

        
    	// Network Exception Tags
    public static final String SP_REQRES_ERR_CODE_AUTHENTICATION_ERROR       = "authentication_error";
    public static final String SP_REQRES_ERR_CODE_BAD_REQUEST                = "bad_request";
    public static final String SP_REQRES_ERR_CODE_ERROR                      = "error";
    public static final String SP_REQRES_ERR_CODE_INTERNAL_ERROR             = "internal_error";
    public static final String SP_REQRES_ERR_CODE_INVALID_PLANTPASSWORD      = "invalid_plantpassword";
    public static final String SP_REQRES_ERR_CODE_MAINTENANCE                = "maintenance";
    public static final String SP_REQRES_ERR_CODE_NOT_DEFINED                = "not_defined";
    public static final String SP_REQRES_ERR_CODE_NOT_IMPLEMENTED            = "not_implemented";
    public static final String SP_REQRES_ERR_CODE_NOT_SUPPORTED              = "not_supported";
    public static final String SP_REQRES_ERR_CODE_PARAMETER_ERROR            = "parameter_error";
    public static final String SP_REQRES_ERR_CODE_WARNING                    = "warning";


    /**
     * These codes use camelCase and share no text with the snake_case codes above, so a code
     * string matches at most one constant across the two groups.
     */
    public static final String SP_REQRES_ERR_CODE_HTTP_RESPONSE_FAILURE	     = "reqrespHttpUrlConnectionFailure";
    public static final String SP_REQRES_ERR_CODE_IO_EXCEPTION			     = "reqresIoException";
    public static final String SP_REQRES_ERR_CODE_NOSUCHALGORITHM_EXCEPTION = "noSuchAlgorithmException";
    public static final String SP_REQRES_ERR_CODE_UNSUPPORTINGENCODE_EXCEPTION = "unsupportedEncodingException";
    public static final String SP_REQRES_ERR_CODE_URL_EXCEPTION			     = "reqrespUrlException";
    public static final String SP_REQRES_ERR_CODE_INVALIDKEY_EXCEPTION		 = "invalidKeyException";
    public static final String SP_REQRES_ERR_CODE_KEYMANAGEMENT_EXCEPTION     = "keyManagementException";
    /**
     * Unlike the error codes above, these two have no request or UI prefix in their text.
     */
    public static final String SP_ERR_CODE_SUCCESS							 = "success";
    public static final String SP_ERR_CODE_FAILURE							 = "failure";
    
        
    /**
     * Kept apart from the request codes by their "xmlParser" and "xmlPull" text.
     */
    public static final String SP_XMLPARSER_ERR_CODE_XMLPULLPARSEREXCEPTION = "xmlPullParserException";
    public static final String SP_XMLPARSER_ERR_CODE_IO_EXCEPTION           = "xmlParserIOException";
    
    /**
     * The UI codes all start with "ui", which keeps them apart from the request codes with similar
     * names.
     */
    public static final String SP_UI_ERR_CODE_CLIENTPROTOCOL_EXCEPTION      = "uiHttpUrlClientProtocolException";
    public static final String SP_UI_ERR_CODE_IO_EXCEPTION			        = "uiIoException";
    public static final String SP_UI_ERR_CODE_URL_EXCEPTION					= "uiUrlException";
    public static final String SP_UI_ERR_CODE_HTTP_RESPONSE_FAILURE			= "uiHttpUrlConnectionFailure";
    public static final String SP_UI_ERR_CODE_NUMBERFORMAT_EXCEPTION        = "uiNumberFormatException";
    public static final String SP_UI_ERR_CODE_PARSE_EXCEPTION               = "uiParseException";
    public static final String SP_UI_ERR_CODE_ARRAYOUTOFBOUND_EXCEPTION     = "uiArrayIndexOutOfBoundsException";
    // Overview XML Tags and Attributes
    public static final String XML_TAG_ENERGYBALANCE                = "energybalance";
    public static final String XML_TAG_ENERGYBALANCETOTAL           = "energybalancetotal";
    public static final String XML_TAG_ENTRY                        = "entry";
    public static final String XML_TAG_DESCRIPTION                  = "description";
    public static final String XML_TAG_CONSUMPTION                  = "consumption";
    public static final String XML_TAG_ALIGNMENT                    = "alignment";
    /**
     * The attribute names are hyphenated lowercase text; any change must keep the same spelling to
     * keep matching.
     */
    public static final String XML_TAG_ATTR_PV_GEN                  = "pv-generation";
    public static final String XML_TAG_ATTR_FEED_IN                 = "feed-in";
    public static final String XML_TAG_ATTR_SELF_CONS               = "self-consumption";
    public static final String XML_TAG_ATTR_SELF_SUPPLY             = "self-supply";
    public static final String XML_TAG_ATTR_DIRECT_CONS             = "direct-consumption";
    public static final String XML_TAG_ATTR_TOTAL_CONS              = "total-consumption";
    public static final String XML_TAG_ATTR_AUTARKY_RATE            = "autarky-rate";
    public static final String XML_TAG_ATTR_SELF_CONS_RATE          = "self-consumption-rate";
    public static final String XML_TAG_ATTR_DIRECT_CONS_RATE        = "direct-consumption-rate";
    public static final String XML_TAG_ATTR_DIFFERENCE              = "difference";
    public static final String XML_TAG_ATTR_BATT_CHRG               = "battery-charging";
    public static final String XML_TAG_ATTR_BATT_DISCHRG            = "battery-discharging";
    public static final String XML_TAG_ATTR_EXT_SUPPLY              = "external-supply";
    public static final String XML_TAG_ATTR_FEED_IN_LIMIT           = "feed-in-limitation";
    public static final String XML_TAG_ATTR_RECOMMEND               = "recommend";
    public static final String XML_TAG_ATTR_WEEKDAY                 = "weekday";
    public static final String XML_TAG_ATTR_ABSOLUTE                = "absolute";
    public static final String XML_TAG_ATTR_BIAS                    = "bias";
    
    /**
     * Location names are matched by exact text like the other tags.
     */
    public static final String XML_TAG_ALTITUDE                     = "altitude";
    public static final String XML_TAG_LATITUDE                     = "latitude";
    public static final String XML_TAG_LONGITUDE                    = "longitude";
    public static final String XML_TAG_WEATHERICONS                 = "weather-icons";



    public static final int NINETEEN_HUNDRED = 1900;
	public static final String XML_TAG_YEAR  			  = "year";
	
	// XML Tags and Attributes
	   // XML Tags
	public static final String XML_TAG_STARTDATE_PROF            = "start-date";
	public static final String XML_TAG_STARTDATE_PROP            = "startDate";
	/**
	 * These element names are all lowercase or camelCase, so a match needs the exact case given
	 * here.
	 */
	public static final String XML_TAG_ID                        = "id";
	public static final String XML_TAG_ICON                      = "icon";
	public static final String XML_TAG_TIMEZONE                  = "timezone";
	public static final String XML_TAG_ZIPCODE                   = "zip-code";
	public static final String XML_TAG_COUNTRY                   = "country";
	public static final String XML_TAG_EMAIL                     = "email";
	public static final String XML_TAG_USERNAME                  = "username";
	public static final String XML_TAG_TITLE                     = "title";
	public static final String XML_TAG_DEVICE                    = "device";
	public static final String XML_TAG_SENSORS                   = "sensors";
	public static final String XML_TAG_SENSOR                    = "sensor";
	public static final String XML_TAG_INVERTERS                 = "inverters";
	public static final String XML_TAG_INVERTER                  = "inverter";
	public static final String XML_TAG_MODULES                   = "modules";
	public static final String XML_TAG_MODULE                    = "module";
	public static final String XML_TAG_COMMPRODUCTS              = "communicationProducts";
	public static final String XML_TAG_COMMPRODUCT               = "communicationProduct";
	public static final String XML_TAG_PARAMETER                 = "parameter";
	public static final String XML_TAG_CHANNEL                   = "channel";
	public static final String XML_TAG_DAY                       = "day";
	public static final String XML_TAG_MONTH                     = "month";
	public static final String XML_TAG_PHONE                     = "phone";
	public static final String XML_TAG_FAX                       = "fax";
	public static final String XML_TAG_STREET_NO                 = "street-no";
	public static final String XML_TAG_POWER                     = "power";
	public static final String XML_TAG_TYPE                      = "type";
	public static final String XML_TAG_PRIVILEGE                 = "privilege";
	public static final String XML_TAG_UTC                       = "utc";
	public static final String XML_TAG_CITY_COUNTRY              = "city-country";
	public static final String XML_TAG_CONSUMPTIONTYPE           = "consumption-type";
    /**
     * Both names are hyphenated and differ only in their last word.
     */
    public static final String XML_TAG_REMUNERATIONFEEDING       = "remuneration-feeding";
    public static final String XML_TAG_REMUNERATIONCONSUMPTION   = "remuneration-consumption";
    /**
     * Width and height are defined as attribute names among the element tags.
     */
    public static final String XML_TAG_STATUS                    = "status";
    public static final String XML_TAG_ATTR_WIDTH                = "width";
    public static final String XML_TAG_ATTR_HEIGHT               = "height";
    public static final String XML_TAG_PLANT                     = "plant";
    public static final String XML_TAG_PLANTLIST                 = "plantlist";
    public static final String XML_TAG_CARRIER                   = "carrier";
    public static final String XML_TAG_GRADIENT                  = "gradient";
    public static final String XML_TAG_RATE                      = "rate";
    public static final String XML_TAG_PERIOD                    = "period";
    public static final String XML_TAG_TOTAL                     = "total";
    
    
    
    /**
     * XML_TAG_AUTHENTICATION holds the same text as REQ_SERVICE_AUTHENTICATION, but they are
     * separate names.
     */
    public static final String XML_TAG_SERVICE                   = "service";
    public static final String XML_TAG_DATE                      = "date";
    public static final String XML_TAG_AUTHENTICATION            = "authentication";
    public static final String XML_TAG_VALUE                     = "value";
    public static final String XML_TAG_CITY                      = "city";
    public static final String XML_TAG_PROVINCE                  = "province";
    public static final String XML_TAG_DOMAIN                    = "domain";
    public static final String XML_TAG_FIRSTNAME                 = "first-name";
    public static final String XML_TAG_LASTNAME                  = "last-name";
    /**
     * Two spellings are defined as separate tags; a check against one does not match XML that uses
     * the other.
     */
    public static final String XML_TAG_FIVETEEN                  = "fiveteen";
    public static final String XML_TAG_FIFTEEN                   = "fifteen";
    public static final String XML_TAG_HOUR                      = "hour";
    public static final String XML_TAG_INFINITE                  = "infinite";
    /**
     * The statistics attribute names are lowercase, and standard-deviation is hyphenated.
     */
    public static final String XML_TAG_ATTR_COUNT                = "count";
    public static final String XML_TAG_ATTR_MIN                  = "min";
    public static final String XML_TAG_ATTR_MAX                  = "max";
    public static final String XML_TAG_ATTR_MEAN                 = "mean";
    public static final String XML_TAG_ATTR_STANDARD_DEVIATION   = "standard-deviation";
    public static final String XML_TAG_ATTR_SKEWNESS             = "skewness";
    public static final String XML_TAG_PLANT_IMAGE               = "plant-image";
    
    public static final String XML_TAG_COMPANYNAME               = "company-name";
    
    	// XML ATTRIBUTES
    		// Common Attributes
    public static final String XML_TAG_ATTR_UNIT                 = "unit";
    public static final String XML_TAG_ATTR_NAME                 = "name";
	public static final String XML_TAG_ATTR_CLASS                = "class";
	public static final String XML_TAG_ATTR_DEVICEICON           = "deviceIcon";
	public static final String XML_TAG_ATTR_SERIALNUMBER         = "serialnumber";
	public static final String XML_TAG_ATTR_IDENTIFIER           = "identifier";
	public static final String XML_TAG_VALUES                    = "values";
	public static final String XML_TAG_ATTR_STARTDATE            = "startdate";
	public static final String XML_TAG_ATTR_IEDADDRESS         	 = "ied-address";
	/**
	 * Matched by exact text, like the other tags.
	 */
	public static final String XML_TAG_PRESHAREDKEY              = "presharedkey";
	public static final String XML_TAG_ATTR_KEY                  = "key";
	public static final String XML_TAG_ATTR_CODE                 = "code";
	public static final String XML_TAG_ATTR_CREATIONDATE         = "creation-date";
	public static final String XML_TAG_ATTR_LASTCHANGE           = "last-change";
	
	public static final String XML_TAG_RECOMMENDATION            = "recommendation";
    
    	// Plant Configuration Specific Tags/Attributes
    public static final String XML_TAG_PEAK_POWER                = "peak-power";
    
    /**
     * Matched by exact text, like the other tags.
     */
    public static final String XML_TAG_ATTR_STATE                = "state";
    public static final String XML_TAG_ATTR_TYPEID               = "type-id";
    
        // Overview Specific Tags/Attributes
    public static final String XML_TAG_ATTR_TIMESTAMP            = "timestamp";
    public static final String XML_TAG_ATTR_TIMESTAMPFROM        = "timestamp-from";
    public static final String XML_TAG_ATTR_TIMESTAMPTO          = "timestamp-to";
    
    
    
    	// Days Overview Specific Tags/Attributes
    public static final String XML_TAG_ATTR_OID                  = "oid";
    public static final String XML_TAG_ATTR_METANAME             = "meta-name";
    public static final String XML_TAG_ATTR_METAVALUE            = "meta-value";
    public static final String XML_TAG_ATTR_PARAMETERNAME        = "parameter-name";
    public static final String XML_TAG_ATTR_PARAMETERVALUE       = "parameter-value";
    
	// Services
    
    public static final String REQ_SERVICE_AUTHORIZATION 		= "authorization";
    public static final String REQ_SERVICE_AUTHENTICATION 		= "authentication";
    
    /**
     * ON, OFF and AUTO are lowercase and are compared with the exact case given here.
     */
    public static final String ON 								= "on";
	public static final String OFF		  					    = "off";
	public static final String TEXT_CONFIRMED 					= "confirmed";
	public static final String AUTO 							= "auto";
	/**
	 * The month and year channel names share the "overview-" prefix with REQ_DAY and REQ_DAY_15.
	 */
	public static final String REQ_MONTH						= "overview-month-total";
	public static final String REQ_YEAR						    = "overview-year-total";
	/**
	 * Unlike the other request names, these start with a capital letter, so their case must be
	 * kept.
	 */
	public static final String REQ_POWER						= "Power";
	public static final String REQ_ENERGY						= "Energy.AutoDetect";
	public static final String REQ_SERVICE_DATA 				= "data";
	/**
	 * HTTP method names are uppercase, as HTTP defines them; these are the DELETE and GET methods.
	 */
	public static final String REQ_SERVICE_LOGOUT_METHOD 		= "DELETE";
	public static final String REQ_SERVICE_GET_METHOD 			= "GET";
    public static final String REQ_SERVICE_FORECAST_TYPE_ALL   = "all";
    
    /**
     * Service names are plain lowercase words.
     */
    public static final String REQ_SERVICE_FORECAST         	= "forecast";
    public static final String REQ_SERVICE_PLANTLIST 			= "plantlist";
    public static final String REQ_SERVICE_LIVEDATA    			= "livedata";
    public static final String REQ_SERVICE_EVENTLIST   			= "eventlist";
	public static final String REQ_SERVICE_PLANT       			= "plant";
	public static final String REQ_SERVICE_DEVICE      			= "device";
	public static final String REQ_SERVICE_IED      			= "ied";
	public static final String REQ_SERVICE_UTC      			= "utc";
    public static final String REQ_SERVICE_PLANT_VIEW_PROFILE   = "profile";
    public static final String REQ_SERVICE_PLANT_VIEW_INFO      = "info";

    // Channels
	public static final Object REQ_DAY                  		= "overview-day-total";
	
    	// URL Methods
    public static final String URL_TEXT_QUESTIONMARK      = "?";
    
    /**
     * URL_TEXT_IDENTIFIER through URL_TEXT_SIGN_VERSION hold the same text as the PARAM_
     * fragments, so either set builds the same query.
     */
    public static final String URL_TEXT_IDENTIFIER        = "identifier=";
	public static final String URL_TEXT_TIMESTAMP         = "timestamp=";
	public static final String URL_TEXT_SIGN_METHOD       = "signature-method=";
	public static final String URL_TEXT_SIGN_VERSION      = "signature-version=";
	/**
	 * These are whole parameters with the culture value included, so nothing is appended after
	 * them.
	 */
	public static final String URL_TEXT_REQ_LANGUAGE      = "culture=en-us";
	public static final String URL_TEXT_REQ_LANGUAGE_DE   = "culture=de-de";
	public static final String URL_TEXT_PARAMETER         = "parameter";
	public static final String URL_TEXT_SIGNATURE         = "signature=";
	public static final String URL_TEXT_LASTDATA          = "lastdataexact";
	public static final String URL_TEXT_CONFIRMED         = "confirmed";
	public static final String URL_TEXT_UNCONFIRMED       = "unconfirmed";
	public static final String URL_TEXT_CONFIRMED_ALL     = "all";
	/**
	 * Starts with "?", so it opens the query, while URL_TEXT_MAXENTRIES and URL_TEXT_CONFIRMATION
	 * start with "&" and must follow another parameter.
	 */
	public static final String URL_TEXT_DATEFROM          = "?date-from=";
	public static final String URL_TEXT_PASSWORD          = "password=";
	public static final String URL_TEXT_SUSYID            = "susyid=";
	/**
	 * Channel names follow the pattern "overview-" + period + "-" + resolution + "-total-" +
	 * direction, with gridin, pvout and gridout for each pair.
	 */
	public static final String REQ_CHANNEL_OVERVIEW_YEAR_MONTH_TOTAL_GRIDIN       = "overview-year-month-total-gridin";
  public static final String REQ_CHANNEL_OVERVIEW_YEAR_MONTH_TOTAL_PVOUT        = "overview-year-month-total-pvout";
  public static final String REQ_CHANNEL_OVERVIEW_YEAR_MONTH_TOTAL_GRIDOUT      = "overview-year-month-total-gridout";
  
  public static final String REQ_CHANNEL_OVERVIEW_MONTH_DAY_TOTAL_GRIDIN        = "overview-month-day-total-gridin";
  public static final String REQ_CHANNEL_OVERVIEW_MONTH_DAY_TOTAL_PVOUT         = "overview-month-day-total-pvout";
  public static final String REQ_CHANNEL_OVERVIEW_MONTH_DAY_TOTAL_GRIDOUT       = "overview-month-day-total-gridout";
  
  /**
   * The day-hour and day-fifteen channels share the day period and differ only in resolution.
   */
  public static final String REQ_CHANNEL_OVERVIEW_DAY_HOUR_TOTAL_GRIDIN         = "overview-day-hour-total-gridin";
  public static final String REQ_CHANNEL_OVERVIEW_DAY_HOUR_TOTAL_PVOUT          = "overview-day-hour-total-pvout";
  public static final String REQ_CHANNEL_OVERVIEW_DAY_HOUR_TOTAL_GRIDOUT        = "overview-day-hour-total-gridout";
  
  public static final String REQ_CHANNEL_OVERVIEW_DAY_FIFTEEN_TOTAL_GRIDIN      = "overview-day-fifteen-total-gridin";
  public static final String REQ_CHANNEL_OVERVIEW_DAY_FIFTEEN_TOTAL_PVOUT       = "overview-day-fifteen-total-pvout";
  public static final String REQ_CHANNEL_OVERVIEW_DAY_FIFTEEN_TOTAL_GRIDOUT     = "overview-day-fifteen-total-gridout";
  
  /**
   * The infinite period is paired with a year resolution.
   */
  public static final String REQ_CHANNEL_OVERVIEW_INFINITE_YEAR_TOTAL_GRIDIN    = "overview-infinite-year-total-gridin";
  public static final String REQ_CHANNEL_OVERVIEW_INFINITE_YEAR_TOTAL_PVOUT     = "overview-infinite-year-total-pvout";
  public static final String REQ_CHANNEL_OVERVIEW_INFINITE_YEAR_TOTAL_GRIDOUT   = "overview-infinite-year-total-gridout";
  
  /**
   * This constant and REQ_DAY are declared as Object, not String, so they are not compile-time
   * constants; passing them where a String is needed takes a cast or toString().
   */
  public static final Object REQ_DAY_15                     = "overview-day-fifteen-total";
  /**
   * Each of these is a whole parameter with its leading "&" and value, so in order they add
   * "&period=infinite&interval=year&unit=kWh".
   */
  public static final String URL_INFINITE_PERIOD            = "&period=infinite";
  public static final String URL_YEAR_INTERVAL              = "&interval=year";
  public static final String URL_KWH_UNIT                   = "&unit=kWh";
	
	/**
	 * These fragments carry no separator, so the caller must put "?" or AMPERSAND before each one.
	 */
	public static final String URL_TEXT_VIEW              = "view=";
	public static final String URL_TEXT_PERIOD            = "period=";
	public static final String URL_TEXT_UNIT              = "unit=";
	public static final String URL_TEXT_INTERVAL          = "interval=";
	public static final String URL_COMMUNITY_ID           = "community-oid=";
	public static final String URL_TEXT_APPLICATIONID     = "applicationid=";
	public static final String URL_TEXT_MAXENTRIES        = "&max-entries=";
	public static final String URL_TEXT_ERROR             = "error=";
	public static final String URL_TEXT_INFO              = "info=";
	public static final String URL_TEXT_WARNING           = "warning=";
	public static final String URL_TEXT_DISTURBANCE       = "disturbance=";
	public static final String URL_TEXT_NONE              = "none";
	public static final String URL_TEXT_CONFIRMATION      = "&confirmation=";
	public static final String URL_TEXT_UNDERSCORE        = "_";
    public static final String URL_TEXT_SETS              = "sets";
	
    // Configuration Settings
    public static final boolean CONFIG_PORTAL_ACTIV             = false;
    public static final boolean CONFIG_PORTAL_LOGXML            = false;
	/**
	 * With CONFIG_PORTAL_ACTIV false, each ternary picks its second branch.
	 */
	public static final String REQ_BASE_URL_HTTPS               = CONFIG_PORTAL_ACTIV == true ? "https://rt-com.portal.example/services/" : "https://com.portal.example/services/";

    /**
     * With the flag false, this also takes the second of its two hosts.
     */
    public static final String REQ_BASE_URL_HTTPS_V             = CONFIG_PORTAL_ACTIV == true ? "https://cre-com.portal.example/services/" : "https://tst-com.portal.example/services/";
	// URL constants
    public static final String URL_TEXT_PLANTIMAGE_SIZE  	= CONFIG_PORTAL_ACTIV  == true ? "&plant-image-size=100px" : "&plant-image-size=64px";
	
	/**
	 * Holds 60 × 1000 milliseconds.
	 */
	public static final int CONN_TIMEOUT                    = 60 * 1000; // 1 Minute


    // SharedPreferences tags
	public static final String PREFERENCES_APP                   = "velvebex_preferences";
	public static final String PREFERENCES_VELVEBEX_FILTER    = "velvebex_filter";
	public static final String PREFERENCES_FILTER_INFO           = "filter_info";
	public static final String PREFERENCES_FILTER_CONFIRMED      = "filter_confirmed";
	public static final String PREFERENCES_FILTER_UNCONFIRMED    = "filter_unconfirmed";
	public static final String PREFERENCES_FILTER_FAILURE        = "filter_failure";
	public static final String PREFERENCES_FILTER_ERROR          = "filter_error";
	public static final String PREFERENCES_FILTER_WARNING        = "filter_warning";

    /**
     * Key names must stay the same across app updates, or values stored under the old key are no
     * longer found.
     */
    public static final String PREFERENCES_PORTAL_VERIFICATION   = "portal_verification";
    public static final String PREFERENCES_USER_USERNAME         = "velvebex_user_username";
    public static final String PREFERENCES_USER_PASSWORD         = "velvebex_user_password";
    public static final String PREFERENCES_DEVICE_SN         	 = "velvebex_device_sn";
    public static final String PREFERENCES_PLANT_PASSWORD 	 	 = "velvebex_plant_password";
	public static final String PREFERENCES_USER_FIRST_TIME_USER  = "velvebex_user_firsttimeuser";

	// Event filter types: confirmation state
	public static final int FILTER_TYPE_CONFIRMED    = 0;
	public static final int FILTER_TYPE_UNCONFIRMED  = 1;
	// Event filter types: severity
	public static final int FILTER_TYPE_INFO         = 0;
	public static final int FILTER_TYPE_WARNING      = 1;
	public static final int FILTER_TYPE_FAILURE      = 2;
	public static final int FILTER_TYPE_ERROR        = 3;

	/**
	 * With the class final and the constructor private, no code outside this class can create or
	 * subclass it.
	 */
	private AppConstants() {}

    /**
     * Two display choices for a chart.
     */
    public enum ChartView{
        CONSUMPTION,
        GENERATION
    }
    
    /**
     * Four kinds of energy flow data.
     */
    public enum DataType{
    	PVCREATION,
    	GRIDIN,
    	GRIDOUT,
    	SELFCONSUMPTION
    }
	
 /**
  * The date methods group the types: DAY, MONTH and YEAR produce a dated label, TOTAL and the two
  * live types return "Total", and SUM and MULTI get no formatter.
  */
 public enum GraphType{
        DAY,
        MONTH,
        YEAR,
        TOTAL,
        SUM,
        ENERGYBALANCE,
        SPEEDOMETER,
        MULTI;

		/**
		 * Gives the request-side pattern for each chart type: day-level types get "yyyy-MM-dd",
		 * MONTH gets "yyyy-MM", YEAR and TOTAL get "yyyy". Each call builds a new
		 * SimpleDateFormat, so callers never share one instance.
		 */
		public SimpleDateFormat getFormatter(){
			switch(this){
			case DAY:
				return new SimpleDateFormat(DATE_FORMAT);
			case MONTH:
				return new SimpleDateFormat(DATEFORMAT_YYYY_MM);
			case YEAR:
				return new SimpleDateFormat(DATEFORMAT_YYYY);
			case TOTAL:
				return new SimpleDateFormat(DATEFORMAT_YYYY);
			case ENERGYBALANCE:
				return new SimpleDateFormat(DATE_FORMAT);
			case SPEEDOMETER:
				return new SimpleDateFormat(DATE_FORMAT);
			// SUM and MULTI reach this default and fall through to return null.
			default:
				break;

			}
			return null;
		}
		
		/**
		 * Like getFormatter, but gives user-facing patterns; day-level types use the long date
		 * format of the Context's locale.
		 */
		public SimpleDateFormat getDisplayFormatter(final Context context){
			switch(this){
			case DAY:
				// Android's DateFormat.getLongDateFormat returns a java.text.DateFormat, which is
				// cast here to SimpleDateFormat.
				return (SimpleDateFormat) DateFormat.getLongDateFormat(context);
			case MONTH:
				// Prints the full month name and year, e.g. "March 2014" in English.
				return new SimpleDateFormat(DATEFORMAT_MMM_YYYY);
			case YEAR:
				return  new SimpleDateFormat(DATEFORMAT_YYYY);
			case TOTAL:
				return  new SimpleDateFormat(DATEFORMAT_YYYY);
			case ENERGYBALANCE:
				return (SimpleDateFormat) DateFormat.getLongDateFormat(context);
			case SPEEDOMETER:
				return (SimpleDateFormat) DateFormat.getLongDateFormat(context);
			// As in getFormatter, SUM and MULTI get null.
			default:
				break;

			}
			return null;
		}

		/**
		 * ENERGYBALANCE and SPEEDOMETER are the two types that, along with TOTAL, the label
		 * methods below map to "Total".
		 */
		public boolean isLiveChart(){
			return (this == ENERGYBALANCE || this == SPEEDOMETER);
		}
		
		/**
		 * Formats the Calendar's time with getFormatter, so it depends on that method having a
		 * pattern for the type; only DAY, MONTH and YEAR have one among the types that reach it.
		 */
		public String getSelectedFormattedDate(Calendar pselectedCalendar){
			String selectedDayFormatedDateString = "Total";
			// GraphType does not override toString, so comparing name() with toString() here is
			// the same as comparing the constants themselves.
			if(!this.name().equals(GraphType.TOTAL.toString()) && !this.name().equals(GraphType.ENERGYBALANCE.toString()) && !this.name().equals(GraphType.SPEEDOMETER.toString())){
				// For 5 March 2014, DAY gives "2014-03-05", MONTH gives "2014-03" and YEAR gives
				// "2014".
				selectedDayFormatedDateString = this.getFormatter().format(pselectedCalendar.getTime());
			}

			return selectedDayFormatedDateString;
		}
		
		// Rearranges a yyyy[-MM[-dd]] date into [dd.]MM.yyyy; shorter dates are returned unchanged
		public String getSelectedTotalDate(Calendar pSelectedCalendar){
			// day stays null unless the full three-part branch runs, and the null checks further
			// down rely on that.
			String day = null;
			String year, month;
			String result;
			if(!this.name().equals(GraphType.TOTAL.toString()) && !this.name().equals(GraphType.ENERGYBALANCE.toString()) && !this.name().equals(GraphType.SPEEDOMETER.toString())){
				// Uses the same getFormatter patterns as getSelectedFormattedDate, so the label
				// always starts from a hyphenated year-first string.
				String fulldate = this.getFormatter().format(pSelectedCalendar.getTime());
				result = fulldate;

				// A YEAR string such as "2014" is four characters long and skips this block, so it
				// comes back as it is.
				if(fulldate.length() > 4){
					// With four-digit years the first hyphen sits at index 4, so year takes the
					// first four characters.
					int indexOfFirstHyphen = fulldate.indexOf('-', 0);
					year = fulldate.substring(0, indexOfFirstHyphen);

					int indexOfLastHyphen;
					// Only the day pattern is longer than 7 characters: "2014-03-05" has 10, while
					// "2014-03" has exactly 7.
					if (fulldate.length()>7){
						// For "2014-03-05" the second hyphen is at index 7, which gives month
						// "03", day "05" and the result "05.03.2014".
						indexOfLastHyphen = fulldate.indexOf('-', indexOfFirstHyphen+1);
						month = fulldate.substring(indexOfFirstHyphen+1, indexOfLastHyphen);
						day = fulldate.substring(indexOfLastHyphen+1, fulldate.length());
					} 
					else{
						// With no day part, day stays null. So "2014-03" becomes "03.2014".
						month = fulldate.substring(indexOfFirstHyphen+1, fulldate.length());
					}

					// Parts are joined with a dot, not the hyphen of the source string.
					String seperator = AppConstants.DOT;
					// result is cleared here, because until now it held the unformatted string,
					// which would otherwise be kept in front of the new parts.
					result = AppConstants.EMPTY_STRING;
					if (day!=null){
						result += day + seperator;
					}
					if (month!=null){
						result += month + seperator;
					}
					if (year!=null){
						result += year;
					}
				}
				// Returns the rearranged date, or the unchanged string for YEAR.
				return result;
			}
			else{
				// Same literal as the TOTAL constant, which holds "Total".
				return "Total";
			}
		}
	}

 /**
  * name() on each constant returns its identifier exactly, including underscores and mixed case,
  * so that text must not be changed for any constant whose name is sent or compared as a string.
  */
 public enum Channel {
	 
	Metering_Csmp_TotWIn,
	Metering_PvMs_TotWOut,
	Metering_GridMs_TotWOut,
	Metering_GridMs_TotWIn,
	GridMs_TotW,
	GriSw_Stt,
	GriSw_Auto,
	GriSw_AutoEna,
	Bat_ChaStt,
	BatChrg_CurBatCha,
	BatChrg_CurBatDsch,
    Nameplate_Vendor,
    Nameplate_Model,
    Nameplate_MainModel,
    UNUSED;
}

}
