package ObmeLor;

/** The OCTET STRING content of a PKCS#7 data ContentInfo. */
class ContentData extends OctetStringValue {
}
