/*
 * Builds rows for a list of Plant objects: an image or a loading spinner, then name, location,
 * today's total yield, peak power and newest-data text. One flag given at construction greys out
 * every text field, so the same adapter can present the list as active or inactive. The count,
 * item and id methods treat a null list as empty.
 */
package com.velvebex.customadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvebex.apphandler.Plant;
import com.velvebex.ui.R;
import com.velvebex.utilities.CommonHelper;

import java.util.List;

public class PlantListItemAdapter extends BaseAdapter {
	
	/** context */
	private Context context = null;
	
	/** The plant list */
	private List<Plant> plantList = null;
	
	/** Whether the plant items are shown as enabled */
	private boolean _enabled = false;
	
	/** text color of the plant items when disabled **/
	private int disabledColor = Color.LTGRAY;
			
	/**
     * Instantiates a new plants list item adapter.
     *
     * @param context the context
     * @param plants the plants
     * @param enabled whether the items are shown as enabled
     */
	public PlantListItemAdapter(Context context, List<Plant> plants, boolean enabled) {
		this.context = context;
		this.plantList = plants;
		_enabled = enabled;
	}
	
	@Override
	public int getCount() {
		// A null list yields zero rows, so the list does not call getView, which reads plantList
		// without a null check.
		return (plantList != null ? plantList.size() : 0);
	}

	@Override
	public Object getItem(int pos) {
		return (plantList != null ? plantList.get(pos)  : null);
	}
	
	@Override
	public long getItemId(int pos) {
		// Ids are the plant's hash, or 0 when there is no list.
		return (plantList != null ? (plantList.get(pos)).hashCode() : 0);
	}
	
	@Override
    public View getView(final int pos, View view, ViewGroup parant) {
		RelativeLayout rlPlantListItem = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.plantlistactivity_item, null, false);
		Plant plant = plantList.get(pos);
		Bitmap bmp = plant.getBmp();
		ImageView imgPlant = (ImageView)rlPlantListItem.findViewById(R.id.imgPlant);
		ProgressBar progressBarPlantListItemRotate = (ProgressBar)rlPlantListItem.findViewById(R.id.progressBarPlantListItemRotate);		
		
		// Until the plant's bitmap is present the spinner takes the image's place; INVISIBLE keeps
		// the hidden view's space, so the row layout is the same in both states.
		if(bmp != null) {
			imgPlant.setVisibility(View.VISIBLE);
			progressBarPlantListItemRotate.setVisibility(View.INVISIBLE);
			imgPlant.setImageBitmap(bmp);
		}
		else {
			imgPlant.setVisibility(View.INVISIBLE);
			progressBarPlantListItemRotate.setVisibility(View.VISIBLE);
		}
		
		TextView tvPlantListItemName = (TextView)rlPlantListItem.findViewById(R.id.tvPlantListItemName);
		tvPlantListItemName.setText(plant.getPlantName());
		// Text colours are only overridden when disabled; enabled rows keep the colours set in the
		// layout.
		if (!this._enabled) {
			tvPlantListItemName.setTextColor(disabledColor);
		}
		
		TextView tvPlantListItemLocation = (TextView)rlPlantListItem.findViewById(R.id.tvPlantListItemLocation);
		tvPlantListItemLocation.setText(plant.getPlantLocation());
		if (!this._enabled) {
			tvPlantListItemLocation.setTextColor(disabledColor);
		}
		
		TextView tvPlantListItemTotalYield = (TextView)rlPlantListItem.findViewById(R.id.tvPlantListItemTotalYield);
		// The localized label and the value are joined as label, colon, space, value; for a value
		// of 12 the text reads label: 12.
		tvPlantListItemTotalYield.setText(context.getResources().getString(R.string.text_plantlist_totalyield) + ": " + plant.getTotalYieldToday());		
		if (!this._enabled) {
			tvPlantListItemTotalYield.setTextColor(disabledColor);
		}
		
		TextView tvPlantListItemPeakPower = (TextView)rlPlantListItem.findViewById(R.id.tvPlantListItemPeakPower);
		tvPlantListItemPeakPower.setText(plant.getPeakPowerAsString());
		if (!this._enabled) {
			tvPlantListItemPeakPower.setTextColor(disabledColor);
		}
		
		TextView tvNewestData = (TextView)rlPlantListItem.findViewById(R.id.tvNewestData);
		// A blank or null newest-data value writes a single space instead of the label followed by
		// nothing.
		if(CommonHelper.isBlankOrNull(plant.getNewestData()))
			tvNewestData.setText(" ");
		else
			tvNewestData.setText(context.getResources().getString(R.string.text_plantlist_newestdata) + " " + plant.getNewestData());
		if (!this._enabled) {
			tvNewestData.setTextColor(disabledColor);
		}
		
		return rlPlantListItem;
	}

}
