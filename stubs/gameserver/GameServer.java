/*
 * A plain stand-in for the game's back-end server, which can't be had here. It serves the business
 * paths of BusiManager.SubObject under /milpa/ on a loopback port, reads each request as form data
 * or JSON, prints it, and answers with the response fields of BusiManager.Resp_BusiField. The game's
 * data (newest version, ad configuration, notification) is set by whoever starts it.
 */
package gameserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velbedor.busiManager.BusiField;
import com.velbedor.busiManager.BusiManager;

/**
 * Keeps per-player state keyed by the request's platformPlayerId (empty when absent): a session id
 * made once per player, score and coin totals, and purchased quantities per constantId, and these
 * three maps are touched only inside the synchronized answer method. Each request path is matched
 * against every SubObject pattern, and the last match decides the type. Unmatched paths get 404,
 * and any failure while parsing or answering gives 400, both with no body. start must run before
 * stop, since stop uses the server that start creates.
 */
public class GameServer {
	// the game's data
	public String newestVersion, gameURL, updateInfo, size, adConfig, notifyTitle, notifyContent;
	public boolean forceUpdate;
	// the run infos that checkinrecords/upload was sent
	public final List<Map<String, String>> runInfos = new CopyOnWriteArrayList<>();

	private final Map<String, long[]> totals = new HashMap<>();
	private final Map<String, Map<String, Long>> purchases = new HashMap<>();
	private final Map<String, String> sessions = new HashMap<>();
	private HttpServer server;

	/** starts on a free loopback port; returns the address to give BusiManager.ServerURL */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/milpa/", this::handle);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/milpa/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/milpa/".length());
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int type = -1;
		for (int i = 0; i < BusiManager.SubObject.length; i++) {
			if (path.matches(BusiManager.SubObject[i].replace("{game_name}", "[^/]+"))) {
				type = i;
			}
		}
		byte[] out = new byte[0];
		int status = 404;
		try {
			if (type >= 0) {
				Map<String, String> req = parse(body);
				System.out.println("[game server] " + ex.getRequestMethod() + " " + path + " " + req);
				Map<String, Object> answer = answer(type, req);
				JSONObject json = new JSONObject();
				for (BusiField field : BusiManager.Resp_BusiField[type]) {
					Object value = answer.get(field.mPath);
					json.put(field.mPath, value == null ? "" : value);
				}
				out = json.toString().getBytes(StandardCharsets.UTF_8);
				status = 200;
			}
		} catch (Exception e) {
			status = 400;
		}
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static Map<String, String> parse(String body) throws JSONException {
		Map<String, String> req = new HashMap<>();
		if (body.startsWith("{")) {
			JSONObject json = new JSONObject(body);
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				req.put(key, json.optString(key));
			}
		} else if (!body.isEmpty()) {
			for (String pair : body.split("&")) {
				String[] kv = pair.split("=", 2);
				req.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return req;
	}

	private synchronized Map<String, Object> answer(int type, Map<String, String> req) {
		Map<String, Object> a = new HashMap<>();
		a.put("responseCode", "00");
		String player = req.getOrDefault("platformPlayerId", "");
		a.put("sessionId", sessions.computeIfAbsent(player, p -> UUID.randomUUID().toString()));
		long[] total = totals.computeIfAbsent(player, p -> new long[2]);
		Map<String, Long> bought = purchases.computeIfAbsent(player, p -> new HashMap<>());
		switch (type) {
		case BusiManager.Busi_Update:
			if (newestVersion == null || newestVersion.equals(req.get("gameVersion"))) {
				a.put("responseCode", "01");
			} else {
				a.put("gameURL", gameURL);
				a.put("updateInfo", updateInfo);
				a.put("forceUpdate", String.valueOf(forceUpdate));
				a.put("newVersion", newestVersion);
				a.put("size", size);
			}
			break;
		case BusiManager.Busi_UploadRunInfo:
			runInfos.add(req);
			break;
		case BusiManager.Busi_GetAdConfig:
			a.put("responseCode", adConfig == null ? "01" : "00");
			a.put("adConfig", adConfig);
			break;
		case BusiManager.Busi_GetNotification:
			a.put("responseCode", notifyTitle == null ? "01" : "00");
			a.put("title", notifyTitle);
			a.put("content", notifyContent);
			break;
		case BusiManager.Busi_SyncScore:
			total[0] += Long.parseLong(req.get("newScore"));
			total[1] += Long.parseLong(req.get("newCoin"));
			// fall through: answer the new totals
		case BusiManager.Busi_GetScore:
			a.put("totalScore", total[0]);
			a.put("totalCoin", total[1]);
			break;
		case BusiManager.Busi_UploadPurchaseRecord:
			bought.merge(req.get("constantId"), Long.parseLong(req.get("quantity")), Long::sum);
			break;
		case BusiManager.Busi_UseProperty:
			a.put("responseCode", bought.getOrDefault(req.get("constantId"), 0L) > 0 ? "00" : "01");
			break;
		}
		return a;
	}
}
