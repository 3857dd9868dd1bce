/*
 * Lists saved servers by name for the login screen, each row with a delete icon. Every icon gets
 * the same FragmentLogin.DeleteItemListener and a tag map holding its position and the adapter's
 * type. That lets one listener given to more than one adapter tell which list and row a click came
 * from.
 */
package com.symetia.ceibaii.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnetia.ceibaii.herocms.R;
import com.symetia.ceibaii.entity.ServerEntity;
import com.symetia.ceibaii.fragment.FragmentLogin;
import com.symetia.ceibaii.utils.LogManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerListAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Held by reference. The constructor's log call and getCount both call size() on it, so it
	 * must not be null.
	 */
	private List<ServerEntity> mAdapterlist;

	private FragmentLogin.DeleteItemListener mDeleteItemListener;

	private String type;

	private static final String TAG = "ServerListAdapter";

	class ViewHolder {
		public TextView recordName;

		public ImageView delRecord;
	}

	public ServerListAdapter(Context ctx, List<ServerEntity> list, String type,
			FragmentLogin.DeleteItemListener deleteItemListener) {
		context = ctx;

		mAdapterlist = list;

		this.type = type;

		this.mDeleteItemListener = deleteItemListener;

		LogManager.d(TAG, "ServerListAdapter() mAdapterlist.size()="
				+ mAdapterlist.size());
	}

	@Override
	public int getCount() {
		return mAdapterlist.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Reuses the holder of a recycled row when there is one; otherwise inflates the row and
		// caches its two child views.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.login_item, null);
			holder = new ViewHolder();
			holder.recordName = (TextView) convertView
					.findViewById(R.id.login_record_name);
			holder.delRecord = (ImageView) convertView
					.findViewById(R.id.login_delete_record);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.recordName.setText(mAdapterlist.get(position).getServerName());
		holder.delRecord.setOnClickListener(mDeleteItemListener);
		// 为每个item中的button设置自定义数据
		Map<String, Object> tagMap = new HashMap<String, Object>();
		// Rebuilt on every bind since a recycled icon may now stand for another position.
		tagMap.put("position", position);
		tagMap.put("type", type);
		holder.delRecord.setTag(tagMap);

		return convertView;
	}

	/**
	 * Returns the same list object the adapter reads, so changes made through it change what the
	 * adapter reports.
	 */
	public List<ServerEntity> getmAdapterlist() {
		return mAdapterlist;
	}

	/**
	 * Swaps the list reference. The new list must not be null because its size is logged first.
	 */
	public void setmAdapterlist(List<ServerEntity> mAdapterlist) {
		LogManager.d(
				TAG,
				"setmAdapterlist() mAdapterlist.size()="
						+ mAdapterlist.size());
		this.mAdapterlist = mAdapterlist;
	}

}
