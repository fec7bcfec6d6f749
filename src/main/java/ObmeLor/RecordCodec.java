package ObmeLor;

/**
 * Request record made of a header and a body.
 */
class RecordCodec
  extends AsnElement
{
  /**
   * OFX Record Header.
   */
  AsnRaw headerPart = new AsnRaw();

  /**
   * OFX Record Body.
   */
  AsnRaw bodyPart = new AsnRaw();

  /**
   * Base constructor
   */
  public RecordCodec()
  {
    // Tag 48 is set on the scratch buffer in writeTo and checked by readTag in readFrom.
    tag = 48;
  }

  /**
   * Write this record to the output stream.
   */
  public void writeTo(AsnStream writer)
    throws OfxException
  {
    // Header and body are written to a scratch buffer first, so the whole record is appended as
    // one unit carrying this tag.
    AsnStream scratch = new AsnStream();

    headerPart.writeTo(scratch);
    bodyPart.writeTo(scratch);

    scratch.setTag(tag);
    writer.append(scratch.getData(), scratch.getOffset(), scratch.getLength(), scratch.getTag());
  }

  /**
   * Read this record from the given reader.
   */
  public void readFrom(AsnStream reader)
    throws OfxException
  {
    AsnStream scratch = reader.readChild();

    readTag(scratch);

    // This must read header then body, in the same order as writeTo.
    headerPart.readFrom(scratch);
    bodyPart.readFrom(scratch);

    scratch.finish();
  }
}
