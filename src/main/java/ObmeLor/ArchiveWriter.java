package ObmeLor;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Primary interface for writing the Zip archive.
 *
 */
public class ArchiveWriter implements ArchiveSink
{
  /**
   * Every public method delegates to this engine. No state is kept here.
   */
  private ArchiveEngine writer;

  /**
   * Write one or more packets to the archive.
   *
   * @param q The packets to write.
   */
  public void writeRecords(ArchivePacket[] q) {

    writer.writeRecords(q);
  }

  /**
   * Enable or disable SyncMarker writing.
   *
   * @param b Whether or not to enable.
   */
  public void setSyncEnabled(boolean b) {

    writer.setSyncEnabled(b);
  }

  /**
   * Set the writer to complete the archive after
   * &apos;bytesWritten&apos; number of bytes have been written,
   * including the Zip Directory.
   *
   * @param bytesWritten The limit of the archive.
   */
  public void setLimit(long bytesWritten) {

    // The limit counts the Zip Directory as well as the packet data.
    writer.setLimit(bytesWritten);
  }

  /**
   * Set the number of bytes to buffer before each packet write.
   *
   * @param b The amount of data to buffer.
   */
  public void setBufferSize(int b) {

    writer.setBufferSize(b);
  }

  /**
   * Enable or disable compression of the data.
   *
   * @param b Whether or not to compress.
   */
  public void setCompressed(boolean b) {

    // Compression is switched on the engine's compression object directly, not through a setter on
    // the engine.
    writer.compression.setEnabled(b);
  }

  /**
   * Create a new ArchiveWriter on the given file.
   *
   * @param os The file to write to.
   * @param r The WriterOptions to use.
   * @param comment Optional comment for the archive.
   */
  public ArchiveWriter(RandomAccessFile os,
                       WriterOptions r, String comment)
  {
    // A RandomAccessFile is wrapped in FileOutput, while the stream constructor wraps its
    // OutputStream in StreamOutput.
    writer = new ArchiveEngine(new FileOutput(os), r, comment);
  }

  /**
   * Create a new ArchiveWriter on the given output stream.
   *
   * @param os The stream to write to.
   * @param r The WriterOptions to use.
   * @param comment Optional comment for the archive.
   */
  public ArchiveWriter(OutputStream os, WriterOptions r, String comment)
  {
    writer = new ArchiveEngine(new StreamOutput(os, null), r, comment);
  }

  /**
   * Write this packet to the output stream.
   *
   * @param q The packet to write.
   *
   * @throws java.io.IOException Data I/O error.
   */
  public void writeRecord(ArchivePacket q)
    throws IOException
  {
    writer.writeRecord(q);
  }

  /**
   * Finish the archive.
   *
   * @throws java.io.IOException Data I/O error.
   * @throws ArchiveException Archive error.
   */
  public void finish()
    throws ArchiveException, IOException
  {
    writer.finish();
  }

  /**
   * Write the data to the stream.
   *
   * @param b The array to read from.
   * @param offset The start position within the array.
   * @param len The number of bytes to read.
   *
   * @throws java.io.IOException Data I/O Error.
   */
  public void write(byte[] b, int offset, int len)
    throws IOException
  {
    writer.write(b, offset, len);
  }

  /**
   * Write the data to the stream.
   *
   * @param b The byte to write.
   * @throws java.io.IOException Data I/O Error.
   */
  public void write(int b)
    throws IOException
  {
    // The single-byte write goes through the array path. The cast keeps the low 8 bits, so 0x1FF
    // is written as 0xFF.
    byte[] b2 = new byte[1];
    b2[0] = (byte)b;

    write(b2, 0, 1);
  }

  /**
   * Flush the internal data queue.
   *
   * @throws java.io.IOException Data I/O Error.
   */
  public void flush()
    throws IOException
  {
    writer.flush();
  }

  /**
   * Flush any buffered data, and finish the current packet.
   *
   * @throws java.io.IOException Data I/O Error.
   */
  public void close()
    throws IOException
  {
    writer.close();
  }

  /**
   * Store a string comment for the archive.
   *
   * @param comment Optional comment for the archive.
   */
  public void writeComment(String comment)
  {
    // The comment is passed to the same engine setter that receives the constructor's comment
    // argument.
    writer.setComment(comment);
  }

  /**
   * Force the next packet to be written.
   *
   * @throws java.io.IOException Data I/O Error.
   */
  public void commit()
    throws IOException
  {
    writer.commit();
  }

  /**
   * Write a SyncMarker at the current index.
   *
   * @throws java.io.IOException Data I/O Error.
   * @throws ArchiveException Archive error.
   */
  public void sync()
    throws IOException, ArchiveException
  {
    writer.sync();
  }
}
