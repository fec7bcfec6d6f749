package ObmeLor;

/**
 * Passes both directions to ByteUtil with the same offset and size.
 */
class LongByteCodec extends ByteCodec
{
  public void encode(long value, byte[] buffer, int offset, int size)
  {
    ByteUtil.writeLong(value, buffer, offset, size);
  }

  public long decode(byte[] buffer, int offset, int size)
  {
    return ByteUtil.readLong(buffer, offset, size);
  }
}
