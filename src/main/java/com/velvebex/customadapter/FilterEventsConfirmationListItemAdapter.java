/*
 * Backs a list of check-box rows in which the first two rows form a pair that can never both be
 * unchecked. Each row is inflated fresh from its CheckboxListItem. A check listener created inside
 * getView keeps the box and the item's status in step, and reads the partner row's status from the
 * same shared list. The list is held by reference, so status changes land in the caller's items.
 */
package com.velvebex.customadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvebex.ui.CheckboxListItem;
import com.velvebex.ui.R;

import java.util.List;

public class FilterEventsConfirmationListItemAdapter extends BaseAdapter {
	
	/** context */
	private Context context = null;
	
	/** The event list */
	private List<CheckboxListItem> filterConfirmation = null;

	public FilterEventsConfirmationListItemAdapter(Context context, List<CheckboxListItem> filterConfirmation) {
		this.context = context;
		this.filterConfirmation = filterConfirmation;
	}
	
	@Override
	public int getCount() {		
		return filterConfirmation.size();
	}

	@Override
	public Object getItem(int pos) {
		return filterConfirmation.get(pos);
	}
	
	@Override
	public long getItemId(int pos) {
		// The id is the item's own hash, so it follows the item rather than its position.
		return (filterConfirmation.get(pos)).hashCode();
	}

	@Override
	public View getView(final int pos, View view, ViewGroup parant) {
		RelativeLayout rlFilterConfirmationListItem = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.filteractivity_eventsconfirmationlist_item, null, false);
		TextView tvFilterTypeConfirmation = (TextView)rlFilterConfirmationListItem.findViewById(R.id.tvFilterTypeConfirmation);
		tvFilterTypeConfirmation.setText(filterConfirmation.get(pos).getItemText());
		
		final CheckBox checkBox = (CheckBox)rlFilterConfirmationListItem.findViewById(R.id.checkboxFilterTypeConfirmation);
		final CheckboxListItem listItem =  filterConfirmation.get(pos);
		if(checkBox != null) {
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					boolean blocked = false;
			    		 
					CheckboxListItem partner = null;
					// Only positions 0 and 1 have a partner row. At any other position partner stays
					// null, and the change is neither blocked nor written back to the item.
					switch (pos) {
						case 0:
							partner = filterConfirmation.get(1);
							break;
							
						case 1:
							partner = filterConfirmation.get(0);
							break;
					}
					 
					// Is the other one selected?
					if(partner != null) {
						if (!isChecked) {
							// Unchecking is refused when the partner is also unchecked; for
							// example, clearing row 0 while row 1 has status false sets blocked
							// and re-checks row 0. Checking is never blocked.
							blocked = !partner.isStatus();
						}
						// check if we are changing state or not
						if (blocked) {
							// don't change
							checkBox.setChecked(true);
							// Re-checking the box fires this listener again with isChecked true,
							// which takes the unblocked branch and stores true, so the item ends
							// as true either way.
							listItem.setStatus(true);
						}
						else {
							checkBox.setChecked(isChecked);
							listItem.setStatus(isChecked);
						}
					}  
				}
			});
		}
		
		// The listener is attached before this initial setChecked, so if a stored true status
		// changes the box it fires once with isChecked true and writes the same value back; a call
		// that changes nothing fires no callback.
		if(checkBox != null)
			checkBox.setChecked(listItem.isStatus());
		
		return rlFilterConfirmationListItem;
	}

}
