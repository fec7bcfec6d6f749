package ObmeLor;

/** Receives the content of a document that XmlParser reads. Character data arrives as bytes through appendBytes. */
interface XmlContentHandler {
	void appendBytes(byte[] value);

	void onComment(String value);

	void onDoctype(String value);

	void onEntity(String value, String document);

	void onError(int column, String line);

	void onText(String text);

	void onPrefix(String value, String uri);

	void onProcessing(String value);

	void onElementStart(String uri, String localName, String qualifiedName, boolean leaf);

	void onElementEnd(String uri, String localName, String qualifiedName, boolean leaf);

	void onAttributes(String uri, String[] values);

	void onStart(String value);
}
