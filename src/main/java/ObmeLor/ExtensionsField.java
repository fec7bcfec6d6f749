package ObmeLor;

/** The [3] extensions of a certificate, data being the encoded Extensions SEQUENCE. */
class ExtensionsField extends AsnElement {
	byte[] data = EmptyBytes.EMPTY;

	ExtensionsField() {
		tag = 0xA3;
		present = false;
	}

	void writeContent(AsnStream w) {
		w.append(data, 0, data.length, 0);
	}

	void readContent(AsnStream r) {
		data = r.rest();
	}
}
