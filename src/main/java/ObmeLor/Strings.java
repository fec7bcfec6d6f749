package ObmeLor;

import ofxcore.StringUtil;

/** Text helpers: the OFX operations' names for ofxcore.StringUtil. */
public final class Strings {
	private Strings() {
	}

	public static boolean isEmpty(String s) {
		return StringUtil.isNullOrEmpty(s);
	}

	public static int toInt(String s) {
		return StringUtil.toInt(s);
	}
}
