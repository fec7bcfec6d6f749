package ObmeLor;

import java.math.BigInteger;

/** A small INTEGER held as an int: versions, iteration counts. */
class AsnSmallInteger extends AsnElement {
	int value;

	AsnSmallInteger() {
		tag = 2;
	}

	void writeContent(AsnStream w) {
		byte[] b = BigInteger.valueOf(value).toByteArray();
		w.append(b, 0, b.length, 0);
	}

	void readContent(AsnStream r) {
		value = new BigInteger(r.rest()).intValue();
	}
}
