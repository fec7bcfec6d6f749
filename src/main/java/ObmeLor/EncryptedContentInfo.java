package ObmeLor;

/** PKCS#8 EncryptedPrivateKeyInfo: algorithm and encrypted data. */
class EncryptedContentInfo extends AsnElement {
	AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
	OctetStringValue data = new OctetStringValue();

	EncryptedContentInfo() {
		tag = 48;
	}

	AsnElement[] members() {
		return new AsnElement[] { algorithm, data };
	}
}
