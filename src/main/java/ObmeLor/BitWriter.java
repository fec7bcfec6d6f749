package ObmeLor;

import java.io.ByteArrayOutputStream;

/** Collects bits, most significant first, into bytes. */
class BitWriter {
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private int bits;
	private int count;

	/** Appends the low `n` bits of `value`. */
	void writeBits(int value, int n) {
		for (int i = n - 1; i >= 0; i--) {
			bits = bits << 1 | (value >>> i & 1);
			if (++count == 8) {
				bytes.write(bits);
				bits = 0;
				count = 0;
			}
		}
	}

	/** The bytes written so far, a partial last byte padded with zero bits. */
	byte[] toByteArray() {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		all.writeBytes(bytes.toByteArray());
		if (count > 0)
			all.write(bits << (8 - count));
		return all.toByteArray();
	}
}
