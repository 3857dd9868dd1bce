/*
 * Pages a horizontal scroller by channel group. setPagesScrollParms sets the page width and turns
 * a channel count into pages of four. onScrollPages steps the current page left or right and
 * scrolls to that page's offset, while computeScroll re-derives the page from the scroll offset as
 * scrolling runs, so both write the shared index mCurrentPage. Until setPagesScrollParms runs, the
 * page count and page width are 0, so paging only ever scrolls to offset 0.
 */
package com.symetia.ceibaii.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;

import com.symetia.ceibaii.utils.LogManager;

public class VideoChannelHorizontalScrollView extends HorizontalScrollView {
	private static final String TAG = "VideoChannelHorizontalScrollView";
	
	/**
	 * Direction codes for onScrollPages; any other value leaves the page and the scroll position
	 * unchanged.
	 */
	public static final int SCROLLPAGES_LEFT=1;
	public static final int SCROLLPAGES_RIGHT=2;
	/**
	 * Zero-based page index, updated by key paging in onScrollPages and by scrolling in
	 * computeScroll.
	 */
	private int mCurrentPage=0;
	private int mPageScrollWidth;
	private int mPages=0;
	
	public VideoChannelHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public VideoChannelHorizontalScrollView(Context context) {
		this(context, null);
	}

	public VideoChannelHorizontalScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * 对子View进行测量
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	/**
	 * 每传递一次布局参数，就会在这里回调一次
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * 处理当前View的触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	/**
	 * 每次滚动时都会回调这个方法，根据滚动位置更新当前页
	 */
	@Override
	public void computeScroll() {
		
		// With zero or one page there is no boundary to cross, so the index is left as it is.
		if(mPages>1){
			int scrollX=getScrollX();
			LogManager.d(TAG, "computeScroll()  getScrollX()="+scrollX);
			
			// A page switches once scrolling passes 3/5 of the way from one page's start to the
			// next. With width 100 and 3 pages, scrollX 0..59 gives page 0, 60..159 page 1 and
			// 160..199 page 2; offsets from 200 up leave mCurrentPage unchanged.
			for(int i=0;i<mPages-1;i++){
				if(scrollX>=(i*mPageScrollWidth)&&scrollX<(i*mPageScrollWidth+mPageScrollWidth*3/5))
				{
					mCurrentPage=i;
					break;	
				}
				if(scrollX>=(i*mPageScrollWidth+mPageScrollWidth*3/5)&&scrollX<((i+1)*mPageScrollWidth))
				{
					mCurrentPage=i+1;
					break;
				}
			}
		}	
		
		super.computeScroll();
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}
	
	/*禁止父类对事件的拦截*/
	public void disallowInterceptTouchEventByViewParent() {
		// Only two levels are asked, the parent and the grandparent; ancestors further up may
		// still intercept the touch stream.
		ViewParent viewParent = getParent();
		if (viewParent != null) {
			viewParent.requestDisallowInterceptTouchEvent(true);
			viewParent = viewParent.getParent();
			if(viewParent != null) {
				viewParent.requestDisallowInterceptTouchEvent(true);
			}
		}
	}
	
	/*允许父类对事件的拦截*/
	public void allowInterceptTouchEventByViewParent() {
		// Undoes disallowInterceptTouchEventByViewParent on the same two ancestors.
		ViewParent viewParent = getParent();
		if (viewParent != null) {
			viewParent.requestDisallowInterceptTouchEvent(false);
			viewParent = viewParent.getParent();
			if(viewParent != null) {
				viewParent.requestDisallowInterceptTouchEvent(false);
			}
		}	
	}
	
	/**
	 * mWidth is the scroll distance of one page. Pages hold four channels, rounded up: 9 channels
	 * give 2+1=3 pages, 8 give 2, and 0 give 0.
	 */
	public void setPagesScrollParms(int mWidth,int mChannelCout)
	{
		mPageScrollWidth=mWidth;
		if(mChannelCout%4==0)
		{
			mPages=mChannelCout/4;  //分页，每一页4个Channel	
		}
		else
		{
			mPages=mChannelCout/4+1;
		}	
		
		LogManager.d(TAG, "mPages = "+mPages+"  mChannelCout = "+mChannelCout);
	}

	/*单击左右键，控制水平滚动*/
	public void onScrollPages(int scrollOrt)
	{
		// A single page has nowhere to go; with zero pages the bounds below still reach scrollTo.
		if(mPages==1)	return;
		LogManager.d(TAG, "mCurrentPage = "+mCurrentPage);
		if(scrollOrt==SCROLLPAGES_LEFT)
		{
			// The index stops at 0, but scrollTo still runs, so a press at the first page snaps
			// the view back to offset 0.
			if(mCurrentPage>0)
			{
				mCurrentPage--;	
			}
			
			scrollTo(mCurrentPage*mPageScrollWidth, 0);
		}
		else if(scrollOrt==SCROLLPAGES_RIGHT)
		{
			// The index is clamped at mPages-1; with width 100 and 3 pages, pressing right on the
			// last page re-scrolls to x=200.
			if(mCurrentPage<mPages-1)
			{
				mCurrentPage++;
			}
			
			scrollTo(mCurrentPage*mPageScrollWidth, 0);		
		}
		
	}
	
}
