package ObmeLor;

import java.util.Vector;

/** Extensions: a SEQUENCE OF Extension. */
class ExtensionList extends AsnList {
	Vector entries = items;

	ExtensionList() {
		super(48, Extension.class);
	}
}
