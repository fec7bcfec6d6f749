package ObmeLor;

/** UTCTime ("yyMMddHHmmssZ") or GeneralizedTime ("yyyyMMddHHmmssZ"), chosen by the length of value. */
class AsnTime extends AsnElement {
	String value = "";

	AsnTime() {
		tag = 23;
	}

	boolean accepts(int tag) {
		return tag == 23 || tag == 24;
	}

	void writeContent(AsnStream w) {
		tag = value.length() > 13 ? 24 : 23;
		byte[] b = ByteUtil.stringToBytes(value);
		w.append(b, 0, b.length, 0);
	}

	void readContent(AsnStream r) {
		value = ByteUtil.bytesToString(r.rest());
	}
}
