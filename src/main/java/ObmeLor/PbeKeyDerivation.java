package ObmeLor;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/**
 * The MD5 key derivations of encrypted keys: OpenSSL's (EVP_BytesToKey, one round, salt = the
 * first 8 IV bytes) for PEM, and SSH.com's (MD5(pw), MD5(pw, previous)...) for its private keys.
 */
class PbeKeyDerivation {
	private byte[] password = EmptyBytes.EMPTY;
	private byte[] salt = EmptyBytes.EMPTY;

	public void setPassword(String password) {
		this.password = password == null ? EmptyBytes.EMPTY : password.getBytes(StandardCharsets.UTF_8);
	}

	public void setSalt(byte[] salt) {
		this.salt = salt == null ? EmptyBytes.EMPTY : ByteUtil.subArray(salt, 0, Math.min(8, salt.length));
	}

	/** Fills keyOut from start, then ivOut when given, from the derived bytes. */
	public void deriveKey(int start, byte[] keyOut, byte[] ivOut, boolean sshMode) throws GeneralSecurityException {
		int need = keyOut.length - start + (ivOut == null ? 0 : ivOut.length);
		byte[] out = new byte[need];
		byte[] d = EmptyBytes.EMPTY;
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		for (int have = 0; have < need; have += d.length) {
			if (sshMode) {
				md5.update(password);
				md5.update(d);
			} else {
				md5.update(d);
				md5.update(password);
				md5.update(salt);
			}
			d = md5.digest();
			System.arraycopy(d, 0, out, have, Math.min(d.length, need - have));
		}
		System.arraycopy(out, 0, keyOut, start, keyOut.length - start);
		if (ivOut != null)
			System.arraycopy(out, keyOut.length - start, ivOut, 0, ivOut.length);
	}
}
