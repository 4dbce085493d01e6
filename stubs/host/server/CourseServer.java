/*
 * Stand-in for the course server, which can't be had here: a small working replacement on
 * 127.0.0.1:80 and, over TLS, 443 (the hosts file beside this folder points the app's hosts at it;
 * its key is the one the build makes, in the store that the app's JVM trusts: javax.net.ssl.trustStore).
 * A request that carries a password or a token pair over plain HTTP is refused (403). Its channels,
 * majors, course groups, courses, chapters, lessons and users are in courses.json beside it; the
 * logins it issues and the play records it is sent live in memory. Answers are JSON, encrypted as
 * the app decrypts them (DES/ECB/PKCS5Padding, Base64, the first 8 bytes of the caller's key).
 * It answers unpaid: only the lessons of free chapters have a url. Other paths serve the files of
 * this folder (the placeholder pictures).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseServer {
	public static final File FOLDER = new File("stubs/host/server");
	/** the keys the app decrypts each answer with */
	static final String LIST_KEY = "YOUR_KEY", LOGIN_KEY = "KEY_HERE", RECORD_KEY = "YOUR_HTTP_KEY";

	private static HttpServer running, runningTls;

	private final JSONObject data;
	/** uid -> the token pair of its latest login; uid -> every pair it was issued */
	private final Map<String, String> currentLogin = new HashMap<>();
	private final Map<String, Set<String>> issuedLogins = new HashMap<>();
	/** uid -> lesson id -> {position, duration, order of the report} */
	private final Map<String, Map<String, long[]>> records = new HashMap<>();
	private long recordCount;

	CourseServer(JSONObject data) {
		this.data = data;
	}

	/** Starts the server once for this JVM, on 127.0.0.1:80 and 443. */
	public static synchronized void start() throws Exception {
		if (running != null) {
			return;
		}
		String json = new String(Files.readAllBytes(new File(FOLDER, "courses.json").toPath()), StandardCharsets.UTF_8);
		CourseServer server = new CourseServer(new JSONObject(json));
		running = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		running.createContext("/", server::handle);
		running.start();
		HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
		tls.createContext("/", server::handle);
		tls.start();
		runningTls = tls;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.stop(0);
			runningTls.stop(0);
			running = null;
		}
	}

	private static SSLContext tlsContext() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			store.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			if (!exchange.getRequestURI().getPath().equals("/index.php")) {
				serveFile(exchange);
				return;
			}
			Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
			params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			if (!(exchange instanceof HttpsExchange) && (params.containsKey("password") || params.containsKey("oauth_token"))) {
				send(exchange, 403, new byte[0]);
				return;
			}
			String c = params.getOrDefault("c", "");
			String key = c.equals("login") ? LOGIN_KEY : c.equals("doPlayRecord") ? RECORD_KEY : LIST_KEY;
			JSONObject answer;
			synchronized (this) {
				answer = answer(c, params);
			}
			send(exchange, 200, encrypt(key, answer.toString()).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, new byte[0]);
		}
	}

	JSONObject answer(String c, Map<String, String> params) throws JSONException {
		switch (c) {
		case "getChannelList":
			return ok(select("channels", null, null, "id", "title", "info", "salary"));
		case "getMajorList":
			return ok(select("majors", "channel_id", params.get("channel_id"), "id", "name", "info", "img", "ctime"));
		case "getCourseList":
			return courseGroups(params.get("major_id"));
		case "getTreeVideo":
			return treeVideo(params);
		case "login":
			return login(params.get("email"), params.get("password"));
		case "doPlayRecord":
			return playRecord(params);
		default:
			return answer("1004", "unknown request " + c);
		}
	}

	private JSONObject courseGroups(String majorId) throws JSONException {
		JSONArray groups = new JSONArray();
		for (JSONObject group : rows("groups", "major_id", majorId)) {
			JSONArray tree = new JSONArray();
			for (JSONObject course : rows("courses", "group_id", group.getString("id"))) {
				tree.put(copy(course, "levelId", "treeid", "name", "title", "pic", "level", "studyNum")
						.put("teacher", new JSONArray().put(new JSONObject().put("teacherName", course.getString("teacher")))));
			}
			groups.put(new JSONObject().put("id", group.getString("id")).put("name", group.getString("name")).put("tree", tree));
		}
		return ok(groups);
	}

	private JSONObject treeVideo(Map<String, String> params) throws JSONException {
		String uid = params.getOrDefault("mid", "0");
		String pair = params.get("oauth_token") + ":" + params.get("oauth_token_secret");
		boolean valid = pair.equals(currentLogin.get(uid));
		String msg = !valid && issuedLogins.getOrDefault(uid, new HashSet<>()).contains(pair)
				? "您的账号已在其他设备登录" : "";
		Map<String, long[]> userRecords = valid ? records.getOrDefault(uid, new HashMap<>()) : new HashMap<>();

		List<JSONObject> chapters = rows("chapters", "treeid", params.get("treeid"));
		int preNum = Integer.parseInt(params.getOrDefault("preNum", "10"));
		int page = Integer.parseInt(params.getOrDefault("p", "1"));
		JSONArray pageChapters = new JSONArray();
		int lessons = 0, finished = 0;
		String lastUrl = "";
		long lastPlayPos = 0, lastReport = 0;
		for (int i = 0; i < chapters.size(); i++) {
			JSONObject chapter = chapters.get(i);
			boolean free = chapter.getString("free").equals("1");
			JSONArray videos = chapter.getJSONArray("videos");
			JSONArray out = new JSONArray();
			int chapterFinished = 0;
			for (int j = 0; j < videos.length(); j++) {
				JSONObject video = videos.getJSONObject(j);
				long[] record = userRecords.get(video.getString("id"));
				long position = record == null ? 0 : record[0];
				long duration = record == null ? 0 : record[1];
				int status = record == null ? 0 : position >= duration ? 2 : 1;
				String url = free ? video.getString("url") : "";
				if (record != null && record[2] > lastReport) {
					lastReport = record[2];
					lastUrl = url;
					lastPlayPos = position;
				}
				chapterFinished += status == 2 ? 1 : 0;
				out.put(copy(video, "id", "tid", "sort", "pic", "name", "sevenDayLimit", "goldNum", "status")
						.put("url", url).put("lastPlayPos", position).put("position", position)
						.put("duration", duration).put("processStatus", String.valueOf(status)));
			}
			lessons += videos.length();
			finished += chapterFinished;
			if (i >= (page - 1) * preNum && i < page * preNum) {
				pageChapters.put(copy(chapter, "taskname", "randid", "free")
						.put("per_complete", String.valueOf(videos.length() == 0 ? 0 : chapterFinished * 100 / videos.length()))
						.put("videos", out));
			}
		}
		JSONObject tree = new JSONObject().put("stuStatus", "0").put("lastPlayPos", lastPlayPos).put("url", lastUrl)
				.put("finish", String.valueOf(finished)).put("pageNum", (chapters.size() + preNum - 1) / preNum)
				.put("tidNum", String.valueOf(lessons)).put("data", pageChapters);
		return answer("1000", msg).put("data", tree);
	}

	private JSONObject login(String email, String password) throws JSONException {
		for (JSONObject user : rows("users", "email", email)) {
			if (user.getString("password").equals(password)) {
				String uid = user.getString("uid");
				String token = UUID.randomUUID().toString().replace("-", "");
				String secret = UUID.randomUUID().toString().replace("-", "");
				currentLogin.put(uid, token + ":" + secret);
				issuedLogins.computeIfAbsent(uid, k -> new HashSet<>()).add(token + ":" + secret);
				JSONObject out = copy(user, "uid", "uname", "email", "summary", "sex", "goldNum", "motto")
						.put("oauth_token", token).put("oauth_token_secret", secret)
						.put("uface", "http://www.courses.example/" + user.getString("uface"));
				return answer("1000", "").put("data", out);
			}
		}
		return answer("1002", "E-mail或密码错误");
	}

	private JSONObject playRecord(Map<String, String> params) throws JSONException {
		String uid = params.get("mid");
		String pair = params.get("oauth_token") + ":" + params.get("oauth_token_secret");
		if (uid == null || !pair.equals(currentLogin.get(uid))) {
			return answer("1003", "请先登录");
		}
		Map<String, long[]> userRecords = records.computeIfAbsent(uid, k -> new HashMap<>());
		userRecords.put(params.get("videoid"), new long[] {
				Long.parseLong(params.get("position")), Long.parseLong(params.get("duration")), ++recordCount });
		return answer("1000", "记录成功");
	}

	private List<JSONObject> rows(String table, String field, String value) throws JSONException {
		JSONArray all = data.getJSONArray(table);
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject row = all.getJSONObject(i);
			if (field == null || row.getString(field).equals(value)) {
				out.add(row);
			}
		}
		return out;
	}

	private JSONArray select(String table, String field, String value, String... fields) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject row : rows(table, field, value)) {
			out.put(copy(row, fields));
		}
		return out;
	}

	private static JSONObject copy(JSONObject row, String... fields) throws JSONException {
		JSONObject out = new JSONObject();
		for (String f : fields) {
			out.put(f, row.get(f));
		}
		return out;
	}

	private static JSONObject answer(String code, String msg) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	private static JSONObject ok(JSONArray rows) throws JSONException {
		return answer("1000", "").put("data", rows);
	}

	public static String encrypt(String key, String text) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> out = new HashMap<>();
		if (form == null || form.isEmpty()) {
			return out;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			out.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return out;
	}

	private static void serveFile(HttpExchange exchange) throws IOException {
		File file = new File(FOLDER, exchange.getRequestURI().getPath()).getCanonicalFile();
		if (!file.isFile() || !file.getPath().startsWith(FOLDER.getCanonicalPath())) {
			send(exchange, 404, new byte[0]);
			return;
		}
		send(exchange, 200, Files.readAllBytes(file.toPath()));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
