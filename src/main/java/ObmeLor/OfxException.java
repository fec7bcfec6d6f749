package ObmeLor;

/** The OFX components' unchecked coded error: the OFX or component code and its message. */
public class OfxException extends PkiException {
	public OfxException(String message) {
		super(0, message);
	}

	public OfxException(int code, String message) {
		super(code, message);
	}

	public OfxException(Throwable cause, int code, String message) {
		super(cause, code, message);
	}
}
