package ObmeLor;

/**
 * Base of the DER elements. An element writes its content into a buffer of its own, which then
 * gets this element's tag and goes to the parent; reading opens the next element, checks its tag
 * and reads the content. Composite elements list their members in members(); an absent optional
 * member (present false) is skipped on writing, and on reading a member whose tag is not next is
 * marked absent.
 */
class AsnElement {
	int tag;
	boolean present = true;

	public void setPresent(boolean present) {
		this.present = present;
	}

	public boolean isPresent() {
		return present;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	/** Whether an element with this tag is read by this element. */
	boolean accepts(int tag) {
		return tag == this.tag;
	}

	public void encode(AsnStream w) {
		writeTo(w);
	}

	public void decode(AsnStream r) {
		readFrom(r);
	}

	public void writeTo(AsnStream w) {
		if (!present)
			return;
		AsnStream c = new AsnStream();
		writeContent(c);
		c.setTag(tag);
		w.append(c.getData(), c.getOffset(), c.getLength(), c.getTag());
	}

	public void readFrom(AsnStream r) {
		AsnStream c = r.readChild();
		readTag(c);
		readContent(c);
		c.finish();
		present = true;
	}

	public void readTag(AsnStream r) {
		if (!accepts(r.getTag()))
			throw new PkiException(280, "Unexpected ASN.1 tag " + r.getTag() + " where " + tag + " was expected.");
	}

	public void readHeader(AsnStream r) {
		readTag(r);
	}

	public void checkTag(AsnStream stream) throws MailException {
		readTag(stream);
	}

	/** The DER encoding of this element. */
	public byte[] encode() {
		AsnStream w = new AsnStream();
		encode(w);
		return w.getData();
	}

	/** Reads this element from the whole of the DER data. */
	public void parse(byte[] der) {
		AsnStream r = new AsnStream(der);
		decode(r);
		r.finish();
	}

	AsnElement[] members() {
		return new AsnElement[0];
	}

	void writeContent(AsnStream w) {
		AsnElement[] m = members();
		for (int i = 0; i < m.length; i++)
			m[i].encode(w);
	}

	void readContent(AsnStream r) {
		readMembers(r, members());
	}

	void readMembers(AsnStream r, AsnElement[] m) {
		for (int i = 0; i < m.length; i++) {
			if (!r.isEnd() && m[i].accepts(r.peekTag()))
				m[i].decode(r);
			else
				m[i].present = false;
		}
	}
}
