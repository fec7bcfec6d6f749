package belvomex;

/** An item of named string attributes; names match without regard to case. */
public interface RSBItem {
	String getAttr(String name) throws RSBException;

	/** A null value removes the attribute. */
	void setAttr(String name, String value);

	/** Copies every attribute of the other item into this one. */
	void copyFrom(RSBItem other);
}
