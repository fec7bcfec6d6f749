package ObmeLor;

/** PKCS#7 EncryptedContentInfo: contentType, algorithm and the [0] IMPLICIT encrypted octets. */
class EncryptedContent extends RequestBase {
	AsnOid contentType = new AsnOid();
	AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
	OctetStringValue content = new OctetStringValue();

	EncryptedContent() {
		tag = 48;
		content.tag = 0x80;
	}

	RequestBase[] members() {
		return new RequestBase[] { contentType, algorithm, content };
	}
}
