package ObmeLor;

import java.math.BigInteger;

/** Reads SSH wire data: uint32, string, mpint, and SSH.com's bit-counted mpint. */
class SshReader {
	private final byte[] data;
	private int pos;

	SshReader(byte[] data) {
		this.data = data;
	}

	public int readInt() {
		if (data.length - pos < 4)
			throw new OfxException(271, "Cannot open certificate store: the SSH key data ends early.");
		int v = (int) ByteUtil.readLong(data, pos, 4);
		pos += 4;
		return v;
	}

	public byte[] readBytes() {
		return take(readInt() & 0xFFFFFFFFL);
	}

	public String readString() {
		return ByteUtil.bytesToString(readBytes());
	}

	/** An RFC 4251 mpint. */
	public BigInteger readMpint() {
		byte[] b = readBytes();
		return b.length == 0 ? BigInteger.ZERO : new BigInteger(b);
	}

	/** An SSH.com mpint: a uint32 count of bits, then the bytes. */
	public BigInteger readBits() {
		return new BigInteger(1, take(((readInt() & 0xFFFFFFFFL) + 7) / 8));
	}

	private byte[] take(long count) {
		if (count > data.length - pos)
			throw new OfxException(271, "Cannot open certificate store: the SSH key data ends early.");
		byte[] b = ByteUtil.subArray(data, pos, (int) count);
		pos += (int) count;
		return b;
	}
}
