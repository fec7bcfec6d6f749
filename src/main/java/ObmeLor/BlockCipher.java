package ObmeLor;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A JDK block cipher set up by CipherFactory. PEM bodies are padded as PKCS#5 says; the SSH.com
 * format encrypts with a zero IV and pads with no PKCS#5 padding, so a zero IV means no padding.
 */
class BlockCipher {
	final String algorithm;
	String mode = "CBC";
	int direction = 2;

	BlockCipher(String algorithm) {
		this.algorithm = algorithm;
	}

	public Cipher initDecrypt(byte[] key, byte[] iv) throws GeneralSecurityException {
		return init(Cipher.DECRYPT_MODE, key, iv);
	}

	public Cipher initEncrypt(byte[] key, byte[] iv) throws GeneralSecurityException {
		return init(Cipher.ENCRYPT_MODE, key, iv);
	}

	private Cipher init(int opmode, byte[] key, byte[] iv) throws GeneralSecurityException {
		boolean zeroIv = true;
		for (int i = 0; i < iv.length; i++)
			zeroIv &= iv[i] == 0;
		Cipher cipher = Cipher.getInstance(algorithm + "/" + mode + (zeroIv ? "/NoPadding" : "/PKCS5Padding"));
		cipher.init(opmode, new SecretKeySpec(key, algorithm), new IvParameterSpec(iv));
		return cipher;
	}
}
