package ObmeLor;

import java.util.Vector;

/**
 * A draft: a list of records, each a label, a value and a note. The index chooses the record the
 * accessors act on; setting it to getCount() starts a new blank record.
 */
class Draft {
	private final Vector<String[]> records = new Vector<>();
	private int index;

	public Draft() {
		records.add(new String[] { "", "", "" });
	}

	public int getCount() {
		return records.size();
	}

	/** Removes record i; a draft keeps at least one (blank) record. */
	public void remove(int i) throws MailException {
		check(i, records.size() - 1);
		records.removeElementAt(i);
		if (records.isEmpty())
			records.add(new String[] { "", "", "" });
		if (index > i || index == records.size())
			index--;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int i) throws MailException {
		check(i, records.size());
		if (i == records.size())
			records.add(new String[] { "", "", "" });
		index = i;
	}

	private static void check(int i, int max) throws MailException {
		if (i < 0 || i > max)
			throw new MailException(222, "Invalid value for ItemIndex.");
	}

	public String getLabel() {
		return records.get(index)[0];
	}

	public void setLabel(String label) throws MailException {
		records.get(index)[0] = label;
	}

	public String getValue() {
		return records.get(index)[1];
	}

	public void setValue(String value) throws MailException {
		records.get(index)[1] = value;
	}

	public String getNote() {
		return records.get(index)[2];
	}

	public void setNote(String note) throws MailException {
		records.get(index)[2] = note;
	}
}
