/*
 * Forwards a MotionEvent to a listener, which returns a boolean result.
 */
package com.symetia.ceibaii.callback;

import android.view.MotionEvent;

public interface TouchEventListener {
	/**
	 * 触碰事件监听
	 */
	public boolean onTouchEvent(MotionEvent event);
}
