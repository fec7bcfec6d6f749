package ObmeLor;

/** "RSA PUBLIC KEY": PKCS#1 RSAPublicKey, or X.509 SubjectPublicKeyInfo as getPublicKeyBlob writes it. */
class RsaPublicKey extends KeyHolder {
	RsaPublicKey(byte[] der, String alias) {
		super(alias);
		RsaPublicKeyEncoding k = new RsaPublicKeyEncoding();
		try {
			k.parse(der);
		} catch (PkiException e) {
			setEncoded("RSA", der, false);
			return;
		}
		setRsa(num(k.modulus), num(k.exponent), null, null, null);
	}
}
