/*
 * PKCS#12 certificate bag as a DER SEQUENCE: certId, then the certificate octets wrapped in
 * explicit [0].
 */
package ObmeLor;

/** PKCS#12 CertBag: certId and [0] certValue. */
class CertBag extends AsnElement {
	AsnOid certId = new AsnOid();
	ExplicitTag certValue = new ExplicitTag(0xA0, new CertificateHolder());

	CertBag() {
		tag = 48;
	}

	AsnElement[] members() {
		return new AsnElement[] { certId, certValue };
	}
}
