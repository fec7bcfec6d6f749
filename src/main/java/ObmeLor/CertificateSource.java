/*
 * The contract of a certificate store: open takes store data in a numeric format plus a password,
 * then lookups go by distinguished name, with a thumbprint for public data or a password for
 * private keys. Keys are given either as java.security objects or as String blobs.
 */
package ObmeLor;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/** What a certificate store offers: open data, find and describe certificates, give out keys. */
public interface CertificateSource {
	void open(int format, byte[] storeData, String password);

	void reset();

	StoreInfo getCertInfo(String dn, byte[] thumbprint);

	PrivateKey getPrivateKey(String dn, String caPassword);

	PublicKey getPublicKey(String dn, byte[] thumbprint);

	String getPublicKeyBlob(String dn, byte[] thumbprint);

	String getPrivateKeyBlob(String dn, String caPassword);

	boolean hasPrivateKey(String dn);

	String getAttribute(String name);

	int getKeyType();

	CertBlob[] getCertificateChain(String dn);

	Certificate[] getCertificates(String alias);

	X509Certificate getCertificate();

	void setCertificate(X509Certificate cert);
}
