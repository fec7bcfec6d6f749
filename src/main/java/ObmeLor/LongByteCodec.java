package ObmeLor;

/**
 * Passes both directions to ByteUtils with the same offset and size.
 */
class LongByteCodec extends ByteCodec
{
  public void encode(long value, byte[] buffer, int offset, int size)
  {
    ByteUtils.writeLong(value, buffer, offset, size);
  }

  public long decode(byte[] buffer, int offset, int size)
  {
    return ByteUtils.readLong(buffer, offset, size);
  }
}
