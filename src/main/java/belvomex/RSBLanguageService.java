package belvomex;

/** Per execution: the named items of the running script, such as _connection and _query. */
public interface RSBLanguageService {
	RSBItem getItem(String name) throws RSBException;
}
