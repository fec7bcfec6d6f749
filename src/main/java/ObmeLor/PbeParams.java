/*
 * Models the PKCS#12 password-based encryption parameters as one ASN.1 SEQUENCE.
 */
package ObmeLor;

/** pkcs-12PbeParams: salt and iteration count. */
class PbeParams extends AsnElement {
	OctetStringValue salt = new OctetStringValue();
	AsnSmallInteger iterations = new AsnSmallInteger();

	PbeParams() {
		// 48 is 0x30, the universal SEQUENCE tag.
		tag = 48;
	}

	AsnElement[] members() {
		return new AsnElement[] { salt, iterations };
	}
}
