// Stand-in for the fair's order server, orders.example, which can't be had here. On the address that stubs/hosts
// gives orders.example it answers the app's three calls: initupdate2.php on port 80 (the prices and the delivery
// places left), and, over TLS on port 443 only, with the certificate in stubs/stand-ins.p12, psubmit.php (stores
// an order, books its date and slot, hands out its numbers) and precsubmit.php (stores a product line under its
// order id). Prices and places come from stubs/orders.txt; orders are kept in memory and logged on standard output.
package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderServer {

	private static final char[] PASSWORD = "stubpass".toCharArray();
	private static HttpServer server;
	private static HttpsServer tlsserver;
	private static final List<String> prices = new ArrayList<>();
	private static final Map<String, int[]> places = new LinkedHashMap<>();
	private static final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
	private static int lastcid, lastcusno = 10000, lastrecno = 50000;

	public static synchronized void start() throws Exception {
		if (server != null)
			return;
		if (prices.isEmpty())
			load();
		InetAddress host = InetAddress.getByName("orders.example");
		server = HttpServer.create(new InetSocketAddress(host, 80), 0);
		server.createContext("/initupdate2.php", OrderServer::init);
		server.start();
		tlsserver = HttpsServer.create(new InetSocketAddress(host, 443), 0);
		tlsserver.setHttpsConfigurator(tls());
		tlsserver.createContext("/psubmit.php", OrderServer::submit);
		tlsserver.createContext("/precsubmit.php", OrderServer::line);
		tlsserver.start();
	}

	// TLS with the stand-ins' key and self-signed certificate, which the test JVM trusts
	static HttpsConfigurator tls() throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/stand-ins.p12")) {
			store.load(in, PASSWORD);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, PASSWORD);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);
		return new HttpsConfigurator(tls);
	}

	// the server down: what it has taken stays for when it is back
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			tlsserver.stop(0);
		}
		server = tlsserver = null;
	}

	// what the server has taken under an order id: the order's fields and its product lines
	public static synchronized Map<String, String> order(String cid) {
		return orders.get(cid);
	}

	private static void load() throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs", "orders.txt"), UTF_8)) {
			String[] field = line.trim().split("\\s+");
			if (field[0].equals("price"))
				prices.add(field[2]);
			else if (field[0].equals("date"))
				places.put(field[1], new int[] {Integer.parseInt(field[2]), Integer.parseInt(field[3])});
		}
	}

	private static synchronized void init(HttpExchange exchange) throws IOException {
		try {
			JSONArray price = new JSONArray();
			for (String value : prices)
				price.put(new JSONObject().put("Pprice", value));
			JSONArray delivery = new JSONArray();
			for (int[] left : places.values())
				delivery.put(new JSONObject().put("am", String.valueOf(left[0])).put("pm", String.valueOf(left[1])));
			reply(exchange, new JSONObject().put("result", new JSONObject().put("Price", price).put("delivery", delivery)).toString());
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static synchronized void submit(HttpExchange exchange) throws IOException {
		Map<String, String> order = form(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
		String cid = String.valueOf(++lastcid);
		if (order.getOrDefault("scustno", "").isEmpty())
			order.put("scustno", String.valueOf(++lastcusno));
		if (order.getOrDefault("srecno", "").isEmpty())
			order.put("srecno", String.valueOf(++lastrecno));
		int[] left = places.get(order.get("sdeliverydate"));
		if (left != null)
			left["am".equals(order.get("sdeliverytime")) ? 0 : 1]--;
		orders.put(cid, order);
		Map<String, String> logged = new LinkedHashMap<>(order);
		logged.remove("image");
		System.out.println("order " + cid + ": " + logged);
		try {
			reply(exchange, new JSONObject().put("result", new JSONObject().put("cid", cid)
					.put("cusno", order.get("scustno")).put("srecno", order.get("srecno"))).toString());
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static synchronized void line(HttpExchange exchange) throws IOException {
		Map<String, String> line = form(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
		Map<String, String> order = orders.computeIfAbsent(line.get("id"), id -> new LinkedHashMap<>());
		order.merge("lines", line.get("code") + " x" + line.get("vol"), (a, b) -> a + ", " + b);
		System.out.println("order " + line.get("id") + " line: " + line);
		reply(exchange, "ok");
	}

	static Map<String, String> form(String encoded) {
		Map<String, String> form = new LinkedHashMap<>();
		for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
		}
		return form;
	}

	static void reply(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
