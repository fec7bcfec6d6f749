package ObmeLor;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * A key with its certificate chain (own certificate first), as an issuer for PkiUtil.createPkcs12.
 * The public key defaults to that of the first certificate.
 */
public class PkiKeyHolder extends KeyHolder {
	private final X509Certificate[] chain;

	public PkiKeyHolder(PrivateKey privateKey, PublicKey publicKey, X509Certificate[] chain) {
		super("");
		this.chain = chain == null ? new X509Certificate[0] : chain;
		this.privateKey = privateKey;
		this.publicKey = publicKey != null || this.chain.length == 0 ? publicKey : this.chain[0].getPublicKey();
		PublicKey k = this.publicKey;
		keyType = "DSA".equals(k != null ? k.getAlgorithm() : privateKey.getAlgorithm()) ? 2 : 1;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}

	/** The public key as PEM text, or "" when there is none. */
	public String getPublicKeyString() {
		return publicKey == null ? "" : Strings.toText(Strings.wrapPem(publicKey.getEncoded(), "PUBLIC KEY"));
	}

	public boolean hasPrivateKey() {
		return privateKey != null;
	}

	public int getKeyType() {
		return keyType;
	}

	/** The subject DN of the certificate, as CertificateStore writes it ("C=US, O=..., CN=..."). */
	public String getSubject() {
		CertHolder holder = new CertHolder();
		holder.load(getEncoded());
		return new CertificateStore().getSubjectDn(holder);
	}

	/** One holder for each certificate of the chain. */
	public PkiKeyHolder[] getCertificateChain() {
		PkiKeyHolder[] holders = new PkiKeyHolder[chain.length];
		for (int i = 0; i < chain.length; i++)
			holders[i] = new PkiKeyHolder(null, null, new X509Certificate[] { chain[i] });
		return holders;
	}

	/** The DER of the first certificate. */
	public byte[] getEncoded() {
		try {
			return chain.length == 0 ? EmptyBytes.EMPTY : chain[0].getEncoded();
		} catch (CertificateEncodingException e) {
			throw new PkiException(e, 280, PkiException.describe(e));
		}
	}

	/** The public key of an RSA (CRT) or DSA private key. */
	static PublicKey publicOf(PrivateKey key) throws GeneralSecurityException {
		if (key instanceof RSAPrivateCrtKey) {
			RSAPrivateCrtKey k = (RSAPrivateCrtKey) key;
			return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(k.getModulus(), k.getPublicExponent()));
		}
		if (key instanceof DSAPrivateKey) {
			DSAParams p = ((DSAPrivateKey) key).getParams();
			BigInteger y = p.getG().modPow(((DSAPrivateKey) key).getX(), p.getP());
			return KeyFactory.getInstance("DSA").generatePublic(new DSAPublicKeySpec(y, p.getP(), p.getQ(), p.getG()));
		}
		return null;
	}
}
