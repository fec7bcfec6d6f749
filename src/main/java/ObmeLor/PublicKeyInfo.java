package ObmeLor;

/** SubjectPublicKeyInfo as written: algorithm and the BIT STRING of the key. */
class PublicKeyInfo extends AsnElement {
	AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
	AsnBits publicKey = new AsnBits();

	PublicKeyInfo() {
		tag = 48;
	}

	AsnElement[] members() {
		return new AsnElement[] { algorithm, publicKey };
	}
}
