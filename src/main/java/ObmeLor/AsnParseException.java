package ObmeLor;

/** The checked form of the library's coded error: a numeric code and a message. */
public class AsnParseException extends Exception {
	private final int code;

	public AsnParseException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
