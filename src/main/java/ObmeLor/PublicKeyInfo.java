package ObmeLor;

/** SubjectPublicKeyInfo as written: algorithm and the BIT STRING of the key. */
class PublicKeyInfo extends RequestBase {
	AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
	AsnBits publicKey = new AsnBits();

	PublicKeyInfo() {
		tag = 48;
	}

	RequestBase[] members() {
		return new RequestBase[] { algorithm, publicKey };
	}
}
