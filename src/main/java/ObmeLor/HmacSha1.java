/*
 * Computes HMAC-SHA1 over data with the key given at construction; each compute call gets and
 * initialises a fresh Mac, so calls share no state.
 */
package ObmeLor;

import java.security.GeneralSecurityException;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** HMAC-SHA1 with the given key. */
class HmacSha1 {
	private final byte[] key;

	HmacSha1(byte[] key) {
		this.key = key;
	}

	public byte[] compute(byte[] data) throws GeneralSecurityException {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key, "HmacSHA1"));
		return mac.doFinal(data);
	}
}
