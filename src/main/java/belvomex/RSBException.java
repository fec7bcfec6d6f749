package belvomex;

/** The engine's checked error: a code and a message. */
public class RSBException extends Exception {
	private final String code;

	public RSBException(String code, String message) {
		super(message);
		this.code = code;
	}

	public RSBException(String message) {
		this(null, message);
	}

	public String getCode() {
		return code;
	}
}
