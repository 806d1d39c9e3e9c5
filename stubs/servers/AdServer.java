// Stand-in for the in-app ad server (an ad service, not rebuilt here), on 127.0.0.1. It answers an
// ad request with the package it promotes and the address of a plain placeholder image it serves,
// and keeps every request and feedback it is sent.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class AdServer {
	public static final String IMAGE_PATH = "/InterADsWeb/ad.png";

	private final HttpServer server;
	/** The package that ad requests are answered with; null answers every request with an error. */
	public volatile String promotedPackage;
	public final List<Map<String, String>> adRequests = Collections.synchronizedList(new ArrayList<>());
	public final List<Map<String, String>> feedbacks = Collections.synchronizedList(new ArrayList<>());

	public AdServer(int port, String promotedPackage, String requestPath, String feedbackPath) throws IOException {
		this.promotedPackage = promotedPackage;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(requestPath, exchange -> {
			adRequests.add(form(exchange));
			String ad = this.promotedPackage;
			if (ad == null) {
				send(exchange, 503, "text/plain", "no ad".getBytes(StandardCharsets.UTF_8));
			} else {
				String json = "{\"package\":\"" + ad + "\",\"imageurl\":\"" + baseUri() + IMAGE_PATH + "\"}";
				send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
			}
		});
		server.createContext(feedbackPath, exchange -> {
			feedbacks.add(form(exchange));
			send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
		});
		server.createContext(IMAGE_PATH, exchange -> send(exchange, 200, "image/png", placeholder()));
		server.start();
	}

	public String baseUri() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] parts = pair.split("=", 2);
			if (parts.length == 2) {
				fields.put(URLDecoder.decode(parts[0], "UTF-8"), URLDecoder.decode(parts[1], "UTF-8"));
			}
		}
		return fields;
	}

	/** One solid 360 x 225 box. */
	private static byte[] placeholder() throws IOException {
		BufferedImage image = new BufferedImage(360, 225, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x1E88E5));
		g.fillRect(0, 0, 360, 225);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}
}
