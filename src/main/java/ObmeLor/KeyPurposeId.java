package ObmeLor;

/** KeyPurposeId: the OBJECT IDENTIFIER of an extended key usage. */
class KeyPurposeId extends AsnOid {
}
