package ObmeLor;

/**
 * The coded error of the CalDAV client: 222 bad value, 700 unrecognized response, 704 missing input,
 * or the HTTP status of a refused request. It is a MailException, so Alarm's catch sees it too.
 */
public class ComponentException extends MailException {
	public ComponentException(int code, String message) {
		super(code, message);
	}
}
