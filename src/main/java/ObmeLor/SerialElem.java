package ObmeLor;

/** TaggedSequence member: the SET of digest algorithms. */
class SerialElem extends ContentElem {
	SerialElem() {
		super(49);
	}
}
