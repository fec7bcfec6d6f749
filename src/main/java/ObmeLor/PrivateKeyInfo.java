package ObmeLor;

/** PKCS#8 PrivateKeyInfo: version, algorithm, the key octets and optional [0] attributes. */
class PrivateKeyInfo extends AsnElement {
	AsnSmallInteger version = new AsnSmallInteger();
	AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
	OctetStringValue key = new OctetStringValue();
	AsnList attributes = new AsnList(0xA0);

	PrivateKeyInfo() {
		tag = 48;
	}

	AsnElement[] members() {
		return new AsnElement[] { version, algorithm, key, attributes };
	}
}
