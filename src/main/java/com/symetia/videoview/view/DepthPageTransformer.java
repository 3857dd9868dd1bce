package com.symetia.videoview.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transition: the page leaving to the left slides away as usual, while the page coming
 * from the right fades in and grows from MIN_SCALE, as if it rose from below.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View view, float position) {
		int pageWidth = view.getWidth();

		if (position < -1) {
			// Off screen to the left.
			view.setAlpha(0);
		} else if (position <= 0) {
			// Moving to the left: the default slide.
			view.setAlpha(1);
			// Reset every property the right-hand branch changes, since a page can come back here
			// after being scaled or faded.
			view.setTranslationX(0);
			view.setScaleX(1);
			view.setScaleY(1);
		} else if (position <= 1) {
			// Moving in from the right: fade, and cancel the slide so the page stays in place.
			view.setAlpha(1 - position);
			// Offsets the pager's own slide. At position 0.5 on a 400 px page this is -200 px, so
			// the page stays put.
			view.setTranslationX(pageWidth * -position);
			// Runs from 0.75 at position 1 to 1 at position 0; at 0.5 it is 0.875.
			float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);
		} else {
			// Off screen to the right.
			view.setAlpha(0);
		}
	}
}
