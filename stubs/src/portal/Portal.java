/*
 * Stand-in for the video portal's servers, for runs and tests on this machine: the web API
 * scripts under /mobile_api/android/ on the JDK's HTTP server, and an FTP server (Apache
 * FtpServer) that receives uploads. Its data is seeded from stubs/portal.json and kept in
 * memory; the calls that change data change it there.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Portal {
	public static final String FTP_USER = "portal";
	public static final String FTP_PASSWORD = "portal";

	private final HttpServer http;
	private FtpServer ftp;
	/** Where the FTP server stores the files it receives. */
	public final File ftpHome;
	public final List<JSONObject> users, categories, videos, comments;

	/** Serves the web API on this port of 127.0.0.1; 0 picks a free one. */
	public Portal(int port) throws Exception {
		JSONObject seed = new JSONObject(new String(
				Files.readAllBytes(Paths.get("stubs/portal.json")), StandardCharsets.UTF_8));
		users = list(seed.getJSONArray("users"));
		categories = list(seed.getJSONArray("categories"));
		videos = list(seed.getJSONArray("videos"));
		comments = list(seed.getJSONArray("comments"));
		ftpHome = Files.createTempDirectory("ftp").toFile();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/mobile_api/android/", this::handle);
		http.start();
	}

	public String siteURL() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public String baseURL() {
		return siteURL() + "mobile_api/android/";
	}

	/** Starts the FTP server on 127.0.0.1 at FTP's port, with one user whose home is ftpHome. */
	public void startFtp() throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName(FTP_USER);
		user.setPassword(FTP_PASSWORD);
		user.setHomeDirectory(ftpHome.getAbsolutePath());
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		factory.getUserManager().save(user);
		ftp = factory.createServer();
		ftp.start();
	}

	public void stopFtp() {
		if (ftp != null) {
			ftp.stop();
			ftp = null;
		}
	}

	public void stop() {
		stopFtp();
		http.stop(0);
	}

	/** The stored record of a video, or null. */
	public JSONObject video(String vid) {
		return find(videos, "vid", vid);
	}

	private void handle(HttpExchange exchange) {
		String script = exchange.getRequestURI().getPath().substring("/mobile_api/android/".length());
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		int status = 200;
		String body;
		try {
			// A password is read from the form in the request's body, never from the address.
			q.remove("password");
			q.putAll(query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			switch (script) {
			case "featuredvideos.php":
				body = page(publicVideos(null, "1"), q.get("begin"), q.get("limit"));
				break;
			case "popularvideos.php":
				List<JSONObject> popular = publicVideos(null, null);
				popular.sort((a, b) -> Integer.parseInt(b.optString("times_viewed"))
						- Integer.parseInt(a.optString("times_viewed")));
				body = page(popular, q.get("begin"), q.get("limit"));
				break;
			case "categoryvideo.php":
				body = page(publicVideos(q.get("cat_id"), null), q.get("begin"), q.get("limit"));
				break;
			case "relatedvideos.php":
				List<JSONObject> related = publicVideos(q.get("catid"), null);
				related.remove(video(q.get("videoid")));
				body = answer(related, related.size()).put("shareurl", siteURL() + "watch.php?id=" + q.get("videoid")).toString();
				break;
			case "searchvideos.php":
				body = page(search(q.get("search")), q.get("begin"), q.get("limit"));
				break;
			case "MyVideos.php":
				List<JSONObject> own = new ArrayList<JSONObject>();
				for (JSONObject v : videos)
					if (v.optString("owner").equals(q.get("user_id")))
						own.add(v);
				body = page(own, q.get("from"), q.get("limit"));
				break;
			case "playlistVideos.php":
				List<JSONObject> listed = new ArrayList<JSONObject>();
				for (String vid : q.get("values").split(","))
					if (video(vid) != null)
						listed.add(video(vid));
				body = answer(listed, listed.size()).toString();
				break;
			case "viewcount.php":
				JSONObject viewed = video(q.get("id"));
				viewed.put("times_viewed", String.valueOf(Integer.parseInt(viewed.optString("times_viewed")) + 1));
				body = new JSONObject().put("result", new JSONArray().put(
						new JSONObject().put("times_viewed", viewed.optString("times_viewed")))).toString();
				break;
			case "Categories.php":
				body = categories(q.get("user_id")).toString();
				break;
			case "signin.php":
				JSONObject user = find(users, "username", q.get("username"));
				JSONObject login = new JSONObject().put("result", "0");
				if (user != null && user.optString("password").equals(q.get("password")))
					login.put("result", "1").put("userid", user.optString("id"));
				body = new JSONObject().put("login", new JSONArray().put(login)).toString();
				break;
			case "signup.php":
				body = new JSONObject().put("login", new JSONArray().put(signup(q))).toString();
				break;
			case "rateandcomment.php":
				body = "show_comments".equals(q.get("a")) ? comments(q).toString() : rate(q).toString();
				break;
			case "uploadvideos.php":
				if (new File(ftpHome, q.get("filename")).isFile()) {
					upload(q);
					body = "Your video has been uploaded successfully.";
				} else {
					status = 400;
					body = "The video file has not arrived.";
				}
				break;
			default:
				status = 404;
				body = "No such script: " + script;
			}
		} catch (Exception e) {
			status = 400;
			body = String.valueOf(e);
		}
		try {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Videos anyone may see, of one category and featured state when those are given. */
	private List<JSONObject> publicVideos(String catid, String featured) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject v : videos)
			if (!v.optString("privacy").equals("1")
					&& (catid == null || v.optString("catid").equals(catid))
					&& (featured == null || v.optString("featured").equals(featured)))
				found.add(v);
		return found;
	}

	/** Public videos whose title, tags or description hold every word of the query. */
	private List<JSONObject> search(String words) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject v : publicVideos(null, null)) {
			String text = (v.optString("title") + " " + v.optString("tags") + " "
					+ v.optString("description")).toLowerCase();
			boolean all = true;
			for (String word : words.toLowerCase().trim().split("\\s+"))
				all &= text.contains(word);
			if (all)
				found.add(v);
		}
		return found;
	}

	private JSONObject categories(String userId) throws JSONException {
		JSONObject answer = new JSONObject();
		JSONArray top = new JSONArray();
		for (JSONObject c : categories) {
			if (!c.optString("parent").equals("0"))
				continue;
			top.put(new JSONObject().put("id", c.optString("id")).put("category", c.optString("category")));
			JSONArray subs = new JSONArray();
			for (JSONObject s : categories)
				if (s.optString("parent").equals(c.optString("id")))
					subs.put(new JSONObject().put("id", s.optString("id")).put("category", s.optString("category")));
			answer.put(c.optString("id"), subs);
		}
		answer.put("result", top);
		if (userId != null) {
			JSONObject user = find(users, "id", userId);
			answer.put("user_permission", user == null ? "0" : user.optString("upload"));
		}
		return answer;
	}

	private JSONObject signup(Map<String, String> q) throws JSONException {
		if (find(users, "username", q.get("username")) != null)
			return new JSONObject().put("result", "0").put("msg", "Username already exists!\\nPlease choose another one");
		JSONObject user = new JSONObject().put("id", nextId(users, "id")).put("username", q.get("username"))
				.put("name", q.get("name")).put("password", q.get("password")).put("email", q.get("email"))
				.put("upload", "1");
		users.add(user);
		return new JSONObject().put("result", "1").put("userid", user.optString("id"));
	}

	/** Stores the comment, and the stars when rate is a number. */
	private JSONObject rate(Map<String, String> q) throws JSONException {
		comments.add(new JSONObject().put("item_id", q.get("video_id")).put("user_id", q.get("user_id"))
				.put("text", q.get("comments")).put("addedon", now()));
		String message = "Thank you for your comment.";
		JSONObject v = video(q.get("video_id"));
		try {
			int stars = Math.round(Float.parseFloat(q.get("rate")));
			v.put("number_of_votes", String.valueOf(Integer.parseInt(v.optString("number_of_votes")) + stars));
			v.put("ratecount", String.valueOf(Integer.parseInt(v.optString("ratecount")) + 1));
			message = "Thank you for your rating and comment.";
		} catch (NumberFormatException notRated) {
		}
		return new JSONObject().put("result", new JSONArray().put(new JSONObject().put("result", message)));
	}

	/** The video's comments, newest first. */
	private JSONObject comments(Map<String, String> q) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject c : comments)
			if (c.optString("item_id").equals(q.get("item_id")))
				found.add(0, c);
		found.sort((a, b) -> b.optString("addedon").compareTo(a.optString("addedon")));
		int from = Integer.parseInt(q.get("from"));
		JSONArray result = new JSONArray();
		for (int i = from; i < Math.min(found.size(), from + Integer.parseInt(q.get("limit"))); i++) {
			JSONObject user = find(users, "id", found.get(i).optString("user_id"));
			result.put(new JSONObject().put("text", found.get(i).optString("text"))
					.put("addedon", found.get(i).optString("addedon"))
					.put("user_name", user == null ? "" : user.optString("name")));
		}
		return count(new JSONObject().put("result", result), found.size());
	}

	private void upload(Map<String, String> q) throws JSONException {
		videos.add(new JSONObject().put("vid", nextId(videos, "vid")).put("title", q.get("title"))
				.put("description", q.get("description")).put("tags", q.get("tags"))
				.put("catid", q.get("category")).put("file", q.get("filename")).put("filepath", "url")
				.put("times_viewed", "0").put("created_date", now()).put("number_of_votes", "0")
				.put("ratecount", "0").put("owner", q.get("user_id")).put("featured", "0")
				.put("privacy", q.get("privacy")).put("download", q.get("download")));
	}

	/** One page of a list answer; count is the whole list's size. */
	private String page(List<JSONObject> found, String begin, String limit) throws JSONException {
		int from = Integer.parseInt(begin);
		int to = Math.min(found.size(), from + Integer.parseInt(limit));
		return answer(found.subList(Math.min(from, to), to), found.size()).toString();
	}

	/** The shown videos, with count the number of all that match. */
	private JSONObject answer(List<JSONObject> shown, int count) throws JSONException {
		JSONArray result = new JSONArray();
		for (JSONObject v : shown)
			result.put(describe(v));
		return count(new JSONObject().put("result", result), count);
	}

	private JSONObject count(JSONObject answer, int count) throws JSONException {
		return answer.put("count", new JSONArray().put(new JSONObject().put("count", String.valueOf(count))));
	}

	/** A video as the app reads it. */
	private JSONObject describe(JSONObject v) throws JSONException {
		JSONObject out = new JSONObject();
		for (String key : new String[] { "vid", "title", "description", "tags", "catid", "filepath",
				"times_viewed", "created_date", "number_of_votes", "ratecount" })
			out.put(key, v.optString(key));
		JSONObject category = find(categories, "id", v.optString("catid"));
		JSONObject owner = find(users, "id", v.optString("owner"));
		return out.put("addedon", v.optString("created_date"))
				.put("category", category == null ? "" : category.optString("category"))
				.put("videourl", siteURL() + "videos/" + v.optString("file"))
				.put("thumburl", siteURL() + "thumbs/" + v.optString("vid") + ".jpg")
				.put("username", owner == null ? "" : owner.optString("username"))
				.put("user_name", owner == null ? "" : owner.optString("name"));
	}

	private static JSONObject find(List<JSONObject> list, String key, String value) {
		for (JSONObject o : list)
			if (o.optString(key).equals(value))
				return o;
		return null;
	}

	private static String nextId(List<JSONObject> list, String key) {
		int max = 0;
		for (JSONObject o : list)
			max = Math.max(max, Integer.parseInt(o.optString(key)));
		return String.valueOf(max + 1);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++)
			list.add(array.getJSONObject(i));
		return list;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null)
			return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return q;
	}
}
