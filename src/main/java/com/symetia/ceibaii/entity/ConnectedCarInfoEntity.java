/*
 * Plain holder for the vehicle currently connected: its id, name, and channel bit masks. No method
 * checks that the masks fit within channelCount.
 */
package com.symetia.ceibaii.entity;

/**
 * @Name: ConnectedCarInfoEntity
 * @Description: 当前连接的车辆
 */
public class ConnectedCarInfoEntity {

	/** 车辆id */
	private String id;
	/** 车辆名称(车牌) */
	private String name;
	/** 打开的通道，按位表示，第i位为通道i */
	private int channel;
	/** 通道数 */
	private int channelCount;
	/** 可见通道，按位表示 */
	private int visibleChannels;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * For example, a value of 5 (binary 101) marks channels 0 and 2 as open, following the
	 * bit-per-channel rule on the field.
	 */
	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public int getChannelCount() {
		return channelCount;
	}

	public void setChannelCount(int channelCount) {
		this.channelCount = channelCount;
	}

	public int getVisibleChannels() {
		return visibleChannels;
	}

	public void setVisibleChannels(int visibleChannels) {
		this.visibleChannels = visibleChannels;
	}

	@Override
	public String toString() {
		return "ConnectedCarInfoEntity [id=" + id + ", name=" + name
				+ ", channel=" + channel + ", channelCount=" + channelCount
				+ ", visibleChannels=" + visibleChannels + "]";
	}

}
