// Stand-in for the DVR SDK's com.dvr.avstream.FilePlaybackInterface: file playback events from the stand-in
// AVStream: nType 1 (nValues = length in seconds), 2 (a frame, nValues = its position in seconds), 3 (end).
package com.dvr.avstream;

public interface FilePlaybackInterface {
	void FilePlaybackCallback(int nChannel, byte[] data, int width, int height, int nType, int nValues);
}
