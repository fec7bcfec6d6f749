package ObmeLor;

/** ByteUtil's UTF-8 text and byte helpers under the name CalDavClient uses. */
class TextUtil {
	private TextUtil() {
	}

	static byte[] toBytes(String text) {
		return ByteUtil.toBytes(text);
	}

	static String fromBytes(byte[] data) {
		return ByteUtil.fromBytes(data);
	}

	static String substring(String text, int begin, int end) {
		return ByteUtil.substring(text, begin, end);
	}

	static String substringFrom(String text, int begin) {
		return text.substring(begin);
	}
}
