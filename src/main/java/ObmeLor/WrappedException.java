package ObmeLor;

/** Carries a checked AsnParseException, with its code, through methods that declare none. */
public class WrappedException extends PkiException {
	public WrappedException(AsnParseException cause) {
		super(cause, cause.getCode(), cause.getMessage());
	}
}
