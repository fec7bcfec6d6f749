package belvomex;

import ofxcore.StringUtil;

public final class RSBUtils {
	private RSBUtils() {
	}

	/** The value as an int; 0 for an empty or malformed value. */
	public static int getAsInt(String value) {
		return StringUtil.toInt(value);
	}
}
