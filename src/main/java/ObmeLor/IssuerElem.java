package ObmeLor;

/** TaggedSequence member: the [0] certificates. */
class IssuerElem extends OctetStringValue {
	IssuerElem() {
		tag = 160;
	}
}
