package ObmeLor;

/** PKCS#8 EncryptedPrivateKeyInfo: algorithm and encrypted data. */
class EncryptedContentInfo extends RequestBase {
	AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
	OctetStringValue data = new OctetStringValue();

	EncryptedContentInfo() {
		tag = 48;
	}

	RequestBase[] members() {
		return new RequestBase[] { algorithm, data };
	}
}
