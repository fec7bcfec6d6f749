/*
 * A DER SEQUENCE (tag 48) whose members() order, algorithm first and then the encrypted octets,
 * sets the encoding and decoding order.
 */
package ObmeLor;

/** PKCS#8 EncryptedPrivateKeyInfo: algorithm and encrypted data. */
class EncryptedPrivateKeyInfo extends AsnElement {
	AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
	OctetStringValue data = new OctetStringValue();

	EncryptedPrivateKeyInfo() {
		tag = 48;
	}

	AsnElement[] members() {
		return new AsnElement[] { algorithm, data };
	}
}
