/*
 * Stacks a RealbackView that fills the cell with three overlays: a centred add icon, a centred
 * progress spinner and a record icon in the bottom-right corner, the last two hidden at first. The
 * Set*State methods switch these overlays' images, clickability and visibility from play, busy,
 * record and focus flags. Zoom, pan, drag and clearing calls are forwarded to the video view. Each
 * constructor builds the children through LoadViews, and the other methods rely on those child
 * fields being set.
 */
package com.symetia.ceibaii.qj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixnetia.ceibaii.herocms.R;

public class RealbackViewFram extends FrameLayout
{
	public RealbackView mVideoView;
	public ImageView mImgAdd;
	public ImageView mImgRec;
	public ProgressBar mProcessBar;
	/**
	 * Serial passed to the video view, which shows it as its label.
	 */
	public int mSearial = 0;
	public boolean mbFocus = false;
	public boolean mbMax = false;
	public boolean mbPlay = false;
	public Context mContext;
	
	public RealbackViewFram(Context context, int nSearial)
	{
		super(context);
		mContext = context;
		mSearial = nSearial;
		LoadViews();
	}
	
	public RealbackViewFram(Context context, AttributeSet attrs,int nSearial)
	{  
		super(context, attrs);
		mContext = context;
		mSearial = nSearial;
        LoadViews();  
    }
	
	public RealbackViewFram (Context context, AttributeSet attrs, int defStyle,int nSearial)
	{
		super(context, attrs,  defStyle);
		mContext = context;
		mSearial = nSearial;
		LoadViews();
	}
	
	/**
	 * A FrameLayout draws children added later on top, so this order keeps every overlay above the
	 * video.
	 */
	public void LoadViews()
	{
		FrameLayout.LayoutParams paramsA = new FrameLayout.LayoutParams
				(ViewGroup.LayoutParams.FILL_PARENT, 
				 ViewGroup.LayoutParams.FILL_PARENT); 
		paramsA.gravity = Gravity.CENTER;
		mVideoView = new RealbackView (mContext,mSearial);
		this.addView(mVideoView,paramsA);
		
		FrameLayout.LayoutParams paramsB = new FrameLayout.LayoutParams
				(ViewGroup.LayoutParams.WRAP_CONTENT, 
				 ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsB.gravity = Gravity.CENTER;
		mImgAdd = new ImageView(mContext);
		mImgAdd.setImageResource(R.drawable.add_normal);
		mImgAdd.setClickable(true);
		this.addView(mImgAdd,paramsB);
		
		FrameLayout.LayoutParams paramsC = new FrameLayout.LayoutParams
				(ViewGroup.LayoutParams.WRAP_CONTENT, 
				 ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsC.gravity = Gravity.CENTER;
		mProcessBar = new ProgressBar(mContext);
		this.addView(mProcessBar,paramsC);
		mProcessBar.setVisibility(View.INVISIBLE);
		
		FrameLayout.LayoutParams paramsD = new FrameLayout.LayoutParams
				(ViewGroup.LayoutParams.WRAP_CONTENT, 
				 ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsD.gravity = Gravity.RIGHT  | Gravity.BOTTOM;
		mImgRec = new ImageView(mContext);
		mImgRec.setImageResource(R.drawable.record_normal);
		mImgRec.setVisibility(View.INVISIBLE);
		this.addView(mImgRec,paramsD);
	}
	
	/**
	 * Swaps the add icon's image and makes it clickable only while focused, then forwards focus so
	 * the video view draws its green border.
	 */
	public void SetFocusState(boolean bFocus)
	{
		mbFocus = bFocus;
		if(mbFocus)
		{
			mImgAdd.setImageResource(R.drawable.add_clicked);
			mImgAdd.setClickable(true);
		}
		else
		{
			mImgAdd.setImageResource(R.drawable.add_normal);
			mImgAdd.setClickable(false);
		}
		mVideoView.SetFocusState(bFocus);
	}
	
	/**
	 * Visibility changes are posted to the add icon's queue so they run on the UI thread. Stopping
	 * also clears the video view's frame first.
	 */
	public void SetPlayState(boolean bPlay)
	{
		mbPlay = bPlay;
		if(mbPlay)
		{
			mImgAdd.post(new Runnable() {
				@Override
				public void run() {
					mImgAdd.setVisibility(View.INVISIBLE);
				}
			});
		}
		else
		{
			ClearViews();
			mImgAdd.post(new Runnable() {
				@Override
				public void run() {
					mImgAdd.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
	public void SetRecState(boolean bRec)
	{
		if(bRec)
		{   
			mImgRec.setVisibility(View.VISIBLE);
		}
		else
		{
			mImgRec.setVisibility(View.INVISIBLE);
		}
	}
	
	public void SetBusyState(boolean bBusy)
	{
		if(bBusy)
		{
			 mProcessBar.setVisibility(View.VISIBLE);
			 mImgAdd.setVisibility(View.INVISIBLE);
		}
		else
		{
			mProcessBar.setVisibility(View.INVISIBLE);
			// The add icon returns only when nothing is playing, matching SetPlayState.
			if(!mbPlay)
			{
				mImgAdd.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Only records the flag and redraws this frame; the video view's border rule uses its own
	 * flag, set through RealbackView.SetMax.
	 */
	public void SetMax(boolean bMax)
	{
		mbMax = bMax;
		postInvalidate();
	}
	
	public float GetDigitalScales()
	{
		return mVideoView.GetDigitalScales();
	}
	
	public void ResetDigitalScales()
	{
		mVideoView.ResetDigitalScales();
		invalidate();
	}
	
	public RealbackView GetVideView()
	{
		return mVideoView;
	}
	
	public void ClearViews()
	{
		mVideoView.ClearDraw();
	}
	
	public void SetDigitalTranslate(float x,float y)
	{
		mVideoView.SetDigitalTranslate(x,y);
	}
	
	public void 	SetDigitalZoomIn(float scale)
	{
		mVideoView.SetDigitalZoomIn(scale);
	}
	
	public void SetDragState(boolean bDrag)
	{
		mVideoView.SetDragState(bDrag);
	}
}
