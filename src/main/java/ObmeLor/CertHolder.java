package ObmeLor;

/** A certificate read into the X.509 model: structure, and the DER it was read from. */
class CertHolder {
	CertificateStructure structure = new CertificateStructure();
	private byte[] der = EmptyBytes.EMPTY;

	void load(byte[] der) {
		try {
			structure.parse(der);
		} catch (PkiException e) {
			throw new OfxException(e, 280, "The certificate could not be decoded: " + e.getMessage());
		}
		this.der = der;
	}

	byte[] encoded() {
		return der;
	}
}
