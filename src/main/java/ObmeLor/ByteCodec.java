package ObmeLor;

/** Writes and reads a number of size bytes at an offset. */
abstract class ByteCodec {
	public abstract void encode(long value, byte[] buffer, int offset, int size);

	public abstract long decode(byte[] buffer, int offset, int size);
}
