package ObmeLor;

/** Starting settings of an ArchiveWriter; its setters change them later. A null WriterOptions means these defaults. */
public class WriterOptions {
	/** Deflate the packets (true) or store them. */
	public boolean compressed = true;
	/** Bytes of a packet buffered before its data is streamed out. */
	public int bufferSize = 65536;
	/** Size at which the archive is completed, Zip directory included; 0 for none. */
	public long limit = 0;
	/** Whether sync() writes SyncMarkers. */
	public boolean syncEnabled = true;
}
