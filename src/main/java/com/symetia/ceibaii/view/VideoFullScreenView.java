/*
 * Shows one video channel from raw RGB_565 frames, with pinch zoom, drag panning and a channel
 * label. Frames come in through setBitmap, which copies the bytes into mBitmap under lock and
 * posts a redraw, so it can be called from any thread. onDraw draws mBitmap through mTempCanvas
 * into the offscreen mTempBitmap, copies that to the screen, then adds the highlight drawable,
 * border and label on top. The pinch and scroll listeners change only mTempCanvas's matrix, so
 * zoom and pan last across frames until onSizeChanged, recycle or a pinch back to full size resets
 * them. setBitmap, onDraw and recycle all use mBitmap, and lock guards it.
 */
package com.symetia.ceibaii.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ScaleGestureDetector.OnScaleGestureListener;
import android.view.View;
import android.view.ViewParent;

import com.ixnetia.ceibaii.herocms.R;
import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.utils.LogManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VideoFullScreenView extends View {
	
	/**
	 * Values for mCurrentState. Of these, onDraw tests only for LOADING, which shows the loading
	 * text while no frame is held.
	 */
	public static final int LOADING = 0;
	public static final int VIDEO_DATA = 1;
	public static final int STOP = 2;
	
    private static final String TAG = "VideoFullScreenView";
    /**
     * Size of the last frame setBitmap accepted. getLittleBitmap hands it out with mData, and both
     * stay 0 until a frame arrives.
     */
    private int originalVideoWidth;
    private int originalVideoHeight;
	private RectF mContentRectF = new RectF(); // used for the background
	private RectF mRealRectF = new RectF();//实际视频显示的内容区域
	/** Label */
	private TextPaint mLabelTextPaint;
	private float mLabelTextSize = 36;
	private int mLabelTextColor = Color.argb(0xff, 0xff, 0xff, 0xff);
	/**
	 * Width of four digits in the label paint, which onDraw uses to offset the loading text from
	 * the horizontal middle.
	 */
	private float mLabelMaxTextWidth;
	/**
	 * Distance from the baseline to the font's top, so adding it to a top edge gives a baseline
	 * whose text sits inside that edge.
	 */
	private float mLabelTextHeight;
	
	/** 视频边框 */
	private Paint mFramePaint;
	private int mFrameColor = Color.argb(0x3f, 0xff, 0xff, 0xff);
	private float mFrameThickness = 1;
	
	/**
	 * Running product of the view size and every pinch factor since the last reset. onScaleEnd and
	 * checkMoveBounds compare it with the view size to tell whether the picture is zoomed in.
	 * Example: width 1000 pinched by 1.5 and then by 1.2 gives 1800.
	 */
	private float mScaleWidth; //获取放大后View的宽
	private float mScaleHeight;//获取放大后View的高
	
	private int mChannel;
	/**
	 * Pivot for every pinch scale, set to the view's middle in onSizeChanged.
	 */
	private int mCenterY,mCenterX;

	/**
	 * Its matrix holds all zoom and pan. Replacing it, as onSizeChanged does or as onDraw does
	 * after recycle, drops that state.
	 */
	private Canvas mTempCanvas;
	/**
	 * Offscreen picture the size of the content area, erased and redrawn on each onDraw.
	 */
	private volatile Bitmap mTempBitmap; //用于显示的底图
	private Bitmap mBitmap; //每一帧视频都是一张的bitmap
	private Paint mVideoPaint;
	private Drawable mHeightLightBackground;
	/**
	 * Last accepted frame array, kept by reference for getLittleBitmap.
	 */
	private byte[] mData;
	//等待中的字面
	private String loading = "加载中...";
	/**
	 * 0表示正在加载
	 * 1表示有视频数据了
	 * 2表示停止了
	 */
	private int mCurrentState = STOP;
	private RectF mContentInLayoutRectF;
	/**
	 * When true, a pinch that ends at or below full width also fires the double-tap listener.
	 */
	private boolean isZoom = true;
	private String mChannelLabelText = "";
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleGestureDetector;
	private boolean isGesture;
	private CeibaiiApplication myApp;
	private OnVideoFrameDoubleTapListener mFrameDoubleTapListener;
	private int mCurrentOrientation;
	private OnVideoTouchUpListener mVideoTouchUpListener;
	
	/**
	 * Guards mBitmap across setBitmap, onDraw and recycle, so a frame is not drawn, replaced or
	 * freed while another of them is using it.
	 */
	private final Lock lock = new ReentrantLock();
	
	public VideoFullScreenView(Context context) {
	    super(context);
	    init(null, 0);
	}

	public VideoFullScreenView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    init(attrs, 0);
	}

	public VideoFullScreenView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    LogManager.d(TAG, "VideoFullScreenView()");
	    init(attrs, defStyle);
	}
	
	private void init(AttributeSet attrs, int defStyle) {
		// Orientation and both listeners are read once here from the application object. Listeners
		// registered there later are not seen, and orientation changes arrive only through
		// setmCurrentOrientation.
		myApp = CeibaiiApplication.newInstance();
		mCurrentOrientation = myApp.getResources().getConfiguration().orientation;
	    mFrameDoubleTapListener = myApp.getmOnVideoFrameDoubleTapListener();
	    mVideoTouchUpListener = myApp.getmOnVideoTouchUpListener();
	    // Each attribute that is absent falls back to the field's initial value.
	    TypedArray a = getContext().obtainStyledAttributes(attrs,
		    R.styleable.VideoView, defStyle, 0);

	    mLabelTextSize = a.getDimension(R.styleable.VideoView_videoLabelTextSize, mLabelTextSize);
	    mLabelTextColor = a.getColor(R.styleable.VideoView_videoLabelTextColor, mLabelTextColor);		
	    mFrameColor = a.getColor(R.styleable.VideoView_videoFrameColor, mFrameColor);
	    mFrameThickness = a.getDimension(R.styleable.VideoView_videoFrameThickness, mFrameThickness);
	    
	    if(a.hasValue(R.styleable.VideoView_videoLoadingText)){
	    	loading = a.getString(R.styleable.VideoView_videoLoadingText);	    	
	    }
	    if (a.hasValue(R.styleable.VideoView_videoHeightLightBackground)) {
			mHeightLightBackground = a.getDrawable(R.styleable.VideoView_videoHeightLightBackground);
			// Lets the drawable ask this view to redraw when its state changes.
			mHeightLightBackground.setCallback(this);
		}
	    // Recycling must follow every read. initPaint then builds the paints from the values just
	    // read.
	    a.recycle();
		
		initPaint();
	}

	@SuppressLint("NewApi")
    private void initPaint() {
	    //init paint
		/** Label */
    	mLabelTextPaint = new TextPaint();
    	mLabelTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    	mLabelTextPaint.setTextAlign(Align.LEFT);
    	mLabelTextPaint.setTextSize(mLabelTextSize);
    	mLabelTextPaint.setColor(mLabelTextColor);
    	mLabelMaxTextWidth = mLabelTextPaint.measureText("0000");
    	
    	FontMetrics fontMetrics = mLabelTextPaint.getFontMetrics();
		mLabelTextHeight = Math.abs(fontMetrics.top);
    	
    	mFramePaint = new Paint();
    	mFramePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    	mFramePaint.setStyle(Style.STROKE);
    	mFramePaint.setColor(mFrameColor);
    	mFramePaint.setStrokeWidth(mFrameThickness);
		
		mVideoPaint = new Paint();
		mVideoPaint.setAntiAlias(true);
		// bitmap缩放后建议加上以下两句代码，这样Bitmap显示效果差不多
		mVideoPaint.setFilterBitmap(true);
		
		//手势监听
		mGestureDetector = new GestureDetector(getContext(),new MySimpleOnGestureListener());
		// Both detectors get every event from onTouchEvent, and their listeners act on
		// mTempCanvas.
		mScaleGestureDetector = new ScaleGestureDetector(getContext(), new MyOnScaleGestureListener());
	}
	
	/**
	 * The return value comes from isGesture, which the enclosing layout sets through setGesture,
	 * so this view keeps the touch stream once it has taken the down event; the parent can still
	 * intercept unless a scale or pan has asked it not to.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		LogManager.d(TAG, "onTouchEvent("+event.getAction()+"):mChannel:"+mChannel);
		// A failure inside the base handling is logged, and the event still reaches the detectors
		// below.
		try {
			super.onTouchEvent(event);		
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		/**
		 * 判断是否是松开手事件
		 */
		if(event.getAction() == MotionEvent.ACTION_UP){
			LogManager.d(TAG, "onTouchEvent(MotionEvent.ACTION_UP)");
			if(mVideoTouchUpListener!=null){
				// Fires on each finger lift, whatever gesture it ended.
				mVideoTouchUpListener.onVideoTouchUpListener(mChannel);
			}			
		}
		
		// Both detectors receive every event, and neither return value affects what this method
		// returns.
		boolean retVal = mScaleGestureDetector.onTouchEvent(event);

		/**
		 * 预览效果结果。
		 * 1.单指触摸时，能拖动图片，也能触发左右滑屏事件，
		 * 2.多指触摸时，只能放大和缩小图片不能触发左右滑动事件
		 * 
		 */
        if (mGestureDetector.onTouchEvent(event)) {         	
        } else if(retVal){
        }

        LogManager.d(TAG, "return "+isGesture);
		return isGesture;
	}
	
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	// The content area is the view minus padding. Once frames arrive, mRealRectF is this same
    	// object, so frames fill it.
    	mContentRectF.set(getPaddingLeft(),
				getPaddingTop(),
				getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
    	
		// Integer halves, so a width of 1081 gives 540.
		mCenterX = getWidth()/2;
		mCenterY = getHeight()/2;
		
		// Resetting to the view size marks the picture as unzoomed, which matches the fresh
		// identity-matrix canvas made below.
		mScaleWidth = getWidth();
		mScaleHeight = getHeight();
		
		//创建显示的底层bitmap
		if(mContentRectF.width()>0 && mContentRectF.height()>0){
			if(mTempBitmap!=null){
				// The old offscreen bitmap is freed before one of the new size replaces it.
				mTempBitmap.recycle();
			}
			//采用RGB_565格式的Bitmap，内存比ARGB_8888格式省一半
			mTempBitmap = Bitmap.createBitmap((int)mContentRectF.width(), (int)mContentRectF.height(), Bitmap.Config.RGB_565);
			mTempCanvas = new Canvas(mTempBitmap);			
		}
    }
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		
		super.onLayout(changed, left, top, right, bottom);
	}
	
	//让视频的宽高按照一定的比例锁定
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int mode =  View.MeasureSpec.getMode(widthMeasureSpec);               //获得mode（模式）
		int width = View.MeasureSpec.getSize(widthMeasureSpec);              //获得size（控件的宽）
		// -1 marks an unconstrained side.
		if(mode == MeasureSpec.UNSPECIFIED){
			width = -1;//宽的状态是没有任何限制的
		}
		
		mode = View.MeasureSpec.getMode(heightMeasureSpec);               //获得mode(模式)
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
		if(mode == MeasureSpec.UNSPECIFIED){
			height = -1;
		}
		
		// When either dimension is unconstrained, that dimension keeps the size super.onMeasure
		// gave it and the aspect lock is skipped.
		if( width == -1 || height == -1){
			setMeasuredDimension(width == -1 ? getMeasuredWidth() : width, height == -1 ? getMeasuredHeight() : height);
			return;
		}
		
		// Portrait example: 1080 by 1920 gives a ratio of 0.5625, below 1.25, so height becomes
		// 1080 / 1.25 = 864. For 1080 by 600 the ratio is 1.8, so width becomes 600 * 1.25 = 750.
		// Landscape keeps the given size.
		final float _5ratio4 = 5f/4;
		float _ratio = width*1.f/height;//视频宽高比
		
		if(mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT){//只有竖屏时才限制比例
			if(_ratio > _5ratio4){// 也有可能小于1
				width = (int)(height * _5ratio4);//动态调整视频长宽
			}else if(_ratio < _5ratio4){
				height = (int)(width / _5ratio4);//动态调整视频长宽
			}
		}
		
		setMeasuredDimension(width, height);
	}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // Nothing is drawn until onSizeChanged has given a non-empty content area.
        if(mContentRectF.width() == 0 || mContentRectF.height() == 0){
        	return;
        }
        
        // recycle leaves these null. They are rebuilt here lazily with an identity matrix, so zoom
        // and pan start over.
        if(mTempBitmap == null || mTempBitmap.isRecycled()){
        	LogManager.d(TAG, "channel:"+mChannel+" temp bitmap is null or recycled");
        	mTempBitmap = Bitmap.createBitmap((int)mContentRectF.width(), (int)mContentRectF.height(), Bitmap.Config.RGB_565);
        }
        
        if(mTempCanvas == null){
        	LogManager.d(TAG, "channel:"+mChannel+" temp canvas is null");
        	mTempCanvas = new Canvas(mTempBitmap);
        }
        
        if(mTempBitmap!=null){
        	// Clearing on each pass stops areas left empty by zooming out or panning from showing
        	// the previous frame.
        	mTempBitmap.eraseColor(Color.TRANSPARENT);
        }
        
		if (mBitmap != null && mTempCanvas!=null) {
			lock.lock();
			try {
				// mTempCanvas keeps the scale and translation from the gestures, so drawing
				// through it is what makes the picture zoomed and panned; the outer canvas stays
				// unscaled. The frame is looked at again under the lock, since setBitmap and
				// recycle may have dropped it since the check above.
				if (mBitmap != null) {
					mTempCanvas.drawBitmap(mBitmap, null, mRealRectF, null);
				}
			} finally {
				lock.unlock();
			}
			
		}else if(mCurrentState == LOADING){//当bitmap为空，并且还在等待视频
			LogManager.v(TAG, "channel:"+mChannel+" Video Loading...");
			if(mTempCanvas!=null){
				// x starts half the four-digit width left of the middle. y puts the baseline half
				// the text height below the middle.
				mTempCanvas.drawText(loading, (getWidth() -mLabelMaxTextWidth)/2,(getHeight() + mLabelTextHeight)/2, mLabelTextPaint);
			}
		}
        
        if(mTempBitmap!=null){
        	// The outer canvas has no transform, so only the content of the offscreen picture
        	// shows the zoom.
        	canvas.drawBitmap(mTempBitmap, 0, 0, mVideoPaint);
        }
        
        if (mHeightLightBackground != null) {
			mHeightLightBackground.setBounds((int) mContentRectF.left,
					(int) mContentRectF.top, (int) mContentRectF.right,
					(int) mContentRectF.bottom);
			// The highlight is drawn over the video but under the border and label.
			mHeightLightBackground.draw(canvas);
		}
        
		//背景绘制完成
        
		canvas.drawRect(mContentRectF, mFramePaint);
		// Border and label go on the outer canvas last, so they stay fixed while the video zooms
		// and pans.
		canvas.drawText(mChannelLabelText, mContentRectF.left, mContentRectF.top + mLabelTextHeight, mLabelTextPaint);
    }
	
    @Override
    public void computeScroll() {
    	super.computeScroll();
    }
    
	public RectF getmContentRectF() {
		return mContentRectF;
	}

	/**
	 * Replaces the reference only. mRealRectF keeps pointing at the old rectangle until the next
	 * accepted frame.
	 */
	public void setmContentRectF(RectF mContentRectF) {
		this.mContentRectF = mContentRectF;
	}

	public int getmChannel() {
		return mChannel;
	}

	public void setmChannel(int mChannel) {
		LogManager.d(TAG, "channel="+mChannel+"setmChannel()");
		this.mChannel = mChannel;
		// The label is a space and then the 1-based channel, so channel 0 shows " 1". setDevName
		// and setmCurrentState append a name after two spaces.
		mChannelLabelText = " "+(mChannel+1);
	}

	public TextPaint getmLabelTextPaint() {
		return mLabelTextPaint;
	}

	public void setmLabelTextPaint(TextPaint mLabelTextPaint) {
		this.mLabelTextPaint = mLabelTextPaint;
	}

	public float getmLabelTextSize() {
		return mLabelTextSize;
	}

	/**
	 * These label and frame setters only change fields. The paints take these values in initPaint,
	 * and mFrameColor is taken again in restoreDefaultFrameColor.
	 */
	public void setmLabelTextSize(float mLabelTextSize) {
		this.mLabelTextSize = mLabelTextSize;
	}

	public int getmLabelTextColor() {
		return mLabelTextColor;
	}

	public void setmLabelTextColor(int mLabelTextColor) {
		this.mLabelTextColor = mLabelTextColor;
	}

	public Paint getmFramePaint() {
		return mFramePaint;
	}

	public void setmFramePaint(Paint mFramePaint) {
		this.mFramePaint = mFramePaint;
	}

	public int getmFrameColor() {
		return mFrameColor;
	}

	public void setmFrameColor(int mFrameColor) {
		this.mFrameColor = mFrameColor;
	}

	public float getmFrameThickness() {
		return mFrameThickness;
	}

	public void setmFrameThickness(float mFrameThickness) {
		this.mFrameThickness = mFrameThickness;
	}
	
	/**
	 * Frames must be RGB_565, two bytes per pixel, so 640 by 480 needs 614400 bytes. A null array
	 * clears the frame and redraws without changing mCurrentState. A wrong length is logged and
	 * the frame dropped, so the previous picture stays.
	 */
	public synchronized void setBitmap(byte[] data, int width, int height){
		LogManager.d(TAG, "channel="+mChannel+",width="+width+",height="+height);
		if(data == null){
			lock.lock();
			try {
				mBitmap = null;
			} finally {
				lock.unlock();
			}
			postInvalidate();
		}else{
			int totalPixsBytes = width*height*2;
			if(totalPixsBytes != data.length){
				LogManager.e(TAG, "width*height*2("+totalPixsBytes+") != data length("+data.length+")");			
			}else{
				mData = data;
				// Accepting a frame sets VIDEO_DATA, replacing a LOADING set earlier.
				mCurrentState = VIDEO_DATA;
				originalVideoWidth = width;
				originalVideoHeight = height;
				// This assigns the same object, not a copy, so a later resize in onSizeChanged
				// also moves where frames are drawn.
				mRealRectF = mContentRectF;//实际视频显示的内容区域
		        // The frame bitmap is checked, made and filled under the same lock that onDraw
		        // holds while drawing mBitmap, so a frame is never drawn while it is half copied,
		        // and recycle() cannot free it between the check and the copy.
		        lock.lock();
		        try {
					//不新建
					if(mBitmap!=null && !mBitmap.isRecycled()){
						if(mBitmap.getWidth()!=width || mBitmap.getHeight()!=height || mBitmap.isRecycled()){
							mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
						}
					}else{
				        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
					}
					
			        // copyPixelsFromBuffer reads the bytes in the bitmap's own pixel layout, and
			        // the length check above makes the array fill it exactly.
			        Buffer buff = ByteBuffer.wrap(data);
		             mBitmap.copyPixelsFromBuffer(buff);
				} finally {
					lock.unlock();
				}
		        
		        postInvalidate();		        
			}
		}
	}
	/**
	 * Wraps the last accepted array and its size without copying. Before any frame, the data is
	 * null and both sizes are 0.
	 */
	public LittleBitmap getLittleBitmap(){
		return new LittleBitmap(mData, originalVideoWidth,originalVideoHeight);
	}
	/**
	 * Plain holder for a frame's bytes and size. toString prints the array reference, not its
	 * contents.
	 */
	static public class LittleBitmap{
		private byte[] data;
		private int width;
		private int height;
		public LittleBitmap(byte[] data, int width, int height) {
			super();
			this.data = data;
			this.width = width;
			this.height = height;
		}
		public byte[] getData() {
			return data;
		}
		public int getWidth() {
			return width;
		}
		public int getHeight() {
			return height;
		}
		@Override
		public String toString() {
			return "LittleBitmap [data=" + data + ", width=" + width
					+ ", height=" + height + "]";
		}
	}
	private class MyOnScaleGestureListener implements OnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			LogManager.d(TAG, "onScale()");
			
			 // Each factor is relative to the previous callback. Scaling the canvas by it and
			 // multiplying mScaleWidth and mScaleHeight by it keeps both cumulative.
			 float scaleFactor = detector.getScaleFactor();  
	            
			 if(mTempCanvas!=null){
				 mTempCanvas.scale(detector.getScaleFactor(), detector.getScaleFactor(),  
	                     mCenterX, mCenterY);
			 }
	          
	            mScaleWidth *= scaleFactor;  
	            mScaleHeight *= scaleFactor; 
	            
	            LogManager.d(TAG, "onScale(void)");
			return true;
		}
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			LogManager.d(TAG,"onScaleBegin() ");
			
			// Once a pinch starts, the parent and grandparent stop intercepting, so they cannot
			// turn the move into a swipe.
			disallowInterceptTouchEventByViewParent();
			LogManager.d(TAG, "onScaleBegin(void) ");
			return true;
		}
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			 LogManager.d(TAG,"onScaleEnd()");
			 // At or below full width counts as not zoomed in. The pinch may fire the double-tap
			 // listener, and then the canvas goes back to full size.
			 if (mScaleWidth <= getWidth()) {
				 if(isZoom){
					 if(mFrameDoubleTapListener!=null){
							mFrameDoubleTapListener.onVideoFrameDoubleTapListener(mChannel);
					 }
				 }
				// 在不等比缩放的情况下保持原比例进行恢复大小
				 if(mTempCanvas!=null){
					 // Dividing by the running size undoes the total scale: 864 of 1080 gives
					 // 1.25, which restores 1. Translating by the clip's top-left then moves the
					 // visible area back to start at 0,0.
					 mTempCanvas.scale(getWidth()/mScaleWidth, getHeight()/mScaleHeight, mCenterX, mCenterY);
					 Rect r = new Rect();
					 mTempCanvas.getClipBounds(r);
					 mTempCanvas.translate(r.left, r.top);
				 }
				 
				 mScaleWidth = getWidth();
				 mScaleHeight = getHeight();
			 } else {
				 // Still zoomed in, so the picture is shifted back until no empty area shows past
				 // an edge.
				 checkScaleBounds();
			 }
			
			 LogManager.d(TAG, "onScaleEnd(void)");
		}
	}
	
	private class MySimpleOnGestureListener extends SimpleOnGestureListener {
		@Override
	    public boolean onDoubleTap(MotionEvent e) {
			LogManager.d(TAG, "onDoubleTap()");
			if(mFrameDoubleTapListener!=null){
				// Only reports the channel; the zoom is not changed here.
				mFrameDoubleTapListener.onVideoFrameDoubleTapListener(mChannel);
			}
	        
	        return super.onDoubleTap(e);
	    }
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			 // GestureDetector gives distance as the previous minus the current position, so a
			 // positive distanceX means the finger moved left.
			 LogManager.d(TAG, "onScroll("+distanceX+","+distanceY+")");
	         // 在图像放大的情况下，判断是否到达边界
			 checkMoveBounds(distanceX, distanceY);
		        
		        return super.onScroll(e1, e2, distanceX, distanceY);
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			LogManager.d(TAG, "onFling()");
			return super.onFling(e1, e2, velocityX, velocityY);
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
		    return super.onDown(e);
		}
	}
	
	public RectF getmContentInLayoutRectF() {
		return mContentInLayoutRectF;
	}

	public void setmContentInLayoutRectF(RectF mContentInLayoutRectF) {
		this.mContentInLayoutRectF = mContentInLayoutRectF;
	}

	public void disallowInterceptTouchEventByViewParent(){
		// Walks two levels up and asks each ViewParent to stop intercepting this gesture.
		ViewParent viewParent = getParent();
		if(viewParent!=null){
			viewParent.requestDisallowInterceptTouchEvent(true);
			viewParent = viewParent.getParent();
			if(viewParent!=null){
				viewParent.requestDisallowInterceptTouchEvent(true);
			}
		}			
	}
	
	public void allowInterceptTouchEventByViewParent(){
		ViewParent viewParent = getParent();
		if(viewParent!=null){
			viewParent.requestDisallowInterceptTouchEvent(false);
			viewParent = viewParent.getParent();
			if(viewParent!=null){
				viewParent.requestDisallowInterceptTouchEvent(false);
			}
		}	
	}
	
	public interface OnVideoFrameFocusListener{
		void onVideoFrameFocusListener(int position);
	}
	
	public interface OnVideoFrameDoubleTapListener{
		void onVideoFrameDoubleTapListener(int position);
	}
	
	public interface OnVideoTouchUpListener{
		void onVideoTouchUpListener(int position);
	}
	
	/**
	 * Pans the zoomed picture by a scroll's distances, clamped so the visible area does not pass
	 * an edge of the picture. The clip bounds of mTempCanvas are the visible area in picture
	 * coordinates, and translating by minus a distance moves them by that distance. Each of the
	 * four branches handles one sign pair: an axis already at its edge is skipped, and with both
	 * axes at their edges nothing moves.
	 */
	public synchronized void checkMoveBounds(float distanceX, float distanceY) {
		// 把图像拖动的距离通过平移补回来
		
		if (mScaleWidth <= getWidth() && mScaleHeight <= getHeight()) {
			// Not zoomed in, so there is no pan and the parent is not asked to stop intercepting,
			// which lets a one-finger drag still swipe.
			return;
		}
		
		Rect bounds = new Rect();
		if(mTempCanvas!=null && mTempCanvas.getClipBounds(bounds)){
			// 判断是否超出边界
			boolean leftBorder = false, rightBorder = false, topBorder = false, bottomBorder = false;
			
			// Pairs containing a zero go to the first branch whose test they pass.
			if ((distanceX >= 0) && 
					(distanceY >= 0)) {// ////左上角向右下角移动的情况下
				LogManager.d(TAG, "onScroll():左上角移动");
				if (bounds.right >= getWidth()) {
					rightBorder = true;
				}
				if (bounds.bottom >= getHeight()) {
					bottomBorder = true;
				}
				
				if (rightBorder && bottomBorder) {
					return;
				}
				
				if (rightBorder) {// 右边滑动非空，就下上移动
					disallowInterceptTouchEventByViewParent();
					// Room left before the bottom edge. Example: height 1920, bounds.bottom 1900
					// and distanceY 50 give max 20, so the move is cut to 20 and bounds.bottom
					// lands on 1920.
					int max = getHeight() - bounds.bottom;
					// 一次性移动像素太多，会造成视觉上的突兀效果
					if (Math.abs(Math.round(distanceY)) >= Math.abs(max)) {
						distanceY = max;
					}
					if(mTempCanvas!=null){
						mTempCanvas.translate(0, -distanceY);
					}

				} else if (bottomBorder) {
					disallowInterceptTouchEventByViewParent();
			
					int max = getWidth() - bounds.right;
					if (Math.abs(Math.round(distanceX)) >= Math.abs(max)) {
						distanceX = max;
					}
					if(mTempCanvas!=null){
						mTempCanvas.translate(-distanceX, 0);
					}

				} else {
					disallowInterceptTouchEventByViewParent();
					int max = getHeight() - bounds.bottom;
					if (Math.abs(Math.round(distanceY)) >= Math.abs(max)) {
						distanceY = max;
					}
					max = getWidth() - bounds.right;
					if (Math.abs(Math.round(distanceX)) >= Math.abs(max)) {
						distanceX = max;
					} 
					if(mTempCanvas!=null){
						mTempCanvas.translate(-distanceX, -distanceY);
					}
					
				} 
			
			} else if ((distanceX >= 0) && (distanceY <= 0)) {// 左下角向右上角移动的情况
				LogManager.d(TAG, "onScroll():左下角移动");
				if (bounds.right >= getWidth()) {
					rightBorder = true;
				}
				if (bounds.top <= 0) {
					topBorder = true;
				}
				
				if (rightBorder && topBorder) {
					return;
				}
				
				if (rightBorder) {// 左上移动
					disallowInterceptTouchEventByViewParent();
					// The room above is bounds.top itself. distanceY is negative here, so it is
					// clamped to -max: a top of 15 with distanceY -40 becomes -15, and
					// translate(0, 15) brings top to 0.
					int max = bounds.top;
					// 一次性移动像素太多，会造成视觉上的突兀效果
					if (Math.abs(Math.round(distanceY)) >= Math.abs(max)) {
						distanceY = -max;
					}
					//手机屏幕相对于坐标轴是倒过来的，所以用负值
					if(mTempCanvas!=null){
						mTempCanvas.translate(0, -distanceY);
					}
				} else if (topBorder) {
					disallowInterceptTouchEventByViewParent();
					int max = getWidth() - bounds.right;
					if (Math.abs(Math.round(distanceX)) >= Math.abs(max)) {
						distanceX = max;
					}
					if(mTempCanvas!=null){
						mTempCanvas.translate(-distanceX, 0);
					}
				} else {
					disallowInterceptTouchEventByViewParent();
					int max = getWidth() - bounds.right;
					if (Math.abs(Math.round(distanceX)) >= Math.abs(max)) {
						distanceX = max;
					}
					max = bounds.top;
					if (Math.abs(Math.round(distanceY)) >= Math.abs(max)) {
						distanceY = -max;
					} 
					if(mTempCanvas!=null){
						mTempCanvas.translate(-distanceX, -distanceY);
					}
				}
			} else if ((distanceX <= 0) && (distanceY >= 0)) {// 右上角向左下角移动的情况
				// 超出右边界或上边界一个即可停止移动
				LogManager.d(TAG, "onScroll():右上角移动");
				// Mirrors the branches above, this time checking the left and bottom edges.
				if (bounds.left <= 0) {
					LogManager.d(TAG, "onScroll():到达左边界");
					leftBorder = true;
				}
				if (bounds.bottom >= getHeight()) {
					LogManager.d(TAG, "onScroll():到达底部边界");
					bottomBorder = true;
				}
				
				if (leftBorder && bottomBorder) {
					return;
				}
				
				if (leftBorder) {// 到达左边界
					disallowInterceptTouchEventByViewParent();
					// 解决越移动越快的机率
					//左右滚动时，bounds.left是负值，bounds.right是正值
					int max = getHeight() - bounds.bottom;
					LogManager.d(TAG, "onScroll() max:"+max+","+distanceY);
					if (Math.abs(Math.round(distanceY)) >= Math.abs(max)) {
						distanceY = max;
					}
					if(mTempCanvas!=null){
						mTempCanvas.translate(0, -distanceY);//负数，代表向下移动
					}
				} else if (bottomBorder) {
					disallowInterceptTouchEventByViewParent();
					// bounds.left is the room on the left. distanceX is negative here, so the
					// clamp uses -max.
					int max = bounds.left;
					LogManager.d(TAG, "onScroll() left max:"+max+","+distanceX);
					if (Math.abs(Math.round(distanceX)) >= Math.abs(max)) {
						distanceX = -max;
					}
					// 往右移动时，distanceX是负值
					if(mTempCanvas!=null){
						mTempCanvas.translate(-distanceX, 0);
					}
				} else {// 都没有达到
					LogManager.d(TAG, "没有达到左边界和顶部边界");
					disallowInterceptTouchEventByViewParent();
					int max = bounds.left;
					LogManager.d(TAG, "onScroll() left max:"+max+","+distanceX);
					if (Math.abs(Math.round(distanceX)) >= Math.abs(max)) {
						distanceX = -max;
					}
					max = getHeight() - bounds.bottom;
					LogManager.d(TAG, "onScroll() bottom max:"+max+","+distanceY);
					if (Math.abs(Math.round(distanceY)) >= Math.abs(max)) {
						distanceY = max;
					}
					if(mTempCanvas!=null){
						mTempCanvas.translate(-distanceX, -distanceY);
					}
				}
			} else if ((distanceX <= 0) && (distanceY <= 0)) {// 右下角向左上角移动的情况
				LogManager.d(TAG, "onScroll():右下角移动");
				// 超出左边界或上边界一个即可停止移动
				if (bounds.left <= 0) {
					leftBorder = true;
				}
				if (bounds.top <= 0) {
					topBorder = true;
				}
				
				if (leftBorder && topBorder) {
					return;
				}
				
				if (leftBorder) {
					disallowInterceptTouchEventByViewParent();
					int max = bounds.top;
					// 解决越移动越快的机率
					if (Math.abs(Math.round(distanceY)) >= Math.abs(max)) {
						distanceY = -max;
					}
					// 往下移动时，distanceY是负值
					if(mTempCanvas!=null){
						mTempCanvas.translate(0, -distanceY);
					}
				} else if (topBorder) {
					disallowInterceptTouchEventByViewParent();
					int max = bounds.left;
					if (Math.abs(Math.round(distanceX)) >= Math.abs(max)) {
						distanceX = -max;
					}
					if(mTempCanvas!=null){
						mTempCanvas.translate(-distanceX, 0);
					}
				} else {
					disallowInterceptTouchEventByViewParent();
					int max = bounds.left;
					if (Math.abs(Math.round(distanceX)) >= Math.abs(max)) {
						distanceX = -max;
					}
					max = bounds.top;
					if (Math.abs(Math.round(distanceY)) >= Math.abs(max)) {
						distanceY = -max;
					} 
					// 往右移动时，distanceX是负值
					
					if(mTempCanvas!=null){
						mTempCanvas.translate(-distanceX, -distanceY);
					}
				}
			}
		}
	}
	
	/**
	 * After a zoom-in pinch, shifts the canvas so the visible area does not reach past any edge of
	 * the picture. Each side is checked in turn against the clip read once at the start. Example:
	 * bounds.left -30 gives translate(-30, 0), which moves the clip 30 to the right so left
	 * becomes 0.
	 */
	public synchronized void checkScaleBounds() {
		Rect bounds = new Rect();
			
		// 当前屏幕的坐标
		if (mTempCanvas!=null && mTempCanvas.getClipBounds(bounds)) {// 判断是否越界

			if (bounds.left < 0) {
				// 左边界被推向右边
				if(mTempCanvas!=null){
					mTempCanvas.translate((bounds.left), 0);
				}
			}

			if (bounds.top < 0 ) {// 向下移动
				
				if(mTempCanvas!=null){
					mTempCanvas.translate(0, (bounds.top));
				}
			}

			if (bounds.right > getWidth()) {
				
				if(mTempCanvas!=null){
					// bounds.right 1110 on a width of 1080 gives translate(30, 0), which moves the
					// clip 30 to the left.
					mTempCanvas.translate((bounds.right - getWidth()), 0);
				}
			}

			if (bounds.bottom > getHeight()) {
				// 向上移动
				
				if(mTempCanvas!=null){
					mTempCanvas.translate(0, (bounds.bottom - getHeight()));
				}
			}
			
		}
	}
	
	/**
	 * mCurrentState代表的当前状态，有以下几个
	 * LOADING = 0;       //等待状态，连接成功，但是还没有拿到数据
	 * VIDEO_DATA = 1;    //以及拿到数据，准备画图
	 * STOP = 2;          // 停止状态
	 * @return 当前状态
	 */
	public int getmCurrentState() {
		return mCurrentState;
	}
	/**
	 * 设置当前状态
	 * mCurrentState
	 * @param name
	 * @param state
	 */
	public void setmCurrentState(String name, int state) {
		LogManager.d(TAG, "channel:"+mChannel+" setmCurrentState("+state+")");
		
		mCurrentState = state;
		// A null name keeps the previous label.
		if(name!=null){
			mChannelLabelText = " "+(mChannel+1)+"  "+name;
		}		
		// Clearing the frame makes the new state show at once; with LOADING, onDraw then draws the
		// loading text.
		setBitmap(null,0,0);
	}
	
	public void setDevName(String name){
		LogManager.d(TAG, "channel:"+mChannel+" setDevName("+name+")");
		if(name!=null){
			mChannelLabelText = " "+(mChannel+1)+"  "+name;
		}
		postInvalidate();
	}

	public void setZoom(boolean isZoom) {
		// Read only by onScaleEnd.
		this.isZoom = isZoom;
	}

	public void setGesture(boolean isGesture) {
		this.isGesture = isGesture;
	}
	
	/**
	 * Frees both bitmaps and drops the canvas. mBitmap is freed under the lock, so a draw or frame
	 * copy already in progress finishes first. The next onDraw rebuilds the offscreen bitmap and
	 * canvas with no zoom, and the next accepted frame makes a new frame bitmap.
	 */
	public void recycle() {
		LogManager.d(TAG, "ch"+mChannel+" recycle bitmap");
		
		if(mTempBitmap!=null){
			mTempBitmap.recycle();
			mTempBitmap = null;
		}
		
		lock.lock();
		try {
			if(mBitmap!=null){
				mBitmap.recycle();
				mBitmap = null;
			}
		} finally {
			lock.unlock();
		}
		
		if (mTempCanvas != null) {
			mTempCanvas = null;
		}
	}

	public void setSelectedFrameColor(){
		if(mFramePaint!=null){
			// Green marks the selected view; restoreDefaultFrameColor puts mFrameColor back.
			mFramePaint.setColor(Color.GREEN);
		}
		postInvalidate();
	}
	
	public void restoreDefaultFrameColor(){
		if(mFramePaint!=null){
			mFramePaint.setColor(mFrameColor);
		}
		postInvalidate();
	}

	public int getmCurrentOrientation() {
		return mCurrentOrientation;
	}

	public void setmCurrentOrientation(int mCurrentOrientation) {
		// onMeasure reads this on the next measure pass; this method only posts a redraw.
		this.mCurrentOrientation = mCurrentOrientation;
		postInvalidate();
	}
	
}
