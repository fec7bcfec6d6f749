package ObmeLor;

/** The DSA private key INTEGER x of a PKCS#8 key. */
class DsaPrivateInteger extends DsaValue {
}
