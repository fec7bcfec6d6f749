package ObmeLor;

/** The DER buffer under the names StreamCodec uses. */
class ByteBuffer extends AsnStream {
	ByteBuffer() {
	}

	/** A reader over the given DER data. */
	ByteBuffer(byte[] der) {
		super(der);
	}

	public void writeHeader(int tag) {
		setTag(tag);
	}

	public byte[] array() {
		return getData();
	}

	public int limit() {
		return offset() + length();
	}

	public ByteBuffer readNested() {
		return (ByteBuffer) open(new ByteBuffer());
	}
}
