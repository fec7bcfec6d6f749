package ObmeLor;

/** A namespace URI and the prefix the request bodies write it with. */
class XmlNamespace {
	private final String uri;
	private final String prefix;

	XmlNamespace(String uri, String prefix) {
		this.uri = uri;
		this.prefix = prefix;
	}

	String getUri() {
		return uri;
	}

	String getPrefix() {
		return prefix;
	}
}
