/*
 * PKCS#7 ContentInfo as a DER SEQUENCE: contentType, then an AsnRaw element wrapped in explicit
 * [0].
 */
package ObmeLor;

/** PKCS#7 ContentInfo: contentType and [0] content. */
class ContentInfo extends AsnElement {
	AsnOid contentType = new AsnOid();
	ExplicitTag content = new ExplicitTag(0xA0, new AsnRaw());

	ContentInfo() {
		tag = 48;
	}

	AsnElement[] members() {
		return new AsnElement[] { contentType, content };
	}
}
