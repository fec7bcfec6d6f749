package ObmeLor;

import java.util.Arrays;

/** Byte-array helpers: ranges, and longs held big-endian in a given number of bytes. */
public final class ByteUtils {
	private ByteUtils() {
	}

	/** A copy of length bytes of data starting at offset. */
	public static byte[] slice(byte[] data, int offset, int length) {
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
}
