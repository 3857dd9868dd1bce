// Stand-in for the DVR SDK's com.dvr.net.DvrNet (the connection to a vehicle's DVR through the fleet server).
// GetDeviceHandle asks the fleet server at regIp:regPort whether the vehicle exists and is online: one line
// {"op":"dvr","id":"<devId>"} and one line back {"errorcode":n}; it returns a map whose Integer "errorcode" is that
// answer, or -1 when the server cannot be reached. With the handle open, StartRealAv starts a thread per channel that
// hands a flat-colour RGB565 frame (a colour per channel, 352x288, 10 a second) and 100 ms of 8 kHz mono PCM16 silence
// to the AVStream set for that channel; without it the listeners get receiveSessionInfo(channel, 82, ...).
// GetCaptureFromRemote writes a JPEG of a channel's frame. SearchRecord asks the same server for the DVR's recordings of
// a day ({"op":"records","id":"<devId>","date":"yyyy-MM-dd"}); DownloadRecord writes one of them as a file that
// AVStream's file decoder plays.
package com.dvr.net;

import com.dvr.avstream.AVStream;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DvrNet {
	private static final int WIDTH = 352;
	private static final int HEIGHT = 288;
	private static final int FRAME_MS = 100;
	private static final int NO_DEVICE = 82;
	private static final int[] COLORS = { 0xE53935, 0x43A047, 0x1E88E5, 0xFDD835, 0x8E24AA, 0x00ACC1, 0xFB8C00,
			0x6D4C41 };

	private volatile boolean mOpen;
	private volatile String mRegIp;
	private volatile int mRegPort;
	private volatile String mDevId;
	private final Map<Integer, AVStream> mStreams = new ConcurrentHashMap<Integer, AVStream>();
	private final Map<Integer, ChannelThread> mChannels = new ConcurrentHashMap<Integer, ChannelThread>();
	private final List<IRegisterIOTCListener> mListeners = new CopyOnWriteArrayList<IRegisterIOTCListener>();

	public DvrNet() {
	}

	public Map<String, Object> GetDeviceHandle(String regIp, int regPort, String transIp, int transPort, int linkType,
			String devId, String user, String pwd) {
		mRegIp = regIp;
		mRegPort = regPort;
		mDevId = devId;
		JsonObject request = new JsonObject();
		request.addProperty("op", "dvr");
		request.addProperty("id", devId);
		JsonObject answer = ask(request);
		int errorcode = answer == null ? -1 : answer.get("errorcode").getAsInt();
		mOpen = errorcode == 0;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("errorcode", errorcode);
		return map;
	}

	/**
	 * The recordings the connected vehicle's DVR holds on a day (yyyy-MM-dd), each a map of Integer "channel" and
	 * String "start" and "end" (yyyy-MM-dd HH:mm:ss) as the fleet server gives them; null without an open handle or
	 * when the server does not answer with errorcode 0.
	 */
	public List<Map<String, Object>> SearchRecord(String date) {
		if (!mOpen) {
			return null;
		}
		JsonObject request = new JsonObject();
		request.addProperty("op", "records");
		request.addProperty("id", mDevId);
		request.addProperty("date", date);
		JsonObject answer = ask(request);
		if (answer == null || answer.get("errorcode").getAsInt() != 0) {
			return null;
		}
		List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
		for (JsonElement e : answer.getAsJsonArray("records")) {
			JsonObject r = e.getAsJsonObject();
			Map<String, Object> record = new HashMap<String, Object>();
			record.put("channel", r.get("channel").getAsInt());
			record.put("start", r.get("start").getAsString());
			record.put("end", r.get("end").getAsString());
			records.add(record);
		}
		return records;
	}

	/**
	 * Fetches a recording of the connected DVR (channel counted from 1 as SearchRecord gives it, start and end as
	 * there) into a file at path that AVStream's file decoder plays: the channel's frames for the recording's length.
	 * 0 on success, -1 without an open handle, with bad times or when the file cannot be written.
	 */
	public int DownloadRecord(int nChannel, String start, String end, String path) {
		if (!mOpen) {
			return -1;
		}
		long seconds;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			seconds = (format.parse(end).getTime() - format.parse(start).getTime()) / 1000;
		} catch (ParseException e) {
			return -1;
		}
		if (seconds <= 0) {
			return -1;
		}
		AVStream stream = new AVStream();
		if (stream.StartRecord(path) != 0) {
			return -1;
		}
		byte[] frame = frame(Math.max(0, nChannel - 1));
		for (long i = 0; i < seconds * 1000 / FRAME_MS; i++) {
			stream.InputRealFrame(frame, WIDTH, HEIGHT, null);
		}
		stream.StopRecord();
		return new File(path).length() > 0 ? 0 : -1;
	}

	/**
	 * One request line to the fleet server at the handle's address and its one answer line; null when the server
	 * cannot be reached or the answer is not a JSON object with an errorcode.
	 */
	private JsonObject ask(JsonObject request) {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(mRegIp, mRegPort), 5000);
			socket.setSoTimeout(10000);
			OutputStream out = socket.getOutputStream();
			out.write((request.toString() + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			String line = in.readLine();
			if (line == null) {
				return null;
			}
			JsonObject answer = JsonParser.parseString(line).getAsJsonObject();
			return answer.has("errorcode") ? answer : null;
		} catch (IOException e) {
			return null;
		} catch (RuntimeException e) {
			// an answer that is not the expected JSON
			return null;
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void CloseDeviceHandle() {
		mOpen = false;
		for (Integer ch : mChannels.keySet()) {
			StopRealAv(ch);
		}
	}

	public void SetAVStream(int nChannel, AVStream stream) {
		if (stream == null) {
			mStreams.remove(nChannel);
		} else {
			mStreams.put(nChannel, stream);
		}
	}

	public int StartRealAv(int nChannel, int nStreamType) {
		if (!mOpen) {
			for (IRegisterIOTCListener listener : mListeners) {
				listener.receiveSessionInfo(nChannel, NO_DEVICE, "device not connected");
			}
			return -1;
		}
		synchronized (mChannels) {
			if (!mChannels.containsKey(nChannel)) {
				ChannelThread thread = new ChannelThread(nChannel);
				mChannels.put(nChannel, thread);
				thread.start();
			}
		}
		return 0;
	}

	public void StopRealAv(int nChannel) {
		ChannelThread thread = mChannels.remove(nChannel);
		if (thread != null) {
			thread.mRunning = false;
			thread.interrupt();
		}
	}

	/**
	 * nCmd 2 pauses the channel; 1 (same stream) and 3 (stream switched) let it run again.
	 */
	public void RealPlayControl(int nChannel, int nStreamType, int nCmd) {
		ChannelThread thread = mChannels.get(nChannel);
		if (thread != null) {
			thread.mPaused = nCmd == 2;
		}
	}

	/**
	 * Writes a JPEG of the channel's current frame to jpgPath; 0 on success, -1 without an open handle or on failure.
	 */
	public int GetCaptureFromRemote(int nChannel, String jpgPath) {
		if (!mOpen) {
			return -1;
		}
		AVStream stream = new AVStream();
		stream.GetHandle(nChannel);
		stream.InputRealFrame(frame(nChannel), WIDTH, HEIGHT, null);
		return stream.Capture(jpgPath);
	}

	public boolean registerIOTCListener(IRegisterIOTCListener listener) {
		return listener != null && !mListeners.contains(listener) && mListeners.add(listener);
	}

	public boolean unregisterIOTCListener(IRegisterIOTCListener listener) {
		return mListeners.remove(listener);
	}

	/**
	 * The stand-in device reports no events: nothing is written to pro.
	 */
	public int GetEventStatus(int handle, int[] pro) {
		return -1;
	}

	/**
	 * The stand-in device has no web port: nothing is written to port.
	 */
	public int GetWebPort(int[] port) {
		return -1;
	}

	private static byte[] frame(int nChannel) {
		int rgb = COLORS[nChannel % COLORS.length];
		if ((nChannel / COLORS.length) % 2 == 1) {
			rgb = (rgb >> 1) & 0x7F7F7F;
		}
		int v = ((rgb >> 19) & 0x1f) << 11 | ((rgb >> 10) & 0x3f) << 5 | ((rgb >> 3) & 0x1f);
		byte[] frame = new byte[WIDTH * HEIGHT * 2];
		for (int i = 0; i < frame.length; i += 2) {
			frame[i] = (byte) v;
			frame[i + 1] = (byte) (v >> 8);
		}
		return frame;
	}

	private class ChannelThread extends Thread {
		final int mChannel;
		volatile boolean mRunning = true;
		volatile boolean mPaused;

		ChannelThread(int nChannel) {
			super("DvrChannel #" + nChannel);
			mChannel = nChannel;
			setDaemon(true);
		}

		@Override
		public void run() {
			byte[] frame = frame(mChannel);
			byte[] pcm = new byte[8000 * FRAME_MS / 1000 * 2];
			while (mRunning) {
				AVStream stream = mStreams.get(mChannel);
				if (stream != null && !mPaused) {
					stream.InputRealFrame(frame.clone(), WIDTH, HEIGHT, pcm.clone());
				}
				try {
					Thread.sleep(FRAME_MS);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
