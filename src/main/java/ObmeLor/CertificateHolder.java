package ObmeLor;

/** OCTET STRING holding a DER certificate (the certValue of a PKCS#12 CertBag). */
class CertificateHolder extends OctetStringValue {
}
