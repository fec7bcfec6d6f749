package ObmeLor;

/** The coded error of the CalDAV client: 222 bad value, 700 unrecognized response, 704 missing input, or an HTTP status. */
public class ComponentException extends PkiException {
	public ComponentException(int code, String message) {
		super(code, message);
	}
}
