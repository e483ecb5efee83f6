package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Stand-in for the recipe site's web API: a small HTTP server on loopback that answers from
 * stubs/server/data.json. Every answer is {"result": ...}, or {"error": "..."} where the site
 * would report one; "{host}" in the data becomes this server's address. An image under /img/ is
 * a solid square of the colour its name gives, e.g. /img/ff8800.png.
 */
public class StubServer {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static StubServer running;

	private final HttpServer http;
	private final JsonObject data;
	private final String host;
	/** The feedback received, in order. */
	public final List<String> feedback = new CopyOnWriteArrayList<String>();

	private StubServer(int port) throws IOException {
		try (Reader in = new FileReader("stubs/server/data.json", StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(in).getAsJsonObject();
		}
		host = "127.0.0.1:" + port;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/**
	 * Starts the server at the port of the address the app is set to, unless it runs already.
	 */
	public static synchronized StubServer start(String address) throws IOException {
		if (running == null) {
			running = new StubServer(URI.create(address).getPort());
		}
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.http.stop(0);
			running = null;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
		try (InputStream body = exchange.getRequestBody()) {
			params.putAll(params(new String(body.readAllBytes(), StandardCharsets.UTF_8)));
		}
		if (path.startsWith("/img/") && path.endsWith(".png")) {
			send(exchange, 200, "image/png", png(path.substring(5, path.length() - 4)));
			return;
		}
		JsonElement result;
		try {
			result = answer(path, params);
		} catch (IllegalArgumentException e) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		JsonObject answer = new JsonObject();
		if (result.isJsonPrimitive()) {
			answer.add("error", result);
		} else {
			answer.add("result", result);
		}
		send(exchange, 200, "application/json; charset=utf-8",
				GSON.toJson(answer).replace("{host}", host).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The result of one call of the web API, or a string that is the error it reports.
	 */
	private JsonElement answer(String path, Map<String, String> params) {
		switch (path) {
		case "/apps":
			return object("beans", slice(data.getAsJsonArray("apps"), params));
		case "/recipes":
			JsonArray tagged = new JsonArray();
			for (JsonElement recipe : data.getAsJsonArray("recipes")) {
				if (recipe.getAsJsonObject().getAsJsonArray("tags").contains(new JsonPrimitive(params.get("tag")))) {
					JsonObject listed = recipe.getAsJsonObject().deepCopy();
					listed.add("steps", new JsonArray());
					tagged.add(listed);
				}
			}
			JsonArray page = slice(tagged, params);
			return page.isEmpty() ? new JsonPrimitive("没有找到菜谱") : object("recipes", page);
		case "/recipe":
			for (JsonElement recipe : data.getAsJsonArray("recipes")) {
				if (recipe.getAsJsonObject().get("cook_id").getAsString().equals(params.get("id"))) {
					return recipe;
				}
			}
			return new JsonPrimitive("没有找到菜谱");
		case "/comments":
			JsonElement comments = data.getAsJsonObject("comments").get(String.valueOf(params.get("id")));
			return object("comments", comments == null ? new JsonArray() : comments);
		case "/login":
			for (JsonElement user : data.getAsJsonArray("users")) {
				JsonObject u = user.getAsJsonObject();
				if (u.get("name").getAsString().equals(params.get("name"))
						&& u.get("password").getAsString().equals(params.get("password"))) {
					JsonObject info = object("user_id", u.get("user_id"));
					info.add("nick", u.get("nick"));
					return info;
				}
			}
			return new JsonPrimitive("用户名或密码错误");
		case "/feedback":
			String content = params.getOrDefault("content", "").trim();
			if (content.isEmpty()) {
				return new JsonPrimitive("反馈内容为空");
			}
			feedback.add(content);
			return new JsonObject();
		default:
			throw new IllegalArgumentException(path);
		}
	}

	private static JsonArray slice(JsonArray all, Map<String, String> params) {
		int start = Integer.parseInt(params.getOrDefault("start", "0"));
		int count = Integer.parseInt(params.getOrDefault("count", String.valueOf(all.size())));
		JsonArray part = new JsonArray();
		for (int i = start; i < all.size() && i < start + count; i++) {
			part.add(all.get(i));
		}
		return part;
	}

	private static JsonObject object(String name, JsonElement value) {
		JsonObject o = new JsonObject();
		o.add(name, value);
		return o;
	}

	private static Map<String, String> params(String encoded) {
		Map<String, String> params = new HashMap<String, String>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	private static byte[] png(String rgb) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int color = 0xFF000000 | Integer.parseInt(rgb, 16);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				image.setRGB(x, y, color);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
