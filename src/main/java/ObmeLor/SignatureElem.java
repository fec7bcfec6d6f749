package ObmeLor;

/** TaggedSequence member: the encapsulated content SEQUENCE, present or not as the constructor says. */
class SignatureElem extends ContentElem {
	SignatureElem(boolean present) {
		super(48);
		this.present = present;
	}
}
