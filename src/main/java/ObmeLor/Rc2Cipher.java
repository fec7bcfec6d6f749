/*
 * One-shot RC2-CBC encryption with PKCS#5 padding through a new JCE cipher on each call.
 */
package ObmeLor;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** RC2 CBC encryption with the given effective key bits. */
class Rc2Cipher {
	static byte[] encrypt(byte[] data, byte[] key, byte[] iv, int keyBits) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("RC2/CBC/PKCS5Padding");
		// keyBits sets the effective key length, separate from the key's byte count; iv must be
		// eight bytes.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "RC2"), new RC2ParameterSpec(keyBits, iv));
		return cipher.doFinal(data);
	}
}
