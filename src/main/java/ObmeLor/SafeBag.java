package ObmeLor;

/** PKCS#12 SafeBag: bagId, [0] bagValue and the attributes, left out when there are none. */
class SafeBag extends AsnElement {
	AsnOid bagId = new AsnOid();
	ExplicitTag bagValue = new ExplicitTag(0xA0, new AsnRaw());
	AsnList attributes = new AsnList(49);

	SafeBag() {
		tag = 48;
	}

	AsnElement[] members() {
		return new AsnElement[] { bagId, bagValue, attributes };
	}
}
