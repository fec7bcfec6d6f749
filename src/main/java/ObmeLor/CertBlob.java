package ObmeLor;

/** A certificate of a chain as PEM text. */
public class CertBlob {
	private final byte[] pem;

	public CertBlob(byte[] pem) {
		this.pem = pem;
	}

	public byte[] getBytes() {
		return pem;
	}
}
