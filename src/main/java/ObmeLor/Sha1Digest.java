package ObmeLor;

/** The choice of SHA-1 as the digest of a signature. */
class Sha1Digest {
	/** The JDK name of the signature with this digest and the given key algorithm. */
	String signatureAlgorithm(String keyAlgorithm) {
		return "SHA1with" + keyAlgorithm;
	}
}
