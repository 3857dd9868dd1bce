// Stand-in for the Google map SDK's com.google.android.gms.maps.GoogleMap (the real one needs Google Play services on
// the device): keeps the markers and the camera the code sets and has its MapView draw them, positions projected
// from the camera (Web Mercator, 256 dp tiles); a tap on a marker goes to the marker click listener, and when there is
// none or it returns false the camera centres on the marker and its info window (title) shows.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike the SDK's map, which throws when called off the main thread, this one takes calls from
 * any thread and redraws through postInvalidate.
 */
public class GoogleMap {
	private static final float MIN_ZOOM = 2f;
	private static final float MAX_ZOOM = 21f;

	private final MapView mView;
	private final List<Marker> mMarkers = new CopyOnWriteArrayList<Marker>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private volatile LatLng mTarget = new LatLng(0, 0);
	private volatile float mZoom = MIN_ZOOM;
	private volatile OnMarkerClickListener mMarkerClickListener;
	private final Runnable mRedraw = new Runnable() {
		@Override
		public void run() {
			mView.postInvalidate();
		}
	};

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	GoogleMap(MapView view) {
		mView = view;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, mRedraw);
		for (Marker m : mMarkers) {
			if (m.isRemoved()) {
				mMarkers.remove(m);
			}
		}
		mMarkers.add(marker);
		mRedraw.run();
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		mTarget = update.mTarget;
		if (!Float.isNaN(update.mZoom)) {
			mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.mZoom));
		}
		mRedraw.run();
	}

	public CameraPosition getCameraPosition() {
		return CameraPosition.fromLatLngZoom(mTarget, mZoom);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	private PointF toScreen(LatLng p) {
		double scale = 256 * mView.getResources().getDisplayMetrics().density * Math.pow(2, mZoom);
		LatLng c = mTarget;
		return new PointF((float) (mView.getWidth() / 2.0 + (worldX(p.longitude) - worldX(c.longitude)) * scale),
				(float) (mView.getHeight() / 2.0 + (worldY(p.latitude) - worldY(c.latitude)) * scale));
	}

	private static double worldX(double longitude) {
		return (longitude + 180) / 360;
	}

	private static double worldY(double latitude) {
		double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	/**
	 * Where the marker is drawn: its icon stands with its bottom centre on the position.
	 */
	private RectF bounds(Marker marker) {
		PointF p = toScreen(marker.getPosition());
		Bitmap icon = marker.getIcon();
		float w = icon != null ? icon.getWidth() : 20 * mView.getResources().getDisplayMetrics().density;
		float h = icon != null ? icon.getHeight() : w;
		return new RectF(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
	}

	void draw(Canvas canvas) {
		for (Marker marker : mMarkers) {
			if (marker.isRemoved() || marker.getPosition() == null) {
				continue;
			}
			RectF r = bounds(marker);
			Bitmap icon = marker.getIcon();
			if (icon != null) {
				canvas.drawBitmap(icon, r.left, r.top, null);
			} else {
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(0xFFE53935);
				canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 2, mPaint);
			}
			if (marker.isInfoWindowShown() && marker.getTitle() != null) {
				// Title and snippet share one line here; the SDK's default info window puts the
				// snippet on a line below the title.
				String text = marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + " " + marker.getSnippet();
				mPaint.setTextSize(14 * mView.getResources().getDisplayMetrics().density);
				float tw = mPaint.measureText(text);
				float th = mPaint.getTextSize();
				RectF box = new RectF(r.centerX() - tw / 2 - th / 2, r.top - th * 2, r.centerX() + tw / 2 + th / 2, r.top);
				mPaint.setColor(0xFFFFFFFF);
				canvas.drawRect(box, mPaint);
				mPaint.setColor(0xFF000000);
				canvas.drawText(text, box.left + th / 2, box.bottom - th * 0.6f, mPaint);
			}
		}
	}

	/**
	 * A tap at (x, y) in the view: the topmost marker there is clicked.
	 */
	void onTap(float x, float y) {
		Marker hit = null;
		for (Marker marker : mMarkers) {
			if (!marker.isRemoved() && marker.getPosition() != null && bounds(marker).contains(x, y)) {
				hit = marker;
			}
		}
		OnMarkerClickListener listener = mMarkerClickListener;
		if (hit != null && listener != null && listener.onMarkerClick(hit)) {
			return;
		}
		for (Marker marker : mMarkers) {
			if (marker != hit && marker.isInfoWindowShown()) {
				marker.hideInfoWindow();
			}
		}
		if (hit != null) {
			moveCamera(CameraUpdateFactory.newLatLng(hit.getPosition()));
			hit.showInfoWindow();
		}
	}
}
