/*
 * Shows a six-week month grid of 42 date buttons and lets the user pick a year (the initial one or
 * the year before) and a month. It marks the days for which a server reports recorded GPS data.
 * Choosing a year or month recomputes the grid geometry in setCalendar, then refreshCalender
 * clears the grid and starts CalendarAsyncTask, whose result fillCalendar paints. Tapping a marked
 * day starts TrackDataAsyncTask for that whole day and hands the points to the parent fragment set
 * with setParentFragment. The connection values ip, port and terId are kept from the last
 * refreshCalender call and reused by the spinners and the click handler.
 */
package com.symetia.ceibaii.qj;

import android.app.Activity;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.ixnetia.ceibaii.herocms.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FragmentPlaybackCalendar extends Fragment implements View.OnClickListener {

	private static final String TAG = "FragmentPlaybackCalendar";
	private static boolean DEBUG = true;

	/**
	 * Six rows of seven cells is enough for any month: the latest first-day column is index 6, and
	 * a 31-day month starting there ends at index 36.
	 */
	private final int DEFAULT_DAYS = 42;
	private ButtonOfDate[] mDateButton = new ButtonOfDate[DEFAULT_DAYS];

	// initial day, also current day
	private static final String ARG_YEAR = "year";
	private static final String ARG_MONTH = "month";
	private static final String ARG_DAY = "day";
	/**
	 * The month is zero-based as in Calendar.MONTH, so January is 0; the request strings add 1.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	private Spinner mYearSpinner;
	private ArrayAdapter<String> mYearAdapter;
	private Spinner mMonthSpinner;
	private ArrayAdapter<String> mMonthAdapter;
	private String[] mMonths;

	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Shared grid calendar; after setCalendar or onCreateView it sits on the first day of the
	 * shown month.
	 */
	private Calendar c;
	private Calendar mPreMonthCalendar;
	private int mPreMonthLastDay;
	/**
	 * mLastDay is the number of days in the shown month, and mWeek is the Calendar.DAY_OF_WEEK of
	 * its first day (Sunday is 1). mPreMonthLastDay is the length of the month before, used to
	 * number the leading cells.
	 */
	private int mLastDay;
	private int mWeek;

	private FragmentOptionTrackPlayBack mFragmentOptionTrackPlayBack;
	private View mLoadingView;

	/**
	 * Set by refreshCalender. Until then they are null and terId is empty, which makes
	 * refreshCalender skip the query.
	 */
	private String ip;
	private String port;
	private String terId = "";

	/**
	 * Holds the last calendar result, written by CalendarAsyncTask and redrawn by onCreateView
	 * when the view is rebuilt. It starts empty, so no day is marked.
	 */
	private List<String> mDateList = new ArrayList<String>();
	private CalendarAsyncTask mCalendarAsyncTask;
	private TrackDataAsyncTask mTrackDataAsyncTask;

	private Point mScreenPoint = new Point();

	/**
	 * month is zero-based as in Calendar; the values reach the fields only in onCreate, and the
	 * year and month spinners start from them.
	 */
	public static FragmentPlaybackCalendar newInstance(int year, int month,
			int day) {
		FragmentPlaybackCalendar f = new FragmentPlaybackCalendar();
		Bundle args = new Bundle();
		args.putInt(ARG_YEAR, year);
		args.putInt(ARG_MONTH, month);
		args.putInt(ARG_DAY, day);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (DEBUG) {
			Log.d(TAG, "onCreate()");
			Log.d(TAG, "this=" + this);
			Log.d(TAG, "年-月-日=" + mYear + "-" + mMonth + "-" + mDay);
		}
		super.onCreate(savedInstanceState);
		// Without arguments the date fields stay 0.
		if (getArguments() != null) {
			mYear = getArguments().getInt(ARG_YEAR);
			mMonth = getArguments().getInt(ARG_MONTH);
			mDay = getArguments().getInt(ARG_DAY);
		}

		mMonths = getResources().getStringArray(R.array.months);
		c = Calendar.getInstance();
		mPreMonthCalendar = Calendar.getInstance();

		getActivity().getWindow().getWindowManager().getDefaultDisplay()
				.getSize(mScreenPoint);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (DEBUG) {
			Log.d(TAG, "onCreateView()");
			Log.d(TAG, "年-月-日=" + mYear + "-" + mMonth + "-" + mDay);
		}
		super.onCreateView(inflater, container, savedInstanceState);

		View v = inflater
				.inflate(R.layout.device_playback_calendar, null);

		mLoadingView = v.findViewById(R.id.calendar_progressBar);

		mYearSpinner = (Spinner) v
				.findViewById(R.id.playback_calendar_year_spinner);
		mYearAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.spinner_item);

		// The year list holds only the initial year and the one before it, e.g. 2015 and 2014.
		mYearAdapter.add(String.valueOf(mYear));
		mYearAdapter.add(String.valueOf(mYear - 1));

		mYearAdapter
				.setDropDownViewResource(R.layout.spinner_dropdown_item);
		mYearSpinner.setAdapter(mYearAdapter);
		mYearSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View v, int position, long id) {
						// Each selection rebuilds the grid for the new year and queries again with
						// the stored connection values.
						mYear = Integer.valueOf((String) mYearSpinner
								.getSelectedItem());
						setCalendar();
						refreshCalender(ip, port, terId);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}

				});

		mMonthSpinner = (Spinner) v
				.findViewById(R.id.playback_calendar_month_spinner);
		mMonthAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.spinner_item, mMonths);
		mMonthAdapter
				.setDropDownViewResource(R.layout.spinner_dropdown_item);
		mMonthSpinner.setAdapter(mMonthAdapter);
		mMonthSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View v, int position, long id) {
						String monthStr = (String) mMonthSpinner
								.getSelectedItem();
						// The selected text is matched against the month names to recover the
						// zero-based index; with duplicate names the last match wins.
						for (int i = 0; i < mMonths.length; i++) {
							if (mMonths[i].equals(monthStr)) {
								mMonth = i;
							}
						}
						setCalendar();
						refreshCalender(ip, port, terId);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}

				});
		// Puts the month spinner on the initial month so the shown name agrees with mMonth.
		mMonthSpinner.setSelection(mMonth, true);

		// calendar 设置到当前天
		c.set(mYear, mMonth, mDay);

		// Index n holds layout cell calendar_no n; fillCalendar places day d at index mWeek - 2 +
		// d.
		mDateButton[0] = (ButtonOfDate) v.findViewById(R.id.calendar_no0);
		mDateButton[1] = (ButtonOfDate) v.findViewById(R.id.calendar_no1);
		mDateButton[2] = (ButtonOfDate) v.findViewById(R.id.calendar_no2);
		mDateButton[3] = (ButtonOfDate) v.findViewById(R.id.calendar_no3);
		mDateButton[4] = (ButtonOfDate) v.findViewById(R.id.calendar_no4);
		mDateButton[5] = (ButtonOfDate) v.findViewById(R.id.calendar_no5);
		mDateButton[6] = (ButtonOfDate) v.findViewById(R.id.calendar_no6);
		mDateButton[7] = (ButtonOfDate) v.findViewById(R.id.calendar_no7);
		mDateButton[8] = (ButtonOfDate) v.findViewById(R.id.calendar_no8);
		mDateButton[9] = (ButtonOfDate) v.findViewById(R.id.calendar_no9);
		mDateButton[10] = (ButtonOfDate) v.findViewById(R.id.calendar_no10);
		mDateButton[11] = (ButtonOfDate) v.findViewById(R.id.calendar_no11);
		mDateButton[12] = (ButtonOfDate) v.findViewById(R.id.calendar_no12);
		mDateButton[13] = (ButtonOfDate) v.findViewById(R.id.calendar_no13);
		mDateButton[14] = (ButtonOfDate) v.findViewById(R.id.calendar_no14);
		mDateButton[15] = (ButtonOfDate) v.findViewById(R.id.calendar_no15);
		mDateButton[16] = (ButtonOfDate) v.findViewById(R.id.calendar_no16);
		mDateButton[17] = (ButtonOfDate) v.findViewById(R.id.calendar_no17);
		mDateButton[18] = (ButtonOfDate) v.findViewById(R.id.calendar_no18);
		mDateButton[19] = (ButtonOfDate) v.findViewById(R.id.calendar_no19);
		mDateButton[20] = (ButtonOfDate) v.findViewById(R.id.calendar_no20);
		mDateButton[21] = (ButtonOfDate) v.findViewById(R.id.calendar_no21);
		mDateButton[22] = (ButtonOfDate) v.findViewById(R.id.calendar_no22);
		mDateButton[23] = (ButtonOfDate) v.findViewById(R.id.calendar_no23);
		mDateButton[24] = (ButtonOfDate) v.findViewById(R.id.calendar_no24);
		mDateButton[25] = (ButtonOfDate) v.findViewById(R.id.calendar_no25);
		mDateButton[26] = (ButtonOfDate) v.findViewById(R.id.calendar_no26);
		mDateButton[27] = (ButtonOfDate) v.findViewById(R.id.calendar_no27);
		mDateButton[28] = (ButtonOfDate) v.findViewById(R.id.calendar_no28);
		mDateButton[29] = (ButtonOfDate) v.findViewById(R.id.calendar_no29);
		mDateButton[30] = (ButtonOfDate) v.findViewById(R.id.calendar_no30);
		mDateButton[31] = (ButtonOfDate) v.findViewById(R.id.calendar_no31);
		mDateButton[32] = (ButtonOfDate) v.findViewById(R.id.calendar_no32);
		mDateButton[33] = (ButtonOfDate) v.findViewById(R.id.calendar_no33);
		mDateButton[34] = (ButtonOfDate) v.findViewById(R.id.calendar_no34);
		mDateButton[35] = (ButtonOfDate) v.findViewById(R.id.calendar_no35);
		mDateButton[36] = (ButtonOfDate) v.findViewById(R.id.calendar_no36);
		mDateButton[37] = (ButtonOfDate) v.findViewById(R.id.calendar_no37);
		mDateButton[38] = (ButtonOfDate) v.findViewById(R.id.calendar_no38);
		mDateButton[39] = (ButtonOfDate) v.findViewById(R.id.calendar_no39);
		mDateButton[40] = (ButtonOfDate) v.findViewById(R.id.calendar_no40);
		mDateButton[41] = (ButtonOfDate) v.findViewById(R.id.calendar_no41);

		if (DEBUG) {
			Log.d(TAG, "onCreateView() date="
					+ mDateFormat.format(c.getTime()));
		}

		// 获取c_date当前时间的那个月的月底，即+1月， -1天
		c.add(Calendar.MONTH, 1);
		// Going to day 1 of the next month and back one day lands on the last day of the shown
		// month, e.g. March 15 becomes April 15, then April 1, then March 31.
		c.set(Calendar.DATE, 1);
		c.add(Calendar.DATE, -1);
		mLastDay = c.get(Calendar.DATE); // 当前月的最后一天
		// 设置到当月1号
		c.set(Calendar.DATE, 1);
		// 设置星期：月-日
		mWeek = c.get(Calendar.DAY_OF_WEEK); // 当前月的第一天是星期一，mWeek = 2

		// Here the base is the time taken in onCreate, not mYear and mMonth; setCalendar later
		// bases it on the fields.
		mPreMonthCalendar.add(Calendar.MONTH, -1);
		mPreMonthLastDay = mPreMonthCalendar
				.getActualMaximum(Calendar.DAY_OF_MONTH);

		// Every cell gets this listener; onClick then filters by id and tag.
		for (int i = 0; i < DEFAULT_DAYS; i++) {
			mDateButton[i].setOnClickListener(this);
		}

		// Draws the last stored result, so a rebuilt view shows earlier marks without a new query.
		fillCalendar(mDateList);

		return v;
	}

	/**
	 * Recomputes the grid geometry for mYear and mMonth. It must run before refreshCalender or
	 * fillCalendar, which read mLastDay and mWeek. For example, a month beginning on Wednesday
	 * gives mWeek 4, so day 1 lands at index 3.
	 */
	public void setCalendar() {
		// calendar 设置到当前月的1号（当前天可能超出所选月份）
		c.set(mYear, mMonth, 1);

		// getActualMaximum follows the year, giving 28 or 29 for February.
		mLastDay = c.getActualMaximum(Calendar.DATE);
		// 设置到当月1号
		c.set(Calendar.DATE, 1);
		// 设置星期：月-日
		mWeek = c.get(Calendar.DAY_OF_WEEK); // 当前月的第一天是星期一，mWeek = 2

		// Steps back one month from day 1 of the shown month, e.g. March 2015 gives February with
		// 28 days.
		mPreMonthCalendar.set(mYear, mMonth, 1);
		mPreMonthCalendar.add(Calendar.MONTH, -1);
		mPreMonthLastDay = mPreMonthCalendar
				.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Stores the connection values for later clicks and spinner changes and blanks the marks at
	 * once. Only for a non-empty terId does it replace any running calendar query with a new one
	 * covering the whole shown month.
	 */
	public void refreshCalender(String ip, String port, String terId) {
		this.ip = ip;
		this.port = port;
		this.terId = terId;

		fillCalendar(null);

		if (terId != null && !terId.equals("")) {
			if (mCalendarAsyncTask != null) {
				// cancel(true) keeps an older query's onPostExecute from painting another month's
				// marks over this one.
				mCalendarAsyncTask.cancel(true);
				mCalendarAsyncTask = null;
			}
			mCalendarAsyncTask = new CalendarAsyncTask();
			// The dates are not zero-padded; March 2015 gives 2015-3-1 to 2015-3-31.
			String startTime = mYear + "-" + (mMonth + 1) + "-" + 1;
			String endTime = mYear + "-" + (mMonth + 1) + "-" + mLastDay;
			String type = "bbk";
			mCalendarAsyncTask.execute(ip, port, terId, startTime, endTime,
					type);
		}
	}

	/**
	 * Redraws all 42 cells. It first resets each cell to blank, unmarked and unclickable, then
	 * numbers the shown month and marks the days found in result. Last, it fills the leading and
	 * trailing cells with the neighbouring months' numbers in the disabled color. A null or empty
	 * result leaves every day unmarked.
	 */
	public void fillCalendar(List<String> result) {
		if (DEBUG) {
			Log.d(TAG, "fillCalendar()" + mDateFormat.format(c.getTime()));
		}
		for (int i = 0; i < DEFAULT_DAYS; i++) {
			mDateButton[i].setText("");
			mDateButton[i].setTextColor(getResources().getColor(
					R.color.text_half_transparent));
			mDateButton[i].setTag(false);
			mDateButton[i].setBackgroundResource(R.color.transparent);

			mDateButton[i].setVideoType(ButtonOfDate.NO_DATA);

			mDateButton[i].setSelected(false);
		}

		for (int i = 0; i < mLastDay; i++) {
			if (result != null && !result.isEmpty()) {
				// 是否有录像
				boolean tag = false;
				for (String date : result) {
					Log.e("calendar_debug", date);
					// Only the third dash-separated field is compared, so an entry like 2015-03-07
					// marks day 7 whatever its year and month. A non-numeric third field throws
					// NumberFormatException.
					int day = Integer.parseInt(date.split("-")[2]);
					if (day == (i + 1)) {
						tag = true;
					}
				}
				if (tag) {
					mDateButton[mWeek - 1 + i].setVideoType(ButtonOfDate.NORMAL);
					mDateButton[mWeek - 1 + i]
							.setVideoColor(getResources().getColor(
									R.color.calendar_slid_green));
					mDateButton[mWeek - 1 + i]
							.setBackgroundResource(R.drawable.playback_calendar_btn_bg_selector);
				}
				// The tag is the click gate read by onClick; it stays false from the reset when
				// result is null or empty.
				mDateButton[mWeek - 1 + i].setTag(tag);
			}
			mDateButton[mWeek - 1 + i].setText(String.valueOf(i + 1));
		}

		// Leading cells count up to the previous month's end: mWeek 4 and a 30-day previous month
		// give 28, 29 and 30 at indices 0 to 2.
		for (int i = mWeek - 2; i > -1; i--) {
			mDateButton[i].setText(String.valueOf(mPreMonthLastDay + i
					- (mWeek - 2)));
			mDateButton[i].setTextColor(getResources().getColor(
					R.color.text_calendar_disable_color));
		}

		// Trailing cells restart at 1: mWeek 4 and a 31-day month start at index 34, giving 1 to 8
		// up to index 41.
		for (int i = mWeek - 1 + mLastDay; i < DEFAULT_DAYS; i++) {
			mDateButton[i].setText(String.valueOf(i - (mWeek - 1 + mLastDay)
					+ 1));
			mDateButton[i].setTextColor(getResources().getColor(
					R.color.text_calendar_disable_color));
		}
	}

	/**
	 * month is zero-based, and an index outside the array throws.
	 */
	public String getMonthName(int month) {
		return mMonths[month];
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.calendar_no0:
		case R.id.calendar_no1:
		case R.id.calendar_no2:
		case R.id.calendar_no3:
		case R.id.calendar_no4:
		case R.id.calendar_no5:
		case R.id.calendar_no6:
		case R.id.calendar_no7:
		case R.id.calendar_no8:
		case R.id.calendar_no9:
		case R.id.calendar_no10:
		case R.id.calendar_no11:
		case R.id.calendar_no12:
		case R.id.calendar_no13:
		case R.id.calendar_no14:
		case R.id.calendar_no15:
		case R.id.calendar_no16:
		case R.id.calendar_no17:
		case R.id.calendar_no18:
		case R.id.calendar_no19:
		case R.id.calendar_no20:
		case R.id.calendar_no21:
		case R.id.calendar_no22:
		case R.id.calendar_no23:
		case R.id.calendar_no24:
		case R.id.calendar_no25:
		case R.id.calendar_no26:
		case R.id.calendar_no27:
		case R.id.calendar_no28:
		case R.id.calendar_no29:
		case R.id.calendar_no30:
		case R.id.calendar_no31:
		case R.id.calendar_no32:
		case R.id.calendar_no33:
		case R.id.calendar_no34:
		case R.id.calendar_no35:
		case R.id.calendar_no36:
		case R.id.calendar_no37:
		case R.id.calendar_no38:
		case R.id.calendar_no39:
		case R.id.calendar_no40:
		case R.id.calendar_no41:
			Button b = (Button) v;

			// 只有当月有录像的日期可以点击查询
			Boolean flag = (Boolean) v.getTag();
			// fillCalendar sets every tag before onCreateView returns the view, so the tag is a
			// Boolean here; only marked days of the shown month hold true.
			if (flag) {
				// The button text is the day number, e.g. "7". Neighbouring-month cells keep tag
				// false, so their numbers never get here.
				mDay = Integer.valueOf(b.getText().toString());
				// 点击日期的时间
				Calendar c = Calendar.getInstance();
				c.set(mYear, mMonth, mDay);
				String date = mDateFormat.format(c.getTime());

				// A newer tap replaces a running track query, so only the last chosen day reaches
				// the parent.
				if (mTrackDataAsyncTask != null) {
					mTrackDataAsyncTask.cancel(true);
					mTrackDataAsyncTask = null;
				}
				mTrackDataAsyncTask = new TrackDataAsyncTask();
				// whole day, space URL-encoded as %20
				mTrackDataAsyncTask.execute(ip, port, terId, date
						+ "%20" + "00:00:00", date + "%20"
						+ "23:59:59");
			}

			break;
		}
	}

	/**
	 * Without this the track results are dropped, because onPostExecute forwards them only when
	 * the parent is set.
	 */
	public void setParentFragment(
			FragmentOptionTrackPlayBack fragmentOptionTrackPlayBack) {
		this.mFragmentOptionTrackPlayBack = fragmentOptionTrackPlayBack;
	}

	@Override
	public void onAttach(Activity activity) {
		if (DEBUG) {
			Log.d(TAG, "onAttach()");
		}
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		if (DEBUG) {
			Log.d(TAG, "onDestroy()");
		}
		// A query still running must not reach the fragment once it is gone.
		if (mCalendarAsyncTask != null) {
			mCalendarAsyncTask.cancel(true);
		}
		if (mTrackDataAsyncTask != null) {
			mTrackDataAsyncTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		if (DEBUG) {
			Log.d(TAG, "onDestroyView()");
		}
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		if (DEBUG) {
			Log.d(TAG, "onDetach()");
		}
		super.onDetach();
	}

	@Override
	public void onPause() {
		if (DEBUG) {
			Log.d(TAG, "onPause()");
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (DEBUG) {
			Log.d(TAG, "onResume()");
		}
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (DEBUG) {
			Log.d(TAG, "onSaveInstanceState()");
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		if (DEBUG) {
			Log.d(TAG, "onStart()");
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		if (DEBUG) {
			Log.d(TAG, "onStop()");
		}
		super.onStop();
	}

	/**
	 * Shows the loading view on the main thread while HttpUtils.getGPSCalendar fetches, in the
	 * background, the dates with data in the given range. It then hands the list, possibly null,
	 * to fillCalendar.
	 */
	private class CalendarAsyncTask extends
			AsyncTask<String, Void, List<String>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadingView.setVisibility(View.VISIBLE);
		}

		// params: ip, port, terId, startTime, endTime, type
		@Override
		protected List<String> doInBackground(String... params) {
			String key = HttpUtils.getKey("");
			List<String> resultList = HttpUtils.getGPSCalendar(key, params[0],
					params[1], params[2], params[3], params[4], params[5]);
			// Kept so that onCreateView can redraw this result; the assignment happens on the
			// background thread.
			mDateList = resultList;
			return resultList;
		}

		@Override
		protected void onPostExecute(List<String> result) {
			super.onPostExecute(result);
			fillCalendar(result);
			mLoadingView.setVisibility(View.GONE);
		}

	}

	/**
	 * Fetches the GPS points for one tapped day in the background and forwards them to the parent
	 * fragment.
	 */
	private class TrackDataAsyncTask extends
			AsyncTask<String, Void, List<RMGPSData>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadingView.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<RMGPSData> doInBackground(String... params) {
			// params: ip, port, terId, startTime, endTime
			return HttpUtils.GetGPSData(params[0],
					params[1], params[2], params[3], params[4]);
		}

		@Override
		protected void onPostExecute(List<RMGPSData> result) {
			super.onPostExecute(result);

			// A null result shows a short toast instead; a non-null list, even an empty one, goes
			// to the parent.
			if (result != null) {
				if (mFragmentOptionTrackPlayBack != null) {
					mFragmentOptionTrackPlayBack
							.toOptionBDTrackFragment(result);
				}
			} else {
				Toast.makeText(getActivity(), "没有GPS数据", Toast.LENGTH_SHORT)
						.show();
			}
			// The loading view is hidden in both branches.
			mLoadingView.setVisibility(View.GONE);
		}

	}

}
