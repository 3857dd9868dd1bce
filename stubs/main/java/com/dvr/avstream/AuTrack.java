// Stand-in for the DVR SDK's com.dvr.avstream.AuTrack: the audio sink of file playback, playing the channel chosen by
// SwitchChannels while mPlayer plays. There is no sound device here, so the audio it is given is dropped.
package com.dvr.avstream;

public class AuTrack implements AudioTrackInterface {
	public Player mPlayer = new Player();
	private volatile int mChannel;

	public void SwitchChannels(int nChannel) {
		mChannel = nChannel;
	}

	@Override
	public void InputAudioData(int nChannel, byte[] pData, int nSize) {
		if (nChannel != mChannel || !mPlayer.mPlaying) {
			return;
		}
		// no sound device: the samples end here
	}

	public static class Player {
		private volatile boolean mPlaying;

		public void play() {
			mPlaying = true;
		}

		public void Stop() {
			mPlaying = false;
		}
	}
}
