package belvomex;

/** The context of one operation call: its input, its outputs, and calls to other operations. */
public interface RSBContext {
	/** "language.service" gives the RSBLanguageService of this execution. */
	Object getService(String name);

	/** The input's value, else the default the operation declares in its info(), else "": never null. */
	String getInput(String name);

	RSBItem getInputItem();

	RSBItem createItem();

	/** Runs operation op on input; each item it pushes goes to callback and becomes this context's output. */
	void call(String op, RSBItem input, RSBCallback callback) throws RSBException;

	/** Runs the named script or event. */
	Object call(String eventName) throws Exception;

	void setOutput(String name, String value);

	/** Sends the current output item to the caller and starts a new one. */
	void pushItem() throws RSBException;

	/** Absolute paths stay; relative ones resolve against the Location folder, else user.dir. */
	String mapPath(String path);
}
