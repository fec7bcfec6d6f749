package ObmeLor;

/**
 * SubjectPublicKeyInfo as read: publicKey is the decoded key, an RsaPublicKeyEncoding for RSA, a
 * DsaValue for DSA, else the BIT STRING itself.
 */
class KeyInfo extends AsnElement {
	AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
	AsnBits bits = new AsnBits();
	AsnElement publicKey = bits;

	KeyInfo() {
		tag = 48;
	}

	AsnElement[] members() {
		return new AsnElement[] { algorithm, bits };
	}

	void readContent(AsnStream r) {
		super.readContent(r);
		String alg = algorithm.oid.value;
		if (alg.equals("1.2.840.113549.1.1.1"))
			publicKey = new RsaPublicKeyEncoding();
		else if (alg.equals("1.2.840.10040.4.1"))
			publicKey = new DsaValue();
		else
			return;
		publicKey.parse(publicKeyBytes());
	}

	/** The key bytes, without the BIT STRING's unused-bits count. */
	byte[] publicKeyBytes() {
		return bits.value.length == 0 ? bits.value : ByteUtil.subArray(bits.value, 1, bits.value.length - 1);
	}
}
