/*
 * Contract for a page indicator that is bound to a ViewPager and receives its scroll-state, scroll
 * and page-selection callbacks.
 */
package com.symetia.videoview.view;

import android.support.v4.view.ViewPager;

public interface IndicatorViewPager {
    public void setIndicatorViewPager(ViewPager indicatorViewPager);
    void onPageScrollStateChanged(int state);
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
    void onPageSelected(int position);
}
