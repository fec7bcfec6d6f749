package ObmeLor;

/** The numbers of an RSA key, each as big-endian bytes (null when not known). */
class RsaKeyParams {
	byte[] modulus;
	byte[] publicExponent;
	byte[] privateExponent;
	byte[] primeP;
	byte[] primeQ;
	byte[] primeExponentP;
	byte[] primeExponentQ;
	byte[] crtCoefficient;
}
