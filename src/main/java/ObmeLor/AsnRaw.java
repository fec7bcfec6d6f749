package ObmeLor;

/** Any one element, kept whole as read (tag, length and content) and written back unchanged. */
class AsnRaw extends AsnElement {
	byte[] value = EmptyBytes.EMPTY;

	boolean accepts(int tag) {
		return true;
	}

	/** The element's DER encoding. */
	byte[] bytes() {
		return value;
	}

	public void writeTo(AsnStream w) {
		if (present)
			w.append(value, 0, value.length, 0);
	}

	public void readFrom(AsnStream r) {
		AsnStream c = r.readChild();
		tag = c.getTag();
		value = c.element();
		present = true;
	}
}
