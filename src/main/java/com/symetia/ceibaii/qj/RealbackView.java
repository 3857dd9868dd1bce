/*
 * Displays raw RGB565 video frames with digital zoom and pan, plus a status border and a
 * serial-number label. A producer passes each frame to WriteIn, which copies it into a reusable
 * byte array wrapped by a ByteBuffer and schedules a redraw. draw then runs DeDraw, which fills a
 * Bitmap of the frame size from that buffer, fits and zooms it to the view through a Matrix built
 * from mScales and mTranslate, and finishes with DoPaint. ClearDraw drops the frame size and
 * bitmap, so later redraws show only the border and label.
 */
package com.symetia.ceibaii.qj;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.nio.ByteBuffer;

public class RealbackView extends ImageView{
    /**
     * Reused across redraws; DeDraw recreates it whenever the frame size changes, and ClearDraw
     * recycles it.
     */
    public Bitmap VideoBlt;
	/**
	 * Holds two bytes per pixel; it grows for larger frames but never shrinks, so it can be longer
	 * than the current frame.
	 */
	public byte[] mPixel;
	public ByteBuffer bytebuffer;
	
	private int mWidth = 0;
	private int mHeight = 0;
	private int mSerial =0;
	
	private boolean mbDrag = false;
	private boolean mbOsd = true;
	private boolean mbMax = false;
	private boolean mbFocus = false;
	
	private Paint mPaint;
	
	private float mScales = 1;//数字变焦参数
	private 	int mBkColor = 0xFF000000;
	/**
	 * Pan offset in view pixels, accumulated by SetDigitalTranslate; DeDraw divides it by the
	 * total scale to get the zoom pivot in bitmap pixels. An accepted zoom change or a reset sets
	 * it back to zero.
	 */
	private PointF mTranslate = new PointF(0,0);
	
	private static final String TAG = "VideoView";  

    public RealbackView(Context context,int nSerial) {  
        super(context);  
        mSerial = nSerial;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xffff0000);
        mPaint.setStyle(Paint.Style.STROKE);  
        mPaint.setStrokeWidth(1);  
        // Only this constructor sets the serial and the centred scale type; the XML constructor
        // leaves the serial at 0.
        setScaleType(ScaleType.CENTER);
    }
    
    
  
    public RealbackView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xffff0000);
        mPaint.setStyle(Paint.Style.STROKE);  
        mPaint.setStrokeWidth(1);  
    } 
    public void setBkColor(int nColor)
    {
    	mBkColor = nColor;
    }
    
    public void SetFocusState(boolean bFocus)
    {  
    	mbFocus = bFocus;
    	postInvalidate();
    }
    
    public void SetDragState(boolean bDrag)
    {
    	mbDrag = bDrag;
    	postInvalidate();
    }
  
    public void SetOsdState(boolean bOsd)
    {
    	mbOsd = bOsd;
    	postInvalidate();
    }  
     
    public void SetMax(boolean bMax)
    {
    	mbMax = bMax;
    	postInvalidate();
    }
    
    /**
     * Expects width*height*2 bytes, so a 320x240 frame needs 153600. Null data or a zero size
     * returns at once. System.arraycopy checks bounds before copying, so data shorter than that
     * leaves the previous pixels intact; the error is only logged, and a redraw is still posted.
     */
    public void WriteIn(byte[] data,int nWidth,int nHeight)
    {  
    	int nArraySize;
    	if((data == null) || (nWidth ==0) || (nHeight == 0 ))
		{
    		
    		Log.v(TAG, "nWidth = " + nWidth + "nHeight =" + nHeight);
			return ;
		}
    	nArraySize = nWidth*nHeight*2;
		if(mPixel == null)
		{
			mPixel = new byte [nArraySize];
			bytebuffer = ByteBuffer.wrap(mPixel);
		} 
		else if(mPixel.length < nArraySize)
		{
			mPixel = new byte [nArraySize];
			bytebuffer = ByteBuffer.wrap(mPixel);
		}
		
		// The size is stored before the empty-data check, so an empty array changes the size
		// DeDraw uses without posting a redraw.
		if(( mWidth != nWidth) || (mHeight != nHeight))
		{
			mWidth = nWidth;
			mHeight = nHeight;
		}
		if(data.length == 0)
		{
			return ;
		}
		try{
			System.arraycopy(data, 0, mPixel, 0, nArraySize);
		}catch(IndexOutOfBoundsException e){
			 Log.v(TAG, "nWidth = " + nWidth + "nHeight =" + nHeight);
			 Log.v(TAG, "data.length = " + data.length + "mPixel.length = " + mPixel.length);
		}
		
		postInvalidate();
    }
    
    /**
     * Returns after only the border and label while no frame size is known or no pixels have
     * arrived.
     */
    public void DeDraw(Canvas canvas)
    {
        if(mWidth == 0 || mHeight == 0)//没有视频的情况下
        {
        	DoPaint(canvas);
        	return ;
        }
        
        if(VideoBlt == null)
        {
			VideoBlt = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
        }
        else if((VideoBlt.getWidth()!=mWidth)||(VideoBlt.getHeight()!=mHeight))
        {
			VideoBlt = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
        }
        if(bytebuffer  == null)
        {
        	DoPaint(canvas);
        	return ;
        }
        if (VideoBlt != null)
		{
        	// copyPixelsFromBuffer advances the buffer position, so without the rewind the next
        	// redraw would start past the frame data.
        	bytebuffer.rewind();
        	VideoBlt.copyPixelsFromBuffer(bytebuffer);
		}
        
        Matrix matrix = new Matrix();
        PointF point = new PointF();
        
        if(mScales >= 0)
        {
        	// The fit scales leave a margin of two pixels for the border; a view 642 wide showing
        	// a 320-wide frame gives fx = 2.
        	float fx = (float)(this.getWidth() - 2) /mWidth;
        	float fy = (float)(this.getHeight() - 2)/mHeight;
        	
        	float DignitalscaleWidth = mScales * fx;
        	float DignitalscaleHeight = mScales * fy;
        	
        	float TranslateX = mTranslate.x/DignitalscaleWidth;
        	float TranslateY = mTranslate.y/DignitalscaleHeight;
        	
        	// the shift keeps the zoomed image centred; the pan, in bitmap pixels, is the pivot
        	if(DignitalscaleWidth > fx)
        	{
        		// With fx = 2 and mScales = 2 the total scale is 4, so a 320-wide video is drawn
        		// 1280 wide and shifted left by 320*(4-2)/2 = 320 into the 640 pixels of the view.
        		point.x = -(mWidth * (DignitalscaleWidth - fx))/2;
        		point.y = -(mHeight * (DignitalscaleHeight- fy))/2;
        	}
        	else
        	{
        		// Below zoom 1 the image is smaller than the view, so it is shifted right and down
        		// by half the free space: with fx = 2 and mScales = 0.5 the 320-wide frame is
        		// drawn 320 wide and moved 160 right. The branch is chosen by width alone.
        		point.x = (mWidth *(fx - DignitalscaleWidth))/2;
        		point.y = (mHeight *(fy - DignitalscaleHeight))/2;
        	}
        	
        	matrix.setScale(DignitalscaleWidth, DignitalscaleHeight, TranslateX, TranslateY);
        	matrix.postTranslate(point.x, point.y);
		}
        canvas.drawColor(mBkColor);
        if (VideoBlt != null) 
		{
        	canvas.drawBitmap(VideoBlt,matrix,null);
		}

        DoPaint(canvas);
    }
    
    /**
     * Multiplies the current zoom, so calls compound: 2, then a factor of 1.5, gives 3. A factor
     * that would make the zoom zero or negative is ignored, and an accepted one clears the pan. It
     * uses invalidate, so it belongs on the UI thread.
     */
    public void 	SetDigitalZoomIn(float scale)
    {
    	if(
    		(mScales*scale)>0
    		)
		{
			mScales*= scale;
			mTranslate.set(0, 0);
		}
    	invalidate();
    }
    
    public float GetDigitalScales()
    {
    	return mScales;
    }
    
    public void ResetDigitalScales()
    {
    	mScales = 1.0f;
    	mTranslate.set(0, 0);
    	invalidate();
    }
    
    /**
     * Offsets add up across calls and stay in view pixels until DeDraw converts them.
     */
    public void SetDigitalTranslate(float x,float y)
    {
    	if(mTranslate == null)
		{
			mTranslate = new PointF();
		}
    	mTranslate.offset(x, y); 
    	invalidate();
    }
    
    /**
     * Focus takes priority over drag: a focused view gets a green border, which is hidden when
     * maximised. Otherwise the border is red while dragging and grey otherwise. Each branch sets
     * the stroke style again because the label switches the shared paint to fill.
     */
    public void DoPaint(Canvas canvas)
    {
    	if(mbFocus)
        {//焦点状态
        	mPaint.setStyle(Paint.Style.STROKE);
        	mPaint.setColor(0xff00ff00);
        	Rect ImgRect =new Rect();
        	ImgRect.left = 1;
        	ImgRect.top = 1; 
        	ImgRect.right = this.getWidth();
        	ImgRect.bottom = this.getHeight();
        	
        	if (!mbMax)
        	{
        		canvas.drawRect(ImgRect, mPaint);
        	}
        	
        }
        else if(mbDrag)
        {
        	mPaint.setStyle(Paint.Style.STROKE); 
        	mPaint.setColor(0xffff0000);
        	Rect ImgRect =new Rect();
        	ImgRect.left = 1;
        	ImgRect.top = 1; 
        	ImgRect.right = this.getWidth();
        	ImgRect.bottom = this.getHeight();
        	canvas.drawRect(ImgRect, mPaint);
        }
        else
        {
        	mPaint.setStyle(Paint.Style.STROKE); 
        	mPaint.setColor(Color.rgb(72, 72, 72));
        	Rect ImgRect =new Rect();
        	ImgRect.left = 1;
        	ImgRect.top = 1; 
        	ImgRect.right = this.getWidth();
        	ImgRect.bottom = this.getHeight();
        	canvas.drawRect(ImgRect, mPaint);
        }
        
        if(mbOsd)
    	{
    		mPaint.setStyle(Paint.Style.FILL); 
        	mPaint.setColor(0xFFFFFFFF);
        	mPaint.setTextAlign(Paint.Align.LEFT);
            mPaint.setTextSize(16);  
            String s = Integer.toString(mSerial);
            // Draws the serial with its baseline at (16, 16) in white 16-pixel text.
            canvas.drawText(s, 16, 16, mPaint);
    	} 
    }
    
   
    @Override
	public void draw(Canvas canvas)
    {
		super.draw(canvas);
        DeDraw(canvas);
    }
    
    /**
     * A zero size makes the next DeDraw skip the frame; the pixel buffer is kept for WriteIn to
     * reuse.
     */
    public void ClearDraw()
    {
    	mWidth = 0;
        mHeight = 0;
        if (VideoBlt != null) 
		{
        	VideoBlt.recycle();
        	VideoBlt = null;
		}
        postInvalidate();
    }

    
}
