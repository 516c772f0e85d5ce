// Stand-in for the public coverage look-up at https://apply.hkbn.net/broadband/ that the app's address pickers
// use, which can't be had here. On 127.0.0.1:443, with the self-signed certificate in stubs/stand-ins.p12, it
// answers coverage.sc (a new session cookie) and coverage/district.sc, estate.sc and building.sc: the children
// of the item asked for, from stubs/addresses.json, named in English when the request carries langCookie=en.
package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressService {

	private static HttpsServer server;
	private static JSONObject areas;

	public static synchronized void start() throws Exception {
		if (server != null)
			return;
		areas = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "addresses.json")), UTF_8));
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		server.setHttpsConfigurator(OrderServer.tls());
		server.createContext("/broadband/coverage.sc", AddressService::session);
		server.createContext("/broadband/coverage/", AddressService::lookup);
		server.start();
	}

	private static void session(HttpExchange exchange) throws IOException {
		String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/broadband");
		OrderServer.reply(exchange, "{}");
	}

	private static void lookup(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String q = OrderServer.form(exchange.getRequestURI().getRawQuery()).getOrDefault("q", "");
		String lang = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")).contains("langCookie=en") ? "en" : "zh";
		try {
			JSONArray items = children(path.substring(path.lastIndexOf('/') + 1), q);
			JSONArray answer = new JSONArray();
			for (int i = 0; items != null && i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				answer.put(new JSONObject().put("oT", item.getString(lang)).put("oV", item.getString("oV")));
			}
			OrderServer.reply(exchange, answer.toString());
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	// the districts of an area, the estates of a district or the buildings of an estate
	private static JSONArray children(String page, String q) throws JSONException {
		if (page.equals("district.sc"))
			return areas.optJSONArray(q);
		boolean estates = page.equals("estate.sc");
		for (Iterator<String> area = areas.keys(); area.hasNext(); ) {
			JSONArray districts = areas.optJSONArray(area.next());
			for (int d = 0; districts != null && d < districts.length(); d++) {
				JSONArray list = districts.getJSONObject(d).getJSONArray("estates");
				if (estates && districts.getJSONObject(d).getString("oV").equals(q))
					return list;
				for (int e = 0; !estates && e < list.length(); e++)
					if (list.getJSONObject(e).getString("oV").equals(q))
						return list.getJSONObject(e).getJSONArray("buildings");
			}
		}
		return null;
	}
}
