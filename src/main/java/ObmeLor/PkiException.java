package ObmeLor;

/** The library's unchecked coded error: a numeric code and a message. */
public class PkiException extends RuntimeException {
	private final int code;

	public PkiException(int code, String message) {
		super(message);
		this.code = code;
	}

	public PkiException(Throwable cause, int code, String message) {
		super(message, cause);
		this.code = code;
	}

	public PkiException(Throwable cause) {
		this(cause, cause instanceof PkiException ? ((PkiException) cause).getCode() : 0, describe(cause));
	}

	public int getCode() {
		return code;
	}

	/** The throwable's class and message, then those of its causes. */
	public static String describe(Throwable t) {
		StringBuilder sb = new StringBuilder();
		for (Throwable c = t; c != null; c = c.getCause() == c ? null : c.getCause()) {
			if (sb.length() > 0)
				sb.append(": caused by ");
			sb.append(c.getClass().getSimpleName());
			if (c.getMessage() != null)
				sb.append(": ").append(c.getMessage());
		}
		return sb.toString();
	}
}
