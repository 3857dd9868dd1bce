/*
 * Shows a list of strings with one selected row marked by an icon. The selected position is kept
 * in index, which starts at 0, so the first row is marked until setIndex is called. Each row's
 * text view carries a tag map of its position and the adapter's type.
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapCaptureListAdapter extends BaseAdapter {
	
    private Context context;
    
    private List<String> mAdapterlist;
    
    private DeleteItemListener mDeleteItemListener;
	
	private String type;

	/**
	 * Position of the marked row. A value outside the list marks no row.
	 */
	private int index = 0;
   
    private static final String TAG = "MapCaptureAdapter";

    class ViewHolder {
        public TextView itemText;
        
        public ImageView selectIcon;
    }

    public MapCaptureListAdapter(Context ctx, List<String> list, String type) {
        context = ctx;

        mAdapterlist = list;
        
        this.type = type;
    }

    @Override
    public int getCount() {
    	return mAdapterlist == null ? 0 : mAdapterlist.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Only stores the position; rows reflect it the next time they are bound.
     */
    public void setIndex(int i) {
    	this.index = i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.map_capture_list_item , null);
            holder = new ViewHolder();
            holder.itemText = (TextView) convertView.findViewById(R.id.map_cap_list_item_tv);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.select_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // The icon is set both ways on every bind because a recycled row may still show it from
        // its earlier position.
        if (index == position) {
			holder.selectIcon.setVisibility(View.VISIBLE);
		} else {
			holder.selectIcon.setVisibility(View.GONE);
		}
        
        if (mAdapterlist.size() > 0 ) {
        	holder.itemText.setText(mAdapterlist.get(position));
		}

        // 为每个item中的button设置自定义数据
        Map<String, Object> tagMap = new HashMap<String, Object>();
        tagMap.put("position", position);
        tagMap.put("type", type);
        holder.itemText.setTag(tagMap);
        
        return convertView;
    }
    
    /**
     * Reads back the position and type that getView stored in the tag map; the cast matches the
     * HashMap placed there.
     */
    public class DeleteItemListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			HashMap<String, Object> mMap = (HashMap<String, Object>) v.getTag();
			int position = (Integer) mMap.get("position");
			String type = (String) mMap.get("type");
		}
	}

}
