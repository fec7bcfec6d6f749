package ObmeLor;

import java.nio.charset.StandardCharsets;

/** Byte and text helpers of the library. Text and bytes convert as UTF-8. */
class ByteUtil {
	private ByteUtil() {
	}

	public static byte[] toBytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	public static String fromBytes(byte[] data) {
		return new String(data, StandardCharsets.UTF_8);
	}

	/** The characters from start up to end, as String.substring. */
	public static String substring(String text, int start, int end) {
		return text.substring(start, end);
	}
}
