package ObmeLor;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/** Makes block ciphers and random bytes. */
class CipherFactory {
	private static final SecureRandom RANDOM = new SecureRandom();

	/** "3des" is the one cipher known. */
	static BlockCipher create(String name) throws NoSuchAlgorithmException {
		if (name.equalsIgnoreCase("3des"))
			return new BlockCipher("DESede");
		throw new NoSuchAlgorithmException("Unknown cipher \"" + name + "\".");
	}

	/** Mode 1 is CBC, any other ECB. */
	static void setMode(BlockCipher cipher, int mode) {
		cipher.mode = mode == 1 ? "CBC" : "ECB";
	}

	/** 1 decrypts, 2 encrypts. */
	static void setDirection(BlockCipher cipher, int direction) {
		cipher.direction = direction;
	}

	static byte[] randomBytes(int count) {
		byte[] b = new byte[count];
		fillRandom(b);
		return b;
	}

	static void fillRandom(byte[] b) {
		RANDOM.nextBytes(b);
	}
}
