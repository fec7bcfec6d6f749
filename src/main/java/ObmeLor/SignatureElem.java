package ObmeLor;

/** TaggedSequence member: the encapsulated content SEQUENCE, present or not as the constructor says. */
class SignatureElem extends OctetStringValue {
	SignatureElem(boolean present) {
		tag = 48;
		this.present = present;
	}
}
