/*
 * Shows one video channel as a tile. setBitmap copies raw RGB565 frames into a reusable bitmap.
 * onDraw paints that bitmap through an offscreen RGB565 canvas, copies the result to the screen,
 * then draws the border, channel label, speed label and recording dot on top. The offscreen canvas
 * also holds the zoom and pan: pinch gestures scale it about the view centre, and scrolls
 * translate it, clamped so the visible region stays inside the view. setBitmap uses
 * postInvalidate, so it can run off the UI thread; the ReentrantLock around the frame bitmap is
 * the state it shares with onDraw and recycle. The current state decides whether the loading text
 * or the channel badge appears, and onMeasure forces a 5:4 or 16:9 shape depending on the stored
 * orientation.
 */
package com.symetia.videoview.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.symetia.videoview.R;
import com.symetia.ceibaii.utils.LogManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Zoom and pan live only in the transform of mTempCanvas. mScaleWidth and mScaleHeight track the
 * zoomed size so the move and scale checks know whether the content is larger than the view.
 */
public class VideoView extends View {

	// -------------------------------------- static fields
	private static final String TAG = "MTKVideoView";

	/** 加载状态 */
	public static final int LOADING = 0;
	/** 正在播放 */
	public static final int VIDEO_DATA = 1;
	/** 停止播放状态 */
	public static final int STOP = 2;

	/**
	 * onDraw handles this like any other non-STOP state: the channel badge is drawn and the
	 * loading text is not.
	 */
	public static final int RECORDING = 3;

	// -------------------------------------- instance fields
	private TextPaint mLabelTextPaint;
	/**
	 * Built once in initPaint from mFrameColor and mFrameThickness; setSelectedFrameColor and
	 * restoreDefaultFrameColor later change only its color.
	 */
	private Paint mFramePaint;
	private Paint mDefautBackgroundPaint;
	private Paint mVideoPaint;
	private String mSpeedLabelText = "1X";

	/** 指示视频的内容在整个view中的Rect数据 */
	private RectF mContentRectF = new RectF();

	/** 指示最后视频显示的位置 */
	private RectF mRealRectF = new RectF();

	/** label的字体大小 */
	private float mLabelTextSize = 36;

	/** label的字体颜色 */
	private int mLabelTextColor = Color.argb(255, 255, 255, 255);

	/** 边框颜色 */
	private int mFrameColor = Color.argb(63, 255, 255, 255);

	/** 被选中边框颜色 */
	private int mFrameCheckedColor = Color.argb(255, 255, 255, 255);

	/** 边框宽度 */
	private float mFrameThickness = 1;

	/** 加载中提示文字 */
	private String loading = "加载中...";

	/** 视频高亮背景 */
	private Drawable mHeightLightBackground;

	/**
	 * Starts empty and is filled by setmChannel or setDevName; onDraw draws it only while the
	 * state is not STOP.
	 */
	private String mChannelLabelText = "";

	/** 通道号背景画笔 */
	private TextPaint mChannelBackgroundPaint;
	/**
	 * Solid green fill used only for the recording dot in the bottom-right corner.
	 */
	private TextPaint mChannelBackgroundPaintRecord;

	/** label文字高度 */
	private float mLabelTextHeight;
	/** label最大文字宽度 */
	private float mLabelMaxTextWidth;
	/** 通道号黑色背景宽度 */
	private float mChannelTextWidth;

	/**
	 * Holds the latest decoded frame; it is written by setBitmap and recycle and read by onDraw,
	 * always while holding lock.
	 */
	private Bitmap mBitmap;
	private int mPlaySpeed = 1;// 播放倍速默认为1
	private boolean isShowPlaySpeed = false;
	private boolean isShowRecordIcon = false;// 默认不显示录像图标
	/**
	 * Only stored and logged; nothing in this view's drawing reads it.
	 */
	private int mRecordingchennel = -1;

	/** 视频当前播放状态 */
	private int mCurrentState = STOP;

	// 一个RGB565的数组
	private byte[] mData;

	/**
	 * Draws into mTempBitmap and carries the zoom and pan transform. It is replaced whenever the
	 * size changes, which drops any earlier transform.
	 */
	private Canvas mTempCanvas;

	// 绘制用的临时位图
	private volatile Bitmap mTempBitmap;

	private int mChannel;

	/**
	 * Guards mBitmap so that a frame swap or pixel copy in setBitmap never overlaps the drawBitmap
	 * call in onDraw or the recycle in recycle().
	 */
	private final Lock lock = new ReentrantLock();

	/** 相机的原始height */
	private int originalVideoHeight;

	/** 相机的原始widh */
	private int originalVideoWidth;

	/** 是否支持缩放 */
	private boolean isZoom = true;

	// 是否支持手势操作
	private boolean isGesture;

	// 缩放手势
	private ScaleGestureDetector mScaleGestureDetector;

	// 相机视频输出的内部位置
	private RectF mContentInLayoutRectF;

	// -------------------------------------- static classes

	/** 保存VideoView的Bitmap的数据格式 */
	public static class LittleBitmap {
		private byte[] data;
		private int width;
		private int height;

		/**
		 * @param data
		 * @param width
		 * @param height
		 */
		public LittleBitmap(byte[] data, int width, int height) {
			this.data = data;
			this.width = width;
			this.height = height;
		}

		/**
		 * @return the data
		 */
		public byte[] getData() {
			return data;
		}

		/**
		 * @return the width
		 */
		public int getWidth() {
			return width;
		}

		/**
		 * @return the height
		 */
		public int getHeight() {
			return height;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return "LittleBitmap [data=" + data + ", width=" + width
					+ ", height=" + height + "]";
		}

	}

	// -------------------------------------- interface definition
	public interface OnVideoFrameFocusListener {
		/**
		 * 当view获取焦点时调用
		 * 
		 * @param index
		 *            哪个view获取到了焦点
		 */
		void onVideoFrameFocusListener(int index);
	};

	public interface OnVideoFrameDoubleTapListener {
		/**
		 * 当单个view被双击时调用
		 * 
		 * @param channel
		 *            被双击的view的通道号
		 */
		void onVideoFrameDoubleTapListener(int channel);
	};

	// -------------------------------------- fields
	private OnVideoFrameFocusListener mVideoFrameFocusListener;

	private OnVideoFrameDoubleTapListener mFrameDoubleTapListener;

	/** 16：9 */
	private final float ratio16to9 = 16.0f / 9.0f;

	/** 5：4 */
	private final float ratio5to4 = 5.0f / 4.0f;

	private ImageView recordicon;

	// -------------------------------------- Listener
	/** 触摸事件监听器 */
	private GestureDetector mGestureDetector;

	// -------------------------------------- constructed methods
	public VideoView(Context context) {
		super(context);
		init(null, 0);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LogManager.d(TAG, "VideoView()");
		init(attrs, defStyle);
	}

	/**
	 * @param attrs
	 * @param defStyle
	 */
	private void init(AttributeSet attrs, int defStyle) {

		// Load attributes
		final TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.VideoView, defStyle, 0);

		// Each attribute falls back to the field's initializer when the XML leaves it out, e.g. a
		// text size of 36 px and a frame thickness of 1 px.
		mLabelTextSize = a.getDimension(R.styleable.VideoView_videoLabelTextSize,
				mLabelTextSize);
		mLabelTextColor = a.getColor(R.styleable.VideoView_videoLabelTextColor,
				mLabelTextColor);
		mFrameColor = a.getColor(R.styleable.VideoView_videoFrameColor, mFrameColor);
		mFrameCheckedColor = a.getColor(
				R.styleable.VideoView_videoFrameCheckedColor, mFrameCheckedColor);
		mFrameThickness = a.getDimension(
				R.styleable.VideoView_videoFrameThickness, mFrameThickness);

		if (a.hasValue(R.styleable.VideoView_videoLoadingText)) {
			loading = a.getString(R.styleable.VideoView_videoLoadingText);
		}

		if (a.hasValue(R.styleable.VideoView_videoHeightLightBackground)) {
			mHeightLightBackground = a
					.getDrawable(R.styleable.VideoView_videoHeightLightBackground);
			// Registering the view as callback lets the drawable ask this view to redraw when its
			// own state changes.
			mHeightLightBackground.setCallback(this);
		}

		// The TypedArray must be recycled once read; every value needed has been copied into
		// fields above.
		a.recycle();

		initPaint();
	}

	@SuppressLint("NewApi")
	private void initPaint() {

		mChannelBackgroundPaint = new TextPaint();
		mChannelBackgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mChannelBackgroundPaint.setAntiAlias(true);
		mChannelBackgroundPaint.setStyle(Paint.Style.FILL);
		mChannelBackgroundPaint.setColor(Color.argb(80, 0, 0, 0));
		// Measured with this paint's default text size, not mLabelTextSize, so the badge
		// background width does not track the label size.
		mChannelTextWidth = mChannelBackgroundPaint.measureText("0000");

		mChannelBackgroundPaintRecord = new TextPaint();
		mChannelBackgroundPaintRecord.setColor(Color.GREEN);
		mChannelBackgroundPaintRecord.setAntiAlias(true);

		// Set up a default TextPaint object
		mLabelTextPaint = new TextPaint();
		mLabelTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mLabelTextPaint.setTextAlign(Paint.Align.LEFT);
		mLabelTextPaint.setTextSize(mLabelTextSize);
		mLabelTextPaint.setColor(mLabelTextColor);

		mLabelMaxTextWidth = mLabelTextPaint.measureText("0000");
		Paint.FontMetrics fontMetrics = mLabelTextPaint.getFontMetrics();
		// The absolute value of the font's top metric is the height above the baseline; onDraw
		// uses it to place the label baseline one text-height below the top edge.
		mLabelTextHeight = Math.abs(fontMetrics.top);

		// Update the frame paint for the new values
		mFramePaint = new Paint();
		mFramePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setColor(mFrameColor);
		mFramePaint.setStrokeWidth(mFrameThickness);

		mDefautBackgroundPaint = new Paint();
		mDefautBackgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mDefautBackgroundPaint.setStyle(Paint.Style.FILL);
		mDefautBackgroundPaint.setColor(Color.argb(0xFF, 0, 0, 0));
		mDefautBackgroundPaint.setStrokeWidth(mFrameThickness);

		mVideoPaint = new Paint();
		mVideoPaint.setAntiAlias(true);
		mVideoPaint.setFilterBitmap(true);

		// Both detectors are fed every event from onTouchEvent; their listeners drive the
		// double-tap callback, panning and zooming.
		mGestureDetector = new GestureDetector(getContext(),
				new MySimpleOnGestureListener());
		mScaleGestureDetector = new ScaleGestureDetector(getContext(),
				new MyOnScaleGestureListener());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		LogManager.d(TAG,
				"onTouchEvent(" + event + "):" + "mChannel:" + mChannel);

		// An IllegalArgumentException from the base handling is printed and swallowed so the two
		// detectors below still get the event.
		try {
			super.onTouchEvent(event);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// The scale detector runs first and the gesture detector runs inside the condition, so
		// both see every event whatever either returns.
		boolean retVal = mScaleGestureDetector.onTouchEvent(event);
		if (!mGestureDetector.onTouchEvent(event) && !retVal) {
		}

		LogManager.d(TAG, "return " + isGesture);
		// Whether this view keeps receiving the rest of the gesture depends only on isGesture (set
		// through setGesture), not on what the detectors reported.
		return isGesture;
	}
	
	private int mCurrentOrientation;// 当前的屏幕方向
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// The content rect is the view minus its padding; e.g. a 400x300 view with padding 10 on
		// each side gives (10,10,390,290).
		mContentRectF.set(getPaddingLeft(), getPaddingTop(), getWidth()
				- getPaddingRight(), getHeight() - getPaddingBottom());

		// Resetting the tracked zoom size to the view size matches the fresh, untransformed canvas
		// created below.
		mCenterX = getWidth() / 2;
		mCenterY = getHeight() / 2;

		mScaleWidth = getWidth();
		mScaleHeight = getHeight();

		// A zero-sized content area creates no bitmap; onDraw returns early in that case.
		if (mContentRectF.width() > 0 && mContentRectF.height() > 0) {
			if (mTempBitmap != null) {
				mTempBitmap.recycle();
			}

			mTempBitmap = Bitmap.createBitmap((int) mContentRectF.width(),
					(int) mContentRectF.height(), Bitmap.Config.RGB_565);
			// The temp bitmap matches the content area, 380x280 in the example above, and any
			// prior zoom or pan is lost with the old canvas.
			mTempCanvas = new Canvas(mTempBitmap);
		}

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

	}

	/**
	 * When both dimensions are bounded, the measured size is shrunk to a fixed aspect ratio: 5:4
	 * when mCurrentOrientation is 1, and 16:9 otherwise. For example, 1000x1000 in the 16:9 case
	 * becomes 1000x562. An UNSPECIFIED dimension keeps the size that super.onMeasure gave it and no
	 * ratio is applied.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		// -1 marks a dimension the parent left free, so the ratio step is skipped and the super
		// result is kept.
		if (widthMode == View.MeasureSpec.UNSPECIFIED) {
			widthSize = -1;
		}

		int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
		if (heightMode == View.MeasureSpec.UNSPECIFIED) {
			heightSize = -1;
		}

		if (widthSize != -1 && heightSize != -1) {
			float wh = widthSize * 1.0f / heightSize;
			// Portrait example: 800x800 gives wh 1.0, below 1.25, so height becomes 800/1.25 = 640
			// and the view measures 800x640.
			if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
				// 竖屏
				if (wh > ratio5to4) {
					// 宽度太大
					widthSize = (int) (heightSize * ratio5to4);
				} else if (wh < ratio5to4) {
					// 高度太大
					heightSize = (int) (widthSize / ratio5to4);
				}

			} else {
				// 横屏
				if (wh > ratio16to9) {
					// 宽度太大
					widthSize = (int) (heightSize * ratio16to9);
				} else if (wh < ratio16to9) {
					// 高度太大
					heightSize = (int) (widthSize / ratio16to9);
				}
			}

		}

		setMeasuredDimension(widthSize == -1 ? getMeasuredWidth() : widthSize,
				heightSize == -1 ? getMeasuredHeight() : heightSize);
	}

	// 动画相关
	private int mCenterX, mCenterY;
	private float mScaleWidth, mScaleHeight;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		long startTime = System.currentTimeMillis();

		// Nothing is drawn, not even the border, until onSizeChanged has given the content area a
		// non-zero size.
		if (mContentRectF.width() == 0 || mContentRectF.height() == 0) {
			return;
		}

		// Rebuilds the offscreen bitmap at content size after recycle() has released it, so
		// drawing can resume.
		if (mTempBitmap == null || mTempBitmap.isRecycled()) {
			LogManager.d(TAG,
					"channel:" + mChannel + " temp bitmap is null or recycled");
			mTempBitmap = Bitmap.createBitmap((int) mContentRectF.width(),
					(int) mContentRectF.height(), Bitmap.Config.RGB_565);
		}

		// recycle() also nulls the canvas, so this rebuilds it around the bitmap created just
		// above.
		if (mTempCanvas == null) {
			LogManager.d(TAG, "channel:" + mChannel + " temp canvas is null");
			mTempCanvas = new Canvas(mTempBitmap);
		}

		if (mTempBitmap != null) {
			// Clearing each pass stops an old frame or the loading text from showing through when
			// the state or zoom changes.
			mTempBitmap.eraseColor(Color.TRANSPARENT);
		}

		// 根据当前状态更新画布
		if (mBitmap != null) {
			if (mTempCanvas != null) {
				// The drawBitmap target mRealRectF is mapped through the zoom and pan transform of
				// mTempCanvas, so the frame appears scaled and shifted.
				lock.lock();
				try {
					// The frame is stretched into mRealRectF through the canvas transform, so it
					// does not keep its source aspect ratio. mBitmap is read again under the lock,
					// as setBitmap may have dropped it since the check above.
					if (mBitmap != null) {
						mTempCanvas.drawBitmap(mBitmap, null, mRealRectF, null);
					}
				} finally {
					lock.unlock();
				}
			}
		} else if (mCurrentState == LOADING) {
			LogManager.v(TAG, "channel:" + mChannel + " Video Loading...");
			if (mTempCanvas != null) {
				// The text is centred using the width of "0000" rather than the width of the
				// loading string; e.g. a view 400 wide with mLabelMaxTextWidth 80 starts the text
				// at x=160.
				mTempCanvas.drawText(loading,
						(getWidth() - mLabelMaxTextWidth) / 2, (getHeight()
								+ mLabelTextHeight) / 2, mLabelTextPaint);
			}
		}

		if (mTempBitmap != null) {
			// The offscreen result is drawn at the view origin with filtering on; overlays below
			// are drawn straight onto the view canvas, so they are not zoomed or panned.
			canvas.drawBitmap(mTempBitmap, 0, 0, mVideoPaint);
		}

		// Draw the high light frame if visible
		if (mHeightLightBackground != null) {
			// 绘制高亮边框
			mHeightLightBackground.setBounds((int) mContentRectF.left,
					(int) mContentRectF.top, (int) mContentRectF.right,
					(int) mContentRectF.bottom);
			mHeightLightBackground.draw(canvas);
		}

		// Drawn after the highlight drawable so the border stays on top; its color comes from
		// mFramePaint, which the selection methods change.
		canvas.drawRect(mContentRectF, mFramePaint);

		// Badge background is the "0000" width plus 1 wide and the text height plus 10 tall,
		// anchored at the content rect's top-left corner.
		if (mCurrentState != STOP) {
			// 绘制通道半透明背景
			canvas.drawRect(mContentRectF.left, mContentRectF.top,
					mContentRectF.left + mChannelTextWidth + 1, mContentRectF.top
							+ mLabelTextHeight + 10, mChannelBackgroundPaint);
			// 绘制通道号
			canvas.drawText(mChannelLabelText, mContentRectF.left,
					mContentRectF.top + mLabelTextHeight, mLabelTextPaint);
		}
		// The speed label sits one text-height below the channel label, on a second line.
		if (isShowPlaySpeed) {
			canvas.drawText(mSpeedLabelText, mContentRectF.left,
					mContentRectF.top + 2 * mLabelTextHeight, mLabelTextPaint);
		}


		// A dot of radius 10 centred 25 px in from the bottom-right corner of the content rect.
		if (isShowRecordIcon) {
			canvas.drawCircle(mContentRectF.right - 25,
					mContentRectF.bottom - 25, 10, mChannelBackgroundPaintRecord);
		}

		long endTime = System.currentTimeMillis();
		// Logs how long the whole draw pass took, in milliseconds, on every frame.
		Log.e("SpendTime", "Spend Time Is " + (endTime - startTime));
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
	}

	public int getmRecordingchannel() {
		return mRecordingchennel;
	}

	/**
	 * Only stored; it is read back by the getter and written to the log on double tap and scale
	 * end.
	 */
	public void setmRecordingchannel(int mRecordingchennel) {
		this.mRecordingchennel = mRecordingchennel;
	}

	/**
	 * @return the mContentRectF
	 */
	public RectF getmContentRectF() {
		return mContentRectF;
	}

	/**
	 * @param mContentRectF
	 *            the mContentRectF to set
	 */
	public void setmContentRectF(RectF mContentRectF) {
		// Replaces the object itself; onSizeChanged later calls set on whatever object this field
		// holds, and mRealRectF keeps pointing at the old object until the next setBitmap.
		this.mContentRectF = mContentRectF;
	}

	/**
	 * @return the mChannel
	 */
	public int getmChannel() {
		return mChannel;
	}

	/**
	 * 设置当前放置的是第几通道<br>
	 * 设置后面的1,2,3,4着个栏目
	 * 
	 * @param mChannel
	 *            the mChannel to set
	 */
	public void setmChannel(int mChannel) {
		LogManager.d(TAG, "channel=" + mChannel + " setmChannel()");
		this.mChannel = mChannel;
		// Channel numbers are shown from one, with a leading space; e.g. channel 0 shows " 1".
		mChannelLabelText = " " + (mChannel + 1);
	}

	/**
	 * @return the mLabelTextPaint
	 */
	public TextPaint getmLabelTextPaint() {
		return mLabelTextPaint;
	}

	/**
	 * @param mLabelTextPaint
	 *            the mLabelTextPaint to set
	 */
	public void setmLabelTextPaint(TextPaint mLabelTextPaint) {
		this.mLabelTextPaint = mLabelTextPaint;
	}

	/**
	 * @return the mLabelTextSize
	 */
	public float getmLabelTextSize() {
		return mLabelTextSize;
	}

	/**
	 * @param mLabelTextSize
	 *            the mLabelTextSize to set
	 */
	public void setmLabelTextSize(float mLabelTextSize) {
		// Only the field changes; mLabelTextPaint and the text sizes measured in initPaint keep
		// their earlier values.
		this.mLabelTextSize = mLabelTextSize;
	}

	/**
	 * @return mLabelTextColor
	 */
	public int getmLabelTextColor() {
		return mLabelTextColor;
	}

	/**
	 * @param mLabelTextColor
	 *            要设置的 mLabelTextColor
	 */
	public void setmLabelTextColor(int mLabelTextColor) {
		// Only the field changes; the color already set on mLabelTextPaint stays as it was.
		this.mLabelTextColor = mLabelTextColor;
	}

	/**
	 * @return mFramePaint
	 */
	public Paint getmFramePaint() {
		return mFramePaint;
	}

	/**
	 * @param mFramePaint
	 *            要设置的 mFramePaint
	 */
	public void setmFramePaint(Paint mFramePaint) {
		this.mFramePaint = mFramePaint;
	}

	/**
	 * @return mFrameColor
	 */
	public int getmFrameColor() {
		return mFrameColor;
	}

	/**
	 * @param mFrameColor
	 *            要设置的 mFrameColor
	 */
	public void setmFrameColor(int mFrameColor) {
		// mFramePaint takes this color only when restoreDefaultFrameColor next runs.
		this.mFrameColor = mFrameColor;
	}

	/**
	 * @return the mFrameCheckedColor
	 */
	public int getmFrameCheckedColor() {
		return mFrameCheckedColor;
	}

	/**
	 * @param mFrameCheckedColor
	 *            the mFrameCheckedColor to set
	 */
	public void setmFrameCheckedColor(int mFrameCheckedColor) {
		this.mFrameCheckedColor = mFrameCheckedColor;
	}

	/**
	 * @return the mFrameThickness
	 */
	public float getmFrameThickness() {
		return mFrameThickness;
	}

	/**
	 * @param mFrameThickness
	 *            the mFrameThickness to set
	 */
	public void setmFrameThickness(float mFrameThickness) {
		// Only the field changes; the stroke width already set on mFramePaint stays as it was.
		this.mFrameThickness = mFrameThickness;
	}

	/**
	 * @param mVideoFrameFocusListener
	 * the mVideoFrameFocusListener to set
	 */
	public void setVideoFrameFocusListener(
			OnVideoFrameFocusListener mVideoFrameFocusListener) {
		this.mVideoFrameFocusListener = mVideoFrameFocusListener;
		LogManager.v(TAG, "setVideoFrameFocusListener =" + mVideoFrameFocusListener);

	}

	/**
	 * @param mFrameDoubleTapListener
	 * the mFrameDoubleTapListener to set
	 */
	public void setVideoFrameDoubleTapListener(
			OnVideoFrameDoubleTapListener mFrameDoubleTapListener) {
		this.mFrameDoubleTapListener = mFrameDoubleTapListener;
	}

	/**
	 * 直接使用RGB565格式的byte数组进行渲染
	 * 
	 * @param data
	 * @param w
	 * @param h
	 */
	public synchronized void setBitmap(byte[] data, int w, int h) {
		// A null array clears the frame and leaves mData and the stored size untouched, so
		// getLittleBitmap still returns the last accepted frame.
		if (data == null) {
			lock.lock();
			try {
				mBitmap = null;
			} finally {
				lock.unlock();
			}
			postInvalidate();
		} else {
			// RGB565 uses two bytes per pixel; e.g. 320x240 needs exactly 153600 bytes, and any
			// other length is logged and dropped, leaving the previous frame on screen.
			int pixscount = w * h;
			int length = pixscount * 2;

			if (length != data.length) {
				LogManager.e(TAG, "width*height*2(" + length + ") != data length("
						+ data.length + ")");
				return;
			}

			// Keeps a reference to the caller's array, which getLittleBitmap hands out later.
			this.mData = data;
			originalVideoWidth = w;
			originalVideoHeight = h;

			// 初始化渲染的输出位置
			if (true) {
				// mRealRectF becomes the same object as mContentRectF, so later changes made with
				// set on the content rect also move the draw target.
				mRealRectF = mContentRectF;
			}

			// The bitmap is reused while its size matches, which avoids allocating on every frame.
			// A new size or a recycled bitmap forces a fresh RGB565 bitmap so copyPixelsFromBuffer
			// sees a buffer of matching length. The swap and the copy hold the lock that onDraw
			// takes, so it never draws a bitmap whose pixels are not copied yet.
			lock.lock();
			try {
				if (mBitmap == null || mBitmap.isRecycled()) {
					mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
				} else {// mBitmap!=null && mBitmap.isRecycled()==false
					// 先检查宽度和高度是否发生了变化
					if (mBitmap.getWidth() != w || mBitmap.getHeight() != h
							|| mBitmap.isRecycled()) {
						// 需要重新申请一个新的内存
						mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
					}
				}

				// copyPixelsFromBuffer reads the wrapped array from position 0, and the length
				// check above makes it exactly fill a w x h RGB565 bitmap.
				Buffer buff = ByteBuffer.wrap(data);

				// Move data from java array to the bitmap
				mBitmap.copyPixelsFromBuffer(buff);
			} finally {
				lock.unlock();
			}

			postInvalidate();
		}
	}

	/**
	 * 返回VideoView间接地数据
	 * 
	 * @return
	 */
	public LittleBitmap getLittleBitmap() {
		// Before any frame is accepted this holds a null array and a 0x0 size.
		return new LittleBitmap(mData, originalVideoWidth, originalVideoHeight);
	}

	public boolean isGesture() {
		return isGesture;
	}

	public void setGesture(boolean isGesture) {
		this.isGesture = isGesture;
	}

	/**
	 * @return the mContentInLayoutRectF
	 */
	public RectF getmContentInLayoutRectF() {
		return mContentInLayoutRectF;
	}

	/**
	 * @param mContentInLayoutRectF the mContentInLayoutRectF to set
	 */
	public void setmContentInLayoutRectF(RectF mContentInLayoutRectF) {
		this.mContentInLayoutRectF = mContentInLayoutRectF;
	}

	/**
	 * e.g. speed 2 gives the label "2X"; it is drawn only while isShowPlaySpeed is true.
	 */
	public void setPlaySpeed(int speed) {
		this.mPlaySpeed = speed;
		mSpeedLabelText = mPlaySpeed + "X";
		postInvalidate();
	}

	public void setShowRecordIcon(boolean isShowRecordIcon) {
		this.isShowRecordIcon = isShowRecordIcon;
		postInvalidate();
	}

	public void setShowPlaySpeed(boolean isShowPlaySpeed) {
		// No redraw is requested here, so the label appears or disappears on the next draw pass.
		this.isShowPlaySpeed = isShowPlaySpeed;
	}

	/**
	 * 告知Parent，不要拦截此View的TouchEvent
	 */
	public void disallowInterceptTouchEventByViewParent() {
		// Walks two levels up, so both the parent and the grandparent stop taking the gesture from
		// this view.
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
			parent = parent.getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	/**
	 * 解除对TouchEvent的拦截
	 */
	public void allowInterceptTouchEventByViewParent() {
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(false);
			parent = parent.getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(false);
			}
		}
	}

	/**
	 * 检查是否超出边界
	 * 
	 * @param distanceX
	 * @param distanceY
	 */
	synchronized public void checkMoveBounds(float distanceX, float distanceY) {
		// Panning applies only while the zoomed content is larger than the view in either
		// direction; at normal size scrolls go unhandled here.
		if (mScaleWidth > getWidth() || mScaleHeight > getHeight()) {
			// The clip bounds of the offscreen canvas, in its transformed coordinates, give the
			// part of the zoomed content now visible.
			Rect r = new Rect();
			if (mTempCanvas != null) {
				if (mTempCanvas.getClipBounds(r)) {
					// GestureDetector distances are the previous position minus the current one,
					// so positive values mean the finger moved left or up. The viewport moves that
					// way and the canvas is translated by the negated distance. Zero values fall
					// into the first branch whose signs match.
					if (distanceX >= 0 && distanceY >= 0) {
						LogManager.d(TAG, "onScroll():左上角移动");

						boolean isRightBorder = false;
						boolean isBottomBorder = false;

						// 当前可视区域不能超越底部和右边的边界
						if (r.right >= getWidth()) {
							isRightBorder = true;
						}

						if (r.bottom >= getHeight()) {
							isBottomBorder = true;
						}

						if (isRightBorder && isBottomBorder) {
							// XXX不作处理
						} else if (isRightBorder) {
							disallowInterceptTouchEventByViewParent();

							// Clamp example: height 300 and r.bottom 280 give maxScrollY 20, so a
							// distanceY of 30 becomes 20 and the viewport bottom lands on 300.
							int maxScrollY = getHeight() - r.bottom;
							if (Math.abs(Math.round(distanceY)) >= Math
									.abs(maxScrollY)) {
								distanceY = maxScrollY;
							}
							if (mTempCanvas != null) {
								mTempCanvas.translate(0, -distanceY);
							}
						} else if (isBottomBorder) {
							disallowInterceptTouchEventByViewParent();

							int maxScrollX = getWidth() - r.right;
							if (Math.abs(Math.round(distanceX)) >= Math
									.abs(maxScrollX)) {
								distanceX = maxScrollX;
							}
							if (mTempCanvas != null) {
								mTempCanvas.translate(-distanceX, 0);
							}
						} else {
							disallowInterceptTouchEventByViewParent();

							int maxScrollY = getHeight() - r.bottom;
							if (Math.abs(Math.round(distanceY)) >= Math
									.abs(maxScrollY)) {
								distanceY = maxScrollY;
							}
							int maxScrollX = getWidth() - r.right;
							if (Math.abs(Math.round(distanceX)) >= Math
									.abs(maxScrollX)) {
								distanceX = maxScrollX;
							}
							if (mTempCanvas != null) {
								mTempCanvas.translate(-distanceX, -distanceY);
							}
						}

					} else if (distanceX >= 0 && distanceY <= 0) {
						// Moving right and up: the right and top edges are checked. When both are
						// at the limit nothing moves and the parent may still take the gesture.
						LogManager.d(TAG, "onScroll():左下角移动");

						boolean isRightBorder = false;
						boolean isTopBorder = false;

						// 当前可视区域不能超越顶部和右边的边界
						if (r.right >= getWidth()) {
							isRightBorder = true;
						}

						if (r.top <= 0) {
							isTopBorder = true;
						}

						if (isRightBorder && isTopBorder) {
							// XXX不作处理
						} else if (isRightBorder) {
							disallowInterceptTouchEventByViewParent();

							int maxScrollY = r.top;
							if (Math.abs(Math.round(distanceY)) >= Math
									.abs(maxScrollY)) {
								distanceY = -maxScrollY;
							}
							if (mTempCanvas != null) {
								mTempCanvas.translate(0, -distanceY);
							}
						} else if (isTopBorder) {
							disallowInterceptTouchEventByViewParent();

							int maxScrollX = getWidth() - r.right;
							if (Math.abs(Math.round(distanceX)) >= Math
									.abs(maxScrollX)) {
								distanceX = maxScrollX;
							}
							if (mTempCanvas != null) {
								mTempCanvas.translate(-distanceX, 0);
							}
						} else {
							disallowInterceptTouchEventByViewParent();

							int maxScrollX = getWidth() - r.right;
							if (Math.abs(Math.round(distanceX)) >= Math
									.abs(maxScrollX)) {
								distanceX = maxScrollX;
							}
							int maxScrollY = r.top;
							if (Math.abs(Math.round(distanceY)) >= Math
									.abs(maxScrollY)) {
								distanceY = -maxScrollY;
							}
							if (mTempCanvas != null) {
								mTempCanvas.translate(-distanceX, -distanceY);
							}
						}

					} else if (distanceX <= 0 && distanceY >= 0) {
						// Moving left and down: the left and bottom edges are checked, clamping by
						// r.left and by the view height minus r.bottom.
						LogManager.d(TAG, "onScroll():右上角移动");

						boolean isLeftBorder = false;
						boolean isBottomBorder = false;

						// 当前可视区域不能超越底部和左边的边界
						if (r.left <= 0) {
							LogManager.d(TAG, "onScroll():到达左边界");
							isLeftBorder = true;
						}

						if (r.bottom >= getHeight()) {
							LogManager.d(TAG, "onScroll():到达底部边界");
							isBottomBorder = true;
						}

						if (isLeftBorder && isBottomBorder) {
							// XXX不作处理
						} else if (isLeftBorder) {
							disallowInterceptTouchEventByViewParent();

							int maxScrollY = getHeight() - r.bottom;
							LogManager.d(TAG, "onScroll() max:" + maxScrollY + ","
									+ distanceY);
							if (Math.abs(Math.round(distanceY)) >= Math
									.abs(maxScrollY)) {
								distanceY = maxScrollY;
							}

							if (mTempCanvas != null) {
								mTempCanvas.translate(0, -distanceY);
							}
						} else if (isBottomBorder) {
							disallowInterceptTouchEventByViewParent();

							int maxScrollX = r.left;
							LogManager.d(TAG, "onScroll() left max:" + maxScrollX
									+ "," + distanceX);
							if (Math.abs(Math.round(distanceX)) >= Math
									.abs(maxScrollX)) {
								distanceX = -maxScrollX;
							}

							if (mTempCanvas != null) {
								mTempCanvas.translate(-distanceX, 0);
							}
						} else {
							LogManager.d(TAG, "没有达到左边界和顶部边界");

							disallowInterceptTouchEventByViewParent();

							int maxScrollX = r.left;
							LogManager.d(TAG, "onScroll() left max:" + maxScrollX
									+ "," + distanceX);
							if (Math.abs(Math.round(distanceX)) >= Math
									.abs(maxScrollX)) {
								distanceX = -maxScrollX;
							}
							int maxScrollY = getHeight() - r.bottom;
							LogManager
									.d(TAG, "onScroll() bottom max:" + maxScrollY
											+ "," + distanceY);
							if (Math.abs(Math.round(distanceY)) >= Math
									.abs(maxScrollY)) {
								distanceY = maxScrollY;
							}
							if (mTempCanvas != null) {
								mTempCanvas.translate(-distanceX, -distanceY);
							}
						}

					} else if (distanceX <= 0 && distanceY <= 0) {
						// Moving left and up: both limits come from r.left and r.top, and the
						// clamped distance is set to their negated values.
						LogManager.d(TAG, "onScroll():左下角移动");

						boolean isLeftBorder = false;
						boolean isTopBorder = false;

						// 当前可视区域不能超越顶部和左边的边界
						if (r.left <= 0) {
							isLeftBorder = true;
						}

						if (r.top <= 0) {
							isTopBorder = true;
						}

						if (isLeftBorder && isTopBorder) {
							// XXX不作处理
						} else if (isLeftBorder) {
							disallowInterceptTouchEventByViewParent();

							int maxScrollY = r.top;
							if (Math.abs(Math.round(distanceY)) >= Math
									.abs(maxScrollY)) {
								distanceY = -maxScrollY;
							}
							if (mTempCanvas != null) {
								mTempCanvas.translate(0, -distanceY);
							}

						} else if (isTopBorder) {
							disallowInterceptTouchEventByViewParent();

							int maxScrollX = r.left;
							if (Math.abs(Math.round(distanceX)) >= Math
									.abs(maxScrollX)) {
								distanceX = -maxScrollX;
							}
							if (mTempCanvas != null) {
								mTempCanvas.translate(-distanceX, 0);
							}
						} else {
							disallowInterceptTouchEventByViewParent();

							int maxScrollX = r.left;
							if (Math.abs(Math.round(distanceX)) >= Math
									.abs(maxScrollX)) {
								distanceX = -maxScrollX;
							}
							int maxScrollY = r.top;
							if (Math.abs(Math.round(distanceY)) >= Math
									.abs(maxScrollY)) {
								distanceY = -maxScrollY;
							}
							if (mTempCanvas != null) {
								mTempCanvas.translate(-distanceX, -distanceY);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 检查缩放边界
	 */
	synchronized public void checkScaleBounds() {
		// Run after a zoom-in ends. Each overflowing side is pushed back using the bounds read
		// once before any translate.
		Rect r = new Rect();
		if (mTempCanvas != null) {
			if (mTempCanvas.getClipBounds(r)) {

				// 检查是否溢出
				if (r.left < 0) {
					if (mTempCanvas != null) {
						// Translating by a negative r.left shifts the local clip right by the same
						// amount; e.g. r.left -15 gives translate(-15, 0) and a left edge of 0.
						mTempCanvas.translate(r.left, 0);
					}
				}

				if (r.top < 0) {
					if (mTempCanvas != null) {
						mTempCanvas.translate(0, r.top);
					}
				}

				if (r.right > getWidth()) {
					if (mTempCanvas != null) {
						// A positive shift equal to the overflow moves the local clip left until
						// its right edge meets the view width; the bottom check works the same
						// way.
						mTempCanvas.translate(r.right - getWidth(), 0);
					}
				}

				if (r.bottom > getHeight()) {
					if (mTempCanvas != null) {
						mTempCanvas.translate(0, r.bottom - getHeight());
					}
				}

			}
		}
	}

	/**
	 * @return the mCurrentState
	 */
	public int getmCurrentState() {
		return mCurrentState;
	}

	/**
	 * @param mCurrentState
	 *            the mCurrentState to set
	 */
	public void setmCurrentState(int mCurrentState) {

		LogManager.d(TAG, "channel:" + mChannel + " mCurrentState:"
				+ this.mCurrentState + " setmCurrentState(" + mCurrentState + ")");

		// Setting the same state again does nothing; a real change clears the frame, so a switch
		// to LOADING shows the loading text until a new frame arrives.
		if (mCurrentState != this.mCurrentState) {
			this.mCurrentState = mCurrentState;
			setBitmap(null, 0, 0);
		}

	}

	/**
	 * @param devName
	 */
	public void setDevName(String devName) {
		LogManager.d(TAG, "channel:" + mChannel + " setDevName(" + devName + ")");

		if (devName != null) {
			// e.g. channel 2 with name "A" gives " 3  A"; a null name keeps the current label but
			// still requests a redraw.
			mChannelLabelText = " " + (mChannel + 1) + "  " + devName;
		}
		postInvalidate();
	}

	/**
	 * @param isZoom
	 */
	public void setZoom(boolean isZoom) {
		this.isZoom = isZoom;
	}

	/**
	 * 回收用到的资源
	 */
	public void recycle() {
		// The offscreen bitmap is released outside the lock, since only the UI-thread draw pass
		// uses it.
		if (mTempBitmap != null) {
			mTempBitmap.recycle();
			mTempBitmap = null;
		}

		lock.lock();
		try {
			if (mBitmap != null) {
				mBitmap.recycle();
				mBitmap = null;
			}
		} finally {
			lock.unlock();
		}

		// With the canvas gone, onDraw rebuilds both the offscreen bitmap and its canvas if the
		// view draws again; mBitmap stays null until the next setBitmap.
		mTempCanvas = null;
	}

	/**
	 * 将边框设置为选中颜色（绿色）
	 */
	public void setSelectedFrameColor() {
		if (mFramePaint != null) {
			// This overwrites the paint color only; mFrameColor is untouched, which lets
			// restoreDefaultFrameColor put it back.
			mFramePaint.setColor(Color.GREEN);
		}
		postInvalidate();
	}

	/**
	 * 恢复默认边框颜色
	 */
	public void restoreDefaultFrameColor() {
		if (mFramePaint != null) {
			// Restores whatever mFrameColor holds now, including a value given through
			// setmFrameColor.
			mFramePaint.setColor(mFrameColor);
		}
		postInvalidate();
	}

	private class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {

		/* (non-Javadoc)
		 * @see android.view.GestureDetector.SimpleOnGestureListener#onDoubleTap(android.view.MotionEvent)
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {

			LogManager.d(TAG, "onDoubleTap()");

			// The callback gets the channel index, not a view reference; this same callback also
			// fires from onScaleEnd.
			if (mFrameDoubleTapListener != null) {
				mFrameDoubleTapListener.onVideoFrameDoubleTapListener(mChannel);
				Log.e("lake", "VideoView onDoubleTap" + "mChannel==" + mChannel);
				Log.e("lake", "VideoView onDoubleTap" + "mRecordingchennel==" + mRecordingchennel);

			}

			// Returns the base class result, so the return value does not show whether a listener
			// ran.
			return super.onDoubleTap(e);
		}

		/*
		 * (non-Javadoc)
		 * @see android.view.GestureDetector.SimpleOnGestureListener#onDown(android.view.MotionEvent)
		 */
		@Override
		public boolean onDown(MotionEvent e) {

			return super.onDown(e);
		}

		/*
		 * (non-Javadoc)
		 * @see android.view.GestureDetector.SimpleOnGestureListener#onFling(android.view.MotionEvent, android.view.MotionEvent, float, float)
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			LogManager.d(TAG, "onFling()");

			return super.onFling(e1, e2, velocityX, velocityY);
		}

		/*
		 * (non-Javadoc)
		 * @see android.view.GestureDetector.SimpleOnGestureListener#onScroll(android.view.MotionEvent, android.view.MotionEvent, float, float)
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			LogManager.d(TAG, "onScroll(" + distanceX + "," + distanceY + ")");
			// Panning and its clamping happen here on every scroll step, even while a pinch is in
			// progress.
			checkMoveBounds(distanceX, distanceY);

			return super.onScroll(e1, e2, distanceX, distanceY);
		}

	}

	private class MyOnScaleGestureListener implements
			ScaleGestureDetector.OnScaleGestureListener {

		/*
		 * (non-Javadoc)
		 * @see android.view.ScaleGestureDetector.OnScaleGestureListener#onScale(android.view.ScaleGestureDetector)
		 */
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			LogManager.d(TAG, "onScale()");

			// 根据目前的缩放比例，缩放放当前的bitmap

			float scale = detector.getScaleFactor();
			if (mTempCanvas != null) {
				// Each step scales about the view centre and multiplies the tracked size; e.g. a
				// 400-wide view after factors 1.5 and then 1.2 tracks 720.
				mTempCanvas.scale(detector.getScaleFactor(),
						detector.getScaleFactor(), mCenterX, mCenterY);
			}

			// Both tracked sizes use the same factor, so they keep the view's proportions.
			mScaleWidth *= scale;
			mScaleHeight *= scale;

			LogManager.d(TAG, "onScale(void)");
			return true;
		}

		/*
		 * (non-Javadoc)
		 * @see android.view.ScaleGestureDetector.OnScaleGestureListener#onScaleBegin(android.view.ScaleGestureDetector)
		 */
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Returning true below lets the detector go on sending onScale calls; the parent is
			// first told not to intercept, so the pinch stays with this view.
			LogManager.d(TAG, "onScaleBegin() ");

			// 告知Parent，不要拦截此View的TouchEvent
			disallowInterceptTouchEventByViewParent();

			LogManager.d(TAG, "onScaleBegin(void) ");

			return true;
		}

		/*
		 * (non-Javadoc)
		 * @see android.view.ScaleGestureDetector.OnScaleGestureListener#onScaleEnd(android.view.ScaleGestureDetector)
		 */
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			LogManager.d(TAG, "onScaleEnd()");
			// A pinch that ends at or below the view width counts as zooming out: the transform is
			// undone and, when zoom is enabled, the double-tap callback fires.
			if (mScaleWidth <= getWidth()) {

				// Reuses the double-tap callback so a pinch-in on a tile has the same effect as a
				// double tap on its channel.
				if (isZoom && mFrameDoubleTapListener != null) {// 恢复一个屏
					mFrameDoubleTapListener
							.onVideoFrameDoubleTapListener(mChannel);
					Log.e("lake", "VideoView onScaleEnd" + "mChannel==" + mChannel);
					Log.e("lake", "VideoView onScaleEnd" + "mRecordingchennel=="
							+ mRecordingchennel);

				}

				// 缩小到原始大小以下时恢复原始大小
				if (mTempCanvas != null) {
					// The inverse of the tracked zoom; e.g. a 400-wide view tracked at 320 gives
					// xScale 1.25, which brings the content back to view size.
					float xScale = getWidth() / mScaleWidth;
					float yScale = getHeight() / mScaleHeight;

					mTempCanvas.scale(xScale, yScale, mCenterX, mCenterY);

					Rect r = new Rect();
					mTempCanvas.getClipBounds(r);
					// Translating by the clip's left and top offsets the canvas by that amount, to
					// move the content back to the view origin.
					mTempCanvas.translate(r.left, r.top);
				}

				// Tracked size goes back to the view size, matching the restored scale, so
				// checkMoveBounds stops panning.
				mScaleWidth = getWidth();
				mScaleHeight = getHeight();

			} else {
				// 检测画布放大之后是否超出边界
				checkScaleBounds();
			}

			LogManager.d(TAG, "onScaleEnd(void)");
		}

	}

	/**
	 * @return
	 */
	public int getmCurrentOrientation() {
		return mCurrentOrientation;
	}

	/**
	 * @param mCurrentOrientation
	 */
	public void setmCurrentOrientation(int mCurrentOrientation) {
		// onMeasure uses this value to choose 5:4 or 16:9, but only a redraw is requested here, so
		// the new shape applies on the next measure pass.
		this.mCurrentOrientation = mCurrentOrientation;
		postInvalidate();
	}

}
