package ObmeLor;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Message digests by name ("MD5", "SHA1"...). */
class DigestFactory {
	static MessageDigest create(String name) throws NoSuchAlgorithmException {
		return MessageDigest.getInstance(name);
	}
}
