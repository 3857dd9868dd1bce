/*
 * Shows a list of two playback sources, local video and remote playback, and on a tap replaces the
 * content of realback_container with the matching fragment. The transaction goes through the
 * manager that holds this list, so when it sits inside FragmentOptionRealBack the list itself is
 * swapped out of the parent's container.
 */
package com.symetia.ceibaii.qj;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixnetia.ceibaii.herocms.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentOptionRealBackList extends Fragment{
	private static final String TAG = "FragmentOptionRealBackList";
	private ListView realback_type_list;
	private List<RealbackType> mList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.realback_type_list, container, false);
		realback_type_list = (ListView) view.findViewById(R.id.realback_type_list);
		// Must run before the adapter is built, because it creates the list the adapter and the
		// click handler share.
		intdata();
		RealbackTypeListAdapter adapter = new RealbackTypeListAdapter(getActivity(), mList);
		realback_type_list.setAdapter(adapter);
		// Captured once per view creation: it is the manager this fragment was added with, not its
		// child manager.
		final FragmentManager fragmentManager = getFragmentManager();
		realback_type_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// a transaction can only be committed once, so each click needs its own
				FragmentTransaction f = fragmentManager.beginTransaction();
				RealbackType realbackType = mList.get(position);
				Log.d(TAG, realbackType.getTypename());
				// The row is identified by comparing its display text with string resources, so
				// the rows and these branches must use the same resources; a row matching neither
				// commits an empty transaction.
				if(realbackType.getTypename().equals(getString(R.string.realback_local_video))){
					f.replace(R.id.realback_container, new FragmentRealBackList());
				}
				else if(realbackType.getTypename().equals(getString(R.string.playback_title))){
					// The "PP" tag lets the playback fragment be found later with
					// findFragmentByTag.
					f.replace(R.id.realback_container, new FragmentPlayBack(),"PP");
				}
				f.commitAllowingStateLoss();
			}
		});
		return view;
		
	}

	/**
	 * The order of the two rows fixes their positions: local video is position 0 and remote
	 * playback is position 1.
	 */
	private void intdata() {
		mList = new ArrayList<>();
		mList.add(new RealbackType(R.drawable.playback_local, getString(R.string.realback_local_video), getString(R.string.realback_video_descriable)));
		mList.add(new RealbackType(R.drawable.playback, getString(R.string.playback_title), getString(R.string.playback_discriable)));
	}

}
