/*
 * Holds a device's name, channel count, channel selections and frame type, and carries them
 * between Android components as a Parcelable. writeToParcel and the private Parcel constructor
 * must handle the fields in the same order: devName, channelCount, showChannel, curChannel,
 * frameType. recordingchannel is not written to the parcel, so an Account rebuilt from a parcel
 * has it set to 0 until setRecordingchannel is called.
 */
package com.symetia.videoview.common;

import android.os.Parcel;
import android.os.Parcelable;

public class Account implements Parcelable {
	private String devName;
	private int channelCount;
	private int showChannel;
	private int curChannel;
	private int recordingchannel;
	private int frameType;

	public Account(String devName, int channelCount, int showChannel, int curChannel, int frameType) {
		super();
		this.devName = devName;
		this.channelCount = channelCount;
		this.showChannel = showChannel;
		this.curChannel = curChannel;
		this.frameType = frameType;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one method requires
	 * the same change in the other.
	 */
	private Account(Parcel in) {
		devName = in.readString();
		channelCount = in.readInt();
		showChannel = in.readInt();
		curChannel = in.readInt();
		frameType = in.readInt();
	}

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(devName);
		dest.writeInt(channelCount);
		dest.writeInt(showChannel);
		dest.writeInt(curChannel);
		dest.writeInt(frameType);
	}

	/**
	 * Android uses this to rebuild Account objects and arrays of them from a Parcel.
	 */
	public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {
		@Override
		public Account createFromParcel(Parcel in) {
			return new Account(in);
		}

		@Override
		public Account[] newArray(int size) {
			return new Account[size];
		}
	};

	public int getRecordingchannel() {
		return recordingchannel;
	}

	public void setRecordingchannel(int recordingchannel) {
		this.recordingchannel = recordingchannel;
	}

	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public int getChannelCount() {
		return channelCount;
	}

	public void setChannelCount(int channelCount) {
		this.channelCount = channelCount;
	}

	public int getShowChannel() {
		return showChannel;
	}

	public void setShowChannel(int showChannel) {
		this.showChannel = showChannel;
	}

	public int getCurChannel() {
		return curChannel;
	}

	public void setCurChannel(int curChannel) {
		this.curChannel = curChannel;
	}

	public int getFrameType() {
		return frameType;
	}

	public void setFrameType(int frameType) {
		this.frameType = frameType;
	}

}
