package ObmeLor;

/** "DSA PUBLIC KEY": an X.509 SubjectPublicKeyInfo, as getPublicKeyBlob writes it. */
class DsaPublicKey extends KeyHolder {
	DsaPublicKey(byte[] der, String alias) {
		super(alias);
		setEncoded("DSA", der, false);
	}
}
