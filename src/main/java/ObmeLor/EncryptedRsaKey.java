package ObmeLor;

import java.math.BigInteger;

/** The decrypted body of an SSH.com RSA private key: length, then e, d, n, u, p, q. */
class EncryptedRsaKey extends KeyHolder {
	EncryptedRsaKey(byte[] body, String alias) {
		super(alias);
		SshReader r = new SshReader(body);
		r.readInt();
		BigInteger e = r.readBits(), d = r.readBits(), n = r.readBits();
		r.readBits();
		setRsa(n, e, d, r.readBits(), r.readBits());
	}
}
