package ObmeLor;

/** The INTEGER of a certificate's version. */
class VersionNumber extends AsnSmallInteger {
}
