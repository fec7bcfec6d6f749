package ObmeLor;

/** PKCS#9 Attribute: type and a SET of values. */
class Attribute extends AsnElement {
	AsnOid type = new AsnOid();
	AsnList values = new AsnList(49);

	Attribute() {
		tag = 48;
	}

	AsnElement[] members() {
		return new AsnElement[] { type, values };
	}
}
