package ObmeLor;

/** One element of any kind, the body of a RecordCodec, kept whole. */
class BodyCodec extends AsnRaw {
}
