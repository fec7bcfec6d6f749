package ObmeLor;

import java.util.Vector;

/** SEQUENCE OF or SET OF elements of one type; a list made with no type is absent until something is added. */
class AsnList extends AsnElement {
	Vector items = new Vector();
	private final Class itemType;

	AsnList(int tag) {
		this(tag, AsnRaw.class);
		present = false;
	}

	AsnList(int tag, Class itemType) {
		this.tag = tag;
		this.itemType = itemType;
	}

	public void add(AsnElement item) {
		items.add(item);
		present = true;
	}

	void writeContent(AsnStream w) {
		for (int i = 0; i < items.size(); i++)
			((AsnElement) items.get(i)).encode(w);
	}

	void readContent(AsnStream r) {
		while (!r.isEnd()) {
			AsnElement item;
			try {
				item = (AsnElement) itemType.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new PkiException(e, 280, PkiException.describe(e));
			}
			item.decode(r);
			items.add(item);
		}
	}
}
