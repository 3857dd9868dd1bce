package com.symetia.videoview.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.symetia.ceibaii.utils.LogManager;

public class VideoViewPager extends ViewPager {
    private static String TAG = "VideoViewPager";


    public VideoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        LogManager.d(TAG, "VideoViewPager()");
    }

    public VideoViewPager(Context context) {
        super(context);
    }


    // an IllegalArgumentException from ViewPager is swallowed and the event treated as not intercepted
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        LogManager.d(TAG, "onInterceptTouchEvent()");
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    // an IllegalArgumentException from ViewPager is swallowed and the event treated as not handled
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        LogManager.d(TAG, "onTouchEvent() ");
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }


}
