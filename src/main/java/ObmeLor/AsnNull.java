/*
 * Tag 5 with no members: empty content is written, and any content is rejected when read.
 */
package ObmeLor;

/** NULL. */
class AsnNull extends AsnElement {
	AsnNull() {
		tag = 5;
	}
}
