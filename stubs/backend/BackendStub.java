/*
 * Every request goes through handle: paths under /tts/music/ are answered as files with 404, 200
 * or 206, and any other body is read as JSON whose cmd picks a branch of answer, given its base
 * and param objects. JSON replies always go out with HTTP 200 and status "0" or "1", the latter
 * with descinfo; a body that fails to parse, or a branch that throws, gives "请求无效". answer is
 * synchronized because the HTTP and HTTPS servers each dispatch on their own thread and share the
 * maps and counters. A non-empty userid must name a registered user whose sid matches, and without
 * one, music lists and recommend code use are kept per deviceid.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend (http://api.example/tts/), which cannot be had here. A small
 * in-memory server on the JDK's HttpServer: the app reaches it through the JVM's
 * http.proxyHost/http.proxyPort, so no URL in the app changes. It keeps users, sessions, gift
 * cards (read from a data file), recommend codes and the users' music, builds the store catalog
 * from the mp3 files of a folder (one group per sub-folder, prices from prices.properties beside
 * them), serves those files, and makes payment orders that are never paid.
 * <p>
 * Registering (https://api.example/tts/) is answered only over TLS: the JVM's
 * https.proxyHost/https.proxyPort point at a CONNECT proxy that tunnels to an HTTPS side with a
 * self-signed certificate for api.example, made with the JDK's keytool; a client trusts it
 * through javax.net.ssl.trustStore.
 *
 * Run alone: BackendStub PORT MUSIC_DIR GIFT_CARD_FILE
 */
public class BackendStub {
	private static final String BASE_URL = "http://api.example/tts/";
	public static final String KEY_PASSWORD = "changeit";
	private static File keyStore;

	private final HttpServer server;
	private final HttpsServer secureServer;
	private final ServerSocket tunnel;
	private final File musicDir;
	private final Map<String, Integer> giftCards = new HashMap<>();
	private final Map<String, String[]> users = new HashMap<>(); // name -> userid, password, sid
	private final Map<String, List<JSONObject>> userMusic = new HashMap<>();
	private final List<String> recommended = new ArrayList<>();
	private int nextUserId = 1000;
	private int nextMusicId = 1;
	private int nextOrder = 1;

	public BackendStub(int port, File musicDir, File giftCardFile) throws IOException {
		this.musicDir = musicDir;
		for (String line : Files.readAllLines(giftCardFile.toPath(), StandardCharsets.UTF_8)) {
			String[] card = line.split("=");
			if (card.length == 2 && !line.startsWith("#")) {
				giftCards.put(card[0].trim(), Integer.parseInt(card[1].trim()));
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/tts/", this::handle);
		secureServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		secureServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		secureServer.createContext("/tts/", this::handle);
		tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	}

	public int start() {
		server.start();
		secureServer.start();
		Thread accept = new Thread(() -> {
			while (!tunnel.isClosed()) {
				try {
					Socket client = tunnel.accept();
					new Thread(() -> tunnel(client)).start();
				} catch (IOException closed) {
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
		return server.getAddress().getPort();
	}

	/** The port of the CONNECT proxy in front of the HTTPS side, for https.proxyPort. */
	public int tunnelPort() {
		return tunnel.getLocalPort();
	}

	public void stop() {
		server.stop(0);
		secureServer.stop(0);
		try {
			tunnel.close();
		} catch (IOException ignored) {
		}
	}

	/** The key store of the HTTPS side, made once per JVM; it is also the clients' trust store. */
	public static synchronized File keyStore() throws IOException {
		if (keyStore == null) {
			File file = new File(Files.createTempDirectory("backend").toFile(), "backend.p12");
			try {
				Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
						"-genkeypair", "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", KEY_PASSWORD,
						"-alias", "backend", "-keyalg", "RSA", "-dname", "CN=api.example", "-ext", "SAN=dns:api.example",
						"-validity", "30").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
				if (keytool.waitFor() != 0) {
					throw new IOException("keytool failed");
				}
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			keyStore = file;
		}
		return keyStore;
	}

	private static SSLContext sslContext() throws IOException {
		try (InputStream in = new FileInputStream(keyStore())) {
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(in, KEY_PASSWORD.toCharArray());
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(store, KEY_PASSWORD.toCharArray());
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keys.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Answers one CONNECT request and then passes bytes both ways between the client and the
	 * HTTPS side until either end closes.
	 */
	private void tunnel(Socket client) {
		try (Socket c = client; Socket side = new Socket(InetAddress.getLoopbackAddress(), secureServer.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			// The request head ends with an empty line; the client sends nothing more until it has the reply.
			for (int ends = 0; ends < 4; ) {
				int b = in.read();
				if (b < 0) {
					return;
				}
				ends = b == '\r' || b == '\n' ? ends + 1 : 0;
			}
			c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			new Thread(() -> {
				try {
					in.transferTo(side.getOutputStream());
				} catch (IOException closed) {
				}
			}).start();
			side.getInputStream().transferTo(c.getOutputStream());
		} catch (IOException closed) {
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/tts/music/")) {
			serveFile(exchange, new File(musicDir, path.substring("/tts/music/".length())));
			return;
		}
		JSONObject reply;
		try {
			JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String cmd = request.getString("cmd");
			// A password is taken only over TLS.
			reply = cmd.equals("UserRegister") && !(exchange instanceof HttpsExchange) ? refuse("请使用HTTPS注册")
					: answer(cmd, request.getJSONObject("base"), request.optJSONObject("param"));
		} catch (Exception e) {
			reply = refuse("请求无效");
		}
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private synchronized JSONObject answer(String cmd, JSONObject base, JSONObject param) throws Exception {
		String userId = base.optString("userid");
		String[] user = null;
		for (String[] u : users.values()) {
			if (u[0].equals(userId)) {
				user = u;
			}
		}
		if (!userId.isEmpty() && (user == null || !user[2].equals(base.optString("sid")))) {
			return refuse("登录已失效，请重新登录");
		}
		String owner = userId.isEmpty() ? "device:" + base.optString("deviceid") : userId;
		switch (cmd) {
			case "UserRegister": {
				String name = param.optString("authname");
				if (name.isEmpty() || param.optString("authpassword").isEmpty()) {
					return refuse("用户名和密码不能为空");
				}
				if (users.containsKey(name)) {
					return refuse("用户名已存在");
				}
				String[] added = {String.valueOf(nextUserId++), param.optString("authpassword"), UUID.randomUUID().toString()};
				users.put(name, added);
				return ok().put("userid", added[0]).put("sid", added[2]).put("descinfo", "注册成功，您的推荐码是" + added[0]);
			}
			case "ActivateGiftCard": {
				Integer value = giftCards.remove(param.optString("code"));
				return value == null ? refuse("礼品卡无效或已使用") : ok().put("value", value);
			}
			case "ActivateRecommendCode": {
				String code = param.optString("recommenduserid");
				boolean exists = false;
				for (String[] u : users.values()) {
					exists |= u[0].equals(code);
				}
				if (!exists || code.equals(userId)) {
					return refuse("推荐码无效");
				}
				if (recommended.contains(owner)) {
					return refuse("您已使用过推荐码");
				}
				recommended.add(owner);
				return ok().put("descinfo", "推荐码已激活，推荐人" + code);
			}
			case "AddUserMusic": {
				JSONObject item = new JSONObject().put("id", String.valueOf(nextMusicId++)).put("score", "0");
				for (String key : Arrays.asList("name", "url", "md5", "size")) {
					item.put(key, param.optString(key));
				}
				userMusic.computeIfAbsent(owner, k -> new ArrayList<>()).add(item);
				return ok().put("ID", item.getString("id"));
			}
			case "DelUserMusic": {
				List<JSONObject> items = userMusic.getOrDefault(owner, new ArrayList<>());
				return items.removeIf(i -> i.optString("id").equals(param.optString("id"))) ? ok() : refuse("音乐不存在");
			}
			case "GetUserMusic":
				return ok().put("items", new JSONArray(userMusic.getOrDefault(owner, new ArrayList<>())));
			case "GetBgMusic":
				return ok().put("list", catalog());
			case "WXPayOrder":
			case "ALiPayOrder": {
				double fee = Double.parseDouble(param.optString("fee", "0"));
				if (!(fee > 0)) {
					return refuse("金额无效");
				}
				String order = String.format("%08d", nextOrder++);
				String nonce = UUID.randomUUID().toString().replace("-", "");
				String time = String.valueOf(System.currentTimeMillis() / 1000);
				if (cmd.equals("WXPayOrder")) {
					return ok().put("partnerid", "stub").put("prepayid", "wx" + order).put("noncestr", nonce)
							.put("timestamp", time).put("packagevalue", "Sign=WXPay")
							.put("sign", md5((order + nonce + time + fee).getBytes(StandardCharsets.UTF_8)));
				}
				return ok().put("partnerid", "stub").put("selleraccount", "stub").put("tradeno", "ali" + order)
						.put("notifyurl", BASE_URL + "notify.php").put("privatekey", "");
			}
			default:
				return refuse("未知命令");
		}
	}

	private JSONArray catalog() throws Exception {
		Properties prices = new Properties();
		File priceFile = new File(musicDir, "prices.properties");
		if (priceFile.exists()) {
			try (InputStream in = new FileInputStream(priceFile)) {
				prices.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
			}
		}
		JSONArray groups = new JSONArray();
		File[] dirs = musicDir.listFiles(File::isDirectory);
		Arrays.sort(dirs != null ? dirs : new File[0]);
		for (File dir : dirs != null ? dirs : new File[0]) {
			JSONArray items = new JSONArray();
			File[] files = dir.listFiles((d, name) -> name.endsWith(".mp3"));
			Arrays.sort(files);
			for (File file : files) {
				String relative = dir.getName() + "/" + file.getName();
				String md5 = md5(Files.readAllBytes(file.toPath()));
				String id = "s" + md5(relative.getBytes(StandardCharsets.UTF_8)).substring(0, 8);
				items.put(new JSONObject().put("id", id).put("name", file.getName())
						.put("url", new URI("http", "api.example", "/tts/music/" + relative, null).toASCIIString())
						.put("size", String.format("%.1f", file.length() / 1024.0 / 1024.0))
						.put("md5", md5).put("score", prices.getProperty(relative, "0")));
			}
			groups.put(new JSONObject().put("typename", dir.getName()).put("item", items));
		}
		return groups;
	}

	/**
	 * Serves a store file; "Range: bytes=N-" resumes from byte N.
	 */
	private void serveFile(HttpExchange exchange, File file) throws IOException {
		if (!file.isFile() || !file.getCanonicalPath().startsWith(musicDir.getCanonicalPath())) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		String range = exchange.getRequestHeaders().getFirst("Range");
		long from = range != null && range.startsWith("bytes=") ? Long.parseLong(range.substring(6).split("-")[0]) : 0;
		exchange.sendResponseHeaders(from > 0 ? 206 : 200, file.length() - from);
		try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
			in.skip(from);
			in.transferTo(out);
		}
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("status", "0");
	}

	private static JSONObject refuse(String reason) {
		try {
			return new JSONObject().put("status", "1").put("descinfo", reason);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String md5(byte[] data) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	public static void main(String[] args) throws IOException {
		BackendStub stub = new BackendStub(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
		System.out.println("Backend stand-in on 127.0.0.1:" + stub.start() + ", its CONNECT proxy on 127.0.0.1:"
				+ stub.tunnelPort() + ", trust store " + keyStore() + " (password " + KEY_PASSWORD + ")");
	}
}
