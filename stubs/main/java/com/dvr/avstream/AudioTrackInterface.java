// Stand-in for the DVR SDK's com.dvr.avstream.AudioTrackInterface: receives a channel's audio, 8 kHz mono PCM16.
package com.dvr.avstream;

public interface AudioTrackInterface {
	void InputAudioData(int nChannel, byte[] pData, int nSize);
}
