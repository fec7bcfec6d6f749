package ObmeLor;

/** The DER buffer under the names TaggedSequence uses. */
class AsnStream extends OfxWriter2 {
	AsnStream() {
	}

	/** A reader over the given DER data. */
	AsnStream(byte[] der) {
		super(der);
	}

	/** Appends an element laid out as tag bytes, length bytes and content bytes. */
	public void writeRaw(byte[] element, int tagBytes, int lengthBytes, int contentBytes) {
		append(element, 0, tagBytes + lengthBytes + contentBytes, 0);
	}

	public byte[] payload() {
		return getData();
	}

	public int tagBytes() {
		return headerSize() > 0 ? 1 : 0;
	}

	public int lengthBytes() {
		return headerSize() > 0 ? headerSize() - 1 : 0;
	}

	public int contentBytes() {
		return getLength() - headerSize();
	}

	public AsnStream openSub() {
		return (AsnStream) open(new AsnStream());
	}
}
