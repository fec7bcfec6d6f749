package ObmeLor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

/**
 * The core behind MailMessage. It keeps the message (subject, addresses, headers, entries, body,
 * footer and signature parts, files) and builds its MIME text: a multipart/mixed message whose
 * parts carry the chosen transfer encoding. The server settings (host, section, proxy, user,
 * timeout, maximum size, locale) are kept only: no method sends mail. Progress and failures are
 * reported through the facade's notify methods.
 */
class MailSession implements Configurable {
	/** The transfer encodings by their MailMessage ENCODING_* code. */
	private static final String[] ENCODINGS = { "", "base64", "quoted-printable" };
	/** The line width of the encoded text. */
	private static final int WIDTH = 76;

	/** True while the facade applies its defaults. */
	boolean applyingDefaults;

	private final MailMessage events;
	/** The object the session works for; kept only. */
	private final Object owner;
	private boolean guiAvailable;
	private boolean enabled = true;
	private String title = "";
	private int depth;
	private int pageCount;
	private String encoding = "";
	private String host = "";
	private PortSection section = new PortSection();
	private String proxyHost = "";
	private int timeout;
	private long maxSize;
	private String locale = "";
	private String configKey = "";
	private String userName = "";
	private final Map<String, String> options = new LinkedHashMap<>();

	private String subject = "";
	private String sender = "";
	private String recipient = "";
	private String boundary = "";
	private boolean boundaryAuto = true;
	private final Vector<HeaderEntry> entries = new Vector<>();
	private final Vector<FileEntry> files = new Vector<>();
	private final Vector<HeaderField> headers = new Vector<>();
	private final Vector<Attachment> attachments = new Vector<>();
	private Draft item;
	private PartData bodyPart;
	private PartData footerPart;
	private PartData signaturePart;
	private byte[] rawData;

	public MailSession(MailMessage events, Object owner) {
		this.events = events;
		this.owner = owner;
		reset();
	}

	/** Empties the message; the settings stay. */
	public void reset() {
		subject = sender = recipient = boundary = "";
		boundaryAuto = true;
		entries.clear();
		files.clear();
		headers.clear();
		attachments.clear();
		item = new Draft();
		setBodyPart(new PartData());
		setFooterPart(new PartData());
		signaturePart = new PartData();
		signaturePart.owner = "signature";
		rawData = null;
	}

	/** Builds the message into the raw data. */
	public void flush() throws MailException {
		try {
			rawData = build();
		} catch (MailException e) {
			events.notifyError(e.getCode(), e.getMessage());
			throw e;
		}
	}

	/** Closes the streams given for the files. */
	public void close() throws MailException {
		for (FileEntry f : files)
			f.close();
	}

	/** Builds the message, then closes the files' streams. */
	public void finish() throws MailException {
		flush();
		close();
	}

	/** The message as MIME bytes, built from the current state. */
	public byte[] getRawData() throws MailException {
		flush();
		return rawData;
	}

	private byte[] build() throws MailException {
		if (boundaryAuto)
			boundary = "=_" + UUID.randomUUID();
		attachments.clear();
		Vector<PartData> parts = new Vector<>();
		for (PartData p : new PartData[] { bodyPart, footerPart, signaturePart })
			if (p.getSize() > 0)
				parts.add(p);
		for (FileEntry f : files) {
			String name = new File(f.getName()).getName();
			PartData p = new PartData(MailMessage.TYPE_ATTACHMENT, name, "", f.read());
			p.mime = f.getType();
			p.owner = "file";
			parts.add(p);
			attachments.add(new Attachment(name, f.getName()));
		}
		events.notifyCount(parts.size());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		header(out, "From", encodeAddress(sender));
		header(out, "To", encodeAddress(recipient));
		header(out, "Subject", encodeWord(subject));
		for (HeaderField h : headers)
			header(out, h.getName(), h.getValue());
		for (HeaderEntry e : entries)
			header(out, e.getName(), e.getValue());
		header(out, "MIME-Version", "1.0");
		header(out, "Content-Type", "multipart/mixed; boundary=\"" + boundary + "\"");
		for (int i = 0; i < parts.size(); i++) {
			PartData p = parts.get(i);
			p.group = boundary;
			events.notifyRecord(p.getAlias(), p.getName(), p.getGroup(), p.getRole(), p.getKind(), p.isInline());
			write(out, "\r\n--" + boundary + "\r\n");
			byte[] body = encode(p);
			header(out, "Content-Type", p.getContentType());
			header(out, "Content-Transfer-Encoding", p.getEncoding());
			String disposition = p.getDisposition();
			header(out, "Content-Disposition", disposition.isEmpty() ? "" : disposition + "; filename=\"" + p.getFilename() + "\"");
			header(out, "Content-ID", p.getId());
			header(out, "Content-Location", p.getLocation());
			write(out, "\r\n");
			events.notifyChunk(i, out.size(), body.length, body);
			out.writeBytes(body);
		}
		write(out, "\r\n--" + boundary + "--\r\n");
		return out.toByteArray();
	}

	/** Writes one header line; an empty name or value writes nothing. */
	private void header(ByteArrayOutputStream out, String name, String value) {
		if (name == null || name.isEmpty() || value == null || value.isEmpty())
			return;
		events.notifyPair(name, value);
		write(out, name + ": " + value + "\r\n");
	}

	private static void write(ByteArrayOutputStream out, String text) {
		out.writeBytes(text.getBytes(StandardCharsets.UTF_8));
	}

	/** The part's data in the session's transfer encoding, which the part then reports. */
	private byte[] encode(PartData p) {
		byte[] data = p.getData() == null ? new byte[0] : p.getData();
		boolean text = p.getMime().startsWith("text/");
		p.encoding = encoding.isEmpty() ? isAscii(new String(data, StandardCharsets.ISO_8859_1)) ? "7bit" : text ? "8bit" : "binary" : encoding;
		if (encoding.equals("base64"))
			return Base64.getMimeEncoder(WIDTH, new byte[] { '\r', '\n' }).encode(data);
		return encoding.isEmpty() ? data : quoted(data, text);
	}

	/**
	 * Quoted-printable (RFC 2045 6.7) in lines of at most WIDTH characters. In text, line breaks
	 * stay line breaks (as CRLF); in other data, CR and LF are encoded like any other byte.
	 */
	static byte[] quoted(byte[] data, boolean text) {
		StringBuilder sb = new StringBuilder();
		int col = 0;
		for (int i = 0; i < data.length; i++) {
			int b = data[i] & 0xFF;
			if (text && (b == '\n' || b == '\r' && i + 1 < data.length && data[i + 1] == '\n')) {
				if (b == '\r')
					i++;
				sb.append("\r\n");
				col = 0;
				continue;
			}
			boolean lineEnd = i + 1 == data.length || text && (data[i + 1] == '\n' || data[i + 1] == '\r');
			String s = b > 32 && b < 127 && b != '=' || (b == ' ' || b == '\t') && !lineEnd ? String.valueOf((char) b) : String.format("=%02X", b);
			if (col + s.length() > WIDTH - 1) {
				sb.append("=\r\n");
				col = 0;
			}
			sb.append(s);
			col += s.length();
		}
		return sb.toString().getBytes(StandardCharsets.US_ASCII);
	}

	static boolean isAscii(String text) {
		return text == null || text.chars().allMatch(c -> c >= 32 && c < 127 || c == '\t' || c == '\r' || c == '\n');
	}

	/**
	 * The text as RFC 2047 encoded words (UTF-8, base64) when it is not ASCII, folded so that no word
	 * is longer than 75 characters; ASCII text as it is.
	 */
	static String encodeWord(String text) {
		if (isAscii(text))
			return text;
		StringBuilder sb = new StringBuilder();
		for (int i = 0, j; i < text.length(); i = j) {
			int bytes = 0;
			for (j = i; j < text.length(); j += Character.charCount(text.codePointAt(j))) {
				int n = new String(Character.toChars(text.codePointAt(j))).getBytes(StandardCharsets.UTF_8).length;
				if (bytes + n > 45)
					break;
				bytes += n;
			}
			sb.append(sb.length() > 0 ? "\r\n " : "").append("=?UTF-8?B?")
					.append(Base64.getEncoder().encodeToString(text.substring(i, j).getBytes(StandardCharsets.UTF_8))).append("?=");
		}
		return sb.toString();
	}

	/** An address whose display name (before "<") is encoded when it is not ASCII. */
	private static String encodeAddress(String address) {
		int lt = address == null ? -1 : address.indexOf('<');
		return lt > 0 ? encodeWord(address.substring(0, lt).trim()) + " " + address.substring(lt) : address;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) throws MailException {
		this.enabled = enabled;
	}

	public void setGuiAvailable(boolean guiAvailable) throws MailException {
		this.guiAvailable = guiAvailable;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) throws MailException {
		this.title = title;
	}

	public void setDepth(int depth) throws MailException {
		this.depth = depth;
	}

	/** The line width of the encoded text. */
	public int getWidth() {
		return WIDTH;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) throws MailException {
		this.pageCount = pageCount;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) throws MailException {
		this.subject = subject;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) throws MailException {
		this.sender = sender;
	}

	public String getRecipient() {
		return recipient;
	}

	public void setRecipient(String recipient) throws MailException {
		this.recipient = recipient;
	}

	/** "", "base64" or "quoted-printable". */
	public String getEncoding() {
		return encoding;
	}

	/**
	 * One of the three transfer encodings, by name (any case) or by its MailMessage ENCODING_* code
	 * ("0", "1", "2"); "" is none.
	 */
	public void setEncoding(String encoding) throws MailException {
		for (int i = 0; i < ENCODINGS.length; i++)
			if (ENCODINGS[i].equalsIgnoreCase(encoding) || String.valueOf(i).equals(encoding)) {
				this.encoding = ENCODINGS[i];
				return;
			}
		throw new MailException(222, "Invalid value for Encoding.");
	}

	public String getBoundary() {
		return boundary;
	}

	/** A boundary for the multipart; "" has one made at each build. */
	public void setBoundary(String boundary) throws MailException {
		this.boundary = boundary == null ? "" : boundary;
		boundaryAuto = this.boundary.isEmpty();
	}

	public boolean isBoundaryAuto() {
		return boundaryAuto;
	}

	public Vector<HeaderEntry> getEntries() {
		return entries;
	}

	public Vector<FileEntry> getFiles() {
		return files;
	}

	public Vector<HeaderField> getHeaders() {
		return headers;
	}

	/** The files the last build attached. */
	public Vector<Attachment> getAttachments() {
		return attachments;
	}

	public Draft getItem() {
		return item;
	}

	public void setItem(Draft item) throws MailException {
		this.item = item;
	}

	public PartData getBodyPart() {
		return bodyPart;
	}

	public void setBodyPart(PartData part) {
		part.owner = "body";
		bodyPart = part;
	}

	public PartData getFooterPart() {
		return footerPart;
	}

	public void setFooterPart(PartData part) {
		part.owner = "footer";
		footerPart = part;
	}

	public PartData getSignaturePart() {
		return signaturePart;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) throws MailException {
		this.host = host;
	}

	/** The name of the server the settings name: the host. */
	public String getServerName() {
		return host;
	}

	public PortSection getSection() {
		return section;
	}

	public void setSection(PortSection section) throws MailException {
		this.section = section;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public void setProxyHost(String proxyHost) throws MailException {
		this.proxyHost = proxyHost;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) throws MailException {
		this.timeout = timeout;
	}

	public long getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(long maxSize) throws MailException {
		this.maxSize = maxSize;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) throws MailException {
		this.locale = locale;
	}

	public String getConfigKey() {
		return configKey;
	}

	public void setConfigKey(String configKey) throws MailException {
		this.configKey = configKey;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) throws MailException {
		this.userName = userName;
	}

	public void addParameter(String name, String value) {
		options.put(name, value);
	}

	public void setOption(String key, String value) {
		options.put(key, value);
	}

	public void putOption(String key, String value) {
		options.put(key, value);
	}

	public String lookupValue(String key) {
		return options.getOrDefault(key, "");
	}
}
