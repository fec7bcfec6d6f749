package ObmeLor;

/** Takes free-form settings by key and answers lookups of them. */
public interface Configurable {
	void addParameter(String name, String value);

	void setOption(String key, String value);

	void putOption(String key, String value);

	/** The value kept under key, or "" when there is none. */
	String lookupValue(String key);
}
