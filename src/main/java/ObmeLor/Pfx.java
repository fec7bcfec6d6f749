/*
 * Models the outermost PKCS#12 structure as one ASN.1 SEQUENCE of three members.
 */
package ObmeLor;

/** PKCS#12 PFX: version, authSafe and macData. */
class Pfx extends AsnElement {
	AsnSmallInteger version = new AsnSmallInteger();
	ContentInfo authSafe = new ContentInfo();
	MacData macData = new MacData();

	Pfx() {
		tag = 48;
	}

	AsnElement[] members() {
		// Kept in the order that the PFX definition gives them.
		return new AsnElement[] { version, authSafe, macData };
	}
}
