/*
 * Defines a callback that takes a channel value together with the new frame layout type.
 */
package com.symetia.videoview.listener;

import com.symetia.videoview.common.VideoFrameType;

public interface OnVideoFrameChangedListener {
    void onVideoFrameChangedListener(int showchannel,VideoFrameType videoFrameType);
}
