// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap: keeps the overlays (markers, lines) and the camera
// (MapStatus) the code sets and has its TextureMapView draw them, positions projected from the camera (Web Mercator,
// 256 dp tiles); a bounds update centres on the box and picks the zoom that fits it once the view has a size. Taps on
// a marker go to the marker click listener. Overlays may be added and changed from any thread.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {
	private static final float MIN_ZOOM = 3f;
	private static final float MAX_ZOOM = 21f;

	private final TextureMapView mView;
	private final List<Overlay> mOverlays = new CopyOnWriteArrayList<Overlay>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private volatile LatLng mTarget = new LatLng(0, 0);
	private volatile float mZoom = MIN_ZOOM;
	private volatile LatLngBounds mFit;
	private volatile OnMarkerClickListener mMarkerClickListener;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	BaiduMap(TextureMapView view) {
		mView = view;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay(this);
		for (Overlay o : mOverlays) {
			if (o.mRemoved) {
				mOverlays.remove(o);
			}
		}
		mOverlays.add(overlay);
		redraw();
		return overlay;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.mBounds != null) {
			LatLngBounds b = update.mBounds;
			if (b.northeast != null) {
				mTarget = new LatLng((b.northeast.latitude + b.southwest.latitude) / 2,
						(b.northeast.longitude + b.southwest.longitude) / 2);
				mFit = b;
			}
		} else if (update.mStatus != null) {
			if (update.mStatus.target != null) {
				mTarget = update.mStatus.target;
			}
			if (!Float.isNaN(update.mStatus.zoom)) {
				mZoom = clamp(update.mStatus.zoom);
				mFit = null;
			}
		}
		redraw();
	}

	public void animateMapStatus(MapStatusUpdate update) {
		// Applies the update at once, as setMapStatus does. The Baidu SDK instead animates the
		// camera to the new status.
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		fit();
		return new MapStatus(mTarget, mZoom);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	void redraw() {
		mView.postInvalidate();
	}

	private static float clamp(float zoom) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}

	private double tile() {
		return 256 * mView.getResources().getDisplayMetrics().density;
	}

	private void fit() {
		LatLngBounds b = mFit;
		int w = mView.getWidth(), h = mView.getHeight();
		if (b == null || w <= 0 || h <= 0) {
			return;
		}
		double dx = Math.max(1e-12, worldX(b.northeast.longitude) - worldX(b.southwest.longitude));
		double dy = Math.max(1e-12, worldY(b.southwest.latitude) - worldY(b.northeast.latitude));
		double scale = Math.min(w * 0.8 / (dx * tile()), h * 0.8 / (dy * tile()));
		mZoom = clamp((float) (Math.log(scale) / Math.log(2)));
		mFit = null;
	}

	private PointF toScreen(LatLng p) {
		double scale = tile() * Math.pow(2, mZoom);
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
		PointF p = toScreen(marker.mPosition);
		Bitmap icon = marker.mIcon;
		float w = icon != null ? icon.getWidth() : 20 * mView.getResources().getDisplayMetrics().density;
		float h = icon != null ? icon.getHeight() : w;
		return new RectF(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
	}

	private List<Marker> markers() {
		List<Marker> markers = new ArrayList<Marker>();
		for (Overlay o : mOverlays) {
			if (o instanceof Marker && !o.mRemoved && o.mVisible && ((Marker) o).mPosition != null) {
				markers.add((Marker) o);
			}
		}
		Collections.sort(markers, new Comparator<Marker>() {
			@Override
			public int compare(Marker a, Marker b) {
				return a.mZIndex - b.mZIndex;
			}
		});
		return markers;
	}

	/**
	 * Draws only the line and marker overlays on an empty canvas, with no map tiles, unlike the
	 * Baidu SDK's map view.
	 */
	void draw(Canvas canvas) {
		fit();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		for (Overlay o : mOverlays) {
			if (o instanceof Marker || o.mRemoved || !o.mVisible || o.mPoints == null || o.mPoints.isEmpty()) {
				continue;
			}
			Path path = new Path();
			for (int i = 0; i < o.mPoints.size(); i++) {
				PointF p = toScreen(o.mPoints.get(i));
				if (i == 0) {
					path.moveTo(p.x, p.y);
				} else {
					path.lineTo(p.x, p.y);
				}
			}
			mPaint.setStrokeWidth(o.mWidth);
			mPaint.setColor(o.mColor);
			canvas.drawPath(path, mPaint);
		}
		mPaint.setStyle(Paint.Style.FILL);
		for (Marker marker : markers()) {
			RectF r = bounds(marker);
			Bitmap icon = marker.mIcon;
			if (icon != null) {
				canvas.drawBitmap(icon, r.left, r.top, null);
			} else {
				mPaint.setColor(0xFFE53935);
				canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 2, mPaint);
			}
		}
	}

	/**
	 * A tap at (x, y) in the view: the topmost marker there is clicked.
	 */
	void onTap(float x, float y) {
		Marker hit = null;
		for (Marker marker : markers()) {
			if (bounds(marker).contains(x, y)) {
				hit = marker;
			}
		}
		OnMarkerClickListener listener = mMarkerClickListener;
		if (hit != null && listener != null) {
			listener.onMarkerClick(hit);
		}
	}
}
