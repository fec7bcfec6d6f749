package ObmeLor;

/**
 * The coded error of the mail, calendar and ASN.1 classes. It is the library's PkiException under
 * the name those classes use, so one catch of PkiException sees both.
 */
public class MailException extends PkiException {
	public MailException(int code, String message) {
		super(code, message);
	}

	public MailException(Throwable cause, int code, String message) {
		super(cause, code, message);
	}
}
