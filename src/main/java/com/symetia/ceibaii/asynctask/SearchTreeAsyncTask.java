/*
 * Shows a progress dialog with the given title, waits about one second on a worker thread, then
 * dismisses the dialog. The dialog is created in onPreExecute and dismissed in onPostExecute, so
 * both steps use the field set on this instance. The background step always returns null.
 */
package com.symetia.ceibaii.asynctask;

import android.os.AsyncTask;

import com.symetia.ceibaii.MainActivity;
import com.symetia.ceibaii.fragment.FragmentProgressBarDialog;
import com.symetia.ceibaii.utils.LogManager;

import java.util.Map;

public class SearchTreeAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {

	private static final String TAG = "SearchTreeAsyncTask";
	
	private MainActivity activity;
	private String title;
	private FragmentProgressBarDialog mFragmentProgressBarDialog;
	
	public SearchTreeAsyncTask(MainActivity activity, String title) {
		this.activity = activity;
		this.title = title;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mFragmentProgressBarDialog = new FragmentProgressBarDialog(title);
		mFragmentProgressBarDialog.show(activity.getFragmentManager(), "SEARCH");
	}
	
	/**
	 * 后台耗时操作，在单独的一个线程中
	 */
	@Override
	protected Map<String, Object> doInBackground(String... params) {
		Map<String, Object> map = null;
		
		try {
			// An interrupt ends the wait early; the task still returns null and the dialog is
			// still dismissed.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		return map;
	}
	
	
	/**
	 * 后台操作结束之后调用，同样在主UI线程中
	 */
	@Override
	protected void onPostExecute(Map<String, Object> result) {
		super.onPostExecute(result);
		LogManager.d(TAG, "result=" + result);
		
		try {
			// Any exception from dismissing is printed and swallowed, so the task finishes without
			// throwing.
			mFragmentProgressBarDialog.dismiss();			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
