package ObmeLor;

import java.util.Vector;

/** RelativeDistinguishedName: a SET of AttributeValue. */
class RelativeName extends AsnList {
	Vector attributes = items;

	RelativeName() {
		super(49, AttributeValue.class);
	}
}
