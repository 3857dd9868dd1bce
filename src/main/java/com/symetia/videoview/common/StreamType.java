/*
 * Maps each stream type to the integer code passed to MyDvrNet calls.
 */
package com.symetia.videoview.common;

/**
 * 码流类型
 */
public enum StreamType {
	SUB_STREAM_TYPE(0), MAIN_STREAM_TYPE(1), PHONE_STREAM_TYPE(2);

	private int type;

	StreamType(int type) {
		this.type = type;
	}

	public int get() {
		return type;
	}
}
