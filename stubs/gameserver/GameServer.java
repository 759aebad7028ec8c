/*
 * Stand-in for the game server, which is not available here. An HTTP server on 127.0.0.1 that
 * reads a serialized Map from each POST to /app/ and answers a serialized Map: accounts with their
 * score tables, generated levels and boards, and the ad settings. Everything is kept in memory.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class GameServer implements HttpHandler {

	private final HttpServer http;
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Random random = new Random();
	private final LevelGenerator generator = new LevelGenerator(random);
	/** What getAdv answers. */
	public final Map<String, Object> adSettings = new HashMap<String, Object>();

	static final class Account {
		String password;
		/** {names, Long scores, serialized solved levels}, one slot each, as the app sends it. */
		Object[][] scores;

		Account(String password) {
			this.password = password;
		}

		/** Keeps each sent slot whose score is higher than the stored one. */
		void merge(Object[][] sent) {
			if (sent == null) {
				return;
			}
			if (scores == null) {
				scores = sent;
				return;
			}
			for (int i = 0; i < sent[0].length; i++) {
				if (sent[0][i] != null && (scores[0][i] == null || (Long) sent[1][i] > (Long) scores[1][i])) {
					scores[0][i] = sent[0][i];
					scores[1][i] = sent[1][i];
					scores[2][i] = sent[2][i];
				}
			}
		}
	}

	/** Starts the server on 127.0.0.1; port 0 takes a free one. */
	public GameServer(int port) throws IOException {
		adSettings.put("ad", "1");
		adSettings.put("adUrl", "market://details?id=com.raltelio.free.game");
		adSettings.put("tdiff", 0L);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/app/", this);
		http.start();
	}

	/** The value for the app's gameserver.url setting. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/app/";
	}

	public void stop() {
		http.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, Object> answer;
		try {
			answer = answer((Map<?, ?>) new ObjectInputStream(exchange.getRequestBody()).readObject());
		} catch (ClassNotFoundException e) {
			answer = null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(answer);
		out.close();
		exchange.sendResponseHeaders(answer == null ? 400 : 200, bytes.size());
		OutputStream body = exchange.getResponseBody();
		body.write(bytes.toByteArray());
		body.close();
	}

	synchronized Map<String, Object> answer(Map<?, ?> request) {
		Map<String, Object> answer = new HashMap<String, Object>();
		String email = (String) request.get("email");
		String password = (String) request.get("password");
		Account account = email == null ? null : accounts.get(email.toLowerCase());
		int result = 1;
		switch (String.valueOf(request.get("action"))) {
			case "createAccount":
				result = !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? 4 : !isValid(password) ? 5 : account != null ? 3 : 1;
				if (result == 1) {
					account = new Account(password);
					account.merge((Object[][]) request.get("score"));
					accounts.put(email.toLowerCase(), account);
				}
				break;
			case "login":
				if (account == null || !account.password.equals(password)) {
					result = 7;
				} else {
					account.merge((Object[][]) request.get("score"));
					if (account.scores != null) {
						answer.put("score", account.scores);
					}
				}
				break;
			case "resetPassword":
				if (account == null) {
					result = 6;
				} else {
					account.password = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
					System.out.println("GameServer: new password for " + email + ": " + account.password);
				}
				break;
			case "changePassword":
				String newPassword = (String) request.get("newPassword");
				result = account == null || !account.password.equals(request.get("currentPassword")) ? 7
						: !isValid(newPassword) ? 5 : 1;
				if (result == 1) {
					account.password = newPassword;
				}
				break;
			case "getLevelNew":
				answer.put("levelData", generator.generate(((Number) request.get("width")).intValue(),
						((Number) request.get("height")).intValue(), ((Number) request.get("numberOfBlocks")).intValue()));
				break;
			case "getBoard":
				int[][] data = new int[30][];
				for (int i = 0; i < data.length; i++) {
					data[i] = generator.generate(4 + i / 10, 10);
				}
				answer.put("data", data);
				break;
			case "getAdv":
				return new HashMap<String, Object>(adSettings);
			default:
				result = 0;
		}
		answer.put("result", result);
		return answer;
	}

	private static boolean isValid(String password) {
		return password != null && password.length() >= 4;
	}

	/** Runs the server alone: the first argument is the port, 8080 by default. */
	public static void main(String[] args) throws IOException {
		GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("GameServer: listening at " + server.url());
	}
}
