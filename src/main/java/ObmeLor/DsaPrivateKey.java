package ObmeLor;

import java.math.BigInteger;

/** "DSA PRIVATE KEY": OpenSSL's SEQUENCE { 0, p, q, g, y, x }, or PKCS#8 as getPrivateKeyBlob writes it. */
class DsaPrivateKey extends KeyHolder {
	DsaPrivateKey(byte[] der, String alias) {
		super(alias);
		AsnStream r;
		BigInteger[] v = new BigInteger[6];
		try {
			r = new AsnStream(der).readChild();
			for (int i = 0; i < v.length; i++) {
				AsnInteger n = new AsnInteger();
				n.decode(r);
				v[i] = num(n);
			}
			r.finish();
		} catch (PkiException e) {
			setEncoded("DSA", der, true);
			return;
		}
		setDsa(v[1], v[2], v[3], v[4], v[5]);
	}
}
