package ObmeLor;

/** A member of TaggedSequence: one element of its tag, whose content octets are kept as they are. */
class ContentElem extends AsnElement {
	byte[] value = EmptyBytes.EMPTY;

	ContentElem(int tag) {
		this.tag = tag;
	}

	void writeContent(OfxWriter2 w) {
		w.append(value, 0, value.length, 0);
	}

	void readContent(OfxWriter2 r) {
		value = r.rest();
	}
}
