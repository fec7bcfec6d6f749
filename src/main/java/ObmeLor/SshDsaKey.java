package ObmeLor;

/** An "ssh-dss" public key blob after its type name: p, q, g, y. */
class SshDsaKey extends KeyHolder {
	SshDsaKey(SshReader r, String alias) {
		super(alias);
		setDsa(r.readMpint(), r.readMpint(), r.readMpint(), r.readMpint(), null);
	}
}
