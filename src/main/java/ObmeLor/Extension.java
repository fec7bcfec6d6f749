package ObmeLor;

/** Extension: oid, critical (absent unless set) and the extnValue octets. */
class Extension extends AsnElement {
	AsnOid oid = new AsnOid();
	AsnBool critical = new AsnBool();
	OctetStringValue value = new OctetStringValue();

	Extension() {
		tag = 48;
		critical.present = false;
		critical.value = true;
	}

	AsnElement[] members() {
		return new AsnElement[] { oid, critical, value };
	}
}
