package ObmeLor;

/** One entry of a Zip archive: its name, and its data (null when the data follows through write calls). */
public class ArchivePacket {
	public final String name;
	public final byte[] data;

	public ArchivePacket(String name, byte[] data) {
		this.name = name;
		this.data = data;
	}

	public ArchivePacket(String name) {
		this(name, null);
	}
}
