package ObmeLor;

/** Archive error: the library's coded error (code and message) under the archive writer's name. */
public class ArchiveException extends PkiException {
	public ArchiveException(int code, String message) {
		super(code, message);
	}
}
