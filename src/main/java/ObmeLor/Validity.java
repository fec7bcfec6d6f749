/*
 * members() lists notBefore before notAfter, the order the SEQUENCE holds them.
 */
package ObmeLor;

/** Validity: notBefore and notAfter. */
class Validity extends AsnElement {
	AsnTime notBefore = new AsnTime();
	AsnTime notAfter = new AsnTime();

	Validity() {
		tag = 48;
	}

	AsnElement[] members() {
		return new AsnElement[] { notBefore, notAfter };
	}
}
