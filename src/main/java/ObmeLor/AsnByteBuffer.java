package ObmeLor;

/** The DER buffer under the names StreamCodec uses. */
class AsnByteBuffer extends AsnStream {
	AsnByteBuffer() {
	}

	/** A reader over the given DER data. */
	AsnByteBuffer(byte[] der) {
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

	public AsnByteBuffer readNested() {
		return (AsnByteBuffer) open(new AsnByteBuffer());
	}
}
