package ObmeLor;

/** One element of any kind, the header of a RecordCodec, kept whole. */
class HeaderCodec extends AsnRaw {
}
