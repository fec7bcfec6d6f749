package ObmeLor;

/** pkcs-12PbeParams: salt and iteration count. */
class PbeParams extends RequestBase {
	OctetStringValue salt = new OctetStringValue();
	HeaderSection iterations = new HeaderSection();

	PbeParams() {
		tag = 48;
	}

	RequestBase[] members() {
		return new RequestBase[] { salt, iterations };
	}
}
