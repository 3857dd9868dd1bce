package com.symetia.ceibaii.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnetia.ceibaii.herocms.R;

/**
 * Pull-to-refresh list. Its one header row, ahead of the adapter's rows, shows the refresh state:
 * pulling the list down from its top past the header's threshold and letting go asks the refresh
 * listener, and the header says so until doneRefresh. With setDoMoreWhenBottom(true), reaching the
 * last row asks the more listener.
 */
public class AlarmInfoShowListView extends ListView implements AbsListView.OnScrollListener {

	public interface DynamicListViewListener {
		/**
		 * @param isRefresh true for a pull to refresh, false for more at the bottom
		 */
		boolean onRefreshOrMore(AlarmInfoShowListView view, boolean isRefresh);
	}

	/** Pull distance in pixels that arms a refresh. */
	private static final int PULL_DISTANCE = 80;

	private TextView mHeaderView;
	private DynamicListViewListener mOnRefreshListener;
	private DynamicListViewListener mOnMoreListener;
	private boolean isDoMoreWhenBottom = false;
	private boolean isRefreshing = false;
	private boolean isPulled = false;
	/**
	 * -1 means the current gesture did not start with the header row in view, so it cannot arm a
	 * refresh.
	 */
	private float mDownY = -1;

	public AlarmInfoShowListView(Context context) {
		this(context, null);
	}

	public AlarmInfoShowListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = new TextView(context);
		mHeaderView.setPadding(0, 10, 0, 10);
		mHeaderView.setGravity(android.view.Gravity.CENTER);
		mHeaderView.setText(R.string.alarm_list_pull_refresh);
		// Not selectable, so a tap on the header never reaches the item click listener.
		addHeaderView(mHeaderView, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(DynamicListViewListener listener) {
		mOnRefreshListener = listener;
	}

	public void setOnMoreListener(DynamicListViewListener listener) {
		mOnMoreListener = listener;
	}

	public void setDoMoreWhenBottom(boolean doMoreWhenBottom) {
		isDoMoreWhenBottom = doMoreWhenBottom;
	}

	/** Ends a refresh: the header shows the pull hint again. */
	public void doneRefresh() {
		isRefreshing = false;
		mHeaderView.setText(R.string.alarm_list_pull_refresh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			isPulled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDownY >= 0 && !isRefreshing) {
				// For example, a press at y 100 arms the refresh once the finger passes y 180, and
				// moving back above that disarms it.
				isPulled = ev.getY() - mDownY > PULL_DISTANCE;
				mHeaderView.setText(isPulled ? R.string.alarm_list_release_refresh
						: R.string.alarm_list_pull_refresh);
			}
			break;
		case MotionEvent.ACTION_UP:
			// One refresh at a time: further pulls are ignored until doneRefresh.
			if (isPulled && !isRefreshing && mOnRefreshListener != null) {
				isRefreshing = true;
				mHeaderView.setText(R.string.alarm_list_refreshing);
				mOnRefreshListener.onRefreshOrMore(this, true);
			}
			mDownY = -1;
			isPulled = false;
			break;
		default:
			break;
		}
		// The list always sees the event too, so scrolling works while pulling.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires each time scrolling settles with the last row visible.
		if (scrollState == SCROLL_STATE_IDLE && isDoMoreWhenBottom && mOnMoreListener != null
				&& getLastVisiblePosition() == getCount() - 1) {
			mOnMoreListener.onRefreshOrMore(this, false);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
