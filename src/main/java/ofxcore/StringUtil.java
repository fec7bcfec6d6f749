package ofxcore;

/** String helpers shared by the OFX operations. */
public final class StringUtil {
	private StringUtil() {
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static String fromInt(int i) {
		return Integer.toString(i);
	}

	/** The value as an int; 0 for an empty or malformed value. */
	public static int toInt(String s) {
		try {
			return s == null ? 0 : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
