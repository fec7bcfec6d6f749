/*
 * Encodes a body part and then a trailer part as raw ASN.1 into an inner buffer, wraps them with a
 * header using the tag set in the constructor, and decodes them back in the same order.
 */
package ObmeLor;

class StreamCodec extends AlgorithmSetBase
{

    AsnRaw bodyCodec;
    AsnRaw trailerCodec;

    public StreamCodec()
    {
        bodyCodec = new AsnRaw();
        trailerCodec = new AsnRaw();
        tag = 48;
    }

    public void encode(AsnByteBuffer buffer)
        throws AsnParseException
    {
        AsnByteBuffer innerBuffer = new AsnByteBuffer();
        bodyCodec.encode(innerBuffer);
        trailerCodec.encode(innerBuffer);
        // The header is written only after both parts are encoded into the inner buffer.
        innerBuffer.writeHeader(tag);
        buffer.append(innerBuffer.array(), innerBuffer.offset(), innerBuffer.length(), innerBuffer.limit());
    }

    public void decode(AsnByteBuffer buffer)
        throws AsnParseException
    {
        AsnByteBuffer temp = buffer.readNested();
        readHeader(temp);
        // The order must match encode: body before trailer.
        bodyCodec.decode(temp);
        trailerCodec.decode(temp);
        temp.finish();
    }
}
