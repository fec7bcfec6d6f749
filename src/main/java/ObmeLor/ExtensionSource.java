package ObmeLor;

/** An extension to put in a certificate: its OID and its DER value. */
interface ExtensionSource {
	String getOid();

	byte[] getValue();
}
