/*
 * A horizontal scroll view holding a menu panel and a content panel side by side inside one
 * LinearLayout, sliding between them to show or hide the menu. The constructor reads padding and
 * touch-zone sizes from styled attributes. onMeasure sizes the menu to the screen width minus the
 * right padding and the content to the full screen width, and onLayout scrolls past the menu so it
 * starts hidden. Touch handlers decide which gestures may drag, then snap open or closed on
 * release, while computeScroll keeps pulling toward the isOpen state whenever no finger is down;
 * state changes are reported to the MainActivity, which must be set first.
 */
package com.symetia.ceibaii.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.ixnetia.ceibaii.herocms.R;
import com.symetia.ceibaii.MainActivity;
import com.symetia.ceibaii.utils.LogManager;
import com.symetia.ceibaii.utils.ScreenUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SlidingMenu extends HorizontalScrollView {

	private static final String TAG = "SlidingMenu";
	// 屏幕宽度
	private int mScreenWidth;
	/**
	 * Width of content left visible while the menu is open; the menu width is the screen width
	 * minus this.
	 */
	private int mMenuRightPadding;
	/**
	 * Strip at the left edge, in pixels, where a press below the top band may start a drag.
	 */
	private int mMenuLeftTouchPosition;
	/**
	 * Height of the top band in which a drag may start while the menu is closed.
	 */
	private int mTouchScrollHeight;
	// 菜单宽度
	private int mMenuWidth;
	// 菜单宽度一半
	private int mHalfMenuWidth;

	/**
	 * Set after the first changed layout, so onMeasure resizes the children only before then.
	 */
	private boolean once;
	// 菜单是否是打开的
	private boolean isOpen;
	// 手指是否在屏幕上
	private boolean isTouch;
	/**
	 * Whether move events of the current gesture are passed to the scroll view.
	 */
	private boolean isTouchScroll;
	
	private MainActivity mMainActivity;

	/**
	 * Defaults to false, so onTouchEvent consumes every event without scrolling or snapping until
	 * setAllowScroll(true) is called.
	 */
	private boolean isAllowScroll;
	
	/**
	 * While true, the automatic scrolls in onLayout, computeScroll and on release are skipped;
	 * ScrollAsyncTask clears it on its final step.
	 */
	private boolean isLockScrooll = false;

	// 这里构造方法一般会有三个所以我们在这里直接实现这三个方法
	public SlidingMenu(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// 1、获取屏幕宽度
		mScreenWidth = ScreenUtils.getScreenWidth(context);

		// 获取自定义配置属性
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.SlidingMenu, defStyleAttr, 0);
		// Only attributes set in XML or a style are visited, so an absent one leaves its field at
		// 0.
		int n = a.getIndexCount();
		for (int i = 0; i < n; i++) {
			int attr = a.getIndex(i);
			switch (attr) {
			case R.styleable.SlidingMenu_menuRightPadding:
				// 菜单右边距，默认是50dp
				mMenuRightPadding = a.getDimensionPixelSize(attr,
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 50f,
								getResources().getDisplayMetrics()));
				break;

			case R.styleable.SlidingMenu_menuTouchLeftWidth:
				// 左侧触摸区域宽度，默认是50dp
				mMenuLeftTouchPosition = a.getDimensionPixelSize(attr,
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 50f,
								getResources().getDisplayMetrics()));

				break;

			case R.styleable.SlidingMenu_menuTouchTopHeight:
				// 顶部可滑动区域高度，默认是50dp
				mTouchScrollHeight = a.getDimensionPixelSize(attr,
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 50f,
								getResources().getDisplayMetrics()));
				break;
			default:
				break;
			}
		}
		a.recycle();

		LogManager.d(TAG, "mMenuRightPadding=" + mMenuRightPadding  + "\n" +
				"mMenuLeftTouchPosition=" + mMenuLeftTouchPosition + "\n" +
				"mTouchScrollHeight=" + mTouchScrollHeight);
		
	}

	public SlidingMenu(Context context) {
		this(context, null, 0);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setParentActivity(MainActivity activity) {
		this.mMainActivity= activity;
	}
	
	/**
	 * 设置子View的宽和高，设置自己的宽和高
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Expects child 0 to be a LinearLayout whose child 0 is the menu and child 1 the content;
		// any other structure fails with a cast or null error.
		if (!once) {

			// 4、指定宽度
			LinearLayout wrapper = (LinearLayout) getChildAt(0);

			ViewGroup menu = (ViewGroup) wrapper.getChildAt(0);

			ViewGroup content = (ViewGroup) wrapper.getChildAt(1);

			// 5、指定菜单的宽度
			mMenuWidth = mScreenWidth - mMenuRightPadding;

			mHalfMenuWidth = mMenuWidth / 2;

			menu.getLayoutParams().width = mMenuWidth;
			content.getLayoutParams().width = mScreenWidth;
		}

		// Runs after the layout params are changed so the new widths take part in this measure
		// pass.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 通过设置偏移量，让Menu隐藏
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// scrollX equal to mMenuWidth is the closed position, and 0 is the open position.
		if (changed) {
			if (!isLockScrooll) {
				// 将Menu隐藏起来
				this.scrollTo(mMenuWidth, 0);
				LogManager.d(TAG,"smoothScrollTo() 6");
			}
			once = true;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		boolean intercept = false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			isTouch = true;
			LogManager.d(TAG,"onInterceptTouchEvent( ACTION_DOWN )");
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			LogManager.d(TAG,"onInterceptTouchEvent( ACTION_MOVE )");
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			isTouch = false;
			LogManager.d(TAG,"onInterceptTouchEvent( ACTION_UP )");
		}

		// Reads as (y inside top band and closed) or open. Closed with y below the band returns
		// false so children keep the event; y exactly on the boundary falls through to the
		// superclass.
		if(ev.getY() < mTouchScrollHeight && !isOpen || isOpen) {
			isTouchScroll = true;
		} else if(ev.getY() > mTouchScrollHeight && !isOpen) {
			return intercept;
		}
		
		// The superclass can throw IllegalArgumentException on a bad pointer index; it is caught
		// so the gesture is not intercepted instead of crashing.
		try {
			intercept = super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}

		return intercept;
	}

	/**
	 * 滚动发生时
	 */
	@Override
	public void computeScroll() {
		LogManager.d(TAG,"computeScroll() getScrollX()=" + getScrollX());
		super.computeScroll();
		// Runs on every scroll frame; with no finger down it keeps steering a part-way position
		// back to 0 when open or to mMenuWidth when closed.
		if(!isLockScrooll) {
			// 没有触摸时，根据菜单状态滚动到对应位置
			if (isOpen && !isTouch && getScrollX() != 0) {
				this.smoothScrollTo(0, 0);
				LogManager.d(TAG,"smoothScrollTo() 1");

			} else if (!isOpen && !isTouch && getScrollX() < mMenuWidth) {
				this.smoothScrollTo(mMenuWidth, 0);
				LogManager.d(TAG,"smoothScrollTo() 2");
			}

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean on = true;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			isTouch = true;
			LogManager.d(TAG,"onTouchEvent( ACTION_DOWN )");
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			LogManager.d(TAG,"onTouchEvent( ACTION_MOVE )");
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			isTouch = false;
			LogManager.d(TAG,"onTouchEvent( ACTION_UP )");
		}
		// isTouch is still updated above, so computeScroll keeps working even while dragging is
		// disabled.
		if (!isAllowScroll) {
			return on;
		}
		int action = ev.getAction();
		switch (action) {
		// Up时，进行滚动
		case MotionEvent.ACTION_UP:
			// 当前的scrollX
			int scrollX = getScrollX();
			// With a 930 px menu, releasing at scrollX 500 hides more than half and closes;
			// releasing at exactly 465 opens.
			if (scrollX > mHalfMenuWidth) {
				if(!isLockScrooll) {
					this.smoothScrollTo(mMenuWidth, 0);// 关闭菜单
					LogManager.d(TAG,"smoothScrollTo() 3");
				}
				isOpen = false;
			} else {
				if(!isLockScrooll) {
					this.smoothScrollTo(0, 0);// 打开菜单
					LogManager.d(TAG,"smoothScrollTo() 4");
				}				
				isOpen = true;
			}
			// Called on every release, even when the state did not change.
			mMainActivity.openMenuStateChange(isOpen);
			isTouchScroll = false;
			return on;			
		case MotionEvent.ACTION_DOWN:
			// A drag may start when closed inside the top band, anywhere below the band within the
			// left strip, or anywhere once open.
			if((!isOpen && ev.getY() < mTouchScrollHeight)||(ev.getX() < mMenuLeftTouchPosition && ev.getY() >= mTouchScrollHeight)) {
				isTouchScroll = true;
			} else if(isOpen) {
				isTouchScroll = true;
			} else {
				isTouchScroll = false;
			}
			break;
			
		// A disallowed move is consumed without scrolling; an allowed one falls through to the
		// superclass.
		case MotionEvent.ACTION_MOVE:
			if(!isTouchScroll)
				return on;
		default:
			break;
		}

		try {
			on = super.onTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
			on = false;
		}

		return on;
	}

	/**
	 * 打开菜单
	 */
	public void openMenu() {
		LogManager.d(TAG,"openMenu()");
		// Returns early when already open, so the activity is not notified twice.
		if (isOpen)
			return;
		this.smoothScrollTo(0, 0);
		isOpen = true;
		mMainActivity.openMenuStateChange(isOpen);
	}

	/**
	 * 关闭菜单
	 */
	public void closeMenu() {
		LogManager.d(TAG,"closeMenu()");
		if (isOpen) {
			this.smoothScrollTo(mMenuWidth, 0);
			isOpen = false;
			mMainActivity.openMenuStateChange(isOpen);
		}
	}

	/**
	 * 切换菜单
	 */
	public void toggleMenu() {
		if (isOpen) {
			closeMenu();
		} else {
			openMenu();
		}
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setAllowScroll(boolean allow) {
		this.isAllowScroll = allow;
	}
	
	public void setmTouchScrollHeight(int height) {
		this.mTouchScrollHeight = height;
	}

	/**
	 * Animates the scroll in TOTAL_SCROLL_TIME steps, using the outer view's mMenuWidth and lock
	 * flag.
	 */
	public class ScrollAsyncTask extends AsyncTask<Integer, Integer, Integer> {
		// 滚动的总步数
		private static final int TOTAL_SCROLL_TIME = 300;
		public static final int MSG_ADD_SCROLL = 1;
		public static final int MSG_SUB_SCROLL = 2;
		private int mCountScroll = 1;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mCountScroll = 1;
		}

		@Override
		protected Integer doInBackground(final Integer... params) {

			final int scrollOrientation = params[0];

			// The timer fires every 1 ms after 5 ms, publishing steps 1 to 300 and then cancelling
			// itself; doInBackground returns at once, so the task ends while the timer keeps
			// running.
			if (scrollOrientation == MSG_ADD_SCROLL) {
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						publishProgress(scrollOrientation, mCountScroll);
						if (mCountScroll == TOTAL_SCROLL_TIME) {
							timer.cancel();
						}
						mCountScroll++;
					}
				}, 5, 1);

			} else if (scrollOrientation == MSG_SUB_SCROLL) {
				// A single step at the last count, so the target below is mMenuWidth minus
				// mMenuWidth, which is 0.
				mCountScroll = TOTAL_SCROLL_TIME;
				publishProgress(scrollOrientation, mCountScroll);

			}
			return 0;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			String TAG = "ScrollAsyncTask";
			LogManager.d(TAG,"values[0]=" + values[0] + "  " + "values[1]=" + values[1]);
			if (values[0] == MSG_ADD_SCROLL) {
				// Multiplying before dividing keeps precision: step 150 of a 930 px menu gives 930
				// * 150 / 300 = 465.
				smoothScrollTo(mMenuWidth * values[1] / TOTAL_SCROLL_TIME, 0);
				LogManager.d(TAG,"smoothScrollTo() 5");

			} else if (values[0] == MSG_SUB_SCROLL) {
				if (mCountScroll == 1) {
					smoothScrollTo(
							mMenuWidth - mMenuWidth * values[1]
									/ TOTAL_SCROLL_TIME, 0);

				}

				smoothScrollTo(
						mMenuWidth - mMenuWidth * values[1] / TOTAL_SCROLL_TIME,
						0);

			}
			
			// Only the final step releases the lock that pauses automatic snapping.
			if(values[1] == TOTAL_SCROLL_TIME) {
				isLockScrooll = false;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
		}

	}

}
