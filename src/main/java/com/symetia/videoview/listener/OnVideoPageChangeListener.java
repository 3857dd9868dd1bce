/*
 * Defines a callback that takes the frame layout type and the selected page number.
 */
package com.symetia.videoview.listener;

import com.symetia.videoview.common.VideoFrameType;

public interface OnVideoPageChangeListener {
	public void onVideoPageChangeListener(VideoFrameType videoFrameType, int page);
}
