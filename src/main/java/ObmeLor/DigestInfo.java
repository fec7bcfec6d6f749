package ObmeLor;

/** DigestInfo: algorithm and digest. */
class DigestInfo extends RequestBase {
	AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
	OctetStringValue digest = new OctetStringValue();

	DigestInfo() {
		tag = 48;
	}

	RequestBase[] members() {
		return new RequestBase[] { algorithm, digest };
	}
}
