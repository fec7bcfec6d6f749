package ObmeLor;

/** The DSA public key INTEGER y. */
class DsaPublicKeyEncoding extends DsaValue {
}
