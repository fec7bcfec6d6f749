package ObmeLor;

/** Encoder error: the library's coded error (code and message) under the encoders' name. */
public class EncodeException extends PkiException {
	public EncodeException(int code, String message) {
		super(code, message);
	}
}
