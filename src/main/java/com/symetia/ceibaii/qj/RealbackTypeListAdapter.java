/*
 * Shows each RealbackType as an inflated realback_type_item row with its icon, name and
 * description.
 */
package com.symetia.ceibaii.qj;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnetia.ceibaii.herocms.R;

import java.util.List;

/**
 * Rows of the playback types: icon, name and description.
 */
public class RealbackTypeListAdapter extends BaseAdapter {
	private Context mContext;
	private List<RealbackType> mList;

	public RealbackTypeListAdapter(Context context, List<RealbackType> list) {
		mContext = context;
		// The caller's list is kept, not copied, so rows follow changes to it after
		// notifyDataSetChanged.
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and only its three fields are rebound; the views are looked up
		// by id on each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.realback_type_item, parent, false);
		}
		RealbackType type = mList.get(position);
		((ImageView) convertView.findViewById(R.id.realback_type_item_img)).setImageResource(type.getImagview());
		((TextView) convertView.findViewById(R.id.realback_type_item_name)).setText(type.getTypename());
		((TextView) convertView.findViewById(R.id.realback_type_item_desc)).setText(type.getTypedscriable());
		return convertView;
	}
}
