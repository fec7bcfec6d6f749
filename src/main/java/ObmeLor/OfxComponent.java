package ObmeLor;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import belvomex.RSBException;
import ofxcore.StringUtil;

/**
 * The OFX client core: FI and sign-on settings, the request in OFX 1.x SGML or 2.x XML (by
 * ofxVersion), the HTTP post (timeout, proxy, firewall, compression, RecordToFile), the response or
 * a local file read into parser, the STATUS checks, and dates in the DateFormat setting. A
 * component adds its message set in buildMessage and reads its answer in parseResponse.
 */
public class OfxComponent {
	private static final Map<String, String> DESCRIPTIONS = new HashMap<>();

	protected String ofxVersion = "102";
	protected OfxElement parser = new OfxElement();
	protected OfxEventListener listener;
	private String fiUrl = "", fiOrganization = "", fiId = "", applicationId = "", applicationVersion = "", user = "", password = "";
	private final Map<String, String> settings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private int timeout = 60;
	private String firewallHost, firewallUser, firewallPassword;
	private int firewallPort, firewallType;
	private int uid;

	public OfxComponent() {
		settings.put("DateFormat", "MM/dd/yyyy hh:mm:ss a");
		settings.put("AllowHTTPCompression", "true");
		settings.put("ProxyAuthScheme", String.valueOf(ConnectorConstants.PROXY_AUTH_BASIC));
		settings.put("ProxySSLType", String.valueOf(ConnectorConstants.PROXY_SSL_TYPE_AUTO));
		for (String s : ("ProxyServer ProxyPort ProxyUser ProxyPassword ProxyAuthorization RecordToFile").split(" "))
			settings.put(s, "");
	}

	public void setListener(OfxEventListener listener) {
		this.listener = listener;
	}

	public void setFIUrl(String url) {
		fiUrl = url;
	}

	public void setFIOrganization(String org) {
		fiOrganization = org;
	}

	public void setFIId(String id) {
		fiId = id;
	}

	public void setApplicationId(String id) {
		applicationId = id;
	}

	public void setApplicationVersion(String version) {
		applicationVersion = version;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** Seconds to connect and to wait for the answer; 0 waits without end. */
	public void setTimeout(int seconds) {
		timeout = seconds;
	}

	/**
	 * "Name=Value" sets a setting (DateFormat, AllowHTTPCompression, RecordToFile, OFXVersion,
	 * ProxyServer, ProxyPort, ProxyAuthScheme, ProxyUser, ProxyPassword, ProxyAuthorization,
	 * ProxySSLType); "Name" alone returns its value. OFXVersion keeps the version when empty.
	 */
	public String config(String setting) {
		int eq = setting.indexOf('=');
		String name = (eq < 0 ? setting : setting.substring(0, eq)).trim();
		if (name.equalsIgnoreCase("OFXVersion")) {
			if (eq >= 0 && !setting.substring(eq + 1).trim().isEmpty())
				ofxVersion = setting.substring(eq + 1).trim();
			return ofxVersion;
		}
		if (!settings.containsKey(name))
			throw new OfxException(2000, "Unknown setting: " + name);
		if (eq >= 0)
			settings.put(name, setting.substring(eq + 1).trim());
		return settings.get(name);
	}

	/** Clears the firewall: no firewall until a type is set again. */
	public void resetFirewall() {
		firewallHost = firewallUser = firewallPassword = null;
		firewallPort = firewallType = ConnectorConstants.FIREWALL_TYPE_NONE;
	}

	public void setFirewallHost(String host) {
		firewallHost = host;
	}

	public void setFirewallPort(int port) {
		firewallPort = port;
	}

	public void setFirewallUser(String user) {
		firewallUser = user;
	}

	public void setFirewallPassword(String password) {
		firewallPassword = password;
	}

	/** ConnectorConstants.FIREWALL_TYPE_*: NONE, SOCKS4, SOCKS5 or TUNNEL (HTTP CONNECT). */
	public void setFirewallType(int type) {
		firewallType = type;
	}

	/** Adds the component's message set to the request. */
	protected void buildMessage(OfxElement request) {
	}

	/** Reads the component's answer from parser, which stands on the OFX element. */
	public int parseResponse() {
		return 0;
	}

	/** Sends the request to the FI URL and reads the answer. */
	public int submit() {
		OfxElement request = new OfxElement();
		request.start();
		request.open("SIGNONMSGSRQV1").open("SONRQ").add("DTCLIENT", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()))
				.add("USERID", user).add("USERPASS", password).add("LANGUAGE", "ENG").open("FI").add("ORG", fiOrganization)
				.add("FID", fiId).close().add("APPID", applicationId).add("APPVER", applicationVersion).close().close();
		buildMessage(request);
		TextBuffer message = new TextBuffer();
		buildMessage(message, true);
		boolean xml = ofxVersion.startsWith("2");
		String text = header(ofxVersion) + request.write(xml);
		text = text.substring(0, text.lastIndexOf("</OFX>")) + message.text() + text.substring(text.lastIndexOf("</OFX>"));
		try {
			read(post(text.getBytes(xml ? StandardCharsets.UTF_8 : Charset.forName("windows-1252"))));
		} catch (IOException | GeneralSecurityException e) {
			throw new OfxException(e, 2000, "Cannot reach the OFX server: " + PkiException.describe(e));
		}
		return 0;
	}

	/** Reads a saved OFX or QFX answer (1.x or 2.x) as if the server had sent it. */
	public void importFile(String path) {
		try {
			read(Files.readAllBytes(Paths.get(path)));
		} catch (IOException e) {
			throw new OfxException(e, 2000, "Cannot read " + path + ": " + PkiException.describe(e));
		}
	}

	/** The header lines of a request or answer in this version. */
	public static String header(String version) {
		if (version.startsWith("2"))
			return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\r\n<?OFX OFXHEADER=\"200\" VERSION=\"" + version
					+ "\" SECURITY=\"NONE\" OLDFILEUID=\"NONE\" NEWFILEUID=\"NONE\"?>\r\n";
		return "OFXHEADER:100\r\nDATA:OFXSGML\r\nVERSION:" + version
				+ "\r\nSECURITY:NONE\r\nENCODING:USASCII\r\nCHARSET:1252\r\nCOMPRESSION:NONE\r\nOLDFILEUID:NONE\r\nNEWFILEUID:NONE\r\n\r\n";
	}

	/** The text of OFX data, in the charset its header names. */
	public static String decode(byte[] data) {
		String head = new String(data, 0, Math.min(data.length, 300), StandardCharsets.ISO_8859_1).toUpperCase();
		Charset cs = head.contains("UTF-8") || head.contains("<?XML") && !head.contains("ENCODING=") ? StandardCharsets.UTF_8
				: head.contains("8859-1") ? StandardCharsets.ISO_8859_1 : Charset.forName("windows-1252");
		return new String(data, cs);
	}

	private void read(byte[] data) {
		parser.parse(decode(data));
		checkStatus("SIGNONMSGSRSV1/SONRS");
		parseResponse();
	}

	/** Throws the refusal in the STATUS of the aggregate at path, if it holds one. */
	protected void checkStatus(String path) {
		parser.rewind();
		OfxElement.Node status = parser.node(path + "/STATUS");
		if (status == null)
			return;
		int code = StringUtil.toInt(status.find("CODE"));
		String severity = status.find("SEVERITY"), message = status.find("MESSAGE");
		if (code != 0 && !severity.equals("INFO"))
			throw new OfxException(code, "OFX error " + code + " (" + severity + ")" + (message.isEmpty() ? "" : ": " + message));
	}

	private byte[] post(byte[] body) throws IOException, GeneralSecurityException {
		URL url = new URL(fiUrl);
		String proxyUser = settings.get("ProxyUser"), proxyPassword = settings.get("ProxyPassword");
		Proxy proxy = Proxy.NO_PROXY;
		if (firewallHost != null && firewallType != ConnectorConstants.FIREWALL_TYPE_NONE) {
			boolean tunnel = firewallType == ConnectorConstants.FIREWALL_TYPE_TUNNEL;
			proxy = new Proxy(tunnel ? Proxy.Type.HTTP : Proxy.Type.SOCKS,
					new InetSocketAddress(firewallHost, firewallPort > 0 ? firewallPort : tunnel ? 80 : 1080));
			proxyUser = firewallUser;
			proxyPassword = firewallPassword;
			if (!tunnel) {
				// the JDK takes the SOCKS version and credentials from these properties only
				System.setProperty("socksProxyVersion", firewallType == ConnectorConstants.FIREWALL_TYPE_SOCKS4 ? "4" : "5");
				if (firewallUser != null) {
					System.setProperty("java.net.socks.username", firewallUser);
					System.setProperty("java.net.socks.password", firewallPassword == null ? "" : firewallPassword);
				}
			}
		} else if (!settings.get("ProxyServer").isEmpty()) {
			int port = StringUtil.toInt(settings.get("ProxyPort"));
			proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(settings.get("ProxyServer"), port > 0 ? port : 80));
		}
		HttpURLConnection c = (HttpURLConnection) url.openConnection(proxy);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setConnectTimeout(timeout * 1000);
		c.setReadTimeout(timeout * 1000);
		c.setRequestProperty("Content-Type", "application/x-ofx");
		c.setRequestProperty("Accept", "*/*, application/x-ofx");
		if (Boolean.parseBoolean(settings.get("AllowHTTPCompression")))
			c.setRequestProperty("Accept-Encoding", "gzip, deflate");
		if (proxy.type() == Proxy.Type.HTTP) {
			int scheme = StringUtil.toInt(settings.get("ProxyAuthScheme"));
			String token = settings.get("ProxyAuthorization");
			if (!token.isEmpty() && scheme != ConnectorConstants.PROXY_AUTH_NONE)
				c.setRequestProperty("Proxy-Authorization", token);
			else if (proxyUser != null && !proxyUser.isEmpty() && scheme == ConnectorConstants.PROXY_AUTH_BASIC)
				c.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder()
						.encodeToString((proxyUser + ":" + proxyPassword).getBytes(StandardCharsets.UTF_8)));
			if (proxyUser != null && !proxyUser.isEmpty() && scheme != ConnectorConstants.PROXY_AUTH_NONE
					&& scheme != ConnectorConstants.PROXY_AUTH_PROPRIETARY) {
				final PasswordAuthentication credentials = new PasswordAuthentication(proxyUser,
						(proxyPassword == null ? "" : proxyPassword).toCharArray());
				c.setAuthenticator(new Authenticator() {
					protected PasswordAuthentication getPasswordAuthentication() {
						return getRequestorType() == RequestorType.PROXY ? credentials : null;
					}
				});
			}
		}
		if (c instanceof HttpsURLConnection && listener != null)
			((HttpsURLConnection) c).setSSLSocketFactory(sslContext().getSocketFactory());
		StringBuilder log = new StringBuilder("POST " + url.getFile() + " HTTP/1.1\r\nHost: " + url.getAuthority() + "\r\n");
		for (Map.Entry<String, List<String>> h : c.getRequestProperties().entrySet())
			log.append(h.getKey()).append(": ").append(String.join(", ", h.getValue())).append("\r\n");
		log.append("Content-Length: ").append(body.length).append("\r\n\r\n");
		c.setFixedLengthStreamingMode(body.length);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body);
		}
		int code = c.getResponseCode();
		InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
		byte[] data = in == null ? new byte[0] : in.readAllBytes();
		String encoding = c.getContentEncoding();
		if ("gzip".equalsIgnoreCase(encoding))
			data = new GZIPInputStream(new ByteArrayInputStream(data)).readAllBytes();
		else if ("deflate".equalsIgnoreCase(encoding))
			data = new InflaterInputStream(new ByteArrayInputStream(data)).readAllBytes();
		String logFile = settings.get("RecordToFile");
		if (!logFile.isEmpty())
			try (OutputStream out = new FileOutputStream(logFile, true)) {
				out.write(log.toString().getBytes(StandardCharsets.ISO_8859_1));
				out.write(body);
				StringBuilder answer = new StringBuilder("\r\n\r\n" + c.getHeaderField(0) + "\r\n");
				for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet())
					if (h.getKey() != null)
						answer.append(h.getKey()).append(": ").append(String.join(", ", h.getValue())).append("\r\n");
				out.write(answer.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
				out.write(data);
				out.write("\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			}
		if (code != HttpURLConnection.HTTP_OK)
			throw new OfxException(code, "HTTP error " + code + " " + c.getResponseMessage() + " from " + fiUrl);
		return data;
	}

	/** TLS whose server check asks the listener, telling it whether the JDK's trust store accepts. */
	private SSLContext sslContext() throws GeneralSecurityException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init((KeyStore) null);
		final X509TrustManager jdk = (X509TrustManager) factory.getTrustManagers()[0];
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String type) throws CertificateException {
				jdk.checkClientTrusted(chain, type);
			}

			public void checkServerTrusted(X509Certificate[] chain, String type) throws CertificateException {
				boolean trusted = true;
				try {
					jdk.checkServerTrusted(chain, type);
				} catch (CertificateException e) {
					trusted = false;
				}
				if (!listener.onSSLServerAuthentication(chain, trusted))
					throw new CertificateException("The server certificate was refused.");
			}

			public X509Certificate[] getAcceptedIssuers() {
				return jdk.getAcceptedIssuers();
			}
		} }, null);
		return context;
	}

	/** A new transaction id. */
	protected String newUid() {
		return System.currentTimeMillis() + "-" + (++uid);
	}

	/** An OFX date in the DateFormat setting; "" for none. */
	protected String date(String ofxDate) {
		try {
			OfxDate d = OfxDate.parse(ofxDate);
			return d == null ? "" : d.format(settings.get("DateFormat"));
		} catch (RSBException e) {
			return ofxDate;
		}
	}

	/** date(ofxDate), also put into out when there is one. */
	public String format(TextBuffer out, String ofxDate) {
		String text = date(ofxDate);
		if (out != null)
			out.set(text);
		return text;
	}

	/** A date given in the DateFormat setting (or in a form OfxDate reads) as an OFX date. */
	protected String ofxDate(String date) {
		if (date == null || date.trim().isEmpty())
			return "";
		ParsePosition end = new ParsePosition(0);
		Date d = new SimpleDateFormat(settings.get("DateFormat"), Locale.US).parse(date.trim(), end);
		if (d != null && end.getIndex() == date.trim().length())
			return new SimpleDateFormat("yyyyMMddHHmmss").format(d);
		try {
			return OfxDate.parse(date).format("yyyyMMddHHmmss");
		} catch (RSBException e) {
			throw new OfxException(e, 2000, e.getMessage());
		}
	}

	// The parts BillPayRequest builds on: its constructor, state resets, errors, a message set
	// written as text, and its answer read with the cursor.

	protected TextBuffer transactionUid = new TextBuffer();
	protected Exception lastError;

	/**
	 * A receiver that is an OfxEventListener becomes the listener. The preferences object is not
	 * read: every setting has its setter or config.
	 */
	public OfxComponent(Object receiver, Object preferences) {
		this();
		if (receiver instanceof OfxEventListener)
			listener = (OfxEventListener) receiver;
	}

	/** Forgets the error and transaction id of the last request; 0. */
	public int resetState() {
		lastError = null;
		transactionUid.clear();
		return 0;
	}

	/** resetState, and the last answer is dropped too. */
	public void clearAndReset() {
		resetState();
		parser = new OfxElement();
	}

	/** Keeps the error as lastError and gives its code and message to notifyError. */
	public void reportError(Exception e) {
		lastError = e;
		notifyError(e instanceof PkiException ? ((PkiException) e).getCode() : 0, e.getMessage());
	}

	/** Hook: the STATUS of a transaction answer, from openResponse. */
	public void notifyStatus(String trnUid, int code, String severity, String message) {
	}

	/** Hook: an error kept by reportError. */
	public void notifyError(int code, String message) {
	}

	/** Adds the component's message set as text (with its …MSGSRQV1 wrapper when full); it goes before </OFX>. */
	public void buildMessage(TextBuffer out, boolean full) {
	}

	protected int lengthOf(String s) {
		return s == null ? 0 : s.length();
	}

	/** 0 when equal, as String.compareTo; null before any text. */
	protected int compareText(String a, String b) {
		return a == null || b == null ? (a == b ? 0 : a == null ? -1 : 1) : a.compareTo(b);
	}

	/** The position (from 1) of the first child of node (the cursor's when null) named name, else 0. */
	protected int findChildIndex(OfxElement cursor, OfxElement.Node node, String name) {
		List<OfxElement.Node> children = (node == null ? cursor.currentNode() : node).children;
		for (int i = 0; i < children.size(); i++)
			if (children.get(i).name.equals(name))
				return i + 1;
		return 0;
	}

	/** A new transaction id in uid. */
	protected void nextTransaction(TextBuffer uid) {
		uid.set(newUid());
	}

	/** A date in the DateFormat setting (or a form OfxDate reads) into out as an OFX date. */
	protected void writeDate(TextBuffer out, String date) {
		out.set(ofxDate(date));
	}

	/**
	 * Moves the cursor onto the transaction answer at path ("/NAME": the element it stands on) and
	 * gives its TRNUID and STATUS to notifyStatus; a refusal is then thrown as an OfxException.
	 */
	protected void openResponse(String path) {
		if (!path.startsWith("/"))
			parser.moveTo(path);
		OfxElement.Node status = parser.node("STATUS"), uid = parser.node("TRNUID");
		if (status == null)
			return;
		int code = StringUtil.toInt(status.find("CODE"));
		String severity = status.find("SEVERITY"), message = status.find("MESSAGE");
		notifyStatus(uid == null ? "" : uid.text(), code, severity, message);
		if (code != 0 && !severity.equals("INFO"))
			throw new OfxException(code, "OFX error " + code + " (" + severity + ")" + (message.isEmpty() ? "" : ": " + message));
	}

	/** The text of the element at path into out ("" when missing and not required); the cursor moves onto it. */
	protected void readElement(TextBuffer out, OfxElement cursor, String path, boolean required) {
		if (TransactionParser.readFieldEx(cursor, path, out, required))
			cursor.moveTo(path);
	}

	/** The text of an OFX code (transaction, position and security kinds), else the code. */
	protected static String describe(String code) {
		return DESCRIPTIONS.getOrDefault(code, code);
	}

	static {
		for (String pair : ("CREDIT=Generic credit;DEBIT=Generic debit;INT=Interest earned or paid;DIV=Dividend;FEE=FI fee;"
				+ "SRVCHG=Service charge;DEP=Deposit;ATM=ATM debit or credit;POS=Point of sale debit or credit;XFER=Transfer;"
				+ "CHECK=Check;PAYMENT=Electronic payment;CASH=Cash withdrawal;DIRECTDEP=Direct deposit;"
				+ "DIRECTDEBIT=Merchant initiated debit;REPEATPMT=Repeating payment;HOLD=Hold;OTHER=Other;"
				+ "POSSTOCK=Stock;POSMF=Mutual Fund;POSDEBT=Debt;POSOPT=Option;POSOTHER=Other;"
				+ "BUYDEBT=Buy Debt;BUYMF=Buy Mutual Fund;BUYOPT=Buy Option;BUYOTHER=Buy Other;BUYSTOCK=Buy Stock;"
				+ "CLOSUREOPT=Close Option;INCOME=Income;INVEXPENSE=Investment Expense;JRNLFUND=Journal Fund;"
				+ "JRNLSEC=Journal Security;MARGININTEREST=Margin Interest;REINVEST=Reinvest;RETOFCAP=Return of Capital;"
				+ "SELLDEBT=Sell Debt;SELLMF=Sell Mutual Fund;SELLOPT=Sell Option;SELLOTHER=Sell Other;"
				+ "SELLSTOCK=Sell Stock;SPLIT=Split;TRANSFER=Transfer;INVBANKTRAN=Bank Transaction").split(";")) {
			int eq = pair.indexOf('=');
			DESCRIPTIONS.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
	}
}
