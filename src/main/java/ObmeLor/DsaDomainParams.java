/*
 * A DER SEQUENCE (tag 48) of the DSA domain numbers, written p, q, g.
 */
package ObmeLor;

/** Dss-Parms: p, q, g. */
class DsaDomainParams extends AsnElement {
	AsnInteger p = new AsnInteger();
	AsnInteger q = new AsnInteger();
	AsnInteger g = new AsnInteger();

	DsaDomainParams() {
		tag = 48;
	}

	AsnElement[] members() {
		return new AsnElement[] { p, q, g };
	}
}
