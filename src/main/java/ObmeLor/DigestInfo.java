/*
 * Encodes a DigestInfo as a DER SEQUENCE (tag 48) of the algorithm identifier, then the digest
 * octets.
 */
package ObmeLor;

/** DigestInfo: algorithm and digest. */
class DigestInfo extends AsnElement {
	AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
	OctetStringValue digest = new OctetStringValue();

	DigestInfo() {
		tag = 48;
	}

	AsnElement[] members() {
		return new AsnElement[] { algorithm, digest };
	}
}
