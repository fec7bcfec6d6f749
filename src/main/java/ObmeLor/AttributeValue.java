package ObmeLor;

/** AttributeTypeAndValue of a name: type OID and a directory string. */
class AttributeValue extends AsnElement {
	AsnOid type = new AsnOid();
	AsnString value = new AsnString();

	AttributeValue() {
		tag = 48;
	}

	AsnElement[] members() {
		return new AsnElement[] { type, value };
	}
}
