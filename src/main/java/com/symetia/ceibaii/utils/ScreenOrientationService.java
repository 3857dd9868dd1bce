/*
 * Forces the screen orientation by placing an invisible system overlay view whose layout
 * parameters carry the wanted orientation. ScreenOrientationUtil starts it with an "orientation"
 * extra. Each start adds one view and then stops the service.
 */
package com.symetia.ceibaii.utils;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class ScreenOrientationService extends Service {
	public class CustomLayout extends WindowManager.LayoutParams {
		public CustomLayout(int orientation) {
			// The view is zero by zero and not focusable, so it takes no space and no input.
			super(0, 0,
				  WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
				  WindowManager.LayoutParams.FLAG_FULLSCREEN |
				  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				  PixelFormat.RGBX_8888);
			this.gravity = (Gravity.NO_GRAVITY | Gravity.TOP);
			// The window manager applies this value while the overlay view is attached.
			this.screenOrientation = orientation;
		}
	}
	public class LocalBinder extends Binder {
	}
	private final IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() { super.onCreate(); }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) { 
		
		WindowManager mWindow = (WindowManager) this.getSystemService(WINDOW_SERVICE);
		// The key must match the one ScreenOrientationUtil writes; without the extra the value is
		// 0.
		int ori = intent.getIntExtra("orientation", 0);
		CustomLayout customLayout = new CustomLayout(ori);
		mWindow.addView(new View(this), customLayout);
		// The service ends straight after adding the view, and START_NOT_STICKY keeps the system
		// from restarting it.
		stopSelf();
		return START_NOT_STICKY;
	}
}
