/*
 * Backs the logbook list, where each LogbookEvent is either an ordinary entry or a load-next row.
 * Entries are drawn with a type icon, a confirmed mark, device name, description and date. The
 * load-next row is drawn as a label plus a spinner whose visibility follows a static flag read
 * from LogbookActivity. isEnabled makes only the load-next row selectable, so list clicks reach
 * the caller only for that row.
 */
package com.velvebex.customadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvebex.apphandler.LogbookEvent;
import com.velvebex.ui.LogbookActivity;
import com.velvebex.ui.R;

import java.util.List;

public class LogbookListItemAdapter extends BaseAdapter {
	
	/** context */
	private Context context = null;
	
	/** The event list */
	private List<LogbookEvent> logbookList = null;
	
	/**
     * Instantiates a new logbook list item adapter.
     * @param context the context
     * @param logbookList the logbook list
     */
	public LogbookListItemAdapter(Context context, List<LogbookEvent> logbookList) {
		this.context = context;
		this.logbookList = logbookList;
	}
	
	@Override
	public int getCount() {		
		return logbookList.size();
	}

	@Override
	public Object getItem(int pos) {
		return logbookList.get(pos);
	}
	
	@Override
	public long getItemId(int pos) {
		// The id is the event's hash, so it follows the event rather than its position.
		return (logbookList.get(pos)).hashCode();
	}
	
	@Override
    public boolean isEnabled(int position) {    
    	LogbookEvent logbookEvent = logbookList.get(position);
    	// A null event or an ordinary entry is disabled; only a load-next row falls back to the
    	// BaseAdapter default, which is enabled.
    	if(logbookEvent != null && logbookEvent.isLoadNextItem() == true)
    		return super.isEnabled(position);    		    		
    	return false;
    }

	@Override
	public View getView(int pos, View view, ViewGroup parant) {
		// A fresh row is inflated on each call and the recycled view argument is ignored, so
		// visibility and images set for one row never carry over to another.
		RelativeLayout rlEventsListItem = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.logbookactivity_list_item, null, false);
		LogbookEvent logbookEvent = logbookList.get(pos);
		boolean isLoadNextItem = logbookEvent.isLoadNextItem();
		if(isLoadNextItem) {
			TextView tvEventLoadNext = (TextView)rlEventsListItem.findViewById(R.id.tvEventLoadNext);
			tvEventLoadNext.setText(context.getResources().getString(R.string.text_logbook_loadnext));
			rlEventsListItem.findViewById(R.id.tvEventLoadNext).setVisibility(View.VISIBLE);
			ProgressBar progressBarLoadNextLogbookRotate = (ProgressBar)rlEventsListItem.findViewById(R.id.progressBarLoadNextLogbookRotate);
			// The spinner shows only while the flag reports the load-next row as clicked; because
			// the flag is read on each call, rebuilding the list reflects its current value.
			boolean isLoadNextItemClicked = LogbookActivity.isLoadNextItemClicked();
			if(isLoadNextItemClicked == true)
				progressBarLoadNextLogbookRotate.setVisibility(View.VISIBLE);
			else
				progressBarLoadNextLogbookRotate.setVisibility(View.INVISIBLE);
		}
		else {
			rlEventsListItem.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_background_toppanel_start_screen_top));
			rlEventsListItem.findViewById(R.id.tvEventLoadNext).setVisibility(View.INVISIBLE);
			ImageView imgEventType = (ImageView)rlEventsListItem.findViewById(R.id.imgEventType);
			int imgResId = 0;
			// The type is compared with localized filter label strings, so a match needs the type
			// to equal the label text of the current locale. Failure and disturbance share one
			// icon. A type matching none leaves imgResId at 0, and setImageResource(0) shows no
			// icon.
			if(logbookEvent.getType().equals(context.getResources().getString(R.string.text_filter_info)))
				imgResId = R.drawable.info;
			else if(logbookEvent.getType().equals(context.getResources().getString(R.string.text_filter_warning)))
				imgResId = R.drawable.warning;
			else if(logbookEvent.getType().equals(context.getResources().getString(R.string.text_filter_error)))
				imgResId = R.drawable.error;
			else if(logbookEvent.getType().equals(context.getResources().getString(R.string.text_filter_failure)) || logbookEvent.getType().equals(context.getResources().getString(R.string.text_filter_disturbance)))
				imgResId = R.drawable.disturbance;
			imgEventType.setImageResource(imgResId);
			ImageView imgEventStatus = (ImageView)rlEventsListItem.findViewById(R.id.imgEventStatus);
			// Only the exact status string confirmed shows the check mark; any other value hides
			// the icon but keeps its space.
			if(logbookEvent.getStatus().equals("confirmed")) {
				imgEventStatus.setImageResource(R.drawable.status_ok);
				imgEventStatus.setVisibility(View.VISIBLE);
			}
			else
				imgEventStatus.setVisibility(View.INVISIBLE);
			TextView tvEventDeviceName = (TextView)rlEventsListItem.findViewById(R.id.tvEventDeviceName);
			tvEventDeviceName.setText(logbookEvent.getDeviceName());
			TextView tvEventDescription = (TextView)rlEventsListItem.findViewById(R.id.tvEventDescription);
			tvEventDescription.setText(logbookEvent.getDescription());
			TextView tvEventDateTime = (TextView)rlEventsListItem.findViewById(R.id.tvEventDateTime);
			tvEventDateTime.setText(logbookEvent.getDate());
		}
		return rlEventsListItem;
	}

}
