package com.symetia.videoview.biz;

import com.symetia.videoview.common.StreamType;

/**
 * Operations for live preview of one channel. Image adjustment getters and setters may be no-ops
 * in an implementation.
 */
public interface IPreviewBiz extends IBaseBiz {

	/**
	 * 开启预览
	 */
	void playVideo();

	/**
	 * 关闭预览
	 */
	void stopVideo();

	/**
	 * 打开声音
	 */
	void openVoice();

	/**
	 * 写取音频数据并播放
	 * 
	 * @param audioData
	 * @param length
	 */
	void writeVoiceData(byte[] audioData, int length);

	/**
	 * 关闭声音
	 */
	void closeVoice();

	/**
	 * 设置声音状态 isMute 是否禁音
	 * 
	 * @param isMute
	 */
	public void setMute(boolean isMute);

	/**
	 * 设置亮度
	 * 
	 * @param light
	 */
	void setLight(int light);

	/**
	 * 获取亮度
	 */
	int getLight();

	/**
	 * 设置色度
	 * 
	 * @param colority
	 */
	void setColority(int colority);

	/**
	 * 获取色度
	 */
	int getColotiry();

	/**
	 * 设置饱和度
	 * 
	 * @param saturation
	 */
	void setSaturation(int saturation);

	/**
	 * 获取饱和度
	 */
	int getSaturation();

	/**
	 * 设置对比度
	 * 
	 * @param contrast
	 */
	void setContrast(int contrast);

	/**
	 * 获取对比度
	 */
	int getContrast();

	/**
	 * 录像
	 * 
	 * @param dirPath
	 */
	void RecordingVideo(String dirPath);

	/**
	 * 停止录像
	 */
	void StopRecordingVideo();

	/**
	 * 暂停视频流量
	 */
	void pause();

	/**
	 * 切换码流
	 * 
	 * @param streamType
	 *            0-子码流 1-主码流
	 */
	void switchStream(StreamType streamType);

	/**
	 * 拍照
	 * 
	 * @return
	 */
	int getCapture(String path);
}
