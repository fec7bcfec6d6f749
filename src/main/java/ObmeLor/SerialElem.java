package ObmeLor;

/** TaggedSequence member: the SET of digest algorithms. */
class SerialElem extends OctetStringValue {
	SerialElem() {
		tag = 49;
	}
}
