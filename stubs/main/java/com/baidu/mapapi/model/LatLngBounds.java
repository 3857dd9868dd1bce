// Stand-in for the Baidu map SDK's com.baidu.mapapi.model.LatLngBounds: the box around the positions a Builder was
// given (both corners null when it was given none).
package com.baidu.mapapi.model;

public class LatLngBounds {
	public final LatLng northeast;
	public final LatLng southwest;

	private LatLngBounds(LatLng northeast, LatLng southwest) {
		this.northeast = northeast;
		this.southwest = southwest;
	}

	public static class Builder {
		private double mNorth = -90, mSouth = 90, mEast = -180, mWest = 180;
		private boolean mEmpty = true;

		public Builder include(LatLng point) {
			mNorth = Math.max(mNorth, point.latitude);
			mSouth = Math.min(mSouth, point.latitude);
			mEast = Math.max(mEast, point.longitude);
			mWest = Math.min(mWest, point.longitude);
			mEmpty = false;
			return this;
		}

		public LatLngBounds build() {
			if (mEmpty) {
				return new LatLngBounds(null, null);
			}
			return new LatLngBounds(new LatLng(mNorth, mEast), new LatLng(mSouth, mWest));
		}
	}
}
