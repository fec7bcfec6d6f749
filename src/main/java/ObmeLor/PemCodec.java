package ObmeLor;

import java.security.cert.X509Certificate;

/** CertificateStore's names for PkiUtil's PEM, digest and certificate helpers. */
class PemCodec {
	static PemPattern blockParser = PkiUtil.PEM_BLOCK_PATTERN;
	static PemPattern headerParser = PkiUtil.PEM_HEADER_PATTERN;
	static PemPattern lineParser = PkiUtil.SSH_KEY_PATTERN;

	/** The decoded body of the first PEM block, or the data unchanged. */
	static byte[] decodeBody(byte[] data) {
		return PkiUtil.unwrapPem(data);
	}

	/** The contents of the file that the store text names (the file forms of the store formats). */
	static byte[] decodeBody(String path) {
		return PkiUtil.readFileBytes(path.trim());
	}

	static byte[] decryptBlob(byte[] data, String password, String alg, byte[] iv, boolean asBytes) {
		return PkiUtil.decryptPemBody(data, password, alg, iv, asBytes);
	}

	static String digest(String alg, byte[] data) {
		return PkiUtil.computeDigest(alg, data);
	}

	/** Data that has no PEM wrapping is hashed as it is: an SSH key blob gives its usual fingerprint. */
	static byte[] plainBytes(byte[] data) {
		return data;
	}

	static String oidName(String oid) {
		return PkiUtil.lookupOidName(oid);
	}

	static X509Certificate parseX509(byte[] data) {
		return PkiUtil.parseCertificate(data);
	}
}
