package belvomex;

public final class RSBUtils {
	private RSBUtils() {
	}

	/** The value as an int; 0 for an empty or malformed value. */
	public static int getAsInt(String value) {
		try {
			return value == null ? 0 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
