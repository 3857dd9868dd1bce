/*
 * Drives live preview of one DVR channel. An AVStream is wired to the caller's video and audio
 * callbacks, and an AudioTrack plays 8 kHz mono 16-bit PCM passed to writeVoiceData. The voice
 * methods act only after playVideo has built the AudioTrack, and stopVideo tears both down. The
 * mute flag persists across play and stop cycles and decides whether playback starts and whether
 * audio writes happen. Recording, capture, pause and stream switching are forwarded to the stream
 * or to the shared MyDvrNet.
 */
package com.symetia.videoview.biz;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.dvr.avstream.AVStream;
import com.dvr.avstream.AuTrack;
import com.dvr.avstream.AudioTrackInterface;
import com.dvr.avstream.RealPlayInterface;
import com.symetia.videoview.common.StreamType;
import com.symetia.ceibaii.utils.LogManager;

import java.util.Calendar;

public class PreviewBizImpl extends BaseBiz implements IPreviewBiz {
	private static final String TAG = "PreviewBizImpl";

	private static final int sampleRateInHz = 8000;// 设置音频采样率
	private static final int channelConfig = AudioFormat.CHANNEL_OUT_MONO;// 设置单声道声道
	private static final int audioFormat = AudioFormat.ENCODING_PCM_16BIT; // 音频数据格式:PCM
																			// 16Bit
	private static final int bufferSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);// 播放缓冲数据大小

	private RealPlayInterface mMyCallInterface;
	private AudioTrackInterface mMyAudioTrackInterface;
	private AudioTrack trackplayer;
	private AuTrack mAuTrack = new AuTrack();
	private AVStream mAvstream;
	private int mChannel;
	private boolean isRecording;
	/**
	 * Guards playVideo and stopVideo so that repeated calls to either one do nothing.
	 */
	private boolean isPlay;
	private StreamType mStreamType;
	private boolean mIsMute;

	public PreviewBizImpl(int channel, StreamType streamType, RealPlayInterface realPlayInterface, AudioTrackInterface audioTrackInterface) {
		mChannel = channel;
		mStreamType = streamType;
		mMyCallInterface = realPlayInterface;
		mMyAudioTrackInterface = audioTrackInterface;
		mAvstream = new AVStream();
	}

	@Override
	public void RecordingVideo(String dirPath) {
		LogManager.d(TAG, mChannel + " RecordingVideo()");
		Calendar calendar = Calendar.getInstance();
		// Builds a 14-digit timestamp of year, month, day, hour, minute and second; Calendar
		// months start at 0, hence the +1.
		String TimeTag = String.format("%04d%02d%02d%02d%02d%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
				calendar.get(Calendar.SECOND));
		// For channel 3 this gives "03.264", so the file name is the timestamp followed by the
		// two-digit channel.
		String fileSuffix = String.format("%02d.264", mChannel);
		// dirPath is concatenated directly, so it must already end with a path separator.
		String path = dirPath + TimeTag + fileSuffix;
		mAvstream.StartRecord(path);
	}

	@Override
	public void StopRecordingVideo() {
		LogManager.d(TAG, mChannel + " StopRecordingVideo()");
		mAvstream.StopRecord();
	}

	@Override
	public void playVideo() {
		LogManager.d(TAG, mChannel + " playVideo() mIsMute=" + mIsMute);
		if (!isPlay) {
			// The stream is opened and wired to both callbacks before it is registered with
			// MyDvrNet, and only then is the channel's live feed started with the current stream
			// type's code.
			mAvstream.GetHandle(mChannel);
			mAvstream.StartPlay();
			mAvstream.SetVideoInterface(mMyCallInterface);
			mAvstream.SetAudioInterface(mMyAudioTrackInterface);
			mDvrNet.SetAVStream(mChannel, mAvstream);
			mDvrNet.StartRealAv(mChannel, mStreamType.get());
			trackplayer = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, channelConfig, // 指定音频数据单通道
					audioFormat, bufferSize, AudioTrack.MODE_STREAM);

			// When muted, the track is created but not started; a later setMute(false) starts it.
			if (!mIsMute) {
				openVoice();
			}
			isPlay = true;

			LogManager.d(TAG, mChannel + " playVideo(void)" + " channel=" + mChannel);
		}
	}

	@Override
	public void stopVideo() {
		LogManager.d(TAG, mChannel + " stopVideo()" + " channel=" + mChannel);
		// The closed stream is replaced by a fresh one, so playVideo, RecordingVideo or getCapture
		// after this work on a new handle.
		if (isPlay) {
			isPlay = false;
			if (mDvrNet != null) {
				// The stream is detached from MyDvrNet and the live feed is stopped before the
				// stream itself is closed.
				mDvrNet.SetAVStream(mChannel, null);
				mDvrNet.StopRealAv(mChannel);
			}
			if (mAvstream != null) {
				mAvstream.SetVideoInterface(null);
				mAvstream.SetAudioInterface(null);
				mAvstream.StopPlay();
				mAvstream.CloseHandle();
				mAvstream = new AVStream();
			}

			if (trackplayer != null) {
				if ((trackplayer.getState() == AudioTrack.STATE_INITIALIZED)) {
					// After release the track no longer reports STATE_INITIALIZED, so openVoice,
					// closeVoice and writeVoiceData do nothing until playVideo builds a new one.
					trackplayer.release();
				}
			}
			LogManager.d(TAG, mChannel + " stopVideo(void)" + " channel=" + mChannel);
		}
	}

	@Override
	public void openVoice() {
		LogManager.d(TAG, mChannel + " openVoice()");
		if (null != trackplayer && (trackplayer.getState() == AudioTrack.STATE_INITIALIZED)) {
			trackplayer.play();
		}
	}

	@Override
	public void writeVoiceData(byte[] audioData, int length) {
		if (null != trackplayer && (trackplayer.getState() == AudioTrack.STATE_INITIALIZED)) {
			// While muted, incoming audio is discarded rather than buffered.
			if (!mIsMute) {
				trackplayer.write(audioData, 0, length);
			}
		}
	}

	@Override
	public void closeVoice() {
		LogManager.d(TAG, mChannel + " closeVoice()");
		if (null != trackplayer && (trackplayer.getState() == AudioTrack.STATE_INITIALIZED)) {
			trackplayer.stop();
		}
	}

	@Override
	public void setMute(boolean isMute) {
		LogManager.d(TAG, mChannel + " setMute(" + isMute + ")");
		mIsMute = isMute;
		if (mIsMute) {
			closeVoice();
		} else {
			openVoice();
		}
	}

	@Override
	public void setLight(int light) {

	}

	@Override
	public int getLight() {
		return 0;
	}

	@Override
	public void setColority(int colority) {

	}

	@Override
	public int getColotiry() {
		return 0;
	}

	@Override
	public void setSaturation(int saturation) {

	}

	@Override
	public int getSaturation() {
		return 0;
	}

	@Override
	public void setContrast(int contrast) {

	}

	@Override
	public int getContrast() {
		return 0;
	}

	@Override
	public void pause() {
		LogManager.d(TAG, mChannel + " pause()");
		mDvrNet.RealPlayControl(mChannel, mStreamType.get(), 2);
	}

	@Override
	public void switchStream(StreamType streamType) {
		LogManager.d(TAG, mChannel + " switchStream()");
		// When the requested type matches the current one, control code 1 is sent and the stored
		// type is kept. Otherwise the new type is stored first and code 3 is sent; for example,
		// switching from SUB to MAIN sends code 3 with value 1, and later pause and playVideo
		// calls then use MAIN.
		if (streamType == mStreamType) {
			mDvrNet.RealPlayControl(mChannel, streamType.get(), 1);
		} else {
			mStreamType = streamType;
			mDvrNet.RealPlayControl(mChannel, streamType.get(), 3);
		}
	}

	@Override
	public int getCapture(String fileFullPath) {
		LogManager.d(TAG, mChannel + " fileFullPath()");
		// Captures from whichever AVStream is current; after stopVideo this is a fresh stream that
		// has not been started.
		return mAvstream.Capture(fileFullPath);
	}

}
