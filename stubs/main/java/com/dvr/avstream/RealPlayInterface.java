// Stand-in for the DVR SDK's com.dvr.avstream.RealPlayInterface: receives the live RGB565 frames of a channel
// (w * h * 2 bytes, little-endian pixels) from the stand-in AVStream.
package com.dvr.avstream;

public interface RealPlayInterface {
	void RealPlayRGBFrame(int nChannel, byte[] pBuffer, int nWidth, int nHeight, int nType);
}
