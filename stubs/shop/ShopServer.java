/*
 * Stand-in for the app's shop server, for running and testing the app here: a small HTTP server on 127.0.0.1:80
 * that answers the calls NetHelper makes (and the QR login page, images, the APK and video pages that the data
 * names), computed from stubs/shop-data.json and from what earlier calls changed (play counts, logins).
 * It answers on HTTPS (127.0.0.1:443) too, with a self-signed key for shop.example in stubs/shop.p12 (password
 * "shop-test"), and takes logins, which carry passwords, only there.
 */
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests on both ports go through handle, which refuses logins over plain HTTP and otherwise
 * asks answer; answer reads and changes the shared data under one lock, and start() reuses a
 * single server until stop() clears it.
 */
public class ShopServer {
	private static ShopServer instance;
	private static final int PAGE_SIZE = 8;
	private static final int APK_SIZE = 200 * 1024;
	private static final String APK_TYPE = "application/vnd.android.package-archive";

	/** The live app-version object of the data (a test may raise version_code). */
	public final JSONObject app;
	/** The live data (a test may empty a list in it). */
	public final JSONObject data;
	private final Map<String, JSONObject> logins = new HashMap<String, JSONObject>();
	private int tokenCount;
	private HttpServer server;
	private HttpsServer https;

	private ShopServer(JSONObject data) throws Exception {
		this.data = data;
		app = data.getJSONObject("app");
	}

	public static synchronized ShopServer start() throws IOException {
		if (instance != null) {
			return instance;
		}
		String file = System.getProperty("shop.data", "stubs/shop-data.json");
		ShopServer shop;
		try {
			shop = new ShopServer(new JSONObject(new String(Files.readAllBytes(Paths.get(file)), "UTF-8")));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("bad data file " + file, e);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", shop::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		shop.server = server;
		shop.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		shop.https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		shop.https.createContext("/", shop::handle);
		shop.https.setExecutor(Executors.newCachedThreadPool());
		shop.https.start();
		instance = shop;
		return shop;
	}

	/** TLS with the server's key, which it also trusts: the server's side, and a client's that knows this key. */
	public static SSLContext tls() throws IOException {
		char[] password = "shop-test".toCharArray();
		try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("shop.keystore", "stubs/shop.p12")))) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, password);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, password);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(keys);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			return tls;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("bad key store", e);
		}
	}

	/** Stops the server, as a network failure would; the next start() starts a new one from the data file. */
	public static synchronized void stop() {
		if (instance != null) {
			instance.server.stop(0);
			instance.https.stop(0);
			instance = null;
		}
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("shop server on 127.0.0.1:80 and :443");
	}

	private void handle(HttpExchange ex) throws IOException {
		Object[] r;
		try {
			Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod())) {
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				for (int n; (n = in.read(buf)) > 0;) {
					body.write(buf, 0, n);
				}
				params.putAll(parse(body.toString("UTF-8")));
			}
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":(80|443)$", "");
			String path = ex.getRequestURI().getPath();
			if (!(ex instanceof HttpsExchange) && ("do_login".equals(params.get("action")) || path.equals("/video/login/"))) {
				r = new Object[] { 403, "text/plain; charset=utf-8", "login over https only".getBytes("UTF-8") };
			} else {
				r = answer(host, path, params);
			}
		} catch (Exception e) {
			e.printStackTrace();
			r = new Object[] { 500, "text/plain; charset=utf-8", "error".getBytes("UTF-8") };
		}
		if (r == null) {
			r = new Object[] { 404, "text/plain; charset=utf-8", "not found".getBytes("UTF-8") };
		}
		byte[] body = (byte[]) r[2];
		ex.getResponseHeaders().set("Content-Type", (String) r[1]);
		ex.sendResponseHeaders((Integer) r[0], body.length);
		OutputStream out = ex.getResponseBody();
		// The APK goes out at a slow line's pace, as a real download does, so that the app's progress bar moves.
		int step = APK_TYPE.equals(r[1]) ? APK_SIZE / 25 : Math.max(1, body.length);
		for (int i = 0; i < body.length; i += step) {
			out.write(body, i, Math.min(step, body.length - i));
			out.flush();
			if (step < body.length) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		out.close();
	}

	private static Map<String, String> parse(String query) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
			}
		}
		return map;
	}

	/** Status, content type and body of the answer, or null for 404. */
	private synchronized Object[] answer(String host, String path, Map<String, String> p) throws Exception {
		String url = "http://" + host + path;
		String action = p.get("action");
		if (path.equals("/api/app/") && "get_product_by_package".equals(action)) {
			return json(app.getString("package").equals(p.get("package")) ? app : error(1));
		} else if (path.equals("/api/video/") && action != null) {
			return json(api(action, p));
		} else if (path.equals("/video/login/")) {
			return html(loginPage(p.get("guid"), p.get("email"), p.get("password")));
		} else if (path.matches("/video/\\d+\\.html") && (host.contains(".youku.") || host.contains(".jd.")) && named(data, url)) {
			String id = host.contains(".youku.") ? " id=\"youku-html5player-video\"" : "";
			return html("<video" + id + " src=\"http://shop.example/media/" + path.replaceAll("\\D", "") + ".mp4\"></video>");
		} else if (url.equals(app.getString("apk_url"))) {
			// These are patterned filler bytes, not an Android package, so unlike a real update
			// download they cannot be installed. Only their size and the pace at which handle
			// sends them are like a download.
			byte[] apk = new byte[APK_SIZE];
			for (int i = 0; i < apk.length; i++) {
				apk[i] = (byte) (i * 31);
			}
			return new Object[] { 200, APK_TYPE, apk };
		} else if (path.startsWith("/img/") && path.endsWith(".png") && named(data, url)) {
			return new Object[] { 200, "image/png", png(path) };
		}
		return null;
	}

	private Object api(String action, Map<String, String> p) throws Exception {
		if (action.equals("get_cats")) {
			return data.getJSONArray("categories");
		} else if (action.equals("get_ad_by_name_id")) {
			if (!"home_ad".equals(p.get("name_id"))) {
				return error(1);
			}
			JSONArray list = new JSONArray();
			JSONArray ids = data.getJSONArray("home_ad");
			for (int i = 0; i < ids.length(); i++) {
				JSONObject c = product(ids.getString(i));
				list.put(new JSONObject().put("pid", c.getString("id")).put("title", c.getString("title"))
						.put("icon_url", c.getString("icon")).put("big_url", c.getString("big")));
			}
			return new JSONObject().put("products", list);
		} else if (action.equals("get_product_by_cid")) {
			return productList(Integer.parseInt(p.get("cid")), p.containsKey("page") ? Integer.parseInt(p.get("page")) : 1, p.get("order"));
		} else if (action.equals("get_product_by_id")) {
			JSONObject c = product(p.get("id"));
			if (c == null) {
				return error(1);
			}
			JSONObject o = copy(c, "title", "price", "fav_num", "play_num", "store_url", "video_url")
					.put("from", c.getString("from")).put("mid_icon_url", c.getString("icon")).put("big_icon_url", c.getString("big"));
			return o.put("images", c.getJSONArray("images"));
		} else if (action.equals("video_play")) {
			JSONObject c = product(p.get("id"));
			if (c == null) {
				return error(1);
			}
			c.put("play_num", c.getInt("play_num") + 1);
			return error(0);
		} else if (action.equals("do_login")) {
			JSONObject a = account(p.get("email"), p.get("password"));
			return a == null ? error(1) : session(a);
		} else if (action.equals("check_login_status")) {
			JSONObject s = logins.get(p.get("guid"));
			return s == null ? error(1) : s;
		} else if (action.equals("clear_login_status")) {
			logins.remove(p.get("guid"));
			return error(0);
		}
		return null;
	}

	private JSONObject productList(int cid, int page, String order) throws Exception {
		List<JSONObject> all = new ArrayList<JSONObject>();
		JSONArray products = data.getJSONArray("products");
		for (int i = 0; i < products.length(); i++) {
			JSONObject c = products.getJSONObject(i);
			if (cid == 0 || c.getInt("cid") == cid) {
				all.add(c);
			}
		}
		final String key = cid != 0 ? "id" : "new".equals(order) ? "date" : "hot".equals(order) ? "play_num" : "id";
		Collections.sort(all, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int r = key.equals("date") ? b.optString("date").compareTo(a.optString("date"))
						: key.equals("play_num") ? b.optInt("play_num") - a.optInt("play_num") : 0;
				return r != 0 ? r : a.optInt("id") - b.optInt("id");
			}
		});
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; page > 0 && i < Math.min(all.size(), page * PAGE_SIZE); i++) {
			JSONObject c = all.get(i);
			list.put(copy(c, "title", "price", "fav_num", "play_num", "video_url", "store_url")
					.put("id", c.getString("id")).put("mid_icon_url", c.getString("icon")));
		}
		return new JSONObject().put("page_num", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE).put("data_list", list);
	}

	private String loginPage(String guid, String email, String password) throws Exception {
		if (email == null || email.isEmpty()) {
			return "<form method=\"get\" action=\"/video/login/\"><input type=\"hidden\" name=\"guid\" value=\"" + esc(guid)
					+ "\">Email <input name=\"email\"> Password <input type=\"password\" name=\"password\">"
					+ " <input type=\"submit\" value=\"Login\"></form>";
		}
		JSONObject a = account(email, password);
		if (a == null || guid == null || guid.isEmpty()) {
			return "<p>Login failed: wrong e-mail or password.</p>";
		}
		logins.put(guid, session(a));
		return "<p>Logged in as " + esc(a.getString("username")) + ". You can go back to the TV.</p>";
	}

	private JSONObject account(String email, String password) throws Exception {
		JSONArray accounts = data.getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject a = accounts.getJSONObject(i);
			if (a.getString("email").equals(email) && a.getString("password").equals(password)) {
				return a;
			}
		}
		return null;
	}

	private JSONObject session(JSONObject a) throws Exception {
		return new JSONObject().put("user_id", a.getString("user_id")).put("token", "tk" + a.getString("user_id") + "x" + ++tokenCount)
				.put("avatar", a.getString("avatar")).put("username", a.getString("username"));
	}

	private JSONObject product(String id) throws Exception {
		JSONArray products = data.getJSONArray("products");
		for (int i = 0; i < products.length(); i++) {
			if (products.getJSONObject(i).getString("id").equals(id)) {
				return products.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject copy(JSONObject from, String... keys) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			o.put(k, from.get(k));
		}
		return o;
	}

	private static JSONObject error(int code) throws Exception {
		return new JSONObject().put("error", code);
	}

	/** Whether a string anywhere in the data equals url. */
	private static boolean named(Object o, String url) throws Exception {
		if (o instanceof JSONObject) {
			for (Iterator<String> it = ((JSONObject) o).keys(); it.hasNext();) {
				if (named(((JSONObject) o).get(it.next()), url)) {
					return true;
				}
			}
		} else if (o instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) o).length(); i++) {
				if (named(((JSONArray) o).get(i), url)) {
					return true;
				}
			}
		}
		return url.equals(o);
	}

	/** A solid PNG, its colour from the path's hash, its size from the kind of image (/img/KIND/...). */
	private static byte[] png(String path) throws IOException {
		String kind = path.split("/")[2];
		int w = 200, h = 150;
		if (kind.equals("big")) {
			w = 400;
			h = 300;
		} else if (kind.equals("detail")) {
			w = 300;
			h = 450;
		} else if (kind.equals("avatar")) {
			w = h = 64;
		}
		int[] pixels = new int[w * h];
		Arrays.fill(pixels, path.hashCode() & 0xffffff);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, w, h, pixels, 0, w);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static Object[] json(Object o) throws Exception {
		return o == null ? null : new Object[] { 200, "application/json; charset=utf-8", o.toString().getBytes("UTF-8") };
	}

	private static Object[] html(String body) throws Exception {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>shop</title></head><body>" + body + "</body></html>";
		return new Object[] { 200, "text/html; charset=utf-8", page.getBytes("UTF-8") };
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
