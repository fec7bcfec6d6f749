/*
 * Converts between RsaKeyParams and JCE keys: getKeyParams reads the numbers out through PkiUtil,
 * setKeyParams rebuilds the private key, and sign uses the digest's RSA algorithm.
 */
package ObmeLor;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;

/** RSA keys: a new pair, or an issuer's private key from its numbers; PKCS#1 v1.5 signatures. */
class RsaKeyGenerator extends KeyGenerator {
	RsaKeyGenerator() {
		super("RSA");
	}

	public RsaKeyParams getKeyParams(boolean withPrivate) {
		return (RsaKeyParams) PkiUtil.buildRsaKeyParams(holder(withPrivate));
	}

	public void setKeyParams(RsaKeyParams p) throws GeneralSecurityException {
		KeySpec spec;
		// With primeP set, every CRT field must be set too; without it, only modulus and private
		// exponent are used.
		if (p.primeP != null)
			spec = new RSAPrivateCrtKeySpec(num(p.modulus), num(p.publicExponent), num(p.privateExponent),
				num(p.primeP), num(p.primeQ), num(p.primeExponentP), num(p.primeExponentQ), num(p.crtCoefficient));
		else
			spec = new RSAPrivateKeySpec(num(p.modulus), num(p.privateExponent));
		privateKey = KeyFactory.getInstance("RSA").generatePrivate(spec);
	}

	/**
	 * Signum 1 reads the bytes as unsigned, so a high first byte stays positive.
	 */
	static BigInteger num(byte[] b) {
		return new BigInteger(1, b);
	}

	public byte[] sign(byte[] data, Sha1Digest digest) throws GeneralSecurityException {
		return sign(digest.signatureAlgorithm("RSA"), data);
	}
}
