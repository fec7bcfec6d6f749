package ObmeLor;

/** PKCS#9 Attribute: type and a SET of values. */
class Attribute extends RequestBase {
	AsnOid type = new AsnOid();
	AsnList values = new AsnList(49);

	Attribute() {
		tag = 48;
	}

	RequestBase[] members() {
		return new RequestBase[] { type, values };
	}
}
