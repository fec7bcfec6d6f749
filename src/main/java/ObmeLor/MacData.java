package ObmeLor;

/** PKCS#12 MacData: mac, macSalt and iterations (left out for the default of 1). */
class MacData extends AsnElement {
	DigestInfo mac = new DigestInfo();
	OctetStringValue macSalt = new OctetStringValue();
	AsnSmallInteger iterations = new AsnSmallInteger();

	MacData() {
		tag = 48;
		iterations.value = 1;
	}

	AsnElement[] members() {
		return new AsnElement[] { mac, macSalt, iterations };
	}
}
