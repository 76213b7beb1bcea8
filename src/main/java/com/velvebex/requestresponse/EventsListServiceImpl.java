/*
 * Loads the logbook events of a plant. getEventsList stores the plant id and calls
 * prepareRequestUrl to build a signed eventlist GET URL whose filters come from the per-plant
 * settings in CommonSettings. It then fetches the response and parses it into LogbookEvent
 * objects, closing the stream in finally.
 */
package com.velvebex.requestresponse;

import android.text.format.DateFormat;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.LogbookEvent;
import com.velvebex.apphandler.Plant;
import com.velvebex.apphandler.User;
import com.velvebex.utilities.AppException;
import com.velvebex.utilities.CommonHelper;
import com.velvebex.utilities.CommonSettings;
import com.velvebex.xmlparser.EventsListParserImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

public class EventsListServiceImpl extends BaseServiceImpl {

	private String baseUrl = null;
	private String requestUrl = null;
	private InputStream inStreamEventslist = null;
	private List<LogbookEvent> logbookEventsList = null;
	private String plantObjectID = null;
	private ApplicationHandler appHandler;
	
	/**
	 * Constructor
	 */
	public EventsListServiceImpl(ApplicationHandler appHandler) {
		this.appHandler = appHandler;
		baseUrl = CommonSettings.getInstance().getRestApiUrl();
	}

	@Override
	public List<LogbookEvent> getEventsList(String plantObjectID) throws AppException {
		
		this.plantObjectID = plantObjectID;
		EventsListParserImpl parser = null;
		try {
			prepareRequestUrl();
			if (!CommonHelper.isBlankOrNull(requestUrl)) {
				inStreamEventslist = super.getResponse(requestUrl, "GET", appHandler);
				parser = new EventsListParserImpl(appHandler.getForegroundActivityContext());
		    	logbookEventsList = parser.parseEventsList(inStreamEventslist);
			}
		}
		finally {
			try {
				if (inStreamEventslist!= null)
					inStreamEventslist.close();
			} catch (IOException e) {
				throw new AppException("xmlParserIOException");
			}
		}
		return logbookEventsList;
	}
	
	@Override
	public void prepareRequestUrl() throws AppException {
		// request url:
		// baseurl/eventlist/100/{plant-id}?date-from={date-from}&confirmation={confirmed,unconfirmed,all}
		// [&disturbance=true][&error=true][&warning=true][&info=true]
		// &culture={culture}&max-entries={max-entries}&timestamp={timestamp}&identifier={user-identifier}
		// &signature-method={method}&signature-version={version}&signature={signature}
		
		CommonSettings commonSettings = CommonSettings.getInstance();
		User user = User.getInstance();
		// The filter settings are looked up by the selected plant's object id, while the URL uses
		// the plantObjectID passed to getEventsList.
		Plant currentplant = appHandler.getSelectedPlant();
		
		// Each enabled type filter adds a flag: with error and info on, this becomes
		// &error=true&info=true. With none on it stays empty and no type flag is sent.
		StringBuilder typeParam = new StringBuilder();
		if (commonSettings.isFilterFailure(currentplant.getObjectID())) {
			typeParam.append("&");
			typeParam.append("disturbance=");
			typeParam.append("true");
		}
		if (commonSettings.isFilterError(currentplant.getObjectID())) {
			typeParam.append("&");
			typeParam.append("error=");
			typeParam.append("true");
		}
		if (commonSettings.isFilterWarning(currentplant.getObjectID())) {
			typeParam.append("&");
			typeParam.append("warning=");
			typeParam.append("true");
		}
		if (commonSettings.isFilterInfo(currentplant.getObjectID())) {
			typeParam.append("&");
			typeParam.append("info=");
			typeParam.append("true");
		}
		// Confirmation is all when both filters or neither are set; confirmed alone gives
		// confirmed, and unconfirmed alone gives unconfirmed.
		String confirmationParam = "all";
		if (commonSettings.isFilterConfirmed(currentplant.getObjectID()) 
				&& commonSettings.isFilterUnconfirmed(currentplant.getObjectID()))
			confirmationParam = "all";
		else {
			if (commonSettings.isFilterConfirmed(currentplant.getObjectID())) 
				confirmationParam = "confirmed";
			else if (commonSettings.isFilterUnconfirmed(currentplant.getObjectID()))
				confirmationParam = "unconfirmed";
		}
		String userCreatedDate = user.getCreatedDate();
		// The created-date string goes through the Date(String) parser and is moved back six
		// months. Date normalizes the month, so month 2 minus 6 becomes -4, which rolls into month
		// 8 of the previous year.
		Date userCreatedDateT = new Date(userCreatedDate);
		userCreatedDateT.setMonth(userCreatedDateT.getMonth()-6);
		// DateFormat.format returns a CharSequence, which is cast to String for the yyyy-MM-dd
		// date-from value.
		String dateFrom = (String) DateFormat.format("yyyy-MM-dd", userCreatedDateT); 

		String sigStr = appHandler.buildSignature("GET", "eventlist");
		
		String maxEntries  = Integer.toString(appHandler.getLogbookMaxEntries());
		
		// Parameters follow the template above; typeParam already starts with &, so it is appended
		// directly after the confirmation value.
		requestUrl = baseUrl + "eventlist" + "/" + "100" + "/" +
				                plantObjectID + "?" + "date-from=" + dateFrom +
				                "&" + "confirmation=" + confirmationParam + typeParam.toString() +
				                "&" + "culture=" + CommonHelper.getLocale() + 
				                "&" + "max-entries=" + maxEntries +
				                "&" + "timestamp=" + appHandler.getServerTimeStamp() + 
				                "&" + "identifier=" + user.getIdentifier() + 
				                "&" + "signature-method=perm&signature-version=100" + 
				                "&" + "signature=" + sigStr;
	}

}
