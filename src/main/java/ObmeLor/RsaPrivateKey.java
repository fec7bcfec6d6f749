package ObmeLor;

/** "RSA PRIVATE KEY": PKCS#1 RSAPrivateKey, or PKCS#8 as getPrivateKeyBlob writes it. */
class RsaPrivateKey extends KeyHolder {
	RsaPrivateKey(byte[] der, String alias) {
		super(alias);
		RsaPrivateKeyAsn1 k = new RsaPrivateKeyAsn1();
		try {
			k.parse(der);
		} catch (PkiException e) {
			setEncoded("RSA", der, true);
			return;
		}
		setRsa(num(k.modulus), num(k.publicExponent), num(k.privateExponent), num(k.prime1), num(k.prime2));
	}
}
