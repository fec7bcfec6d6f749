package ObmeLor;

import java.io.RandomAccessFile;

import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

/** Zip output on a RandomAccessFile: entry sizes are patched in place, so no data descriptors are needed. */
class FileOutput extends ZipArchiveOutputStream {
	FileOutput(RandomAccessFile file) {
		super(file.getChannel());
	}
}
