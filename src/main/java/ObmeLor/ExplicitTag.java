package ObmeLor;

/** An element under an explicit context tag ([0] is tag 160). element is the same as value. */
class ExplicitTag extends AsnElement {
	AsnElement value;
	AsnElement element;

	ExplicitTag(int tag, AsnElement value) {
		this.tag = tag;
		this.value = value;
		element = value;
	}

	void writeContent(AsnStream w) {
		value.encode(w);
	}

	void readContent(AsnStream r) {
		value.decode(r);
		element = value;
	}
}
