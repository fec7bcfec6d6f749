package ObmeLor;

/** Extension: oid, critical (absent unless set) and the extnValue octets. */
class Extension extends RequestBase {
	AsnOid oid = new AsnOid();
	AsnBool critical = new AsnBool();
	OctetStringValue value = new OctetStringValue();

	Extension() {
		tag = 48;
		critical.present = false;
		critical.value = true;
	}

	RequestBase[] members() {
		return new RequestBase[] { oid, critical, value };
	}
}
