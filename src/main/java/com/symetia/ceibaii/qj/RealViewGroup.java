package com.symetia.ceibaii.qj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the playback windows (RealbackViewFram) and lays the shown ones out in a square grid.
 */
public class RealViewGroup extends ViewGroup {
	public static final int MAX_VIEWS = 4;

	/**
	 * Null until LoadViews runs; SetInitMode needs it built first.
	 */
	private RealbackViewFram[] mViews;
	private int mShowCount = 0;

	public RealViewGroup(Context context) {
		super(context);
	}

	public RealViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Builds the windows once; later calls keep them.
	 */
	public void LoadViews() {
		if (mViews != null) {
			return;
		}
		mViews = new RealbackViewFram[MAX_VIEWS];
		for (int i = 0; i < MAX_VIEWS; i++) {
			// Windows are numbered from 1, while indices and GetVideView count from 0.
			mViews[i] = new RealbackViewFram(getContext(), i + 1);
			mViews[i].setVisibility(View.GONE);
			addView(mViews[i]);
		}
	}

	/**
	 * Shows the first n windows and gives the first one focus.
	 */
	public void SetInitMode(int n) {
		// Clamped to 1..MAX_VIEWS, so 0 shows one window and 9 shows four.
		mShowCount = Math.max(1, Math.min(n, MAX_VIEWS));
		for (int i = 0; i < MAX_VIEWS; i++) {
			mViews[i].setVisibility(i < mShowCount ? View.VISIBLE : View.GONE);
			mViews[i].SetFocusState(i == 0);
		}
		requestLayout();
	}

	public RealbackView GetVideView(int i) {
		if (mViews == null || i < 0 || i >= MAX_VIEWS) {
			return null;
		}
		return mViews[i].GetVideView();
	}

	/**
	 * Clears the frames of all windows; may be called from the decoder thread.
	 */
	public void ClearViews() {
		// Posted so the views are changed on the UI thread, whatever thread calls this.
		post(new Runnable() {
			@Override
			public void run() {
				for (RealbackViewFram view : mViews) {
					view.ClearViews();
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int cols = getColumns();
		for (int i = 0; i < getChildCount(); i++) {
			// Each cell gets an equal share, and hidden children are measured too. With 2 columns
			// a 1080-wide group gives 540 per cell.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width / cols, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height / cols, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cols = getColumns();
		int w = (r - l) / cols;
		int h = (b - t) / cols;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				// Shown windows are always the first ones, so index i fills row i / cols, column i
				// % cols.
				int left = (i % cols) * w;
				int top = (i / cols) * h;
				child.layout(left, top, left + w, top + h);
			}
		}
	}

	// 1 window: 1x1, 2-4 windows: 2x2
	private int getColumns() {
		return (int) Math.ceil(Math.sqrt(Math.max(mShowCount, 1)));
	}
}
