package ObmeLor;

/** A directory string of any string type; tag says which (19 PrintableString, 22 IA5String, 30 BMPString...). */
class AsnString extends AsnElement {
	byte[] data = EmptyBytes.EMPTY;

	AsnString() {
		tag = 19;
	}

	boolean accepts(int tag) {
		return tag == 12 || (tag >= 18 && tag <= 22) || tag == 26 || tag == 28 || tag == 30;
	}

	public void readTag(AsnStream r) {
		super.readTag(r);
		tag = r.getTag();
	}

	void writeContent(AsnStream w) {
		w.append(data, 0, data.length, 0);
	}

	void readContent(AsnStream r) {
		data = r.rest();
	}
}
