package ObmeLor;

/** One element of any kind, the body of a StreamCodec, kept whole. */
class Codec extends AsnRaw {
}
