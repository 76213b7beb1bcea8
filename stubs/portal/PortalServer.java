/*
 * Stand-in for the solar portal's XML web API (spec/portal-api.md), used by the app's tests and its
 * start command: a JDK HTTP server on 127.0.0.1 that computes every answer from the request and its
 * data file (portal-data.xml). Also serves the imprint and privacy pages under /info/.
 * Run: java stubs/portal/PortalServer.java <port> <data file>
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The portal stand-in: construct it (binds the port), {@link #start()}, read {@link #getPort()}, {@link #stop()}.
 */
public class PortalServer {
	private static final String API = "/services/", PAGES = "/info/";
	private static final DateTimeFormatter CREATED = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss");
	private static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");
	private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("MM.yyyy");
	private static final DateTimeFormatter YEAR = DateTimeFormatter.ofPattern("yyyy");
	private static final Map<String, DateTimeFormatter> KEYS = Map.of("day", DAY, "month", MONTH, "year", YEAR);
	/** Seconds a signed request's timestamp may differ from the server clock (Robolectric's clock stands still). */
	private static final int WINDOW = 30;
	/** Energy-balance fields, the order of every flow array. */
	private static final String[] FLOWS = {"pv-generation", "feed-in", "external-supply", "self-consumption",
			"direct-consumption", "self-supply", "battery-charging", "battery-discharging"};
	/** Device-channel names and the flow each one reports. */
	private static final Map<String, Integer> CHANNELS = Map.of("Metering.PvMs.TotWhOut", 0,
			"Metering.GridMs.TotWhOut", 1, "Metering.GridMs.TotWhIn", 2);
	private static final String[][] PLANT_INFO = {{"street-no", "Street"}, {"zip-code", "Zip code"}, {"city", "City"},
			{"country", "Country"}, {"province", "State"}, {"description", "Description"}, {"latitude", "Latitude"},
			{"longitude", "Longitude"}, {"altitude", "Altitude"}, {"peak-power", "Peak power"}, {"timezone", "Time zone"}};
	private static final String[][] CARRIER_INFO = {{"title", "Title"}, {"first-name", "First name"},
			{"last-name", "Last name"}, {"company-name", "Company"}, {"street-no", "Street"}, {"zip-code", "Zip code"},
			{"city", "City"}, {"country", "Country"}, {"email", "E-mail"}, {"phone", "Phone"}, {"fax", "Fax"}};

	private final HttpServer server;
	private final Map<String, Element> users = new HashMap<>(), plants = new HashMap<>();
	private final List<Element> pages;
	/** Login identifier to {user name, HMAC key}. */
	private final Map<String, String[]> sessions = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();

	/**
	 * Reads the data file and binds 127.0.0.1:port (0 = a free port).
	 */
	public PortalServer(int port, String dataFile) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dataFile)).getDocumentElement();
		kids(root, "user").forEach(u -> users.put(u.getAttribute("name"), u));
		kids(root, "plant").forEach(p -> plants.put(p.getAttribute("oid"), p));
		pages = kids(root, "page");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(API, this::api);
		server.createContext(PAGES, this::page);
	}

	/**
	 * @return the bound port
	 */
	public int getPort() {
		return server.getAddress().getPort();
	}

	/**
	 * Starts answering requests.
	 */
	public void start() {
		server.start();
	}

	/**
	 * Stops the server at once.
	 */
	public void stop() {
		server.stop(0);
	}

	/**
	 * Runs the stand-in: args are the port and the data file.
	 */
	public static void main(String[] args) throws Exception {
		PortalServer portal = new PortalServer(Integer.parseInt(args[0]), args[1]);
		portal.start();
		System.out.println("Portal stand-in at http://127.0.0.1:" + portal.getPort() + API);
	}

	/** Ends a request with an error document (status 200, code) or with a bare HTTP status. */
	private static final class Refusal extends Exception {
		final int status;
		final String code;

		Refusal(String code, String message) {
			super(message);
			this.status = 200;
			this.code = code;
		}

		Refusal(int status) {
			super(null, null, false, false);
			this.status = status;
			this.code = null;
		}
	}

	/** An answer document under a service root; a newline follows every end tag unless compact. */
	private static final class Xml {
		private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		private final String nl;

		Xml(String service, boolean compact) {
			nl = compact ? "" : "\n";
			open("service", "name", service, "creation-date", LocalDateTime.now().format(CREATED));
		}

		Xml(String service) {
			this(service, false);
		}

		private void tag(String name, String... at) {
			sb.append('<').append(name);
			for (int i = 0; i < at.length; i += 2) {
				if (at[i + 1] != null) {
					sb.append(' ').append(at[i]).append("=\"").append(esc(at[i + 1])).append('"');
				}
			}
		}

		Xml open(String name, String... at) {
			tag(name, at);
			sb.append('>');
			return this;
		}

		Xml close(String name) {
			sb.append("</").append(name).append('>').append(nl);
			return this;
		}

		Xml leaf(String name, String text, String... at) {
			tag(name, at);
			if (text == null) {
				sb.append("/>").append(nl);
				return this;
			}
			sb.append('>').append(esc(text));
			return close(name);
		}

		byte[] done() {
			return close("service").sb.toString().getBytes(US_ASCII);
		}

		/** XML escapes; everything beyond ASCII as a numeric character reference. */
		private static String esc(String s) {
			StringBuilder b = new StringBuilder();
			s.codePoints().forEach(c -> b.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;"
					: c == '"' ? "&quot;" : c > 126 ? "&#" + c + ";" : String.valueOf((char) c)));
			return b.toString();
		}
	}

	private void api(HttpExchange ex) throws IOException {
		String[] s = ex.getRequestURI().getRawPath().substring(API.length()).split("/");
		String type = "text/xml; charset=utf-8";
		byte[] body;
		int status = 200;
		try {
			if (s[0].equals("images")) {
				body = image(s[2]);
				type = "image/png";
			} else {
				body = answer(ex, s, query(ex.getRequestURI().getRawQuery()));
			}
		} catch (Refusal r) {
			status = r.status;
			body = status != 200 ? null
					: new Xml(s[0]).open("error").leaf("code", r.code).leaf("message", r.getMessage()).close("error").done();
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			body = null;
		}
		send(ex, status, type, body);
	}

	private void page(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring(PAGES.length());
		for (Element p : pages) {
			String suffix = "-" + p.getAttribute("suffix"), title = Xml.esc(p.getAttribute("title"));
			if (name.endsWith(suffix)) {
				String html = "<html lang=\"" + Xml.esc(name.substring(0, name.length() - suffix.length())) + "\"><head><title>"
						+ title + "</title></head><body><h1>" + title + "</h1><p>" + Xml.esc(p.getTextContent()) + "</p></body></html>";
				send(ex, 200, "text/html; charset=utf-8", html.getBytes(US_ASCII));
				return;
			}
		}
		send(ex, 404, null, null);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		ex.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null) {
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

	private byte[] answer(HttpExchange ex, String[] s, Map<String, String> q) throws Refusal {
		String service = s[0], method = ex.getRequestMethod();
		if (service.equals("token")) {
			return login(ex.getRequestHeaders().getFirst("Authorization"));
		}
		if (service.equals("utc")) {
			return new Xml(service).leaf("utc", LocalDateTime.now(ZoneOffset.UTC).format(TS)).done();
		}
		if (method.equals("DELETE") != service.equals("authentication")) {
			throw new Refusal(405);
		}
		String id = q.getOrDefault("identifier", s.length > 2 ? s[2] : "");
		String[] session = sessions.get(id);
		if (session == null || !signed(method, service, q, id, session[1])) {
			throw new Refusal(401);
		}
		if (service.equals("authentication")) {
			sessions.remove(id);
			return new Xml(service).done();
		}
		if (service.equals("plantlist")) {
			return plantList(session[0], q.get("community-oid"));
		}
		Element access = access(session[0], s[2]), plant = plants.get(s[2]);
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + API;
		switch (service) {
			case "authorization":
				Xml x = new Xml(service).open("privileges");
				Arrays.stream(access.getAttribute("privileges").trim().split("\\s+")).forEach(p -> x.leaf("privilege", p));
				return x.close("privileges").done();
			case "plant":
				return "profile".equals(q.get("view")) ? profile(plant, q, base) : properties(plant, q.get("culture"));
			case "data":
				return s[3].equals("sets") ? balance(plant, s[4], date(s[5]), q.get("period"), q.get("interval"))
						: s.length > 5 ? channel(plant, s[3], s[4], date(s[5])) : yields(plant, s[3], date(s[4]), q);
			case "device":
				return s[1].equals("110") ? deviceList(plant) : parameters(plant, s[3]);
			case "forecast":
				return forecast(plant, base);
			case "ied":
				return credentials(plant);
			case "eventlist":
				return events(plant, q);
			default:
				throw new Refusal(404);
		}
	}

	/** Checks the Basic credentials and opens a session. */
	private byte[] login(String authorization) throws Refusal {
		String[] up = authorization == null || !authorization.startsWith("Basic ") ? new String[0]
				: new String(Base64.getMimeDecoder().decode(authorization.substring(6)), UTF_8).split(":", 2);
		Element user = up.length == 2 ? users.get(up[0]) : null;
		if (user == null || !user.getAttribute("password").equals(up[1])) {
			throw new Refusal(401);
		}
		byte[] key = new byte[12];
		random.nextBytes(key);
		String id = UUID.randomUUID().toString(), hmacKey = Base64.getUrlEncoder().withoutPadding().encodeToString(key);
		sessions.put(id, new String[] {up[0], hmacKey});
		return new Xml("authentication").leaf("authentication", null, "identifier", id, "key", hmacKey).done();
	}

	/** Whether the query carries the portal-api 2.6 signature (timestamp +- 2 s) and a timestamp near the server clock. */
	private static boolean signed(String method, String resource, Map<String, String> q, String id, String key) {
		try {
			LocalDateTime ts = LocalDateTime.parse(q.get("timestamp"), TS);
			if (Math.abs(Duration.between(ts, LocalDateTime.now()).getSeconds()) > WINDOW) {
				return false;
			}
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes(UTF_8), "HmacSHA1"));
			for (int d = -2; d <= 2; d++) {
				String message = (method + resource).toLowerCase(Locale.ROOT) + ts.plusSeconds(d).format(TS) + id.toLowerCase(Locale.ROOT);
				if (Base64.getEncoder().encodeToString(mac.doFinal(message.getBytes(UTF_8))).equals(q.get("signature"))) {
					return true;
				}
			}
		} catch (Exception e) {
			// unparsable timestamp or no signature
		}
		return false;
	}

	/** The user's access entry for the plant; a plant not of the user is a parameter error. */
	private Element access(String user, String plantOid) throws Refusal {
		for (Element a : kids(users.get(user), "access")) {
			if (a.getAttribute("plant").equals(plantOid)) {
				return a;
			}
		}
		throw new Refusal("parameter-error", "Unknown plant " + plantOid);
	}

	private byte[] plantList(String user, String community) {
		Xml x = new Xml("plantlist").open("plantlist");
		for (Element a : kids(users.get(user), "access")) {
			Element p = plants.get(a.getAttribute("plant"));
			if (community == null || community.equals(p.getAttribute("community"))) {
				x.leaf("plant", null, "oid", a(p, "oid"), "identifier", a(p, "identifier"), "name", a(p, "name"), "state", a(p, "state"));
			}
		}
		return x.close("plantlist").done();
	}

	/** Compact profile (bare newlines only, portal-api 2.8). */
	private byte[] profile(Element p, Map<String, String> q, String base) {
		Element c = kid(p, "carrier");
		String size = q.getOrDefault("plant-image-size", "64px").replace("px", "");
		double total = 0;
		for (LocalDate d : days(p, "pv")) {
			total += energy(quarters(find(p, "pv", d)));
		}
		Xml x = new Xml("plant").open("plant", "oid", a(p, "oid"), "name", a(p, "name"))
				.leaf("peak-power", a(p, "peak-power"), "name", "Peak power", "unit", "kWp")
				.leaf("city-country", a(p, "city") + ", " + a(p, "country"), "name", "Location")
				.leaf("carrier", c.hasAttribute("company-name") ? a(c, "company-name") : a(c, "first-name") + " " + a(c, "last-name"), "name", "Operator")
				.leaf("start-date", day(p, "start").format(DateTimeFormatter.ofPattern(datePattern(q.get("culture")))), "name", "Commissioning")
				.leaf("description", a(p, "description"), "name", "Description")
				.leaf("plant-image", base + "images/100/" + a(p, "oid"), "width", size, "height", size)
				.leaf("channel", num(total / 1000) + " kWh", "name", "Total yield", "meta-name", "Metering.TotWhOut", "unit", "kWh")
				.open("modules", "name", "Modules").leaf("module", a(p, "module"), "count", a(p, "modules")).close("modules")
				.leaf("alignment", a(p, "alignment"), "name", "Alignment")
				.leaf("gradient", a(p, "gradient"), "name", "Gradient");
		group(x, p, base, "inverters", "inverter", "Inverters", "PV_INVERTER", "PV_INVERTER_BATTERY", "SI_INVERTER");
		group(x, p, base, "communicationProducts", "communicationProduct", "Communication", "HOMEMANAGER");
		if (kid(p, "sensor") != null) {
			x.open("sensors", "name", "Sensors");
			kids(p, "sensor").forEach(e -> x.leaf("sensor", a(e, "name"), "count", a(e, "count"), "deviceIcon", base + "images/100/icon-sensor"));
			x.close("sensors");
		}
		return x.close("plant").done();
	}

	/** The plant's devices of the classes, counted by name, as one profile device group. */
	private static void group(Xml x, Element p, String base, String groupTag, String tag, String label, String... classes) {
		Map<String, List<Element>> byName = allDevices(p).stream().filter(d -> List.of(classes).contains(d.getAttribute("class")))
				.collect(Collectors.groupingBy(d -> d.getAttribute("name"), LinkedHashMap::new, Collectors.toList()));
		if (!byName.isEmpty()) {
			x.open(groupTag, "name", label);
			byName.forEach((name, list) -> x.leaf(tag, name, "count", String.valueOf(list.size()),
					"deviceIcon", base + "images/100/icon-" + list.get(0).getAttribute("class").toLowerCase(Locale.ROOT)));
			x.close(groupTag);
		}
	}

	private byte[] properties(Element p, String culture) {
		Xml x = new Xml("plant").open("plant", "oid", a(p, "oid"))
				.leaf("startDate", day(p, "start").format(DateTimeFormatter.ofPattern(datePattern(culture))), "name", "Commissioning");
		for (String[] f : PLANT_INFO) {
			info(x, p, f[0], f[1], switch (f[0]) {
				case "country" -> new String[] {"code", a(p, "country-code")};
				case "altitude" -> new String[] {"unit", "m"};
				case "peak-power" -> new String[] {"unit", "kWp"};
				case "timezone" -> new String[] {"bias", a(p, "bias")};
				default -> new String[0];
			});
		}
		x.open("carrier");
		for (String[] f : CARRIER_INFO) {
			info(x, kid(p, "carrier"), f[0], f[1]);
		}
		return x.close("carrier").close("plant").done();
	}

	/** One labelled property row from the data attribute of the same name, if present. */
	private static void info(Xml x, Element src, String tag, String label, String... more) {
		if (src.hasAttribute(tag)) {
			x.leaf(tag, src.getAttribute(tag), Stream.concat(Stream.of("name", label), Stream.of(more)).toArray(String[]::new));
		}
	}

	/** Yield charts (portal-api 3.9) and the latest data (portal-api 3.8). */
	private byte[] yields(Element p, String kind, LocalDate date, Map<String, String> q) {
		Xml x = new Xml("data").open("data");
		switch (kind) {
			case "overview-day-fifteen-total", "overview-day-total" -> {
				Element e = find(p, "pv", date);
				double[] pv = quarters(e);
				int per = kind.contains("fifteen") ? 1 : 4;
				x.open("channel", "meta-name", kind, "unit", "W").open("day", "timestamp", date.format(DAY), "difference", num(energy(pv)));
				for (int i = 0; i < 96 && (per == 4 || e != null && step(e) == 15); i += per) {
					double[] part = Arrays.copyOfRange(pv, i, i + per);
					if (Arrays.stream(part).anyMatch(v -> !Double.isNaN(v))) {
						x.leaf(per == 1 ? "fifteen" : "hour", null, "timestamp", LocalTime.ofSecondOfDay(i * 900L).toString(), "mean", num(energy(part) * 4 / per));
					}
				}
				x.close("day");
			}
			case "overview-month-total", "overview-year-total" -> {
				String outer = kind.contains("month") ? "month" : "year", inner = outer.equals("month") ? "day" : "month";
				Map<String, double[]> sums = sums(p, "pv", date, outer, KEYS.get(inner));
				double total = sums.values().stream().mapToDouble(v -> v[0]).sum();
				x.open("channel", "meta-name", kind, "unit", "kWh").open(outer, "timestamp", date.format(KEYS.get(outer)), "difference", num(total / 1000));
				sums.forEach((k, v) -> x.leaf(inner, null, "timestamp", k, "difference", num(v[0] / 1000)));
				x.close(outer);
			}
			default -> {
				x.open("channel", "meta-name", kind, "unit", "kWh");
				if ("lastdataexact".equals(q.get("view"))) {
					lastData(x, p, date);
				} else {
					double absolute = 0;
					for (Map.Entry<String, double[]> y : sums(p, "pv", date, "infinite", YEAR).entrySet()) {
						absolute += y.getValue()[0];
						x.leaf("year", null, "timestamp", y.getKey(), "difference", num(y.getValue()[0] / 1000), "absolute", num(absolute / 1000));
					}
				}
			}
		}
		return x.close("channel").close("data").done();
	}

	/** The newest day up to date with PV data, and its last hour with data. */
	private static void lastData(Xml x, Element p, LocalDate date) {
		LocalDate last = days(p, "pv").floor(date);
		if (last == null) {
			return;
		}
		double absolute = 0;
		for (LocalDate d : days(p, "pv").headSet(last, true)) {
			absolute += energy(quarters(find(p, "pv", d)));
		}
		double[] pv = quarters(find(p, "pv", last));
		int hour = 23;
		while (Arrays.stream(pv, hour * 4, hour * 4 + 4).allMatch(Double::isNaN)) {
			hour--;
		}
		x.leaf("day", null, "timestamp", last.format(DateTimeFormatter.ofPattern("MM/dd/yyyy")), "absolute", num(absolute / 1000), "difference", num(energy(pv) / 1000));
		x.leaf("hour", null, "timestamp", String.format("%02d:00", hour), "absolute", num(absolute / 1000),
				"difference", num(energy(Arrays.copyOfRange(pv, hour * 4, hour * 4 + 4)) / 1000));
	}

	/** Energy balance (portal-api 3.10): detail per interval or one total per period. */
	private static byte[] balance(Element p, String set, LocalDate date, String period, String interval) throws Refusal {
		if (period == null || interval == null) {
			throw new Refusal("parameter-error", "period and interval required");
		}
		Xml x = new Xml("data").open("data");
		if (set.equals("energybalancetotal")) {
			x.open(set, "unit", "Wh");
			sums(p, null, date, period, KEYS.get(period)).forEach((k, v) -> x.leaf(period, null, flowAttributes(k, v, true)));
		} else if (interval.equals("fifteen") || interval.equals("hour")) {
			x.open(set, "unit", "W", "period", period, "interval", interval, "timestamp", date.format(DAY));
			double[][] f = flows(p, date);
			int step = interval.equals("fifteen") ? 1 : 4;
			for (int i = 0; f != null && i < 96; i += step) {
				double[] w = sum(Arrays.copyOfRange(f, i, i + step));
				if (w != null) {
					Arrays.setAll(w, k -> w[k] * 4 / step);
					x.leaf(interval, null, flowAttributes(LocalTime.ofSecondOfDay(i * 900L).toString(), w, false));
				}
			}
		} else {
			x.open(set, "unit", "Wh");
			sums(p, null, date, period, KEYS.get(interval)).forEach((k, v) -> x.leaf(interval, null, flowAttributes(k, v, false)));
		}
		return x.close(set).close("data").done();
	}

	/** Timestamp and flow attributes; totals add total consumption and the rates. */
	private static String[] flowAttributes(String timestamp, double[] v, boolean total) {
		List<String> at = new ArrayList<>(List.of("timestamp", timestamp));
		for (int i = 0; i < FLOWS.length; i++) {
			at.addAll(List.of(FLOWS[i], num(v[i])));
		}
		if (total) {
			double consumption = v[5] + v[2];
			at.addAll(List.of("total-consumption", num(consumption), "autarky-rate", rate(v[5], consumption),
					"self-consumption-rate", rate(v[3], v[0]), "direct-consumption-rate", rate(v[4], v[0])));
		}
		return at.toArray(new String[0]);
	}

	private static String rate(double part, double whole) {
		return num(whole > 0 ? part / whole : 0);
	}

	/** Device channel data (portal-api 3.13) of one day. */
	private static byte[] channel(Element p, String devOid, String name, LocalDate date) throws Refusal {
		device(p, devOid);
		Integer flow = CHANNELS.get(name);
		if (flow == null) {
			throw new Refusal("parameter-error", "Unknown channel " + name);
		}
		double[][] f = flows(p, date);
		double[] total = f == null ? new double[FLOWS.length] : sum(f);
		Xml x = new Xml("data").open("data").open("channel", "meta-name", name, "unit", "W")
				.open("day", "timestamp", date.format(DAY), "difference", num(total[flow]));
		for (int i = 0; f != null && i < 96; i++) {
			if (f[i] != null) {
				x.leaf("fifteen", null, "timestamp", LocalTime.ofSecondOfDay(i * 900L).toString(), "mean", num(f[i][flow] * 4));
			}
		}
		return x.close("day").close("channel").close("data").done();
	}

	private static byte[] deviceList(Element p) {
		Xml x = new Xml("device").open("devices");
		kids(p, "device").forEach(d -> device(x, d));
		return x.close("devices").done();
	}

	/** One device with the data attributes (start as startdate) and its sub-devices. */
	private static void device(Xml x, Element d) {
		List<String> at = new ArrayList<>();
		for (int i = 0; i < d.getAttributes().getLength(); i++) {
			Node n = d.getAttributes().item(i);
			at.addAll(n.getNodeName().equals("start")
					? List.of("startdate", day(d, "start").atTime(12, 0).format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss")))
					: List.of(n.getNodeName(), n.getNodeValue()));
		}
		x.open("device", at.toArray(new String[0]));
		kids(d, "device").forEach(c -> device(x, c));
		x.close("device");
	}

	private static byte[] parameters(Element p, String devOid) throws Refusal {
		Xml x = new Xml("device").open("device", "oid", devOid).open("parameters");
		for (Element e : kids(device(p, devOid), "parameter")) {
			x.leaf("parameter", null, "parameter-name", a(e, "name"), "parameter-value", a(e, "value"),
					"meta-value", e.hasAttribute("meta") ? a(e, "meta") : a(e, "value"), "last-change", day(e, "changed").atTime(12, 0).format(CREATED));
		}
		return x.close("parameters").close("device").done();
	}

	/** Forecast (portal-api 3.14) for the hours from two hours ago on, from the hourly profiles of the data. */
	private static byte[] forecast(Element p, String base) throws Refusal {
		Element f = kid(p, "forecast");
		if (f == null) {
			throw new Refusal("not-defined", "No forecast for this plant");
		}
		double[] power = numbers(kid(f, "power")), weather = numbers(kid(f, "weather"));
		LocalDateTime hour = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS), first = hour.minusHours(2);
		int n = 26;
		Xml x = new Xml("forecast").open("forecast");
		for (String kind : new String[] {"power", "consumption"}) {
			double[] v = numbers(kid(f, kind));
			x.open(kind).leaf("period", "60").open("values", "count", String.valueOf(n));
			for (int i = 0; i < n; i++) {
				LocalDateTime t = first.plusHours(i);
				double value = v[t.getHour()];
				x.leaf("value", num(value), "timestamp", t.format(TS), "standard-deviation", num(value / 10), "skewness", kind.equals("power") ? "0" : null);
			}
			x.close("values").close(kind);
		}
		x.open("weather-icons", "count", String.valueOf(n));
		for (int i = 0; i < n; i++) {
			String id = num(weather[first.plusHours(i).getHour()]);
			x.leaf("icon", base + "images/100/weather-" + id, "timestamp", first.plusHours(i).format(TS), "identifier", id);
		}
		x.close("weather-icons").leaf("remuneration-feeding", a(f, "feeding")).leaf("remuneration-consumption", a(f, "purchase"))
				.leaf("consumption-type", a(f, "consumption-type")).open("rates");
		for (int day = 0; day < 7; day++) {
			x.open("day", "weekday", String.valueOf(day));
			for (Element r : kids(f, "rate")) {
				if ((" " + r.getAttribute("days") + " ").contains(" " + day + " ")) {
					x.leaf("rate", r.getTextContent().trim(), "timestamp-from", a(r, "from"), "timestamp-to", a(r, "to"));
				}
			}
			x.close("day");
		}
		x.close("rates").open("recommendation", "timestamp-from", hour.format(TS), "timestamp-to", hour.plusHours(24).format(TS));
		double[] consumption = numbers(kid(f, "consumption"));
		for (int i = 0; i < 24; i++) {
			int h = hour.plusHours(i).getHour();
			x.leaf("hour", null, "recommend", String.valueOf(power[h] > consumption[h]));
		}
		return x.close("recommendation").close("forecast").done();
	}

	/** IED credentials, fully compact (portal-api 2.8). */
	private static byte[] credentials(Element p) throws Refusal {
		Element c = kid(p, "credentials");
		if (c == null) {
			throw new Refusal("not-defined", "No live connection for this plant");
		}
		return new Xml("ied", true).open("credentials").leaf("username", a(c, "username")).leaf("domain", a(c, "domain"))
				.leaf("presharedkey", a(c, "presharedkey")).close("credentials").done();
	}

	private record Event(LocalDateTime time, Element data) {
	}

	/** Logbook (portal-api 3.16): events from date-from on with a set type flag and matching confirmation, newest first. */
	private static byte[] events(Element p, Map<String, String> q) throws Refusal {
		LocalDate from = date(q.get("date-from"));
		String confirmation = q.getOrDefault("confirmation", "all");
		List<Event> list = new ArrayList<>();
		for (Element e : kids(p, "event")) {
			int repeat = e.hasAttribute("repeat") ? Integer.parseInt(e.getAttribute("repeat")) : 1;
			for (int i = 0; i < repeat; i++) {
				LocalDateTime t = day(e, "day").minusDays(i).atTime(LocalTime.parse(e.getAttribute("time")));
				if (!t.toLocalDate().isBefore(from) && "true".equals(q.get(e.getAttribute("type").toLowerCase(Locale.ROOT)))
						&& (confirmation.equals("all") || confirmation.equals(e.getAttribute("status")))) {
					list.add(new Event(t, e));
				}
			}
		}
		list.sort(Comparator.comparing(Event::time).reversed());
		DateTimeFormatter shown = DateTimeFormatter.ofPattern(datePattern(q.get("culture")) + " HH:mm:ss");
		Xml x = new Xml("eventlist").open("eventlist");
		list.stream().limit(Integer.parseInt(q.getOrDefault("max-entries", "25"))).forEach(ev -> x.open("entry", "name", "event")
				.leaf("date", ev.time().format(shown)).leaf("type", a(ev.data(), "type")).leaf("status", a(ev.data(), "status"))
				.leaf("device", null, "name", a(ev.data(), "device")).leaf("description", ev.data().getTextContent().trim()).close("entry"));
		return x.close("eventlist").done();
	}

	/** A 16x16 PNG in the colour of the image kind: plant, device icon, weather icon or consumer device. */
	private byte[] image(String name) throws Refusal {
		boolean consumer = plants.values().stream().flatMap(p -> allDevices(p).stream()).anyMatch(d -> d.getAttribute("oid").equals(name));
		int rgb = plants.containsKey(name) ? 0x4CAF50 : name.startsWith("icon-") ? 0x607D8B : name.startsWith("weather-") ? 0x42A5F5 : consumer ? 0xFF9800 : -1;
		if (rgb < 0) {
			throw new Refusal(404);
		}
		int n = 16;
		byte[] raw = new byte[n * (1 + 3 * n)];
		for (int i = 0; i < raw.length; i++) {
			int column = i % (1 + 3 * n);
			raw[i] = column == 0 ? 0 : (byte) (rgb >> (16 - 8 * ((column - 1) % 3)));
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		byte[] z = new byte[raw.length + 64];
		z = Arrays.copyOf(z, deflater.deflate(z));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(n).putInt(n).put(new byte[] {8, 2, 0, 0, 0}).array());
		chunk(out, "IDAT", z);
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(US_ASCII));
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(8).putInt(data.length).put(type.getBytes(US_ASCII)).array());
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/** Quarter-hour energy flows (Wh, FLOWS order) of one day with a simple battery; null rows have no data. */
	private static double[][] flows(Element p, LocalDate d) {
		Element pvSeries = find(p, "pv", d), loadSeries = find(p, "load", d);
		if (pvSeries == null && loadSeries == null) {
			return null;
		}
		double[] pv = quarters(pvSeries), load = quarters(loadSeries);
		double capacity = p.hasAttribute("battery-wh") ? Double.parseDouble(p.getAttribute("battery-wh")) : 0, charged = 0;
		double[][] f = new double[96][];
		for (int i = 0; i < 96; i++) {
			if (Double.isNaN(pv[i]) && Double.isNaN(load[i])) {
				continue;
			}
			double gen = Double.isNaN(pv[i]) ? 0 : pv[i] / 4, use = Double.isNaN(load[i]) ? 0 : load[i] / 4;
			double direct = Math.min(gen, use), charge = Math.min(gen - direct, capacity - charged);
			charged += charge;
			double discharge = Math.min(use - direct, charged);
			charged -= discharge;
			f[i] = new double[] {gen, gen - direct - charge, use - direct - discharge, direct + charge, direct, direct + discharge, charge, discharge};
		}
		return f;
	}

	/** Element-wise sum of the non-null rows; null if there are none. */
	private static double[] sum(double[][] rows) {
		double[] s = null;
		for (double[] r : rows) {
			if (r != null) {
				s = s == null ? new double[r.length] : s;
				for (int k = 0; k < r.length; k++) {
					s[k] += r[k];
				}
			}
		}
		return s;
	}

	/** Day totals of the flows summed per key (null key = "Total") over the days with series of the kind (null = any) in the period of date. */
	private static Map<String, double[]> sums(Element p, String kind, LocalDate date, String period, DateTimeFormatter key) {
		Map<String, double[]> m = new LinkedHashMap<>();
		for (LocalDate d : kind == null ? days(p, "pv", "load") : days(p, kind)) {
			boolean in = switch (period) {
				case "day" -> d.equals(date);
				case "month" -> YearMonth.from(d).equals(YearMonth.from(date));
				case "year" -> d.getYear() == date.getYear();
				default -> true;
			};
			if (in) {
				double[] s = m.computeIfAbsent(key == null ? "Total" : d.format(key), k -> new double[FLOWS.length]);
				double[] t = sum(flows(p, d));
				Arrays.setAll(s, k -> s[k] + (t == null ? 0 : t[k]));
			}
		}
		return m;
	}

	/** The dates of the plant's series of the kinds, ascending. */
	private static TreeSet<LocalDate> days(Element p, String... kinds) {
		TreeSet<LocalDate> set = new TreeSet<>();
		for (String kind : kinds) {
			kids(p, kind).forEach(e -> set.add(day(e, "day")));
		}
		return set;
	}

	private static Element find(Element p, String kind, LocalDate d) {
		return kids(p, kind).stream().filter(e -> day(e, "day").equals(d)).findFirst().orElse(null);
	}

	private static int step(Element series) {
		return series.hasAttribute("step") ? Integer.parseInt(series.getAttribute("step")) : 15;
	}

	/** A series (or none) as 96 quarter-hour power values (W), NaN outside it. */
	private static double[] quarters(Element series) {
		double[] q = new double[96];
		Arrays.fill(q, Double.NaN);
		if (series == null) {
			return q;
		}
		double[] v = numbers(series);
		int start = LocalTime.parse(series.getAttribute("start")).toSecondOfDay() / 900, per = step(series) / 15;
		for (int i = 0; i < v.length * per; i++) {
			q[start + i] = v[i / per];
		}
		return q;
	}

	/** Energy (Wh) of quarter-hour power values, NaN counting as none. */
	private static double energy(double[] quarters) {
		return Arrays.stream(quarters).filter(v -> !Double.isNaN(v)).sum() / 4;
	}

	private static double[] numbers(Element e) {
		return Arrays.stream(e.getTextContent().trim().split("\\s+")).mapToDouble(Double::parseDouble).toArray();
	}

	/** A number as plain decimal text with at most three decimals. */
	private static String num(double v) {
		return BigDecimal.valueOf(Math.round(v * 1000) / 1000.0).stripTrailingZeros().toPlainString();
	}

	private static LocalDate date(String s) throws Refusal {
		try {
			return LocalDate.parse(s);
		} catch (RuntimeException e) {
			throw new Refusal("parameter-error", "Bad date " + s);
		}
	}

	/** The date a day-offset attribute names, counted from today. */
	private static LocalDate day(Element e, String attribute) {
		return LocalDate.now().plusDays(Integer.parseInt(e.getAttribute(attribute)));
	}

	/** The app's date pattern for a culture (CommonHelper.getLocaleDateFormat). */
	private static String datePattern(String culture) {
		return switch (String.valueOf(culture).toLowerCase(Locale.ROOT)) {
			case "de-de", "cs-cz" -> "dd.MM.yyyy";
			case "el-gr", "en-gb", "es-es", "fr-fr", "it-it" -> "dd/MM/yyyy";
			case "ko-kr" -> "yyyy-MM-dd";
			case "pt-pt" -> "dd-MM-yyyy";
			case "zh-cn", "zh-tw", "ja-jp" -> "yyyy/MM/dd";
			default -> "MM/dd/yyyy";
		};
	}

	private static Element device(Element p, String oid) throws Refusal {
		return allDevices(p).stream().filter(d -> d.getAttribute("oid").equals(oid)).findFirst()
				.orElseThrow(() -> new Refusal("parameter-error", "Unknown device " + oid));
	}

	/** All devices of the plant, nested ones included. */
	private static List<Element> allDevices(Element p) {
		NodeList all = p.getElementsByTagName("device");
		List<Element> list = new ArrayList<>();
		for (int i = 0; i < all.getLength(); i++) {
			list.add((Element) all.item(i));
		}
		return list;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			if (!pair.isEmpty()) {
				q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
			}
		}
		return q;
	}

	private static List<Element> kids(Element e, String tag) {
		List<Element> list = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(tag)) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static Element kid(Element e, String tag) {
		List<Element> list = kids(e, tag);
		return list.isEmpty() ? null : list.get(0);
	}

	private static String a(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}
}
