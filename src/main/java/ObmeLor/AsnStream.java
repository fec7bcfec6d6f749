package ObmeLor;

/**
 * The library's DER buffer. Writing: finished elements are appended one after another, then
 * setTag puts a tag and a length in front of them, and getData gives the whole element for the
 * parent. Reading: readChild opens the next element, whose tag getTag gives; finish requires all
 * of its content to be read. AsnByteBuffer is the same buffer under other names.
 */
class AsnStream {
	private byte[] data;
	private int count; // writing: content bytes held
	private int header; // writing: bytes of tag and length in front of the content
	private int tag = -1;
	private int start; // reading: where this element's tag begins
	private int pos; // reading: next byte
	private int end; // reading: end of content

	public AsnStream() {
		data = new byte[32];
	}

	/** A reader over the given DER data. */
	public AsnStream(byte[] der) {
		data = der;
		end = der.length;
	}

	// ---- writing

	/** Appends length bytes of data from offset; the last argument is not needed here. */
	public void append(byte[] bytes, int offset, int length, int unused) {
		if (header + count + length > data.length) {
			byte[] grown = new byte[Math.max(data.length * 2, header + count + length)];
			System.arraycopy(data, 0, grown, 0, header + count);
			data = grown;
		}
		System.arraycopy(bytes, offset, data, header + count, length);
		count += length;
	}

	public void writeBlock(byte[] bytes, int offset, int length, int unused) {
		append(bytes, offset, length, unused);
	}

	/** Appends an element laid out as tag bytes, length bytes and content bytes. */
	public void writeRaw(byte[] element, int tagBytes, int lengthBytes, int contentBytes) {
		append(element, 0, tagBytes + lengthBytes + contentBytes, 0);
	}

	/** Puts the tag and the DER length of the content written so far in front of it. */
	public void setTag(int tag) {
		this.tag = tag;
		byte[] len;
		if (count < 128) {
			len = new byte[] { (byte) count };
		} else {
			int n = count > 0xFFFFFF ? 4 : count > 0xFFFF ? 3 : count > 0xFF ? 2 : 1;
			len = new byte[n + 1];
			len[0] = (byte) (0x80 | n);
			for (int i = 0; i < n; i++)
				len[n - i] = (byte) (count >>> (8 * i));
		}
		byte[] out = new byte[1 + len.length + count];
		out[0] = (byte) tag;
		System.arraycopy(len, 0, out, 1, len.length);
		System.arraycopy(data, header, out, 1 + len.length, count);
		data = out;
		header = 1 + len.length;
	}

	public void writeTag(int tag) {
		setTag(tag);
	}

	/** The element written: tag, length and content, or the bare content when no tag was set. */
	public byte[] getData() {
		return ByteUtil.subArray(data, 0, header + count);
	}

	public byte[] bytes() {
		return getData();
	}

	public byte[] payload() {
		return getData();
	}

	public int getOffset() {
		return 0;
	}

	public int offset() {
		return 0;
	}

	public int getLength() {
		return header + count;
	}

	public int length() {
		return getLength();
	}

	public int headerSize() {
		return header;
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

	public int getTag() {
		return tag;
	}

	// ---- reading

	/** Opens the next element as a reader of its content and moves past it. */
	protected AsnStream open(AsnStream child) {
		if (pos + 2 > end)
			throw new PkiException(280, "ASN.1 data ends early.");
		child.data = data;
		child.start = pos;
		child.tag = data[pos] & 0xFF;
		if ((child.tag & 0x1F) == 0x1F)
			throw new PkiException(280, "ASN.1 tag numbers above 30 are not supported.");
		int len = data[pos + 1] & 0xFF;
		int p = pos + 2;
		if (len > 127) {
			int n = len & 0x7F;
			if (n == 0 || n > 4 || p + n > end)
				throw new PkiException(280, "Bad ASN.1 length.");
			len = 0;
			for (int i = 0; i < n; i++)
				len = (len << 8) | (data[p++] & 0xFF);
		}
		if (len < 0 || len > end - p)
			throw new PkiException(280, "ASN.1 length exceeds the data.");
		child.pos = p;
		child.end = p + len;
		pos = p + len;
		return child;
	}

	public AsnStream readChild() {
		return open(new AsnStream());
	}

	public AsnStream readSequence() {
		return readChild();
	}

	public AsnStream openSub() {
		return open(new AsnStream());
	}

	/** The tag of the next element, or -1 at the end. */
	public int peekTag() {
		return pos < end ? data[pos] & 0xFF : -1;
	}

	public boolean isEnd() {
		return pos >= end;
	}

	/** The unread content; reading moves to the end. */
	public byte[] rest() {
		byte[] b = ByteUtil.subArray(data, pos, end - pos);
		pos = end;
		return b;
	}

	/** The whole element as read: tag, length and content. */
	public byte[] element() {
		return ByteUtil.subArray(data, start, end - start);
	}

	public void finish() {
		if (pos != end)
			throw new PkiException(280, "Unexpected data at the end of an ASN.1 element.");
	}

	public void endSequence() {
		finish();
	}
}
