package ObmeLor;

import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * One part of a message: its kind (a MailMessage TYPE_* code), name, data and the MIME facts
 * derived from them. The label it is made with is kept as its alias. The session names the part's
 * place (body, footer, signature, file) as its owner and, when it builds the message, the boundary
 * of the multipart holding it as its group. Tag, flags, note, role and rank are kept only.
 */
class PartData {
	private static final String[] KINDS = { "text", "html", "binary", "multipart", "inline", "attachment" };

	private final int type;
	private String name = "";
	private String alias = "";
	String owner = "";
	String group = "";
	private byte[] data;
	private String charset = "";
	private String id = "";
	private String location = "";
	private byte[] hash;
	private String tag = "";
	private int flags;
	private String note = "";
	private String role = "";
	private int rank;
	/** The MIME type when given (a file's type); "" lets the kind and name decide. */
	String mime = "";
	/** The Content-Transfer-Encoding the last build wrote for this part. */
	String encoding = "";

	public PartData() {
		type = MailMessage.TYPE_TEXT;
	}

	/** A text part; the text is kept in UTF-8. */
	public PartData(String text) {
		this();
		data = text == null ? null : text.getBytes(StandardCharsets.UTF_8);
		charset = "UTF-8";
	}

	public PartData(byte[] data) {
		type = MailMessage.TYPE_BINARY;
		this.data = data;
	}

	/** A part named name whose content is the text value, kept in UTF-8. */
	public PartData(int type, String name, String label, String value) throws MailException {
		this(type, name, label, value == null ? null : value.getBytes(StandardCharsets.UTF_8));
		charset = "UTF-8";
	}

	public PartData(int type, String name, String label, byte[] data) throws MailException {
		if (type < MailMessage.TYPE_TEXT || type > MailMessage.TYPE_ATTACHMENT)
			throw new MailException(222, "Invalid value for Type.");
		this.type = type;
		this.name = name;
		this.alias = label;
		this.data = data;
	}

	/** The data part named value. */
	public PartData(int type, byte[] data, String label, String value) throws MailException {
		this(type, value, label, data);
	}

	/** The data part whose hash is value. */
	public PartData(int type, byte[] data, String label, byte[] value) throws MailException {
		this(type, "", label, data);
		hash = value;
	}

	/** The data itself, not a copy. */
	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) throws MailException {
		this.data = data;
	}

	/** The data decoded with the charset, or with the platform's when none is set. */
	public String getText() {
		return data == null ? "" : new String(data, Charset.forName(textCharset()));
	}

	private String textCharset() {
		return charset == null || charset.isEmpty() ? Charset.defaultCharset().name() : charset;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) throws MailException {
		this.charset = charset;
	}

	public String getKind() {
		return KINDS[type];
	}

	public String getMime() {
		if (!mime.isEmpty())
			return mime;
		switch (type) {
		case MailMessage.TYPE_TEXT:
			return "text/plain";
		case MailMessage.TYPE_HTML:
			return "text/html";
		case MailMessage.TYPE_MULTIPART:
			return "multipart/mixed";
		case MailMessage.TYPE_BINARY:
			return "application/octet-stream";
		}
		String guess = name == null ? null : URLConnection.guessContentTypeFromName(name);
		return guess == null ? "application/octet-stream" : guess;
	}

	/** The Content-Type header value. */
	public String getContentType() {
		String mime = getMime();
		if (mime.startsWith("text/") && !mime.contains("charset="))
			mime += "; charset=" + textCharset();
		return name == null || name.isEmpty() ? mime : mime + "; name=\"" + name + "\"";
	}

	public String getName() {
		return name;
	}

	/** "inline" or "attachment" for those kinds, else "". */
	public String getDisposition() {
		return isInline() ? "inline" : type == MailMessage.TYPE_ATTACHMENT ? "attachment" : "";
	}

	public boolean isInline() {
		return type == MailMessage.TYPE_INLINE;
	}

	/** The name, for a part with a disposition. */
	public String getFilename() {
		return getDisposition().isEmpty() ? "" : name;
	}

	public int getSize() {
		return data == null ? 0 : data.length;
	}

	/** The Content-MD5 value: the MD5 of the data in base64, "" without data. */
	public String getDigest() {
		try {
			return data == null ? "" : Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(data));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getEncoding() {
		return encoding;
	}

	public String getId() {
		return id;
	}

	/** The Content-ID. */
	public void setId(String id) throws MailException {
		this.id = id;
	}

	public String getLocation() {
		return location;
	}

	/** The Content-Location. */
	public void setLocation(String location) throws MailException {
		this.location = location;
	}

	public byte[] getHash() {
		return hash;
	}

	public void setHash(byte[] hash) throws MailException {
		this.hash = hash;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) throws MailException {
		this.tag = tag;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) throws MailException {
		this.flags = flags;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) throws MailException {
		this.note = note;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) throws MailException {
		this.role = role;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) throws MailException {
		this.rank = rank;
	}

	public String getAlias() {
		return alias;
	}

	public String getOwner() {
		return owner;
	}

	public String getGroup() {
		return group;
	}
}
