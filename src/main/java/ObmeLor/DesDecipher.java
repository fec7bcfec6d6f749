package ObmeLor;

import java.security.GeneralSecurityException;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** HMAC-SHA1 with the given key. */
class DesDecipher {
	private final byte[] key;

	DesDecipher(byte[] key) {
		this.key = key;
	}

	public byte[] compute(byte[] data) throws GeneralSecurityException {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key, "HmacSHA1"));
		return mac.doFinal(data);
	}
}
