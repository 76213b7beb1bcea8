/*
 * Shows plant profile entries as rows of name, optional image and value built from
 * CustomListItems. The image slot has three states chosen per row. It is removed when the item has
 * no image URL, reserved but blank while a URL exists but no bitmap is set, and shown at double
 * scale once the bitmap is there.
 */
package com.velvebex.customadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvebex.ui.CustomListItem;
import com.velvebex.ui.R;

import java.util.List;

public class PlantProfileDescriptionListItemAdapter extends BaseAdapter {
	
	/**
	 *  Context
	 */
	private Context context;
	
	/**
	 *  List of plant profile descriptor items
	 */
	private List<CustomListItem> plantProfileDescriptorList;	
     
     public PlantProfileDescriptionListItemAdapter(final Context context, final List<CustomListItem> plantProfileDescriptorList) {
          this.context = context;
          this.plantProfileDescriptorList = plantProfileDescriptorList;          
     }
     
 	@Override
	public int getCount() {		
		return plantProfileDescriptorList.size();
	}

	@Override
	public Object getItem(int pos) {
		return plantProfileDescriptorList.get(pos);
	}
	
	@Override
	public long getItemId(int pos) {
		// Every row reports the same id, the hash of the whole list.
		return plantProfileDescriptorList.hashCode();
	}

	@Override
	public View getView(int pos, View view, ViewGroup parant) {
		LinearLayout llPlantProfileDescriptionListItem = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.plantprofileactivity_list_item, null, false);
		CustomListItem customListItem = plantProfileDescriptorList.get(pos);
		TextView tvPlantProfileDecrpitorName = (TextView)llPlantProfileDescriptionListItem.findViewById(R.id.tvPlantProfileDecrpitorName);
		ImageView imgPlantProfileDecriptor = (ImageView)llPlantProfileDescriptionListItem.findViewById(R.id.imgPlantProfileDecriptor);
		TextView tvPlantProfileDecrpitorValue = (TextView)llPlantProfileDescriptionListItem.findViewById(R.id.tvPlantProfileDecrpitorValue);
		tvPlantProfileDecrpitorName.setText(customListItem.getItemText());
		
		// The URL is only tested for presence; the bitmap itself must already be on the item,
		// since nothing here fetches it.
		if(customListItem.getImgResUrl() != null) {
			if(customListItem.getBmp() != null) {
				imgPlantProfileDecriptor.setImageBitmap(customListItem.getBmp());
				// Scaling both axes by 2 enlarges the drawn bitmap around the view's pivot without
				// changing the space the layout gives it.
				imgPlantProfileDecriptor.setScaleX(2.0f);
				imgPlantProfileDecriptor.setScaleY(2.0f);
				imgPlantProfileDecriptor.setVisibility(View.VISIBLE);
			}
			else {
				imgPlantProfileDecriptor.setVisibility(View.INVISIBLE);
			}
		}
		else {
			// Clearing the bitmap and using GONE removes the slot entirely, so the name and value
			// close up.
			imgPlantProfileDecriptor.setImageBitmap(null);
			imgPlantProfileDecriptor.setVisibility(View.GONE);
		}
		// The value comes from the item's getItem1Text, while the name above comes from
		// getItemText.
		tvPlantProfileDecrpitorValue.setText(customListItem.getItem1Text());		
		return llPlantProfileDescriptionListItem;
	}
}
