package ObmeLor;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

/** A key read from a store: type (1 RSA, 2 DSA), the JCA public key and, for a private key, the private one. */
class KeyHolder {
	protected int keyType;
	protected PrivateKey privateKey;
	protected PublicKey publicKey;
	protected String alias;

	KeyHolder(String alias) {
		this.alias = alias;
	}

	public int keyType() {
		return keyType;
	}

	public PrivateKey privateKey() {
		return privateKey;
	}

	public PublicKey publicKey() {
		return publicKey;
	}

	public String getAlgorithm() {
		return keyType == 2 ? "DSA" : "RSA";
	}

	/** An RSA key from its numbers; d null for a public key. p and q may be null then too. */
	protected void setRsa(BigInteger n, BigInteger e, BigInteger d, BigInteger p, BigInteger q) {
		try {
			KeyFactory f = KeyFactory.getInstance("RSA");
			keyType = 1;
			publicKey = f.generatePublic(new RSAPublicKeySpec(n, e));
			if (d != null)
				privateKey = f.generatePrivate(new RSAPrivateCrtKeySpec(n, e, d, p, q,
					d.mod(p.subtract(BigInteger.ONE)), d.mod(q.subtract(BigInteger.ONE)), q.modInverse(p)));
		} catch (GeneralSecurityException | ArithmeticException ex) {
			throw invalid(ex);
		}
	}

	/** A DSA key from its numbers; x null for a public key. */
	protected void setDsa(BigInteger p, BigInteger q, BigInteger g, BigInteger y, BigInteger x) {
		try {
			KeyFactory f = KeyFactory.getInstance("DSA");
			keyType = 2;
			publicKey = f.generatePublic(new DSAPublicKeySpec(y, p, q, g));
			if (x != null)
				privateKey = f.generatePrivate(new DSAPrivateKeySpec(x, p, q, g));
		} catch (GeneralSecurityException ex) {
			throw invalid(ex);
		}
	}

	/** A key from the JDK's own encodings (X.509 SubjectPublicKeyInfo or PKCS#8), as the store writes them. */
	protected void setEncoded(String algorithm, byte[] der, boolean isPrivate) {
		try {
			KeyFactory f = KeyFactory.getInstance(algorithm);
			keyType = algorithm.equals("DSA") ? 2 : 1;
			KeySpec spec = isPrivate ? new PKCS8EncodedKeySpec(der) : new X509EncodedKeySpec(der);
			if (isPrivate) {
				privateKey = f.generatePrivate(spec);
				publicKey = PkiKeyHolder.publicOf(privateKey);
			} else
				publicKey = f.generatePublic(spec);
		} catch (GeneralSecurityException ex) {
			throw invalid(ex);
		}
	}

	static BigInteger num(AsnInteger i) {
		return new BigInteger(1, i.value);
	}

	static PkiException invalid(Exception ex) {
		return new PkiException(ex, 271, "Cannot open certificate store: the key data could not be decoded ("
			+ PkiException.describe(ex) + ").");
	}
}
