package ObmeLor;

import ofxcore.StringUtil;

/** ofxcore.StringUtil under the names the OFX operations use. */
public final class StringHelper {
	private StringHelper() {
	}

	public static boolean isEmpty(String s) {
		return StringUtil.isNullOrEmpty(s);
	}

	public static int toInt(String s) {
		return StringUtil.toInt(s);
	}

	public static int parseInt(String s) {
		return StringUtil.toInt(s);
	}
}
