/*
 * Stand-in for the wall service, the push back end that WallAPI talks to (the real service is not
 * to be had here). It keeps, in memory, a device id per installation id: a new one for a new uuid,
 * the same one for a known uuid. Loopback only. Run with:
 *
 *     java stubs/wallservice/WallService.java PORT
 *
 * POST /devices with {"uuid":"..","token":".."} answers {"deviceId":".."} (400 for a bad body);
 * GET /devices/{uuid} answers the device id as text (404 for an unknown uuid).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WallService {
	private static final Map<String, String> deviceIds = new HashMap<>();

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		// The default executor runs every exchange on one thread, so the map needs no lock.
		server.createContext("/devices", WallService::handle);
		server.start();
		System.out.println("WallService listening on " + port);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		if (method.equals("POST") && path.equals("/devices")) {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String uuid = field(body, "uuid");
			String token = field(body, "token");
			if (uuid == null || uuid.isEmpty() || token == null || token.isEmpty()) {
				send(exchange, 400, "application/json", "{\"error\":\"uuid and token required\"}");
				return;
			}
			String deviceId = deviceIds.computeIfAbsent(uuid, k -> UUID.randomUUID().toString());
			send(exchange, 200, "application/json", "{\"deviceId\":\"" + deviceId + "\"}");
		} else if (method.equals("GET") && path.startsWith("/devices/")) {
			String deviceId = deviceIds.get(path.substring("/devices/".length()));
			if (deviceId == null) {
				send(exchange, 404, "application/json", "{\"error\":\"unknown uuid\"}");
			} else {
				send(exchange, 200, "text/plain", deviceId);
			}
		} else {
			send(exchange, 404, "application/json", "{\"error\":\"not found\"}");
		}
	}

	/** A string field of a flat JSON object, or null. */
	private static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
		return m.find() ? m.group(1) : null;
	}

	private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
