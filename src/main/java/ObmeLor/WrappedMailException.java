package ObmeLor;

/** Carries a MailException, with its code, out of the MailMessage methods. */
public class WrappedMailException extends PkiException {
	public WrappedMailException(MailException cause) {
		super(cause, cause.getCode(), cause.getMessage());
	}
}
