/*
 * Describes PKCS#1 RSAPrivateKey as a SEQUENCE (tag 48) whose ASN.1 members are listed by
 * members() in field order.
 */
package ObmeLor;

/** PKCS#1 RSAPrivateKey. */
class RsaPrivateKeyAsn1 extends AsnElement {
	AsnSmallInteger version = new AsnSmallInteger();
	AsnInteger modulus = new AsnInteger();
	AsnInteger publicExponent = new AsnInteger();
	AsnInteger privateExponent = new AsnInteger();
	AsnInteger prime1 = new AsnInteger();
	AsnInteger prime2 = new AsnInteger();
	AsnInteger exponent1 = new AsnInteger();
	AsnInteger exponent2 = new AsnInteger();
	AsnInteger coefficient = new AsnInteger();
	/**
	 * The trailing SEQUENCE used by multi-prime keys, also tagged 48.
	 */
	AsnList otherPrimeInfos = new AsnList(48);

	RsaPrivateKeyAsn1() {
		tag = 48;
	}

	AsnElement[] members() {
		return new AsnElement[] { version, modulus, publicExponent, privateExponent, prime1, prime2, exponent1,
			exponent2, coefficient, otherPrimeInfos };
	}
}
