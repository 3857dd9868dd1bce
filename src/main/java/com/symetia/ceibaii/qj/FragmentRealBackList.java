/*
 * Lists the recording files in the record folder under the app's name on external storage, and
 * lets the user play, select and delete them. initdata reads the folder, and
 * getRealbackListItembean turns each file name into a time and channel label plus a size from
 * getFileSize; all of these go into listdata, which backs the adapter. Tapping a row opens
 * RealPlaybackActivity with the file's full path. The edit button toggles checkboxes and swaps
 * which of the two other buttons shows. Delete asks for confirmation, deletes the checked files,
 * and drops from listdata only those whose deletion succeeded.
 */
package com.symetia.ceibaii.qj;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixnetia.ceibaii.herocms.R;
import com.symetia.ceibaii.RealPlaybackActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FragmentRealBackList extends Fragment {
	private ImageView imag_realback;
	private ImageView imag_realback_delete;
	private ImageView imag_realback_edit;
	/**
	 * True while rows show checkboxes; each tap of the edit button flips it, and the branches
	 * below set the views to match.
	 */
	private boolean isedit = false;
	private List<RealbackListItembean> listdata;
	/**
	 * Reassigned by getAllFiles with the non-directory entries of the record folder.
	 */
	private ArrayList<File> list = new ArrayList<File>();
	private ArrayList<String> data = new ArrayList<String>();
	private ListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_realback_list, container,
				false);
		mListView = (ListView) v.findViewById(R.id.realback_videolist);
		imag_realback = (ImageView) v.findViewById(R.id.imag_realback);
		imag_realback_edit = (ImageView) v.findViewById(R.id.imag_realback_edit);
		imag_realback_delete = (ImageView) v.findViewById(R.id.imag_realback_delete);
		// Taken once here and captured by the click listener, which begins a new transaction on
		// each tap.
		final FragmentManager manager = getFragmentManager();
		imag_realback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// a transaction can only be committed once, so each tap needs its own
				FragmentTransaction transaction = manager.beginTransaction();
				transaction.replace(R.id.realback_container, new FragmentOptionRealBackList());
				transaction.commitAllowingStateLoss();
			}
		});

		// Must run before the adapter is built so that listdata exists; a missing folder gives an
		// empty list rather than null.
		initdata();
		final RealbackListAdapter adapter = new RealbackListAdapter(getActivity(), listdata);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				String appName = getResources().getString(R.string.app_name);
				String dirPath = Environment.getExternalStorageDirectory() + "/"
						+ appName + "/" + "record/";
				// The row position indexes listdata, the list the adapter was built with, and the
				// bean's path is appended to the record folder.
				String filePath = dirPath + listdata.get(index).getPath();
				Intent intent = new Intent(getActivity(),
						RealPlaybackActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("path", filePath);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// 编辑  
		imag_realback_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaving edit mode hides the checkboxes, shows imag_realback again and hides the
				// delete button; entering edit mode does the reverse.
				if (isedit) {
					isedit = false;
					imag_realback_edit.setBackgroundResource(R.drawable.realback_file_edit);
					adapter.setShowCheckbox(isedit);
					adapter.notifyDataSetChanged();
					imag_realback.setVisibility(View.VISIBLE);
					imag_realback_delete.setVisibility(View.GONE);
				}else {
					isedit = true;	
					imag_realback_edit.setBackgroundResource(R.drawable.realback_file_unedit);
					adapter.setShowCheckbox(isedit);
					adapter.notifyDataSetChanged();
					imag_realback.setVisibility(View.GONE);
					imag_realback_delete.setVisibility(View.VISIBLE);
				}
			}
		});
		// 删除
		imag_realback_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String appName = getResources().getString(R.string.app_name);
				final String dirPath = Environment.getExternalStorageDirectory() + "/"
						+ appName + "/" + "record/";
				// Check state is read from the adapter's item list, not from listdata directly.
				final List<RealbackListItembean> Listitem = adapter.getItemList();
				for (int i = 0; i < Listitem.size(); i++) {
					if (Listitem.get(i).isIscheck()) {
						Log.e("lakedelete", String.valueOf(i));
					}
				}
				
				// The dialog appears whenever the list has any rows; checked rows are only
				// examined after the user confirms.
				if (Listitem.size() != 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(getString(R.string.realback_list_delete_descriable));
					builder.setTitle(getString(R.string.realback_list_delete_title));
					builder.setPositiveButton(getString(R.string.realback_list_delete_yes), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only beans whose file delete returns true are collected, so a file
							// that could not be deleted keeps its row.
							List<RealbackListItembean> deleted = new ArrayList<RealbackListItembean>();
							for (int i = 0; i < Listitem.size(); i++) {
								if (Listitem.get(i).isIscheck()) {
									Log.e("lakedelete", String.valueOf(i));
									String path = dirPath + Listitem.get(i).getPath();
									File f = new File(path);
									if (f.delete()) {
										deleted.add(Listitem.get(i));
									}
								}
							}
							listdata.removeAll(deleted);
							adapter.notifyDataSetChanged();
						}
					});
					builder.setNegativeButton(getString(R.string.realback_list_delete_cancel), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					builder.show();
				}
			}
		});
		return v;
	}

	private void initdata() {
		listdata = new ArrayList<RealbackListItembean>();
		String appName = getResources().getString(R.string.app_name);
		String dirPath = Environment.getExternalStorageDirectory() + "/"
				+ appName + "/" + "record/";
		list = getAllFiles(dirPath);
		listdata = getRealbackListItembean(list);
	}

	/**
	 * Appends one bean per file to listdata, which initdata has just created, and returns that
	 * same list. A name must start with 14 characters read as year, month, day, hour, minute and
	 * second, then two digits for a zero-based channel, so channel digits 03 are shown as channel
	 * 4. A name shorter than 16 characters makes substring throw.
	 */
	private List<RealbackListItembean> getRealbackListItembean(ArrayList<File> list) {
		for (int i = 0; i < list.size(); i++) {
			String[] strings = new String[5];
			String path = list.get(i).toString();
			strings[0] = path.substring(path.lastIndexOf("/") + 1, path.length());
			strings[2] = getFileSize(path);
			String info = String.format("%s:%s-%s-%s %s:%s:%s %s:%s", getString(R.string.realplay_filelist_time), 
					strings[0].substring(0, 4), strings[0].substring(4, 6), 
					strings[0].substring(6, 8), strings[0].substring(8, 10), 
					strings[0].substring(10, 12), strings[0].substring(12, 14), 
					getString(R.string.realplay_filelist_chanel),
					String.valueOf(Integer.parseInt(strings[0].substring(14,16)) + 1));
			strings[1] = info;
			// The last argument is the file's position in the folder listing.
			listdata.add(new RealbackListItembean(strings[2], strings[1], strings[0], i));
		}
		return listdata;
	}

	// 获取路径下的所有文件
	private ArrayList<File> getAllFiles(String path) {
		// listFiles returns null for a missing or unreadable folder, which leaves the list empty;
		// entries keep whatever order listFiles returns.
		list = new ArrayList<File>();
		File file = new File(path);
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				if (!f.isDirectory())
					list.add(f);
			}
		}
		return list;
	}

	/**
	 * Measures a file with available() on a new stream and formats the size. A file measured as
	 * empty is deleted from disk here, while the list is being built, yet its row is still added.
	 */
	public String getFileSize(String name) {
		File dF = new File(name);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(dF);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		int nLen = 0;
		try {
			nLen = fis.available();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (nLen == 0) {
			dF.delete();
		}
		String size = String.valueOf(nLen) + "B";
		//DecimalFormat函数调用
		DecimalFormat df = new DecimalFormat("#.00");
		// Len is a long divided as an integer, so each unit is whole: 3000 bytes becomes 2 and
		// prints as 2.00KB. Exactly 1024 bytes stays 1024B because both checks are strictly
		// greater than 1024.
		long Len = nLen;
		//	判断文件大小，选择对应的数据单位
		if (Len > 1024) {
			Len /= 1024;
			size = df.format(Len) + "KB";
			if (Len > 1024) {
				Len /= 1024;
				size = df.format(Len) + "MB";
			}
		}
		return size;
	}
}
