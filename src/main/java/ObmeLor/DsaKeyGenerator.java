package ObmeLor;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.DSAPrivateKeySpec;

/** DSA keys: a new pair, or an issuer's private key from its numbers; signatures as raw r and s. */
class DsaKeyGenerator extends KeyGenerator {
	DsaKeyGenerator() {
		super("DSA");
	}

	public DsaKeyParams getKeyParams(boolean withPrivate) {
		return (DsaKeyParams) PkiUtil.buildDsaKeyParams(holder(withPrivate));
	}

	public void setKeyParams(DsaKeyParams p) throws GeneralSecurityException {
		privateKey = KeyFactory.getInstance("DSA").generatePrivate(new DSAPrivateKeySpec(RsaKeyGenerator.num(p.x),
			RsaKeyGenerator.num(p.p), RsaKeyGenerator.num(p.q), RsaKeyGenerator.num(p.g)));
	}

	/** SHA-1 with DSA, giving r and s side by side, each as long as q. */
	public byte[] sign(byte[] data) throws GeneralSecurityException {
		return sign("SHA1withDSAinP1363Format", data);
	}
}
