package ObmeLor;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

/** A key pair made by the JDK, or a private key set from its numbers, and signing with it. */
class KeyGenerator {
	private final String algorithm;
	protected PrivateKey privateKey;
	protected PublicKey publicKey;

	KeyGenerator(String algorithm) {
		this.algorithm = algorithm;
	}

	public void initialize(int keyBits) throws GeneralSecurityException {
		KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
		generator.initialize(keyBits);
		KeyPair pair = generator.generateKeyPair();
		privateKey = pair.getPrivate();
		publicKey = pair.getPublic();
	}

	/** The key as a holder with the private key only when withPrivate is set. */
	protected PkiKeyHolder holder(boolean withPrivate) {
		return new PkiKeyHolder(withPrivate ? privateKey : null, publicKey, null);
	}

	protected byte[] sign(String signatureAlgorithm, byte[] data) throws GeneralSecurityException {
		Signature signature = Signature.getInstance(signatureAlgorithm);
		signature.initSign(privateKey);
		signature.update(data);
		return signature.sign();
	}
}
