package ObmeLor;

/** A DSA key INTEGER (y, or x in a private key). */
class DsaValue extends AsnInteger {
}
