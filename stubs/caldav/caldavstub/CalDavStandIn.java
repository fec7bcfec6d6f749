/*
 * Stand-in for the two CalDAV requests that Debian's radicale 3.1.8 does not answer: REPORT
 * free-busy-query (radicale gives an empty multistatus) and COPY (radicale gives 405). It is not a
 * CalDAV server. It keeps the resources PUT to it in memory, answers GET, copies a resource to the
 * URL of the Destination header on COPY, and answers a free-busy-query on a collection with a
 * VFREEBUSY computed from the VEVENTs held under that collection: each event (not TRANSPARENT, not
 * CANCELLED) that overlaps the query's time range gives one FREEBUSY line (BUSY, or BUSY-TENTATIVE
 * for a TENTATIVE event), clipped to the range. Times are read as UTC; recurrence rules and time
 * zones are not expanded.
 *
 * Start: java -cp <test classes> caldavstub.CalDavStandIn [port]   (no port, or 0, picks a free one)
 * It listens on the loopback address only.
 */
package caldavstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalDavStandIn {
	private static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'");
	private final Map<String, String> resources = new ConcurrentHashMap<>();
	private final HttpServer server;

	public CalDavStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		CalDavStandIn standIn = new CalDavStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("CalDAV stand-in on http://127.0.0.1:" + standIn.getPort() + "/");
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String answer = "";
		int status;
		switch (exchange.getRequestMethod()) {
		case "PUT":
			status = resources.put(path, body) == null ? 201 : 204;
			exchange.getResponseHeaders().add("ETag", "\"" + Integer.toHexString(body.hashCode()) + "\"");
			break;
		case "GET":
			answer = resources.getOrDefault(path, "");
			status = resources.containsKey(path) ? 200 : 404;
			break;
		case "COPY":
			String source = resources.get(path);
			String destination = URI.create(exchange.getRequestHeaders().getFirst("Destination")).getPath();
			status = source == null ? 404 : resources.put(destination, source) == null ? 201 : 204;
			break;
		case "REPORT":
			status = body.contains("free-busy-query") ? 200 : 501;
			if (status == 200)
				answer = freeBusy(path.endsWith("/") ? path : path + "/", attribute(body, "start"), attribute(body, "end"));
			break;
		default:
			status = 405;
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		if (bytes.length > 0)
			exchange.getResponseHeaders().add("Content-Type", "text/calendar; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length > 0 ? bytes.length : -1);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private static String attribute(String xml, String name) {
		Matcher m = Pattern.compile("time-range[^>]*\\b" + name + "=\"([0-9TZ]+)\"").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	/** The VFREEBUSY for the events under collection that overlap start to end. */
	private String freeBusy(String collection, String start, String end) {
		LocalDateTime from = start == null ? LocalDateTime.MIN : parse(start);
		LocalDateTime to = end == null ? LocalDateTime.MAX : parse(end);
		TreeMap<String, String> lines = new TreeMap<>();
		for (Map.Entry<String, String> resource : resources.entrySet()) {
			if (!resource.getKey().startsWith(collection))
				continue;
			Map<String, String> event = null;
			for (String line : resource.getValue().replaceAll("\r?\n[ \t]", "").split("\r?\n")) {
				if (line.equals("BEGIN:VEVENT"))
					event = new TreeMap<>();
				else if (line.equals("END:VEVENT") && event != null) {
					busy(event, from, to, lines);
					event = null;
				} else if (event != null && line.indexOf(':') > 0)
					event.putIfAbsent(line.replaceAll("[;:].*", ""), line.substring(line.indexOf(':') + 1));
			}
		}
		StringBuilder text = new StringBuilder("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//stubs caldav stand-in//EN\r\nBEGIN:VFREEBUSY\r\n");
		if (start != null)
			text.append("DTSTART:").append(start).append("\r\n");
		if (end != null)
			text.append("DTEND:").append(end).append("\r\n");
		lines.values().forEach(text::append);
		return text.append("END:VFREEBUSY\r\nEND:VCALENDAR\r\n").toString();
	}

	private static void busy(Map<String, String> event, LocalDateTime from, LocalDateTime to, TreeMap<String, String> lines) {
		if (!event.containsKey("DTSTART") || "TRANSPARENT".equals(event.get("TRANSP")) || "CANCELLED".equals(event.get("STATUS")))
			return;
		LocalDateTime start = parse(event.get("DTSTART"));
		LocalDateTime end = event.containsKey("DTEND") ? parse(event.get("DTEND"))
				: event.containsKey("DURATION") ? start.plus(Duration.parse(event.get("DURATION")))
				: event.get("DTSTART").length() == 8 ? start.plusDays(1) : start;
		if (!start.isBefore(to) || !end.isAfter(from) || !end.isAfter(start))
			return;
		String period = UTC.format(start.isBefore(from) ? from : start) + "/" + UTC.format(end.isAfter(to) ? to : end);
		String type = "TENTATIVE".equals(event.get("STATUS")) ? "BUSY-TENTATIVE" : "BUSY";
		lines.put(period + type, "FREEBUSY;FBTYPE=" + type + ":" + period + "\r\n");
	}

	private static LocalDateTime parse(String time) {
		if (time.length() == 8)
			return LocalDate.parse(time, DateTimeFormatter.BASIC_ISO_DATE).atStartOfDay();
		return LocalDateTime.parse(time.substring(0, 15), DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss"));
	}
}
