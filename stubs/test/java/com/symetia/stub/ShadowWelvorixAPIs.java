/*
 * Stand-in for the native server SDK (libSVRSDK, libCEIBAAPIs) behind com.welvorix.apis.WelvorixAPIs:
 * a Robolectric shadow of its native methods. LoginServer connects to the fleet server at the address it
 * is given (com.symetia.stub.server.FleetServer describes the line protocol); each message the server
 * sends then reaches WelvorixAPIs.CommandCallback(cmd, utf8Json, len) on this session's own reader
 * thread, as the native SDK calls back. The other natives send their request and return at once; their
 * results come back as messages. Registered in src/test/resources/robolectric.properties.
 */
package com.symetia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvorix.apis.WelvorixAPIs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(WelvorixAPIs.class)
public class ShadowWelvorixAPIs {
	/** Handles are above 0 and unique in the process, as the SDK's are. */
	private static final AtomicInteger sNextHandle = new AtomicInteger(1);
	/** The first message comes this long after LoginServer returns, as over a network, so the caller has stored the handle. */
	private static final long FIRST_MESSAGE_DELAY_MS = 100;

	@RealObject
	private WelvorixAPIs mRealApis;

	private int mHandle;
	private Socket mSocket;
	private Writer mOut;

	/** Replaces the block that loads libSVRSDK and libCEIBAAPIs. */
	@Implementation
	protected static void __staticInitializer__() {
	}

	/**
	 * The app passes the user name in webPort and the password in accPwToken. Returns 0 when no server
	 * answers at serverIP:serverPort (no callback follows); otherwise a handle above 0 and then cmd 2 and
	 * cmd 4 when the server accepts the user, or cmd 3 {"errorcode":2} when it refuses them.
	 * detailInfo[0] gets the server's login reply.
	 */
	@Implementation
	protected synchronized int LoginServer(String serverIP, int serverPort, int clientType, String webPort,
			String accPwToken, int timeOut, String[] detailInfo) {
		close();
		int timeoutMs = (timeOut > 0 ? timeOut : 10) * 1000;
		Socket socket = new Socket();
		BufferedReader in;
		JsonObject replyJson;
		try {
			socket.connect(new InetSocketAddress(serverIP, serverPort), timeoutMs);
			socket.setSoTimeout(timeoutMs);
			mOut = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			JsonObject login = new JsonObject();
			login.addProperty("op", "login");
			login.addProperty("user", webPort);
			login.addProperty("pwd", accPwToken);
			login.addProperty("type", clientType);
			mOut.write(login + "\n");
			mOut.flush();
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			String line = in.readLine();
			if (line == null) {
				throw new IOException("no login reply");
			}
			replyJson = JsonParser.parseString(line).getAsJsonObject();
			socket.setSoTimeout(0);
		} catch (Exception e) {
			try {
				socket.close();
			} catch (IOException e2) {
				// not connected
			}
			mOut = null;
			return 0;
		}
		replyJson.remove("op");
		if (detailInfo != null && detailInfo.length > 0) {
			detailInfo[0] = replyJson.toString();
		}
		mSocket = socket;
		mHandle = sNextHandle.getAndIncrement();
		if (!replyJson.has("errorcode") || replyJson.get("errorcode").getAsInt() != 0) {
			// refused: the server sends cmd 3 and ends the connection; nothing more can be asked
			mOut = null;
		}
		final BufferedReader reader = in;
		Thread t = new Thread(() -> readMessages(socket, reader), "svrsdk-" + mHandle);
		t.setDaemon(true);
		t.start();
		return mHandle;
	}

	/** Turns each {"cmd":n,"data":...} line into CommandCallback(n, utf8 bytes of data, length). */
	private void readMessages(Socket socket, BufferedReader in) {
		try {
			Thread.sleep(FIRST_MESSAGE_DELAY_MS);
			String line;
			while ((line = in.readLine()) != null) {
				JsonObject msg = JsonParser.parseString(line).getAsJsonObject();
				byte[] data = msg.get("data").toString().getBytes(StandardCharsets.UTF_8);
				try {
					mRealApis.CommandCallback(msg.get("cmd").getAsInt(), data, data.length);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			// the connection ended
		}
		try {
			socket.close();
		} catch (IOException e) {
			// closing anyway
		}
	}

	/** Sends one request of this session: 0, or 201 for a handle that is not this session's, 204 when not connected. */
	private synchronized int request(int nServer, JsonObject req) {
		if (mHandle == 0 || nServer != mHandle) {
			return WelvorixAPIs.ERR_CLTDA_INVALIDHANDLE;
		}
		if (mSocket == null || mSocket.isClosed() || mOut == null) {
			return WelvorixAPIs.ERR_CLTDA_NOCONNECT;
		}
		try {
			mOut.write(req + "\n");
			mOut.flush();
		} catch (IOException e) {
			return WelvorixAPIs.ERR_CLTDA_NOCONNECT;
		}
		return WelvorixAPIs.ERR_CLTDA_SUCCESS;
	}

	private static JsonObject op(String op) {
		JsonObject o = new JsonObject();
		o.addProperty("op", op);
		return o;
	}

	private static JsonArray strings(Object[] values) {
		JsonArray a = new JsonArray();
		if (values != null) {
			for (Object v : values) {
				if (v != null) {
					a.add(String.valueOf(v));
				}
			}
		}
		return a;
	}

	private synchronized void close() {
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
		mSocket = null;
		mOut = null;
	}

	/** Ends the session: 0 for this session's handle (also when the server already ended it), else 201. */
	@Implementation
	protected int LogoutServer(int nServer) {
		synchronized (this) {
			if (mHandle == 0 || nServer != mHandle) {
				return WelvorixAPIs.ERR_CLTDA_INVALIDHANDLE;
			}
			request(nServer, op("logout"));
			close();
			mHandle = 0;
		}
		return WelvorixAPIs.ERR_CLTDA_SUCCESS;
	}

	/** cmd 10 "getbalanceinfo": the server's SDK, track and web ports and its alpha address. */
	@Implementation
	protected int GetBalanceInfo(int nServer) {
		return request(nServer, op("balance"));
	}

	/** cmd 10 "getdevsitetree": groups and vehicles. */
	@Implementation
	protected int GetDevSiteTree(int nServer) {
		return request(nServer, op("tree"));
	}

	/** Subscribes to new points of these vehicle ids (replacing the earlier set); they come as cmd 7. */
	@Implementation
	protected int DynamicGpsSub(int nServer, Object[] subInfo) {
		JsonObject req = op("gpssub");
		req.add("ids", strings(subInfo));
		return request(nServer, req);
	}

	/** cmd 7: the last point of each of these vehicle ids that has one. */
	@Implementation
	protected int GetLastGPS(int nServer, Object[] outInfo) {
		JsonObject req = op("lastgps");
		req.add("ids", strings(outInfo));
		return request(nServer, req);
	}

	/** cmd 11 with every vehicle's state now, and again whenever a state changes. */
	@Implementation
	protected int StartRecvDevOnline(int nServer) {
		return request(nServer, op("olstart"));
	}

	@Implementation
	protected int StopRecvDevOnline(int nServer) {
		return request(nServer, op("olstop"));
	}

	/** cmd 5 with each new alarm, whatever its type and grade. */
	@Implementation
	protected int StartRecvAlarm(int nServer, int alarmType, int AlarmGrade) {
		JsonObject req = op("alarmstart");
		req.addProperty("type", alarmType);
		req.addProperty("grade", AlarmGrade);
		return request(nServer, req);
	}

	@Implementation
	protected int StopRecvAlarm(int nServer, int alarmType) {
		return request(nServer, op("alarmstop"));
	}

	/**
	 * cmd 10 "queryofflinealm". As the app calls it, alarmType holds the span in seconds back from now
	 * and grade the most alarms to return; alarmList holds vehicle ids (empty for all) and dealType
	 * DEALTYPE_ALL, DEALTYPE_NOTDEAL or DEALTYPE_DEAL.
	 */
	@Implementation
	protected int QueryRecentAlarm(int nServer, int alarmType, Object[] alarmList, int aIndex, int aCount,
			int dealType, int grade, int option) {
		JsonObject req = op("recentalarm");
		req.addProperty("seconds", alarmType);
		req.addProperty("max", grade);
		req.addProperty("deal", dealType);
		req.add("ids", strings(alarmList));
		return request(nServer, req);
	}

	/**
	 * Marks alarms handled, then cmd 10 "dealalarm". As the app calls it, devID holds the remark,
	 * alarmInfo the alarm ids, msg their types and UserFlags their vehicle ids, by index.
	 */
	@Implementation
	protected int DealAlarm(int nServer, String devID, Object[] alarmInfo, int dType, int[] msg, Object[] UserFlags) {
		JsonObject req = op("dealalarm");
		req.addProperty("remark", devID);
		req.add("alarms", strings(alarmInfo));
		req.addProperty("deal", dType);
		JsonArray types = new JsonArray();
		if (msg != null) {
			for (int type : msg) {
				types.add(type);
			}
		}
		req.add("types", types);
		req.add("devs", strings(UserFlags));
		return request(nServer, req);
	}
}
