package ObmeLor;

/** PKCS#7 EncryptedContentInfo: contentType, algorithm and the [0] IMPLICIT encrypted octets. */
class EncryptedContent extends AsnElement {
	AsnOid contentType = new AsnOid();
	AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
	OctetStringValue content = new OctetStringValue();

	EncryptedContent() {
		tag = 48;
		content.tag = 0x80;
	}

	AsnElement[] members() {
		return new AsnElement[] { contentType, algorithm, content };
	}
}
