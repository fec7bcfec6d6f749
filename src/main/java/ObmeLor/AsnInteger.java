package ObmeLor;

import java.math.BigInteger;

/**
 * An INTEGER of any size: value holds the content octets as read, so a leading zero is kept. It is
 * written as the positive number of those octets, in the fewest octets.
 */
class AsnInteger extends AsnElement {
	byte[] value = EmptyBytes.EMPTY;

	AsnInteger() {
		tag = 2;
	}

	void writeContent(AsnStream w) {
		byte[] b = new BigInteger(1, value).toByteArray();
		w.append(b, 0, b.length, 0);
	}

	void readContent(AsnStream r) {
		value = r.rest();
	}
}
