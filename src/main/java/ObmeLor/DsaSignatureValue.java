/*
 * A DER SEQUENCE of the two DSA signature integers, r before s.
 */
package ObmeLor;

/** Dss-Sig-Value: r, s. */
class DsaSignatureValue extends AsnElement {
	AsnInteger r = new AsnInteger();
	AsnInteger s = new AsnInteger();

	DsaSignatureValue() {
		tag = 48;
	}

	AsnElement[] members() {
		return new AsnElement[] { r, s };
	}
}
