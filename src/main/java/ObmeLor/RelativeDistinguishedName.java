package ObmeLor;

/** RelativeDistinguishedName as PkiUtil builds it. */
class RelativeDistinguishedName extends RelativeName {
}
