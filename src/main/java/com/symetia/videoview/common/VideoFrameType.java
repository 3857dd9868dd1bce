/*
 * Pairs single and group frame types with integer codes via get().
 */
package com.symetia.videoview.common;

/**
 * 视频帧类型
 */
public enum VideoFrameType {
	SINGLE(0), GROUP(1);

	private int value;

	VideoFrameType(int value) {
		this.value = value;
	}

	public int get() {
		return value;
	}
}
