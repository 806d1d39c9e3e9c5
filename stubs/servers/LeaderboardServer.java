// Stand-in for the leaderboard SOAP service (a game's server, not rebuilt here), on 127.0.0.1.
// It answers getRanks and getBrainScores in the reply form the report pages parse, ranking each
// user's sent best scores against those of every user it has heard from since it started.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LeaderboardServer {
	public static final String PATH = "/leaderboard/leaderboard.asmx";
	static final String[] GAMES = {"TrueMatrix", "Simon", "CountSpeed", "SymbolMatch", "GenuineColor", "PlaceMatch", "RightPattern", "CompareRoom"};
	static final String[][] AREAS = {{"Memory", "TrueMatrix", "Simon"}, {"Speed", "CountSpeed", "SymbolMatch"},
			{"Flex", "GenuineColor", "PlaceMatch"}, {"Prob", "RightPattern", "CompareRoom"}};

	private final HttpServer server;
	private final Map<Integer, Map<String, Double>> bestScores = new LinkedHashMap<>();
	private int lastUserId = 1000;

	public LeaderboardServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String reply;
		int status = 200;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element body = firstElement(factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement());
			Element method = firstElement(body);
			Map<String, String> params = new HashMap<>();
			for (Node n = method.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					params.put(n.getLocalName(), n.getTextContent());
				}
			}
			String result = answer(method.getLocalName(), params);
			reply = "<" + method.getLocalName() + "Response xmlns=\"" + method.getNamespaceURI() + "\"><" + method.getLocalName()
					+ "Result>" + result + "</" + method.getLocalName() + "Result></" + method.getLocalName() + "Response>";
		} catch (Exception e) {
			status = 500;
			reply = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + e.getMessage() + "</faultstring></soap:Fault>";
		}
		byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ reply + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	private synchronized String answer(String method, Map<String, String> params) {
		int userId = Integer.parseInt(params.get("InternationalID"));
		if (userId == -1) {
			userId = ++lastUserId;
		}
		Map<String, Double> scores = new HashMap<>();
		for (String pair : params.get("scores").split("\\|")) {
			String[] parts = pair.split("=");
			scores.put(parts[0], Double.parseDouble(parts[1]));
		}
		bestScores.put(userId, scores);

		StringBuilder reply = new StringBuilder();
		if (method.equals("getRanks")) {
			for (String game : GAMES) {
				double[] rank = rank(userId, game);
				reply.append(game).append('=').append((int) rank[0]).append(';').append(format(game, rank[1])).append(';').append((int) rank[2]).append(',');
			}
		} else if (method.equals("getBrainScores")) {
			reply.append("Overall=").append(areaRank(userId, GAMES)).append(',');
			for (String[] area : AREAS) {
				reply.append(area[0]).append('=').append(areaRank(userId, new String[] {area[1], area[2]})).append(',');
			}
		} else {
			throw new IllegalArgumentException("Unknown method " + method);
		}
		return reply.append("UserID=").append(userId).toString();
	}

	/**
	 * Rank (1 is best), goal (the nearest better score, or the user's own at rank 1) and points
	 * (100 for the best, less for each user ahead) of a user in a game. Durations rank lowest first.
	 */
	private double[] rank(int userId, String game) {
		boolean lowerIsBetter = isDuration(game);
		double own = bestScores.get(userId).get(game);
		double goal = own;
		int ahead = 0;
		for (Map<String, Double> other : bestScores.values()) {
			double value = other.get(game);
			if (lowerIsBetter ? value < own : value > own) {
				if (ahead == 0 || (lowerIsBetter ? value > goal : value < goal)) {
					goal = value;
				}
				ahead++;
			}
		}
		int users = bestScores.size();
		return new double[] {ahead + 1, goal, Math.round(100.0 * (users - ahead) / users)};
	}

	/** "score;rank" of the mean points of the given games, ranked among all users. */
	private String areaRank(int userId, String[] games) {
		long own = meanPoints(userId, games);
		int ahead = 0;
		for (int other : bestScores.keySet()) {
			if (meanPoints(other, games) > own) {
				ahead++;
			}
		}
		return own + ";" + (ahead + 1);
	}

	private long meanPoints(int userId, String[] games) {
		double sum = 0;
		for (String game : games) {
			sum += rank(userId, game)[2];
		}
		return Math.round(sum / games.length);
	}

	private static boolean isDuration(String game) {
		return game.equals("CountSpeed") || game.equals("RightPattern");
	}

	private static String format(String game, double value) {
		return isDuration(game) ? Double.toString(value) : Long.toString((long) value);
	}

	private static Element firstElement(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("Missing element in " + parent.getLocalName());
	}
}
