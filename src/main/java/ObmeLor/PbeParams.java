package ObmeLor;

/** pkcs-12PbeParams: salt and iteration count. */
class PbeParams extends AsnElement {
	OctetStringValue salt = new OctetStringValue();
	HeaderSection iterations = new HeaderSection();

	PbeParams() {
		tag = 48;
	}

	AsnElement[] members() {
		return new AsnElement[] { salt, iterations };
	}
}
