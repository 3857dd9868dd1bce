/*
 * Adapter for a ListView of RealbackListItembean rows showing path, info and size, each with a
 * selection checkbox. The checked state lives on each bean: the checkbox click writes it with
 * setIscheck, and getView reads it back when a recycled row is bound. showCheckbox switches
 * between a selection mode and a plain list. While it is off, every bind clears all beans' checks.
 * getItemList returns the backing list, so callers can read which items are checked.
 */
package com.symetia.ceibaii.qj;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixnetia.ceibaii.herocms.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealbackListAdapter extends BaseAdapter { // 數據適配器
    private List<RealbackListItembean> mList; // 信息集合
    private Context mContext;
    private String[] strings;
    private Map<Integer, Boolean> checkedid;
    private boolean showCheckbox = false;

    public RealbackListAdapter(Context mContext, List<RealbackListItembean> infos) {
        this.mContext = mContext;
        this.mList = infos; // 數據源
        // Keyed by each bean's id, so beans with the same id share one entry; every entry starts
        // as false.
        checkedid = new HashMap<Integer, Boolean>();
        for (int i = 0; i < infos.size(); i++) {//預先創建一些空間
            checkedid.put(infos.get(i).getId(), false);
        }
    }



    public void setShowCheckbox(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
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
        // Returns the position, not the bean's id.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {

        final RealbackListItembean itembean = mList.get(position);
        ViewHolder holder;
        // 提高listview加載效率:當屏幕外的itemview就不創建，反復利用屏幕上滑出去的imteview
        if (convertView == null) { // 判斷空間是否為空，實現複用
            // 創建holder對象
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.realback_locallist_item, null);
            holder = new ViewHolder();
            holder.typename = (TextView) convertView
                    .findViewById(R.id.real_local_list_item_name);
            holder.typetime = (TextView) convertView
                    .findViewById(R.id.real_local_list_item_time);
            holder.typesize = (TextView) convertView
                    .findViewById(R.id.real_local_list_item_size);
            holder.check = (CheckBox) convertView
                    .findViewById(R.id.realback_item_checkbox);
            // 将holder存到converView
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The listener is attached on every bind because a recycled row may now show a different
        // item; it captures this position's bean.
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itembean.setIscheck(((CheckBox) v).isChecked());
                Log.e("lakedelete", String.valueOf(position));
                // Rebinding the visible rows makes every row show the flags now stored on the
                // beans.
                notifyDataSetChanged();
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).isIscheck()) {
                        Log.e("lakedelete", String.valueOf(i));
                    }

                }
                setListData(mList);
            }
        });
        if (itembean != null) {
            // textview設置信息
            holder.check.setTag(itembean);
            holder.typename.setText(itembean.getPath());
            holder.typetime.setText(itembean.getInfo());
            holder.typesize.setText(itembean.getSize());
            // setChecked does not fire the click listener, so binding a row does not write back to
            // the bean.
            holder.check.setChecked(itembean.isIscheck());
        }

        if (showCheckbox == true) {
            holder.check.setVisibility(View.VISIBLE);
        } else {
            holder.check.setVisibility(View.GONE);
            // The clearing runs on every bind while the boxes are hidden, so selections are lost
            // once the mode is off and any row is drawn.
            for (int i = 0; i < mList.size(); i++) {
                mList.get(i).setIscheck(false);
            }
        }
        return convertView;
    }

    // 這個內部類什麼都不做，就完了一個事，類型Viewholder用來加快listview的加載
    class ViewHolder {

        public TextView typename; // 類型
        public TextView typetime; // 時間
        public TextView typesize;
        public CheckBox check;
    }

    public void setListData(List<RealbackListItembean> mlists){
        this.mList = mlists;
    }

    public List<RealbackListItembean> getItemList(){
        return this.mList;
    }
}
