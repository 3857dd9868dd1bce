/*
 * Renders the nodes of a vehicle tree into list rows on top of TreeListViewAdapter. The parent
 * supplies the inflater and the show state, and it handles mark clicks. Each row shows an optional
 * root icon, a logo, a name coloured by whether the node has a gId, and a checkbox tied to the
 * node, indented by the node's level.
 */
package com.symetia.ceibaii.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnetia.ceibaii.herocms.R;
import com.symetia.treeview.helper.Node;
import com.symetia.treeview.helper.TreeListViewAdapter;

import java.util.List;

public class CarListTreeAdapter<T> extends TreeListViewAdapter<T> {

	private Context mContext;

	public CarListTreeAdapter(ListView mTree, Context context, List<T> datas,
			int defaultExpandLevel) throws IllegalArgumentException,
			IllegalAccessException {
		super(mTree, context, datas, defaultExpandLevel);
		mContext = context;
	}

	@Override
	public View getConvertView(Node node, final int position, View convertView,
			ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			// Inflating against parent without attaching gives the row layout params, which the
			// height override below relies on.
			convertView = mInflater.inflate(R.layout.carlist_tree_item, parent,
					false);
			viewHolder = new ViewHolder();
			viewHolder.rootIcon = (ImageView) convertView
					.findViewById(R.id.tree_root_icon);
			viewHolder.carLogo = (ImageView) convertView
					.findViewById(R.id.tree_car_logo);
			viewHolder.carCodeName = (TextView) convertView
					.findViewById(R.id.tree_car_codename);
			viewHolder.carMark = (CheckBox) convertView
					.findViewById(R.id.tree_car_mark);

			convertView.setTag(viewHolder);

			ViewGroup.LayoutParams params = convertView.getLayoutParams();
			params.height = (int) mContext.getResources().getDimension(
					R.dimen.tree_item_height);

			convertView.setLayoutParams(params);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// An icon of -1 means the node has no root icon. The icon slot is hidden but keeps its
		// space, and the checkbox is made visible.
		if (node.getIcon() == -1) {
			viewHolder.rootIcon
					.setVisibility(android.view.View.INVISIBLE);
			viewHolder.carMark.setVisibility(android.view.View.VISIBLE);
		} else {
			viewHolder.rootIcon.setVisibility(android.view.View.VISIBLE);
			viewHolder.rootIcon.setImageResource(node.getIcon());
		}

		// A gId other than -1 turns the name blue. Otherwise it gets the default text colour.
		if (node.getgId() != -1) {
			viewHolder.carCodeName.setTextColor(mContext.getResources()
					.getColor(R.color.text_blue_color));
		} else {
			viewHolder.carCodeName.setTextColor(mContext.getResources()
					.getColor(R.color.text_default_color));
		}
		viewHolder.carLogo.setImageResource(node.getLogo());
		viewHolder.carCodeName.setText(node.getName());

		// The checkbox carries its node as a tag so OnTreeMarkClick can tell which node was
		// toggled.
		viewHolder.carMark.setTag(node);
		viewHolder.carMark.setChecked(node.isChecked());
		viewHolder.carMark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OnTreeMarkClick(v);
			}
		});

		// Left padding grows with depth: level 2 with a 20px step gives 40px, and level 0 gets
		// none.
		convertView.setPadding((int) (node.getLevel() * mContext
				.getResources().getDimension(R.dimen.tree_padding_level)),
				0, 0, 0);
		return convertView;
	}

	private final class ViewHolder {
		ImageView rootIcon;
		ImageView carLogo;
		TextView carCodeName;
		CheckBox carMark;
	}

	/**
	 * True only when the parent's show state equals 1.
	 */
	public boolean isSearch() {
		int iState = super.getmShowState();

		return iState == 1;
	}

	@Override
	public void OnTreeMarkClick(View v) {
		super.OnTreeMarkClick(v);
	}

}
