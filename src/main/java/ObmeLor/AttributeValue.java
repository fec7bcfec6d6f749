package ObmeLor;

/** AttributeTypeAndValue of a name: type OID and a directory string. */
class AttributeValue extends RequestBase {
	AsnOid type = new AsnOid();
	AsnString value = new AsnString();

	AttributeValue() {
		tag = 48;
	}

	RequestBase[] members() {
		return new RequestBase[] { type, value };
	}
}
