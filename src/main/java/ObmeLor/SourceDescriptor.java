package ObmeLor;

/** Names the script source a connection binds to a context. */
class SourceDescriptor {
	public final String sourceName;

	public SourceDescriptor(String sourceName) {
		this.sourceName = sourceName;
	}
}
