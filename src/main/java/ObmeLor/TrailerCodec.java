package ObmeLor;

/** One element of any kind, the trailer of a StreamCodec, kept whole. */
class TrailerCodec extends Codec {
}
