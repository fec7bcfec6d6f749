package ObmeLor;

import java.util.Vector;

/** RDNSequence: the relative names of a Name, in order. */
class DistinguishedName extends AsnList {
	Vector rdns = items;

	DistinguishedName() {
		super(48, RelativeName.class);
	}
}
