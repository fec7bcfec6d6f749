package ObmeLor;

/** PKCS#1 RSAPublicKey: modulus and public exponent. */
class RsaPublicKeyEncoding extends RequestBase {
	AsnInteger modulus = new AsnInteger();
	AsnInteger exponent = new AsnInteger();

	RsaPublicKeyEncoding() {
		tag = 48;
	}

	RequestBase[] members() {
		return new RequestBase[] { modulus, exponent };
	}
}
