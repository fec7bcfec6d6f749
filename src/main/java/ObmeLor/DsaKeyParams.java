package ObmeLor;

/** The numbers of a DSA key, each as big-endian bytes (null when not known). */
class DsaKeyParams {
	byte[] x;
	byte[] y;
	byte[] p;
	byte[] q;
	byte[] g;
}
