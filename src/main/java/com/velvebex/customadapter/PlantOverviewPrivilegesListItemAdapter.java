/*
 * Shows a read-only list of plant privileges, each row an icon and a label taken from a
 * CustomListItem. The list is held by reference, and a new row is inflated from it on each call
 * without reusing the recycled view.
 */
package com.velvebex.customadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvebex.ui.CustomListItem;
import com.velvebex.ui.R;

import java.util.List;

public class PlantOverviewPrivilegesListItemAdapter extends BaseAdapter {
	
	/** context */
	private Context context = null;
	
	/** The plant overview privileges list */
	private List<CustomListItem> plantPrivilegesList = null;
	
	/**
     * Instantiates a new plants privileges list item adapter.
     *
     * @param context the context
     * @param plantPrivilegesList the plants privileges
     */
	public PlantOverviewPrivilegesListItemAdapter(Context context, List<CustomListItem> plantPrivilegesList) {
		this.context = context;
		this.plantPrivilegesList = plantPrivilegesList;
	}
	
	@Override
	public int getCount() {		
		return plantPrivilegesList.size();
	}

	@Override
	public Object getItem(int pos) {
		return plantPrivilegesList.get(pos);
	}
	
	@Override
	public long getItemId(int pos) {
		// Every row gets the same id, the hash of the whole list, so ids do not tell rows apart.
		return plantPrivilegesList.hashCode();
	}

	@Override
	public View getView(int pos, View view, ViewGroup parant) {
		RelativeLayout rlPlantOverviewPrivilegesListItem = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.plantoverviewactivity_privilegeslist_item, null, false);
		CustomListItem plantPrivilegesListItem = plantPrivilegesList.get(pos);
		TextView tvPlantOverviewPrivilege = (TextView)rlPlantOverviewPrivilegesListItem.findViewById(R.id.tvPlantOverviewPrivilege);
		ImageView imgPlantOverviewPrivilege = (ImageView)rlPlantOverviewPrivilegesListItem.findViewById(R.id.imgPlantOverviewPrivilege);
		tvPlantOverviewPrivilege.setText(plantPrivilegesListItem.getItemText());
		// The item's resource id is applied as is; there is no check for a missing icon here.
		imgPlantOverviewPrivilege.setImageResource(plantPrivilegesListItem.getImgResID());
		return rlPlantOverviewPrivilegesListItem;
	}
}
