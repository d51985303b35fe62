/* Stands in for the CookBookService web service the app calls (http(s)://<host>/CookBookService.svc/<method>). */
package cookbookservice;

import com.dalvevia.config.ConfigManager;
import com.dalvevia.cook.Cook;
import com.dalvevia.cook.Keyword;
import com.dalvevia.cook.Makert;
import com.dalvevia.cook.Menu;
import com.dalvevia.cook.MenuType;
import com.dalvevia.cook.Product;
import com.dalvevia.cook.SearchType;
import com.dalvevia.cook.Setting;
import com.dalvevia.cook.response.StatusCode;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The CookBookService replacement. The app reaches it through the JVM's proxy settings, so the
 * host of a request is ignored and /CookBookService.svc/<method> is routed by its path. Plain
 * requests come to the HTTP port; https ones open a CONNECT tunnel on the tunnel port to an HTTPS
 * server whose certificate (cookbookservice.p12, self-signed) names the app's service hosts. Answers
 * come from cookbook.json on the class path and from the state kept here (reads, likes per user,
 * shares, comments); /images/<name>.png answers a small solid-colour picture.
 */
public class CookBookServer implements HttpHandler {

	private static final String SERVICE = "/CookBookService.svc/";
	private static final String COOK = "Cook";
	private static final int PAGE_SIZE = 10;
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final Gson GSON = new Gson();
	/** Methods that carry a user's id, name or comment: over plain HTTP they answer 403. */
	private static final Set<String> HTTPS_ONLY = Set.of("getCook", "getRecommendCooks", "getSearchCooks",
			"getSearchProducts", "getComments", "addComment", "addLiked", "addShare");

	private static final char[] PASSWORD = "cookbookservice".toCharArray();

	private final HttpServer server;
	private final HttpsServer httpsServer;
	private final ServerSocket tunnel;
	private final Set<Socket> tunnels = ConcurrentHashMap.newKeySet();
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Data data;
	private final Map<String, Social> socials = new HashMap<String, Social>();

	public static CookBookServer start(int port) {
		try {
			CookBookServer cookBookServer = new CookBookServer(port);
			cookBookServer.server.start();
			cookBookServer.httpsServer.start();
			cookBookServer.executor.execute(cookBookServer::acceptTunnels);
			return cookBookServer;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) {
		CookBookServer cookBookServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("CookBookService on 127.0.0.1:" + cookBookServer.getPort() + ", https tunnel on "
				+ cookBookServer.getTunnelPort());
	}

	private CookBookServer(int port) throws IOException {
		try (Reader reader = new InputStreamReader(CookBookServer.class.getResourceAsStream("/cookbookservice/cookbook.json"), StandardCharsets.UTF_8)) {
			data = GSON.fromJson(reader, Data.class);
		}
		for (Recipe recipe : data.cooks) {
			Social social = social(COOK, recipe.getId() + "");
			social.liked = recipe.getLikedCount();
			social.shared = recipe.getShareCount();
		}
		for (Map.Entry<String, List<Comment>> entry : data.comments.entrySet()) {
			Social social = socials.computeIfAbsent(entry.getKey(), k -> new Social());
			social.comments.addAll(entry.getValue());
			social.comments.sort(Comparator.comparing((Comment c) -> c.submitDate));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.setExecutor(executor);
		httpsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		try {
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(keyStore(), PASSWORD);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(keys.getKeyManagers(), null, null);
			httpsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		httpsServer.createContext("/", this);
		httpsServer.setExecutor(executor);
		tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The port for the JVM's https.proxyPort. */
	public int getTunnelPort() {
		return tunnel.getLocalPort();
	}

	public void stop() {
		server.stop(0);
		httpsServer.stop(0);
		try {
			tunnel.close();
			for (Socket socket : tunnels) {
				socket.close();
			}
		} catch (IOException e) {
		}
		executor.shutdownNow();
	}

	/**
	 * For the JVM the app runs in: trusts this server's certificate, as a device trusts the
	 * service's.
	 */
	public static SSLSocketFactory trustingSocketFactory() {
		try {
			TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trust.init(keyStore());
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(null, trust.getTrustManagers(), null);
			return tls.getSocketFactory();
		} catch (GeneralSecurityException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static KeyStore keyStore() throws GeneralSecurityException, IOException {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = CookBookServer.class.getResourceAsStream("/cookbookservice/cookbookservice.p12")) {
			store.load(in, PASSWORD);
		}
		return store;
	}

	private void acceptTunnels() {
		while (!tunnel.isClosed()) {
			try {
				Socket client = tunnel.accept();
				executor.execute(() -> connect(client));
			} catch (IOException e) {
				return;
			}
		}
	}

	/**
	 * Answers a CONNECT with 200, then passes the bytes both ways between the client and the HTTPS
	 * server, so TLS runs end to end between them.
	 */
	private void connect(Socket client) {
		try (Socket c = client; Socket target = new Socket("127.0.0.1", httpsServer.getAddress().getPort())) {
			tunnels.add(c);
			InputStream in = c.getInputStream();
			StringBuilder head = new StringBuilder();
			while (head.indexOf("\r\n\r\n") < 0) {
				int b = in.read();
				if (b < 0) {
					return;
				}
				head.append((char) b);
			}
			if (!head.toString().startsWith("CONNECT ")) {
				c.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				return;
			}
			c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			executor.execute(() -> pipe(target, c));
			pipe(c, target);
		} catch (IOException e) {
		} finally {
			tunnels.remove(client);
		}
	}

	private static void pipe(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String type = "application/json; charset=utf-8";
		int status = 200;
		byte[] body;
		try {
			if (path.startsWith(SERVICE)) {
				Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
				String method = path.substring(SERVICE.length());
				if (HTTPS_ONLY.contains(method) && !(exchange instanceof HttpsExchange)) {
					throw new Failure(403);
				}
				synchronized (this) {
					body = answer(method, query).getBytes(StandardCharsets.UTF_8);
				}
				if (method.equals("addShare")) {
					type = "text/plain; charset=utf-8";
				}
			} else if (path.matches("/images/\\w+\\.png")) {
				body = image(path);
				type = "image/png";
			} else {
				throw new Failure(404);
			}
		} catch (Failure f) {
			status = f.status;
			body = ("{\"status\":" + f.status + "}").getBytes(StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			status = 400;
			body = "{\"status\":400}".getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String answer(String method, Map<String, String> q) {
		String user = q.get("uid") + "_" + q.get("userType");
		switch (method) {
		case "getSetting":
			return GSON.toJson(data.setting);
		case "getMenuTypes":
			return response("menuTypes", data.menuTypes.stream().sorted(Comparator.comparingInt(MenuType::getNum)).collect(Collectors.toList()));
		case "getMenus":
			return response("menus", data.menus.stream().sorted(Comparator.comparingInt(Menu::getNum)).collect(Collectors.toList()));
		case "getCooks": {
			sign(q, q.get("menuId") + "," + q.get("page"));
			int menuId = Integer.parseInt(param(q, "menuId"));
			// -1 is the recommend tab: every recipe, most read first. A menu lists its newest first.
			List<Recipe> recipes = data.cooks.stream().filter(r -> menuId == -1 || r.menus.contains(menuId))
					.sorted(menuId == -1 ? Comparator.comparingInt(Recipe::getReadCount).reversed() : Comparator.comparing((Recipe r) -> r.date).reversed())
					.collect(Collectors.toList());
			return cooks(page(recipes, q), user);
		}
		case "getCook": {
			sign(q, q.get("id"));
			Recipe recipe = recipe(Integer.parseInt(param(q, "id")));
			recipe.setReadCount(recipe.getReadCount() + 1);
			JsonObject o = new JsonObject();
			o.addProperty("status", StatusCode.successed);
			o.add("cook", cook(recipe, user));
			return o.toString();
		}
		case "getRecommendCooks": {
			sign(q, q.get("id") + "," + q.get("page"));
			int id = Integer.parseInt(param(q, "id"));
			String key = param(q, "key");
			// Recipes whose titles share the most characters with the given title, then the most read.
			List<Recipe> recipes = data.cooks.stream().filter(r -> r.getId() != id && likeness(key, r.getTitle()) > 0)
					.sorted(Comparator.comparingInt((Recipe r) -> likeness(key, r.getTitle())).thenComparingInt(Recipe::getReadCount).reversed())
					.collect(Collectors.toList());
			return cooks(page(recipes, q), user);
		}
		case "getSearchCooks": {
			sign(q, q.get("key") + "," + q.get("page"));
			String key = param(q, "key");
			Comparator<Recipe> order;
			switch (SearchType.valueOf(param(q, "searchType"))) {
			case Liked:
				order = Comparator.comparingInt(r -> social(COOK, r.getId() + "").liked);
				break;
			case Read:
				order = Comparator.comparingInt(Recipe::getReadCount);
				break;
			case Comment:
				order = Comparator.comparingInt(r -> social(COOK, r.getId() + "").comments.size());
				break;
			case Share:
				order = Comparator.comparingInt(r -> social(COOK, r.getId() + "").shared);
				break;
			default:
				order = Comparator.comparing(r -> r.date);
				break;
			}
			List<Recipe> recipes = data.cooks.stream().filter(r -> r.getTitle().contains(key)).sorted(order.thenComparing(r -> r.date).reversed()).collect(Collectors.toList());
			return cooks(page(recipes, q), user);
		}
		case "getHotKeywords": {
			String type = param(q, "type");
			return response("keywords", data.keywords.stream().filter(k -> k.getType().equals(type)).collect(Collectors.toList()));
		}
		case "getComments": {
			sign(q, q.get("code") + "_" + q.get("type"));
			String time = q.getOrDefault("time", "");
			if (time.isEmpty()) {
				time = new SimpleDateFormat(TIME_FORMAT).format(new Date());
			} else {
				try {
					new SimpleDateFormat(TIME_FORMAT).parse(time);
				} catch (ParseException e) {
					throw new Failure(400);
				}
			}
			// Newest first, leaving out those sent since the first page was asked for (to the second,
			// so a comment sent in that same second does not shift the later pages).
			List<Comment> comments = new ArrayList<Comment>();
			List<Comment> all = social(param(q, "type"), param(q, "code")).comments;
			for (int i = all.size() - 1; i >= 0; i--) {
				if (all.get(i).submitDate.compareTo(time) < 0) {
					comments.add(all.get(i));
				}
			}
			return GSON.toJson(page(comments, q));
		}
		case "addComment": {
			sign(q, q.get("uid") + "_" + q.get("userType"));
			Comment comment = new Comment();
			comment.comment = param(q, "comment");
			if (comment.comment.trim().isEmpty()) {
				throw new Failure(400);
			}
			comment.submitDate = new SimpleDateFormat(TIME_FORMAT).format(new Date());
			comment.user = new Author();
			comment.user.name = q.get("userName");
			comment.user.logo = q.get("userLogo");
			comment.user.uid = param(q, "uid");
			comment.user.type = param(q, "userType");
			comment.user.isMale = Boolean.parseBoolean(q.get("isMale"));
			social(param(q, "type"), param(q, "code")).comments.add(comment);
			return GSON.toJson(comment);
		}
		case "addLiked": {
			sign(q, q.get("uid") + "_" + q.get("userType"));
			Social social = social(param(q, "type"), param(q, "code"));
			if (social.users.remove(user)) {
				social.liked--;
			} else {
				social.users.add(user);
				social.liked++;
			}
			JsonObject o = new JsonObject();
			o.addProperty("count", social.liked);
			o.addProperty("isLiked", social.users.contains(user));
			return o.toString();
		}
		case "addShare": {
			sign(q, q.get("uid") + "_" + q.get("userType"));
			Social social = social(param(q, "type"), param(q, "code"));
			social.shared++;
			return social.shared + "";
		}
		case "getMakerts":
			return response("makerts", data.makerts);
		case "getHotProducts":
			return response("products", page(data.products.stream().sorted(Comparator.comparingInt(Product::getVolume).reversed()).collect(Collectors.toList()), q));
		case "getSearchProducts": {
			sign(q, q.get("key") + "," + q.get("page"));
			String key = param(q, "key");
			SearchType searchType = SearchType.valueOf(param(q, "searchType"));
			List<Product> products = data.products.stream().filter(p -> p.getTitle().contains(key)).collect(Collectors.toList());
			if (searchType == SearchType.Volume) {
				products.sort(Comparator.comparingInt(Product::getVolume).reversed());
			}
			return response("products", page(products, q));
		}
		default:
			throw new Failure(404);
		}
	}

	/**
	 * Refuses the request (403) unless p is ConfigManager.encrypt of the text the caller signs.
	 */
	private static void sign(Map<String, String> q, String text) {
		String p = q.get("p");
		if (p == null || !p.equals(ConfigManager.encrypt(text))) {
			throw new Failure(403);
		}
	}

	private static String param(Map<String, String> q, String name) {
		String value = q.get(name);
		if (value == null) {
			throw new Failure(400);
		}
		return value;
	}

	private static <T> List<T> page(List<T> items, Map<String, String> q) {
		int page = Math.max(1, Integer.parseInt(param(q, "page")));
		int from = (int) Math.min(items.size(), (page - 1L) * PAGE_SIZE);
		return items.subList(from, Math.min(items.size(), from + PAGE_SIZE));
	}

	private static String response(String name, Object value) {
		JsonObject o = new JsonObject();
		o.addProperty("status", StatusCode.successed);
		o.add(name, GSON.toJsonTree(value));
		return o.toString();
	}

	private String cooks(List<Recipe> recipes, String user) {
		JsonArray array = new JsonArray();
		for (Recipe recipe : recipes) {
			array.add(cook(recipe, user));
		}
		return response("cooks", array);
	}

	/**
	 * The recipe in the fields of the app's Cook, with the counts kept here and the user's like.
	 */
	private JsonObject cook(Recipe recipe, String user) {
		Social social = social(COOK, recipe.getId() + "");
		JsonObject o = GSON.toJsonTree(recipe, Cook.class).getAsJsonObject();
		o.addProperty("likedCount", social.liked);
		o.addProperty("shareCount", social.shared);
		o.addProperty("commentCount", social.comments.size());
		o.addProperty("isLiked", social.users.contains(user));
		return o;
	}

	private Recipe recipe(int id) {
		for (Recipe recipe : data.cooks) {
			if (recipe.getId() == id) {
				return recipe;
			}
		}
		throw new Failure(404);
	}

	private Social social(String type, String code) {
		return socials.computeIfAbsent(type + "_" + code, k -> new Social());
	}

	private static int likeness(String key, String title) {
		return (int) key.codePoints().distinct().filter(c -> title.indexOf(c) >= 0).count();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String part : raw.split("&")) {
				int i = part.indexOf('=');
				if (i > 0) {
					q.put(URLDecoder.decode(part.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(part.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	private static byte[] image(String path) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.9f);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static class Failure extends RuntimeException {
		final int status;

		Failure(int status) {
			this.status = status;
		}
	}

	/** The likes (by uid_userType), shares and comments of one code and type. */
	private static class Social {
		final Set<String> users = new HashSet<String>();
		final List<Comment> comments = new ArrayList<Comment>();
		int liked;
		int shared;
	}

	private static class Data {
		Setting setting;
		List<MenuType> menuTypes;
		List<Menu> menus;
		List<Recipe> cooks;
		List<Product> products;
		List<Makert> makerts;
		List<Keyword> keywords;
		Map<String, List<Comment>> comments;
	}

	/** A recipe of the data: the app's Cook with its menus and its date (for newest first). */
	private static class Recipe extends Cook {
		List<Integer> menus;
		String date;
	}

	private static class Comment {
		String comment;
		String submitDate;
		Author user;
	}

	private static class Author {
		String name;
		String logo;
		String uid;
		String type;
		boolean isMale;
	}
}
