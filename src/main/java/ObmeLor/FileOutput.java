package ObmeLor;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

/**
 * Zip output on a RandomAccessFile: entry sizes are patched in place, so no data descriptors are needed.
 * Finishing cuts the file where the archive ends, so a longer file written over keeps no old tail.
 */
class FileOutput extends ZipArchiveOutputStream {
	private final FileChannel channel;

	FileOutput(RandomAccessFile file) {
		this(file.getChannel());
	}

	private FileOutput(FileChannel channel) {
		super(channel);
		this.channel = channel;
	}

	@Override
	public void finish() throws IOException {
		super.finish();
		channel.truncate(channel.position());
	}
}
