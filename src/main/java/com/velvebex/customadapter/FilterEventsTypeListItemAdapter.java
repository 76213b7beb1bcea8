/*
 * Backs a list of event-type rows, each with an optional icon, a label and a check box bound to a
 * CustomListItem's status. A listener created per row lets the user uncheck one of the first four
 * rows only while at least one other of those four stays checked, so those four can never all be
 * off. Rows past the fourth can never be unchecked at all. Rows are inflated with the handler's
 * foreground activity context, and the listener reads sibling statuses from the shared list.
 */
package com.velvebex.customadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.ui.CustomListItem;
import com.velvebex.ui.R;

import java.util.List;

public class FilterEventsTypeListItemAdapter extends BaseAdapter {
	
	/** application handler */
	private ApplicationHandler appHandler = null;
	
	/** The filter list */
	private List<CustomListItem> filterList = null;

	public FilterEventsTypeListItemAdapter(ApplicationHandler appHandler, List<CustomListItem> filterList) {
		this.appHandler = appHandler;
		this.filterList = filterList;
	}
	
	@Override
	public int getCount() {		
		return filterList.size();
	}

	@Override
	public Object getItem(int pos) {
		return filterList.get(pos);
	}
	
	@Override
	public long getItemId(int pos) {
		return (filterList.get(pos)).hashCode();
	}

	@Override
	public View getView(final int pos, View view, ViewGroup parant) {
		// A new row is inflated on every call; the recycled view passed in is not reused.
		RelativeLayout rlFilterEventsType = (RelativeLayout)LayoutInflater.from(appHandler.getForegroundActivityContext()).inflate(R.layout.filteractivity_eventstypelist_item, null, false);

		ImageView imageFilterEventType = (ImageView)rlFilterEventsType.findViewById(R.id.imgFilterEventType);
		
		TextView tvFilterEventType = (TextView)rlFilterEventsType.findViewById(R.id.tvFilterEventType);
				
		final CheckBox checkBoxEventsType = (CheckBox)rlFilterEventsType.findViewById(R.id.checkboxEventType);
		CustomListItem filterListItem = filterList.get(pos);
		
		// -1 marks no icon: when the item is null or reports -1, setImageResource is skipped and
		// the image defined in the layout stays.
		int imageResId = -1;
		if(filterListItem != null) {
			imageResId =  filterListItem.getImgResID();
		}
		
		if(imageResId != -1) {
			imageFilterEventType.setImageResource(imageResId);
		}

		final CustomListItem listItem = filterListItem;
		tvFilterEventType.setText(listItem.getItemText());

		if(checkBoxEventsType != null) {
			checkBoxEventsType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// unchecking is only allowed while another event type stays checked
					boolean blocked = false;
					
					 // Cases 0 to 3 differ only in which three siblings they test. Each one needs
					 // the list to hold at least four items, since it reads indexes up to 3.
					 switch(pos) {
					 case 0:
						if (!isChecked) {
							// Example: unchecking row 0 while rows 1, 2 and 3 all have status
							// false sets blocked, so the box is re-checked and the status stays
							// true.
							if(!(filterList.get(1).isStatus() || filterList.get(2).isStatus() || filterList.get(3).isStatus())) {
								blocked = true;
							}
						}
						
						// check if we are changing state or not
						if (blocked) {
							// don't change
							checkBoxEventsType.setChecked(true);
							// The re-check above fires this listener again with isChecked true,
							// which falls into the else branch and stores true again.
							listItem.setStatus(true);
							
						}
						else {
							checkBoxEventsType.setChecked(isChecked);
							listItem.setStatus(isChecked);
						}
						break;
					 case 1:
						if (!isChecked) {
							if(!(filterList.get(0).isStatus() || filterList.get(2).isStatus() || filterList.get(3).isStatus())) {
								blocked = true;
							}
						}
						// check if we are changing state or not
						if (blocked) {
							// don't change
							checkBoxEventsType.setChecked(true);
							listItem.setStatus(true);						
						}
						else {
							checkBoxEventsType.setChecked(isChecked);
							listItem.setStatus(isChecked);
						}
						break;
					 case 2:
						if (!isChecked) {
							if(!(filterList.get(0).isStatus() || filterList.get(1).isStatus() || filterList.get(3).isStatus())) {
								blocked = true;
							}
						}
						// check if we are changing state or not
						if (blocked) {
							// don't change
							checkBoxEventsType.setChecked(true);
							listItem.setStatus(true);
							
						}
						else {
							checkBoxEventsType.setChecked(isChecked);
							listItem.setStatus(isChecked);
						}
						break;
						case 3:
						if (!isChecked) {
							if(!(filterList.get(0).isStatus() || filterList.get(1).isStatus() || filterList.get(2).isStatus())) {
								blocked = true;
							}
						}
						// check if we are changing state or not
						if (blocked) {
							
							// don't change
							checkBoxEventsType.setChecked(true);
							listItem.setStatus(true);
							
						}
						else {
							checkBoxEventsType.setChecked(isChecked);
							listItem.setStatus(isChecked);
						}
						 break;
					 // Any row at index 4 or above may be checked but is turned back at once
					 // whenever it is unchecked.
					 default:
						// check if we are changing state or not
						if (!isChecked) {
							// don't change
							checkBoxEventsType.setChecked(true);
							listItem.setStatus(true);
						}
						else {
							checkBoxEventsType.setChecked(isChecked);
							listItem.setStatus(isChecked);
						}
						break;
					 }
				}
			});
		}
		
		// The stored status is applied after the listener is attached, so a state change here runs
		// the listener once; a true status passes straight through the unblocked path.
		if(checkBoxEventsType != null) {
			checkBoxEventsType.setChecked(listItem.isStatus());
		}
		
		return rlFilterEventsType;
	}
}
