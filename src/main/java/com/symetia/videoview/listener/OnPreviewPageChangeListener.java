/*
 * Restates the three ViewPager page-change callbacks under a preview-specific type, so preview
 * pages can take one listener of this type.
 */
package com.symetia.videoview.listener;

import android.support.v4.view.ViewPager;

public interface OnPreviewPageChangeListener extends ViewPager.OnPageChangeListener{

	@Override
	public void onPageScrollStateChanged(int state);

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels);

	@Override
	public void onPageSelected(int position);

}
