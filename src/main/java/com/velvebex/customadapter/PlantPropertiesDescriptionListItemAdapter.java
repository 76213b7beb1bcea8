/*
 * Shows plant properties as rows of name and value from CustomListItems. Any row whose name equals
 * the localized telephone label has its value turned into a tappable phone link.
 */
package com.velvebex.customadapter;

import android.content.Context;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvebex.ui.CustomListItem;
import com.velvebex.ui.R;

import java.util.List;

public class PlantPropertiesDescriptionListItemAdapter extends BaseAdapter {
	
	/**
	 *  Context
	 */
	private Context context;
	
	/**
	 *  List of plant properties descriptor items
	 */
	private List<CustomListItem> plantPropertiesDescriptorList;	
     
     public PlantPropertiesDescriptionListItemAdapter(final Context context, final List<CustomListItem> plantPropertiesDescriptorList) {
          this.context = context;
          this.plantPropertiesDescriptorList = plantPropertiesDescriptorList;          
     }
     
 	@Override
	public int getCount() {		
		return plantPropertiesDescriptorList.size();
	}

	@Override
	public Object getItem(int pos) {
		return plantPropertiesDescriptorList.get(pos);
	}
	
	@Override
	public long getItemId(int pos) {
		// Every row reports the same id, the hash of the whole list.
		return plantPropertiesDescriptorList.hashCode();
	}

	@Override
	public View getView(int pos, View view, ViewGroup parant) {
		// A fresh row is inflated per call, so a link added for the telephone item never stays on
		// a view reused for another row.
		LinearLayout llPlantPropertiesDescriptionListItem = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.plantpropertiesactivity_list_item, null, false);
		CustomListItem customListItem = plantPropertiesDescriptorList.get(pos);
		TextView tvPlantPropertiesDescriptorName = (TextView)llPlantPropertiesDescriptionListItem.findViewById(R.id.tvPlantPropertiesDescriptorName);
		TextView tvPlantPropertiesDescriptorValue = (TextView)llPlantPropertiesDescriptionListItem.findViewById(R.id.tvPlantPropertiesDescriptorValue);
		tvPlantPropertiesDescriptorName.setText(customListItem.getItemText());
		tvPlantPropertiesDescriptorValue.setText(customListItem.getItem1Text());	
		// The telephone row is found by comparing the displayed name with the label in the current
		// locale, so an item named with any other text never gets a link. Linkify.PHONE_NUMBERS
		// turns number text it recognises into tel: links.
		if(customListItem.getItemText().equals(context.getResources().getString(R.string.text_plantproperties_telephone)))
			Linkify.addLinks(tvPlantPropertiesDescriptorValue, Linkify.PHONE_NUMBERS);
		return llPlantPropertiesDescriptionListItem;
	}
}
