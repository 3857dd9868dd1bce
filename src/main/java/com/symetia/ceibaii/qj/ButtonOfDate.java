/*
 * Draws a button that adds a rounded bar near its bottom edge, in the colour set through
 * setVideoColor, whenever its data type is anything other than NO_DATA; each setter schedules a
 * redraw.
 */
package com.symetia.ceibaii.qj;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonOfDate extends Button {
	
	private int mVideoColor;
	
	private Paint mPaint;
	
	/**
	 * Starts at 0, which equals NO_DATA, so no bar is drawn until setVideoType is called.
	 */
	private int mDataType;//0-没有视频  1-有视频(正常) 2-有视频(报警)
	
	public static final int NO_DATA = 0;
	
	public static final int NORMAL = 1;
	
	public static final int ALARM = 2;

	public ButtonOfDate(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ButtonOfDate(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ButtonOfDate(Context context) {
		super(context);
		init();
	}

	public void init(){
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@SuppressLint("DrawAllocation") 
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(mDataType!=NO_DATA){
			//画底部圆角条
			
			int width = this.getWidth();
			int height = this.getHeight();
			
			// For a 100x60 button the bar is 50 wide and 6 high, spanning x 25 to 75 and y 48 to
			// 54, one bar height above the bottom.
			int rectWidth = width/2;
			int rectHeight = height/10;
			
			int left = ((width-rectWidth)/2);//矩形左边横坐标
			int top = height-rectHeight*2;
			int right = left+rectWidth;//矩形右边横坐标
			int bottom = top+rectHeight;

			
			// Any other non-zero type keeps the paint's previous colour, which is black until a
			// colour has been applied.
			if(mDataType==NORMAL || mDataType==ALARM){
				mPaint.setColor(mVideoColor);
			}

			//画左边半圆
			RectF f1 = new RectF(left-rectHeight/2,top,left+rectHeight/2,bottom);
			// Sweeping 180 degrees clockwise from the 6 o'clock position draws the left half of a
			// circle whose diameter is the bar height, centred on the bar's left edge.
			canvas.drawArc(f1, 90, 180, true, mPaint);
			
			//画中间长方形
			RectF f2 = new RectF(left,top,right,bottom);
			canvas.drawRect(f2, mPaint);
			
			//画右边半圆
			RectF f3 = new RectF(right-rectHeight/2,top,right+rectHeight/2,bottom);
			// The negative sweep runs counter-clockwise from 6 o'clock, giving the right
			// half-circle.
			canvas.drawArc(f3, 90, -180, true, mPaint);
		}

	}

	public void setVideoColor(int pColor){
		mVideoColor = pColor;
		// postInvalidate lets the colour and type be changed from a non-UI thread.
		postInvalidate();
	}
	
	public void setVideoType(int pType){
		mDataType = pType;
		postInvalidate();
	}
}
