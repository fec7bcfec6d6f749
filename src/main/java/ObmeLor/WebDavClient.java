package ObmeLor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * WebDAV over java.net.http: each request goes to the URL held here (setHref, or the URL a request
 * method is given) and its answer is kept (status line, headers, body). An answer outside 2xx is
 * reported to fireError and thrown as a ComponentException whose code is the HTTP status. Every
 * request has its own HttpClient, because servers such as Radicale answer HTTP/1.0 and close the
 * connection. Config keys (through config("Name=value") or config("Name")): User and Password,
 * sent as Basic authorization while AuthScheme is 0, and Timeout in seconds (0 waits without end).
 */
public class WebDavClient {
	/** The method codes of sendRequest and sendCustomRequest. */
	private static final String[] METHODS = { "GET", "HEAD", "POST", "DELETE", "OPTIONS", "PUT" };
	static final int AUTH_BASIC = 0;

	/** Bytes moved so far in one direction of the current request. */
	static class TransferCounter {
		long done;

		int percentDone(long total) {
			return total <= 0 ? 0 : (int) Math.min(100, done * 100 / total);
		}
	}

	/** Index 0 counts the bytes received, 1 the bytes sent. */
	protected TransferCounter[] transferCounters = { new TransferCounter(), new TransferCounter() };
	/** While a nested client works for this one, field and item events are not reported. */
	protected Object innerClient;
	protected Vector namespaces = new Vector();
	protected Vector responseHeaders = new Vector();
	protected byte[] requestHeaderBytes = new byte[0];
	protected String requestBody = "";

	private final Object lock;
	private String requestUrl = "";
	private String contentType = "";
	private String otherHeaders = "";
	private String customMethod = "";
	private byte[] postData;
	private TextBuffer headerBuffer = new TextBuffer();
	private boolean followRedirects;
	private long rangeStart;
	private int authScheme = AUTH_BASIC;
	private String user = "";
	private String password = "";
	private int timeout;
	private String statusLine = "";
	private byte[] responseBody = new byte[0];

	/** The listener is the subclass's to keep; requests are made one at a time under owner's lock. */
	public WebDavClient(Object listener, Object owner) {
		lock = owner == null ? this : owner;
	}

	/** Clears the request and answer state and the namespaces; the settings of config stay. */
	public void reset() {
		resetRequest();
		namespaces = new Vector();
		responseHeaders = new Vector();
		requestHeaderBytes = new byte[0];
		requestBody = "";
		requestUrl = "";
		customMethod = "";
		headerBuffer = new TextBuffer();
		followRedirects = false;
		rangeStart = 0;
		statusLine = "";
		responseBody = new byte[0];
	}

	/** Clears what belongs to one request: its body, content type and extra headers. */
	void resetRequest() {
		postData = null;
		contentType = "";
		otherHeaders = "";
	}

	void setFollowRedirects(boolean followRedirects) {
		this.followRedirects = followRedirects;
	}

	/** Registers uri under prefix, replacing what that prefix stood for. */
	void addNamespace(String prefix, String uri) {
		for (int i = namespaces.size() - 1; i >= 0; i--)
			if (((XmlNamespace) namespaces.get(i)).getPrefix().equals(prefix))
				namespaces.remove(i);
		namespaces.add(new XmlNamespace(uri, prefix));
	}

	/** The xmlns attributes of the registered namespaces, each after a space. */
	String getNamespaceAttributes() {
		ensureNamespaces();
		StringBuilder attributes = new StringBuilder();
		for (int i = 0; i < namespaces.size(); i++) {
			XmlNamespace namespace = (XmlNamespace) namespaces.get(i);
			attributes.append(" xmlns").append(namespace.getPrefix().length() > 0 ? ":" + namespace.getPrefix() : "").append("=\"").append(namespace.getUri()).append('"');
		}
		return attributes.toString();
	}

	/** Registers the DAV: namespace as "D" when no prefix stands for it. */
	protected void ensureNamespaces() {
		for (int i = 0; i < namespaces.size(); i++)
			if ("DAV:".equals(((XmlNamespace) namespaces.get(i)).getUri()))
				return;
		namespaces.add(new XmlNamespace("DAV:", "D"));
	}

	/** A start above 0 asks for the body from that byte on (Range: bytes=N-). */
	void setRangeStart(long rangeStart) {
		this.rangeStart = rangeStart;
	}

	void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/** The caller's extra request headers, "Name: value" lines. */
	Object getHeaderBuffer() {
		return headerBuffer;
	}

	/** Headers ("Name: value" lines) sent with each request until resetRequest. */
	void setOtherHeaders(String otherHeaders) {
		this.otherHeaders = otherHeaders;
	}

	void setPostData(byte[] postData) {
		this.postData = postData;
	}

	void setHref(String url) {
		requestUrl = url;
	}

	String getHref() {
		return requestUrl;
	}

	void setCustomMethod(String method) {
		customMethod = method;
	}

	int getAuthScheme() {
		return authScheme;
	}

	void setAuthScheme(int authScheme) {
		this.authScheme = authScheme;
	}

	byte[] getResponseBody() {
		return responseBody;
	}

	/** Such as "HTTP/1.1 207"; "" before the first answer. */
	String getStatusLine() {
		return statusLine;
	}

	/** The response headers, one "Name: value" line each. */
	String getResponseHeaderText() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < responseHeaders.size(); i++) {
			HeaderLine header = (HeaderLine) responseHeaders.get(i);
			text.append(header.getName()).append(": ").append(header.getValue()).append("\r\n");
		}
		return text.toString();
	}

	/** Sends method with an XML body to url; REPORT asks for depth 1. */
	void sendDavRequest(String url, String method, String body) {
		requestUrl = url;
		send(method, ByteUtil.toBytes(body), "text/xml; charset=\"utf-8\"", "REPORT".equals(method) ? new String[] { "Depth", "1" } : new String[0]);
	}

	/** Sends the method of the code (5 is PUT, see METHODS) with the post data to the held URL. */
	void sendRequest(int method) {
		send(METHODS[method], postData, contentType);
	}

	/** As sendRequest, with the custom method instead when one is set. */
	void sendCustomRequest(int method) {
		send(customMethod.length() > 0 ? customMethod : METHODS[method], postData, contentType);
	}

	void getResource(String url) {
		requestUrl = url;
		send("GET", null, "");
	}

	void copyResource(String source, String destination) {
		requestUrl = source;
		send("COPY", null, "", "Destination", URI.create(source).resolve(destination).toString());
	}

	void moveResource(String source, String destination) {
		requestUrl = source;
		send("MOVE", null, "", "Destination", URI.create(source).resolve(destination).toString());
	}

	void postXmlRequest(String xml) {
		send("POST", ByteUtil.toBytes(xml), contentType);
	}

	void putXmlRequest(String xml) {
		send("PUT", ByteUtil.toBytes(xml), contentType);
	}

	void propPatchRequest(String xml) {
		send("PROPPATCH", ByteUtil.toBytes(xml), "text/xml; charset=\"utf-8\"");
	}

	/** Reads ("Name") or sets ("Name=value") a setting; setting returns "". */
	public String config(String setting) {
		return config(new ConfigSetting(setting));
	}

	protected String config(ConfigSetting param) {
		if (param.is("User")) {
			if (param.isQuery())
				return user;
			user = param.getValue();
			return "";
		}
		if (param.is("Password")) {
			if (param.isQuery())
				return password;
			password = param.getValue();
			return "";
		}
		if (param.is("Timeout")) {
			if (param.isQuery())
				return String.valueOf(timeout);
			timeout = param.getIntValue();
			return "";
		}
		throw new ComponentException(AbstractSession.ERROR_INVALID_CONFIG, "Unknown config property name \"" + param.getName() + "\".");
	}

	/** Lets other threads run between the items of an answer. */
	void doEvents() {
		Thread.yield();
	}

	/** Reports the progress of the body being received: bytes read, and bytes left when the length is known. */
	public void fireTransfer(int direction, long total, byte[] data) {
		if (direction == 0 && total != 0) {
			notifyCount((int) transferCounters[0].done);
			if (total > 0)
				notifyIndex((int) (total - transferCounters[0].done));
		}
	}

	/** Hook for the errors of a request, told before it throws; the base keeps no listener. */
	public void fireError(int code, String description) {
	}

	/** Hook: one line of the protocol trace, direction 1 sent, 0 received. */
	public void notifyLine(int direction, String line) {
	}

	/** Hook: one response header, numbered from 0; id is the request method. */
	public void notifyHeaderValue(String name, int index, String value, String id) {
	}

	/** Hook: one "name=value" parameter after a ';' in response header index. */
	public void notifyParam(String headerName, int index, String paramName, String paramValue) {
	}

	/** Hook: bytes of the response body read so far. */
	public void notifyCount(int bytesRead) {
	}

	/** Hook: bytes of the response body still to come. */
	public void notifyIndex(int bytesLeft) {
	}

	/** Sends one request to the held URL and keeps the answer; headers are name, value pairs. */
	private void send(String method, byte[] body, String type, String... headers) {
		synchronized (lock) {
			statusLine = "";
			responseBody = new byte[0];
			responseHeaders = new Vector();
			transferCounters = new TransferCounter[] { new TransferCounter(), new TransferCounter() };
			try {
				URI uri = URI.create(requestUrl);
				HttpRequest.Builder request = HttpRequest.newBuilder(uri).method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
				Vector lines = new Vector();
				if (body != null && type.length() > 0)
					lines.add(new HeaderLine("Content-Type", type));
				for (int i = 0; i + 1 < headers.length; i += 2)
					lines.add(new HeaderLine(headers[i], headers[i + 1]));
				if (rangeStart > 0)
					lines.add(new HeaderLine("Range", "bytes=" + rangeStart + "-"));
				if (authScheme == AUTH_BASIC && user.length() > 0)
					lines.add(new HeaderLine("Authorization", "Basic " + Base64.getEncoder().encodeToString(ByteUtil.toBytes(user + ":" + password))));
				HeaderUtil.parseLines(lines, otherHeaders);
				StringBuilder head = new StringBuilder(method + " " + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()) + " HTTP/1.1\r\nHost: " + uri.getRawAuthority() + "\r\n");
				for (int i = 0; i < lines.size(); i++) {
					HeaderLine line = (HeaderLine) lines.get(i);
					request.header(line.getName().trim(), line.getValue().trim());
					head.append(line.getName().trim()).append(": ").append(line.getValue().trim()).append("\r\n");
				}
				for (String line : head.toString().split("\r\n"))
					notifyLine(1, line);
				requestHeaderBytes = ByteUtil.toBytes(head.append("\r\n").toString());
				requestBody = body == null ? "" : ByteUtil.fromBytes(body);
				if (timeout > 0)
					request.timeout(Duration.ofSeconds(timeout));
				if (body != null) {
					transferCounters[1].done = body.length;
					fireTransfer(1, body.length, body);
				}
				HttpClient.Builder client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).followRedirects(followRedirects ? HttpClient.Redirect.NORMAL : HttpClient.Redirect.NEVER);
				if (timeout > 0)
					client.connectTimeout(Duration.ofSeconds(timeout));
				HttpResponse<InputStream> response = client.build().send(request.build(), HttpResponse.BodyHandlers.ofInputStream());
				readResponse(method, response);
			} catch (IOException | IllegalArgumentException e) {
				statusLine = "";
				fireError(0, PkiException.describe(e));
				throw new ComponentException(0, method + " " + requestUrl + " failed: " + PkiException.describe(e));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new ComponentException(0, method + " " + requestUrl + " was interrupted.");
			}
			int status = XPathReader.toInt(statusLine.substring(statusLine.indexOf(' ') + 1));
			if (status < 200 || status > 299) {
				fireError(status, statusLine);
				throw new ComponentException(status, method + " " + requestUrl + ": " + statusLine);
			}
		}
	}

	private void readResponse(String method, HttpResponse<InputStream> response) throws IOException {
		statusLine = "HTTP/1.1 " + response.statusCode();
		notifyLine(0, statusLine);
		int index = 0;
		for (Map.Entry<String, List<String>> header : response.headers().map().entrySet()) {
			for (String value : header.getValue()) {
				responseHeaders.add(new HeaderLine(header.getKey(), value));
				notifyLine(0, header.getKey() + ": " + value);
				notifyHeaderValue(header.getKey(), index, value, method);
				String[] parts = value.split(";");
				for (int p = 1; p < parts.length; p++) {
					int eq = parts[p].indexOf('=');
					notifyParam(header.getKey(), index, (eq < 0 ? parts[p] : parts[p].substring(0, eq)).trim(), eq < 0 ? "" : parts[p].substring(eq + 1).trim());
				}
				index++;
			}
		}
		long total = response.headers().firstValueAsLong("Content-Length").orElse(-1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = response.body()) {
			byte[] chunk = new byte[8192];
			for (int n; (n = in.read(chunk)) > 0;) {
				out.write(chunk, 0, n);
				transferCounters[0].done += n;
				fireTransfer(0, total, Arrays.copyOf(chunk, n));
			}
		}
		responseBody = out.toByteArray();
	}
}
