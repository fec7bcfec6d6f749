package ObmeLor;

/**
 * The settings of one server port: number, user, secret, timeout, label and flags. They are kept
 * only; nothing connects. The name, type and value a section is made with are kept as well.
 */
class PortSection {
	private final String name;
	private final int type;
	private final String value;
	private int port;
	private String user = "";
	private int timeout;
	private String label;
	private int flags;
	private String secret = "";

	public PortSection() {
		this("", 0);
	}

	public PortSection(String name, int type) {
		this(name, type, "", "");
	}

	public PortSection(String name, int type, String label, String value) {
		this.name = name;
		this.type = type;
		this.label = label;
		this.value = value;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) throws MailException {
		this.port = port;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) throws MailException {
		this.user = user;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) throws MailException {
		this.timeout = timeout;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) throws MailException {
		this.label = label;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) throws MailException {
		this.flags = flags;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) throws MailException {
		this.secret = secret;
	}
}
