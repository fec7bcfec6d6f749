package belvomex;

/** An operation a script calls by name; the engine makes a new instance for each call. */
public interface RSBOperation {
	/** The operation's description: its inputs and their defaults, its outputs. */
	String info();

	void exec(RSBContext context) throws RSBException;
}
