/*
 * Stand-in for the game's score server, which is not here and is not rebuilt: a small in-memory
 * HTTP server on the JDK alone that answers the form POSTs of ScorePoster, ScoreChecker and
 * ProfilePoster (actions setprofile, postscore and checkscore) in the format they parse: one
 * character that is skipped, "1" for success and then the payload, or "0" for a failure.
 * Run by itself: java scoreservice.ScoreService PORT (listens on 127.0.0.1).
 */
package scoreservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ScoreService {

	private static class Player {
		String name = "";
		int profileId;
		int level;
		int score;
		boolean hasScore;
	}

	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private int lastProfileId = 0;
	private final HttpServer server;

	public ScoreService(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		ScoreService service = new ScoreService(Integer.parseInt(args[0]));
		System.out.println("Score service stand-in on " + service.getUrl());
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/wowservice.php";
	}

	/** The kept "level/score" of an installation, or null when it posted none. */
	public synchronized String keptScore(String uuid) {
		Player player = players.get(uuid);
		return player == null || !player.hasScore ? null : player.level + "/" + player.score;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		String answer;
		synchronized (this) {
			answer = answer(parseForm(body));
		}
		byte[] bytes = ("+" + answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** UrlEncodedFormEntity encodes in ISO-8859-1 unless told otherwise. */
	private static Map<String, String> parseForm(String body) {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.ISO_8859_1),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.ISO_8859_1));
			}
		}
		return fields;
	}

	private String answer(Map<String, String> fields) {
		String uuid = fields.getOrDefault("uuid", "");
		String action = fields.getOrDefault("action", "");
		if (uuid.isEmpty()) {
			return "0";
		}
		try {
			if (action.equals("setprofile")) {
				return setProfile(uuid, fields.getOrDefault("username", ""), fields.getOrDefault("email", ""),
						fields.getOrDefault("password", ""));
			}
			int score = Integer.parseInt(fields.get("score"));
			int level = Integer.parseInt(fields.get("level"));
			if (action.equals("postscore")) {
				Player player = player(uuid);
				player.score = score;
				player.level = level;
				player.hasScore = true;
			} else if (!action.equals("checkscore")) {
				return "0";
			}
			return "1" + standing(uuid, score, level);
		} catch (NumberFormatException e) {
			return "0";
		}
	}

	private Player player(String uuid) {
		Player player = players.get(uuid);
		if (player == null) {
			player = new Player();
			players.put(uuid, player);
		}
		return player;
	}

	private String setProfile(String uuid, String userName, String email, String password) {
		if (userName.isEmpty() || email.isEmpty() || password.isEmpty()) {
			return "0";
		}
		for (Map.Entry<String, Player> other : players.entrySet()) {
			if (!other.getKey().equals(uuid) && other.getValue().name.equals(userName)) {
				return "0";
			}
		}
		Player player = player(uuid);
		player.name = userName;
		if (player.profileId == 0) {
			player.profileId = ++lastProfileId;
		}
		return "1" + player.profileId;
	}

	/**
	 * The standing of the given score and level among the players that posted a score, the asking
	 * player counted with the given values: total, lower scores, lower levels, position, next score
	 * above and its player, highest score and its player.
	 */
	private String standing(String uuid, int score, int level) {
		int total = 1, lowerScores = 0, lowerLevels = 0, higherScores = 0;
		int nextScore = 0, firstScore = score;
		String nextUser = "", firstUser = players.containsKey(uuid) ? players.get(uuid).name : "";
		for (Map.Entry<String, Player> entry : players.entrySet()) {
			Player other = entry.getValue();
			if (entry.getKey().equals(uuid) || !other.hasScore) {
				continue;
			}
			total++;
			if (other.score < score) {
				lowerScores++;
			}
			if (other.level < level) {
				lowerLevels++;
			}
			if (other.score > score) {
				higherScores++;
				if (nextScore == 0 || other.score < nextScore) {
					nextScore = other.score;
					nextUser = other.name;
				}
			}
			if (other.score > firstScore) {
				firstScore = other.score;
				firstUser = other.name;
			}
		}
		return total + "<>" + lowerScores + "<>" + lowerLevels + "<>" + (1 + higherScores) + "<>" + nextScore
				+ "<>" + nextUser + "<>" + firstScore + "<>" + firstUser;
	}
}
