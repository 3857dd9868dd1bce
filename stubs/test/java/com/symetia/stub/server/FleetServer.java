/*
 * Stand-in for the fleet management server that the app logs in to: the server its native SDK
 * (libSVRSDK/libCEIBAAPIs, shadowed by com.symetia.stub.ShadowWelvorixAPIs) talks to, the server the
 * DVR SDK asks about a vehicle, and the server's web port. Plain JDK and Gson, no Android.
 *
 * Start from a shell (ports 0 pick free ones; it runs until killed):
 *   java -cp <test classes>:<gson jar> com.symetia.stub.server.FleetServer stubs/data/fleet.json 6601 6602
 * The first port is the SDK port, typed on the login screen as 127.0.0.1:6601; the second is the web
 * port, which the server announces to the app in its "getbalanceinfo" reply.
 *
 * In-process (tests):
 *   FleetServer server = FleetServer.start();          // DEFAULT_DATA on two free loopback ports
 *   FleetServer server = FleetServer.start(file, 0, 0); // any data file and ports
 *   server.getHost() ("127.0.0.1"), server.getSdkPort(), server.getWebPort(), server.stop()
 *   Changes, pushed at once to the logged-in clients that receive them:
 *   setOnline(vehicleId, online)                  - cmd 11 (all vehicles' states) when the state changes
 *   addAlarm(vehicleId, type, info, withGps)      - returns the alarm id; cmd 5 to alarm receivers, and in
 *                                                   later queries; withGps puts the vehicle's last point in it
 *   addGps(vehicleId, lat, lng, speed, course)    - a point now; cmd 7 to the clients subscribed to it
 *   setLicence(vehicleId, licence)                - renames the vehicle; nothing pushed, later "getdevsitetree"
 *                                                   replies (cmd 10) carry the new licence
 *   What the server received or holds:
 *   getMessages() (sendMessage.action), getLogs() (/logs/login/add, /opt/add: those
 *   posted with a logged-in user's key), getDealtAlarms() (DealAlarm),
 *   getLoggedInUsers(), isOnline(id), isAlarmDealt(alarmId), lastGps(id), gpsDates(id), gpsPoints(id, date),
 *   recordings(id, date), userOfKey(key)
 *
 * Data file (JSON): users (name, password, powers {code: 0|1}), groups (id, father (0 for a root), name,
 * remark), vehicles (id, licence, group, channels, en (visible-channel mask), user, password, type,
 * linktype, online), gps (vehicle, day, time, lat, lng, speed, course, height, state), alarms (id,
 * vehicle, type, name, short, info, minutesAgo, dealt, dealUser, gps {lat, lng, speed, course, height,
 * state}), recordings (vehicle, day, channel, start, end). "day" counts days from the day the server
 * starts (0 today, -1 yesterday) and times are local; what lies after the present has not happened yet
 * and is not served.
 *
 * SDK port: one JSON object per line, UTF-8, both ways. A client's first line says what it wants:
 *   {"op":"dvr","id":"<devId>"}  -> {"errorcode":0|1 (unknown)|2 (offline)}, then closed
 *   {"op":"records","id":"<devId>","date":"yyyy-MM-dd"}
 *                                -> {"errorcode":0,"records":[{"channel":n,"start":"..","end":".."}]}, closed
 *   {"op":"login","user":"..","pwd":"..","type":n}
 *                                -> {"op":"login","errorcode":0|2,...}; then the session: the server sends
 *                                   {"cmd":n,"data":<payload>} lines (cmd as WelvorixAPIs.CLTDA_MSG_*), the
 *                                   client sends requests {"op":"balance"|"tree"|"olstart"|"olstop"|
 *                                   "alarmstart"|"alarmstop"|"gpssub"|"lastgps"|"recentalarm"|"dealalarm"|
 *                                   "logout", ...}.
 */
package com.symetia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FleetServer {
	public static final String DEFAULT_DATA = "stubs/data/fleet.json";

	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final int KEEP_ALIVE = 30;

	// ---- data ----

	static class User {
		public final String name;
		public final String password;
		public final Map<String, Integer> powers;

		User(String name, String password, Map<String, Integer> powers) {
			this.name = name;
			this.password = password;
			this.powers = powers;
		}
	}

	static class Group {
		public final int id;
		public final int father;
		public final String name;
		public final String remark;

		Group(int id, int father, String name, String remark) {
			this.id = id;
			this.father = father;
			this.name = name;
			this.remark = remark;
		}
	}

	static class Vehicle {
		public final String id;
		volatile String mLicence;
		public final int group;
		public final int channels;
		public final int en;
		public final String user;
		public final String password;
		public final String type;
		public final String linkType;
		volatile boolean mOnline;

		Vehicle(JsonObject o) {
			id = o.get("id").getAsString();
			mLicence = o.get("licence").getAsString();
			group = o.get("group").getAsInt();
			channels = o.get("channels").getAsInt();
			en = o.get("en").getAsInt();
			user = o.get("user").getAsString();
			password = o.get("password").getAsString();
			type = o.get("type").getAsString();
			linkType = o.get("linktype").getAsString();
			mOnline = o.get("online").getAsBoolean();
		}
	}

	/** A GPS point; time in seconds since the epoch. */
	public static class GpsPoint {
		public final String vehicleId;
		public final long time;
		public final double lat;
		public final double lng;
		public final int speed;
		public final int course;
		public final int height;
		public final int state;

		GpsPoint(String vehicleId, long time, double lat, double lng, int speed, int course, int height, int state) {
			this.vehicleId = vehicleId;
			this.time = time;
			this.lat = lat;
			this.lng = lng;
			this.speed = speed;
			this.course = course;
			this.height = height;
			this.state = state;
		}

		GpsPoint(String vehicleId, long time, JsonObject o) {
			this(vehicleId, time, o.get("lat").getAsDouble(), o.get("lng").getAsDouble(), o.get("speed").getAsInt(),
					o.get("course").getAsInt(), o.get("height").getAsInt(), o.get("state").getAsInt());
		}

		/** The GPS keys of the SDK's payloads (alarm "p", cmd 7 with "d" added). */
		JsonObject toJson() {
			JsonObject p = new JsonObject();
			p.addProperty("w", String.format(Locale.ROOT, "%.6f", lat));
			p.addProperty("j", String.format(Locale.ROOT, "%.6f", lng));
			p.addProperty("s", speed);
			p.addProperty("c", course);
			p.addProperty("h", height);
			p.addProperty("t", time);
			p.addProperty("v", state);
			return p;
		}
	}

	static class Alarm {
		final String id;
		final String vehicleId;
		final int type;
		final String name;
		final String shortName;
		final String info;
		final long time;
		final GpsPoint gps;
		boolean mDealt;
		String mDealUser;

		Alarm(String id, String vehicleId, int type, String name, String shortName, String info, long time, GpsPoint gps) {
			this.id = id;
			this.vehicleId = vehicleId;
			this.type = type;
			this.name = name;
			this.shortName = shortName;
			this.info = info;
			this.time = time;
			this.gps = gps;
		}

		/** The keys FragmentAlarmCommon reads: a, c, d, i, l, t, u, y, s{n,r}, p{...}. */
		JsonObject toJson() {
			JsonObject a = new JsonObject();
			a.addProperty("a", id);
			a.addProperty("c", 0);
			a.addProperty("d", vehicleId);
			a.addProperty("i", info);
			a.addProperty("l", mDealt ? 2 : 1);
			a.addProperty("t", time);
			a.addProperty("u", mDealUser == null ? "" : mDealUser);
			a.addProperty("y", type);
			JsonObject s = new JsonObject();
			s.addProperty("n", name);
			s.addProperty("r", shortName);
			a.add("s", s);
			if (gps != null) {
				a.add("p", gps.toJson());
			}
			return a;
		}
	}

	public static class Recording {
		public final String vehicleId;
		public final int channel;
		public final LocalDateTime start;
		public final LocalDateTime end;

		Recording(String vehicleId, int channel, LocalDateTime start, LocalDateTime end) {
			this.vehicleId = vehicleId;
			this.channel = channel;
			this.start = start;
			this.end = end;
		}
	}

	/** A message sent through sendMessage.action; time in milliseconds. */
	public static class SentMessage {
		public final String carNo;
		public final String account;
		public final String message;
		public final long time;

		SentMessage(String carNo, String account, String message, long time) {
			this.carNo = carNo;
			this.account = account;
			this.message = message;
			this.time = time;
		}
	}

	/** A log posted to /logs/login/add or /opt/add: the path and the posted body. */
	public static class LogEntry {
		public final String path;
		public final String body;

		LogEntry(String path, String body) {
			this.path = path;
			this.body = body;
		}

		public JsonObject json() {
			return JsonParser.parseString(body).getAsJsonObject();
		}
	}

	/** An alarm marked handled through DealAlarm. */
	public static class DealtAlarm {
		public final String alarmId;
		public final String vehicleId;
		public final String remark;
		public final String user;

		DealtAlarm(String alarmId, String vehicleId, String remark, String user) {
			this.alarmId = alarmId;
			this.vehicleId = vehicleId;
			this.remark = remark;
			this.user = user;
		}
	}

	private final LocalDate mToday;
	private final long mStartTime;
	private final Map<String, User> mUsers = new LinkedHashMap<String, User>();
	private final List<Group> mGroups = new ArrayList<Group>();
	private final Map<String, Vehicle> mVehicles = new LinkedHashMap<String, Vehicle>();
	private final Map<String, List<GpsPoint>> mGps = new HashMap<String, List<GpsPoint>>();
	private final List<Alarm> mAlarms = new ArrayList<Alarm>();
	private final List<Recording> mRecordings = new ArrayList<Recording>();
	private int mNextAlarm = 1;

	private final Map<String, String> mKeys = new HashMap<String, String>();
	private final List<SentMessage> mMessages = new ArrayList<SentMessage>();
	private final List<LogEntry> mLogs = new ArrayList<LogEntry>();
	private final List<DealtAlarm> mDealtAlarms = new ArrayList<DealtAlarm>();

	private final List<Session> mSessions = new ArrayList<Session>();
	private int mNextClientId = 1;

	private ServerSocket mSdkSocket;
	private HttpServer mWebServer;
	private ExecutorService mWebExecutor;
	private volatile boolean mStopped;

	/** Web paths and their answers; track and recording paths are added in their own methods below. */
	private final Map<String, WebRoute> mRoutes = new HashMap<String, WebRoute>();

	interface WebRoute {
		/** The body of a 200 answer, computed from the query parameters and the posted body. */
		String answer(Map<String, String> query, String body);
	}

	public FleetServer(File dataFile) throws IOException {
		mToday = LocalDate.now();
		mStartTime = System.currentTimeMillis() / 1000;
		JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
				.getAsJsonObject();
		for (JsonElement e : data.getAsJsonArray("users")) {
			JsonObject o = e.getAsJsonObject();
			Map<String, Integer> powers = new LinkedHashMap<String, Integer>();
			for (Map.Entry<String, JsonElement> p : o.getAsJsonObject("powers").entrySet()) {
				powers.put(p.getKey(), p.getValue().getAsInt());
			}
			User u = new User(o.get("name").getAsString(), o.get("password").getAsString(), powers);
			mUsers.put(u.name, u);
		}
		for (JsonElement e : data.getAsJsonArray("groups")) {
			JsonObject o = e.getAsJsonObject();
			mGroups.add(new Group(o.get("id").getAsInt(), o.get("father").getAsInt(), o.get("name").getAsString(),
					o.get("remark").getAsString()));
		}
		for (JsonElement e : data.getAsJsonArray("vehicles")) {
			Vehicle v = new Vehicle(e.getAsJsonObject());
			mVehicles.put(v.id, v);
			mGps.put(v.id, new ArrayList<GpsPoint>());
		}
		for (JsonElement e : data.getAsJsonArray("gps")) {
			JsonObject o = e.getAsJsonObject();
			String id = o.get("vehicle").getAsString();
			long time = epoch(dayTime(o.get("day").getAsInt(), o.get("time").getAsString()));
			mGps.get(id).add(new GpsPoint(id, time, o));
		}
		for (List<GpsPoint> points : mGps.values()) {
			Collections.sort(points, (a, b) -> Long.compare(a.time, b.time));
		}
		for (JsonElement e : data.getAsJsonArray("alarms")) {
			JsonObject o = e.getAsJsonObject();
			String id = o.get("vehicle").getAsString();
			long time = mStartTime - o.get("minutesAgo").getAsLong() * 60;
			GpsPoint gps = o.has("gps") ? new GpsPoint(id, time, o.getAsJsonObject("gps")) : null;
			Alarm a = new Alarm(o.get("id").getAsString(), id, o.get("type").getAsInt(), o.get("name").getAsString(),
					o.get("short").getAsString(), o.get("info").getAsString(), time, gps);
			a.mDealt = o.has("dealt") && o.get("dealt").getAsBoolean();
			a.mDealUser = o.has("dealUser") ? o.get("dealUser").getAsString() : null;
			mAlarms.add(a);
		}
		for (JsonElement e : data.getAsJsonArray("recordings")) {
			JsonObject o = e.getAsJsonObject();
			int day = o.get("day").getAsInt();
			mRecordings.add(new Recording(o.get("vehicle").getAsString(), o.get("channel").getAsInt(),
					dayTime(day, o.get("start").getAsString()), dayTime(day, o.get("end").getAsString())));
		}
		addWebPaths();
		addTrackPaths();
	}

	private LocalDateTime dayTime(int day, String time) {
		return LocalDateTime.of(mToday.plusDays(day), LocalTime.parse(time));
	}

	private static long epoch(LocalDateTime t) {
		return t.atZone(ZoneId.systemDefault()).toEpochSecond();
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	// ---- start, stop ----

	/** Starts with DEFAULT_DATA (relative to the project directory) on two free loopback ports. */
	public static FleetServer start() throws IOException {
		return start(new File(DEFAULT_DATA), 0, 0);
	}

	/** Starts with the data file on the given loopback ports; 0 picks a free port. */
	public static FleetServer start(File dataFile, int sdkPort, int webPort) throws IOException {
		FleetServer server = new FleetServer(dataFile);
		server.listen(sdkPort, webPort);
		return server;
	}

	private void listen(int sdkPort, int webPort) throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		mSdkSocket = new ServerSocket(sdkPort, 50, loopback);
		mWebServer = HttpServer.create(new InetSocketAddress(loopback, webPort), 0);
		mWebExecutor = Executors.newCachedThreadPool(r -> daemon(r, "fleet-web"));
		mWebServer.setExecutor(mWebExecutor);
		mWebServer.createContext("/", this::handleWeb);
		mWebServer.start();
		daemon(this::acceptLoop, "fleet-sdk-accept").start();
	}

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	public String getHost() {
		return mSdkSocket.getInetAddress().getHostAddress();
	}

	public int getSdkPort() {
		return mSdkSocket.getLocalPort();
	}

	public int getWebPort() {
		return mWebServer.getAddress().getPort();
	}

	/** Closes both ports and every connection; clients see their connection end. */
	public void stop() {
		mStopped = true;
		try {
			mSdkSocket.close();
		} catch (IOException e) {
			// already closed
		}
		List<Session> sessions;
		synchronized (this) {
			sessions = new ArrayList<Session>(mSessions);
			mSessions.clear();
		}
		for (Session s : sessions) {
			s.close();
		}
		mWebServer.stop(0);
		mWebExecutor.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 3) {
			System.err.println("usage: FleetServer <data.json> <sdkPort> <webPort>");
			System.exit(2);
		}
		final FleetServer server = start(new File(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		System.out.println("Fleet server on " + server.getHost() + ": SDK port " + server.getSdkPort() + ", web port "
				+ server.getWebPort());
		while (true) {
			Thread.sleep(Long.MAX_VALUE);
		}
	}

	// ---- changes made by tests ----

	/** Sets a vehicle online or offline; a change goes to the clients receiving online states (cmd 11). */
	public void setOnline(String vehicleId, boolean online) {
		List<Session> receivers = new ArrayList<Session>();
		JsonObject status;
		synchronized (this) {
			Vehicle v = vehicle(vehicleId);
			if (v.mOnline == online) {
				return;
			}
			v.mOnline = online;
			status = onlineStatus();
			for (Session s : mSessions) {
				if (s.mOLStatus) {
					receivers.add(s);
				}
			}
		}
		for (Session s : receivers) {
			s.send(11, status);
		}
	}

	/**
	 * Adds an alarm of the vehicle happening now, with the vehicle's last point as its position when
	 * withGps is true (and the vehicle has one); sends it to the clients receiving alarms (cmd 5).
	 */
	public String addAlarm(String vehicleId, int type, String info, boolean withGps) {
		List<Session> receivers = new ArrayList<Session>();
		JsonArray payload = new JsonArray();
		Alarm a;
		synchronized (this) {
			vehicle(vehicleId);
			long time = now();
			GpsPoint last = withGps ? lastGps(vehicleId) : null;
			GpsPoint gps = last == null ? null
					: new GpsPoint(vehicleId, time, last.lat, last.lng, last.speed, last.course, last.height, last.state);
			a = new Alarm(String.format(Locale.ROOT, "N%04d", mNextAlarm++), vehicleId, type, alarmName(type),
					alarmShortName(type), info, time, gps);
			mAlarms.add(a);
			payload.add(a.toJson());
			for (Session s : mSessions) {
				if (s.mAlarm) {
					receivers.add(s);
				}
			}
		}
		for (Session s : receivers) {
			s.send(5, payload);
		}
		return a.id;
	}

	private static String alarmName(int type) {
		switch (type) {
		case 1:
			return "Video loss";
		case 13:
			return "Emergency";
		case 14:
			return "Low speed";
		case 15:
			return "Overspeed";
		default:
			return "Alarm " + type;
		}
	}

	private static String alarmShortName(int type) {
		switch (type) {
		case 1:
			return "VL";
		case 13:
			return "SOS";
		case 14:
			return "LS";
		case 15:
			return "OS";
		default:
			return "A" + type;
		}
	}

	/** Adds a point of the vehicle now; sends it to the clients subscribed to the vehicle (cmd 7). */
	public void addGps(String vehicleId, double lat, double lng, int speed, int course) {
		List<Session> receivers = new ArrayList<Session>();
		JsonArray payload = new JsonArray();
		synchronized (this) {
			vehicle(vehicleId);
			GpsPoint last = lastGps(vehicleId);
			GpsPoint p = new GpsPoint(vehicleId, now(), lat, lng, speed, course, last == null ? 0 : last.height, 1);
			mGps.get(vehicleId).add(p);
			payload.add(gpsJson(p));
			for (Session s : mSessions) {
				if (s.mGpsIds.contains(vehicleId)) {
					receivers.add(s);
				}
			}
		}
		for (Session s : receivers) {
			s.send(7, payload);
		}
	}

	/** Renames a vehicle; the clients see it in their next tree ("getdevsitetree", cmd 10). */
	public synchronized void setLicence(String vehicleId, String licence) {
		vehicle(vehicleId).mLicence = licence;
	}

	// ---- what the server received or holds ----

	public synchronized List<SentMessage> getMessages() {
		return new ArrayList<SentMessage>(mMessages);
	}

	public synchronized List<LogEntry> getLogs() {
		return new ArrayList<LogEntry>(mLogs);
	}

	public synchronized List<DealtAlarm> getDealtAlarms() {
		return new ArrayList<DealtAlarm>(mDealtAlarms);
	}

	/** The users of the open SDK sessions, in login order. */
	public synchronized List<String> getLoggedInUsers() {
		List<String> users = new ArrayList<String>();
		for (Session s : mSessions) {
			users.add(s.mUser);
		}
		return users;
	}

	public synchronized boolean isOnline(String vehicleId) {
		return vehicle(vehicleId).mOnline;
	}

	public synchronized boolean isAlarmDealt(String alarmId) {
		for (Alarm a : mAlarms) {
			if (a.id.equals(alarmId)) {
				return a.mDealt;
			}
		}
		throw new IllegalArgumentException("no alarm " + alarmId);
	}

	/** The vehicle's latest point up to now, or null (also for an unknown vehicle). */
	public synchronized GpsPoint lastGps(String vehicleId) {
		List<GpsPoint> points = mGps.get(vehicleId);
		GpsPoint last = null;
		if (points != null) {
			long now = now();
			for (GpsPoint p : points) {
				if (p.time <= now) {
					last = p;
				}
			}
		}
		return last;
	}

	/** The days (yyyy-MM-dd, ascending) on which the vehicle has points up to now. */
	public synchronized List<String> gpsDates(String vehicleId) {
		Set<String> dates = new TreeSet<String>();
		List<GpsPoint> points = mGps.get(vehicleId);
		if (points != null) {
			long now = now();
			for (GpsPoint p : points) {
				if (p.time <= now) {
					dates.add(localDate(p.time).format(DATE));
				}
			}
		}
		return new ArrayList<String>(dates);
	}

	/** The vehicle's points of that day up to now, in time order; empty for an unknown vehicle. */
	public synchronized List<GpsPoint> gpsPoints(String vehicleId, LocalDate day) {
		List<GpsPoint> result = new ArrayList<GpsPoint>();
		List<GpsPoint> points = mGps.get(vehicleId);
		if (points != null) {
			long now = now();
			for (GpsPoint p : points) {
				if (p.time <= now && localDate(p.time).equals(day)) {
					result.add(p);
				}
			}
		}
		return result;
	}

	/** The recordings on the vehicle's DVR that began on that day, up to now. */
	public synchronized List<Recording> recordings(String vehicleId, LocalDate day) {
		List<Recording> result = new ArrayList<Recording>();
		long now = now();
		for (Recording r : mRecordings) {
			if (r.vehicleId.equals(vehicleId) && r.start.toLocalDate().equals(day) && epoch(r.start) <= now) {
				result.add(r);
			}
		}
		return result;
	}

	/** The user that the web key /key handed out belongs to, or null. */
	public synchronized String userOfKey(String key) {
		return key == null ? null : mKeys.get(key);
	}

	private static LocalDate localDate(long time) {
		return Instant.ofEpochSecond(time).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	private Vehicle vehicle(String vehicleId) {
		Vehicle v = mVehicles.get(vehicleId);
		if (v == null) {
			throw new IllegalArgumentException("no vehicle " + vehicleId);
		}
		return v;
	}

	private Vehicle vehicleByIdOrLicence(String s) {
		if (s == null) {
			return null;
		}
		for (Vehicle v : mVehicles.values()) {
			if (s.equals(v.id) || s.equals(v.mLicence)) {
				return v;
			}
		}
		return null;
	}

	// ---- SDK port ----

	private void acceptLoop() {
		while (!mStopped) {
			try {
				final Socket socket = mSdkSocket.accept();
				daemon(() -> serve(socket), "fleet-sdk-conn").start();
			} catch (IOException e) {
				if (mStopped) {
					return;
				}
			}
		}
	}

	private void serve(Socket socket) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			String line = in.readLine();
			if (line == null) {
				socket.close();
				return;
			}
			JsonObject req = JsonParser.parseString(line).getAsJsonObject();
			String op = string(req, "op");
			if ("login".equals(op)) {
				Session session = new Session(socket);
				if (session.login(string(req, "user"), string(req, "pwd"))) {
					session.readRequests(in);
				}
			} else {
				JsonObject answer;
				if ("dvr".equals(op)) {
					answer = dvr(string(req, "id"));
				} else if ("records".equals(op)) {
					answer = records(string(req, "id"), string(req, "date"));
				} else {
					answer = new JsonObject();
					answer.addProperty("errorcode", 26);
				}
				Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
				out.write(answer.toString() + "\n");
				out.flush();
				socket.close();
			}
		} catch (Exception e) {
			try {
				socket.close();
			} catch (IOException e2) {
				// closing anyway
			}
		}
	}

	private static String string(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}

	/** 0 when the vehicle exists and is online, 1 unknown, 2 offline. */
	private synchronized int dvrState(String vehicleId) {
		Vehicle v = vehicleId == null ? null : mVehicles.get(vehicleId);
		if (v == null) {
			return 1;
		}
		return v.mOnline ? 0 : 2;
	}

	private JsonObject dvr(String vehicleId) {
		JsonObject answer = new JsonObject();
		answer.addProperty("errorcode", dvrState(vehicleId));
		return answer;
	}

	private JsonObject records(String vehicleId, String date) {
		JsonObject answer = new JsonObject();
		int state = dvrState(vehicleId);
		answer.addProperty("errorcode", state);
		if (state == 0) {
			JsonArray list = new JsonArray();
			LocalDate day = null;
			try {
				day = LocalDate.parse(date, DATE);
			} catch (Exception e) {
				answer.addProperty("errorcode", 26);
				return answer;
			}
			for (Recording r : recordings(vehicleId, day)) {
				JsonObject o = new JsonObject();
				o.addProperty("channel", r.channel);
				o.addProperty("start", r.start.format(DATE_TIME));
				o.addProperty("end", r.end.format(DATE_TIME));
				list.add(o);
			}
			answer.add("records", list);
		}
		return answer;
	}

	/** One logged-in client of the SDK port. */
	private class Session {
		final Socket mSocket;
		final Writer mOut;
		/** The address the client connected to: the address the server hands out for itself. */
		final String mLocalIp;
		String mUser;
		int mClientId;
		volatile boolean mOLStatus;
		volatile boolean mAlarm;
		final Set<String> mGpsIds = Collections.synchronizedSet(new HashSet<String>());

		Session(Socket socket) throws IOException {
			mSocket = socket;
			mOut = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			mLocalIp = socket.getLocalAddress().getHostAddress();
		}

		boolean login(String user, String pwd) {
			User u = user == null ? null : mUsers.get(user);
			if (u == null || !u.password.equals(pwd)) {
				JsonObject reply = loginReply(2, "wrong user name or password");
				reply.addProperty("op", "login");
				sendLine(reply);
				send(3, loginReply(2, "wrong user name or password"));
				close();
				return false;
			}
			List<Session> kicked = new ArrayList<Session>();
			synchronized (FleetServer.this) {
				for (Session s : mSessions) {
					if (s.mUser.equals(user)) {
						kicked.add(s);
					}
				}
				mSessions.removeAll(kicked);
				mUser = user;
				mClientId = mNextClientId++;
				mSessions.add(this);
			}
			for (Session s : kicked) {
				s.send(1, loginReply(210, "logged in elsewhere"));
				s.close();
			}
			JsonObject reply = loginReply(0, "");
			reply.addProperty("op", "login");
			sendLine(reply);
			send(2, loginReply(0, ""));
			send(4, loginReply(0, ""));
			return true;
		}

		JsonObject loginReply(int errorcode, String cause) {
			JsonObject o = new JsonObject();
			o.addProperty("errorcause", cause);
			o.addProperty("errorcode", errorcode);
			if (errorcode == 0) {
				o.addProperty("clientid", mClientId);
				o.addProperty("keeplive", KEEP_ALIVE);
			}
			return o;
		}

		void readRequests(BufferedReader in) {
			try {
				String line;
				while ((line = in.readLine()) != null) {
					JsonObject req = JsonParser.parseString(line).getAsJsonObject();
					if (!request(string(req, "op"), req)) {
						break;
					}
				}
			} catch (Exception e) {
				// the connection ended
			}
			synchronized (FleetServer.this) {
				mSessions.remove(this);
			}
			close();
		}

		/** Answers one request; false when the session ends. */
		boolean request(String op, JsonObject req) {
			if ("logout".equals(op)) {
				return false;
			} else if ("balance".equals(op)) {
				send(10, operation("getbalanceinfo", balanceInfo()));
			} else if ("tree".equals(op)) {
				send(10, operation("getdevsitetree", tree()));
			} else if ("olstart".equals(op)) {
				mOLStatus = true;
				JsonObject status;
				synchronized (FleetServer.this) {
					status = onlineStatus();
				}
				send(11, status);
			} else if ("olstop".equals(op)) {
				mOLStatus = false;
			} else if ("alarmstart".equals(op)) {
				mAlarm = true;
			} else if ("alarmstop".equals(op)) {
				mAlarm = false;
			} else if ("gpssub".equals(op)) {
				Set<String> ids = ids(req);
				synchronized (mGpsIds) {
					mGpsIds.clear();
					mGpsIds.addAll(ids);
				}
			} else if ("lastgps".equals(op)) {
				JsonArray points = new JsonArray();
				for (String id : ids(req)) {
					GpsPoint p = lastGps(id);
					if (p != null) {
						points.add(gpsJson(p));
					}
				}
				if (points.size() > 0) {
					send(7, points);
				}
			} else if ("recentalarm".equals(op)) {
				send(10, operation("queryofflinealm", recentAlarms(req)));
			} else if ("dealalarm".equals(op)) {
				dealAlarms(req);
			} else {
				JsonObject resp = new JsonObject();
				resp.addProperty("errorcode", 26);
				send(10, operation(String.valueOf(op), resp));
			}
			return true;
		}

		JsonObject balanceInfo() {
			JsonObject resp = new JsonObject();
			resp.add("msg", port(getSdkPort()));
			resp.add("gt", port(getWebPort()));
			resp.add("addrdata", port(getWebPort()));
			JsonObject alpha = new JsonObject();
			alpha.addProperty("ip", mLocalIp);
			alpha.addProperty("port", String.valueOf(getWebPort()));
			resp.add("alpha", alpha);
			return resp;
		}

		JsonObject tree() {
			JsonObject resp = new JsonObject();
			resp.addProperty("errorcode", 0);
			JsonArray devices = new JsonArray();
			JsonArray groups = new JsonArray();
			synchronized (FleetServer.this) {
				for (Vehicle v : mVehicles.values()) {
					JsonObject d = new JsonObject();
					d.addProperty("deviceid", v.id);
					d.addProperty("carlicence", v.mLicence);
					d.addProperty("deviceusername", v.user);
					d.addProperty("devicepassword", v.password);
					d.addProperty("devicetype", v.type);
					d.addProperty("linktype", v.linkType);
					d.addProperty("registerip", mLocalIp);
					d.addProperty("transmitip", mLocalIp);
					d.addProperty("channelcount", v.channels);
					d.addProperty("groupid", v.group);
					d.addProperty("registerport", getSdkPort());
					d.addProperty("transmitport", getWebPort());
					d.addProperty("en", v.en);
					devices.add(d);
				}
				for (Group g : mGroups) {
					JsonObject o = new JsonObject();
					o.addProperty("groupid", g.id);
					o.addProperty("groupfatherid", g.father);
					o.addProperty("groupname", g.name);
					o.addProperty("remark", g.remark);
					groups.add(o);
				}
			}
			resp.add("device", devices);
			resp.add("group", groups);
			return resp;
		}

		/** The alarms of the last "seconds", newest first, at most "max", of "ids" (all when empty). */
		JsonObject recentAlarms(JsonObject req) {
			long since = now() - req.get("seconds").getAsLong();
			int max = req.get("max").getAsInt();
			int deal = req.get("deal").getAsInt();
			Set<String> ids = ids(req);
			List<Alarm> found = new ArrayList<Alarm>();
			JsonArray list = new JsonArray();
			synchronized (FleetServer.this) {
				for (Alarm a : mAlarms) {
					boolean dealOk = deal == 0 || (deal == 1 && !a.mDealt) || (deal == 2 && a.mDealt);
					if (a.time >= since && dealOk && (ids.isEmpty() || ids.contains(a.vehicleId))) {
						found.add(a);
					}
				}
				Collections.sort(found, (a, b) -> Long.compare(b.time, a.time));
				for (int i = 0; i < found.size() && i < max; i++) {
					list.add(found.get(i).toJson());
				}
			}
			JsonObject resp = new JsonObject();
			resp.addProperty("errorcode", 0);
			resp.add("d", list);
			return resp;
		}

		void dealAlarms(JsonObject req) {
			String remark = string(req, "remark");
			JsonArray alarmIds = req.getAsJsonArray("alarms");
			JsonArray devIds = req.getAsJsonArray("devs");
			JsonArray dealt = new JsonArray();
			List<Session> others = new ArrayList<Session>();
			synchronized (FleetServer.this) {
				for (int i = 0; i < alarmIds.size(); i++) {
					String alarmId = alarmIds.get(i).getAsString();
					String devId = i < devIds.size() ? devIds.get(i).getAsString() : null;
					for (Alarm a : mAlarms) {
						if (a.id.equals(alarmId) && (devId == null || devId.equals(a.vehicleId))) {
							a.mDealt = true;
							a.mDealUser = mUser;
							mDealtAlarms.add(new DealtAlarm(a.id, a.vehicleId, remark, mUser));
							JsonObject o = new JsonObject();
							o.addProperty("a", a.id);
							o.addProperty("d", a.vehicleId);
							o.addProperty("u", mUser);
							dealt.add(o);
						}
					}
				}
				for (Session s : mSessions) {
					if (s != this && s.mAlarm) {
						others.add(s);
					}
				}
			}
			JsonObject resp = new JsonObject();
			resp.addProperty("errorcode", dealt.size() > 0 ? 0 : 26);
			resp.addProperty("count", dealt.size());
			send(10, operation("dealalarm", resp));
			if (dealt.size() > 0) {
				for (Session s : others) {
					s.send(6, dealt);
				}
			}
		}

		Set<String> ids(JsonObject req) {
			Set<String> ids = new HashSet<String>();
			if (req.has("ids")) {
				for (JsonElement e : req.getAsJsonArray("ids")) {
					ids.add(e.getAsString());
				}
			}
			return ids;
		}

		void send(int cmd, JsonElement data) {
			JsonObject o = new JsonObject();
			o.addProperty("cmd", cmd);
			o.add("data", data);
			sendLine(o);
		}

		synchronized void sendLine(JsonObject o) {
			try {
				mOut.write(o.toString() + "\n");
				mOut.flush();
			} catch (IOException e) {
				// the client is gone; its reader ends the session
			}
		}

		void close() {
			try {
				mSocket.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
	}

	private static JsonObject operation(String key, JsonObject response) {
		JsonObject o = new JsonObject();
		o.addProperty("key", key);
		o.add("response", response);
		return o;
	}

	private static JsonObject port(int port) {
		JsonObject o = new JsonObject();
		o.addProperty("port", port);
		return o;
	}

	/** cmd 11: every vehicle's id and state (1 online, 0 offline), paired by index. */
	private JsonObject onlineStatus() {
		JsonArray ids = new JsonArray();
		JsonArray states = new JsonArray();
		for (Vehicle v : mVehicles.values()) {
			ids.add(v.id);
			states.add(v.mOnline ? 1 : 0);
		}
		JsonObject o = new JsonObject();
		o.add("terid", ids);
		o.add("status", states);
		return o;
	}

	/** cmd 7 entry: the vehicle id "d" and the GPS keys. */
	private static JsonObject gpsJson(GpsPoint p) {
		JsonObject o = p.toJson();
		o.addProperty("d", p.vehicleId);
		return o;
	}

	// ---- web port ----

	private void handleWeb(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getRawPath();
			WebRoute route = mRoutes.get(path);
			byte[] answer;
			int status;
			if (route == null) {
				status = 404;
				answer = "{\"errorcode\":404}".getBytes(StandardCharsets.UTF_8);
			} else {
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				status = 200;
				answer = route.answer(query(exchange.getRequestURI().getRawQuery()), body).getBytes(StandardCharsets.UTF_8);
			}
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(status, answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		} catch (RuntimeException e) {
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	/** Query parameters; values are decoded when they are validly encoded, else taken as they are. */
	static Map<String, String> query(String rawQuery) {
		Map<String, String> params = new HashMap<String, String>();
		if (rawQuery == null || rawQuery.isEmpty()) {
			return params;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(name), decode(value));
		}
		return params;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** A web reply {"errorcode":0,"data":data}. */
	private static JsonObject ok(JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("errorcode", 0);
		o.add("data", data);
		return o;
	}

	private static JsonObject error(int errorcode, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("errorcode", errorcode);
		o.addProperty("message", message);
		return o;
	}

	/** /key, /center/powers, the two log posts and the message paths. */
	private void addWebPaths() {
		mRoutes.put("/key", (q, body) -> {
			synchronized (this) {
				User u = mUsers.get(q.get("username"));
				if (u == null || !u.password.equals(q.get("password"))) {
					return error(2, "wrong user name or password").toString();
				}
				String key = UUID.randomUUID().toString().replace("-", "");
				mKeys.put(key, u.name);
				return ok(new JsonPrimitive(key)).toString();
			}
		});
		mRoutes.put("/center/powers", (q, body) -> {
			synchronized (this) {
				String user = userOfKey(q.get("key"));
				if (user == null) {
					return error(1, "invalid key").toString();
				}
				JsonArray data = new JsonArray();
				for (Map.Entry<String, Integer> p : mUsers.get(user).powers.entrySet()) {
					JsonObject o = new JsonObject();
					o.addProperty("k", p.getKey());
					o.addProperty("v", p.getValue());
					data.add(o);
				}
				return ok(data).toString();
			}
		});
		for (final String path : new String[] { "/logs/login/add", "/opt/add" }) {
			// the JSON body carries the key from /key; a log without a logged-in user's key is refused
			mRoutes.put(path, (q, body) -> {
				LogEntry log = new LogEntry(path, body);
				String key;
				try {
					JsonElement k = log.json().get("key");
					key = k == null || k.isJsonNull() ? null : k.getAsString();
				} catch (RuntimeException e) {
					key = null;
				}
				synchronized (this) {
					if (userOfKey(key) == null) {
						return error(1, "invalid key").toString();
					}
					mLogs.add(log);
				}
				return "{\"errorcode\":0}";
			});
		}
		mRoutes.put("/EasyManager/main/sendMessage.action", (q, body) -> {
			synchronized (this) {
				mMessages.add(new SentMessage(q.get("carNo"), q.get("account"), q.get("message"),
						System.currentTimeMillis()));
			}
			return "{\"errorcode\":0}";
		});
		// The latest message to that vehicle (from that account, when given): 1 sent to an online
		// vehicle, 7 the vehicle is not online, 2 no such vehicle; [] when nothing was sent to it.
		mRoutes.put("/EasyManager/main/queryResult.action", (q, body) -> {
			synchronized (this) {
				String carNo = q.get("carNo");
				String account = q.get("account");
				SentMessage found = null;
				for (SentMessage m : mMessages) {
					if (m.carNo != null && m.carNo.equals(carNo) && (account == null || account.equals(m.account))) {
						found = m;
					}
				}
				JsonArray list = new JsonArray();
				if (found != null) {
					Vehicle v = vehicleByIdOrLicence(found.carNo);
					JsonObject o = new JsonObject();
					o.addProperty("carNo", found.carNo);
					o.addProperty("message", found.message);
					o.addProperty("account", found.account);
					o.addProperty("logTime", Instant.ofEpochMilli(found.time).atZone(ZoneId.systemDefault())
							.format(DATE_TIME));
					o.addProperty("result", v == null ? 2 : v.mOnline ? 1 : 7);
					list.add(o);
				}
				return list.toString();
			}
		});
	}

	/** Track paths that com.symetia.ceibaii.qj.HttpUtils calls (GPS days and a day's points) go here. */
	private void addTrackPaths() {
		mRoutes.put("/gps/calendar", (q, body) -> gpsCalendar(q).toString());
		mRoutes.put("/gps/detail", (q, body) -> gpsDetail(q).toString());
	}

	private static final DateTimeFormatter TRACK_DATE = DateTimeFormatter.ofPattern("yyyy-M-d");
	private static final DateTimeFormatter TRACK_TIME = DateTimeFormatter.ofPattern("yyyy-M-d H:m:s");

	/**
	 * /gps/calendar?key=&terid=&starttime=yyyy-M-d&endtime=yyyy-M-d&type=: {"errorcode":0,"data":["yyyy-MM-dd",...]},
	 * the days from starttime to endtime on which the vehicle has points.
	 */
	private JsonObject gpsCalendar(Map<String, String> q) {
		if (userOfKey(q.get("key")) == null) {
			return error(1, "invalid key");
		}
		LocalDate from, to;
		try {
			from = LocalDate.parse(q.get("starttime"), TRACK_DATE);
			to = LocalDate.parse(q.get("endtime"), TRACK_DATE);
		} catch (RuntimeException e) {
			return error(26, "bad starttime or endtime");
		}
		JsonArray data = new JsonArray();
		for (String date : gpsDates(q.get("terid"))) {
			LocalDate day = LocalDate.parse(date, DATE);
			if (!day.isBefore(from) && !day.isAfter(to)) {
				data.add(date);
			}
		}
		return ok(data);
	}

	/**
	 * /gps/detail?key=&terid=&starttime=yyyy-MM-dd HH:mm:ss&endtime=...: {"errorcode":0,"data":[{"latitude":..,
	 * "longitude":..,"speed":..,"time":"yyyy-MM-dd HH:mm:ss"},...]}, the vehicle's points in that time, in time order.
	 */
	private JsonObject gpsDetail(Map<String, String> q) {
		if (userOfKey(q.get("key")) == null) {
			return error(1, "invalid key");
		}
		LocalDateTime from, to;
		try {
			from = LocalDateTime.parse(q.get("starttime"), TRACK_TIME);
			to = LocalDateTime.parse(q.get("endtime"), TRACK_TIME);
		} catch (RuntimeException e) {
			return error(26, "bad starttime or endtime");
		}
		JsonArray data = new JsonArray();
		for (LocalDate day = from.toLocalDate(); !day.isAfter(to.toLocalDate()); day = day.plusDays(1)) {
			for (GpsPoint p : gpsPoints(q.get("terid"), day)) {
				if (p.time >= epoch(from) && p.time <= epoch(to)) {
					JsonObject o = new JsonObject();
					o.addProperty("latitude", p.lat);
					o.addProperty("longitude", p.lng);
					o.addProperty("speed", p.speed);
					o.addProperty("time", Instant.ofEpochSecond(p.time).atZone(ZoneId.systemDefault()).format(DATE_TIME));
					data.add(o);
				}
			}
		}
		return ok(data);
	}
}
