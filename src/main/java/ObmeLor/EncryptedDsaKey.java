package ObmeLor;

import java.math.BigInteger;

/** The decrypted body of an SSH.com DSA private key: length, 0, then p, g, q, y, x. */
class EncryptedDsaKey extends KeyHolder {
	EncryptedDsaKey(byte[] body, String alias) {
		super(alias);
		SshReader r = new SshReader(body);
		r.readInt();
		r.readInt();
		BigInteger p = r.readBits(), g = r.readBits(), q = r.readBits();
		setDsa(p, q, g, r.readBits(), r.readBits());
	}
}
