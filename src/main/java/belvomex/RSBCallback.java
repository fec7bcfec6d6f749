package belvomex;

/** Receives each item that a called operation pushes. */
public interface RSBCallback {
	void fireItem(RSBItem item) throws RSBException;
}
