package ObmeLor;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Pattern;

/**
 * Byte and text helpers of the library. toBytes and fromBytes convert as UTF-8, stringToBytes and bytesToString one byte
 * per character; writeLong and readLong hold longs big-endian in a given number of bytes.
 */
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

	/** Text to bytes one for one (ISO-8859-1), so binary data survives. */
	public static byte[] stringToBytes(String text) {
		return text.getBytes(StandardCharsets.ISO_8859_1);
	}

	/** Bytes to text one for one (ISO-8859-1). */
	public static String bytesToString(byte[] data) {
		return new String(data, StandardCharsets.ISO_8859_1);
	}

	public static byte[] encodeString(String text, String charset) {
		return text.getBytes(Charset.forName(charset));
	}

	/** PEM text: BEGIN line, the extra headers as given, base64 lines of lineWidth, END line. */
	public static byte[] toPem(byte[] data, String label, int dashes, int lineWidth, String extraHeaders) {
		String d = "-----".substring(0, dashes);
		String body = Base64.getMimeEncoder(lineWidth, new byte[] { 13, 10 }).encodeToString(data);
		return stringToBytes(d + "BEGIN " + label + d + "\r\n" + extraHeaders + body + (body.length() > 0 ? "\r\n" : "")
			+ d + "END " + label + d + "\r\n");
	}

	/** Base64 text to bytes; line breaks and other non-base64 characters are skipped. */
	public static byte[] decodeBase64(String text) {
		return Base64.getMimeDecoder().decode(text);
	}

	/** Hex text (upper or lower case) of the first count bytes. */
	public static byte[] toHexBytes(int count, byte[] data, boolean upper) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < count && i < data.length; i++)
			sb.append(String.format(upper ? "%02X" : "%02x", data[i] & 0xFF));
		return stringToBytes(sb.toString());
	}

	/** Hex groups of bits bits each (8: one group per byte). */
	public static String[] toHex(int bits, byte[] data, int offset, int length) {
		int per = Math.max(1, bits / 8);
		String[] groups = new String[(length + per - 1) / per];
		for (int g = 0; g < groups.length; g++) {
			int n = Math.min(per, length - g * per);
			groups[g] = bytesToString(toHexBytes(n, subArray(data, offset + g * per, n), true));
		}
		return groups;
	}

	/** Hex groups joined with colons, as openssl prints digests. */
	public static String formatHex(String[] groups) {
		return String.join(":", groups);
	}

	/** Big-endian, 4 bytes. */
	public static byte[] intToBytes(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	/** A copy of length bytes of data starting at offset. */
	public static byte[] subArray(byte[] data, int offset, int length) {
		return Arrays.copyOfRange(data, offset, offset + length);
	}

	/** Writes the low size bytes of value at offset, most significant first. */
	public static void writeLong(long value, byte[] buffer, int offset, int size) {
		for (int i = offset + size - 1; i >= offset; i--, value >>>= 8)
			buffer[i] = (byte) value;
	}

	/** Reads size bytes at offset, most significant first, as an unsigned value. */
	public static long readLong(byte[] buffer, int offset, int size) {
		long value = 0;
		for (int i = offset; i < offset + size; i++)
			value = (value << 8) | (buffer[i] & 0xFF);
		return value;
	}

	/** The parts of text between separators, trimmed when trim is set. */
	public static String[] split(String text, String separator, boolean trim) {
		String[] parts = text.split(Pattern.quote(separator), -1);
		for (int i = 0; trim && i < parts.length; i++)
			parts[i] = parts[i].trim();
		return parts;
	}

	/** Whether the first bit is clear, so that the bytes read as a positive number. */
	public static boolean isPositive(byte[] data) {
		return data.length == 0 || (data[0] & 0x80) == 0;
	}

	/** The data after count zero bytes. */
	public static byte[] padLeft(int count, byte[] data) {
		byte[] b = new byte[count + data.length];
		System.arraycopy(data, 0, b, count, data.length);
		return b;
	}
}
