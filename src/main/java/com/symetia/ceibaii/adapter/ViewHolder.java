package com.symetia.ceibaii.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one inflated row of a CommonAdapter; the row keeps its holder in its tag so a recycled
 * row reuses it.
 */
public class ViewHolder {
	private View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		// The parent only supplies layout parameters; the list view attaches the row itself.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/**
	 * Returns the holder of a recycled row, or inflates a new row when there is none.
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		// Casts the tag, so any recycled row passed in must have been created by this class.
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}
}
