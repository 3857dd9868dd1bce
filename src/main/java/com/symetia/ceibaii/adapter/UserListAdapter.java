/*
 * Lists saved user names for the login screen, using the same row layout as the server list, each
 * with a delete icon. All icons share one FragmentLogin.DeleteItemListener and carry a tag map of
 * row position and the adapter's type, so that listener can tell both rows and lists apart.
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
import com.symetia.ceibaii.entity.UserEntity;
import com.symetia.ceibaii.fragment.FragmentLogin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserListAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Held by reference; getCount calls size() on it directly, so it must be set to a list before
	 * the adapter is shown.
	 */
	private List<UserEntity> mAdapterlist;

	private FragmentLogin.DeleteItemListener mDeleteItemListener;

	private String type;

	private static final String TAG = "UserListAdapter";

	class ViewHolder {
		public TextView recordName;

		public ImageView delRecord;
	}

	public UserListAdapter(Context ctx, List<UserEntity> list, String type,
			FragmentLogin.DeleteItemListener deleteItemListener) {
		context = ctx;

		mAdapterlist = list;

		this.type = type;

		this.mDeleteItemListener = deleteItemListener;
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
		// A new row is inflated and its views cached only when no recycled view is passed in.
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
		holder.recordName.setText(mAdapterlist.get(position).getUserName());
		holder.delRecord.setOnClickListener(mDeleteItemListener);
		// 为每个item中的button设置自定义数据
		Map<String, Object> tagMap = new HashMap<String, Object>();
		// Rebuilt on every bind because a recycled icon may now belong to a different position.
		tagMap.put("position", position);
		tagMap.put("type", type);
		holder.delRecord.setTag(tagMap);
		return convertView;
	}

	/**
	 * Returns the same list object the adapter reads, so changes made through it change what the
	 * adapter reports.
	 */
	public List<UserEntity> getmAdapterlist() {
		return mAdapterlist;
	}

	/**
	 * Replaces the reference only; getCount and getView read the new list from their next call.
	 */
	public void setmAdapterlist(List<UserEntity> mAdapterlist) {
		this.mAdapterlist = mAdapterlist;
	}

}
