package ObmeLor;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/** The PKCS#12 key derivation (RFC 7292 appendix B) for keys (ID 1), IVs (ID 2) and MAC keys (ID 3). */
class PbeKeyDeriver {
	private byte[] salt = EmptyBytes.EMPTY;
	private byte[] password = EmptyBytes.EMPTY;
	private String digest = "SHA1";

	public void setSalt(byte[] salt) {
		this.salt = salt;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	/** The password as a BMPString with its two zero bytes at the end. */
	public void setPassword(String password) {
		password = (password == null ? "" : password) + "\0";
		this.password = password.getBytes(StandardCharsets.UTF_16BE);
	}

	public byte[] deriveKey(int iterations, int length) throws GeneralSecurityException {
		return derive(1, iterations, length);
	}

	public byte[] deriveIv(int iterations, int length) throws GeneralSecurityException {
		return derive(2, iterations, length);
	}

	public byte[] deriveMacKey(int iterations, int length) throws GeneralSecurityException {
		return derive(3, iterations, length);
	}

	private byte[] derive(int id, int iterations, int length) throws GeneralSecurityException {
		MessageDigest md = DigestFactory.create(digest);
		int v = 64;
		byte[] d = new byte[v];
		java.util.Arrays.fill(d, (byte) id);
		byte[] s = repeat(salt, v);
		byte[] p = repeat(password, v);
		byte[] in = new byte[s.length + p.length];
		System.arraycopy(s, 0, in, 0, s.length);
		System.arraycopy(p, 0, in, s.length, p.length);
		byte[] out = new byte[length];
		for (int have = 0; ; ) {
			md.update(d);
			md.update(in);
			byte[] a = md.digest();
			for (int i = 1; i < iterations; i++)
				a = md.digest(a);
			System.arraycopy(a, 0, out, have, Math.min(a.length, length - have));
			have += a.length;
			if (have >= length)
				return out;
			// each v-byte block of the input becomes block + B + 1, B being a repeated
			byte[] b = repeat(a, v);
			for (int j = 0; j < in.length; j += v) {
				int carry = 1;
				for (int k = v - 1; k >= 0; k--) {
					carry += (in[j + k] & 0xFF) + (b[k] & 0xFF);
					in[j + k] = (byte) carry;
					carry >>>= 8;
				}
			}
		}
	}

	/** The data repeated to fill whole blocks of v bytes; empty stays empty. */
	private static byte[] repeat(byte[] data, int v) {
		byte[] r = new byte[data.length == 0 ? 0 : v * ((data.length + v - 1) / v)];
		for (int i = 0; i < r.length; i++)
			r[i] = data[i % data.length];
		return r;
	}
}
