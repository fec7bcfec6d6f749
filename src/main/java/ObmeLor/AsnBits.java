package ObmeLor;

/** BIT STRING; value starts with the count of unused bits. */
class AsnBits extends OctetStringValue {
	AsnBits() {
		tag = 3;
	}
}
