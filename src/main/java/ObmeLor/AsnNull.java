package ObmeLor;

/** NULL. */
class AsnNull extends RequestBase {
	AsnNull() {
		tag = 5;
	}
}
