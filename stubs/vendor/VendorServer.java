package vendor;

import static com.misavex.android.Util.md5;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the vendor's web server, written from what HttpService and UpdateUtil send and
 * expect; it listens on 127.0.0.1 only.
 * <ul>
 * <li>/app answers the ad choice it was started with;</li>
 * <li>/user checks a registration (a to h, j = md5(a..h + salt)) and answers
 * "ok|id|md5(ok + id + salt)" with a new id, or an activity report (a, k, j = md5(a + k + salt))
 * and answers "ok"; a bad signature gets an error page;</li>
 * <li>/update answers the latest version it was started with.</li>
 * </ul>
 * Run: java -cp target/classes vendor.VendorServer PORT AD VERSION [SALT]
 */
public class VendorServer {

	private static final String ERROR = "<html><head><title>error</title></head><body>error</body></html>";

	private final HttpServer server;
	private final String salt;
	private int users = 0;
	public int reports = 0;
	public int updates = 0;

	public VendorServer(int port, final String ad, final String version, String salt) throws Exception {
		this.salt = salt;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/app", exchange -> answer(exchange, ad));
		server.createContext("/update", exchange -> {
			updates++;
			answer(exchange, version);
		});
		server.createContext("/user", exchange -> answer(exchange, user(form(exchange))));
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized String user(Map<String, String> form) {
		if (form.containsKey("k")) {
			if (!md5(form.get("a") + form.get("k") + salt).equals(form.get("j"))) return ERROR;
			reports++;
			return "ok";
		}
		StringBuilder signed = new StringBuilder();
		for (String key : new String[] { "a", "b", "c", "d", "e", "f", "g", "h" }) {
			signed.append(form.get(key));
		}
		if (!md5(signed + salt).equals(form.get("j"))) return ERROR;
		String id = Integer.toString(++users);
		return "ok|" + id + "|" + md5("ok" + id + salt);
	}

	private static Map<String, String> form(HttpExchange exchange) throws java.io.IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) body.write(b);
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : body.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	private static void answer(HttpExchange exchange, String text) throws java.io.IOException {
		byte[] bytes = text.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) throws Exception {
		new VendorServer(Integer.parseInt(args[0]), args[1], args[2], args.length > 3 ? args[3] : "YOUR_SIGNING_SALT");
		System.out.println("vendor server on 127.0.0.1:" + args[0]);
	}
}
