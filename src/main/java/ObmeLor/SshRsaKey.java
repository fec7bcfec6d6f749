package ObmeLor;

/** An "ssh-rsa" public key blob after its type name: e, n. */
class SshRsaKey extends KeyHolder {
	SshRsaKey(SshReader r, String alias) {
		super(alias);
		java.math.BigInteger e = r.readMpint();
		setRsa(r.readMpint(), e, null, null, null);
	}
}
