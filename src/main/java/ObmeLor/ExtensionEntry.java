package ObmeLor;

/** An extension of a certificate: OID and DER value. */
public class ExtensionEntry implements ExtensionSource {
	private final String oid;
	private final byte[] value;

	public ExtensionEntry(String oid, byte[] value) {
		this.oid = oid;
		this.value = value;
	}

	public String getOid() {
		return oid;
	}

	public byte[] getValue() {
		return value;
	}
}
