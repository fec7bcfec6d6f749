package ObmeLor;

/** PKCS#1 RSAPublicKey: modulus and public exponent. */
class RsaPublicKeyEncoding extends AsnElement {
	AsnInteger modulus = new AsnInteger();
	AsnInteger exponent = new AsnInteger();

	RsaPublicKeyEncoding() {
		tag = 48;
	}

	AsnElement[] members() {
		return new AsnElement[] { modulus, exponent };
	}
}
