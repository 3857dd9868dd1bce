// Stand-in for the DVR SDK's com.dvr.avstream.AVStream (a device's decoder library).
// Live: the stand-in DvrNet hands each frame of a channel to InputRealFrame; while playing, the stream passes it to its
// RealPlayInterface and the audio to its AudioTrackInterface, writes it to the file given to StartRecord, and keeps it
// for Capture (a JPEG of the current frame).
// File playback: AVOpenFileDecoder opens a file that StartRecord wrote and AVStartFilePlay plays it on its own thread
// through the FilePlaybackInterface: type 1 with the length in seconds, type 2 with each frame and its position in
// seconds, type 3 at the end; with pause, speed, seek (percent), mute and AVCaptureImage.
// Record file: int magic "DVRS", int width, int height, int frames per second, then per frame an int length and the
// frame's RGB565 bytes deflated.
package com.dvr.avstream;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class AVStream {
	private static final int MAGIC = 0x44565253;
	private static final int FPS = 10;
	private static final AtomicInteger sNextHandle = new AtomicInteger(1);

	private int mChannel;
	private volatile boolean mPlaying;
	private volatile RealPlayInterface mVideo;
	private volatile AudioTrackInterface mAudio;
	private volatile FilePlaybackInterface mFile;
	private volatile byte[] mFrame;
	private volatile int mWidth, mHeight;

	private final Object mRecordLock = new Object();
	private DataOutputStream mRecord;
	private boolean mRecordHeader;
	private byte[] mPackedFrom, mPacked;

	private final Map<Integer, FileDecoder> mDecoders = new ConcurrentHashMap<Integer, FileDecoder>();

	public int GetHandle(int nChannel) {
		mChannel = nChannel;
		return 0;
	}

	public void StartPlay() {
		mPlaying = true;
	}

	public void StopPlay() {
		mPlaying = false;
	}

	public void CloseHandle() {
		mPlaying = false;
		StopRecord();
	}

	public void SetVideoInterface(RealPlayInterface videoInterface) {
		mVideo = videoInterface;
	}

	public void SetAudioInterface(AudioTrackInterface audioInterface) {
		mAudio = audioInterface;
	}

	public void SetFilePlaybackInterface(FilePlaybackInterface fileInterface) {
		mFile = fileInterface;
	}

	/**
	 * Called by the stand-in DvrNet for each frame of this stream's channel (RGB565, w * h * 2 bytes) with its audio.
	 */
	public void InputRealFrame(byte[] pRGB, int nWidth, int nHeight, byte[] pPcm) {
		mWidth = nWidth;
		mHeight = nHeight;
		mFrame = pRGB;
		synchronized (mRecordLock) {
			if (mRecord != null) {
				try {
					if (!mRecordHeader) {
						mRecord.writeInt(MAGIC);
						mRecord.writeInt(nWidth);
						mRecord.writeInt(nHeight);
						mRecord.writeInt(FPS);
						mRecordHeader = true;
					}
					// the same frame given again is written again without packing it anew
					if (pRGB != mPackedFrom) {
						mPacked = deflate(pRGB);
						mPackedFrom = pRGB;
					}
					mRecord.writeInt(mPacked.length);
					mRecord.write(mPacked);
				} catch (IOException e) {
					closeRecord();
				}
			}
		}
		if (!mPlaying) {
			return;
		}
		RealPlayInterface video = mVideo;
		if (video != null) {
			video.RealPlayRGBFrame(mChannel, pRGB, nWidth, nHeight, 0);
		}
		AudioTrackInterface audio = mAudio;
		if (audio != null && pPcm != null) {
			audio.InputAudioData(mChannel, pPcm, pPcm.length);
		}
	}

	public int StartRecord(String path) {
		synchronized (mRecordLock) {
			closeRecord();
			try {
				File file = new File(path);
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				mRecord = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
				mRecordHeader = false;
				return 0;
			} catch (IOException e) {
				return -1;
			}
		}
	}

	public void StopRecord() {
		synchronized (mRecordLock) {
			closeRecord();
		}
	}

	private void closeRecord() {
		if (mRecord != null) {
			try {
				mRecord.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mRecord = null;
		}
		mPackedFrom = null;
		mPacked = null;
	}

	/**
	 * Writes a JPEG of the current frame; 0 on success, -1 when no frame came yet or the file cannot be written.
	 */
	public int Capture(String path) {
		return saveJpeg(mFrame, mWidth, mHeight, path);
	}

	public int AVOpenFileDecoder(byte[] fileName) {
		try {
			FileDecoder decoder = new FileDecoder(new String(fileName));
			int handle = sNextHandle.getAndIncrement();
			mDecoders.put(handle, decoder);
			return handle;
		} catch (IOException e) {
			return 0;
		}
	}

	public void AVStartFilePlay(int handle) {
		FileDecoder decoder = mDecoders.get(handle);
		if (decoder != null && decoder.mThread == null) {
			decoder.mThread = new Thread(decoder, "AVFilePlay #" + handle);
			decoder.mThread.setDaemon(true);
			decoder.mThread.start();
		}
	}

	public void AVStopFilePlay(int handle) {
		FileDecoder decoder = mDecoders.get(handle);
		if (decoder != null) {
			decoder.stop();
		}
	}

	public void AVCloseFileDecoder(int handle) {
		FileDecoder decoder = mDecoders.remove(handle);
		if (decoder != null) {
			decoder.stop();
		}
	}

	public void AVCloseDecoder(int handle) {
		AVCloseFileDecoder(handle);
	}

	/**
	 * 1 is normal speed, 2 twice as fast, -2 half as fast.
	 */
	public void AVFileSetSpeed(int handle, int speed) {
		FileDecoder decoder = mDecoders.get(handle);
		if (decoder != null && speed != 0) {
			decoder.mSpeed = speed;
		}
	}

	public void AVFileSetMute(int handle, int mute) {
		FileDecoder decoder = mDecoders.get(handle);
		if (decoder != null) {
			decoder.mMute = mute != 0;
		}
	}

	public void AVFilePause(int handle, int pause) {
		FileDecoder decoder = mDecoders.get(handle);
		if (decoder != null) {
			decoder.mPause = pause != 0;
		}
	}

	public void AVFileSeekPos(int handle, int percent) {
		FileDecoder decoder = mDecoders.get(handle);
		if (decoder != null) {
			int count = decoder.mOffsets.size();
			decoder.mSeek.set(Math.max(0, Math.min(count - 1, count * percent / 100)));
		}
	}

	public int AVCaptureImage(int handle, byte[] path) {
		FileDecoder decoder = mDecoders.get(handle);
		if (decoder == null) {
			return -1;
		}
		return saveJpeg(decoder.mFrame, decoder.mWidth, decoder.mHeight, new String(path));
	}

	private class FileDecoder implements Runnable {
		final String mPath;
		final int mWidth, mHeight, mFps;
		final List<Long> mOffsets = new ArrayList<Long>();
		final AtomicInteger mSeek = new AtomicInteger(-1);
		volatile int mSpeed = 1;
		volatile boolean mPause, mMute, mStop;
		volatile byte[] mFrame;
		Thread mThread;

		FileDecoder(String path) throws IOException {
			mPath = path;
			RandomAccessFile file = new RandomAccessFile(path, "r");
			try {
				if (file.length() < 16 || file.readInt() != MAGIC) {
					throw new IOException("not a recording: " + path);
				}
				mWidth = file.readInt();
				mHeight = file.readInt();
				mFps = Math.max(1, file.readInt());
				long pos = 16;
				while (pos + 4 <= file.length()) {
					file.seek(pos);
					int size = file.readInt();
					if (size <= 0 || pos + 4 + size > file.length()) {
						break;
					}
					mOffsets.add(pos);
					pos += 4 + size;
				}
			} finally {
				file.close();
			}
		}

		void stop() {
			mStop = true;
			Thread thread = mThread;
			if (thread != null && thread != Thread.currentThread()) {
				thread.interrupt();
				try {
					thread.join(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}

		@Override
		public void run() {
			int count = mOffsets.size();
			callback(null, 0, 0, 1, (count + mFps - 1) / mFps);
			byte[] silence = new byte[8000 / mFps * 2];
			RandomAccessFile file = null;
			try {
				file = new RandomAccessFile(mPath, "r");
				int index = 0;
				while (!mStop && index < count) {
					int seek = mSeek.getAndSet(-1);
					if (seek >= 0) {
						index = seek;
					}
					if (mPause) {
						Thread.sleep(20);
						continue;
					}
					file.seek(mOffsets.get(index));
					byte[] packed = new byte[file.readInt()];
					file.readFully(packed);
					byte[] frame = inflate(packed, mWidth * mHeight * 2);
					mFrame = frame;
					callback(frame, mWidth, mHeight, 2, index / mFps);
					AudioTrackInterface audio = mAudio;
					if (!mMute && audio != null) {
						audio.InputAudioData(0, silence, silence.length);
					}
					index++;
					int speed = mSpeed;
					long delay = 1000 / mFps;
					Thread.sleep(speed > 0 ? delay / speed : delay * -speed);
				}
			} catch (InterruptedException e) {
				return;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (DataFormatException e) {
				e.printStackTrace();
			} finally {
				if (file != null) {
					try {
						file.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if (!mStop) {
				callback(null, 0, 0, 3, 0);
			}
		}

		private void callback(byte[] data, int width, int height, int type, int values) {
			FilePlaybackInterface file = mFile;
			if (file != null && !mStop) {
				file.FilePlaybackCallback(0, data, width, height, type, values);
			}
		}
	}

	private static byte[] deflate(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!deflater.finished()) {
			out.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();
		return out.toByteArray();
	}

	private static byte[] inflate(byte[] data, int size) throws DataFormatException {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		byte[] out = new byte[size];
		int done = 0;
		while (done < size && !inflater.finished()) {
			int n = inflater.inflate(out, done, size - done);
			if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
				break;
			}
			done += n;
		}
		inflater.end();
		return out;
	}

	private static int saveJpeg(byte[] rgb565, int width, int height, String path) {
		if (rgb565 == null || width <= 0 || height <= 0 || path == null) {
			return -1;
		}
		int[] argb = new int[width * height];
		for (int i = 0; i < argb.length; i++) {
			int v = (rgb565[2 * i] & 0xff) | ((rgb565[2 * i + 1] & 0xff) << 8);
			int r = (v >> 11) & 0x1f, g = (v >> 5) & 0x3f, b = v & 0x1f;
			argb[i] = 0xff000000 | ((r << 3 | r >> 2) << 16) | ((g << 2 | g >> 4) << 8) | (b << 3 | b >> 2);
		}
		Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) ? 0 : -1;
		} catch (IOException e) {
			return -1;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
